/*
 * Gives the list layer one shared disk cache handle, created on first request and kept in the
 * RetainCache singleton so later calls reuse it. The underlying ListDiskLruCache may be absent
 * when disabled or when its directory is unusable, and every operation then does nothing or
 * returns null.
 */
package tv.pps.tpad.listlogic;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

import tv.pps.modules.Log;
import tv.pps.tpad.util.StringUtils;

public class ListCache {

	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

	private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;

	private ListDiskLruCache mDiskCache;

	public static class ListCacheParams {

		public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

		public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;

	}

	public ListCache(Context context, ListCacheParams cacheParams) {
		init(context, cacheParams);
	}

	public static ListCache findOrCreateCache(Context context) {
		return findOrCreateCache(context, new ListCacheParams());
	}

	public static ListCache findOrCreateCache(Context context,
			ListCacheParams cacheParams) {
		RetainCache mRetainCache = RetainCache.getInstance();
		// Once an instance is stored, later calls return it unchanged and their cacheParams are
		// ignored.
		ListCache mListCache = (ListCache) mRetainCache.getListObject();
		if (mListCache == null) {
			Log.d("listlogic", "列表缓存对象为空");
			mListCache = new ListCache(context, cacheParams);
			mRetainCache.setListObject(mListCache);
		}
		return mListCache;
	}

	private void init(Context context, ListCacheParams cacheParams) {
		File diskCacheDir = ListHelp.getDiskCacheDir();
		if (cacheParams.diskCacheEnabled) {
			// openCache returns null when the directory cannot be written or lacks enough free
			// space, so mDiskCache may stay null even when the cache is enabled.
			mDiskCache = ListDiskLruCache.openCache(context, diskCacheDir,
					cacheParams.diskCacheSize);
		}
	}

	public void deleteFileFromCache(String key) {
		if (key == null) {
			Log.e("listlogic", "key==null");
			return;
		}
		if (mDiskCache != null) {
			mDiskCache.deleteFile(key);
		}

	}

	public InputStream getInputstreamFromDiskCache(String data) {
		InputStream inputstream = null;
		if (mDiskCache != null) {
			inputstream = mDiskCache.get(data);
		}
		return inputstream;
	}

	public void clearAllDiskCaches() {
		if (mDiskCache != null) {
			mDiskCache.clearCache();
		}
	}

	public String getFileName(String key) {
		if (key == null) {
			Log.e("listlogic", "key==null");
			return null;
		}
		// Returns the bare hash of the key; the file ListDiskLruCache actually writes also carries
		// a directory and prefix, which getFilePath supplies.
		return StringUtils.md5(key);
	}

	public String getFilePath(String key) {
		if (key == null) {
			Log.e("listlogic", "key==null");
			return null;
		}
		if (mDiskCache != null) {
			return mDiskCache.createFilePath(key);
		}
		return null;
	}

}
