// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting), which no Maven
// registry serves: the slices, their colours (used in turn) and the set's label.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	private final List<PieEntry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();

	public PieDataSet(List<PieEntry> entries, String label) {
		this.entries = new ArrayList<PieEntry>(entries);
		this.label = label;
	}

	public void setColors(List<Integer> colors) {
		this.colors = new ArrayList<Integer>(colors);
	}

	public List<PieEntry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public int getColor(int index) {
		return colors.isEmpty() ? 0xFF808080 : colors.get(index % colors.size());
	}
}
