/*
 * Performs one blocking HTTP request with retry. request checks connectivity, lets openConnection
 * build the URL, headers and body (a query string for GET, a form or multipart body for POST),
 * then reads a 200 response either into a UTF-8 string or into a file with progress callbacks. Any
 * exception, including a non-200 status, sleeps half a second and calls request again with one
 * fewer retry. When retries run out, the result carries a status code and a null body.
 */
package tv.pps.tpad.vip.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.pps.tpad.vip.util.ThreadGuard;

public class HttpUtil {

	/**
	 * Used only in file mode; total is the content-length header value, or 0 when that header is
	 * absent.
	 */
	public static interface ProgressListener{
		public void onStart(long total);
		public void onProgress(long total, long current);
		public void onFinish();
		public void onFailure(long total, long current);
	}
	/**
	 * @param context used for the network check, may be null
	 * @param urlpath request url
	 * @param method request method
	 * @param reqParams key and value for request
	 * @param headerProperties request headers
	 * @param filePath download file location
	 * @param obj special file to be uploaded
	 * @param listener download progress callbacks
	 * @param retryTime times to retry when connect failed
	 * @param writeToStream true to save the response to filePath instead of returning it
	 * @return response code and response body
	 */
	public static HttpResult<Integer, String> request(Context context, String urlpath, String method, 
			Map<String, String> reqParams, Map<String, String> headerProperties, String filePath,
			File obj, ProgressListener listener, int retryTime, boolean writeToStream) {
		if(context != null) {
			// Checked only when a context is given, so a null context also skips the network check
			// below.
			ThreadGuard.ensureNotMainThread(context);
		}
		Exception ex = null;
		HttpURLConnection httpConn = null;
		long current = 0l;
		long total = 0l;
		FileOutputStream fos = null;
		InputStream inputStream = null;
		String result = null;
		// Stays -1 if the connection fails before a status is read; a non-200 status keeps its
		// value through the catch block.
		int code = -1;
		try {
			if (context != null) {
				if (!isNetworkAvailable(context)) {
					// The catch block matches this message to set code 2.
					throw new Exception("network_disable");
				}
			}
			// Builds the full GET URL only for logging; openConnection repeats the same encoding
			// to make the real URL.
			if (method.equalsIgnoreCase("GET") && reqParams != null) {
				StringBuffer buffer = new StringBuffer();
				int i = 0;
				Set<String> keys = reqParams.keySet();
				for (String key : keys) {
					if (i == 0) {
						buffer.append("?");
					} else {
						buffer.append("&");
					}
					// Values are URL-encoded as UTF-8 but keys are appended as they are; for
					// example {a: "x y"} gives "?a=x+y".
					buffer.append(key).append("=").append(URLEncoder.encode(reqParams.get(key), "utf8"));
					i++;
				}
				String fullUrl = urlpath + buffer;

				Log.d("TAG", "" + fullUrl);
			}
			httpConn = openConnection(urlpath, method, reqParams, headerProperties, obj);
			code = httpConn.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK) {
				if (!writeToStream) {
					String contentLength = httpConn.getHeaderField("content-length");
					total = contentLength == null ? 0l : Integer.parseInt(contentLength);
					inputStream = httpConn.getInputStream();
					current = 0l;
					List<Byte> list = new ArrayList<Byte>();
					int len;
					// Reads one byte at a time into a list of boxed bytes, then copies them into
					// an array for decoding; an empty body gives a null result, not an empty
					// string.
					while ((len = inputStream.read()) != -1) {
						list.add((byte) len);
					}
					inputStream.close();
					if (list.size() > 0) {
						byte[] buff = new byte[list.size()];
						for (int i = 0; i < list.size(); i++) {
							buff[i] = list.get(i);
						}
						result = new String(buff, "utf8");
					} else {
						result = null;
					}
				} else {
					String contentLength = httpConn.getHeaderField("content-length");
					total = contentLength == null ? 0l : Integer.parseInt(contentLength);
					if(listener != null) {
						listener.onStart(total);
					}
					// filePath must be non-null in this mode, and the returned body stays null.
					File file = new File(filePath);
					current = 0l;
					fos = new FileOutputStream(file);
					inputStream = httpConn.getInputStream();
					byte[] buff = new byte[1024];
					int len;
					while((len = inputStream.read(buff)) != -1) {
						current += len;
						fos.write(buff, 0, len);
						if(listener != null) {
							listener.onProgress(total, current);
						}
					}
					fos.close();
					inputStream.close();
					if(listener != null) {
						listener.onFinish();
					}
				}
			} else {
				throw new Exception("server_error");
			}
		} catch (Exception e) {
			ex = e;
			// Example: with no network, each attempt throws network_disable and code becomes 2;
			// with retryTime 3, as BaseProtocol passes, the caller gets HttpResult(2, null) after
			// four attempts.
			if(ex instanceof SocketTimeoutException) {
				code = 1;
			} else if("network_disable".equals(ex.getMessage())) {
				code = 2;
			}
			// Streams are closed here because the try block closes them only on the success path.
			if(fos != null) {
				try {
					fos.close();
				} catch(IOException e1) {
					e1.printStackTrace();
				}
			}
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch(IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			if(retryTime > 0) {
				int sleep = 500;
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// The retry starts with fresh locals, so a partly written file is reopened and
				// overwritten from the start.
				return request(context, urlpath, method, reqParams, headerProperties, filePath, obj, listener, retryTime - 1, writeToStream);
			} else {
				if(reqParams != null && !reqParams.containsValue("receive_client_error")) {
				}
				// Fires only once, after the last attempt, with that attempt's byte counts.
				if(listener != null) {
					listener.onFailure(total, current);
				}
			}
		}
		return new HttpResult<Integer, String>(code, result);
	}
	
