/*
 * Loads images for the worker base class from the network, from local files or into an ad-image
 * cache, decoding them scaled to the size kept in mImageWidth and mImageHeight. The overridden
 * process hooks are the entry points. A network load goes through getBitmap2Internet, which opens
 * a 10 MB disk cache, downloads into it via downloadBitmap and decodes the saved file; when the
 * cache cannot be opened, it decodes straight from an HTTP stream instead. The ad hooks use the
 * same download step but only report whether a file ended up in the cache. Before each network or
 * ad call, the inherited mIsAdImage is copied into isAdImage and passed to the cache's path and
 * lookup calls.
 */
package tv.pps.tpad.imagelogic;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import tv.pps.modules.Log;
import tv.pps.tpad.util.FileUtils;
import tv.pps.tpad.util.HttpUtil;

/**
 * 网络图片获取类
 */
public class ImageFetcher extends ImageResizer
{

	private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
	/**
	 * Timeouts are in milliseconds (30 seconds). Both are applied to every DefaultHttpClient that
	 * downloadBitmap creates.
	 */
	private static final int SOCKET_TIMEOUT = 30000;
	private static final int CONNECTION_TIMEOUT = 30000;
	/**
	 * Set only once, by init during construction, so it reflects connectivity when the fetcher was
	 * built, not at fetch time.
	 */
	private boolean networkState = true;// 网络是否正常
	// 表明是否是广告图片
	private boolean isAdImage = false;

	/**
	 * 初始化一个网络图片的获取类，长和宽采用默认的大小
	 * 
	 * @param context
	 * @param imageWidth
	 * @param imageHeight
	 */
	public ImageFetcher(Context context, int imageWidth, int imageHeight)
	{
		super(context, imageWidth, imageHeight);
		init(context);
	}

	/**
	 * 初始化一个网络图片的获取类
	 * 
	 * @param context
	 * @param imageWidth
	 * @param imageHeight
	 * @param imageResId
	 */
	public ImageFetcher(Context context, int imageWidth, int imageHeight, int imageResId)
	{
		super(context, imageResId, imageWidth, imageHeight);
		init(context);
	}

	public boolean isNetworkState()
	{
		return networkState;
	}

