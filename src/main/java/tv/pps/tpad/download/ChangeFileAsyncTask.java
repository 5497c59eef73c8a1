/*
 * Writes a download's metadata into dir/vid/vid.cfg as Java properties on a background thread,
 * then starts a BaselineThread for the same object once that work is done. onPostExecute runs
 * after doInBackground returns, so the download starts after the write attempt. Write errors are
 * swallowed, so the download starts even when the file could not be written. Null class fields on
 * the object are replaced with empty strings as a side effect.
 */
package tv.pps.tpad.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import tv.pps.modules.Log;

/**
 * 修改文件内容的异步任务
 */
public class ChangeFileAsyncTask extends AsyncTask<Void, Void, Void>{
	
	DownloadObject object;
	
	public ChangeFileAsyncTask(DownloadObject object){
		this.object = object;
	}

	@Override
	protected Void doInBackground(Void... params) {
		//修改cfg的内容
		Log.d("ppsinfo","开始更新文件");
		String vid = object.vidioid;
		String downPath = object.dir;
		downPath += "/" +vid + "/";
		File dir = new File(downPath);
		if(!dir.exists())
			dir.mkdirs();
		
		downPath += vid + ".cfg";
		
		File f = new File(downPath);
		
		// Deleting and recreating the file leaves only the current values in it.
		if(f.exists()){
			f.delete();
		}
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
		// Numbers and booleans are stored as text because Properties holds string values.
		String allSize = object.allsize + "";
		
		Properties properties = new Properties();
		
		properties.put("allsize", allSize);
		
		String shouldallsize ;
		
		shouldallsize = String.valueOf(object.should_ask);
		
		properties.put("should_allsize", shouldallsize);
		
		properties.put("bp", String.valueOf(true));
		
		if(object.count != null){
			properties.put("count", object.count);
			
		} 
		
		properties.put("dir", object.dir);
		
		// Properties rejects null values with a NullPointerException, so fid, imgadd, malv, name,
		// playeradd, vidioid, detailid, create_time and dir must be set. Only count, channleName
		// and source_type are skipped when null.
		properties.put("fid", object.fid);
		
		int t = 1;
		
		// The folder key holds "1" for hasFolder and "0" otherwise.
		if(object.hasFolder){
			t = 1;
		}else{
			t = 0;
		}
		
		properties.put("folder", t+"");
		
		properties.put("imgadd", object.imgadd); 
		properties.put("malv", object.malv);
		properties.put("name", object.name);
		properties.put("playeradd", object.playeradd);
		properties.put("vidioid", object.vidioid);
		properties.put("detail_id", object.detailid);
		properties.put("create_time", object.create_time);
		
		String isUgc = Boolean.toString(object.isUgc);
		
		properties.put("isugc", isUgc);
		
		if(object.channleName != null)
			properties.put("channlename",object.channleName);
		
		String percent = Integer.toString(object.play_time);
		properties.put("play_time", percent);
		percent = Integer.toString(object.total_time);
		properties.put("tatal_time", percent);
		
		// The empty string is written back to the object itself, so later readers of the object
		// also see "" instead of null.
		if(object.classid == null)
			object.classid = "";
		properties.put("class_id", object.classid);
		
		if(object.classname == null)
			object.classname = "";
		properties.put("class_name", object.classname);
		
		if(object.subclassid == null)
			object.subclassid = "";
		properties.put("subclass_id", object.subclassid);
		
		if(object.subclassname == null)
			object.subclassname = "";
		properties.put("subclass_name", object.subclassname);
		if(object.source_type != null)
			properties.put("source_type",object.source_type);
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(downPath);
			// Properties.store also writes a timestamp comment line before the key=value lines.
			properties.store(fos, "");
			fos.close();// 关闭流
			Log.d("ppsinfo","结束更新文件");
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Log.d("ppsinfo","开始下载baseline数据");
		// Runs on the main thread; the download resumes from whatever length the mp4 file already
		// has.
		BaselineThread mthread = new BaselineThread(object);
		mthread.start();
	}
	
	
}
