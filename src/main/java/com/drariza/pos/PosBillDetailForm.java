/*
 * Shows one POS bill passed in the launching intent under "billitem": a text summary built from
 * the bill's fields, then a table of its goods decoded from the bill's goods list. onCreate reads
 * the bill and then fills the views, finishing at once if no bill was passed. Each table row is a
 * horizontal LinearLayout built by appendOnceToTable, which also keeps the row in printdatas. The
 * options menu offers going back and queueing the bill on the Bluetooth print queue when one
 * exists.
 */
package com.drariza.pos;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncPosBill;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosItem;

import java.util.ArrayList;
import java.util.List;

public class PosBillDetailForm extends Activity {
	private TextView tv_titleView = null;
	private LinearLayout ll_linearLayout = null;
	
	/**
	 * Layout weights, not pixel widths: cell i of a row uses TBWIDTH[i], so a row may have at most
	 * six cells.
	 */
	private Integer TBWIDTH[] = new Integer[]{100,150,150,120,120,120};
	/**
	 * Every row passed to appendOnceToTable, the header included, is added here in display order.
	 */
	private List<Object[]> printdatas = new ArrayList<Object[]>();
	private PosBillItem hadbillItem = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pos_bill_detail);
		
		hadbillItem = (PosBillItem) getIntent().getSerializableExtra("billitem");
		if(hadbillItem!=null)
			setTitle("帐单："+hadbillItem.billnumber);
		  ActionBar ab = this.getActionBar();
		  // XOR flips DISPLAY_HOME_AS_UP and the mask limits the change to that flag, so an off
		  // flag turns on and shows the up arrow handled as android.R.id.home.
		  ab.setDisplayOptions(ab.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		tv_titleView = (TextView) this.findViewById(R.id.tv_title);
		ll_linearLayout = (LinearLayout) this.findViewById(R.id.ll_tablecontent);
		// The null check means ReadBillGoodList always has a bill to read; without one the
		// activity closes.
		if(hadbillItem!=null){
			ReadBillGoodList();
		}else{
			finish();
		}
		
	}
	private void ReadBillGoodList(){
		String strPayType = PlatformFunc.getPayName(hadbillItem.paytype);
		String smodelname = "---";
		// Model 0 is a sale, -1 a return, 1 a mini-program bill; any other value keeps "---".
		if(0==hadbillItem.model)
			smodelname = "POS销售帐单";
		else if(-1==hadbillItem.model)
			smodelname = "POS退货帐单";
		else if(1==hadbillItem.model)
			smodelname = "小程序帐单";
		String title = "帐单号："+hadbillItem.billnumber+"；\n支付方式："+strPayType+"\n付款："
				+ GlobalVar.getSmartF(hadbillItem.paymoney)
				+ String.format(" 元；优惠金额：%s 元；\n付款时间：",GlobalVar.getSmartF(hadbillItem.youhui)) + hadbillItem.dt+"；\n帐单状态："+smodelname;
		String sTemp = hadbillItem.hymagic;
		// The member line is added only for a non-empty hymagic; hymagic, businessman and workerid
		// must be non-null since length() is called on them directly.
		if(sTemp.length()>0){
			// pay type 2: paid with the member account
			if(2 ==hadbillItem.paytype){
				title+="\n支付会员："+sTemp+"；本次积分："+hadbillItem.jifen;
			}
			else{
				title+="\n积分会员："+sTemp+"；本次积分："+hadbillItem.jifen;
			}
		}
		if(hadbillItem.businessman.length()>0)
			title+="；\n业务员："+PlatformFunc.getWorkerName(hadbillItem.businessman);
		if(hadbillItem.workerid.length()>0)
			title+="；操作员："+PlatformFunc.getWorkerName(hadbillItem.workerid);
		tv_titleView.setText(title);
		
		// Clears earlier rows so the header is always the first row of the table.
		ll_linearLayout.removeAllViews();

		Object[] ao = new Object[] { "序号", "商品名称","条码", "数量", "单价", "折扣"};
		appendOnceToTable(ao,getResources().getColor(R.color.steelblue));
		List<PosItem> lstPosItems = PlatformFunc.decodeGoodsListFromPosBill(hadbillItem.goodslist);
		for(int i=0;i<lstPosItems.size();i++){
			PosItem posItem = lstPosItems.get(i);
			 // Row numbers start at 1; only the price goes through getSmartF, while count and
			 // rebate are shown through toString.
			 ao = new Object[] { (i+1), posItem.gooditem.nameformatString() ,posItem.gooditem.barcode, posItem.count, GlobalVar.getSmartF(posItem.price), posItem.rebate };
			 appendOnceToTable(ao,-1);
		}
	}
	private View createonceview(String value, int weight) {
		TextView tv = new TextView(this);
		tv.setText(value);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(12);
		// Zero width with a weight makes the row split its width by weight: with weights totalling
		// 760, the name column gets 150/760 of it.
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
				weight);
		tv.setLayoutParams(lp);
		return tv;
	}
	private View getspaceview() {
		View v = new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		// One-pixel grey horizontal rule placed under each row.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		v.setLayoutParams(lp);
		return v;
	}
	private View getlineview() {
		View v = new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		// One-pixel grey vertical divider placed between cells.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		return v;
	}
	private void appendOnceToTable(Object[] ao, int bgColor) {
		LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setOrientation(LinearLayout.HORIZONTAL);
		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		// -1 means no background; since -1 is also the int for opaque white, white cannot be
		// requested this way.
		if (bgColor != -1)
			lineLayout.setBackgroundColor(bgColor);
		lineLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lineLayout.setPadding(0, 5, 0, 5);
		for (int i = 0; i < ao.length; i++) {
			lineLayout.addView(createonceview(ao[i].toString(), TBWIDTH[i]));
			// Dividers go only between cells, so n cells get n-1 dividers.
			if (i < (ao.length - 1))
				lineLayout.addView(getlineview());
		}
		ll_linearLayout.addView(lineLayout);
		ll_linearLayout.addView(getspaceview());
		printdatas.add(ao);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.printbill_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		case R.id.printbill_item:
			PrintFuncPosBill logicPrint = new PrintFuncPosBill(hadbillItem,1,false);
			LocalPrintQunueBt cpq = GlobalVar.jabberserver.getLocalQunueBT();
			// With no Bluetooth queue the print request is dropped without notice.
			if(cpq!=null)
				cpq.addToQunue(logicPrint);
			break;
		}

		// The superclass result is returned even for the items handled above.
		return super.onOptionsItemSelected(item);
	}
}
