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
 * 用户反馈：把意见或建议发送到服务器
 */
public class MessageActivity extends Activity {
	private EditText et_message = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputdata);
		this.setTitle("用户反馈");
		final ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		et_message = (EditText) findViewById(R.id.et_data);
		et_message.setHint("请输入您的意见或建议");
		et_message.setMinLines(5);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		menu.getItem(0).setTitle("提交");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.save_item:
			String message = et_message.getText().toString().trim();
			if (message.isEmpty()) {
				Toast.makeText(this, "反馈内容不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				new SendMessageTask().execute("code=put-user-message&phone=" + GlobalVar.current_phone
						+ "&workerid=" + GlobalVar._staff_phone + "&message=" + GlobalVar.decodeUtf8(message));
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class SendMessageTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(MessageActivity.this, "正在提交...");
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_messagepage, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (result.compareTo("success") == 0) {
				Toast.makeText(MessageActivity.this, "提交成功，谢谢您的反馈!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(MessageActivity.this, "提交失败?" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
