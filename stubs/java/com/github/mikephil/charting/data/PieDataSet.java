/*
 * Stand-in for MPAndroidChart's PieDataSet: the slices' values, their colours, the gap between
 * slices and how far a selected slice moves out.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private final List<Entry> yVals;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;
	private float selectionShift = 12f;

	/** label names the set in a legend, which this small chart does not draw. */
	public PieDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	/** Colours for the slices, used in turn. */
	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public List<Integer> getColors() {
		return colors;
	}

	/** Gap between slices, in degrees. */
	public void setSliceSpace(float sliceSpace) {
		this.sliceSpace = sliceSpace;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	/** How far a selected slice moves out, in dp. */
	public void setSelectionShift(float selectionShift) {
		this.selectionShift = selectionShift;
	}

	public float getSelectionShift() {
		return selectionShift;
	}
}
