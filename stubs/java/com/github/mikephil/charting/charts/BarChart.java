// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting), which no Maven registry
// serves: at each x position, one bar per data set side by side, in the set's colour, from zero
// to the value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {
	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawSets(Canvas canvas, BarData data, RectF area, float slotWidth) {
		int sets = data.getDataSets().size();
		float barWidth = slotWidth * 0.8f / sets;
		for (int s = 0; s < sets; s++) {
			BarDataSet set = data.getDataSets().get(s);
			mPaint.setColor(set.getColor());
			for (Entry entry : set.getEntries()) {
				float left = area.left + entry.getX() * slotWidth + slotWidth * 0.1f + s * barWidth;
				float top = valueY(area, Math.max(entry.getY(), 0));
				float bottom = valueY(area, Math.min(entry.getY(), 0));
				canvas.drawRect(left, top, left + barWidth, bottom, mPaint);
			}
		}
	}
}
