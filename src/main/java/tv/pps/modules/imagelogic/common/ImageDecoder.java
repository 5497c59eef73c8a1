package tv.pps.modules.imagelogic.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import tv.pps.modules.PpsLog;

/**
 * Decodes image files scaled down by a power of two, so a large picture is never decoded at full
 * size when a smaller one is shown.
 */
public class ImageDecoder {

	/**
	 * Returns null for a null path, a missing file or one that does not decode. A requested size of
	 * 0 or less in either direction decodes at full size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
		if (filePath == null || !new File(filePath).exists()) {
			return null;
		}
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {
			PpsLog.error("imagelogic", "图片解码内存不足:" + filePath);
		} catch (Exception e) {
			PpsLog.error("imagelogic", "图片解码失败:" + filePath);
		}
		return null;
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size: a 1600x1200
	 * picture asked for at 400x300 gives 4.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
