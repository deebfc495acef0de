/*
 * Tests the payment and receipt forms. openWithDebts opens a form and returns once its latest
 * dialog has closed and the debt line has text. save types the amount, taps done, answers no to
 * the print question, waits for the form to finish and returns its result intent. Each test then
 * opens a fresh form and reads the debt line there, so the figure checked is the one a new load
 * gives, not the saved form's own.
 */
package com.drariza.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.structs.PaymentBillItem;
import com.drariza.structs.ReceviableBillItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentFormTest {
	@Before
	public void login() {
		Session.login(Session.OWNER);
	}

	/** Opens the form as its caller does and waits for the debts the stand-in answers. */
	static <T extends Activity> T openWithDebts(Class<T> form, Intent intent) {
		T screen = Screens.open(form, intent);
		// The debt line must have text as well as the dialog being closed, because callers read it
		// right away through debtShown.
		Session.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
				&& ((TextView) screen.findViewById(R.id.tv_debtpromit)).length() > 0);
		return screen;
	}

	/** Enters the amount, saves, and declines the print; gives the saved bill's result. */
	static Intent save(Activity form, String money) {
		((EditText) form.findViewById(R.id.edit_money)).setText(money);
		shadowOf(form).clickMenuItem(R.id.done_item);
		Session.waitFor(() -> Screens.dialog() != null
				&& "打印单据?".equals(String.valueOf(shadowOf(Screens.dialog()).getTitle())));
		Screens.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The result intent is read only once the form is finishing, after declining the print has
		// let the save complete.
		Session.waitFor(form::isFinishing);
		return shadowOf(form).getResultIntent();
	}

	private static String debtShown(Activity form) {
		return ((TextView) form.findViewById(R.id.tv_debtpromit)).getText().toString();
	}

	@Test
	public void aPaymentAboveTheDebtIsRefused() {
		// as the grid "付款单" sends it; the first supplier V001 is chosen
		PaymentForm form = openWithDebts(PaymentForm.class, null);
		float debt = PlatformFunc.getSupplierItem("V001").debt;
		((EditText) form.findViewById(R.id.edit_money)).setText(GlobalVar.getF2(debt + 0.01f));
		shadowOf(form).clickMenuItem(R.id.done_item);
		assertEquals("实付金额只能大于零，且小于等于欠款金额!", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void aSavedPaymentLowersTheDebtTheNextQueryAnswers() {
		PaymentForm form = openWithDebts(PaymentForm.class, null);
		float debt = PlatformFunc.getSupplierItem("V001").debt;
		((EditText) form.findViewById(R.id.edit_youhui)).setText("2");
		Intent result = save(form, "10");
		assertEquals(4097, shadowOf(form).getResultCode());
		PaymentBillItem bill = (PaymentBillItem) result.getSerializableExtra("paybillitem");
		assertEquals("V001", bill.suppliernumber);
		assertEquals(true, bill.number.startsWith("FK"));

		assertEquals("欠供应商金额之和：" + GlobalVar.getF2(debt - 12) + " 元",
				debtShown(openWithDebts(PaymentForm.class, null)));
	}

	@Test
	public void aSavedReceiptLowersTheCustomerDebt() {
		// started by Android; the first customer K001 is chosen
		ReceivableForm form = openWithDebts(ReceivableForm.class, null);
		float debt = PlatformFunc.getCustomerItem("K001").debt;
		Intent result = save(form, "20");
		assertEquals(4097, shadowOf(form).getResultCode());
		// Receipts come back under "recebillitem" and are numbered with SK, where payments use
		// "paybillitem" and FK.
		ReceviableBillItem bill = (ReceviableBillItem) result.getSerializableExtra("recebillitem");
		assertEquals("K001", bill.customernumber);
		assertEquals(true, bill.number.startsWith("SK"));

		assertEquals("客户所欠金额之和：" + GlobalVar.getF2(debt - 20) + " 元",
				debtShown(openWithDebts(ReceivableForm.class, null)));
	}

	@Test
	public void anEditedReceiptMayBeLoweredAfterItClearedTheDebt() {
		ReceivableForm form = openWithDebts(ReceivableForm.class, null);
		float debt = PlatformFunc.getCustomerItem("K001").debt;
		ReceviableBillItem bill = (ReceviableBillItem) save(form, GlobalVar.getF2(debt))
				.getSerializableExtra("recebillitem");

		// Opening the form with the saved bill edits it. The debt line shows 0.00, yet 5 is
		// accepted, and the debt becomes the old debt less 5: for example, 30.00 paid whole and
		// then edited to 5 leaves 25.00.
		ReceivableForm edit = openWithDebts(ReceivableForm.class, new Intent().putExtra("recebillitem", bill));
		assertEquals("客户所欠金额之和：0.00 元", debtShown(edit));
		save(edit, "5");
		assertEquals(4098, shadowOf(edit).getResultCode());
		assertEquals("客户所欠金额之和：" + GlobalVar.getF2(debt - 5) + " 元",
				debtShown(openWithDebts(ReceivableForm.class, null)));
	}

	@Test
	public void aReceiptIsSavedInAShopWithoutStaff() {
		// With the worker list emptied, the receipt must still save as a new bill.
		GlobalVar._workerlist.clear();
		ReceivableForm form = openWithDebts(ReceivableForm.class, null);
		save(form, "1");
		assertEquals(4097, shadowOf(form).getResultCode());
	}
}
