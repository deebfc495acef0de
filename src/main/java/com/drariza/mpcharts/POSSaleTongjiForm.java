/*
 * Shows a point-of-sale sales report for a chosen time range, as a table built from plain views. A
 * time-range choice (today by default, or a pick from the popup menu) clears the shared
 * posbillItems list and starts a background query that refills it. When the query finishes, the
 * table is rebuilt from posbillItems as either a per-goods or a per-day summary, depending on
 * _reportid. Switching the segment control only changes _reportid and rebuilds the table from the
 * bills already loaded, without querying again.
 */
package com.drariza.mpcharts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectDtUtil;
import com.drariza.function.SegmentControlView;
import com.drariza.query.PublicQuery;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class POSSaleTongjiForm extends Activity {
	private TextView tv_titleView = null;
	private LinearLayout ll_linearLayout = null;
	private int _reportid = 0;
	private List<PosBillItem> posbillItems = new ArrayList<PosBillItem>();
	/**
	 * Pixel widths, one per column and indexed by column position: 16 entries for the goods table
	 * and 11 for the day table, matching the header rows built below. A row with more cells than
	 * its array has entries would throw ArrayIndexOutOfBoundsException.
	 */
	private Integer[] TBWIDTH_0 = new Integer[]{100,150,240,250,150,100,120,150,150,150,150,150,150,150,150,150};
	private Integer[] TBWIDTH_1 = new Integer[]{100,200,150,200,150,150,150,150,150,150,150};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salebuytongji_reports);
		
		// 设置标题
		this.setTitle("POS前台销售统计报表");		
		ActionBar bar = this.getActionBar();
		// Flips the current home-as-up bit; because DISPLAY_HOME_AS_UP is also the mask, no other
		// display option changes. The resulting back arrow is handled as android.R.id.home in
		// onOptionsItemSelected.
		bar.setDisplayOptions(bar.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
		
		tv_titleView = (TextView)findViewById(R.id.tv_title);
		ll_linearLayout = (LinearLayout)findViewById(R.id.ll_tablecontent);

		// 初始化报表分段选择器		
		SegmentControlView segmentControl = (SegmentControlView) findViewById(R.id.segmentControlView);
		segmentControl.setViewWidthPx(dp2px(80));
		segmentControl.setViewHeightPx(dp2px(30));
		String[] segmentControlViewData = {"按商品","按日期"};
		segmentControl.initData(segmentControlViewData);
		// Selects the first segment, which matches the initial _reportid of 0 (the goods report).
		segmentControl.btnClick(0);
		segmentControl.setSegmentControlViewViewOnClickListener(new SegmentControlView.SegmentControlViewOnClickListener() {
			@Override
			public void onBtnClickReturn(int index) {
				// Only re-renders from the bills already in posbillItems; no new query is started.
				_reportid = index;
				jieXiPOSSaleDatas();
			}
		});		
		
		// 默认显示今天
		loadTodayOrYesterdayFragment(0);
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation, e.g. 80 dp at
	 * density 1.5 gives 120.5, truncated to 120.
	 */
	private int dp2px(float dp){
		float scale = getResources().getDisplayMetrics().density;
		return (int)(0.5F + dp * scale);
	}
	
	/**
	 * One table cell: centred 12-size text with a fixed pixel width and a height that wraps its
	 * content.
	 */
	private View createonceview(String content,int colwidth)
	{
		TextView cv = new TextView(POSSaleTongjiForm.this);
		cv.setText(content);
		cv.setGravity(Gravity.CENTER);
		cv.setTextSize(12);		
		cv.setLayoutParams(new ViewGroup.LayoutParams(colwidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		return cv;
	}
	/**
	 * A 1-pixel-high grey line added under every row as a row separator.
	 */
	private View getspaceview()
	{
		View v = new View(POSSaleTongjiForm.this);
		v.setBackgroundColor(Color.LTGRAY);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return v;			
	}
	/**
	 * A 1-pixel-wide grey line placed between neighbouring cells of a row.
	 */
	private View getlineview()
	{
		View v = new View(POSSaleTongjiForm.this);
		v.setBackgroundColor(Color.LTGRAY);
		v.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		return v;			
	}
	/**
	 * Appends one row to the table container, followed by a separator line. Each cell's text comes
	 * from toString(), so no element of once may be null. Passing -1 for bgcolorrid leaves the row
	 * without a background colour; the header rows pass a colour resource.
	 */
	private void appendOnceToTable(Object[] once,int bgcolorrid)
	{
		//添加到table上去
		LinearLayout ll = new LinearLayout(POSSaleTongjiForm.this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		if(bgcolorrid!=-1)
			ll.setBackgroundColor(getResources().getColor(bgcolorrid));
		
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		for(int col=0;col<once.length;col++)
		{		
			// The column width array is chosen by the current report type, so a row must be built
			// under the same _reportid it is shown for.
			if(_reportid==0)
				ll.addView(createonceview(once[col].toString(),TBWIDTH_0[col]));
			else if(1==_reportid)
				ll.addView(createonceview(once[col].toString(),TBWIDTH_1[col]));		
				
			if(col<once.length-1)
				ll.addView(getlineview());
		}
		ll_linearLayout.addView(ll);
		
		ll_linearLayout.addView(getspaceview());
	}
	/**
	 * Running totals for one goods number across all loaded bills; returns are kept apart from
	 * sales so that net values can be derived later.
	 */
	private class posreportGoodsItem {
		public GoodsItem gooditem = null;	
		public float salecounts = 0;				// 销售数量
		public float salemoneys = 0;				// 销售金额
		public float backcounts = 0;				// 退货量
		public float backmoneys = 0;				// 退货金额
		/**
		 * Holds the sum of count × rebate, with returns subtracted. Dividing by the net count
		 * gives a count-weighted average: selling 2 at 90 and 1 at 100 gives 280 / 3 ≈ 93.3.
		 */
		public float rebates = 0;							// 按数量累加的折扣，用于计算平均折扣
		public float costmoneys = 0;				// 成本金额，这样可以算毛利
	}
	/**
	 * Merges one bill line into onlylist, found by a linear search on goods number, and adds a new
	 * entry on first sight. A model of -1 marks a return: its count and money go to the back
	 * fields, and its rebate and cost are subtracted.
	 */
	private void diejiaOneGoodToOnlyList(List<posreportGoodsItem>onlylist,PosItem positem,int model)
	{
		posreportGoodsItem found = null;
		for(posreportGoodsItem pri : onlylist)
		{
			if(positem.gooditem.number.compareTo(pri.gooditem.number)==0)
			{
				found = pri;
				break;
			}
		}
		if(found==null)
		{
			found = new posreportGoodsItem();
			found.gooditem = positem.gooditem;
			onlylist.add(found);
		}
		// Line money after discount, with rebate as a percentage, e.g. price 10 × count 3 × 90 /
		// 100 = 27.
		float money = positem.price * positem.count * positem.rebate/100.00f;
		float scale = 1.0f;
		if(-1==model)
			scale = -1.0f;
		if(-1==model)
		{
			found.backcounts += positem.count;		
			found.backmoneys += money;
		}
		else
		{
			found.salecounts += positem.count;		
			found.salemoneys += money;			
		}
		found.rebates += scale * positem.count * positem.rebate;
		found.costmoneys += scale * positem.count * positem.cost;
	}
	/**
	 * Builds the per-goods report by decoding the goods list of every loaded bill, merging the
	 * lines by goods number, and drawing one row per goods item plus a totals row.
	 */
	private void jiexiGoodsListDatas()
	{
		List<posreportGoodsItem>goodsonlylist = new ArrayList<posreportGoodsItem>();
		for(PosBillItem item : posbillItems)
		{
			List<PosItem> goodslist = PlatformFunc.decodeGoodsListFromPosBill(item.goodslist);
			for(int j=0;j<goodslist.size();j++)
			{
				PosItem positem = goodslist.get(j);
				diejiaOneGoodToOnlyList(goodsonlylist,positem,item.model);
			}
		}
		// 添加到list上去
		ll_linearLayout.removeAllViews();
		appendOnceToTable(
				new Object[]{
						"序号",
						"商品编号",
						"条码",
						"商品名称",
						"规格",
						"单位",
						"销售量",
						"销售金额(元)",
						"退货量",
						"退货金额(元)",
						"实销量",
						"实销金额(元)",
						"实销均价(元)",						
						"毛利(元)",
						"毛利率(%)",
						"折扣(%)"
					},
				R.color.steelblue);

		int i=1;
		float total_salecounts = 0;
		float total_salemoneys = 0;
		float total_backcounts = 0;
		float total_backmoneys = 0;
		float total_profit = 0;
		float total_discount = 0;
		for(posreportGoodsItem pgi : goodsonlylist)
		{
			float realsalecount = pgi.salecounts - pgi.backcounts;
			float realsalemoney = pgi.salemoneys - pgi.backmoneys;
			// costmoneys is already net of returns, so subtracting it from the net money gives
			// profit. For example, sell 5 for 50 and return 1 for 10 with a unit cost of 6: the
			// net money is 40 and the net cost is 24, so the profit is 16 and the rate is 40%.
			float profitmoney = realsalemoney - pgi.costmoneys;
			float profitrate = realsalemoney == 0 ? 0 : profitmoney/realsalemoney;
			float discountrate = realsalecount == 0 ? 0 : pgi.rebates / realsalecount ;
			appendOnceToTable(
					new Object[]{
							i++,
							pgi.gooditem.number,
							pgi.gooditem.barcode,
							pgi.gooditem.name,
							pgi.gooditem.format,
							pgi.gooditem.unit,
							pgi.salecounts,
							pgi.salemoneys,
							pgi.backcounts,
							pgi.backmoneys,
							realsalecount,
							realsalemoney,
							GlobalVar.getSmartF(realsalecount == 0 ? 0 : realsalemoney / realsalecount),
							GlobalVar.getSmartF(profitmoney),
							GlobalVar.getSmartF(profitrate*100),
							GlobalVar.getSmartF(discountrate)
					},-1);
			total_salecounts += pgi.salecounts;
			total_salemoneys += pgi.salemoneys;
			total_backcounts += pgi.backcounts;
			total_backmoneys += pgi.backmoneys;
			// The total profit is the sum of the per-row profits, and the total discount is the
			// sum of the rebate products; both are divided by the grand net values in the totals
			// row.
			total_profit += profitmoney;
			total_discount += pgi.rebates;
		}
		
		float total_realsalecounts = total_salecounts - total_backcounts;
		float total_realsalemoneys = total_salemoneys - total_backmoneys;
		appendOnceToTable(
				new Object[]{
						"合计",
						"",
						"",
						"",
						"",
						"",
						total_salecounts,
						total_salemoneys,
						total_backcounts,
						total_backmoneys,
						total_realsalecounts,
						total_realsalemoneys,
						GlobalVar.getSmartF(total_realsalecounts == 0 ? 0 : total_realsalemoneys / total_realsalecounts),
						GlobalVar.getSmartF(total_profit),
						GlobalVar.getSmartF(total_realsalemoneys == 0 ? 0 : total_profit/total_realsalemoneys*100),
						GlobalVar.getSmartF(total_realsalecounts == 0 ? 0 : total_discount/total_realsalecounts)
				},-1);
	}
	
	/**
	 * Running totals for one calendar day, counted per bill rather than per goods line.
	 */
	private class posreportDayItem {
		public String day = "";
		public int salebillcounts = 0;				// 销售张数
		public float salemoneys = 0;				// 销售金额
		public int backbillcounts = 0;				// 退货张数
		public float backmoneys = 0;				// 退货金额
		public float costmoneys = 0;				// 成本金额，这样可以算毛利
	}	
	/**
	 * Merges one bill into its day's entry, using the first ten characters of dt as the key, so dt
	 * must have at least ten characters. The money comes from the bill's paymoney, not from its
	 * lines. A model of -1 counts the bill as a return and subtracts its cost.
	 */
	private void diejiaOneDayToOnlyList(List<posreportDayItem>onlylist,PosBillItem posbillitem,float costmoney)
	{
		String dstr = posbillitem.dt.substring(0,10);
		posreportDayItem found = null;
		for(posreportDayItem pri : onlylist)
		{
			if(dstr.compareTo(pri.day)==0)
			{
				found = pri;
				break;
			}
		}
		if(found==null)
		{
			found = new posreportDayItem();
			found.day = dstr;
			onlylist.add(found);
		}

		if(-1==posbillitem.model)
		{
			found.backbillcounts += 1;
			found.backmoneys += posbillitem.paymoney;
		}
		else
		{
			found.salebillcounts += 1;
			found.salemoneys += posbillitem.paymoney;
		}
		float scale = -1.0f;
		if(-1!=posbillitem.model)
			scale = 1.0f;
		found.costmoneys += scale * costmoney;
	}
	/**
	 * Builds the per-day report: each bill's cost is summed from its goods lines, then the bill is
	 * merged into its day. The table then gets one row per day, in order of first appearance,
	 * followed by a totals row.
	 */
	private void jiexiDayListDatas()
	{
		List<posreportDayItem>dayonlylist = new ArrayList<posreportDayItem>();
		for(PosBillItem item : posbillItems)
		{
			// 此张单的成本金额由商品循环一下即可
			float billcostmoney = 0;			
			List<PosItem> goodslist = PlatformFunc.decodeGoodsListFromPosBill(item.goodslist);
			for(int j=0;j<goodslist.size();j++)
			{
				PosItem positem = goodslist.get(j);
				// The bill's cost is summed without a sign; diejiaOneDayToOnlyList applies the
				// return sign.
				billcostmoney += positem.count * positem.cost;
			}
			
			diejiaOneDayToOnlyList(dayonlylist,item, billcostmoney);
		}
		// 添加到list上去
		ll_linearLayout.removeAllViews();		
		appendOnceToTable(
				new Object[]{
						"序号",
						"日期",
						"销售单数",
						"销售金额(元)",
						"退货单数",
						"退货金额(元)",
						"实销单数",
						"实销金额(元)",
						"实销均价(元)",						
						"毛利(元)",
						"毛利率(%)"
				},
				R.color.steelblue);

		int i=1;
		int totalsalebillcounts = 0;
		float totalsalemoneys = 0;
		int totalbackbillcounts = 0;
		float totalbackmoneys = 0;
		float totalprofit = 0;
		for(posreportDayItem pgi : dayonlylist)
		{
			int realbillcount = pgi.salebillcounts - pgi.backbillcounts;
			float realsalemoney = pgi.salemoneys - pgi.backmoneys;
			float profitmoney = realsalemoney - pgi.costmoneys;
			float profitrate = realsalemoney == 0 ? 0 : profitmoney/realsalemoney;

			appendOnceToTable(
					new Object[]{
							i++,
							pgi.day,
							pgi.salebillcounts,
							pgi.salemoneys,
							pgi.backbillcounts,
							pgi.backmoneys,
							realbillcount,
							realsalemoney,
							GlobalVar.getSmartF(realbillcount == 0 ? 0 : realsalemoney / realbillcount),
							GlobalVar.getSmartF(profitmoney),
							GlobalVar.getSmartF(profitrate*100)
					},-1);
			totalsalebillcounts += pgi.salebillcounts;
			totalsalemoneys += pgi.salemoneys;
			totalbackbillcounts += pgi.backbillcounts;
			totalbackmoneys += pgi.backmoneys;
			totalprofit  += profitmoney;
		}
		
		int total_realsalebillcounts = totalsalebillcounts - totalbackbillcounts;
		float total_realsalemoneys = totalsalemoneys - totalbackmoneys;
		appendOnceToTable(
				new Object[]{
						"合计",
						"",
						totalsalebillcounts,
						totalsalemoneys,
						totalbackbillcounts,
						totalbackmoneys,
						total_realsalebillcounts,
						total_realsalemoneys,
						GlobalVar.getSmartF(total_realsalebillcounts == 0 ? 0 : total_realsalemoneys / total_realsalebillcounts),
						GlobalVar.getSmartF(totalprofit),
						GlobalVar.getSmartF(total_realsalemoneys == 0 ? 0 : totalprofit/total_realsalemoneys*100)
				},-1);
	}
	// 解析前台销售数据了，必须重新加载了
	public void jieXiPOSSaleDatas()
	{
		if(_reportid == 0)	// 商品报表
		{
			jiexiGoodsListDatas();
		}
		else if(1 == _reportid)	// 日期报表
		{
			jiexiDayListDatas();		
		}
	}	
	/**
	 * Runs the report query off the UI thread. doInBackground takes the start and end time strings
	 * as params[0] and params[1] and fills posbillItems through PublicQuery. onPostExecute runs on
	 * the UI thread, where it draws the table (empty, with a failure toast, when the query fails),
	 * and then closes the progress dialog opened in onPreExecute.
	 */
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>{
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {		
			dialog = ProgressDialog.show(POSSaleTongjiForm.this, "", "正在查询数据，请稍候...");
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				//解析数据 添加到list...
				jieXiPOSSaleDatas();
			}else{
				// The new range's table shows no bills, not the last range's figures.
				posbillItems.clear();
				jieXiPOSSaleDatas();
				Toast.makeText(POSSaleTongjiForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
			}
			if(dialog!=null){
				dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			return PublicQuery.getPOSSaleTongjiReport(params[0],params[1],posbillItems);
		}		
	}
	/**
	 * Shows the range label and both bounds on two lines in the title view. It then empties
	 * posbillItems before starting the task, so the new results do not mix with the previous
	 * range's bills.
	 */
	private void loadBettwenTimesFragment(String starttime,String endtime,String times_tag)
	{
		tv_titleView.setText(times_tag + "\n[" + starttime + " 至 " + endtime + "]");	
		posbillItems.clear();
		new QueryTimesWatersTask().execute(starttime,endtime);
	}	
	/**
	 * Queries one whole day, from 00:00:00 to 23:59:59: today for 0, yesterday for 1. Calendar.add
	 * carries the change across month and year, so 1 January becomes 31 December of the year
	 * before. MONTH is zero-based, hence the +1.
	 */
	private void loadTodayOrYesterdayFragment(int times)	// 0今天 1 昨天
	{			
		Calendar calendar = Calendar.getInstance(Locale.CHINA);	
		if(1==times)
			calendar.add(Calendar.DATE, -1);
		int y = calendar.get(Calendar.YEAR);					// 年
		int m = calendar.get(Calendar.MONTH)+1;					// 月
		int dom = calendar.get(Calendar.DAY_OF_MONTH);			// 月中第几天 
		loadBettwenTimesFragment(
				y+"-"+formatZero(m)+"-"+formatZero(dom)+" 00:00:00",
				y+"-"+formatZero(m)+"-"+formatZero(dom)+" 23:59:59",
				1==times?"昨日":"今日");
	}	
	/**
	 * Pads to two digits for the date strings, e.g. 7 becomes "07" and 12 stays "12".
	 */
	private String formatZero(int value)
	{
		return (value<10)?"0"+value:String.valueOf(value);
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.choosereports_item:
				View menuItemView = findViewById(R.id.choosereports_item);
	            PopupMenu popup = new PopupMenu(POSSaleTongjiForm.this, menuItemView);	            
	            MenuInflater inflater = popup.getMenuInflater();
	            inflater.inflate(R.menu.reports_popup, popup.getMenu());
	            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {	
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if(R.id.query_yesterday==item.getItemId())
						{
							loadTodayOrYesterdayFragment(1);
						}
						else if(R.id.query_today==item.getItemId())
						{
							loadTodayOrYesterdayFragment(0);
						}
						else if(R.id.query_thisweekday==item.getItemId())
						{
							Calendar calendar = Calendar.getInstance(Locale.CHINA);
							int y = calendar.get(Calendar.YEAR);					// 年
							int m = calendar.get(Calendar.MONTH)+1;					// 月
							int dom = calendar.get(Calendar.DAY_OF_MONTH);			// 月中第几天
							String endtime_str = y+"-"+formatZero(m)+"-"+formatZero(dom)+" 23:59:59";
							// Calendar numbers the week from Sunday = 1 to Saturday = 7. The chain
							// below turns this into days since Monday, e.g. Wednesday (4) becomes
							// 2 and Sunday (1) becomes 6, so the week starts on the Monday before
							// or on today.
							int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);	// 周中的第几天,只能获得数字，以周一 为 2,周日为1
							int dayto_monday_delta = 2==day_of_week?0:
								                     3==day_of_week?1:
								                     4==day_of_week?2:
								                     5==day_of_week?3:
								                     6==day_of_week?4:
								                     7==day_of_week?5:
								                     1==day_of_week?6:day_of_week;
							calendar.add(Calendar.DAY_OF_YEAR, (dayto_monday_delta * -1));
							y = calendar.get(Calendar.YEAR);
							m = calendar.get(Calendar.MONTH)+1;
							dom = calendar.get(Calendar.DAY_OF_MONTH);
							String begintime_str = y+"-"+formatZero(m)+"-"+formatZero(dom)+" 00:00:00";	
							loadBettwenTimesFragment(begintime_str,endtime_str,"本周");
						}
						else if(R.id.query_thismonth==item.getItemId())
						{
							Calendar calendar = Calendar.getInstance(Locale.CHINA);	
							int y = calendar.get(Calendar.YEAR);					// 年
							int m = calendar.get(Calendar.MONTH)+1;					// 月
							int dom = calendar.get(Calendar.DAY_OF_MONTH);			// 月中第几天
							String endtime_str = y+"-"+formatZero(m)+"-"+formatZero(dom)+" 23:59:59";
							String begintime_str = y+"-"+formatZero(m)+"-"+formatZero(1)+" 00:00:00";	
							loadBettwenTimesFragment(begintime_str,endtime_str,"本月");
						}
						else if(R.id.query_thisthreemonth==item.getItemId())
						{
							Calendar calendar = Calendar.getInstance(Locale.CHINA);	
							int y = calendar.get(Calendar.YEAR);					// 年
							int m = calendar.get(Calendar.MONTH)+1;					// 月
							int dom = calendar.get(Calendar.DAY_OF_MONTH);			// 月中第几天
							String endtime_str = y+"-"+formatZero(m)+"-"+formatZero(dom)+" 23:59:59";
							int multimonth = 0;
							// Maps the current month to the first month of its quarter, e.g. May
							// (5) becomes 4, so the range starts at y-04-01 00:00:00.
							if(m>=1 && m<= 3)
								multimonth = 1;
							else if(m>=4 && m<= 6)
								multimonth = 4;
							else if(m>=7 && m<= 9)
								multimonth = 7;
							else if(m>=10 && m<= 12)
								multimonth = 10;
							String begintime_str = y+"-"+formatZero(multimonth)+"-"+formatZero(1)+" 00:00:00";	
							loadBettwenTimesFragment(begintime_str,endtime_str,"本季度");
						}
						else if(R.id.query_thisyear==item.getItemId())
						{
							Calendar calendar = Calendar.getInstance(Locale.CHINA);	
							int y = calendar.get(Calendar.YEAR);					// 年
							int m = calendar.get(Calendar.MONTH)+1;					// 月
							int dom = calendar.get(Calendar.DAY_OF_MONTH);			// 月中第几天
							String endtime_str = y+"-"+formatZero(m)+"-"+formatZero(dom)+" 23:59:59";
							String begintime_str = y+"-"+formatZero(1)+"-"+formatZero(1)+" 00:00:00";
							loadBettwenTimesFragment(begintime_str,endtime_str,"本年度");
						}
						else if(R.id.query_thismydates==item.getItemId())
						{
							startChooseDtDlg();
						}		
						return true;
					}
	            });
	            popup.show();				
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}	
	/**
	 * Opens the date-range dialog; the two strings it returns are passed unchanged as the query's
	 * start and end times, with no check of format or order.
	 */
	private void startChooseDtDlg()
	{
		SelectDtUtil sdutil = new SelectDtUtil();
		sdutil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
			@Override
			public void onSelectedReturn(String bettwentime, String endtime) {
				loadBettwenTimesFragment(bettwentime,endtime,"自定义日期");
			}
		});
		sdutil.PopUpDtTime(POSSaleTongjiForm.this);		
	}	
}
