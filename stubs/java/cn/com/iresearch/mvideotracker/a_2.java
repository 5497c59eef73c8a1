// Stand-in for the iResearch video tracker (obfuscated class a_2): a(Context) gives the tracker,
// a(appId, userAgent) sets it up, a(url, duration, isLive) names a new video, a(startPos) starts
// it, b() pauses, c() ends; f() is the current video's media id ("" before any video). Each event
// sends one GET to the tracker host in the background.
package cn.com.iresearch.mvideotracker;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class a_2 {

	private static final String TRACKER_URL = "http://tracker.iresearch.example/video";
	private static a_2 instance;

	private String appId = "";
	private String userAgent = "";
	private String mediaId = "";

	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	public void a(String appId, String userAgent) {
		this.appId = appId == null ? "" : appId;
		this.userAgent = userAgent == null ? "" : userAgent;
	}

	public void a(String url, long duration, boolean isLive) {
		// the media id is the video address's hash, in hex
		mediaId = url == null ? "" : Integer.toHexString(url.hashCode());
		send("new", "&dur=" + duration + "&live=" + (isLive ? 1 : 0));
	}

	public void a(long startPos) {
		send("start", "&pos=" + startPos);
	}

	public void b() {
		send("pause", "");
	}

	public void c() {
		send("end", "");
	}

	public String f() {
		return mediaId;
	}

	private void send(String event, String extra) {
		final String url;
		try {
			url = TRACKER_URL + "?ev=" + event + "&app=" + URLEncoder.encode(appId, "UTF-8") + "&mid="
					+ URLEncoder.encode(mediaId, "UTF-8") + "&ua=" + URLEncoder.encode(userAgent, "UTF-8")
					+ extra + "&t=" + System.currentTimeMillis();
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
		}, "irvideo-send").start();
	}
}
