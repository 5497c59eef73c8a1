package tv.pps.tpad.model;

/**
 * CDN acceleration settings the player hands to the streaming engine.
 */
public class CdnInfo {
	private int osType;
	private String osVersion;
	private String p2pUrl;
	private int cdnAcc;
	private String[] device;

	public int getOsType() {
		return osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getP2pUrl() {
		return p2pUrl;
	}

	public int getCdnAcc() {
		return cdnAcc;
	}

	public String[] getDevice() {
		return device;
	}

}
