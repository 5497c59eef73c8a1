/*
 * Supplies the ListWorker hooks for obtaining list data through three paths. The cached path
 * downloads with HttpClient and stores the body with ListDiskLruCache. The direct stream path and
 * the JSON string path both go through HttpUtil. The cached path falls back to a direct stream
 * when no disk cache can be opened. Connectivity is sampled once at construction into
 * networkState, and the setter can override it.
 */
package tv.pps.tpad.listlogic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.pps.modules.Log;
import tv.pps.tpad.util.HttpUtil;

@SuppressLint("ParserError")
public class ListFetcher extends ListWorker {

	private boolean networkState = true;// 网络是否可用

	private static final int CONNECTION_TIMEOUT = 30000;// 连接时间为30s
	private static final int SOCKET_TIMEOUT = 30000;// 读取时间为30s
	private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

	public ListFetcher(Context context, int Listid, Handler handler) {
		super(context, Listid, handler);
		init(context);
	}

	public boolean isNetworkState() {
		return networkState;
	}

	public void setNetworkState(boolean networkState) {
		this.networkState = networkState;
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		this.networkState = checkConnectionOk(context);
	}

	/**
	 * 检查网络连接
	 */
	private boolean checkConnectionOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; a connection still being set up counts as
		// available.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return null != info && info.isConnectedOrConnecting();
	}

	/**
	 * 处理列表文件，若DiskCache为空则直接下载，否则先存储成文件，再读取文件
	 * 
	 * @param url
	 *            网络地址
	 * @param key
	 *            列表文件本地映射名称
	 */
	private InputStream processList(String url, String key) {
		InputStream mInputStream = null;
		File file = ListHelp.getDiskCacheDir();
		// A new cache object is opened on every call, so its map and counters start empty and
		// earlier files are found only through path derivation in get. It is null when the
		// directory is unusable or has no more than 10 MB free.
		ListDiskLruCache mDiskCache = ListDiskLruCache.openCache(mContext,
				file, HTTP_CACHE_SIZE);
		if (mDiskCache != null) {
			mInputStream = ListFetcher.downloadInputstream(mDiskCache, url, key);
		} else {
			mInputStream = HttpUtil.openStream(url);
		}
		return mInputStream;
	}

	private InputStream processList(String url) {
		InputStream mInputStream = HttpUtil.openStream(url);
		return mInputStream;
	}

	private String proJsonList(String url, HashMap<String, String> param) {
		return HttpUtil.get(url, param);
	}

	/**
	 * 从网络上下载列表文件，并存储到文件夹中，
	 * 
	 * @param mDiskCache 缓存目录
	 * @param urlString 地址
	 * @param key 列表文件本地映射名称
	 * @return 存储结果的输入流，下载失败时为null
	 */
	private static InputStream downloadInputstream(
			ListDiskLruCache mDiskCache, String urlString, String key) {
		InputStream bitmapInputstream = null;
		final HttpGet get;
		HttpClient client = null;
		HttpResponse response = null;
		InputStream inputStream = null;
		long fileSize = 0;
		if (null != urlString && urlString.contains("http://")) {
			urlString = urlString.trim();
			get = new HttpGet(urlString);
			client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout",
					CONNECTION_TIMEOUT);
			client.getParams().setParameter("http.socket.timeout",
					SOCKET_TIMEOUT);
			try {
				try {
					// Unknown-host and socket errors are caught here, so response stays null and
					// the request is aborted below instead of reaching the outer handlers.
					response = client.execute(get);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (SocketException e) {
					e.printStackTrace();
				}

				if (null == response) {
					get.abort();
				} else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					get.abort();
				} else {
					final HttpEntity entity = response.getEntity();
					if (null != entity) {
						// The content length is -1 when the server sends none; it is passed
						// unchanged to the cache's space check.
						fileSize = entity.getContentLength();
						inputStream = entity.getContent();
						bitmapInputstream = mDiskCache.put(key,
								inputStream, fileSize);
						return bitmapInputstream;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// This block also runs after the successful return, closing the network stream
				// once put has copied it; the caller reads from the stream the cache returned.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Log.w("listlogic", "列表文件下载失败:" + urlString);
		} else {
			Log.e("listlogic", "列表下载地址==null");
		}
		return null;
	}

	@Override
	protected InputStream processSdList(String url, String key) {
		return processList(url, key);
	}

	@Override
	protected InputStream processInternetList(String url) {
		return processList(url);
	}

	@Override
	protected String processJsonList(String url, HashMap<String, String> map) {
		return proJsonList(url, map);
	}
}
