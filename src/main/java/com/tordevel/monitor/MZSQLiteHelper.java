package com.tordevel.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "mzmonitor" database that MZLogOperation keeps its failed reports in: one table,
 * MZLogOperation.TABLE_NAME, with a row per report (timestamp in seconds, retry count, report url
 * and iesid).
 */
public class MZSQLiteHelper extends SQLiteOpenHelper {

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ MZLogOperation.TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "timestamp INTEGER, "
			+ "retrytimes INTEGER, "
			+ "reporturl TEXT, "
			+ "iesid TEXT)";

	public MZSQLiteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MZLogOperation.TABLE_NAME);
		onCreate(db);
	}
}
