/*
 * Drives the launcher LogoActivity under Robolectric against the shop server that Session.start()
 * prepares before each test: privacy consent, the server check, a server notice, the upgrade
 * prompt, refused and expired logins, the links to other screens, and logout handling. Three
 * helpers chain: agreed() builds the screen and accepts the policy, connected() also waits for the
 * server check to end, and login() fills the account fields and waits for a prompt fragment. Files
 * written under Session.dataDir() and entries in Page.overrides shape the server's replies. Each
 * test removes them in a finally block so later tests get the default replies.
 */
package com.drariza.cnetshopcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.drariza.manager.RenewActivity;
import com.drariza.testsupport.Screens;
import com.drariza.testsupport.Session;
import com.drariza.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import shopserver.Page;
import shopserver.Request;
import shopserver.ServerPage;
import shopserver.WelcomePage;

/** The start screen against the shop-server stand-in, whose licence check always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
	/**
	 * The Robolectric application, used for preferences, permission grants, system services and
	 * the package manager.
	 */
	private Application app;

	/** A server check and a login whose replies are not JSON, for this test alone. */
	public static class PlainWelcomePage extends WelcomePage {
		@Override
		public String tryconnection(Request r) {
			// A bare word instead of JSON, so the client cannot parse the check reply and shows
			// its read-error prompt.
			return "connected";
		}
	}

	public static class PlainServerPage extends ServerPage {
		@Override
		public String checkpermission(Request r) {
			// Plain text again, so Session.checkpermission reports code 103 with the read-error
			// message rather than a parsed reply.
			return "success";
		}
	}

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from the state Session.start() sets up.
		Session.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the screen, as Android starts the launcher, and agrees to the privacy policy. */
	static LogoActivity agreed() {
		// setup() takes the activity through create, start and resume, which on a first run shows
		// the privacy dialog used on the next line.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Advances the paused main looper by 1.7 s so tasks posted with a delay up to that point
		// run; a shorter wait could leave the next startup step pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		return logo;
	}

	/** Starts the screen, agrees to the privacy policy and waits for the server check. */
	private static LogoActivity connected() {
		LogoActivity logo = agreed();
		// The first toast marks the end of the server check; with no saved account it is the
		// empty-account toast the first test expects.
		Session.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return logo;
	}

	/**
	 * Returns the whole prompt text once it contains until, so callers can assert the full message
	 * while waiting on a short fragment that only the expected outcome shows.
	 */
	static String login(LogoActivity logo, String phone, String password, String until) {
		((TextView) logo.findViewById(R.id.et_user)).setText(phone);
		((TextView) logo.findViewById(R.id.et_mima)).setText(password);
		logo.findViewById(R.id.btn_enter).performClick();
		TextView promit = logo.findViewById(R.id.tv_logopromit);
		Session.waitFor(() -> promit.getText().toString().contains(until));
		return promit.getText().toString();
	}

	@Test
	public void firstRunAsksThePrivacyPolicyOnceAndAnEmptyAccountIsRefused() {
		LogoActivity logo = connected();
		assertTrue(new PreferenceUtils(app).isAskingAccepteUserPermission());
		assertEquals("服务器连接正常！", ((TextView) logo.findViewById(R.id.tv_logopromit)).getText().toString());
		assertEquals("帐号不能为空！", ShadowToast.getTextOfLatestToast());

		ShadowAlertDialog.reset();
		Robolectric.buildActivity(LogoActivity.class).setup();
		// Passes only if the second start shows no alert dialog, or one without a title, so
		// consent is not asked a second time.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void theServersNoticeIsShownBeforeTheLogin() throws Exception {
		File notice = new File(Session.dataDir(), "notice");
		Files.write(notice.toPath(), "今晚22点服务器维护".getBytes("utf-8"));
		try {
			agreed();
			Session.waitFor(() -> "今晚22点服务器维护".equals(Screens.message()));
			// No toast yet: the login check does not run until the notice dialog is dismissed.
			assertEquals(null, ShadowToast.getTextOfLatestToast());
			Screens.press(Screens.dialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals("帐号不能为空！", ShadowToast.getTextOfLatestToast());
		} finally {
			notice.delete();
		}
	}

	@Test
	public void notAgreeingClosesTheProgram() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Screens.press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void ownerAndStaffLoginsEndAtTheExpiryMessageAndRenewal() {
		LogoActivity logo = connected();
		// The owner and the cashier both end at the expiry message, and each login starts
		// RenewActivity.
		assertEquals("帐号到期，请续费！", login(logo, Session.OWNER, "123456", "续费"));
		assertEquals(RenewActivity.class.getName(),
				shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		assertEquals("帐号到期，请续费！", login(logo, Session.CASHIER, "111111", "续费"));
		assertEquals(RenewActivity.class.getName(),
				shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		// Neither login reached the point of saving the phone, so the stored last phone stays
		// empty.
		assertEquals("", new PreferenceUtils(app).readLastLogoPhone());
	}

	@Test
	public void refusedLoginsSayWhy() {
		LogoActivity logo = connected();
		// Each wait uses a fragment that only the expected refusal contains, so the returned text
		// is that refusal and not an earlier prompt.
		assertEquals("登录密码不正确", login(logo, Session.OWNER, "654321", "密码"));
		assertEquals("此帐号不存在", login(logo, "13700000000", "123456", "帐号"));
		assertEquals("此员工没有登录权限", login(logo, "13900000002", "", "权限"));
		assertEquals("此员工没有启用", login(logo, "13900000003", "333333", "启用"));
	}

	@Test
	public void aNewerVersionMustBeInstalledAndAnUnsignedPackageIsRefused() throws Exception {
		File apk = new File(Session.dataDir(), "apk");
		apk.mkdirs();
		// The package file holds plain text, not a signed package, so the check after download
		// must reject it.
		Files.write(new File(apk, "shop9.9.apk").toPath(), "not a signed package".getBytes());
		Files.write(new File(apk, "version").toPath(), "9.9".getBytes());
		// Without this permission the download to external storage would not be attempted, and the
		// verification step would never be reached.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		try {
			LogoActivity logo = agreed();
			Session.waitFor(() -> "请升级，最新版本：9.9".equals(Screens.message()));
			AlertDialog upgrade = Screens.dialog();
			// The upgrade dialog cannot be cancelled, so the user cannot skip the upgrade.
			assertFalse(shadowOf(upgrade).isCancelable());
			upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Session.waitFor(() -> "安装包校验失败！".equals(ShadowToast.getTextOfLatestToast()));
			// The refused package must not be left in external storage, and no install screen may
			// start.
			assertFalse(new File(Environment.getExternalStorageDirectory(), "SwyPhoneNetMe9.9.apk").exists());
			assertEquals(null, shadowOf(logo).getNextStartedActivity());
		} finally {
			new File(apk, "version").delete();
		}
	}

	@Test
	public void anOlderServerVersionAsksNoUpgrade() throws Exception {
		File version = new File(Session.dataDir(), "apk/version");
		version.getParentFile().mkdirs();
		Files.write(version.toPath(), "1.9".getBytes());
		// The installed 1.10 is newer than the server's 1.9 only if each dot-separated part is
		// compared as a number (10 > 9); compared as text, 1.10 sorts before 1.9 and would ask for
		// an upgrade.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
		try {
			connected();
			assertEquals("帐号不能为空！", ShadowToast.getTextOfLatestToast());
		} finally {
			version.delete();
		}
	}

	@Test
	public void repliesThatAreNotJsonAreShownAsReadErrors() {
		// Overrides are keyed by page name and replace the server's handlers until they are
		// cleared below.
		Page.overrides.put("welcome-page", new PlainWelcomePage());
		Page.overrides.put("server-page", new PlainServerPage());
		try {
			TextView promit = agreed().findViewById(R.id.tv_logopromit);
			Session.waitFor(() -> "从服务器读写数据发生异常！".equals(promit.getText().toString()));
			assertEquals("103/从服务器读写数据发生异常！", Session.checkpermission(Session.OWNER, "123456"));
		} finally {
			Page.overrides.clear();
		}
	}

	@Test
	public void helpAndTheAccountButtonsOpenTheirScreens() throws Exception {
		File contacts = new File(Session.dataDir(), "help");
		// The help file lists the contact entries one per line; the dial intent at the end must
		// carry the tel value.
		Files.write(contacts.toPath(), "tel=4008001234\nqqhao=800800\n".getBytes("utf-8"));
		try {
			LogoActivity logo = connected();
			logo.findViewById(R.id.tv_fogetpassword).performClick();
			assertEquals(FoundPassActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
			logo.findViewById(R.id.tv_registeruser).performClick();
			assertEquals(RegisterActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
			// Logging in first shows that the help link still works after a login ends at renewal.
			login(logo, Session.OWNER, "123456", "续费");
			assertEquals(RenewActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
			logo.findViewById(R.id.tv_loginhelp).performClick();
			AlertDialog help = Screens.dialog();
			assertEquals(logo.getString(R.string.loginhelpcontents), Screens.message());
			shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
			// The call permission and a GSM phone type let pressing OK in the help dialog reach
			// the dial intent.
			shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
			Screens.press(help, DialogInterface.BUTTON_POSITIVE);
			Intent dial = shadowOf(logo).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:4008001234", dial.getDataString());
		} finally {
			contacts.delete();
		}
	}

	@Test
	public void logoutFromTheMainScreenClearsTheSavedLogin() {
		PreferenceUtils preferences = new PreferenceUtils(app);
		preferences.saveLastLogoPhone(Session.OWNER);
		preferences.saveLastLogoPhonePassword("123456");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Result code 2 with clearpass true is what YtMainActivity sets on logout; in response the
		// screen clears the saved phone and password and finishes.
		logo.onActivityResult(0, 2, new Intent().putExtra("clearpass", true));
		assertEquals("", preferences.readLastLogoPhone());
		assertEquals("", preferences.readLastLogoPhonePassword());
		assertTrue(logo.isFinishing());
	}
}
