/*
 * Holds one local-play statistics record as eleven string fields, each with a plain getter and
 * setter that store and return the value unchanged.
 */
package tv.pps.tpad.model;

/**
 * One pending local-play statistics row (table localplaystatistics): the player stores the
 * region, ISP, network type and date of the play in the class/subclass/record/player columns.
 */
public class LocalPlayItem {
	/**
	 * Every field starts as null and stays null until its setter runs; no setter rejects null or
	 * empty input.
	 */
	private String errorType;
	/**
	 * Duration and play time are kept as text, so nothing here checks that they are numeric; a
	 * caller doing arithmetic on them must parse them first.
	 */
	private String duration;
	private String playTime;
	private String fileName;
	private String ext;
	private String province;
	private String city;
	private String isp;
	private String netType;
	/**
	 * The date is also a plain string, with no format enforced here.
	 */
	private String playDate;
	private String platform;

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIsp() {
		return isp;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getPlayDate() {
		return playDate;
	}

	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

}
