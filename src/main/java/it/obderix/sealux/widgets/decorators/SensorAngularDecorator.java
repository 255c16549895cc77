/*
 * Turns an analog sensor's value into the needle angle of an AngularSensorView. The constructor
 * resolves the sensor through the widget's instrument and configures the view only when the sensor
 * is an AnalogSensor. initView loads the images, the needle angle limits and the value range.
 * decorate maps the current value to a fraction of that range.
 */
package it.obderix.sealux.widgets.decorators;

import android.util.Log;
import android.view.View;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.AnalogSensor;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.views.AngularSensorView;

public class SensorAngularDecorator extends BaseDecorator {
    private static final String TAG = "SensorLinearDecorator";

    private AnalogSensor sensor;
    private AngularSensorView mAngularSensor;

    private float valueMin;
    private float valueMax;

    public SensorAngularDecorator(View view, Widget widget) {
        super(view, widget);
        Instrument instrument = OmoListPanel.getInstrument(mWidget);
        SensorObject s = ObjectStore.get().getSensorByUUID(instrument.getValue(), instrument.getInst_type());

        // A non-analog or missing sensor leaves sensor null, so initView is skipped and decorate
        // returns the base view unchanged.
        if (s instanceof AnalogSensor) {
            sensor = (AnalogSensor)s;
        } else
            sensor = null;

        if (sensor != null) {
            initView();
        }
    }

    @Override
    public View decorate() {
        View v = super.decorate();

        if (sensor == null)
            return v;


        try {
            // With a range of 0 to 50 and a value of 20, k is 0.4. Values outside the range give
            // fractions below 0 or above 1, which are passed on as they are.
            float k = (sensor.getValue()-valueMin)/(valueMax-valueMin);
            mAngularSensor.setPercent(k);
        } catch (Throwable e) {
            Log.e(TAG, "Exception on decorate DisplaySensor", e);
        }

        return v;
    }

    public void initView()
    {
        // The widget's root view is itself the AngularSensorView.
        mAngularSensor = (AngularSensorView) mView;

        String link = LinkUtil.getLink(getSettingsString("icon-bg"), "");
        mAngularSensor.setBgImage(link);

        link = LinkUtil.getLink(getSettingsString("icon-needle"), "");
        mAngularSensor.setNeedleImage(link);

        int maxAng = getSettingsInt("needle-max");
        int minAng = getSettingsInt("needle-min");

        // A missing needle setting (-1) becomes an angle of 0.
        mAngularSensor.setNeedleMinAng(minAng == -1 ? 0 : minAng);
        mAngularSensor.setNeedleMaxAng(maxAng == -1 ? 0 : maxAng);

        valueMax = getSettingsFloat("value-max", 0);
        valueMin = getSettingsFloat("value-min", 0);

        // Both value bounds default to 0, so a missing or inverted configured range falls back to
        // the sensor's own min and max.
        if (valueMin >= valueMax) {
            valueMax = sensor.getMax();
            valueMin = sensor.getMin();
        }
    }
}
