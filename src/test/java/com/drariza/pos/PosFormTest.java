/*
 * Drives the cashier screen through whole sales: barcodes, the scanner and the goods picker fill
 * the table, the line dialog sets count and rebate, and the cash, scan-pay or other pay-type
 * buttons save the bill. Each test checks the outcome through stock counts, the bill query and the
 * bill list. Payment replies come from shopserver pages; a test puts its own page into
 * Page.overrides, and restore clears them after every test. All tests share the cashier login and
 * a freshly opened PosForm from openCashier.
 */
package com.drariza.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drariza.business.InputMoneyDlg;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.manager.PosPayTypeActivity;
import com.drariza.query.PublicQuery;
import com.drariza.structs.PosBillItem;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;
import com.drariza.wxpay.ScanPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.JialianpayPage;
import shopserver.Page;
import shopserver.Request;
import shopserver.WxpayPage;

/** The cashier screen as the main grid opens it: lines, line edit, cash, scan and other pay types. */
@RunWith(RobolectricTestRunner.class)
public class PosFormTest {
	/**
	 * openCashier sets this anew for each test; the pay-type test replaces it with a screen opened
	 * after logging in again.
	 */
	private PosForm pos;

	/** The payment service answering paid once the customer has confirmed, after its first query, for this test alone. */
	public static class PaidWxpayPage extends WxpayPage {
		/**
		 * Counts the query calls made on this instance; the post-increment compares the old value,
		 * so only the first call sees 0.
		 */
		private int queries;

		@Override
		public String wx_pay_query(Request r) {
			// The first call answers USERPAYING and every later call answers success, so the pay
			// screen must query more than once before the bill is saved.
			return queries++ == 0 ? "{\"state\":\"error\",\"errorstring\":\"USERPAYING\"}" : "{\"state\":\"success\"}";
		}
	}

	/** Payment services whose first reply lacks the fields that follow its state. */
	public static class ShortWxpayPage extends WxpayPage {
		@Override
		public String wx_payment(Request r) {
			// Replies with the state alone and none of the fields after it; the test expects this
			// to end as a failed request.
			return "{\"state\":\"userpaying\"}";
		}
	}

	/**
	 * Gives the same kind of short reply for the Jialian scan-pay request: a success state with no
	 * other fields.
	 */
	public static class ShortJialianpayPage extends JialianpayPage {
		@Override
		public String jialian_payment_authcode(Request r) {
			return "{\"state\":\"success\"}";
		}
	}

	@Before
	public void openCashier() {
		Session.login(Session.CASHIER);
		pos = Screens.open(PosForm.class);
	}

	@After
	public void restore() throws Exception {
		// JUnit runs @After even when a test fails, so a replaced payment page never answers the
		// next test; restoreSeed also runs after each test, since the asserted stock counts and
		// bill numbers depend on what earlier sales left.
		Page.overrides.clear();
		Session.restoreSeed();
	}

	/**
	 * Adding the same goods again by the scanner raises that row's count instead of adding a row,
	 * as the cash sale test shows.
	 */
	private void addBarcode(String barcode) {
		((EditText) pos.findViewById(R.id.et_barcode)).setText(barcode);
		pos.findViewById(R.id.bt_addbarcode).performClick();
	}

	/**
	 * Screens.child types the amount into InputMoneyDlg, confirms it, waits for the dialog to
	 * finish and hands its result back to PosForm.
	 */
	private void payCash(String paid) {
		pos.findViewById(R.id.bt_paycash).performClick();
		Screens.child(pos, InputMoneyDlg.class, Screens.type(R.id.et_paymoney, paid));
	}

	private static List<PosBillItem> todaysBills() {
		String today = GlobalVar.getCurrentDt(0);
		List<PosBillItem> bills = new ArrayList<>();
		// The query must report success; a false result fails the test before any bill is read.
		assertTrue(PublicQuery.getPOSSaleTongjiReport(today + " 00:00:00", today + " 23:59:59", bills));
		return bills;
	}

	/** The bill saved last: the highest number. */
	private static PosBillItem lastBill() {
		// Compares bill numbers as strings, which matches numeric order only while they share a
		// width, as P0009 and P0010 do; get() throws when today has no bill.
		return todaysBills().stream().max((a, b) -> a.billnumber.compareTo(b.billnumber)).get();
	}

