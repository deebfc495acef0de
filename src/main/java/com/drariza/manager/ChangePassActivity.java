package com.drariza.manager;

import android.app.ActionBar;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.utils.ProgressDialogUtil;

/**
 * 密码管理：修改当前登录帐号（管理员或员工）的登录密码
 */
public class ChangePassActivity extends Activity {
	private EditText et_oldpass = null;
	private EditText et_newpass = null;
	private EditText et_repeatpass = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
		this.setTitle("密码管理");
		final ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		et_oldpass = (EditText) findViewById(R.id.et_oldpass);
		et_newpass = (EditText) findViewById(R.id.et_newpass);
		et_repeatpass = (EditText) findViewById(R.id.et_repeatpass);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		menu.getItem(0).setTitle("修改");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.save_item:
			String newpass = et_newpass.getText().toString();
			if (newpass.isEmpty()) {
				Toast.makeText(this, "新密码不能为空!", Toast.LENGTH_SHORT).show();
			} else if (!newpass.equals(et_repeatpass.getText().toString())) {
				Toast.makeText(this, "两次输入的新密码不一致!", Toast.LENGTH_SHORT).show();
			} else {
				new ChangePassTask().execute("code=change-password&phone=" + GlobalVar.current_phone
						+ "&user=" + GlobalVar._staff_phone
						+ "&oldpassword=" + GlobalVar.decodeUtf8(et_oldpass.getText().toString())
						+ "&newpassword=" + GlobalVar.decodeUtf8(newpass));
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class ChangePassTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(ChangePassActivity.this, "正在修改密码...");
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_passwordpage, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (result.compareTo("success") == 0) {
				Toast.makeText(ChangePassActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ChangePassActivity.this, "修改失败?" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
