/*
 * Fetches banner ads from the native AdManager for a page, maps them by position and places them
 * in the UI. The fetch first derives the user type from the session region and takes the first
 * configured IP. The resulting itemMap is the shared input of the show methods, which put one ad
 * view into a layout, and of the list methods, which insert placeholder rows into channel or
 * download lists.
 */
package tv.pps.tpad.advertise;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.adview.AdBannerView;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.download.DownloadItem;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.vip.UserSession;

public class AdBannerUtils {

	public static final int LANDSCAPE = 1;// 横版
	public static final int PORTRAIT = 0;// 竖版
	public static final int DETAILS_ONE = 1;// 详情页第1个广告位
	public static final int DETAILS_TWO = 2;// 详情页第2个广告位置
	public static final int LIST_TOP = 0;// 列表首位置广告
	public static final int LIST_BOTTOM = -1;// 列表底部位置广告
	/**
	 * Position key that, along with LIST_TOP and LIST_BOTTOM, is left out when list placeholder
	 * rows are inserted.
	 */
	public static final int PAGE_BOTTOM = 0xffff;
	public static final String GOOGLE = "google";
	public static final String PPS = "pps";

	/**
	 * Returns null when no AdManager exists or the native fetch fails. The IP setting may hold
	 * several entries split by commas or semicolons, and only the first one is sent.
	 */
	public static AdBannersPage getAdInformationPage(String adType, int adPos) {
		String ip = SettingsPrefs.getInstance().getString("IP");
		if (ip == null) {
			ip = "";
		}
		String[] ips = Pattern.compile("[,;]").split(ip);

		// A logged-in user with region "0", "1" or "3" becomes junior, silver or gold; any other
		// region, a null region or a logged-out user stays anonymous.
		int uerType = AdManager.USER_ANONYMOUS;// 非vip用户
		if (UserSession.getInstance().isLoggedIn()) {
			String region = UserSession.getInstance().getRegion();
			if (region != null) {
				if (region.equals("0")) {
					uerType = AdManager.USER_JUNIOR;
				}
				if (region.equals("1")) {
					uerType = AdManager.USER_SILVER;
				}
				if (region.equals("3")) {
					uerType = AdManager.USER_GOLD;
				}
			}
		}
		PpsLog.debug("adinfo", "广告类别:" + adType);
		return getAdbannersPage(adType, adPos, ips[0], uerType);
	}

	/**
	 * postition carries the ad type and catid the ad position, passed in that order to the native
	 * call, which fills abp in place. On success each item gets the page's rotation seconds and is
	 * keyed by its ad_pos, with a later duplicate position replacing an earlier one.
	 */
	private static AdBannersPage getAdbannersPage(String postition, int catid,
			String ip, int uerType) {
		AdBannersPage abp = null;
		AdManager manager = PPStvApp.getInstance().getAdManager();
		if (manager != null) {
			PpsLog.debug("adinfo", "获取广告信息开始");
			abp = new AdBannersPage();
			int ret = manager.getAdBannerInfo(postition, catid, ip, uerType,
					abp, PPStvApp.getInstance().getAppChannel());
			if (ret == 0) {
				PpsLog.debug("adinfo", "获取广告信息开始成功");
				int num = abp.getAd_num();
				PpsLog.debug("adinfo", "广告个数:" + num);

				int showTime = abp.getShow_seconds();// 单位：秒
				PpsLog.debug("adinfo", "广告轮换时间:" + showTime);
				HashMap<Integer, AdBannerItem> itemMap = new HashMap<Integer, AdBannerItem>();
				for (int i = 0; i < num; i++) {
					AdBannerItem oneBanner = getAdBannerItemByPos(abp, i);
					if (oneBanner != null) {
						oneBanner.setSwitch_showtime(showTime);
						int pos = oneBanner.getAd_pos();
						PpsLog.debug("adinfo", "广告位置:" + pos);
						itemMap.put(pos, oneBanner);
					}
				}
				abp.setItemMap(itemMap);
			} else {
				PpsLog.debug("adinfo", "获取广告信息失败");
				abp = null;
			}
		}
		return abp;
	}

