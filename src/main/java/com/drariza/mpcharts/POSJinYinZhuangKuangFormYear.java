/*
 * Builds a yearly POS business report: on start it queries from the first day of the current year
 * to the end of today, and the menu lets the user pick another year instead. Each load stores the
 * range in the two date fields and runs a background query. Its bills are turned into per-day
 * totals by POSJinYinZhuangKuangUtils, folded into months, padded to twelve months from the start
 * date, drawn as revenue and profit lines, and summed into six labels. The date fields must hold
 * the range of the running query, because the month axis and the chart caption are read from them
 * when the result arrives.
 */
package com.drariza.mpcharts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.structs.PosBillItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class POSJinYinZhuangKuangFormYear extends Activity {

	/**
	 * Range of the running query as "yyyy-MM-dd HH:mm:ss" text; the start sets the first of the
	 * twelve chart months and the first four characters of the stop give the year in the caption.
	 */
	private String _startdtString = "";
	private String _stopdtString = "";
	
	private LineChartManager lineChartManager;
	private LineChart lineChart = null;

	private TextView tv_titleView = null;
	/**
	 * Filled in order: total revenue, total profit, bill count, monthly average revenue, monthly
	 * average profit, and profit margin in percent.
	 */
	private TextView tv_jyzkViews[] = new TextView[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyzk_reports_year_pos);
		
		setTitle("POS经营状况报表-年报");
		
		// Show the Up button in the action bar.
	    ActionBar actionBar = getActionBar();
		// XOR flips the current home-as-up bit, and the mask passed next limits the change to that
		// one option.
		int changeOptions = actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP;
	    actionBar.setDisplayOptions(changeOptions, ActionBar.DISPLAY_HOME_AS_UP);
	    
	    tv_titleView = (TextView)findViewById(R.id.tv_title);

		tv_jyzkViews[0] = (TextView)findViewById(R.id.tv_jyzkvalue1);
		tv_jyzkViews[1] = (TextView)findViewById(R.id.tv_jyzkvalue2);
		tv_jyzkViews[2] = (TextView)findViewById(R.id.tv_jyzkvalue3);
		tv_jyzkViews[3] = (TextView)findViewById(R.id.tv_jyzkvalue4);
		tv_jyzkViews[4] = (TextView)findViewById(R.id.tv_jyzkvalue5);
		tv_jyzkViews[5] = (TextView)findViewById(R.id.tv_jyzkvalue6);

		lineChart = (LineChart)findViewById(R.id.line_chart);
		lineChartManager = new LineChartManager(lineChart);
		
		loadCurrYearFragment();
	}

	/**
	 * The x values are "yyyy-MM" keys; the two y lists must be index-aligned with them and with
	 * the colour and name lists, since the manager pairs them by position.
	 */
	private void showLinesChart(List<String> xList, List<Float> sellmoneys, List<Float> profits, String description){
		// X轴显示的是日期,要转化为xx月
		List<String> xList_new = new ArrayList<String>();
		for (String str : xList) {
			// Characters 5 to 7 of a "yyyy-MM" key are the month digits, so a key ending in "-03"
			// becomes the label "03月".
			String x = str.substring(5, 7);
			xList_new.add(x + "月");
		}
		// 两个Y轴数据列表
		List<List<Float>> yLists = new ArrayList<List<Float>>();
		yLists.add(sellmoneys);
		yLists.add(profits);

		// 颜色集合
		List<Integer> colours = new ArrayList<Integer>();
		colours.add(Color.MAGENTA);
		colours.add(Color.BLUE);

		// 线的名字集合
		List<String> names = new ArrayList<String>();
		names.add("销售额");
		names.add("销售毛利");

		lineChartManager.showLineChart(xList_new, yLists, names, colours);
		
		lineChartManager.setDescription(description);
	}

	/**
	 * Folds day rows into month rows keyed by the first seven characters of the day, adds up the
	 * totals, and then maps the twelve months from the start date onto chart series; a month with
	 * no data still gets a zero point.
	 */
	private void initSeriesForYear(List<reportDayItem> reportdata){

		List<reportMonthItem> list = new ArrayList<reportMonthItem>();

		for (reportDayItem item : reportdata) {
			reportMonthItem itemfind = null;
			for (reportMonthItem element : list) {
				if(element.month.compareTo(item.day.substring(0, 7)) == 0){
					itemfind = element;
					break;
				}
			}// end for

			if(itemfind != null){
				// A month seen before accumulates revenue, bill count and cost; otherwise a new
				// month row is created from this day's values.
				itemfind.realmoneys += item.realmoneys;;
				itemfind.realbillcounts += item.realbillcounts;
				itemfind.costmoneys += item.costmoneys;
			}else{
				reportMonthItem item_new = new reportMonthItem();
				item_new.month = item.day.substring(0, 7);
				item_new.realmoneys = item.realmoneys;
				item_new.realbillcounts = item.realbillcounts;
				item_new.costmoneys = item.costmoneys;

				list.add(item_new);
			}
		}// end for

		float totalrealmoneys = 0;
		float totalbillcounts = 0;
		float profit_totals = 0;

		for (reportMonthItem item : list) {
			float profit = item.realmoneys - item.costmoneys;
			totalrealmoneys += item.realmoneys;
			totalbillcounts += item.realbillcounts;
			profit_totals += profit;
		}

		List<String> lst = new ArrayList<String>();

		Calendar dt = PlatformFunc.string2Calendar(_startdtString);
		// Always twelve months from the start date, whatever the stop date is, so later months of
		// the current year show as zero.
		for(int i = 0; i < 12; ++i){

			lst.add(PlatformFunc.getDateStr(dt).substring(0, 7));

			dt.add(Calendar.MONTH, +1);
		}

		List<Float> realmoneys = new ArrayList<Float>();
		List<Float> profits = new ArrayList<Float>();
		List<Integer> billcounts = new ArrayList<Integer>();

		for(int i = 0; i < lst.size(); ++i){
			reportMonthItem itemfind = null;
			for (reportMonthItem element : list) {
				if(element.month.compareTo(lst.get(i)) == 0){
					itemfind = element;
					break;
				}
			}// end for

			if(itemfind != null){
				float profit = itemfind.realmoneys - itemfind.costmoneys;

				realmoneys.add(itemfind.realmoneys);
				profits.add(profit);
				billcounts.add(itemfind.realbillcounts);
			}else{
				
				// Zeros keep every series twelve long and aligned with the month keys.
				realmoneys.add(0F);
				profits.add(0F);
				billcounts.add(0);
			}
		}// end for

		showLinesChart(lst, realmoneys, profits, _stopdtString.substring(0, 4) + "年销售走势");

		tv_jyzkViews[0].setText(GlobalVar.getF2(totalrealmoneys) + "元");
		tv_jyzkViews[1].setText(GlobalVar.getF2(profit_totals) + "元");
		tv_jyzkViews[2].setText(String.valueOf(totalbillcounts));
		// Averages divide by the fixed twelve months, empty ones included: 1200 revenue averages
		// to 100 per month.
		tv_jyzkViews[3].setText(GlobalVar.getF2(totalrealmoneys/lst.size()) + "元");
		tv_jyzkViews[4].setText(GlobalVar.getF2(profit_totals/lst.size()) + "元");
		// Margin is profit over revenue times 100: 200 profit on 1000 revenue shows 20.00%.
		tv_jyzkViews[5].setText(GlobalVar.getF2(totalrealmoneys==0 ? 0 : profit_totals*100/totalrealmoneys) + "%");
	}

	private void loadBettwenTimesFragment(String starttime, String stoptime, String title){
		tv_titleView.setText(title);

		_startdtString = starttime;
		_stopdtString = stoptime;

		// A fresh task is needed for every load, as an AsyncTask instance runs only once.
		new QueryTimesWatersTask().execute(starttime, stoptime);
	}

	private void loadCurrYearFragment(){
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Stop is the last second of today, so the current-year report covers the year so far.
		String stoptime = String.valueOf(year) + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";
		String title = "年份\n" + "["+year+"年]";

		loadBettwenTimesFragment(String.valueOf(year) + "-01-01 00:00:00", stoptime, title);
	}

	/**
	 * Pads to two digits so the built strings keep the fixed date layout that substring positions
	 * elsewhere rely on.
	 */
	private String formatZero(int nums){
		if(nums < 10)
			return "0" + nums;
		else 
			return String.valueOf(nums);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.reports_menu, menu);

		MenuItem item = menu.getItem(0);
		item.setTitle("选择年份");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.choosereports_item:
			startChooseDtDlg();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void startChooseDtDlg(){
		final List<String> years = new ArrayList<String>();

		Calendar cal = Calendar.getInstance(Locale.CHINA);

		int year_start = 2018;
		int year_stop = cal.get(Calendar.YEAR);

		// Years are listed newest first, down to 2018, so the clicked index maps straight back
		// into this list.
		for(int i = year_stop; i >= year_start; --i)
			years.add(String.valueOf(i));

		String[] items = years.toArray(new String[years.size()]);

		DialogInterface.OnClickListener ls = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String year = years.get(which);
				String timeStart = year + "-01-01 00:00:00";
				Calendar calendar = PlatformFunc.string2Calendar(timeStart);
				// Adding a year and taking away one second lands on the last day of the chosen
				// year; its time is then written as 23:59:59.
				calendar.add(Calendar.YEAR, +1);
				calendar.add(Calendar.SECOND, -1);
				int year1 = calendar.get(Calendar.YEAR);
				int month1 = calendar.get(Calendar.MONTH) + 1;
				int day1 = calendar.get(Calendar.DAY_OF_MONTH);

				String timeStop = String.valueOf(year1) + "-" + formatZero(month1) + "-" + formatZero(day1) + " 23:59:59";

				String title = "年份\n" + "["+year1+"年]";

				loadBettwenTimesFragment(timeStart, timeStop, title);
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(POSJinYinZhuangKuangFormYear.this).setItems(items, ls).create();
		dialog.show();
	}

	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog = null;
		/**
		 * Filled by the query on the worker thread and read only in onPostExecute on the UI
		 * thread.
		 */
		private List<PosBillItem> posbillItems = new ArrayList<PosBillItem>();

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(POSJinYinZhuangKuangFormYear.this, "", "正在查询数据，请稍候...");

		}


		@Override
		protected void onPostExecute(Boolean result) {

			if(result)
			{
				List<reportDayItem> reportdata = POSJinYinZhuangKuangUtils.jiexiDayListDatas(posbillItems);

				initSeriesForYear(reportdata);
			}
			else
			{
				// On failure the chart is cleared and all labels reset so no figures from an
				// earlier year remain.
				lineChart.clear();
				for (TextView tv:tv_jyzkViews)
					tv.setText("0.00");

				Toast.makeText(POSJinYinZhuangKuangFormYear.this, "查询失败?", Toast.LENGTH_SHORT).show();
			}

			// The progress dialog is dismissed on both paths, after the view is updated.
			if(dialog != null)
				dialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// The query fills posbillItems in place; its boolean decides which branch
			// onPostExecute takes.
			return PublicQuery.getPOSSaleTongjiReport(params[0], params[1], posbillItems);

		}

	}
}
