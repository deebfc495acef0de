// Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting), which no Maven
// registry serves: shows a value that already is a percentage with one decimal and " %".
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {
	public String getFormattedValue(float value) {
		return String.format(Locale.US, "%.1f %%", value);
	}
}
