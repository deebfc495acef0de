package com.drariza.cnetshopcashier;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.drariza.server.PostTask;

/**
 * 提交后关闭的表单：保存菜单（改名）检查输入并提交到服务器，成功时提示并关闭，否则提示失败和回复
 */
public abstract class PostFormActivity extends Activity {
	private final int layout;
	private final String title;
	private final String buttonTitle;
	private final String url;
	private final String waitMessage;
	private final String successMessage;
	private final String failurePrefix;

	protected PostFormActivity(int layout, String title, String buttonTitle, String url,
			String waitMessage, String successMessage, String failurePrefix) {
		this.layout = layout;
		this.title = title;
		this.buttonTitle = buttonTitle;
		this.url = url;
		this.waitMessage = waitMessage;
		this.successMessage = successMessage;
		this.failurePrefix = failurePrefix;
	}

	/** 检查输入并返回请求内容；输入有误时提示并返回null */
	protected abstract String requestBody();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		this.setTitle(title);
		final ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		menu.getItem(0).setTitle(buttonTitle);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.save_item:
			String body = requestBody();
			if (body != null) {
				new PostTask(this, url, waitMessage) {
					@Override
					protected void onSuccess() {
						toast(successMessage);
						finish();
					}

					@Override
					protected void onFailure(String result) {
						toast(failurePrefix + result);
					}
				}.execute(body);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
