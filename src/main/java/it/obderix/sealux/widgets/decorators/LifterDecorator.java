/*
 * Shows a lifter widget: a title, an optional stop button and a horizontal list of command buttons
 * built from the lifter's memory descriptions and ids. The constructor looks up the lifter for the
 * widget's instrument in the selected area and wires the views. decorate() rebuilds the command
 * list each time it runs. Any click reads the clicked view's tag as the action and applies it to
 * every lifter the widget's instruments name. A pre-draw listener keeps giving the adapter the
 * list's measured width.
 */
package it.obderix.sealux.widgets.decorators;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.adapters.lifter.BaseLifterListAdapter;
import it.obderix.sealux.adapters.lifter.LifterListAdapter;
import it.obderix.sealux.adapters.lifter.LifterListV2Adapter;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.helpers.CommandItem;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.Lifter;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoLifter;

public class LifterDecorator extends DomoticDecorator implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    private BaseLifterListAdapter mAdapter;

    private TextView labelText;
    private RecyclerView mCommandsView;
    private Button stoppableBtn;

    private Lifter lifter;

    public LifterDecorator(View view, Widget widget) {
        super(view, widget);
        // parseInt throws NumberFormatException if the instrument value is not a decimal integer.
        int lifterId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
        lifter = (Lifter) ObjectStore.get().getObjectById(Lifter.class, lifterId, ObjectStore.get().getSelectedAreaId());
        initViews();
        ViewTreeObserver observer = mView.getViewTreeObserver();
        // Removing before adding means the same listener is not registered twice on this observer.
        observer.removeOnPreDrawListener(this);
        observer.addOnPreDrawListener(this);
    }


    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mView != null) {
            // Stops onPreDraw from running against a decorator that has been torn down.
            mView.getViewTreeObserver().removeOnPreDrawListener(this);
        }
    }

    @Override
    public View decorate() {
        super.decorate();
        initLifter();
        return mView;
    }

    private void initViews() {
        labelText = (TextView) mView.findViewById(R.id.widget_lifter_title);
        stoppableBtn = (Button) mView.findViewById(R.id.widget_lifter_button_stoppable);
        if (stoppableBtn != null) {
            stoppableBtn.setOnClickListener(this);
            // onClick reads this tag as the action, so this button always sends "STOP".
            stoppableBtn.setTag("STOP");
        }
        // The same presentation check in initLifter decides whether a STOP command is put at the
        // head of the list.
        if (ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2)
            mAdapter = new LifterListV2Adapter(mView.getContext());
        else
            mAdapter = new LifterListAdapter(mView.getContext());
        // Taps on adapter items go to this decorator's onClick, the same handler the stop button
        // uses.
        mAdapter.setOnClickListener(this);
        mCommandsView = (RecyclerView) mView.findViewById(R.id.widget_lifter_commands);
        mCommandsView.setLayoutManager(new LinearLayoutManager(mView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mCommandsView.setAdapter(mAdapter);
    }

    private void initLifter() {
        if (lifter == null)
            return;
        labelText.setText(mWidget.getLabel());
        // The two lists are parallel and are paired by index. For example "Up;Down" with "1;2"
        // gives the commands (Up, 1) and (Down, 2). memidlist needs at least as many entries as
        // memdesclist, because index i is read from both.
        String [] memdesclist = lifter.getMemdesclist().split(";");
        String [] memidlist = lifter.getMemidlist().split(";");
        // Clearing first keeps repeated decorate() calls from stacking duplicate commands.
        mAdapter.clear();
        if (ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2)
            mAdapter.addCommand(new CommandItem(lifter, "STOP", "STOP"));
        for (int i = 0; i < memdesclist.length; i++) {
            String desc = memdesclist[i];
            String memid = memidlist[i];
            mAdapter.addCommand(new CommandItem(lifter, desc, memid));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String. A STOP tag sets every lifter's value to "STOP".
        String action = (String)v.getTag();
        // The action goes to every instrument of the widget, not only the one shown. Ids missing
        // from the selected area are skipped.
        for (Instrument instrument : OmoListPanel.getInstruments(mWidget)) {
            Lifter lifter = (Lifter) ObjectStore.get().getObjectById(Lifter.class, Integer.parseInt(instrument.getValue()), ObjectStore.get().getSelectedAreaId());
            if (lifter == null)
                continue;
            lifter.setValue(action);
            // In scenario mode the value is only changed locally, and an AsObjectUpdate event is
            // posted instead of a protocol command.
            if (!ArcaApp.get().getScenarioContext().isInScenarioMode()) {
                ProtocolService.sendCommand(null, new PCmdDomoLifter(lifter));
            } else {
                EventBus.getDefault().post(new AsObjectUpdate());
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        if (mView == null) return true;
        // Returning true lets the frame draw. The width is passed again before every draw, so it
        // follows layout changes.
        int width = mCommandsView.getMeasuredWidth();
        mAdapter.setBaseParentWidth(width);
        return true;
    }
}
