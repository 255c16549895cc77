/*
 * Shows an analog sensor's value as text, formatted with the widget's translated string. The
 * constructor looks up the sensor from the widget's instrument, and initView binds the label and
 * asks the i18n manager for the format string. decorate writes the formatted value, so the text
 * depends on both the sensor lookup and the translation callback having run.
 */
package it.obderix.sealux.widgets.decorators;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.objects.AnalogSensor;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.views.ExactFitTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorDisplayDecorator extends BaseDecorator {
    private static Logger Log = LoggerFactory.getLogger(SensorDisplayDecorator.class.getSimpleName());

    private SensorObject sensor;
    private ExactFitTextView mLabel;

    private String mStringFormat;

    private static void DEBUG(String msg) {
        Log.debug(msg);
    }

    private static void ERROR(String msg) {
            Log.error(msg);
    }

    private static void ERROR(String msg, Throwable e) {
            Log.error(msg, e);
    }

    public SensorDisplayDecorator(View view, Widget widget) {
        super(view, widget);

        Instrument instrument = OmoListPanel.getInstrument(mWidget);
        // The result may be null or non-analog; decorate only writes text for an AnalogSensor.
        sensor = ObjectStore.get().getSensorByUUID(instrument.getValue(), instrument.getInst_type());

        initView();
    }

    @Override
    public View decorate() {
        View v = super.decorate();

        try {
            if(sensor instanceof AnalogSensor) {
                AnalogSensor s = (AnalogSensor)sensor;
                // The translated string is the format pattern; for example, "%.1f" with a value of
                // 21.46 gives "21.5". Until the translation callback has set mStringFormat, or if
                // the pattern does not fit a float, formatting throws and the catch leaves the
                // label as it was.
                String strValue = String.format(mStringFormat, s.getValue());
                mLabel.setText(strValue);
                if (ArcaApp.ENABLE_LOGS_WIDGET)
                    DEBUG("stringFormat:" + mStringFormat + " = --" + strValue + "--");
            }
        } catch (Throwable e) {
            ERROR("Exception on decorate DisplaySensor", e);
        }

        return v;
    }


    public void initView() {
        mLabel = (ExactFitTextView)mView.findViewById(R.id.sensorLabel);
        setupTextLabel(mLabel);

        Instrument instrument = OmoListPanel.getInstrument(mWidget);
        // The instrument's value, which the constructor also used for the sensor lookup, becomes
        // the label's content description.
        mLabel.setContentDescription(instrument.getValue());

        // The callback may run after initView returns; decorate formats with whatever pattern
        // mStringFormat holds at that moment.
        ArcaApp.get().getI18NManager().getWidgetString(mWidget, new OnTranslate(this) {
            @Override
            public void translated(String translation) {
                mStringFormat =  translation;
            }
        });
    }

    @Override
    protected Drawable getPlaceholderImage() {
        return mView.getResources().getDrawable(R.drawable.sensor_default_bg);
    }

    @Override
    protected void setupTextLabel(ExactFitTextView label) {
        super.setupTextLabel(label);

        // Adds horizontal centring on top of the base label setup.
        label.setHorizontalAlignment(Gravity.CENTER_HORIZONTAL);
    }
}
