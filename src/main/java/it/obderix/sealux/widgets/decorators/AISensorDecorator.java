/*
 * Shows a sensor's reading as one of a list of configured icons. The constructor finds the sensor
 * through the widget's instrument. It then reads consecutive keys "icon-state-0", "icon-state-1"
 * and onward, and likewise "icon-mode-N", into two lists. Each decorate call truncates the
 * sensor's value to an int and uses it as an index into the state icons.
 */
package it.obderix.sealux.widgets.decorators;

import android.view.View;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AISensorDecorator extends BaseDecorator {
    private static Logger Log = LoggerFactory.getLogger(AISensorDecorator.class.getSimpleName());
    /**
     * Null when the object store has no sensor for the instrument; decorate then leaves the state
     * icon untouched.
     */
    private SensorObject sensor = null;
    private ArrayList<String> iconStates = new ArrayList<>();
    private ArrayList<String> iconModes = new ArrayList<>();

    private static void DEBUG(String text) {
        if (ArcaApp.ENABLE_LOGS_LAYOUT) {
            Log.debug(text);
        }
    }

    private static void ERROR(String text) {
        Log.error(text);
    }

    private static void ERROR(String text, Throwable ex) {
        Log.error(text, ex);
    }

    public AISensorDecorator(View view, Widget widget) {
        super(view, widget);
        Instrument instrument = OmoListPanel.getInstrument(mWidget);
        // The instrument's value is used as the sensor UUID, qualified by its instrument type.
        sensor = ObjectStore.get().getSensorByUUID(instrument.getValue(), instrument.getInst_type());
        initView();
    }

    @Override
    public View decorate() {
        View result = super.decorate();
        if (sensor != null) {
            // The cast truncates, so a fractional value such as 1.7 selects index 1.
            decorateState((int)sensor.getValue());
        }
        return result;
    }

    public void initView() {
        try {
            prepareIcons("icon-state-%d", iconStates);
            prepareIcons("icon-mode-%d", iconModes);
        } catch (Throwable ex) {
            ERROR("Exception on initView()", ex);
        }
    }

    // Collects icons for consecutive indexes until the first missing key
    private void prepareIcons(String pattern, ArrayList<String> iconList) {
        // With keys icon-state-0 and icon-state-1 present, the list gets those two entries and the
        // loop stops when index 2 is missing.
        int i = 0;
        while (true) {
            String logic = null;
            try {
                String key = String.format(pattern, i++);
                if (settingsJO.has(key)) {
                    logic = settingsJO.getString(key);
                    iconList.add(logic);
                }
            } catch (Throwable ex) {
                ERROR("Exception on prepareWidgetConditions", ex);
            }

            // Both a missing key and an exception leave logic null and end the scan. With keys 0,
            // 1 and 3, key 3 is therefore never read.
            if (logic == null) {
                break;
            }
        }
    }

    private void decorateState(int index) {
        try {
            // The index comes straight from the sensor value, so a negative or out-of-range index
            // throws here and is only logged.
            decorateIcon(iconStates.get(index));
        } catch (Throwable ex) {
            ERROR("Exception on decorate SensorLedDecorator()", ex);
        }
    }

    private void decorateMode(int index) {
        try {
            decorateIcon(iconModes.get(index));
        } catch (Throwable ex) {
            ERROR("Exception on decorate SensorLedDecorator()", ex);
        }
    }

    /**
     * Left empty so the base class's label setup is skipped.
     */
    @Override
    protected void prepareWidgetLabel() {
        // Do nothing
    }
}
