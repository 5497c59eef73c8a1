package tv.pps.modules.imagelogic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.common.ImageDecoder;
import tv.pps.modules.imagelogic.common.ImageMsgStore;
import tv.pps.modules.imagelogic.utils.ImageUtils;

/**
 * 图片加载: loads network images into ImageViews off the main thread, through a memory cache shared
 * by every instance and the disk cache of ImageUtils (one file per url). Also downloads banner ad
 * images and start posters into the disk cache without showing them; WelcomeActivity later finds
 * a poster there with ImageUtils.getDiskCacheExistedFilePath.
 * 
 * Each screen makes its own instance with create() and pauses it with its own lifecycle: pause()
 * drops the loads still waiting, resume() lets new ones run, and pauseWork(true) holds loads back
 * (while a list flings) until pauseWork(false).
 */
public class ImageLogic {

	private static final String TAG = "imagelogic";

	/**
	 * Both timeouts are in milliseconds: 30000 is 30 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;
	private static final int SOCKET_TIMEOUT = 30000;
	private static final int LOAD_THREADS = 3;

	private static final String SEPARATOR = "$$$$";

	/**
	 * 图片下载回调 of downloadAdImage: one call per image with its index in the list, then
	 * imageDownloadAllOk once every image has been tried, whether or not each one succeeded.
	 */
	public interface ImageDownloadFinish {
		public void imageDownloadAllOk();

		public void imageDownloadOk(int position);

		public void imageDownloadError(int position);
	}

	/**
	 * Lets a caller change the loaded bitmap before it is shown (creatBitmap, whose result is shown
	 * instead), then tells whether an image was shown.
	 */
	public interface BitmapFinishCallback {
		public Bitmap creatBitmap(Bitmap bitmap);

		public void showSuccess();

		public void showError();
	}

	/**
	 * 开机海报下载回调: called once for each poster whose image is in the disk cache after
	 * downloadPosterImage.
	 */
	public interface AdPosterDownloadFinish {
		public void imageDownloadDelivery(String id, String url, String link);
	}

	private static LruCache<String, Bitmap> memoryCache;
	private static ExecutorService executor;
	private static Handler mainHandler;
	/**
	 * The url each view was last asked to show, so a load that finishes after its (recycled) view
	 * has been given another url is not shown there.
	 */
	private static final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	private Context mContext;
	private volatile boolean exitTasksEarly = false;
	private boolean pauseWork = false;
	private final Object pauseWorkLock = new Object();

	public static ImageLogic create(Context context) {
		return new ImageLogic(context);
	}

	private ImageLogic(Context context) {
		Context appContext = context.getApplicationContext();
		mContext = (appContext != null) ? appContext : context;
		initShared();
	}

