package com.drariza.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drariza.business.GoodsSelecter;
import com.drariza.business.InputMoneyDlg;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.cnetshopcashier.R;
import com.drariza.manager.PosPayTypeActivity;
import com.drariza.query.PublicQuery;
import com.drariza.structs.PosBillItem;
import com.drariza.testsupport.Session;
import com.drariza.wxpay.ScanPayActivity;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import shopserver.Page;
import shopserver.Request;
import shopserver.WxpayPage;

/** The cashier screen as the main grid opens it: lines, line edit, cash, scan and other pay types. */
@RunWith(RobolectricTestRunner.class)
public class PosFormTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private PosForm pos;

	/** The payment service answering paid, for this test alone. */
	public static class PaidWxpayPage extends WxpayPage {
		@Override
		public String wx_pay_query(Request r) {
			return "{\"state\":\"success\"}";
		}
	}

	@Before
	public void openCashier() {
		Session.login(app, Session.CASHIER);
		pos = Robolectric.buildActivity(PosForm.class, new Intent(app, PosForm.class)).setup().get();
	}

	@After
	public void restore() throws Exception {
		Page.overrides.clear();
		Session.restoreSeed();
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** All the texts shown under the view, joined by |. */
	static String texts(View view) {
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

	/** Opens the screen that pos started for a result, lets act work on it and hands its result back. */
	private <T extends Activity> T follow(Class<T> type, Consumer<T> act) {
		ShadowActivity.IntentForResult started = shadowOf(pos).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, started.intent).setup().get();
		act.accept(screen);
		waitFor(screen::isFinishing);
		shadowOf(pos).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	private void addBarcode(String barcode) {
		((EditText) pos.findViewById(R.id.et_barcode)).setText(barcode);
		pos.findViewById(R.id.bt_addbarcode).performClick();
	}

	private void payCash(String paid) {
		pos.findViewById(R.id.bt_paycash).performClick();
		follow(InputMoneyDlg.class, dlg -> {
			((EditText) dlg.findViewById(R.id.et_paymoney)).setText(paid);
			dlg.findViewById(R.id.bt_dialog_okay).performClick();
		});
	}

	private static List<PosBillItem> todaysBills() {
		String today = GlobalVar.getCurrentDt(0);
		List<PosBillItem> bills = new ArrayList<>();
		assertTrue(PublicQuery.getPOSSaleTongjiReport(today + " 00:00:00", today + " 23:59:59", bills));
		return bills;
	}

	/** The bill saved last: the highest number. */
	private static PosBillItem lastBill() {
		return todaysBills().stream().max((a, b) -> a.billnumber.compareTo(b.billnumber)).get();
	}

	@Test
	public void cashSaleOfTwoGoodsIsSavedMovesStockAndShowsInTheBills() {
		addBarcode("6901234500011");
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		pos.findViewById(R.id.bt_scanbarcode).performClick();
		follow(CaptureActivity.class, scan -> {
			((EditText) scan.findViewById(R.id.et_capturecode)).setText("6901234500011");
			scan.findViewById(R.id.bt_captureok).performClick();
		});
		pos.findViewById(R.id.bt_selectgoods).performClick();
		follow(GoodsSelecter.class, picker -> picker.getListView()
				.performItemClick(null, 2, 0));
		assertTrue(texts(pos.findViewById(R.id.ll_tablecontent)).contains("矿泉水(550ml)|2|2|100%|4|"));
		assertEquals("应收：10 元", ((TextView) pos.findViewById(R.id.tv_business_money)).getText().toString());

		payCash("20");
		waitFor(() -> PlatformFunc.getGoodsItem("G0001").stock == 118);

		assertEquals(39f, PlatformFunc.getGoodsItem("G0003").stock, 0);
		assertEquals("实收：20 元  找零：10 元", ((TextView) pos.findViewById(R.id.tv_changemoney)).getText().toString());
		assertFalse(texts(pos.findViewById(R.id.ll_tablecontent)).contains("矿泉水"));
		PosBillItem bill = lastBill();
		assertEquals("P0009", bill.billnumber);
		assertEquals("G0001/2.0/2.0/100.0/1.0//G0003/1.0/6.0/100.0/3.5", bill.goodslist);
		assertEquals(10f, bill.paymoney, 0);
		assertEquals(0, bill.paytype);
		assertEquals(0, bill.model);
		assertEquals(Session.CASHIER, bill.workerid);
		assertEquals("1", bill.settleaccountid);

		shadowOf(pos).clickMenuItem(R.id.choosereports_item);
		PosBillsForm bills = Robolectric.buildActivity(PosBillsForm.class, shadowOf(pos).getNextStartedActivity())
				.setup().get();
		waitFor(() -> bills.getSupportFragmentManager().findFragmentById(R.id.contentfragment) != null);
		((ViewGroup) bills.findViewById(R.id.segmentControlView)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(bills.findViewById(R.id.contentfragment)).contains("|P0009|10||王小明|现金|POS销售帐单|"));
	}

	@Test
	public void refundPaidByAnotherPayTypePutsStockBack() {
		addBarcode("6901234500028");
		((CheckBox) pos.findViewById(R.id.cb_returnmode)).setChecked(true);
		ViewGroup paytypes = (ViewGroup) pos.findViewById(R.id.ll_paytypes);
		assertEquals("现金|微信扫码|嘉联扫码|美团|饿了么|", texts(paytypes));
		assertEquals("退货 应退：3.5 元", ((TextView) pos.findViewById(R.id.tv_business_money)).getText().toString());

		paytypes.getChildAt(3).performClick();
		waitFor(() -> PlatformFunc.getGoodsItem("G0002").stock == 81);

		PosBillItem bill = lastBill();
		assertEquals(-1, bill.model);
		assertEquals(30, bill.paytype);
		assertEquals(3.5f, bill.paymoney, 0);
		assertFalse(((CheckBox) pos.findViewById(R.id.cb_returnmode)).isChecked());
	}

	@Test
	public void lineRebateSetInItsDialogIsChargedAndSaved() {
		addBarcode("6901234500042");
		pos.findViewById(R.id.ll_tablecontent).findViewWithTag("G0004").performClick();
		follow(PosItemConfigDlg.class, dlg -> {
			EditText count = (EditText) dlg.findViewById(R.id.et_count);
			EditText rebate = (EditText) dlg.findViewById(R.id.et_rebate);
			count.setText("0");
			dlg.findViewById(R.id.bt_dialog_okay).performClick();
			assertEquals("数量必须大于零", ShadowToast.getTextOfLatestToast());
			count.setText("2");
			rebate.setText("101");
			dlg.findViewById(R.id.bt_dialog_okay).performClick();
			assertEquals("折扣必须大于等于1小于等于100", ShadowToast.getTextOfLatestToast());
			assertFalse(dlg.isFinishing());
			// the price after the rebate gives the rebate
			((EditText) dlg.findViewById(R.id.et_youhui)).setText("6.8");
			assertEquals("80", rebate.getText().toString());
			dlg.findViewById(R.id.bt_dialog_okay).performClick();
		});
		assertTrue(texts(pos.findViewById(R.id.ll_tablecontent)).contains("牙刷(软毛)|2|8.5|80%|13.6|"));

		payCash("13.6");
		waitFor(() -> PlatformFunc.getGoodsItem("G0004").stock == 23);
		assertEquals("G0004/2.0/8.5/80.0/4.0", lastBill().goodslist);
		assertEquals(13.6f, lastBill().paymoney, 0.001);
	}

	@Test
	public void scanPayUnpaidSavesNothingAndPaidSavesAWeChatBill() {
		addBarcode("6901234500011");
		pos.findViewById(R.id.bt_paywx).performClick();
		follow(ScanPayActivity.class, pay -> {
			assertEquals("金额：2.00 元", ((TextView) pay.findViewById(R.id.tv_paymoney)).getText().toString());
			((EditText) pay.findViewById(R.id.et_paynumber)).setText("134567890123456789");
		});
		assertEquals("支付失败：NOTPAY", ShadowToast.getTextOfLatestToast());
		assertEquals(5, todaysBills().size());
		assertEquals(120f, PlatformFunc.getGoodsItem("G0001").stock, 0);

		Page.overrides.put("wxpay-page", new PaidWxpayPage());
		pos.findViewById(R.id.bt_paywx).performClick();
		follow(ScanPayActivity.class, pay -> ((EditText) pay.findViewById(R.id.et_paynumber))
				.setText("134567890123456789"));
		waitFor(() -> PlatformFunc.getGoodsItem("G0001").stock == 119);
		assertEquals(11, lastBill().paytype);
	}

	@Test
	public void payTypeRenamedAndEnabledIsStoredAndOffered() {
		PosPayTypeActivity types = Robolectric.buildActivity(PosPayTypeActivity.class,
				new Intent(app, PosPayTypeActivity.class)).setup().get();
		types.getListView().performItemClick(null, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> GlobalVar._pospayItems.get(2).state == 1);
		types.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("美团外卖");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> GlobalVar._pospayItems.get(0).alias.equals("美团外卖"));
		assertEquals("美团外卖（启用）", types.getListAdapter().getItem(0));

		Session.login(app, Session.CASHIER);
		assertEquals("美团外卖1,饿了么1,储值卡1", GlobalVar._pospayItems.stream().map(p -> p.alias + p.state)
				.reduce((a, b) -> a + "," + b).get());
		pos = Robolectric.buildActivity(PosForm.class, new Intent(app, PosForm.class)).setup().get();
		assertEquals("现金|微信扫码|嘉联扫码|美团外卖|饿了么|储值卡|", texts(pos.findViewById(R.id.ll_paytypes)));
	}
}
