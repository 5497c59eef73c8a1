/*
 * Sends a single request to a report URL and treats any status from 0 to 399 as success. A
 * malformed URL leaves url null, so connect returns false without touching the network. connect
 * turns off automatic redirects, reads the Location header, and if one is present requests it
 * separately in redirectResponse; the outcome of that second request does not change the return
 * value. Timeouts are 3 s on Wi-Fi, 5 s otherwise, and 3 s for the redirect.
 */
package com.tordevel.monitor;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MZNetworkConnector {
	
	private URL url;
	private HttpURLConnection connection;
	private int statusCode;
	private String userAgent;
	
	private static final int WIFI_TIMEOUT = 3000;
	private static final int MOBILE_TIMEOUT = 5000;
	private static final int REDIRECT_TIMEOUT = 3000;
	
	
	
	public MZNetworkConnector(String reportURL, String user_agent){
		try {
			this.url = new URL(reportURL);
			this.userAgent = user_agent;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}


	
	private void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
	
	
 

	
	protected boolean connect(Context context) {
		boolean result = false;
		String location= null;
		if (url != null) {
			try {
				// Drops any earlier connection so one instance can connect again.
				this.closeConnection();
				// This flag is static and affects every HttpURLConnection in the process; it is
				// off here so the Location header can be read, and the finally block turns it back
				// on.
				HttpURLConnection.setFollowRedirects(false);
				connection = (HttpURLConnection) url.openConnection();
				if (connection != null) {
					connection.setRequestProperty("User-Agent", userAgent);
					connection.setDefaultUseCaches(false);
					connection.setUseCaches(false);
					
					// The network type is read fresh here; anything other than Wi-Fi, including no
					// network, gets 5000 ms.
					int timeout = (MZDeviceInfoHandler.getDeviceInfoHandler(context).getCurrentNetworkType().equals(MZDeviceInfoHandler.NetworkType_WIFI))?WIFI_TIMEOUT:MOBILE_TIMEOUT;
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					
					connection.connect();
					location = connection.getHeaderField("Location");
					statusCode = connection.getResponseCode();
					
					Log.i("monitor", "StatusCode: "+statusCode);
					Log.i("userAgent", connection.getRequestProperty("User-Agent"));
					// getResponseCode returns -1 when the reply is not valid HTTP, so that case
					// fails; 302 succeeds and 404 fails.
					if (statusCode > -1 && statusCode < 400) {
						result = true;
					} else {
						result = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The redirect runs in the finally block, so it is still requested when an
				// exception occurs after the Location header was read.
				if(location!=null){
					this.redirectResponse(location);
				}
				HttpURLConnection.setFollowRedirects(true);
				this.closeConnection();
			}
		}
		return result;
	}
	

	
	/**
	 * Only connects and reads no body; exceptions are printed and ignored.
	 */
	private void redirectResponse(String location){
		if(location!=null){
			try {
				URL development_server = new URL(location);
				HttpURLConnection.setFollowRedirects(true);
				HttpURLConnection conn = (HttpURLConnection) development_server.openConnection();
				if (conn != null) {
					conn.setRequestProperty("User-Agent", this.userAgent);
					conn.setDefaultUseCaches(false);
					conn.setUseCaches(false);
					conn.setConnectTimeout(REDIRECT_TIMEOUT);
					conn.setReadTimeout(REDIRECT_TIMEOUT);
					try {
						conn.connect();
					} finally {
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
}
