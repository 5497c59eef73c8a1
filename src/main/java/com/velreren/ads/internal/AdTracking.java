/*
 * Holds an ad's two lists of tracking URLs and rewrites cupid URLs before they are sent. The
 * constructor copies each JSON array into its own list and leaves that list null when the key is
 * missing. getCupidTrackingUrlsToSend passes each cupid URL through a timestamp rewrite, and
 * getCupidImpressionId reads an id parameter from the first cupid URL.
 */
package com.velreren.ads.internal;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTracking {
	private static final String TRACKING_KEY_TIMESTAMP = "b";
	private static final String TRACKING_KEY_IMPRESSION_ID = "c";
	private List<String> thirdPartyTrackingUrls;
	private List<String> cupidTrackingUrls;

	public AdTracking(JSONObject jsonObj) throws JSONException {
		if (jsonObj.has("thirdPartyTracking")){ 
			JSONArray urls = jsonObj.getJSONArray("thirdPartyTracking");
			thirdPartyTrackingUrls = new ArrayList<String>();
			for (int i = 0; i < urls.length(); i++) {
				thirdPartyTrackingUrls.add(urls.getString(i));
			}
		}
		if (jsonObj.has("cupidTracking")) {
			JSONArray urls = jsonObj.getJSONArray("cupidTracking");
			cupidTrackingUrls = new ArrayList<String>();
			for (int i = 0; i < urls.length(); i++) {
				cupidTrackingUrls.add(urls.getString(i));
			}
		}
	}

	public List<String> getThirdPartyTrackingUrls() {
		return thirdPartyTrackingUrls;
	}

	/**
	 * When there is nothing to rewrite, returns the stored list itself (null or empty); otherwise
	 * returns a new list in the same order.
	 */
	public List<String> getCupidTrackingUrlsToSend(long serverTime) {
		List<String> urlList;
		if (cupidTrackingUrls == null || cupidTrackingUrls.size() == 0)
			return cupidTrackingUrls;
		urlList = new ArrayList<String>();
		for (int i = 0; i < cupidTrackingUrls.size(); i++)
			urlList.add(updateCupidTrackingUrl(cupidTrackingUrls.get(i),
					serverTime));
		return urlList;
	}

	public List<String> getOriginalCupidTrackingUrls() {
		return cupidTrackingUrls;
	}

	public boolean isThirdPartyTrackable() {
		return thirdPartyTrackingUrls != null && thirdPartyTrackingUrls.size() > 0;
	}
	
	public boolean isCupidTrackable() {
		return cupidTrackingUrls != null && cupidTrackingUrls.size() > 0;
	}

	private String updateCupidTrackingUrl(String cupidTrackingUrl,
			long serverTime) {
		// Device clock in whole seconds.
		long timeStamp = (new Date()).getTime() / 1000;
		Uri trackingUrlUri = Uri.parse(cupidTrackingUrl);
		String strTimeParam = trackingUrlUri
				.getQueryParameter(TRACKING_KEY_TIMESTAMP);
		// A URL with no b parameter, or an empty one, passes through unchanged.
		if (strTimeParam == null || strTimeParam.equals(""))
			return cupidTrackingUrl;
		try {
			long timeAppend = Long.parseLong(strTimeParam);
			// Shifts the device clock by how far the URL's b value is from serverTime: with device
			// time 1000, b=500 and serverTime 400, the result is 1000 + 500 - 400 = 1100, and the
			// URL gets b=1100.
			timeStamp += timeAppend
					- serverTime;
			cupidTrackingUrl = cupidTrackingUrl.replaceFirst(
					TRACKING_KEY_TIMESTAMP + "=" + strTimeParam,
					TRACKING_KEY_TIMESTAMP + "=" + String.valueOf(timeStamp));
		} catch (Exception e) {
			// malformed timestamp: keep the url unchanged
		}
		return cupidTrackingUrl;
	}
	
	public String getCupidImpressionId() {
		// Only the first cupid URL is checked; returns null when there are no cupid URLs or its c
		// parameter is missing or empty.
		if (isCupidTrackable()) {
			String cupidTrackingUrl = cupidTrackingUrls.get(0);
			Uri trackingUrlUri = Uri.parse(cupidTrackingUrl);
			String impressionId = trackingUrlUri.getQueryParameter(TRACKING_KEY_IMPRESSION_ID);
			if(impressionId != null && !impressionId.equals("")){
				return impressionId;
			}		
		}
		return null;
	}
}
