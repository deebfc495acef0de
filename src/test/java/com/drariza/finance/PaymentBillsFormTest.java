/*
 * Checks the payment-bill list end to end. The list loads the bills in its date range, and a
 * supplier radio button filters the rows. Tapping a row starts PaymentForm for that bill, which is
 * opened here through PaymentFormTest's helpers with the very intent the list started. The form's
 * result, handed back, makes the list replace the row and rewrite the supplier's debt on its
 * button.
 */
package com.drariza.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentBillsFormTest {
	@Test
	public void aBillEditedFromItsRowReplacesTheRowAndMovesTheDebt() {
		Session.login(Session.OWNER);
		// as the grid "供应商应付款" sends it
		PaymentBillsForm screen = Screens.open(PaymentBillsForm.class);
		LinearLayout table = screen.findViewById(R.id.ll_tablecontent);
		RadioGroup suppliers = screen.findViewById(R.id.rg_projects);
		Session.waitFor(() -> table.findViewWithTag("FK0001") != null);
		// last month's FK0002 is out of the range
		assertEquals(null, table.findViewWithTag("FK0002"));
		float debt = PlatformFunc.getSupplierItem("V002").debt;
		// paid is the row's fourth cell, the bill's amount before the edit; the subList at the end
		// shows index 3 to be the money column.
		float paid = Float.parseFloat(Screens.cells(table.findViewWithTag("FK0001")).get(3));

		// the filter: V001's bills only
		suppliers.check(1);
		// FK0001 leaves the rows once button 1 is checked and returns with button 2, so button 2's
		// supplier owns it.
		assertEquals(null, table.findViewWithTag("FK0001"));
		suppliers.check(2);
		table.findViewWithTag("FK0001").performClick();
		PaymentForm form = PaymentFormTest.openWithDebts(PaymentForm.class,
				shadowOf(screen).peekNextStartedActivityForResult().intent);
		assertEquals("付款单 [修改:FK0001]", form.getActionBar().getSubtitle());
		Intent result = PaymentFormTest.save(form, "15");
		assertEquals(4098, shadowOf(form).getResultCode());

		// The two screens are opened separately, so the form's result is delivered to the list by
		// hand, paired with the intent the list started.
		shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivity(), 4098, result);
		// The edit takes back the old amount and charges the new one: a debt of 100.00 with a bill
		// of 20.00 edited to 15 reads 105.00.
		String owed = "日用百货公司 欠" + String.format("%.2f", debt + paid - 15);
		Session.waitFor(() -> owed.equals(((RadioButton) suppliers.getChildAt(2)).getText().toString()));
		List<String> row = Screens.cells(table.findViewWithTag("FK0001"));
		assertEquals(List.of("1", "FK0001", "日用百货公司", "15.00"), row.subList(0, 4));
	}
}
