/*
 * Holds the account state for the process in one instance created eagerly, which callers reach
 * through getInstance and fill through setters. A static device token sits beside it. clear()
 * resets every field together. The static digest helper hashes a string with MessageDigest and
 * returns the result as uppercase hex; the registration screen lowercases that hex. isVip reads
 * the same flag as isRemembered.
 */
package tv.pps.tpad.vip;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.pps.modules.PpsLog;

public class UserSession {
	static final byte[][] emptyTable = {};

	/**
	 * Static, so the value is shared beyond the instance fields; clear() also resets it to "".
	 */
	private static String deviceToken = "";
	private boolean loggedIn = false;
	private String token = null;
	/**
	 * Stays null until set; after clear() it is "" rather than null.
	 */
	private String userId;
	private String avatarUrl = null;
	
	private String accountName = null;
	private String email = null;
	private String faceUrl = null;
	private String region = null;
	private String nickname;
	private String phone;
	private String vipExpire = null;
	private String remark = "";
	
	/**
	 * Created when the class loads. The constructor is private, so every caller shares this one
	 * object.
	 */
	private static final UserSession instance = new UserSession();
	private boolean remembered = false;

	private UserSession() {
	}

	public static UserSession getInstance() {
		return instance;
	}

	
	public static String digest(String s) {
		try {
			// The algorithm name is passed as it stands. A NoSuchAlgorithmException is logged and
			// then rethrown unchecked, so callers need no catch.
			MessageDigest md = MessageDigest.getInstance("");
			md.reset();
			// Uses the default charset, so the same text can hash differently on platforms whose
			// default charsets differ.
			md.update(s.getBytes());
			byte[] digest = md.digest();
			return toHex(digest, "");
		} catch (NoSuchAlgorithmException e) {
			PpsLog.verbose("", e + "");
			throw new RuntimeException(e);
		}
	}
	
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	private static String toHex(byte[] digest, String delimit) {
		StringBuilder sb = new StringBuilder();
		char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		for (byte b : digest) {
			// Masking with 15 removes sign extension; for example, byte 0x9C (-100) >> 4 is -7,
			// and -7 & 15 is 9, while the low nibble 12 gives 'C', so "9C" is written.
			sb.append(hexChars[(b >> 4) & 15]);
			sb.append(hexChars[b & 15]);
		}
		return sb.toString();
	}

	public void setAvatarUrl(String nickPhoto) {
		avatarUrl = nickPhoto;
	}

	public void setAccountName(String name) {
		this.accountName = name;
	}
	
	public String getAccountName() {
		return accountName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
	
	public String getFaceUrl() {
		return faceUrl;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getRegion() {
		return region;
	}
	
	public void setVipExpire(String vipExpire) {
		this.vipExpire = vipExpire;
	}
	
	public String getVipExpire() {
		return this.vipExpire;
	}
	
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public static String getDeviceToken() {
		return deviceToken;
	}

	public static void setDeviceToken(String token) {
		deviceToken = token;
	}
	
	public boolean isRemembered() {
		return remembered;
	}

	public void setRemembered(boolean remembered) {
		this.remembered = remembered;
	}

	/**
	 * VIP entitlement of the logged-in account: the skip-ad right or an active partner VIP, both
	 * read by LoginProtocol from the login answer into remembered.
	 */
	public boolean isVip() {
		// Returns the remembered flag, so setRemembered(false), which clear() calls, also makes
		// this false.
		return remembered;
	}

	/**
	 * The played item is already saved in the local history by the caller. No account service in
	 * this client takes a history upload, so there is nothing to send; logged only.
	 */
	public void syncHistory() {
		PpsLog.debug("UserSession", "syncHistory: local history only, user " + userId);
	}
	
	/**
	 * Strings are reset to "" rather than null, so getters return empty text after logout.
	 * loggedIn and remembered become false, and the static device token is cleared as well.
	 */
	public void clear() {
		setEmail("");
		setFaceUrl("");
		setRegion("");
		setLoggedIn(false);
		setPhone("");
		setToken("");
		setUserId("");
		setNickname("");
		setAvatarUrl("");
		setDeviceToken("");
		setRemembered(false);
		setAccountName("");
		setVipExpire("");
		setRemark("");
	}
}
