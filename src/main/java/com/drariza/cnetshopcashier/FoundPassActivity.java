package com.drariza.cnetshopcashier;

import android.app.ActionBar;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.server.WebPostAndroidWorker;
import com.drariza.utils.ProgressDialogUtil;

/**
 * 找回密码：给帐号设置新的登录密码
 */
public class FoundPassActivity extends Activity {
	private EditText et_phone = null;
	private EditText et_newpass = null;
	private EditText et_repeatpass = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundpass);
		this.setTitle("找回密码");
		final ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_newpass = (EditText) findViewById(R.id.et_newpass);
		et_repeatpass = (EditText) findViewById(R.id.et_repeatpass);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		menu.getItem(0).setTitle("确定");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.save_item:
			String phone = et_phone.getText().toString().trim();
			String newpass = et_newpass.getText().toString();
			if (phone.length() != 11 || newpass.isEmpty()) {
				Toast.makeText(this, "请输入11位手机号码和新密码!", Toast.LENGTH_SHORT).show();
			} else if (!newpass.equals(et_repeatpass.getText().toString())) {
				Toast.makeText(this, "两次输入的新密码不一致!", Toast.LENGTH_SHORT).show();
			} else {
				new FoundPassTask().execute("code=update-password&phone=" + phone
						+ "&newpassword=" + GlobalVar.decodeUtf8(newpass));
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class FoundPassTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(FoundPassActivity.this, "正在提交...");
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_passwordpage, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (result.compareTo("success") == 0) {
				Toast.makeText(FoundPassActivity.this, "新密码设置成功，请登录!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(FoundPassActivity.this, "设置失败?" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
