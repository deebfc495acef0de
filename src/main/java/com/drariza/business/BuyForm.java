package com.drariza.business;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.BuyBillItem;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.GoodsItem;
import com.drariza.utils.DevicePermissionUtil;
import com.drariza.utils.ProgressDialogUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 进货单: supplier, goods lines (picked in GoodsSelecter or scanned, edited in SaleConfigDlg,
 * removed by a long press), settle account, worker, discount, time, note and the paid amount
 * (InputMoneyDlg). Posts put-buy-bill, or change-buy-bill for the bill handed in as
 * "buybillitem", to tablet-buy-page.aspx and returns the stored bill as "buybillitem" (4097 new,
 * 4098 changed). BuyBack is the same for a purchase return. PandianForm uses it for a stock-take
 * bill: no supplier or money, each line holding the book stock as count and the counted quantity
 * as price, posted as put-pandian-bill to tablet-pandian-page.aspx.
 */
public class BuyForm extends Activity {
	protected String title = "进货单";
	protected String code = "buy-bill";
	protected boolean pandian = false;

	private final Integer[] TBWIDTH = {100, 170, 250, 120, 120, 120, 150, 120};
	private LinearLayout ll_linearLayout = null;
	private Button btsetyouhui = null;
	private Button btchoosetime = null;
	private Button btsetinfo = null;
	private final List<ChooseItem> chooseItems = new ArrayList<ChooseItem>();
	private float m_youhui = 0;
	private String m_info = "";
	private BuyBillItem _updatebillitem = null;
	private final BuyBillItem _okayItem = new BuyBillItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_salebill);
		setTitle(title);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		ll_linearLayout = (LinearLayout) findViewById(R.id.ll_tablecontent);
		findViewById(R.id.sp_saletype).setVisibility(View.GONE);
		findViewById(R.id.bt_setrebet).setVisibility(View.GONE);
		if (pandian) {
			for (int id : new int[] {R.id.sp_salecustomer, R.id.sp_settleaccount, R.id.sp_workerman,
					R.id.bt_setyouhui, R.id.tv_goodsmoney, R.id.tv_business_money})
				findViewById(id).setVisibility(View.GONE);
		}
		findViewById(R.id.bt_selectgoods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(BuyForm.this, GoodsSelecter.class), 4096);
			}
		});
		findViewById(R.id.bt_scanbarcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DevicePermissionUtil.checkHadCameraPermission(BuyForm.this)) {
					Intent intent = new Intent(BuyForm.this, CaptureActivity.class);
					intent.putExtra("title", "扫一扫商品条码");
					startActivityForResult(intent, 5380);
				}
			}
		});
		btsetyouhui = (Button) findViewById(R.id.bt_setyouhui);
		btsetyouhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputData("设置优惠金额", GlobalVar.getSmartF(m_youhui), true, new OnInputListener() {
					@Override
					public void onInput(float value, String text) {
						if (value >= 0)
							m_youhui = value;
					}
				});
			}
		});
		btchoosetime = (Button) findViewById(R.id.btn_choosetime);
		btchoosetime.setText(GlobalVar.getCurrentTime());
		btchoosetime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTimeUtil selecttime = new SelectTimeUtil();
				selecttime.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener() {
					@Override
					public void onSelectedReturn(String date, String time) {
						btchoosetime.setText(date + " " + time);
					}
				});
				selecttime.PopUpDlg(BuyForm.this);
			}
		});
		btsetinfo = (Button) findViewById(R.id.bt_setinfo);
		btsetinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputData("设置备注信息", m_info, false, new OnInputListener() {
					@Override
					public void onInput(float value, String text) {
						m_info = text;
					}
				});
			}
		});
		String[] names = new String[GlobalVar._supplierItems.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = GlobalVar._supplierItems.get(i).number + " " + GlobalVar._supplierItems.get(i).name;
		initSpinner(R.id.sp_salecustomer, names);
		names = new String[GlobalVar._settleaccountslist.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = GlobalVar._settleaccountslist.get(i).name;
		initSpinner(R.id.sp_settleaccount, names);
		names = new String[GlobalVar._workerlist.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = GlobalVar._workerlist.get(i).name;
		initSpinner(R.id.sp_workerman, names);

		_updatebillitem = (BuyBillItem) getIntent().getSerializableExtra("buybillitem");
		if (_updatebillitem != null) {
			actionBar.setSubtitle(title + " [修改:" + _updatebillitem.number + "]");
			loadBill();
		}
		showBusinessItems();
	}

	private void initSpinner(int id, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		((Spinner) findViewById(id)).setAdapter(adapter);
	}

	private void loadBill() {
		for (int i = 0; i < GlobalVar._supplierItems.size(); i++)
			if (GlobalVar._supplierItems.get(i).number.equals(_updatebillitem.suppliernumber))
				((Spinner) findViewById(R.id.sp_salecustomer)).setSelection(i);
		for (int i = 0; i < GlobalVar._settleaccountslist.size(); i++)
			if (GlobalVar._settleaccountslist.get(i).id.equals(_updatebillitem.settleaccountid))
				((Spinner) findViewById(R.id.sp_settleaccount)).setSelection(i);
		for (int i = 0; i < GlobalVar._workerlist.size(); i++)
			if (GlobalVar._workerlist.get(i).phone.equals(_updatebillitem.businessman))
				((Spinner) findViewById(R.id.sp_workerman)).setSelection(i);
		m_youhui = _updatebillitem.youhui;
		m_info = _updatebillitem.info;
		btchoosetime.setText(_updatebillitem.dt);
		chooseItems.addAll(PlatformFunc.decodeGoodsFromString(_updatebillitem.goodslist));
	}

	// 表格和合计：盘点单的数量为账面库存，单价为盘点数量
	private void showBusinessItems() {
		ll_linearLayout.removeAllViews();
		BuyBillsForm.appendOnceToTable(this, ll_linearLayout, new Object[] {"序号", "条形码", "商品名称/规格", "单位",
				pandian ? "账面数量" : "数量", pandian ? "盘点数量" : "单价", pandian ? "盈亏数量" : "金额", "备注"},
				TBWIDTH, true, getResources().getColor(R.color.steelblue), Color.WHITE, "");
		float goodscount = 0, goodsmoney = 0;
		for (int i = 0; i < chooseItems.size(); i++) {
			ChooseItem ci = chooseItems.get(i);
			goodscount += ci.count;
			goodsmoney += ci.count * ci.price;
			View row = BuyBillsForm.appendOnceToTable(this, ll_linearLayout, new Object[] {i + 1,
					ci.gooditem.barcode, ci.gooditem.nameformatString(), ci.gooditem.unit,
					GlobalVar.getSmartF(ci.count), GlobalVar.getSmartF(ci.price),
					GlobalVar.getSmartF(pandian ? ci.price - ci.count : ci.count * ci.price), ci.info},
					TBWIDTH, true, -1, Color.MAGENTA, ci.gooditem.number);
			row.setOnClickListener(new OnChooseItemClickListener());
			row.setOnLongClickListener(new OnChooseItemLongClickListener());
		}
		((TextView) findViewById(R.id.tv_goodscount)).setText("商品数量:" + GlobalVar.getSmartF(goodscount));
		((TextView) findViewById(R.id.tv_goodsmoney)).setText("商品金额:" + GlobalVar.getSmartF(goodsmoney));
		((TextView) findViewById(R.id.tv_business_money)).setText("金额:" + GlobalVar.getSmartF(goodsmoney - m_youhui));
		btsetyouhui.setText(GlobalVar.getSmartF(m_youhui) + "元");
		btsetinfo.setText(m_info.length() == 0 ? "无" : m_info);
	}

	private ChooseItem getThisItem(String number) {
		for (ChooseItem ci : chooseItems)
			if (ci.gooditem.number.equals(number))
				return ci;
		return null;
	}

	private void InsertNewGoods(GoodsItem gi) {
		ChooseItem ci = getThisItem(gi.number);
		if (ci == null) {
			ci = new ChooseItem();
			ci.gooditem = gi;
			ci.count = pandian ? gi.stock : 1;
			ci.price = pandian ? gi.stock : gi.cost_price;
			chooseItems.add(ci);
		} else if (!pandian) {
			ci.count += 1;
		}
		showBusinessItems();
	}

	private class OnChooseItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final ChooseItem ci = getThisItem(v.getTag().toString());
			if (!pandian) {
				Intent intent = new Intent(BuyForm.this, SaleConfigDlg.class);
				intent.putExtra("congitem", ci);
				startActivityForResult(intent, 4096);
				return;
			}
			inputData("盘点数量：" + ci.gooditem.nameformatString(), GlobalVar.getSmartF(ci.price), true, new OnInputListener() {
				@Override
				public void onInput(float value, String text) {
					if (value >= 0)
						ci.price = value;
				}
			});
		}
	}

	private class OnChooseItemLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			final ChooseItem ci = getThisItem(v.getTag().toString());
			new AlertDialog.Builder(BuyForm.this).setTitle("是否移除 [" + ci.gooditem.name + "] ?")
					.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							chooseItems.remove(ci);
							showBusinessItems();
						}
					}).setNegativeButton(R.string.cancel, null).create().show();
			return true;
		}
	}

	private interface OnInputListener {
		// value: the typed number, -1 when it is none
		void onInput(float value, String text);
	}

	// 输入框对话框 (inputdata)，确定后刷新表格
	private void inputData(String dlgtitle, String text, boolean numeric, final OnInputListener listener) {
		View view = getLayoutInflater().inflate(R.layout.inputdata, null);
		final EditText et = (EditText) view.findViewById(R.id.et_data);
		et.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				: InputType.TYPE_CLASS_TEXT);
		et.setText(text);
		et.setSelection(0, et.getText().length());
		new AlertDialog.Builder(this).setTitle(dlgtitle).setView(view)
				.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String data = et.getText().toString().trim();
						float value = -1;
						try {
							value = Float.parseFloat(data);
						} catch (NumberFormatException e) {
						}
						listener.onInput(value, data);
						showBusinessItems();
					}
				}).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.business_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.business_save_item:
			slotInputMoney();
			break;
		}
		return super.onOptionsItemSelected(mi);
	}

	private void slotInputMoney() {
		if (chooseItems.size() == 0) {
			Toast.makeText(this, "请选择至少一个商品", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pandian) {
			slotSaveBusiness(0);
			return;
		}
		if (((Spinner) findViewById(R.id.sp_salecustomer)).getSelectedItemPosition() < 0) {
			Toast.makeText(this, "请选择一个供应商", Toast.LENGTH_SHORT).show();
			return;
		}
		if (((Spinner) findViewById(R.id.sp_settleaccount)).getSelectedItemPosition() < 0) {
			Toast.makeText(this, "请选择一个结算账户", Toast.LENGTH_SHORT).show();
			return;
		}
		float money = -m_youhui;
		for (ChooseItem ci : chooseItems)
			money += ci.count * ci.price;
		if (money < 0) {
			Toast.makeText(this, "金额必须大于等于0", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, InputMoneyDlg.class);
		intent.putExtra("money", money);
		startActivityForResult(intent, 4096);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4096 && resultCode == 4097) {
			InsertNewGoods(PlatformFunc.getGoodsItem(data.getStringExtra("goodsnumber")));
		} else if (requestCode == 4096 && resultCode == 4098) {
			ChooseItem citem = (ChooseItem) data.getSerializableExtra("congitem");
			ChooseItem item = getThisItem(citem.gooditem.number);
			item.count = citem.count;
			item.price = citem.price;
			item.info = citem.info;
			showBusinessItems();
		} else if (requestCode == 5380 && resultCode == Activity.RESULT_OK) {
			GoodsItem gi = PlatformFunc.getGoodsItemByBarcode(data.getExtras().getString("result"));
			if (gi != null)
				InsertNewGoods(gi);
			else
				Toast.makeText(this, "此商品不存在", Toast.LENGTH_SHORT).show();
		} else if (requestCode == 4096 && resultCode == 4099) {
			slotSaveBusiness(data.getFloatExtra("money", 0));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//-----------------------保存单据到服务器----------------------------
	private void slotSaveBusiness(float paymoney) {
		String goodslist = "";
		float goodscount = 0, goodsmoney = 0;
		for (int i = 0; i < chooseItems.size(); i++) {
			ChooseItem ci = chooseItems.get(i);
			goodscount += ci.count;
			goodsmoney += ci.count * ci.price;
			String cleaninfo = GlobalVar.clearSpecialSymbols(ci.info);
			goodslist += ((i > 0) ? "//" : "") + ci.gooditem.number + "/" + ci.count + "/" + ci.price + "/"
					+ (cleaninfo.length() == 0 ? " " : cleaninfo);
		}
		String info = GlobalVar.clearSpecialSymbols(m_info);
		String dt = btchoosetime.getText().toString().trim();
		String body = "code=" + (_updatebillitem == null ? "put-" + code
				: "change-" + code + "&number=" + GlobalVar.encodeUtf8(_updatebillitem.number))
				+ "&phone=" + GlobalVar.current_phone + "&workerid=" + GlobalVar._staff_phone
				+ "&goodslist=" + GlobalVar.encodeUtf8(goodslist) + "&info=" + GlobalVar.encodeUtf8(info)
				+ "&dt=" + GlobalVar.encodeUtf8(dt);
		if (!pandian) {
			_okayItem.suppliernumber = GlobalVar._supplierItems.get(
					((Spinner) findViewById(R.id.sp_salecustomer)).getSelectedItemPosition()).number;
			_okayItem.settleaccountid = GlobalVar._settleaccountslist.get(
					((Spinner) findViewById(R.id.sp_settleaccount)).getSelectedItemPosition()).id;
			int worker = ((Spinner) findViewById(R.id.sp_workerman)).getSelectedItemPosition();
			_okayItem.businessman = (worker < 0) ? "" : GlobalVar._workerlist.get(worker).phone;
			_okayItem.goodscount = goodscount;
			_okayItem.youhui = m_youhui;
			_okayItem.money = goodsmoney - m_youhui;
			_okayItem.paymoney = paymoney;
			_okayItem.thisqianmoney = _okayItem.money - paymoney;
			_okayItem.dt = dt;
			_okayItem.info = info;
			body += "&suppliernumber=" + GlobalVar.encodeUtf8(_okayItem.suppliernumber)
					+ "&goodscount=" + goodscount + "&goodsmoney=" + goodsmoney + "&youhui=" + m_youhui
					+ "&money=" + _okayItem.money + "&paymoney=" + paymoney
					+ "&thisqianmoney=" + _okayItem.thisqianmoney
					+ "&settleaccountid=" + GlobalVar.encodeUtf8(_okayItem.settleaccountid)
					+ "&businessman=" + _okayItem.businessman;
		}
		new SaveBusinessToServerTask().execute(body);
	}

	private class SaveBusinessToServerTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(BuyForm.this, "正在保存单据，请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(
					pandian ? WebPostAndroidWorker.weburl_pandian_page : WebPostAndroidWorker.weburl_buy_page, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			try {
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				_okayItem.number = json.getString("number");
				_okayItem.goodslist = json.getString("goodslist");
				PlatformFunc.updateNsbcDatsToGoods(json.getString("nsbc"));
			} catch (Exception e) {
				Toast.makeText(BuyForm.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("buybillitem", _okayItem);
			setResult(_updatebillitem == null ? 4097 : 4098, intent);
			finish();
		}
	}
}
