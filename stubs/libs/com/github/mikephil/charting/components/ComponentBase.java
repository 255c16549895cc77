/*
 * Stand-in for MPAndroidChart, which no registry serves here: only the members this app calls.
 */
package com.github.mikephil.charting.components;

/** A part of the chart that can be switched off. */
public class ComponentBase {
    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
