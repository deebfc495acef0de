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

	/** phone, type (0 in, 1 out), project, money, waterdt, workerid, settleaccountid, info. The new id */
	public String put_water_item(Request r) throws Exception {
		r.update("insert into shouzhiwaters (type,project,money,waterdt,workerid,settleaccountid,info)"
				+ " values (?,?,?,?,?,?,?)", r.getInt("type"), r.getInt("project"), r.getFloat("money"),
				r.get("waterdt"), r.get("workerid"), r.get("settleaccountid"), r.get("info"));
		return String.valueOf(r.lastId());
	}

	/** phone, id. success */
	public String delete_water_item(Request r) throws Exception {
		return done(r.update("delete from shouzhiwaters where id=?", r.getInt("id")));
	}

	/** phone, name, info. The new project's id */
	public String insert_in_type(Request r) throws Exception {
		return insertType(r, 0);
	}

	public String insert_out_type(Request r) throws Exception {
		return insertType(r, 1);
	}

	/** phone, id, name, info. success */
	public String update_in_type(Request r) throws Exception {
		return updateType(r, 0);
	}

	public String update_out_type(Request r) throws Exception {
		return updateType(r, 1);
	}

	/** phone, id. success */
	public String delete_in_type(Request r) throws Exception {
		return done(r.update("delete from inouttypes where id=? and type=0", r.getInt("id")));
	}

	public String delete_out_type(Request r) throws Exception {
		return done(r.update("delete from inouttypes where id=? and type=1", r.getInt("id")));
	}

	private static String insertType(Request r, int type) throws Exception {
		r.update("insert into inouttypes (type,name,info) values (?,?,?)", type, r.get("name"), r.get("info"));
		return String.valueOf(r.lastId());
	}

	private static String updateType(Request r, int type) throws Exception {
		return done(r.update("update inouttypes set name=?, info=? where id=? and type=?", r.get("name"),
				r.get("info"), r.getInt("id"), type));
	}
}
