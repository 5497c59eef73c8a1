/*
 * Holds one comment as strings set one at a time, and gives the values a list row shows through
 * renamed getters: getTitle gives nickName, getTime gives addTime, getInfo gives text and
 * getImageUrl gives userFace.
 */
package tv.pps.tpad.model;

/**
 * One user comment on a title (CommentParser) and the totals of its page.
 */
public class Comment {
	private String text;
	private String userId;
	private String userFace;
	private String addTime;
	private String userType;
	private String nickName;
	/**
	 * Vote counts are kept as the strings given, so a caller must parse them before doing
	 * arithmetic, and null stays null.
	 */
	private String votUp;
	private String votDown;
	private String cmtId;
	/**
	 * total and totalPage describe the whole page, yet each Comment keeps its own copy, and
	 * nothing here keeps the copies on different comments in step.
	 */
	private String total;
	private String totalPage;

	public void setText(String text) {
		this.text = text;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getVotUp() {
		return votUp;
	}

	public void setVotUp(String votUp) {
		this.votUp = votUp;
	}

	public String getVotDown() {
		return votDown;
	}

	public void setVotDown(String votDown) {
		this.votDown = votDown;
	}

	public void setCmtId(String cmtId) {
		this.cmtId = cmtId;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	/** The commenter's name. */
	public String getTitle() {
		return nickName;
	}

	/** The comment's time. */
	public String getTime() {
		return addTime;
	}

	/** The comment's text. */
	public String getInfo() {
		return text;
	}

	/** The commenter's picture. */
	public String getImageUrl() {
		return userFace;
	}

}
