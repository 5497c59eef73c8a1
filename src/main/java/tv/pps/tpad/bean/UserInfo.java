/*
 * Plain holder of one user's fields: id, name, nickname, password, face and the two flags for
 * remembering the password and logging in automatically. Every member is a getter or setter that
 * reads or writes its field as given, with no checks or conversion, so the strings stay null and
 * both flags stay false until a caller sets them.
 */
package tv.pps.tpad.bean;

/**
 * 用户信息: 保存的VIP账号(数据库)及爱频道频道主信息
 */
public class UserInfo {
	private String userId;
	private String userName;
	private String userNickName;
	private String userPassword;
	private String userFace;
	private boolean rememberPassword;
	private boolean autoLogin;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	public String getUserFace() {
		return userFace;
	}
	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}
	public boolean isRememberPassword() {
		return rememberPassword;
	}
	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}
	public boolean isAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
