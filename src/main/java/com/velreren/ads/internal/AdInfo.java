/*
 * Parses one ad entry from a JSON object into fields, reading each key only when it is present, so
 * absent keys leave Java defaults (0 or null). Tracking sub-objects become AdTracking instances,
 * and the impression id is then derived from the impression tracking rather than read from the
 * JSON.
 */
package com.velreren.ads.internal;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {

	private int order;
	private long orderItemId;
	private int duration;
	private String clickThroughUrl;
	private AdTracking impressionTracking;
	private AdTracking clickTracking;
	/**
	 * Stays null when the JSON has no adExtras key.
	 */
	private Map<String, Object> adExtras;
	private String impressionId;
	private String adDomainId = null;
	private String creativeType;
	private String creativeUrl;
	
	/**
	 * A key that exists with a type that cannot be converted, such as a non-numeric order, makes
	 * the org.json getter throw JSONException and stops construction.
	 */
	public AdInfo(JSONObject jsonObj) throws JSONException {
		if (jsonObj.has("order"))
			order = jsonObj.getInt("order");
		if (jsonObj.has("orderItemId"))
			orderItemId = jsonObj.getLong("orderItemId");
		if (jsonObj.has("duration"))
			duration = jsonObj.getInt("duration");
		if (jsonObj.has("clickThroughUrl"))
			clickThroughUrl = jsonObj.getString("clickThroughUrl");
		if (jsonObj.has("impressionTracking"))
			impressionTracking = new AdTracking(jsonObj
					.getJSONObject("impressionTracking"));
		if (jsonObj.has("clickTracking"))
			clickTracking = new AdTracking(jsonObj
					.getJSONObject("clickTracking"));
		if (jsonObj.has("adExtras"))
			adExtras = JsonUtils.convertJson2Map(jsonObj
					.getJSONObject("adExtras"));
		// Must run after impressionTracking is parsed above; the id stays null when that object is
		// absent or its first cupid URL has no non-empty c parameter.
		if (impressionTracking != null)
			impressionId = impressionTracking.getCupidImpressionId();
		if (jsonObj.has("creativeType"))
			creativeType = jsonObj.getString("creativeType");
		if (jsonObj.has("creativeUrl"))
			creativeUrl = jsonObj.getString("creativeUrl");
	}
	
	public String getAdDomainId() {
		return adDomainId;
	}

	public int getOrder() {
		return order;
	}
	public long getOrderItemId() {
		return orderItemId;
	}
	public int getDuration() {
		return duration;
	}
	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public String getImpressionId() {
		return impressionId;
	}
	public AdTracking getImpressionTracking() {
		return impressionTracking;
	}
	public AdTracking getClickTracking() {
		return clickTracking;
	}
	public Map<String, Object> getAdExtras() {
		return adExtras;
	}
	
	public String getCreativeType() {
		return creativeType;
	}
	public String getCreativeUrl() {
		return creativeUrl;
	}
}
