package com.velreren.ads.internal;

/**
 * One outcome of an impression or click tracking request, kept for the pingback's "tracking"
 * array. Holds the values as given; a null cupid flag counts as false.
 */
public class TrackingEvent {

	private String act;
	private String type;
	private Boolean isCupid;
	private String code;

	public TrackingEvent(String act, String type, Boolean isCupid, String code) {
		this.act = act;
		this.type = type;
		this.isCupid = isCupid;
		this.code = code;
	}

	public String getAct() {
		return act;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}

	public boolean isCupid() {
		return isCupid != null && isCupid.booleanValue();
	}
}
