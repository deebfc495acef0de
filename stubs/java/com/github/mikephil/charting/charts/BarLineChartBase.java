// Stand-in for MPAndroidChart's base of line and bar charts (com.github.mikephil.charting), which
// no Maven registry serves: draws the value axis from the smallest to the largest value (zero
// included), one slot per x position with its label from the x axis, and a legend of the data
// sets; LineChart and BarChart draw the sets into the slots.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet>> extends Chart<T> {
	private final XAxis mXAxis = new XAxis();
	protected float mMin = 0;
	protected float mMax = 1;

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	@Override
	protected void drawData(Canvas canvas, T data) {
		int slots = 0;
		mMin = 0;
		mMax = 0;
		for (DataSet set : data.getDataSets()) {
			for (Entry entry : set.getEntries()) {
				slots = Math.max(slots, (int) entry.getX() + 1);
				mMin = Math.min(mMin, entry.getY());
				mMax = Math.max(mMax, entry.getY());
			}
		}
		if (mMax == mMin) {
			mMax = mMin + 1;
		}
		float line = textPx(14);
		RectF area = new RectF(textPx(48), textPx(8), getWidth() - textPx(8), getHeight() - line * 3);
		if (slots == 0 || area.width() <= 0 || area.height() <= 0) {
			return;
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(textPx(10));
		mPaint.setColor(0xFF808080);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, mPaint);
		canvas.drawLine(area.left, valueY(area, 0), area.right, valueY(area, 0), mPaint);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(String.valueOf(mMax), area.left - textPx(4), area.top + line / 2, mPaint);
		canvas.drawText(String.valueOf(mMin), area.left - textPx(4), area.bottom, mPaint);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < slots; i++) {
			String label = mXAxis.getValueFormatter() != null ? mXAxis.getValueFormatter().getFormattedValue(i)
					: String.valueOf(i);
			canvas.drawText(label, area.left + (i + 0.5f) * area.width() / slots, area.bottom + line, mPaint);
		}
		drawSets(canvas, data, area, area.width() / slots);
		// Legend: a square in each set's colour and its label.
		mPaint.setTextAlign(Paint.Align.LEFT);
		float x = area.left;
		for (DataSet set : data.getDataSets()) {
			mPaint.setColor(set.getColor());
			canvas.drawRect(x, getHeight() - line - textPx(8), x + textPx(8), getHeight() - line, mPaint);
			mPaint.setColor(0xFF000000);
			canvas.drawText(set.getLabel(), x + textPx(12), getHeight() - line, mPaint);
			x += textPx(20) + mPaint.measureText(set.getLabel());
		}
	}

	/** Draws the sets; x position i is the slot from area.left + i * slotWidth. */
	protected abstract void drawSets(Canvas canvas, T data, RectF area, float slotWidth);

	protected float valueY(RectF area, float value) {
		return area.bottom - (value - mMin) * area.height() / (mMax - mMin);
	}
}
