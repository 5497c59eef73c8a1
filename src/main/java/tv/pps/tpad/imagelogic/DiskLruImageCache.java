package tv.pps.tpad.imagelogic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.pps.modules.Log;
import tv.pps.tpad.util.StringUtils;

/**
 * This class handles disk caching of image files.
 * The cache keeps (url, file path) pairs in an access-ordered LinkedHashMap.
 *
 */
public class DiskLruImageCache {
	
	/** The Constant INITIAL_CAPACITY.*/
	private static final int INITIAL_CAPACITY = 32;
	
	/** The Constant LOAD_FACTOR.*/
	private static final float LOAD_FACTOR = 0.75f;
			
	/** The Constant MAX_REMOVALS.*/
	private static final int MAX_REMOVALS = 4;
	
	/** The Constant CACHE_NORMAL_DIR_NAME.*/
	private static final String CACHE_NORMAL_DIR_NAME = "image_cache";
	
	/** The Constant CACHE_NORAML_PREFIX.*/
	private static final String CACHE_NORAML_PREFIX = "cache_image_";
	
	/** The Constant CACHE_AD_PREFIX.*/
	private static final String CACHE_AD_PREFIX = "cache_adimage_";
	
	/** The cache size. */
	private int cacheSize = 0;
	
	/** The cache byte size. */
	private int cacheByteSize = 0;
	
	/**  The maximum number of entries in the cache. */
	private final int maxCacheItemSize = 64; 
	
	/** The max cache byte size. */
	private long maxCacheByteSize = 1024 * 1024 * 5; // 5MB
	
	/** The m cache dir. */
	private final File mCacheDir;
	
