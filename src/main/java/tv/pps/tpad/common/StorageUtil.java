/*
 * Static helpers that check whether external storage is mounted and report free bytes on the
 * internal data partition and on external storage. Free space is computed as available blocks
 * times block size.
 */
package tv.pps.tpad.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
	/** 
	 * 检测外部存储（SDCard）是否存在 
	 */ 
	public static boolean isExternalStorageMounted(){ 
		return android.os.Environment.getExternalStorageState() .equals(android.os.Environment.MEDIA_MOUNTED); 
	}
	
	/**
	 * 获取手机内部剩余存储空间
	 */ 
	public static long getDataAvailableSize() { 
		File path = android.os.Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks(); 
		// Both factors are long, so the product does not wrap at the int limit. Example: 4096-byte
		// blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
		return availableBlocks * blockSize; 
	}
	
	/**
	 * 获取手机外部空闲空间 
	 * @return 外部存储未挂载时返回-1
	 */
	public static long getExternalAvailableSize() {
		long size = -1;
		// Returning -1 for unmounted storage keeps it distinct from a mounted volume with 0 bytes
		// free.
		if(!isExternalStorageMounted()) return size;
		File path = android.os.Environment.getExternalStorageDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks(); 
		size = availableBlocks * blockSize;
		return size;
	}
}
