/*
 * Wraps a dialog that cannot be cancelled and holds a progress bar and a tip text, all built once
 * in the constructor from an inflated layout. Callers show it, push progress values while it is
 * up, and then dismiss it. Dismissing drops the dialog reference, so later show calls do nothing
 * and a new instance is needed.
 */
package com.drariza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drariza.cnetshopcashier.R;

public class SpeedProgressDlg {

	private ProgressBar progressBar;
	private AlertDialog mAlertDialog = null;

	public SpeedProgressDlg(Context cxt, String tip_string) {

		// A null or empty tip falls back to this default text.
		String tip = "wait...";
		if (!TextUtils.isEmpty(tip_string))
			tip = tip_string;

		if (mAlertDialog == null)
			mAlertDialog = new AlertDialog.Builder(cxt, R.style.CustomProgressDialog).create();

		View view = LayoutInflater.from(cxt).inflate(R.layout.custom_speed_dialog_view, null);
		mAlertDialog.setView(view, 0, 0, 0, 0);
		// Touching outside the dialog and pressing back both leave it open, so only dismiss closes
		// it.
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.setCancelable(false);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		progressBar.setProgress(0);

		TextView promptView = (TextView) view.findViewById(R.id.tvTip);
		promptView.setText(tip);
	}

	public void showProgress() {
		if (null != mAlertDialog && !mAlertDialog.isShowing())
			mAlertDialog.show();
	}

	public void setProgress(int progress) {
		if (progressBar != null)
			progressBar.setProgress(progress);
	}

	public void dismiss() {

		if (null != mAlertDialog && mAlertDialog.isShowing())
			mAlertDialog.dismiss();

		mAlertDialog = null;
	}
}
