package com.velreren.ads.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mixer's answer, parsed: the ad slots with their ads, the final url, the video event id and
 * the cupid extras (enableAdMasterSDK, enableTordevelSDK, p2pSpeedLimit, p2pStartDelay ...).
 */
public class AdsScheduleBundle {

	private List<SlotInfo> slotInfoList;
	private String finalUrl;
	private String videoEventId;
	private Map<String, Object> cupidExtras;

	/**
	 * Text that is not a JSON object throws JSONException, and null text throws
	 * NullPointerException. Each key is optional; an absent one leaves its value null.
	 */
	public AdsScheduleBundle(String data) throws JSONException {
		JSONObject jsonObj = new JSONObject(data);
		if (jsonObj.has(JsonBundleConstants.AD_SLOTS)) {
			JSONArray slots = jsonObj.getJSONArray(JsonBundleConstants.AD_SLOTS);
			slotInfoList = new ArrayList<SlotInfo>();
			for (int i = 0; i < slots.length(); i++) {
				slotInfoList.add(new SlotInfo(slots.getJSONObject(i)));
			}
		}
		if (jsonObj.has(JsonBundleConstants.FINAL_URL))
			finalUrl = jsonObj.getString(JsonBundleConstants.FINAL_URL);
		if (jsonObj.has(JsonBundleConstants.VIDEO_EVENT_ID))
			videoEventId = jsonObj.getString(JsonBundleConstants.VIDEO_EVENT_ID);
		if (jsonObj.has(JsonBundleConstants.CUPID_EXTRAS))
			cupidExtras = JsonUtils.convertJson2Map(jsonObj
					.getJSONObject(JsonBundleConstants.CUPID_EXTRAS));
	}

	/**
	 * Null when the answer had no "adSlots" key.
	 */
	public List<SlotInfo> getSlotInfoList() {
		return slotInfoList;
	}

	public String getFinalUrl() {
		return finalUrl;
	}

	public String getVideoEventId() {
		return videoEventId;
	}

	/**
	 * The parsed map itself, or null when "cupidExtras" was absent.
	 */
	public Map<String, Object> getCupidExtras() {
		return cupidExtras;
	}
}
