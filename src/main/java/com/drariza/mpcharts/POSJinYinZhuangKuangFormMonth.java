package com.drariza.mpcharts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.structs.PosBillItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * POS business report of a month: the chosen month's days on a line chart (one point a day, zero
 * where a day has no bills) and six figures, the averages per day. It opens on this month; the
 * menu picks another date, whose month is shown.
 */
public class POSJinYinZhuangKuangFormMonth extends Activity {
	private Calendar _chosen = Calendar.getInstance(Locale.CHINA);

	private LineChartManager lineChartManager;
	protected LineChart lineChart = null;
	private TextView tv_titleView = null;
	// total revenue, total profit, bill count, average revenue, average profit, margin in percent
	private TextView tv_jyzkViews[] = new TextView[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyzk_reports_year_pos);
		setTitle("POS经营状况报表-月报");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		tv_titleView = (TextView) findViewById(R.id.tv_title);
		int[] ids = { R.id.tv_jyzkvalue1, R.id.tv_jyzkvalue2, R.id.tv_jyzkvalue3, R.id.tv_jyzkvalue4,
				R.id.tv_jyzkvalue5, R.id.tv_jyzkvalue6 };
		for (int i = 0; i < ids.length; i++)
			tv_jyzkViews[i] = (TextView) findViewById(ids[i]);
		((TextView) findViewById(R.id.tv_jyzkname4)).setText("日均销售额");
		((TextView) findViewById(R.id.tv_jyzkname5)).setText("日均毛利");

		lineChart = (LineChart) findViewById(R.id.line_chart);
		lineChartManager = new LineChartManager(lineChart);

		loadChosenFragment();
	}

	/** Moves day to the report's first day and gives its number of days: the whole month. */
	protected int toFirstDay(Calendar day) {
		day.set(Calendar.DAY_OF_MONTH, 1);
		return day.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	protected String caption(Calendar day) {
		return String.format(Locale.US, "月份\n[%1$tY年%1$tm月]", day);
	}

	/** What the totals are averaged over: the report's days. */
	protected float averageOver(int days, int billcounts) {
		return days;
	}

	private void loadChosenFragment() {
		Calendar firstday = (Calendar) _chosen.clone();
		int days = toFirstDay(firstday);
		Calendar lastday = (Calendar) firstday.clone();
		lastday.add(Calendar.DAY_OF_MONTH, days - 1);
		tv_titleView.setText(caption(_chosen));
		new QueryTimesWatersTask(firstday, days).execute(PlatformFunc.getDateStr(firstday) + " 00:00:00",
				PlatformFunc.getDateStr(lastday) + " 23:59:59");
	}

	private void showDays(List<reportDayItem> reportdata, Calendar firstday, int days) {
		float totalrealmoneys = 0;
		int totalbillcounts = 0;
		float profit_totals = 0;
		for (reportDayItem item : reportdata) {
			totalrealmoneys += item.realmoneys;
			totalbillcounts += item.realbillcounts;
			profit_totals += item.realmoneys - item.costmoneys;
		}

		List<String> xList = new ArrayList<String>();
		List<Float> realmoneys = new ArrayList<Float>();
		List<Float> profits = new ArrayList<Float>();
		Calendar day = (Calendar) firstday.clone();
		for (int i = 0; i < days; i++) {
			String key = PlatformFunc.getDateStr(day);
			reportDayItem itemfind = new reportDayItem();
			for (reportDayItem item : reportdata) {
				if (item.day.equals(key))
					itemfind = item;
			}
			xList.add(key.substring(8) + "日");
			realmoneys.add(itemfind.realmoneys);
			profits.add(itemfind.realmoneys - itemfind.costmoneys);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		lineChartManager.showLineChart(xList, Arrays.asList(realmoneys, profits), Arrays.asList("销售额", "销售毛利"),
				Arrays.asList(Color.MAGENTA, Color.BLUE));
		lineChartManager.setDescription(String.format(Locale.US, "%1$tY年%1$tm月销售走势", firstday));

		float over = averageOver(days, totalbillcounts);
		tv_jyzkViews[0].setText(GlobalVar.getF2(totalrealmoneys) + "元");
		tv_jyzkViews[1].setText(GlobalVar.getF2(profit_totals) + "元");
		tv_jyzkViews[2].setText(String.valueOf(totalbillcounts));
		tv_jyzkViews[3].setText(GlobalVar.getF2(over == 0 ? 0 : totalrealmoneys / over) + "元");
		tv_jyzkViews[4].setText(GlobalVar.getF2(over == 0 ? 0 : profit_totals / over) + "元");
		tv_jyzkViews[5].setText(GlobalVar.getF2(totalrealmoneys == 0 ? 0 : profit_totals * 100 / totalrealmoneys) + "%");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		menu.getItem(0).setTitle("选择月份");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.choosereports_item:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					_chosen.set(year, month, dayOfMonth);
					loadChosenFragment();
				}
			}, _chosen.get(Calendar.YEAR), _chosen.get(Calendar.MONTH), _chosen.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog = null;
		private List<PosBillItem> posbillItems = new ArrayList<PosBillItem>();
		private final Calendar firstday;
		private final int days;

		QueryTimesWatersTask(Calendar firstday, int days) {
			this.firstday = firstday;
			this.days = days;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(POSJinYinZhuangKuangFormMonth.this, "", "正在查询数据，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return PublicQuery.getPOSSaleTongjiReport(params[0], params[1], posbillItems);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				showDays(POSJinYinZhuangKuangUtils.jiexiDayListDatas(posbillItems), firstday, days);
			} else {
				lineChart.clear();
				for (TextView tv : tv_jyzkViews)
					tv.setText("0.00");
				Toast.makeText(POSJinYinZhuangKuangFormMonth.this, "查询失败?", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
	}
}
