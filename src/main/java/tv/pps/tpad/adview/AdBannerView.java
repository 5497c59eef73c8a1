package tv.pps.tpad.adview;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.advertise.AdBannerContent;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.adview.adapters.AdNetworkAdapter;
import tv.pps.tpad.adview.banner.CycleAdView;
import tv.pps.tpad.adview.obj.Ration;

/**
 * The banner row a list or page shows for one AdBannerItem. The item's banner_type picks who
 * fills it: "pps" banners are the in-house rotating images (CycleAdView, with the content of the
 * screen's orientation), any other network goes through its AdNetworkAdapter. When the chosen
 * network cannot show its ad, the adapter reports onAdFailed and calls rotateAd, which moves on to
 * the next ration; with none left the row hides itself.
 */
public class AdBannerView extends FrameLayout {

	/**
	 * Told when a network adapter could not show its ad.
	 */
	public interface AdBannerListener {
		public void onAdFailed();
	}

	/**
	 * Ration types, as AdNetworkAdapter switches on them.
	 */
	private static final int RATION_GOOGLE = 1;
	private static final int RATION_PPS = 2;
	private static final int RATION_SNDA = 3;

	public final WeakReference<Activity> activityReference;
	public AdBannerListener listener;

	private String keyAdView;
	private AdBannerItem bannerItem;
	private ArrayList<Ration> rations = new ArrayList<Ration>();
	private int nextRation = 0;

	public AdBannerView(Activity activity, String keyAdView, AdBannerItem bannerItem) {
		super(activity);
		this.activityReference = new WeakReference<Activity>(activity);
		this.keyAdView = keyAdView;
		this.bannerItem = bannerItem;
		this.listener = new AdBannerListener() {
			@Override
			public void onAdFailed() {
				PpsLog.debug("adinfo", "广告显示失败:" + AdBannerView.this.bannerItem.getBanner_type());
			}
		};
		if (bannerItem != null) {
			Ration ration = new Ration();
			ration.type = rationType(bannerItem.getBanner_type());
			ration.name = String.valueOf(bannerItem.getBanner_type());
			ration.setAdbanner_item(bannerItem);
			rations.add(ration);
		}
		PpsLog.debug("adinfo", "广告条:" + keyAdView + " rations:" + rations.size());
		rotateAd();
	}

	/**
	 * Shows the next ration. The in-house "pps" banner is shown here; any other network is handed
	 * to its adapter, which calls back rotateAd when it fails.
	 */
	public void rotateAd() {
		Activity activity = activityReference.get();
		if (activity == null) {
			return;
		}
		if (nextRation >= rations.size()) {
			PpsLog.debug("adinfo", "没有可显示的广告");
			removeAllViews();
			setVisibility(View.GONE);
			return;
		}
		Ration ration = rations.get(nextRation++);
		if (ration.type == RATION_PPS) {
			showPPSAd(activity, ration.getAdbanner_item());
		} else {
			AdNetworkAdapter.handle(this, ration);
		}
	}

	private void showPPSAd(Activity activity, AdBannerItem item) {
		int orient = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				? AdBannerUtils.PORTRAIT : AdBannerUtils.LANDSCAPE;
		AdBannerContent content = AdBannerUtils.getAdBannerContentByScreenOrient(item, orient);
		if (content == null || content.getContent_num() <= 0) {
			PpsLog.debug("adinfo", "PPS广告没有内容");
			listener.onAdFailed();
			rotateAd();
			return;
		}
		CycleAdView cycleAdView = new CycleAdView(activity, content, item.getSwitch_showtime(),
				item.getCan_close());
		removeAllViews();
		addView(cycleAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setVisibility(View.VISIBLE);
	}

	private static int rationType(String bannerType) {
		if (AdBannerUtils.PPS.equals(bannerType)) {
			return RATION_PPS;
		} else if (AdBannerUtils.GOOGLE.equals(bannerType)) {
			return RATION_GOOGLE;
		} else if ("snda".equals(bannerType)) {
			return RATION_SNDA;
		}
		// AdNetworkAdapter takes any other type as an unknown network.
		return 0;
	}
}
