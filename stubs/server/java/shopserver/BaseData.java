/*
 * Part of the shop-server stand-in: the master-data rows (types, units, goods, suppliers) that
 * GoodsPage, CustomerPage, SupplierPage and UnitPage add, change and delete. A new row is
 * numbered as the seed numbers them (Request.next); a row that others still use is not
 * deleted, and the reply is "quote".
 */
package shopserver;

final class BaseData {
	private BaseData() {
	}

	/** Inserts the fields of the given columns under the next number; gives that number. */
	static String insert(Request r, String table, String prefix, int digits, String... columns)
			throws Exception {
		String number = r.next(table, "number", prefix, digits);
		r.update("insert into " + table + " (number," + String.join(",", columns) + ") values (?"
				+ ",?".repeat(columns.length) + ")", values(r, number, columns));
		return number;
	}

	/** Sets the fields of the given columns on the row `number`. */
	static String update(Request r, String table, String... columns) throws Exception {
		Object[] values = values(r, null, columns);
		System.arraycopy(values, 1, values, 0, columns.length);
		values[columns.length] = r.get("number");
		return Page.done(r.update("update " + table + " set " + String.join("=?,", columns)
				+ "=? where number=?", values));
	}

	/** Deletes the row `number`, unless usedSql finds a row for that number. */
	static String delete(Request r, String table, String usedSql) throws Exception {
		if (usedSql != null && r.row(usedSql, r.get("number")) != null) {
			return "quote";
		}
		return Page.done(r.update("delete from " + table + " where number=?", r.get("number")));
	}

	private static Object[] values(Request r, String first, String... columns) {
		Object[] values = new Object[columns.length + 1];
		values[0] = first;
		for (int i = 0; i < columns.length; i++) {
			values[i + 1] = r.get(columns[i]);
		}
		return values;
	}
}