	/**
	 * Indexes the items array directly, so position must lie within it; a null page gives null.
	 */
	public static AdBannerItem getAdBannerItemByPos(AdBannersPage bannerpages,
			int position) {
		if (bannerpages != null) {
			return bannerpages.getItems()[position];
		}
		return null;
	}

	/**
	 * Any orientation other than PORTRAIT or LANDSCAPE returns null.
	 */
	public static AdBannerContent getAdBannerContentByScreenOrient(
			AdBannerItem contentinfo, int currentOrient) {
		AdBannerContent content = null;
		if (currentOrient == PORTRAIT) {
			content = contentinfo.getContent_verl();
		}
		if (currentOrient == LANDSCAPE) {
			content = contentinfo.getContent_hort();
		}
		return content;
	}

	private static void showAdView(Context context, AdBannerItem item,
			LinearLayout root) {
		if (item != null) {
			// The context is cast to Activity, so callers must pass one; root is cleared first so
			// that it holds only this ad.
			AdBannerView adview = new AdBannerView((Activity) context, "", item);
			root.removeAllViews();
			root.addView(adview);
		}
	}

	/**
	 * A null map or context logs and returns; a position with no entry, or with a null entry,
	 * leaves root untouched.
	 */
	public static void showAdView(Context context, LinearLayout root,
			HashMap<Integer, AdBannerItem> itemMap, int pos) {
		PpsLog.debug("adinfo", pos + "位置需要显示广告");
		if (itemMap == null || context == null) {
			PpsLog.debug("adinfo", pos + "广告数据异常");
			return;
		}
		if (itemMap.containsKey(pos)) {
			AdBannerItem item = itemMap.get(pos);

			if (item != null) {
				PpsLog.debug("adinfo", pos + "有广告数据");
				showAdView(context, item, root);
			}
		} else {
			PpsLog.debug("adinfo", pos + "没有广告数据");
		}
	}

	private static void showFixedAdView(Context context, AdBannerItem item,
			LinearLayout root) {
		if (item != null) {
			AdBannerView adview = new AdBannerView((Activity) context, "", item);
			root.removeAllViews();
			root.addView(adview);
		}
	}

	public static void showFixedAdView(Context context, LinearLayout root,
			HashMap<Integer, AdBannerItem> itemMap, int pos) {
		PpsLog.debug("adinfo", pos + "位置需要显示广告");
		if (itemMap == null || context == null) {
			PpsLog.debug("adinfo", pos + "广告数据异常");
			return;
		}
		if (itemMap.containsKey(pos)) {
			AdBannerItem item = itemMap.get(pos);

			if (item != null) {
				PpsLog.debug("adinfo", pos + "有广告数据");
				showFixedAdView(context, item, root);
			}
		} else {
			PpsLog.debug("adinfo", pos + "没有广告数据");
		}
	}

