/*
 * Holds one orientation's banner content for an ad: a declared content count plus arrays of
 * display cells and monitoring records, all stored and returned by reference without copying.
 */
package tv.pps.tpad.advertise;

public class AdBannerContent {
	private int content_num;// 广告内容个数int
	private AdBannerCell[] cell;
	private AdBannerPost[] post;

	public void init() {
		
	}
	
	public int getContent_num() {
		return content_num;
	}

	public void setContent_num(int content_num) {
		this.content_num = content_num;
	}

	public AdBannerCell[] getCell() {
		return cell;
	}

	public void setCell(AdBannerCell[] cell) {
		this.cell = cell;
	}

	public AdBannerPost[] getPost() {
		return post;
	}

	public void setPost(AdBannerPost[] post) {
		this.post = post;
	}

}
