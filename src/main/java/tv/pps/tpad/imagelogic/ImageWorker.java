/*
 * Gets a bitmap for a URL from the shared ImageCache's memory, else from its disk-cache file, else
 * from the network, and shows it in an ImageView. loadImage answers from memory on the calling
 * thread and otherwise shows a placeholder and starts a BitmapWorkerTask. The task reads the disk
 * file through processBitmap2File, falls back to processBitmap2Internet, stores the result in
 * memory and, back on the UI thread, shows it only if the view still carries the same URL tag.
 */
package tv.pps.tpad.imagelogic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import tv.pps.modules.Log;

/**
 * 图片加载基类: 内存缓存 -> 磁盘缓存文件 -> 网络，在后台线程中取得图片后显示到ImageView上。
 * 子类(ImageResizer/ImageFetcher)负责具体的解码和下载。
 */
public abstract class ImageWorker {

	protected Context mContext;
	/** 是否广告图片，决定磁盘缓存文件的前缀 */
	protected boolean mIsAdImage = false;
	/**
	 * Null when the one-argument constructor is used, so the placeholder then clears the view.
	 */
	private Bitmap mLoadingBitmap;
	private ImageCache mImageCache;
	private boolean mExitTasksEarly = false;

	protected ImageWorker(Context context) {
		mContext = context;
		mImageCache = ImageCache.findOrCreateCache(context);
	}

	protected ImageWorker(Context context, int imageResId) {
		this(context);
		mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
	}

	/**
	 * 加载图片到imageView，loadingBitmap为加载过程中显示的图片，为null时使用默认图片
	 */
	public void loadImage(String url, ImageView imageView, Bitmap loadingBitmap) {
		if (imageView == null) {
			return;
		}
		Bitmap placeholder = loadingBitmap != null ? loadingBitmap : mLoadingBitmap;
		// The tag is set before any early return so that a task started for an earlier URL on a
		// reused view sees a different tag and drops its bitmap.
		imageView.setTag(url);
		if (url == null || url.equals("")) {
			imageView.setImageBitmap(placeholder);
			return;
		}
		Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(placeholder);
		new BitmapWorkerTask(imageView).execute(url);
	}

	/**
	 * 为true时未完成的加载任务不再显示结果(页面不可见时)
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	protected abstract Bitmap processBitmap2Internet(Object data);

	protected abstract Bitmap processBitmap2File(Object data);

	protected abstract boolean processADImage(Object data);

	protected abstract boolean processADPosterImage(Object data);

	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String url;

		BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			// Checked again in onPostExecute, because the flag may change while the task runs.
			if (mExitTasksEarly || isCancelled()) {
				return null;
			}
			Bitmap bitmap = null;
			String filePath = mImageCache != null ? mImageCache.getFilePathFromDiskCache(url, mIsAdImage) : null;
			if (filePath != null) {
				bitmap = processBitmap2File(filePath);
			}
			if (bitmap == null) {
				bitmap = processBitmap2Internet(url);
			}
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToMemCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap, when both the file and the network gave nothing, leaves the
			// placeholder in place.
			if (mExitTasksEarly || bitmap == null) {
				return;
			}
			ImageView imageView = imageViewReference.get();
			// 列表复用的ImageView已换成别的地址时不再显示
			if (imageView != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			} else {
				Log.d("imagelogic", "图片对应的视图已变化:" + url);
			}
		}
	}
}
