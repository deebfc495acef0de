/*
 * Part of the shop-server stand-in: tablet-server-page.aspx, the login. Account and password
 * are checked for real (the owner in the account table, staff in the workers table of any
 * account), but the licence-server part always refuses: leftdays is always 0. The help contacts
 * are read from <data dir>/help, lines of key=value (tel, mainpage, taobaourl, bluetoothprinturl,
 * qqhao, weixinhao, seevideourl); a contact that is not given is sent empty.
 */
package shopserver;

import org.json.JSONObject;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class ServerPage extends Page {
	public String checkpermission(Request r) throws Exception {
		String phone = r.get("phone").trim();
		String password = r.get("password");
		Properties given = new Properties();
		File contacts = new File(r.server.dataDir, "help");
		if (contacts.isFile()) {
			try (Reader in = Files.newBufferedReader(contacts.toPath())) {
				given.load(in);
			}
		}
		JSONObject help = new JSONObject();
		for (String key : new String[] {"tel", "mainpage", "taobaourl", "bluetoothprinturl", "qqhao",
				"weixinhao", "seevideourl"}) {
			help.put(key, given.getProperty(key, ""));
		}
		JSONObject reply = new JSONObject().put("leftdays", 0).put("oem", "").put("help", help);
		File own = Accounts.file(r.server.dataDir, phone);
		if (own.isFile()) {
			JSONObject owner = r.row("select password from account where phone=?", phone);
			if (owner == null || !owner.getString("password").equals(password)) {
				return error("password");
			}
			return reply.put("state", "success").put("isonemachine", 0).toString();
		}
		File[] files = r.server.dataDir.listFiles((d, n) -> n.matches("db.+\\.sqlite"));
		for (File file : files == null ? new File[0] : files) {
			try (Connection db = Accounts.open(file);
					PreparedStatement st = db.prepareStatement(
							"select parent,name,password,power,isoperator,state from workers where phone=?")) {
				st.setString(1, phone);
				ResultSet worker = st.executeQuery();
				if (!worker.next()) {
					continue;
				}
				if (!worker.getString("password").equals(password)) {
					return error("password");
				}
				if (worker.getInt("isoperator") != 1) {
					return error("isoperator");
				}
				if (worker.getInt("state") != 1) {
					return error("state");
				}
				return reply.put("state", "staffsuccess").put("parent", worker.getString("parent"))
						.put("staffname", worker.getString("name"))
						.put("power", worker.getString("power")).toString();
			}
		}
		return error("zhanghao");
	}
}
