package com.velreren.ads;

import java.util.Map;

/**
 * One ad of a slot as the SDK hands it to the player. The ad id is the one the playback events
 * (onAdStarted, onAdClicked ...) take; offset and duration are in seconds, the offset counted from
 * the start of the slot.
 */
public class CupidAd {

	private int adId;
	private int offset;
	private int duration;
	private String clickThroughUrl;
	private Map<String, Object> adExtras;
	private String creativeType;
	private String creativeUrl;

	public CupidAd(int adId, int offset, int duration, String clickThroughUrl,
			Map<String, Object> adExtras, String creativeType, String creativeUrl) {
		this.adId = adId;
		this.offset = offset;
		this.duration = duration;
		this.clickThroughUrl = clickThroughUrl;
		this.adExtras = adExtras;
		this.creativeType = creativeType;
		this.creativeUrl = creativeUrl;
	}

	public int getAdId() {
		return adId;
	}

	public int getDuration() {
		return duration;
	}

	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public String getCreativeType() {
		return creativeType;
	}

	public String getCreativeUrl() {
		return creativeUrl;
	}
}
