/*
 * Tests the sale and sale-return forms after an owner login. It covers a two-line sale's stock,
 * customer debt and receipt, and an edited bill keeping its own price while a bill gone from the
 * server is refused. It also checks that a long press only asks to remove a line, a shop with no
 * workers given bad discount text, and an unknown barcode. Last, a return is edited and voided
 * from one list while a second list's later attempts fail.
 */
package com.drariza.business;

import static com.drariza.testsupport.Session.stock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.SaleBillItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SaleFormsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		assertEquals("success", Session.login(Session.OWNER));
	}

	@Test
	public void twoLineSaleMovesStockThroughNsbcAndNextSyncAndPrints() throws Exception {
		// The printer stream is opened before anything is printed, so the receipt can be read from
		// it later.
		InputStream printer = Screens.printer();
		float water = stock("G0001");
		float chips = stock("G0003");
		float owed = PlatformFunc.getCustomerItem("K001").debt;
		SaleForm form = Screens.open(SaleForm.class);
		Screens.selectGoods(form, "G0001");
		Screens.scan(form, "6901234500035");
		Screens.row(form, "G0003").performClick();
		// The chips line's count is set to 3 through its line dialog.
		Screens.child(form, SaleConfigDlg.class, Screens.type(R.id.et_count, "3"));
		// a date outside the seed's bills, so that no report of theirs changes
		((Button) form.findViewById(R.id.btn_choosetime)).setText("2020-06-15 10:00:00");
		// Water at 1 × 2.0 plus chips at 3 × 6.0 make 20.0; paying 15 leaves the 5 that the bill
		// and K001's debt must show.
		Screens.save(form, "15");
		// The positive answer is the path that prints here; the other tests answer negative.
		Screens.press(Screens.answered(), AlertDialog.BUTTON_POSITIVE);

		// A newly saved bill returns 4097; an edited one, further down, returns 4098.
		assertEquals(4097, shadowOf(form).getResultCode());
		SaleBillItem bill = (SaleBillItem) shadowOf(form).getResultIntent().getSerializableExtra("salebillitem");
		assertEquals("G0001/1.0/2.0/ /1.0//G0003/3.0/6.0/ /3.5", bill.goodslist);
		assertEquals(5f, bill.thisqianmoney, 0);
		assertEquals(water - 1, stock("G0001"), 0);
		assertEquals(chips - 3, stock("G0003"), 0);
		String receipt = Screens.printed(printer, "本单欠款");
		assertTrue(receipt, receipt.contains("销售单") && receipt.contains(bill.number) && receipt.contains("薯片(70g)"));

		// After a fresh login the stock and debt come from the server.
		Session.login(Session.OWNER);
		assertEquals(water - 1, stock("G0001"), 0);
		assertEquals(chips - 3, stock("G0003"), 0);
		// K001, the first customer, owes the unpaid part
		assertEquals(owed + 5, PlatformFunc.getCustomerItem("K001").debt, 0.001);
	}

	@Test
	public void saleOpenedForEditKeepsItsTypedPrice() {
		SaleForm form = Screens.open(SaleForm.class);
		Screens.selectGoods(form, "G0001");
		Screens.row(form, "G0001").performClick();
		// Only the price changes, to 1.6.
		Screens.child(form, SaleConfigDlg.class, Screens.type(R.id.et_price, "1.6"));
		((Button) form.findViewById(R.id.btn_choosetime)).setText("2020-06-15 11:00:00");
		Screens.save(form, "1.6");
		Screens.press(Screens.answered(), AlertDialog.BUTTON_NEGATIVE);
		SaleBillItem bill = (SaleBillItem) shadowOf(form).getResultIntent().getSerializableExtra("salebillitem");

		// the catalogue's retail price is 2.0; the bill's own 1.6 stays
		SaleForm edit = Screens.open(SaleForm.class,
				new Intent(app, SaleForm.class).putExtra("salebillitem", bill));
		// Idling lets the opened form fill its lines from the bill before a cell is read; cell 5
		// is the price.
		Session.idle();
		assertEquals("1.6", Screens.cells(Screens.row(edit, "G0001")).get(5));
		Screens.save(edit, "1.6");
		Screens.press(Screens.answered(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4098, shadowOf(edit).getResultCode());
		assertTrue(((SaleBillItem) shadowOf(edit).getResultIntent().getSerializableExtra("salebillitem"))
				.goodslist.startsWith("G0001/1.0/1.6/"));
		// a bill that the server no longer has: the save is refused with a notice, the screen stays
		bill.number = "XS9999";
		SaleForm gone = Screens.open(SaleForm.class, new Intent(app, SaleForm.class).putExtra("salebillitem", bill));
		Screens.save(gone, "1.6");
		Session.waitFor(() -> "单据保存失败?".equals(ShadowToast.getTextOfLatestToast()));
		// The refused form stays open.
		assertFalse(gone.isFinishing());
	}

	@Test
	public void longPressOnALineOnlyAsksToRemoveIt() {
		// The sale and the return form are checked the same way.
		for (Activity form : new Activity[] { Screens.open(SaleForm.class), Screens.open(SaleBack.class) }) {
			Screens.selectGoods(form, "G0001");
			View row = Screens.row(form, "G0001");
			// A second of looper time passes between the down and up events, long enough for a
			// long press.
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
			Session.idle();
			assertTrue(Screens.answered().isShowing());
			// The press only shows the question: no line dialog is started.
			assertNull(shadowOf(form).getNextStartedActivityForResult());
		}
	}

	@Test
	public void shopWithoutWorkersSavesAndTypedTextChangesNoDiscount() throws Exception {
		// Another shop is logged into before its worker list is emptied.
		Session.loginToCopy("13800000031");
		GlobalVar._workerlist.clear(); // a shop with no workers yet, as its sync gives it
		for (Activity form : new Activity[] { Screens.open(SaleForm.class), Screens.open(SaleBack.class) }) {
			Screens.selectGoods(form, "G0001");
			// Letters typed as the discount and an eleven-digit rebate leave the money at 2 on
			// both forms.
			form.findViewById(R.id.bt_setyouhui).performClick();
			Screens.ok("abc");
			form.findViewById(R.id.bt_setrebet).performClick();
			Screens.ok("10000000000");
			Screens.save(form, "2");
			Screens.press(Screens.answered(), AlertDialog.BUTTON_NEGATIVE);
			// Both the sale and the return report 4097 for a new bill.
			assertEquals(4097, shadowOf(form).getResultCode());
			assertEquals(2f, ((SaleBillItem) shadowOf(form).getResultIntent().getSerializableExtra("salebillitem")).money, 0);
		}
	}

	@Test
	public void unknownBarcodeIsRefused() {
		SaleForm form = Screens.open(SaleForm.class);
		// An unknown barcode only raises a notice.
		Screens.scan(form, "6900000000000");
		assertEquals("此商品不存在", ShadowToast.getTextOfLatestToast());
		// the header row and its rule only
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.ll_tablecontent)).getChildCount());
	}

	@Test
	public void returnSavedEditedThenVoidedInTheListGivesTheStockBack() {
		float cola = stock("G0002");
		SaleBack back = Screens.open(SaleBack.class);
		// Return screens draw their table header in steelblue.
		assertEquals(app.getColor(R.color.steelblue), Screens.header(back));
		Screens.selectGoods(back, "G0002");
		Screens.row(back, "G0002").performClick();
		Screens.child(back, SaleConfigDlg.class, Screens.type(R.id.et_price, "1.8"));
		Screens.save(back, "1.8");
		Screens.press(Screens.answered(), AlertDialog.BUTTON_NEGATIVE);
		String number = ((SaleBillItem) shadowOf(back).getResultIntent().getSerializableExtra("salebillitem")).number;
		// A return puts the goods back into stock.
		assertEquals(cola + 1, stock("G0002"), 0);

		SaleBacksForm list = Screens.open(SaleBacksForm.class);
		Session.waitFor(() -> Screens.row(list, number) != null);
		assertEquals(app.getColor(R.color.steelblue), Screens.header(list));
		// 修改: the bill's own line price stays, not the catalogue's retail 3.5
		Screens.row(list, number).performClick();
		Screens.choose(0);
		// The edit form is the activity that the list started.
		SaleBack edit = Screens.openStarted(list, SaleBack.class);
		Session.idle();
		assertEquals("1.8", Screens.cells(Screens.row(edit, "G0002")).get(5));
		Screens.save(edit, "1.8");
		Screens.press(Screens.answered(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4098, shadowOf(edit).getResultCode());
		assertTrue(((SaleBillItem) shadowOf(edit).getResultIntent().getSerializableExtra("salebillitem"))
				.goodslist.startsWith("G0002/1.0/1.8/"));
		SaleBacksForm other = Screens.open(SaleBacksForm.class); // another cashier's list, opened before the void
		Session.waitFor(() -> Screens.row(other, number) != null);
		// The void from the first list gives the stock back, while the second list still shows the
		// bill.
		Screens.voidBill(list, number, true);
		assertEquals(cola, stock("G0002"), 0);

		// there the voided return's change and void are refused with a notice
		Screens.row(other, number).performClick();
		Screens.choose(0);
		// Saving an edit of the voided bill from the second list is refused.
		Screens.save(Screens.openStarted(other, SaleBack.class), "1.8");
		Session.waitFor(() -> "单据保存失败?".equals(ShadowToast.getTextOfLatestToast()));
		Screens.row(other, number).performClick();
		// Choice 1 asks to void; confirming it is refused too, and stock stays put.
		Screens.choose(1);
		Screens.press(Screens.answered(), AlertDialog.BUTTON_POSITIVE);
		Session.waitFor(() -> "作废失败?".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(cola, stock("G0002"), 0);
	}
}
