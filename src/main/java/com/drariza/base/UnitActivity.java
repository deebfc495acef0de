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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.UnitItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;

/*
 * 单位--增删改，商品以单位名称记录单位
 * */
public class UnitActivity extends ListActivity {

	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("单位");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		loadUnitsDatas();
	}

	private void loadUnitsDatas() {
		namelist.clear();
		for (UnitItem item : GlobalVar._unitItems)
			namelist.add(item.name);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		final UnitItem item = GlobalVar._unitItems.get(position);
		new AlertDialog.Builder(this).setItems(R.array.show_delete_update3,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							inputName(item);
						else if (which == 1)
							new AlertDialog.Builder(UnitActivity.this)
									.setTitle("你是否确定删除 [" + item.name + "] 此单位?")
									.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new UnitToServerTask("delete-unit", item, null).execute();
										}
									}).setNegativeButton(R.string.cancel, null).show();
					}
				}).show();
	}

	// 添加(item为null)或修改单位名称
	private void inputName(final UnitItem item) {
		final EditText et = new EditText(this);
		if (item != null)
			et.setText(item.name);
		new AlertDialog.Builder(this).setTitle("请输入单位名称").setView(et)
				.setIcon(item == null ? R.drawable.a_content_new2 : R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = GlobalVar.clearSpecialSymbols(et.getText().toString());
						if (!name.isEmpty())
							new UnitToServerTask(item == null ? "insert-unit" : "update-unit", item, name)
									.execute();
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		menu.getItem(0).setTitle("添加单位");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.addtion_item) {
			inputName(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// insert-unit 返回新单位编号；update-unit、delete-unit 返回 success，delete-unit 有商品使用时返回 quote
	private class UnitToServerTask extends AsyncTask<String, Void, String> {
		private final String _code;
		private final UnitItem _item;
		private final String _name;

		UnitToServerTask(String code, UnitItem item, String name) {
			_code = code;
			_item = item;
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(UnitActivity.this, "正在保存数据...");
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_unit_page,
					"code=" + _code + "&phone=" + GlobalVar.current_phone
							+ (_item == null ? "" : "&number=" + _item.number)
							+ (_name == null ? "" : "&name=" + GlobalVar.decodeUtf8(_name)));
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (_item == null && !result.isEmpty() && !result.equals("error") && !result.startsWith("http//")) {
				UnitItem item = new UnitItem();
				item.number = result;
				item.name = _name;
				GlobalVar._unitItems.add(item);
			} else if (_item != null && result.equals("success")) {
				if (_name == null) {
					GlobalVar._unitItems.remove(_item);
				} else {
					for (GoodsItem goods : GlobalVar._goodsItems)
						if (goods.unit.equals(_item.name))
							goods.unit = _name;
					_item.name = _name;
				}
			} else if (result.equals("quote")) {
				Toast.makeText(UnitActivity.this, "此单位有商品使用，请先修改这些商品的单位!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(UnitActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
			loadUnitsDatas();
		}
	}
}
