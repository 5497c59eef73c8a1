/*
 * Locates and creates the list cache directory, checks free space before a list download, and
 * picks request domains. getDiskCacheDir uses external storage when it is mounted and the app
 * cache otherwise, building the same ".pps/list_cache/" path in either place. isMemoryAvailable
 * makes the same external-or-internal choice, via StorageUtil, before comparing free space.
 * getBestDomainName and updateBestDomainName share the "DOMAIN_NAME" preference, so a stored
 * domain overrides the built-in default until it is replaced.
 */
package tv.pps.tpad.listlogic;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.StorageUtil;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.util.StringUtils;

/**
 * 缓存管理
 *
 */
public class ListHelp {
	
	/**
	 * 4 * 1024 = 4096 bytes.
	 */
	public static final int IO_BUFFER_SIZE = 4 * 1024;
	
	// 域名数组
	public static String[] DOMAIN_ARRAY = {
		"list1.ppstream.com",
		"list1.pps.tv",
		"list1.ppstream.net"
		};
	
	// 入口域名
	public final static String[] BPSET_ARRAY = {
		"bip.ppstream.com",
		"bip.ppstv.com",
		"bip.ppstream.net"
		};
	
	// 发现页域名
	public static String[] BPPLAY_ARRAY = {
		"dp.ppstv.com",
		"dp.ppstream.com",
		"dp.ugc.pps.tv"
		};
	
	// 默认域名
	public static String BEST_DOMAIN = DOMAIN_ARRAY[0];
	
	/**
	 * 取指定路径的空余空间
	 * @param path
	 * @return
	 */
	public static long getUsableSpace(File path) {
		StatFs stats = new StatFs(path.getPath());
		// The cast to long comes before the multiply so the product cannot overflow int; for
		// example, 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes, which is
		// above Integer.MAX_VALUE.
		return (long) stats.getBlockSize() * stats.getAvailableBlocks();
	}
	
	/**
	 * 取SD卡列表缓存路径
	 * @return
	 */
	public static File getExternalCacheDir() {
		// The directory is built in two steps because mkdir creates only the last path element, so
		// ".pps" must exist before "list_cache" can be made inside it.
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		sdcardPath = sdcardPath + "/.pps/";
		File baseDir = new File(sdcardPath);
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}
		sdcardPath = sdcardPath + "list_cache/";
		File cacheDir = new File(sdcardPath);
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		return cacheDir;
	}
	
	/**
	 * 取手机内存列表缓存路径
	 * @return
	 */
	public static File getInternalCacheDir() {
		// This mirrors getExternalCacheDir but roots the same two-level path in the application's
		// private cache directory.
		String phonePath = PPStvApp.getInstance().getCacheDir().getPath();
		phonePath = phonePath + "/.pps/";
		File baseDir = new File(phonePath);
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}
		phonePath = phonePath + "list_cache/";
		File cacheDir = new File(phonePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		
		return cacheDir;
	}
	
	/**
	 * 检查空间容量是否大于数据大小加1M
	 * @return	true 容量正常，否则false
	 */
	public static boolean isMemoryAvailable(long dataSize) {
		// The 1 MiB margin is 1,048,576 bytes; for example, a 500,000-byte list needs more than
		// 1,548,576 bytes free, because the test is strictly greater than.
		long availSize = dataSize + (long)(1024 * 1024);
		
        // Only one store is checked: if external storage is mounted but too full, the method
        // returns false without trying internal storage.
        if (StorageUtil.isExternalStorageMounted()) {
        	if (StorageUtil.getExternalAvailableSize() > availSize) {
        		Log.d("listlogic", "列表下载外部空间容量正常");
    			return true;
        	}
        } else {
        	if (StorageUtil.getDataAvailableSize() > availSize) {
        		Log.d("listlogic", "列表下载内部空间容量正常");
        		return true;
        	}
        }
        
        Log.e("listlogic", "列表下载发现空间容量异常");
        return false;
	}
	
	/**
	 * 取得列表缓存路径
	 * @return
	 */
	public static File getDiskCacheDir() {
		String cachePath;
		// The mounted test here is the same condition isMemoryAvailable relies on, so the space
		// check and the cache location normally refer to the same storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cachePath = getExternalCacheDir().getPath();
		} else {
			cachePath = getInternalCacheDir().getPath();
		}
		return new File(cachePath);
	}
	
	/**
	 * 检查HttpURLConnection是否存在问题
	 * @return 是否是froyo以下版本
	 */
	public static boolean hasHttpConnectionBug() {
		// SDK_INT below 8 means an Android release older than API level 8 (Froyo).
		return Build.VERSION.SDK_INT < 8;
	}
	
	/*--------------------------------- 列表域名设置 --------------------------------------*/
	
	/**
	 * 返回当前域名列表
	 * @return
	 */
	public static ArrayList<String> getCurrentDomain() {
		// A new list is returned on each call, so a caller that adds or removes entries leaves
		// DOMAIN_ARRAY unchanged; the loop assumes the array has at least three entries.
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			String domain = ListHelp.DOMAIN_ARRAY[i];
			ret.add(domain);
		}
		return ret;
	}
	
	/**
	 * 取用于列表请求的最高域名
	 * @return
	 */
	public static String getBestDomainName() {
		String domain = SharedPreferencesHelper.getInstance().getStringValue("DOMAIN_NAME");
		// A missing or empty stored value falls back to BEST_DOMAIN, which starts as the first
		// entry of DOMAIN_ARRAY.
		if (domain == null || domain.equals("")) {
			domain = ListHelp.BEST_DOMAIN;
		}
		return domain;
	}
	
	/**
	 * 取用于重试的最优URL
	 * @param domain	更新网络列表的最佳域名
	 * @param url		更新网络列表URL
	 * @return
	 */
	public static String getBestTryUrl(String domain, String url) {
		// The result comes entirely from StringUtils; the entry and discovery variants below
		// differ only in which StringUtils method they call.
		return StringUtils.hashPrimary(domain, url);
	}
	
	/**
	 * 取入口重试的最优URL
	 * @param domain	重试需要使用的域名
	 * @param url		重试使用的URL
	 * @return
	 */
	public static String getBpSetTryUrl(String domain, String url) {
		return StringUtils.hashSecondary(domain, url);
	}
	
	/**
	 * 取发现页重试的最优URL
	 * @param domain	重试需要使用的域名
	 * @param url		重试使用的URL
	 * @return
	 */
	public static String getBpPlayTryUrl(String domain, String url) {
		return StringUtils.hashTertiary(domain, url);
	}
	
	/**
	 * 更新列表请求的最高域名
	 * @param domain
	 */
	public static void updateBestDomainName(String domain) {
		// 更新列表域名
		SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance();
		// This writes the same "DOMAIN_NAME" key that getBestDomainName reads, so later list
		// requests use this domain.
		sp.putStringValue("DOMAIN_NAME", domain);
	}
}
