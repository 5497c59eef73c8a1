/*
 * Measures a remote file's size over HTTP through one lazily created, shared client. The client
 * sends a user agent built from the device's manufacturer, model and app version. It follows 301
 * and 302 redirects, runs http and https through a thread-safe connection manager, and uses a 30 s
 * connect timeout and a 20 s read timeout. getContentLength sends a GET and, on a 200 reply,
 * returns the entity length. When that request was redirected, the redirect handler's last
 * resolved location, kept in retryUrl, is written back into the download object.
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
import org.apache.http.StatusLine;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.statistics.MessageToService;

public class HttpUtils {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static HttpUtils instance = null;
    private DefaultHttpClient httpClient = null;
    /**
     * Set by PpsRedirectHandler while execute runs; after several hops it holds the last location.
     * getContentLength clears it before each request, so it only ever describes the current call.
     */
    private String retryUrl;

    /**
     * The user agent is computed once here, so every request made by this instance sends the same
     * string.
     */
    private HttpUtils() {
        // 设置连接客户端连接参数
        String userAgentStr = this.getUserAgent(PPStvApp.getInstance());
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, userAgentStr);
        // Turns on automatic redirect handling; without it the custom handler set at the end of
        // the constructor would never be consulted.
        HttpClientParams.setRedirecting(params, true);
        // 使用通用连接管理器连接
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory
                .getSocketFactory();
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        // Every caller shares one client, so a thread-safe manager is needed to let several
        // threads lease connections from it.
        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(
                params, schemeRegistry);
        this.httpClient = new DefaultHttpClient(clientConnectionManager, params);
        // Values are in milliseconds: 30000 to open a connection and 20000 to wait between reads.
        // They are set on the client's own params after it has been built.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                30000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        // Restricts automatic following to 301 and 302 and records the final location in retryUrl.
        this.httpClient.setRedirectHandler(new PpsRedirectHandler());
    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot build two
     * clients.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public synchronized long getContentLength(DownloadObject object) {
        long contentLength = -1;
        String url = object.playeradd;
        // Cleared so that a redirect from an earlier call is never copied into this object.
        this.retryUrl = null;
        if (url == null || !url.contains("http://")) {
            return contentLength;
        }
        HttpGet httpGet = null;
        try {
            URI uri = null;
            try {
                uri = new URI(url);
                httpGet = new HttpGet(uri);
                HttpResponse response = null;
                try {
                    // Redirects are followed inside execute, so the status read below belongs to
                    // the final hop.
                    response = httpClient.execute(httpGet);
                    if (response != null) {
                        StatusLine status = response.getStatusLine();
                        int statusCode = status.getStatusCode();
                        Log.d("ppsinfo", "获取文件大小服务器返回码:"
                                + statusCode);
                        switch (statusCode) {
                            case 200:
                                HttpEntity entity = response.getEntity();
                                if (entity != null) {
                                    // Stays -1 when the server sends no length, for example with
                                    // chunked transfer.
                                    contentLength = entity.getContentLength();
                                }
                                // The address is replaced only on success, so later requests go
                                // straight to the redirected location.
                                if (this.retryUrl != null) {
                                    object.playeradd = this.retryUrl;
                                }
                                Log.d(
                                        "ppsinfo",
                                        "返回200,文件长度:"
                                                + contentLength);
                                Log.d(
                                        "ppsinfo",
                                        "返回200,文件地址:"
                                                + url);
                                break;
                            // Any non-200 final status keeps -1 and leaves playeradd unchanged,
                            // even when a redirect was followed.
                            default:
                                break;
                        }
                    } else {
                        Log.d("ppsinfo", "response==null");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } finally {
            // Only the headers are needed. Aborting releases the pooled connection without reading
            // the body, which is never consumed.
            if (httpGet != null) {
                httpGet.abort();
            }
        }
        return contentLength;
    }

    /**
     * 根据厂商、机型和当前版本号生成UserAgentString
     */
    private String getUserAgent(Context context) {
        // Builds "MobileClient-AP-<manufacturer>-<model>-r-<version>"; for example, manufacturer
        // "M", model "D" and version "2.1" give "MobileClient-AP-M-D-r-2.1".
        StringBuffer userAgent = new StringBuffer();
        MessageToService messageToService = MessageToService.getInstance();
        String prefixStr = "MobileClient-AP-";
        userAgent.append(prefixStr);
        String manufacturer = messageToService.getManufacturer();
        userAgent.append(manufacturer);
        userAgent.append("-");
        String deviceModel = messageToService.getDeviceModel();
        userAgent.append(deviceModel);
        userAgent.append("-r-");
        String appVersion = messageToService.getAppVersion();
        userAgent.append(appVersion);
        return userAgent.toString();
    }

    /**
     * A non-static inner class, so it can write retryUrl on the enclosing instance.
     */
    private class PpsRedirectHandler implements RedirectHandler {

        @Override
        public boolean isRedirectRequested(HttpResponse response,
                                           HttpContext context) {
            // Only 301 and 302 are followed. Any other status, 303 and 307 included, comes back to
            // getContentLength unchanged, which then returns -1 unless it is 200.
            if (response != null && response.getStatusLine() != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                Log.d("ppsinfo", "statusCode: " + statusCode);
                switch (statusCode) {
                    case HttpStatus.SC_MOVED_PERMANENTLY:
                    case HttpStatus.SC_MOVED_TEMPORARILY:
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }

        @Override
        public URI getLocationURI(HttpResponse httpResponse, HttpContext httpContext) throws ProtocolException {
            // Returns null when the Location header is absent.
            URI uri = null;
            if (httpResponse != null) {
                Header header = httpResponse.getFirstHeader("Location");
                if (header == null) {
                    Log.d("ppsinfo",
                            "http头部：location字段为空");
                } else {
                    String location = header.getValue();
                    Log.d("ppsinfo",
                            "重定向地址:" + location);
                    try {
                        uri = new URI(location);
                        if (!uri.isAbsolute()) {
                            HttpHost target = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                            HttpRequest request = (HttpRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
                            URI requestURI = new URI(request.getRequestLine().getUri());
                            uri = URIUtils.resolve(URIUtils.rewriteURI(requestURI, target, true), uri);
                        }
                    } catch (URISyntaxException e) {
                        // HttpClient's execute reports this as a ClientProtocolException, an
                        // IOException, so getContentLength catches it and returns -1.
                        throw new ProtocolException("Invalid redirect location: " + location, e);
                    }
                    // Overwritten on each hop, so after a chain of redirects it holds the last
                    // resolved location.
                    retryUrl = uri.toString();
                }
            }
            return uri;
        }
    }
}
