/*
 * Part of the shop-server stand-in: tablet-recepay-page.aspx, supplier payments and customer
 * receipts.
 */
package shopserver;

import org.json.JSONObject;

public class RecepayPage extends Page {
	/** phone, startdt, stopdt, suppliernumber ("": all), withvoid. {"paymentbills":[...]} */
	public String query_payment_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("paymentbills", bills(r, "paymentbills", "suppliernumber"))
				.toString();
	}

	/** phone, startdt, stopdt, customernumber ("": all), withvoid. {"receivablebills":[...]} */
	public String query_receivable_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("receivablebills",
				bills(r, "receivablebills", "customernumber")).toString();
	}

	private static Object bills(Request r, String table, String who) throws Exception {
		return r.rows("select * from " + table + " where dt between ? and ? and (?<>'0' or state<>-1)"
				+ " and (?='' or " + who + "=?) order by dt", r.get("startdt"), r.get("stopdt"),
				r.get("withvoid"), r.get(who), r.get(who));
	}

	/** phone. {"contents":[{"number","debt"}]}: what the shop owes each supplier */
	public String get_all_supplier_debt(Request r) throws Exception {
		return new JSONObject().put("contents", r.rows("select number,debt from suppliers")).toString();
	}

	/** phone. {"contents":[{"number","debt"}]}: what each customer owes */
	public String get_all_customer_debt(Request r) throws Exception {
		return new JSONObject().put("contents", r.rows("select number,debt from customers")).toString();
	}

	/**
	 * phone, suppliernumber, paymoney, youhui, settleaccountid, businessman, workerid, dt, info.
	 * Stores the bill, lowers the supplier's debt by paymoney and youhui; the new bill's number
	 */
	public String put_payment_bill(Request r) throws Exception {
		return putBill(r, "paymentbills", "suppliernumber", "suppliers", "FK");
	}

	/** As put-payment-bill, with the bill's number; moves the debt from the old amounts to the new. success */
	public String change_payment_bill(Request r) throws Exception {
		return changeBill(r, "paymentbills", "suppliernumber", "suppliers");
	}

	/** As put-payment-bill for a customer's receipt (customernumber): lowers the customer's debt */
	public String put_receivable_bill(Request r) throws Exception {
		return putBill(r, "receivablebills", "customernumber", "customers", "SK");
	}

	public String change_receivable_bill(Request r) throws Exception {
		return changeBill(r, "receivablebills", "customernumber", "customers");
	}

	private static String putBill(Request r, String table, String who, String whoTable, String prefix)
			throws Exception {
		String number = r.next(table, "number", prefix, 4);
		r.update("insert into " + table + " (number," + who + ",paymoney,youhui,settleaccountid,dt,"
				+ "businessman,workerid,info) values (?,?,?,?,?,?,?,?,?)", number, r.get(who),
				r.getFloat("paymoney"), r.getFloat("youhui"), r.get("settleaccountid"), r.get("dt"),
				r.get("businessman"), r.get("workerid"), r.get("info"));
		Bills.debt(r, whoTable, r.get(who), -r.getFloat("paymoney") - r.getFloat("youhui"));
		return number;
	}

	private static String changeBill(Request r, String table, String who, String whoTable)
			throws Exception {
		JSONObject old = r.row("select * from " + table + " where number=?", r.get("number"));
		Bills.debt(r, whoTable, old.getString(who), old.getDouble("paymoney") + old.getDouble("youhui"));
		r.update("update " + table + " set " + who + "=?,paymoney=?,youhui=?,settleaccountid=?,dt=?,"
				+ "businessman=?,workerid=?,info=? where number=?", r.get(who), r.getFloat("paymoney"),
				r.getFloat("youhui"), r.get("settleaccountid"), r.get("dt"), r.get("businessman"),
				r.get("workerid"), r.get("info"), r.get("number"));
		Bills.debt(r, whoTable, r.get(who), -r.getFloat("paymoney") - r.getFloat("youhui"));
		return "success";
	}
}
