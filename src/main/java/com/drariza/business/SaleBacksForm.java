/*
 * Shows the sale-return bills for a date range as a hand-built table, filters them by customer,
 * and lets the user edit, void or print a bill. On start the customer radio buttons are built,
 * then the current month is queried. QueryTimesWatersTask fills the shared backbillItems list from
 * the server, and showBusinessItems redraws every row from that list using the checked radio id.
 * Results from the SaleBack screen and from BlankOutThisBillTask change backbillItems in place and
 * then redraw. The stored range strings decide whether a returned bill stays in the list.
 */
package com.drariza.business;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectDtUtil;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncSaleBill;
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.CustomerItem;
import com.drariza.structs.SaleBillItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

//销售退货单据报表
public class SaleBacksForm extends Activity 
{	
	private TextView tv_titleView=null;
	private RadioGroup radioGroup=null;
	private LinearLayout ll_linearLayout=null;
    private List<SaleBillItem> backbillItems=new ArrayList<SaleBillItem>();
    
    /**
     * Holds the checked radio id. 0 means all customers, n>0 means GlobalVar._customerItems index
     * n-1, and -1 means nothing is checked, which showBusinessItems treats like "all".
     */
    private int _currentitemindex=-1;
    /**
     * Set by loadBettwenTimesFragment and compared as plain strings with a bill's dt in
     * onActivityResult. This only orders correctly because both use the zero-padded "yyyy-MM-dd
     * HH:mm:ss" form.
     */
    private String _querystartString="";
    private String _querystopString="";
    
