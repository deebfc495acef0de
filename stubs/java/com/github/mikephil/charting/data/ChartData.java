// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting), which no Maven
// registry serves: the data sets a line or bar chart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<S extends DataSet> {
	private final List<S> dataSets;

	public ChartData(List<S> dataSets) {
		this.dataSets = new ArrayList<S>(dataSets);
	}

	public List<S> getDataSets() {
		return dataSets;
	}
}
