/*
 * Static helpers for getting APKs onto the device: checking whether a package or a downloaded file
 * exists, choosing and creating the download file, starting ApkDownService downloads and launching
 * the installer. downloadQiyiOnWelcome, downloadLeftQiyiApk and downloadSoftware all lead into
 * downloadQiyiAPK for one fixed package. That method reuses a file already in a cache directory by
 * broadcasting an install request, or otherwise starts the download service. Downloaded files are
 * named name + ".apk" in either the external .pps/apk_cache directory or the app's files
 * directory, and isApkExist, createFile and downloadQiyiAPK rely on that naming. getMsgSpeed,
 * getSize, getPercentSize and getProgressText build the progress text.
 */
package tv.pps.tpad.utils;

import tv.pps.tpad.util.StringUtils;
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
import tv.pps.tpad.service.ApkDownService;
import tv.pps.tpad.statistics.MessageToService;

public class ApkHelper {
	
	public static void installApk(Context context,String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");            
		context.startActivity(intent);
	}
	
	/**
	 * Collects every installed package name and checks the list for one fixed package. Any
	 * exception, such as a package manager failure, yields false.
	 */
	public static boolean isQiyiInstalled(){
		boolean has_installed=false;
		List<String> apps = new ArrayList<String>();   
		try {   
			List<PackageInfo> packages =  PPStvApp.getInstance().getPackageManager().getInstalledPackages(0);   
			for(int i=0;i<packages.size();i++) {   
				PackageInfo packageInfo = packages.get(i);   
				apps.add(packageInfo.packageName);
			}
			if(apps.contains("com.velreren.video.pad")){
				has_installed=true;
			}else{
				has_installed=false;
			}
		} catch (Exception e) {   
			e.printStackTrace();   
		}     
		return has_installed;
	}
	
	/**
	 * Does the same scan as isQiyiInstalled, but for a package name the caller passes in.
	 */
	public static boolean isInstalled(Context context,String packname){
		boolean has_installed=false;
		List<String> apps = new ArrayList<String>();   
		try {   
			List<PackageInfo> packages =  context.getPackageManager().getInstalledPackages(0);   
			for(int i=0;i<packages.size();i++) {   
				PackageInfo packageInfo = packages.get(i);   
				apps.add(packageInfo.packageName);
			}
			if(apps.contains(packname)){
				has_installed=true;
			}else{
				has_installed=false;
			}
		} catch (Exception e) {   
			e.printStackTrace();   
		}     
		return has_installed;
	}
	
	/**
	 * Looks in the external cache directory first, then in the internal one. Calling
	 * getExternalCacheDir here creates its folders as a side effect of the check.
	 */
	public static boolean isApkExist(Context context,String name){
		boolean flag=true;
		String fileDirExtPath = getExternalCacheDir().getPath();
		String fileCachePath = getInternalCacheDir(context).getPath();
		String filePath=fileDirExtPath+File.separator+name+".apk";
		File f = new File(filePath);
		if(!f.exists()){
			filePath=fileCachePath+File.separator+name+".apk";
			File file2 = new File(filePath);
			if(!file2.exists()){
				flag=false;
			}
		}
		return flag;
	}
	
	/**
	 * The thresholds are in bytes: below 1024 is shown in B, below 1024*1024 in KB, and below
	 * 1024^3 in MB.
	 */
	private static final float SIZE_BT = 1024L; // 字节
	private static final float SIZE_KB = 1024.0f * 1024.0f; // KB
	private static final float SIZE_MB = 1024.0f * 1024.0f * 1024.0f; // MB
	
	/**
	 * For example, 1536 of 2048 bytes gives "1.5KB/2.0KB (75.0%)".
	 */
	public static String getMsgSpeed(long downSize,long allSize){
		StringBuffer sBuf = new StringBuffer();
		sBuf.append(getSize(downSize));
		sBuf.append("/");
		sBuf.append(getSize(allSize));
		sBuf.append(" ");
		sBuf.append(getPercentSize(downSize,allSize));
		return sBuf.toString();
	}
	
	/**
	 * Sizes are rounded to one decimal. For 1536, 1536/1024 = 1.5, times 10 is 15, and rounding
	 * then dividing by 10 gives "1.5KB"; 500 gives "500.0B". Negative sizes and sizes of 1024^3 or
	 * more match no branch and give "".
	 */
	public static String getSize(long size) {
		String resultSize = "";
		if (size >= 0 && size < SIZE_BT) {
			float tmpSize = (size * 10) / 10f;
			resultSize = tmpSize + "B";
		} else if (size >= SIZE_BT && size < SIZE_KB) {
			float tmpSize = (size / SIZE_BT) * 10;
			resultSize = (Math.round(tmpSize) / 10.0) + "KB";
		} else if (size >= SIZE_KB && size < SIZE_MB) {
			float tmpSize = (size / SIZE_KB) * 10;
			resultSize = (Math.round(tmpSize) / 10.0) + "MB";
		}
		return resultSize;
	}
	
