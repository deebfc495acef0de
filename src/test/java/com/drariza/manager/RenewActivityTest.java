/*
 * Walks an unpaid renewal. Picking an offer on RenewActivity starts the pay screen for a result;
 * the test opens that screen with the same intent and waits until its QR image is set. Back only
 * raises a question while the order row stays NOTPAY. The quit button ends the screen with the
 * cancel code, and that result, handed back to RenewActivity, brings the closed-bill message.
 */
package com.drariza.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;
import com.drariza.wxpay.WXPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RenewActivityTest {
	@Test
	public void anUnpaidRenewalStaysOpenUntilCancelledThenEndsClosed() throws Exception {
		Session.login(Session.OWNER);
		RenewActivity renew = Screens.open(RenewActivity.class);
		// Position 2 is the 298.00 offer that the pay screen then shows.
		shadowOf(renew.getListView()).performItemClick(2);
		ShadowActivity.IntentForResult pay = shadowOf(renew).getNextStartedActivityForResult();
		WXPayActivity wxpay = Screens.open(WXPayActivity.class, pay.intent);
		ImageView qr = (ImageView) wxpay.findViewById(R.id.iv_QRcode);
		Session.waitFor(() -> qr.getDrawable() != null);
		assertEquals("金额：298.00 元", ((TextView) wxpay.findViewById(R.id.tv_promit)).getText().toString());

		// polled, the order stays NOTPAY; Back only asks
		long polled = System.currentTimeMillis() + 2500;
		// The wait runs 2500 ms by the wall clock from now.
		Session.waitFor(() -> System.currentTimeMillis() > polled);
		wxpay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wxpay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出支付?", Screens.message());
		assertFalse(wxpay.isFinishing());
		// totalfee 29800 is the 298.00 shown, times 100.
		assertEquals("续费一年 298元/29800/NOTPAY", Session.query(Session.OWNER,
				"select body||'/'||totalfee||'/'||state from renews order by id desc"));

		wxpay.findViewById(R.id.bt_quitpay).performClick();
		Session.waitFor(wxpay::isFinishing);
		assertEquals(WXPayActivity.RESULTCODE_WXPAY_CANCEL, shadowOf(wxpay).getResultCode());
		// The two screens are opened separately, so the pay screen's code and intent are delivered
		// to RenewActivity by hand.
		shadowOf(renew).receiveResult(pay.intent, shadowOf(wxpay).getResultCode(), shadowOf(wxpay).getResultIntent());
		assertEquals("支付帐单已经关闭!", Screens.message());
	}
}
