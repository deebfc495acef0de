/*
 * Part of the shop-server stand-in: tablet-pandian-page.aspx, the stock-take bills.
 */
package shopserver;

import org.json.JSONObject;

public class PandianPage extends Page {
	/** phone, startdt, stopdt, withvoid, search. {"pandianbills":[PdianBillItem fields]} */
	public String query_pandian_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("pandianbills", SalePage.bills(r, "pandianbills")).toString();
	}
}
