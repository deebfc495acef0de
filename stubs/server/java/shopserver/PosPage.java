/*
 * Part of the shop-server stand-in: tablet-pos-page.aspx, the POS bills.
 */
package shopserver;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class PosPage extends Page {
	/** phone, startdt, stopdt. {"posbills":[PosBillItem fields]}, by dt */
	public String query_pos_bills_by_dt(Request r) throws Exception {
		return new JSONObject().put("posbills",
				r.rows("select * from posbills where dt between ? and ? order by dt", r.range()))
				.toString();
	}

	/**
	 * phone, goodslist (goodsnumber/count/price/rebate/cost//...), paymoney, youhui, paytype, model
	 * (0 sale, -1 refund), businessman, workerid, settleaccountid, dt. Stores the bill and moves the
	 * goods' stock (a sale takes the counts out, a refund puts them back).
	 * {"billnumber":..., "nsbc":"goodsnumber/stock//..."}
	 */
	public String put_pos_bill(Request r) throws Exception {
		String number = r.next("posbills", "billnumber", "P", 4);
		r.update("insert into posbills (billnumber, model, paytype, paymoney, youhui, goodslist, settleaccountid, dt,"
				+ " businessman, workerid) values (?,?,?,?,?,?,?,?,?,?)", number, r.getInt("model"), r.getInt("paytype"),
				r.getFloat("paymoney"), r.getFloat("youhui"), r.get("goodslist"), r.get("settleaccountid"), r.get("dt"),
				r.get("businessman"), r.get("workerid"));
		int sign = r.getInt("model") == -1 ? 1 : -1;
		Set<String> touched = new LinkedHashSet<>();
		for (String line : r.get("goodslist").split("//")) {
			String[] parts = line.split("/");
			r.update("update goods set stock=stock+? where number=?", sign * Float.parseFloat(parts[1]), parts[0]);
			touched.add(parts[0]);
		}
		return new JSONObject().put("billnumber", number).put("nsbc", Bills.nsbc(r, touched)).toString();
	}

	/** phone, billid. {"posbills":[the bill of that number]}, empty when there is none */
	public String query_pos_bill_by_id(Request r) throws Exception {
		return new JSONObject().put("posbills",
				r.rows("select * from posbills where billnumber=?", r.get("billid").trim())).toString();
	}

	/** phone, paytype (30..), alias, state (1 enabled). "success" when the pay type exists */
	public String update_pospaytype(Request r) throws Exception {
		return done(r.update("update pospaytypes set alias=?, state=? where paytype=?", r.get("alias"),
				r.getInt("state"), r.getInt("paytype")));
	}
}
