// Stand-in for MPAndroidChart's IndexAxisValueFormatter (com.github.mikephil.charting), which no
// Maven registry serves: the label of x position i is the i-th of the given labels.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.List;

public class IndexAxisValueFormatter {
	private final List<String> labels;

	public IndexAxisValueFormatter(List<String> labels) {
		this.labels = new ArrayList<String>(labels);
	}

	public String getFormattedValue(float value) {
		int index = Math.round(value);
		return (index >= 0 && index < labels.size()) ? labels.get(index) : "";
	}
}
