/*
 * Maps search keywords to and from rows holding the keyword text and a date; reading returns only
 * the text.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;
import android.database.Cursor;

public class SearchMapper extends BaseMapper<String> {
	public String readSearchKeyword(Cursor c) {
		return c.getString(c.getColumnIndex("searchContnet"));
	}
	
	public ContentValues buildValues(String content,String date){
		ContentValues values = new ContentValues();
		values.put("searchContnet", content);
		values.put("searchDate", date);
		return values;
	}
}
