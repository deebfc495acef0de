/*
 * Lists the supplier categories held in the shared GlobalVar._stypesItems and lets the user add,
 * rename or delete them on the server. Tapping a row offers rename or delete, and the menu offers
 * add. Each confirmed action starts an AsyncTask whose doInBackground posts a form string (a code,
 * the current phone and the fields) to WebPostAndroidWorker.weburl_supplierpage. On success,
 * onPostExecute changes the shared list on the UI thread and calls loadSuppTypesDatas to rebuild
 * the names and the adapter; on failure it shows a toast. Text filtering is on, so a tapped row's
 * position is mapped back to its index in the shared list before use.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.STypeItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;

public class SuppTypeActivity extends ListActivity {
	/**
	 * Replaced by a new adapter on every loadSuppTypesDatas call; onItemClick compares its count
	 * with namelist to tell whether the list is filtered.
	 */
	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Holds the names of GlobalVar._stypesItems in the same order, so an unfiltered row position is
	 * also an index into that list.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("供应商分类");
		ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);// 设置actionbar可返回
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		// Typing filters the rows by name, which is why onItemClick maps a filtered position back
		// to a list index.
		getListView().setTextFilterEnabled(true);
		loadSuppTypesDatas();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int filteredposition,
					long id) {
				// A filtered row's position is not its index in the full list: it is found by its name.
				final int currentposition = mAdapter.getCount() == namelist.size() ? filteredposition
						: namelist.indexOf(parent.getItemAtPosition(filteredposition));
				// currentposition is computed at tap time and captured by the dialog. With two
				// categories of the same name, indexOf resolves a filtered tap to the first one.
				new AlertDialog.Builder(SuppTypeActivity.this).setItems(R.array.show_delete_update3,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Entry 0 of the array opens the rename dialog and entry 1 the
								// delete confirmation; any other entry does nothing.
								if (which == 0)
									updateOneItem(currentposition);
								else if (which == 1)
									deleteOneItem(currentposition);
							}
						}).create().show();
			}
		});
	}

	private void updateOneItem(int position) {
		// The item is captured now, so the request carries its number even if the list is rebuilt
		// while the dialog is open.
		final STypeItem stitem = GlobalVar._stypesItems.get(position);
		final EditText et = new EditText(this);
		et.setText(stitem.name);
		new AlertDialog.Builder(this).setTitle("请输入分类名称")
				.setView(et).setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The name is stripped by clearSpecialSymbols before sending; if nothing
						// is left, the dialog just closes and no request is made.
						String newName = GlobalVar.clearSpecialSymbols(et.getText().toString());
						if (!newName.isEmpty()) {
							new UpdateTypeToServerTask(stitem.number, newName).execute();
						}
					}
				}).setNegativeButton("取消", null)
				.setCancelable(false).show();
	}

	private void deleteOneItem(int position) {
		final STypeItem stitem = GlobalVar._stypesItems.get(position);
		// The title reads namelist at the same index, which names this item because namelist
		// mirrors the order of the shared list.
		new AlertDialog.Builder(this).setTitle("你是否确定删除 [" + namelist.get(position) + "] 此分类?")
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DelTypeServerTask(stitem.number).execute();
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Rebuilds namelist from the shared list and shows it, unfiltered, in a new adapter (a filtered
	 * adapter lists only its own copy). Because it touches the adapter it belongs on the UI thread,
	 * as in the onPostExecute handlers.
	 */
	private void loadSuppTypesDatas() {
		namelist.clear();
		for (int i = 0; i < GlobalVar._stypesItems.size(); i++) {
			namelist.add(GlobalVar._stypesItems.get(i).name);
		}
		getListView().clearTextFilter();
		setListAdapter(mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		// Retitles the first item of the shared add menu for this screen.
		menu.getItem(0).setTitle("添加分类");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.addtion_item:
			final EditText et = new EditText(this);
			new AlertDialog.Builder(this).setTitle("请输入分类名称").setView(et)
					.setIcon(R.drawable.a_content_new2)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// As in updateOneItem, a name that is empty after cleaning sends
							// nothing.
							String newName = GlobalVar.clearSpecialSymbols(et.getText().toString());
							if (!newName.isEmpty()) {
								new InsertTypeToServerTask(newName).execute();
							}
						}
					}).setNegativeButton("取消", null).setCancelable(false)
					.show();
			// Returns true directly, so the superclass never sees the add item.
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 插入供应商分类
	 */
	private class InsertTypeToServerTask extends AsyncTask<String, Void, String> {
		/**
		 * Kept so that onPostExecute can build the local item with the same name that was sent.
		 */
		private String _name = "";

		public InsertTypeToServerTask(String name) {
			this._name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SuppTypeActivity.this, "正在保存数据...");
		}

		@Override
		protected void onPostExecute(final String number) {
			ProgressDialogUtil.dismiss();
			// Any non-empty reply is taken as the number the server assigned; a null or empty
			// reply means the insert failed.
			if (number != null && !number.isEmpty()) {
				STypeItem item = new STypeItem();
				item.name = _name;
				item.number = number;
				// A new category is stored at top level with parentid -1 and empty info, then
				// appended, so it shows last.
				item.parentid = -1;
				item.info = "";
				GlobalVar._stypesItems.add(item);
				loadSuppTypesDatas();
			} else {
				Toast.makeText(SuppTypeActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the name is UTF-8 encoded; the phone goes into the form string as it is.
			String datastring = "code=insert-suppliertype&phone=" + GlobalVar.current_phone
					+ "&name=" + GlobalVar.encodeUtf8(_name);
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_supplierpage,
					datastring);
		}
	}

	/**
	 * 服务器上更新供应商分类
	 */
	private class UpdateTypeToServerTask extends AsyncTask<String, Void, String> {
		private String _number = "";
		private String _name = "";

		public UpdateTypeToServerTask(String number, String name) {
			this._number = number;
			this._name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SuppTypeActivity.this, "正在保存数据...");
		}

		@Override
		protected void onPostExecute(String flag) {
			ProgressDialogUtil.dismiss();
			// Success here needs the reply to equal "success" exactly, unlike the delete task,
			// which looks for the word anywhere in the reply.
			if (flag.compareTo("success") == 0) {
				// Renames in place the item that PlatformFunc.getSTypeItem returns for this
				// number; the rebuilt list then shows the new name.
				PlatformFunc.getSTypeItem(_number).name = _name;
				loadSuppTypesDatas();
			} else {
				Toast.makeText(SuppTypeActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String datastring = "code=update-suppliertype&phone=" + GlobalVar.current_phone
					+ "&number=" + _number + "&name=" + GlobalVar.encodeUtf8(_name);
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_supplierpage,
					datastring);
		}
	}

	/**
	 * 删除供应商分类
	 */
	private class DelTypeServerTask extends AsyncTask<String, Void, String> {
		private String _number = "";

		public DelTypeServerTask(String number) {
			this._number = number;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SuppTypeActivity.this, "正在删除数据...");
		}

		@Override
		protected void onPostExecute(String flag) {
			ProgressDialogUtil.dismiss();
			// Checks the reply for "success" first and then for "quote", which reports that
			// suppliers still use this category.
			if (flag != null && flag.contains("success")) {
				STypeItem stitem = PlatformFunc.getSTypeItem(_number);
				// A number that is no longer found is skipped, but the list is still reloaded.
				if (stitem != null)
					GlobalVar._stypesItems.remove(stitem);
				loadSuppTypesDatas();
			} else if (flag != null && flag.contains("quote")) {
				Toast.makeText(SuppTypeActivity.this, "此分类有引用，请先删除其下的所有供应商!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SuppTypeActivity.this, "数据删除失败?", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The number is sent as stored, without encoding.
			String datastring = "code=delete-suppliertype&phone=" + GlobalVar.current_phone
					+ "&number=" + _number;
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_supplierpage,
					datastring);
		}
	}
}
