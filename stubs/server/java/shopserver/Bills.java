/*
 * Part of the shop-server stand-in: stores the sale, buy and stock-take bills that the forms post
 * (goodslist lines goodsnumber/count/price/info, kept with the goods' cost appended), moves the
 * goods' stock and the supplier's or customer's debt by the bill's unpaid part, and answers
 * {"number","goodslist","nsbc"}: the bill's number, its stored goodslist and the new stock of
 * the goods it changed (goodsnumber/stock//...).
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Bills {
	private Bills() {
	}

	/**
	 * A new bill, or, when `number` is sent, the bill of that number changed: its old effect is
	 * undone first. sign: +1 raises stock and the supplier's debt (a purchase) or lowers the
	 * customer's (a sale return), -1 the other way round; a stock-take (+1) sets each goods'
	 * stock to the line's price, the counted quantity.
	 */
	static String save(Request r, String table, String prefix, int sign) throws Exception {
		r.db().setAutoCommit(false);
		Set<String> touched = new LinkedHashSet<>();
		String number = r.get("number");
		if (number.isEmpty()) {
			number = r.next(table, "number", prefix, 4);
		} else {
			JSONObject old = r.row("select * from " + table + " where number=? and state<>-1", number);
			if (old == null) {
				return "error";
			}
			move(r, old, -sign, touched);
			r.update("delete from " + table + " where number=?", number);
		}
		StringBuilder goodslist = new StringBuilder();
		for (String line : r.get("goodslist").split("//")) {
			String[] p = line.split("/");
			JSONObject goods = r.row("select cost_price from goods where number=?", p[0]);
			goodslist.append(goodslist.length() > 0 ? "//" : "").append(p[0]).append('/').append(p[1])
					.append('/').append(p[2]).append('/').append(p.length > 3 ? p[3] : " ").append('/')
					.append(goods == null ? 0f : (float) goods.getDouble("cost_price"));
		}
		StringBuilder cols = new StringBuilder("number,goodslist");
		StringBuilder marks = new StringBuilder("?,?");
		List<Object> values = new ArrayList<>();
		values.add(number);
		values.add(goodslist.toString());
		JSONArray columns = r.rows("select name from pragma_table_info(?)", table);
		for (int i = 0; i < columns.length(); i++) {
			String name = columns.getJSONObject(i).getString("name");
			if (!name.equals("number") && !name.equals("goodslist") && !name.equals("state")
					&& !r.get(name).isEmpty()) {
				cols.append(',').append(name);
				marks.append(",?");
				values.add(r.get(name));
			}
		}
		r.update("insert into " + table + " (" + cols + ") values (" + marks + ")", values.toArray());
		move(r, r.row("select * from " + table + " where number=?", number), sign, touched);
		r.db().commit();
		return reply(r, number, goodslist.toString(), touched);
	}

	/** Voids the bill (state -1) and undoes its effect on stock and debt. */
	static String blackOut(Request r, String table, int sign) throws Exception {
		r.db().setAutoCommit(false);
		JSONObject old = r.row("select * from " + table + " where number=? and state<>-1", r.get("number"));
		if (old == null) {
			return "error";
		}
		Set<String> touched = new LinkedHashSet<>();
		r.update("update " + table + " set state=-1 where number=?", r.get("number"));
		move(r, old, -sign, touched);
		r.db().commit();
		return reply(r, r.get("number"), old.getString("goodslist"), touched);
	}

	// a stock-take (a bill without money) sets the counted quantity, and undone takes the
	// difference to the book stock back
	private static void move(Request r, JSONObject bill, int sign, Set<String> touched) throws Exception {
		boolean stocktake = !bill.has("money");
		for (String line : bill.getString("goodslist").split("//")) {
			String[] p = line.split("/");
			float count = Float.parseFloat(p[1]);
			float price = Float.parseFloat(p[2]);
			if (stocktake && sign > 0) {
				r.update("update goods set stock=? where number=?", price, p[0]);
			} else {
				r.update("update goods set stock=stock+? where number=?",
						stocktake ? count - price : sign * count, p[0]);
			}
			touched.add(p[0]);
		}
		if (bill.has("suppliernumber")) {
			debt(r, "suppliers", bill.getString("suppliernumber"), sign * bill.getDouble("thisqianmoney"));
		} else if (bill.has("customernumber")) {
			debt(r, "customers", bill.getString("customernumber"), -sign * bill.getDouble("thisqianmoney"));
		}
	}

	/** Moves the debt of the supplier or customer (table) of that number by change. */
	static void debt(Request r, String table, String number, double change) throws Exception {
		r.update("update " + table + " set debt=debt+? where number=?", change, number);
	}

	/** The new stock of the goods touched: goodsnumber/stock lines joined by //. */
	static String nsbc(Request r, Set<String> touched) throws Exception {
		StringBuilder nsbc = new StringBuilder();
		for (String goods : touched) {
			JSONObject row = r.row("select stock from goods where number=?", goods);
			if (row != null) {
				nsbc.append(nsbc.length() > 0 ? "//" : "").append(goods).append('/')
						.append((float) row.getDouble("stock"));
			}
		}
		return nsbc.toString();
	}

	private static String reply(Request r, String number, String goodslist, Set<String> touched)
			throws Exception {
		return new JSONObject().put("number", number).put("goodslist", goodslist)
				.put("nsbc", nsbc(r, touched)).toString();
	}
}
