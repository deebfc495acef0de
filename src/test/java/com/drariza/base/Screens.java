package com.drariza.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Drives the base-data screens as a user does: their requests run on real threads. */
final class Screens {
	private Screens() {
	}

	/** Runs the main looper until done holds (at most 20 s). */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the list's row and picks `which` of show_delete_update3 (0 修改, 1 删除). */
	static void pick(ListActivity screen, int row, int which) {
		ListView list = screen.getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(dialog()).clickOnItem(which);
	}

	/** Puts text into the latest dialog's own EditText, if given, and presses its positive button. */
	static void ok(String text) {
		if (text != null) {
			((EditText) shadowOf(dialog()).getView()).setText(text);
		}
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String row(ListActivity screen, int row) {
		return String.valueOf(screen.getListAdapter().getItem(row));
	}
}