	/**
	 * The memory cache gets an eighth of the heap the VM allows, counted in bytes.
	 */
	private static synchronized void initShared() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		if (memoryCache == null) {
			int cacheSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
			memoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
		if (executor == null) {
			executor = Executors.newFixedThreadPool(LOAD_THREADS, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLogic");
					t.setDaemon(true);
					t.setPriority(Thread.NORM_PRIORITY - 1);
					return t;
				}
			});
		}
	}

	/*
	 * ***************************** 图片显示 *****************************
	 */

	public void display(ImageView imageView, String url) {
		display(imageView, url, 0, null);
	}

	public void display(ImageView imageView, String url, int defaultResId) {
		display(imageView, url, defaultResId, null);
	}

	/**
	 * Shows the image of url in the view: at once from the memory cache, otherwise the default
	 * drawable (0 for none) until the load finishes. A null or empty url shows the default and
	 * reports showError. May be called from any thread; the view is only touched on the main
	 * thread.
	 */
	public void display(final ImageView imageView, final String url, final int defaultResId,
			final BitmapFinishCallback callback) {
		if (imageView == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					display(imageView, url, defaultResId, callback);
				}
			});
			return;
		}
		synchronized (viewUrls) {
			viewUrls.put(imageView, url);
		}
		if (url == null || url.equals("")) {
			if (defaultResId != 0) {
				imageView.setImageResource(defaultResId);
			}
			if (callback != null) {
				callback.showError();
			}
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			showBitmap(imageView, bitmap, callback);
			return;
		}
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		if (exitTasksEarly) {
			return;
		}
		final int[] size = getRequestSize(imageView);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				loadIntoView(imageView, url, size[0], size[1], callback);
			}
		});
	}

	private void loadIntoView(final ImageView imageView, final String url, int reqWidth,
			int reqHeight, final BitmapFinishCallback callback) {
		waitIfPaused();
		if (exitTasksEarly || !isWanted(imageView, url)) {
			return;
		}
		Bitmap bitmap = null;
		String path = getImageFile(url);
		if (path != null) {
			bitmap = ImageDecoder.decodeSampledBitmapFromFile(path, reqWidth, reqHeight);
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		} else {
			PpsLog.debug(TAG, "图片获取失败:" + url);
		}
		final Bitmap result = bitmap;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isWanted(imageView, url)) {
					return;
				}
				if (result != null) {
					showBitmap(imageView, result, callback);
				} else if (callback != null) {
					callback.showError();
				}
			}
		});
	}

	private void showBitmap(ImageView imageView, Bitmap bitmap, BitmapFinishCallback callback) {
		Bitmap shown = bitmap;
		if (callback != null) {
			shown = callback.creatBitmap(bitmap);
		}
		if (shown != null) {
			imageView.setImageBitmap(shown);
			if (callback != null) {
				callback.showSuccess();
			}
		} else if (callback != null) {
			callback.showError();
		}
	}

	private static boolean isWanted(ImageView imageView, String url) {
		synchronized (viewUrls) {
			return url.equals(viewUrls.get(imageView));
		}
	}

	/**
	 * The view's laid-out or declared size, else the screen size, so a picture is never decoded
	 * larger than it can be shown.
	 */
	private int[] getRequestSize(ImageView imageView) {
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (width <= 0 && params != null) {
			width = params.width;
		}
		if (height <= 0 && params != null) {
			height = params.height;
		}
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		if (width <= 0) {
			width = metrics.widthPixels;
		}
		if (height <= 0) {
			height = metrics.heightPixels;
		}
		return new int[] { width, height };
	}

	/*
	 * ***************************** 暂停与恢复 *****************************
	 */

	/**
	 * Loads not started yet are dropped, and new ones are not started, until resume().
	 */
	public void pause() {
		exitTasksEarly = true;
		pauseWork(false);
	}

	public void resume() {
		exitTasksEarly = false;
	}

	/**
	 * true holds back loads that have not started decoding; false lets them go on.
	 */
	public void pauseWork(boolean pause) {
		synchronized (pauseWorkLock) {
			pauseWork = pause;
			if (!pause) {
				pauseWorkLock.notifyAll();
			}
		}
	}

	private void waitIfPaused() {
		synchronized (pauseWorkLock) {
			while (pauseWork && !exitTasksEarly) {
				try {
					pauseWorkLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/*
	 * ***************************** 广告与海报下载 *****************************
	 */

	/**
	 * Downloads the ad images into the disk cache one after another, off the main thread. The
	 * listener hears on the main thread about each image by its index and then imageDownloadAllOk.
	 */
	public void downloadAdImage(final ArrayList<String> urls, final ImageDownloadFinish listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (urls != null) {
					for (int i = 0; i < urls.size(); i++) {
						final int position = i;
						final boolean ok = getImageFile(urls.get(i)) != null;
						PpsLog.debug(TAG, "广告图片下载" + (ok ? "成功:" : "失败:") + urls.get(i));
						if (listener != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (ok) {
										listener.imageDownloadOk(position);
									} else {
										listener.imageDownloadError(position);
									}
								}
							});
						}
					}
				}
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.imageDownloadAllOk();
						}
					});
				}
			}
		});
	}

	/**
	 * Downloads the start posters into the disk cache off the main thread. The lists run in
	 * parallel, entry i of each belonging to poster i. Every poster whose image is then in the
	 * cache is reported through the callback on the main thread, and only those are stored in
	 * ImageMsgStore for WelcomeActivity, joined with "$$$$": urls as POSTER_URL, links as
	 * POSTER_POST_URL, titles as POSTER_NAME and the show times (synopsis, in seconds) as
	 * POSTER_SHOW_TIME. A missing entry is stored as "".
	 */
	public void downloadPosterImage(final ArrayList<String> urls, final ArrayList<String> links,
			final ArrayList<String> ids, final ArrayList<String> titles,
			final ArrayList<String> synopsis, final AdPosterDownloadFinish callback) {
		if (urls == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder showUrls = new StringBuilder();
				StringBuilder postUrls = new StringBuilder();
				StringBuilder names = new StringBuilder();
				StringBuilder showTimes = new StringBuilder();
				int count = 0;
				for (int i = 0; i < urls.size(); i++) {
					final String url = urls.get(i);
					if (getImageFile(url) == null) {
						PpsLog.debug(TAG, "开机海报下载失败:" + url);
						continue;
					}
					PpsLog.debug(TAG, "开机海报下载成功:" + url);
					final String id = entry(ids, i);
					final String link = entry(links, i);
					if (count > 0) {
						showUrls.append(SEPARATOR);
						postUrls.append(SEPARATOR);
						names.append(SEPARATOR);
						showTimes.append(SEPARATOR);
					}
					showUrls.append(url);
					postUrls.append(link);
					names.append(entry(titles, i));
					showTimes.append(entry(synopsis, i));
					count++;
					if (callback != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.imageDownloadDelivery(id, url, link);
							}
						});
					}
				}
				ImageMsgStore store = ImageMsgStore.getInstance(mContext);
				if (count > 0) {
					store.putStringValue(ImageMsgStore.POSTER_URL, showUrls.toString());
					store.putStringValue(ImageMsgStore.POSTER_POST_URL, postUrls.toString());
					store.putStringValue(ImageMsgStore.POSTER_NAME, names.toString());
					store.putStringValue(ImageMsgStore.POSTER_SHOW_TIME, showTimes.toString());
				} else {
					store.remove(ImageMsgStore.POSTER_URL);
					store.remove(ImageMsgStore.POSTER_POST_URL);
					store.remove(ImageMsgStore.POSTER_NAME);
					store.remove(ImageMsgStore.POSTER_SHOW_TIME);
				}
			}
		});
	}

	private static String entry(ArrayList<String> list, int index) {
		if (list == null || index >= list.size() || list.get(index) == null) {
			return "";
		}
		return list.get(index);
	}

	/*
	 * ***************************** 磁盘缓存 *****************************
	 */

	/**
	 * Deletes every file of the image disk cache. Runs on the calling thread.
	 */
	public void clearAllDiskCaches() {
		File[] files = ImageUtils.getDiskCacheDir(mContext).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * The local file of the url: a network image is taken from the disk cache, downloaded there
	 * first if missing; anything else is taken as a file path. Null when there is no such file.
	 */
	private String getImageFile(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
			return new File(path).exists() ? path : null;
		}
		String path = ImageUtils.getDiskCacheExistedFilePath(mContext, url);
		if (path != null) {
			return path;
		}
		return downloadToDiskCache(url);
	}

	/**
	 * Writes the body of a 200 answer to a temporary file in the cache directory and renames it to
	 * the url's cache file, so a broken download never looks cached.
	 */
	private String downloadToDiskCache(String url) {
		String path = ImageUtils.getDiskCacheFilePath(mContext, url);
		File target = new File(path);
		File temp = null;
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SOCKET_TIMEOUT);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				PpsLog.debug(TAG, "网络获取图片信息失败:" + code + " " + url);
				return null;
			}
			temp = File.createTempFile("download_", ".tmp", target.getParentFile());
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			out = null;
			if (target.exists() || temp.renameTo(target)) {
				return path;
			}
			return null;
		} catch (Exception e) {
			PpsLog.debug(TAG, "网络获取图片信息失败:" + url + " " + e);
			return null;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (temp != null && temp.exists()) {
				temp.delete();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
