/*
 * Blocking HTTP calls over HttpURLConnection, run on the calling thread. Every public request
 * opens its connection through openConnection, which sets the method and timeouts. Text requests
 * go through execute: it writes an optional form body, accepts only a 200 reply, reads the whole
 * response with readBytes and decodes it with the charset named in Content-Type. buildQuery builds
 * query strings and form bodies, and appendQuery attaches them to GET URLs. Failures are logged
 * and returned as null or false instead of being thrown.
 */
package tv.pps.tpad.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tv.pps.modules.PpsLog;

/**
 * 网络请求帮助(HttpURLConnection)，在调用线程上执行
 */
public class HttpUtil {

	private static final String TAG = "httputil";
	// 连接超时
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	// 读取超时
	private static final int READ_TIMEOUT = 30 * 1000;
	// 网络探测超时
	private static final int PROBE_TIMEOUT = 5 * 1000;

	/**
	 * GET请求，返回码为200时返回响应流(由调用者关闭)，否则返回null
	 */
	public static InputStream openStream(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			// On success the connection stays open, because the returned stream still reads from
			// it; only the failure paths disconnect.
			conn = openConnection(url.trim(), "GET", CONNECT_TIMEOUT);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			PpsLog.warn(TAG, "请求失败,返回码:" + code + " " + url);
		} catch (Exception e) {
			PpsLog.warn(TAG, "请求异常:" + url + " " + e);
		}
		if (conn != null) {
			conn.disconnect();
		}
		return null;
	}

	/**
	 * 请求列表文件流
	 */
	public static InputStream requestStream(String url) {
		return openStream(url);
	}

	/**
	 * 读取流的全部字节并关闭流
	 */
	public static byte[] readBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// Reads in 4 KB chunks until the end of the stream. The finally block closes the
			// stream whether reading succeeded or failed, so the caller must not use it again.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			PpsLog.warn(TAG, "读取响应失败:" + e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * GET请求(参数编码后拼在url后)，返回响应内容，失败时返回null
	 */
	public static String get(String url, HashMap<String, String> params) {
		return execute(appendQuery(url, params, true), "GET", null);
	}

	public static String doGet(String url, HashMap<String, String> params) {
		return get(url, params);
	}

	/**
	 * POST请求(表单参数)，返回响应内容，失败时返回null
	 */
	public static String post(String url, HashMap<String, String> params) {
		String body = buildQuery(params, true);
		// A null params map still sends a POST, with an empty body of length 0.
		return execute(url, "POST", body == null ? "" : body);
	}

	public static String request(String url, HashMap<String, String> params) {
		return post(url, params);
	}

	public static String doRequest(String url, HashMap<String, String> params) {
		return post(url, params);
	}

	public static String requestString(String url, HashMap<String, String> params) {
		return post(url, params);
	}

	/**
	 * 发送GET请求，不关心返回内容
	 */
	public static void request(String url) {
		// Unlike the two-argument request, which sends a POST, this overload sends a GET; the
		// response text is read and then discarded.
		execute(url, "GET", null);
	}

	/**
	 * 发送带参数的GET请求，不关心返回内容
	 * @param encode 是否对参数值进行URL编码
	 */
	public static void requestWithParams(String url, HashMap<String, String> params, boolean encode) {
		execute(appendQuery(url, params, encode), "GET", null);
	}

	public static void sendRequest(String url, HashMap<String, String> params, boolean encode) {
		requestWithParams(url, params, encode);
	}

	/**
	 * 检查网络能否访问指定地址(有http响应即可)
	 */
	public static boolean isReachable(String url) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, "GET", PROBE_TIMEOUT);
			int code = conn.getResponseCode();
			PpsLog.debug(TAG, "网络探测返回码:" + code + " " + url);
			// getResponseCode gives -1 when the reply is not valid HTTP, so any real status, even
			// 404 or 500, counts as reachable.
			return code > 0;
		} catch (Exception e) {
			PpsLog.warn(TAG, "网络探测失败:" + url + " " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection openConnection(String url, String method, int timeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(timeout);
		// The probe timeout is recognised by its value: a call with 5000 gets 5 s for both
		// connecting and reading, while any other value gets READ_TIMEOUT for reading.
		conn.setReadTimeout(timeout == PROBE_TIMEOUT ? PROBE_TIMEOUT : READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		conn.setUseCaches(false);
		return conn;
	}

	private static String execute(String url, String method, String body) {
		if (url == null || url.equals("")) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url.trim(), method, CONNECT_TIMEOUT);
			if (body != null) {
				// Any non-null body, even an empty one, turns on output with a fixed length, so
				// the body is sent in one piece rather than in chunks.
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				PpsLog.warn(TAG, "请求失败,返回码:" + code + " " + url);
				return null;
			}
			byte[] data = readBytes(conn.getInputStream());
			if (data == null) {
				return null;
			}
			// An unknown charset name makes the String constructor throw, and the catch below
			// turns that into null.
			return new String(data, charsetOf(conn.getContentType()));
		} catch (Exception e) {
			PpsLog.warn(TAG, "请求异常:" + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// Example: text/html; charset="GBK" yields GBK. When there is no charset
					// parameter, UTF-8 is used.
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String appendQuery(String url, HashMap<String, String> params, boolean encode) {
		String query = buildQuery(params, encode);
		if (url == null || query == null || query.equals("")) {
			return url;
		}
		// Examples with the query k=v: /p becomes /p?k=v; /p? or /p?a=1& gets the query appended
		// directly; /p?a=1 becomes /p?a=1&k=v. An empty or null map leaves the URL unchanged.
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		} else if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}

	private static String buildQuery(HashMap<String, String> params, boolean encode) {
		if (params == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Pairs follow HashMap iteration order, not insertion order. Keys are never encoded, and
		// null values become empty, so {a=null} gives a=.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			if (encode) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			sb.append(entry.getKey()).append("=").append(value);
		}
		return sb.toString();
	}
}
