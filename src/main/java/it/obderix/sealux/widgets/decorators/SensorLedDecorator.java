/*
 * Picks an icon for a sensor from its integer value. When the mask setting is non-zero, the value
 * is tested as a bit field and the icon-on or icon-off entry is shown. Otherwise the value selects
 * an entry named icon- followed by the number. Settings are read once in the constructor; decorate
 * reruns the choice on each call.
 */
package it.obderix.sealux.widgets.decorators;

import android.util.Log;
import android.view.View;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.views.ExactFitTextView;

public class SensorLedDecorator extends BaseDecorator {
    private static final String TAG = "SensorLedDecorator";

    private SensorObject sensor;
	private ExactFitTextView mLabel;


    private String
            iconOnUrl,
            iconOffUrl;

    private int
            mask;

    private boolean
            isBitmap;

    public SensorLedDecorator(View mView, Widget mWidget) {
        super(mView, mWidget);
        Instrument inst = OmoListPanel.getInstrument(mWidget);
        sensor = ObjectStore.get().getSensorByUUID(inst.getValue(), inst.getInst_type());
        initView();
    }

    @Override
    public View decorate() {
        View ret = super.decorate();

        if(sensor != null) {
            // The sensor value is truncated to an int before the bit test or the icon name is
            // built.
            int hexValue = (int)sensor.getValue();

            if(isBitmap) {
                // With mask 4, value 6 gives 6 & 4 = 4 and shows icon-on, while value 3 gives 0
                // and shows icon-off.
                if (( (int)hexValue & mask) != 0) {
                    decorateIconWithID("icon-on");
                } else {
                    decorateIconWithID("icon-off");
                }
            }else{
                // A value of 2 looks up the setting icon-2.
                decorateIconWithID(String.format("icon-%d", hexValue));
            }
        }

        return ret;
    }

    public void initView() {

        try {
            if (settingsJO.has("mask")) {
                mask = settingsJO.getInt("mask");
            }

            // With no mask setting, mask stays 0 and the widget uses the per-value icon names.
            isBitmap = (mask != 0);

            if (settingsJO.has("icon-on")) {
                iconOnUrl = settingsJO.getString("icon-on");
            }

            if (settingsJO.has("icon-off")) {
                iconOffUrl = settingsJO.getString("icon-off");
            }

        } catch (Throwable e) {
            Log.e(TAG, "Exception on initView()", e);
        }
    }

    /**
     * When the named setting is absent, nothing is changed and the previous icon stays shown.
     */
    private void decorateIconWithID(String name){
        try {
            if (settingsJO.has(name)) {
                String imgUrl = settingsJO.getString(name);
                decorateIcon( imgUrl);
            }

        } catch (Throwable e) {
            Log.e(TAG, "Exception on decorate SensorLedDecorator()", e);
        }
    }

}
