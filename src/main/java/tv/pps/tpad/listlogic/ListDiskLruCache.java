/*
 * Stores downloaded list data as files named from a hash of the key, and keeps an access-ordered
 * map from key to file path so the least recently used files can be evicted. The limits are 30
 * entries and a byte size given at open time, tracked in cacheSize and cacheByteSize, which put,
 * deleteFile and clearCache update. Reads fall back to deriving the path from the key, so files
 * already on disk are found and recorded even when the map has no entry. The map-changing paths in
 * put, get and clearCache synchronize on the map itself.
 */
package tv.pps.tpad.listlogic;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.pps.modules.Log;
import tv.pps.tpad.util.FileUtils;
import tv.pps.tpad.util.StringUtils;

public class ListDiskLruCache {
	private static final String CACHE_FILENAME_PREFIX = "cache_list_";
	private static final int MAX_REMOVALS = 4;
	private static final int INITIAL_CAPACITY = 16;
	private static final float LOAD_FACTOR = 0.75f;
	private int cacheSize = 0;// 当前map中的文件数量
	private int cacheByteSize = 0;
	private final File mFileDir;
	private final int maxCacheItemSize = 30;
	private long maxCacheByteSize = 1024 * 1024 * 5; // 5 MB
	/**
	 * The third constructor argument true makes iteration follow access order, so the first entry
	 * is the one read or written longest ago; flushCache relies on that to pick its victim.
	 */
	private final Map<String, String> mLinkedHashMap = Collections
			.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY,
					LOAD_FACTOR, true));
	private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(CACHE_FILENAME_PREFIX);
		}
	};

	private ListDiskLruCache(File cacheDir, long maxByteSize) {
		mFileDir = cacheDir;
		maxCacheByteSize = maxByteSize;
	}

	public static ListDiskLruCache openCache(Context context, File cacheDir,
			long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		// Returns null unless the path is a writable directory with more usable space than
		// maxByteSize; mkdir creates only the last path level.
		if (cacheDir.isDirectory() && cacheDir.canWrite()
				&& ListHelp.getUsableSpace(cacheDir) > maxByteSize) {
			return new ListDiskLruCache(cacheDir, maxByteSize);
		}
		return null;
	}

	/**
	 * 将输入流存储为文件并在map里增加一条记录，key表示地址
	 * 
	 * @param key
	 * @param inputStream
	 * @param fileSize
	 */
	public InputStream put(String key, InputStream inputStream, long fileSize) {
		InputStream returnInputstream = null;
		synchronized (mLinkedHashMap) {
			if (mLinkedHashMap.get(key) != null) {// 检查map里是否有此地址的文件记录
				String filePath = mLinkedHashMap.get(key);// 找到文件记录地址后删除对应文件
				File file = new File(filePath);
				// The old length is read before deleting, so cacheByteSize drops only when the
				// delete succeeds; the stale map entry stays until the containsKey and deleteFile
				// pass in writeInputstreamToFile removes it.
				long oldLength = file.length();
				if (!file.delete()) {
					Log.e("listlogic", "map有记录，删除文件失败");
				} else {
					cacheByteSize -= oldLength;
				}
			}
			if (ListHelp.isMemoryAvailable(fileSize)) {// 检查SD卡是否可用
				String path = createFilePath(mFileDir, key);
				if (path != null && !(path.equals(""))) {
					returnInputstream = writeInputstreamToFile(
							inputStream, path, key);
					if (returnInputstream != null) {
						Log.d("listlogic", "map没有记录，列表文件存储成功");
						put(key, path);
					} else {
						Log.e("listlogic", "map没有记录，列表文件存储失败");
					}
				}
				// When the space check passes, the result is the stream reopened from the stored
				// file, or null if storing failed; when it fails, the caller gets back the
				// original unread stream.
				inputStream = returnInputstream;
			}
		}
		return inputStream;
	}

	/**
	 * 往map里增加一个元素，并检查容量大小小于maxCacheSize
	 * 
	 * @param key
	 * @param value
	 */
	private void put(String key, String value) {
		mLinkedHashMap.put(key, value);
		cacheSize = mLinkedHashMap.size();
		cacheByteSize += new File(value).length();// 当大小大于最大值时自动清除
		flushCache();
	}

	/**
	 * 清除缓存
	 */
	private void flushCache() {
		Map.Entry<String, String> eldestEntry;
		File eldestFile;
		long eldestFileSize;
		int count = 0;
		while (count < MAX_REMOVALS
				&& (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)) {
			eldestEntry = mLinkedHashMap.entrySet().iterator().next();
			eldestFile = new File(eldestEntry.getValue());
			eldestFileSize = eldestFile.length();
			mLinkedHashMap.remove(eldestEntry.getKey());
			if (!eldestFile.delete()) {
				Log.e("listlogic", "刷新磁盘缓存，删除文件失败");
			}
			cacheSize = mLinkedHashMap.size();
			cacheByteSize -= eldestFileSize;
			count++;
		}
	}

	/**
	 * 通过地址可以从本地map或者文件夹中找到文件
	 * 
	 * @param key
	 * @return
	 */
	public InputStream get(String key) {
		synchronized (mLinkedHashMap) {
			String filePath = null;
			File file = null;
			filePath = mLinkedHashMap.get(key);
			if (filePath != null) {//检测本地记录是否有文件记录
				try {
					file = new File(filePath);
					InputStream inputStream = new FileInputStream(file);
					return inputStream;
				} catch (FileNotFoundException e) {
					Log.e("listlogic", "map有文件记录，列表文件找不到");
					e.printStackTrace();
				}
			} else {
				// On a miss, the derived path is recorded before the file is opened if a file exists
				// there, so files left in the directory are picked up again. The entry stays even if
				// opening then fails.
				String path = createFilePath(mFileDir, key);
				if (path == null) {//是否能生成路径
					return null;
				}
				file = new File(path);
				if (file.exists()) {
					put(key, path);
				}
				try {
					InputStream inputStream = new FileInputStream(file);
					return inputStream;
				} catch (FileNotFoundException e) {
					Log.e("listlogic", "map没有记录，列表文件找不到");
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * True when the map has the key or when the derived file exists on disk; unlike get, it does
	 * not add a map entry.
	 */
	public boolean containsKey(String key) {
		if (!mLinkedHashMap.containsKey(key)) {
			String path = createFilePath(mFileDir, key);
			if (path != null && new File(path).exists()) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	public void deleteFile(String key) {
		String pathName;
		File file;
		if (mLinkedHashMap.containsKey(key)) {
			pathName = mLinkedHashMap.get(key);
			file = new File(pathName);
			long fileLength = file.length();
			if (!file.delete()) {
				Log.e("listlogic", "删除文件列表发生异常");
			}
			mLinkedHashMap.remove(key);
			cacheSize = mLinkedHashMap.size();
			cacheByteSize -= fileLength;
		} else {
			pathName = createFilePath(mFileDir, key);
			file = new File(pathName);
			if (!file.delete()) {
				Log.e("listlogic", "删除文件列表发生异常");
			}
		}
	}

	/**
	 * 清空map和缓存文件夹的内容
	 */
	public void clearCache() {
		clearCache(mFileDir);
		synchronized (mLinkedHashMap) {
			mLinkedHashMap.clear();
			cacheByteSize = 0;
			cacheSize = 0;
		}
	}

	private void clearCache(File cacheDir) {
		// Only files carrying the cache prefix are deleted, so other files sharing the directory
		// are left in place.
		File[] files = cacheDir.listFiles(cacheFileFilter);
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (!files[i].delete()) {
				Log.e("listlogic", "清空文件列表失败");
			} else {
				Log.d("listlogic", "清空文件列表成功");
			}
		}
	}

	public int getCacheSize() {
		return getCacheSize(mFileDir);
	}

	/**
	 * Counts prefixed files on disk, not map entries, so it can differ from cacheSize when files
	 * were left by an earlier instance.
	 */
	private int getCacheSize(File cacheDir) {
		File[] files = cacheDir.listFiles(cacheFileFilter);
		return files != null ? files.length : 0;
	}

	public String createFilePath(File cacheDir, String key) {
		// Null or empty keys give null; otherwise the path is the directory, a separator, the
		// prefix and the hash of the key.
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return cacheDir.getAbsolutePath() + File.separator
				+ CACHE_FILENAME_PREFIX + StringUtils.md5(key);
	}

	public String createFilePath(String key) {
		return createFilePath(mFileDir, key);
	}

	private InputStream writeInputstreamToFile(InputStream inputStream,
			String filePath, String key) {
		if (containsKey(key)) {
			deleteFile(key);
		}
		int result = FileUtils.saveStreamToFile(inputStream, filePath);
		File listFile = new File(filePath);
		// A result of -1 removes any partial file; only 0 reopens the file for reading, and any
		// other value returns null.
		if (result == -1) {// 存储失败时删除该列表文件
			if (listFile.exists()) {
				listFile.delete();
			}
		} else if (result == 0) {
			// 从文件中获取inputstream
			try {
				return new FileInputStream(listFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
