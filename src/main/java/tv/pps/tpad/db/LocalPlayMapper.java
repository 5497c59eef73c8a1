/*
 * Maps local play records between ContentValues and LocalPlayItem, storing every field as a string
 * in localplay-prefixed columns. buildValues writes twelve columns from its arguments.
 * readLocalPlay reads eleven of them back and skips localplay_date.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;
import android.database.Cursor;

import tv.pps.tpad.model.LocalPlayItem;

public class LocalPlayMapper extends BaseMapper<LocalPlayItem> {
	/**
	 * Every argument is put as given, null included.
	 */
	public ContentValues buildValues(String errortype,String duration,String ptNew,String filename,String ext,String date,
	String classid,String subclassid,String classname,String subclassname,String recordtime,String player){
		ContentValues values = new ContentValues();
		values.put("localplay_errortype", errortype);
		values.put("localplay_duration", duration);
		values.put("localplay_pt_new", ptNew);
		values.put("localplay_filename", filename);
		values.put("localplay_ext", ext);
		values.put("localplay_date", date);
		values.put("localplay_classid", classid);
		values.put("localplay_subclassid", subclassid);
		values.put("localplay_classname", classname);
		values.put("localplay_subclassname", subclassname);
		values.put("localplay_recordtime", recordtime);
		values.put("localplay_player", player);
		return values;
	}
	
	public LocalPlayItem readLocalPlay(Cursor c){
		LocalPlayItem localPlayItem = new LocalPlayItem();
		localPlayItem.setErrorType(c.getString(c.getColumnIndex("localplay_errortype")));
		localPlayItem.setDuration(c.getString(c.getColumnIndex("localplay_duration")));
		localPlayItem.setPlayTime(c.getString(c.getColumnIndex("localplay_pt_new")));
		localPlayItem.setFileName(c.getString(c.getColumnIndex("localplay_filename")));
		localPlayItem.setExt(c.getString(c.getColumnIndex("localplay_ext")));
		// The class and subclass columns load into the province, city, ISP and network type
		// fields. Values meant to come back as those fields must go in through the classid,
		// subclassid, classname and subclassname arguments.
		localPlayItem.setProvince(c.getString(c.getColumnIndex("localplay_classid")));
		localPlayItem.setCity(c.getString(c.getColumnIndex("localplay_subclassid")));
		localPlayItem.setIsp(c.getString(c.getColumnIndex("localplay_classname")));
		localPlayItem.setNetType(c.getString(c.getColumnIndex("localplay_subclassname")));
		// recordtime comes back as the play date, and player as the platform.
		localPlayItem.setPlayDate(c.getString(c.getColumnIndex("localplay_recordtime")));
		localPlayItem.setPlatform(c.getString(c.getColumnIndex("localplay_player")));
		return localPlayItem;
	}
}
