/*
 * Stand-in for MPAndroidChart, which no registry serves here: only the members this app calls.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
