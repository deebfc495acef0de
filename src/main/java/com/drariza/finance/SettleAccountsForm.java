package com.drariza.finance;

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
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.SettleAccountItem;
import com.drariza.utils.ProgressDialogUtil;

import java.util.ArrayList;

/**
 * 结算账户: the shop's settle accounts (GlobalVar._settleaccountslist), added, renamed and deleted
 * on the server's account page as the type screens do for their types; the shared list changes
 * only after the server's reply.
 */
public class SettleAccountsForm extends ListActivity {
	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("结算账户");
		ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		loadAccounts();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final SettleAccountItem account = GlobalVar._settleaccountslist.get(position);
				new AlertDialog.Builder(SettleAccountsForm.this).setItems(R.array.show_delete_update3,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0)
									askName(account);
								else if (which == 1)
									new AlertDialog.Builder(SettleAccountsForm.this)
											.setTitle("你是否确定删除 [" + account.name + "] 此账户?")
											.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													new SaveAccountTask("delete-settleaccount", account, null).execute();
												}
											}).setNegativeButton(R.string.cancel, null).create().show();
							}
						}).create().show();
			}
		});
	}

	private void loadAccounts() {
		namelist.clear();
		for (SettleAccountItem account : GlobalVar._settleaccountslist)
			namelist.add(account.name);
		mAdapter.notifyDataSetChanged();
	}

	/** Asks a new account's name (account null) or a new name for account. */
	private void askName(final SettleAccountItem account) {
		final EditText et = new EditText(this);
		if (account != null)
			et.setText(account.name);
		new AlertDialog.Builder(this).setTitle("请输入账户名称").setView(et).setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = GlobalVar.clearSpecialSymbols(et.getText().toString().trim());
						if (!name.isEmpty())
							new SaveAccountTask(account == null ? "insert-settleaccount" : "update-settleaccount",
									account, name).execute();
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		menu.getItem(0).setTitle("添加账户");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		else if (item.getItemId() == R.id.addtion_item)
			askName(null);
		return super.onOptionsItemSelected(item);
	}

	/** insert- answers the new id, update- and delete- answer success. */
	private class SaveAccountTask extends AsyncTask<Void, Void, String> {
		private final String _code;
		private final SettleAccountItem _account;
		private final String _name;

		public SaveAccountTask(String code, SettleAccountItem account, String name) {
			_code = code;
			_account = account;
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SettleAccountsForm.this, "正在保存数据...");
		}

		@Override
		protected String doInBackground(Void... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_account_page,
					"code=" + _code + "&phone=" + GlobalVar.current_phone
							+ (_account != null ? "&id=" + _account.id : "")
							+ (_name != null ? "&name=" + GlobalVar.decodeUtf8(_name) : ""));
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (_account == null && result.matches("[0-9]+")) {
				SettleAccountItem account = new SettleAccountItem();
				account.id = result;
				account.name = _name;
				GlobalVar._settleaccountslist.add(account);
			} else if (_account != null && result.equals("success")) {
				if (_name != null)
					_account.name = _name;
				else
					GlobalVar._settleaccountslist.remove(_account);
			} else {
				Toast.makeText(SettleAccountsForm.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
				return;
			}
			loadAccounts();
		}
	}
}
