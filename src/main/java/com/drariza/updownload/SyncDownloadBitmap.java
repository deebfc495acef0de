/*
 * doInBackground opens the URL with WebPostAndroidWorker's timeout for both connect and read,
 * accepts only an HTTP 200 reply and decodes its body as a bitmap. Any other status, an exception
 * or an undecodable body yields null. onPostExecute then runs on the UI thread and sets the image
 * only for a non-null result.
 */
package com.drariza.updownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drariza.server.WebPostAndroidWorker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the UI thread and shows it in the ImageView. When the download fails,
 * the view keeps what it showed.
 */
public class SyncDownloadBitmap extends AsyncTask<Void, Void, Bitmap> {
	private final ImageView imageView;
	private final String url;

	public SyncDownloadBitmap(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(WebPostAndroidWorker.REQUEST_TIMEOUT);
			conn.setReadTimeout(WebPostAndroidWorker.REQUEST_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnects on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
