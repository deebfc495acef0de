/*
 * Part of the shop-server stand-in: tablet-sale-page.aspx, the sale and sale-return bills.
 */
package shopserver;

import org.json.JSONObject;

public class SalePage extends Page {
	/** phone, startdt, stopdt, withvoid (0: no voided bills), search (in the number). {"salebills":[...]} */
	public String query_sale_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("salebills", bills(r, "salebills")).toString();
	}

	/** As query-sale-bills-by-dt. {"salebacks":[SaleBillItem fields]} */
	public String query_sale_backs_by_dt(Request r) throws Exception {
		return new JSONObject().put("salebacks", bills(r, "salebacks")).toString();
	}

	static Object bills(Request r, String table) throws Exception {
		return r.rows("select * from " + table + " where dt between ? and ? and (?<>'0' or state<>-1)"
				+ " and instr(number,?)>0 order by dt", r.get("startdt"), r.get("stopdt"),
				r.get("withvoid"), r.get("search"));
	}
}