	/** The m caches. */
	private final Map<String, String> mLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));
	
	/** The cache normal file filter. */
	private static final FilenameFilter cacheNormalFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(DiskLruImageCache.CACHE_NORAML_PREFIX);
		}
	};
	
	/** The cache ad file filter. */
	private static final FilenameFilter cacheAdFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(DiskLruImageCache.CACHE_AD_PREFIX);
        }
    };
	
	/**  The cache all file filter. */
	private static final FilenameFilter cacheAllFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(DiskLruImageCache.CACHE_AD_PREFIX) || filename.startsWith(DiskLruImageCache.CACHE_NORAML_PREFIX);
		}
	};
	
	/**
	 * Static方法创建一个新的cache.
	 *
	 * @param context the context
	 * @param cacheDir the cache dir
	 * @param maxByteSize the max byte size
	 * @return the disk lru image cache
	 */
	public static DiskLruImageCache openCache(Context context, File cacheDir, long maxByteSize) {
		
		// File.mkdir creates only the last level. If a parent is missing, the directory check
		// below fails and null is returned.
		if(!cacheDir.exists())
			cacheDir.mkdir();

		// Returns null unless the directory is usable and free space is strictly greater than the
		// limit; with a 10MB limit it needs more than 10MB free. Callers must handle a null cache.
		if (cacheDir.isDirectory() && cacheDir.canWrite() && ImageHelp.getUsableSpace(cacheDir) > maxByteSize) 
			return new DiskLruImageCache(cacheDir, maxByteSize);

		return null;
	}
	
	/**
	 * Instantiates a new disk lru image cache.
	 *
	 * @param cacheDir the cache dir
	 * @param maxByteSize the max byte size
	 */
	private DiskLruImageCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		maxCacheByteSize = maxByteSize;
	}
	
	/**
	 * Records the (Url,FilePath) pair if the cached file exists on disk.
	 *
	 * @param url The url
	 * @param isAdImage the is ad image
	 */
	public void put(String url, boolean isAdImage) {
		
		// Holding the map's own lock makes the lookup, record and trim one step for other threads
		// using this cache.
		synchronized (mLinkedHashMap) {
			
			// Check if already exists.
			if (mLinkedHashMap.get(url) == null) {
			 
				try {
					// The path comes from the url, so the image must already be written there.
					// This method only records an existing file.
					final String newFilePath = createFilePath(mCacheDir, url, isAdImage);
					
					if(newFilePath != null) {
						final File newFile = new File(newFilePath); 
						if( newFile != null && newFile.exists() ) { // 文件存在
							putFile(url, newFilePath); 
							// Trim after adding so the new entry is counted. It is the newest
							// entry, so it is evicted last.
							flushCache();
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Adds the into linked hash map.
	 *
	 * @param url the url
	 * @param filePath the file path
	 */
	private void putFile(String url, String filePath) {
		mLinkedHashMap.put(url, filePath);
		cacheSize = mLinkedHashMap.size();
		cacheByteSize += new File(filePath).length();		
	}
	
	/**
	 * Removes the from linked hash map.
	 *
	 * @param url the url
	 * @param filePath the file path
	 */
	private void removeFile(String url, String filePath) {
		mLinkedHashMap.remove(url);
		cacheSize = mLinkedHashMap.size();
		cacheByteSize -= new File(filePath).length();
	}
	
	/**
	 * Contains url.
	 *
	 * @param url the url
	 * @param isAdImage the is ad image
	 * @return true, if successful
	 */
	public boolean containsUrl(String url, boolean isAdImage) {
		synchronized (mLinkedHashMap) {
			// A miss in the map falls back to checking the disk, but the file found there is not
			// recorded.
			if(!mLinkedHashMap.containsKey(url)) {
				try {
					final String newFilePath = createFilePath(mCacheDir, url, isAdImage);
					if(newFilePath != null)  {
						final File newFile = new File(newFilePath);
						if( !(newFile != null && newFile.exists()) ) {
							return false;
						} else {
							return true;
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
					return false;
				} 
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Flush cache, removes the least recently used entries and their files while the cache is over its limits.
	 */
	private void flushCache() {
		
		Map.Entry<String, String> eldestEntry;
		File eldestFile;
		long eldestFileSize;
		int count = 0;
		
		// At most MAX_REMOVALS entries go per call, so one put can leave the cache over its
		// limits; later puts keep trimming. Example: 64 entries plus a new one makes 65, and one
		// eviction brings it back to 64.
		while (count < MAX_REMOVALS && ( cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize ) ) {
			// The map is access-ordered, so the first entry is the one least recently read or
			// written. Iterating a synchronizedMap needs its lock, which the only caller, put,
			// already holds.
			eldestEntry = mLinkedHashMap.entrySet().iterator().next();
			eldestFile = new File(eldestEntry.getValue());
			// Read the size before deleting, because a deleted file reports length 0.
			eldestFileSize = eldestFile.length();
			mLinkedHashMap.remove(eldestEntry.getKey());
			eldestFile.delete();
			
			cacheSize = mLinkedHashMap.size();
			cacheByteSize -= eldestFileSize;
			
			count++;
		}
	}
	
	/**
	 * Gets the cached file path for the url, from the map or from the disk.
	 *
	 * @param url The url
	 * @param isAdImage the is ad image
	 * @return The complete path of file
	 */
	public String get(final String url, boolean isAdImage) {
		
		String filePath = null;
		synchronized (mLinkedHashMap) {
			// A hit counts as an access and moves the entry to the most recent end.
			filePath = mLinkedHashMap.get(url);
			if (filePath != null) {
				Log.d("imagelogic","磁盘缓存有图片记录");
			}else {
				
				// This finds files left on disk without a record, such as those from earlier runs.
				// They are returned but not added to the map, so they do not count toward the
				// limits.
				final String fileRealPath = createFilePath(mCacheDir, url, isAdImage);
				if(fileRealPath != null) {
					final File file = new File(fileRealPath);
					if( file != null && file.exists() ) {
						Log.d("imagelogic","磁盘缓存没有图片记录，但是图片存在！");
						filePath = fileRealPath;
					}
				}
			}
		}
		
		return filePath;
	}
	
	/**
	 * Cleans all of the cache.
	 */
	public void clearCache() {	
		// Files are deleted first, without the lock, and then the records and counters are reset.
		clearAllCache();		
		synchronized (mLinkedHashMap) {
			mLinkedHashMap.clear();
			cacheSize = 0;
			cacheByteSize = 0;
		}
	}
	
	/**
	 * Removes the cached file of the url.
	 *
	 * @param url the url
	 * @param isAdImage the is ad image
	 */
	public void clearFile(String url, boolean isAdImage) {
		
		synchronized (mLinkedHashMap) {
			String filePath = mLinkedHashMap.get(url);
			
			if (filePath != null) {
				File file = new File(filePath);
				// The record is always dropped; the file is deleted only if it still exists.
				removeFile(url, filePath);
				if(file.exists()) {
					file.delete();
				}				
			}else {
				
				final String fileRealPath = createFilePath(mCacheDir, url, isAdImage);
				if(fileRealPath != null) {
					final File file = new File(fileRealPath);
					if( file != null && file.exists() ) {
						file.delete();
					}
				}
			}	
		}
	}
	
	/**
	 * Removes all caches from disk, （一次清除所有缓存！）
	 */
	private void clearAllCache() {
		// Only files with either cache prefix are deleted. Other files in the directory stay.
		File[] files = mCacheDir.listFiles(cacheAllFileFilter);	
		int size = files == null ? 0 : files.length;
		for (int i = 0; i < size; i++)
			files[i].delete();
	}
	
	/**
	 * Removes all normal caches from disk.
	 */
	public void clearNormalCache() {
		File[] files = mCacheDir.listFiles(cacheNormalFileFilter);
		int size = files == null ? 0 : files.length;
		for (int i = 0; i < size; i++)
			files[i].delete();
	}
        
    /**
     * Removes all ad caches from disk.
     */
    public void clearAdCache() {
		File[] files = mCacheDir.listFiles(cacheAdFileFilter);	
		int size = files == null ? 0 : files.length;
		for (int i = 0; i < size; i++)
			files[i].delete();
	}
    
     /**
      * Gets the normal cache size.
      *
      * @return the normal cache size
      */
     public int getNormalCacheSize() {
    	 // This counts files on disk, not map entries, so it includes files from earlier runs.
    	 File[] files = mCacheDir.listFiles(cacheNormalFileFilter);	
 		 return files == null ? 0 : files.length;
     }
     
     /**
      * Gets the ad cache size.
      *
      * @return the ad cache size
      */
     public int getAdCacheSize() {
    	File[] files = mCacheDir.listFiles(cacheAdFileFilter);	
 		return files == null ? 0 : files.length;
     }
     
     /**
      * Get a usable cache directory (external if available, internal otherwise).
      * @param context The context to use
      * @return The cache dir
      */
     public static File getDiskCacheDir(Context context) {

 		String cachePath;
 		// Use external storage when it is mounted, otherwise internal storage.
 		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {		
 			final File externalFile = ImageHelp.getExternalCacheDir(context, CACHE_NORMAL_DIR_NAME);
 			cachePath = externalFile.getPath();
 		} 			
 		else {			
 			final File internalFile = ImageHelp.getInternalCacheDir(context, CACHE_NORMAL_DIR_NAME);
 			cachePath = internalFile.getPath();
 		}
 		
 		return new File(cachePath);
 	}
     
     /**
      * Creates the file path.
      *
      * @param cacheFileDir the cache file dir
      * @param url the url
      * @param isAdImage the is ad image
      * @return the string
      */
     public static final String createFilePath(final File cacheFileDir, final String url, boolean isAdImage) {
    	// A null or empty url gives a null path, and every caller treats that as "not cached".
    	// Otherwise the path is dir/cache_image_<md5 of url>, or the ad prefix, so one url can
    	// have separate normal and ad files.
    	if (!TextUtils.isEmpty(url)) {
    		if (isAdImage) {
    			return cacheFileDir.getAbsolutePath() + File.separator + CACHE_AD_PREFIX + StringUtils.md5(url);
    		} else {
    			return cacheFileDir.getAbsolutePath() + File.separator + CACHE_NORAML_PREFIX + StringUtils.md5(url);
    		}
    	} else {
    		return null;
    	}
     }
     
     /**
      * Creates the file path.
      * @param url the url
      * @param isAdImage the is ad image
      * @return the string
      */
      public final String createFilePath(final String url, boolean isAdImage) {
     	return createFilePath(mCacheDir, url, isAdImage);
      }
}
