/*
 * Forwards video playback events to the tracker library, getting its instance from a_2.a(context)
 * on every call and logging each event under the "iResearchTV" tag. initIResearch registers an app
 * id together with the URL-encoded user agent. trackVideoStart repeats that registration whenever
 * f() returns an empty value, then passes startPos on.
 */
package tv.pps.tpad.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.iresearch.mvideotracker.a_2;

import java.net.URLEncoder;

import tv.pps.modules.PpsLog;

public class IResearchTracker {

	public static void initIResearch(Context context) {
		String userAgent = URLEncoder.encode(StringUtils.getUserAgent());
		a_2.a(context).a("YOUR_IRESEARCH_APP_ID", userAgent);
	}
	
	public static void trackVideoPlay(Context context, String url, long duration, boolean isLive) {
		a_2.a(context).a(url, duration, isLive);
		PpsLog.debug("iResearchTV", "newVideoPlay" + url);
	}
	
	public static void trackVideoStart(Context context, long startPos) {
		PpsLog.debug("iResearchTV", "onVideoStartPlay");
		String mMediaID = a_2.a(context).f();
		if (TextUtils.isEmpty(mMediaID)) {
			String userAgent = URLEncoder.encode(StringUtils.getUserAgent());
			a_2.a(context).a("YOUR_IRESEARCH_APP_ID", userAgent);
		}
		a_2.a(context).a(startPos);
	}
	
	public static void trackVideoPause(Context context) {
		a_2.a(context).b();
		PpsLog.debug("iResearchTV", "onVideoPause");
	}
	
	public static void trackVideoEnd(Context context) {
		a_2.a(context).c();
		PpsLog.debug("iResearchTV", "onVideoEnd");
	}
}
