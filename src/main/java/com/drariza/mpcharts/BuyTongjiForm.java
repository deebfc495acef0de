/*
 * Builds a purchase statistics screen that fetches purchase bills and purchase-return bills for a
 * date range and shows them as one of three tables: by goods, by supplier or by day. Each load of
 * a range clears the two shared bill lists and starts QueryTimesWatersTask, which fills them off
 * the UI thread. On success the task redraws the table picked by _reportid and the summary block.
 * Switching tabs redraws from the lists already held, without a new query. Every table builder
 * merges rows with a diejia* helper (buy bills add, return bills subtract), then appends a header
 * row, one row per group and a total row.
 */
package com.drariza.mpcharts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.drariza.structs.BuyBillItem;
import com.drariza.structs.ChooseItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity owns the cached bill lists. All table rows are plain views added to
 * ll_linearLayout, so each redraw must begin with removeAllViews.
 */
public class BuyTongjiForm extends Activity {
	private TextView tv_titleView = null;
	private LinearLayout ll_tongjiinfo = null;
	private LinearLayout ll_linearLayout = null;
	
	/**
	 * Selects the active table: 0 by goods, 1 by supplier, 2 by day. It must match the index of
	 * the segment button and picks which TBWIDTH array appendOnceToTable uses.
	 */
	private int _reportid = 0;
	
