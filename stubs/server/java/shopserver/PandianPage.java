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

	/**
	 * PandianForm's bill: phone, workerid, goodslist (count the book stock, price the counted
	 * quantity), info, dt. Sets each goods' stock to the counted quantity. {"number","goodslist","nsbc"}
	 */
	public String put_pandian_bill(Request r) throws Exception {
		return Bills.save(r, "pandianbills", "PD", 1);
	}

	/** phone, number: the bill voided, the stock moved back by its differences. */
	public String black_out_pandianbill(Request r) throws Exception {
		return Bills.blackOut(r, "pandianbills", 1);
	}
}
