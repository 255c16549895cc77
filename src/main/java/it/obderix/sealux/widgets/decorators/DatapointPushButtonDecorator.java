/*
 * Makes a push button that toggles a digital datapoint between "on" and "off" and shows the icon
 * for its current state. The constructor reads the write flag and the two icon names. decorate
 * resolves the datapoint once for the selected area, disables the view if the datapoint is
 * read-only and picks the icon. handleCustomMessage sends the opposite value; the icon changes
 * only when decorate runs again.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.datapoint.Datapoint;
import it.obderix.sealux.panels.omolist.OmoListPanel;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatapointPushButtonDecorator extends BaseDecorator {
    private static final String TAG = "DatapointPushButtonDecorator";

    private static Logger Log = LoggerFactory.getLogger(DatapointPushButtonDecorator.class.getSimpleName());

    private static void DEBUG(String message) {
        Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable tr) {
        Log.error(message, tr);
    }

    protected int mPanelID;
    private Datapoint dPoint;
    private boolean canWrite = true;
    /**
     * Icon names from "icon-on" and "icon-off"; each stays null when its key is missing.
     */
    private String mIconOn;
    private String mIconOff;

    public DatapointPushButtonDecorator(View view, Widget widget, int panelID) {
        super(view, widget);
        mPanelID = panelID;
        try {
            if (settingsJO.has("canWrite")) {
                canWrite = settingsJO.getBoolean("canWrite");
            }
            if (!canWrite) {
                mView.setEnabled(false);
            }
        } catch (Throwable t) {
            ERROR("cannot parse:" + settingsJO, t);
        }
        // The icon keys are read outside the first try, each with its own catch, so a bad write
        // flag does not stop the icons from loading.
        if (settingsJO.has("icon-on")) {
            try {
                mIconOn = settingsJO.getString("icon-on");
            } catch (JSONException e) {
                ERROR("Failed to set bg image: " + e.toString());
                e.printStackTrace();
            }
        }
        if (settingsJO.has("icon-off")) {
            try {
                mIconOff = settingsJO.getString("icon-off");
            } catch (JSONException e) {
                ERROR("Failed to set bg image: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public View decorate() {
        super.decorate();

        if (dPoint == null) {
            int instrumentId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
            dPoint = (Datapoint) ObjectStore.get().getObjectById(Datapoint.class, instrumentId, ObjectStore.get().getSelectedAreaId());
        }
        if (dPoint != null && !dPoint.canWrite()) {
            mView.setEnabled(false);
        }
        decorateIcon();
        return mView;
    }

    /**
     * Only digital datapoints holding exactly "on" or "off" change the background; any other value
     * leaves it as it is, and exceptions are only logged.
     */
    protected void decorateIcon(){
        if(dPoint == null)
            return;
        try {
            if(dPoint.getType() == Datapoint.DatapointType.DATAPOINT_TYPE_DIGIT) {
                if (dPoint.getValue().equals("on")) {
                    setBackgroundImage(mIconOn);
                } else if (dPoint.getValue().equals("off")) {
                    setBackgroundImage(mIconOff);
                }
            }

        } catch (Throwable t) {
            ERROR("Exception on prepareWidgetConditions", t);
        }
    }

    @Override
    protected void handleCustomMessage() {
        super.handleCustomMessage();
        // The settings flag is checked here; a datapoint-level read-only state only disables the
        // view in decorate.
        if (dPoint != null && canWrite) {
            if (dPoint.getValue().equals("on")) {
                dPoint.update("off");
            } else if (dPoint.getValue().equals("off")) {
                dPoint.update("on");
            }
        }
    }

    @Override
    protected int getPanelID() {
        return mPanelID;
    }
}
