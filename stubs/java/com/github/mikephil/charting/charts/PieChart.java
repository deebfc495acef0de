// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting), which no Maven registry
// serves: draws each entry as a slice in its colour, the formatted values on the slices, an
// optional hole, and the entries' labels as a legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws a pie sized to fit the width and the height left above the legend, which takes one line
 * per entry plus one. Slices start at the top and run clockwise, each sized by its share of the
 * total. Values are written halfway between the hole's edge and the rim. When the total or the
 * radius is not positive, only the legend is drawn.
 */
public class PieChart extends Chart<PieData> {
	private float holeRadiusPercent = 50f;
	private float transparentCircleRadiusPercent = 55f;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoleRadius(float percent) {
		holeRadiusPercent = percent;
		invalidate();
	}

	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadiusPercent = percent;
		invalidate();
	}

	@Override
	protected void drawData(Canvas canvas, PieData data) {
		PieDataSet set = data.getDataSet();
		List<PieEntry> entries = set.getEntries();
		float lineHeight = textPx(16);
		float legendHeight = lineHeight * (entries.size() + 1);
		float radius = Math.min(getWidth(), getHeight() - legendHeight) / 2f - textPx(8);
		float total = 0;
		for (PieEntry entry : entries) {
			total += entry.getValue();
		}
		if (radius > 0 && total > 0) {
			float cx = getWidth() / 2f;
			float cy = textPx(8) + radius;
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			float angle = -90f;
			mPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < entries.size(); i++) {
				float sweep = entries.get(i).getValue() * 360f / total;
				mPaint.setColor(set.getColor(i));
				canvas.drawArc(oval, angle, sweep, true, mPaint);
				angle += sweep;
			}
			mPaint.setColor(0x80FFFFFF);
			canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, mPaint);
			mPaint.setColor(0xFFFFFFFF);
			canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, mPaint);
			if (data.isDrawValues()) {
				mPaint.setColor(data.getValueTextColor());
				mPaint.setTextSize(textPx(data.getValueTextSize()));
				mPaint.setTextAlign(Paint.Align.CENTER);
				float textRadius = radius * (1f + holeRadiusPercent / 100f) / 2f;
				angle = -90f;
				for (PieEntry entry : entries) {
					float sweep = entry.getValue() * 360f / total;
					double middle = Math.toRadians(angle + sweep / 2f);
					angle += sweep;
					if (entry.getValue() > 0) {
						canvas.drawText(data.formatValue(entry.getValue()),
								cx + (float) (textRadius * Math.cos(middle)),
								cy + (float) (textRadius * Math.sin(middle)), mPaint);
					}
				}
			}
		}
		// Legend: a square in each entry's colour and its label, then the set's label.
		mPaint.setTextSize(textPx(12));
		mPaint.setTextAlign(Paint.Align.LEFT);
		float y = getHeight() - legendHeight;
		for (int i = 0; i < entries.size(); i++) {
			y += lineHeight;
			mPaint.setColor(set.getColor(i));
			canvas.drawRect(textPx(6), y - textPx(10), textPx(16), y, mPaint);
			mPaint.setColor(0xFF000000);
			canvas.drawText(entries.get(i).getLabel(), textPx(20), y, mPaint);
		}
		if (set.getLabel() != null) {
			canvas.drawText(set.getLabel(), textPx(6), y + lineHeight, mPaint);
		}
	}
}
