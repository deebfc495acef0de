/*
 * Drives the feedback, change-password, register and found-password screens. send opens one, types
 * values into its fields by id in order, taps save and waits for it to finish. Each test then
 * checks through Session what was stored or how a login check answers, each with its own phone
 * number.
 */
package com.drariza.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.drariza.cnetshopcashier.FoundPassActivity;
import com.drariza.cnetshopcashier.R;
import com.drariza.cnetshopcashier.RegisterActivity;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	@Before
	public void startServer() {
		Session.start();
	}

	/** Opens the screen as its caller does, fills its fields in order and sends them. */
	private static void send(Class<? extends Activity> screen, int[] fields, String... values) throws Exception {
		Activity activity = Screens.open(screen);
		// values pairs with fields by index, so it needs at least as many entries as fields.
		for (int i = 0; i < fields.length; i++) {
			((EditText) activity.findViewById(fields[i])).setText(values[i]);
		}
		shadowOf(activity).clickMenuItem(R.id.save_item);
		Session.waitFor(activity::isFinishing);
	}

	@Test
	public void feedbackIsStored() throws Exception {
		Session.login(Session.CASHIER);
		send(MessageActivity.class, new int[] {R.id.et_data}, "希望能导出报表 & 打印");
		// The newest message row reads back as worker id, a colon and the text exactly as typed,
		// ampersand included.
		assertEquals(Session.CASHIER + ":希望能导出报表 & 打印", Session.query(Session.OWNER,
				"select workerid||':'||message from messages order by id desc"));
	}

	@Test
	public void aChangedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		Session.loginToCopy("13800000013");
		send(ChangePassActivity.class, new int[] {R.id.et_oldpass, R.id.et_newpass, R.id.et_repeatpass},
				"123456", "新密码+1", "新密码+1");
		assertEquals("102/0", Session.checkpermission("13800000013", "新密码+1"));
		// The old password now gets the 103 answer with its message, where the new one gets
		// "102/0".
		assertEquals("103/登录密码不正确", Session.checkpermission("13800000013", "123456"));
	}

	@Test
	public void aRegisteredAccountLogsInStillExpired() throws Exception {
		send(RegisterActivity.class, new int[] {R.id.et_phone, R.id.et_shopname, R.id.et_newpass,
				R.id.et_repeatpass}, "13700000001", "新开小店", "abc123", "abc123");
		assertEquals("102/0", Session.checkpermission("13700000001", "abc123"));
		// The shop name typed becomes the new account's subject name.
		assertEquals("新开小店", Session.query("13700000001", "select ztname from subject"));
	}

	@Test
	public void aFoundPasswordReplacesTheOldOne() throws Exception {
		// Unlike the change-password test there is no login: the found-password screen is driven
		// with no one logged in.
		Session.copySeed("13800000014");
		send(FoundPassActivity.class, new int[] {R.id.et_phone, R.id.et_newpass, R.id.et_repeatpass},
				"13800000014", "999999", "999999");
		assertEquals("102/0", Session.checkpermission("13800000014", "999999"));
		assertEquals("103/登录密码不正确", Session.checkpermission("13800000014", "123456"));
	}
}
