// Stands in for MPAndroidChart's selection listener (com.github.mikephil.charting, not served;
// written from the project's callers): LineChart calls it when a tap selects or clears a value.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
