/*
 * Keeps bitmaps in a byte-limited LruCache; entries it evicts move to a 40-entry soft-reference
 * map, and get promotes a surviving soft entry back into the LruCache.
 */
package tv.pps.tpad.imagelogic;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * 两级内存图片缓存: 第一级按字节数限制的LruCache(强引用)，
 * 从第一级移出的图片进入第二级(软引用)，内存紧张时由系统回收。
 */
public class MemoryLruImageCache {

	private static final int SOFT_CACHE_CAPACITY = 40;

	private final LruCache<String, Bitmap> mHardCache;
	private final LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache =
			new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<String, SoftReference<Bitmap>> eldest) {
			return size() > SOFT_CACHE_CAPACITY;
		}
	};

	public MemoryLruImageCache(int maxByteSize) {
		mHardCache = new LruCache<String, Bitmap>(maxByteSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts 40000 toward
				// maxByteSize.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// Only evictions move to the soft map; replacing a key with put does not.
				if (evicted) {
					synchronized (mSoftCache) {
						mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			}
		};
	}

	public void put(String key, Bitmap bitmap) {
		mHardCache.put(key, bitmap);
	}

	public Bitmap get(String key) {
		Bitmap bitmap = mHardCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		synchronized (mSoftCache) {
			SoftReference<Bitmap> ref = mSoftCache.remove(key);
			if (ref != null) {
				bitmap = ref.get();
				if (bitmap != null) {
					// 重新放入第一级缓存
					mHardCache.put(key, bitmap);
				}
			}
		}
		return bitmap;
	}

	public void cleanSoftMemroyCache() {
		synchronized (mSoftCache) {
			mSoftCache.clear();
		}
	}

	public void cleanHardMemroyCache() {
		mHardCache.evictAll();
	}

	public void cleanAllMemoryCache() {
		// evictAll reports every entry as evicted, so the hard entries first land in the soft map
		// and must be cleared after it.
		cleanHardMemroyCache();
		cleanSoftMemroyCache();
	}
}