	/**
	 * Pixel widths for the 11 table columns. Cell j of a row uses TBWIDTH[j], so a row with more
	 * than 11 values would run past the array.
	 */
	private Integer TBWIDTH[]={100,200,200,120,120,150,150,120,200,120,200};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_bill_report);
		
		setTitle("销售退货单管理");

		//设置显示返回图标
		ActionBar actionBar = getActionBar();
		// The XOR flips the current DISPLAY_HOME_AS_UP bit, and the mask limits the change to that
		// one bit. Starting from off, this turns the back arrow on.
		actionBar.setDisplayOptions(
		    actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, 
		    ActionBar.DISPLAY_HOME_AS_UP);
		
		tv_titleView=(TextView) findViewById(R.id.tv_title);
		
		radioGroup=(RadioGroup) findViewById(R.id.rg_projects);
		// checkedId is the id given in createoneradiobutton, so it maps straight to a customer
		// index plus one.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				_currentitemindex=checkedId;
				showBusinessItems();
			}});
		
		// This must be found before showCustomerItems runs, because checking the "all" button
		// fires the listener above, which draws rows into ll_linearLayout.
		ll_linearLayout=(LinearLayout)findViewById(R.id.ll_tablecontent);
		
		//全部
		showCustomerItems();
		//本月
		loadCurrMonthFragment();
	}
	
	//创建表格单元格
	private View createonceview(String conentString,int lengthinteger,int fontcolor)
	{
		// Builds one centred 12sp cell with a fixed pixel width. A fontcolor of -1 keeps the
		// default text colour.
		TextView tvTextView=new TextView(this);
		tvTextView.setText(conentString);
		tvTextView.setGravity(Gravity.CENTER);
		tvTextView.setTextSize(12);
		if(fontcolor!=-1) tvTextView.setTextColor(fontcolor);
		LayoutParams lParams=new LayoutParams(lengthinteger, LayoutParams.WRAP_CONTENT);
		tvTextView.setLayoutParams(lParams);
		return tvTextView;
	}
	
	//创建分隔块 横
	private View getspaceview()
	{
		View cictureview=new View(this);
		cictureview.setBackgroundColor(Color.LTGRAY);
		//必须要有宽和高
		LayoutParams lParams=new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		cictureview.setLayoutParams(lParams);
		return cictureview;
	}
	
	//创建分隔块 竖
	private View getlineview()
	{
		View cictureview=new View(this);
		cictureview.setBackgroundColor(Color.LTGRAY);
		//必须要有宽和高
		LayoutParams lParams=new LayoutParams(1, LayoutParams.MATCH_PARENT);
		cictureview.setLayoutParams(lParams);
		return cictureview;
	}

	//添加表单一项条目
	private void appendOnceToTable(Object[] datas,int bkcolor,int fontcolor,String tag)
	{
		// Builds one horizontal row with a vertical line between cells but not after the last, and
		// a horizontal line below. A bkcolor of -1 leaves the background unset.
		LinearLayout ll_tablerow=new LinearLayout(this);
		ll_tablerow.setOrientation(LinearLayout.HORIZONTAL);
		ll_tablerow.setGravity(Gravity.CENTER_VERTICAL);
		if(bkcolor!=-1) ll_tablerow.setBackgroundColor(bkcolor);
		LayoutParams lParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll_tablerow.setLayoutParams(lParams);
		ll_tablerow.setPadding(0, 5, 0, 5);
		for(int j=0;j<datas.length;j++)
		{
			ll_tablerow.addView(createonceview(datas[j].toString(),TBWIDTH[j],fontcolor));
			if(j<datas.length-1) ll_tablerow.addView(getlineview());
		}
		ll_tablerow.setTag(tag);
		// The header row passes "" and so keeps its steel-blue colour instead of the click
		// selector. Data rows pass their bill number.
		if(tag!="")
		{
			ll_tablerow.setClickable(true);
			ll_tablerow.setBackground(getResources().getDrawable(R.drawable.tablerowselector));//设置点击选中背景
		}
		// Every row gets the listener, including the header. A click looks up the tag as a bill
		// number and does nothing when no bill matches.
		ll_tablerow.setOnClickListener(new OnChooseItemClickListener());
		//添加表格
		ll_linearLayout.addView(ll_tablerow);
		//添加分隔线
		ll_linearLayout.addView(getspaceview());
	}
	
	/////////////////////////////////辅助函数开始/////////////////////////////////////////
	//根据单据编号取退货单
	private SaleBillItem getSaleBillItem(String number)
	{
		// Linear search that returns the first bill whose number matches exactly, or null.
		for(SaleBillItem saleitem:backbillItems)
		{
			if(saleitem.number.compareTo(number)==0)
			{
				return saleitem;
			}
		}
		return null;
	}
	
	//根据单据编号取退货单索引
	private int getSaleBillIndex(String number)
	{
		// Same search as getSaleBillItem but returns the position, or -1, so a replacement can
		// keep the old slot.
		for(int i=0;i<backbillItems.size();i++)
		{
			SaleBillItem saleitem=backbillItems.get(i);
			if(saleitem.number.compareTo(number)==0)
			{
				return i;
			}
		}
		return -1;
	}
	/////////////////////////////////辅助函数结束/////////////////////////////////////////
	
    //显示业务
    private void showBusinessItems()
	{
        // The whole table is rebuilt on every call: the header first, then one row per visible
        // bill.
        ll_linearLayout.removeAllViews();
        
        //先打印表格标头
        appendOnceToTable(new Object[]{
        		"序号",
        		"单据编号",
        		"客户名称",
        		"销售类型",
        		"退货数量",
        		"总计金额(元)",
        		"实收金额(元)",
        		"结算账户",
        		"业务日期",
        		"业务员",
        		"备注"},getResources().getColor(R.color.steelblue),Color.WHITE,"");
        
        // The serial shown is i+1 from the full list, not a count of shown rows. With "all"
        // unchecked, a customer owning bills 1 and 3 sees serials 1 and 3.
        for(int i=0;i<backbillItems.size();i++)
        {
        	SaleBillItem saleitem=backbillItems.get(i);
        	//全部
        	if(_currentitemindex>0)
        	{
        		//不属于此客户不显示
        		if(GlobalVar._customerItems.get(_currentitemindex-1).number.compareTo(saleitem.customernumber)!=0)
        		{
        			continue;
        		}
        	}
        	
        	// Column order matches the header. Voided bills (state -1) show 作废 in place of the
        	// serial and use magenta text. The bill number is the row tag used on click.
        	appendOnceToTable(new Object[]{
        			saleitem.state==-1?"作废":String.valueOf(i+1),saleitem.number,//注意转化成String
        			PlatformFunc.getCustomerName(saleitem.customernumber),
        			saleitem.saletype==0?"零售":"批发",
        			saleitem.goodscount,
        			saleitem.money,
        			saleitem.paymoney,
        			PlatformFunc.getSettleAccountName(saleitem.settleaccountid),
        			saleitem.dt,
        			PlatformFunc.getWorkerName(saleitem.businessman),
        			saleitem.info},-1,saleitem.state==-1?Color.MAGENTA:-1,saleitem.number);
        }
	}
	
    //创建单选按钮
    private void createoneradiobutton(int index,String txt)
	{
		// The id doubles as the customer key. Customers whose state is not 1 get no button, but
		// ids stay i+1, so id 3 still means _customerItems.get(2).
		RadioButton  radioButton=(RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
		radioButton.setId(index);
		radioButton.setText(txt);
		RadioGroup.LayoutParams lParams=new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		radioGroup.addView(radioButton,lParams);
	}
    
    //显示客户列表
    private void showCustomerItems()
	{
    	//清空
    	radioGroup.removeAllViews();
    	//全部
    	createoneradiobutton(0,"全部");
    	//客户项列表
    	for(int i=0;i<GlobalVar._customerItems.size();i++)
        {
        	CustomerItem customerItem=GlobalVar._customerItems.get(i);
        	if(customerItem.state==1)
        	{
        		createoneradiobutton(i+1,customerItem.name);
        	}
        }
    	//选中“全部”
    	_currentitemindex=0;
    	// clearCheck first makes check(0) a real change, so the listener always fires and redraws
    	// even if "all" was already checked.
    	radioGroup.clearCheck();
    	radioGroup.check(0);
	}
    
    //时间段退货单
    private void loadBettwenTimesFragment(String startstring,String stopstring)
	{
    	//记住起始日期
    	_querystartString=startstring;
    	//记住截至日期
    	_querystopString=stopstring;
    	//显示标题
    	tv_titleView.setText("时段"+"\n["+startstring+" 至 "+stopstring+"]");
    	//清空本地历史数据
        backbillItems.clear();
        //查询退货单数据
        new QueryTimesWatersTask().execute(startstring,stopstring);
	}
    
    //格式化零
    private String formatZero(int number) 
	{
        // Pads to two digits: 7 gives "07", and 12 gives "12" unchanged.
        String b="0"+number;
        if(number<10) return b;
        return number+"";
    }
    
    //本月退货单
    private void loadCurrMonthFragment()
	{
        // Covers the first of the month at 00:00:00 up to today at 23:59:59. For example, month 3
        // and day 9 give "-03-01 00:00:00" to "-03-09 23:59:59".
        Calendar calendar=Calendar.getInstance(Locale.CHINA);
        int curryear=calendar.get(Calendar.YEAR);
        int currmonth=calendar.get(Calendar.MONTH)+1;
        int currdate=calendar.get(Calendar.DAY_OF_MONTH);
        
        String begintxt=curryear+"-"+formatZero(currmonth)+"-01"+" 00:00:00";
        String endtxt=curryear+"-"+formatZero(currmonth)+"-"+formatZero(currdate)+" 23:59:59";
        //显示查询到的数据
        loadBettwenTimesFragment(begintxt,endtxt);
	}
    
	//以下是处理菜单事件///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.reports_menu, menu);
    	return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem mitem) 
    {
    	// Home closes this screen. The report item opens the date picker, whose OK callback
    	// reloads the list for the chosen range.
    	switch(mitem.getItemId())
    	{
        case android.R.id.home:
           this.finish();		// 结束当前activity,返回原来activity
           break;
        case  R.id.choosereports_item:
        	//选择报表日期
        	SelectDtUtil selectDtUtil=new SelectDtUtil();
			selectDtUtil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
				@Override
				public void onSelectedReturn(String startdatetime, String stopdatetime) {
					//显示查询到的数据
		        	loadBettwenTimesFragment(startdatetime,stopdatetime);
				}
			});
			selectDtUtil.PopUpDt(this);
        	break;
        }
		return super.onOptionsItemSelected(mitem);
    }
    //以上是处理菜单事件///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    //退货回来
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// 4096 is the request code used when SaleBack is opened from the row menu. With result
		// 4097 the returned bill is appended only if its dt falls inside the current query range.
		if(requestCode==4096 
			&& resultCode==4097)
		{
			SaleBillItem salebillitem=(SaleBillItem)data.getSerializableExtra("salebillitem");
			if(salebillitem.dt.compareTo(_querystartString)>=0 
					&& salebillitem.dt.compareTo(_querystopString)<=0)
			{
				backbillItems.add(salebillitem);
				//显示查询到的数据
	            showBusinessItems();
			}
		}
		else
		if(requestCode==4096 
				&& resultCode==4098)
		{
			// With result 4098 the returned bill replaces the listed bill of the same number at
			// the same index, or is dropped if its dt now lies outside the range.
			SaleBillItem salebillitem=(SaleBillItem)data.getSerializableExtra("salebillitem");
			int tempindex=getSaleBillIndex(salebillitem.number);
			// A returned bill that is not in the current list changes nothing and causes no
			// redraw.
			if(tempindex>=0)
			{
				backbillItems.remove(tempindex);
				if(salebillitem.dt.compareTo(_querystartString)>=0 
						&& salebillitem.dt.compareTo(_querystopString)<=0)
				{
					backbillItems.add(tempindex,salebillitem);
				}
				//显示查询到的数据
	            showBusinessItems();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    //点击条目
    private class OnChooseItemClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) 
        {
        	// The tag is the bill number set in appendOnceToTable.
        	String tagString=v.getTag().toString().trim();

        	//查找对象
        	final SaleBillItem salebillitem=getSaleBillItem(tagString);
        	if(salebillitem!=null)
        	{
            	new AlertDialog.Builder(SaleBacksForm.this).setTitle(tagString)        		   
        	    .setItems(R.array.billmanage, new DialogInterface.OnClickListener() {		
        		@Override
        		public void onClick(DialogInterface dialog, int which) 
        		{	
        		   // which is the chosen index in R.array.billmanage. This code treats 0 as edit,
        		   // 1 as void and 2 as print. Edit and void are refused for bills already in
        		   // state -1.
        		   switch(which)	
        		   {	
        		   case 0:
        			   //修改退货单
        			   if(salebillitem.state!=-1)
        			   {
             			  // Uses request code 4096 so the edited bill comes back through
             			  // onActivityResult.
             			  Intent intent=new Intent(SaleBacksForm.this, SaleBack.class);
            	          intent.putExtra("salebillitem", salebillitem);
            	          startActivityForResult(intent,4096);
        			   } else
        			   {
                           //提示
                           Toast.makeText(SaleBacksForm.this, "已作废单据不能修改", Toast.LENGTH_SHORT).show();//短时间显示Toast
        			   }
        			   break;
        		   case 1:
        			   if(salebillitem.state!=-1)
        			   {
                    	   //作废此单据
		           		   new AlertDialog.Builder(SaleBacksForm.this)
		           		   .setTitle("确定作废 ["+salebillitem.number+"] 此单据，作废后无法恢复?")
		           		   .setPositiveButton(R.string.blankout, new DialogInterface.OnClickListener() {  
		           		            public void onClick(DialogInterface dialog, int which) {  
		           		            	// The void is done on the server. The local bill is only
		           		            	// marked once the reply parses.
		           		            	new BlankOutThisBillTask(salebillitem.number).execute();
		           		            }
		           		        })
		           		   .setNegativeButton(R.string.cancel, null)
                           .create().show();
        			   } else
        			   {
                           //提示
                           Toast.makeText(SaleBacksForm.this, "已作废单据不能再次作废", Toast.LENGTH_SHORT).show();//短时间显示Toast
        			   }
        			   break;
        		   case 2:
        			   //打印小票
        			   PrintFuncSaleBill printFuncSaleBill=new PrintFuncSaleBill(salebillitem,false);
        			   // The ticket is queued only when a local print queue exists. Otherwise the
        			   // choice does nothing and shows no message.
        			   LocalPrintQunueBt localPrintQunueBt=GlobalVar.jabberserver.getLocalQunueBT();
        			   if(localPrintQunueBt!=null)
        			   {
           				  localPrintQunueBt.addToQunue(printFuncSaleBill);
        			   }
        			   break;	
        		   }	
        	   }	
        	   }).create().show();
        	}
        }
    }
	
	//作废单据
    private class BlankOutThisBillTask extends AsyncTask<Void, Void, String>
	{
        /**
         * Number of the bill to void, used both in the request and to find the local copy
         * afterwards.
         */
        private String _billnumber="";

        public BlankOutThisBillTask(String number)
        {
        	super();
        	_billnumber=number;
        }
        
        //预处理
        @Override
        protected void onPreExecute()
        {
        	ProgressDialogUtil.showProgressDialog(SaleBacksForm.this,"正在作废单据...");
        }
    	
        @Override
        protected void onPostExecute(String result) 
        {
        	ProgressDialogUtil.dismiss();
        	// A null or empty reply counts as failure, and the list is left unchanged.
        	if(result==null || result.length()==0)
        	{
                //提示
                Toast.makeText(SaleBacksForm.this, "作废失败?", Toast.LENGTH_SHORT).show();//短时间显示Toast
        		return;
        	}
        	try 
        	{	
				//解析为JSON对象
				JSONTokener jsonParser=new JSONTokener(result);
				// getString throws if any of "number", "goodslist" or "nsbc" is missing. That
				// lands in the catch, so all three keys must be present before the bill is marked
				// void.
				JSONObject jsonObject=(JSONObject) jsonParser.nextValue();
				//解析返回字段
				String number=jsonObject.getString("number");
				String listString=jsonObject.getString("goodslist");
				String nsbcstring=jsonObject.getString("nsbc");
				//静默更新本地商品
				PlatformFunc.updateNsbcDatsToGoods(nsbcstring);
				//成功作废
				getSaleBillItem(_billnumber).state=-1;
				// The local copy was just set to state -1, so this redraw shows it as 作废 in
				// magenta.
				showBusinessItems();
        	} catch (Exception  e) 
        	{
                Toast.makeText(SaleBacksForm.this, "作废失败?", Toast.LENGTH_SHORT).show();//短时间显示Toast
			}
        }

        @Override
        protected String doInBackground(Void... params) 
        {
        	// The form body is built by plain concatenation of the action code, the current phone
        	// and the bill number.
        	String result=WebPostAndroidWorker.doInBackground(
        	WebPostAndroidWorker.weburl_sale_page,
        	"code=black-out-saleback"+
        	"&phone="+GlobalVar.current_phone+
        	"&number="+_billnumber);
        	return result;
        }
	}
    
    //查询时段退货单
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>
	{			
    	/**
    	 * Kept so onPostExecute can close the dialog opened in onPreExecute.
    	 */
    	private ProgressDialog dialog;
    		
        @Override
        protected void onPreExecute()
        {
        	dialog=ProgressDialog.show(SaleBacksForm.this,"","正在查询数据，请稍候...");
        }
    	
        @Override
        protected void onPostExecute(Boolean result) 
        {
        		// The table is redrawn only on success. backbillItems was cleared before this task
        		// started, so a failed query leaves it empty.
        		if(result)
        		{
                   //显示查询到的数据
                   showBusinessItems();
        		}else
        		{
                  //提示
                  Toast.makeText(SaleBacksForm.this, "查询失败?", Toast.LENGTH_SHORT).show();//短时间显示Toast
        		}
        		//关闭对话框
                if(dialog!=null)
                {	
                	dialog.dismiss();
                }
        }
        
        @Override
        protected void onCancelled()
        {
            //其他线程通过调用本AsyncTask实例的cancle()方法来取消此任务
        	//一旦任务取消，onPostExecute()将不被调用 取而代之的是onCancelled()方法被调用
            super.onCancelled();
        }
        
        @Override
        protected Boolean doInBackground(String... params) 
        {
        	// Runs off the UI thread and adds decoded bills straight into backbillItems. Any
        	// exception while parsing returns false. A reply whose "salebacks" is missing or null
        	// still counts as success, with an empty list.
        	String result=WebPostAndroidWorker.doInBackground(
            	WebPostAndroidWorker.weburl_sale_page,
            	"code=query-sale-backs-by-dt"+
            	"&phone="+GlobalVar.current_phone+
            	"&startdt="+params[0]+
            	"&stopdt="+params[1]+
            	"&search=");
        	try 
        	{	
				//解析为JSON对象
				JSONTokener jsonParser=new JSONTokener(result);
				JSONObject jsonObject=(JSONObject) jsonParser.nextValue();
				//解析退货单
				if(jsonObject.isNull("salebacks")==false)
				{
					//解析退货单到本地列表
					PublicQuery.decodeSaleBacksFromJson(jsonObject.getJSONArray("salebacks"), backbillItems);
				} 
			} catch (Exception e) 
			{
				return false;
			}	
        	return true;
        }
	} 
    
}
