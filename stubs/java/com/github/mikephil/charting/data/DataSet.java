// Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting), which no Maven registry
// serves: the points of one line or one row of bars, its colour and its label.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet {
	private final List<Entry> entries;
	private final String label;
	private int color = 0xFF808080;

	public DataSet(List<Entry> entries, String label) {
		this.entries = new ArrayList<Entry>(entries);
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}
}
