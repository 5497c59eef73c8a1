package tv.pps.tpad.imagelogic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import tv.pps.modules.Log;

/**
 * Image辅助图片资源获取类
 */
public class ImageResizer extends ImageWorker
{

	/**
	 * 默认的图片宽，长度
	 */
	protected int mImageWidth = 0;
	protected int mImageHeight = 0;

	/**
	 * 初始化一个支持指定图片
	 * 
	 * @param context
	 * @param imageWidth
	 * @param imageHeight
	 */
	public ImageResizer(Context context, int imageWidth, int imageHeight)
	{
		super(context);
		setImageSize(imageWidth, imageHeight);
	}

	public ImageResizer(Context context, int imageResId, int imageWidth,
			int imageHeight)
	{
		super(context, imageResId);
		setImageSize(imageWidth, imageHeight);
	}

	/**
	 * 设置进行压缩的图片宽，长度
	 * 
	 * @param width
	 * @param height
	 */
	public void setImageSize(int width, int height)
	{
		mImageWidth = width;
		mImageHeight = height;
	}

	/**
	 * 从文件获取图片
	 * 
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public synchronized static Bitmap decodeSampledBitmapFromFile(
			String filePath, int reqWidth, int reqHeight)
	{

		// Static synchronized, so both decode methods share one class-wide lock and only one
		// decode runs at a time across all instances.
		Bitmap bitmap = null;
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels; the
			// sample size is computed from them before the real decode.
			options.inJustDecodeBounds = true;
			// RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			BitmapFactory.decodeFile(filePath, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight, true);

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filePath, options);

			if (bitmap == null)
			{
				Log.w("imagelogic", "bitmap create failed");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.w("imagelogic", "bitmap Exception");
			bitmap = null;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			Log.w("imagelogic", "bitamp OutOfMemeory");
			// Out-of-memory is caught so a too-large image yields null instead of crashing the
			// caller.
			System.gc();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * 通过文件输入流获取图片
	 * 
	 * @param is
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public synchronized static Bitmap decodeSampledBitmapFromInputstream(
			InputStream is, int reqWidth, int reqHeight)
	{

		Bitmap bitmap = null;
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			byte[] data = out.toByteArray();

			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight, true);

			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			if (bitmap == null)
			{
				Log.w("imagelogic", "bitmap create failed");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.w("imagelogic", "bitmap Exception");
			bitmap = null;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			Log.w("imagelogic", "bitamp OutOfMemeory");
			System.gc();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * 计算图片采样率
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @param strictInSampleSize
	 *            是否严格按情况修改图片的像素大小
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, boolean strictInSampleSize)
	{
		// With no requested size, or bounds that could not be read, the image is decoded at full
		// size.
		if (reqWidth <= 0 && reqHeight <= 0)
			return 1;
		else if (options.outWidth <= 0 || options.outHeight <= 0)
			return 1;

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		Log.d("imagelogic", "默认宽：" + width + ",默认高：" + height);
		Log.d("imagelogic", "压缩宽：" + reqWidth + ",压缩高：" + reqHeight);

		int inSampleSize = 1;

		// A non-positive side is derived from the image's aspect ratio: a 1000x500 image with
		// reqHeight 100 gets reqWidth 200.
		if (reqWidth <= 0)
		{
			reqWidth = Math.round(((float) width / (float) height) * reqHeight);
		}
		else if (reqHeight <= 0)
		{
			reqHeight = Math.round(((float) height / (float) width) * reqWidth);
		}

		// Images no larger than the request keep a sample size of 1.
		if (height > reqHeight || width > reqWidth)
		{

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height)
			{
				// width比height长,采用最小等比缩放法
				if (strictInSampleSize)
					inSampleSize = Math.round((float) height
							/ (float) reqHeight);
				else
					inSampleSize = height / reqHeight;
			}
			else
			{
				// height不小于width,采用最小等比缩放法
				if (strictInSampleSize)
					inSampleSize = Math
							.round((float) width / (float) reqWidth);
				else
					inSampleSize = width / reqWidth;
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			if (strictInSampleSize)
			{
				final float totalPixels = width * height;

				// Anything more than 2x the requested pixels we'll sample down
				// further
				final float totalReqPixelsCap = reqWidth * reqHeight * 2;

				// Keeps raising the sample size until the decoded pixel count is at most twice the
				// request. Example: 1600x900 to 400x300 starts at round(900/300) = 3; 1,440,000 /
				// 9 = 160,000 is under the 240,000 cap, so 3 stays.
				while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
				{
					inSampleSize++;
				}
				if (inSampleSize < 0)
					inSampleSize = 1;
			}
		}

		Log.i("imagelogic", "图片采样率:" + inSampleSize);

		return inSampleSize;
	}

	/**
	 * The base versions fetch nothing; ImageFetcher overrides these.
	 */
	@Override
	protected Bitmap processBitmap2Internet(Object data)
	{
		return null;
	}

	@Override
	protected Bitmap processBitmap2File(Object data)
	{
		return null;
	}

	@Override
	protected boolean processADImage(Object data)
	{
		return false;
	}

	@Override
	protected boolean processADPosterImage(Object data)
	{
		return false;
	}
}
