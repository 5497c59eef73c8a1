/*
 * Packs one vote row into ContentValues for an insert: the user name, the imei argument and a
 * detail id. The class has no build method and does not extend PPSDatabaseBuilder, and its keys
 * are public so queries can name the columns.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;

public class MarkDatabaseBuilder  {
	public final static String KEY_VOTE_DETAILID = "voteDetailId";
	public final static String KEY_VOTE_USERNAME = "voteUserName";
	public final static String KEY_VOTE_IMIE = "voteImie";
	public ContentValues getInsertStruct(String name, String imei, String id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_VOTE_USERNAME, name);
		initialValues.put(KEY_VOTE_IMIE, imei);
		initialValues.put(KEY_VOTE_DETAILID, id);
		return initialValues;
	}
}
