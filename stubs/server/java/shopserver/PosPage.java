/*
 * Part of the shop-server stand-in: tablet-pos-page.aspx, the POS bills.
 */
package shopserver;

import org.json.JSONObject;

public class PosPage extends Page {
	/** phone, startdt, stopdt. {"posbills":[PosBillItem fields]}, by dt */
	public String query_pos_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("posbills",
				r.rows("select * from posbills where dt between ? and ? order by dt", r.range()))
				.toString();
	}
}
