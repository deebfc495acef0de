/*
 * Stores calibration data in a private SharedPreferences file: float arrays for the skin and for
 * each line, a mode per line, and a line count. The constructor assigns the static context and
 * preferences, so one instance must be built before any call, and all instances share that state.
 * saveBiaodingCounts clears the whole file first, so it has to run before values or modes are
 * saved, or it erases them.
 */
package com.drariza.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class BiaodingUtils {
	private static final String KEY_MODEL = "biaoding_model";
	private static final String KEY_LINE_COUNTS = "biaoding_counts";
	private static final String KEY_LINE = "biaoding_line";
	private static final String KEY_SKIN = "biaoding_skin";

	private static Context mContext;
	private static SharedPreferences preference;

	//构造函数
	public BiaodingUtils(Context mContext) {
		BiaodingUtils.mContext = mContext;
		preference = this.mContext.getSharedPreferences("BiaodingUtils", Context.MODE_PRIVATE);
	}

	/*保存校准值，lineId为0时保存表皮校准值，type为1时序号偏移7*/
	public void saveBiaodingZhi(int lineId, float[] zhi, int type) {
		SharedPreferences.Editor edit = preference.edit();
		int offset = 0;
		if (1 == type) {
			offset = 7;
		}
		if (lineId == 0) {
			for (int i = 0; i < zhi.length; i++) {
				// Skin keys take the form KEY_SKIN + "/B" + slot; with type 1, zhi[0] lands in
				// slot 7.
				edit.putFloat(KEY_SKIN + "/B" + (i + offset), zhi[i]);
			}
		} else {
			for (int i = 0; i < zhi.length; i++) {
				edit.putFloat(KEY_LINE + lineId + "/B" + (i + offset), zhi[i]);
			}
		}
		edit.commit();
	}

	/*保存校准模式*/
	public void saveBiaodingModel(int lineId, int model) {
		SharedPreferences.Editor edit = preference.edit();
		edit.putInt(KEY_MODEL + lineId, model);
		edit.commit();
	}

	/*清空所有数据后保存标定总数*/
	public void saveBiaodingCounts(int counts) {
		SharedPreferences.Editor edit = preference.edit();
		edit.clear();
		edit.putInt(KEY_LINE_COUNTS, counts);
		edit.commit();
	}

	/*读取标定总数*/
	public int readBiaodingLineCounts() {
		return preference.getInt(KEY_LINE_COUNTS, 0);
	}

	/*读取表皮校准值*/
	public float[] readBiaodingZhiBySkin() {
		// Always returns 14 slots; any slot that was never saved reads as 1.0f.
		float[] zhi = new float[14];
		for (int i = 0; i < zhi.length; i++) {
			zhi[i] = preference.getFloat(KEY_SKIN + "/B" + i, 1.0f);
		}
		return zhi;
	}

	/*读取指定线的校准值*/
	public float[] readBiaodingZhiById(int lineId) {
		float[] zhi = new float[14];
		for (int i = 0; i < zhi.length; i++) {
			zhi[i] = preference.getFloat(KEY_LINE + lineId + "/B" + i, 1.0f);
		}
		return zhi;
	}

	/*读取校准模式*/
	public int readBiaodingModelById(int lineId) {
		return preference.getInt(KEY_MODEL + lineId, 0);
	}
}
