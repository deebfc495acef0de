package com.drariza.cnetshopcashier;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drariza.structs.CTypeItem;
import com.drariza.structs.CustomerItem;
import com.drariza.structs.GTypeItem;
import com.drariza.structs.GoodsItem;
import com.drariza.structs.PosPayItem;
import com.drariza.structs.STypeItem;
import com.drariza.structs.SettleAccountItem;
import com.drariza.structs.SupplierItem;
import com.drariza.structs.UnitItem;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads the shop's master data from the SQLite file that the login sync downloaded
 * (db<phone>.sqlite in the disk cache dir) into the GlobalVar lists. Each table's column names
 * are the field names of its struct.
 */
public class WrSqliteData {
	public static void openSqliteData(Context context) {
		String path = GlobalVar.getDiskCacheDir(context) + "/db" + GlobalVar.current_phone + ".sqlite";
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try {
			readTable(db, "goods", GoodsItem.class, GlobalVar._goodsItems);
			readTable(db, "gtypes", GTypeItem.class, GlobalVar._gtypesItems);
			readTable(db, "customers", CustomerItem.class, GlobalVar._customerItems);
			readTable(db, "ctypes", CTypeItem.class, GlobalVar._ctypesItems);
			readTable(db, "suppliers", SupplierItem.class, GlobalVar._supplierItems);
			readTable(db, "stypes", STypeItem.class, GlobalVar._stypesItems);
			readTable(db, "units", UnitItem.class, GlobalVar._unitItems);
			readTable(db, "settleaccounts", SettleAccountItem.class, GlobalVar._settleaccountslist);
			readTable(db, "pospaytypes", PosPayItem.class, GlobalVar._pospayItems);
		} finally {
			db.close();
		}
	}

	// 按列名填充同名的字段
	private static <T> void readTable(SQLiteDatabase db, String table, Class<T> type, List<T> list) {
		list.clear();
		Cursor cursor = db.rawQuery("select * from " + table + " order by rowid", null);
		try {
			while (cursor.moveToNext()) {
				T item = type.getDeclaredConstructor().newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field field;
					try {
						field = type.getField(cursor.getColumnName(i));
					} catch (NoSuchFieldException e) {
						continue;
					}
					if (field.getType() == String.class)
						field.set(item, cursor.getString(i));
					else if (field.getType() == int.class)
						field.setInt(item, cursor.getInt(i));
					else if (field.getType() == float.class)
						field.setFloat(item, cursor.getFloat(i));
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
	}
}
