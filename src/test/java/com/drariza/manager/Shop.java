package com.drariza.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.testsupport.Session;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

/** Test helpers of the settings and account screens: waiting, account copies, the login check. */
final class Shop {
	private Shop() {
	}

	/** Runs the main looper until done holds (at most 30 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static String latestDialogMessage() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Copies the seed shop to an account of its own, owned by phone (password 123456). */
	static void copySeed(String phone) throws Exception {
		Files.copy(new File(Session.dataDir(), "db" + Session.OWNER + ".sqlite").toPath(),
				new File(Session.dataDir(), "db" + phone + ".sqlite").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		query(phone, "update account set phone=?", phone);
	}

	/** Logs in to the seed shop, then works on a copy of it owned by phone. */
	static void loginToCopy(Context context, String phone) throws Exception {
		Session.login(context, Session.OWNER);
		copySeed(phone);
		GlobalVar.current_phone = phone;
		GlobalVar._staff_phone = phone;
	}

	/** The first column of the first row on the account's file (null for none or an update). */
	static String query(String phone, String sql, Object... params) throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:"
				+ new File(Session.dataDir(), "db" + phone + ".sqlite"));
				PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			if (!st.execute()) {
				return null;
			}
			ResultSet rs = st.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The login's own check: "102/<leftdays>" (owner), "108/<leftdays>" (staff) or "103/<error>". */
	static String checkpermission(String phone, String password) throws Exception {
		String[] answer = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.what + "/" + (msg.what == 103 ? msg.obj : msg.arg1);
			}
		};
		new WebPostAndroidWorker(handler, WebPostAndroidWorker.CHECK_USER_PERMISSION, "code=checkpermission&phone="
				+ phone + "&password=" + GlobalVar.decodeUtf8(password) + "&btmac=").start();
		waitFor(() -> answer[0] != null);
		return answer[0];
	}
}
