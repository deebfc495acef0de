/*
 * Subclasses supply the two reply handlers. execute must get the form body as its first argument,
 * which doInBackground posts to the URL given at construction. onPostExecute closes the dialog
 * before either handler runs.
 */
package com.drariza.server;

import android.content.Context;
import android.os.AsyncTask;

import com.drariza.utils.ProgressDialogUtil;

/**
 * 提交一个请求到服务器：提交时显示等待框，回复"success"时调用onSuccess，否则onFailure
 */
public abstract class PostTask extends AsyncTask<String, Void, String> {
	private final Context context;
	private final String url;
	private final String waitMessage;

	protected PostTask(Context context, String url, String waitMessage) {
		this.context = context;
		this.url = url;
		this.waitMessage = waitMessage;
	}

	protected abstract void onSuccess();

	protected abstract void onFailure(String result);

	@Override
	protected void onPreExecute() {
		ProgressDialogUtil.showProgressDialog(context, waitMessage);
	}

	@Override
	protected String doInBackground(String... params) {
		return WebPostAndroidWorker.doInBackground(url, params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		ProgressDialogUtil.dismiss();
		// Only the exact text success counts; any other reply goes to onFailure.
		if (result.compareTo("success") == 0) {
			onSuccess();
		} else {
			onFailure(result);
		}
	}
}
