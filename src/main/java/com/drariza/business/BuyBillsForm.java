package com.drariza.business;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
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
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.BuyBillItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 进货单管理: the purchase bills of a range (this month at first, reports_menu picks another)
 * through PublicQuery.getBuyTongjiReport, filtered by supplier. Tapping a bill offers to edit it
 * in BuyForm ("buybillitem", 4098 replaces it) or to void it (black-out-buybill). BuyBacksForm is
 * the same for purchase returns; PandianBillsForm keeps the range, the menu and the voiding for
 * the stock-take bills.
 */
public class BuyBillsForm extends Activity {
	protected String title = "进货单管理";
	protected boolean backs = false;
	// 作废代码 black-out-<billkind>，提交到page
	protected String billkind = "buybill";
	protected String page = WebPostAndroidWorker.weburl_buy_page;

	protected TextView tv_titleView = null;
	protected RadioGroup radioGroup = null;
	protected LinearLayout ll_linearLayout = null;
	protected String _querystartString = "";
	protected String _querystopString = "";
	private List<BuyBillItem> billItems = new ArrayList<BuyBillItem>();
	private int _currentitemindex = 0;
	private final Integer[] TBWIDTH = {100, 200, 200, 120, 150, 150, 150, 120, 200, 120, 200};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_bill_report);
		setTitle(title);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		tv_titleView = (TextView) findViewById(R.id.tv_title);
		ll_linearLayout = (LinearLayout) findViewById(R.id.ll_tablecontent);
		radioGroup = (RadioGroup) findViewById(R.id.rg_projects);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				_currentitemindex = checkedId;
				showBusinessItems();
			}
		});
		createoneradiobutton(0, "全部");
		for (int i = 0; i < GlobalVar._supplierItems.size(); i++)
			createoneradiobutton(i + 1, GlobalVar._supplierItems.get(i).name);
		radioGroup.check(0);
		// 本月
		String today = GlobalVar.getCurrentDt(0);
		loadBettwenTimesFragment(today.substring(0, 8) + "01 00:00:00", today + " 23:59:59");
	}

	private void createoneradiobutton(int index, String txt) {
		RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
		radioButton.setId(index);
		radioButton.setText(txt);
		radioGroup.addView(radioButton, new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Adds a row of cells (widths in px, or weights when weighted) and its rule to the table; a
	 * row with a tag can be tapped and is given back for its listeners.
	 */
	public static View appendOnceToTable(Activity activity, LinearLayout table, Object[] datas, Integer[] widths,
			boolean weighted, int bkcolor, int fontcolor, String tag) {
		LinearLayout ll_tablerow = new LinearLayout(activity);
		ll_tablerow.setOrientation(LinearLayout.HORIZONTAL);
		ll_tablerow.setGravity(Gravity.CENTER_VERTICAL);
		if (bkcolor != -1)
			ll_tablerow.setBackgroundColor(bkcolor);
		ll_tablerow.setLayoutParams(new LayoutParams(weighted ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		ll_tablerow.setPadding(0, 5, 0, 5);
		for (int j = 0; j < datas.length; j++) {
			TextView tv = new TextView(activity);
			tv.setText(datas[j].toString());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(weighted ? 14 : 12);
			if (fontcolor != -1)
				tv.setTextColor(fontcolor);
			tv.setLayoutParams(weighted ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, widths[j])
					: new LinearLayout.LayoutParams(widths[j], LayoutParams.WRAP_CONTENT));
			ll_tablerow.addView(tv);
			if (j < datas.length - 1) {
				View line = new View(activity);
				line.setBackgroundColor(Color.LTGRAY);
				line.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
				ll_tablerow.addView(line);
			}
		}
		ll_tablerow.setTag(tag);
		if (tag.length() > 0) {
			ll_tablerow.setClickable(true);
			ll_tablerow.setBackground(activity.getResources().getDrawable(R.drawable.tablerowselector));
		}
		table.addView(ll_tablerow);
		View space = new View(activity);
		space.setBackgroundColor(Color.LTGRAY);
		space.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		table.addView(space);
		return ll_tablerow;
	}

	protected void showBusinessItems() {
		ll_linearLayout.removeAllViews();
		appendOnceToTable(this, ll_linearLayout, new Object[] {"序号", "单据编号", "供应商", backs ? "退货数量" : "进货数量",
				"总计金额(元)", backs ? "实退金额(元)" : "实付金额(元)", "本单欠款(元)", "结算账户", "业务日期", "业务员", "备注"},
				TBWIDTH, false, getResources().getColor(R.color.steelblue), Color.WHITE, "");
		for (int i = 0; i < billItems.size(); i++) {
			BuyBillItem item = billItems.get(i);
			if (_currentitemindex > 0
					&& !GlobalVar._supplierItems.get(_currentitemindex - 1).number.equals(item.suppliernumber))
				continue;
			appendOnceToTable(this, ll_linearLayout, new Object[] {item.state == -1 ? "作废" : String.valueOf(i + 1),
					item.number, PlatformFunc.getSupplierName(item.suppliernumber), GlobalVar.getSmartF(item.goodscount),
					GlobalVar.getSmartF(item.money), GlobalVar.getSmartF(item.paymoney),
					GlobalVar.getSmartF(item.thisqianmoney), PlatformFunc.getSettleAccountName(item.settleaccountid),
					item.dt, PlatformFunc.getWorkerName(item.businessman), item.info},
					TBWIDTH, false, -1, item.state == -1 ? Color.MAGENTA : -1, item.number)
					.setOnClickListener(new OnChooseItemClickListener());
		}
	}

	private BuyBillItem getBuyBillItem(String number) {
		for (BuyBillItem item : billItems)
			if (item.number.equals(number))
				return item;
		return null;
	}

	private class OnChooseItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final BuyBillItem item = getBuyBillItem(v.getTag().toString());
			new AlertDialog.Builder(BuyBillsForm.this).setTitle(item.number)
					.setItems(R.array.buybillmanage, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (item.state == -1) {
								Toast.makeText(BuyBillsForm.this, "已作废单据不能修改或作废", Toast.LENGTH_SHORT).show();
							} else if (which == 0) {
								Intent intent = new Intent(BuyBillsForm.this, backs ? BuyBack.class : BuyForm.class);
								intent.putExtra("buybillitem", item);
								startActivityForResult(intent, 4096);
							} else {
								blankOut(item.number);
							}
						}
					}).create().show();
		}
	}

	// 确认后作废单据
	protected void blankOut(final String number) {
		new AlertDialog.Builder(this).setTitle("确定作废 [" + number + "] 此单据，作废后无法恢复?")
				.setPositiveButton(R.string.blankout, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new BlankOutThisBillTask(number).execute();
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	// 作废成功后标记本地单据
	protected void setBlankedOut(String number) {
		getBuyBillItem(number).state = -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4096 && resultCode == 4098) {
			BuyBillItem item = (BuyBillItem) data.getSerializableExtra("buybillitem");
			int index = billItems.indexOf(getBuyBillItem(item.number));
			billItems.remove(index);
			if (item.dt.compareTo(_querystartString) >= 0 && item.dt.compareTo(_querystopString) <= 0)
				billItems.add(index, item);
			showBusinessItems();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void loadBettwenTimesFragment(String startstring, String stopstring) {
		_querystartString = startstring;
		_querystopString = stopstring;
		tv_titleView.setText("时段" + "\n[" + startstring + " 至 " + stopstring + "]");
		new QueryTimesWatersTask().execute(startstring, stopstring);
	}

	/** Asks the server for the bills of the range (off the UI thread); true when it answered. */
	protected boolean queryBills(String startdt, String stopdt) {
		List<BuyBillItem> buybills = new ArrayList<BuyBillItem>();
		List<BuyBillItem> buybacks = new ArrayList<BuyBillItem>();
		boolean ok = PublicQuery.getBuyTongjiReport(startdt, stopdt, buybills, buybacks);
		if (ok)
			billItems = backs ? buybacks : buybills;
		return ok;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mitem) {
		switch (mitem.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.choosereports_item:
			SelectDtUtil selectDtUtil = new SelectDtUtil();
			selectDtUtil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
				@Override
				public void onSelectedReturn(String startdatetime, String stopdatetime) {
					loadBettwenTimesFragment(startdatetime, stopdatetime);
				}
			});
			selectDtUtil.PopUpDt(this);
			break;
		}
		return super.onOptionsItemSelected(mitem);
	}

	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return queryBills(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				showBusinessItems();
			else
				Toast.makeText(BuyBillsForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
		}
	}

	private class BlankOutThisBillTask extends AsyncTask<Void, Void, String> {
		private final String _billnumber;

		BlankOutThisBillTask(String number) {
			_billnumber = number;
		}

		@Override
		protected String doInBackground(Void... params) {
			return WebPostAndroidWorker.doInBackground(page, "code=black-out-" + billkind + "&phone="
					+ GlobalVar.current_phone + "&number=" + GlobalVar.encodeUtf8(_billnumber));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				PlatformFunc.updateNsbcDatsToGoods(json.getString("nsbc"));
			} catch (Exception e) {
				Toast.makeText(BuyBillsForm.this, "作废失败?", Toast.LENGTH_SHORT).show();
				return;
			}
			setBlankedOut(_billnumber);
			showBusinessItems();
		}
	}
}