	/**
	 * 显示详情页中位置大于第2个广告位的广告
	 */
	public static void showDetailsAdView(Context context, LinearLayout root,
			HashMap<Integer, AdBannerItem> itemMap) {
		if (itemMap != null) {
			// Each qualifying ad clears root before it is added, so when several keys exceed
			// DETAILS_TWO the view left is the one visited last in the HashMap's iteration order.
			Object[] keys = itemMap.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				int key = Integer.valueOf(keys[i] + "");
				if (key != LIST_TOP && key != LIST_BOTTOM && key != PAGE_BOTTOM
						&& key != DETAILS_ONE && key != DETAILS_TWO) {
					if (key > DETAILS_TWO && key != PAGE_BOTTOM) {
						PpsLog.debug("adinfo", key + "位置需要显示广告");
						AdBannerItem item = itemMap.get(key);
						if (item != null) {
							PpsLog.debug("adinfo", key + "有广告信息");
							showAdView(context, item, root);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取广告适配过后，列表数据源的索引位置与itemview的对应关系
	 */
	public static HashMap<Integer, Integer> getAdListMovieViewMap(
			List<ChannelItem> mChannelItems,
			HashMap<Integer, AdBannerItem> itemMap) {

		// Mutates mChannelItems by inserting ad placeholder rows and returns a map from each row's
		// list index to its requested ad position; a null input gives null.
		if (mChannelItems == null || itemMap == null) {
			return null;
		}
		HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
		Object[] keys = itemMap.keySet().toArray();
		ArrayList<Integer> sortList = new ArrayList<Integer>();
		for (int i = 0; i < keys.length; i++) {
			int key = Integer.valueOf(keys[i] + "");
			if (key != LIST_TOP && key != LIST_BOTTOM && key != PAGE_BOTTOM) {
				sortList.add(key);
			}
		}
		// Ascending order makes each key the row's index after the earlier ads are in. Example:
		// with five items and keys 0, 2, 3 and 8, key 0 is skipped and rows go in at 2 and 3. The
		// list is then seven long, so 8 is appended at index 7, giving the map 2 to 2, 3 to 3 and
		// 7 to 8.
		Collections.sort(sortList, new ListComparator());
		for (int i = 0; i < sortList.size(); i++) {
			int oldpos = sortList.get(i);

			ChannelItem mChannelItem = new ChannelItem();
			mChannelItem.setAd(true);
			mChannelItem.setAdShown(false);

			// A position past the end appends instead, and the map pairs the real index with the
			// requested position.
			if (oldpos > mChannelItems.size() - 1) {
				int newpos = mChannelItems.size();
				mChannelItems.add(newpos, mChannelItem);
				positionMap.put(newpos, oldpos);
				PpsLog.debug("adinfo", "广告显示新位置:" + newpos + "索引旧位置:" + oldpos);
			} else {

				mChannelItems.add(oldpos, mChannelItem);

				positionMap.put(oldpos, oldpos);
			}
		}
		return positionMap;
	}

	/**
	 * Inserts download placeholder rows the same way as getAdListMovieViewMap, in ascending
	 * position order.
	 */
	public static HashMap<Integer, Integer> initAdListDownloadViewData(
			ArrayList<DownloadItem> mDownloadingItems,
			HashMap<Integer, AdBannerItem> itemMap) {
		// Same null rule and returned map as getAdListMovieViewMap, applied to the download list.
		if (mDownloadingItems == null || itemMap == null) {
			return null;
		}
		HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
		Object[] keys = itemMap.keySet().toArray();
		ArrayList<Integer> sortList = new ArrayList<Integer>();
		for (int i = 0; i < keys.length; i++) {
			int key = Integer.valueOf(keys[i] + "");
			if (key != LIST_TOP && key != LIST_BOTTOM && key != PAGE_BOTTOM) {
				sortList.add(key);
			}
		}
		Collections.sort(sortList, new ListComparator());
		for (int i = 0; i < sortList.size(); i++) {
			int oldpos = sortList.get(i);
			DownloadItem downloadItem = new DownloadItem();
			downloadItem.isAd = true;
			downloadItem.adShown = false;

			if (oldpos > mDownloadingItems.size() - 1) {
				int newpos = mDownloadingItems.size();
				mDownloadingItems.add(newpos, downloadItem);
				positionMap.put(newpos, oldpos);
				PpsLog.debug("adinfo", "广告显示新位置:" + newpos + "索引旧位置:" + oldpos);
			} else {

				mDownloadingItems.add(oldpos, downloadItem);

				positionMap.put(oldpos, oldpos);
			}
		}
		return positionMap;
	}

	/**
	 * Orders Integers ascending for the placeholder insertion.
	 */
	private static class ListComparator implements Comparator<Integer> {
		@Override
		public int compare(Integer integer1, Integer integer2) {
			return integer1 > integer2 ? 1 : (integer1 == integer2) ? 0 : -1;
		}
	}

}
