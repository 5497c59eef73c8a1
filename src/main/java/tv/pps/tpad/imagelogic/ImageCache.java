package tv.pps.tpad.imagelogic;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import tv.pps.modules.Log;

/**
 * This class handles disk and memory caching of images.
 */
public class ImageCache {
	/** Default memory cache enabled state. */
	private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;

	/** Default disk cache enabled state. */
	private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
	
	/** The Constant DEFAULT_CLEAR_DISK_CACHE_ON_START. */
	private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = true;
	
	/** The Constant CLEAN_NOMAL_CACHE_SIZE. */
	private static final int CLEAN_NOMAL_CACHE_SIZE = 150;
	
	/** The Constant CLEAN_AD_CACHE_SIZE. */
	private static final int CLEAN_AD_CACHE_SIZE = 50;
	
	/** Default compression image format. */
	private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

	/** Image compression quality. */
	private static final int DEFAULT_COMPRESS_QUALITY = 70;

	/** Memory cache capacity. */
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB

	/** Disk cache capacity. */
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	
	/** The memory cache. */
	private MemoryLruImageCache mMemoryCache;

	/** The disk cache. */
	private DiskLruImageCache mDiskCache;

	/**
	 * Create a new instance of the image cache.
	 * @param context
	 * @param cacheParams
	 */
	public ImageCache(Context context, ImageCacheParams cacheParams) {
		init(context, cacheParams);
	}
	
	/**
	 * 建议用这个方法，会从RetainCache里获取已有缓存，没有时才创建。
	 *
	 * @param context the context
	 * @return the image cache
	 */
	public static ImageCache findOrCreateCache(Context context) {
		
		final ImageCacheParams imageCacheParams = new ImageCacheParams();
		return findOrCreateCache(context, imageCacheParams);
		
	}
	
	/**
	 * Returns the one instance held by RetainCache. The params are used only when that first
	 * instance is created; later calls ignore them.
	 */
	public static ImageCache findOrCreateCache(Context context, ImageCacheParams mImageCacheParams) {
		
		final RetainCache mRetainCache = RetainCache.getInstance(); 
		ImageCache mRetainCacheObject = (ImageCache)mRetainCache.getImageObject();
		if (mRetainCacheObject == null) {
			Log.w("imagelogic", "图片缓存对象为NULL");
			mRetainCacheObject = new ImageCache(context, mImageCacheParams);
			mRetainCache.setImageObject(mRetainCacheObject);
		}
		
		return mRetainCacheObject;
	}

	/**
	 * Initialize the cache, providing all parameters.
	 * @param cacheParams
	 * 			The cache parameters to initialize the cache
	 */
	private void init(Context context, ImageCacheParams cacheParams) {				
			// Set up dist cache
			final File diskCacheDir = DiskLruImageCache.getDiskCacheDir(context);
			// The disk cache stays null when disabled or when openCache rejects the directory.
			// Every method below checks for null.
			if (cacheParams.diskCacheEnabled ) {
				
				// The int size is passed as the byte limit. With the default 10MB, the cache opens
				// only if more than 10MB is free.
				mDiskCache = DiskLruImageCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize);
				// This cleanup counts files on disk. 150 or more normal files deletes every normal
				// file, and 50 or more ad files deletes every ad file. Below a threshold nothing
				// is removed, and each type is checked on its own.
				if(cacheParams.clearDiskCacheOnStart && mDiskCache != null) {
					if(mDiskCache.getNormalCacheSize() >= CLEAN_NOMAL_CACHE_SIZE) {
						Log.i("imagelogic", "开始清理磁盘缓存普通图片");
						mDiskCache.clearNormalCache();
					}
					if(mDiskCache.getAdCacheSize() >= CLEAN_AD_CACHE_SIZE) {
						Log.i("imagelogic", "开始清理磁盘缓存广告图片");
						mDiskCache.clearAdCache();
					}
				}
			}

			// Set up memory cache
			if (cacheParams.memoryCacheEnabled)
				mMemoryCache = new MemoryLruImageCache(cacheParams.memCacheSize);
	}

	/**
	 * Adds the image file of the url to the disk cache.
	 * 
	 * @param url
	 *            Unique identifier for the image to store
	 * @param isAdImage
	 *            Whether the image is an ad image
	 */
	public void addBitmapToDisCache(String url, boolean isAdImage) {
		
		// Add to disk cache
		if (url != null && mDiskCache != null) {
			Log.d("imagelogic","添加图片资源到磁盘缓存中");
			// This records a file that must already exist at the path derived from the url. It
			// writes no image data.
			mDiskCache.put(url, isAdImage);
		}
	}
	
	public void addBitmapToMemCache(String data, Bitmap bitmap) {
	
		// A null key, null bitmap or disabled memory cache makes this a no-op.
		if (data != null && bitmap != null && mMemoryCache != null) {
			Log.d("imagelogic","添加图片对象到内存缓存中");
			mMemoryCache.put(data, bitmap);
		}
	}

		/**
	 * Get from memory cache.
	 * @param data
	 *            Unique identifier for which item to get
	 * @return The bitmap if found in cache, null otherwise
	 */
	public Bitmap getBitmapFromMemCache(String data) {
		if (mMemoryCache != null) {
			Bitmap memBitmap = mMemoryCache.get(data);
			
			if (memBitmap != null) {
				Log.i("imagelogic","图片来自内存缓存中:"+data );
				return memBitmap;
			}
		}

		return null;
	}
	
	public void deleteFileFromDiskCache(String url, boolean isAdImage) {
		if(mDiskCache != null) {
			mDiskCache.clearFile(url, isAdImage);
		}
	}

	/**
	 * Get from disk cache.（这里不再保存位图了）
	 * 
	 * @param url
	 *            Unique identifier for which item to get
	 * @return full file path
	 */
	public String getFilePathFromDiskCache(String url, boolean isAdImage) {
		// Returns null when there is no disk cache, or when neither a record nor a file exists.
		return mDiskCache != null ? mDiskCache.get(url, isAdImage) : null;
	}
	
	/**
	 * 把磁盘上已有缓存清除掉（并没有移除保存内存引用！）
	 */
	public void cleanAllDiskCaches() {
		if(mDiskCache != null) {
		
			mDiskCache.clearCache();
		}
	}
	
	/**
	 * 清除掉第二缓存引用
	 */
	public void cleanSoftMemoryCache() {
		if(mMemoryCache != null) {
			mMemoryCache.cleanSoftMemroyCache();
		}
	}
	
	/**
	 * 清除掉第一缓存引用
	 */
	public void cleanHardMemoryCache() {
		if(mMemoryCache != null) {
			mMemoryCache.cleanHardMemroyCache();
		}
	}
	
	/**
	 * 清除所有内存缓存
	 */
	public void cleanAllMemoryCache() {
		if(mMemoryCache != null) {
			mMemoryCache.cleanAllMemoryCache();
		}
	}
	
	public static class ImageCacheParams {

		/** The mem cache size. */
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

		/** The disk cache size. */
		public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

		/** The compress format. */
		public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;

		/** The compress quality. */
		public int compressQuality = DEFAULT_COMPRESS_QUALITY;

		/** The memory cache enabled. */
		public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;

		/** The disk cache enabled. */
		public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
		
		/** The Constant DEFAULT_CLEAR_DISK_CACHE_ON_START. */
		public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

	}
}
