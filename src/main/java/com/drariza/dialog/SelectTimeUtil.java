package com.drariza.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks one date and then its time, starting from now. The listener gets the date as
 * "yyyy-MM-dd" and the time as "HH:mm:ss"; the callers join them with a space.
 */
public class SelectTimeUtil {
	public interface OnSelectDtOnOkListener {
		void onSelectedReturn(String date, String time);
	}

	private OnSelectDtOnOkListener mListener = null;

	public void setSelectDtOnOkListener(OnSelectDtOnOkListener listener) {
		mListener = listener;
	}

	public void PopUpDlg(final Context context) {
		final Calendar now = Calendar.getInstance(Locale.CHINA);
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				final String date = String.format(Locale.US, "%04d-%02d-%02d", year,
						monthOfYear + 1, dayOfMonth);
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						if (mListener != null) {
							mListener.onSelectedReturn(date,
									String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute));
						}
					}
				}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}
}
