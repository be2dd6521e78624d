// Part of the stand-in for MPAndroidChart (com.github.mikephil.charting, not served; written from the
// project's callers): a layout that LineChart fills for the selected value and draws beside it.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        // Only inflates the layout, while MPAndroidChart also measures the inflated view and lays
        // it out at its wrapped size here.
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** Called before each draw with the selected entry. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift, in pixels, of the marker's left edge from the value at xpos. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift, in pixels, of the marker's top edge from the value at ypos. */
    public abstract int getYOffset(float ypos);
}
