/*
 * Part of the shop-server stand-in: tablet-password-page.aspx, a sign-in service (plain stand-in):
 * it stores the passwords it is sent.
 */
package shopserver;

import org.json.JSONObject;

public class PasswordPage extends Page {
	/** phone (the shop), user (the owner's phone or a worker's), oldpassword, newpassword */
	public String change_password(Request r) throws Exception {
		String table = r.get("user").equals(r.get("phone")) ? "account" : "workers";
		JSONObject user = r.row("select password from " + table + " where phone=?", r.get("user"));
		if (user == null || !user.getString("password").equals(r.get("oldpassword"))) {
			return "原密码不正确";
		}
		r.update("update " + table + " set password=? where phone=?", r.get("newpassword"), r.get("user"));
		return "success";
	}

	/** phone (an owner's account), newpassword */
	public String update_password(Request r) throws Exception {
		if (!r.accountFile().isFile()) {
			return "此帐号不存在";
		}
		r.update("update account set password=? where phone=?", r.get("newpassword"), r.get("phone"));
		return "success";
	}
}
