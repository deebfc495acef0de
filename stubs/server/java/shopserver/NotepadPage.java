/*
 * Part of the shop-server stand-in: tablet-notepad-page.aspx, the income/expense projects and
 * the daily income/expense entries.
 */
package shopserver;

import org.json.JSONObject;

public class NotepadPage extends Page {
	/** phone. {"intypes":[ShouzhiItem fields],"outtypes":[...]} */
	public String query_inout_types(Request r) throws Exception {
		String sql = "select id,name,info from inouttypes where type=? order by id";
		return new JSONObject().put("intypes", r.rows(sql, 0)).put("outtypes", r.rows(sql, 1))
				.toString();
	}

	/** phone, startdt, stopdt. {"waters":[ShouZhiWater fields]}, both types, by waterdt */
	public String query_water_items_by_dt(Request r) throws Exception {
		return new JSONObject().put("waters", r.rows(
				"select * from shouzhiwaters where waterdt between ? and ? order by waterdt",
				r.range())).toString();
	}
}