	@Test
	public void cashSaleOfTwoGoodsIsSavedMovesStockAndShowsInTheBills() {
		// G0001 added twice gives one row with count 2, and 2 x 2 = 4; G0003 at 6 makes the amount
		// due 4 + 6 = 10.
		addBarcode("6901234500011");
		Screens.scan(pos, "6901234500011");
		Screens.selectGoods(pos, "G0003");
		assertTrue(Screens.texts(pos.findViewById(R.id.ll_tablecontent)).contains("矿泉水(550ml)|2|2|100%|4|"));
		assertEquals("应收：10 元", ((TextView) pos.findViewById(R.id.tv_business_money)).getText().toString());

		payCash("20");
		// Polls until G0001's stock has fallen by the two sold, 120 to 118, before the saved bill
		// is read.
		Session.waitFor(() -> Session.stock("G0001") == 118);

		assertEquals(39f, Session.stock("G0003"), 0);
		assertEquals("实收：20 元  找零：10 元", ((TextView) pos.findViewById(R.id.tv_changemoney)).getText().toString());
		assertFalse(Screens.texts(pos.findViewById(R.id.ll_tablecontent)).contains("矿泉水"));
		PosBillItem bill = lastBill();
		assertEquals("P0009", bill.billnumber);
		// G0001's line holds count 2.0, price 2.0 and rebate 100.0; lines are joined by //.
		assertEquals("G0001/2.0/2.0/100.0/1.0//G0003/1.0/6.0/100.0/3.5", bill.goodslist);
		// Paying 20 against 10 due gives change 10, but the bill's paymoney holds the 10 due, not
		// the 20 paid.
		assertEquals(10f, bill.paymoney, 0);
		// Cash is pay type 0 and a sale is model 0; the refund test shows model -1.
		assertEquals(0, bill.paytype);
		assertEquals(0, bill.model);
		assertEquals(Session.CASHIER, bill.workerid);
		assertEquals("1", bill.settleaccountid);

		shadowOf(pos).clickMenuItem(R.id.choosereports_item);
		// Opens the bills screen with the Intent the menu started; the new bill P0009 is listed
		// with 10 paid in cash.
		PosBillsForm bills = PosBillsFormTest.openList(shadowOf(pos).getNextStartedActivity());
		assertTrue(Screens.texts(bills.findViewById(R.id.contentfragment)).contains("|P0009|10||王小明|现金|POS销售帐单|"));
	}

	@Test
	public void refundPaidByAnotherPayTypePutsStockBack() {
		addBarcode("6901234500028");
		((CheckBox) pos.findViewById(R.id.cb_returnmode)).setChecked(true);
		ViewGroup paytypes = (ViewGroup) pos.findViewById(R.id.ll_paytypes);
		// With return mode on, the bar lists cash, both scan pays and the enabled other types;
		// child 3 is 美团.
		assertEquals("现金|微信扫码|嘉联扫码|美团|饿了么|", Screens.texts(paytypes));
		// A refund shows the amount due as a positive 3.5 after the 退货 label.
		assertEquals("退货 应退：3.5 元", ((TextView) pos.findViewById(R.id.tv_business_money)).getText().toString());

		paytypes.getChildAt(3).performClick();
		// A refund puts stock back: G0002 rises by one, to 81.
		Session.waitFor(() -> Session.stock("G0002") == 81);

		PosBillItem bill = lastBill();
		// A refund bill is model -1 with a positive paymoney; the 美团 button saves pay type 30, and
		// return mode switches itself off after the save.
		assertEquals(-1, bill.model);
		assertEquals(30, bill.paytype);
		assertEquals(3.5f, bill.paymoney, 0);
		assertFalse(((CheckBox) pos.findViewById(R.id.cb_returnmode)).isChecked());
	}

	@Test
	public void lineRebateSetInItsDialogIsChargedAndSaved() {
		addBarcode("6901234500042");
		// Tapping the goods row opens PosItemConfigDlg for that line.
		Screens.row(pos, "G0004").performClick();
		Screens.child(pos, PosItemConfigDlg.class, dlg -> {
			EditText count = (EditText) dlg.findViewById(R.id.et_count);
			EditText rebate = (EditText) dlg.findViewById(R.id.et_rebate);
			count.setText("0");
			dlg.findViewById(R.id.bt_dialog_okay).performClick();
			// A count of 0 and a rebate of 101 are each refused with a toast, and the dialog stays
			// open.
			assertEquals("数量必须大于零", ShadowToast.getTextOfLatestToast());
			count.setText("2");
			rebate.setText("101");
			dlg.findViewById(R.id.bt_dialog_okay).performClick();
			assertEquals("折扣必须大于等于1小于等于100", ShadowToast.getTextOfLatestToast());
			assertFalse(dlg.isFinishing());
			// the price after the rebate gives the rebate; a rebate typed after it stays when that field is tapped
			EditText youhui = (EditText) dlg.findViewById(R.id.et_youhui);
			// A price of 4.25 after rebate, on the 8.5 price, gives a rebate of 4.25 / 8.5 = 50%.
			youhui.setText("4.25");
			assertEquals("50", rebate.getText().toString());
			rebate.setText("80");
			// Tapping the price field again must not recompute the rebate from it, so the typed 80
			// stays.
			youhui.performClick();
			assertEquals("80", rebate.getText().toString());
			dlg.findViewById(R.id.bt_dialog_okay).performClick();
		});
		// Line total: 2 x 8.5 x 80% = 13.6.
		assertTrue(Screens.texts(pos.findViewById(R.id.ll_tablecontent)).contains("牙刷(软毛)|2|8.5|80%|13.6|"));

		payCash("13.6");
		Session.waitFor(() -> Session.stock("G0004") == 23);
		assertEquals("G0004/2.0/8.5/80.0/4.0", lastBill().goodslist);
		// Uses a tolerance because 13.6 is not exact as a float.
		assertEquals(13.6f, lastBill().paymoney, 0.001);
	}

