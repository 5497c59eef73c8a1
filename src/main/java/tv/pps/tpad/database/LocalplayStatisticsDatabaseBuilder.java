/*
 * Maps a local-play statistics table to LocalPlayItem objects. getInsertStruct writes twelve
 * String columns, and build reads eleven of them back, skipping the date column. Several columns
 * feed setters whose names differ from the column's, so the pairings in build are the only record
 * of which column fills which field. Changing a column on one side means changing it on the other.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;
import android.database.Cursor;

import tv.pps.tpad.model.LocalPlayItem;

public class LocalplayStatisticsDatabaseBuilder extends PPSDatabaseBuilder<LocalPlayItem> {
	private final static String KEY_LOCALPLAY_STATISTICS_ERROR_TYPE = "localplay_errortype";
	private final static String KEY_LOCALPLAY_STATISTICS_DURATION = "localplay_duration";
	private final static String KEY_LOCALPLAY_STATISTICS_PT_NEW = "localplay_pt_new";
	private final static String KEY_LOCALPLAY_STATISTICS_FILENAME = "localplay_filename";
	private final static String KEY_LOCALPLAY_STATISTICS_EXT = "localplay_ext";
	private final static String KEY_LOCALPLAY_STATISTICS_DATE = "localplay_date";
	private final static String KEY_LOCALPLAY_STATISTICS_CLASSID = "localplay_classid";
	private final static String KEY_LOCALPLAY_STATISTICS_SUBCLASSID = "localplay_subclassid";
	private final static String KEY_LOCALPLAY_STATISTICS_CLASSNAME = "localplay_classname";
	private final static String KEY_LOCALPLAY_STATISTICS_SUBCLASSNAME = "localplay_subclassname";
	private final static String KEY_LOCALPLAY_STATISTICS_RECORDTIME = "localplay_recordtime";
	private final static String KEY_LOCALPLAY_STATISTICS_PLAYER = "localplay_player";
		
	@Override
	public LocalPlayItem build(Cursor cursor) {
		LocalPlayItem data = new LocalPlayItem();
		String errortype = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_ERROR_TYPE));
		data.setErrorType(errortype);
		String duration = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_DURATION));
		data.setDuration(duration);
		// The pt_new column fills the play time field.
		String pt_new = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_PT_NEW));
		data.setPlayTime(pt_new);
		String filename = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_FILENAME));
		data.setFileName(filename);
		String ext = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_EXT));
		data.setExt(ext);
		// From here on, the class columns fill unrelated fields: classid goes to setProvince,
		// subclassid to setCity, classname to setIsp and subclassname to setNetType.
		String classId = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_CLASSID));
		data.setProvince(classId);
		String subclassId = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_SUBCLASSID));
		data.setCity(subclassId);
		String className = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_CLASSNAME));
		data.setIsp(className);
		String subclassName = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_SUBCLASSNAME));
		data.setNetType(subclassName);	
		// The play date comes from the record time column, not from the date column.
		String recordtime = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_RECORDTIME));
		data.setPlayDate(recordtime);		
		// The player column fills the platform field.
		String player = cursor.getString(cursor.getColumnIndex(KEY_LOCALPLAY_STATISTICS_PLAYER));
		data.setPlatform(player);
		return data;
	}
	
	/**
	 * Parameters follow the order of the column constants, one column each, and every value is
	 * stored as given, null included. The date is only written, never read back by build.
	 */
	public ContentValues getInsertStruct(String errortype, String duration, String pt_new, String filename, String ext, String date, 
			String classId, String subclassId, String className, String subclassName, String recordtime, String player) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOCALPLAY_STATISTICS_ERROR_TYPE, errortype);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_DURATION, duration);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_PT_NEW, pt_new);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_FILENAME, filename);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_EXT, ext);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_DATE, date);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_CLASSID, classId);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_SUBCLASSID, subclassId);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_CLASSNAME, className);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_SUBCLASSNAME, subclassName);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_RECORDTIME, recordtime);
		initialValues.put(KEY_LOCALPLAY_STATISTICS_PLAYER, player);
		return initialValues;
	}
}
