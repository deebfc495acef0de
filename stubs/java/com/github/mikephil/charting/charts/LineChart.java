// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), which no Maven
// registry serves: a chart view that the code so far only clears, so it keeps no line data yet.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class LineChart extends Chart<Object> {
	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
