/*
 * Part of the shop-server stand-in: tablet-wxpay-page.aspx, the WeChat payment service. A billing
 * service, not rebuilt: a customer's scan payment makes an order that stays unpaid (NOTPAY), and
 * the order's query answers that state.
 */
package shopserver;

import org.json.JSONObject;

public class WxpayPage extends Page {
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
		return new JSONObject().put("state", "error")
				.put("errorstring", order == null ? "ORDERNOTEXIST" : order.getString("state")).toString();
	}
}
