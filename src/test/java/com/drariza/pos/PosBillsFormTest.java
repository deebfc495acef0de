/*
 * Tests the bills screen that the cashier menu opens: today's list, a list reloaded for a day
 * picked in the date picker, a bill found by its number, that bill's detail, and its print.
 * openList opens the screen, waits for its content fragment and switches to segment 1. After that,
 * every check reads the texts under contentfragment through Screens.texts. One test queues the
 * screen's AsyncTasks by hand so that the day's query can answer while the screen is stopped. The
 * print test reads what the shadowed Bluetooth socket received, decoded as GBK.
 */
package com.drariza.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.structs.PosBillItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The day's bills as the cashier screen's menu opens them, a bill found by number, its detail and print. */
@RunWith(RobolectricTestRunner.class)
public class PosBillsFormTest {
	/**
	 * Only the print test uses this, to build the detail screen's Intent; the other tests take
	 * their Intents from the screens.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Every test here starts logged in as the owner.
	 */
	@Before
	public void login() {
		Session.login(Session.OWNER);
	}

	/** PosBillsForm opened with the intent, its bill list shown (segment 1). */
	static PosBillsForm openList(Intent intent) {
		PosBillsForm bills = Screens.open(PosBillsForm.class, intent);
		// The list is read from the content fragment, so the tab is clicked only once that
		// fragment is attached; a null intent opens the screen as its grid entry does.
		Session.waitFor(() -> bills.getSupportFragmentManager().findFragmentById(R.id.contentfragment) != null);
		Screens.tab(bills, R.id.segmentControlView, 1);
		return bills;
	}

	@Test
	public void billFoundByNumberOpensAndIsAloneInTheShownList() {
		PosBillsForm bills = openList(null);
		ViewGroup content = (ViewGroup) bills.findViewById(R.id.contentfragment);
		// Today's list shows first: it holds P0001, and the date test later shows that P0006 is
		// not among today's bills.
		assertTrue(Screens.texts(content).contains("|P0001|5.5||王小明|现金|POS销售帐单|"));

		// a day picked in the date picker
		bills.findViewById(R.id.bt_queryeveryday).performClick();
		// Clicking the button shows a DatePickerDialog, which is the latest dialog Robolectric
		// recorded.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
				yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Picking yesterday reloads the list, so the test polls until yesterday's P0006 appears,
		// then checks the shown date and that P0001 is gone.
		Session.waitFor(() -> Screens.texts(content).contains("|P0006|"));
		assertEquals(GlobalVar.getCurrentDt(-1), ((TextView) bills.findViewById(R.id.tv_showtime)).getText().toString());
		assertFalse(Screens.texts(content).contains("|P0001|"));

		shadowOf(bills).clickMenuItem(R.id.choosereports_item);
		Screens.ok("P0002");
		// peekNextStartedActivity leaves the Intent queued and getNextStartedActivity takes it
		// off, so the Intent read after the row click below is the row's own Intent.
		Session.waitFor(() -> shadowOf(bills).peekNextStartedActivity() != null);
		Intent detail = shadowOf(bills).getNextStartedActivity();
		assertEquals("P0002", ((PosBillItem) detail.getSerializableExtra("billitem")).billnumber);
		// the shown list is the found bill's, and its row opens it
		Session.idle();
		assertTrue(Screens.texts(content).contains("|1|P0002|12||王小明|扫码支付|POS销售帐单|"));
		assertFalse(Screens.texts(content).contains("|P0006|"));
		((ViewGroup) content.findViewById(R.id.ll_tablecontent)).getChildAt(2).performClick();
		// Child 0 of the table is the header row, whose colour Screens.header reads; clicking
		// child 2 opens the same bill the search opened.
		assertEquals("P0002", ((PosBillItem) shadowOf(bills).getNextStartedActivity()
				.getSerializableExtra("billitem")).billnumber);

		// The detail screen is opened with the search's Intent, which carries the PosBillItem
		// under "billitem".
		PosBillDetailForm form = Screens.open(PosBillDetailForm.class, detail);
		assertTrue(((TextView) form.findViewById(R.id.tv_title)).getText().toString()
				.startsWith("帐单号：P0002；\n支付方式：扫码支付\n付款：12 元"));
		assertEquals(0xFF4682B4, Screens.header(form));
		assertTrue(Screens.texts(form.findViewById(R.id.ll_tablecontent)).contains("|1|薯片(70g)|6901234500035|2.0|6|100.0|"));
	}

	@Test
	public void daysBillsAnsweredWhileTheScreenIsStoppedShowOnReturn() {
		List<Runnable> queries = new ArrayList<>();
		// Robolectric's paused AsyncTasks are added to this list instead of running, so the test
		// decides when the day's query runs.
		ShadowPausedAsyncTask.overrideExecutor(queries::add);
		ActivityController<PosBillsForm> screen = Robolectric.buildActivity(PosBillsForm.class).setup();
		// The screen is paused, its state is saved and it is stopped before the query runs, so the
		// answer arrives while the screen is stopped.
		screen.pause().saveInstanceState(new Bundle()).stop();
		// Runs the first task queued during setup; if no task was queued, get(0) throws.
		queries.get(0).run();
		Session.idle();
		// After restart and resume, the list must still show the answer that came while the screen
		// was stopped.
		screen.restart().start().resume();
		Screens.tab(screen.get(), R.id.segmentControlView, 1);
		assertTrue(Screens.texts(screen.get().findViewById(R.id.contentfragment)).contains("|P0001|5.5||王小明|现金|POS销售帐单|"));
	}

	@Test
	public void billDetailPrintsTheBillOnThePrinter() throws Exception {
		// Screens.printer enables Bluetooth, stores the printer's address and opens the queue's
		// device, then returns the socket's sink.
		InputStream printer = Screens.printer();
		String today = GlobalVar.getCurrentDt(0);
		List<PosBillItem> list = new ArrayList<>();
		// Loads today's bills from 00:00:00 to 23:59:59; in the query's order the fifth is P0005,
		// which the asserts below check.
		PublicQuery.getPOSSaleTongjiReport(today + " 00:00:00", today + " 23:59:59", list);
		PosBillDetailForm form = Screens.open(PosBillDetailForm.class,
				new Intent(app, PosBillDetailForm.class).putExtra("billitem", list.get(4)));

		shadowOf(form).clickMenuItem(R.id.printbill_item);

		// Reads GBK text until the pay-type line appears, then checks the first two bytes and the
		// bill's lines.
		String text = Screens.printed(printer, "支付方式：美团");
		assertArrayEquals(new byte[] {0x1B, '@'}, Arrays.copyOf(text.getBytes("GBK"), 2));
		assertTrue(text.contains("帐单号：P0005\n"));
		assertTrue(text.contains("可乐(330ml)\n  2 x 3.50 折扣90%"));
		// Worked number: 2 x 3.50 = 7.00, and 90% of that is 6.30.
		assertTrue(text.contains("6.30\n"));
	}
}
