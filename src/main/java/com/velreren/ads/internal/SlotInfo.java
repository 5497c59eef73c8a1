package com.velreren.ads.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the mixer's "adSlots" array: the slot type (1 is the pre-roll), where it starts in
 * the video, how long it lasts, its extras, and its ads in the order given.
 */
public class SlotInfo {

	private int type;
	private int offsetInTimeline;
	private int duration;
	private Map<String, Object> slotExtras;
	private List<AdInfo> adInfoList;

	/**
	 * Each key is optional, as in AdInfo; an absent one leaves its field at 0 or null. A present key
	 * with the wrong type throws JSONException.
	 */
	public SlotInfo(JSONObject jsonObj) throws JSONException {
		if (jsonObj.has(JsonBundleConstants.TYPE))
			type = jsonObj.getInt(JsonBundleConstants.TYPE);
		if (jsonObj.has(JsonBundleConstants.OFFSET_TO_START_PLAY))
			offsetInTimeline = jsonObj.getInt(JsonBundleConstants.OFFSET_TO_START_PLAY);
		if (jsonObj.has(JsonBundleConstants.DURATION))
			duration = jsonObj.getInt(JsonBundleConstants.DURATION);
		if (jsonObj.has(JsonBundleConstants.SLOT_EXTRAS))
			slotExtras = JsonUtils.convertJson2Map(jsonObj
					.getJSONObject(JsonBundleConstants.SLOT_EXTRAS));
		if (jsonObj.has(JsonBundleConstants.ADS)) {
			JSONArray ads = jsonObj.getJSONArray(JsonBundleConstants.ADS);
			adInfoList = new ArrayList<AdInfo>();
			for (int i = 0; i < ads.length(); i++) {
				adInfoList.add(new AdInfo(ads.getJSONObject(i)));
			}
		}
	}

	public int getType() {
		return type;
	}

	public int getOffsetInTimeline() {
		return offsetInTimeline;
	}

	public int getDuration() {
		return duration;
	}

	public Map<String, Object> getSlotExtras() {
		return slotExtras;
	}

	/**
	 * Null when the slot had no "ads" key.
	 */
	public List<AdInfo> getAdInfoList() {
		return adInfoList;
	}
}
