package com.drariza.business;

import static com.drariza.business.Screens.stock;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.Button;
import android.widget.EditText;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.query.PublicQuery;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.BuyBillItem;
import com.drariza.structs.ChooseItem;
import com.drariza.structs.PdianBillItem;
import com.drariza.testsupport.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyPandianTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void login() {
		assertEquals("success", Session.login(app, Session.OWNER));
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	@Test
	public void purchaseRaisesStockAndSupplierDebtAndReturnLowersThem() throws Exception {
		float water = stock("G0001");
		float cola = stock("G0002");
		float debt = PlatformFunc.getSupplierItem("V001").debt;
		// V001 is the first supplier; bills dated outside the seed's, so that no report changes
		BuyForm buy = Screens.open(BuyForm.class);
		Screens.pick(buy, "G0001");
		Screens.scan(buy, "6901234500028");
		((Button) buy.findViewById(R.id.btn_choosetime)).setText("2020-06-15 10:00:00");
		Screens.save(buy, "0.5");
		Screens.waitFor(buy::isFinishing);
		BuyBillItem bill = (BuyBillItem) shadowOf(buy).getResultIntent().getSerializableExtra("buybillitem");
		assertEquals("G0001/1.0/1.0/ /1.0//G0002/1.0/2.0/ /2.0", bill.goodslist);
		assertEquals(water + 1, stock("G0001"), 0);
		assertEquals(cola + 1, stock("G0002"), 0);

		Session.login(app, Session.OWNER);
		assertEquals(water + 1, stock("G0001"), 0);
		assertEquals(debt + 2.5f, PlatformFunc.getSupplierItem("V001").debt, 0.001);
		assertEquals(debt + 2.5f, supplierDebt("V001"), 0.001);

		BuyBack back = Screens.open(BuyBack.class);
		Screens.pick(back, "G0001");
		Screens.pick(back, "G0002");
		((Button) back.findViewById(R.id.btn_choosetime)).setText("2020-06-16 10:00:00");
		Screens.save(back, "0.5");
		Screens.waitFor(back::isFinishing);
		assertEquals(water, stock("G0001"), 0);
		assertEquals(cola, stock("G0002"), 0);
		assertEquals(debt, supplierDebt("V001"), 0.001);
	}

	@Test
	public void billEditedFromTheListThenVoided() {
		float brushes = stock("G0004");
		BuyForm buy = Screens.open(BuyForm.class);
		Screens.pick(buy, "G0004");
		Screens.save(buy, "4");
		Screens.waitFor(buy::isFinishing);
		String number = ((BuyBillItem) shadowOf(buy).getResultIntent().getSerializableExtra("buybillitem")).number;

		BuyBillsForm list = Screens.open(BuyBillsForm.class);
		Screens.waitFor(() -> Screens.row(list, number) != null);
		Screens.row(list, number).performClick();
		shadowOf(Screens.answered()).clickOnItem(0);
		Screens.child(list, BuyForm.class, form -> {
			Screens.row(form, "G0004").performClick();
			Screens.child(form, SaleConfigDlg.class, Screens.type(R.id.et_count, "3"));
			Screens.save(form, "12");
			Screens.waitFor(form::isFinishing);
		});
		assertEquals("3", Screens.cell(Screens.row(list, number), 3));
		assertEquals(brushes + 3, stock("G0004"), 0);

		Screens.row(list, number).performClick();
		shadowOf(Screens.answered()).clickOnItem(1);
		Screens.press(Screens.answered(), AlertDialog.BUTTON_POSITIVE);
		Screens.waitFor(() -> Screens.cell(Screens.row(list, number), 0).equals("作废"));
		assertEquals(brushes, stock("G0004"), 0);
	}

	@Test
	public void stockTakeSetsStockAndReadsBackItsGainThenIsVoided() {
		float chips = stock("G0003");
		PandianForm form = Screens.open(PandianForm.class);
		Screens.pick(form, "G0003");
		Screens.row(form, "G0003").performClick();
		AlertDialog counted = Screens.answered();
		((EditText) counted.findViewById(R.id.et_data)).setText(GlobalVar.getSmartF(chips + 2));
		Screens.press(counted, AlertDialog.BUTTON_POSITIVE);
		shadowOf(form).clickMenuItem(R.id.business_save_item);
		Screens.waitFor(form::isFinishing);
		String number = ((BuyBillItem) shadowOf(form).getResultIntent().getSerializableExtra("buybillitem")).number;
		assertEquals(chips + 2, stock("G0003"), 0);

		String today = GlobalVar.getCurrentDt(0);
		List<PdianBillItem> bills = new ArrayList<>();
		PublicQuery.getPandianReportByDt(today + " 00:00:00", today + " 23:59:59", false, bills);
		PdianBillItem bill = bills.stream().filter(b -> b.number.equals(number)).findFirst().get();
		ChooseItem line = PlatformFunc.decodeGoodsFromString(bill.goodslist).get(0);
		assertEquals(2 * 3.5f, (line.price - line.count) * line.cost, 0.001);

		PandianBillsForm list = Screens.open(PandianBillsForm.class);
		Screens.waitFor(() -> Screens.row(list, number) != null);
		assertEquals("7", Screens.cell(Screens.row(list, number), 7));
		Screens.row(list, number).performClick();
		Screens.press(Screens.answered(), AlertDialog.BUTTON_POSITIVE);
		Screens.waitFor(() -> Screens.cell(Screens.row(list, number), 0).equals("作废"));
		assertEquals(chips, stock("G0003"), 0);
	}

	private static float supplierDebt(String number) throws Exception {
		JSONArray debts = new JSONObject(WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_recepay_page,
				"code=get-all-supplier-debt&phone=" + GlobalVar.current_phone)).getJSONArray("contents");
		for (int i = 0; i < debts.length(); i++)
			if (debts.getJSONObject(i).getString("number").equals(number))
				return (float) debts.getJSONObject(i).getDouble("debt");
		throw new AssertionError(number);
	}
}
