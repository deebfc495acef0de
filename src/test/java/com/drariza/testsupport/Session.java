package com.drariza.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.PlatformFunc;
import com.drariza.server.MultiJabberServer;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.WorkerItem;
import com.drariza.updownload.HttpFileDownload;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import shopserver.ShopServer;

/**
 * Tests begin behind the licence check: the shop-server stand-in runs once per JVM on a free
 * loopback port with a fresh data folder, and System property shop.server points at it (set
 * before WebPostAndroidWorker is loaded). login() sets GlobalVar as the login reply does, runs
 * the program's own sync and creates the jabber server, as LogoActivity does. Also the stand-in's
 * account files, and waiting on the main looper while requests run on real threads.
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
				Files.copy(account(OWNER).toPath(), new File(dir.getPath() + ".seed").toPath());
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

	private static File account(String phone) {
		return new File(dataDir(), "db" + phone + ".sqlite");
	}

	/** Puts the seed shop's data back as the stand-in first made it, after a test that changed it. */
	public static void restoreSeed() throws IOException {
		Files.copy(new File(System.getProperty("shop.data") + ".seed").toPath(), account(OWNER).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/** Copies the seed shop to an account of its own, owned by phone (password 123456). */
	public static void copySeed(String phone) throws Exception {
		Files.copy(account(OWNER).toPath(), account(phone).toPath(), StandardCopyOption.REPLACE_EXISTING);
		query(phone, "update account set phone=?", phone);
	}

	/** Logs in to the seed shop, then works on a copy of it owned by phone. */
	public static void loginToCopy(String phone) throws Exception {
		login(OWNER);
		copySeed(phone);
		GlobalVar.current_phone = phone;
		GlobalVar._staff_phone = phone;
	}

	/** The first column of the first row on the account's file (null for none or an update). */
	public static String query(String phone, String sql, Object... params) throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + account(phone));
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
	public static String checkpermission(String phone, String password) {
		return answer(msg -> msg.what + "/" + (msg.what == 103 ? msg.obj : msg.arg1),
				handler -> new WebPostAndroidWorker(handler, WebPostAndroidWorker.CHECK_USER_PERMISSION,
						"code=checkpermission&phone=" + phone + "&password=" + GlobalVar.encodeUtf8(password)
								+ "&btmac=").start());
	}

	/**
	 * Logs in to the seed shop as its owner (OWNER) or as one of its workers, and syncs; gives the
	 * content of message 106 ("success" when synced).
	 */
	public static String login(String phone) {
		Context context = RuntimeEnvironment.getApplication();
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
		String path = GlobalVar.getDiskCacheDir(context) + "/db" + GlobalVar.current_phone + ".sqlite";
		new File(path).delete();
		String content = answer(msg -> msg.what == 106 ? msg.getData().getString("content") : null,
				handler -> new HttpFileDownload(context, handler, path).execute(WebPostAndroidWorker._webserver_address
						+ "/datas/sqlites/db" + GlobalVar.current_phone + ".sqlite"));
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

	/** Starts a request with a main-looper Handler; gives what read makes of its first message that it reads. */
	private static String answer(Function<Message, String> read, Consumer<Handler> request) {
		String[] answer = new String[1];
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (answer[0] == null) {
					answer[0] = read.apply(msg);
				}
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Logs in to the seed shop again as its owner, and gives the names of the list's items that sync read. */
	public static <T> String synced(List<T> list, Function<T, String> name) {
		login(OWNER);
		return names(list, name);
	}

	/** The list's items as name gives them, joined by commas. */
	public static <T> String names(List<T> list, Function<T, String> name) {
		return list.stream().map(name).collect(Collectors.joining(","));
	}

	/** The stock that the sync, or the bills since, gave the goods. */
	public static float stock(String goodsnumber) {
		return PlatformFunc.getGoodsItem(goodsnumber).stock;
	}

	/** Runs the main looper's due tasks. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (at most 30 s of real time). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
