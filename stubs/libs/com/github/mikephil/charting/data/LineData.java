/*
 * Stand-in for MPAndroidChart, which no registry serves here: only the members this app calls.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** The data sets a LineChart draws. */
public class LineData {
    public final List<LineDataSet> dataSets;

    public LineData(LineDataSet... sets) {
        dataSets = Arrays.asList(sets);
    }

    public void setValueTextColor(int color) {
        for (LineDataSet s : dataSets) s.setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (LineDataSet s : dataSets) s.setValueTextSize(size);
    }
}
