// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting), which no Maven registry
// serves: the lines of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
	public LineData(List<LineDataSet> dataSets) {
		super(dataSets);
	}
}
