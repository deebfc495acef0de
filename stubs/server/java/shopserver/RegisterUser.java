/*
 * Part of the shop-server stand-in: tablet-register-user.aspx, a sign-in service (plain
 * stand-in): registering makes a new, empty shop account that checkpermission then knows.
 */
package shopserver;

import java.io.File;

public class RegisterUser extends Page {
	/** phone (11 digits), password, name (the shop's name) */
	public String register_user(Request r) throws Exception {
		File file = r.accountFile();
		if (!r.get("phone").matches("[0-9]{11}")) {
			return "手机号码不正确";
		}
		if (file.exists()) {
			return "此帐号已经注册";
		}
		Accounts.create(file, "schema.sql");
		r.update("insert into account (phone, password) values (?, ?)", r.get("phone"), r.get("password"));
		r.update("update subject set ztname=?, ztphone=?", r.get("name"), r.get("phone"));
		return "success";
	}
}
