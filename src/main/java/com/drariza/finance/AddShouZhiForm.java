/*
 * A screen for entering one income or expense record. onCreate reads the "inorout" extra to choose
 * income or expense wording and fills the settlement-account spinner from GlobalVar. It then
 * starts QueryProjectsTask, which loads both project lists in the background and fills the project
 * spinner. The done menu item runs slotokay, which validates the input, builds _datas and
 * _okayItem, and starts SaveWaterToServerTask. A numeric server reply becomes _okayItem.id, and
 * the record goes back to the caller with result code 4097.
 */
package com.drariza.finance;

import com.drariza.server.WebPostAndroidWorker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.dialog.SelectTimeUtil;
import com.drariza.query.PublicQuery;
import com.drariza.structs.ShouZhiWater;
import com.drariza.structs.ShouzhiItem;
import com.drariza.updownload.UploadFiles;
import com.drariza.utils.ProgressDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddShouZhiForm extends Activity {
	private Button btchoosetime = null;
	/**
	 * Request parameters: slotokay fills them and SaveWaterToServerTask.doInBackground posts them.
	 * They are cleared before each save.
	 */
	private Map<String, String> _datas = new HashMap<String, String>();
	/**
	 * True for income, false for expense; it chooses the labels, the project list and the type
	 * value sent.
	 */
	private boolean _isin = true;
	/**
	 * Empty until QueryProjectsTask succeeds and replaces the list, so until then slotokay rejects
	 * a save for lack of a project.
	 */
	private List<ShouzhiItem> inItems = new ArrayList<ShouzhiItem>();
	private List<ShouzhiItem> outItems = new ArrayList<ShouzhiItem>();

	/**
	 * Record handed back to the caller; its id stays -1 until the server reply parses as an
	 * integer.
	 */
	private ShouZhiWater _okayItem = new ShouZhiWater();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shouzhi);

		ActionBar actionBar = getActionBar();
		// XOR with the HOME_AS_UP mask flips only that bit, so a home button that was off is
		// turned on.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);

		Intent intent = this.getIntent();
		// A missing extra counts as income.
		_isin = intent.getBooleanExtra("inorout", true);

		// 设置抬头
		setTitle(_isin ? "新增收入" : "新增支出");

		TextView tvprojecttip = (TextView) findViewById(R.id.tv_shouzhi_project);
		tvprojecttip.setText(_isin ? "收入项目：" : "支出项目：");

		tvprojecttip = (TextView) findViewById(R.id.tv_shouzhi_dt);
		tvprojecttip.setText(_isin ? "收入日期：" : "支出日期：");

		btchoosetime = (Button) findViewById(R.id.btn_choosetime);
		// The button text itself later becomes the waterdt value, so picking a time only needs to
		// rewrite it.
		btchoosetime.setText(GlobalVar.getCurrentTime());
		btchoosetime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SelectTimeUtil selectTime = new SelectTimeUtil();
				selectTime
						.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener() {
							public void onSelectedReturn(String date, String time) {
								// 返回选择的结果
								btchoosetime.setText(date + " " + time);
							}
						});

				selectTime.PopUpDlg(AddShouZhiForm.this);
			}
		});

		// Settlement accounts are already in memory and load synchronously; projects need a server
		// query and arrive later.
		initSettleAccountList();

		// 查询项目列表
		QueryProjectsTask task = new QueryProjectsTask();
		task.execute();
	}

	private void initSubjectList() {
		// Spinner entries follow the list order, so slotokay can map a spinner position straight
		// back to a project id.
		List<ShouzhiItem> projlist = _isin ? inItems : outItems;

		String[] items = new String[projlist.size()];
		if (_isin) {
			for (int i = 0; i < inItems.size(); i++)
				items[i] = inItems.get(i).name;
		} else {
			for (int i = 0; i < outItems.size(); i++)
				items[i] = outItems.get(i).name;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spSubject = (Spinner) findViewById(R.id.sp_subject);
		spSubject.setAdapter(adapter);
	}

	private void initSettleAccountList() {
		String[] settleaccounts = new String[GlobalVar._settleaccountslist
				.size()];
		for (int i = 0; i < GlobalVar._settleaccountslist.size(); i++)
			settleaccounts[i] = GlobalVar._settleaccountslist.get(i).name;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, settleaccounts);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spSettleAccount = (Spinner) findViewById(R.id.sp_settleaccount);
		spSettleAccount.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.donecancel_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.cancel_item:
			hideKeyboard();
			this.finish();
			break;
		case R.id.done_item:
			slotokay();
		}
		// done_item has no break but is the last case, so every path reaches the super call.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Empty or non-numeric text yields 0, e.g. "abc" gives 0.0, which slotokay rejects as an
	 * invalid amount.
	 */
	private float convertToFloat(String money) {
		float fmoney = 0.0f;
		try {
			fmoney = Float.parseFloat(money);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fmoney;
	}

	private boolean slotokay() {
		// 获取项目id
		Spinner spSubject = (Spinner) findViewById(R.id.sp_subject);
		int proj_id = -1;
		// With an empty list, proj_id stays -1 and the save is refused.
		if (_isin) {
			if (inItems.size() > 0)
				proj_id = inItems.get(spSubject.getSelectedItemPosition()).id;
		} else {
			if (outItems.size() > 0)
				proj_id = outItems.get(spSubject.getSelectedItemPosition()).id;
		}
		if (proj_id < 0) {
			Toast.makeText(this, "未选择项目，请先添加收支项目!",
					Toast.LENGTH_LONG).show();
			return false;
		}

		// 获取金额
		EditText etshokuan = (EditText) findViewById(R.id.edit_money);
		float money = convertToFloat(etshokuan.getText().toString());
		// Rejects zero, negative and unparseable amounts alike.
		if (money <= 0) {
			Toast.makeText(this, "金额无效!", Toast.LENGTH_LONG)
					.show();
			return false;
		}

		// 获取结算账户
		Spinner spSettleAccount = (Spinner) findViewById(R.id.sp_settleaccount);
		String settleaccountid = "";
		// With no accounts, an empty settleaccountid is sent.
		if (GlobalVar._settleaccountslist.size() > 0)
			settleaccountid = GlobalVar._settleaccountslist.get(
					spSettleAccount.getSelectedItemPosition()).id;

		String dt = btchoosetime.getText().toString().trim();

		EditText etInfo = (EditText) findViewById(R.id.edit_info);
		String info = etInfo.getText().toString();
		info = GlobalVar.clearSpecialSymbols(info);

		// 0 marks income and 1 expense, in both the request and the returned record.
		int type = (_isin) ? 0 : 1;
		// 保存到服务器
		_datas.clear();
		_datas.put("code", "put-water-item");
		_datas.put("phone", GlobalVar.current_phone);
		_datas.put("money", String.valueOf(money));
		_datas.put("project", String.valueOf(proj_id));
		_datas.put("type", String.valueOf(type));
		_datas.put("workerid", GlobalVar._staff_phone);
		_datas.put("settleaccountid", settleaccountid);
		_datas.put("waterdt", dt);
		_datas.put("info", info);

		_okayItem.id = -1;
		_okayItem.type = type;
		_okayItem.project = proj_id;
		_okayItem.money = money;
		_okayItem.waterdt = dt;
		_okayItem.workerid = GlobalVar._staff_phone;
		_okayItem.settleaccountid = settleaccountid;
		_okayItem.info = info;

		SaveWaterToServerTask task = new SaveWaterToServerTask();
		task.execute();

		// True only means the save task was started; success or failure is reported later in
		// onPostExecute.
		return true;
	}

	private void finishThisActivity() {
		// 返回新增结果
		hideKeyboard();

		Intent intent = new Intent();
		intent.putExtra("wateritem", _okayItem);
		// The caller gets the record under the "wateritem" extra together with result code 4097.
		this.setResult(4097, intent);
		this.finish();
	}

	private class SaveWaterToServerTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(AddShouZhiForm.this,
					"正在保存数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			// The reply must be the new record id as an integer. An empty reply, including the ""
			// left by an IOException, or non-numeric text shows a failure toast and keeps the form
			// open for another try.
			if (result != null && result.length() > 0) {
				try {
					int id = Integer.parseInt(result);
					_okayItem.id = id;
					finishThisActivity();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AddShouZhiForm.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AddShouZhiForm.this, "数据保存失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String ret = "";
			try {
				// Runs off the UI thread; on IOException ret stays "".
				ret = UploadFiles.post(WebPostAndroidWorker.weburl_notepad_page, _datas, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	private class QueryProjectsTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * The task fills its own lists and swaps them in on the UI thread in onPostExecute, so the
		 * activity fields are never changed from the background thread.
		 */
		private List<ShouzhiItem> ins = new ArrayList<ShouzhiItem>(), outs = new ArrayList<ShouzhiItem>();

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the project lists stay empty and the spinner is never filled.
			if (result) {
				inItems = ins;
				outItems = outs;
				initSubjectList();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return PublicQuery.getInOutProjects(ins, outs);
		}
	}

	private void hideKeyboard() {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view has focus, so it is checked before its window
		// token is used.
		if (imm.isActive() && this.getCurrentFocus() != null) {
			if (this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
