package com.drariza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of payments waiting to be re-sent (PaymentThread), in the given file.
 */
public class PaymentDatabase extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public PaymentDatabase(Context context, String dbfile) {
		super(context, dbfile, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table Payments(id INTEGER PRIMARY KEY, phone TEXT, paystring TEXT, info TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
