/*
 * Downloads a data file from a URL to a local path in the background, showing progress in a
 * dialog. It then reloads application data and reports the outcome to a Handler as a
 * MESSAGE_SYNC_COMPLETE message. After a successful write, doInBackground stays on the worker
 * thread to load the worker list and subject data and to open the SQLite data, so these steps run
 * only once the file is complete. Cancellation sends the same message with an interruption text.
 */
package com.drariza.updownload;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drariza.cnetshopcashier.WrSqliteData;
import com.drariza.query.PublicRequest;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.utils.SpeedProgressDlg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileDownload extends AsyncTask<String, Integer, String> {
	private Context context;
	private String filePath;
	private Handler handler;
	private long totalSize;
	private SpeedProgressDlg pd;

	public HttpFileDownload(Context context, Handler handler, String filePath) {
		this.context = context;
		this.filePath = filePath;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		pd = new SpeedProgressDlg(context, "正在同步数据，请稍候...");
		pd.showProgress();
	}

	@Override
	protected String doInBackground(String... params) {
		String resultStr = "";
		String url = params[0];
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The response code is not read here; for statuses of 400 and above,
			// HttpURLConnection's getInputStream throws, and control goes to the catch below.
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(filePath)) {
				totalSize = conn.getContentLength();
				byte[] data = new byte[1024];
				int len = 0, totallen = 0;
				while ((len = in.read(data)) != -1) {
					out.write(data, 0, len);
					out.flush();

					totallen += len;
					if (totalSize > 0)
						publishProgress((int) (((float) totallen / (float) totalSize) * 100));
				}
			}

			resultStr = "success";
		} catch (Exception e) {
			// On any failure resultStr stays empty, so the handler receives an empty content
			// string rather than an error text.
			e.printStackTrace();

			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (resultStr.compareTo("success") == 0) {
			// If the worker list fails to load, "success" is replaced by an error text, but
			// subject data and the database are still loaded and opened.
			if (!PublicRequest.loadWorkerList())
				resultStr = "员工列表读取失败";
			PublicRequest.loadSubjectData();
			WrSqliteData.openSqliteData(context);
		}

		return resultStr;
	}

	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("result: " + result);
		pd.dismiss();

		Message msg = handler.obtainMessage(WebPostAndroidWorker.MESSAGE_SYNC_COMPLETE);
		Bundle bundle = new Bundle();
		bundle.putString("content", result);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	protected void onCancelled() {
		System.out.println("cancle");

		Message msg = handler.obtainMessage(WebPostAndroidWorker.MESSAGE_SYNC_COMPLETE);
		Bundle bundle = new Bundle();
		bundle.putString("content", "下载中断");
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
