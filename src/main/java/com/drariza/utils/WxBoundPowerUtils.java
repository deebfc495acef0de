/*
 * Stores WeChat payment binding values and per-operator permission flags in one private
 * SharedPreferences file, with a save and a read method for each key. Each save goes through
 * commit, so the value is written before the call returns. Reads fall back to a default when a key
 * was never saved. The context and preferences are static, so all instances share them and the
 * latest constructor call replaces them. Some instance must be constructed before any method is
 * called, or the preferences are still null.
 */
package com.drariza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class WxBoundPowerUtils {
	/**
	 * Static, so each new instance overwrites it instead of keeping its own copy.
	 */
	private static Context mContext;
	private static SharedPreferences preference;

	private static final String KEY_OPEN_WEIXIN_PAY = "bound_openweixin_pay";
	private static final String KEY_WEIXIN_SHAUNGHUHAO = "bound_weixin_shanghuhao";
	private static final String KEY_WEIXIN_APPID = "bound_weixin_appid";
	private static final String KEY_WEIXIN_APPKEY = "bound_weixin_appkey";
	private static final String KEY_WEIXIN_PRIVATEKEY = "bound_weixin_privatekey";

	/**
	 * The permission keys are separate from the binding keys above; changing a key string makes
	 * earlier saved values unreadable under it.
	 */
	private static final String KEY_POWER_PAYBYCASH = "power_payby_cash";
	private static final String KEY_POWER_PAYBYWX_QRCODE = "power_payby_wx_qrcode";
	private static final String KEY_POWER_QUIT_FOOD = "power_can_tuiping";
	private static final String KEY_POWER_CLOSE_BILL = "power_can_closebill";
	private static final String KEY_POWER_CHANGE_SEAT = "power_can_changeseat";


	public WxBoundPowerUtils(Context context) {
		
		mContext = context;
		// The file name is fixed, so every instance reads and writes the same store whatever
		// context it was given.
		preference = mContext.getSharedPreferences("WxBoundPowerUtils", Context.MODE_PRIVATE);
	}

	public void saveOpenWeixinPayState(boolean isopen) {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_OPEN_WEIXIN_PAY, isopen);
		editor.commit();
	}
	
	public boolean readOpenWeixinPayState() {
		// Defaults to false, so WeChat payment stays off until a value has been saved.
		return preference.getBoolean(KEY_OPEN_WEIXIN_PAY, false);
	}

	public void saveWeiXinShanghuhao(String shanghuhao) {
		Editor editor = preference.edit();
		editor.putString(KEY_WEIXIN_SHAUNGHUHAO, shanghuhao);
		editor.commit();
	}

	public String readWeiXinShanghuhao() {
		// String settings that were never saved read back as an empty string, not null.
		return preference.getString(KEY_WEIXIN_SHAUNGHUHAO, "");
	}

	public void saveWeiXinAPPID(String appid) {
		Editor editor = preference.edit();
		editor.putString(KEY_WEIXIN_APPID, appid);
		editor.commit();
	}

	public String readWeiXinAPPID() {
		return preference.getString(KEY_WEIXIN_APPID, "");
	}

	public void saveWeiXinAPPKEY(String appkey) {
		Editor editor = preference.edit();
		editor.putString(KEY_WEIXIN_APPKEY, appkey);
		editor.commit();
	}

	public String readWeiXinAPPKEY() {
		return preference.getString(KEY_WEIXIN_APPKEY, "");
	}

	public void saveWeiXinPrivateKey(String privatekey) {
		Editor editor = preference.edit();
		editor.putString(KEY_WEIXIN_PRIVATEKEY, privatekey);
		editor.commit();
	}

	public String readWeiXinPrivateKey() {
		return preference.getString(KEY_WEIXIN_PRIVATEKEY, "");
	}

	/**
	 * 是否允许现金支付
	 */
	public void savePowerCanPayCash(boolean canPayCash) {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_POWER_PAYBYCASH, canPayCash);
		editor.commit();
	}

	public boolean readPowerCanPayCash() {
		// Permission flags default to true, so a device with nothing saved allows the action.
		return preference.getBoolean(KEY_POWER_PAYBYCASH, true);
	}

	/**
	 * 是否允许微信扫码支付
	 */
	public void savePowerCanPayWxQrcode(boolean canPayWxQrcode) {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_POWER_PAYBYWX_QRCODE, canPayWxQrcode);
		editor.commit();
	}

	public boolean readPowerCanPayWxQrcode() {
		return preference.getBoolean(KEY_POWER_PAYBYWX_QRCODE, true);
	}
	
	/**
	 * 是否可以退菜
	 */
	public void savePowerCanQuitFood(boolean canQuitFood) {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_POWER_QUIT_FOOD, canQuitFood);
		editor.commit();
	}

	public boolean readPowerCanQuitFood() {
		return preference.getBoolean(KEY_POWER_QUIT_FOOD, true);
	}

	/**
	 * 是否可以结账
	 */
	public void savePowerCanCloseBill(boolean canCloseBill) {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_POWER_CLOSE_BILL, canCloseBill);
		editor.commit();
	}
	
	public boolean readPowerCanCloseBill() {
		return preference.getBoolean(KEY_POWER_CLOSE_BILL, true);
	}
	

	/**
	 * 是否可以换台
	 */
	public void savePowerCanChangeSeat(boolean canChangeSeat) {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_POWER_CHANGE_SEAT, canChangeSeat);
		editor.commit();
	}
	
	public boolean readPowerCanChangeSeat() {
		return preference.getBoolean(KEY_POWER_CHANGE_SEAT, true);
	}
	
	
	
}
