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
import android.widget.ListView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 基础资料列表--GlobalVar 的一个列表每项一行；点击行修改或删除，菜单添加；
 * 增删改提交到服务器页，答复后才改共用列表并重列
 * */
public abstract class BaseDataListActivity<T> extends ListActivity {

	private final String _title;
	private final String _noun;
	private final String _page;
	private final String _waiting;
	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> namelist = new ArrayList<String>();

	// 标题，资料名称(添加X、此X)，服务器页，提交时的等待文字
	protected BaseDataListActivity(String title, String noun, String page, String waiting) {
		_title = title;
		_noun = noun;
		_page = page;
		_waiting = waiting;
	}

	protected abstract List<T> items();

	protected abstract String rowText(T item);

	// 删除时问的名称，默认即行文字
	protected String nameOf(T item) {
		return rowText(item);
	}

	// 添加(item为null)或修改
	protected abstract void input(T item);

	protected abstract void delete(T item);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(_title);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		reload();
	}

	protected void reload() {
		namelist.clear();
		for (T item : items())
			namelist.add(rowText(item));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final T item = items().get(position);
		new AlertDialog.Builder(this).setItems(R.array.show_delete_update3,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							input(item);
						else if (which == 1)
							confirmDelete(item);
					}
				}).show();
	}

	protected void confirmDelete(final T item) {
		new AlertDialog.Builder(this).setTitle("你是否确定删除 [" + nameOf(item) + "] 此" + _noun + "?")
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(item);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	protected void inputDialog(String title, View view, int icon, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(this).setTitle(title).setView(view).setIcon(icon).setPositiveButton("确定", ok)
				.setNegativeButton("取消", null).setCancelable(false).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		menu.getItem(0).setTitle("添加" + _noun);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.addtion_item) {
			input(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 提交 data 到服务器页，期间显示等待框，答复交给 onReply
	protected abstract class ToServerTask extends AsyncTask<Void, Void, String> {
		private final String _data;

		protected ToServerTask(String data) {
			_data = data;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(BaseDataListActivity.this, _waiting);
		}

		@Override
		protected String doInBackground(Void... params) {
			return WebPostAndroidWorker.doInBackground(_page, _data);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			onReply(result);
		}

		protected abstract void onReply(String result);
	}

	// insert- 返回新编号，update-、delete- 返回 success；item为null时添加 value，value为null时删除 item
	protected abstract class SaveTask extends ToServerTask {
		private final T _item;
		private final T _value;

		protected SaveTask(String code, T item, T value, String fields) {
			super("code=" + code + "&phone=" + GlobalVar.current_phone + fields);
			_item = item;
			_value = value;
		}

		protected boolean isNewNumber(String result) {
			return !result.isEmpty() && !result.equals("error") && !result.startsWith("http//");
		}

		protected abstract void setNumber(T value, String number);

		// 服务器已改，item 取 value 的资料
		protected abstract void changed(T item, T value);

		protected void failed(String result) {
			Toast.makeText(BaseDataListActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onReply(String result) {
			if (_item == null && isNewNumber(result)) {
				setNumber(_value, result);
				items().add(_value);
			} else if (_item != null && result.equals("success")) {
				if (_value == null)
					items().remove(_item);
				else
					changed(_item, _value);
			} else {
				failed(result);
			}
			reload();
		}
	}
}
