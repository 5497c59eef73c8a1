package tv.pps.tpad.model;

/**
 * One start-screen poster, from the poster list (SplashAdParser).
 */
public class AdPoster {
	private String id;
	private String orderId;
	private String name;
	private String showTime;
	private String statUrl;
	private String md5;
	private String url;
	private String width;
	private String height;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public void setStatUrl(String statUrl) {
		this.statUrl = statUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	/** The poster's title, which is its name. */
	public String getTitle() {
		return name;
	}

	/** The poster's click-through link: its statistics URL. */
	public String getLink() {
		return statUrl;
	}

	/** The poster's show time in seconds (the poster list keeps it under this name). */
	public String getSynopsis() {
		return showTime;
	}

}
