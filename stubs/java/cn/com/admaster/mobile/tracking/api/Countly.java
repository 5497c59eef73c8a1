// Stand-in for the AdMaster mobile tracking SDK's Countly: each exposure or click sends one GET
// to the monitoring URL it is given, in the background; nothing else is kept.
package cn.com.admaster.mobile.tracking.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

public class Countly {

	private static final Countly INSTANCE = new Countly();

	public static Countly sharedInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// nothing to set up: every event is sent as it happens
	}

	public void onExpose(String url) {
		send(url);
	}

	public void onClick(String url) {
		send(url);
	}

	private void send(final String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {
					// a lost tracking call is not retried
				}
			}
		}, "countly-send").start();
	}
}
