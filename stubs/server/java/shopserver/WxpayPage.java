/*
 * Part of the shop-server stand-in: tablet-wxpay-page.aspx, WeChat Pay. Billing is not rebuilt:
 * a renewal order is made and kept in the account's renews table, but nobody pays it, so it
 * stays NOTPAY until it is closed (then CLOSED). out_trade_no is <phone>R<id>, as the query and
 * the quit name only the order. A customer's scan payment likewise makes an order that stays
 * unpaid (NOTPAY), and the order's query answers that state.
 */
package shopserver;

import org.json.JSONObject;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class WxpayPage extends Page {
	/** phone, totalfee (fen), body: {"state":"success","code_url","out_trade_no"} */
	public String wx_renew(Request r) throws Exception {
		r.update("insert into renews (totalfee, body, state, dt) values (?, ?, 'NOTPAY', datetime('now','localtime'))",
				r.getInt("totalfee"), r.get("body"));
		String no = r.get("phone") + "R" + r.lastId();
		return new JSONObject().put("state", "success").put("out_trade_no", no)
				.put("code_url", "weixin://wxpay/bizpayurl?pr=" + no).toString();
	}

	/** out_trade_no: never paid, so {"state":"error","errorstring":"NOTPAY"|"CLOSED"|"ORDERNOTEXIST"} */
	public String wx_renew_query(Request r) throws Exception {
		return error(renewState(r, null));
	}

	/** out_trade_no: closes the order: {"state":"success"}, or an error if there is no such order */
	public String wx_renew_quit(Request r) throws Exception {
		String state = renewState(r, "CLOSED");
		return "CLOSED".equals(state) ? new JSONObject().put("state", "success").toString() : error(state);
	}

	/** The order's trade state, after setting it to newState when newState is not null. */
	private static String renewState(Request r, String newState) throws Exception {
		String[] no = r.get("out_trade_no").split("R");
		File file = Accounts.file(r.server.dataDir, no[0]);
		if (no.length != 2 || !file.isFile()) {
			return "ORDERNOTEXIST";
		}
		try (Connection db = Accounts.open(file)) {
			if (newState != null) {
				try (PreparedStatement st = db.prepareStatement("update renews set state=? where id=?")) {
					st.setString(1, newState);
					st.setString(2, no[1]);
					st.executeUpdate();
				}
			}
			try (PreparedStatement st = db.prepareStatement("select state from renews where id=?")) {
				st.setString(1, no[1]);
				ResultSet rs = st.executeQuery();
				return rs.next() ? rs.getString(1) : "ORDERNOTEXIST";
			}
		}
	}

	/** phone, totalfee (fen), authcode. {"state":"userpaying","out_trade_no":...} */
	public String wx_payment(Request r) throws Exception {
		return new JSONObject().put("state", "userpaying").put("out_trade_no", order(r, "wx")).toString();
	}

	/** phone, out_trade_no. {"state":"error","errorstring":<the order's state>} */
	public String wx_pay_query(Request r) throws Exception {
		return queryOrder(r);
	}

	/** Makes an unpaid order of the request's totalfee and authcode; gives its out_trade_no. */
	static String order(Request r, String paytype) throws Exception {
		String number = paytype + System.nanoTime();
		r.update("insert into scanpayorders (out_trade_no, paytype, totalfee, authcode, dt)"
				+ " values (?,?,?,?,datetime('now','localtime'))", number, paytype, r.getInt("totalfee"), r.get("authcode"));
		return number;
	}

	static String queryOrder(Request r) throws Exception {
		JSONObject order = r.row("select state from scanpayorders where out_trade_no=?", r.get("out_trade_no"));
		return error(order == null ? "ORDERNOTEXIST" : order.getString("state"));
	}
}
