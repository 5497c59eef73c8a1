/*
 * Holds one recommended application as plain string fields filled by setters, plus an int location
 * that starts at 0. Values are stored exactly as given, so empty or null input passes through
 * unchanged. Renamed getters read the same fields with no defaults or conversion: getTitle gives
 * appName, getInfo gives description, getIconUrl gives appIcon and getDownloadUrl gives appUrl.
 */
package tv.pps.tpad.model;

/**
 * One recommended application of the settings page (SoftwareJsonParser, type 5).
 */
public class AppItem {
	private String appId;
	private String appIcon;
	private String appPicture;
	private String appName;
	private String appUrl;
	/**
	 * size and score are kept as the raw strings given; nothing here parses them as numbers, so a
	 * caller must convert them before comparing or sorting.
	 */
	private String size;
	private String score;
	private String type;
	private String description;
	private String blacklist;
	private String jailbreak;
	private String jumpType;
	/**
	 * Written by both setPackageName and setBundleId. Whichever is called last decides what
	 * getPackageName returns, and a later null from either one overwrites an earlier value.
	 */
	private String packageName;
	private String areaBlacklist;
	private String areaWhitelist;
	/**
	 * The only int field, so it reads 0, not null, until setLocation is called.
	 */
	private int location;
	private String order;
	private String version;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppPicture(String appPicture) {
		this.appPicture = appPicture;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setBlacklist(String blacklist) {
		this.blacklist = blacklist;
	}

	public void setJailbreak(String jailbreak) {
		this.jailbreak = jailbreak;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	/** The "bundleid" key (same value as setPackageName()). */
	public void setBundleId(String bundleId) {
		this.packageName = bundleId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAreaBlacklist(String areaBlacklist) {
		this.areaBlacklist = areaBlacklist;
	}

	public void setAreaWhitelist(String areaWhitelist) {
		this.areaWhitelist = areaWhitelist;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getVersion() {
		return version;
	}

	/** The application's name. */
	public String getTitle() {
		return appName;
	}

	/** The application's description. */
	public String getInfo() {
		return description;
	}

	/** The application's icon. */
	public String getIconUrl() {
		return appIcon;
	}

	/** Where the application's package is downloaded from. */
	public String getDownloadUrl() {
		return appUrl;
	}

}
