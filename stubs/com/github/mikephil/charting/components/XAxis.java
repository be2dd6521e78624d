// Part of the stand-in for MPAndroidChart (com.github.mikephil.charting, not served; written from the
// project's callers): the x axis of a LineChart, labelled with the data's x values.
package com.github.mikephil.charting.components;

public class XAxis extends Axis {

    /** Where the x labels go; the project puts them below the chart. */
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * BOTTOM is the default and the only position here, while MPAndroidChart's XAxis defaults to
     * TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
