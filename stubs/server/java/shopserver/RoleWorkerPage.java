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
}
