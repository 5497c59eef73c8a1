package tv.pps.tpad.model;

/**
 * One row of the About or Help page: a title and its text.
 */
public class AboutItem {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** The row's text. */
	public String getInfo() {
		return content;
	}

	/** Sets the row's text (same value as setContent). */
	public void setDetail(String detail) {
		this.content = detail;
	}

}
