/*
 * Part of the shop-server stand-in: tablet-message-page.aspx, the users' feedback to the vendor,
 * kept in the account's messages table.
 */
package shopserver;

public class MessagePage extends Page {
	/** phone, workerid (who sent it), message */
	public String put_user_message(Request r) throws Exception {
		r.update("insert into messages (workerid, message, dt) values (?, ?, datetime('now','localtime'))",
				r.get("workerid"), r.get("message"));
		return "success";
	}
}
