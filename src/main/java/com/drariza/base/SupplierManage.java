package com.drariza.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.STypeItem;
import com.drariza.structs.SupplierItem;

import java.util.ArrayList;
import java.util.List;

/*
 * 供应商管理--名称、分类、欠款；增删改，菜单打开供应商分类
 * */
public class SupplierManage extends BaseDataListActivity<SupplierItem> {

	public SupplierManage() {
		super("供应商管理", "供应商", WebPostAndroidWorker.weburl_supplierpage, "正在处理数据...");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new GetAllDebtsTask().execute();
	}

	// 从供应商分类返回时分类名称可能已改
	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	protected List<SupplierItem> items() {
		return GlobalVar._supplierItems;
	}

	@Override
	protected String rowText(SupplierItem item) {
		STypeItem st = PlatformFunc.getSTypeItem(item.stnumber);
		return item.name + "    " + (st == null ? "默认" : st.name) + "    欠款：" + GlobalVar.getF2(item.debt);
	}

	@Override
	protected String nameOf(SupplierItem item) {
		return item.name;
	}

	@Override
	protected void delete(SupplierItem item) {
		new SupplierToServerTask("delete-supplier", item, null).execute();
	}

	// 添加(item为null)或修改供应商：名称和分类，分类第一项"默认"为未分类
	@Override
	protected void input(final SupplierItem item) {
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
		inputDialog("请输入供应商", view, item == null ? R.drawable.a_content_new2 : R.drawable.android_edit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SupplierItem supplier = new SupplierItem();
						supplier.name = GlobalVar.clearSpecialSymbols(et.getText().toString());
						int type = sp.getSelectedItemPosition();
						supplier.stnumber = type > 0 ? GlobalVar._stypesItems.get(type - 1).number : "";
						if (!supplier.name.isEmpty())
							new SupplierToServerTask(item == null ? "insert-supplier" : "update-supplier",
									item, supplier).execute();
					}
				});
	}

	// 添加供应商之后是供应商分类
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean shown = super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 1, Menu.NONE, "供应商分类").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return shown;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			startActivity(new Intent(this, SuppTypeActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 各供应商的当前欠款
	private class GetAllDebtsTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return PublicQuery.getAllSupplierDebts();
		}

		// 查询失败时显示已有的欠款
		@Override
		protected void onPostExecute(Boolean result) {
			reload();
		}
	}

	// insert-supplier 返回新供应商编号，update-supplier、delete-supplier 返回 success
	private class SupplierToServerTask extends SaveTask {
		SupplierToServerTask(String code, SupplierItem item, SupplierItem supplier) {
			super(code, item, supplier, (item == null ? "" : "&number=" + item.number) + (supplier == null ? ""
					: "&name=" + GlobalVar.encodeUtf8(supplier.name) + "&stnumber=" + supplier.stnumber));
		}

		@Override
		protected void setNumber(SupplierItem supplier, String number) {
			supplier.number = number;
		}

		@Override
		protected void changed(SupplierItem item, SupplierItem supplier) {
			item.name = supplier.name;
			item.stnumber = supplier.stnumber;
		}
	}
}
