/*
 * post writes each text field, then each file, as its own part between boundary lines and ends
 * with the closing boundary; only after that does it read the status and body. The connection is
 * disconnected on every path. The boundary carries the current time in milliseconds, so it differs
 * per call. Files are streamed through copy in 4096-byte chunks and sent as
 * application/octet-stream under their own file name.
 */
package com.drariza.updownload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Posts text fields (UTF-8) and files as multipart/form-data. The server URL-encodes its reply,
 * so the reply comes back decoded, as WebPostAndroidWorker does; a status other than 200 throws.
 */
public class UploadFiles {
	/**
	 * 17 seconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 1000 * 17;

	public static String post(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		String boundary = "----shopcashier" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Null maps are skipped; with both null only the closing boundary is sent.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n")
							.getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"; filename=\"" + entry.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					InputStream in = new FileInputStream(entry.getValue());
					copy(in, out);
					in.close();
					// The CRLF ends the file's part before the next boundary line.
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			// Read as UTF-8, then URL-decoded, so a '+' in the reply becomes a space.
			return URLDecoder.decode(body.toString("UTF-8"), "utf-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
	}
}
