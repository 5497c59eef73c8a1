/*
 * Stores failed reports in a SQLite table so they can be resent later. Each operation opens a
 * fresh MZSQLiteHelper for database "mzmonitor", runs one query or change, and closes it; the
 * methods are synchronized on the single instance so they do not interleave. Rows are keyed by
 * their timestamp in seconds. saveLog chooses insert, update or delete from the retry count, and
 * readLog returns all rows for resending. The table holds up to 100 rows, and retried rows older
 * than 30 days are dropped.
 */
package com.tordevel.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MZLogOperation {
	
	public static final String TABLE_NAME = "mz_monitor_log";
	public static final Integer DB_VERSION = 1;

	private static final Integer MAX_LOG_NUMBER = 100;
	public static final Integer MAX_RETRY_TIME = 10;
	/**
	 * 3600 * 24 * 30 = 2,592,000 seconds, which is 30 days.
	 */
	private static final Integer MAX_EXPIRED_TIME = 3600 * 24 * 30;

	
	private static MZLogOperation logOperation = null;
	private Context context;
	
	private MZLogOperation(Context context){
		this.context = context;
	}
	
	protected static MZLogOperation getLogOperation(Context context){
		synchronized(context.getApplicationContext()){
			if(logOperation==null){
				logOperation = new MZLogOperation(context);
			}
			return logOperation;
		}
	}

	
	
	private synchronized void writeLogToSQLite(ContentValues values){
		MZSQLiteHelper sqliteHelper = new MZSQLiteHelper(context, "mzmonitor", null, DB_VERSION);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
		db.close();
		sqliteHelper.close();
	}
	
	
	private synchronized void removeLogFromSQLite(Integer timestamp){
		MZSQLiteHelper sqliteHelper = new MZSQLiteHelper(context, "mzmonitor", null, DB_VERSION);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// Matches by timestamp, so all rows sharing the same second are deleted together.
		db.delete(TABLE_NAME, "timestamp=?", new String[]{timestamp+""});
		sqliteHelper.close();
		db.close();
		sqliteHelper.close();
	}
	
	
	private synchronized void updateLogFromSQLite(Integer timestamp, ContentValues values){
		MZSQLiteHelper sqliteHelper = new MZSQLiteHelper(context, "mzmonitor", null, DB_VERSION);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// Overwrites the matching rows' columns from values, including the incremented retry
		// count.
		db.update(TABLE_NAME, values, "timestamp=?", new String[]{timestamp+""});
		db.close();
		sqliteHelper.close();
	}
	
	
	private synchronized void removeTheOldestLogFromSQLite() {
		MZSQLiteHelper sqliteHelper = new MZSQLiteHelper(context, "mzmonitor", null, DB_VERSION);
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();

		String orderBy = "timestamp ASC";
		String limit = "1";
		// Ascending order with limit 1 selects the row with the smallest timestamp, and the delete
		// below removes every row with that second.
		Cursor cursor = db.query(TABLE_NAME, null, "timestamp", null, null, null, orderBy, limit);
		cursor.moveToFirst();
		Integer timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
		cursor.close();

		db.delete(TABLE_NAME, "timestamp=?", new String[]{timestamp+""});
		db.close();
		sqliteHelper.close();
	}
	
	
	/**
	 * A log arriving at retry 9 or more (MAX_RETRY_TIME 10) is deleted rather than kept. A retry
	 * count above 0 means the row already exists, so it is updated or dropped; 0 is a new log. At
	 * capacity the oldest row is dropped before the new log is written.
	 */
	public synchronized void saveLog(ContentValues values) {
		Integer retrytimes = values.getAsInteger("retrytimes");
		// Example: retrytimes 9 meets 10 - 1 and is deleted; 3 leads to an update, or a delete if
		// expired; 0 is inserted.
		if(retrytimes >= (MAX_RETRY_TIME-1)){
			removeLogFromSQLite(values.getAsInteger("timestamp"));
		}else{
			if(retrytimes > 0){
				Integer timestamp = values.getAsInteger("timestamp");
				// Expiry is checked only for retried logs; new logs are always written.
				if (isExpired(timestamp)) {
					System.out.println("log exprired.");
					removeLogFromSQLite(timestamp);
				} else {
					System.out.println("add retrytimes.");
					updateLogFromSQLite(timestamp, values);
				}
			} else {
				if (isOverCapacity()) {
					System.out.println("over capacity");
					removeTheOldestLogFromSQLite();
					writeLogToSQLite(values);
				} else {
					System.out.println("write db");
					writeLogToSQLite(values);
				}
			}
		}
	}

	
	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check for null.
	 */
	public synchronized ArrayList<ContentValues> readLog() {
		MZSQLiteHelper sqliteHelper = new MZSQLiteHelper(context, "mzmonitor", null, DB_VERSION);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[]{"timestamp","retrytimes","reporturl", "iesid"}, null, null, null, null, null);
		ArrayList<ContentValues> logList = null;
		if (cursor.getCount() > 0) {
			logList = new ArrayList<ContentValues>();
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("timestamp",cursor.getInt(cursor.getColumnIndex("timestamp")));
				values.put("retrytimes", cursor.getInt(cursor.getColumnIndex("retrytimes")));
				values.put("reporturl", cursor.getString(cursor.getColumnIndex("reporturl")));
				values.put("iesid", cursor.getString(cursor.getColumnIndex("iesid")));
				logList.add(values);
			}
		}
		cursor.close();
		db.close();
		sqliteHelper.close();
		return logList;
	}

	
	private boolean isExpired(Integer timestamp) {
		// Seconds as int; with now at 3,000,000 the cutoff is 3,000,000 - 2,592,000 = 408,000, and
		// older timestamps count as expired.
		Integer currentTime = (int) (System.currentTimeMillis() / 1000);
		Integer expiredTimeStamp = currentTime - MAX_EXPIRED_TIME;
		return (timestamp < expiredTimeStamp);
	}

	private synchronized boolean isOverCapacity() {
		MZSQLiteHelper sqliteHelper = new MZSQLiteHelper(context, "mzmonitor", null, DB_VERSION);
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[]{"timestamp"}, null, null, null, null, null);
		int logCount = cursor.getCount();
		cursor.close();
		db.close();
		sqliteHelper.close();
		// At 100 or more rows the table counts as full, so saveLog removes the oldest row before
		// each insert.
		return logCount >= MAX_LOG_NUMBER;
	}

}
