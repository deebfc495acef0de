/*
 * Builds a money-flow report table: each row is one cash movement, with its date, bill,
 * counterparty, project, settlement account, income, expense and note. On start, a background task
 * loads the income and expense project lists into the activity's two lists, and only then is the
 * current month queried. Later ranges come from the options-menu date picker. Each query runs on a
 * fresh task that pulls seven kinds of records and turns each one into a report row, inserted in
 * date order, newest first. It then rebuilds ll_linearLayout as a header row, the data rows and a
 * totals row.
 */
package com.drariza.finance;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectDtUtil;
import com.drariza.mpcharts.reportAWaterItem;
import com.drariza.query.PublicQuery;
import com.drariza.structs.BuyBillItem;
import com.drariza.structs.HyWaterRItem;
import com.drariza.structs.PaymentBillItem;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.ReceviableBillItem;
import com.drariza.structs.SaleBillItem;
import com.drariza.structs.ShouZhiWater;
import com.drariza.structs.ShouzhiItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AccountWaterForm extends Activity {
	private TextView tv_titleView=null;
	private LinearLayout ll_linearLayout=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_water_report);
		setTitle("资金流水报表");
		ActionBar acbar = getActionBar();
		// XOR flips the up-arrow flag against the current options, so it turns on only if it was
		// off; the press is handled as android.R.id.home below.
		acbar.setDisplayOptions(acbar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);		
		tv_titleView=(TextView)findViewById(R.id.tv_title);		
		ll_linearLayout=(LinearLayout)findViewById(R.id.ll_tablecontent);
		// The report starts only from this task's onPostExecute, so project names are loaded
		// before any daily income or expense row needs them.
		new QueryProjectsTask().execute();
	}
	/**
	 * Plain layout params take the width in pixels, so each cell is as wide as its TBWIDTH entry
	 * and rows line up into columns.
	 */
	private View createonceview(String text,int width)
	{
		TextView p=new TextView(this);
		
		p.setText(text);
		p.setGravity(Gravity.CENTER);
		p.setTextSize(12);
		p.setLayoutParams(new LayoutParams(width,LayoutParams.WRAP_CONTENT));
		return p;
	}
	 /**
	  * A one-pixel grey horizontal rule, added under every row.
	  */
	 private View getspaceview()
	{
		 View v=new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
		return v;
	}
	 
	 
	 
	 /**
	  * A one-pixel grey vertical rule that fills the row height, placed between cells.
	  */
	 private View getlineview()
	{
		 View v=new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		v.setLayoutParams(new LayoutParams(1,LayoutParams.MATCH_PARENT));
		return v;
	}
	/**
	 * Column widths, matched by position; every row passes nine items, and a row with more than
	 * nine would index past this array.
	 */
	private Integer[]TBWIDTH= {100,200,200,200,200,120,150,150,150};
	 private void appendOnceToTable(Object[]items,int	   color)
	{
		LinearLayout lv=new LinearLayout(this);
		lv.setOrientation(LinearLayout.HORIZONTAL);
		lv.setGravity(Gravity.CENTER_VERTICAL);
		// WHITE means no background is set, so data and totals rows keep the container's look,
		// while the header gets its steelblue.
		if(color!=Color.WHITE)
			lv.setBackgroundColor(color);
		lv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		 int j=0;
		for(Object e:items)
		{
			// toString is called on every item, so no item may be null.
			lv.addView(createonceview(e.toString(),TBWIDTH[j]));
			// Separators go only between cells, so nine cells get eight lines.
			if(j<items.length-1)
				lv.addView(getlineview());
			j++;
		}
		 
		ll_linearLayout.addView(lv);
		ll_linearLayout.addView(getspaceview());
	}
	
	private class QueryProjectsTask extends AsyncTask<String,Void, Boolean>{


		@Override
		protected void onPostExecute(Boolean result) {
			if(result==true)
			{
				loadCurrMonthFragment();
			}
			else
			{
				// If the project lists can't be loaded, the screen closes and no report is
				// queried.
				AccountWaterForm.this.finish();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			
			// Fills the activity's inItems and outItems in place from the worker thread; they are
			// read later when daily rows are named.
			return PublicQuery.getInOutProjects(inItems, outItems);
		}	
	};
	private List<ShouzhiItem>inItems=new ArrayList<ShouzhiItem>();
	/**
	 * Linear search by id; an unknown id gives an empty string, so the label ends right after its
	 * prefix.
	 */
	private String getInProjectName(int id)
	{
		for(ShouzhiItem zi:inItems)
		{
			if(zi.id==id)
			{
				return zi.name;
			}
		}
		return "";		
	}
	private List<ShouzhiItem>outItems=new ArrayList<ShouzhiItem>();
	
	private String getOutProjectName(int id)
	{
		for(ShouzhiItem zi:outItems)
		{
			if(zi.id==id)
			{
				return zi.name;
			}
		}
		return "";		
	}
	
	private List<ShouZhiWater> shouzhiwaterlist=new ArrayList<ShouZhiWater>();
	private class QueryTimesWatersTask extends AsyncTask<String,Void, Boolean>{
		private ProgressDialog dialog=null;
		/**
		 * Belongs to one task instance; each query makes a new task, so rows never carry over
		 * between ranges.
		 */
		private List<reportAWaterItem> accountwaterlist=new ArrayList<reportAWaterItem>();
		@Override
		protected void onPreExecute() {
			
			// Shown before the background work starts, and dismissed in onPostExecute whatever the
			// result.
			dialog=ProgressDialog.show(AccountWaterForm.this, "", "正在查询数据，请稍候...");
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result==true)
			{
				// Clears the previous range's table before the new header is added.
				ll_linearLayout.removeAllViews();
				appendOnceToTable(new Object[]{"序号","业务日期","单据编号","往来对象名称","收支项目名称","结算账户","收入(元)","支出(元)","备注"},getResources().getColor(R.color.steelblue));
				// Totals are summed as floats from the same rows shown, then formatted like the
				// cells.
				float inmoneyall=0;
				float outmoneyall=0;
				
				for(int i=0;i<accountwaterlist.size();i++)
				{
					reportAWaterItem r=accountwaterlist.get(i);
					// The index is one-based. substring keeps the first ten characters, the date
					// part of the datetime, so every day string must be at least ten characters
					// long.
					appendOnceToTable(new Object[]{i+1,r.day.substring(0, 10),r.billnumber,r.objectname,r.projectname,PlatformFunc.getSettleAccountName(r.settleaccountid),GlobalVar.getF2(r.inmoneys),GlobalVar.getF2(r.outmoneys),r.info},Color.WHITE);				
				 
					inmoneyall+=r.inmoneys;
					outmoneyall+=r.outmoneys;
					
				}
				
				
				
				
				// The totals row fills only the income and expense columns and leaves the others
				// blank, so all nine widths still apply.
				appendOnceToTable(new Object[]{"合计","","","","","",GlobalVar.getF2(inmoneyall),GlobalVar.getF2(outmoneyall),""},Color.WHITE);
				
			}
			else
			{
				Toast.makeText(AccountWaterForm.this,"查询失败?",Toast.LENGTH_SHORT).show();
			}
			if(dialog!=null)
				dialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}
		// Position that keeps the list ordered by day, newest first; -1 means append at the end
		private int getSortIndex(List<reportAWaterItem>ls, String dayofBill)
		{
			// Example: days in order "…-05", "…-03", "…-01" and a new "…-04". The first entry
			// older than it is "…-03" at index 1, so the list becomes 05, 04, 03, 01. Equal days
			// don't match, so a new row goes after rows with the same day. The text comparison
			// holds only while all day strings share one fixed-width format.
			int i=0;
			for(reportAWaterItem w:ls)
			{
				if(w.day.compareTo(dayofBill)<0)
				{
					return i;
				}
				i++;
			}
			return -1;
		}
		
		/**
		 * Only bills with a positive paymoney are added. A sale counts as income and a sale return
		 * as expense.
		 */
		private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> list,SaleBillItem it,boolean isplustrue)
		{
			if(it.paymoney>0)
			{
				int sortindex=getSortIndex(list,it.dt);
				reportAWaterItem item=new reportAWaterItem();
				item.day=it.dt;
				item.billnumber=it.number;
				item.objectname=PlatformFunc.getCustomerName(it.customernumber);
				item.projectname=((isplustrue)?"销售收入":"销售退货");
				item.settleaccountid=it.settleaccountid;
				if(isplustrue)
					item.inmoneys=it.paymoney;
				else
					item.outmoneys=it.paymoney;
				item.info=it.info;
				if(sortindex>=0)
					list.add(sortindex, item);
				else
					list.add(item);
			}
		}
		/**
		 * The direction is the reverse of sales: a purchase is expense and a purchase return
		 * brings money back as income.
		 */
		private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> list,BuyBillItem it,boolean isplustrue)
		{
			if(it.paymoney>0)
			{
				int sortindex=getSortIndex(list,it.dt);
				reportAWaterItem item=new reportAWaterItem();
				item.day=it.dt;
				item.billnumber=it.number;
				item.objectname=PlatformFunc.getSupplierName(it.suppliernumber);
				item.projectname=((isplustrue)?"进货支出":"进货退货");
				item.settleaccountid=it.settleaccountid;
				if(isplustrue)
					item.outmoneys=it.paymoney;
				else
					item.inmoneys=it.paymoney;
				item.info=it.info;
				if(sortindex>=0)
					list.add(sortindex, item);
				else
					list.add(item);
			}
		}
		/**
		 * Supplier payments are added whatever their amount, with no positive check, always as
		 * expense.
		 */
		private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> list,PaymentBillItem it)
		{
				int sortindex=getSortIndex(list,it.dt);
				reportAWaterItem item=new reportAWaterItem();
				item.day=it.dt;
				item.billnumber=it.number;
				item.objectname=PlatformFunc.getSupplierName(it.suppliernumber);
				item.projectname="支出欠款";
				item.settleaccountid=it.settleaccountid;
				item.outmoneys=it.paymoney;
				item.info=it.info;
				if(sortindex>=0)
					list.add(sortindex, item);
				else
					list.add(item);
			
		}
		/**
		 * Money collected from a customer is always income, and it is added for any amount.
		 */
		private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> list,ReceviableBillItem it)
		{
			int sortindex=getSortIndex(list,it.dt);
			reportAWaterItem item=new reportAWaterItem();
			item.day=it.dt;
			item.billnumber=it.number;
			item.objectname=PlatformFunc.getCustomerName(it.customernumber);
			item.projectname="收回欠款";
			item.settleaccountid=it.settleaccountid;
			item.inmoneys=it.paymoney;
			item.info=it.info;
			if(sortindex>=0)
				list.add(sortindex, item);
			else
				list.add(item);
			
		}
		/**
		 * Daily entries have no bill or counterparty. Type 0 is income, named from inItems; any
		 * other type is expense, named from outItems.
		 */
		private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> list,ShouZhiWater it)
		{
			int sortindex=getSortIndex(list,it.waterdt);
			reportAWaterItem item=new reportAWaterItem();
			item.day=it.waterdt;
			item.billnumber="---";
			item.objectname="---";
			if(it.type==0)
			{
				item.inmoneys=it.money;
				item.projectname="日常收入-"+getInProjectName(it.project);
			}
			else
			{
				item.outmoneys=it.money;
				item.projectname="日常支出-"+getOutProjectName(it.project);
			}
			item.settleaccountid=it.settleaccountid;
			item.info=it.info;
			if(sortindex>=0)
				list.add(sortindex, item);
			else
				list.add(item);
			
		}
		/**
		 * A member top-up is income; its amount comes from the data field and its counterparty is
		 * the member name.
		 */
		private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> list,HyWaterRItem it)
		{
			int sortindex=getSortIndex(list,it.waterdt);
			reportAWaterItem item=new reportAWaterItem();
			item.day=it.waterdt;
			item.billnumber="---";
			item.objectname=it.hyname;
			item.projectname="会员充值";
			item.settleaccountid=it.settleaccountid;
			item.inmoneys=it.data;
			item.info=it.info;
			if(sortindex>=0)
				list.add(sortindex, item);
			else
				list.add(item);			
		}
		/**
		 * Model -1 is a POS return and counts as expense. Any other model (0 POS sale, 1 mini-program
		 * bill) counts as income. Only positive payments are added.
		 */
		private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> list,PosBillItem it)
		{
			if(it.paymoney>0)
			{
				int sortindex=getSortIndex(list,it.dt);
				reportAWaterItem item=new reportAWaterItem();
				item.day=it.dt;
				item.billnumber=it.billnumber;
				item.objectname="---";
				item.projectname=((it.model!=-1)?"POS销售":"POS退货");
				item.settleaccountid=it.settleaccountid;
				if(it.model!=-1)
					item.inmoneys=it.paymoney;
				else
					item.outmoneys=it.paymoney;
				item.info=it.info;
				if(sortindex>=0)
					list.add(sortindex, item);
				else
					list.add(item);
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] and params[1] are the start and end datetimes. Each query fills a local
			// list; ok stays true only if all seven record queries succeed.
			List<SaleBillItem>  saleBillItemarr=new ArrayList<SaleBillItem>();
			List<SaleBillItem>  saleBillItemReturnarr=new ArrayList<SaleBillItem>();			
			boolean ok=PublicQuery.getSaleTongjiReport(params[0], params[1], saleBillItemarr, saleBillItemReturnarr);			
			List<BuyBillItem>  buyBillItemarr=new ArrayList<BuyBillItem>();
			List<BuyBillItem>  buyBillItemReturnarr=new ArrayList<BuyBillItem>();			
			ok&=PublicQuery.getBuyTongjiReport(params[0], params[1],buyBillItemarr, buyBillItemReturnarr);
			List<PaymentBillItem>  paymentarr=new ArrayList<PaymentBillItem>();
			ok&=PublicQuery.getPaymentReport(params[0], params[1],"",false,paymentarr);
			List<ReceviableBillItem>  receviablearr=new ArrayList<ReceviableBillItem>();
			ok&=PublicQuery.getReceviableReport(params[0], params[1],"",false,receviablearr);
			
			// Refills the shared project lists here too, since daily rows below look up their
			// names in them.
			PublicQuery.getInOutProjects(inItems, outItems);
			List<ShouZhiWater> shouzhiwaterarr=new ArrayList<ShouZhiWater>();
			ok&=PublicQuery.getShouZhiWatersByDt(params[0], params[1], shouzhiwaterarr);
			List<HyWaterRItem>  hywatearr=new ArrayList<HyWaterRItem>();
			ok&=PublicQuery.getWaterReport_ChongZhi(params[0], params[1], hywatearr);
			List<PosBillItem>  posarr=new ArrayList<PosBillItem>();
			ok&=PublicQuery.getPOSSaleTongjiReport(params[0], params[1],posarr);
			
			// Each row is inserted at its date position, so this merge order matters only for rows
			// with the same day. Sales come before returns, then purchases, and so on through POS.
			for(SaleBillItem s:saleBillItemarr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s, true);
			}
			for(SaleBillItem s:saleBillItemReturnarr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s, false);
			}
			for(BuyBillItem s:buyBillItemarr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s, true);
			}
			for(BuyBillItem s:buyBillItemReturnarr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s, false);
			}
			for(PaymentBillItem s:paymentarr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s);
			}
			for(ReceviableBillItem s:receviablearr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s);
			}
			for(ShouZhiWater s:shouzhiwaterarr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s);
			}
			for(HyWaterRItem s:hywatearr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s);
			}
			for(PosBillItem s:posarr)
			{
				diejiaOneAwaterToOnlyList(accountwaterlist, s);
			}
			// A failed query shows the failure toast instead of a partial table.
			return ok;
		}	
	};


	private void loadBettwenTimesFragment(String bdt,String edt)  
	{
		// Sets the title to show the range, then starts a fresh query task.
		tv_titleView.setText("时段\n"+"["+bdt+" 至 "+edt+"]");   
		shouzhiwaterlist.clear();
		new QueryTimesWatersTask().execute(bdt,edt);		
	}
	
	private void loadCurrMonthFragment()  
	{
		// Covers day one at 00:00:00 to today at 23:59:59. If today is the 7th of month 3, that is
		// "-03-01 00:00:00" to "-03-07 23:59:59".
		Calendar c = Calendar.getInstance (Locale.CHINA);
		int currYear=c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1.
		int currMonth=c.get(Calendar.MONTH)+1;
		int currDay=c.get(Calendar.DATE);
	  	String bdt=currYear+"-"+formatZero(currMonth)+"-01"+" 00:00:00";
	  	String edt=currYear+"-"+formatZero(currMonth)+"-"+formatZero(currDay)+" 23:59:59";
	  	   
		loadBettwenTimesFragment(bdt,edt);  
	}
	
	
    /**
     * Pads to two digits, so 3 becomes "03" and 12 stays "12", which keeps the datetime strings
     * fixed-width.
     */
    private String formatZero(int value) 
    {
    	if(value<10)
    		return "0"+value;
    	return String.valueOf(value);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports_menu, menu);		
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate closes the report.
		case android.R.id.home: 
			finish();
			break;			
		case R.id.choosereports_item: 
			// The picker gives back two strings that become the range bounds unchanged; each
			// confirm starts a new query.
			SelectDtUtil util=new SelectDtUtil();
			util.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
				
				@Override
				public void onSelectedReturn(String bdt, String edt) {
					loadBettwenTimesFragment(bdt,edt);
				}
			});
			util.PopUpDt(AccountWaterForm.this);
			break;
				
		}
		// Passes to the superclass even after handling, and returns its result.
		return super.onOptionsItemSelected(item);
	}
}
