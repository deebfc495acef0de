/*
 * Part of the shop-server stand-in: tablet-goods-page.aspx, the goods and the goods types.
 */
package shopserver;

public class GoodsPage extends Page {
	private static final String[] GOODS = {"barcode", "name", "format", "unit", "gtnumber",
			"cost_price", "retailprice", "tradeprice", "state"};

	/** phone, name, info. The new type's number */
	public String insert_goodstype(Request r) throws Exception {
		return BaseData.insert(r, "gtypes", "T", 2, "name", "info");
	}

	/** phone, number, name, info. "success" */
	public String update_goodstype(Request r) throws Exception {
		return BaseData.update(r, "gtypes", "name", "info");
	}

	/** phone, number. "success", or "quote" while goods are of the type */
	public String delete_goodstype(Request r) throws Exception {
		return BaseData.delete(r, "gtypes", "select 1 from goods where gtnumber=?");
	}

	/** phone and the GoodsItem fields but number and stock. The new goods' number */
	public String insert_goods(Request r) throws Exception {
		return BaseData.insert(r, "goods", "G", 4, GOODS);
	}

	/** phone, number and the fields of insert-goods. "success" */
	public String update_goods(Request r) throws Exception {
		return BaseData.update(r, "goods", GOODS);
	}

	/** phone, number. "success" */
	public String delete_goods(Request r) throws Exception {
		return BaseData.delete(r, "goods", null);
	}
}
