/*
 * Holds one user comment on a video: author details, text, time, count and page values, vote
 * counts, and two flags marking an up or down vote. Vote counts start as the String "0" rather
 * than null, so a fresh object reads as zero votes. The two flags are stored independently, and
 * the accessors never change a count when a flag is set.
 */
package tv.pps.tpad.bean;

public class MovieReview {
	private String movieReviewUserId;
	private String movieReviewUserName;
	private String movieReviewUserImageUrl;
	private String movieReviewUserType;
	private String movieReviewUserTime;
	private String movieReviewUserComment;
	private String movieReviewCount;
	private String movieReviewPage;
	/**
	 * Both counts start as "0" and stay Strings, so raising one means parsing, adding and writing
	 * back text, for example "0" becoming "1".
	 */
	private String movieReviewVotUp="0";
	private String movieReviewVotDown="0";
	private String movieReviewCmtId;
	private String movieReviewViedoId;
	/**
	 * Both flags start false, and nothing here stops both being true at once; keeping them
	 * exclusive is up to the caller.
	 */
	private boolean isReviewUp=false;
	private boolean isReviewDown=false;
	
	public String getMovieReviewUserId() {
		return movieReviewUserId;
	}
	public void setMovieReviewUserId(String movieReviewUserId) {
		this.movieReviewUserId = movieReviewUserId;
	}
	public String getMovieReviewUserName() {
		return movieReviewUserName;
	}
	public void setMovieReviewUserName(String movieReviewUserName) {
		this.movieReviewUserName = movieReviewUserName;
	}
	public String getMovieReviewUserImageUrl() {
		return movieReviewUserImageUrl;
	}
	public void setMovieReviewUserImageUrl(String movieReviewUserImageUrl) {
		this.movieReviewUserImageUrl = movieReviewUserImageUrl;
	}
	public String getMovieReviewUserType() {
		return movieReviewUserType;
	}
	public void setMovieReviewUserType(String movieReviewUserType) {
		this.movieReviewUserType = movieReviewUserType;
	}
	public String getMovieReviewUserTime() {
		return movieReviewUserTime;
	}
	public void setMovieReviewUserTime(String movieReviewUserTime) {
		this.movieReviewUserTime = movieReviewUserTime;
	}
	public String getMovieReviewUserComment() {
		return movieReviewUserComment;
	}
	public void setMovieReviewUserComment(String movieReviewUserComment) {
		this.movieReviewUserComment = movieReviewUserComment;
	}
	public String getMovieReviewCount() {
		return movieReviewCount;
	}
	public void setMovieReviewCount(String movieReviewCount) {
		this.movieReviewCount = movieReviewCount;
	}
	public String getMovieReviewPage() {
		return movieReviewPage;
	}
	public void setMovieReviewPage(String movieReviewPage) {
		this.movieReviewPage = movieReviewPage;
	}
	public String getMovieReviewVotUp() {
		return movieReviewVotUp;
	}
	/**
	 * Accepts any String, null included, which replaces the "0" default.
	 */
	public void setMovieReviewVotUp(String movieReviewVotUp) {
		this.movieReviewVotUp = movieReviewVotUp;
	}
	public String getMovieReviewVotDown() {
		return movieReviewVotDown;
	}
	public void setMovieReviewVotDown(String movieReviewVotDown) {
		this.movieReviewVotDown = movieReviewVotDown;
	}
	public String getMovieReviewCmtId() {
		return movieReviewCmtId;
	}
	public void setMovieReviewCmtId(String movieReviewCmtId) {
		this.movieReviewCmtId = movieReviewCmtId;
	}
	/**
	 * The getter and setter drop the "is" from the field name, giving isReviewUp() and
	 * setReviewUp(); the down flag follows the same pattern.
	 */
	public boolean isReviewUp() {
		return isReviewUp;
	}
	public void setReviewUp(boolean isReviewUp) {
		this.isReviewUp = isReviewUp;
	}
	public boolean isReviewDown() {
		return isReviewDown;
	}
	public void setReviewDown(boolean isReviewDown) {
		this.isReviewDown = isReviewDown;
	}
	
	public String getMovieReviewViedoId() {
		return movieReviewViedoId;
	}
	public void setMovieReviewViedoId(String movieReviewViedoId) {
		this.movieReviewViedoId = movieReviewViedoId;
	}
}