	/**
	 * Applies 30 second connect and read timeouts. For POST the body is written before connect, so
	 * the request has already been sent when request reads the status.
	 */
	private static HttpURLConnection openConnection(String urlpath, String method,
			Map<String, String> reqParams, Map<String, String> headerProperties, File obj) throws Exception {
		if (method.equalsIgnoreCase("GET") && reqParams != null) {
			StringBuffer buffer = new StringBuffer();
			int i = 0;
			Set<String> keys = reqParams.keySet();
			for (String key : keys) {
				if (i == 0) {
					buffer.append("?");
				} else {
					buffer.append("&");
				}
				buffer.append(key).append("=").append(URLEncoder.encode(reqParams.get(key), "utf8"));
				i++;
			}
			urlpath += buffer;
		}
		URL url = new URL(urlpath);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		if(headerProperties != null) {
			Set<String> keys = headerProperties.keySet();
			for(String key : keys) {
				httpConn.addRequestProperty(key, headerProperties.get(key));
			}
		}
		httpConn.setRequestMethod(method);
		httpConn.setDoInput(true);
		httpConn.setUseCaches(true);
		httpConn.setReadTimeout(30000);
		httpConn.setConnectTimeout(30000);
		if (method.equalsIgnoreCase("POST")) {
			httpConn.setDoOutput(true);
			OutputStream os;
			if(obj != null) {
				// With a file, each parameter becomes a text part and the file becomes a part
				// named user_icon with a fixed filename; Content-Length is summed from the byte
				// lengths of the headers, the file and the trailer.
				httpConn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=-----------------------------UPDATEIMAGE");
				StringBuilder sbHead = new StringBuilder();
				if (reqParams != null) {
					Set<String> keys = reqParams.keySet();
					for (String key : keys) {
						sbHead.append("--");
						sbHead.append("-----------------------------UPDATEIMAGE");
						sbHead.append("\r\n");
						sbHead.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
						sbHead.append("Content-Type: text/plain\r\n");
						sbHead.append("\r\n" + URLEncoder.encode(reqParams.get(key), "utf8") + "\r\n");
					}
				}
				StringBuilder sb = new StringBuilder();
				sbHead.append("--");
				sb.append("-----------------------------UPDATEIMAGE");
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data;name=\"user_icon\";filename=\"user.jpg\"\r\n");
				sb.append("Content-Type: image/jpeg\r\n");
				sb.append("Content-Transfer-Encoding: binary\r\n\r\n");
				int len = (int)obj.length();
				FileInputStream in = new FileInputStream(obj);
				try {
					byte[] buffer = new byte[1024];
					httpConn.setRequestProperty(
							"Content-Length",
							""
									+ (len
											+ sbHead.toString().getBytes().length
											+ sb.toString().getBytes().length + "\r\n-------------------------------UPDATEIMAGE--\r\n"
												.getBytes().length));
					os = httpConn.getOutputStream();
					os.write(sbHead.toString().getBytes());
					os.write(sb.toString().getBytes());
					int n;
					// Copies the file in 1 KB chunks; the input stream is closed in finally even
					// if a write fails.
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
					;
				} finally {
					in.close();
				}
				os.write("\r\n-------------------------------UPDATEIMAGE--\r\n".getBytes());
				os.flush();
				// the multipart output stream is left open
				os = null;
			} else {
				// Without a file the form body starts every pair with '&', so {a: "1", b: "2"}
				// becomes "&a=1&b=2" in map iteration order.
				StringBuffer sb = new StringBuffer();
				if (reqParams != null) {
					Set<String> keys = reqParams.keySet();
					for (String key : keys) {
						sb.append("&");
						sb.append(key).append("=").append(URLEncoder.encode(reqParams.get(key), "utf8"));
					}
				}
				os = httpConn.getOutputStream();
				os.write(sb.toString().getBytes());
			}
			if(os != null) {
				os.close();
			}
		}
		// getOutputStream has already connected for POST, and HttpURLConnection ignores a second
		// connect call.
		httpConn.connect();
		return httpConn;
	}
	
	private static boolean isNetworkAvailable(Context context) {
		// A null context counts as available; otherwise no active network counts as unavailable.
		boolean result = true;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			result = info != null ? info.isAvailable() : false;
			return result;
		}
		return result;
	}
}
