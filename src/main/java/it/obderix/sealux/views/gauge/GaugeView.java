/*
 * Draws a circular gauge as an Android View. Configuration from a JSON object sets colors, angles,
 * step count and visibility flags. initialize() then turns the current size into geometry: a
 * GaugeCover for the arc, center circle and gradient band, one GaugeTick per step, a GaugeHandle
 * and a GaugeText for the central value. Every size change and every setValue call rebuilds all of
 * these objects from scratch, so they match the latest size and value. onDraw only reads the
 * prebuilt paths and lines, painting band, arc, circle, central text, ticks and handle in that
 * order so later items cover earlier ones.
 */
package it.obderix.sealux.views.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import it.obderix.sealux.Utils;
import it.obderix.sealux.utils.StringFormatter;
import it.obderix.sealux.views.TickSlider.SeekBarHint;
import it.obderix.sealux.views.utils.BasePaint;
import it.obderix.sealux.views.utils.CanvasCoordinates;
import it.obderix.sealux.views.utils.CanvasHeading;
import it.obderix.sealux.views.utils.CanvasLine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GaugeView extends View {

    private int gaugeSize;
    private int startColor = Color.argb(255, 0, 255, 0);
    private int endColor = Color.argb(255, 255, 0, 0);

    /**
     * Gauge angles in degrees. GaugeCover adds 90 before passing them to Path.arcTo, whose 0 is at
     * three o'clock and grows clockwise, so gauge 0 is at the bottom. The defaults start the arc
     * at canvas angle 135 and sweep 270 degrees.
     */
    private float startDegree = 45;
    private float endDegree = 315;

    /**
     * Number of tick intervals, truncated to int in initialize(). It is lowered to the angular
     * span when larger, e.g. 400 with the default span of 270 becomes 270.
     */
    private float stepValue = 10.0f;

    private int handleColor = Color.GRAY;
    /**
     * Handle position in gauge degrees, set by setValue and passed to a new GaugeHandle on each
     * rebuild.
     */
    private int handleAngle;
    private int tickColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private int textSize = 12;
    private String textFormat;

    private boolean hideIndicators = false;
    private boolean hideBand = false;
    private boolean hideTextValue = false;

    private List<GaugeTick> ticks;
    private GaugeHandle mGaugeHandle;
    private GaugeText mGaugeText;
    private GaugeCover mGaugeCover;
    private float minValue = 0;
    private float maxValue = 100;
    private GaugeViewType type;
    /**
     * Formatted value shown in the center; while it is null, an empty string is drawn instead.
     */
    private String value;


    /**
     * Instances of painters
     */
    private BasePaint handlePaint;
    private BasePaint arcPaint;
    private BasePaint tickPaint;
    private BasePaint circlePaint;
    private BasePaint textPaint;
    private BasePaint indicatorPaint;
    private BasePaint bandPaint;


    /**
     * Size of the view as measured or laid out, used to center the square gauge area inside it.
     */
    private int finalHeight, finalWidth;

    /**
     * Constructor from code
     *
     * @param context
     */
    public GaugeView(Context context) {
        // Built from code with the float type and default parameters.
        super(context);
        initialize(null, GaugeViewType.GAUGE_VIEW_TYPE_FLOAT);
    }

    /**
     * Constructor from xml
     *
     * @param context
     * @param attrs
     */
    public GaugeView(Context context, @Nullable AttributeSet attrs) {
        // Built from XML; attrs go only to the superclass, so defaults apply, with the int type.
        super(context, attrs);
        initialize(null, GaugeViewType.GAUGE_VIEW_TYPE_INT);
    }

    /**
     * initialize instance parameters and painter
     * @param jsonParam
     */
    public void initialize(JSONObject jsonParam, GaugeViewType type) {

        this.type = type;

        // With a null object every field keeps its initial value. Keys are read one at a time, so
        // if a getter throws, for example on a non-numeric degree, the keys already read stay
        // applied and the rest keep their defaults.
        if (jsonParam != null) {
            try {
                if (jsonParam.has("gaugeStartColor"))
                    startColor = Utils.decodeColor(jsonParam.getString("gaugeStartColor"), startColor);
                if (jsonParam.has("gaugeEndColor"))
                    endColor = Utils.decodeColor(jsonParam.getString("gaugeEndColor"), endColor);
                if (jsonParam.has("gaugeStartDegree"))
                    startDegree = (float) jsonParam.getDouble("gaugeStartDegree");
                if (jsonParam.has("gaugeEndDegree"))
                    endDegree = (float) jsonParam.getDouble("gaugeEndDegree");
                if (jsonParam.has("gaugeStepValue"))
                    stepValue = (float) jsonParam.getDouble("gaugeStepValue");
                if (jsonParam.has("gaugeHandleColor"))
                    handleColor = Utils.decodeColor(jsonParam.getString("gaugeHandleColor"), handleColor);

                if (jsonParam.has("gaugeTickColor"))
                    tickColor = Utils.decodeColor(jsonParam.getString("gaugeTickColor"), tickColor);
                if (jsonParam.has("gaugeTextColor"))
                    textColor = Utils.decodeColor(jsonParam.getString("gaugeTextColor"), textColor);
                if (jsonParam.has("gaugeTextSize"))
                    textSize = jsonParam.getInt("gaugeTextSize");
                if (jsonParam.has("gaugeValueTextFormat"))
                    textFormat = Utils.formatFix(jsonParam.getString("gaugeValueTextFormat"));

                if (jsonParam.has("gaugeHideIndicators"))
                    hideIndicators = jsonParam.getBoolean("gaugeHideIndicators");
                if (jsonParam.has("gaugeHideBand"))
                    hideBand = jsonParam.getBoolean("gaugeHideBand");
                if (jsonParam.has("gaugeHideTextValue"))
                    hideTextValue = jsonParam.getBoolean("gaugeHideTextValue");

            } catch (Throwable e) {
                /*NOTHING TO DO: use standard parameters*/
            }
        }

        // Paints are built after parsing so they pick up the parsed colors; the arc, tick and
        // circle paints all use the tick color.
        arcPaint = new BasePaint.Builder(tickColor)
                .setAntiAlias(true)
                .setStrokeCap(Paint.Cap.ROUND)
                .setStyle(Paint.Style.STROKE)
                .setStrokeWidth(4)
                .build();

        tickPaint = new BasePaint.Builder(tickColor)
                .setAntiAlias(true)
                .setStrokeCap(Paint.Cap.ROUND)
                .setStyle(Paint.Style.STROKE)
                .setStrokeWidth(4)
                .build();

        circlePaint = new BasePaint.Builder(tickColor)
                .setAntiAlias(true)
                .setStrokeCap(Paint.Cap.ROUND)
                .setStyle(Paint.Style.FILL)
                .setStrokeWidth(1)
                .build();

        handlePaint = new BasePaint.Builder(handleColor)
                .setAntiAlias(true)
                .setStrokeCap(Paint.Cap.ROUND)
                .setStyle(Paint.Style.FILL)
                .setStrokeWidth(1)
                .build();

        // This text size holds only until initialize() sets it to a tenth of the gauge size.
        textPaint = new BasePaint.Builder(textColor)
                .setAntiAlias(true)
                .setTextSize(SeekBarHint.ptToPx(textSize, getContext()))
                .setTextAlign(Paint.Align.CENTER)
                .build();

        // initialize() later sets this size to two fifths of the radius.
        indicatorPaint = new BasePaint.Builder(textColor)
                .setAntiAlias(true)
                .setTextSize(30)
                .setTextAlign(Paint.Align.CENTER)
                .build();



        // Band stroke width and shader depend on the size, so initialize() sets them on each
        // rebuild.
        bandPaint = new BasePaint.Builder(Color.BLACK)
                .setAntiAlias(true)
                .setStyle(Paint.Style.STROKE)
                .build();

        ticks = new ArrayList<>();

        // Builds geometry once with the current size, which is zero before the first measure.
        initialize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        finalWidth = getMeasuredWidth();
        finalHeight = getMeasuredHeight();

        // The gauge is square, with its side the smaller measured dimension. For example, 600 by
        // 400 gives 400, while finalWidth and finalHeight keep 600 and 400 for centering.
        gaugeSize = Math.min(finalWidth, finalHeight);
        setMeasuredDimension(gaugeSize, gaugeSize);
        initialize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The band is drawn first so the arc, circle, ticks and handle appear over it.
        if(!hideBand)
            canvas.drawPath(mGaugeCover.getBandColor(), bandPaint.getPaint());

        if (!hideIndicators) {
            canvas.drawPath(mGaugeCover.getArc(), arcPaint.getPaint());
            canvas.drawPath(mGaugeCover.getCircle(), circlePaint.getPaint());
        }

        // The heading is never null here because initialize() always gives GaugeText a non-null
        // string.
        CanvasHeading centralHeading = mGaugeText.getHeading();
        canvas.drawText(centralHeading.getHeading(), centralHeading.getCoordinates().getCood_X(), centralHeading.getCoordinates().getCood_Y(), indicatorPaint.getPaint());

        if (!hideIndicators) {
            for (GaugeTick g : ticks) {
                CanvasLine l = g.getLine();
                CanvasHeading h = g.getHeading();
                canvas.drawLine(l.getStartXY().getCood_X(), l.getStartXY().getCood_Y(), l.getEndXY().getCood_X(), l.getEndXY().getCood_Y(), tickPaint.getPaint());
                if (h != null) {
                    canvas.drawText(h.getHeading(), h.getCoordinates().getCood_X(), h.getCoordinates().getCood_Y(), textPaint.getPaint());
                }
            }
        }

        // The handle is drawn last, so it stays on top of every tick.
        canvas.drawPath(mGaugeHandle.getHandle(), handlePaint.getPaint());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        finalWidth = w;
        finalHeight = h;

        gaugeSize = Math.min(finalWidth, finalHeight);

        // Rebuilds with the laid-out size, which replaces the values stored by onMeasure.
        initialize();
    }


    /**
     * Function to initialize gauge element
     */
    public void initialize() {
        // All sizes derive from gaugeSize. With 500, the padding and band are 50, the cover circle
        // and ticks 25, and the radius (500 - 100) / 2 = 200.
        CanvasCoordinates center = new CanvasCoordinates(finalWidth / 2, finalHeight / 2);
        int padding = gaugeSize / 10;
        int coverSize = gaugeSize / 20;
        int tickSize = gaugeSize / 20;
        int bandSize = gaugeSize / 10;

        int radius = (gaugeSize - padding * 2) / 2;

        // Truncated copies shadow the fields for the int-based arc and gradient math.
        int startDegree = (int) this.startDegree;
        int endDegree = (int) this.endDegree;

        // The comparison uses the float fields, and the clamp is stored back into the field, so it
        // persists across rebuilds.
        if (this.stepValue > Math.abs(this.endDegree - this.startDegree))
            this.stepValue = Math.abs(this.endDegree - this.startDegree);

        int step = (int) this.stepValue;

        textPaint.setTextSize(gaugeSize / 10);

        mGaugeCover = new GaugeCover(startDegree, endDegree);
        // The arc rectangle is the square gauge area centered in the view and inset by the padding
        // on every side.
        mGaugeCover.setRect(((finalWidth - gaugeSize) / 2) + padding, ((finalHeight - gaugeSize) / 2) + padding, ((finalWidth - gaugeSize) / 2) + gaugeSize - padding, ((finalHeight - gaugeSize) / 2) + gaugeSize - padding);
        mGaugeCover.setCenter(center);
        mGaugeCover.setCircleSize(coverSize);
        mGaugeCover.setBandSize(bandSize);
        mGaugeCover.build();

        bandPaint.setStrokeWidth(bandSize);

        //GaugeView degrees to complete
        int sweepAngle = (endDegree - startDegree) % 360;
        // Normalized to 0..359: 315 - 45 = 270, while start 300 with end 30 gives -270, which
        // becomes 90.
        sweepAngle = sweepAngle < 0 ? sweepAngle + 360 : sweepAngle;

        int colors[] = {startColor, endColor};
        // The gradient runs from startColor at 0 to endColor at the sweep fraction, 0.75 for the
        // default 270 degrees.
        float positions[] = {0.0f, (float) sweepAngle / 360.0f};


        SweepGradient gradient = new SweepGradient(center.getCood_X(), center.getCood_Y(), colors, positions);
        Matrix gradientMatrix = new Matrix();

        // SweepGradient starts at canvas angle 0, so rotating it by the start plus 90, the same
        // offset GaugeCover uses, puts startColor at the start of the band.
        gradientMatrix.setRotate(startDegree + 90, center.getCood_X(), center.getCood_Y());
        gradient.setLocalMatrix(gradientMatrix);
        bandPaint.setShader(gradient);

        ticks.clear();

        // step intervals need step + 1 ticks; the defaults place them 270 / 10 = 27 degrees apart,
        // at 45, 72 and so on up to 315.
        float tickOffSet = (float) sweepAngle / step;
        for (int i = 0; i < step + 1; i++) {
            GaugeTick tick = new GaugeTick();
            tick.setCenter(center);
            tick.setLineSize(tickSize);
            tick.setStartRadius(radius);
            tick.setAngle((float) i * tickOffSet + (float) startDegree);
            // Only the first and last ticks get labels, the integer parts of minValue and
            // maxValue.
            if (i == 0 || i == step) {
                String text;
                if (i == 0) {
                    text = String.format("%d", (int)minValue);
                } else {
                    text = String.format("%d", (int)maxValue);
                }
                Rect textBound = new Rect();
                textPaint.getPaint().getTextBounds(text, 0, text.length(), textBound);
                int hdist = textBound.height();
                int vdist = textBound.width();
                // The label sits half the text box diagonal past the tick end, so its centered box
                // clears the line. Bounds of 40 by 30 give sqrt(400 + 225) = 25; the divisions by
                // 4 are integer divisions.
                tick.setTextDist((int) Math.sqrt(((vdist * vdist) / 4) + ((hdist * hdist) / 4)));
                tick.setText(text);
            }

            tick.build();
            ticks.add(tick);
        }

        // The handle reaches the radius where ticks start, and its center circle matches the cover
        // circle size.
        mGaugeHandle = new GaugeHandle(handleAngle);
        mGaugeHandle.setCenter(center);
        mGaugeHandle.setHandleLen(radius);
        mGaugeHandle.setCircleSize(coverSize);
        mGaugeHandle.build();

        indicatorPaint.setTextSize((radius * 2) / 5);

        mGaugeText = new GaugeText();
        mGaugeText.setCenter(center);
        mGaugeText.setAngle(0);

        mGaugeText.setText(value != null ? value : "");

        // The start radius mixes pixels with textSize in points; radius 200 and textSize 12 give
        // 106.
        mGaugeText.setStartRadius((radius / 2) + textSize / 2);
        mGaugeText.build();
    }


    /**
     * Min and max take effect only at the next rebuild, such as from setValue or a size change;
     * setValue clamps against them.
     */
    public void setMinValue(float value){
        this.minValue = value;
    }

    public void setMaxValue(float value){
        this.maxValue = value;
    }

    public void setValue(float value){
        // Out-of-range values are clamped before formatting, so the text and handle stay within
        // the limits.
        if (value < minValue)
            value = minValue;
        else if (value > maxValue)
            value = maxValue;

        if (textFormat != null) {
            // The int type casts the value, so textFormat must accept an integer argument such as
            // %d; otherwise the float is passed.
            if (this.type == GaugeViewType.GAUGE_VIEW_TYPE_INT) {
                this.value = String.format(this.textFormat, (int)value);
            } else {
                this.value = String.format(this.textFormat, value);
            }
        } else {
            this.value = StringFormatter.float2String(value);
        }

        // The value maps linearly onto the sweep: min 0, max 100, value 25 and the default 45 to
        // 315 give 0.25 * 270 + 45 = 112.5, truncated to 112.
        float handleRelValue = (value - minValue) / (maxValue - minValue);
        float sweepAngle = (endDegree - startDegree) % 360;
        sweepAngle = sweepAngle < 0 ? sweepAngle + 360 : sweepAngle;
        handleAngle = (int) (handleRelValue * sweepAngle + startDegree);
        // initialize() rebuilds the handle and the text with the new value, and invalidate()
        // schedules a redraw that shows them.
        initialize();
        invalidate();
    }

    /**
     * Of these constants, only GAUGE_VIEW_TYPE_INT changes behavior, in setValue's formatting.
     */
    public enum GaugeViewType {
        GAUGE_VIEW_TYPE_UNKOWN,
        GAUGE_VIEW_TYPE_INT,
        GAUGE_VIEW_TYPE_FLOAT
    }

}
