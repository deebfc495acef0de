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

	/**
	 * phone, startdt, stopdt. {"code":"success","registerusercounts":members created in the
	 * range,"waters":[hywaters columns of the range]}, by waterdt.
	 */
	public String query_huiyuan_waters_tongji(Request r) throws Exception {
		return new JSONObject().put("code", "success")
				.put("registerusercounts", r.row("select count(*) as n from huiyuans where dt between ? and ?",
						r.range()).getInt("n"))
				.put("waters", r.rows("select * from hywaters where waterdt between ? and ? order by waterdt",
						r.range())).toString();
	}

	/** phone. {"huiyuans":[huiyuans columns]}, by hymagic. */
	public String query_huiyuan_all(Request r) throws Exception {
		return new JSONObject().put("huiyuans", r.rows("select * from huiyuans order by hymagic")).toString();
	}

	/**
	 * phone, name, hyphone, jifen, workerid. Stores the member under the next HY number with its
	 * points and its creation points water (magic 3), both dated now; "success".
	 */
	public String insert_huiyuan(Request r) throws Exception {
		String hymagic = r.next("huiyuans", "hymagic", "HY", 3);
		String now = r.row("select datetime('now','localtime') as now").getString("now");
		r.update("insert into huiyuans (hymagic, name, phone, jifen, dt) values (?,?,?,?,?)", hymagic,
				r.get("name"), r.get("hyphone"), r.getFloat("jifen"), now);
		r.update("insert into hywaters (hymagic, magic, data, waterdt, workerid) values (?,3,?,?,?)", hymagic,
				r.getFloat("jifen"), now, r.get("workerid"));
		return "success";
	}
}
