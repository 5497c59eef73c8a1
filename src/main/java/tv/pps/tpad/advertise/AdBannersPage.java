/*
 * Result object for one banner request. The native call fills the count, the item array and the
 * rotation seconds, and AdBannerUtils then adds itemMap, keyed by each item's ad position.
 */
package tv.pps.tpad.advertise;

import java.util.HashMap;

public class AdBannersPage {

	private int ad_num = 0;// 广告个数
	private AdBannerItem[] items;// 多个广告内容代码
	private int show_seconds = 0;// 广告轮换时间，单位：秒
	/**
	 * Null until setItemMap runs; AdBannerUtils sets it after a successful fetch.
	 */
	private HashMap<Integer, AdBannerItem> itemMap;// 按广告位置索引的广告

	public int getAd_num() {
		return ad_num;
	}

	public void setAd_num(int ad_num) {
		this.ad_num = ad_num;
	}

	public AdBannerItem[] getItems() {
		return items;
	}

	public void setItems(AdBannerItem[] items) {
		this.items = items;
	}

	public int getShow_seconds() {
		return show_seconds;
	}

	public void setShow_seconds(int show_seconds) {
		this.show_seconds = show_seconds;
	}

	public HashMap<Integer, AdBannerItem> getItemMap() {
		return itemMap;
	}

	public void setItemMap(HashMap<Integer, AdBannerItem> itemMap) {
		this.itemMap = itemMap;
	}

}
