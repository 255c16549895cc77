/*
 * Makes a button that writes one fixed value, taken from the "value" setting, to a datapoint on
 * each press. The datapoint is looked up in the constructor and again in decorate while still
 * missing, without an area id, unlike the other datapoint decorators. A press does nothing when no
 * value is configured or no datapoint was found.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.datapoint.Datapoint;
import it.obderix.sealux.panels.omolist.OmoListPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatapointPButtonDecorator extends BaseDecorator {

    private static Logger Log = LoggerFactory.getLogger(DatapointPButtonDecorator.class.getSimpleName());

    private static void DEBUG(String message) {
        Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable tr) {
        Log.error(message, tr);
    }

    /**
     * Null unless the settings contain "value".
     */
    private String mValue;
    private Datapoint dPoint;
    private boolean canWrite = true;

    public DatapointPButtonDecorator(View view, Widget widget) {
        super(view, widget);

        try {
            // An exception in the lookup skips reading the remaining settings, so mValue stays
            // null and presses do nothing.
            int instrumentId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
            dPoint = (Datapoint) ObjectStore.get().getObjectById(Datapoint.class, instrumentId);
            if (settingsJO.has("value"))
                mValue = settingsJO.getString("value");
            if (settingsJO.has("canWrite")) {
                canWrite = settingsJO.getBoolean("canWrite");
            }
            if (!canWrite) {
                mView.setEnabled(false);
            }
        } catch (Throwable t) {
            ERROR("Exception while read settings data ", t);
        }
    }

    @Override
    public View decorate() {
        View out = super.decorate();

        if (dPoint == null) {
            int instrumentId = Integer.parseInt(OmoListPanel.getInstrument(mWidget).getValue());
            dPoint = (Datapoint) ObjectStore.get().getObjectById(Datapoint.class, instrumentId);
        }
        // The view is only disabled here; nothing re-enables it.
        if (dPoint != null && !dPoint.canWrite()) {
            mView.setEnabled(false);
        }
        return out;
    }

    @Override
    protected void handleCustomMessage(){
        super.handleCustomMessage();
        if(mValue != null && dPoint != null){
            dPoint.update(mValue);
        }
    }

}