	@Test
	public void scanPayUnpaidSavesNothingAndPaidSavesAWeChatBill() {
		addBarcode("6901234500011");
		pos.findViewById(R.id.bt_paywx).performClick();
		// The action only types the payer code, so the pay screen must finish on its own, since
		// Screens.child waits on isFinishing.
		Screens.child(pos, ScanPayActivity.class, pay -> {
			assertEquals("金额：2.00 元", ((TextView) pay.findViewById(R.id.tv_paymoney)).getText().toString());
			((EditText) pay.findViewById(R.id.et_paynumber)).setText("134567890123456789");
		});
		// With no override the payment page replies NOTPAY: no bill is added to today's five, and
		// G0001's stock stays at 120.
		assertEquals("支付失败：NOTPAY", ShadowToast.getTextOfLatestToast());
		assertEquals(5, todaysBills().size());
		assertEquals(120f, Session.stock("G0001"), 0);

		// PaidWxpayPage answers USERPAYING once and then success, so this second try saves a bill
		// with pay type 11.
		Page.overrides.put("wxpay-page", new PaidWxpayPage());
		pos.findViewById(R.id.bt_paywx).performClick();
		Screens.child(pos, ScanPayActivity.class, pay -> ((EditText) pay.findViewById(R.id.et_paynumber))
				.setText("134567890123456789"));
		Session.waitFor(() -> Session.stock("G0001") == 119);
		assertEquals(11, lastBill().paytype);
	}

	@Test
	public void scanPayReplyLackingItsFieldsIsShownAsAFailedRequest() {
		addBarcode("6901234500011");
		Page.overrides.put("wxpay-page", new ShortWxpayPage());
		Page.overrides.put("jialianpay-page", new ShortJialianpayPage());
		for (int button : new int[] {R.id.bt_paywx, R.id.bt_payjialian}) {
			// Toasts are reset each round, so the asserted toast comes from this button and not
			// the one before.
			ShadowToast.reset();
			pos.findViewById(button).performClick();
			Screens.child(pos, ScanPayActivity.class, pay -> ((EditText) pay.findViewById(R.id.et_paynumber))
					.setText("134567890123456789"));
			assertEquals("请求失败?", ShadowToast.getTextOfLatestToast());
		}
		// Neither short reply saves a bill, so today's count stays at five.
		assertEquals(5, todaysBills().size());
	}

	@Test
	public void payTypeRenamedAndEnabledIsStoredAndOffered() {
		PosPayTypeActivity types = Screens.open(PosPayTypeActivity.class);
		// Choosing item 1 on row 2 sets that type's state to 1; choosing item 0 on row 0 then asks
		// for a new alias.
		Screens.pick(types.getListView(), 2, 1);
		Session.waitFor(() -> GlobalVar._pospayItems.get(2).state == 1);
		Screens.pick(types.getListView(), 0, 0);
		Screens.ok("美团外卖");
		Session.waitFor(() -> GlobalVar._pospayItems.get(0).alias.equals("美团外卖"));
		// The list row shows the new alias followed by its enabled state.
		assertEquals("美团外卖（启用）", types.getListAdapter().getItem(0));

		// After logging in again, _pospayItems holds all three types enabled, and a newly opened
		// PosForm lists them after its three fixed pay buttons.
		Session.login(Session.CASHIER);
		assertEquals("美团外卖1,饿了么1,储值卡1", Session.names(GlobalVar._pospayItems, p -> p.alias + p.state));
		pos = Screens.open(PosForm.class);
		assertEquals("现金|微信扫码|嘉联扫码|美团外卖|饿了么|储值卡|", Screens.texts(pos.findViewById(R.id.ll_paytypes)));
	}
}
