package com.drariza.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;

import java.util.Locale;

/**
 * Date-range picker dialog (layout choose_dt). PopUpDt picks the start and stop dates, from
 * 00:00:00 to 23:59:59; PopUpDtTime picks the two times as well. The listener gets both bounds as
 * "yyyy-MM-dd HH:mm:ss"; both default to today.
 */
public class SelectDtUtil {
	public interface OnSelectDtOnOkListener {
		void onSelectedReturn(String dtStart, String dtEnd);
	}

	private OnSelectDtOnOkListener mListener = null;
	// start date, start time, stop date, stop time
	private final String[] values = new String[4];

	public void setSelectDtOnOkListener(OnSelectDtOnOkListener listener) {
		mListener = listener;
	}

	public void PopUpDt(Context context) {
		popUp(context, false);
	}

	public void PopUpDtTime(Context context) {
		popUp(context, true);
	}

	private void popUp(final Context context, boolean withTime) {
		String today = GlobalVar.getCurrentDt(0);
		values[0] = today;
		values[1] = "00:00:00";
		values[2] = today;
		values[3] = "23:59:59";

		View view = LayoutInflater.from(context).inflate(R.layout.choose_dt, null);
		int[] ids = { R.id.bt_choosestartdt, R.id.bt_choosestarttime, R.id.bt_choosestopdt,
				R.id.bt_choosestoptime };
		for (int i = 0; i < ids.length; i++) {
			final int index = i;
			final Button button = (Button) view.findViewById(ids[i]);
			button.setText(values[i]);
			if (i % 2 == 1 && !withTime) {
				button.setVisibility(View.GONE);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index % 2 == 0) {
						pickDate(context, button, index);
					} else {
						pickTime(context, button, index);
					}
				}
			});
		}

		new AlertDialog.Builder(context).setTitle("选择开始结束日期").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onSelectedReturn(values[0] + " " + values[1],
									values[2] + " " + values[3]);
						}
					}
				})
				.setNegativeButton("取消", null)
				.setCancelable(false)
				.show();
	}

	private void pickDate(Context context, final Button button, final int index) {
		String[] ymd = values[index].split("-");
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				values[index] = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1,
						dayOfMonth);
				button.setText(values[index]);
			}
		}, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2])).show();
	}

	private void pickTime(Context context, final Button button, final int index) {
		String[] hms = values[index].split(":");
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				values[index] = String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute);
				button.setText(values[index]);
			}
		}, Integer.parseInt(hms[0]), Integer.parseInt(hms[1]), true).show();
	}
}
