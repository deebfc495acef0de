/*
 * Part of the shop-server stand-in: tablet-recepay-page.aspx, supplier payments and customer
 * receipts.
 */
package shopserver;

import org.json.JSONObject;

public class RecepayPage extends Page {
	/** phone, startdt, stopdt, suppliernumber ("": all), withvoid. {"paymentbills":[...]} */
	public String query_payment_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("paymentbills", bills(r, "paymentbills", "suppliernumber"))
				.toString();
	}

	/** phone, startdt, stopdt, customernumber ("": all), withvoid. {"receivablebills":[...]} */
	public String query_receivable_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("receivablebills",
				bills(r, "receivablebills", "customernumber")).toString();
	}

	private static Object bills(Request r, String table, String who) throws Exception {
		return r.rows("select * from " + table + " where dt between ? and ? and (?<>'0' or state<>-1)"
				+ " and (?='' or " + who + "=?) order by dt", r.get("startdt"), r.get("stopdt"),
				r.get("withvoid"), r.get(who), r.get(who));
	}

	/** phone. {"contents":[{"number","debt"}]}: what the shop owes each supplier */
	public String get_all_supplier_debt(Request r) throws Exception {
		return new JSONObject().put("contents", r.rows("select number,debt from suppliers")).toString();
	}
}
