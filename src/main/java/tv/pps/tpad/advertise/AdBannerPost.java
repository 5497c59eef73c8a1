/*
 * Carries the monitoring data for banner content: counts and URL arrays for impression and click
 * reporting, plus timing and per-entry SDK integer arrays. Every getter hands back the stored
 * array itself, so a caller's changes to it show up in this object.
 */
package tv.pps.tpad.advertise;

public class AdBannerPost {

	private int[] post_time;
	/**
	 * Counts start at 0 and arrays at null until their setters run; each count is set apart from
	 * its array, so the two can disagree.
	 */
	private int post_num = 0;// 提交广告监播数
	private String[] post_url;// 提交广告监播url
	private int click_num = 0;// 点击广告监播数
	private String[] click_stat;// 点击广告监播url
	private int[] post_sdk;
	private int[] click_sdk;

	public void init() {
	}

	public int[] getPost_time() {
		return post_time;
	}

	public void setPost_time(int[] post_time) {
		this.post_time = post_time;
	}

	public int getPost_num() {
		return post_num;
	}

	public void setPost_num(int post_num) {
		this.post_num = post_num;
	}

	public String[] getPost_url() {
		return post_url;
	}

	public void setPost_url(String[] post_url) {
		this.post_url = post_url;
	}

	public int getClick_num() {
		return click_num;
	}

	public void setClick_num(int click_num) {
		this.click_num = click_num;
	}

	public String[] getClick_stat() {
		return click_stat;
	}

	public void setClick_stat(String[] click_stat) {
		this.click_stat = click_stat;
	}

	public int[] getPost_sdk() {
		return post_sdk;
	}

	public void setPost_sdk(int[] post_sdk) {
		this.post_sdk = post_sdk;
	}

	public int[] getClick_sdk() {
		return click_sdk;
	}

	public void setClick_sdk(int[] click_sdk) {
		this.click_sdk = click_sdk;
	}

}
