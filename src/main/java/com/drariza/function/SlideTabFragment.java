package com.drariza.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drariza.cnetshopcashier.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per title, over a frame that shows the fragment of the chosen tab. Each
 * build replaces the tabs and pages and shows the first one.
 */
public class SlideTabFragment extends Fragment {
	private static final int COLOR_SELECTED = 0xFF4682B4;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();
	private LinearLayout tabsLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slidetab, container, false);
		tabsLayout = (LinearLayout) view.findViewById(R.id.ll_slidetabs);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showTabs();
	}

	public void build(List<Fragment> fragments, List<String> titles) {
		this.fragments = new ArrayList<Fragment>(fragments);
		this.titles = new ArrayList<String>(titles);
		if (tabsLayout != null) {
			showTabs();
		}
	}

	private void showTabs() {
		tabsLayout.removeAllViews();
		int pad = (int) (getResources().getDisplayMetrics().density * 10);
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setPadding(pad * 2, pad, pad * 2, pad);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(index);
				}
			});
			tabsLayout.addView(tab);
		}
		if (fragments.isEmpty()) {
			FragmentManager fm = getChildFragmentManager();
			Fragment shown = fm.findFragmentById(R.id.fl_slidecontent);
			if (shown != null) {
				fm.beginTransaction().remove(shown).commit();
			}
		} else {
			showPage(0);
		}
	}

	private void showPage(int index) {
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabsLayout.getChildAt(i);
			tab.setBackgroundColor(i == index ? COLOR_SELECTED : Color.TRANSPARENT);
			tab.setTextColor(i == index ? Color.WHITE : COLOR_SELECTED);
		}
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fl_slidecontent, fragments.get(index)).commit();
	}
}
