package com.velreren.ads.internal;

/**
 * One event of the mixer request (load, success, mixer_no_ads, parseerror, httperror), kept for
 * the pingback's "mixer" array. Holds the values as given.
 */
public class MixerEvent {

	private String act;
	private String code;

	public MixerEvent(String act, String code) {
		this.act = act;
		this.code = code;
	}

	public String getAct() {
		return act;
	}

	public String getCode() {
		return code;
	}
}
