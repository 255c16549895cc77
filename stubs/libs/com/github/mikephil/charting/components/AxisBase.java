/*
 * Stand-in for MPAndroidChart, which no registry serves here: only the members this app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** What an axis draws: labels through its formatter, grid lines, axis line. */
public class AxisBase extends ComponentBase {
    public float textSize = 10f;
    public int textColor = Color.BLACK;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public float gridDashLength;
    public float gridDashSpace;
    public float granularity = 1f;
    public boolean granularityEnabled;
    public IAxisValueFormatter valueFormatter;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashLength = lineLength;
        gridDashSpace = spaceLength;
    }

    public void setTextSize(float size) { textSize = size; }
    public void setTextColor(int color) { textColor = color; }
    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }

    /** The label of a value: the formatter's text, or the plain number. */
    public String label(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
