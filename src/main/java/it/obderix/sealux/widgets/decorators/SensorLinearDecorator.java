/*
 * Draws a sensor value as a filled bar with a needle in a linear gauge view. initView reads the
 * gauge images, the orientation, the bar limits in pixels and the needle size. It converts them
 * into fractions of the widget rectangle and hands them to the view. It also stores the value
 * range. decorate then clamps the sensor value into that range and passes the resulting fraction
 * to the view as the fill level.
 */
package it.obderix.sealux.widgets.decorators;

import android.util.Log;
import android.view.View;

import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.objects.Instrument;
import it.obderix.sealux.objects.SensorObject;
import it.obderix.sealux.objects.Widget;
import it.obderix.sealux.objects.generic.WidgetRect;
import it.obderix.sealux.panels.omolist.OmoListPanel;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.views.LinearSensorView;

public class SensorLinearDecorator extends BaseDecorator {

    private final static String TAG = "SensorLinearDecorator";

    private SensorObject sensor;
    private LinearSensorView mLinearSensor;

    /**
     * The value range mapped onto the bar; both default to 0 when unset.
     */
    private float
            valueMax,
            valueMin;

    public SensorLinearDecorator(View mView, Widget mWidget) {
        super(mView, mWidget);

        Instrument inst = OmoListPanel.getInstrument(mWidget);
        sensor = ObjectStore.get().getSensorByUUID(inst.getValue(), inst.getInst_type());

        initView();
    }

    @Override
    public View decorate() {
        View ret = super.decorate();
        float percent = 0;

        try {
            if(sensor != null){
                float value = (float) sensor.getValue();

                // The value is clamped to the range first. With min 0 and max 50, a value of 20
                // gives 0.4 and a value of 80 gives 1.0. Equal limits, such as both left at the
                // default 0, leave the percent at 0.
                if( value < valueMin ){
                    value = valueMin;
                }

                if( value > valueMax ){
                    value = valueMax;
                }
                percent = valueMax == valueMin ? 0 : (value - valueMin) / (valueMax - valueMin);
            }

            // When no sensor was found, the gauge is set to 0.
            mLinearSensor.setPercent( percent );

        } catch (Throwable e) {
            // Any failure while reading the value or updating the view is logged, and decorate
            // still returns the view.
            Log.e(TAG, "Exception on decorate DisplaySensor", e);
        }

        return ret;
    }

    public void initView() {

        LinearSensorView.Orientation orientation;
        float width, height, barMaxPixel, barMax, barMin, 
              relBarMaxValue, relBarMinValue, 
              relNeedlePos, relNeedleHeight, relNeedleWidth, swap;
        int   needlePos, needleHeight, needleWidth;
        String needleRes, barRes, bgRes, barOrientation;


        // Rect
        // get the view size
        WidgetRect rect = mWidget.getRect();
        width  = (float) rect.rectWidth;
        height = (float) rect.rectHeight;

        // view
        mLinearSensor = (LinearSensorView) mView;

        bgRes = getSettingsString("icon-bg");
        bgRes = LinkUtil.getLink(bgRes,"");
        mLinearSensor.setBgImage( bgRes );

        barRes = getSettingsString("icon-filler");
        barRes = LinkUtil.getLink(barRes,"");
        mLinearSensor.setBarImage( barRes );

        needleRes = getSettingsString("icon-needle");
        needleRes = LinkUtil.getLink(needleRes,"");
        mLinearSensor.setNeedleImage( needleRes );

        // positioning
        // left2right
        barOrientation = getSettingsString("orientation");
        if ( null == barOrientation ){
            barOrientation = "l" ;
        }

        // calculate the view size
        // orientation left2right or rigth2left
        if (  barOrientation.equals("l")  ||  barOrientation.equals("r") ) {
            barMaxPixel = width;
        }else{
            // orientation up2down or down2up
            barMaxPixel = height;
        }

        // filler-max
        barMax = getSettingsFloat("filler-max",barMaxPixel);
        // filler-min
        barMin = getSettingsFloat("filler-min" ,0);

        // check max value
        if( barMax > barMaxPixel ){
            barMax = barMaxPixel;
        }

        // check min value
        if( barMin < 0 ){
            barMin = 0;
        }

        // special case max and min not initialized in set json
        if( (barMax == barMin) && barMin == 0 ){
            barMax = barMaxPixel;
        }

        // swap
        if( barMax < barMin ){
            swap = barMax;
            barMax = barMin;
            barMin = swap;
        }

        // value-max
        valueMax = getSettingsFloat("value-max", 0);
        // value-min
        valueMin = getSettingsFloat("value-min", 0);

        // needle-pos
        needlePos = getSettingsInt("needle-pos");
        // needle-width
        needleWidth = getSettingsInt("needle-width");
        // needle-height
        needleHeight = getSettingsInt("needle-height");


        // default values
        if(needlePos == -1){
            needlePos = 0;
        }
        if(needleWidth == -1){
            needleWidth = 0;
        }
        if(needleHeight == -1) {
            needleHeight = 0;
        }

        // needle
        relNeedleHeight = needleHeight / height;
        relNeedleWidth  = needleWidth / width;
        mLinearSensor.setRelNeedleHeight(relNeedleHeight);
        mLinearSensor.setRelNeedleWidth(relNeedleWidth);

        // orientation
        switch(barOrientation) {
            default:
            case "l":
                orientation = LinearSensorView.Orientation.LEFT2RIGHT;
                // Bar limits are divided by the length the bar runs along, and the needle position
                // by the other side. With width 200, filler-min 20 and no filler-max, the bar
                // covers 0.1 to 1.0.
                relBarMaxValue = barMax / width;
                relBarMinValue  = barMin / width;
                relNeedlePos = needlePos / height;
                break;

            case "r":
                orientation = LinearSensorView.Orientation.RIGHT2LEFT;
                relBarMaxValue = barMax / width;
                relBarMinValue  = barMin / width;
                relNeedlePos = needlePos / height;
                break;

            case "d":
                orientation = LinearSensorView.Orientation.DOWN2UP;
                relBarMaxValue = barMax / height;
                relBarMinValue  = barMin / height;
                relNeedlePos = needlePos / width;
                break;

            case "u":
                orientation = LinearSensorView.Orientation.UP2DOWN;
                relBarMaxValue = barMax / height;
                relBarMinValue  = barMin / height;
                relNeedlePos = needlePos /width;
                break;
        }

        //orientation
        mLinearSensor.setOrientation( orientation );

        // relative max pos
        mLinearSensor.setRelBarMaxPos( relBarMaxValue );
        // relative min pos
        mLinearSensor.setRelBarMinPos( relBarMinValue );
        // relative NeedlePos
        mLinearSensor.setRelNeedlePos( relNeedlePos );
    }
}
