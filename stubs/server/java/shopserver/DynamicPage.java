/*
 * Part of the shop-server stand-in: tablet-dynamic-page.aspx, the shop's own settings.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class DynamicPage extends Page {
	/** phone. {"ztname","ztphone","ztaddress","zturl","settleaccountid","supplement"} */
	public String get_system_setting(Request r) throws Exception {
		return r.row("select ztname,ztphone,ztaddress,zturl,settleaccountid,supplement from subject")
				.toString();
	}

	/** phone, ztname, ztphone, ztaddress, zturl; the logo (field file, if sent) is served at /photos/p<phone>/logo.png */
	public String put_user_information_details(Request r) throws Exception {
		r.update("update subject set ztname=?, ztphone=?, ztaddress=?, zturl=?",
				r.get("ztname"), r.get("ztphone"), r.get("ztaddress"), r.get("zturl"));
		byte[] logo = r.file("file");
		if (logo != null) {
			File file = new File(r.server.dataDir, "photos/p" + r.get("phone") + "/logo.png");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), logo);
		}
		return "success";
	}

	/** phone, settleaccountid: the POS's default settle account */
	public String put_pos_something(Request r) throws Exception {
		r.update("update subject set settleaccountid=?", r.get("settleaccountid"));
		return "success";
	}

	/**
	 * phone, password (the owner's), type: 0 business bills and waters, 1 POS bills, 2 reset (every
	 * table but the login, the shop's subject and what was sent to the vendor).
	 */
	public String clear_system_datas(Request r) throws Exception {
		JSONObject owner = r.row("select password from account where phone=?", r.get("phone"));
		if (owner == null || !owner.getString("password").equals(r.get("password"))) {
			return "管理员密码不正确";
		}
		String[] tables = {"posbills"};
		if (r.getInt("type") == 0) {
			tables = new String[] {"salebills", "salebacks", "buybills", "buybacks", "pandianbills",
					"paymentbills", "receivablebills", "shouzhiwaters"};
		} else if (r.getInt("type") == 2) {
			JSONArray rows = r.rows("select name from sqlite_master where type='table' and name not in "
					+ "('account','subject','renews','messages')");
			tables = new String[rows.length()];
			for (int i = 0; i < tables.length; i++) {
				tables[i] = rows.getJSONObject(i).getString("name");
			}
		}
		for (String table : tables) {
			r.update("delete from " + table);
		}
		return "success";
	}
}
