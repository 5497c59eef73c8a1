package tv.pps.tpad.advertise;

/**
 * One image of a banner's content, filled by the native ad cache like the other AdBanner* classes.
 */
public class AdBannerCell {
	private String ad_url;// 广告图片地址
	private long file_id;// 广告文件id
	private String click_url;// 广告点击地址
	private int jump_type;// 点击跳转类型：0网页，1应用市场

	public void init() {
		
	}

	public String getAd_url() {
		return ad_url;
	}

	public long getFile_id() {
		return file_id;
	}

	public String getClick_url() {
		return click_url;
	}

	public int getJump_type() {
		return jump_type;
	}

}
