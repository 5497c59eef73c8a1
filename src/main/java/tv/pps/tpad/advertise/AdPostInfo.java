package tv.pps.tpad.advertise;

import android.support.v4.app.FragmentActivity;

import com.tordevel.monitor.MZMonitor;

import cn.com.admaster.mobile.tracking.api.Countly;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.adview.AdPoster;

/**
 * The reports of a video ad, filled in place by the native AdManager.getAdContentInfo: post i goes
 * to post_url[i] once the ad has played post_time[i] seconds, through the tracker post_sdk[i]
 * names (1 MZMonitor, 2 AdMaster, anything else a plain request), as the banner posts are sent.
 * post_num is set apart from the arrays, so both bound the loop.
 */
public class AdPostInfo {

	private int post_num = 0;// 提交广告监播数
	private String[] post_url;// 提交广告监播url
	private int[] post_time;// 监播时间点，单位：秒
	private int[] post_sdk;// 监播平台

	public void init() {
	}

	/**
	 * Sends every post whose time the played seconds have reached; a post without a time is sent
	 * at once.
	 */
	public void doPostAdInfo(int playedSeconds, FragmentActivity activity) {
		if (post_url == null) {
			PpsLog.debug(AdManager.Tag, "no ad post url");
			return;
		}
		for (int i = 0; i < post_num && i < post_url.length; i++) {
			String url = post_url[i];
			if (url == null || url.equals("")) {
				continue;
			}
			if (post_time != null && i < post_time.length && post_time[i] > playedSeconds) {
				continue;
			}
			int sdk = (post_sdk != null && i < post_sdk.length) ? post_sdk[i] : 0;
			PpsLog.debug(AdManager.Tag, "ad post sdk:" + sdk + " url:" + url);
			switch (sdk) {
				case 1:
					if (activity != null && MZMonitor.isMZURL(url)) {
						MZMonitor.reportAction(activity, url);
					}
					break;
				case 2:
					if (activity != null) {
						Countly.sharedInstance().init(activity);
						Countly.sharedInstance().onExpose(url);
					}
					break;
				default:
					new AdPoster(url).postShow();
			}
		}
	}
}
