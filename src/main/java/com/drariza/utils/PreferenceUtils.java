/*
 * Wraps one private SharedPreferences file named PreferenceUtils, which holds the last login phone
 * and password, the privacy-acceptance flag, and the chosen Bluetooth printer's name and address.
 * Each save goes through commit, which writes synchronously, so calls on the UI thread wait for
 * the disk. Reads return "" for a missing phone and null for the other missing strings.
 */
package com.drariza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtils {
	private SharedPreferences preference;

	private static final String KEY_LAST_LOGO_PHONE = "last_logo_phone";
	private static final String KEY_LAST_LOGO_PASSWORD = "last_logo_password";
	private static final String KEY_ACCEPTE_USER_PERMISSION = "accepte_user_permission";
	private static final String KEY_BLUETOOTH_NAME = "bluetooth_name";
	private static final String KEY_BLUETOOTH_ADDRESS = "bluetooth_address";

	public PreferenceUtils(Context context) {
		preference = context.getSharedPreferences("PreferenceUtils", Context.MODE_PRIVATE);
	}

	/**
	 * Takes a new editor per call and commits at once, so each value is stored independently.
	 */
	private void saveString(String key, String value) {
		Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void saveLastLogoPhone(String phone) {
		saveString(KEY_LAST_LOGO_PHONE, phone);
	}

	public String readLastLogoPhone() {
		return preference.getString(KEY_LAST_LOGO_PHONE, "");
	}

	public void saveLastLogoPhonePassword(String password) {
		saveString(KEY_LAST_LOGO_PASSWORD, password);
	}

	// null when no password was saved
	public String readLastLogoPhonePassword() {
		return preference.getString(KEY_LAST_LOGO_PASSWORD, null);
	}

	// true once the user has accepted the privacy policy
	public boolean isAskingAccepteUserPermission() {
		// Defaults to false, so a fresh install reads as not yet accepted.
		return preference.getBoolean(KEY_ACCEPTE_USER_PERMISSION, false);
	}

	/**
	 * Only ever stores true; nothing in this class clears the flag.
	 */
	public void setHadAskingAccepteUserPermission() {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_ACCEPTE_USER_PERMISSION, true);
		editor.commit();
	}

	// null clears the saved printer
	public void saveBlutToothName(String name) {
		saveString(KEY_BLUETOOTH_NAME, name);
	}

	public String readBlutToothName() {
		return preference.getString(KEY_BLUETOOTH_NAME, null);
	}

	public void saveBlutToothAddress(String address) {
		saveString(KEY_BLUETOOTH_ADDRESS, address);
	}

	// null when no printer was chosen
	public String readBlutToothAddress() {
		return preference.getString(KEY_BLUETOOTH_ADDRESS, null);
	}
}
