/*
 * Holds what a banner click reports: a monitoring count and URL list, SDK flags, a post type and
 * the click target URL. The fields are package-private, so same-package code can reach them
 * without the accessors.
 */
package tv.pps.tpad.advertise;

/**
 * 点击提交信息
 */

public class AdClickItem {

	int post_num; // "提交广告监播数"
	int[] click_sdk;
	String[] post_url; // "提交广告监播url"
	int post_type; // "提交类型"
	String click_url; // "点击跳转URL地址"

	public void init() {

	}

	public int getPost_num() {
		return post_num;
	}

	public void setPost_num(int post_num) {
		this.post_num = post_num;
	}

	public int[] getClick_sdk() {
		return click_sdk;
	}

	public void setClick_sdk(int[] click_sdk) {
		this.click_sdk = click_sdk;
	}

	public String[] getPost_url() {
		return post_url;
	}

	public void setPost_url(String[] post_url) {
		this.post_url = post_url;
	}

	public int getPost_type() {
		return post_type;
	}

	public void setPost_type(int post_type) {
		this.post_type = post_type;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}
}
