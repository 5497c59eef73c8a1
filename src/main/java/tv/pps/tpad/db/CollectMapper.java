/*
 * Converts between favourites rows and ChannelItem objects using one set of collect-prefixed
 * column names. readCollect turns the cursor's current row into an item, and buildValues packs the
 * same columns into ContentValues, so a renamed column must change in both methods.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;
import android.database.Cursor;

import tv.pps.tpad.model.ChannelItem;

public class CollectMapper extends BaseMapper<ChannelItem> {
	/**
	 * Reads only the row the cursor currently points at, so the caller must move it to a valid row
	 * first; columns are found by name, so their order in the query does not matter.
	 */
	public ChannelItem readCollect(Cursor c) {
		ChannelItem temp = new ChannelItem();
		temp.setId(c.getString(c.getColumnIndex("collectMovieId")));
		temp.setFollowId(c.getString(c.getColumnIndex("collectFollowId")));
		temp.setName(c.getString(c.getColumnIndex("collectMovieName")));
		temp.setType(c.getString(c.getColumnIndex("collectMovieType")));
		temp.setImg(c.getString(c.getColumnIndex("collectMovieImage")));
		temp.setVm(c.getString(c.getColumnIndex("collectMovieVote")));
		temp.setClassId(c.getString(c.getColumnIndex("collectClassId")));
		temp.setClassName(c.getString(c.getColumnIndex("collectClassName")));
		temp.setSubClassId(c.getString(c.getColumnIndex("collectSubClassId")));
		temp.setSubClassName(c.getString(c.getColumnIndex("collectSubClassName")));
		temp.setCt(c.getInt(c.getColumnIndex("collectMovieTotal")));
		temp.setDp(c.getString(c
				.getColumnIndex("collectMovieDp")));
		temp.setBpKey(c.getString(c.getColumnIndex("collectBpKey")));
		temp.setMovieStyle(c.getString(c.getColumnIndex("collectMovieStyle")));
		// Every item loaded from storage starts unselected, whatever selection it had when saved.
		temp.setSelected(false);
		return temp;
	}
	
	/**
	 * Puts every argument, null or not, so an update with these values overwrites all fifteen
	 * columns; collectMovieDate is written here but readCollect never reads it back.
	 */
	public ContentValues buildValues(String id,String title,String img,String type,String grade,String date,String classId,String className,String subId,String subName,int total,String dp,String bpKey,String style,String followId){
		ContentValues values = new ContentValues();
		values.put("collectMovieId", id);
		values.put("collectMovieName", title);
		values.put("collectMovieImage", img);
		values.put("collectMovieType", type);
		values.put("collectMovieVote", grade);
		values.put("collectMovieDate", date);
		values.put("collectClassId", classId);
		values.put("collectClassName", className);
		values.put("collectSubClassId", subId);
		values.put("collectSubClassName", subName);
		// Stored as an integer, matching the getInt call in readCollect.
		values.put("collectMovieTotal", total);
		values.put("collectMovieDp", dp);
		values.put("collectBpKey",bpKey);
		values.put("collectMovieStyle", style);
		values.put("collectFollowId",followId);
		return values;
	}
	
}
