package com.drariza.manager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.PostTask;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.PosPayItem;

import java.util.ArrayList;

/*
 * 前台收银支付方式：修改名称，启用或停用（支付方式为30+序号）
 * */
public class PosPayTypeActivity extends ListActivity {

	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("前台收银支付方式");

		//切换返回图标显示
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		loadPayTypes();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final PosPayItem item = GlobalVar._pospayItems.get(position);
				new AlertDialog.Builder(PosPayTypeActivity.this)
						.setItems(new String[]{"修改名称", (item.state == 1) ? "停用" : "启用", "取消"},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == 0)
											renameOneItem(position);
										else if (which == 1)
											new UpdatePayTypeTask(position, item.alias, 1 - item.state).save();
									}
								}).create().show();
			}
		});
	}

	private void renameOneItem(final int position) {
		final EditText et = new EditText(this);
		et.setText(GlobalVar._pospayItems.get(position).alias);
		new AlertDialog.Builder(this).setTitle("请输入支付方式名称").setView(et)
				.setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = GlobalVar.clearSpecialSymbols(et.getText().toString());
						if (!name.isEmpty())
							new UpdatePayTypeTask(position, name, GlobalVar._pospayItems.get(position).state).save();
					}
				}).setNegativeButton("取消", null)
				.setCancelable(false).show();
	}

	private void loadPayTypes() {
		namelist.clear();
		for (PosPayItem item : GlobalVar._pospayItems)
			namelist.add(item.alias + ((item.state == 1) ? "（启用）" : "（停用）"));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	//保存名称和启用状态
	private class UpdatePayTypeTask extends PostTask {
		private final int _position;
		private final String _alias;
		private final int _state;

		UpdatePayTypeTask(int position, String alias, int state) {
			super(PosPayTypeActivity.this, WebPostAndroidWorker.weburl_pos_page, "正在保存数据...");
			_position = position;
			_alias = alias;
			_state = state;
		}

		void save() {
			execute("code=update-pospaytype&phone=" + GlobalVar.current_phone + "&paytype=" + (30 + _position)
					+ "&alias=" + GlobalVar.encodeUtf8(_alias) + "&state=" + _state);
		}

		@Override
		protected void onSuccess() {
			PosPayItem item = GlobalVar._pospayItems.get(_position);
			item.alias = _alias;
			item.state = _state;
			loadPayTypes();
		}

		@Override
		protected void onFailure(String result) {
			Toast.makeText(PosPayTypeActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
		}
	}
}
