// Stand-in for MPAndroidChart's chart base class (com.github.mikephil.charting), which no Maven
// registry serves: a plain View that keeps the data and description it is given and draws them
// as plain shapes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;

public abstract class Chart<T> extends View {
	protected T mData = null;
	private Description mDescription = null;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void clear() {
		mData = null;
		invalidate();
	}

	public void setDescription(Description description) {
		mDescription = description;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData != null) {
			drawData(canvas, mData);
		}
		if (mDescription != null && mDescription.getText() != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFF000000);
			mPaint.setTextSize(textPx(10));
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription.getText(), getWidth() - textPx(6), getHeight() - textPx(6),
					mPaint);
		}
	}

	/** Draws the data; a chart given none draws only its description. */
	protected void drawData(Canvas canvas, T data) {
	}

	protected float textPx(float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}
}
