/*
 * Lets the user build a bill that is posted with the sale-back server codes, either new or loaded
 * from a SaleBillItem passed in the intent, then saves it to the server and offers to print it.
 * Goods come in through a selector activity or a barcode scan and live in two parallel structures:
 * the chooseItems list, and rows in ll_linearLayout tagged with each goods number, so every edit
 * must update both. Rebate, cash discount, sale type and note are held in fields and feed
 * refreshTotal, which recomputes the footer. Saving runs slotInputMoney, then InputMoneyDlg, then
 * slotSaveBusiness and an AsyncTask post, and ends by finishing with the saved bill as the result.
 */
package com.drariza.business;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectTimeUtil;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncSaleBill;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.SaleBillItem;
import com.drariza.utils.DevicePermissionUtil;
import com.drariza.utils.ProgressDialogUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state is split between fields and table views; onCreate must fill the spinners and add
 * the header row before loadBill, because loadBill selects spinner positions and appends item rows
 * after the header.
 */
public class SaleBack extends Activity {
	
	private Button btsetrebate=null;
	private Button btsetyouhui=null;
	private Button btchoosetime=null;
	private Button btsetinfo=null;
	
	/**
	 * Goods on the bill in table order: entry i is shown as row i+1 after the header, and its row
	 * is found with findViewWithTag(gooditem.number). InsertNewGoods merges repeated goods into
	 * one entry, and every lookup by number returns the first match.
	 */
	private List<ChooseItem> chooseItems=new ArrayList<ChooseItem>();

	private int m_saletype=0;			//销售类型: 0.零售; 1.批发
	/**
	 * Kept within 1-100 by SetRebate; totals multiply by it and divide by 100, so 90 means 90% of
	 * the goods money.
	 */
	private int m_rebate=100;			//折扣百分率
	/**
	 * Subtracted after the rebate is applied; the footer may show a negative result, but
	 * slotInputMoney refuses to save one.
	 */
	private float m_youhui=0;			//优惠现金
	private String m_info="";			//销售单备注信息

