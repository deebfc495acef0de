/*
 * Part of the shop-server stand-in: tablet-buy-page.aspx, the purchase and purchase-return bills.
 */
package shopserver;

import org.json.JSONObject;

public class BuyPage extends Page {
	/** phone, startdt, stopdt, withvoid (0: no voided bills), search. {"buybills":[BuyBillItem fields]} */
	public String query_buy_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("buybills", SalePage.bills(r, "buybills")).toString();
	}

	/** As query-buy-bills-by-dt. {"buybacks":[...]} */
	public String query_buy_backs_by_dt(Request r) throws Exception {
		return new JSONObject().put("buybacks", SalePage.bills(r, "buybacks")).toString();
	}

	/**
	 * BuyForm's bill: phone, suppliernumber, workerid, goodslist, goodscount, goodsmoney, youhui,
	 * money, paymoney, thisqianmoney, settleaccountid, info, businessman, dt. Raises stock and
	 * the supplier's debt by the unpaid part. {"number","goodslist","nsbc"} (see Bills)
	 */
	public String put_buy_bill(Request r) throws Exception {
		return Bills.save(r, "buybills", "JH", 1);
	}

	/** As put-buy-bill, with the bill's number: the bill changed. */
	public String change_buy_bill(Request r) throws Exception {
		return Bills.save(r, "buybills", "JH", 1);
	}

	/** BuyBack's return, fields as put-buy-bill. Lowers stock and the supplier's debt. */
	public String put_buy_back(Request r) throws Exception {
		return Bills.save(r, "buybacks", "JT", -1);
	}

	/** As put-buy-back, with the bill's number: the return changed. */
	public String change_buy_back(Request r) throws Exception {
		return Bills.save(r, "buybacks", "JT", -1);
	}

	/** phone, number: the bill voided, its stock and debt taken back. */
	public String black_out_buybill(Request r) throws Exception {
		return Bills.blackOut(r, "buybills", 1);
	}

	/** phone, number: the return voided, its stock and debt taken back. */
	public String black_out_buyback(Request r) throws Exception {
		return Bills.blackOut(r, "buybacks", -1);
	}
}
