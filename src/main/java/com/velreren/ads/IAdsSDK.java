package com.velreren.ads;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * What the player side of the ad SDK offers: the mixer request's outcome goes in, the slot and ad
 * schedules come out, and the playback events of each ad are collected and sent as pingbacks.
 * Ad ids are the ones handed out by getAdSchedules.
 */
public interface IAdsSDK {

	void onRequestMobileServer();

	void onRequestMobileServerSucceededWithAdData(String data, String tvId, String vId, String channelId) throws JSONException;

	void onRequestMobileServerSucceededWithoutAdData(String tvId, String vId, String channelId);

	void onRequestMobileServerFailed();

	void onAdStarted(int adId);

	void onAdFirstQuartile(int adId);

	void onAdSecondQuartile(int adId);

	void onAdThirdQuartile(int adId);

	void onAdCompleted(int adId);

	void onAdClicked(int adId);

	String getFinalUrl();

	List<CupidAdSlot> getSlotSchedules();

	List<CupidAd> getAdSchedules(int slotId);

	void sendAdPingBacks();

	Map<String, Object> getCupidExtras();
}
