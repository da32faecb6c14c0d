/*
 * Stand-in for MPAndroidChart's Legend: only whether the chart's legend is shown (this small
 * PieChart draws no legend).
 */
package com.github.mikephil.charting.components;

public class Legend {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
