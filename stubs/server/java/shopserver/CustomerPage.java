/*
 * Part of the shop-server stand-in: tablet-customer-page.aspx, the customers and their types.
 */
package shopserver;

public class CustomerPage extends Page {
	/** phone, name. The new type's number */
	public String insert_customertype(Request r) throws Exception {
		return BaseData.insert(r, "ctypes", "C", 2, "name");
	}

	/** phone, number, name. "success" */
	public String update_customertype(Request r) throws Exception {
		return BaseData.update(r, "ctypes", "name");
	}

	/** phone, number. "success", or "quote" while customers are of the type */
	public String delete_customertype(Request r) throws Exception {
		return BaseData.delete(r, "ctypes", "select 1 from customers where ctnumber=?");
	}
}
