/*
 * Finds writable storage roots on the device and picks one as the download location.
 * detectStoragePaths collects mount points from `df` output and keeps the ones that exist and are
 * writable. It drops any that `mount` lists as tmpfs, adds the external storage directory and the
 * stored "handset" entries, then chooses selectedDir and writes the matching download path back to
 * the "add" preference. The needsInit flag limits detection to one completed run. DetectTask runs
 * detection in the background once busy clears, and isWritableDir uses writeTextFile and
 * readTextFile as a write-then-read check.
 */
package tv.pps.tpad.download;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.localscan.MediaScanner;

public class StoragePaths {
	/**
	 * Roots that passed detection, exposed as a public mutable list; detection clears and refills
	 * this same object.
	 */
	public static ArrayList<String> availablePaths = new ArrayList<String>();
	/**
	 * A storage root, not its download subdirectory; it stays null when no root could be chosen,
	 * which DetectTask reports to the user.
	 */
	private static String selectedDir=null;
	/**
	 * Copy of the roots taken after the tmpfs filter and the external storage add, but before the
	 * "handset" entries and the write tests; it is appended to and never cleared.
	 */
	private static ArrayList<String> allPaths = new ArrayList<String>();
	private static boolean needsInit = true;
	/**
	 * Volatile because DetectTask polls it from its background thread; while it is true the task
	 * sleeps before detecting.
	 */
	public static volatile boolean busy = false;
	
	public static ArrayList<String> getAvailablePaths() {
		return availablePaths;
	}
	
	public static String getSelectedDir() {
		return selectedDir;
	}

	public static void setSelectedDir(String selectedDir) {
		StoragePaths.selectedDir = selectedDir;
	}
	
	public static ArrayList<String> getAllPaths() {
		return allPaths;
	}
	
