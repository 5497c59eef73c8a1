package tv.pps.modules.imagelogic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where ImageLogic keeps its files: one directory, &lt;sd&gt;/.pps/image_cache/ when external storage
 * is mounted and &lt;app cache&gt;/.pps/image_cache/ otherwise, one file per image url named after the
 * md5 of the url.
 */
public class ImageUtils {

	private static final String CACHE_DIR_NAME = "image_cache";
	private static final String CACHE_FILE_PREFIX = "cache_image_";

	/**
	 * The folders are made one level at a time; their creation is not checked here.
	 */
	public static File getDiskCacheDir(Context context) {
		String basePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			basePath = Environment.getExternalStorageDirectory().getPath() + "/.pps/";
		} else {
			basePath = context.getCacheDir().getPath() + "/.pps/";
		}
		File cacheDir = new File(basePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		cacheDir = new File(basePath + CACHE_DIR_NAME + "/");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		return cacheDir;
	}

	/**
	 * The path the url's image has (or will have) in the disk cache, whether or not it is there.
	 * Null for a null or empty url.
	 */
	public static String getDiskCacheFilePath(Context context, String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		return getDiskCacheDir(context).getPath() + File.separator + CACHE_FILE_PREFIX + hashKey(url);
	}

	/**
	 * The url's file in the disk cache, or null when it has not been downloaded.
	 */
	public static String getDiskCacheExistedFilePath(Context context, String url) {
		String path = getDiskCacheFilePath(context, url);
		if (path != null && new File(path).exists()) {
			return path;
		}
		return null;
	}

	/**
	 * A copy of the bitmap with its corners rounded to the given radius in pixels; the corners are
	 * transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Lower-case hex md5 of the url; falls back to the url's hash code if md5 is unavailable.
	 */
	private static String hashKey(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
