/*
 * Stand-in for MPAndroidChart, which no registry serves here: a view that draws its LineData
 * scaled into its bounds, with the axis labels of the enabled axes and their formatters.
 * Touch, drag and scale settings are kept but the chart does not pan or zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Unlike MPAndroidChart, this stub never draws the legend, the description, circles, value texts,
 * axis lines or y grid lines, and it ignores the axis positions and the maximum visible value
 * count. Both y axes scale to the data's own minimum and maximum with no padding above or below.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float offLeft, offTop, offRight, offBottom;
    private int maxVisibleValueCount = 100;
    private boolean touchEnabled, dragEnabled, scaleEnabled, drawGridBackground, highlightPerDrag;
    private float dragDecelerationFrictionCoef;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public LineData getData() { return data; }

    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDrawGridBackground(boolean draw) { drawGridBackground = draw; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDrag = enabled; }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offLeft = left;
        offTop = top;
        offRight = right;
        offBottom = bottom;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the view stays blank, whereas MPAndroidChart draws its no-data text.
        if (data == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.dataSets) {
            for (Entry e : set.entries) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        float left = offLeft, top = offTop, w = getWidth() - offLeft - offRight, h = getHeight() - offTop - offBottom;
        float spanX = maxX == minX ? 1 : maxX - minX, spanY = maxY == minY ? 1 : maxY - minY;

        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isEnabled() && xAxis.drawGridLines) {
            // The x grid takes the axis text color, since this stub keeps no separate grid color.
            paint.setColor(xAxis.textColor);
            paint.setStrokeWidth(1);
            paint.setPathEffect(xAxis.gridDashLength > 0 ? new DashPathEffect(new float[]{xAxis.gridDashLength, xAxis.gridDashSpace}, 0) : null);
            for (float x = minX; x <= maxX; x += Math.max(xAxis.granularity, spanX / 6)) {
                float px = left + (x - minX) / spanX * w;
                canvas.drawLine(px, top, px, top + h, paint);
            }
            paint.setPathEffect(null);
        }
        for (LineDataSet set : data.dataSets) {
            Path path = new Path();
            float prevX = 0, prevY = 0;
            for (int i = 0; i < set.entries.size(); i++) {
                Entry e = set.entries.get(i);
                float px = left + (e.getX() - minX) / spanX * w;
                float py = top + h - (e.getY() - minY) / spanY * h;
                if (i == 0) path.moveTo(px, py);
                else if (set.mode == LineDataSet.Mode.CUBIC_BEZIER) {
                    float dx = (px - prevX) * set.cubicIntensity;
                    path.cubicTo(prevX + dx, prevY, px - dx, py, px, py);
                } else path.lineTo(px, py);
                prevX = px;
                prevY = py;
            }
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth);
            canvas.drawPath(path, paint);
            if (set.drawFilled && set.fillAlpha > 0) {
                path.lineTo(prevX, top + h);
                path.lineTo(left + (set.entries.get(0).getX() - minX) / spanX * w, top + h);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(set.fillAlpha);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(255);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.textColor);
            paint.setTextSize(xAxis.textSize * getResources().getDisplayMetrics().scaledDensity);
            for (float x = minX; x <= maxX; x += Math.max(xAxis.granularity, spanX / 6)) {
                float px = left + (x - minX) / spanX * w;
                canvas.save();
                canvas.rotate(xAxis.labelRotationAngle, px, top + h - 4);
                canvas.drawText(xAxis.label(x), px, top + h - 4, paint);
                canvas.restore();
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            paint.setColor(axis.textColor);
            paint.setTextSize(axis.textSize * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(axis == axisRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float px = axis == axisRight ? left + w - 4 : left + 4;
            for (int i = 0; i <= 4; i++) {
                float y = minY + spanY * i / 4;
                canvas.drawText(axis.label(y), px, top + h - h * i / 4, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