	/**
	 * Returns nothing; the results land in availablePaths, allPaths, selectedDir and the "add"
	 * preference.
	 */
	public static void detectStoragePaths() {
		if (needsInit == false) return;
		int initType = 1;
		
		Runtime runtime = Runtime.getRuntime();
		ArrayList<String> availablePaths_df = new ArrayList<String>();
		Process dfProcess = null;
		try {
			// The first line of output is skipped. Each later line contributes its text up to the
			// first space, e.g. "/mnt/sdcard 1.9G ..." gives "/mnt/sdcard". A line with no space
			// is taken whole, and one-character tokens are dropped.
			dfProcess = runtime.exec("df");
			InputStream is = dfProcess.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			reader.readLine(); //过滤第一行
			while((line = reader.readLine()) != null) {
				int endIdx = line.indexOf(" ");
				if(endIdx > 0) {
					String path = line.substring(0, endIdx);
					if (path.length()>1) {
						availablePaths_df.add(path);
					}
				} else if (endIdx == -1 && line.length() > 1) {
					availablePaths_df.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dfProcess != null) {
				dfProcess.destroy();
			}
		}
		availablePaths.clear();
		for (String path : availablePaths_df) {
			if (path != null) {
				if (!Character.isLetterOrDigit(path.charAt(path.length() -1)) 
						&& path.charAt(path.length() -1) != '-' 
						&& path.charAt(path.length() -1) != '_') {
					path = path.substring(0, path.length() -1);                 
				}
				
				File file = new File(path);
				if(file != null && file.exists() && file.canWrite()){
					availablePaths.add(path);
					Log.d("linuxPath", "path:"+path);
				}
			}
		}
		
		ArrayList<String> availablePaths_mount = new ArrayList<String>();
		Process mountProcess = null;
		try {
			// Each mount line is kept whole so the tmpfs check can split it into space-separated
			// tokens.
			mountProcess = runtime.exec("mount");
			InputStream is = mountProcess.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while((line = reader.readLine()) != null){
				availablePaths_mount.add(line); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mountProcess != null) {
				mountProcess.destroy();
			}
		}
		
		// 去掉挂载为 tmpfs 的目录
		ArrayList<String> removed = new ArrayList<String>();
		// A path is marked for removal when a mount line has a token equal to it and any token
		// equals "tmpfs", ignoring case. After 10000 tokens in total, scanning stops and the
		// remaining paths are kept. Removals are collected first because the list cannot be
		// changed while the for-each loop runs over it.
		boolean findOut = false;
		int loopTime = 0;
		for (String path : availablePaths) {
			if (findOut ) break;

			for (String line : availablePaths_mount) {
				if (findOut) break;
				
				String[] args = line.split(" ");
				for (String s : args) {
					if (++loopTime > 10000) {
						findOut = true;
						break;
					}
					if (path.equals(s)) {
						for (String string : args) {
							if("tmpfs".equalsIgnoreCase(string)){
								removed.add(path);
							}
						}
					}
				}
			}
		}
		for (String path : removed){
			availablePaths.remove(path);
		}
		
		String state = Environment.getExternalStorageState(); 
		if (state.equals(Environment.MEDIA_MOUNTED)) { 
			File sdCardDir = Environment.getExternalStorageDirectory();  
			String sdcardPath = sdCardDir.getPath();
			if(!availablePaths.contains(sdcardPath)){
				availablePaths.add(sdcardPath);
			}
		}
		
		for (String str : availablePaths) {
			allPaths.add(str);
		}

		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if(prefs != null) {
			// 用户手机的U盘或sd卡列表
			String handsetInfo = prefs.getString("handset");
			if (handsetInfo != null) {
				// The value is split on '$'. These entries bypass the exists and writable checks;
				// only the later download-directory write test can drop them.
				String[] dirs = handsetInfo.split("\\$");
				if (dirs != null) {
					int len = dirs.length;
					for(int i = 0; i < len; i++) {
						 if(!availablePaths.contains(dirs[i])) {
							 availablePaths.add(dirs[i]);
						 }
						 
						 // 已配置下载路径时，取其上两级目录作为选择目录
						 if (prefs.getString("add") != null) {
							 selectedDir = prefs.getString("add");
							 selectedDir = selectedDir.substring(0, selectedDir.lastIndexOf("/"));
							 selectedDir = selectedDir.substring(0, selectedDir.lastIndexOf("/"));
							 initType = 0;
						 }
					}
				}
			}
		}
		
		if (initType == 0) {
			// 创建各存储目录及其下的 .pps/download 目录
			for (String path : availablePaths) {
				File file = new File(path);
				if(file != null) {
					 if(!file.exists()) {
						 file.mkdirs();
					 }
					 path = path + "/.pps/download";
					 file = new File(path);
					 if(!file.exists()) {
						 file.mkdirs();
					 }
				}
			}
			
			// Iterator.remove is used so that failing roots can be dropped during the traversal
			// without a ConcurrentModificationException.
			for(Iterator<String> iterator = availablePaths.iterator(); iterator.hasNext();) {
				String path = iterator.next();
				if(isWritableDir(path + "/.pps/download")){
					Log.d("ppsinfo", "目录可以读写1:" + path);
				}else {
					Log.d("ppsinfo", "目录不可以读写1:" + path);
					iterator.remove();
				}
			}
	
			// This tests the root itself, not its download subdirectory. On failure "add" is
			// cleared and then reset to the first remaining root when one exists.
			if(!isWritableDir(selectedDir)){
				Log.d("ppsinfo", "当前默认下载目录不可写1");
				prefs.setString("add", null);
				if(availablePaths != null && availablePaths.size() > 0){
					selectedDir = availablePaths.get(0);
					prefs.setString("add", availablePaths.get(0) + "/.pps/download");
				}
			}
			Log.d("ppsinfo", "当前路径:" + selectedDir);
			needsInit = false;
			return;
		}
		
		// The root is derived only when both slashes lie past index 0, e.g. "/sdcard/x/y" gives
		// "/sdcard". For "/a/b" the parent is "/a", whose slash is at 0, so selectedDir stays
		// unchanged.
		if (prefs.getString("add") != null) {
			String configVal = prefs.getString("add");
			if (configVal.lastIndexOf("/") > 0) {
				String parentDir = configVal.substring(0, configVal.lastIndexOf("/"));
				if (parentDir.lastIndexOf("/")>0) {
					selectedDir = parentDir.substring(0, parentDir.lastIndexOf("/"));
				}
			}
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			File sdCardDir = Environment.getExternalStorageDirectory();  
			String sdcardPath = sdCardDir.getPath();
			File test = new File(sdcardPath);
			// Writable external storage is preferred; otherwise the free-space scan below chooses.
			if (test != null && test.canWrite()) {
				selectedDir = sdcardPath;
			} else if(availablePaths.size() > 0){
				ArrayList<PathInfo> infos = new ArrayList<PathInfo>();
				for (String path : availablePaths) {
					StatFs stat;
					try {
						stat = new StatFs(path);
					} catch (IllegalArgumentException e) {
						continue;
					}
					// The cast to long comes before the multiply so the byte count cannot overflow
					// int. A path that StatFs rejects is skipped.
					long avaliableSize = (long) stat.getAvailableBlocks() * stat.getBlockSize(); 

					PathInfo info = new PathInfo();
					info.path = path;
					info.availableBytes = avaliableSize;
					infos.add(info);
				}
				
				// Each later match overwrites the earlier one, so the last root with any free
				// space wins. For sizes 5 GB, 0 and 1 GB, the third root is chosen.
				for (PathInfo info : infos) {
					if (info.availableBytes > 0) {
						selectedDir = info.path;
					}
				}
			}
			
			// Added even when not writable; the download-directory test below removes it if that
			// directory fails.
			if (availablePaths != null && !availablePaths.contains(sdcardPath)) {
				availablePaths.add(sdcardPath);
			}
		} else if(availablePaths.size() > 0){
			ArrayList<PathInfo> infos = new ArrayList<PathInfo>();
			for (String path : availablePaths) {
				StatFs stat;
				try {
					stat = new StatFs(path);
				} catch (IllegalArgumentException e) {
					continue;
				}
				long avaliableSize = (long) stat.getAvailableBlocks()*stat.getBlockSize(); 
				
				PathInfo info = new PathInfo();
				info.path = path;
				info.availableBytes = avaliableSize;
				infos.add(info);
			}
			
			for (PathInfo info : infos) {
				if (info.availableBytes > 0) {
					selectedDir = info.path;
				}
			}
		}
		
		// 创建各存储目录及其下的 .pps/download 目录
		for (String path : availablePaths) {
			File file = new File(path);
			if(file != null) {
				 if(!file.exists()) {
					 file.mkdirs();
				 }
				 path = path + "/.pps/download";
				 file = new File(path);
				 if(!file.exists()) {
					 file.mkdirs();
				 }
			}
		}

		for(Iterator<String> iterator = availablePaths.iterator(); iterator.hasNext();) {
			String path = iterator.next();
			if(isWritableDir(path + "/.pps/download")){
				Log.d("ppsinfo", "目录可以读写2:" + path);
			}else {
				Log.d("ppsinfo", "目录不可以读写2:" + path);
				iterator.remove();
			}
		}

		// A stored path that passes the write test is kept as is. Otherwise "add" becomes
		// selectedDir's download directory when that passes, or else the first remaining root's.
		// If no roots remain, "add" and selectedDir are left as they were.
		String path = prefs.getString("add");
		if(path != null) {
			Log.d("ppsinfo", "默认路径存在2");
			if(!isWritableDir(path)){
				Log.d("ppsinfo", "默认路径有问题2");
				if(selectedDir != null){
					Log.d("ppsinfo", "选择目录不为空2");
					if(isWritableDir(selectedDir + "/.pps/download")){
						Log.d("ppsinfo", "选择目录正常2");
						prefs.setString("add", selectedDir + "/.pps/download");
					}else {
						Log.d("ppsinfo", "选择目录不正常2");
						if(availablePaths != null && availablePaths.size() > 0){
							selectedDir = availablePaths.get(0);
							prefs.setString("add", availablePaths.get(0) + "/.pps/download");
						}
					}
				}else {
					Log.d("ppsinfo", "选择目录为空2");
					if(availablePaths != null && availablePaths.size() > 0){
						selectedDir = availablePaths.get(0);
						prefs.setString("add", availablePaths.get(0) + "/.pps/download");
					}
				}
			}
		}else {
			Log.d("ppsinfo", "默认路径不存在2");
			if(selectedDir != null){
				Log.d("ppsinfo", "选择目录不为空2");
				if(isWritableDir(selectedDir + "/.pps/download")){
					Log.d("ppsinfo", "选择目录正常2");
					prefs.setString("add", selectedDir + "/.pps/download");
				}else {
					Log.d("ppsinfo", "选择目录不正常2");
					if(availablePaths != null && availablePaths.size() > 0){
						selectedDir = availablePaths.get(0);
						prefs.setString("add", availablePaths.get(0) + "/.pps/download");
					}
				}
			}else {
				Log.d("ppsinfo", "选择目录为空2");
				if(availablePaths != null && availablePaths.size() > 0){
					selectedDir = availablePaths.get(0);
					prefs.setString("add", availablePaths.get(0) + "/.pps/download");
				}
			}
		}

		Log.d("ppsinfo", "当前路径:" + selectedDir);
		needsInit = false;
	}
	
	/**
	 * Pairs a root with its free bytes for the selection loops above.
	 */
	static class PathInfo {
		public String path;
		public long availableBytes;
	}
	
	/**
	 * doInBackground polls busy once per second, then runs detection off the UI thread;
	 * onPostExecute hands the result to onDetectFinished on the UI thread.
	 */
	public static class DetectTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while (busy) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			StoragePaths.detectStoragePaths();			
			return null;
		}		
		
