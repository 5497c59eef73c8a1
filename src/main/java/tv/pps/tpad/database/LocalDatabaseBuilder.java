/*
 * Stores local media files as rows. getInsertStruct joins path and name into the single local_name
 * column and writes the three numbers as decimal strings. build splits that column back at the
 * last separator and parses the numbers. The two methods must stay symmetric, because the split in
 * build undoes the join in getInsertStruct.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;

import tv.pps.tpad.local.LocalObject;

public class LocalDatabaseBuilder extends PPSDatabaseBuilder<LocalObject> {
	
	@Override
	public LocalObject build(Cursor cursor) {
		LocalObject localobject = new LocalObject();
		String name = cursor.getString(cursor.getColumnIndex("local_name"));
		// For example, "/sdcard/v/a.mp4" gives path "/sdcard/v" and name "a.mp4". Both "a.mp4"
		// (index -1) and "/sdcard/v/" (separator last) fall to the else branch, where path and
		// name are each the whole string.
		int index = name.lastIndexOf(File.separator);
		if(index >= 0 && index < name.length() -1){
			localobject.path = name.substring(0, index);
			localobject.name = name.substring(index + 1);
		}else{
			localobject.path = name;
			localobject.name = name;
		}
		localobject.suffix = cursor.getString(cursor.getColumnIndex("local_suffix"));
		String size = cursor.getString(cursor.getColumnIndex("local_size"));
		// The numbers are stored as text, so a null or non-numeric value here throws
		// NumberFormatException.
		localobject.size = Long.parseLong(size);
		size = cursor.getString(cursor.getColumnIndex("local_play_time"));
		localobject.play_time = Long.parseLong(size);
		size = cursor.getString(cursor.getColumnIndex("local_total_time"));
		localobject.total_time = Long.parseLong(size);
		return localobject;
	}

	public ContentValues getInsertStruct(LocalObject localobject) {
		ContentValues initialValues = new ContentValues();
		String name = localobject.path + File.separator + localobject.name;
		initialValues.put("local_name", name);
		initialValues.put("local_suffix", localobject.suffix );
		String playtime = String.valueOf(localobject.size);
		initialValues.put("local_size", playtime);
		playtime = String.valueOf(localobject.play_time);
		initialValues.put("local_play_time", playtime);
		playtime = String.valueOf(localobject.total_time);
		initialValues.put("local_total_time", playtime);
		return initialValues;
	}
}
