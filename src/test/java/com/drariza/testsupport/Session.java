package com.drariza.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.server.MultiJabberServer;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.WorkerItem;
import com.drariza.updownload.HttpFileDownload;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import shopserver.ShopServer;

/**
 * Tests begin behind the licence check: the shop-server stand-in runs once per JVM on a free
 * loopback port with a fresh data folder, and System property shop.server points at it (set
 * before WebPostAndroidWorker is loaded). login() sets GlobalVar as the login reply does, runs
 * the program's own sync and creates the jabber server, as LogoActivity does.
 */
public final class Session {
	public static final String OWNER = "13800000000";
	public static final String CASHIER = "13900000001";

	static {
		start();
	}

	private Session() {
	}

	public static synchronized String start() {
		if (System.getProperty("shop.server") == null) {
			try {
				File dir = Files.createTempDirectory("shopserver").toFile();
				ShopServer server = ShopServer.start(0, dir);
				System.setProperty("shop.server", "http://127.0.0.1:" + server.port());
				System.setProperty("shop.data", dir.getPath());
				Files.copy(seedFile().toPath(), new File(dir.getPath() + ".seed").toPath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return System.getProperty("shop.server");
	}

	/** The stand-in's data folder: the account files db<phone>.sqlite. */
	public static File dataDir() {
		return new File(System.getProperty("shop.data"));
	}

	private static File seedFile() {
		return new File(dataDir(), "db" + OWNER + ".sqlite");
	}

	/** Puts the seed shop's data back as the stand-in first made it, after a test that changed it. */
	public static void restoreSeed() throws IOException {
		Files.copy(new File(System.getProperty("shop.data") + ".seed").toPath(), seedFile().toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Logs in to the seed shop as its owner (OWNER) or as one of its workers, and syncs; gives the
	 * content of message 106 ("success" when synced).
	 */
	public static String login(Context context, String phone) {
		if (GlobalVar.jabberserver != null) {
			GlobalVar.jabberserver.destoryJabber(); // as LogoActivity.onDestroy does
		}
		GlobalVar.resetGlobal();
		GlobalVar.current_phone = OWNER;
		GlobalVar._staff_phone = phone;
		GlobalVar._login_administrator = OWNER.equals(phone);
		if (GlobalVar._login_administrator) {
			GlobalVar._staff_name = "管理员";
		}
		String content = sync(context);
		for (WorkerItem worker : GlobalVar._workerlist) {
			if (!GlobalVar._login_administrator && worker.phone.equals(phone)) {
				GlobalVar._staff_name = worker.name;
				GlobalVar._power.putPower(worker.power);
			}
		}
		if ("success".equals(content)) {
			GlobalVar.jabberserver = new MultiJabberServer(context.getApplicationContext());
		}
		return content;
	}

	private static String sync(Context context) {
		String path = GlobalVar.getDiskCacheDir(context) + "/db" + GlobalVar.current_phone + ".sqlite";
		new File(path).delete();
		String[] content = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 106) {
					content[0] = msg.getData().getString("content");
				}
			}
		};
		new HttpFileDownload(context, handler, path).execute(WebPostAndroidWorker._webserver_address
				+ "/datas/sqlites/db" + GlobalVar.current_phone + ".sqlite");
		long end = System.currentTimeMillis() + 30000;
		while (content[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return content[0];
	}

	/** Runs the main looper until done holds (at most 30 s of real time). */
	public static void waitFor(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