		@Override
		protected void onPostExecute(Void result){
			onDetectFinished(result);
		}
		
		/**
		 * With no chosen root, a toast is shown. Otherwise the service's download directory is
		 * fetched, a DownloadScanTask is started unless its running flag is already set, and media
		 * files are reloaded. The flag is set before execute, so a second finish does not start
		 * another scan.
		 */
		protected void onDetectFinished(Void result){
			if(selectedDir == null){
				// 无可用存储目录时提示
				Resources res = PPStvApp.getInstance().getResources();
				String mes = res.getString(R.string.download_text_for_err_storage);
				Toast.makeText(PPStvApp.getInstance(), mes, Toast.LENGTH_SHORT).show();
			}else {
				BackDownloadService.getDownloadDir();
				
				if(!DownloadScanTask.running){
					DownloadScanTask.running = true;
					new DownloadScanTask().execute();
				}
				
				MediaScanner.reloadMediaFiles();
			}
		}
		
	}
	
	/**
	 * 写入测试文件并读回，判断目录是否可读写
	 */
	public static boolean isWritableDir(String path) {
		// Returns false for a null or empty path, or when the directory cannot be created. The
		// helpers swallow their errors, so any failure shows up as a null or mismatched read.
		// test.txt is left in the directory.
		boolean result = false;
		if (!TextUtils.isEmpty(path)) {
			File folder = new File(path);
			if (folder.exists() || folder.mkdirs()) {
				writeTextFile("test", path, "test.txt");
				String str = readTextFile(path, "test.txt");
				if (str != null && str.equals("test")) {
					result = true;
				}
			}
		}

		return result;
	}

	public static void writeTextFile(final String text, final String path, final String filename) {
		// Any existing file is deleted and recreated, then the text is copied through a
		// 2048-character buffer. Exceptions are printed and not rethrown.
		File file = new File(path, filename);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			BufferedReader br = new BufferedReader(new StringReader(text));
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			try {
				char[] buffer = new char[2048];
				int c = 0;
				while ((c = br.read(buffer)) != -1) {
					bw.write(buffer, 0, c);
				}
				bw.flush();
			} finally {
				br.close();
				bw.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String readTextFile(final String path, final String filename) {
		// Lines are joined without separators, so "a\nb" reads back as "ab". Returns null when the
		// file is missing or reading fails.
		File file = new File(path, filename);
		String content = null;
		if (file.exists()) {
			StringBuffer buffer = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				return buffer.toString();
			} catch (IOException e) {
				e.getStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

}
