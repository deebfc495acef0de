/*
 * Builds a point-of-sale bill on screen and settles it. Goods are added by a typed or scanned
 * barcode or from a goods picker. Each addition either adds a line or raises an existing line's
 * count by one, and tapping a line opens a dialog to change its count and rebate. Every change
 * ends in showPosItems, which redraws the table and total from posItems. A payment button first
 * checks the bill is not empty and may run a cash or scan-pay activity. slotSaveBill then posts
 * the bill, and on a good server reply the bill is printed and the list cleared for the next
 * customer.
 */
package com.drariza.pos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.business.GoodsSelecter;
import com.drariza.business.InputMoneyDlg;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncPosBill;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosItem;
import com.drariza.utils.DevicePermissionUtil;
import com.drariza.utils.ProgressDialogUtil;
import com.drariza.wxpay.ScanPayActivity;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * POS收银：商品按条码（输入或扫码）或从商品列表加入，同一商品再加入时数量加1；点击商品行修改数量和折扣；
 * 勾选退货时为退货帐单；现金、扫码或启用的其他收银方式结账，保存到服务器后打印帐单
 */
public class PosForm extends Activity {

	private LinearLayout ll_linearLayout = null;
	private EditText etbarcode = null;
	private CheckBox cbreturnmode = null;
	/**
	 * The bill's lines, one per goods number since InsertNewGoods merges repeats; the total and
	 * the saved goods list are both derived from it.
	 */
	private List<PosItem> posItems = new ArrayList<PosItem>();
	/**
	 * Layout weights of the six table columns; each row's cells share its width in these ratios,
	 * so a row may hold at most six cells.
	 */
	private final Integer[] TBWIDTH = new Integer[]{80, 250, 100, 100, 100, 120};
	/**
	 * The bill last posted to the server, kept so onPostExecute can add the returned bill number
	 * and print it.
	 */
	private PosBillItem _okayItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posform);
		setTitle("POS收银");
		//切换返回按钮显示
		ActionBar mActionBar = getActionBar();
		// XOR with the current options flips the home-as-up flag, and the mask keeps every other
		// display option unchanged.
		mActionBar.setDisplayOptions(mActionBar.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		ll_linearLayout = (LinearLayout) findViewById(R.id.ll_tablecontent);
		etbarcode = (EditText) findViewById(R.id.et_barcode);
		findViewById(R.id.bt_addbarcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is cleared after every add, found or not, so the next barcode can be
				// typed straight away.
				InsertBarcode(etbarcode.getText().toString().trim());
				etbarcode.setText("");
			}
		});
		findViewById(R.id.bt_scanbarcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner starts only when camera permission is already held; otherwise the
				// tap does nothing here.
				if (DevicePermissionUtil.checkHadCameraPermission(PosForm.this)) {
					Intent it = new Intent(PosForm.this, CaptureActivity.class);
					it.putExtra("title", "扫一扫商品条码");
					startActivityForResult(it, 5380);
				}
			}
		});
		findViewById(R.id.bt_selectgoods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 4096 is shared with the cash and line-edit dialogs;
				// onActivityResult tells them apart by result codes 4097, 4098 and 4099.
				startActivityForResult(new Intent(PosForm.this, GoodsSelecter.class), 4096);
			}
		});
		cbreturnmode = (CheckBox) findViewById(R.id.cb_returnmode);
		cbreturnmode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the total's label switches between 应收 and 应退; the amount and the lines stay
				// the same.
				showPosItems();
			}
		});
		findViewById(R.id.bt_paycash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBill()) {
					Intent it = new Intent(PosForm.this, InputMoneyDlg.class);
					// The dialog gets the amount due and answers with the paid amount under result
					// code 4099.
					it.putExtra("money", getBillMoney());
					startActivityForResult(it, 4096);
				}
			}
		});
		findViewById(R.id.bt_paywx).setOnClickListener(new OnScanPayClickListener("wx"));
		findViewById(R.id.bt_payjialian).setOnClickListener(new OnScanPayClickListener("jialian"));
		//启用的其他收银方式，支付方式为30+序号
		LinearLayout llpaytypes = (LinearLayout) findViewById(R.id.ll_paytypes);
		// The pay type follows the item's index in the whole list, disabled items included: with
		// item 0 disabled and item 1 enabled, the only button sends pay type 31.
		for (int i = 0; i < GlobalVar._pospayItems.size(); i++) {
			if (GlobalVar._pospayItems.get(i).state != 1)
				continue;
			final int paytype = 30 + i;
			Button bt = new Button(this);
			bt.setText(GlobalVar._pospayItems.get(i).alias);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These pay types save at once, with no amount entry or change shown.
					if (checkBill())
						slotSaveBill(paytype);
				}
			});
			llpaytypes.addView(bt);
		}
		showPosItems();
	}

	//应收（退货时为应退）金额：数量*单价*折扣
	private float getBillMoney() {
		float money = 0;
		for (PosItem item : posItems)
			money += item.count * item.price * item.rebate / 100;
		return money;
	}

	/**
	 * Guard for every payment path; an empty bill only gets a toast.
	 */
	private boolean checkBill() {
		if (posItems.size() == 0) {
			Toast.makeText(this, "请选择至少一个商品", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void showPosItems() {
		// The table is rebuilt from posItems every time instead of patched, so any change to a
		// line must be followed by this call.
		ll_linearLayout.removeAllViews();
		appendOnceToTable(new Object[]{"序号", "商品名称", "数量", "单价", "折扣", "金额"},
				getResources().getColor(R.color.steelblue), Color.WHITE, "");
		for (int i = 0; i < posItems.size(); i++) {
			PosItem item = posItems.get(i);
			// Rows are numbered from 1, and each goods row is tagged with its goods number so a
			// tap can find its PosItem; the header's empty tag keeps it unclickable.
			appendOnceToTable(new Object[]{i + 1, item.gooditem.nameformatString(),
					GlobalVar.getSmartF(item.count), GlobalVar.getSmartF(item.price),
					GlobalVar.getSmartF(item.rebate) + "%",
					GlobalVar.getSmartF(item.count * item.price * item.rebate / 100)},
					-1, -1, item.gooditem.number);
		}
		((TextView) findViewById(R.id.tv_business_money)).setText((cbreturnmode.isChecked() ? "退货 应退：" : "应收：")
				+ GlobalVar.getSmartF(getBillMoney()) + " 元");
	}

	/**
	 * Adds one row and a 1-pixel grey divider; a colour of -1 keeps the default background or text
	 * colour, and a non-empty tag makes the row open the count and rebate dialog for that goods
	 * number.
	 */
	private void appendOnceToTable(Object[] data, int rowcolor, int textcolor, String tag) {
		LinearLayout tbll = new LinearLayout(this);
		tbll.setOrientation(LinearLayout.HORIZONTAL);
		tbll.setGravity(Gravity.CENTER_VERTICAL);
		if (rowcolor != -1)
			tbll.setBackgroundColor(rowcolor);
		tbll.setPadding(0, 5, 0, 5);
		for (int i = 0; i < data.length; i++) {
			TextView tv = new TextView(this);
			tv.setText(data[i].toString());
			tv.setGravity(Gravity.CENTER);
			if (textcolor != -1)
				tv.setTextColor(textcolor);
			// Width 0 with a weight makes LinearLayout split the row by the TBWIDTH ratios.
			tv.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, TBWIDTH[i]));
			tbll.addView(tv);
		}
		tbll.setTag(tag);
		if (tag.length() > 0) {
			tbll.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
			tbll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//修改数量和折扣
					Intent it = new Intent(PosForm.this, PosItemConfigDlg.class);
					// The dialog gets the line itself and returns an edited copy under the same
					// key with result code 4098.
					it.putExtra("congitem", getThisItem(v.getTag().toString()));
					startActivityForResult(it, 4096);
				}
			});
		}
		ll_linearLayout.addView(tbll);
		View v = new View(this);
		v.setBackgroundColor(Color.LTGRAY);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		ll_linearLayout.addView(v);
	}

	/**
	 * Linear search by goods number; returns the first match, or null when the goods is not on the
	 * bill.
	 */
	private PosItem getThisItem(String number) {
		for (PosItem item : posItems)
			if (item.gooditem.number.compareTo(number) == 0)
				return item;
		return null;
	}

	private void InsertNewGoods(GoodsItem gi) {
		//新的一单不再显示上一单的找零
		if (posItems.size() == 0)
			((TextView) findViewById(R.id.tv_changemoney)).setText("");
		PosItem item = getThisItem(gi.number);
		if (item != null) {
			// Adding the same goods again raises its line by one instead of making a second line.
			item.count += 1;
		} else {
			item = new PosItem();
			item.gooditem = gi;
			item.count = 1;
			// A new line starts at the goods' retail price and cost price; the cost is only
			// carried into the saved goods list.
			item.price = gi.retailprice;
			item.cost = gi.cost_price;
			posItems.add(item);
		}
		showPosItems();
	}

	private void InsertBarcode(String barcode) {
		// An unknown or empty barcode gives a toast and leaves the bill unchanged.
		GoodsItem gi = PlatformFunc.getGoodsItemByBarcode(barcode);
		if (gi != null)
			InsertNewGoods(gi);
		else
			Toast.makeText(this, "此商品不存在", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4096 && resultCode == 4097) {
			GoodsItem gi = PlatformFunc.getGoodsItem(data.getStringExtra("goodsnumber"));
			if (gi != null)
				InsertNewGoods(gi);
		} else if (requestCode == 4096 && resultCode == 4098) {
			PosItem citem = (PosItem) data.getSerializableExtra("congitem");
			// Only count and rebate are copied back, onto the line found by goods number; if that
			// line is gone, nothing changes.
			PosItem item = getThisItem(citem.gooditem.number);
			if (item != null) {
				item.count = citem.count;
				item.rebate = citem.rebate;
				showPosItems();
			}
		} else if (requestCode == 5380 && resultCode == Activity.RESULT_OK) {
			InsertBarcode(data.getExtras().getString("result"));
		} else if (requestCode == 4096 && resultCode == 4099) {
			//现金：实收不少于应收，显示找零
			float paid = data.getFloatExtra("money", 0);
			float money = getBillMoney();
			// Cash must cover the bill: with 23.5 due and 50 paid, change 26.5 is shown and the
			// bill saves with pay type 0; with 20 paid, only a toast appears and nothing is saved.
			if (paid < money) {
				Toast.makeText(this, "实收金额不足", Toast.LENGTH_SHORT).show();
			} else {
				((TextView) findViewById(R.id.tv_changemoney)).setText("实收：" + GlobalVar.getSmartF(paid)
						+ " 元  找零：" + GlobalVar.getSmartF(paid - money) + " 元");
				slotSaveBill(0);
			}
		} else if (requestCode == 4100 && resultCode == ScanPayActivity.RESULTCODE_SCANPAY_OKAY) {
			// Scan pay reports which pay type it used; 11 is taken when that extra is absent.
			slotSaveBill(data.getIntExtra("paytypeid", 11));
		} else if (requestCode == 4100 && resultCode == ScanPayActivity.RESULTCODE_SCANPAY_CANCEL) {
			// A failed or cancelled scan pay leaves the bill as it is, so another payment can be
			// tried.
			Toast.makeText(this, "支付失败：" + data.getStringExtra("errorstring"), Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class OnScanPayClickListener implements View.OnClickListener {
		private final String paytype;

		OnScanPayClickListener(String paytype) {
			this.paytype = paytype;
		}

		@Override
		public void onClick(View v) {
			if (checkBill()) {
				//金额以分为单位
				Intent it = new Intent(PosForm.this, ScanPayActivity.class);
				it.putExtra("paytype", paytype);
				// The amount goes as a whole number of fen in a string: 12.34 yuan becomes 1234
				// after rounding the float product.
				it.putExtra("paymoney", String.valueOf(Math.round(getBillMoney() * 100)));
				startActivityForResult(it, 4100);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		// The shared reports menu is reused, with its first item renamed to open the bill list.
		menu.getItem(0).setTitle("帐单查询");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.choosereports_item:
			startActivity(new Intent(this, PosBillsForm.class));
			break;
		}
		return super.onOptionsItemSelected(mi);
	}

	//-----------------------保存帐单到服务器----------------------------
	private void slotSaveBill(int paytype) {
		// Each line is encoded as number/count/price/rebate/cost, and lines are joined by //, so a
		// second line starts right after // in the string.
		String goodslist = "";
		for (int i = 0; i < posItems.size(); i++) {
			PosItem item = posItems.get(i);
			goodslist += ((i > 0) ? "//" : "") + item.gooditem.number + "/" + item.count + "/"
					+ item.price + "/" + item.rebate + "/" + item.cost;
		}
		_okayItem = new PosBillItem();
		// Model -1 marks a return and 0 a sale; the amount stays positive either way.
		_okayItem.model = cbreturnmode.isChecked() ? -1 : 0;
		_okayItem.paytype = paytype;
		_okayItem.paymoney = getBillMoney();
		_okayItem.goodslist = goodslist;
		_okayItem.settleaccountid = GlobalVar._subjectItem.settleaccountid;
		_okayItem.dt = GlobalVar.getCurrentTime();
		_okayItem.businessman = GlobalVar._staff_phone;
		_okayItem.workerid = GlobalVar._staff_phone;
		// The query carries the values kept in _okayItem, so the printed receipt matches what was
		// posted; goodslist, settle account and time go through encodeUtf8.
		String url = "code=put-pos-bill&phone=" + GlobalVar.current_phone
				+ "&goodslist=" + GlobalVar.encodeUtf8(goodslist)
				+ "&paymoney=" + _okayItem.paymoney
				+ "&youhui=" + _okayItem.youhui
				+ "&paytype=" + paytype
				+ "&model=" + _okayItem.model
				+ "&businessman=" + _okayItem.businessman
				+ "&workerid=" + _okayItem.workerid
				+ "&settleaccountid=" + GlobalVar.encodeUtf8(_okayItem.settleaccountid)
				+ "&dt=" + GlobalVar.encodeUtf8(_okayItem.dt);
		// The post runs on the task's worker thread, and the reply comes back in onPostExecute on
		// the UI thread.
		new SaveBillToServerTask().execute(url);
	}

	private class SaveBillToServerTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(PosForm.this, "正在保存帐单，请稍候...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			try {
				// Any failure here, such as a non-JSON reply or a missing billnumber or nsbc key,
				// lands in the catch: the bill stays on screen and nothing is printed.
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				_okayItem.billnumber = json.getString("billnumber");
				//根据返回数据更新本地商品库存
				PlatformFunc.updateNsbcDatsToGoods(json.getString("nsbc"));
			} catch (Exception ex) {
				Toast.makeText(PosForm.this, "帐单保存失败?", Toast.LENGTH_SHORT).show();
				return;
			}
			//打印帐单，清空开始下一单
			LocalPrintQunueBt localpqbt = GlobalVar.jabberserver.getLocalQunueBT();
			// With no print queue the bill is saved but not printed; otherwise one copy is queued
			// and the cash drawer is not opened.
			if (localpqbt != null)
				localpqbt.addToQunue(new PrintFuncPosBill(_okayItem, 1, false));
			posItems.clear();
			// Unchecking fires the listener only when return mode was on; the showPosItems call
			// below covers both cases.
			cbreturnmode.setChecked(false);
			showPosItems();
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_pos_page, params[0]);
		}
	}
}
