/*
 * Collects the JSON key names used for ad, slot and tracking data.
 */
package com.velreren.ads.internal;

public class JsonBundleConstants {

	//adInfo keys
	public static final String 	ORDER				= "order";
	/**
	 * The adInfo group matches the keys AdInfo reads, but AdInfo uses string literals rather than
	 * these constants, so a rename here must also be made there.
	 */
	public static final String 	ORDER_ITEM_ID				= "orderItemId";
	public static final String 	DURATION			= "duration";
	public static final String 	CLICK_THROUGH_URL	= "clickThroughUrl";
	public static final String IMPRESSION_TRACKING = "impressionTracking";
	public static final String CLICK_TRACKING = "clickTracking";
	public static final String AD_EXTRAS = "adExtras";
	public static final String CREATIVE_TYPE = "creativeType";
	public static final String CREATIVE_URL = "creativeUrl";

	public static final String 	TYPE				= "type";	
	public static final String AD_SLOTS = "adSlots";
	public static final String ADS = "ads";
	public static final String OFFSET_TO_START_PLAY = "startTime";
	public static final String FINAL_URL = "finalUrl";

	public static final String AD_DOMAIN_ID = "adDomainId";
	public static final String VIDEO_EVENT_ID                  = "videoEventId";
	public static final String SERVER_TIME                  = "serverTime";
	
	/**
	 * Same spellings as the array keys AdTracking reads for its cupid and third-party URL lists.
	 */
	public static final String CUPID_TRACKING_URLS = "cupidTracking";
	public static final String THIRD_TRACKING_URLS = "thirdPartyTracking";
	
	public static final String SLOT_EXTRAS = "slotExtras";
	public static final String CUPID_EXTRAS = "cupidExtras";
	
	public static final String ENABLE_TORDEVEL = "enableTordevelSDK";
	public static final String ENABLE_ADMASTER = "enableAdMasterSDK";
}
