/*
 * Part of the shop-server stand-in: tablet-buy-page.aspx, the purchase and purchase-return bills.
 */
package shopserver;

import org.json.JSONObject;

public class BuyPage extends Page {
	/** phone, startdt, stopdt, withvoid (0: no voided bills), search. {"buybills":[BuyBillItem fields]} */
	public String query_buy_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("buybills", SalePage.bills(r, "buybills")).toString();
	}

	/** As query-buy-bills-by-dt. {"buybacks":[...]} */
	public String query_buy_backs_by_dt(Request r) throws Exception {
		return new JSONObject().put("buybacks", SalePage.bills(r, "buybacks")).toString();
	}
}
