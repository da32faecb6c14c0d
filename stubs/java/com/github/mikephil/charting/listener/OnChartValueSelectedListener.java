/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener: told when a touch selects a slice
 * of the chart, or lands beside the slices.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
