/*
 * Writes a download item's metadata into a properties file named <sourceUrl>.cfg inside
 * <pageUrl>/<sourceUrl>/, replacing any earlier one, on the AsyncTask background thread. When that
 * finishes, a BreakpointDownloadThread is started for the same item. The keys written here are the
 * ones DownloadScanTask reads back when it rebuilds the download lists, so renaming a key breaks
 * that scan.
 */
package tv.pps.tpad.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import tv.pps.modules.PpsLog;

public class CfgWriteTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Shared with the download thread started afterwards; doInBackground also rewrites null extraW
	 * to extraZ on this object to empty strings.
	 */
	DownloadItem item;

	public CfgWriteTask( DownloadItem item ) {

		this.item = item;

	}

	protected Void doInBackground( Void... arg0 ) {

		PpsLog.debug("ppsinfo", "开始更新文件");
		String dir = item.sourceUrl;
		// For example, pageUrl "/sdcard/.pps/download" and sourceUrl "abc" give the folder
		// "/sdcard/.pps/download/abc/" and the file ".../abc/abc.cfg".
		String path = item.pageUrl + "/" + dir + "/";
		File file = new File( path );

		if ( !file.exists() ) {

			file.mkdirs();

		}

		String cfgPath = path + dir + ".cfg";
		file = new File( cfgPath );
		// Any existing cfg is deleted so the file holds only the keys written below.
		if ( file.exists() ) {

			file.delete();

		}

		try {

			file.createNewFile();

		} catch (IOException e1) {

			e1.printStackTrace();
		}
		Properties prop = new Properties();
		prop.put( "allsize", String.valueOf( item.totalSize ) );
		// The isPaused flag is stored under "should_allsize", and the scan reads it back into
		// isPaused; "bp" is written as true unconditionally, so a rescan loads this item with
		// hasMultiSource set.
		prop.put( "should_allsize", String.valueOf( item.isPaused ) );
		prop.put( "bp", String.valueOf( true ) );

		// Optional values are put only when present, because Properties, being a Hashtable,
		// rejects null values with a NullPointerException.
		if ( item.countLabel != null ) {

			prop.put( "count", item.countLabel );

		}
		prop.put( "dir", item.pageUrl );
		prop.put( "fid", item.playUrl );
		// Stored as 1 or 0; the scan treats any nonzero integer as a folder.
		prop.put( "folder", String.valueOf( item.isFolder ? 1 : 0 ) );
		prop.put( "imgadd", item.imageUrl );
		if ( item.quality != null ) {

			prop.put( "malv", item.quality );

		}
		prop.put( "name", item.title );
		prop.put( "playeradd", item.categoryId );
		prop.put( "vidioid", item.sourceUrl );
		prop.put( "detail_id", item.sourceName );
		prop.put( "create_time", item.filePath );
		prop.put( "isugc", Boolean.toString( item.isOffline ) );
		if ( item.displayName != null ) {

			prop.put( "channlename", item.displayName );

		}
		prop.put( "play_time", Integer.toString( item.playedPosition ) );
		prop.put( "tatal_time", Integer.toString( item.duration ) );

		// The empty-string default is stored on the item itself, not only in the file.
		if ( item.extraW == null ) {

			item.extraW = "";

		}
		prop.put( "class_id", item.extraW );

		if ( item.extraX == null ) {

			item.extraX = "";

		}
		prop.put( "class_name", item.extraX );

		if ( item.extraY == null ) {

			item.extraY = "";

		}
		prop.put( "subclass_id", item.extraY );

		if ( item.extraZ == null ) {

			item.extraZ = "";

		}
		prop.put( "subclass_name", item.extraZ );
		
		if( item.fileExt != null ) {
			
			prop.put( "source_type", item.fileExt );
			
		}
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream( cfgPath );
			prop.store( fos, "" );
			fos.close(); // 不要漏了关闭

			PpsLog.debug("ppsinfo", "结束更新文件");
		} catch( FileNotFoundException e ) {

		} catch( IOException e ) {

		} finally {

			if ( fos != null ) {

				try {

					fos.close();

				} catch( IOException e ) {

				}

			}

		}
		return null;

	}

	@Override
	protected void onPostExecute( Void result ) {

		// Runs on the UI thread after doInBackground returns, so the download starts only once the
		// cfg write has been attempted, whether or not it succeeded.
		startBaselineDownload( result );

	}

	protected void startBaselineDownload( Void result ) {

		PpsLog.debug("ppsinfo", "开始下载baseline数据");
		// The download runs on its own plain thread, separate from this task's worker thread.
		Thread thread = new BreakpointDownloadThread( item );
		thread.start();

	}

}
