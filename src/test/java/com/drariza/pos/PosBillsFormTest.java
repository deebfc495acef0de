package com.drariza.pos;

import static com.drariza.pos.PosFormTest.texts;
import static com.drariza.pos.PosFormTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.structs.PosBillItem;
import com.drariza.testsupport.Session;
import com.drariza.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The day's bills as the cashier screen's menu opens them, a bill found by number, its detail and print. */
@RunWith(RobolectricTestRunner.class)
public class PosBillsFormTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		Session.login(app, Session.OWNER);
	}

	@Test
	public void billFoundByNumberOpensAndIsAloneInTheShownList() {
		PosBillsForm bills = Robolectric.buildActivity(PosBillsForm.class, new Intent(app, PosBillsForm.class))
				.setup().get();
		waitFor(() -> bills.getSupportFragmentManager().findFragmentById(R.id.contentfragment) != null);
		((ViewGroup) bills.findViewById(R.id.segmentControlView)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) bills.findViewById(R.id.contentfragment);
		assertTrue(texts(content).contains("|P0001|5.5||王小明|现金|POS销售帐单|"));

		// a day picked in the date picker
		bills.findViewById(R.id.bt_queryeveryday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
				yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> texts(content).contains("|P0006|"));
		assertEquals(GlobalVar.getCurrentDt(-1), ((TextView) bills.findViewById(R.id.tv_showtime)).getText().toString());
		assertFalse(texts(content).contains("|P0001|"));

		shadowOf(bills).clickMenuItem(R.id.choosereports_item);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.et_data)).setText("P0002");
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(bills).peekNextStartedActivity() != null);
		Intent detail = shadowOf(bills).getNextStartedActivity();
		assertEquals("P0002", ((PosBillItem) detail.getSerializableExtra("billitem")).billnumber);
		// the shown list is the found bill's, and its row opens it
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(content).contains("|1|P0002|12||王小明|扫码支付|POS销售帐单|"));
		assertFalse(texts(content).contains("|P0006|"));
		((ViewGroup) content.findViewById(R.id.ll_tablecontent)).getChildAt(2).performClick();
		assertEquals("P0002", ((PosBillItem) shadowOf(bills).getNextStartedActivity()
				.getSerializableExtra("billitem")).billnumber);

		PosBillDetailForm form = Robolectric.buildActivity(PosBillDetailForm.class, detail).setup().get();
		assertTrue(((TextView) form.findViewById(R.id.tv_title)).getText().toString()
				.startsWith("帐单号：P0002；\n支付方式：扫码支付\n付款：12 元"));
		ViewGroup table = (ViewGroup) form.findViewById(R.id.ll_tablecontent);
		assertEquals(0xFF4682B4, ((ColorDrawable) table.getChildAt(0).getBackground()).getColor());
		assertTrue(texts(table).contains("|1|薯片(70g)|6901234500035|2.0|6|100.0|"));
	}

	@Test
	public void billDetailPrintsTheBillOnThePrinter() throws Exception {
		String mac = "00:11:22:33:44:55";
		new PreferenceUtils(app).saveBlutToothAddress(mac);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertTrue(GlobalVar.jabberserver.getLocalQunueBT().checkOpenBluetoothDevice());
		InputStream printer = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
				.createRfcommSocketToServiceRecord(GlobalVar.SPP_UUID_XY)).getOutputStreamSink();
		String today = GlobalVar.getCurrentDt(0);
		List<PosBillItem> list = new ArrayList<>();
		PublicQuery.getPOSSaleTongjiReport(today + " 00:00:00", today + " 23:59:59", list);
		PosBillDetailForm form = Robolectric.buildActivity(PosBillDetailForm.class,
				new Intent(app, PosBillDetailForm.class).putExtra("billitem", list.get(4))).setup().get();

		shadowOf(form).clickMenuItem(R.id.printbill_item);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Charset gbk = Charset.forName("GBK");
		waitFor(() -> {
			try {
				while (printer.available() > 0) {
					bytes.write(printer.read());
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return new String(bytes.toByteArray(), gbk).contains("支付方式：美团");
		});
		String text = new String(bytes.toByteArray(), gbk);
		assertArrayEquals(new byte[] {0x1B, '@'}, Arrays.copyOf(bytes.toByteArray(), 2));
		assertTrue(text.contains("帐单号：P0005\n"));
		assertTrue(text.contains("可乐(330ml)\n  2 x 3.50 折扣90%"));
		assertTrue(text.contains("6.30\n"));
	}
}
