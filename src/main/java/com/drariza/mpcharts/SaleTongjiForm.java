/*
 * Shows a sales statistics report for a chosen time range. A query fills two lists of bills, one
 * for sales and one for returns, and the screen then folds them into one of three tables: per
 * goods, per customer or per day. Every range choice goes through loadBettwenTimesFragment, which
 * clears both lists and starts a background task. These choices are the initial today view, the
 * popup menu presets and the custom date dialog. When the task succeeds, it renders the table for
 * the current _reportid and fills the summary panel. Switching the segment control only changes
 * _reportid and rebuilds the table from the lists already held, and in every table returns enter
 * with a sign of -1 so they subtract from sales.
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
import com.drariza.structs.ChooseItem;
import com.drariza.structs.SaleBillItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SaleTongjiForm extends Activity {

	private TextView tv_titleView = null;
	private LinearLayout ll_tongjiinfo = null;
	private LinearLayout ll_linearLayout = null;
	
	/**
	 * Picks both the table builder that jieXiSaleDatas runs and the width array that
	 * appendOnceToTable reads. It is set from the segment control's index, so it must stay within
	 * 0..2.
	 */
	private int _reportid=0;//0 按商品, 1 按客户, 2 按日期
	
	/**
	 * Filled through the background query and read afterwards by every table builder and by the
	 * summary panel. It is cleared together with backbillItems before each new query.
	 */
	private List<SaleBillItem>	salebillItems = new ArrayList<SaleBillItem>();
	private List<SaleBillItem>	backbillItems = new ArrayList<SaleBillItem>();
	
	/**
	 * Holds one pixel width per column, indexed by column position. A row passed to
	 * appendOnceToTable must have no more cells than the array for the current _reportid has
	 * entries (11, 8 or 5), or the indexing runs past the end.
	 */
	private Integer[] TBWIDTH_0={100,150,240,250,150,100,120,150,150,150,150};	//序号	商品编号	条码	商品名称	规格	单位	销售量	销售额(元)	销售均价(元)	销售毛利(元)	毛利率(%)
	private Integer[] TBWIDTH_1={100,150,200,120,150,150,150,150};	//序号	客户编号	客户名称	销售单数	销售额(元)	销售毛利(元)	折扣额(元)	优惠额(元)
	private Integer[] TBWIDTH_2={100,200,120,150,150};	//序号	日期	销售单数	销售额(元)	销售毛利(元)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salebuytongji_reports);
		
		setTitle("销售统计报表");
		
		final ActionBar actionBar = getActionBar();
		// The XOR flips the home-as-up bit of the current options, and the mask limits the update
		// to that bit alone. The resulting up arrow is handled in onOptionsItemSelected by
		// finishing the activity.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		
		tv_titleView = (TextView) this.findViewById(R.id.tv_title);
		ll_tongjiinfo = (LinearLayout) this.findViewById(R.id.ll_tongjiinfo);
		ll_linearLayout = (LinearLayout) this.findViewById(R.id.ll_tablecontent);
		
		/*** 视图切换器 ***/
		SegmentControlView segmentControlView = (SegmentControlView) findViewById(R.id.segmentControlView);  
		segmentControlView.setViewWidthPx(dp2px(80));  
		segmentControlView.setViewHeightPx(dp2px(30));  
		segmentControlView.initData(new String[]{"按商品","按客户","按日期"});  
		segmentControlView.btnClick(0);  
		segmentControlView.setSegmentControlViewViewOnClickListener(new SegmentControlView.SegmentControlViewOnClickListener() {  
            @Override  
            public void onBtnClickReturn(int returnID) {  
            	// Only the layout of the same data changes here; no new query is issued, so the
            	// table still reflects the range that was loaded last.
            	_reportid=returnID;
            	jieXiSaleDatas();	//解析数据
            }  
        });  
		
		// Issues the first query, so the screen opens on today's range from 00:00:00 to 23:59:59.
		loadTodayOrYesterdayFragment(0);	//首页显示当天
		
	}
	
	private int dp2px(float dp) {  
		// Converts dp to pixels, rounding to the nearest whole pixel. For example, at density 2.0,
		// 80 dp becomes 160 + 0.5 = 160.5, which truncates to 160.
		return (int) (dp * this.getResources().getDisplayMetrics().density + 0.5f);  
	}  
	
	private View createtwiceitem(String key,String value){
		// Inflated without a parent, so the caller adds the view to the summary panel itself.
		View v2=LayoutInflater.from(this).inflate(R.layout.twice_value_aligen3, null);
		TextView tv1=(TextView) v2.findViewById(R.id.tv_twicename);
		tv1.setText(key);
		TextView tv2=(TextView) v2.findViewById(R.id.tv_twicevalue);
		tv2.setText(value);
		return v2;
	}
	
	private View createonceview(String name,int w){
		TextView tv=new TextView(this);
		tv.setText(name);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(12);
		// The fixed width w comes from the column width array, which keeps cells aligned from row
		// to row.
		tv.setLayoutParams(new ViewGroup.LayoutParams(w,ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}
	
	/**
	 * One-pixel-high gray line placed under each table row.
	 */
	private View getspaceview(){
		View v=new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
		return v;
	}
	/**
	 * One-pixel-wide gray line placed between cells in a row.
	 */
	private View getlineview(){
		View v=new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		v.setLayoutParams(new ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}
	
	/**
	 * Builds one horizontal row, calling toString on each entry so that numbers and Strings both
	 * work, and sizes each cell from the width array of the current _reportid. It puts a vertical
	 * divider between cells but not after the last one, then appends the row and a horizontal
	 * divider to the table. Color.WHITE keeps the default background; header rows pass
	 * steelblue.
	 */
	private void appendOnceToTable(Object[] names,int color)
	{
		LinearLayout ll=new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		if(color!=Color.WHITE)
			ll.setBackgroundColor(color);
				
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		for(int i=0;i<names.length;i++){
			if(_reportid==0)
				ll.addView(createonceview(names[i].toString(),TBWIDTH_0[i]));
			else if(1==_reportid)
				ll.addView(createonceview(names[i].toString(),TBWIDTH_1[i]));
			else if(2==_reportid)
				ll.addView(createonceview(names[i].toString(),TBWIDTH_2[i]));
			
			if(i<names.length-1)
				ll.addView(getlineview());
		}
		
		ll_linearLayout.addView(ll);
		ll_linearLayout.addView(getspaceview());
	}
	
	/**
	 * Finds the row for the goods item by a linear search on its number, or appends a new row. The
	 * goods item seen first stays as the row's descriptor, and later matches only add to its
	 * totals.
	 */
	private void diejiaOneGoodToOnlyList(List<reportGoodsItem> gooditems,ChooseItem theitem,boolean isSale)
	{
		reportGoodsItem finditem=null;
		for(reportGoodsItem mitem:gooditems)
		{
			if(theitem.gooditem.number.compareTo(mitem.gooditem.number)==0)
			{
				finditem=mitem;
				break;
			}
		}
		int xishu=(isSale==true)?1:(-1);	//销售累加，退货累减
		if(finditem==null)
		{
			finditem=new reportGoodsItem();
			finditem.gooditem=theitem.gooditem;
			gooditems.add(finditem);
		}
		// Money and cost are per-unit values times the count. For example, selling 3 at price 10
		// and cost 6, then returning 1, leaves count 2, money 20 and cost 12.
		finditem.realcounts+=theitem.count*xishu;
		finditem.realmoneys+=theitem.price*xishu*theitem.count;
		finditem.costmoneys+=theitem.cost*xishu*theitem.count;
	}

	/**
	 * Sales are folded in first, then returns. A goods item seen only in returns is therefore
	 * appended after all sold items and shows negative figures.
	 */
	private void jiexiGoodsListDatas()
	{
		List<reportGoodsItem> gooditems = new ArrayList<reportGoodsItem>();
		//1. 销售单累加
		for(SaleBillItem bill:salebillItems)
		{
			List<ChooseItem> goodlist=PlatformFunc.decodeGoodsFromString(bill.goodslist);
			for(int i=0;i<goodlist.size();i++)
				diejiaOneGoodToOnlyList(gooditems, goodlist.get(i), true);
		}
		
		//2. 退货单累减
		for(SaleBillItem bill:backbillItems)
		{
			List<ChooseItem> goodlist=PlatformFunc.decodeGoodsFromString(bill.goodslist);
			for(int i=0;i<goodlist.size();i++)
				diejiaOneGoodToOnlyList(gooditems, goodlist.get(i), false);
		}
		
		/*****************************************************数据查询完毕，开始显示**************************************************/
		ll_linearLayout.removeAllViews();
		//增加标题行
		appendOnceToTable(new String[]{"序号","商品编号","条码","商品名称","规格","单位","销售量","销售额(元)","销售均价(元)","销售毛利(元)","毛利率(%)"},getResources().getColor(R.color.steelblue));
		int i=1;
		float sum_counts=0,sum_moneys=0,sum_profit=0;
		for(reportGoodsItem item:gooditems)
		{
			float profit=item.realmoneys-item.costmoneys;
			// Computes the margin from net figures; for example, money 20 and cost 12 give 8 / 20
			// = 0.4, which is shown as 40.
			float profit_rate=item.realmoneys==0 ? 0 : profit/item.realmoneys;
			appendOnceToTable(new Object[]{
					i++,item.gooditem.number,item.gooditem.barcode,item.gooditem.name,item.gooditem.format,item.gooditem.unit,
				item.realcounts,
				item.realmoneys,
				GlobalVar.getSmartF(item.realcounts==0 ? 0 : item.realmoneys/item.realcounts),
				GlobalVar.getSmartF(profit),
				GlobalVar.getSmartF(profit_rate*100)
			},Color.WHITE);
			
			sum_counts+=item.realcounts;
			sum_moneys+=item.realmoneys;
			sum_profit+=profit;		//毛利
		}
		// The six blank cells keep the totals under their header columns. The average and the rate
		// are recomputed from the sums, not averaged over the rows.
		appendOnceToTable(new Object[]{"合计","","","","","",sum_counts,sum_moneys,
				GlobalVar.getSmartF(sum_counts==0 ? 0 : sum_moneys/sum_counts),
				GlobalVar.getSmartF(sum_profit),
				GlobalVar.getSmartF(sum_moneys==0 ? 0 : sum_profit/sum_moneys*100)},Color.WHITE);
	}
	
	/**
	 * Matches rows by customer number, and each bill counts as one bill: +1 for a sale, -1 for a
	 * return. The realcost argument is the bill's cost, which the caller rebuilds from its goods
	 * lines.
	 */
	private void diejiaOneCustomerToOnlyList(List<reportCustomerItem> goodCustomerItems,SaleBillItem theitem,float realcost,boolean isSale)
	{
		reportCustomerItem finditem=null;
		for(reportCustomerItem mitem:goodCustomerItems)
		{
			if(theitem.customernumber.compareTo(mitem.customernumber)==0)
			{
				finditem=mitem;
				break;
			}
		}
		
		int xishu=(isSale==true)?1:(-1);	//销售累加，退货累减
		if(finditem==null)
		{
			finditem=new reportCustomerItem();
			finditem.customernumber=theitem.customernumber;
			goodCustomerItems.add(finditem);
		}
		
		finditem.realbillcounts+=1*xishu;
		finditem.realmoneys+=theitem.money*xishu;
		finditem.youhuimoneys+=theitem.youhui*xishu;	//优惠额
		// The discount is the part of goodsmoney removed by the rebate percentage. For example,
		// goodsmoney 200 with rebate 90 gives 200 × 10 / 100 = 20.
		finditem.zhekoumoneys+=theitem.goodsmoney*xishu*(100-theitem.rebate)/100;	//折扣额
		finditem.costmoneys+=realcost*xishu;
	}
	
	private void jiexiCustomersListDatas()
	{
		List<reportCustomerItem> goodCustomerItems = new ArrayList<reportCustomerItem>();
		//1. 销售单累加
		for(SaleBillItem bill:salebillItems)
		{
			//计算每张单据的成本
			float realcosts=0;
			// Rebuilds the bill's cost from its decoded goods lines; 2 items at cost 5 plus 1 at
			// cost 8 give 18.
			List<ChooseItem> goodlist=PlatformFunc.decodeGoodsFromString(bill.goodslist);
			for(int i=0;i<goodlist.size();i++)
			{
				ChooseItem gooditem=goodlist.get(i);
				realcosts+=gooditem.count*gooditem.cost;
			}
			diejiaOneCustomerToOnlyList(goodCustomerItems, bill,realcosts,true);
		}
		
		//2. 退货单累减
		for(SaleBillItem bill:backbillItems)
		{
			//计算每张单据的成本
			float realcosts=0;
			List<ChooseItem> goodlist=PlatformFunc.decodeGoodsFromString(bill.goodslist);
			for(int i=0;i<goodlist.size();i++)
			{
				ChooseItem gooditem=goodlist.get(i);
				realcosts+=gooditem.count*gooditem.cost;
			}
			diejiaOneCustomerToOnlyList(goodCustomerItems, bill,realcosts,false);
		}
		
		/*****************************************************数据查询完毕，开始显示**************************************************/
		ll_linearLayout.removeAllViews();
		
		appendOnceToTable(new String[]{"序号","客户编号","客户名称","销售单数","销售额(元)","销售毛利(元)","折扣额(元)","优惠额(元)"},getResources().getColor(R.color.steelblue));
		int i=1;
		// Used only to hold column sums; its customernumber is never set or shown.
		reportCustomerItem total=new reportCustomerItem();
		for(reportCustomerItem item:goodCustomerItems)
		{
			float profit=item.realmoneys-item.costmoneys;
			appendOnceToTable(new Object[]{
					i++,
					item.customernumber,
					PlatformFunc.getCustomerName(item.customernumber),
					item.realbillcounts,
					item.realmoneys,
					GlobalVar.getSmartF(profit),	//毛利
					item.zhekoumoneys,
					item.youhuimoneys
			},Color.WHITE);
			total.realbillcounts+=item.realbillcounts;
			total.realmoneys+=item.realmoneys;
			total.costmoneys+=item.costmoneys;
			total.zhekoumoneys+=item.zhekoumoneys;
			total.youhuimoneys+=item.youhuimoneys;
		}
		// Total profit comes from the summed money and summed cost, so it equals the sum of the
		// row profits.
		float sum_profit=total.realmoneys-total.costmoneys;//总的毛利
		appendOnceToTable(new Object[]{"合计","","",total.realbillcounts,total.realmoneys,GlobalVar.getSmartF(sum_profit),total.zhekoumoneys,total.youhuimoneys},Color.WHITE);
	}
	
	private void diejiaOneDayToOnlyList(List<reportDayItem> dayitems,SaleBillItem theitem,float realcost,boolean isSale)
	{
		// The first ten characters of the bill's time string are the grouping key. For a value
		// laid out like the query bounds built here (year-month-day, then a space and the time),
		// that is the calendar day. A string shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		String day=theitem.dt.substring(0, 10);
		reportDayItem finditem=null;
		for(reportDayItem mitem:dayitems)
		{
			if(mitem.day.compareTo(day)==0)
			{
				finditem=mitem;
				break;
			}
		}
		
		int xishu=(isSale==true)?1:(-1);	//销售累加，退货累减
		if(finditem==null)
		{
			finditem=new reportDayItem();
			finditem.day=day;
			dayitems.add(finditem);
		}
		
		finditem.realbillcounts+=1*xishu;
		finditem.realmoneys+=theitem.money*xishu;
		finditem.costmoneys+=realcost*xishu;
	}
	/**
	 * Rows follow the order in which each day first appears in the bill lists, sales before
	 * returns; they are not sorted by date.
	 */
	private void jiexiDayListDatas()
	{
		List<reportDayItem> dayitems = new ArrayList<reportDayItem>();
		//1. 销售单累加
		for(SaleBillItem bill:salebillItems)
		{
			//计算每张单据的成本
			float realcosts=0;
			List<ChooseItem> goodlist=PlatformFunc.decodeGoodsFromString(bill.goodslist);
			for(int i=0;i<goodlist.size();i++)
			{
				ChooseItem gooditem=goodlist.get(i);
				realcosts+=gooditem.count*gooditem.cost;
			}
			diejiaOneDayToOnlyList(dayitems, bill,realcosts,true);
		}
		
		//2. 退货单累减
		for(SaleBillItem bill:backbillItems)
		{
			//计算每张单据的成本
			float realcosts=0;
			List<ChooseItem> goodlist=PlatformFunc.decodeGoodsFromString(bill.goodslist);
			for(int i=0;i<goodlist.size();i++)
			{
				ChooseItem gooditem=goodlist.get(i);
				realcosts+=gooditem.count*gooditem.cost;
			}
			diejiaOneDayToOnlyList(dayitems, bill,realcosts,false);
		}
		
		/*****************************************************数据查询完毕，开始显示**************************************************/
		ll_linearLayout.removeAllViews();
		
		appendOnceToTable(new String[]{"序号","日期","销售单数","销售额(元)","销售毛利(元)"},getResources().getColor(R.color.steelblue));
		int i=1;
		float sum_counts=0,sum_moneys=0,sum_profit=0;
		for(reportDayItem item:dayitems)
		{
			float profit=item.realmoneys-item.costmoneys;
			appendOnceToTable(new Object[]{
					i++,
					item.day,
					item.realbillcounts,
					item.realmoneys,
					GlobalVar.getSmartF(profit)	//毛利
			},Color.WHITE);
			sum_counts+=item.realbillcounts;
			sum_moneys+=item.realmoneys;
			sum_profit+=profit;
		}
		
		appendOnceToTable(new Object[]{"合计","",sum_counts,sum_moneys,GlobalVar.getSmartF(sum_profit)},Color.WHITE);
	}
	
	/**
	 * Net figures subtract returns from sales. For example, 10 sale bills and 2 return bills give
	 * 8. Amounts are printed with Java's default float-to-string conversion.
	 */
	private void showTheTongjiInfo()
	{
		float sum_cashmoneys=0,sum_backmoneys=0;
		for(SaleBillItem bill:salebillItems)
			sum_cashmoneys+=bill.money;
		for(SaleBillItem bill:backbillItems)
			sum_backmoneys+=bill.money;
		
		ll_tongjiinfo.removeAllViews();
		ll_tongjiinfo.addView(createtwiceitem("实销单数：",String.valueOf(salebillItems.size()-backbillItems.size())));
		ll_tongjiinfo.addView(createtwiceitem("实销金额：","￥"+(sum_cashmoneys-sum_backmoneys)));
		ll_tongjiinfo.addView(createtwiceitem("销售单数：",String.valueOf(salebillItems.size())));
		ll_tongjiinfo.addView(createtwiceitem("销售金额：","￥"+sum_cashmoneys));
		ll_tongjiinfo.addView(createtwiceitem("销售退货单数：",String.valueOf(backbillItems.size())));
		ll_tongjiinfo.addView(createtwiceitem("销售退货金额：","￥"+sum_backmoneys));
	}
	
	/**
	 * Chooses the table by _reportid; any other value draws nothing and leaves the previous table
	 * in place.
	 */
	public void jieXiSaleDatas()
	{
		if(0==_reportid)
			jiexiGoodsListDatas();
		else if(1==_reportid)
			jiexiCustomersListDatas();
		else if(2==_reportid)
			jiexiDayListDatas();
	}
	
	
	
	private void loadBettwenTimesFragment(String startTime,String endTime,String title)
	{
		
	    // Puts the range on a second line under the title.
	    tv_titleView.setText(title+"\n["+startTime+" 至 "+endTime+"]");
		
		// Both lists are emptied before the task starts, so the results of one range never mix
		// with another.
		salebillItems.clear();
		backbillItems.clear();
    	new QueryTimesWatersTask().
    	execute(startTime,endTime);
    	
	}
	/**
	 * 0 means today and 1 means yesterday; any other value loads today but keeps the title for
	 * today. Calendar.add rolls across month and year, so the first day of a month minus one gives
	 * the last day of the previous month.
	 */
	private void loadTodayOrYesterdayFragment(int todayOrYesterday)
	{
		
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		if(1==todayOrYesterday)
			cal.add(Calendar.DAY_OF_MONTH, -1);
		int y=cal.get(Calendar.YEAR);//获取年份  
        int m=cal.get(Calendar.MONTH)+1;//获取月份  
        int d=cal.get(Calendar.DATE);//获取日  
        loadBettwenTimesFragment(y+"-"+formatZero(m)+"-"+formatZero(d)+" 00:00:00",y+"-"+formatZero(m)+"-"+formatZero(d)+" 23:59:59",
        		1==todayOrYesterday?"昨日":"今日");
	}
	/**
	 * Pads to two digits for the date strings: 5 becomes "05", and 12 stays "12".
	 */
	private String formatZero(int src)
	{
		if(src<10)
			return "0"+src;
		else
			return String.valueOf(src);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles only the up arrow and the report chooser; super is always called afterwards.
		switch (item.getItemId()) {
		case android.R.id.home:
	    	finish();break;
	    case R.id.choosereports_item:
	    {
	    	// Anchors the popup to the chooser item's view on the action bar.
	    	View view = findViewById(R.id.choosereports_item);
	    	PopupMenu popupMenu = new PopupMenu(SaleTongjiForm.this, view);//定义PopupMenu
	    	MenuInflater inflater = popupMenu.getMenuInflater();
	    	inflater.inflate(R.menu.reports_popup, popupMenu.getMenu());
	    	popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {//为PopupMenu的item设置监听
	    		public boolean onMenuItemClick(MenuItem item) {
	    			if(R.id.query_yesterday==item.getItemId())
	    			{
	    				loadTodayOrYesterdayFragment(1);
	    			}else if(R.id.query_today==item.getItemId())
	    			{
	    				loadTodayOrYesterdayFragment(0);
	    			}else if(R.id.query_thisweekday==item.getItemId())	//本周
	    			{
	    				Calendar cal = Calendar.getInstance(Locale.CHINA);
	    				int y=cal.get(Calendar.YEAR);//获取年份  
	    		        int m=cal.get(Calendar.MONTH)+1;//获取月份  
	    		        int d=cal.get(Calendar.DATE);//获取日 
	    		        String endtime=y+"-"+formatZero(m)+"-"+formatZero(d)+" 23:59:59";
	    				// Maps the day of the week to the number of days back to Monday. For
	    				// example, Wednesday (4) goes back 2, and Sunday (1) goes back 6 to the
	    				// previous Monday. The range then runs from Monday 00:00:00 through today
	    				// 23:59:59, and subtracting DAY_OF_YEAR rolls into the previous year when
	    				// needed.
	    				int week=cal.get(Calendar.DAY_OF_WEEK);
	    				int dayofmonthsp=week;
	    				if(2==week)	{	dayofmonthsp=0;	}
	    				else if(3==week)	{	dayofmonthsp=1;	}
	    				else if(4==week)	{	dayofmonthsp=2;	}
	    				else if(5==week)	{	dayofmonthsp=3;	}
	    				else if(6==week)	{	dayofmonthsp=4;	}
	    				else if(7==week)	{	dayofmonthsp=5;	}
	    				else if(1==week)	{	dayofmonthsp=6;	}
	    				//	--- 周一(2) 周二(3) 周三(4) 周四(5) 周五(6) 周六(7) 周日(1) 
	    				cal.add(Calendar.DAY_OF_YEAR,-1*dayofmonthsp);//减去差的天数
	    				y=cal.get(Calendar.YEAR);//获取年份  
	    		        m=cal.get(Calendar.MONTH)+1;//获取月份  
	    		        d=cal.get(Calendar.DATE);//获取日 
	    		        String starttime=y+"-"+formatZero(m)+"-"+formatZero(d)+" 00:00:00";
	    		        loadBettwenTimesFragment(starttime,endtime,"本周");
	    			}else if(R.id.query_thismonth==item.getItemId())
	    			{
	    				Calendar cal = Calendar.getInstance(Locale.CHINA);
	    				int y=cal.get(Calendar.YEAR);//获取年份  
	    		        int m=cal.get(Calendar.MONTH)+1;//获取月份  
	    		        int d=cal.get(Calendar.DATE);//获取日 
	    		        String endtime=y+"-"+formatZero(m)+"-"+formatZero(d)+" 23:59:59";
	    		        // The range runs from the first of the current month through the end of
	    		        // today.
	    		        String starttime=y+"-"+formatZero(m)+"-"+formatZero(1)+" 00:00:00";
	    		        loadBettwenTimesFragment(starttime,endtime,"本月");
	    			}else if(R.id.query_thisthreemonth==item.getItemId())
	    			{
	    				Calendar cal = Calendar.getInstance(Locale.CHINA);
	    				int y=cal.get(Calendar.YEAR);//获取年份  
	    		        int m=cal.get(Calendar.MONTH)+1;//获取月份  
	    		        int d=cal.get(Calendar.DATE);//获取日 
	    		        String endtime=y+"-"+formatZero(m)+"-"+formatZero(d)+" 23:59:59";
	    		        // Moves the month to the first month of its quarter. For example, August
	    		        // (8) becomes 7, giving a start of the year, month 07, day 01.
	    		        if(m>=1&&m<=3)
	    		        	m=1;
	    		        else if(m>=4&&m<=6)
	    		        	m=4;
	    		        else if(m>=7&&m<=9)
	    		        	m=7;
	    		        else if(m>=10&&m<=12)
	    		        	m=10;
	    		        else
	    		        	m=0;
	    		        String starttime=y+"-"+formatZero(m)+"-"+formatZero(1)+" 00:00:00";
	    		        loadBettwenTimesFragment(starttime,endtime,"本季度");
	    			}else if(R.id.query_thisyear==item.getItemId())
	    			{
	    				Calendar cal = Calendar.getInstance(Locale.CHINA);
	    				int y=cal.get(Calendar.YEAR);//获取年份  
	    		        int m=cal.get(Calendar.MONTH)+1;//获取月份  
	    		        int d=cal.get(Calendar.DATE);//获取日 
	    		        String endtime=y+"-"+formatZero(m)+"-"+formatZero(d)+" 23:59:59";
	    		        // The range runs from January 1 of the current year through the end of
	    		        // today.
	    		        String starttime=y+"-"+formatZero(1)+"-"+formatZero(1)+" 00:00:00";
	    		        loadBettwenTimesFragment(starttime,endtime,"本年度");
	    			}else if(R.id.query_thismydates==item.getItemId())
	    			{
	    				// The custom range comes back through the dialog's listener rather than
	    				// from here.
	    				startChooseDtDlg();
	    			}
	    			return true;
	    		}
	    	});
	    	popupMenu.show();
	    }break;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	private void startChooseDtDlg()
	{
		SelectDtUtil mSelectDtUtil=new SelectDtUtil();
		mSelectDtUtil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {  
            @Override  
            public void onSelectedReturn(String DtStart, String DtEnd) {  
            	// The dialog's strings are used unchanged as both the query bounds and the
            	// displayed range.
            	loadBettwenTimesFragment(DtStart,DtEnd,"自定义日期");
            }  
        });  
        mSelectDtUtil.PopUpDtTime(this);  
	}
	
	
	/**
	 * doInBackground runs the query against the activity's two lists, and the UI-thread callbacks
	 * show progress and then render the result.
	 */
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>{
		private ProgressDialog dialog;
		@Override  
	    protected void onPreExecute() {
			// A modal progress dialog blocks the screen until onPostExecute dismisses it, whether
			// the query succeeded or failed.
			dialog = ProgressDialog.show(SaleTongjiForm.this, "", "正在查询数据，请稍候...");
		}

		@Override  
	    protected void onPostExecute(Boolean result) {  
	        // On failure the table and the summary show no bills for the new range, with a toast.
	        if(result)
	        {
	        	// The table is built before the summary, and both read the same two lists.
	        	jieXiSaleDatas();
	        	showTheTongjiInfo();
	        }
	        else
	        {
	        	salebillItems.clear();
	        	backbillItems.clear();
	        	jieXiSaleDatas();
	        	showTheTongjiInfo();
	    		Toast.makeText(SaleTongjiForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
	        }
	        
	        if (dialog != null)
				dialog.dismiss();
		}
	  
		@Override  
	    protected void onCancelled() {  
	         super.onCancelled();  
	    }  

	    @Override  
		protected Boolean doInBackground(String... params) {
	    	// params[0] and params[1] are the start and end strings passed to execute. The two
	    	// lists are handed to the query, and onPostExecute later reads them for rendering.
	    	return PublicQuery.getSaleTongjiReport(params[0],params[1], salebillItems, backbillItems);
		}
	}
}
