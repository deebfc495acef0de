/*
 * Keeps at most one wait dialog in a static field: showing a new one first closes and clears the
 * old, and dismiss does nothing when none is held.
 */
package com.drariza.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One wait dialog at a time, shown while a request runs.
 */
public class ProgressDialogUtil {
	private static ProgressDialog progressDialog = null;

	public static void showProgressDialog(Context context, String message) {
		dismiss();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// Back and outside touches cannot close it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void dismiss() {
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
