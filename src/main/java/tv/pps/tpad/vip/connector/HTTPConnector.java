/*
 * Performs a blocking HTTP GET or POST and returns a status with the response text, or streams the
 * response into a file. transfer checks connectivity, has prepareConnection build the URL, headers
 * and request body, then reads the response. Any exception, including a non-200 status, closes the
 * streams and re-enters transfer after a short pause until the retry count runs out.
 * DownloadListener receives progress in download mode, and its onError only after the last attempt
 * fails.
 */
package tv.pps.tpad.vip.connector;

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

import tv.pps.tpad.vip.utils.RuntimeUtils;
import tv.pps.tpad.vip.util.ThreadGuard;

public class HTTPConnector {
	/**
	 * Used for both the connect and read timeouts, in milliseconds (30 000 = 30 s).
	 */
	private static final int TIMEOUT = 1000 * 30;

	private static final String EXCEPTION_SERVER_ERROR = "server_error";
	private static final String EXCEPTION_NETWORK_DISABLE = "network_disable";
	/**
	 * Returned as status in place of an HTTP code when a failure has no response code. They share
	 * that range with -1, which is left when a failure comes before any response.
	 */
	public static final int RESPONSE_ERROR_CODE_TIMEOUT = 1;
	private static final int RESPONSE_ERROR_CODE_NETWORK_DISABLE = 2;

	/**
	 * Returns the HTTP status (200 on success) with the UTF-8 body. The body is null for downloads
	 * and empty responses. retry counts extra attempts, so retry = 2 allows up to three requests,
	 * 500 ms apart. A null context skips both the main-thread guard and the connectivity check.
	 */
	public static KeyValuePair<Integer, String> transfer(Context context, String url, String method, Map<String, String> params,
	        Map<String, String> propMap, String downloadPath, File uploadFile, DownloadListener downloadListener, int retry,
	        boolean isDownloadMethod) {
		if (context != null) {
			ThreadGuard.ensureNotMainThread(context);
		}
		OutputStream fos = null;
		InputStream inputStream = null;
		long totalSize = 0;
		long currentSize = 0;
		String outputString = null;
		int status = -1;
		try {
			// The message string lets the catch block recognise this case and report status 2.
			if (context != null && !isNetworkConnected(context)) {
				throw new Exception(EXCEPTION_NETWORK_DISABLE);
			}

			if (method.equalsIgnoreCase("GET")) {
				if (params != null) {
					StringBuffer tmp = new StringBuffer();
					int i = 0;
					for (String s : params.keySet()) {
						if (i == 0) {
							tmp.append("?");
						} else {
							tmp.append("&");
						}
						tmp.append(s).append("=").append(URLEncoder.encode(params.get(s), "utf8"));
						i++;
					}
					// prepareConnection appends the query itself; only log the full URL here
					Log.d("TAG", url + tmp);
				}
			}

			HttpURLConnection tmpConnection = prepareConnection(url, method, params, propMap, uploadFile);
			status = tmpConnection.getResponseCode();

			// Any non-200 status goes to the catch block and is retried like a network error,
			// while status keeps the server's code.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new Exception(EXCEPTION_SERVER_ERROR);
			}
			if (isDownloadMethod == false) {
				String s = tmpConnection.getHeaderField("content-length");
				// A missing header gives 0, and a non-numeric value throws and is handled like any
				// other failure.
				totalSize = (s == null) ? 0 : Integer.parseInt(s);
				inputStream = tmpConnection.getInputStream();
				// Bytes are collected one per read until end of stream, so the text is decoded
				// only once the whole body is in hand. An empty body leaves outputString null.
				List<Byte> list = new ArrayList<Byte>();
				while (true) {
					int i = inputStream.read();
					if (i == -1) {
						inputStream.close();
						if (list.size() > 0) {
							byte[] bytes = new byte[list.size()];
							for (int j = 0; j < list.size(); j++) {
								bytes[j] = list.get(j);
							}
							outputString = new String(bytes, "utf8");
						}
						break;
					} else {
						list.add((byte) i);
					}
				}
			} else {
				String s = tmpConnection.getHeaderField("content-length");
				totalSize = (s == null) ? 0 : Integer.parseInt(s);
				if (downloadListener != null) {
					downloadListener.onDownloadStart(totalSize);
				}
				currentSize = 0;
				// The file at downloadPath is opened for writing before any data arrives, so each
				// attempt writes the file from the start.
				File f = new File(downloadPath);
				fos = new FileOutputStream(f);
				inputStream = tmpConnection.getInputStream();
				byte[] byt = new byte[1024];
				int len;
				while (true) {
					len = inputStream.read(byt);
					if (len == -1) {
						fos.close();
						inputStream.close();
						if (downloadListener != null) {
							downloadListener.onDownloadComplete();
						}
						break;
					}
					currentSize += len;
					fos.write(byt, 0, len);
					if (downloadListener != null) {
						// With an unknown length, totalSize stays 0 while currentSize grows, for
						// example onDownloading(0, 1024) after the first full buffer.
						downloadListener.onDownloading(totalSize, currentSize);
					}
				}
			}
		} catch (Exception e) {
			// Only timeouts and the connectivity check change status here. Other failures keep -1
			// or the HTTP status already read.
			if (e instanceof SocketTimeoutException) {
				status = RESPONSE_ERROR_CODE_TIMEOUT;
			} else if (EXCEPTION_NETWORK_DISABLE.equals(e.getMessage())) {
				status = RESPONSE_ERROR_CODE_NETWORK_DISABLE;
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			// The recursive call gets the reduced count and its result is returned directly, so
			// only the last attempt's status and body reach the caller.
			if (retry > 0) {
				retry--;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				return transfer(context, url, method, params, propMap, downloadPath, uploadFile, downloadListener, retry,
				        isDownloadMethod);
			} else {
				if (params != null) {
					params.containsValue("receive_client_error");
				}
				if (downloadListener != null) {
					downloadListener.onError(totalSize, currentSize);
				}
			}
		}
		return new KeyValuePair<Integer, String>(status, outputString);
	}

