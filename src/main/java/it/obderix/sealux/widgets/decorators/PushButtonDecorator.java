/*
 * Drives a push button whose icon comes from ordered cond-N/icon-N pairs in its settings and which
 * can repeat actions while held. prepareWidgetConditions fills two parallel lists, and
 * decorateIcon uses the icon of the first condition that evaluates true. watchVariables and
 * unwatchVariables subscribe to and release the "$cm." variables the conditions refer to. When
 * settings hold "repeat", a touch down starts an ActionPerformer on that array, and each
 * completion starts it again while isDown is still true, so lifting the finger ends the loop.
 * Visibility follows hasLinkPanelIsVisible.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.MotionEvent;
import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.scripts.ActionPerformer;
import it.obderix.sealux.helpers.scripts.ConditionsEvaluator;
import it.obderix.sealux.helpers.scripts.OnActionPerformerListener;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.variables.PCmdVariableIndex;
import it.obderix.sealux.protocol.variables.PCmdVariableUnWatch;
import it.obderix.sealux.protocol.variables.PCmdVariableWatch;

import java.util.ArrayList;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushButtonDecorator extends BaseDecorator implements OnActionPerformerListener {

    private static final String TAG = "PushButtonDecorator";
    private static Logger Log = LoggerFactory.getLogger(PushButtonDecorator.class.getSimpleName());

    /**
     * mConditionsList and mIconsList are parallel: index i of each comes from cond-i and icon-i.
     */
    private ArrayList<String> mConditionsList = new ArrayList<String>();
    private ArrayList<String> mIconsList = new ArrayList<String>();
    protected int mPanelID;
    private ActionPerformer mActionPerformer = null;

    /**
     * Set by onDown and cleared by onUp; onActionsCompleted reads it to decide whether to start
     * another round.
     */
    boolean isDown;

    private static void DEBUG(String msg) {
        Log.debug(msg);
    }

    private static void ERROR(String msg) {
            Log.error(msg);
    }

    private static void ERROR(String msg, Throwable e) {
            Log.error(msg, e);
    }

    public PushButtonDecorator(View view, Widget widget, int panelID) {
        super(view, widget);

        mPanelID = panelID;
        mActionPerformer = null;
    }

    @Override
    public View decorate() {
        super.decorate();

        decorateIcon();

        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        if (!hasLinkPanelIsVisible())
            mView.setVisibility(View.GONE);
        else
            mView.setVisibility(View.VISIBLE);

        return mView;
    }

    @Override
    protected void prepareWidgetRepeat() {
        super.prepareWidgetRepeat();

        if (settingsJO.length() > 0) {

            if (settingsJO.has("repeat"))
                mView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int eventAction = event.getAction();
                        switch (eventAction) {
                            // do your work when a finger is pressed down.
                            case MotionEvent.ACTION_DOWN:
                                PushButtonDecorator.this.onDown();
                                break;
                            // do your work when a finger stops touching the button
                            case MotionEvent.ACTION_CANCEL:
                            // CANCEL stops repeating as well, so a gesture taken over by a parent
                            // does not leave the button repeating.
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_POINTER_UP:
                                PushButtonDecorator.this.onUp();
                                break;
                            default:
                                break;
                        }

                        // Returning false leaves the event unconsumed, so the view's normal touch
                        // and click handling still runs.
                        return false;

                    }

                });

        }
    }

    private void onDown() {
        isDown = true;
        try {
            if (mActionPerformer != null)
                mActionPerformer.interrupt();
            // If "repeat" is not an array, getJSONArray throws and no new performer starts.
            mActionPerformer = new ActionPerformer(settingsJO.getJSONArray("repeat"));
            mActionPerformer.setListener(this);
            mActionPerformer.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUp() {
        isDown = false;
        if (mActionPerformer != null)
            mActionPerformer.interrupt();
    }

    @Override
    protected void prepareWidgetConditions() {
        super.prepareWidgetConditions();

        mConditionsList.clear();
        mIconsList.clear();

        String cond;
        String icon;

        try {

            // Scanning stops at the first index where either key is missing. For example, cond-0,
            // icon-0, cond-2 and icon-2 yield only one pair because index 1 ends the loop.
            for (int i=0; ; i++) {
                cond = String.format("cond-%d", i);
                icon = String.format("icon-%d", i);


                if (settingsJO.has(cond) && settingsJO.has(icon)) {

                    // A non-String value makes the cast throw; the catch keeps the pairs read so
                    // far.
                    cond = (String)settingsJO.get(cond);
                    icon = (String)settingsJO.get(icon);

                    // Adding at size() appends, which keeps both lists in the same order.
                    mConditionsList.add(mConditionsList.size(), cond);
                    mIconsList.add(mIconsList.size(), icon);
                } else {
                    cond = null;
                    icon = null;
                }

                if (cond == null || icon == null)
                    break;
            }
        }  catch (Throwable e) {
            ERROR("Exception on prepareWidgetConditions", e);
        }

    }

    public void watchVariables() {
        for (String condition : mConditionsList) {

            // For "$cm.light.kitchen > 5" the prefix is stripped, the first space-separated token
            // "light.kitchen" is kept and split on dots, giving the index "light::kitchen". A
            // token with fewer than two dotted parts is skipped, and parts after the second are
            // ignored.
            if (condition.startsWith("$cm.")) {
                condition = condition.substring(4);
                String[] var = condition.split(" ");
                if (var.length > 0)
                    condition = var[0];

                String[] vars = condition.split("\\.");
                if (vars.length > 1) {
                    String index = String.format("%s::%s", vars[0], vars[1]);
                    // The index command is sent before the watch command for the same index.
                    ProtocolService.sendCommand(null, new PCmdVariableIndex(index));
                    ProtocolService.sendCommand(null, new PCmdVariableWatch(index));
                }
            }

        }
    }

    public void unwatchVariables() {
        for (String condition : mConditionsList) {

            // the same index that watchVariables watched: "$cm.light.kitchen > 5" is "light::kitchen"
            if (condition.startsWith("$cm.")) {
                condition = condition.substring(4);
                String[] var = condition.split(" ");
                if (var.length > 0)
                    condition = var[0];

                String[] vars = condition.split("\\.");
                if (vars.length > 1)
                    ProtocolService.sendCommand(null, new PCmdVariableUnWatch(String.format("%s::%s", vars[0], vars[1])));
            }

        }
    }

    protected void decorateIcon() {
        try {

            ConditionsEvaluator condEvaluator = ArcaApp.get().getCondEvaluator();

            for (int i=0; i<mConditionsList.size(); i++) {
                String condition = mConditionsList.get(i);
                String icon = mIconsList.get(i);

                // The first true condition wins and the rest are not evaluated. If none is true,
                // this method leaves the icon unchanged.
                if (condEvaluator.compare(condition, mPanelID)) {
                    decorateIcon(icon);
                    return;
                }
            }
        }  catch (Throwable e) {
            ERROR("Exception on prepareWidgetConditions", e);
        }

    }

    @Override
    public void onActionsCompleted() {

        // The finished performer is interrupted, and while the button is still held a fresh one
        // replays the whole "repeat" array, so holding repeats it in a loop.
        if (mActionPerformer != null)
            mActionPerformer.interrupt();

        if (isDown) {
            try {
                mActionPerformer = new ActionPerformer(settingsJO.getJSONArray("repeat"));
                mActionPerformer.setListener(this);
                mActionPerformer.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getPanelID() {
        // This id is also what decorateIcon passes to the conditions evaluator.
        return mPanelID;
    }

}