	/**
	 * Tapping a row looks up its item by the row tag and opens SaleConfigDlg with it; the edited
	 * copy comes back with result code 4098 and is merged in onActivityResult.
	 */
	private class OnChooseItemClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			String goodsnumber=v.getTag().toString();
			ChooseItem findItem=getThisItem(goodsnumber);
			if (findItem!=null){
				Intent intent = new Intent(SaleBack.this, SaleConfigDlg.class);
				intent.putExtra("congitem",findItem);
				startActivityForResult(intent, REQUEST_SELECT_GOODS);
			}			
		}
	}
	
	/**
	 * Long press asks for confirmation, then removes the item and its row through
	 * updateTableWidgets; returning true consumes the press so no click follows it.
	 */
	private class OnChooseItemLongClickListener implements View.OnLongClickListener 
	{		
		@Override
		public boolean onLongClick(View v) 
		{
			String goodsnumber=v.getTag().toString();
			final int thisindex=getThisIndex(goodsnumber);
			if (thisindex!=-1)
			{
				final ChooseItem item=chooseItems.get(thisindex);
				new AlertDialog.Builder(SaleBack.this).setTitle("是否移除 ["+item.gooditem.name+"] ?")
				.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						updateTableWidgets(thisindex);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
			}
			return true;
		}	
	}
	
	/**
	 * One request code serves goods selection, item editing and payment input; onActivityResult
	 * tells them apart by result code: 4097 brings a goods number, 4098 an edited item, 4099 the
	 * paid amount.
	 */
	private final int REQUEST_SELECT_GOODS = 4096;
	/**
	 * Bill being edited, read from the "salebillitem" extra; null means a new bill. It switches
	 * the post code to change-sale-back and the finishing result code to 4098.
	 */
	private SaleBillItem _updatebillitem=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_salebill);
		setTitle("销售退货单"); 
		
	    final ActionBar ab = getActionBar();
        // XOR flips the home-as-up bit of the current options and the mask limits the change to
        // that bit; taps on it arrive in onOptionsItemSelected as android.R.id.home.
        ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
		
		// Must be assigned before showBusinessItems or loadBill append rows to it.
		ll_linearLayout= (LinearLayout) findViewById(R.id.ll_tablecontent);
		
		Button btngoods=(Button) findViewById(R.id.bt_selectgoods);
		btngoods.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View view) 
			{
				Intent intent = new Intent(SaleBack.this, GoodsSelecter.class);
				startActivityForResult(intent, REQUEST_SELECT_GOODS);
			}
		});
		
		Button btnscan=(Button) findViewById(R.id.bt_scanbarcode);
		btnscan.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View view) 
			{
				startCapture();
			}
		});	
		
		btsetrebate=(Button) findViewById(R.id.bt_setrebet);
		btsetrebate.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View view) 
			{
				SetRebate();				
			}
		});	
		
		btsetyouhui=(Button) findViewById(R.id.bt_setyouhui);
		btsetyouhui.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View view) 
			{
				SetYouHui();
			}
		});
		
		btchoosetime=(Button) findViewById(R.id.btn_choosetime);					
		// Defaults to the current time; the button text is what slotSaveBusiness sends as dt, and
		// loadBill replaces it with the stored time.
		btchoosetime.setText(GlobalVar.getCurrentTime());
		btchoosetime.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View view) 
			{
				SelectTimeUtil dlgUtil = new SelectTimeUtil();
				dlgUtil.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener() 				
				{		
				@Override
				public void onSelectedReturn(String strDate, String strTime) 
				{
					// Date and time are joined by one space; slotSaveBusiness reads this text
					// back, trimmed.
					btchoosetime.setText(strDate+" "+strTime);
					return;
				}
				});
				dlgUtil.PopUpDlg(SaleBack.this);			
			}
		});
		
		btsetinfo=(Button) findViewById(R.id.bt_setinfo);
		btsetinfo.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View view) 
			{
				SetInformation();
			}
		});
		
		// Spinner positions map straight back to entries of the same GlobalVar lists in loadBill
		// and slotSaveBusiness, so each adapter must be filled in list order.
		initSaleTypeList();
		initCustomerList();
		initWorkerList();
		initSettleAccountList();

		// Adds the header row; it has to come before loadBill so item rows follow it.
		showBusinessItems();
		
		Intent intent=getIntent();
		_updatebillitem=(SaleBillItem) intent.getSerializableExtra("salebillitem");
		if (_updatebillitem!=null)
		{
			getActionBar().setSubtitle("销售退货单 [修改:"+_updatebillitem.number+"]");
			loadBill();
		}
	}
	
	//加载单据
	private void loadBill()
	{
		// The spinner index is used directly as the sale type value, 0 retail and 1 wholesale.
		Spinner spinner_t=(Spinner) findViewById(R.id.sp_saletype);
		spinner_t.setSelection(_updatebillitem.saletype);
		// Setting m_saletype to the loaded type lets the spinner listener's equality check skip
		// repricing, so the saved prices survive loading.
		m_saletype=_updatebillitem.saletype;
		
		Spinner spinner_c=(Spinner) findViewById(R.id.sp_salecustomer);
		// Each loop scans the whole list without stopping, so with several matches the last one is
		// selected; with none the spinner keeps its default position.
		for (int index=0;index<GlobalVar._customerItems.size();index++){
			if (GlobalVar._customerItems.get(index).number.compareTo(_updatebillitem.customernumber)==0)
				spinner_c.setSelection(index);
		}
		Spinner spinner_account=(Spinner) findViewById(R.id.sp_settleaccount);
		for (int index=0;index<GlobalVar._settleaccountslist.size();index++){
			if (GlobalVar._settleaccountslist.get(index).id.compareTo(_updatebillitem.settleaccountid)==0)
				spinner_account.setSelection(index);
		}
		Spinner spinner_worker=(Spinner) findViewById(R.id.sp_workerman);
		for (int index=0;index<GlobalVar._workerlist.size();index++){
			if (GlobalVar._workerlist.get(index).phone.compareTo(_updatebillitem.businessman)==0)
				spinner_worker.setSelection(index);
		}
		
		//读取折扣
		m_rebate=_updatebillitem.rebate;
		btsetrebate.setText(m_rebate+"%");
		
		//读取优惠金额
		m_youhui=_updatebillitem.youhui;
		btsetyouhui.setText(GlobalVar.getSmartF(m_youhui)+"元");
		
		//读取备注信息
		m_info=_updatebillitem.info;
		btsetinfo.setText((m_info.length()==0) ? "无" : m_info);
		
		//读取销售时间
		btchoosetime.setText(_updatebillitem.dt);
		
		//读取商品列表
		List<ChooseItem> previousitems=PlatformFunc.decodeGoodsFromString(_updatebillitem.goodslist);			
		// Rows are appended with their saved count and price, numbered from 1 and tagged with the
		// goods number; each item is added to chooseItems right after its row so list and table
		// stay in step.
		for (int index=0;index<previousitems.size();index++){
			ChooseItem item=previousitems.get(index);
			appendOnceToTable(new Object[] {index+1, item.gooditem.barcode, 
					item.gooditem.nameformatString(), item.gooditem.unit, 
					item.count, item.price, GlobalVar.getSmartF(item.count*item.price), item.info},-1,Color.MAGENTA,item.gooditem.number);
			chooseItems.add(item);
		}
		refreshTotal();
	}
	
	//销售类别
	private void initSaleTypeList(){
		// Spinner position doubles as m_saletype, so the order of R.array.saletypes decides which
		// index means wholesale (1).
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.saletypes));  
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spinner_t=(Spinner) findViewById(R.id.sp_saletype);
		spinner_t.setAdapter(adapter);
		spinner_t.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int index, long id){
				if (index==m_saletype) return;	//未改变销售类型(如载入的单据), 保持原单价
				m_saletype=index;
				//更新所有项目价格
				for (int n=0;n<chooseItems.size();n++){
					ChooseItem item=chooseItems.get(n);
					// Wholesale takes tradeprice and any other type retailprice; a price changed
					// by hand in SaleConfigDlg is replaced.
					item.price=(m_saletype==1) ? item.gooditem.tradeprice : item.gooditem.retailprice;
					
					View view_row = ll_linearLayout.findViewWithTag(item.gooditem.number);
					// Cell ids are the column positions set by createonceview, so 5 is the unit
					// price cell and 6 the amount cell of this row.
					TextView tv_p=(TextView) view_row.findViewById(5);
					tv_p.setText(String.valueOf(item.price));
					TextView tv_m=(TextView) view_row.findViewById(6);
					tv_m.setText(GlobalVar.getSmartF(item.count*item.price));					
				}
				refreshTotal();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterview){
			}
		});
	}

	//客户列表
	private void initCustomerList(){
		// Each entry shows number and name separated by a space; position i is
		// GlobalVar._customerItems entry i.
		String[] customerTypes = new String[GlobalVar._customerItems.size()];
		for (int i = 0; i < GlobalVar._customerItems.size(); i++)
			customerTypes[i] = GlobalVar._customerItems.get(i).number+" "+GlobalVar._customerItems.get(i).name;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customerTypes); 
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spinner_c=(Spinner) findViewById(R.id.sp_salecustomer);
		spinner_c.setAdapter(adapter);
	}
	
	//工作人员列表
	private void initWorkerList(){
		// slotSaveBusiness sends the phone of the worker at the selected position as businessman.
		String[] workertypes = new String[GlobalVar._workerlist.size()];
		for (int i = 0; i < GlobalVar._workerlist.size(); i++)
			workertypes[i] = GlobalVar._workerlist.get(i).name;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, workertypes); 
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spinner_c=(Spinner) findViewById(R.id.sp_workerman);
		spinner_c.setAdapter(adapter);
	}
	
	//结算账户列表
	private void initSettleAccountList(){
		// The id of the account at the selected position is sent as settleaccountid.
		String[] accounttypes = new String[GlobalVar._settleaccountslist.size()];
		for (int i = 0; i < GlobalVar._settleaccountslist.size(); i++)
			accounttypes[i] = GlobalVar._settleaccountslist.get(i).name;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accounttypes);  
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spinner_c=(Spinner) findViewById(R.id.sp_settleaccount);
		spinner_c.setAdapter(adapter);
	}
	
	//各列宽度
	private Integer[] TBWIDTH={100,170,250,120,120,120,150,120};
	//显示销售单	
	private void showBusinessItems(){
		ll_linearLayout.removeAllViews();
		// The header uses the same eight columns as item rows; TBWIDTH holds one layout weight per
		// column, so a row may hold at most eight values. Its empty tag keeps it out of goods
		// lookups.
		appendOnceToTable(new Object[] {"序号", "条形码", "商品名称/规格", "单位", "数量", "单价", "金额","备注"},getResources().getColor(R.color.steelblue),Color.WHITE,"");
	}
	
	//创建表格内单项数据
	@SuppressLint("NewApi") 
	private View createonceview(int id,String vtext,int vwidth,int str_color){
		// Cells get ids 0..n-1 by column, which is how other methods reach the number (0), count
		// (4), price (5), amount (6) and info (7) cells inside a row.
		TextView vw = new TextView(this);
		vw.setId(id);
		vw.setText(vtext);
		vw.setGravity(Gravity.CENTER);
		vw.setTextSize(14);
		if (str_color!=-1)
			vw.setTextColor(str_color);	
		// Width 0 with weight vwidth makes TBWIDTH entries shares of the row, not pixels: the
		// first column gets 100 of the 1150 total.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,vwidth);
		vw.setLayoutParams(param);
		return vw;
	}
	//获取分隔空间
	private View getspaceview(){
		// One-pixel horizontal line placed after every row; updateTableWidgets relies on it
		// sitting directly after its row.
		View vw = new View(this);
		vw.setBackgroundColor(Color.LTGRAY);
		vw.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
		return vw;
	}
	//添加竖直分隔线
	private View getlineview(){
		// One-pixel vertical line between cells; it has no id set, so findViewById on column ids
		// never returns it.
		View vw = new View(this);
		vw.setBackgroundColor(Color.LTGRAY);
		vw.setLayoutParams(new LayoutParams(1,LayoutParams.MATCH_PARENT));
		return vw;
	}
	
	//添加一行数据到表格
	private LinearLayout ll_linearLayout = null;
	@SuppressLint("NewApi") 
	private void appendOnceToTable(Object[] datas,int bk_color,int str_color,String gtag){
		LinearLayout hlllayout=new LinearLayout(this);
		hlllayout.setOrientation(LinearLayout.HORIZONTAL);
		hlllayout.setGravity(Gravity.CENTER_VERTICAL);
		if (bk_color!=-1)
			hlllayout.setBackgroundColor(bk_color);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		hlllayout.setLayoutParams(param);
		hlllayout.setPadding(0, 5, 0, 5);
		//添加各项数据
		for (int index=0;index<datas.length;index++){
			// Separators go only between cells, so eight values give fifteen children while the
			// cells keep ids 0..7.
			hlllayout.addView(createonceview(index,datas[index].toString(),TBWIDTH[index],str_color));
			if (index<datas.length-1)
				hlllayout.addView(getlineview());
		}
		hlllayout.setTag(gtag);
		// Tagged rows get the selector drawable, which replaces any bk_color; the header passes an
		// empty tag and keeps its steelblue background.
		if (gtag!=""){
			hlllayout.setClickable(true);
			Drawable dw_selector = getResources().getDrawable(R.drawable.tablerowselector);
			hlllayout.setBackground(dw_selector);		
		}
		hlllayout.setOnClickListener(new OnChooseItemClickListener());
		hlllayout.setOnLongClickListener(new OnChooseItemLongClickListener());
		//将此行添加到表格
		ll_linearLayout.addView(hlllayout);
		// The container therefore holds the header, its separator, then pairs of item row and
		// separator.
		ll_linearLayout.addView(getspaceview());		
	}
	//根据商品编码，获取列表中的对应商品项
	private ChooseItem getThisItem(String sgoodsnumber){
		// Linear scan comparing goods numbers; returns the first match, or null when none matches,
		// which callers treat as nothing to do.
		for (ChooseItem gitem : chooseItems){
			if (sgoodsnumber.compareTo(gitem.gooditem.number)==0)
				return gitem;
		}
		return null;
	}	
	//根据商品编码，获取列表中的对应商品索引
	private int getThisIndex(String sgoodsnumber){
		// Same scan as getThisItem but returns the position, or -1 when absent, so the long-press
		// handler can remove by index.
		for (int index=0;index<chooseItems.size();index++){
			if (sgoodsnumber.compareTo(chooseItems.get(index).gooditem.number)==0)
				return index;
		}
		return -1;
	}	
	//移除单项更新表格后续项
	private void updateTableWidgets(int thisindex){
		ChooseItem item=chooseItems.get(thisindex);
		View view_row = ll_linearLayout.findViewWithTag(item.gooditem.number);
		// The separator is removed first, at the row's index plus one, while the row is still
		// attached; after removing the row, indexOfChild would return -1.
		ll_linearLayout.removeViewAt(ll_linearLayout.indexOfChild(view_row)+1);	//行后的分隔线
		ll_linearLayout.removeView(view_row);
		chooseItems.remove(thisindex);
		//重新序号
		int index=thisindex;
		while (index<chooseItems.size()){
			ChooseItem tempitem=chooseItems.get(index);
			index++;
			view_row = ll_linearLayout.findViewWithTag(tempitem.gooditem.number);
			TextView tv_no=(TextView) view_row.findViewById(0);
			tv_no.setText(String.valueOf(index));
		}
		refreshTotal();
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.business_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishes without setResult, so the caller receives no saved bill.
				SaleBack.this.finish();
				break;
			case R.id.business_save_item:
				slotInputMoney();
				break;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	private void slotInputMoney()
	{
		// Checks run in order: at least one item, a selected customer, a selected account; a
		// spinner with an empty adapter reports position -1, which stops the save here.
		if (chooseItems.size() == 0) {
			Toast.makeText(this, "请选择至少一个商品", Toast.LENGTH_SHORT).show();
			return;
		}
		//读取客户
		Spinner spin_c=(Spinner) findViewById(R.id.sp_salecustomer);
		int index=spin_c.getSelectedItemPosition();	
		if (index<0){
			Toast.makeText(this, "请选择一个客户", Toast.LENGTH_SHORT).show();
			return;
		}				
		//读取选择的结算账户
		Spinner spin_a=(Spinner) findViewById(R.id.sp_settleaccount);
		index=spin_a.getSelectedItemPosition();	
		if (index<0){
			Toast.makeText(this, "请选择一个结算账户", Toast.LENGTH_SHORT).show();
			return;
		}	

		//计算总金额
		float goodsmoney=0;
		for (int n=0;n<chooseItems.size();n++){
			ChooseItem item=chooseItems.get(n);
			goodsmoney+=item.count*item.price;
		}
		// Same formula as refreshTotal: goods money 30, rebate 90 and discount 2 give 30*90/100-2
		// = 25.
		float money=goodsmoney*m_rebate/100-m_youhui;
		if (money<0){
			Toast.makeText(this, "金额必须大于等于0", Toast.LENGTH_SHORT).show();
			return;	
		}
		
		//弹出输入界面
		Intent intent = new Intent(SaleBack.this, InputMoneyDlg.class);
		// InputMoneyDlg runs under REQUEST_SELECT_GOODS; its confirmed amount returns with result
		// code 4099 and goes to slotSaveBusiness.
		intent.putExtra("money", money);
		startActivityForResult(intent, REQUEST_SELECT_GOODS);		
	}
	
	//插入商品到当前列表中
	private void InsertNewGoods(String sgoodsnumber){
		// A goods number that getGoodsItem cannot resolve is ignored silently. Goods already on
		// the bill gain one in count with count and amount cells updated; new goods get count 1
		// and the price for the current sale type.
		GoodsItem gitem=PlatformFunc.getGoodsItem(sgoodsnumber);
		if (gitem!=null) {
			ChooseItem findItem=getThisItem(sgoodsnumber);
			if (findItem!=null)
			{
				findItem.count+=1;
				View view_row = ll_linearLayout.findViewWithTag(findItem.gooditem.number);
				TextView tv_t=(TextView) view_row.findViewById(4);
				tv_t.setText(String.valueOf(findItem.count));
				TextView tv_m=(TextView) view_row.findViewById(6);
				tv_m.setText(GlobalVar.getF2(findItem.count*findItem.price));				
			}
			else
			{
				ChooseItem citem=new ChooseItem();
				citem.gooditem=gitem;
				citem.count=1;
				citem.price=(m_saletype==1) ? gitem.tradeprice : gitem.retailprice;
				citem.info="";
				// The row number is the list size plus one because the row is appended before the
				// item joins chooseItems.
				appendOnceToTable(new Object[] {chooseItems.size()+1, gitem.barcode, gitem.nameformatString(), gitem.unit, citem.count, citem.price, GlobalVar.getSmartF(citem.count*citem.price),citem.info},-1,Color.MAGENTA,gitem.number);
				chooseItems.add(citem);
			}	
			refreshTotal();
		}
	}

	//重载onActivityResult，处理商品选择、商品修改、条码扫描及收款返回的事件
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) 
	{
		// Branches match request code and result code together; any other pair, including
		// cancellations, only reaches super.
		if (requestCode == REQUEST_SELECT_GOODS && resultCode == 4097) {	
			InsertNewGoods(intent.getStringExtra("goodsnumber"));
		}
		else if (requestCode==REQUEST_SELECT_GOODS && resultCode==4098){
			// The edited copy is matched back by goods number and its count, price and info are
			// copied into the live entry, so the list keeps the same object at the same position.
			ChooseItem configitem=(ChooseItem)intent.getSerializableExtra("congitem");
			ChooseItem findItem=getThisItem(configitem.gooditem.number);
			if (findItem!=null){
				findItem.count=configitem.count;
				findItem.price=configitem.price;
				findItem.info=configitem.info;
				View view_row = ll_linearLayout.findViewWithTag(findItem.gooditem.number);
				TextView tv_t=(TextView) view_row.findViewById(4);
				tv_t.setText(String.valueOf(findItem.count));
				TextView tv_p=(TextView) view_row.findViewById(5);
				tv_p.setText(String.valueOf(findItem.price));
				TextView tv_m=(TextView) view_row.findViewById(6);
				tv_m.setText(GlobalVar.getSmartF(findItem.count*findItem.price));		
				TextView tv_info=(TextView) view_row.findViewById(7);
				tv_info.setText(findItem.info);				
				refreshTotal();
			}
		}
		else if (requestCode == 5380 && resultCode == RESULT_OK) {	
            // Scan results carry the barcode in the "result" extra; a barcode with no matching
            // goods shows a toast instead of adding a row.
            Bundle bundle = intent.getExtras();
            String barcode = bundle.getString("result");
            GoodsItem ginfo=PlatformFunc.getGoodsItemByBarcode(barcode);
            if (ginfo!=null)
            	InsertNewGoods(ginfo.number);
            else
            	Toast.makeText(SaleBack.this, "此商品不存在", Toast.LENGTH_SHORT).show();
		}
		else if (requestCode==REQUEST_SELECT_GOODS && resultCode==4099){
			// 0 is used when the extra is missing.
			float paymoney=intent.getFloatExtra("money",0);
			slotSaveBusiness(paymoney);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Snapshot of the saved bill: filled in slotSaveBusiness before the post, completed with the
	 * server's number and goods list on success, then printed and returned as the activity result.
	 */
	private SaleBillItem _okayItem=new SaleBillItem();
	//保存单据信息
	private void slotSaveBusiness(float paymoney)
	{
		//读取当前的销售类型
		int saletype=m_saletype;
		//读取客户
		Spinner spin_c=(Spinner) findViewById(R.id.sp_salecustomer);
		// Each guard checks only that the list is non-empty, giving "" otherwise; the selected
		// position indexes the same GlobalVar list that filled the spinner.
		String customernumber=(GlobalVar._customerItems.size()>0)?GlobalVar._customerItems.get(spin_c.getSelectedItemPosition()).number:"";
		
		//读取选择的结算账户
		Spinner spin_a=(Spinner) findViewById(R.id.sp_settleaccount);
		String settleaccountid=(GlobalVar._settleaccountslist.size()>0)?GlobalVar._settleaccountslist.get(spin_a.getSelectedItemPosition()).id:"";
		
		//读取营业员
		Spinner spin_w=(Spinner) findViewById(R.id.sp_workerman);
		String businessman=(GlobalVar._workerlist.size()>0)?GlobalVar._workerlist.get(spin_w.getSelectedItemPosition()).phone:"";
			
		//统计销售数据
		float goodscount=0, goodsmoney=0;
		String goodslist="";		
		// Builds one "number/count/price/info" entry per item joined by "//", e.g. goods A with
		// blank info and goods B with info x give "A/count/price/ //B/count/price/x"; blank info
		// becomes one space so every entry keeps a non-empty fourth field.
		for (int n=0;n<chooseItems.size();n++){
			ChooseItem item=chooseItems.get(n);
			float goodstotal=item.count*item.price;
			goodscount+=item.count;
			goodsmoney+=goodstotal;
			String sGInfo=GlobalVar.clearSpecialSymbols(item.info);
			if (sGInfo.length()==0) sGInfo=" ";
			if (n>0) goodslist+="//";
			goodslist+=item.gooditem.number + "/" + item.count + "/" + item.price + "/" + sGInfo;
		}
		
		//读取折扣
		int rebate=m_rebate;
		
		//读取优惠金额
		float youhui=m_youhui;
		
		// thisqianmoney is what remains after payment: needing 25 and paying 20 leaves 5, while
		// paying 30 gives -5.
		float needmoney=goodsmoney*rebate/100-youhui;
		float thisqianmoney=needmoney-paymoney;
		
		String strPutType="put-sale-back";
		// Editing posts change-sale-back with the old bill number appended as its own parameter;
		// new bills post put-sale-back.
		if (_updatebillitem!=null)
			strPutType="change-sale-back&number="+_updatebillitem.number;

		String sDatInfo=GlobalVar.clearSpecialSymbols(m_info);
		
		String sDateTime=btchoosetime.getText().toString().trim();
		
		// Only goodslist and info pass through GlobalVar.encodeUtf8; the other values are appended
		// as Java renders them.
		String postdata = "code="+strPutType+"&phone="+GlobalVar.current_phone
				+ "&customernumber="+customernumber
				+ "&workerid="+GlobalVar._staff_phone
				+ "&saletype="+saletype
				+ "&goodslist="+GlobalVar.encodeUtf8(goodslist)
				+ "&goodscount="+goodscount
				+ "&goodsmoney="+goodsmoney
				+ "&rebate="+rebate
				+ "&youhui="+youhui
				+ "&money="+needmoney
				+ "&paymoney="+paymoney
				+ "&thisqianmoney="+thisqianmoney
				+ "&settleaccountid="+settleaccountid
				+ "&info="+GlobalVar.encodeUtf8(sDatInfo)			
				+ "&businessman="+businessman
				+ "&dt="+sDateTime;
		
		// number and goodslist stay empty until the server reply fills them; paytype and state are
		// fixed at 0.
		_okayItem.number="";
		_okayItem.customernumber=customernumber;
		_okayItem.saletype=saletype;
		_okayItem.goodslist="";
		_okayItem.goodscount=goodscount;
		_okayItem.goodsmoney=goodsmoney;
		_okayItem.rebate=rebate;
		_okayItem.youhui=youhui;
		_okayItem.money=needmoney;
		_okayItem.paymoney=paymoney;
		_okayItem.thisqianmoney=thisqianmoney;
		_okayItem.paytype=0;
		_okayItem.settleaccountid=settleaccountid;
		_okayItem.dt=sDateTime;
		_okayItem.businessman=businessman;
		_okayItem.workerid=GlobalVar._staff_phone;
		_okayItem.state=0;
		_okayItem.info=sDatInfo;
		
		// The post runs off the main thread; the progress dialog, parsing and prompts happen in
		// onPreExecute and onPostExecute on the main thread.
		new SaveBusinessToServerTask().execute(postdata);					
	}
		
	//保存单据到服务器
	private class SaveBusinessToServerTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			ProgressDialogUtil.showProgressDialog(SaleBack.this, "正在保存单据，请稍候...");
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			// Returns the raw response text; null or empty text counts as failure in
			// onPostExecute.
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_sale_page, params[0]);
		}
		
		/**
		 * The dialog cannot be cancelled, so one button must be chosen and both end the activity
		 * through finishThisActivity; printing only queues the bill when GlobalVar.jabberserver
		 * returns a local queue.
		 */
		private void gotoPrintBill(){
			new AlertDialog.Builder(SaleBack.this).setTitle("打印单据?")
			.setPositiveButton("打印", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//此处放置打印单据程序
					PrintFuncSaleBill pfsb=new PrintFuncSaleBill(_okayItem,false);
		            LocalPrintQunueBt lpqbt=GlobalVar.jabberserver.getLocalQunueBT();
		            if (lpqbt!=null)
		            	lpqbt.addToQunue(pfsb);
		            //退出界面
		            finishThisActivity();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {		            	
					//退出界面
					finishThisActivity();
					}
				})
				.setCancelable(false).show();						
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			ProgressDialogUtil.dismiss();
			if (result!=null && result.length()>0){
				try {
					// The reply must be a JSON object with number, goodslist and nsbc strings; any
					// other shape throws, is reported as a failed save and leaves the activity
					// open for another try.
					JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
					String thisnumber=jsonObject.getString("number");
					String goodslistbusinessbill = jsonObject.getString("goodslist");
					String sNSBC=jsonObject.getString("nsbc");
					//修改最新商品编码					
					PlatformFunc.updateNsbcDatsToGoods(sNSBC);
					// The server's bill number and goods list complete the snapshot only after the
					// nsbc data has been applied to the goods.
					_okayItem.number=thisnumber;
					_okayItem.goodslist=goodslistbusinessbill;	

					gotoPrintBill();						
				} catch (Exception e) {
					Toast.makeText(SaleBack.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
				}			
			}
			else{
				Toast.makeText(SaleBack.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}
	}	
	
	//刷新总数、总额
	@SuppressLint("NewApi") 
	private void refreshTotal(){
		//计算销售单总金额
		float goodscount=0,goodsmoney=0;
		// Recomputed from chooseItems on every change; table cells are updated separately by the
		// callers.
		for (ChooseItem item : chooseItems){
			float goodstotal=item.count*item.price;
			goodscount+=item.count;
			goodsmoney+=goodstotal;
		}
		// Can be negative when the discount exceeds the rebated goods money; slotInputMoney blocks
		// saving in that case.
		float money=goodsmoney*m_rebate/100-m_youhui;
		
		TextView tv_t=(TextView) findViewById(R.id.tv_goodscount);
		tv_t.setText("商品数量:"+goodscount);
		TextView tv_m=(TextView) findViewById(R.id.tv_goodsmoney);
		tv_m.setText("商品金额:"+GlobalVar.getSmartF(goodsmoney));
		TextView tv_o=(TextView) findViewById(R.id.tv_business_money);
		tv_o.setText("金额:"+GlobalVar.getSmartF(money));		
	}
	
	//弹出对话框，修改折扣
	private void SetRebate(){
		// The three input dialogs share R.layout.inputdata and force the soft keyboard open; each
		// button closes it again through hideInputKeyboard.
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		final View dialogView = getLayoutInflater().inflate(R.layout.inputdata, null);
		final EditText et = (EditText)dialogView.findViewById(R.id.et_data);
		et.setFocusable(true);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);         
		et.setText(String.valueOf(m_rebate));
		et.setSelection(0,et.getText().length());
		et.setInputType(InputType.TYPE_CLASS_NUMBER);		
		
		new AlertDialog.Builder(this).setTitle("设置折扣率（输入1-100）").setView(dialogView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{				
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				hideInputKeyboard(dialogView);
				String sinrebate=et.getText().toString();
				if (sinrebate.length()>0) 
				{
					// Unparseable input, including numbers too large for int, leaves irebate at 0,
					// which fails the 1-100 check and shows the toast; empty input closes with no
					// change.
					int irebate=0;
					try {
						irebate=Integer.parseInt(sinrebate);
					} catch (NumberFormatException e) {
					}
					if (irebate>=1 && irebate<=100){
						m_rebate=irebate;
						refreshTotal();	//刷新总计ui	
						btsetrebate.setText(m_rebate+"%");
					}
					else{
						Toast.makeText(SaleBack.this, "请输入1-100的整数", Toast.LENGTH_LONG).show();
					}
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{				
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				hideInputKeyboard(dialogView);
			}
		})
		.setCancelable(false).show();			
	}
	
	//弹出对话框，优惠金额
	private void SetYouHui(){
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		final View dialogView = getLayoutInflater().inflate(R.layout.inputdata, null);
		final EditText et = (EditText)dialogView.findViewById(R.id.et_data);
		et.setFocusable(true);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);           
		et.setText(String.valueOf(m_youhui));
		et.setSelection(0,et.getText().length());		
		et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(this).setTitle("设置优惠金额").setView(dialogView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{				
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				hideInputKeyboard(dialogView);
				String sinyouhui=et.getText().toString();
				if (sinyouhui.length()>0) 
				{
					// Unparseable input returns silently and keeps the old discount; empty input
					// also changes nothing.
					float fyouhui;
					try {
						fyouhui=Float.parseFloat(sinyouhui);
					} catch (NumberFormatException e) {
						return;
					}
					m_youhui=fyouhui;
					refreshTotal();	//刷新总计ui	
					btsetyouhui.setText(GlobalVar.getSmartF(m_youhui)+"元");
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{				
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				hideInputKeyboard(dialogView);
			}
		})
		.setCancelable(false).show();			
	}
	
	//设置备注信息
	private void SetInformation(){
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		final View dialogView = getLayoutInflater().inflate(R.layout.inputdata, null);
		final EditText et = (EditText)dialogView.findViewById(R.id.et_data);
		et.setFocusable(true);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);         
		et.setText(m_info);
		et.setSelection(0,et.getText().length());
		et.setInputType(InputType.TYPE_CLASS_TEXT);		
		new AlertDialog.Builder(this).setTitle("设置备注信息").setView(dialogView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{				
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				hideInputKeyboard(dialogView);
				// Input is trimmed; an empty note is stored as "" and the button shows a
				// placeholder instead.
				String sinfo=et.getText().toString().trim();
				m_info=sinfo;
				btsetinfo.setText((m_info.length()==0) ? "无" : m_info);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{				
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				hideInputKeyboard(dialogView);
			}
		})
		.setCancelable(false).show();			
	}
	
	//关闭输入
	protected void hideInputKeyboard(View view){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	//条形码扫描相关处理
	private void startCapture() {
        // Scanning starts only when the permission check returns true; otherwise nothing more
        // happens here.
        if (DevicePermissionUtil.checkHadCameraPermission(this)) {
            gotoCapture();
        }
    }

	private void gotoCapture() {
        Intent intent = new Intent(SaleBack.this, CaptureActivity.class);
        intent.putExtra("title","扫一扫商品条码");
        // The scan result returns under request code 5380 and is handled in onActivityResult.
        startActivityForResult(intent, 5380);
    }
	
	//退出本界面
	private void finishThisActivity(){
		// Result code 4097 reports a new bill and 4098 an edited one; both carry the _okayItem
		// snapshot under "salebillitem".
		Intent intent = new Intent();
		intent.putExtra("salebillitem", _okayItem);
		if (_updatebillitem==null)
			setResult(4097, intent);
		else
			setResult(4098, intent);
		finish();
	}
}
