/*
 * Part of the shop-server stand-in: tablet-welcome-page.aspx. The newest version it knows is the
 * one written in <data dir>/apk/version, whose package is <data dir>/apk/shop<version>.apk; with
 * no such file it is the version the app sends. A notice written in <data dir>/notice is sent as
 * the server check's info.
 */
package shopserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class WelcomePage extends Page {
	public String tryconnection(Request r) throws Exception {
		File notice = new File(r.server.dataDir, "notice");
		return release(r).put("state", "connected").put("type", 0).put("info", notice.isFile()
				? new String(Files.readAllBytes(notice.toPath()), "utf-8") : "").toString();
	}

	public String check_update_self(Request r) throws Exception {
		JSONObject release = release(r);
		return release.put("type", release.getString("apkurl").isEmpty() ? 0 : 1).toString();
	}

	private static JSONObject release(Request r) throws Exception {
		File file = new File(r.server.dataDir, "apk/version");
		if (!file.isFile()) {
			return new JSONObject().put("version", r.get("version")).put("apkurl", "");
		}
		String version = new String(Files.readAllBytes(file.toPath()), "utf-8").trim();
		return new JSONObject().put("version", version).put("apkurl",
				"http://127.0.0.1:" + r.server.port() + "/apk/shop" + version + ".apk");
	}
}
