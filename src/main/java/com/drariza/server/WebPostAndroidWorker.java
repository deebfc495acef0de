/*
 * Posts URL-encoded form strings to pages on one configured server and turns the replies into
 * Android Handler messages or return values. A worker is built with a Handler, a work type and a
 * parameter string. The constructor picks the page, and run() posts to it on the worker thread.
 * For logins, run() parses the JSON reply into the static fields of GlobalVar before it sends the
 * message. The static doInBackground performs the same POST synchronously and returns text.
 * sendDuanXinCode posts to a separate SMS service through Commons HttpClient and reads its XML
 * reply.
 */
package com.drariza.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drariza.cnetshopcashier.GlobalVar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class WebPostAndroidWorker extends Thread {
	/**
	 * Used both as Message arg values and, in the failure path of run(), as the Message what code.
	 */
	public final static int MESSAGE_ERROR = -1;
	public final static int MESSAGE_SUCCESS = 0;
	/**
	 * Work types 1 to 6 select the request. The values from 101 upward are the what codes that
	 * run() sends back for them.
	 */
	public final static int CHECK_CONNECTION = 1;
	public final static int CHECK_CONNECTION_SUCCESS = 101;

	public final static int CHECK_USER_PERMISSION = 2;
	public final static int CHECK_USER_PERMISSION_SUCCESS = 102;
	public final static int CHECK_USER_PERMISSION_UNSUCCESS = 103;
	public final static int REGISTER_USER = 3;

	public final static int CHANGE_PASSWORD = 4;
	public final static int UPDATE_PASSWORD = 5;
	public final static int SUBMIT_PAYMNET = 6;
	public final static int SUBMIT_PAYMENT_SUCCESS = 104;
	public final static int SUBMIT_PAYMENT_UNSUCCESS = 105;
	public final static int MESSAGE_SYNC_COMPLETE = 106;

	public final static int CHECK_USER_PERMISSION_SUCCESS_STAFF = 108;
	/**
	 * 17 000 ms, applied separately to connecting and to reading, so one request can take longer
	 * than this in total.
	 */
	public final static int REQUEST_TIMEOUT = 1000 * 17;
	public final static int MESSAGE_DOWNLOAD_COMPLETE = 107;
	/**
	 * Read once when the class initialises, and every weburl_ constant below is built from it. The
	 * "shop.server" property must therefore be set before this class is first touched.
	 */
	public final static String _webserver_address = System.getProperty("shop.server", "http://203.0.113.10:8080");
	public final static String weburl_connectpermission = _webserver_address
			+ "/tablet-server-page.aspx";
	public final static String weburl_registeruser = _webserver_address
			+ "/tablet-register-user.aspx";
	public final static String weburl_welcomepage = _webserver_address
			+ "/tablet-welcome-page.aspx";
	public final static String weburl_passwordpage = _webserver_address
			+ "/tablet-password-page.aspx";
	public final static String weburl_customerpage = _webserver_address
			+ "/tablet-customer-page.aspx";
	public final static String weburl_supplierpage = _webserver_address
			+ "/tablet-supplier-page.aspx";
	public final static String weburl_pos_page = _webserver_address
			+ "/tablet-pos-page.aspx";
	public final static String weburl_goods_page = _webserver_address
			+ "/tablet-goods-page.aspx";
	public final static String weburl_updownloadpage = _webserver_address
			+ "/tablet-updownload-page.aspx";
	public final static String weburl_notepad_page = _webserver_address
			+ "/tablet-notepad-page.aspx";
	public final static String weburl_buy_page = _webserver_address
			+ "/tablet-buy-page.aspx";
	public final static String weburl_sale_page = _webserver_address
			+ "/tablet-sale-page.aspx";
	public final static String weburl_query_page = _webserver_address
			+ "/tablet-query-page.aspx";
	public final static String weburl_recepay_page = _webserver_address
			+ "/tablet-recepay-page.aspx";
	public final static String weburl_unit_page = _webserver_address
			+ "/tablet-unit-page.aspx";
	public final static String weburl_role_workerpage = _webserver_address
			+ "/tablet-role-worker-page.aspx";
	public final static String weburl_account_page = _webserver_address
			+ "/tablet-account-page.aspx";
	public final static String weburl_jialianpaypage = _webserver_address
			+ "/tablet-jialianpay-page.aspx";
	public final static String weburl_wxpaypage = _webserver_address
			+ "/tablet-wxpay-page.aspx";
	public final static String weburl_pandian_page = _webserver_address
			+ "/tablet-pandian-page.aspx";
	public final static String weburl_huiyuanpage = _webserver_address
			+ "/tablet-huiyuan-page.aspx";
	public final static String weburl_dynamic_page = _webserver_address
			+ "/tablet-dynamic-page.aspx";
	public final static String weburl_messagepage = _webserver_address
			+ "/tablet-message-page.aspx";

	private static String duanxin_url = "http://106.ihuyi.cn/webservice/sms.php?method=Submit";
	/**
	 * Endpoint chosen by the constructor, and the form body posted as is.
	 */
	private String weburlString = null;
	private String webparamstring = null;
	private Handler mHandler = null;
	private int work_type = -1;

	/**
	 * Maps work type to page, with CHANGE_PASSWORD and UPDATE_PASSWORD sharing one page. Any other
	 * type leaves weburlString null, so opening the URL in run() fails and the MESSAGE_ERROR path
	 * reports it.
	 */
	public WebPostAndroidWorker(Handler h, int mwork_type, String weburlparam) {
		super();
		mHandler = h;
		work_type = mwork_type;
		webparamstring = weburlparam;
		if (CHECK_CONNECTION == mwork_type) {
			weburlString = weburl_welcomepage;
		} else if (CHECK_USER_PERMISSION == mwork_type) {
			weburlString = weburl_connectpermission;
		} else if (REGISTER_USER == mwork_type) {
			weburlString = weburl_registeruser;
		} else if (CHANGE_PASSWORD == mwork_type
				|| UPDATE_PASSWORD == mwork_type) {
			weburlString = weburl_passwordpage;
		} else if (SUBMIT_PAYMNET == mwork_type) {
			weburlString = weburl_huiyuanpage;
		}
	}

	public void run() {
		HttpURLConnection connection = null;
		String returnedstring = null;
		boolean operationsuccess = true;
		// operationsuccess stays true on an IOException, but returnedstring stays null, so the
		// check after this block still routes to the error message.
		try {
			URL url = new URL(weburlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(REQUEST_TIMEOUT);
			connection.setReadTimeout(REQUEST_TIMEOUT);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			// Same request setup as doInBackground: a POST with caching off and a form-encoded
			// body.
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",
					String.valueOf(webparamstring.length()));
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(webparamstring.getBytes());
			outputStream.close();
			int responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				InputStream inputStream = connection.getInputStream();
				// 解析
				byte[] buffers = new byte[1024];
				StringBuffer stringBuffer = new StringBuffer();
				int length = -1;
				// Appends each chunk read, up to 1024 bytes, until read returns -1 at end of
				// stream.
				while ((length = inputStream.read(buffers)) != -1) {
					stringBuffer.append(new String(buffers, 0, length));
				}
				inputStream.close();
				returnedstring = stringBuffer.toString();
				// The whole body is URL-decoded, so a '+' from the server arrives as a space and
				// %XX sequences become characters.
				returnedstring = URLDecoder.decode(returnedstring, "utf-8");
			} else if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
				operationsuccess = false;
				returnedstring = "访问的资源不存在?";
			} else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == responseCode) {
				operationsuccess = false;
				returnedstring = "访问网络超时?";
			} else {
				operationsuccess = false;
				returnedstring = "访问服务器失败?";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// A 200 reply is handled by work type. Only CHECK_CONNECTION, CHECK_USER_PERMISSION and
		// SUBMIT_PAYMNET send a message from here.
		if (operationsuccess && null != returnedstring) {
			if (CHECK_CONNECTION == work_type) {
				// The decoded body goes as obj, with arg1 = 0 and arg2 = -1.
				mHandler.obtainMessage(CHECK_CONNECTION_SUCCESS,
						MESSAGE_SUCCESS, MESSAGE_ERROR, returnedstring)
						.sendToTarget();
			} else if (CHECK_USER_PERMISSION == work_type) {
				try {
					String statestring = null;
					Object json = new org.json.JSONTokener(returnedstring)
							.nextValue();
					org.json.JSONObject object = (org.json.JSONObject) json;
					statestring = object.getString("state");
					// An administrator login sets GlobalVar, including the help fields, before the
					// message is sent, so the Handler sees the updated state. arg1 carries
					// leftdays and arg2 carries isonemachine.
					if (statestring.compareTo("success") == 0) {
						int leftdays = object.getInt("leftdays");
						String ooem = object.getString("oem");
						int isonemachine = object.getInt("isonemachine");
						GlobalVar.oemhao = ooem;
						String helpjsonstring = object.getString("help");
						GlobalVar._login_administrator = true;
						GlobalVar._staff_name = "管理员";
						decodeHelpJson(helpjsonstring);
						mHandler.obtainMessage(CHECK_USER_PERMISSION_SUCCESS,
								leftdays, isonemachine, null).sendToTarget();
					} else if (statestring.compareTo("staffsuccess") == 0) {
						// 员工登录
						String parent = object.getString("parent");
						String staffname = object.getString("staffname");
						String ooem = object.getString("oem");
						String powerstring = object.getString("power");
						int leftdays = object.getInt("leftdays");
						String helpjsonstring = object.getString("help");
						GlobalVar._login_administrator = false;
						GlobalVar.current_phone = parent;
						GlobalVar._staff_name = staffname;
						GlobalVar.oemhao = ooem;
						GlobalVar._power.putPower(powerstring);
						decodeHelpJson(helpjsonstring);
						mHandler.obtainMessage(
								CHECK_USER_PERMISSION_SUCCESS_STAFF,
								leftdays, 0, null).sendToTarget();
					} else { // 登录失败
						// Known errorstring keys map to specific texts, and any other key keeps
						// the default text.
						String msgstring = object.getString("errorstring");
						String msg = "未知错误?";
						if (msgstring.compareTo("zhanghao") == 0)
							msg = "此帐号不存在";
						else if (msgstring.compareTo("password") == 0)
							msg = "登录密码不正确";
						else if (msgstring.compareTo("isoperator") == 0)
							msg = "此员工没有登录权限";
						else if (msgstring.compareTo("state") == 0)
							msg = "此员工没有启用";
						mHandler.obtainMessage(
								CHECK_USER_PERMISSION_UNSUCCESS,
								MESSAGE_SUCCESS, MESSAGE_SUCCESS, msg)
								.sendToTarget();
					}
				} catch (Exception e) {
					mHandler.obtainMessage(CHECK_USER_PERMISSION_UNSUCCESS,
							MESSAGE_SUCCESS, MESSAGE_SUCCESS, "从服务器读写数据发生异常！")
							.sendToTarget();
				}
			} else if (SUBMIT_PAYMNET == work_type) {
				// The reply is split on "//" and the second token is passed on. For example,
				// "success//A1//B" gives "A1", and plain "success" gives "". Any other reply is
				// passed on whole.
				if (returnedstring.startsWith("success")) {
					String[] str = returnedstring.split("//");
					mHandler.obtainMessage(SUBMIT_PAYMENT_SUCCESS, -1, -1,
							str.length > 1 ? str[1] : "").sendToTarget();
				} else {
					mHandler.obtainMessage(SUBMIT_PAYMENT_UNSUCCESS, 1, -1,
							returnedstring).sendToTarget();
				}
			}
		} else {
			// 服务器读写异常
			if (null == returnedstring) {
				// Failure details go in the Bundle under "content", not in obj, unlike the success
				// messages.
				returnedstring = "从服务器读写数据发生异常！";
			}
			// The Handler is checked for null only on this path.
			if (null != mHandler) {
				Message message = mHandler.obtainMessage(MESSAGE_ERROR);
				Bundle bundle = new Bundle();
				bundle.putString("content", returnedstring);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Copies the help JSON fields into GlobalVar in order. Its own exceptions are swallowed, so a
	 * missing key leaves that field and every later one unchanged.
	 */
	private void decodeHelpJson(String jsonstring) {
		try {
			org.json.JSONObject objectm = (org.json.JSONObject) new org.json.JSONTokener(jsonstring)
					.nextValue();
			GlobalVar.tel = objectm.getString("tel");
			GlobalVar.mainpage_url = objectm.getString("mainpage");
			GlobalVar.taobao_url = objectm.getString("taobaourl");
			GlobalVar.bluetooth_print_url = objectm
					.getString("bluetoothprinturl");
			GlobalVar.qqhao = objectm.getString("qqhao");
			GlobalVar.weixinhao = objectm.getString("weixinhao");
			GlobalVar.see_video_url = objectm.getString("seevideourl");
		} catch (Exception e) {
		}
	}

	/**
	 * Blocking, so it must not run on the UI thread. It never returns null. Non-200 replies and
	 * I/O failures come back as texts starting with "http//", so a caller splitting on "//" sees
	 * "http" as the first token.
	 */
	public static String doInBackground(String urlstring, String paramstring) {
		HttpURLConnection connection = null;

		String returnedstring = null;
		int responseCode = -1;
		try {
			URL url = new URL(urlstring);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(REQUEST_TIMEOUT);
			connection.setReadTimeout(REQUEST_TIMEOUT);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",
					String.valueOf(paramstring.length()));
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(paramstring.getBytes());
			outputStream.close();
			responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				InputStream inputStream = connection.getInputStream();
				// 解析
				byte[] buffers = new byte[1024];
				StringBuffer stringBuffer = new StringBuffer();
				int length = -1;
				while ((length = inputStream.read(buffers)) != -1) {
					stringBuffer.append(new String(buffers, 0, length));
				}
				inputStream.close();
				// Logs the raw, undecoded body under the tag "http".
				Log.d("http", stringBuffer.toString());
				returnedstring = stringBuffer.toString();
				returnedstring = URLDecoder.decode(returnedstring, "utf-8");
			} else if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
				returnedstring = "http//访问的资源不存在?";
			} else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == responseCode) {
				returnedstring = "http//访问网络超时?";
			} else {
				returnedstring = "http//访问服务器失败?";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		if (null == returnedstring) {
			// 服务器读写异常
			returnedstring = "http//从服务器读写数据发生异常！";
		}

		return returnedstring;

	}

	/**
	 * Returns "success" only when the XML reply's code element equals "2". Returns "error" on any
	 * other code, on an HTTP or I/O failure, or on unparsable XML.
	 */
	public static String sendDuanXinCode(String mobilecodes, String contents) {
		String ret = "error";
		HttpClient client = new HttpClient();
		PostMethod method = new PostMethod(duanxin_url);
		client.getParams().setContentCharset("UTF-8");
		method.setRequestHeader("ContentType",
				"application/x-www-form-urlencoded;charset=UTF-8");
		NameValuePair[] data = { // 提交短信
		new NameValuePair("account", "SMS_ACCOUNT"),
		new NameValuePair("password", "SMS_PASSWORD"),
				new NameValuePair("mobile", mobilecodes),
				new NameValuePair("content", contents),
		};
		method.setRequestBody(data);
		try {
			client.executeMethod(method);
			String SubmitResult = method.getResponseBodyAsString();
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			try {
				reader.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				reader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			Element root = reader.read(new StringReader(SubmitResult))
					.getRootElement();
			String code = root.elementText("code");
			String msg = root.elementText("msg");
			String smsid = root.elementText("smsid");
			System.out.println(code);
			System.out.println(msg);
			System.out.println(smsid);
			if ("2".equals(code)) {
				ret = "success";
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path so the HttpClient connection is always released.
			method.releaseConnection();
		}

		return ret;
	}
}
