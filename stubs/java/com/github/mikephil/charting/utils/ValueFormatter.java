/*
 * Stand-in for MPAndroidChart's ValueFormatter: turns a slice's value into the text drawn on it.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
