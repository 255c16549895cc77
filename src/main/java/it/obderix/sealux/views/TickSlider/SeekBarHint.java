package it.obderix.sealux.views.TickSlider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * A slider over [min, max] in steps. Ticks with the bounds are drawn under the bar and the
 * current value above the thumb; moves are reported as a Long for integer sliders and as a Float
 * otherwise, so that the value prints as the datapoint expects it.
 */
public class SeekBarHint extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public enum SeekBarHintType { SEEK_BAR_TYPE_INT, SEEK_BAR_TYPE_FLOAT, SEEK_BAR_TYPE_UNKNOWN }

    public interface OnSeekBarHintChangeListener {
        void onProgressChanged(SeekBar seekBar, Object value, boolean fromUser);
    }

    private SeekBarHintType type = SeekBarHintType.SEEK_BAR_TYPE_UNKNOWN;
    private OnSeekBarHintChangeListener listener;
    private float minValue = 0;
    private float maxValue = 100;
    private float step = 1;
    private int textColor = Color.WHITE;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Tick minTick = new Tick();
    private final Tick maxTick = new Tick();

    public SeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    /** Converts typographic points to pixels on this screen. */
    public static float ptToPx(int pt, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the slider settings: "sliderStepValue" (1 for integer sliders, 0.1 otherwise) and
     * "sliderTextColor"; a bad value keeps the default of that key and of the keys after it.
     */
    public void initialize(JSONObject settings, SeekBarHintType type) {
        this.type = type;
        step = type == SeekBarHintType.SEEK_BAR_TYPE_INT ? 1 : 0.1f;
        if (settings != null) {
            try {
                if (settings.has("sliderStepValue")) step = (float) settings.getDouble("sliderStepValue");
                if (settings.has("sliderTextColor")) textColor = Color.parseColor(settings.getString("sliderTextColor"));
            } catch (Exception e) {
                /* keep the defaults */
            }
        }
        if (step <= 0) step = 1;
        textPaint.setColor(textColor);
        textPaint.setTextSize(ptToPx(8, getContext()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        updateMax();
    }

    public void setListener(OnSeekBarHintChangeListener listener) {
        this.listener = listener;
    }

    public void setMinValue(float min) {
        float value = getValue();
        minValue = min;
        updateMax();
        setValue(value);
    }

    public void setMaxValue(float max) {
        float value = getValue();
        maxValue = max;
        updateMax();
        setValue(value);
    }

    /** Moves the thumb to the step nearest to the value, within the bounds. */
    public void setValue(float value) {
        float clamped = Math.max(minValue, Math.min(maxValue, value));
        setProgress(Math.round((clamped - minValue) / step));
    }

    private void updateMax() {
        setMax(Math.max(0, Math.round((maxValue - minValue) / step)));
    }

    private float getValue() {
        return minValue + getProgress() * step;
    }

    /** The value at the thumb, as the type reports it. */
    private Object valueOf(int progress) {
        float v = minValue + progress * step;
        if (type == SeekBarHintType.SEEK_BAR_TYPE_INT) return Long.valueOf(Math.round(v));
        // Rounded to the decimals of the step, so that 0.1 steps print as 21.3 and not 21.300001.
        float scale = (float) Math.pow(10, Math.max(0, new BigDecimal(Float.toString(step)).stripTrailingZeros().scale()));
        return Float.valueOf(Math.round(v * scale) / scale);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        invalidate();
        if (listener != null) listener.onProgressChanged(seekBar, valueOf(progress), fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight();
        int i = 0;
        for (Tick tick : new Tick[]{minTick, maxTick}) {
            tick.setCanvasDimension(w, h);
            tick.setOffset(getPaddingLeft());
            tick.setLineSize(h / 3);
            tick.setTextDist((int) textPaint.getTextSize());
            tick.setPosPerc(i++);
            tick.setText(String.valueOf(valueOf(tick == minTick ? 0 : getMax())));
            tick.build();
            canvas.drawLine(tick.getLine().getStartXY().getCood_X(), tick.getLine().getStartXY().getCood_Y(),
                    tick.getLine().getEndXY().getCood_X(), tick.getLine().getEndXY().getCood_Y(), textPaint);
            canvas.drawText(tick.getHeading().getHeading(), tick.getHeading().getCoordinates().getCood_X(),
                    tick.getHeading().getCoordinates().getCood_Y(), textPaint);
        }
        if (getMax() > 0) {
            float x = getPaddingLeft() + w * getProgress() / (float) getMax();
            canvas.drawText(String.valueOf(valueOf(getProgress())), x, textPaint.getTextSize(), textPaint);
        }
    }
}
