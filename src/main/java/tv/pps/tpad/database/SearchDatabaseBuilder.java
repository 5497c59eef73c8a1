/*
 * Stores search history. getInsertStruct writes the search text together with a date, and build
 * returns only the text of the cursor's current row.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;
import android.database.Cursor;

public class SearchDatabaseBuilder extends PPSDatabaseBuilder<String> {

	public final static String KEY_SEARCH_CONTENT = "searchContnet";
	public final static String KEY_SEARCH_DATE = "searchDate";
	
	@Override
	public String build(Cursor cursor) {
	
		// The date column is not read here, so any ordering by date has to happen in the query.
		String content = cursor.getString(cursor.getColumnIndex(KEY_SEARCH_CONTENT));
		
		return content;
	}

	public ContentValues getInsertStruct(String content, String date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SEARCH_CONTENT, content);
		initialValues.put(KEY_SEARCH_DATE, date);
		return initialValues;
	}
}
