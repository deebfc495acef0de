/*
 * Part of the shop-server stand-in: tablet-supplier-page.aspx, the suppliers and their types.
 */
package shopserver;

public class SupplierPage extends Page {
	/** phone, name. The new type's number */
	public String insert_suppliertype(Request r) throws Exception {
		return BaseData.insert(r, "stypes", "S", 2, "name");
	}

	/** phone, number, name. "success" */
	public String update_suppliertype(Request r) throws Exception {
		return BaseData.update(r, "stypes", "name");
	}

	/** phone, number. "success", or "quote" while suppliers are of the type */
	public String delete_suppliertype(Request r) throws Exception {
		return BaseData.delete(r, "stypes", "select 1 from suppliers where stnumber=?");
	}

	/** phone, name, stnumber. The new supplier's number */
	public String insert_supplier(Request r) throws Exception {
		return BaseData.insert(r, "suppliers", "V", 3, "name", "stnumber");
	}

	/** phone, number, name, stnumber. "success" */
	public String update_supplier(Request r) throws Exception {
		return BaseData.update(r, "suppliers", "name", "stnumber");
	}

	/** phone, number. "success" */
	public String delete_supplier(Request r) throws Exception {
		return BaseData.delete(r, "suppliers", null);
	}
}