	/**
	 * For 512 of 2048 the ratio is 25, formatted as "(25.0%)". An allSize of 0 gives "(0.0%)"
	 * instead of dividing by zero.
	 */
	public static String getPercentSize(long downSize,long allSize){
		String percent = "(";
		if(allSize==0){
			percent+="0.0";
		}else{
			DecimalFormat df = new DecimalFormat("0.0");
			Double pers = 1.0*downSize/allSize*100;
			percent+= df.format(pers);
		}
		percent+="%)";
		return percent;
	}
	/**
	 * Both sizes are converted to mebibytes with two decimals, e.g. 1048576 and 2097152 give
	 * "1.00M/2.00M".
	 */
	public static String getProgressText(long totalSize, long apkSize) {
		return (String.format("%.2f", totalSize / 1024.0 / 1024.0)) + "M"
				+ "/" + (String.format("%.2f", apkSize / 1024.0 / 1024.0)) + "M";
	}
	/**
	 * mkdir creates only one level, so .pps is made before apk_cache beneath it. The mkdir results
	 * are not checked, and the File is returned either way.
	 */
	public static File getExternalCacheDir() {
		String fileDirPath = Environment.getExternalStorageDirectory()
				.getPath();
		fileDirPath = fileDirPath + "/.pps/";
		File fileDir = new File(fileDirPath);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		fileDirPath = fileDirPath + "apk_cache/";
		fileDir = new File(fileDirPath);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		return fileDir;
	}

