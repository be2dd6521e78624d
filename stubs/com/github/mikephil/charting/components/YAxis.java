// Part of the stand-in for MPAndroidChart (com.github.mikephil.charting, not served; written from the
// project's callers): a value axis of a LineChart; its range follows the data.
package com.github.mikephil.charting.components;

public class YAxis extends Axis {
    private boolean startAtZero = true;
    private int labelCount = 6;
    private boolean forceLabels;

    /** With true the axis starts at zero (or below, for negative values) instead of at the lowest value. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    /** The lower end is never fixed here: it always follows the data and setStartAtZero. */
    public void resetAxisMinValue() {
    }

    /** force true: exactly count labels; false: about count labels on round values. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }
}
