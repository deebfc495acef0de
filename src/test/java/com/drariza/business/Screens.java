package com.drariza.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.utils.PreferenceUtils;
import com.zxing.activity.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** What the sale, buy and stock-take tests do on their screens, as a user would. */
final class Screens {
	private Screens() {
	}

	/** The screen started with a plain Intent, as Android or YtMainActivity starts it. */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
	}

	/** Runs the screen that caller started last for a result, lets act work it, hands its result back. */
	static <T extends Activity> void child(Activity caller, Class<T> screen, Consumer<T> act) {
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		T child = Robolectric.buildActivity(screen, started.intent).setup().get();
		act.accept(child);
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** The goods picked in GoodsSelecter. */
	static void pick(Activity form, String goodsnumber) {
		form.findViewById(R.id.bt_selectgoods).performClick();
		child(form, GoodsSelecter.class, selecter -> {
			ListView list = selecter.getListView();
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) == PlatformFunc.getGoodsItem(goodsnumber)) {
					list.performItemClick(null, i, i);
				}
			}
		});
	}

	/** The code typed into the scanner. */
	static void scan(Activity form, String code) {
		form.findViewById(R.id.bt_scanbarcode).performClick();
		child(form, CaptureActivity.class, capture -> {
			((EditText) capture.findViewById(R.id.et_capturecode)).setText(code);
			capture.findViewById(R.id.bt_captureok).performClick();
		});
	}

	/** Types text into the field of a dialog screen and confirms it. */
	static <T extends Activity> Consumer<T> type(int field, String text) {
		return dialog -> {
			((EditText) dialog.findViewById(field)).setText(text);
			dialog.findViewById(R.id.bt_dialog_okay).performClick();
		};
	}

	/** The business_menu save: paid amount typed in InputMoneyDlg, then the bill posted. */
	static void save(Activity form, String paid) {
		shadowOf(form).clickMenuItem(R.id.business_save_item);
		child(form, InputMoneyDlg.class, type(R.id.et_paymoney, paid));
	}

	/** The table row tagged tag (a goods or bill number). */
	static ViewGroup row(Activity screen, String tag) {
		return (ViewGroup) screen.findViewById(R.id.ll_tablecontent).findViewWithTag(tag);
	}

	static String cell(ViewGroup row, int index) {
		return ((TextView) row.getChildAt(index * 2)).getText().toString();
	}

	static float stock(String goodsnumber) {
		return PlatformFunc.getGoodsItem(goodsnumber).stock;
	}

	/** The first dialog, other than a wait dialog, that shows once the server has answered. */
	static AlertDialog answered() {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog (AlertDialog.BUTTON_POSITIVE, ...). */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run, with the server's answers coming in, until done holds. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** A paired Bluetooth printer, connected to the print queue; its socket receives the bytes. */
	static BluetoothSocket printer() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		new PreferenceUtils(RuntimeEnvironment.getApplication()).saveBlutToothAddress("00:11:22:33:44:55");
		assertTrue(GlobalVar.jabberserver.getLocalQunueBT().checkOpenBluetoothDevice());
		return adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(GlobalVar.SPP_UUID_XY);
	}

	/** What the printer received (GBK), read until it holds end. */
	static String printed(BluetoothSocket socket, String end) throws Exception {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		long stop = System.currentTimeMillis() + 20000;
		while (!bytes.toString("GBK").contains(end) && System.currentTimeMillis() < stop) {
			if (in.available() > 0) {
				bytes.write(in.read());
			} else {
				Thread.sleep(10);
			}
		}
		return bytes.toString("GBK");
	}
}
