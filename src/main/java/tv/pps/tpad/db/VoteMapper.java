/*
 * Packs a vote's user name, voteImie value and detail id into a three-column row.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;

public class VoteMapper {
	public ContentValues buildValues(String voteUserName,String voteImie,String voteDetailId){
		ContentValues values = new ContentValues();
		values.put("voteUserName", voteUserName);
		values.put("voteImie", voteImie);
		values.put("voteDetailId", voteDetailId);
		return values;
	}
}
