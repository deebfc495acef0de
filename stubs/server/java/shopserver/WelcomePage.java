/*
 * Part of the shop-server stand-in: tablet-welcome-page.aspx. The stand-in holds no app builds,
 * so the newest version it knows is the one the app sends.
 */
package shopserver;

import org.json.JSONObject;

public class WelcomePage extends Page {
	public String tryconnection(Request r) throws Exception {
		return new JSONObject().put("state", "connected").put("type", 0)
				.put("version", r.get("version")).put("info", "").put("apkurl", "").toString();
	}

	public String check_update_self(Request r) throws Exception {
		return new JSONObject().put("type", 0).put("version", r.get("version"))
				.put("apkurl", "").toString();
	}
}
