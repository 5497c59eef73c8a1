/*
 * Forwards Snda banner events to tracking URLs. When onDisplayAd or onClickAd fires, the adapter
 * takes the ration's banner item content from getContent_hort, but only when the item's banner
 * type is "snda", and sends every show or click URL of every post through AdPoster. handle() is
 * not on that path: it only checks that the weakly held banner view and its activity still exist,
 * then logs.
 */
package tv.pps.tpad.adview.adapters;

import android.app.Activity;

import java.util.Date;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.advertise.AdBannerContent;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerPost;
import tv.pps.tpad.adview.AdBannerView;
import tv.pps.tpad.adview.AdConfig;
import tv.pps.tpad.adview.AdEventListener;
import tv.pps.tpad.adview.AdPoster;
import tv.pps.tpad.adview.obj.Ration;

// 盛大广告
public class AdSndaAdapter extends AdNetworkAdapter implements AdEventListener {

	public AdSndaAdapter(AdBannerView adBannerView, Ration ration) {
		super(adBannerView, ration);
	}

	@Override
	public void handle() {
		if (AdConfig.getMode() == AdConfig.AdMode.TEST) {
			PpsLog.debug("AdView", "Into AdMob");
		}

		// The view is held through a WeakReference and may already be collected; in that case the
		// method returns quietly with nothing to undo.
		final AdBannerView adViewLayout = adViewLayoutReference.get();

		if (adViewLayout == null)
			return;

		Activity activity = adViewLayout.activityReference.get();
		if (activity == null)
			return;
		PpsLog.debug("AdsndaView", "onCreatAd success");

	}

	@Override
	public void onClickAd() {
		PpsLog.debug("AdsndaView", "onClickAd success");
		AdBannerContent content = getSndaAdBannerContent();
		if (content != null) {
			doPostClickSndaAd(content);
		}
	}

	@Override
	public void onDisplayAd() {
		PpsLog.debug("AdsndaView", "onDisplayAd success");
		AdBannerContent content = getSndaAdBannerContent();
		if (content != null) {
			doPostSndaAd(content);
		}
	}

	public void reLoadGoogleAd() {
	}

	// 获得广告内容对象
	private AdBannerContent getSndaAdBannerContent() {
		// Returns null when the ration has no item or the item belongs to another network; both
		// callers then send nothing.
		AdBannerItem item = ration.getAdbanner_item();

		if (item != null) {
			if (item.getBanner_type().equals("snda")) {
				AdBannerContent content = item.getContent_hort();
				return content;
			}
		}
		return null;
	}

	// 广告被展示，投递到相应的广告平台
	private void doPostSndaAd(AdBannerContent content) {
		if (content == null) {
			return;
		}

		int content_num = content.getContent_num();
		if (content_num <= 0)
			return;

		// content_num and each post_num set the loop bounds, so getPost() and getPost_url() must
		// hold at least that many entries; a null post is skipped.
		for (int i = 0; i < content_num; i++) {
			AdBannerPost single_post = content.getPost()[i];
			if (single_post != null) {
				int post_num = single_post.getPost_num();
				for (int j = 0; j < post_num; j++) {
					String url = single_post.getPost_url()[j];
					// 发送投递url
					AdPoster poster = new AdPoster(url);
					poster.postShow();
				}
			}
		}
	}

	// 广告被点击，投递到相应的广告平台
	private void doPostClickSndaAd(AdBannerContent content) {
		if (content == null) {
			return;
		}

		int content_num = content.getContent_num();
		if (content_num <= 0)
			return;

		for (int i = 0; i < content_num; i++) {
			AdBannerPost single_post = content.getPost()[i];
			// The time is taken once per post, so all click URLs of one post carry the same event
			// time.
			long clickEventTime = new Date().getTime();
			if (single_post != null) {
				int post_num = single_post.getClick_num();
				for (int j = 0; j < post_num; j++) {
					String url = single_post.getClick_stat()[j];
					// 发送投递url
					AdPoster poster = new AdPoster(url, clickEventTime);
					poster.postClick();
				}
			}
		}
	}
}
