// Stand-in for the iResearch app tracker IRMonitor: start, resume and pause each send one GET to
// the tracker host (answered by the stand-in server), in the background; only the app key and
// user id given at Init are kept, to name the sender.
package cn.com.iresearch.mapptracker;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class IRMonitor {

	private static final String TRACKER_URL = "http://tracker.iresearch.example/app";
	private static IRMonitor instance;

	private final String packageName;
	private String appKey = "";
	private String uid = "";

	private IRMonitor(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized IRMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new IRMonitor(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public void Init(String appKey, String uid, boolean debug) {
		this.appKey = appKey == null ? "" : appKey;
		this.uid = uid == null ? "" : uid;
		send("start");
	}

	public void onResume() {
		send("resume");
	}

	public void onPause() {
		send("pause");
	}

	private void send(String event) {
		final String url;
		try {
			url = TRACKER_URL + "?ev=" + event + "&key=" + URLEncoder.encode(appKey, "UTF-8") + "&uid="
					+ URLEncoder.encode(uid, "UTF-8") + "&pkg=" + URLEncoder.encode(packageName, "UTF-8")
					+ "&t=" + System.currentTimeMillis();
		} catch (Exception e) {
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
		}, "irmonitor-send").start();
	}
}