	private void init(Context context)
	{
		networkState = checkConnectionOk(context);
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkConnectionOk(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active; a network that is still
		// connecting already counts as available.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
			return true;
		return false;
	}

	/**
	 * 从网络获取图片
	 * 
	 * @param url
	 * @param isAdImage
	 *            是否广告图片 是：true 否：false
	 * 
	 * @return
	 */
	private Bitmap getBitmap2Internet(String url, boolean isAdImage)
	{
		Bitmap bitmap = null;
		// 获取图片缓存地址
		File cacheDirectory = DiskLruImageCache.getDiskCacheDir(mContext);
		// The cache is reopened on every call. A null result is treated as lack of disk space,
		// which switches to decoding straight from the stream.
		DiskLruImageCache diskCache = DiskLruImageCache.openCache(mContext,
				cacheDirectory, 10 * 1024 * 1024);

		if (diskCache != null)
		{
			Log.d("imagelogic", "磁盘空间足够");
			// 下载图片
			File bitmapFile = downloadBitmap(diskCache, url, isAdImage);
			// A null file means the download or save failed, so the method returns null.
			if (bitmapFile != null)
				bitmap = decodeSampledBitmapFromFile(bitmapFile.getPath(),
						mImageWidth, mImageHeight);

			return bitmap;
		}
		else
		{
			Log.d("imagelogic", "磁盘空间不足");
			// 磁盘空间不足,处理直接获取。
			InputStream inputStream = HttpUtil.openStream(url);
			// openStream yielding null is the only failure sign on this path; decode errors
			// surface as a null bitmap from the decoder.
			if (inputStream != null)
			{
				Log.d("imagelogic", "网络获取图片信息成功" + url);
				bitmap = decodeSampledBitmapFromInputstream(inputStream,
						mImageWidth, mImageHeight);
			}
			else
			{
				Log.d("imagelogic", "网络获取图片信息失败" + url);
			}
			return bitmap;
		}
	}

	/**
	 * 从文件获取图片
	 * 
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	private Bitmap getBitmap2File(Object filePath)
	{
		Bitmap bitmap = null;

		// String.valueOf lets any object carrying a path be passed; only null is rejected here.
		if (filePath != null)
		{
			Log.i("imagelogic", "图片文件存储地址存在");
			bitmap = decodeSampledBitmapFromFile(String.valueOf(filePath),
					mImageWidth, mImageHeight);
		}
		else
		{
			Log.d("imagelogic", "图片文件存储地址不存在");
		}

		return bitmap;
	}

	/**
	 * 获取广告图片 ——无需转换为bitmap
	 * 
	 * @param url
	 * 
	 *            图片地址
	 * @param isAdImage
	 *            是否广告图片 是：true 否：false
	 * 
	 * @return
	 */
	private boolean getAdBitmap(String url, boolean isAdImage)
	{
		// 获取图片缓存地址
		File cacheDirectory = DiskLruImageCache.getDiskCacheDir(mContext);
		DiskLruImageCache diskCache = DiskLruImageCache.openCache(mContext,
				cacheDirectory, 10 * 1024 * 1024);

		if (diskCache != null)
		{
			Log.d("imagelogic", "磁盘空间足够，可以存储广告图片");
			// 下载图片
			File bitmapFile = downloadBitmap(diskCache, url, isAdImage);
			// True whether the file was just downloaded or was already cached, because
			// downloadBitmap returns the existing file on a cache hit.
			if (bitmapFile != null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 下载bitmap
	 * 
	 * @param dishCache
	 *            磁盘缓存对象
	 * @param fileUrl
	 *            文件地址
	 * @return
	 */
	public static File downloadBitmap(DiskLruImageCache dishCache,
			String fileUrl, boolean isAdImage)
	{
		if (dishCache == null)
		{
			return null;
		}

		// The cache decides the local path for the URL; with no usable path, nothing is
		// downloaded.
		String imageId = dishCache.createFilePath(fileUrl, isAdImage);
		if (imageId == null || imageId.equals(""))
			return null;

		File imageFile = new File(imageId);

		// The cache hit is checked before the URL scheme, so a cached entry is returned without
		// any network access.
		if (dishCache.containsUrl(fileUrl, isAdImage))
		{
			Log.w("imagelogic", "图片已经存在，不用下载");
			return imageFile;
		}

		// 判断fileUrl是否存在，并确认是否是网络地址
		if (fileUrl != null && (fileUrl.contains("http://") || fileUrl.contains("https://")))
		{
			HttpEntity httpEntity = null;
			HttpGet httpRequest = null;
			try
			{
				URI encodedUri = new URI(fileUrl);
				httpRequest = new HttpGet(encodedUri);
			}
			catch (URISyntaxException e1)
			{
				// If the URL will not parse as a URI, spaces are turned into '%20' and the string
				// form is tried instead; text that still will not parse is not fetched.
				String encodedUrl = fileUrl.replace(" ", "%20");
				e1.printStackTrace();
				try
				{
					httpRequest = new HttpGet(encodedUrl);
				}
				catch (IllegalArgumentException e2)
				{
					e2.printStackTrace();
					Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
					return null;
				}
			}

			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					SOCKET_TIMEOUT);

			InputStream is = null;
			try
			{
				HttpResponse httpResponse = null;
				try
				{

					// Unknown-host and socket errors are swallowed here and leave httpResponse
					// null, which the next check turns into an abort and a null result; other IO
					// errors fall through to the outer catch blocks.
					httpResponse = httpClient.execute(httpRequest);
				}
				catch (UnknownHostException e)
				{
					e.printStackTrace();

				}
				catch (SocketException e)
				{
					e.printStackTrace();
				}

				if (httpResponse == null)
				{
					httpRequest.abort();
					Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
					return null;
				}
				int statuCode = httpResponse.getStatusLine().getStatusCode();
				// Only 200 is accepted. A 206 or 304, for example, aborts the request and returns
				// null.
				if (statuCode != HttpStatus.SC_OK)
				{
					httpRequest.abort();
					Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
					return null;
				}

				httpEntity = httpResponse.getEntity();
				if (httpEntity == null)
				{
					Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
					return null;
				}
				else
				{
					is = httpEntity.getContent();
					// 文件存储成功
					int result = FileUtils.saveStreamToFile(is, imageId);
					// Reset to the target path after saving, ready for the delete or the return
					// below.
					imageFile = new File(imageId);
					switch (result)
					{
						// A failed save deletes whatever was written, so no partial file stays at
						// the cache path.
						case -1 :
							Log.i("imagelogic", "图片存储失败" + fileUrl);
							if (imageFile.exists())
								imageFile.delete();

							Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
							return null;

						case 0 :
							Log.d("imagelogic", "图片存储成功" + fileUrl);
							break;

						// An already-present file counts as success, just like a fresh save.
						case 1 :
							Log.w("imagelogic", "图片存在，不用存储" + fileUrl);
							break;

						// Any other save code is treated as failure.
						default :
							Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
							return null;

					}
				}

			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
				return null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.i("imagelogic", "网络获取图片信息失败:" + fileUrl);
				return null;
			}
			finally
			{
				// The finally block also runs on the early returns above, so the connection
				// manager is shut down and the stream closed on every exit from the try block.
				if (httpClient != null)
				{
					httpClient.getConnectionManager().shutdown();
				}
				if (is != null)
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
			}
			// Only reached after save codes 0 or 1.
			return imageFile;
		}
		else
		{
			Log.w("imagelogic", "图片下载地址异常");
			return null;
		}
	}

	/**
	 * 从网络获取图片
	 */
	@Override
	protected Bitmap processBitmap2Internet(Object data)
	{
		// The inherited flag is copied before each call, so the current ad setting applies to this
		// fetch.
		isAdImage = mIsAdImage;
		return getBitmap2Internet(String.valueOf(data), isAdImage);
	}

	/**
	 * 从文件获取图片
	 */
	@Override
	protected Bitmap processBitmap2File(Object data)
	{
		return getBitmap2File(data);
	}

	/**
	 * 获取广告图片
	 */
	@Override
	protected boolean processADImage(Object data)
	{
		// Null data returns false without opening the cache.
		if (data != null)
		{
			boolean result = false;
			isAdImage = mIsAdImage;
			result = getAdBitmap(String.valueOf(data), isAdImage);
			if (result)
			{
				Log.d("imagelogic", "广告图片下载成功");
				return true;
			}
		}
		return false;
	}

	/**
	 * Same flow as processADImage, without the success log.
	 */
	@Override
	protected boolean processADPosterImage(Object data)
	{
		if (data != null)
		{
			boolean result = false;
			isAdImage = mIsAdImage;
			result = getAdBitmap(String.valueOf(data), isAdImage);
			if (result)
				return true;
		}
		return false;
	}

}
