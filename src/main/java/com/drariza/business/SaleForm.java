/*
 * Builds and saves a sales bill screen: the user adds goods by picking from a list or scanning a
 * barcode, edits each line, sets sale type, customer, settle account, salesperson, date, rebate,
 * discount and note, then enters the paid amount and uploads the bill. chooseItems is the model,
 * and the table in ll_tablecontent mirrors it row by row, each row tagged with its goods number so
 * handlers can find it. Sub-screens share request code 4096 and are told apart by result code. A
 * successful upload fills _okayItem, offers to print it and returns it to the caller. If a bill is
 * passed in, the screen runs in edit mode.
 */
package com.drariza.business;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.drariza.dialog.SelectTimeUtil.OnSelectDtOnOkListener;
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

public class SaleForm extends Activity {
	
	private LinearLayout ll_linearLayout=null;
	private Button btsetrebate=null;
	private Button btsetyouhui=null;
	private Button btchoosetime = null;
	private Button btsetinfo=null;
	/**
	 * Chosen goods lines, in the same order as the data rows in the table, so list index i is
	 * shown with sequence number i+1.
	 */
	private  List<ChooseItem> chooseItems=new ArrayList<ChooseItem>();
	/**
	 * Position in the saletypes array; 1 prices lines at trade price, any other value at retail
	 * price.
	 */
	private int m_saletype=0;
	/**
	 * Rebate as a whole percent (1 to 100), applied to the goods total before the discount is
	 * subtracted.
	 */
	private int m_rebate=100;
	/**
	 * Flat discount subtracted after the rebate; for example, goods 25 with rebate 90 and discount
	 * 2.5 give 25*90/100-2.5 = 20.
	 */
	private float m_youhui=0;
	private String m_info="";
	/**
	 * Layout weights for the eight table columns (sequence, barcode, name/spec, unit, count,
	 * price, amount, note); a row may have at most eight cells.
	 */
	private final Integer[] TBWIDTH=new Integer[]{100,170,250,120,120,120,150,120};
	/**
	 * Non-null only when an existing bill was passed in; this switches the screen to edit mode.
	 */
	private SaleBillItem _updatebillitem=null;
	/**
	 * Bill built at save time and completed from the server reply; this is the object printed and
	 * returned to the caller.
	 */
	private SaleBillItem _okayItem=new SaleBillItem();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_salebill);
        setTitle("销售单");
        //切换返回按钮显示
        ActionBar mActionBar = getActionBar();
        // XOR flips the DISPLAY_HOME_AS_UP bit of the current options, and the mask limits the
        // change to that bit, so the up arrow shows whenever it was off.
        mActionBar.setDisplayOptions(mActionBar.getDisplayOptions()
        ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        ll_linearLayout=(LinearLayout) findViewById(R.id.ll_tablecontent);
        Button btselectgoods=(Button) findViewById(R.id.bt_selectgoods);
        btselectgoods.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(SaleForm.this,GoodsSelecter.class);
				// GoodsSelecter answers with result code 4097 and a goods number, handled in
				// onActivityResult.
				startActivityForResult(it, 4096);
			}
		});
        Button btscanbracode=(Button) findViewById(R.id.bt_scanbarcode);
        btscanbracode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCapture();
			}
		});
        btsetrebate=(Button) findViewById(R.id.bt_setrebet);
        btsetrebate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetRebate();
			}
		});
        btsetyouhui=(Button) findViewById(R.id.bt_setyouhui);
        btsetyouhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetYouHui();
			}
		});
    	btchoosetime=(Button) findViewById(R.id.btn_choosetime);
    	// The bill time starts as the current time. The picker below replaces it with "date time",
    	// and that button text is what gets uploaded as dt.
    	btchoosetime.setText(GlobalVar.getCurrentTime());
    	btchoosetime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTimeUtil selecttime=new SelectTimeUtil();
				selecttime.setSelectDtOnOkListener(new OnSelectDtOnOkListener() {					
					@Override
					public void onSelectedReturn(String date, String time) {
						btchoosetime.setText(date+" "+time);
					}
				});
				selecttime.PopUpDlg(SaleForm.this);
			}
		});
    	btsetinfo=(Button) findViewById(R.id.bt_setinfo);
    	btsetinfo.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				SetInformation();
			}
		});
    	// The spinners and the header row must exist before loadBill, which selects spinner
    	// entries and appends data rows below the header.
    	initSaleTypeList();
    	initCustomerList();
    	initWorkerList();
    	initSettleAccountList();
    	showBusinessItems();
    	// Edit mode: the caller passes the bill to change, and its fields replace the defaults set
    	// above.
    	_updatebillitem=(SaleBillItem) getIntent().getSerializableExtra("salebillitem");
    	if(_updatebillitem!=null){
    		getActionBar().setSubtitle("销售单 [修改:"+_updatebillitem.number+"]");
    		loadBill();
    	}
	}
	/**
	 * Copies an existing bill into the form: spinner positions, rebate, discount, note, time, and
	 * one table row plus one chooseItems entry for each decoded goods line. The result is the same
	 * state as if the user had entered them.
	 */
	private void loadBill(){
		//加载基础列表数据
		Spinner sp;
		sp=(Spinner) findViewById(R.id.sp_saletype);
		sp.setSelection(_updatebillitem.saletype);
		// The sale-type listener returns early when the position equals m_saletype, so setting it
		// here keeps the bill's saved unit prices instead of repricing them.
		m_saletype=_updatebillitem.saletype;
		sp=(Spinner) findViewById(R.id.sp_salecustomer);
		// Selects the entry whose key matches the bill. If several match, the last wins; if none
		// match, the spinner keeps its default position.
		for(int i=0;i<GlobalVar._customerItems.size();i++)
			if(GlobalVar._customerItems.get(i).number.compareTo(_updatebillitem.customernumber)==0)
				sp.setSelection(i);
		sp=(Spinner) findViewById(R.id.sp_settleaccount);
		for(int i=0;i<GlobalVar._settleaccountslist.size();i++)
			if(GlobalVar._settleaccountslist.get(i).id.compareTo(_updatebillitem.settleaccountid)==0)
				sp.setSelection(i);
		sp=(Spinner) findViewById(R.id.sp_workerman);
		for(int i=0;i<GlobalVar._workerlist.size();i++)
			if(GlobalVar._workerlist.get(i).phone.compareTo(_updatebillitem.businessman)==0)
				sp.setSelection(i);
		//店主和ID不需要更新
		//编辑框类数据
		m_rebate=_updatebillitem.rebate;
		btsetrebate.setText(m_rebate+"%");
		m_youhui=_updatebillitem.youhui;
		btsetyouhui.setText(GlobalVar.getSmartF(m_youhui)+"元");
		m_info=_updatebillitem.info;
		// An empty note is shown as "无" on the button, while m_info stays empty.
		btsetinfo.setText(m_info.length()==0?"无":m_info);
		btchoosetime.setText(_updatebillitem.dt);
		//表格
		List<ChooseItem> listitems=PlatformFunc.decodeGoodsFromString(_updatebillitem.goodslist);
		for(int i=0;i<listitems.size();i++){
			ChooseItem citem=listitems.get(i);
			appendOnceToTable(new Object[]{i+1,//序号 
					citem.gooditem.barcode,//条码 
					citem.gooditem.nameformatString(),//商品名称/规格 
					citem.gooditem.unit,//单位
					citem.count,//数量
					citem.price,//单价
					GlobalVar.getSmartF(citem.count*citem.price),//金额
					citem.info},Color.WHITE,Color.MAGENTA,citem.gooditem.number);
			this.chooseItems.add(citem);
		}
		//刷新显示合计
		refreshTotal();
	}
	/**
	 * Fills the sale-type spinner from resources. Changing the type reprices every line, in
	 * chooseItems and in the matching row cells, then recomputes the totals.
	 */
	private void initSaleTypeList(){
		String[] sts=getResources().getStringArray(R.array.saletypes);
		ArrayAdapter<String> mAdapter=new ArrayAdapter<String>(SaleForm.this,
	                android.R.layout.simple_spinner_item, sts);
	        // 下拉样式
	        mAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
	     // 绑定 Adapter到控件
	        Spinner mSpinner=(Spinner) findViewById(R.id.sp_saletype);
	        mSpinner.setAdapter(mAdapter);
	        mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {                          
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position,
	                    long id) {                                   
	                // Also stops the first automatic selection callback from repricing lines when
	                // the position has not changed.
	                if(position==m_saletype) return;	//未改变销售类型(如载入的单据), 保持原单价
	                m_saletype=position;
	                //更新所有单价
	                for(int i=0;i<chooseItems.size();i++){
	                	ChooseItem ci=chooseItems.get(i);
	                	// Any manual price set through the line dialog is overwritten here by the
	                	// goods' list price for the new type.
	                	ci.price=(m_saletype==1)?ci.gooditem.tradeprice:ci.gooditem.retailprice;
	                	//同步更新表格对应View的数据
	                	View v=ll_linearLayout.findViewWithTag(ci.gooditem.number);
	                	((TextView)v.findViewById(5)).setText(String.valueOf(ci.price));
	                	((TextView)v.findViewById(6)).setText(GlobalVar.getSmartF(ci.count*ci.price));
	                }
	                refreshTotal();
	            }                                                           
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }                                                           
	        });		
	}
	private void initCustomerList(){
		// Labels read "number name". Positions match GlobalVar._customerItems, which is what
		// slotSaveBusiness and loadBill rely on.
		String[] customersstr=new String[GlobalVar._customerItems.size()];
		for(int i=0;i<GlobalVar._customerItems.size();i++){
			String custsi=GlobalVar._customerItems.get(i).number+" "+GlobalVar._customerItems.get(i).name;
			customersstr[i]=custsi;
		}
		    // 建立Adapter并且绑定数据源
	        ArrayAdapter<String> mAdapter=new ArrayAdapter<String>(SaleForm.this,
	                android.R.layout.simple_spinner_item, customersstr);
	        // 下拉样式
	        mAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
	     // 绑定 Adapter到控件
	        Spinner mSpinner=(Spinner) findViewById(R.id.sp_salecustomer);
	        mSpinner.setAdapter(mAdapter);		
	}
	private void initWorkerList(){
		// 建立Adapter并且绑定数据源
        String[] itemsstr=new String[GlobalVar._workerlist.size()];
        for(int i=0;i<GlobalVar._workerlist.size();i++)
        	itemsstr[i]=GlobalVar._workerlist.get(i).name;
        ArrayAdapter<String> mAdapter=new ArrayAdapter<String>(SaleForm.this,
                android.R.layout.simple_spinner_item, itemsstr);
        // 下拉样式
        mAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
     // 绑定 Adapter到控件
        Spinner mSpinner=(Spinner) findViewById(R.id.sp_workerman);
        mSpinner.setAdapter(mAdapter);
	}
	private void initSettleAccountList(){
		// 建立Adapter并且绑定数据源
       String[] itemsstr=new String[GlobalVar._settleaccountslist.size()];
       for(int i=0;i<GlobalVar._settleaccountslist.size();i++)
       	itemsstr[i]=GlobalVar._settleaccountslist.get(i).name;
       ArrayAdapter<String> mAdapter=new ArrayAdapter<String>(SaleForm.this,
    		   android.R.layout.simple_spinner_item, itemsstr);
       // 下拉样式
       mAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
       // 绑定 Adapter到控件
       Spinner mSpinner=(Spinner) findViewById(R.id.sp_settleaccount);
       mSpinner.setAdapter(mAdapter);
	}
	private void showBusinessItems(){
		// Clears the table and adds only the header row. The header's tag is empty, so it is not
		// made clickable, and its clicks find no matching line.
		ll_linearLayout.removeAllViews();
		appendOnceToTable(new Object[]{"序号","条形码","商品名称/规格","单位","数量","单价","金额","备注"},getResources().getColor(R.color.steelblue),Color.WHITE,"");
	}
	/**
	 * Builds one table cell. The view id is the column index, so later code can reach a row's cell
	 * with findViewById(column).
	 */
	private View createonceview(int id,String val,int width,int textcolor){
		TextView tv=new TextView(this);
		tv.setId(id);
		tv.setText(val);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(14);
		// Passing white means "keep the default text colour"; only other colours are applied.
		if(textcolor!=Color.WHITE)
			tv.setTextColor(textcolor);
		// Zero width plus a weight makes columns share the row width in the ratio of TBWIDTH, for
		// example 100 against 170 for the first two columns.
		LayoutParams lp=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,width);
		tv.setLayoutParams(lp);
		return tv;
	}
	/**
	 * One-pixel horizontal rule added after every row; updateTableWidgets relies on it sitting
	 * directly after its row.
	 */
	private View getspaceview(){
		View v=new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		v.setLayoutParams(lp);
		return v;
	}
	/**
	 * One-pixel vertical rule placed between adjacent cells, but not after the last one.
	 */
	private View getlineview(){
		View v=new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		LayoutParams lp=new LayoutParams(1, LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		return v;
	}
	/**
	 * Appends one row and its following separator to the table. data[i] fills column i with weight
	 * TBWIDTH[i], and tag is the goods number, or empty for the header.
	 */
	private void appendOnceToTable(Object[] data,int rowcolor,int textcolor,String tag){
		LinearLayout tbll=new LinearLayout(this);
		tbll.setOrientation(LinearLayout.HORIZONTAL);
		tbll.setGravity(Gravity.CENTER_VERTICAL);
		if(rowcolor!=Color.WHITE)
			tbll.setBackgroundColor(rowcolor);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tbll.setLayoutParams(lp);
		tbll.setPadding(0, 5, 0, 5);
		for(int i=0;i<data.length;i++){
			tbll.addView(createonceview(i,data[i].toString(),TBWIDTH[i],textcolor));
			if(i<data.length-1)
				tbll.addView(getlineview());
		}
		tbll.setTag(tag);
		// Only data rows get the selector background and click feedback. White rowcolor likewise
		// means no background is set.
		if(tag!=""){
			tbll.setClickable(true);
			tbll.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
		}
		// Both listeners read the row tag: a tap opens the line editor and a long press offers
		// removal.
		tbll.setOnClickListener(new OnChooseItemClickListener());
		tbll.setOnLongClickListener(new OnChooseItemLongClickListener());
		ll_linearLayout.addView(tbll);
		ll_linearLayout.addView(getspaceview());
	}
	/**
	 * Linear search by goods number; it returns the first matching line, or null when the number
	 * is not in the bill.
	 */
	private  ChooseItem getThisItem(String number){
		for(ChooseItem i:chooseItems)
			if(number.compareTo(i.gooditem.number)==0)
				return i;
		return null;
	}
	/**
	 * Same search as getThisItem but returns the list index, or -1 when absent, for callers that
	 * need the position.
	 */
	private  int getThisIndex(String number){
		for(int i=0;i<chooseItems.size();i++)
			if(number.compareTo(chooseItems.get(i).gooditem.number)==0)
				return i;
		return -1;
	}
	/**
	 * Removes line idx from the table and the model, then renumbers the following rows so sequence
	 * numbers stay contiguous, and refreshes the totals.
	 */
	private void updateTableWidgets(int idx){
		ChooseItem item=chooseItems.get(idx);
		View v_item=ll_linearLayout.findViewWithTag(item.gooditem.number);
		// The separator index is taken while the row is still present, so it must be removed
		// before the row itself.
		ll_linearLayout.removeViewAt(ll_linearLayout.indexOfChild(v_item)+1);//行后的分隔线
		ll_linearLayout.removeView(v_item);
		chooseItems.remove(idx);
		// Rows after the removed one shift up by one; list index i is written back as sequence i+1
		// into cell 0.
		for(int i=idx;i<chooseItems.size();i++){
			ChooseItem itemi=chooseItems.get(i);
			//找到项view以后，更新序号值
			View vi=ll_linearLayout.findViewWithTag(itemi.gooditem.number);
			TextView tvseq=(TextView) vi.findViewById(0);
			tvseq.setText(String.valueOf(i+1));
		}
		refreshTotal();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.business_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Home closes the form without saving; the save item starts the payment step and does not save
	 * directly.
	 */
	public boolean onOptionsItemSelected(MenuItem mi){
		switch(mi.getItemId()){
		case android.R.id.home:
			this.finish();
			break;
		case R.id.business_save_item:
			slotInputMoney();
			break;
		}
		return super.onOptionsItemSelected(mi);
	}
	/**
	 * Validates the bill, then opens InputMoneyDlg with the amount due. The dialog's result 4099
	 * carries the paid amount into slotSaveBusiness.
	 */
	private void slotInputMoney(){
		//查看当前表格中是否有商品项目
		if(chooseItems.size()==0){
			Toast.makeText(this, "请选择至少一个商品", Toast.LENGTH_SHORT).show();
			return;
		}
		//判断必须选择客户和结算账户
		Spinner mSpinner;
		mSpinner=(Spinner) findViewById(R.id.sp_salecustomer);
		// A position below zero means the spinner has no selection, for example when its list is
		// empty.
		if(mSpinner.getSelectedItemPosition()<0){
			Toast.makeText(this, "请选择一个客户", Toast.LENGTH_SHORT).show();
			return;
		}
		mSpinner=(Spinner) findViewById(R.id.sp_settleaccount);
		if(mSpinner.getSelectedItemPosition()<0){
			Toast.makeText(this, "请选择一个结算账户", Toast.LENGTH_SHORT).show();
			return;
		}
		float money=0;
		for(int i=0;i<chooseItems.size();i++){
			ChooseItem ci=chooseItems.get(i);
			money+=ci.count*ci.price;
		}
		//考虑折扣和优惠
		money=money*m_rebate/100-m_youhui;
		if(money<0){
			Toast.makeText(this, "金额必须大于等于0", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent it=new Intent(this,InputMoneyDlg.class);
		it.putExtra("money", money);
		startActivityForResult(it, 4096);
	}
	/**
	 * Adds one unit of a goods item. An existing line gets its count raised, and a new line starts
	 * with count 1 at the price for the current sale type. Numbers that PlatformFunc cannot
	 * resolve are ignored with no message.
	 */
	private void InsertNewGoods(String number){
		GoodsItem gi=PlatformFunc.getGoodsItem(number);
		if(gi!=null){
			ChooseItem ci=getThisItem(number); 
			if(ci!=null){
				// Repeated picks or scans of the same goods raise the count instead of adding a
				// duplicate row, so each goods number appears in at most one row.
				ci.count+=1;
				//找到项view以后，更新数量和金额项目即可
				View vi=ll_linearLayout.findViewWithTag(ci.gooditem.number);
				TextView tvcount=(TextView) vi.findViewById(4);
				tvcount.setText(String.valueOf(ci.count));
				TextView tvmoney=(TextView) vi.findViewById(6);
				tvmoney.setText(GlobalVar.getF2(ci.count*ci.price));
			}else{
				ChooseItem item=new ChooseItem();
				item.gooditem=gi;
				item.count=1;
				item.price=(m_saletype==1)?gi.tradeprice:gi.retailprice;
				item.info="";
				// The new row's sequence is taken before the item is added to chooseItems, so a
				// bill with three lines numbers the fourth row 4.
				appendOnceToTable(new Object[]{1+chooseItems.size(),
						gi.barcode,//条码
						gi.nameformatString(),//名称规格
						gi.unit,//单位
						item.count,//数量
						item.price,//单价
						GlobalVar.getSmartF(item.count*item.price),//金额
						item.info},//备注
						Color.WHITE,Color.MAGENTA,gi.number);
				chooseItems.add(item);
			}
			refreshTotal();
		}		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 4096 is shared by three sub-screens; result 4097 brings a goods number, 4098 an
		// edited line, 4099 the paid amount.
		if(requestCode==4096&&resultCode==4097){
			String selectnumber=data.getStringExtra("goodsnumber");
			InsertNewGoods(selectnumber);
		}else if(requestCode==4096&&resultCode==4098){
			// The edited line comes back as a separate object, so its values are copied into the
			// existing line matched by goods number, and cells 4 to 7 are updated.
			ChooseItem citem=(ChooseItem) data.getSerializableExtra("congitem");
			ChooseItem item=getThisItem(citem.gooditem.number);
			if(item!=null){
				item.count=citem.count;
				item.price=citem.price;
				item.info=citem.info;
				//找到项view以后，更新数量和金额项目即可
				View vi=ll_linearLayout.findViewWithTag(item.gooditem.number);
				//--更新数量--
				TextView tvcount=(TextView) vi.findViewById(4);
				tvcount.setText(String.valueOf(item.count));
				//--更新单价--
				TextView tvprice=(TextView) vi.findViewById(5);
				tvprice.setText(String.valueOf(item.price));
				//--更新金额--
				TextView tvmoney=(TextView) vi.findViewById(6);
				tvmoney.setText(GlobalVar.getSmartF(item.count*item.price));
				//--备注信息
				TextView tvinfo=(TextView) vi.findViewById(7);
				tvinfo.setText(item.info);
				//-----更新总表格的商品数量，原金额，优惠后实收等
				refreshTotal();
			}
		}else if(requestCode==5380&&resultCode==Activity.RESULT_OK){
			Bundle bd=data.getExtras();
			String scanresult=bd.getString("result");
			GoodsItem gi=PlatformFunc.getGoodsItemByBarcode(scanresult);
			if(gi!=null){
				InsertNewGoods(gi.number);
			}else{
				Toast.makeText(this, "此商品不存在", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode==4096&&resultCode==4099){
			float pmoney=data.getFloatExtra("money", 0);
			slotSaveBusiness(pmoney);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Recomputes the three footer figures from chooseItems: total count, the pre-rebate goods
	 * amount, and the amount after rebate and discount.
	 */
	private void refreshTotal(){
		float thismoney=0;
		float sigcount=0;
		for(int i=0;i<chooseItems.size();i++){
			ChooseItem ci=chooseItems.get(i);
			float realmoney=ci.count*ci.price;
			sigcount+=ci.count;
			thismoney+=realmoney;
		}
		//考虑折扣和优惠
		float realallmoney=thismoney*m_rebate/100-m_youhui;
		((TextView)findViewById(R.id.tv_goodscount)).setText("商品数量:"+(sigcount));
		((TextView)findViewById(R.id.tv_goodsmoney)).setText("商品金额:"+GlobalVar.getSmartF(thismoney));
		((TextView)findViewById(R.id.tv_business_money)).setText("金额:"+GlobalVar.getSmartF(realallmoney));
	}
	/**
	 * Opens SaleConfigDlg with the tapped line; the edited copy returns with result code 4098.
	 */
	private class OnChooseItemClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			String number=v.getTag().toString();
			ChooseItem citem=getThisItem(number);
			if(citem!=null){
				Intent it=new Intent(SaleForm.this,SaleConfigDlg.class);
				it.putExtra("congitem", citem);
				startActivityForResult(it, 4096);
			}
		}		
	}
	/**
	 * Long press asks for confirmation before removing the line; returning true consumes the press
	 * so no click follows.
	 */
	private class OnChooseItemLongClickListener implements OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			String number=v.getTag().toString();
			final int thisidx=getThisIndex(number);
			if(thisidx!=-1){
				final ChooseItem ci=chooseItems.get(thisidx);
				new AlertDialog.Builder(SaleForm.this)
				.setTitle("是否移除 ["+ci.gooditem.name+"] ?")
                .setPositiveButton(R.string.remove, 
                		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        	// thisidx was looked up when the dialog opened, so removal uses that
                        	// position in chooseItems.
                        	updateTableWidgets(thisidx);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
			}							
			return true;
		}		
	}
	
	//-----------------------保存记录到服务器----------------------------
	private void slotSaveBusiness(float paymoney){
		// Gathers the form into a query string and a SaleBillItem, then starts the upload. Spinner
		// positions are read as indexes into the same GlobalVar lists that filled them.
		String customernumber="",settleaccountid="",goodslist="",businessman="";
		//销售类型
		int saletype=m_saletype;
		//客户
		Spinner spinner=(Spinner) findViewById(R.id.sp_salecustomer);
		// An empty list leaves the field as an empty string instead of reading a position from it.
		if(GlobalVar._customerItems.size()>0)
			customernumber=GlobalVar._customerItems.get(spinner.getSelectedItemPosition()).number;
		//结算账户
		spinner=(Spinner) findViewById(R.id.sp_settleaccount);
		if(GlobalVar._settleaccountslist.size()>0)
			settleaccountid=GlobalVar._settleaccountslist.get(spinner.getSelectedItemPosition()).id;
		//店主
		spinner=(Spinner) findViewById(R.id.sp_workerman);
		if(GlobalVar._workerlist.size()>0)
			businessman=GlobalVar._workerlist.get(spinner.getSelectedItemPosition()).phone;
		//商品详表数据+商品总数量
		String goodslist_content="";
		float allcount=0,allmoney=0;
		for(int i=0;i<chooseItems.size();i++){
			ChooseItem ci=chooseItems.get(i);
			float realmoney=ci.count*ci.price;
			allcount+=ci.count;
			allmoney+=realmoney;
			String cleaninfo=GlobalVar.clearSpecialSymbols(ci.info);
			cleaninfo=(cleaninfo.length()==0)?" ":cleaninfo;
			//拼装详表
			goodslist_content+=((i>0)?"//":"")+
					ci.gooditem.number+"/"+
					ci.count+"/"+
					ci.price+"/"+
					cleaninfo;
		}
		goodslist=goodslist_content;
		//商品金额，原价格
		float goodsmoney=allmoney;//商品金额
		//折扣
		int rebate=m_rebate;
		//优惠
		float youhui=m_youhui;
		//金额
		float money=allmoney*rebate/100-youhui;
		//本单欠款
		float thisqianmoney=money-paymoney;
		String infostr=GlobalVar.clearSpecialSymbols(m_info);
		//时间日期
		String dt=btchoosetime.getText().toString().trim();
		//上传到服务器
		String url="code=put-sale-bill";
		// New bills use put-sale-bill; edits use change-sale-bill and name the bill being
		// replaced.
		if(_updatebillitem!=null)
			url="code=change-sale-bill&number="+_updatebillitem.number;
		url+="&"+
				"phone="+GlobalVar.current_phone+"&"+
				"customernumber="+customernumber+"&"+
				"workerid="+GlobalVar._staff_phone+"&"+
				"saletype="+saletype+"&"+
				"goodslist="+GlobalVar.encodeUtf8(goodslist)+"&"+
				"goodscount="+allcount+"&"+
				"goodsmoney="+goodsmoney+"&"+
				"rebate="+rebate+"&"+
				"youhui="+youhui+"&"+
				"money="+money+"&"+
				"paymoney="+paymoney+"&"+
				"thisqianmoney="+thisqianmoney+"&"+
				"settleaccountid="+settleaccountid+"&"+
				"info="+GlobalVar.encodeUtf8(infostr)+"&"+
				"businessman="+businessman+"&"+
				"dt="+dt;
		// Number and goods list are left empty here and filled from the server reply in
		// onPostExecute before the bill is printed or returned.
		_okayItem.number="";//操作成功后填写
		_okayItem.customernumber=customernumber;
		_okayItem.saletype=saletype;
		_okayItem.goodslist="";//操作成功后填写
		_okayItem.goodscount=allcount;
		_okayItem.goodsmoney=allmoney;
		_okayItem.rebate=rebate;
		_okayItem.youhui=youhui;
		_okayItem.money=money;
		_okayItem.paymoney=paymoney;
		_okayItem.thisqianmoney=thisqianmoney;
		_okayItem.paytype=0;
		_okayItem.settleaccountid=settleaccountid;
		_okayItem.dt=dt;
		_okayItem.businessman=businessman;
		_okayItem.workerid=GlobalVar._staff_phone;
		_okayItem.state=0;
		_okayItem.info=infostr;
		// The upload runs off the main thread; everything after it happens in onPostExecute.
		new SaveBusinessToServerTask().execute(url);
	}
	
	/**
	 * Posts the bill while a progress dialog shows. On a valid reply it updates the local goods
	 * cache, completes _okayItem and offers printing; otherwise it shows a failure toast and the
	 * form stays open.
	 */
	private class SaveBusinessToServerTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SaleForm.this, "正在保存单据，请稍候...");
		}
		/**
		 * Either button closes the form with the saved bill. The dialog cannot be dismissed any
		 * other way, so finishThisActivity always runs.
		 */
		private void gotoPrintBill(){
			new AlertDialog.Builder(SaleForm.this)
			.setTitle("打印单据?")
            .setPositiveButton("打印", 
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	PrintFuncSaleBill pfsb=new PrintFuncSaleBill(_okayItem,true);
                	// Printing is only queued when a local print queue exists; the form closes
                	// either way.
                	LocalPrintQunueBt localpqbt=GlobalVar.jabberserver.getLocalQunueBT();
                	if(localpqbt!=null)
                		localpqbt.addToQunue(pfsb);
                	finishThisActivity();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishThisActivity();					
				}
			})
            .setCancelable(false)
            .show();
		}
		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if(result!=null&&result.length()>0){
				try{
					// The reply must be a JSON object with number, goodslist and nsbc. A missing
					// key or a non-object reply throws and ends in the failure toast.
					JSONObject jsonallobj=(JSONObject) new JSONTokener(result).nextValue();
					//分析返回json数据查看，是否操作成功
					String number=jsonallobj.getString("number");
					String goodslist=jsonallobj.getString("goodslist");
					//根据返回数据更新本地商品缓存
					String nsbc_dats=jsonallobj.getString("nsbc");
					PlatformFunc.updateNsbcDatsToGoods(nsbc_dats);
					//填写返回的：number,goodslist
					_okayItem.number=number;
					_okayItem.goodslist=goodslist;
					//打印单据
					gotoPrintBill();
				}catch(Exception ex){
					Toast.makeText(SaleForm.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(SaleForm.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the query string built in slotSaveBusiness, sent to the sale page
			// address.
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_sale_page, params[0]);												
		}
	}
	/**
	 * Returns the saved bill to the caller with result 4097 for a new bill or 4098 for an edited
	 * one, then closes.
	 */
	private void finishThisActivity(){
		Intent it=new Intent();
		it.putExtra("salebillitem", _okayItem);
		if(_updatebillitem==null)
			setResult(4097, it);
		else
			setResult(4098, it);
		finish();
	}
	
	//---------------------修改折扣率和优惠金额------------------------
	private void SetRebate(){
		// Prompts for a rebate percent. Only whole numbers from 1 to 100 are accepted, and empty
		// input changes nothing.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    View tableOneView = getLayoutInflater().inflate(R.layout.inputdata, null);
	    
	    final EditText et=(EditText) tableOneView.findViewById(R.id.et_data);    
	    et.setFocusable(true);              
	    imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	    // The keyboard is forced open so typing can start at once; each dialog button hides it
	    // again through hideInputKeyboard.
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	    et.setText(String.valueOf(m_rebate));
	    et.setSelection(0,et.getText().length());
	    et.setInputType(InputType.TYPE_CLASS_NUMBER);

	    new AlertDialog.Builder(this)
	    .setTitle("设置折扣率（输入1-100）")
	    .setView(tableOneView)
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {					
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	hideInputKeyboard(tableOneView);
	        	String thisdata=et.getText().toString();
	        	if(thisdata.length()>0){
	        		// Text that does not parse leaves 0, which fails the range check below, so the
	        		// user gets the same message as for an out-of-range value.
	        		int irebate=0;
	        		try{
	        			irebate=Integer.parseInt(thisdata);
	        		}catch(NumberFormatException e){}
	        		if(irebate<1||irebate>100){
	        			Toast.makeText(SaleForm.this, "请输入1-100的整数", Toast.LENGTH_LONG).show();
	        		}else{
	        			m_rebate=irebate;
	        			refreshTotal();
	        			btsetrebate.setText(m_rebate+"%");
	        		}
	        	}
	            }
	       })
	       .setNegativeButton("取消", new DialogInterface.OnClickListener() {				
	    	   @Override
	    	   public void onClick(DialogInterface dialog, int which) {
	    		   hideInputKeyboard(tableOneView);
	    	   }
	       }).setCancelable(false)
	       .show();
	}
	/**
	 * Prompts for the flat discount. Any value that parses as a float is accepted and the totals
	 * are refreshed; text that does not parse closes the dialog with no change.
	 */
	private void SetYouHui(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    View tableOneView = getLayoutInflater().inflate(R.layout.inputdata, null);
	    
	    final EditText et=(EditText) tableOneView.findViewById(R.id.et_data);    
	    et.setFocusable(true);              
	    imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	    et.setText(String.valueOf(m_youhui));
	    et.setSelection(0,et.getText().length());
	    et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

	    new AlertDialog.Builder(this)
	    .setTitle("设置优惠金额")
	    .setView(tableOneView)
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {					
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	hideInputKeyboard(tableOneView);
	        	String thisdata=et.getText().toString();
	        	if(thisdata.length()>0){
	        		float fyouhui;
	        		try{
	        			fyouhui=Float.parseFloat(thisdata);
	        		}catch(NumberFormatException e){
	        			return;
	        		}
	        		m_youhui=fyouhui;
	        		refreshTotal();
	        		btsetyouhui.setText(GlobalVar.getSmartF(fyouhui)+"元");
	        	}
	            }
	       })
	       .setNegativeButton("取消", new DialogInterface.OnClickListener() {				
	    	   @Override
	    	   public void onClick(DialogInterface dialog, int which) {
	    		   hideInputKeyboard(tableOneView);
	    	   }
	       }).setCancelable(false)
	       .show();
	}
	/**
	 * Prompts for the bill note. The trimmed text replaces m_info even when empty, and the button
	 * shows "无" for an empty note.
	 */
	private void SetInformation(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    View tableOneView = getLayoutInflater().inflate(R.layout.inputdata, null);
	    
	    final EditText et=(EditText) tableOneView.findViewById(R.id.et_data);    
	    et.setFocusable(true);              
	    imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	    et.setText(m_info);
	    et.setSelection(0,et.getText().length());
	    et.setInputType(InputType.TYPE_CLASS_TEXT);

	    new AlertDialog.Builder(this)
	    .setTitle("设置备注信息")
	    .setView(tableOneView)
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {					
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	hideInputKeyboard(tableOneView);
	        	String thisinfo=et.getText().toString().trim();
        		m_info=thisinfo;
        		btsetinfo.setText(thisinfo.length()==0?"无":thisinfo);
	            }
	       })
	       .setNegativeButton("取消", new DialogInterface.OnClickListener() {				
	    	   @Override
	    	   public void onClick(DialogInterface dialog, int which) {
	    		   hideInputKeyboard(tableOneView);
	    	   }
	       }).setCancelable(false)
	       .show();
	}
	/**
	 * Hides the soft keyboard opened for the dialog, using the window token of the dialog's
	 * content view.
	 */
	protected void hideInputKeyboard(View v){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
	}
	
	/**
	 * The scanner opens only when DevicePermissionUtil reports the camera permission; otherwise
	 * nothing starts here.
	 */
	private void startCapture(){
		if(DevicePermissionUtil.checkHadCameraPermission(this))
			gotoCapture();
	}
	private void gotoCapture(){
		Intent mintent=new Intent(SaleForm.this,CaptureActivity.class);
		mintent.putExtra("title", "扫一扫商品条码");
		// Request code 5380 routes the scanned barcode to the scan branch of onActivityResult.
		startActivityForResult(mintent, 5380);		
	}

}
