package com.drariza.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drariza.business.GoodsSelecter;
import com.drariza.business.InputMoneyDlg;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.utils.PreferenceUtils;
import com.zxing.activity.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the tests do on the screens, as a user would, and how they read them. */
public final class Screens {
	/** The Bluetooth printer's address. */
	public static final String PRINTER = "00:11:22:33:44:55";

	private Screens() {
	}

	/** The screen started with a plain Intent, as Android or a grid entry of YtMainActivity starts it. */
	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	/** The screen started with the Intent its caller sends (a plain one for null). */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that parent started for a result, started with that Intent. */
	public static <T extends Activity> T openStarted(Activity parent, Class<T> screen) {
		return open(screen, shadowOf(parent).getNextStartedActivityForResult().intent);
	}

	/** Runs the screen that caller started last for a result, lets act work it, hands its result back. */
	public static <T extends Activity> void child(Activity caller, Class<T> screen, Consumer<T> act) {
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		T child = open(screen, started.intent);
		act.accept(child);
		Session.waitFor(child::isFinishing);
		shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Types text into the field of a dialog screen and confirms it. */
	public static <T extends Activity> Consumer<T> type(int field, String text) {
		return dialog -> {
			((EditText) dialog.findViewById(field)).setText(text);
			dialog.findViewById(R.id.bt_dialog_okay).performClick();
		};
	}

	/** The goods picked in GoodsSelecter. */
	public static void selectGoods(Activity form, String goodsnumber) {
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

	/** The code typed into the scanner, the camera allowed. */
	public static void scan(Activity form, String code) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		form.findViewById(R.id.bt_scanbarcode).performClick();
		child(form, CaptureActivity.class, capture -> {
			((EditText) capture.findViewById(R.id.et_capturecode)).setText(code);
			capture.findViewById(R.id.bt_captureok).performClick();
		});
	}

	/** The business_menu save: paid amount typed in InputMoneyDlg, then the bill posted. */
	public static void save(Activity form, String paid) {
		shadowOf(form).clickMenuItem(R.id.business_save_item);
		child(form, InputMoneyDlg.class, type(R.id.et_paymoney, paid));
	}

	/** Taps the row of the list. */
	public static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Taps the list's row and chooses which of the menu it shows (show_delete_update3: 0 修改, 1 删除). */
	public static void pick(ListView list, int row, int which) {
		tap(list, row);
		choose(which);
	}

	/** The text of the list screen's row. */
	public static String item(ListActivity screen, int row) {
		return String.valueOf(screen.getListAdapter().getItem(row));
	}

	/** The latest AlertDialog. */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The latest AlertDialog's message (null for no dialog). */
	public static String message() {
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** The first dialog, other than a wait dialog, that shows once the server has answered. */
	public static AlertDialog answered() {
		Session.waitFor(() -> {
			AlertDialog dialog = dialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return dialog();
	}

	/** Chooses item which of the list dialog that shows. */
	public static void choose(int which) {
		shadowOf(answered()).clickOnItem(which);
	}

	/** Presses a button of the dialog (AlertDialog.BUTTON_POSITIVE, ...). */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Session.idle();
	}

	/** Puts text, if given, into the showing dialog's field (inputdata's et_data, or its own EditText), presses OK. */
	public static void ok(String text) {
		AlertDialog dialog = answered();
		if (text != null) {
			EditText field = dialog.findViewById(R.id.et_data);
			((EditText) (field != null ? field : shadowOf(dialog).getView())).setText(text);
		}
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** Clicks tab index of the tab bar (ll_slidetabs, segmentControlView). */
	public static void tab(Activity screen, int bar, int index) {
		((ViewGroup) screen.findViewById(bar)).getChildAt(index).performClick();
		Session.idle();
	}

	/** The table row tagged tag (a goods or bill number). */
	public static ViewGroup row(Activity screen, String tag) {
		return (ViewGroup) screen.findViewById(R.id.ll_tablecontent).findViewWithTag(tag);
	}

	/** The texts of a table row's cells (the separators between them left out). */
	public static List<String> cells(View row) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View cell = ((ViewGroup) row).getChildAt(i);
			if (cell instanceof TextView)
				texts.add(((TextView) cell).getText().toString());
		}
		return texts;
	}

	/** The colour of the table's header row. */
	public static int header(Activity screen) {
		ViewGroup table = (ViewGroup) screen.findViewById(R.id.ll_tablecontent);
		return ((ColorDrawable) table.getChildAt(0).getBackground()).getColor();
	}

	/** All the texts shown under the view, each followed by |. */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** Voids the list's bill from its row (through the row's menu, item 1, where it has one); waits till it shows 作废. */
	public static void voidBill(Activity list, String number, boolean menu) {
		row(list, number).performClick();
		if (menu) {
			choose(1);
		}
		press(answered(), AlertDialog.BUTTON_POSITIVE);
		Session.waitFor(() -> cells(row(list, number)).get(0).equals("作废"));
	}

	/** A paired Bluetooth printer, connected to the print queue; gives what it receives. */
	public static InputStream printer() throws IOException {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		new PreferenceUtils(RuntimeEnvironment.getApplication()).saveBlutToothAddress(PRINTER);
		assertTrue(GlobalVar.jabberserver.getLocalQunueBT().checkOpenBluetoothDevice());
		return sink();
	}

	/** What the printer's socket receives. */
	public static InputStream sink() throws IOException {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
				.createRfcommSocketToServiceRecord(GlobalVar.SPP_UUID_XY)).getOutputStreamSink();
	}

	/** What the printer received (GBK), read until it holds end. */
	public static String printed(InputStream sink, String end) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Charset gbk = Charset.forName("GBK");
		Session.waitFor(() -> {
			try {
				while (sink.available() > 0)
					bytes.write(sink.read());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return bytes.toString(gbk).contains(end);
		});
		return bytes.toString(gbk);
	}
}
