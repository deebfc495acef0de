/*
 * Takes a charge in cents and a pay type from its intent, reads the customer's payment code from
 * the camera scanner or from typed input, and charges it. A pay type of "jialian" uses the gateway
 * tasks; any other value uses the WeChat tasks. On each path a first task submits the code and, if
 * payment is not finished, a second task polls for the status. The activity ends with
 * RESULTCODE_SCANPAY_OKAY and paytypeid, or with RESULTCODE_SCANPAY_CANCEL and errorstring. An
 * unreadable reply instead shows a toast and sets no result.
 */
package com.drariza.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.utils.DevicePermissionUtil;
import com.drariza.utils.ProgressDialogUtil;
import com.zxing.activity.CaptureActivity;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ScanPayActivity extends Activity {
	public static final int RESULTCODE_SCANPAY_OKAY = 0x110001;
	public static final int RESULTCODE_SCANPAY_CANCEL = 0x110002;

	/**
	 * Read from the intent in onCreate; "jialian" selects the gateway tasks and every other value
	 * selects the WeChat tasks.
	 */
	private String _paytype = "wx";
	/**
	 * Amount in cents as text, e.g. "1234"; the first-step requests send it unchanged as totalfee.
	 */
	private String will_wx_pay_money = "";
	private EditText editText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 这句就是设置窗口全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.scanpay);
		setTitle("微信支付宝扫码支付");

		/* 执行意图 */
		Intent _intent = getIntent();
		_paytype = _intent.getStringExtra("paytype");

		will_wx_pay_money = _intent.getStringExtra("paymoney");
		// With no amount there is nothing to charge, so the activity closes without setting a
		// result.
		if (null == will_wx_pay_money || will_wx_pay_money.isEmpty()) {
			finish();
			return;
		}

		TextView tvPayMoney = (TextView) findViewById(R.id.tv_paymoney);
		// Converts cents to yuan for display: "1234" becomes 12.34 and is shown as "12.34". The
		// extra must be an integer string, or parsing throws.
		float paymoney = Integer.parseInt(will_wx_pay_money) / 100.0f;
		DecimalFormat df = new DecimalFormat("0.00");
		tvPayMoney.setText("金额：" + df.format(paymoney) + " 元");

		Button btnScanQrcode = (Button) findViewById(R.id.btn_scanqrcode);
		btnScanQrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScanQrcode();
			}
		});

		editText = (EditText) findViewById(R.id.et_paynumber);
		editText.addTextChangedListener(textWatcher);

	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 付款码输满18位后自动发起支付
			String authcode = s.toString();
			// Runs on every edit that leaves exactly 18 characters, so retyping or pasting back to
			// that length submits the code again.
			if (18 == authcode.length()) {
				if (_paytype.compareTo("jialian") == 0)
					new GotoPayByJiaLianTask().execute(authcode);
				else
					new GotoPayByWeiXinTask().execute(authcode);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 扫描二维码/条码回传
		if (requestCode == 12017) {
			if (resultCode == RESULT_OK) {
				// The scanner returns the code under the "result" extra, and it goes to the same
				// first-step task as a typed code.
				String scanResult = data.getExtras().getString("result");
				if (_paytype.compareTo("jialian") == 0)
					new GotoPayByJiaLianTask().execute(scanResult);
				else
					new GotoPayByWeiXinTask().execute(scanResult);
			}
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	private void startScanQrcode() {
		// Opens the scanner only when camera permission is already granted; otherwise the tap does
		// nothing here.
		if (DevicePermissionUtil.checkHadCameraPermission(this))
			gotoScanQrcode();
	}

	/**
	 * 打开扫码界面
	 */
	private void gotoScanQrcode() {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("title", "扫一扫支付二维码");
		startActivityForResult(intent, 12017);
	}

	private void completedScanPay(int payTypeId) {
		// The caller reads paytypeid from the result to tell which payment method was used.
		Intent intent = new Intent();
		intent.putExtra("paytypeid", payTypeId);

		setResult(RESULTCODE_SCANPAY_OKAY, intent);

		finish();
	}

	// 第二步查询支付状态
	private class QueryJiaLianPayStateTask extends AsyncTask<String, Void, String> {

		private String jl_paytype = "wx";
		/**
		 * Attempt budget. Each pending or unread reply decrements it and, while it stays above
		 * zero, waits 2 seconds and queries again. That gives at most 15 requests and 14 pauses,
		 * about 28 seconds plus request time.
		 */
		private int queries = 15;

		QueryJiaLianPayStateTask(String paytype) {
			jl_paytype = paytype;
		}

		@Override
		protected void onPreExecute() { // 任务启动，可以在这里显示一个对话框，这里简单处理
			ProgressDialogUtil.showProgressDialog(ScanPayActivity.this, "正在完成支付...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			if (result.compareTo("success") == 0) {

				// 微信支付为11,支付宝支付为12
				if (jl_paytype.compareTo("alipay") == 0)
					completedScanPay(12);
				else
					completedScanPay(11);

			} else {
				Intent intent = new Intent();
				intent.putExtra("errorstring", result);

				setResult(RESULTCODE_SCANPAY_CANCEL, intent);
				finish();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Arguments must arrive in this order (transaction id, trade number, amount), as
			// GotoPayByJiaLianTask passes them.
			String transaction_id = params[0];
			String this_out_trade_no = params[1];
			String money_string = params[2];

			String return_error = "success";

			String resultUrl = WebPostAndroidWorker.weburl_jialianpaypage;
			String params2 = "code=jialian-pay-query&phone=" + GlobalVar.current_phone + "&totalfee=" + money_string;
			params2 += "&out_trade_no=" + this_out_trade_no + "&transaction_id=" + transaction_id;
			String postspringdata = WebPostAndroidWorker.doInBackground(resultUrl, params2);
			// 处理结果状态值
			if (postspringdata != null) {
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener(postspringdata).nextValue();
					if (jsonObject.getString("state").compareTo("success") != 0)
						return_error = jsonObject.getString("errorstring");

				} catch (Exception ex) {
					return_error = "请求失败?";
				}
			} else
				return_error = "请求失败?";
			// 用户支付中或未读到状态(可能已付)：每2秒再查一次，至多30秒
			if ((return_error.equals("USERPAYING") || return_error.equals("请求失败?")) && --queries > 0) {
				SystemClock.sleep(2000);
				// Retries by calling itself on the same background thread, so the progress dialog
				// stays up across all attempts; the shared counter limits the depth.
				return doInBackground(params);
			}
			return return_error;
		}

	}

	// 第一步用付款码发起支付
	private class GotoPayByJiaLianTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() { // 任务启动，可以在这里显示一个对话框，这里简单处理
			ProgressDialogUtil.showProgressDialog(ScanPayActivity.this, "正在请求支付...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			if (result != null) {
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
					if (jsonObject.getString("state").compareTo("success") == 0) {

						String pay_status = jsonObject.getString("status");
						String transaction_id = jsonObject.getString("transaction_id");
						String paytype = jsonObject.getString("pay_type");
						String total_fee = jsonObject.getString("total_fee");
						String out_trade_no = jsonObject.getString("out_trade_no");

						// Status "2" counts as already paid. Any other status starts polling with
						// the ids and amount from this reply.
						if (pay_status.compareTo("2") == 0) {

							// 微信支付为11,支付宝支付为12
							if (paytype.compareTo("alipay") == 0)
								completedScanPay(12);
							else
								completedScanPay(11);
						} else {
							// The pay type taken from the reply, not from the intent, decides
							// whether a polling success reports 11 or 12.
							new QueryJiaLianPayStateTask(paytype).execute(transaction_id, out_trade_no, total_fee);
						}

					} else {
						String errorstring = jsonObject.getString("errorstring");
						Intent intent = new Intent();
						intent.putExtra("errorstring", errorstring);

						setResult(RESULTCODE_SCANPAY_CANCEL, intent);
						finish();
					}
				} catch (Exception e) {
					// Reached when the reply is not a JSON object or lacks one of the fields read
					// above; the activity closes without a result.
					Toast.makeText(getApplicationContext(), "请求失败?", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请求失败?", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String authcode = params[0];
			String resultUrl = WebPostAndroidWorker.weburl_jialianpaypage;
			String params2 = "code=jialian-payment-authcode&phone=" + GlobalVar.current_phone + "&totalfee=" + will_wx_pay_money;
			params2 += "&authcode=" + Uri.encode(authcode);
			String postspringdata = WebPostAndroidWorker.doInBackground(resultUrl, params2);
			return postspringdata;
		}
	}

	// 第二步查询微信支付状态
	private class QueryWeiXinPayStateTask extends AsyncTask<String, Void, String> {
		private int queries = 15;

		@Override
		protected void onPreExecute() { // 任务启动，可以在这里显示一个对话框，这里简单处理
			ProgressDialogUtil.showProgressDialog(ScanPayActivity.this, "正在完成支付...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			// Only the exact string "success" counts as paid. Anything else, including the retry
			// marker left after the attempts run out, goes back to the caller as errorstring.
			if (result.compareTo("success") == 0) {

				// 微信支付为11,支付宝支付为12
				completedScanPay(11);
			} else {
				Intent intent = new Intent();
				intent.putExtra("errorstring", result);

				setResult(RESULTCODE_SCANPAY_CANCEL, intent);
				finish();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String this_out_trade_no = params[0];

			String return_error = "success";

			String resultUrl = WebPostAndroidWorker.weburl_wxpaypage;
			String params2 = "code=wx-pay-query&phone=" + GlobalVar.current_phone + "&out_trade_no=" + this_out_trade_no;
			String postspringdata = WebPostAndroidWorker.doInBackground(resultUrl, params2);
			// 处理结果状态值
			if (postspringdata != null) {
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener(postspringdata).nextValue();
					if (jsonObject.getString("state").compareTo("success") != 0)
						return_error = jsonObject.getString("errorstring");

				} catch (Exception ex) {
					return_error = "请求失败?";
				}
			} else
				return_error = "请求失败?";
			// 用户支付中或未读到状态(可能已付)：每2秒再查一次，至多30秒
			if ((return_error.equals("USERPAYING") || return_error.equals("请求失败?")) && --queries > 0) {
				SystemClock.sleep(2000);
				return doInBackground(params);
			}
			return return_error;
		}

	}

	// 第一步用付款码发起微信支付
	private class GotoPayByWeiXinTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() { // 任务启动，可以在这里显示一个对话框，这里简单处理
			ProgressDialogUtil.showProgressDialog(ScanPayActivity.this, "正在请求支付...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			if (result != null) {
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
					String statusstring = jsonObject.getString("state");
					if (statusstring.compareTo("success") == 0) {
						// 微信支付为11,支付宝支付为12
						completedScanPay(11);
						
					} else if (statusstring.compareTo("userpaying") == 0) {
						// This endpoint puts "userpaying" in state itself, and only then is the
						// trade number read and used for polling.
						String this_out_trade_no = jsonObject.getString("out_trade_no");
						new QueryWeiXinPayStateTask().execute(this_out_trade_no);
					} else {
						String errorstring = jsonObject.getString("errorstring");
						Intent intent = new Intent();
						intent.putExtra("errorstring", errorstring);

						setResult(RESULTCODE_SCANPAY_CANCEL, intent);
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "请求失败?", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请求失败?", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String authcode = params[0];
			String resultUrl = WebPostAndroidWorker.weburl_wxpaypage;
			// Same request shape as the gateway's first step, but it uses a different code value
			// and the WeChat endpoint.
			String params2 = "code=wx-payment&phone=" + GlobalVar.current_phone + "&totalfee=" + will_wx_pay_money;
			params2 += "&authcode=" + Uri.encode(authcode);
			String postspringdata = WebPostAndroidWorker.doInBackground(resultUrl, params2);
			return postspringdata;
		}
	}

}
