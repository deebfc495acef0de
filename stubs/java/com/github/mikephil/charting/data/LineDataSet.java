// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting), which no Maven
// registry serves: the points of one line.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {
	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}
}
