package com.drariza.mpcharts;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 选择一天的日期对话框（月份从0开始）
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, listener, year, month, dayOfMonth);
	}
}
