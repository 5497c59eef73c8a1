/*
 * Static helpers for image caching: free-space and bitmap byte counts, creation of cache folders
 * under external storage or the app's cache directory, and a memory-cache budget derived from the
 * app's memory class.
 */
package tv.pps.tpad.imagelogic;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import tv.pps.tpad.util.DeviceUtils;

/**
 * 图片工具帮助类
 */
public class ImageHelp
{

	public static final int IO_BUFFER_SIZE = 4096;

	public static long getUsableSpace(File path)
	{
		final StatFs stats = new StatFs(path.getPath());
		// The block size is widened to long before multiplying. For example, 4096 × 1,000,000
		// blocks is 4,096,000,000, which would overflow an int.
		return (long) stats.getBlockSize() * stats.getAvailableBlocks();
	}

	/**
	 * 获取外部图片缓存地址
	 * 
	 * @param context
	 * @param uniqueName
	 *            指定缓存文件名
	 * @return
	 */
	public static File getExternalCacheDir(Context context, String uniqueName)
	{
		// For uniqueName "img" this builds <external root>/.pps/img/. mkdir creates one level at a
		// time, so .pps is made first.
		String cacheDirPath = Environment.getExternalStorageDirectory()
				.getPath();
		// 为apk增加隐藏文件夹
		cacheDirPath = cacheDirPath + "/.pps/";

		File cacheDirFile = new File(cacheDirPath);
		if (!cacheDirFile.exists())
			cacheDirFile.mkdir();

		cacheDirPath = cacheDirPath + uniqueName + "/";
		cacheDirFile = new File(cacheDirPath);
		if (!cacheDirFile.exists())
			cacheDirFile.mkdir();

		return cacheDirFile;
	}

	/**
	 * 获取内部图片缓存文件地址
	 * 
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	public static File getInternalCacheDir(Context context, String uniqueName)
	{
		// Same two-level layout, but under the app's own cache directory.
		String cacheDirPath = context.getCacheDir().getPath();
		cacheDirPath = cacheDirPath + "/.pps/";

		File cacheDirFile = new File(cacheDirPath);
		if (!cacheDirFile.exists())
			cacheDirFile.mkdir();

		cacheDirPath = cacheDirPath + uniqueName + "/";
		cacheDirFile = new File(cacheDirPath);
		if (!cacheDirFile.exists())
			cacheDirFile.mkdir();

		return cacheDirFile;
	}

	public static int getBitmapSize(Bitmap bitmap)
	{
		// Example: a 100-pixel-wide RGB_565 bitmap has 200 row bytes, so at a height of 50 it is
		// 10,000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static void disableConnectionReuseIfNecessary()
	{
		if (DeviceUtils.isOldAndroid())
		{
			// Sets a process-wide system property, so it affects all later connections, not just
			// image downloads.
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * 获取图片缓存大小（内存）
	 * 
	 * @param context
	 * @return
	 */
	public static int getCacheMemorySize(Context context)
	{
		final int memoryAllSize = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The result is in MB. A memory class of 24 gives 3; a class of 64 gives 8, which is
		// capped at 5.
		int memoryCacheSize = memoryAllSize / 8;
		if (memoryCacheSize >= 5)
			memoryCacheSize = 5;
		return memoryCacheSize;
	}

	public static int getImageCacheSize(Context context)
	{
		int imageCacheSize = getCacheMemorySize(context);
		// Converts MB to bytes; the cap of 5 becomes 5,242,880.
		imageCacheSize = imageCacheSize * 1024 * 1024;

		return imageCacheSize;
	}
}
