// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting), which no Maven registry
// serves: the bar series of a bar chart, drawn side by side at each x position.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
	public BarData(List<BarDataSet> dataSets) {
		super(dataSets);
	}
}
