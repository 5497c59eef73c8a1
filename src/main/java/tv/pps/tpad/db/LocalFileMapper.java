/*
 * Converts between local-file rows and MediaFile objects. buildValues joins folder and name with
 * the platform separator into local_name and stores the numbers as decimal strings. readLocalFile
 * splits local_name at the last separator and parses the numbers back with Long.parseLong.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;

import tv.pps.tpad.localscan.MediaFile;

public class LocalFileMapper extends BaseMapper<MediaFile> {
	public MediaFile readLocalFile(Cursor c) {
		MediaFile temp = new MediaFile();
		String nameWithPath = c.getString(c.getColumnIndex("local_name"));
		// Example: '/sdcard/movies/a.mp4' splits into folder '/sdcard/movies' and name 'a.mp4'.
		int end = nameWithPath.lastIndexOf(File.separator);
		// without a usable separator the whole value serves as both folder and name
		if (end < 0 || end == nameWithPath.length() - 1) {
			temp.folder = nameWithPath;
			temp.name = nameWithPath;
		}else{
			temp.folder = nameWithPath.substring(0, end);
			int start = end + 1;
			temp.name = nameWithPath.substring(start);
		}
		temp.extension = c.getString(c.getColumnIndex("local_suffix"));
		// parseLong throws NumberFormatException if a stored value is null, empty or not a decimal
		// number.
		temp.size = Long.parseLong(c.getString(c.getColumnIndex("local_size")));
		temp.playPosition = Long.parseLong(c.getString(c.getColumnIndex("local_play_time")));
		temp.duration = Long.parseLong(c.getString(c.getColumnIndex("local_total_time")));
		return temp;
	}
	
	public ContentValues buildValues(MediaFile f){
		ContentValues values = new ContentValues();
		values.put("local_name", f.folder + File.separator + f.name);
		values.put("local_suffix", f.extension);
		values.put("local_size", String.valueOf(f.size));
		values.put("local_play_time", String.valueOf(f.playPosition));
		values.put("local_total_time",String.valueOf(f.duration));
		return values;
	}
}
