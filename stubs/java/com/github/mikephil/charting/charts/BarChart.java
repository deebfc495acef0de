// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting), which no Maven
// registry serves: a chart view that the code so far only clears, so it keeps no bar data yet.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class BarChart extends Chart<Object> {
	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