	public static interface DownloadListener {
		public void onDownloadStart(long totalSize);

		public void onDownloading(long totalSize, long currentSize);

		public void onDownloadComplete();

		public void onError(long totalSize, long currentSize);
	}

	/**
	 * For GET, params are encoded into the query string. For POST, they go in the body: as
	 * multipart parts when uploadFile is given, otherwise as a string of &key=value pairs. The
	 * returned connection has its request already written, so the caller only reads the response.
	 */
	private static HttpURLConnection prepareConnection(String url, String method, Map<String, String> params,
	        Map<String, String> propMap, File uploadFile) throws Exception {
		if (method.equalsIgnoreCase("GET")) {
			if (params != null) {
				StringBuffer tmp = new StringBuffer();
				int i = 0;
				for (String s : params.keySet()) {
					if (i == 0) {
						tmp.append("?");
					} else {
						tmp.append("&");
					}
					tmp.append(s).append("=").append(URLEncoder.encode(params.get(s), "utf8"));
					i++;
				}
				url += tmp;
			}
		}
		URL urlGet = new URL(url);

		HttpURLConnection connection = (HttpURLConnection) urlGet.openConnection();
		if (propMap != null) {
			for (String s : propMap.keySet()) {
				connection.addRequestProperty(s, propMap.get(s));
			}
		}
		connection.setRequestMethod(method);
		connection.setDoInput(true);
		connection.setUseCaches(true);
		connection.setReadTimeout(TIMEOUT);
		connection.setConnectTimeout(TIMEOUT);
		OutputStream out = null;
		if (method.equalsIgnoreCase("POST")) {
			connection.setDoOutput(true);
			if (uploadFile != null) {
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=-----------------------------UPDATEIMAGE");
				StringBuilder textEntity = new StringBuilder();
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						textEntity.append("--");
						textEntity.append("-----------------------------UPDATEIMAGE");
						textEntity.append("\r\n");
						textEntity.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
						textEntity.append("Content-Type: text/plain\r\n");
						textEntity.append("\r\n" + URLEncoder.encode(entry.getValue(), "utf8") + "\r\n");
					}
				}
				StringBuilder fileEntity = new StringBuilder();
				textEntity.append("--");
				fileEntity.append("-----------------------------UPDATEIMAGE");
				fileEntity.append("\r\n");
				fileEntity.append("Content-Disposition: form-data;name=\"user_icon\";filename=\"user.jpg\"\r\n");
				fileEntity.append("Content-Type: image/jpeg\r\n");
				fileEntity.append("Content-Transfer-Encoding: binary\r\n\r\n");
				int inbuf = 0;
				int uploadSize = (int) uploadFile.length();
				byte inbuff[] = new byte[1024];
				FileInputStream fis = new FileInputStream(uploadFile);
				int textLength = textEntity.toString().getBytes().length;
				int fileLength = fileEntity.toString().getBytes().length;
				String endline = "\r\n-------------------------------UPDATEIMAGE--\r\n";
				int endlineLength = endline.getBytes().length;
				// Content-Length is computed before writing and must equal the bytes written
				// below. For example, 200 bytes of text parts, 150 of file header, a 10 000-byte
				// file and the closing boundary line add up to the value sent.
				int length = textLength + fileLength + uploadSize + endlineLength;
				connection.setRequestProperty("Content-Length", String.valueOf(length));
				OutputStream multipartOut = connection.getOutputStream();
				multipartOut.write(textEntity.toString().getBytes());
				multipartOut.write(fileEntity.toString().getBytes());
				while (true) {
					inbuf = fis.read(inbuff);
					if (inbuf == -1) {
						break;
					}
					multipartOut.write(inbuff, 0, inbuf);
				}
				fis.close();
				multipartOut.write(endline.getBytes());
				multipartOut.flush();
			} else {
				StringBuffer tmp = new StringBuffer();
				if (params != null) {
					for (String s : params.keySet()) {
						tmp.append("&");
						tmp.append(s).append("=").append(URLEncoder.encode(params.get(s), "utf8"));
					}
				}
				out = connection.getOutputStream();
				out.write(tmp.toString().getBytes());
			}
			if (out != null) {
				out.close();
			}
		}
		connection.connect();
		return connection;
	}

	/**
	 * Treats a null context as connected. Otherwise it requires an active network that
	 * ConnectivityManager reports as available.
	 */
	private static boolean isNetworkConnected(Context context) {
		boolean isConnect = false;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
			        .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				isConnect = mNetworkInfo.isAvailable();
			}
		} else {
			isConnect = true;
		}
		return isConnect;
	}

	/**
	 * Returns true when either RuntimeUtils reachability check succeeds, trying the second only if
	 * the first fails.
	 */
	private static boolean isPingRemoteOk() {
		boolean isConnect = false;

		if (RuntimeUtils.pingBAIDU()) {
			isConnect = true;
		} else if (RuntimeUtils.pingSINA()) {
			isConnect = true;
		}
		return isConnect;
	}
}
