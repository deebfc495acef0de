package com.drariza.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.STypeItem;
import com.drariza.structs.SupplierItem;
import com.drariza.utils.ProgressDialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/*
 * 供应商管理--名称、分类、欠款；增删改，菜单打开供应商分类
 * */
public class SupplierManage extends ListActivity {

	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("供应商管理");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		new GetAllDebtsTask().execute();
	}

	// 从供应商分类返回时分类名称可能已改
	@Override
	protected void onResume() {
		super.onResume();
		loadSuppliersDatas();
	}

	private void loadSuppliersDatas() {
		namelist.clear();
		for (SupplierItem item : GlobalVar._supplierItems) {
			STypeItem st = PlatformFunc.getSTypeItem(item.stnumber);
			namelist.add(item.name + "    " + (st == null ? "默认" : st.name) + "    欠款："
					+ GlobalVar.getF2(item.debt));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		final SupplierItem item = GlobalVar._supplierItems.get(position);
		new AlertDialog.Builder(this).setItems(R.array.show_delete_update3,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							inputSupplier(item);
						else if (which == 1)
							new AlertDialog.Builder(SupplierManage.this)
									.setTitle("你是否确定删除 [" + item.name + "] 此供应商?")
									.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new SupplierToServerTask("delete-supplier", item, null, null).execute();
										}
									}).setNegativeButton(R.string.cancel, null).show();
					}
				}).show();
	}

	// 添加(item为null)或修改供应商：名称和分类，分类第一项"默认"为未分类
	private void inputSupplier(final SupplierItem item) {
		final View view = getLayoutInflater().inflate(R.layout.supplieredit, null);
		final EditText et = (EditText) view.findViewById(R.id.et_name);
		final Spinner sp = (Spinner) view.findViewById(R.id.sp_stype);
		ArrayList<String> types = new ArrayList<String>();
		types.add("默认");
		for (STypeItem st : GlobalVar._stypesItems)
			types.add(st.name);
		sp.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_stytle, types));
		if (item != null) {
			et.setText(item.name);
			sp.setSelection(GlobalVar._stypesItems.indexOf(PlatformFunc.getSTypeItem(item.stnumber)) + 1);
		}
		new AlertDialog.Builder(this).setTitle("请输入供应商").setView(view)
				.setIcon(item == null ? R.drawable.a_content_new2 : R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = GlobalVar.clearSpecialSymbols(et.getText().toString());
						int type = sp.getSelectedItemPosition();
						String stnumber = type > 0 ? GlobalVar._stypesItems.get(type - 1).number : "";
						if (!name.isEmpty())
							new SupplierToServerTask(item == null ? "insert-supplier" : "update-supplier",
									item, name, stnumber).execute();
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		menu.getItem(0).setTitle("添加供应商");
		menu.add(Menu.NONE, 1, Menu.NONE, "供应商分类").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.addtion_item) {
			inputSupplier(null);
			return true;
		} else if (item.getItemId() == 1) {
			startActivity(new Intent(this, SuppTypeActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 各供应商的当前欠款
	private class GetAllDebtsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_recepay_page,
					"code=get-all-supplier-debt&phone=" + GlobalVar.current_phone);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray debts = ((JSONObject) new JSONTokener(result).nextValue()).getJSONArray("contents");
				for (int i = 0; i < debts.length(); i++) {
					SupplierItem si = PlatformFunc.getSupplierItem(debts.getJSONObject(i).getString("number"));
					if (si != null)
						si.debt = (float) debts.getJSONObject(i).getDouble("debt");
				}
			} catch (Exception e) {
				// 查询失败时显示已有的欠款
			}
			loadSuppliersDatas();
		}
	}

	// insert-supplier 返回新供应商编号，update-supplier、delete-supplier 返回 success
	private class SupplierToServerTask extends AsyncTask<String, Void, String> {
		private final String _code;
		private final SupplierItem _item;
		private final String _name;
		private final String _stnumber;

		SupplierToServerTask(String code, SupplierItem item, String name, String stnumber) {
			_code = code;
			_item = item;
			_name = name;
			_stnumber = stnumber;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SupplierManage.this, "正在处理数据...");
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_supplierpage,
					"code=" + _code + "&phone=" + GlobalVar.current_phone
							+ (_item == null ? "" : "&number=" + _item.number)
							+ (_name == null ? "" : "&name=" + GlobalVar.decodeUtf8(_name) + "&stnumber=" + _stnumber));
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (_item == null && !result.isEmpty() && !result.equals("error") && !result.startsWith("http//")) {
				SupplierItem item = new SupplierItem();
				item.number = result;
				item.name = _name;
				item.stnumber = _stnumber;
				GlobalVar._supplierItems.add(item);
			} else if (_item != null && result.equals("success")) {
				if (_name == null) {
					GlobalVar._supplierItems.remove(_item);
				} else {
					_item.name = _name;
					_item.stnumber = _stnumber;
				}
			} else {
				Toast.makeText(SupplierManage.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
			loadSuppliersDatas();
		}
	}
}
