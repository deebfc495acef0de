/*
 * Shows a payment QR code for an amount given in fen, then polls for the payment's outcome and
 * returns a result code to the caller. onCreate reads "paymoney" and "body" from the launching
 * intent and starts GetCodeUrlTask. On "success", that task stores out_trade_no, renders code_url
 * as a bitmap and posts MESSAGE_QUERY_BEGIN. The handler then starts a QueryThread for each round
 * and reacts to MESSAGE_QUERY_COMPLETED by finishing or querying again. this_out_trade_no is
 * shared by quitting and querying, so neither quit path does anything before the code URL reply
 * arrives.
 */
package com.drariza.wxpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.print.LocalPrintQunueBt;
import com.drariza.print.PrintFuncSilence;
import com.drariza.server.WebPostAndroidWorker;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WXPayActivity extends Activity
{
	String TAG = "com.drariza.wxpaytest.MainActivity";
	
	/**
	 * Result codes handed back through setResult: OKAY when the handler sees state 0, and CANCEL
	 * with an "errorstring" extra otherwise.
	 */
	public static final int RESULTCODE_WXPAY_OKAY = 1048577;
	public static final int RESULTCODE_WXPAY_CANCEL = 1048577+1;
	
	/**
	 * What codes for mHandler: BEGIN opens the first query round, and COMPLETED carries the
	 * outcome of a round in arg1.
	 */
	public static final int MESSAGE_QUERY_BEGIN= 0;
	public static final int MESSAGE_QUERY_COMPLETED  = 1;
	
	private ImageView iv_QRcode = null;
	private Button 		bt_quitpayButton = null;
	
	private Bitmap 	 qr_bitmap = null;
	
	/**
	 * Stays empty until GetCodeUrlTask reads out_trade_no from a success reply; the length checks
	 * before quitting rely on this empty start.
	 */
	private String 		this_out_trade_no = "";
	
	/**
	 * Built with the thread that creates the activity, so handleMessage runs there and may call
	 * setResult and finish.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_QUERY_BEGIN:
				startQueryPayResult();
				break;
			case MESSAGE_QUERY_COMPLETED:
			{
				// arg1 0 ends the activity as paid, 1 ends it as a closed bill, and 2 queries
				// again; any other value ends it as a failure.
				int completestates = msg.arg1;
				if (0==completestates)
				{
					Intent result = new Intent();
					// 通知订单界面支付成功
					setResult(RESULTCODE_WXPAY_OKAY, result);
					// 直接关闭支付界面
					finish();
				}
				else if (1==completestates)
				{
					Intent result = new Intent();
					result.putExtra("errorstring", "支付帐单已经关闭!");
					// 通知订单界面支付失败
					setResult(RESULTCODE_WXPAY_CANCEL, result);
					// 直接关闭支付界面
					finish();
				}
				else if (2==completestates)
				{
					// Still pending, so another QueryThread is started for the same trade number,
					// repeating until a state other than 2 arrives.
					startQueryPayResult();
				}
				else
				{
					Intent result = new Intent();
					result.putExtra("errorstring", "未知原因!");
					// 通知订单界面支付失败
					setResult(RESULTCODE_WXPAY_CANCEL, result);
					// 直接关闭支付界面
					finish();
				}
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 全屏显示START
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display on while the customer scans, since the activity may wait through many
		// query rounds.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 全屏显示END
		setContentView(R.layout.wxpay);
		this.setTitle("微信支付-扫一扫二维码");
		
		Intent myintent = getIntent();
		String total_fee = myintent.getStringExtra("paymoney");
		String strbody = myintent.getStringExtra("body");

		TextView prompttextView = (TextView)findViewById(R.id.tv_promit);
		// paymoney is an integer count of fen, and parseInt throws on a missing or non-numeric
		// extra. For example, "1234" becomes 12.34 after dividing by 100 and displays as 12.34.
		int intmoneyfenpay = Integer.parseInt(total_fee);
		float fmoney = (float)(intmoneyfenpay)/(float)(100);		
		DecimalFormat df = new DecimalFormat("0.00");
		prompttextView.setText("金额："+df.format(fmoney)+" 元");
		
		iv_QRcode = (ImageView)findViewById(R.id.iv_QRcode);
		
		bt_quitpayButton = (Button)findViewById(R.id.bt_quitpay);
		bt_quitpayButton.setOnClickListener(new OnQuitPayClickListener());
		
		// The raw fen string is passed on, not the float, so the request carries exactly the
		// amount the caller gave.
		GetCodeUrlTask getcodeurltask = new GetCodeUrlTask();
		getcodeurltask.execute(total_fee, strbody);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.printqrcode_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        // Handle item selection
        switch (item.getItemId()) 
        {
        case R.id.mprintqr_item:
        	{
        		// Printing is possible only after the code URL has been turned into a bitmap;
        		// before that, this menu item does nothing.
        		if (null!=qr_bitmap)
        		{
        			PrintFuncSilence dyblttask = new PrintFuncSilence(qr_bitmap);
        			
        			// The print task is queued only when the global server object offers a local
        			// print queue; otherwise the request is dropped with no message.
        			LocalPrintQunueBt lpfqueueBT = GlobalVar.jabberserver.getLocalQunueBT();
        			if (null!=lpfqueueBT)    		
        			{
        				lpfqueueBT.addToQunue(dyblttask);
        				Log.d("ServeOneJabber", "一个二维码打印任务投入到队列");
        			}
        		}
        	}
        	break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Settings, Home and Back are intercepted so that leaving needs confirmation. Returning
		// true consumes the key, so the default Back handling does not close the activity.
		if (keyCode == KeyEvent.KEYCODE_SETTINGS
		|keyCode == KeyEvent.KEYCODE_HOME | keyCode == KeyEvent.KEYCODE_BACK)
		{
			android.content.DialogInterface.OnClickListener quitlistener = new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// 退出支付
					if (this_out_trade_no.length()>0)
					{
						QuitPayTask quitpaytask = new QuitPayTask();
						quitpaytask.execute();
					}
				}

			};
			new AlertDialog.Builder(this).setMessage("是否退出支付?")
					.setPositiveButton("确定", quitlistener)
					.setNegativeButton("取消", null).setCancelable(true)
					.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class QuitPayTask extends AsyncTask<Void, Void, String> 
	{
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			this.dialog = ProgressDialog.show(WXPayActivity.this, "",
					getString(R.string.wait_closepay));
		}

		@Override
		protected void onPostExecute(final String result)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			// A null reply is shown as a failed request. A parsed reply produces a message only
			// when state equals "error", so any other state shows nothing.
			if (result == null)
			{
				Toast.makeText(getApplicationContext(), "请求失败?",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				try
				{
					JSONObject json = (JSONObject) new JSONTokener(result)
							.nextValue();
					String jsonstr = json.getString("state");
					if (0 == jsonstr.compareTo("error"))
					{
						String errstr = json.getString("errorstring");

						Toast.makeText(getApplicationContext(),
								"请求失败?" + errstr, Toast.LENGTH_SHORT).show();
					}
				} 
				catch (Exception ex)
				{
				}
			}
			
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String serverip = "203.0.113.10";
			int port = 8080;
			String serveraddress = "tablet-wxpay-page.aspx";
			String webserver = WebPostAndroidWorker.weburl_wxpaypage;

			// The quit request names the trade by the out_trade_no saved from the code URL reply.
			String poststring = "code=wx-renew-quit&out_trade_no=" + this_out_trade_no;
			String respstring = WebPostAndroidWorker.doInBackground(webserver,
					poststring);

			return respstring;
		}
	}
	
	private class OnQuitPayClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View view)
		{
			// Same guard as the key path: without a trade number there is nothing to quit.
			if (this_out_trade_no.length()>0)
			{
				QuitPayTask quitpaytask = new QuitPayTask();
				quitpaytask.execute();
			}
		}
	}
	
	private class GetCodeUrlTask extends AsyncTask<String, Void, String> 
	{
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			this.dialog = ProgressDialog.show(WXPayActivity.this, "",
					getString(R.string.wait_codeurl));
		}

		@Override
		protected void onPostExecute(final String result)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			// Without a reply there is no code to show, so the activity ends with CANCEL.
			if (result == null)
			{
				Intent result2 = new Intent();
				result2.putExtra("errorstring", "请求失败!");
				// 通知订单界面支付失败
				setResult(RESULTCODE_WXPAY_CANCEL, result2);
				// 直接关闭支付界面
				finish();
			}
			else
			{
				try
				{
					JSONObject json = (JSONObject) new JSONTokener(result)
							.nextValue();
					String jsonstr = json.getString("state");
					// Any state other than "success" ends the activity and passes the server's
					// errorstring on to the caller.
					if (0 != jsonstr.compareTo("success"))
					{
						String errstr = json.getString("errorstring");
						Intent result2 = new Intent();
						result2.putExtra("errorstring", errstr);
						// 通知订单界面支付失败
						setResult(RESULTCODE_WXPAY_CANCEL, result2);
						// 直接关闭支付界面
						finish();
					}
					else
					{
						String code_url = json.getString("code_url");
						// Saved before polling starts, because startQueryPayResult reads this
						// field when it builds each QueryThread.
						this_out_trade_no = json.getString("out_trade_no");
						
						// Rendered at 300 by 300 pixels; the same bitmap is kept in qr_bitmap so
						// it can be printed from the menu.
						qr_bitmap = ZxingUtils.createQRImage(code_url, 300, 300);
						iv_QRcode.setImageBitmap(qr_bitmap);
						// 开始查询支付结果
						mHandler.sendEmptyMessage(MESSAGE_QUERY_BEGIN);
					}
				} 
				catch (Exception ex)
				{
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String total_fee = params[0];
			String body = params[1];
			/*
			* 解码
			*/
			
			String unicoderex = GlobalVar.encodeUtf8(body);
			
			String serverip = "203.0.113.10";
			int port = 8080;
			String serveraddress = "tablet-wxpay-page.aspx";
			String webserver = WebPostAndroidWorker.weburl_wxpaypage;

			String poststring = "code=wx-renew&phone="
					+ GlobalVar.current_phone + "&totalfee=" + total_fee
					+ "&body=" + unicoderex;
			String respstring = WebPostAndroidWorker.doInBackground(webserver,
					poststring);

			return respstring;
		}
	}
	
	/**
	 * Each call starts a fresh thread with mHandler and the current trade number. The handler's
	 * COMPLETED case then decides whether another round follows.
	 */
	private void startQueryPayResult()
	{
		QueryThread qrythread = new QueryThread(this, mHandler, this_out_trade_no);
		qrythread.start();
	}
}