	/**
	 * Filled by the background query and read on the UI thread only after onPostExecute.
	 * loadBettwenTimesFragment clears both lists before every new query so results never mix
	 * across ranges.
	 */
	private List<BuyBillItem> buybillItems = new ArrayList<BuyBillItem>();
	private List<BuyBillItem> backbillItems = new ArrayList<BuyBillItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.salebuytongji_reports);
		
		this.setTitle("进货统计报表");
		//显示返回按钮
		ActionBar actionBar = getActionBar();
		// The mask DISPLAY_HOME_AS_UP limits the change to that one bit, and XOR sets it to the
		// opposite of its current value.
		final int options = actionBar.getDisplayOptions();
		actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP, 
				ActionBar.DISPLAY_HOME_AS_UP);
		
		tv_titleView = (TextView)findViewById(R.id.tv_title);
		ll_tongjiinfo = (LinearLayout)findViewById(R.id.ll_tongjiinfo);
		ll_linearLayout = (LinearLayout)findViewById(R.id.ll_tablecontent);
		
		SegmentControlView segmentControlView = (SegmentControlView)findViewById(R.id.segmentControlView);
		segmentControlView.setViewWidthPx(dp2px(80));
		segmentControlView.setViewHeightPx(dp2px(30));
		// The label order here must line up with the _reportid values that jieXiSaleDatas
		// dispatches on.
		segmentControlView.initData(new String[]{"按商品", "按供应商", "按日期"});
		segmentControlView.btnClick(0);
		
		segmentControlView.setSegmentControlViewViewOnClickListener(
				new SegmentControlView.SegmentControlViewOnClickListener() {
					@Override
					public void onBtnClickReturn(int btnNumber) {
						// The button index becomes the report id directly, and the tables are
						// rebuilt from the bills already loaded.
						_reportid = btnNumber;
						jieXiSaleDatas();
					}
				});
		
		// The first load always covers today, with 0 meaning no day offset.
		loadTodayOrYesterdayFragment(0);
	}

	/**
	 * Converts dp to whole pixels, rounding to nearest. For example, 80 dp at density 2.0 gives
	 * 160.5, which truncates to 160.
	 */
	private int dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
	
	private View createtwiceitem(String name,String value){
		LayoutInflater inflater = LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.twice_value_aligen3, null);
		
		TextView name_textView=(TextView)view.findViewById(R.id.tv_twicename);
		name_textView.setText(name);
		TextView value_textView=(TextView)view.findViewById(R.id.tv_twicevalue);
		value_textView.setText(value);
		
		return view;
	}
	
	/**
	 * Width is in raw pixels, because the TBWIDTH values are passed straight to LayoutParams with
	 * no dp conversion.
	 */
	private View createonceview(String str,int width){
		TextView itext = new TextView(this);
		itext.setText(str);
		itext.setGravity(Gravity.CENTER);
		itext.setTextSize(12);
		itext.setLayoutParams(new ViewGroup.LayoutParams(width, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return itext;
	}

	/**
	 * This is the 1-px horizontal divider placed after every row, while getlineview is the 1-px
	 * vertical divider placed between cells.
	 */
	private View getspaceview(){
		View space = new View(this);
		space.setBackgroundColor(Color.LTGRAY);
		space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		return space;
	}
	
	private View getlineview(){
		View lineview = new View(this);
		lineview.setBackgroundColor(Color.LTGRAY);
		lineview.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return lineview;
	}
	
	/**
	 * itemvalues must have no more entries than the TBWIDTH array of the current _reportid, or the
	 * width lookup goes out of bounds. Each value is shown through toString, so numbers appear in
	 * their default Java form.
	 */
	private void appendOnceToTable(Object[] itemvalues, int bkcolor) {
		LinearLayout aceItem = new LinearLayout(this);
		aceItem.setOrientation(LinearLayout.HORIZONTAL);
		aceItem.setGravity(Gravity.CENTER_VERTICAL);
		// White rows are left with no background set, and only header rows get a color.
		if(bkcolor!=Color.WHITE)
			aceItem.setBackgroundColor(bkcolor);
		
		aceItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < itemvalues.length; i++) {
			if(_reportid==0)
				aceItem.addView(createonceview(itemvalues[i].toString(),TBWIDTH_0[i]));
			else if(1==_reportid)
				aceItem.addView(createonceview(itemvalues[i].toString(),TBWIDTH_1[i]));
			else if(2==_reportid)
				aceItem.addView(createonceview(itemvalues[i].toString(),TBWIDTH_2[i]));
			// A vertical divider goes between cells only, never after the last one.
			if(i<(itemvalues.length-1))
				aceItem.addView(getlineview());
		}
		
		ll_linearLayout.addView(aceItem);
		ll_linearLayout.addView(getspaceview());
	}
	
	/**
	 * Merges one goods line into mlist, keyed by goods number, with a linear search. Groups keep
	 * the order in which they first appear, and buy bills are scanned before returns. Example:
	 * buying 5 at 2.0 and then returning 1 at 2.0 gives realcounts 4 and realmoneys 8.0.
	 */
	private void diejiaOneGoodToOnlyList(List<reportGoodsItem> mlist,
			ChooseItem item, boolean bAdd){
		reportGoodsItem bitem = null;
		for(reportGoodsItem existItem : mlist){
			if(item.gooditem.number.compareTo(existItem.gooditem.number)==0){
				bitem = existItem;
				break;
			}
		}
		
		// The sign factor lets the same code both add purchases and subtract returns.
		int opid = (bAdd ? 1 : -1);
		if(null==bitem){
			bitem = new reportGoodsItem();
			// The first matching item's GoodsItem is kept for display. Later lines with the same
			// number add only to the totals.
			bitem.gooditem = item.gooditem;
			mlist.add(bitem);
		}
		bitem.realcounts += (opid * item.count);
		bitem.realmoneys += (opid * item.price * item.count);
	}
	
	private void TB_BOR_Header_0(){
		appendOnceToTable(new Object[]{"序号","商品编号","条码","商品名称","规格","单位","进货量","进货额(元)","进货均价(元)"},
				getResources().getColor(R.color.steelblue));
	}
	
	/**
	 * These are the column pixel widths for the goods table. There are nine entries, one per
	 * header cell in TB_BOR_Header_0.
	 */
	private final Integer[] TBWIDTH_0 = new Integer[]{100,150,240,250,150,100,150,150,150};
	/**
	 * Decodes the goods list stored in every bill, nets purchases against returns per goods
	 * number, then renders the rows and a total row.
	 */
	private void jiexiGoodsListDatas(){
		List<reportGoodsItem> mlist = new ArrayList<reportGoodsItem>();
		for(BuyBillItem billItem : buybillItems){
			List<ChooseItem> itemlist = PlatformFunc.decodeGoodsFromString(billItem.goodslist);
			for(int i=0;i<itemlist.size();i++)
				diejiaOneGoodToOnlyList(mlist, itemlist.get(i), true);
		}
		
		for(BuyBillItem billItem : backbillItems){
			List<ChooseItem> itemlist = PlatformFunc.decodeGoodsFromString(billItem.goodslist);
			for(int i=0;i<itemlist.size();i++)
				diejiaOneGoodToOnlyList(mlist, itemlist.get(i), false);
		}
		
		// Views from the previous report or range are removed before the new header is added.
		ll_linearLayout.removeAllViews();
		//显示报表头
		TB_BOR_Header_0();
		
		int orderno=1;
		float buyZongNum = 0;
		float buyAmounts = 0;
		for(reportGoodsItem aceItem : mlist){
			appendOnceToTable(new Object[]{orderno,
					aceItem.gooditem.number,
					aceItem.gooditem.barcode,
					aceItem.gooditem.name,
					aceItem.gooditem.format,
					aceItem.gooditem.unit,
					aceItem.realcounts,
					aceItem.realmoneys,
					GlobalVar.getSmartF(aceItem.realcounts == 0 ? 0 : aceItem.realmoneys / aceItem.realcounts)}, Color.WHITE);
			++orderno;
			buyZongNum += aceItem.realcounts;
			buyAmounts += aceItem.realmoneys;
		}
		
		// Six blank cells keep the totals under the quantity, amount and average columns.
		appendOnceToTable(new Object[]{"合计","","","","","",
				buyZongNum,
				buyAmounts,
				GlobalVar.getSmartF(buyZongNum == 0 ? 0 : buyAmounts / buyZongNum)}, Color.WHITE);
	}
	
	/**
	 * Groups whole bills by supplier number. Each bill adds or subtracts one bill count, its money
	 * and its youhui amount. suppliernumber is compared with compareTo, so it must be non-null on
	 * every bill.
	 */
	private void diejiaOneSupplierToOnlyList(List<reportSupplierItem> mlist, 
			BuyBillItem billItem, boolean bAdd){
		reportSupplierItem bitem = null;
		for(reportSupplierItem existItem : mlist){
			if(billItem.suppliernumber.compareTo(existItem.suppliernumber)==0){
				bitem = existItem;
				break;
			}
		}
		
		int opid = (bAdd ? 1 : -1);
		if(null==bitem){
			bitem = new reportSupplierItem();
			bitem.suppliernumber = billItem.suppliernumber;
			mlist.add(bitem);
		}
		bitem.realbillcounts += (opid * 1);
		bitem.realmoneys += (opid * billItem.money);
		bitem.youhuimoneys += (opid * billItem.youhui);
	}
	
	private void TB_BOR_Header_1(){
		appendOnceToTable(new Object[]{"序号","供应商编号","供应商名称","进货单数","进货额(元)","优惠额(元)"},
				getResources().getColor(R.color.steelblue));
	}
	
	/**
	 * The six widths here match the six header cells of TB_BOR_Header_1.
	 */
	private final Integer[] TBWIDTH_1 = new Integer[]{100,150,200,120,150,150};
	private void jiexiSuppliersListDatas(){
		List<reportSupplierItem> mlist = new ArrayList<reportSupplierItem>();
		for(BuyBillItem billItem : buybillItems){
			diejiaOneSupplierToOnlyList(mlist, billItem ,true);		
		}
		
		for(BuyBillItem billItem : backbillItems){
			diejiaOneSupplierToOnlyList(mlist, billItem ,false);		
		}
		
		ll_linearLayout.removeAllViews();
		//显示报表头
		TB_BOR_Header_1();
		
		int orderno = 1;
		// A spare reportSupplierItem serves only as the running total for the last row.
		reportSupplierItem hjItem = new reportSupplierItem();
		for(reportSupplierItem aceItem : mlist){
			// The supplier name is looked up at render time from the number through
			// PlatformFunc.getSupplierName.
			appendOnceToTable(new Object[]{orderno,aceItem.suppliernumber,
					PlatformFunc.getSupplierName(aceItem.suppliernumber),
					aceItem.realbillcounts,
					aceItem.realmoneys,
					aceItem.youhuimoneys
					}, Color.WHITE);
			++orderno;
			hjItem.realbillcounts += aceItem.realbillcounts;
			hjItem.realmoneys += aceItem.realmoneys;
			hjItem.youhuimoneys += aceItem.youhuimoneys;
		}
		appendOnceToTable(new Object[]{"合计","","",
				hjItem.realbillcounts,
				hjItem.realmoneys,
				hjItem.youhuimoneys},Color.WHITE);
	}
	
	/**
	 * Groups bills by the first ten characters of dt, so dt must be at least ten characters long
	 * or substring throws StringIndexOutOfBoundsException.
	 */
	private void diejiaOneDayToOnlyList(List<reportDayItem> mlist, 
			BuyBillItem billItem, boolean bAdd){
		// Bills whose dt strings share the same first ten characters fall into the same row.
		String day = billItem.dt.substring(0, 10);
		
		reportDayItem bitem = null;
		for(reportDayItem existItem : mlist){
			if(existItem.day.compareTo(day)==0){
				bitem = existItem;
				break;
			}
		}
		
		int opid = (bAdd ? 1 : -1);
		if(null==bitem){
			bitem = new reportDayItem();
			bitem.day = day;
			mlist.add(bitem);
		}
		bitem.realbillcounts += (opid * 1);
		bitem.realmoneys += (opid * billItem.money);
	}
	
	private void TB_BOR_Header_2(){
		appendOnceToTable(new Object[]{"序号","日期","进货单数","进货额(元)"},
				getResources().getColor(R.color.steelblue));
	}
	
	/**
	 * The four widths here match the four header cells of TB_BOR_Header_2.
	 */
	private final Integer[] TBWIDTH_2 = new Integer[]{100,200,120,150};
	private void jiexiDayListDatas(){
		List<reportDayItem> mlist = new ArrayList<reportDayItem>();
		for(BuyBillItem billItem : buybillItems){
			diejiaOneDayToOnlyList(mlist, billItem ,true);		
		}
		
		for(BuyBillItem billItem : backbillItems){
			diejiaOneDayToOnlyList(mlist, billItem ,false);		
		}
		
		ll_linearLayout.removeAllViews();
		//显示报表头
		TB_BOR_Header_2();
		
		int orderno = 1;
		// These totals are floats, so the total bill count shows with a decimal part, unlike the
		// int counts in the rows above it.
		float zongBillNum = 0F;
		float zongMoneys = 0F;
		for(reportDayItem aceItem : mlist){
			appendOnceToTable(new Object[]{orderno,
					aceItem.day,
					aceItem.realbillcounts,
					aceItem.realmoneys}, Color.WHITE);
			++orderno;
			
			zongBillNum += aceItem.realbillcounts;
			zongMoneys += aceItem.realmoneys;
		}
		appendOnceToTable(new Object[]{"合计","",zongBillNum,zongMoneys}, Color.WHITE);
	}
	
	/**
	 * Fills the summary block from the raw bill lists, independent of the selected table. Net
	 * figures are purchases minus returns. Example: 5 purchase bills and 2 return bills show a net
	 * count of 3.
	 */
	private void showTheTongjiInfo() {
		float zhongjinenum = 0F;
		float tuijinenum = 0F;
		
		for(BuyBillItem billItem : buybillItems)
			zhongjinenum += billItem.money;
		for(BuyBillItem billItem : backbillItems)
			tuijinenum += billItem.money;
		
		ll_tongjiinfo.removeAllViews();
		ll_tongjiinfo.addView(createtwiceitem("实进单数：", 
				String.valueOf(buybillItems.size() - backbillItems.size())));
		ll_tongjiinfo.addView(createtwiceitem("实进金额：", "￥" + (zhongjinenum - tuijinenum)));
		ll_tongjiinfo.addView(createtwiceitem("进货单数：", 
				String.valueOf(buybillItems.size())));
		ll_tongjiinfo.addView(createtwiceitem("进货金额：", "￥" + zhongjinenum));
		ll_tongjiinfo.addView(createtwiceitem("进货退货单数：", 
				String.valueOf(backbillItems.size())));
		ll_tongjiinfo.addView(createtwiceitem("进货退货金额：", "￥" + tuijinenum));
	}
	
	/**
	 * An id outside 0 to 2 redraws nothing and leaves the previous table in place.
	 */
	public void jieXiSaleDatas(){
		if(0==_reportid)
			jiexiGoodsListDatas();
		else if(1==_reportid)
			jiexiSuppliersListDatas();
		else if(2==_reportid)
			jiexiDayListDatas();
	}
	
	/**
	 * Every range choice goes through here. The caption and range are shown at once, but the table
	 * only changes when the task finishes.
	 */
	private void loadBettwenTimesFragment(String starttime, String endtime, String caption) {
		tv_titleView.setText(caption + "\n[" + starttime + " 至 " + endtime + "]");

		//加载Data
		buybillItems.clear();
		// Both lists must be empty before the task runs, because the query is given these same
		// list objects.
		backbillItems.clear();

		///load async data to tables
		new QueryTimesWatersTask().execute(starttime,endtime);
	}
	
	/**
	 * Builds a full-day range from 00:00:00 to 23:59:59. An argument of 1 shifts it to yesterday,
	 * and any other value means today.
	 */
	private void loadTodayOrYesterdayFragment(int nDayOfDiff) {
		Calendar todayCal = Calendar.getInstance(Locale.CHINA);
		if (1 == nDayOfDiff)
			todayCal.add(Calendar.DAY_OF_MONTH, -1);// 减一天
		int year = todayCal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added before formatting.
		int month = todayCal.get(Calendar.MONTH) + 1;
		int day = todayCal.get(Calendar.DAY_OF_MONTH);

		String starttime = year + "-" + formatZero(month) + "-" + formatZero(day)
				+ " 00:00:00";
		String endtime = year + "-" + formatZero(month) + "-" + formatZero(day)
				+ " 23:59:59";
		loadBettwenTimesFragment(starttime, endtime, nDayOfDiff == 1 ? "昨日" : "今日");
	}
	
	/**
	 * Left-pads with a zero to two digits. For example, 7 becomes "07", while 12 is unchanged.
	 */
	private String formatZero(int index) {
		return index < 10 ? "0" + index : String.valueOf(index);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			//返回出口
			this.finish();
			break;
		case R.id.choosereports_item:
			// The popup is anchored to the action bar view of the menu item that was tapped.
			View widgetMenuView = findViewById(R.id.choosereports_item);
			PopupMenu mepopupMenu = new PopupMenu(BuyTongjiForm.this, widgetMenuView);
			MenuInflater minflater = mepopupMenu.getMenuInflater();
			minflater.inflate(R.menu.reports_popup, mepopupMenu.getMenu());
			mepopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					if(R.id.query_yesterday == menuItem.getItemId()){
						//昨日
						loadTodayOrYesterdayFragment(1);
					}
					else if(R.id.query_today == menuItem.getItemId()){
						//今日
						loadTodayOrYesterdayFragment(0);
					}
					else if(R.id.query_thisweekday == menuItem.getItemId()){
						//本周
						Calendar todayCal = Calendar.getInstance(Locale.CHINA);
						int year = todayCal.get(Calendar.YEAR);
						int month = todayCal.get(Calendar.MONTH) + 1;
						int day = todayCal.get(Calendar.DAY_OF_MONTH);
						// The preset ranges below all end at 23:59:59 today, and only the start
						// changes.
						String endtime = year + "-" + formatZero(month) + "-" + formatZero(day)
								+ " 23:59:59";
						
						int dt_num = 0;
						// The switch turns the weekday into the number of days since Monday. For
						// example, Thursday gives 3 and Sunday gives 6, so the week always runs
						// Monday to today.
						int c_week = todayCal.get(Calendar.DAY_OF_WEEK);//今天周几
						switch(c_week){
						case Calendar.MONDAY:
							dt_num = 0;
							break;
						case Calendar.TUESDAY:
							dt_num = 1;
							break;
						case Calendar.WEDNESDAY:
							dt_num = 2;
							break;
						case Calendar.THURSDAY:
							dt_num = 3;
							break;
						case Calendar.FRIDAY:
							dt_num = 4;
							break;
						case Calendar.SATURDAY:
							dt_num = 5;
							break;
						case Calendar.SUNDAY:
							dt_num = 6;
							break;
						default:
							dt_num = c_week;
							break;
						}
						
						// DAY_OF_YEAR arithmetic through Calendar.add rolls back across month and
						// year boundaries.
						todayCal.add(Calendar.DAY_OF_YEAR, -1 * dt_num);// 周一置为这周的第一天
						year = todayCal.get(Calendar.YEAR);
						month = todayCal.get(Calendar.MONTH) + 1;
						day = todayCal.get(Calendar.DAY_OF_MONTH);
						
						String starttime = year + "-" + formatZero(month) + "-" + formatZero(day)
								+ " 00:00:00";
						loadBettwenTimesFragment(starttime, endtime, "本周");
					}
					else if(R.id.query_thismonth == menuItem.getItemId()){
						//本月
						Calendar todayCal = Calendar.getInstance(Locale.CHINA);
						int year = todayCal.get(Calendar.YEAR);
						int month = todayCal.get(Calendar.MONTH) + 1;
						int day = todayCal.get(Calendar.DAY_OF_MONTH);
						String endtime = year + "-" + formatZero(month) + "-" + formatZero(day)
								+ " 23:59:59";
						
						// The month range starts on day 1 of the current month.
						String starttime = year + "-" + formatZero(month) + "-" + formatZero(1)
								+ " 00:00:00";
						loadBettwenTimesFragment(starttime, endtime, "本月");
					}
					else if(R.id.query_thisthreemonth == menuItem.getItemId()){
						//本季度
						Calendar todayCal = Calendar.getInstance(Locale.CHINA);
						int year = todayCal.get(Calendar.YEAR);
						int month = todayCal.get(Calendar.MONTH) + 1;
						int day = todayCal.get(Calendar.DAY_OF_MONTH);
						String endtime = year + "-" + formatZero(month) + "-" + formatZero(day)
								+ " 23:59:59";
						
						// Maps the month to the first month of its quarter. For example, month 8
						// gives 7, so the range starts on day 1 of month 7.
						int c_month = 0;
						if(month>=1 && month<=3)
							c_month = 1;
						else if(month>=4 && month<=6)
							c_month = 4;
						else if(month>=7 && month<=9)
							c_month = 7;
						else if(month>=10 && month<=12)
							c_month = 10;
						
						String starttime = year + "-" + formatZero(c_month) + "-" + formatZero(1)
								+ " 00:00:00";
						loadBettwenTimesFragment(starttime, endtime, "本季度");
					}
					else if(R.id.query_thisyear == menuItem.getItemId()){
						//本年度
						Calendar todayCal = Calendar.getInstance(Locale.CHINA);
						int year = todayCal.get(Calendar.YEAR);
						int month = todayCal.get(Calendar.MONTH) + 1;
						int day = todayCal.get(Calendar.DAY_OF_MONTH);
						String endtime = year + "-" + formatZero(month) + "-" + formatZero(day)
								+ " 23:59:59";
						
						// The year range starts on day 1 of month 1 of the current year.
						String starttime = year + "-" + formatZero(1) + "-" + formatZero(1)
								+ " 00:00:00";
						loadBettwenTimesFragment(starttime, endtime, "本年度");
					}
					else if(R.id.query_thismydates == menuItem.getItemId()){
						//自定义的日期查询
						startChooseDtDlg();
					}
					
					// The click is always reported as handled, even for items not matched above.
					return true;
				}
			});
			mepopupMenu.show();
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 查询时间点显示
	 */
	private class QueryTimesWatersTask extends
			AsyncTask<String, Void, Boolean> {
		/**
		 * A modal progress dialog blocks input while the query runs and is dismissed in
		 * onPostExecute.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(BuyTongjiForm.this, "", "正在查询数据，请稍候...");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the table and the summary show no bills for the new range, and a short
			// toast says so.
			if (result) {
				jieXiSaleDatas();
				
				showTheTongjiInfo();
			}
			else {
				buybillItems.clear();
				backbillItems.clear();
				jieXiSaleDatas();
				showTheTongjiInfo();
				Toast.makeText(BuyTongjiForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
			}
			
			if (null != dialog)
				dialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread and passes the activity's lists into
			// PublicQuery.getBuyTongjiReport along with the start and end strings. The returned
			// Boolean decides what onPostExecute does.
			return PublicQuery.getBuyTongjiReport(params[0], params[1], buybillItems, backbillItems);
		}

	}
	
	/**
	 * 启动选择日期时间的对话框
	 */
	private void startChooseDtDlg(){
		// The two strings passed back on OK are used unchanged as the start and end of the query
		// range.
		SelectDtUtil dlg = new SelectDtUtil();
		dlg.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
			@Override
			public void onSelectedReturn(String dtStart, String dtEnd) {
				loadBettwenTimesFragment(dtStart, dtEnd, "自定义日期");
			}
		});
		dlg.PopUpDtTime(BuyTongjiForm.this);
	}

}
