package com.drariza.function;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A titled grid of icon buttons, setGridColumns per row. Entries whose flag is false are shown
 * greyed and take no clicks; a click on the others reports the entry's index in the arrays.
 */
public class GridControlView extends LinearLayout {
	public interface GridControlViewOnClickListener {
		void onGridItemClickReturn(int itemIndex);
	}

	private int gridColumns = 5;
	private GridControlViewOnClickListener mListener = null;

	public GridControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setGridColumns(int columns) {
		gridColumns = columns;
	}

	public void setGridControlViewViewOnClickListener(GridControlViewOnClickListener listener) {
		mListener = listener;
	}

	public void initDataView(String title, String[] labels, Integer[] icons, boolean[] enabled) {
		removeAllViews();
		Context context = getContext();
		int pad = dp(8);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(16);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(pad, pad, pad, pad);
		addView(titleView);

		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		LinearLayout row = null;
		for (int i = 0; i < labels.length; i++) {
			if (i % gridColumns == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(0, pad, 0, pad);
			ImageView icon = new ImageView(context);
			icon.setImageResource(icons[i]);
			item.addView(icon, new LayoutParams(dp(48), dp(48)));
			TextView label = new TextView(context);
			label.setText(labels[i]);
			label.setGravity(Gravity.CENTER);
			item.addView(label);
			if (enabled[i]) {
				final int index = i;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onGridItemClickReturn(index);
						}
					}
				});
			} else {
				icon.setColorFilter(new ColorMatrixColorFilter(grey));
				item.setAlpha(0.4f);
				item.setEnabled(false);
			}
			row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Empty cells keep the last row's entries as wide as the others.
		for (int i = labels.length; i % gridColumns != 0; i++) {
			row.addView(new View(context), new LayoutParams(0, 1, 1));
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
