/*
 * Holds nine string properties describing a software entry, each read and written through a plain
 * getter and setter pair with no validation, so any field may be null until it is set.
 */
package tv.pps.tpad.bean;

public class SoftwareData {
	/**
	 * Every field starts as null, and each setter stores the given reference as is, so null or
	 * empty strings pass through unchanged and callers must check them before use.
	 */
	private String softwareDownloadUrl;
	private String softwareName;
	private String softwareInfo;
	private String softwareType;
	private String softwareBig;
	private String softwareImageUrl;
	/**
	 * The class overrides neither equals nor hashCode, so two instances holding the same id still
	 * compare by reference.
	 */
	private String softwareId;
	private String softwarePlatform;
	/**
	 * softwareType, softwareBig and softwareGlobalLocation are kept as raw strings; nothing here
	 * parses or range-checks them, so any conversion is left to the code that reads them.
	 */
	private String softwareGlobalLocation;
	
	public String getSoftwarePlatform() {
		return softwarePlatform;
	}
	public void setSoftwarePlatform(String softwarePlatform) {
		this.softwarePlatform = softwarePlatform;
	}
	public String getSoftwareId() {
		return softwareId;
	}
	public void setSoftwareId(String softwareId) {
		this.softwareId = softwareId;
	}
	public String getSoftwareImageUrl() {
		return softwareImageUrl;
	}
	public void setSoftwareImageUrl(String softwareImageUrl) {
		this.softwareImageUrl = softwareImageUrl;
	}
	public String getSoftwareBig() {
		return softwareBig;
	}
	public void setSoftwareBig(String softwareBig) {
		this.softwareBig = softwareBig;
	}
	public String getSoftwareType() {
		return softwareType;
	}
	public void setSoftwareType(String softwareType) {
		this.softwareType = softwareType;
	}
	public String getSoftwareInfo() {
		return softwareInfo;
	}
	public void setSoftwareInfo(String softwareInfo) {
		this.softwareInfo = softwareInfo;
	}
	public String getSoftwareName() {
		return softwareName;
	}
	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}
	public String getSoftwareDownloadUrl() {
		return softwareDownloadUrl;
	}
	public void setSoftwareDownloadUrl(String softwareDownloadUrl) {
		this.softwareDownloadUrl = softwareDownloadUrl;
	}
	public String getSoftwareGlobalLocation() {
		return softwareGlobalLocation;
	}
	public void setSoftwareGlobalLocation(String softwareGlobalLocation) {
		this.softwareGlobalLocation = softwareGlobalLocation;
	}
	

}
