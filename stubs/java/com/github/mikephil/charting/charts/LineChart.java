// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), which no Maven
// registry serves: each data set is a line in its colour through a dot in the middle of each of
// its x positions.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawSets(Canvas canvas, LineData data, RectF area, float slotWidth) {
		mPaint.setStrokeWidth(textPx(2));
		for (LineDataSet set : data.getDataSets()) {
			mPaint.setColor(set.getColor());
			float lastX = 0;
			float lastY = 0;
			for (int i = 0; i < set.getEntries().size(); i++) {
				Entry entry = set.getEntries().get(i);
				float x = area.left + (entry.getX() + 0.5f) * slotWidth;
				float y = valueY(area, entry.getY());
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, mPaint);
				}
				canvas.drawCircle(x, y, textPx(3), mPaint);
				lastX = x;
				lastY = y;
			}
		}
		mPaint.setStrokeWidth(0);
	}
}
