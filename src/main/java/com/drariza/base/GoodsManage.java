package com.drariza.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.GTypeItem;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.UnitItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;

/*
 * 商品管理--条码、名称规格、单位、零售价、库存；增删改
 * */
public class GoodsManage extends ListActivity {

	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("商品管理");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		loadGoodsDatas();
	}

	private void loadGoodsDatas() {
		namelist.clear();
		for (GoodsItem item : GlobalVar._goodsItems)
			namelist.add(item.barcode + "    " + item.nameformatString() + "    " + item.unit + "    "
					+ GlobalVar.getSmartF(item.retailprice) + "元    库存：" + GlobalVar.getSmartF(item.stock));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		final GoodsItem item = GlobalVar._goodsItems.get(position);
		new AlertDialog.Builder(this).setItems(R.array.show_delete_update3,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							inputGoods(item);
						else if (which == 1)
							new AlertDialog.Builder(GoodsManage.this)
									.setTitle("你是否确定删除 [" + item.name + "] 此商品?")
									.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new GoodsToServerTask("delete-goods", item, null).execute();
										}
									}).setNegativeButton(R.string.cancel, null).show();
					}
				}).show();
	}

	private static float toFloat(EditText et) {
		try {
			return Float.parseFloat(et.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 添加(item为null)或修改商品；分类第一项"默认"为未分类，库存由单据改变
	private void inputGoods(final GoodsItem item) {
		final View view = getLayoutInflater().inflate(R.layout.goodsedit, null);
		final EditText etbarcode = (EditText) view.findViewById(R.id.et_barcode);
		final EditText etname = (EditText) view.findViewById(R.id.et_name);
		final EditText etformat = (EditText) view.findViewById(R.id.et_format);
		final EditText etcost = (EditText) view.findViewById(R.id.et_cost);
		final EditText etretail = (EditText) view.findViewById(R.id.et_retail);
		final EditText ettrade = (EditText) view.findViewById(R.id.et_trade);
		final Spinner spunit = (Spinner) view.findViewById(R.id.sp_unit);
		final Spinner spgtype = (Spinner) view.findViewById(R.id.sp_gtype);
		final CheckBox cbstate = (CheckBox) view.findViewById(R.id.cb_state);
		final ArrayList<String> units = new ArrayList<String>();
		for (UnitItem unit : GlobalVar._unitItems)
			units.add(unit.name);
		ArrayList<String> types = new ArrayList<String>();
		types.add("默认");
		for (GTypeItem gt : GlobalVar._gtypesItems)
			types.add(gt.name);
		spunit.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_stytle, units));
		spgtype.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_stytle, types));
		cbstate.setChecked(item == null || item.state == 1);
		if (item != null) {
			etbarcode.setText(item.barcode);
			etname.setText(item.name);
			etformat.setText(item.format);
			etcost.setText(GlobalVar.getSmartF(item.cost_price));
			etretail.setText(GlobalVar.getSmartF(item.retailprice));
			ettrade.setText(GlobalVar.getSmartF(item.tradeprice));
			spunit.setSelection(Math.max(units.indexOf(item.unit), 0));
			spgtype.setSelection(GlobalVar._gtypesItems.indexOf(PlatformFunc.getGTypeItem(item.gtnumber)) + 1);
		}
		new AlertDialog.Builder(this).setTitle("请输入商品").setView(view)
				.setIcon(item == null ? R.drawable.a_content_new2 : R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoodsItem g = new GoodsItem();
						g.barcode = GlobalVar.clearSpecialSymbols(etbarcode.getText().toString());
						g.name = GlobalVar.clearSpecialSymbols(etname.getText().toString());
						g.format = GlobalVar.clearSpecialSymbols(etformat.getText().toString());
						g.unit = spunit.getSelectedItemPosition() >= 0 ? units.get(spunit.getSelectedItemPosition()) : "";
						int type = spgtype.getSelectedItemPosition();
						g.gtnumber = type > 0 ? GlobalVar._gtypesItems.get(type - 1).number : "";
						g.cost_price = toFloat(etcost);
						g.retailprice = toFloat(etretail);
						g.tradeprice = toFloat(ettrade);
						g.state = cbstate.isChecked() ? 1 : 0;
						if (item != null) {
							g.number = item.number;
							g.helpcode = item.helpcode;
							g.stock = item.stock;
						}
						if (!g.name.isEmpty())
							new GoodsToServerTask(item == null ? "insert-goods" : "update-goods", item, g).execute();
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		menu.getItem(0).setTitle("添加商品");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.addtion_item) {
			inputGoods(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// insert-goods 返回新商品编号，update-goods、delete-goods 返回 success
	private class GoodsToServerTask extends AsyncTask<String, Void, String> {
		private final String _code;
		private final GoodsItem _item;
		private final GoodsItem _goods;

		GoodsToServerTask(String code, GoodsItem item, GoodsItem goods) {
			_code = code;
			_item = item;
			_goods = goods;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(GoodsManage.this, "正在保存数据...");
		}

		@Override
		protected String doInBackground(String... params) {
			String data = "code=" + _code + "&phone=" + GlobalVar.current_phone
					+ (_item == null ? "" : "&number=" + _item.number);
			if (_goods != null)
				data += "&barcode=" + GlobalVar.decodeUtf8(_goods.barcode) + "&name=" + GlobalVar.decodeUtf8(_goods.name)
						+ "&format=" + GlobalVar.decodeUtf8(_goods.format) + "&unit=" + GlobalVar.decodeUtf8(_goods.unit)
						+ "&gtnumber=" + _goods.gtnumber + "&cost_price=" + _goods.cost_price
						+ "&retailprice=" + _goods.retailprice + "&tradeprice=" + _goods.tradeprice
						+ "&state=" + _goods.state;
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_goods_page, data);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (_item == null && !result.isEmpty() && !result.equals("error") && !result.startsWith("http//")) {
				_goods.number = result;
				GlobalVar._goodsItems.add(_goods);
			} else if (_item != null && result.equals("success")) {
				if (_goods == null)
					GlobalVar._goodsItems.remove(_item);
				else
					GlobalVar._goodsItems.set(GlobalVar._goodsItems.indexOf(_item), _goods);
			} else {
				Toast.makeText(GoodsManage.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
			loadGoodsDatas();
		}
	}
}
