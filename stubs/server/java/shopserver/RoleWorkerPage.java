/*
 * Part of the shop-server stand-in: tablet-role-worker-page.aspx, the workers of an account.
 */
package shopserver;

import org.json.JSONObject;

public class RoleWorkerPage extends Page {
	/** parent: the owner's phone. {"workers":[WorkerItem fields]} */
	public String query_worker_all(Request r) throws Exception {
		return new JSONObject().put("workers", r.rows("select * from workers order by id"))
				.toString();
	}

	/** parent, id, power (utils.Power's format). "success" */
	public String update_worker_power(Request r) throws Exception {
		return done(r.update("update workers set power=? where id=?", r.get("power"),
				r.getInt("id")));
	}

	/** parent, name, workerphone, password, isoperator: a new worker, enabled, with no rights. "success" */
	public String insert_worker(Request r) throws Exception {
		return done(r.update(
				"insert into workers (phone, isoperator, password, parent, name) values (?,?,?,?,?)",
				r.get("workerphone"), r.getInt("isoperator"), r.get("password"), r.get("parent"),
				r.get("name")));
	}

	/** parent, id. "success" */
	public String delete_worker(Request r) throws Exception {
		return done(r.update("delete from workers where id=?", r.getInt("id")));
	}
}
