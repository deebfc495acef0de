/*
 * Part of the shop-server stand-in: tablet-huiyuan-page.aspx, members and their waters.
 */
package shopserver;

import org.json.JSONObject;

public class HuiyuanPage extends Page {
	/**
	 * phone, startdt, stopdt, magic ("": all). {"waters":[hywaters columns + hyname]}, by
	 * waterdt. magic 0 top-up, 1 points added, 2 points taken, 3 points for joining, 4 stored
	 * value used, 5 points redeemed, 6 consumption.
	 */
	public String query_huiyuan_waters_by_dt(Request r) throws Exception {
		return new JSONObject().put("waters", r.rows("select w.*, ifnull(h.name,'') as hyname"
				+ " from hywaters w left join huiyuans h on h.hymagic=w.hymagic"
				+ " where w.waterdt between ? and ? and (?='' or w.magic=?) order by w.waterdt",
				r.get("startdt"), r.get("stopdt"), r.get("magic"), r.get("magic"))).toString();
	}
}
