/*
 * Stand-in for MPAndroidChart's Easing: the easing option PieChart.animateY takes.
 */
package com.github.mikephil.charting.animation;

public final class Easing {

	private Easing() {
	}

	public enum EasingOption {
		/**
		 * This is the only option here; the real enum has many more.
		 */
		EaseInOutQuad
	}
}
