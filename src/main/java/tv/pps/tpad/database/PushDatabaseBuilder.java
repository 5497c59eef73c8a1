/*
 * Wraps a single id into ContentValues under the public pushId key, ready for an insert.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;

public class PushDatabaseBuilder {
	public final static String KEY_PUSH_ID = "pushId";
	public ContentValues getInsertStruct(String id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PUSH_ID, id);
		return initialValues;
	}
}
