/*
 * Wraps a push id into a single-column pushId row.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;

public class PushMapper {
	public ContentValues buildValues(String pushId) {
		ContentValues values = new ContentValues();
		values.put("pushId", pushId);
		return values;
	}
}
