package com.drariza.mpcharts;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports' grouped bar chart: at each x name one bar per series.
 */
public class BarChartManager {
	private BarChart barChart;

	public BarChartManager(BarChart barChart) {
		this.barChart = barChart;
	}

	/**
	 * yValues holds one list per x name, each with one value per series; labels and colours one
	 * per series.
	 */
	public void ShowBarChart(List<String> xValues, List<List<Float>> yValues, List<String> labels,
			List<Integer> colours) {
		List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		for (int i = 0; i < labels.size(); i++) {
			List<Entry> entries = new ArrayList<Entry>();
			for (int x = 0; x < yValues.size(); x++)
				entries.add(new Entry(x, yValues.get(x).get(i)));
			BarDataSet dataSet = new BarDataSet(entries, labels.get(i));
			dataSet.setColor(colours.get(i));
			dataSets.add(dataSet);
		}
		barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xValues));
		barChart.setData(new BarData(dataSets));
	}

	public void setDescription(String text) {
		Description description = new Description();
		description.setText(text);
		barChart.setDescription(description);
	}
}
