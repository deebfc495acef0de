/*
 * Part of the shop-server stand-in: tablet-sale-page.aspx, the sale and sale-return bills.
 */
package shopserver;

import org.json.JSONObject;

public class SalePage extends Page {
	/** phone, startdt, stopdt, withvoid (0: no voided bills), search (in the number). {"salebills":[...]} */
	public String query_sale_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("salebills", bills(r, "salebills")).toString();
	}

	/** As query-sale-bills-by-dt. {"salebacks":[SaleBillItem fields]} */
	public String query_sale_backs_by_dt(Request r) throws Exception {
		return new JSONObject().put("salebacks", bills(r, "salebacks")).toString();
	}

	static Object bills(Request r, String table) throws Exception {
		return r.rows("select * from " + table + " where dt between ? and ? and (?<>'0' or state<>-1)"
				+ " and instr(number,?)>0 order by dt", r.get("startdt"), r.get("stopdt"),
				r.get("withvoid"), r.get("search"));
	}

	/**
	 * SaleForm's bill: phone, customernumber, workerid, saletype, goodslist, goodscount, goodsmoney,
	 * rebate, youhui, money, paymoney, thisqianmoney, settleaccountid, info, businessman, dt.
	 * Lowers stock. {"number","goodslist","nsbc"} (see Bills)
	 */
	public String put_sale_bill(Request r) throws Exception {
		return Bills.save(r, "salebills", "XS", -1);
	}

	/** As put-sale-bill, with the bill's number: the bill changed. */
	public String change_sale_bill(Request r) throws Exception {
		return Bills.save(r, "salebills", "XS", -1);
	}

	/** SaleBack's return, fields as put-sale-bill. Raises stock. */
	public String put_sale_back(Request r) throws Exception {
		return Bills.save(r, "salebacks", "XT", 1);
	}

	/** As put-sale-back, with the bill's number: the return changed. */
	public String change_sale_back(Request r) throws Exception {
		return Bills.save(r, "salebacks", "XT", 1);
	}

	/** phone, number: the return voided, its stock taken back. {"number","goodslist","nsbc"} */
	public String black_out_saleback(Request r) throws Exception {
		return Bills.blackOut(r, "salebacks", 1);
	}
}
