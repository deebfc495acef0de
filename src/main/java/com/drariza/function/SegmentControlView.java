package com.drariza.function;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segments of which one is selected. btnClick marks a segment and reports its index to
 * the listener, if one is set; tapping a segment does the same.
 */
public class SegmentControlView extends LinearLayout {
	public interface SegmentControlViewOnClickListener {
		void onBtnClickReturn(int index);
	}

	private static final int COLOR_SELECTED = 0xFF4682B4;

	private int viewWidthPx = LayoutParams.WRAP_CONTENT;
	private int viewHeightPx = LayoutParams.WRAP_CONTENT;
	private final List<TextView> segments = new ArrayList<TextView>();
	private SegmentControlViewOnClickListener mListener = null;

	public SegmentControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewWidthPx(int widthPx) {
		viewWidthPx = widthPx;
	}

	public void setViewHeightPx(int heightPx) {
		viewHeightPx = heightPx;
	}

	public void setSegmentControlViewViewOnClickListener(SegmentControlViewOnClickListener listener) {
		mListener = listener;
	}

	public void initData(String[] labels) {
		removeAllViews();
		segments.clear();
		for (int i = 0; i < labels.length; i++) {
			final int index = i;
			TextView segment = new TextView(getContext());
			segment.setText(labels[i]);
			segment.setGravity(Gravity.CENTER);
			segment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnClick(index);
				}
			});
			segments.add(segment);
			addView(segment, new LayoutParams(viewWidthPx, viewHeightPx));
		}
		showSelected(-1);
	}

	public void btnClick(int index) {
		showSelected(index);
		if (mListener != null) {
			mListener.onBtnClickReturn(index);
		}
	}

	private void showSelected(int index) {
		for (int i = 0; i < segments.size(); i++) {
			GradientDrawable background = new GradientDrawable();
			background.setStroke(2, COLOR_SELECTED);
			background.setColor(i == index ? COLOR_SELECTED : Color.WHITE);
			segments.get(i).setBackground(background);
			segments.get(i).setTextColor(i == index ? Color.WHITE : COLOR_SELECTED);
		}
	}
}
