/*
 * Each method checks one runtime permission: external-storage write, camera or phone call. If the
 * permission is not granted, the method starts the system request dialog and returns false. The
 * user's answer arrives later through the Activity's permission callback, and all three methods
 * use request code 0. The context must be an Activity, because the request path casts it.
 */
package com.drariza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限管理类
 */
public class DevicePermissionUtil {

	// 检测存储权限
	public static boolean checkHadStoragePermission(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			// 未授权时请求该权限
			ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
		return false;
	}

	// 检测相机权限
	public static boolean checkHadCameraPermission(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			// 未授权时请求该权限
			ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 0);
		}
		return false;
	}

	// 检测电话权限
	public static boolean checkHadCallPermission(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			// 未授权时请求该权限
			ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 0);
		}
		return false;
	}
}
