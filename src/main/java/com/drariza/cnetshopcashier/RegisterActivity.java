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
 * 注册新用户：手机号码作帐号，登录密码和店铺名称
 */
public class RegisterActivity extends Activity {
	private EditText et_phone = null;
	private EditText et_shopname = null;
	private EditText et_newpass = null;
	private EditText et_repeatpass = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		this.setTitle("注册新用户");
		final ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_shopname = (EditText) findViewById(R.id.et_shopname);
		et_newpass = (EditText) findViewById(R.id.et_newpass);
		et_repeatpass = (EditText) findViewById(R.id.et_repeatpass);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		menu.getItem(0).setTitle("注册");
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
			String shopname = GlobalVar.clearSpecialSymbols(et_shopname.getText().toString());
			String password = et_newpass.getText().toString();
			if (phone.length() != 11) {
				Toast.makeText(this, "请输入11位手机号码!", Toast.LENGTH_SHORT).show();
			} else if (shopname.isEmpty() || password.isEmpty()) {
				Toast.makeText(this, "店铺名称和密码不能为空!", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(et_repeatpass.getText().toString())) {
				Toast.makeText(this, "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
			} else {
				new RegisterTask().execute("code=register-user&phone=" + phone + "&password="
						+ GlobalVar.decodeUtf8(password) + "&name=" + GlobalVar.decodeUtf8(shopname));
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class RegisterTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(RegisterActivity.this, "正在注册...");
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_registeruser, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (result.compareTo("success") == 0) {
				Toast.makeText(RegisterActivity.this, "注册成功，请登录!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(RegisterActivity.this, "注册失败?" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
