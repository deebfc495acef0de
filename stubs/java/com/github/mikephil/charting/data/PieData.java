// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting), which no Maven registry
// serves: a pie's data set and how its values are written on the slices.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
	private final PieDataSet dataSet;
	private boolean drawValues = true;
	private PercentFormatter formatter = null;
	private float valueTextSize = 12f;
	private int valueTextColor = 0xFF000000;

	public PieData(PieDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public boolean isDrawValues() {
		return drawValues;
	}

	public void setValueFormatter(PercentFormatter formatter) {
		this.formatter = formatter;
	}

	public String formatValue(float value) {
		return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
