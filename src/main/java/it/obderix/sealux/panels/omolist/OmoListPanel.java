/*
 * Shows a panel's widgets as a vertical RecyclerView list. The panel's semicolon-separated widget
 * list is resolved id by id through ObjectStore and WidgetFactory, and the resulting widgets are
 * handed to an OmoListAdapter. The fragment is registered on the default EventBus only between
 * onCreate and onDestroy. While registered, refresh events rebuild the whole list and object
 * updates re-bind the existing rows. It also observes the hosting context, which must implement
 * CreateEditScenarioSubject, so rows are redrawn when scenario create/edit mode changes.
 */
package it.obderix.sealux.panels.omolist;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import de.greenrobot.event.EventBus;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.WidgetFactory;
import it.obderix.sealux.helpers.ClientFsm;
import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.events.refresher.WidgetsRefreshEvent;
import android.support.v7.widget.DividerItemDecoration;
import it.obderix.sealux.helpers.panelsmanager.PanelsManager;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioObserver;
import it.obderix.sealux.helpers.scenes.CreateEditScenarioSubject;
import it.obderix.sealux.objects.Panel;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.BasePanel;
import it.obderix.sealux.panels.omolist.adapter.OmoListAdapter;
import it.obderix.sealux.utils.ToastUtils;
import it.obderix.sealux.widgets.ArcaWidget;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OmoListPanel extends BasePanel implements CreateEditScenarioObserver {
    private static Logger Log = LoggerFactory.getLogger(OmoListPanel.class.getSimpleName());
    private OmoListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EventBus bus = EventBus.getDefault();

    /**
     * Debug output depends on ArcaApp.ENABLE_LOGS_LAYOUT, while the ERROR helpers always log.
     */
    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT)
            Log.debug(msg);
    }

    private static void ERROR(String msg) {
        Log.error(msg);
    }

    private static void ERROR(String msg, Throwable t) {
        Log.error(msg, t);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the matching unregister in onDestroy, both onEventMainThread handlers receive
        // events on the main thread.
        bus.register(this);
    }

    @Override
    public void onDestroy() {

        bus.unregister(this);
        // The adapter registers itself on the bus in its constructor, so deinit is what stops it
        // from handling AllCheckEvent after the panel is gone.
        if (mAdapter != null)
            mAdapter.deinit();

        ((CreateEditScenarioSubject) getContext()).removeObserver(this);
        super.onDestroy();
    }

    /**
     * The old adapter is unregistered before inflateLayout builds a replacement. When mRoot is
     * null the view does not exist yet, so nothing is rebuilt. Failures are only logged.
     */
    public void onEventMainThread(WidgetsRefreshEvent e) {
        try {
            if (mAdapter != null) {
                mAdapter.deinit();
            }
            if (mRoot != null)
                inflateLayout(this.mRoot);
        } catch (Throwable t) {
            ERROR("Exception while refreshing widgets", t);
        }
    }

    /**
     * Rows read their widget state at bind time, so re-binding is enough and the widget list
     * itself is kept.
     */
    public void onEventMainThread(AsObjectUpdate e) {
        // once a reload has stopped the client, the store is being emptied: no row is re-bound
        if (mAdapter != null && ClientFsm.get().isStarted()) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        try {

            mRecyclerView = (RecyclerView) root.findViewById(R.id.omolist_recycler_view);

            // The decoration is added here, once per view, because inflateLayout runs again on
            // every refresh and would stack decorations. The value 1 is DividerItemDecoration's
            // vertical orientation.
            if (ArcaApp.get().getPanelsManager().getUiPresentaion() != PanelsManager.UIPresentation.UI_PRESENTATION_V2) {
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
            } else {
                mRecyclerView.addItemDecoration(new DividerItemEmptyDecorator());
            }

            // This must follow the findViewById above, because inflateLayout sets the adapter on
            // mRecyclerView.
            inflateLayout(root);

        } catch (Throwable t) {
            ERROR("Exception while creating panel", t);
        }
    }

    @Override
    protected void inflateLayout(View root) {
        super.inflateLayout(root);
        if (getPanelObject() != null) {
            // With no widget list the method returns here, which also skips the V2 background
            // below.
            if (TextUtils.isEmpty(getPanelObject().getWlist())) return;

            String wlist = getPanelObject().getWlist();
            // Only the capabilities "omolist" and "list" build a list. Any other panel reaches
            // only the background step.
            if (getPanelObject().getRequired_dev_caps().equals("omolist") || getPanelObject().getRequired_dev_caps().equals("list")) {
                // For example, "12;40;7" gives three ids. A non-numeric id makes Long.parseLong
                // throw, which lands in the catch of onViewCreated or of the refresh handler.
                String[] wids = wlist.split(";");
                synchronized (mWidgets) {
                    // A fresh list is built on each call. Widgets that WidgetFactory returns as
                    // null are skipped, so adapter positions follow only the created widgets.
                    mWidgets = new ArrayList<>();
                    for (String wid : wids) {
                        Widget mWidget = (Widget) ObjectStore.get().getObjectById(Widget.class, Long.parseLong(wid));
                        ArcaWidget mw = WidgetFactory.createWidget(getPanelObject().getPanelid(), getContext(), mWidget);
                        if (mw != null) {
                            mWidgets.add(mw);
                        }
                    }
                }
                // A new adapter is built on every inflate. Its constructor registers it on the
                // bus, which is why the refresh handler deinits the previous one first.
                mAdapter = new OmoListAdapter(getContext(), mWidgets);
                ((CreateEditScenarioSubject) getContext()).addObserver(this);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                synchronized (mWidgets) {
                    // The toast also appears when ids were present but none produced a widget.
                    if (mWidgets.isEmpty()) {
                        ToastUtils.showSimpleToast(R.string.error_omolist_empty_list);
                    }
                }
            }

            if (ArcaApp.get().getPanelsManager().getUiPresentaion() == PanelsManager.UIPresentation.UI_PRESENTATION_V2) {
                mRoot.setBackgroundResource(R.color.ui2_bg_color);
            }
        }
    }

    /**
     * The panel object is set directly on the instance. Only the layout id goes into the arguments
     * bundle, under "item_layout_id_arg".
     */
    public static OmoListPanel newInstance(Panel panel) {
        OmoListPanel omoListPanel = new OmoListPanel();
        omoListPanel.setPanelObject(panel);

        Bundle arguments = new Bundle(1);
        arguments.putInt("item_layout_id_arg", omoListPanel.getLayoutId());
        omoListPanel.setArguments(arguments);
        return omoListPanel;
    }

    @Override
    protected void updateView() {
        super.updateView();
        // After the base update, the rows are re-bound so they reflect current widget state.
        if(mAdapter!=null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Used for the V2 presentation. It draws nothing and keeps the default zero item offsets, so
     * rows get no divider and no spacing.
     */
    public class DividerItemEmptyDecorator extends RecyclerView.ItemDecoration {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        }
    }

    @Override
    public void OnEnterScenarioCreateEdit(int mode) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnExitScenarioCreateEdit() {
        mAdapter.notifyDataSetChanged();
        // snapshot runs after the rows are re-bound for the non-creation state, on both exit and
        // save.
        snapshot();
    }

    @Override
    public void OnSaveScenario(String scenarioName) {
        mAdapter.notifyDataSetChanged();
        snapshot();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_omolist;
    }

    @Override
    public void update() {

    }

    @Override
    public void invalidate() {

    }
}
