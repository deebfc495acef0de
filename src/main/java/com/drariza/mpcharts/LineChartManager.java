package com.drariza.mpcharts;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports' line chart: one line per series over the x labels.
 */
public class LineChartManager {
	private LineChart lineChart;

	public LineChartManager(LineChart lineChart) {
		this.lineChart = lineChart;
	}

	/**
	 * yValues holds one list per line, each with one value per x label; names and colours one per
	 * line.
	 */
	public void showLineChart(List<String> xValues, List<List<Float>> yValues, List<String> names,
			List<Integer> colours) {
		List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		for (int i = 0; i < yValues.size(); i++) {
			List<Entry> entries = new ArrayList<Entry>();
			for (int x = 0; x < yValues.get(i).size(); x++)
				entries.add(new Entry(x, yValues.get(i).get(x)));
			LineDataSet dataSet = new LineDataSet(entries, names.get(i));
			dataSet.setColor(colours.get(i));
			dataSets.add(dataSet);
		}
		lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xValues));
		lineChart.setData(new LineData(dataSets));
	}

	public void setDescription(String text) {
		Description description = new Description();
		description.setText(text);
		lineChart.setDescription(description);
	}
}
