/*
 * Holds an ad id and two strings, set once by the constructor and exposed only through getters.
 */
package com.velreren.ads.internal;

public class AdEvent {

	private int adId;
	private String act;
	private String code;

	public AdEvent(int adId, String act, String code) {
		this.adId = adId;
		this.act = act;
		this.code = code;
	}

	public int getAdId() {
		return adId;
	}

	public String getAct() {
		return act;
	}

	public String getCode() {
		return code;
	}
}
