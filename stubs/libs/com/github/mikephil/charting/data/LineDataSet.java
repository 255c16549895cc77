/*
 * Stand-in for MPAndroidChart, which no registry serves here: only the members this app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A line of entries with how it is drawn. */
public class LineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    public final List<Entry> entries;
    public final String label;
    public Mode mode = Mode.LINEAR;
    public float cubicIntensity = 0.2f;
    public int color = Color.BLUE;
    public int circleColor = Color.BLUE;
    public float lineWidth = 1f;
    public float circleRadius = 4f;
    public boolean drawFilled;
    public int fillAlpha = 85;
    public int valueTextColor = Color.BLACK;
    public float valueTextSize = 9f;
    public float formLineWidth;
    public float formSize;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public void setMode(Mode mode) { this.mode = mode; }
    /**
     * Not clamped here; MPAndroidChart keeps it between 0.05 and 1.
     */
    public void setCubicIntensity(float intensity) { cubicIntensity = intensity; }
    public void setColor(int color) { this.color = color; }
    public void setCircleColor(int color) { circleColor = color; }
    /**
     * Taken as pixels and not clamped here, where MPAndroidChart limits the width to 10 and
     * converts it from dp.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setFormLineWidth(float width) { formLineWidth = width; }
    public void setFormSize(float size) { formSize = size; }
}
