/*
 * Finds the byte size of a task's download address with a GET whose body is never read, using one
 * shared HttpClient built on first use. fetchFileSize sends the request and takes the length of a
 * 200 reply. Along the way RedirectHandlerImpl follows 301 and 302 replies and records each
 * Location in the request context under "redirect.url". fetchFileSize then copies that value into
 * task.categoryId, so later requests go straight to the final address. Any failure yields -1,
 * which BaselineHandler's polling loop treats as a reason to try again.
 */
package tv.pps.tpad.download;

import android.content.Context;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.core.StatReporter;

public class FileSizeFetcher {

	private static FileSizeFetcher instance;

	private DefaultHttpClient httpClient;

	private String redirectUrl;

	/**
	 * Builds the client once: a user agent from StatReporter, http on port 80 and https on port
	 * 443 through a thread-safe connection manager, a 30 s connect timeout, and a custom redirect
	 * handler in place of the default one.
	 */
	private FileSizeFetcher() {
		String userAgent = buildUserAgent(PPStvApp.getInstance());
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(httpParams, userAgent);

		HttpClientParams.setRedirecting(httpParams, true);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		httpClient = new DefaultHttpClient(cm, httpParams);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);

		// 20秒没有读到数据，则认为连接已断
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
		httpClient.setRedirectHandler(new RedirectHandlerImpl());
	}

	/**
	 * Lazy singleton; synchronized so two threads cannot both create a client.
	 */
	public static synchronized FileSizeFetcher getInstance() {
		if (instance == null) {
			instance = new FileSizeFetcher();
		}
		return instance;
	}

	/**
	 * Returns the length in bytes, or -1 when the address is missing, the request fails, the
	 * status is not 200, or the length is unknown.
	 */
	public long fetchFileSize(DownloadItem task) {
		long size = -1;
		String url = task.categoryId;

		// 将上次重定向的结果清空
		redirectUrl = null;

		if (url != null && url.contains("http://")) {
			HttpGet request = null;
			try {
				URI uri = new URI(url);
				request = new HttpGet(uri);
				// A new context per call means a redirect recorded for one task never carries into
				// another.
				HttpContext httpContext = new BasicHttpContext();
				HttpResponse response = httpClient.execute(request, httpContext);

				if (response != null) {
					int statusCode = response.getStatusLine().getStatusCode();
					PpsLog.debug("ppsinfo", "获取文件大小服务器返回码:" + statusCode);
					// Any other status, including a 3xx reply the handler does not follow, leaves
					// size at -1.
					if (statusCode == 200) {
						HttpEntity httpEntity = response.getEntity();
						if (httpEntity != null) {
							// HttpEntity reports a negative length when the reply has no
							// Content-Length, so size can still be -1 here.
							size = httpEntity.getContentLength();
						}

						// 发生了上次重定向, 需要更新下载地址为最终的地址
						String lastRedirect = (String) httpContext.getAttribute("redirect.url");
						if (lastRedirect != null) {
							task.categoryId = lastRedirect;
						}

						PpsLog.debug("ppsinfo", "返回200,文件长度:" + size);
						// Logs the address as requested, not the redirected one.
						PpsLog.debug("ppsinfo", "返回200,文件地址:" + url);
					}
				} else {
					PpsLog.debug("ppsinfo", "response==null");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} finally {
				if (request != null) {
					// Aborting ends the exchange without consuming the response body.
					request.abort();
				}
			}
		}
		return size;
	}

	private class RedirectHandlerImpl implements RedirectHandler {

		/**
		 * Only 301 and 302 are followed; 303 and 307 replies go back to fetchFileSize unchanged
		 * and give -1.
		 */
		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {

			boolean redirected = false;
			if (response != null && response.getStatusLine() != null) {
				int statusCode = response.getStatusLine().getStatusCode();

				PpsLog.debug("ppsinfo", "statusCode: " + statusCode);
				// HttpStatus.SC_MOVED_PERMANENTLY == 301
				// HttpStatus.SC_MOVED_TEMPORARILY == 302
				if (HttpStatus.SC_MOVED_PERMANENTLY == statusCode || HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
					redirected = true;
				}
			}

			return redirected;
		}

		/**
		 * A relative Location is resolved against the current request's path on the target host;
		 * for example, a request for /a/b.mp4 redirected to "c.mp4" goes to /a/c.mp4 on the same
		 * host. With no Location header null is returned, and an unparsable one raises
		 * ProtocolException, which ends the request with no size.
		 */
		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {

			URI uri = null;
			if (response != null) {

				Header locationHeader = response.getFirstHeader("Location");

				if (locationHeader == null) {
					PpsLog.debug("ppsinfo", "http头部：location字段为空");
				} else {
					String redirect = locationHeader.getValue();
					PpsLog.debug("ppsinfo", "重定向地址:" + redirect);

					try {
						uri = new URI(redirect);
						if (!uri.isAbsolute()) {
							HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
							HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
							URI requestURI = new URI(request.getRequestLine().getUri());
							uri = URIUtils.resolve(URIUtils.rewriteURI(requestURI, target, true), uri);
						}
					} catch (URISyntaxException e) {
						throw new ProtocolException("Invalid redirect location: " + redirect, e);
					}
					// Each hop overwrites the attribute, so after a chain of redirects it holds
					// the last address.
					context.setAttribute("redirect.url", uri.toString());
				}
			}
			return uri;
		}
	}

	/**
	 * Produces "MobileClient-AP-<manufacturer>-<model>-r-<version>" from StatReporter values.
	 */
	private String buildUserAgent(Context context) {
		StringBuffer sBuffer = new StringBuffer();
		StatReporter stat = StatReporter.getInstance();
		sBuffer.append("MobileClient").append("-").append("AP").append("-").append(stat.getManufacturer())
				.append("-").append(stat.getDeviceModel()).append("-").append("r").append("-").append(
						stat.getAppVersion());
		return sBuffer.toString();
	}
}
