/*
 * Mutable holder for one account's identity, login token, login flags and saved credentials.
 * Strings start null and the three flags start false until set.
 */
package tv.pps.tpad.model;

public class UserInfo {

	private String userId;
	private String nickname;
	private String token;
	private boolean autoLogin;
	/**
	 * Independent of autoLogin and rememberPassword; setting one flag never changes another.
	 */
	private boolean loggedIn;
	private String userName;
	/**
	 * Returned unchanged by both getPassword and getEncryptedPassword, so the stored form is
	 * whatever setPassword was given.
	 */
	private String password;
	/**
	 * The image and rememberPassword can be set but have no getter in this class.
	 */
	private String image;
	private String gender;
	private boolean rememberPassword;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}
	
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The password as the user table stores it (encrypted), the same value as getPassword(). */
	public String getEncryptedPassword() {
		return password;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGender() {
		return gender;
	}

	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}
}
