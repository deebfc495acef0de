/*
 * Queries the payment server once about one order on its own thread, two seconds after it starts,
 * and reports back through the given Handler. The message has what 1, arg1 as the outcome and obj
 * as a string. The outcome is 0 with the transaction id when paid, 1 when the order is closed, 2
 * with readable status text otherwise, and -1 with an empty string when no reply came or it could
 * not be parsed.
 */
package com.drariza.wxpay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drariza.server.WebPostAndroidWorker;

import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryThread extends Thread {
	private Handler mHandler = null;
	private String this_out_trade_no = "";

	public QueryThread(Context context, Handler handler, String out_trade_no) {
		mHandler = handler;
		this_out_trade_no = out_trade_no;
	}

	@Override
	public void run() {

		try {
			// The pause gives the payment time to settle before the query; an interrupt only cuts
			// the wait short, and the query still runs.
			sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		int stateid = -1;
		String return_error = "";

		String resultUrl = WebPostAndroidWorker.weburl_wxpaypage;
		String params = "code=wx-renew-query&out_trade_no=" + this_out_trade_no;
		String postspringdata = WebPostAndroidWorker.doInBackground(resultUrl, params);

		// 处理结果状态值
		if (postspringdata != null) {
			try {
				JSONObject jsonObject = (JSONObject) new JSONTokener(postspringdata).nextValue();
				if (jsonObject.getString("state").compareTo("success") == 0) {
					// 去读transaction_id
					return_error = jsonObject.getString("transaction_id");
					stateid = 0;
				} else {
					// 错误消息
					String tip_string = jsonObject.getString("errorstring");
					if (tip_string.compareTo("CLOSED") == 0) {
						stateid = 1;
					} else {
						return_error = dividePayQureyString(tip_string);
						stateid = 2;
					}
				}
			} catch (Exception ex) {
			}
		}

		// Sent on every path, including failures, so the handler gets exactly one message per run.
		Message msg = mHandler.obtainMessage(1, stateid, -1, return_error);
		msg.sendToTarget();
	}

	private String dividePayQureyString(String querystring) {
		// A status code not listed below is returned unchanged as the display text.
		String show_string = querystring;
		if ("REFUND".equals(querystring))
			show_string = "转入退款";
		else if ("NOTPAY".equals(querystring)) // 未支付
			show_string = "未支付";
		else if ("CLOSED".equals(querystring)) // 已关闭
			show_string = "已关闭";
		else if ("REVOKED".equals(querystring)) // 已撤销（刷卡支付）
			show_string = "已撤销(刷卡支付)";
		else if ("USERPAYING".equals(querystring)) // 用户支付中
			show_string = "用户支付中";
		else if ("PAYERROR".equals(querystring)) // 支付失败(其他原因，如银行返回失败)
			show_string = "其他原因，如银行返回失败";

		return show_string;
	}
}
