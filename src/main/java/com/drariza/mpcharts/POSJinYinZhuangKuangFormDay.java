package com.drariza.mpcharts;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;

import java.util.Calendar;

/**
 * POS business report of a day: the chosen date's six figures, the averages per bill. It opens on
 * today; the menu picks another date.
 */
public class POSJinYinZhuangKuangFormDay extends POSJinYinZhuangKuangFormMonth {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("POS经营状况报表-日报");
		((TextView) findViewById(R.id.tv_jyzkname4)).setText("单均销售额");
		((TextView) findViewById(R.id.tv_jyzkname5)).setText("单均毛利");
		lineChart.setVisibility(View.GONE);
	}

	@Override
	protected int toFirstDay(Calendar day) {
		return 1;
	}

	@Override
	protected String caption(Calendar day) {
		return "日期\n[" + PlatformFunc.getDateStr(day) + "]";
	}

	@Override
	protected float averageOver(int days, int billcounts) {
		return billcounts;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.getItem(0).setTitle("选择日期");
		return true;
	}
}
