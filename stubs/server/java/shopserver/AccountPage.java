/*
 * Part of the shop-server stand-in: tablet-account-page.aspx, the shop's settle accounts
 * (结算账户).
 */
package shopserver;

public class AccountPage extends Page {
	/** phone, name. The new account's id */
	public String insert_settleaccount(Request r) throws Exception {
		String id = r.next("settleaccounts", "id", "", 1);
		r.update("insert into settleaccounts (id,name) values (?,?)", id, r.get("name"));
		return id;
	}

	/** phone, id, name. success */
	public String update_settleaccount(Request r) throws Exception {
		return done(r.update("update settleaccounts set name=? where id=?", r.get("name"),
				r.get("id")));
	}

	/** phone, id. success */
	public String delete_settleaccount(Request r) throws Exception {
		return done(r.update("delete from settleaccounts where id=?", r.get("id")));
	}
}
