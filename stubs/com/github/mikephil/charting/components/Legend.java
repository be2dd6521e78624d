// Part of the stand-in for MPAndroidChart (com.github.mikephil.charting, not served; written from the
// project's callers): the legend LineChart draws below the chart, one form and label a data set.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    /** The shape drawn in a data set's colour beside its label. */
    public enum LegendForm {
        CIRCLE
    }

    /**
     * CIRCLE is the default and the only form this stub defines, while MPAndroidChart's legend
     * defaults to SQUARE.
     */
    private LegendForm form = LegendForm.CIRCLE;
    private float formSize = 8f; // dp
    private int textColor = Color.BLACK;
    private float textSize = 10f; // dp

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
