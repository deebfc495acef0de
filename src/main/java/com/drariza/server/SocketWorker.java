/*
 * Talks to a server on TCP port 7171 with a one-line request and one-line reply. A SocketWorker
 * thread gets an address, an Android Handler and a work type, optionally a payload through
 * SetContents before start, then connects, sends the request for its type, reads one reply line
 * and reports to the Handler as a Message. Timeouts and I/O errors become a MESSAGE_ERROR message.
 * The static doInBackground does the same exchange synchronously and returns the reply or an error
 * text.
 */
package com.drariza.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drariza.cnetshopcashier.GlobalVar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SocketWorker extends Thread  {
	/**
	 * run acts only on CHECK_CONNECTION, SUBMIT_PAYMNET, GET_STRING and SEND_STRING; any other
	 * type connects and closes without posting a message.
	 */
	public static final int MESSAGE_ERROR=-1;
	public static final int MESSAGE_SUCCESS=0;
	public static final int CHECK_CONNECTION=701;
	public static final int CHECK_USER_PERMISSION=702;
	public static final int REGISTER_USER=703;
	public static final int CHANGE_PASSWORD=704;
	public static final int UPDATE_PASSWORD=705;
	public static final int SUBMIT_PAYMNET=706;
	
	public static final int GET_STRING=800;
	public static final int GET_STRING_SUCCESS=801;
	public static final int SEND_STRING=802;
	public static final int SEND_STRING_SUCCESS=803;
	
	
	/**
	 * Result codes posted back to the Handler as Message.what.
	 */
	public static final int CHECK_CONNECTION_SUCCESS=711;
	public static final int CHECK_USER_PERMISSION_SUCCESS=712;
	public static final int CHECK_USER_PERMISSION_UNSUCCESS=713;
	
	public static final int SUBMIT_PAYMENT_SUCCESS=714;
	public static final int SUBMIT_PAYMENT_UNSUCCESS=715;
	
	public static final int GET_SEAT_STATE_SUCCESS=716;
	public static final int GET_SEAT_STATE_UNSUCCESS=717;
	public static final int port=7171;
	
	
	private String ipaddress=null;
	private Handler mHandler=null;
	private int work_type=-1;
	/**
	 * Payload for SEND_STRING and SUBMIT_PAYMNET; stays null unless SetContents is called before
	 * start.
	 */
	private String sendcontentString=null;
	
	public SocketWorker(String ipaddr, Handler handler, int type){
		this.ipaddress=ipaddr;
		this.mHandler=handler;
		this.work_type=type;
	}
	
	public void SetContents(String contentsString){
		this.sendcontentString=contentsString;
	}
	
	public void run(){
		Socket socket = null;
		String string_errno = null;
		try {
			socket = new Socket();			
			InetSocketAddress isa = new InetSocketAddress(ipaddress, port);			
	    	// Connecting waits up to 30 s; each later read blocks up to 60 s before throwing
	    	// SocketTimeoutException.
	    	socket.connect(isa, 30000);
	    	socket.setSoTimeout(60000);//60秒超时
			
			if(GET_STRING==work_type){
				PrintWriter out = new PrintWriter(socket.getOutputStream(),
						true);
				String echoString=("{\"code\":\"getstring\"}");
				out.println(echoString);
				Log.d("socketworker", "my string had send to server!");
				// 读取服务器返回的信息;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				String retString = br.readLine();
				
				String responseString=null;
				try{
		    		// If the reply fails to parse or its code is not "success", responseString
		    		// stays null and GET_STRING_SUCCESS is still posted, so the Handler must check
		    		// obj for null.
		    		JSONObject json = (JSONObject) new JSONTokener(retString).nextValue();
		    		String tmp_code=json.getString("code");
		    		if(tmp_code.compareTo("success")==0){
		    			responseString=json.getString("contents");
		    		}
				}catch(Exception ex){
					
				}	
				Message message = mHandler.obtainMessage(GET_STRING_SUCCESS,MESSAGE_SUCCESS,0,responseString);			
				message.sendToTarget();										
			}else if(SEND_STRING==work_type){
				PrintWriter out = new PrintWriter(socket.getOutputStream(),
						true);				
				// JSONObject.quote escapes the payload into a JSON string literal, so quotes or
				// newlines in it cannot break the one-line request.
				String echoString=("{\"code\":\"setstring\",\"contents\":"+JSONObject.quote(sendcontentString)+"}");
				out.println(echoString);
				// 读取服务器返回的信息;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				String retString = br.readLine();
				// A null reply means the server closed the stream without answering; only the
				// exact reply "okay" posts SEND_STRING_SUCCESS, and any other text posts nothing.
				if(retString==null){
					string_errno="访问服务器失败?";
				}else if(retString.compareTo("okay")==0){
					Message message = mHandler.obtainMessage(SEND_STRING_SUCCESS);
					mHandler.sendMessage(message);
				}								

			} else if (CHECK_CONNECTION == work_type) {
				PrintWriter out = new PrintWriter(socket.getOutputStream(),
						true);								
				String echoString= ("{\"code\":\"checkconnection\",\"version\":\""+GlobalVar.versionString+"\"}");
				out.println(echoString);
				// 读取服务器返回的信息;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				String retString = br.readLine();
				// The raw reply line, possibly null, is passed as obj; arg1 is MESSAGE_SUCCESS (0)
				// and arg2 is MESSAGE_ERROR (-1).
				Message message = mHandler.obtainMessage(CHECK_CONNECTION_SUCCESS, MESSAGE_SUCCESS, MESSAGE_ERROR, retString);
				message.sendToTarget();
			}else if(SUBMIT_PAYMNET==work_type){
				PrintWriter out = new PrintWriter(socket.getOutputStream(),
						true);								
				
				out.println(sendcontentString);
				// 读取服务器返回的信息;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				String retString = br.readLine();
				String returnString="",billidhaoString="";
				try{
		    		JSONObject json = (JSONObject) new JSONTokener(retString).nextValue();
		    		String tmp_code=json.getString("code");
		    		if(tmp_code.compareTo("success")==0){
		    			billidhaoString=json.getString("billidhao");
		    		}else{		    			
		    			returnString=json.getString("reason");
		    		}
				}catch(Exception ex){
					
				}	
				// A non-empty billidhao means success; a failure reply supplies its reason, and a
				// reply that fails to parse yields an empty string in SUBMIT_PAYMENT_UNSUCCESS.
				if(billidhaoString.length()>0){
					Message message = mHandler.obtainMessage(SUBMIT_PAYMENT_SUCCESS,MESSAGE_SUCCESS,MESSAGE_ERROR,billidhaoString);
					message.sendToTarget();
				}else{
					Message message = mHandler.obtainMessage(SUBMIT_PAYMENT_UNSUCCESS,MESSAGE_SUCCESS,MESSAGE_ERROR,returnString);
					message.sendToTarget();
				}						
			}
		} catch (SocketTimeoutException stoe) {
			stoe.printStackTrace();
			string_errno="访问网络超时?";
		} catch (IOException e) {
			e.printStackTrace();
			string_errno="访问服务器失败?";
		}finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(string_errno!=null){
			// The error text travels in the bundle under "content", not in obj.
			Message message = mHandler.obtainMessage(MESSAGE_ERROR);
			Bundle bundle = new Bundle();
			bundle.putString("content", string_errno);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * 访问服务器，读写数据
	 * @param sendString 发送给服务器的字符串
	 * @param ipaddr 访问服务器的ip地址ipv4 eg:203.0.113.10
	 * @return 返回服务器应答的字符串，或者出错信息
	 */
	public static String doInBackground(String sendString,String ipaddr) {
		// Unlike run, the result comes back as the return value, so callers can tell server text
		// from error text only by its content.
		Socket socket = null;
		String string_errno = null;
		try {
			socket = new Socket();			
			InetSocketAddress isa= new InetSocketAddress(ipaddr, port);
	    socket.connect(isa, 30000);
	    socket.setSoTimeout(60000);//60秒超时
			//向服务器发送信息;			
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println(sendString);
			// 读取服务器返回的信息;
			BufferedReader br = new BufferedReader(new InputStreamReader(socket
					.getInputStream()));
			String retString = br.readLine();
			if(retString!=null){
				// The finally block still closes the socket before this value is returned.
				return retString;
			}
			
		} catch (SocketTimeoutException stoe) {
			stoe.printStackTrace();
			string_errno="访问网络超时?";
		} catch (IOException e) {
			e.printStackTrace();
			string_errno="访问服务器失败?";
		}finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// string_errno is null here only when the server closed the connection before sending a
		// line.
		if(string_errno==null){
		  return "socket//从服务器读写数据发生异常！";
		}else{
	    return string_errno;
		}
	}
}
