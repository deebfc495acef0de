/*
 * Tests purchase, purchase return and stock-take bills against the stock and supplier debt on the
 * server. Values are read before each bill and compared after the save, after a fresh login and
 * after the return or void, so each bill's effect must be undone exactly. Bills are saved through
 * their forms and edited or voided from their list screens.
 */
package com.drariza.business;

import static com.drariza.testsupport.Session.stock;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.BuyBillItem;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.PdianBillItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyPandianTest {
	@Before
	public void login() {
		assertEquals("success", Session.login(Session.OWNER));
	}

	@Test
	public void purchaseRaisesStockAndSupplierDebtAndReturnLowersThem() throws Exception {
		float water = stock("G0001");
		float cola = stock("G0002");
		float debt = PlatformFunc.getSupplierItem("V001").debt;
		// V001 is the first supplier; bills dated outside the seed's, so that no report changes
		BuyForm buy = Screens.open(BuyForm.class);
		Screens.selectGoods(buy, "G0001");
		Screens.scan(buy, "6901234500028");
		((Button) buy.findViewById(R.id.btn_choosetime)).setText("2020-06-15 10:00:00");
		// Water at 1 × 1.0 plus cola at 1 × 2.0 makes 3.0; paying 0.5 adds 2.5 to V001's debt.
		BuyBillItem bill = saved(buy, "0.5");
		assertEquals("G0001/1.0/1.0/ /1.0//G0002/1.0/2.0/ /2.0", bill.goodslist);
		assertEquals(water + 1, stock("G0001"), 0);
		assertEquals(cola + 1, stock("G0002"), 0);

		// A fresh login reloads from the server, and the debt is then checked both in the loaded
		// supplier and by a direct server query.
		Session.login(Session.OWNER);
		assertEquals(water + 1, stock("G0001"), 0);
		assertEquals(debt + 2.5f, PlatformFunc.getSupplierItem("V001").debt, 0.001);
		assertEquals(debt + 2.5f, supplierDebt("V001"), 0.001);

		// Both goods go back at the same prices with 0.5 paid, so stock and debt return to where
		// they began.
		BuyBack back = Screens.open(BuyBack.class);
		Screens.selectGoods(back, "G0001");
		Screens.selectGoods(back, "G0002");
		((Button) back.findViewById(R.id.btn_choosetime)).setText("2020-06-16 10:00:00");
		saved(back, "0.5");
		assertEquals(water, stock("G0001"), 0);
		assertEquals(cola, stock("G0002"), 0);
		assertEquals(debt, supplierDebt("V001"), 0.001);
	}

	@Test
	public void billEditedFromTheListThenVoided() {
		float brushes = stock("G0004");
		BuyForm buy = Screens.open(BuyForm.class);
		Screens.selectGoods(buy, "G0004");
		// One G0004 is bought, paid 4.
		String number = saved(buy, "4").number;

		BuyBillsForm list = Screens.open(BuyBillsForm.class);
		Session.waitFor(() -> Screens.row(list, number) != null);
		Screens.row(list, number).performClick();
		Screens.choose(0);
		Screens.child(list, BuyForm.class, form -> {
			Screens.row(form, "G0004").performClick();
			// The edit replaces the bill's count of 1 with 3, so stock ends 3 above the start, not
			// 4.
			Screens.child(form, SaleConfigDlg.class, Screens.type(R.id.et_count, "3"));
			saved(form, "12");
		});
		assertEquals("3", Screens.cells(Screens.row(list, number)).get(3));
		assertEquals(brushes + 3, stock("G0004"), 0);

		// Voiding takes the 3 back out of stock.
		Screens.voidBill(list, number, true);
		assertEquals(brushes, stock("G0004"), 0);
	}

	@Test
	public void stockTakeSetsStockAndReadsBackItsGainThenIsVoided() {
		float chips = stock("G0003");
		PandianForm form = Screens.open(PandianForm.class);
		Screens.selectGoods(form, "G0003");
		Screens.row(form, "G0003").performClick();
		// The counted quantity is typed as the stock plus 2, so the stock becomes that figure.
		Screens.ok(GlobalVar.getSmartF(chips + 2));
		shadowOf(form).clickMenuItem(R.id.business_save_item);
		Session.waitFor(form::isFinishing);
		String number = ((BuyBillItem) shadowOf(form).getResultIntent().getSerializableExtra("buybillitem")).number;
		assertEquals(chips + 2, stock("G0003"), 0);

		// Given no date, the stock-take is looked for in today's report.
		String today = GlobalVar.getCurrentDt(0);
		List<PdianBillItem> bills = new ArrayList<>();
		PublicQuery.getPandianReportByDt(today + " 00:00:00", today + " 23:59:59", false, bills);
		PdianBillItem bill = bills.stream().filter(b -> b.number.equals(number)).findFirst().get();
		ChooseItem line = PlatformFunc.decodeGoodsFromString(bill.goodslist).get(0);
		// The line's price minus its count, times its cost, is expected to give 2 × 3.5, the 7
		// that the list shows in cell 7.
		assertEquals(2 * 3.5f, (line.price - line.count) * line.cost, 0.001);

		PandianBillsForm list = Screens.open(PandianBillsForm.class);
		Session.waitFor(() -> Screens.row(list, number) != null);
		assertEquals("7", Screens.cells(Screens.row(list, number)).get(7));
		Screens.voidBill(list, number, false);
		assertEquals(chips, stock("G0003"), 0);
	}

	/** Saves the form's bill, paid paid, and gives the bill that the closed form hands back. */
	private static BuyBillItem saved(Activity form, String paid) {
		Screens.save(form, paid);
		Session.waitFor(form::isFinishing);
		return (BuyBillItem) shadowOf(form).getResultIntent().getSerializableExtra("buybillitem");
	}

	private static float supplierDebt(String number) throws Exception {
		// Reads every supplier's debt straight from the server; a number that is not there fails
		// the test with that number.
		JSONArray debts = new JSONObject(WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_recepay_page,
				"code=get-all-supplier-debt&phone=" + GlobalVar.current_phone)).getJSONArray("contents");
		for (int i = 0; i < debts.length(); i++)
			if (debts.getJSONObject(i).getString("number").equals(number))
				return (float) debts.getJSONObject(i).getDouble("debt");
		throw new AssertionError(number);
	}
}
