package com.drariza.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariza.cnetshopcashier.R;
import com.drariza.testsupport.Session;
import com.drariza.wxpay.WXPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RenewActivityTest {
	@Test
	public void anUnpaidRenewalStaysOpenUntilCancelledThenEndsClosed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Session.login(app, Session.OWNER);
		RenewActivity renew = Robolectric.buildActivity(RenewActivity.class,
				new Intent(app, RenewActivity.class)).setup().get();
		shadowOf(renew.getListView()).performItemClick(2);
		ShadowActivity.IntentForResult pay = shadowOf(renew).getNextStartedActivityForResult();
		WXPayActivity wxpay = Robolectric.buildActivity(WXPayActivity.class, pay.intent).setup().get();
		ImageView qr = (ImageView) wxpay.findViewById(R.id.iv_QRcode);
		Shop.waitFor(() -> qr.getDrawable() != null);
		assertEquals("金额：298.00 元", ((TextView) wxpay.findViewById(R.id.tv_promit)).getText().toString());

		// polled, the order stays NOTPAY; Back only asks
		long polled = System.currentTimeMillis() + 2500;
		Shop.waitFor(() -> System.currentTimeMillis() > polled);
		wxpay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wxpay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出支付?", Shop.latestDialogMessage());
		assertFalse(wxpay.isFinishing());
		assertEquals("续费一年 298元/29800/NOTPAY", Shop.query(Session.OWNER,
				"select body||'/'||totalfee||'/'||state from renews order by id desc"));

		wxpay.findViewById(R.id.bt_quitpay).performClick();
		Shop.waitFor(wxpay::isFinishing);
		assertEquals(WXPayActivity.RESULTCODE_WXPAY_CANCEL, shadowOf(wxpay).getResultCode());
		shadowOf(renew).receiveResult(pay.intent, shadowOf(wxpay).getResultCode(), shadowOf(wxpay).getResultIntent());
		assertEquals("支付帐单已经关闭!", Shop.latestDialogMessage());
	}
}
