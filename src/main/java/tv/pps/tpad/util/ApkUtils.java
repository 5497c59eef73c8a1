/*
 * Helpers for fetching and installing one fixed APK and other recommended apps. A cached copy is
 * looked for first in the hidden external apk_cache directory, then in the app's internal files
 * directory. installQiyiApk broadcasts the path it finds or else starts ApkDownService, and its
 * entry points differ only in the source label they pass on for statistics. chooseApkFile and
 * createApkFile pick the storage and prepare an empty target file, formatProgress and its helpers
 * render progress text, and the installed-package checks scan the package manager's list.
 */
package tv.pps.tpad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tv.pps.modules.imagelogic.utils.ImageUtils;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.StorageUtil;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.service.ApkDownService;

public class ApkUtils {
    
    public static void openApkFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
	/**
	 * 判断爱奇艺客户端是否安装
	 * @return
	 */
    public static boolean isQiyiInstalled() {
        // Collects every installed package name and tests it against one fixed package; any
        // exception from the package manager gives false.
        List<String> apppacklist=new ArrayList<String>();
        try {
            List<PackageInfo> packs = PPStvApp.getInstance().getPackageManager()
                    .getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                apppacklist.add(packs.get(i).packageName);
            }
            if (apppacklist.contains("com.velreren.video.pad")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	
    /**
    * 判断指定包名的应用是否安装
    * @param context Activity or Service or other context
    * @param packageName 应用包名
    * @return true:已安装，false:未安装
    */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Same scan as isQiyiInstalled, but with the caller's context and package name.
        List<String> apppacklist=new ArrayList<String>();
        try {
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                apppacklist.add(packs.get(i).packageName);
            }
            if (apppacklist.contains(packageName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
	/**
	 * 判断是否有缓存的指定apk
	 * @param context
	 * @param apkName
	 * @return
	 */
	public static boolean isApkCached(Context context, String apkName) {
		// Looks for "<apkName>.apk" first in the external cache directory and then in internal
		// files; getApkCacheDir creates missing directories as a side effect of this check.
		boolean isCached = true;

		String cacheDirPath = getApkCacheDir().getPath();
		String internalDirPath = getAppFilesDir(context).getPath();

		String cacheApkName = cacheDirPath + File.separator + apkName + ".apk";
		File cacheApkFile = new File(cacheApkName);
		if (cacheApkFile.exists()) {
			return isCached;
		} else {
			String internalApkName = internalDirPath + File.separator + apkName
					+ ".apk";
			cacheApkFile = new File(internalApkName);
			if (cacheApkFile.exists()) {
			    return isCached;
			} else {
                return false;
			}
		}
    }
	
	//返回已下载数/总大小  已完成百分比
	public static String formatProgress(long completeSize, long totalSize) {
		// Example: 1536 and 3072 give "1.5KB/3.0KB (50.0%)".
		StringBuffer sBuffer = new StringBuffer();  
		sBuffer.append(formatSize(completeSize)).append("/").append(formatSize(totalSize)).append(" ").append(formatPercent(completeSize, totalSize));
	    return sBuffer.toString();
	}
	
	//返回转化为以k，m为单位的数据大小
	public static String formatSize(long completeSize) {
		String sizeString = "";
		// Rounds to one decimal: 1536 becomes 15 tenths, which prints "1.5KB"; byte counts print
		// with ".0", such as "500.0B". Negative sizes and sizes of 1 GB or more fall through every
		// branch and give an empty string.
		if (completeSize >= 0 && completeSize < 1024.0f) {
			sizeString = Math.round(completeSize * 10) / 10.0 + "B";
		} else if (completeSize >= 1024.0f && completeSize< 1048576.0f) {
			sizeString = Math.round (completeSize /1024.0f *10) / 10.0 + "KB";
		} else if (completeSize >= 1048576.0f && completeSize < 1073741824.0f) {
			sizeString = Math.round (completeSize /1048576.0f *10) / 10.0 + "MB";
		}
		return sizeString;
	}
	
	//返回当前进度百分比
	public static String formatPercent(long completeSize, long totalSize) {
		StringBuffer sBuffer = new StringBuffer();  
        String fPercent = "0.0";  
        // A zero total gives "(0.0%)" without dividing; otherwise 512 of 2048 gives "(25.0%)".
        if (totalSize == 0) {
        	fPercent = "0.0"; 
        } else {  
            DecimalFormat nf = new DecimalFormat("0.0");  
            fPercent = nf.format((double) completeSize / totalSize * 100.0);  	
        }
        sBuffer.append("(").append(fPercent).append("%").append(")");
        return sBuffer.toString();
	}
	
	public static File getApkCacheDir() {
    	// Builds the path from the external storage root; mkdir makes one level at a time, so the
    	// parent is created before apk_cache.
    	String padDirPath = Environment.getExternalStorageDirectory().getPath() + "/.pps/";  
    	File padDir = new File(padDirPath);  
    	if(!padDir.exists()) {  
        padDir.mkdir();  
    	}
		String cacheDirPath = padDirPath + "apk_cache/";
    	File cacheDir = new File(cacheDirPath);  
    	if(!cacheDir.exists()) {  
        cacheDir.mkdir();  
    	}
    	return cacheDir;
	}
	
	public static File getAppFilesDir(Context context) {
		// Returns the app's private files directory, creating it if needed.
		String filesDirPath = context.getFilesDir().getPath();
    	File filesDir = new File(filesDirPath);  
    	if(!filesDir.exists()) {  
    		filesDir.mkdir();  
    	}
    	return filesDir;
	}

	public static File chooseApkFile(Context context, long totalSize, String internalApkName, String sdcardApkName) {
		File outputFile = null;
		
		// Internal storage is used whenever it has more than totalSize plus 1 MB free, or when
		// external storage is mounted but has no more than that margin; otherwise the file goes to
		// the external cache. For a 10 MB file: 50 MB free internally gives internal, 5 MB
		// internal with 100 MB external gives external, and 5 MB on both gives null.
		if (StorageUtil.isExternalStorageMounted()) {
			// 手机空间足够时存放在应用自己的目录，SD卡上的APK在安装前可被其他应用替换
			if (StorageUtil.getExternalAvailableSize() <= totalSize + 1048576 || StorageUtil.getDataAvailableSize() > totalSize + 1048576) { //保证SD卡的剩余空间比下载文件的大小大1M
				if (StorageUtil.getDataAvailableSize() > totalSize + 1048576) {
					outputFile = createApkFile(context, false, internalApkName, sdcardApkName);
				}
			} else {
				outputFile = createApkFile(context, true, internalApkName, sdcardApkName);
			}
		} else {
			if (StorageUtil.getDataAvailableSize() > totalSize + 1048576) {
				outputFile = createApkFile(context, false, internalApkName, sdcardApkName);
			}
		}
		
		return outputFile;
	}
	
	public static File createApkFile(Context context, boolean isSdcard, String intanceApkFileName, String sdcardApkFileName) {
		//删除原有的残缺文件，免去脏数据影响
		File file = null;
		String dirPath = null;
		String intanceApkFullName = null;
		// Deletes any leftover file named intanceApkFileName in the chosen directory, then
		// recreates the sdcardApkFileName file there as empty; both names get ".apk" appended.
		// Returns null if creating the file throws.
		if (isSdcard) {
			dirPath = getApkCacheDir().getPath();
			intanceApkFullName = dirPath + File.separator + intanceApkFileName + ".apk";
		} else {
			dirPath = getAppFilesDir(context).getPath();
			intanceApkFullName = dirPath + File.separator + intanceApkFileName + ".apk";
		}
			
		File intanceApkFile = new File(intanceApkFullName);
		if (intanceApkFile.exists()) {
			intanceApkFile.delete();
		}
		
		file = new File(dirPath, sdcardApkFileName + ".apk");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return file;
	}
	
	private static void sendInstallBroadcast(Context context, String source, String path) {
		// Broadcasts a custom action carrying the fixed app name, the file path, the source label
		// and the fixed package name.
		Intent intent = new Intent("tv.pps.mobile.apk");
		intent.putExtra("name", "爱奇艺视频HD"); 
		intent.putExtra("path", path);
		intent.putExtra("source", source);
		intent.putExtra("packname", "com.velreren.video.pad");
		context.sendBroadcast(intent);
	}
	
	private static void startApkDownload(Context context,
	        String url, String source) {
		// Shows a toast, then starts ApkDownService with a fixed name, id and package plus the
		// given URL and source.
		AppHelper.showCenteredToast(R.string.update_toast);
    	final Intent intent = new Intent(context, ApkDownService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("apkname", "爱奇艺视频HD");
        intent.putExtra("qiyi", true);
        intent.putExtra("apkid", "1305062344");
        intent.putExtra("source", source);
        intent.putExtra("apkurl", url);
        intent.putExtra("packname", "com.velreren.video.pad");

        context.startService(intent);
	}
	
	public static void installQiyiApk(Context context, String url, String source) {
		
		// The cache lookup follows the same order as isApkCached, but here the path found is
		// broadcast; with no cached copy the download service starts. The event report runs in
		// every case, with type "1".
		String cacheDirPath = getApkCacheDir().getPath();
		String internalDirPath = getAppFilesDir(context).getPath();

		String str = "爱奇艺视频HD";
		String cacheApkName = cacheDirPath + File.separator + str + ".apk";
		File cacheApkFile = new File(cacheApkName);
		
		if (cacheApkFile.exists()) {
			// 客户端已有缓存文件
			sendInstallBroadcast(context, source, cacheApkName);
		} else {
			String internalApkName = internalDirPath + File.separator + str + ".apk";
			cacheApkFile = new File(internalApkName);
			if (cacheApkFile.exists()) {
				// 客户端已有缓存文件
				sendInstallBroadcast(context, source, internalApkName);
			} else {
				// 无缓存文件
				startApkDownload(context, url, source);
			}
		}
		reportEvent("1", str, source);
	}

	public static void reportEvent(String type, String title, String page) {
		StatReporter.getInstance().reportAlertAction(type, title, page);
	}
	
	public static void downloadRecommendApp(Context context,
	        String url, String title, String packageName, String apkId, String logoUrl) {
		// The fixed package is routed through installQiyiApk so that a cached copy is reused;
		// other packages go straight to ApkDownService. apkid is added as an int only for a
		// non-empty numeric string, and the tag "az_NEW_PPS_recommand_" plus apkId is sent both as
		// the "did" extra and in the refer report.
		final Intent intent = new Intent(context, ApkDownService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (null != packageName && packageName.equals("com.velreren.video.pad")) {
            installQiyiApk(context,url,"应用推荐");
        } else {
            intent.putExtra("apkname", title);
            intent.putExtra("qiyi", true);
            intent.putExtra("apkurl", url);
            intent.putExtra("packname", packageName);
            intent.putExtra("source", "应用推荐");
            if (null != apkId && !apkId.equals("") && StringUtils.isNumeric(apkId)) {
                intent.putExtra("apkid", Integer.parseInt(apkId));
            }
    		String logoImagePath = ImageUtils.getDiskCacheFilePath(context, logoUrl);
            intent.putExtra("path", logoImagePath);
            String rfr = "az_NEW_PPS_recommand_"+apkId;
            intent.putExtra("did", rfr);
            intent.putExtra("isformsoft", true);
    		context.startService(intent);
    		StatReporter.getInstance().reportRefer(rfr, "click", title);
    		AppHelper.showCenteredToast(R.string.update_toast);
        }
	}
	
	/**
	 * 预下载爱奇艺HD客户端
	 * @param context
	 */
	public static void startQiyiPreDownload(Context context) {
		// Starts the service directly, without checking the caches or showing a toast, and adds a
		// "dark" flag that the other start paths do not set.
		final Intent intent = new Intent(context, ApkDownService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("apkname", "爱奇艺视频HD");
		intent.putExtra("dark", true);
		intent.putExtra("qiyi", true);
		intent.putExtra("apkurl", "http://static.velreren.com/ext/common/5.2.3_QYPad_PPS.apk");
		intent.putExtra("packname", "com.velreren.video.pad");
		intent.putExtra("source", "预下载HD");
		context.startService(intent);
	}

	public static void launchGuideDownload(Context context) {
	    // launchGuideDownload and sidebarDownload share the same URL and differ only in the source
	    // label they pass to installQiyiApk.
	    String url = "http://static.velreren.com/ext/common/5.2.3_QYPad_PPS.apk";
	    String source = "启动引导HD";
		installQiyiApk(context, url, source);
	}
	
	public static void sidebarDownload(Context context) {
		String url = "http://static.velreren.com/ext/common/5.2.3_QYPad_PPS.apk";
		String source = "侧边栏HD";
		
		installQiyiApk(context, url, source);
	}
    
}
