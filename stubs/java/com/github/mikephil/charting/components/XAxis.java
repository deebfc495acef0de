// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting), which no Maven registry
// serves: how a chart writes the labels under its x positions.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis {
	private IndexAxisValueFormatter valueFormatter = null;

	public void setValueFormatter(IndexAxisValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	public IndexAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
