/*
 * Converts between watch-history rows and ChannelItem objects using one set of history-prefixed
 * column names. readHistory loads the cursor's current row into an item. buildValues writes every
 * history column for a full insert or replace. buildPartialValues writes only the columns whose
 * argument is set, so an update through it leaves the other columns as they were.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;
import android.database.Cursor;

import tv.pps.tpad.model.ChannelItem;

public class HistoryMapper extends BaseMapper<ChannelItem> {
	/**
	 * Reads the row the cursor currently points at; the caller positions the cursor, and
	 * historyMoviePlayDate is not read back.
	 */
	public ChannelItem readHistory(Cursor c) {
		ChannelItem tempInfo = new ChannelItem();
		tempInfo.setImg(c.getString(c.getColumnIndex("historyMovieImage")));
		// Position and total are read as ints, the same type buildValues stores them with.
		tempInfo.setPlayPosition(c.getInt(c.getColumnIndex("historyMoviePlayPosition")));
		tempInfo.setCt(c.getInt(c.getColumnIndex("historyMovieTotal")));
		tempInfo.setId(c.getString(c.getColumnIndex("historyMovieId")));
		tempInfo.setName(c.getString(c.getColumnIndex("historyMovieName")));
		tempInfo.setType(c.getString(c.getColumnIndex("historyMovieType")));
		tempInfo.setPlayUrl(c.getString(c.getColumnIndex("historyMoviePlayUrl")));
		tempInfo.setMovieStyle(c.getString(c.getColumnIndex("historyMovieStyle")));
		tempInfo.setDp(c.getString(c.getColumnIndex("historyMovieDp")));
		tempInfo.setMovieIndex(c
				.getString(c.getColumnIndex("historyMovieIndex")));
		tempInfo.setClassId(c.getString(c.getColumnIndex("historyClassId")));
		tempInfo.setClassName(c.getString(c.getColumnIndex("historyClassName")));
		tempInfo.setSubClassId(c.getString(c.getColumnIndex("historySubClassId")));
		tempInfo.setSubClassName(c.getString(c.getColumnIndex("historySubClassName")));
		tempInfo.setBpKey(c.getString(c.getColumnIndex("historyBpKey")));
		// Code rate, language and source type use getColumnIndexOrThrow, so a cursor missing one
		// of them fails with IllegalArgumentException instead of yielding index -1.
		tempInfo.setCoderate(c.getString(c.getColumnIndexOrThrow("historyMovieCoderate")));
		tempInfo.setLanguage(c.getString(c.getColumnIndexOrThrow("historyMovieLanguage")));
		tempInfo.setFollowId(c.getString(c.getColumnIndex("historyFollowId")));
		tempInfo.setSourceType(c.getString(c.getColumnIndexOrThrow("historySourceType")));
		// Every history item loaded starts unselected.
		tempInfo.setSelected(false);
		return tempInfo;
	}

		
	/**
	 * Every argument is put even when null, so updating with these values sets null columns to
	 * null. The argument order differs from the column order: pos goes to historyMoviePlayPosition
	 * and total to historyMovieTotal.
	 */
	public ContentValues buildValues(String title,String img,String id,String url,String date,int pos,int total,String lan,String rate,
	String episodeId,String type,String style,String dp,String classId,String className,String subId,String subName,String bpKey,String followId,
	String sourceType){
		ContentValues values = new ContentValues();

		values.put("historyMovieId", id);
		values.put("historyMovieName", title);
		values.put("historyMovieIndex", episodeId);
		values.put("historyMovieType", type);
		values.put("historyMovieImage", img);
		values.put("historyMoviePlayDate", date);
		values.put("historyMoviePlayPosition", pos);
		values.put("historyMovieTotal", total);
		values.put("historyMoviePlayUrl", url);
		values.put("historyMovieLanguage", lan);
		values.put("historyMovieCoderate", rate);
		values.put("historyMovieStyle", style);
		values.put("historyMovieDp", dp);
		values.put("historyClassId", classId);
		values.put("historyClassName", className);
		values.put("historySubClassId", subId);
		values.put("historySubClassName", subName);
		values.put("historyBpKey",bpKey);
		values.put("historyFollowId", followId);
		values.put("historySourceType", sourceType);
		return values;
	}
	
	/**
	 * Builds a sparse update: null strings are skipped, so a call with only url and pos set
	 * changes just those two columns. Each int has a guard: pos must be at least 0 and total
	 * between 1 and 999999998 to be written.
	 */
	public ContentValues buildPartialValues(String title,String img,String id,String url,String date,int pos,int total,String lan,
			String rate,String episodeId,String type,String style,String dp,String classId,String className,String subId,
			String subName,String bpKey,String followId,String sourceType) {
		ContentValues values = new ContentValues();
		if (title != null)
		values.put("historyMovieName", title);
		if (img != null)
		values.put("historyMovieImage", img);
		if (id != null)
		values.put("historyMovieId", id);
		if (date != null)
		values.put("historyMoviePlayDate", date);
		// A negative pos such as -1 leaves the stored position unchanged, while 0 is still
		// written.
		if (pos >= 0)
		values.put("historyMoviePlayPosition", pos);
		// Examples: a total of 45 is written, while 0, -1 and 1000000000 are all skipped, keeping
		// the stored total.
		if (total > 0 && total < 999999999L)
		values.put("historyMovieTotal", total);
		if (lan != null)
		values.put("historyMovieLanguage", lan);
		if (rate != null)
		values.put("historyMovieCoderate", rate);
		if (url != null)
		values.put("historyMoviePlayUrl", url);
		if (episodeId != null)
		values.put("historyMovieIndex", episodeId);
		if (type != null)
		values.put("historyMovieType", type);
		if (style != null)
			values.put("historyMovieStyle", style);
		if (dp != null)
			values.put("historyMovieDp", dp);
		if (classId != null)
			values.put("historyClassId", classId);
		if (className != null)
			values.put("historyClassName", className);
		if (subId != null)
			values.put("historySubClassId", subId);
		if (subName != null)
			values.put("historySubClassName", subName);
		if (bpKey != null)
			values.put("historyBpKey",bpKey);
		if(followId != null)
			values.put("historyFollowId", followId);
		if(sourceType != null){
			values.put("historySourceType", sourceType);
		}
		return values;
	}
}
