/*
 * Part of the shop-server stand-in: tablet-unit-page.aspx, the units. Goods carry the unit's
 * name, so a rename renames it in the goods too.
 */
package shopserver;

public class UnitPage extends Page {
	private static final String USED = "select 1 from goods where unit=(select name from units where number=?)";

	/** phone, name. The new unit's number */
	public String insert_unit(Request r) throws Exception {
		return BaseData.insert(r, "units", "U", 2, "name");
	}

	/** phone, number, name. "success" */
	public String update_unit(Request r) throws Exception {
		r.update("update goods set unit=? where unit=(select name from units where number=?)",
				r.get("name"), r.get("number"));
		return BaseData.update(r, "units", "name");
	}

	/** phone, number. "success", or "quote" while goods have the unit */
	public String delete_unit(Request r) throws Exception {
		return BaseData.delete(r, "units", USED);
	}
}
