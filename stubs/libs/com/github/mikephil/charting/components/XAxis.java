/*
 * Stand-in for MPAndroidChart, which no registry serves here: only the members this app calls.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public XAxisPosition position = XAxisPosition.TOP;
    public float labelRotationAngle;
    public boolean centerAxisLabels;

    public void setPosition(XAxisPosition position) { this.position = position; }
    public void setLabelRotationAngle(float angle) { labelRotationAngle = angle; }
    public void setCenterAxisLabels(boolean center) { centerAxisLabels = center; }
}
