/*
 * Describes one banner ad slot: its position key, type, close flag, switch time and separate
 * portrait and landscape content sets. AdBannerUtils chooses between the two content sets by
 * screen orientation.
 */
package tv.pps.tpad.advertise;

public class AdBannerItem {

	/**
	 * Used as the key in AdBannersPage's itemMap, so when two items share a position only the
	 * later one stays in that map.
	 */
	private int ad_pos;// banner位置int
	private String banner_type;// banner类型string
	private int can_close;// banner是否支持用户手动关闭
	/**
	 * AdBannerUtils overwrites this with the page's show_seconds for every item it maps.
	 */
	private int switch_showtime;// banner切换时间
	private AdBannerContent content_verl;// （竖版）广告图像的结果集
	private AdBannerContent content_hort;// （横版）广告图像的结果集

	public void init() {
		
	}
	
	public String getBanner_type() {
		return banner_type;
	}

	public void setBanner_type(String banner_type) {
		this.banner_type = banner_type;
	}

	public int getCan_close() {
		return can_close;
	}

	public void setCan_close(int can_close) {
		this.can_close = can_close;
	}

	public int getAd_pos() {
		return ad_pos;
	}

	public void setAd_pos(int ad_pos) {
		this.ad_pos = ad_pos;
	}

	public AdBannerContent getContent_hort() {
		return content_hort;
	}

	public void setContent_hort(AdBannerContent content_hort) {
		this.content_hort = content_hort;
	}

	public AdBannerContent getContent_verl() {
		return content_verl;
	}

	public void setContent_verl(AdBannerContent content_verl) {
		this.content_verl = content_verl;
	}

	public int getSwitch_showtime() {
		return switch_showtime;
	}

	public void setSwitch_showtime(int switch_showtime) {
		this.switch_showtime = switch_showtime;
	}

}