	public static File getInternalCacheDir(Context context) {
		String fileDirPath = context.getFilesDir().getPath();
		File fileDir = new File(fileDirPath);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		return fileDir;
	}
	//返回用于下载的临时文件，空间不足时返回null
	public static File isMemoryAvailable(Context context,long file_size,String apkName,String apkName_temp){

		File tempFile=null;
		// Adds a 1048576-byte (1 MiB) margin to the space the file needs.
		file_size+=1048576;
		// 判断外部存储器是否可用
		if (StorageUtil.isExternalStorageMounted()) {
			// 手机空间足够时存放在应用自己的目录，SD卡上的APK在安装前可被其他应用替换
			if(StorageUtil.getExternalAvailableSize()<=file_size || StorageUtil.getDataAvailableSize() > file_size){
				// 外存空间不足或内存空间足够,读取内存剩余存储空间
				if (StorageUtil.getDataAvailableSize() > file_size) {
					// 内存空间足够,于内存创建文件及下载apk
					tempFile=createFile(context,false,apkName,apkName_temp);
				}
			}else{
				// This branch is reached only when external storage has more than the needed space
				// and internal storage does not, so internal storage is used whenever it has room.
				// For example, a 10 MiB file needs 11 MiB free. When neither storage has room, the
				// method returns null.
				tempFile=createFile(context,true,apkName,apkName_temp);
			}
		}
		else {
			// 读取内存剩余存储空间
			if (StorageUtil.getDataAvailableSize() > file_size) {
				// 内存空间足够,于内存创建文件及下载apk
				tempFile=createFile(context,false,apkName,apkName_temp);
			} 
		}
		return tempFile;
	}
	/**
	 * Deletes any finished APK with the same name, then makes sure the temp file exists and is
	 * empty, recreating it if one is left over. Returns null if creating the file throws an
	 * IOException.
	 */
	public static File createFile(Context context,boolean sd_available,String apkName,String apkName_temp){
		String fileDirPath;

		if (sd_available) {
			fileDirPath = ApkHelper.getExternalCacheDir().getPath();
		}else{
			fileDirPath=ApkHelper.getInternalCacheDir(context).getPath();
		}
		File fileDir = new File(fileDirPath,apkName+".apk");
		if(fileDir.exists()){
			fileDir.delete();
		}
		File tempFile = new File(fileDirPath, apkName_temp+".apk");
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			tempFile.delete();
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return tempFile;
	}
	/**
	 * Sends a broadcast with action tv.pps.mobile.apk carrying the display name, file path, source
	 * label and package name; whatever receives it decides how to handle it.
	 */
	private static void installQiyi(Context context,String source,String filePath){
		Intent intent = new Intent("tv.pps.mobile.apk");
		intent.putExtra("apkname", "爱奇艺视频HD");
		intent.putExtra("path", filePath);
		intent.putExtra("source", source);
		intent.putExtra("packname", "com.velreren.video.pad");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Shows a toast, then starts ApkDownService with the fixed name, package and apkid, the
	 * caller's URL, and the source label that records where the download was triggered.
	 */
	private static void downloadQiYi(Context context,String url,String source){
		OtherUtils.AlertMessageInCenter(R.string.update_toast);
		Intent apkIntent= new Intent(context, ApkDownService.class);
		apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		apkIntent.putExtra("apkname","爱奇艺视频HD");
		apkIntent.putExtra("qiyi", true);
		apkIntent.putExtra("apkid", "1305062344");
		apkIntent.putExtra("source", source);
		apkIntent.putExtra("apkurl",url);
		apkIntent.putExtra("packname", "com.velreren.video.pad");
		context.startService(apkIntent);
	}
	
	/**
	 * Prefers an existing file in the external cache, then one in the internal cache, and
	 * downloads only when neither exists. delivery reports action "1" in every branch.
	 */
	public static void downloadQiyiAPK(Context context,String url,String source){
		String fileDirExtPath = getExternalCacheDir().getPath();
		String fileCachePath = getInternalCacheDir(context).getPath();
		String filePath=fileDirExtPath+File.separator+"爱奇艺视频HD.apk";
		File file1 = new File(filePath);

		if(file1.exists()){
			installQiyi(context,source,filePath);
		}else{
			filePath=fileCachePath+File.separator+"爱奇艺视频HD.apk";
			File file2 = new File(filePath);
			if(file2.exists()){
				installQiyi(context,source,filePath);
			}else{
				downloadQiYi(context,url,source);
			}
		}
		ApkHelper.delivery("1", "爱奇艺视频HD", source);
	}

	/**
	 * Passes the action, APK name and source to MessageToService for reporting.
	 */
	public static void delivery(String action, String apkName,String source){
		MessageToService mts = MessageToService.getInstance();
		mts.sendAlertActionToService(action, apkName,source);
	}
	
	/**
	 * 下载软件类型的apk
	 * @param context
	 * @param apkUrl
	 * @param apkName
	 */
	public static void downloadSoftware(Context context,String apkUrl,String apkName,String apkPackname,String apkId,String imageUrl){
		Intent apkIntent = new Intent(context, ApkDownService.class);
		apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fixed package is routed to downloadQiyiAPK, which can reuse a file that was already
		// downloaded.
		if(apkPackname!=null && apkPackname.equals("com.velreren.video.pad")){
			downloadQiyiAPK(context,apkUrl,"应用推荐");
		}else{
			apkIntent.putExtra("apkname", apkName);
			apkIntent.putExtra("qiyi", true);
			apkIntent.putExtra("apkurl", apkUrl);
			apkIntent.putExtra("packname", apkPackname);
			apkIntent.putExtra("source", "应用推荐");
			// apkid is added as an int only when apkId is non-empty and numeric. The did string
			// below still uses apkId as given, so a null apkId gives a did ending in "null".
			if(apkId!=null && !apkId.equals("") && StringUtils.isNumeric(apkId)){
				int apkID = Integer.parseInt(apkId);
				apkIntent.putExtra("apkid", apkID);
			}
			
			// path is the disk-cache file path of the icon image, not of the APK.
			String path = ImageUtils.getDiskCacheFilePath(context, imageUrl);
			apkIntent.putExtra("path", path);
			String did = "az_NEW_PPS_recommand_"+apkId;
			apkIntent.putExtra("did", did);
			apkIntent.putExtra("isformsoft", true);
			context.startService(apkIntent);
			MessageToService.getInstance().sendSoftwareToService(did,"click",apkName);
			OtherUtils.AlertMessageInCenter(R.string.update_toast);
		}
	}
	
	/**
	 * Unlike downloadQiyiAPK, this starts the service directly with the "dark" flag, without
	 * checking for cached files or reporting through delivery.
	 */
	public static void downloadQIYIOnDark(Context context){
		Intent apkIntent = new Intent(context, ApkDownService.class);
		apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		apkIntent.putExtra("apkname", "爱奇艺视频HD");
		apkIntent.putExtra("dark", true);
		apkIntent.putExtra("qiyi", true);
		apkIntent.putExtra("apkurl", "http://static.example/ext/common/pad_client.apk");
		apkIntent.putExtra("packname", "com.velreren.video.pad");
		apkIntent.putExtra("source", "预下载HD");
		context.startService(apkIntent);
	}
	
	/**
	 * Uses the same URL as downloadLeftQiyiApk; only the source label differs, and that label is
	 * passed on to installQiyi or the download service.
	 */
	public static void downloadQiyiOnWelcome(Context context){
		downloadQiyiAPK(context,"http://static.example/ext/common/pad_client.apk","启动引导HD");
	}
	
	public static void downloadLeftQiyiApk(Context context){
		downloadQiyiAPK(context,"http://static.example/ext/common/pad_client.apk","侧边栏HD");
	}
	
}
