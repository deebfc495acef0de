/*
 * Stand-in for the shop's HTTP server (the program's back end, which is not available).
 * It listens on 127.0.0.1 only, keeps each account's data in its own SQLite file
 * db<phone>.sqlite in a data folder, serves that file at /datas/sqlites/db<phone>.sqlite and the
 * account's logo at /photos/p<phone>/logo.png, a release of the app put in <data dir>/apk at
 * /apk/<name> (see WelcomePage), a plain privacy page, and answers the form posts to
 * /tablet-*.aspx by their `code`: the page tablet-<name>.aspx is the class shopserver.<Name>
 * (e.g. tablet-role-worker-page.aspx is RoleWorkerPage), and the code is the page's public
 * method of that name with '-' as '_' (query-worker-all is query_worker_all(Request)).
 * Every reply body is URL-encoded UTF-8, as the program URL-decodes every reply.
 * Start alone: java shopserver.ShopServer <port> <data dir>
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ShopServer {
	private static final String PRIVACY = "<html><head><meta charset=\"utf-8\"></head><body>"
			+ "<h3>隐私政策</h3><p>本程序只把你的帐号、店铺和业务数据发送到你的店铺服务器。</p></body></html>";
	private final HttpServer http;
	final File dataDir;

	private ShopServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		dataDir.mkdirs();
		Accounts.createSeedAccount(dataDir);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/datas/sqlites/", ex -> serveFile(ex, new File(dataDir, name(ex))));
		http.createContext("/photos/", ex -> serveFile(ex, new File(dataDir,
				ex.getRequestURI().getPath().substring(1))));
		http.createContext("/apk/", ex -> serveFile(ex, new File(dataDir,
				ex.getRequestURI().getPath().substring(1))));
		http.createContext("/cninventorys/privacy.htm", ex -> reply(ex, 200,
				PRIVACY.getBytes(StandardCharsets.UTF_8)));
		http.createContext("/", this::post);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shopserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server on 127.0.0.1 (port 0: a free port) with its data in dataDir. */
	public static ShopServer start(int port, File dataDir) throws IOException {
		return new ShopServer(port, dataDir);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "target/shopserver-data");
		ShopServer server = start(port, dir);
		System.out.println("shop server on http://127.0.0.1:" + server.port() + " data " + dir);
	}

	private static String name(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private void serveFile(HttpExchange ex, File file) throws IOException {
		if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath()) || !file.isFile()) {
			reply(ex, 404, new byte[0]);
			return;
		}
		reply(ex, 200, Files.readAllBytes(file.toPath()));
	}

	private void post(HttpExchange ex) throws IOException {
		String page = name(ex);
		Page handler = null;
		if (page.startsWith("tablet-") && page.endsWith(".aspx")) {
			handler = Page.find(page.substring(7, page.length() - 5));
		}
		if (handler == null || !"POST".equals(ex.getRequestMethod())) {
			reply(ex, 404, new byte[0]);
			return;
		}
		String answer;
		try (Request request = new Request(this, ex)) {
			answer = handler.answer(request);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			answer = "error";
		} catch (Exception e) {
			e.printStackTrace();
			answer = "error";
		}
		if (answer == null) {
			reply(ex, 404, new byte[0]);
			return;
		}
		reply(ex, 200, URLEncoder.encode(answer, StandardCharsets.UTF_8)
				.getBytes(StandardCharsets.US_ASCII));
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
