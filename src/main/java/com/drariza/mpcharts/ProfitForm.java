/*
 * Shows a profit report for a date range: a background task fills sale, sale-return,
 * income/expense, stock-count and POS bill lists through PublicQuery, then on the UI thread sums
 * them into income and expense totals. It then fills the labels, rebuilds the print rows in
 * printmap and draws a two-slice pie chart. Each range choice from the action bar popup, including
 * the custom date dialog, goes through loadBettwenTimesFragment, which sets the title and starts a
 * new task. The print button reads printmap and the title text, so it prints whatever the last
 * finished query left there.
 */
package com.drariza.mpcharts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectDtUtil;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncProfit;
import com.drariza.query.PublicQuery;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.KeyValue;
import com.drariza.structs.PdianBillItem;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosItem;
import com.drariza.structs.SaleBillItem;
import com.drariza.structs.ShouZhiWater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfitForm extends Activity {
	private PieChart picChart=null;
	private TextView tv_titleView=null;
	private TextView tv_printreport=null;
	
	/**
	 * Label/value rows for the printed report; onPostExecute clears and refills them, so the list
	 * stays empty until the first query finishes.
	 */
	private List<KeyValue> printmap=new ArrayList<KeyValue>();
	
	private TextView tv_allin=null;
	private TextView tv_salemaoli=null;
	private TextView tv_dayshouru=null;
	private TextView tv_panying=null;
	private TextView tv_posmaoli=null;
	private TextView tv_allout=null;
	private TextView tv_dayzhichu=null;
	private TextView tv_pankui=null;
	private TextView tv_heji=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.profit);
	    
	    setTitle("利润报表");
	    
	    ActionBar actionBar=getActionBar();
	    actionBar.setDisplayOptions(actionBar.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP); 

	    picChart=(PieChart) findViewById(R.id.profit_chart);
	    tv_titleView=(TextView)findViewById(R.id.tv_title);
	    
	    tv_printreport=(TextView)findViewById(R.id.tv_printreports);
	    tv_printreport.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Before any query has finished there are no rows, so a click does nothing.
				if(printmap.size()>0){
					// The title holds the period name plus the bracketed start and end times, so
					// the printout carries the same range as the screen.
					String time=tv_titleView.getText().toString().trim();
					PrintFuncProfit printfunc=new PrintFuncProfit(printmap,time);
					
					// When the queue is null the job is dropped and nothing is printed.
					LocalPrintQunueBt printque=GlobalVar.jabberserver.getLocalQunueBT();
					if(printque!=null){printque.addToQunue(printfunc);}
				}
			}
	    	
	    });
	    
	    tv_allin=(TextView)findViewById(R.id.tv_allin);
	    tv_salemaoli=(TextView)findViewById(R.id.tv_salemaoli);
	    tv_dayshouru=(TextView)findViewById(R.id.tv_dayshouru);;
	    tv_panying=(TextView)findViewById(R.id.tv_panying);
	    tv_posmaoli=(TextView)findViewById(R.id.tv_posmaoli);
	    tv_allout=(TextView)findViewById(R.id.tv_allout);
	    tv_dayzhichu=(TextView)findViewById(R.id.tv_dayzhichu);
	    tv_pankui=(TextView)findViewById(R.id.tv_pankui);
	    tv_heji=(TextView)findViewById(R.id.tv_heji);
	    
	    // The screen opens on today's figures; flag 0 means today.
	    loadTodayOrYesterdayFragment(0);
	}

	/**
	 * Draws the two totals as percentage shares of their combined absolute size, while the slice
	 * labels carry the signed amounts. Example: allin 300 and allout -100 give sz 400 and slices
	 * of 75 and 25.
	 */
	private void ShowPicChart(float allin,float allout){
    	picChart.clear();
    	
    	// Absolute values keep a negative total from producing a negative slice.
    	float sz=Math.abs(allin)+Math.abs(allout);
    	float sr_scale=0.0f;
    	float out_scale=0.0f;
    	// When both totals are zero the division is skipped and both slices stay 0.
    	if(sz>0.0f){
    		sr_scale=Math.abs(allin)*100.0f/sz;
    		out_scale=Math.abs(allout)*100.0f/sz;
    	}
    	
        List<PieEntry> yVals1 = new ArrayList<PieEntry>();
        yVals1.add(new PieEntry(sr_scale, "收入"+GlobalVar.getF2(allin)));
        yVals1.add(new PieEntry(out_scale, "支出"+GlobalVar.getF2(allout)));

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, "收入支出占比");
        // Colors apply in entry order: the income slice is magenta and the expense slice green.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.MAGENTA);
        colors.add(Color.GREEN);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        // The slice values are already 0 to 100 shares, so the formatter shows them with a percent
        // sign.
        data.setValueFormatter(new PercentFormatter());

            data.setValueTextSize(12f);
            data.setValueTextColor(Color.WHITE);

        picChart.setData(data);
        picChart.setBackgroundColor(Color.WHITE);
        Description des=new Description();
        des.setText(this.getResources().getString(R.string.app_name));
        picChart.setDescription(des);
        
        // A zero hole and transparent circle draw a solid pie rather than a ring.
        picChart.setHoleRadius(0.0f);
        picChart.setTransparentCircleRadius(0.0f);
        picChart.invalidate();
    }

	/**
	 * The five result lists are fields shared between the two halves of the task: doInBackground
	 * fills them and onPostExecute reads them on the UI thread. Each query creates a new task, so
	 * the lists start empty every time.
	 */
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>{
	    private ProgressDialog dialog=null;
		
		List<SaleBillItem>salebillItems=new ArrayList<SaleBillItem>();
		List<SaleBillItem>backbillItems=new ArrayList<SaleBillItem>();
		List<ShouZhiWater>shouzhiWaterItems=new ArrayList<ShouZhiWater>();
		List<PdianBillItem>pdbillItems=new ArrayList<PdianBillItem>();
		List<PosBillItem>posbillItems=new ArrayList<PosBillItem>();
		
		
		/**
		 * Gross margin of sales: each bill adds its money minus the summed count times cost of its
		 * decoded goods, and each return bill subtracts the same amount. Example: money 50 with
		 * goods 2×10 and 1×15 costs 35, giving 15; a return bill of the same contents takes it
		 * back to 0.
		 */
		private float calculateSaleMaoli(){
			float saleprofit=0.0f;
			for(SaleBillItem item:salebillItems){
				float costtotal=0.0f;
				List<ChooseItem>items=PlatformFunc.decodeGoodsFromString(item.goodslist);
				for(int i=0;i<items.size();i++){
					ChooseItem ittt=items.get(i);
					costtotal+=ittt.count*ittt.cost;
				}
				saleprofit+=(item.money-costtotal);
			}
			for(SaleBillItem item: backbillItems){
				float costtotal=0.0f;
				List<ChooseItem>items=PlatformFunc.decodeGoodsFromString(item.goodslist);
				for(int i=0;i<items.size();i++){
					ChooseItem ittt=items.get(i);
					costtotal+=ittt.count*ittt.cost;
				}
				saleprofit-=(item.money-costtotal);
			}
			return saleprofit;
		}
		
		/**
		 * Same margin rule for POS bills, using paymoney, with the bill's sign set by its model.
		 */
		private float calculatePOSMaoli(){
			float posprofit=0.0f;
			for(PosBillItem item : posbillItems){
				float costtotal=0.0f;
				List<PosItem>items=PlatformFunc.decodeGoodsListFromPosBill(item.goodslist);
				for(int i=0;i<items.size();i++){
					PosItem ittt=items.get(i);
					costtotal+=(ittt.count*ittt.cost);
				}
				//model为-1表示退货单
				if(-1==item.model){ posprofit-=(item.paymoney-costtotal);}
				else{ posprofit+=(item.paymoney-costtotal); }
			}
			return posprofit;
		}
		
		//返回单张盘点单的{盘盈,盘亏}
		private float[] getOnePandianYingkui(PdianBillItem item){
			// At most one of the two results is non-zero: the positive difference between the
			// totals goes to gain when moneytotal is larger and to loss when smaller, and both
			// stay 0 when they are equal.
			float costtotal=0.0f;
			float moneytotal=0.0f;
			List<ChooseItem>items=PlatformFunc.decodeGoodsFromString(item.goodslist);
			for(int i=0;i<items.size();i++){
				ChooseItem ittt=items.get(i);
				
				costtotal+=ittt.count*ittt.cost;
				moneytotal+=ittt.price*ittt.cost;
			}
			
			float yinglunitem=0.0f;
			float kuilunitem=0.0f;
			if(moneytotal<costtotal){
				kuilunitem=costtotal-moneytotal;
			}
			if(moneytotal>costtotal){
				yinglunitem=moneytotal-costtotal;
			}
			
			return new float[]{yinglunitem,kuilunitem};
		}

		/**
		 * Runs on the UI thread after the queries, so it may touch the views; the Boolean result
		 * is not read.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			//销售盈亏
			float salelirun=calculateSaleMaoli();
			
			float posmaoli=calculatePOSMaoli();
			
			//日常登账
			float shouru=0.0f;
			float zhichu=0.0f;
			for(ShouZhiWater item: shouzhiWaterItems){
				// Type 0 counts as income; every other type counts as expense.
				if(0==item.type){ shouru+=item.money; }
				else{ zhichu+=item.money; }
			}
			
			//盘点成本价格
			float yinglun=0.0f;
			float kuilun=0.0f;
			for(PdianBillItem item: pdbillItems){
				float[] yingkui=getOnePandianYingkui(item);
				yinglun+=yingkui[0];
				kuilun+=yingkui[1];
			}
			
			// Example: sale margin 100, daily income 20, stock gain 5 and POS margin 30 give allin
			// 155; stock loss 10 and daily expense 40 give allout 50, so allheji is 105.
			float allin=salelirun+shouru+yinglun+posmaoli;
			float allout=kuilun+zhichu;
			float allheji=allin-allout;
			
			tv_allin.setText(GlobalVar.getF2(allin));
			tv_salemaoli.setText(GlobalVar.getF2(salelirun));
			tv_dayshouru.setText(GlobalVar.getF2(shouru));
			tv_panying.setText(GlobalVar.getF2(yinglun));
			tv_posmaoli.setText(GlobalVar.getF2(posmaoli));
			
			tv_allout.setText(GlobalVar.getF2(allout));
			tv_dayzhichu.setText(GlobalVar.getF2(zhichu));
			tv_pankui.setText(GlobalVar.getF2(kuilun));
			
			tv_heji.setText(GlobalVar.getF2(allheji));
			
			// Clearing first keeps a repeated query from appending a second set of rows.
			printmap.clear();
			printmap.add(new KeyValue("[收入类]",GlobalVar.getF2(allin)));
			printmap.add(new KeyValue("销售毛利",GlobalVar.getF2(salelirun)));
			printmap.add(new KeyValue("日常收入",GlobalVar.getF2(shouru)));
			printmap.add(new KeyValue("盘盈",GlobalVar.getF2(yinglun)));
			printmap.add(new KeyValue("POS销售毛利",GlobalVar.getF2(posmaoli)));
			printmap.add(new KeyValue("[支出类]",GlobalVar.getF2(allout)));
			printmap.add(new KeyValue("日常支出",GlobalVar.getF2(zhichu)));
			printmap.add(new KeyValue("盘亏",GlobalVar.getF2(kuilun)));
			printmap.add(new KeyValue("利润合计",GlobalVar.getF2(allheji)));
			
			//绘制饼图
			ShowPicChart(allin,allout);
			
			// The dialog is dismissed only after the labels and chart are updated.
			if(dialog!=null){ dialog.dismiss(); }
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background queries start, and dismissed in
			// onPostExecute.
			dialog=ProgressDialog.show(ProfitForm.this,"","正在查询数据，请稍候...");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Expects exactly two arguments, start and end time strings, as passed by
		 * loadBettwenTimesFragment; each query fills the list passed to it, and the method returns
		 * true.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String startdt=params[0];
			String enddt=params[1];
			
			//[1]销售毛利
			PublicQuery.getSaleTongjiReport(startdt,enddt,salebillItems,backbillItems);
			
			//[2]日常收入/支出
			PublicQuery.getShouZhiWatersByDt(startdt,enddt,shouzhiWaterItems);
			
			//[3]盘点盈亏
			PublicQuery.getPandianReportByDt(startdt,enddt,false,pdbillItems);
			
			//[4]pos销售盈亏
			PublicQuery.getPOSSaleTongjiReport(startdt,enddt,posbillItems);
			return true;
		}
		
	}
	
	/**
	 * Every call starts a separate task, so choosing a new range while one is still running leaves
	 * both running, and whichever finishes last sets the screen and print rows.
	 */
	private void loadBettwenTimesFragment(String startdt,String enddt,String title){
		tv_titleView.setText(title+"\n["+startdt+" 至 "+enddt+"]");
		
		//开始执行任务
		QueryTimesWatersTask task=new QueryTimesWatersTask();
		task.execute(startdt,enddt);
	}

	/**
	 * Builds a whole-day range from 00:00:00 to 23:59:59; flag 1 first moves the calendar back one
	 * day, and Calendar.add rolls the month and year over when today is the first of a month.
	 */
	private void loadTodayOrYesterdayFragment(int flag){
		String startdt=null;
		String enddt=null;
		Calendar cal=Calendar.getInstance(Locale.CHINA);
		//0=>获取今天,1=>获取昨天
		if(1==flag){ cal.add(Calendar.DAY_OF_MONTH,-1); }
		
		int nYear = cal.get(Calendar.YEAR);
    	int nMonth = cal.get(Calendar.MONTH)+1;
    	int nDay = cal.get(Calendar.DAY_OF_MONTH);
    	enddt=nYear+"-"+formatZero(nMonth)+"-"+formatZero(nDay)+" 23:59:59";
    	startdt=nYear+"-"+formatZero(nMonth)+"-"+formatZero(nDay)+" 00:00:00";
    	
    	//加载界面
    	String curnow=(1==flag)?"昨日":"今日";
    	loadBettwenTimesFragment(startdt,enddt,curnow);
	}
	
	/**
	 * Pads to two digits: 7 becomes "07", while 12 stays "12".
	 */
	private String formatZero(int i){
    	if(i<10){
    		return "0"+String.valueOf(i);
    	}
    	else{
    		return String.valueOf(i);
    	}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home button closes the screen; the reports item opens a popup of range choices, anchored
	 * at the menu item's view.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	switch (item.getItemId()) {
    		case android.R.id.home:{ finish(); } break;
    		case R.id.choosereports_item:
    	        {
    	        	View menuItemView = findViewById(R.id.choosereports_item); // SAME ID AS MENU ID
    	            PopupMenu popupMenu = new PopupMenu(ProfitForm.this, menuItemView);
    	            popupMenu.getMenuInflater().inflate(R.menu.reports_popup, popupMenu.getMenu());
    	            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
    	                public boolean onMenuItemClick(MenuItem item2){
    	                    // react to menu item being clicked
    	                	if(R.id.query_yesterday==item2.getItemId()){
    	                		loadTodayOrYesterdayFragment(1);
    	                	}
    	                	else if (R.id.query_today==item2.getItemId()) {
    	                		loadTodayOrYesterdayFragment(0);
							}
    	                	else if(R.id.query_thisweekday==item2.getItemId()){
    	                		// The week starts on Monday: decCount is the number of days since
    	                		// Monday, so on Thursday it is 3 and the start moves back three
    	                		// days.
    	                		String t_startTime = null;
    	                		String t_stopTime = null;
    	                		
    	                		Calendar cal2 = Calendar.getInstance(Locale.CHINA);
    	                		int nYear = cal2.get(Calendar.YEAR);
    	                    	int nMonth = cal2.get(Calendar.MONTH)+1;
    	                    	int nDay = cal2.get(Calendar.DAY_OF_MONTH);
    	                    	//结束日期是今天的结束
    	                    	t_stopTime = nYear + "-" +formatZero(nMonth) + "-" +formatZero(nDay) + " 23:59:59";
    	                    	//获取今天是星期几
    	                        int nWeekDay = cal2.get(Calendar.DAY_OF_WEEK);
    	                        //如果星期2向前推1天，星期3向前推2天，如此类推
    	                        int decCount = 0;
    	                        switch(nWeekDay)
    	                        {
    	                            case Calendar.MONDAY:
    	                                decCount = 0;
    	                                break;
    	                            
    	                            case Calendar.TUESDAY:
    	                                decCount = 1;
    	                                break;
    	                                
    	                            case Calendar.WEDNESDAY:
    	                                decCount = 2;
    	                                break;
    	                                
    	                            case Calendar.THURSDAY:
    	                                decCount = 3;
    	                                break;
    	                                
    	                            case Calendar.FRIDAY:
    	                                decCount = 4;
    	                                break;
    	                                
    	                            case Calendar.SATURDAY:
    	                                decCount = 5;
    	                                break;
    	                                
    	                            case Calendar.SUNDAY:
    	                                decCount = 6;
    	                                break;
    	                                
    	                            default:
    	                            	decCount = nWeekDay;
    	                            	break;
    	                        }
    	                        //本周一作为开始时间
    	                        int decDay = decCount * -1;
    	                        // Adding to DAY_OF_YEAR rolls across month and year boundaries, so
    	                        // a week that began in the previous month or year gets the right
    	                        // start date.
    	                        cal2.add(Calendar.DAY_OF_YEAR, decDay);
    	                        //取出具体时间
    	                        nYear = cal2.get(Calendar.YEAR);
    	                    	nMonth = cal2.get(Calendar.MONTH)+1;
    	                    	nDay = cal2.get(Calendar.DAY_OF_MONTH);
    	                    	t_startTime = nYear + "-" +formatZero(nMonth) + "-" +formatZero(nDay) + " 00:00:00";
    	                    	
    	                    	//加载显示
    	                    	loadBettwenTimesFragment(t_startTime,t_stopTime,"本周");
    	                	}
    	                	else if(R.id.query_thismonth==item2.getItemId()){
    	                		// Range runs from the 1st of the current month up to the end of
    	                		// today.
    	                		String t_startTime = null;
    		                	String t_stopTime = null;
    	                		
    	                		Calendar cal2 = Calendar.getInstance(Locale.CHINA);
    	                		int nYear = cal2.get(Calendar.YEAR);
    	                    	int nMonth = cal2.get(Calendar.MONTH)+1;
    	                    	int nDay = cal2.get(Calendar.DAY_OF_MONTH);
    	                    	//结束日期是今天的结束
    	                    	t_stopTime = nYear + "-" +formatZero(nMonth) + "-" +formatZero(nDay) + " 23:59:59";
    	                    	//本月1日作为开始时间
    	                    	nMonth = cal2.get(Calendar.MONTH)+1;
    	                    	nDay = 1;
    	                    	t_startTime = nYear + "-" +formatZero(nMonth) + "-" +formatZero(nDay) + " 00:00:00";
    	                    	//加载显示
    	                    	loadBettwenTimesFragment(t_startTime,t_stopTime,"本月");
    	                	}
    	                	else if(R.id.query_thisthreemonth==item2.getItemId()){
    	                		// Range starts on the 1st of the current quarter's first month;
    	                		// for example, month 5 maps to 4 and month 11 maps to 10.
    	                		String t_startTime = null;
    	                		String t_stopTime = null;
    	                		
    	                		Calendar cal2 = Calendar.getInstance(Locale.CHINA);
    	                		int nYear = cal2.get(Calendar.YEAR);
    	                    	int nMonth = cal2.get(Calendar.MONTH)+1;
    	                    	int nDay = cal2.get(Calendar.DAY_OF_MONTH);
    	                    	//结束日期是今天的结束
    	                    	t_stopTime = nYear + "-" +formatZero(nMonth) + "-" +formatZero(nDay) + " 23:59:59";
    	                    	//本季度第一个月的1日作为开始时间
    	                    	if(nMonth>=1 && nMonth<=3){
    	                    		nMonth = 1;
    	                    	}
    	                    	else if(nMonth>=4 && nMonth<=6){
    	                    		nMonth = 4;
    	                    	}
    	                    	else if(nMonth>=7 && nMonth<=9){
    	                    		nMonth = 7;
    	                    	}
    	                    	else if(nMonth>=10 && nMonth<=12){
    	                    		nMonth = 10;
    	                    	}
    	                    	else{
    	                    		nMonth = 0;
    	                    	}
    	                    	nDay = 1;
    	                    	t_startTime = nYear + "-" +formatZero(nMonth) + "-" +formatZero(nDay) + " 00:00:00";
    	                    	//加载显示
    	                    	loadBettwenTimesFragment(t_startTime,t_stopTime,"本季度");
    	                	}
    	                	else if(R.id.query_thisyear==item2.getItemId()){
    	                		// Range runs from January 1st of the current year up to the end of
    	                		// today.
    	                		String t_startTime = null;
    	                		String t_stopTime = null;
    	                		
    	                		Calendar cal2 = Calendar.getInstance(Locale.CHINA);
    	                		int nYear = cal2.get(Calendar.YEAR);
    	                    	int nMonth = cal2.get(Calendar.MONTH)+1;
    	                    	int nDay = cal2.get(Calendar.DAY_OF_MONTH);
    	                    	//结束日期是今天的结束
    	                    	t_stopTime = nYear + "-" +formatZero(nMonth) + "-" +formatZero(nDay) + " 23:59:59";
    	                    	//1月1日作为开始时间
    	                    	nMonth = 1;
    	                    	nDay = 1;
    	                    	t_startTime = nYear + "-" +formatZero(nMonth) + "-" +formatZero(nDay) + " 00:00:00";
    	                    	//加载显示
    	                    	loadBettwenTimesFragment(t_startTime,t_stopTime,"本年度");
    	                	}
    	                	else if (R.id.query_thismydates == item2.getItemId()) {
    	                		// The custom range is loaded later, from the dialog's listener,
    	                		// not here.
    	                		startChooseDtDlg();
							}
    	                	
    	                	return true;
    	                }
    	            });
    	            popupMenu.show();
    	        }
    	        break;    
    	}
    	
        return super.onOptionsItemSelected(item);
    }
	/**
	 * Nothing is queried until the dialog's OK callback passes both times back to the listener.
	 */
	private void startChooseDtDlg(){
		SelectDtUtil dtutil=new SelectDtUtil();
		dtutil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
			public void onSelectedReturn(String startdt, String enddt) {
				loadBettwenTimesFragment(startdt,enddt,"自定义日期");
			} 
		});
		dtutil.PopUpDtTime(ProfitForm.this);	
	}
}
