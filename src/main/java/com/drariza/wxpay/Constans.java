/*
 * Holds WeChat Pay request settings as public, non-final static fields, so other code can reassign
 * them at run time. It also has two helpers: one derives a nonce string by digesting a random
 * number, and the other scans the network interfaces for an IPv4 address.
 */
package com.drariza.wxpay;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

public class Constans {
	/**
	 * 开发者ID（必注册）
	 * */
	public static String APPID = "";

	/**
	 * 生成随机字符串MD5(最长32位)（必有）
	 */
	public static String auth_code = genNonceStr();
	
	/**
	 * 商品描述（必有）
	 */
	public static String body = "云食点菜收银系统";

	/**
	 * 设备号（可不填）
	 */
	public static String device_info = "云食点菜收银系统";

	/**
	 * 户号（必填）
	 */
	public static String mch_id = "";

	/**
	 * 通知地址（必填）
	 */
	public static String notify_url = "http://pay-notify.example/pay/native";

	/**
	 * 支付金额（必填，分）
	 */
	public static String total_fee = "0";

	/**
	 * 支付方式(统一填扫码支付NATIVE)
	 */
	public static String trade_type = "NATIVE";

	/**
	 * 密钥（必填）
	 */
	public static String key = "";
	
	/**
	 * 私钥（必填）
	 */
	public static String private_key = "";
	
	
	/**
	 * “统一下单”地址（必填，固定不变）
	 */
	public static String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	/**
	 * “查询订单”地址（必填，固定不变）
	 */
	public static String query_url = "https://api.mch.weixin.qq.com/pay/orderquery";

	/**
	 * “关闭订单”地址（必填，固定不变）
	 */
	public static String close_url = "https://api.mch.weixin.qq.com/pay/closeorder";

	/**
	 * @说明 获得随机数
	 */
	public static String genNonceStr() {
		// The number falls between 0 and 9999 and is turned into its decimal text before its bytes
		// are passed to MD5.getMessageDigest.
		String result = String.valueOf(new Random().nextInt(10000));
		return MD5.getMessageDigest(result.getBytes());
	}

	/**
	 * @说明 获得本地Ip
	 */
	public static String localIp() {

		String ip = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				List<InterfaceAddress> in = intf.getInterfaceAddresses();
				// Each IPv4 match overwrites the previous one, so the address found last wins.
				// Null is returned when there is no IPv4 address or when enumeration throws.
				for (InterfaceAddress interfaceAddress : in) {
					InetAddress inetAddress = interfaceAddress.getAddress();
					if (null != inetAddress)
						if (inetAddress instanceof Inet4Address)
							ip = inetAddress.getHostAddress();
				}
			}
		} catch (SocketException ex) {
			Log.d("Constans", "获取本机Ip失败:异常信息:" + ex.getMessage());
		}
		return ip;
	}
}
