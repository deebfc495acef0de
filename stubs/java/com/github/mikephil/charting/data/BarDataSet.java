// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting), which no Maven
// registry serves: the bars of one series, one at each x position.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet {
	public BarDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}
}
