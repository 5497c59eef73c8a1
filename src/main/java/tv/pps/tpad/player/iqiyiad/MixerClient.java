/*
 * Builds and sends the mixer ad request. requestAds turns the player's ids into RequestParams, and
 * fetch prepends the fixed mixer endpoint and issues a GET on one shared static AsyncHttpClient.
 * The response goes to the handler the caller supplies. cancelRequests cancels by Context across
 * all requests made through this client.
 */
package tv.pps.tpad.player.iqiyiad;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import tv.pps.modules.PpsLog;

public class MixerClient {
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	public static void fetch(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		PpsLog.verbose("video_ad", "params-->" + params);
		// The url argument is appended after the "?" of the endpoint. requestAds passes an empty
		// string, so the endpoint itself is requested with the params.
		httpClient.get(context, buildUrl(url), params, responseHandler);
	}
	
	private static String buildUrl(String url) {
		return "http://mixer.adserver.example/mixer?" + url;
	}
	
	public static void requestAds(Context context, String deviceId, String tvId, String vId, String playerId, String version, String resIndex, String clientIp,
			String albumId, String clientType, String browserInfo, String channelId, String modelKey, String userAgent, String udid,
			String videoEventId, String prerollLimit, String screenIndex, String sdkVersion, String adZoneIds, String bd, String vd, String vn, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = buildParams(deviceId, tvId, vId, playerId, version, resIndex, clientIp,
				albumId, clientType, browserInfo, channelId, modelKey,
				userAgent, udid, videoEventId, prerollLimit, screenIndex,
				sdkVersion, adZoneIds, bd, vd, vn);
		// get only queues the request, so the values below are logged while it may still be in
		// flight; the result reaches responseHandler later.
		fetch(context, "", params, responseHandler);
		
		PpsLog.verbose("video_ad", "device_id-++->" + deviceId);
		PpsLog.verbose("video_ad", "tv_id-++->" + tvId);
		PpsLog.verbose("video_ad", "v_id-++->" + vId);
		PpsLog.verbose("video_ad", "player_id-++->" + playerId);
		PpsLog.verbose("video_ad", "version-++->" + version);
		PpsLog.verbose("video_ad", "res_index-++->" + resIndex);
		PpsLog.verbose("video_ad", "client_ip-++->" + clientIp);
		PpsLog.verbose("video_ad", "album_id-++->" + albumId);
		PpsLog.verbose("video_ad", "client_type-++->" + clientType);
		PpsLog.verbose("video_ad", "browser_info-++->" + browserInfo);
		PpsLog.verbose("video_ad", "channel_id-++->" + channelId);
		PpsLog.verbose("video_ad", "model_key-++->" + modelKey);
		PpsLog.verbose("video_ad", "user_agent-++->" + userAgent);
		PpsLog.verbose("video_ad", "udid-++->" + udid);
		PpsLog.verbose("video_ad", "video_event_id-++->" + videoEventId);
		PpsLog.verbose("video_ad", "preroll_limit-++->" + prerollLimit);
		PpsLog.verbose("video_ad", "screen_index-++->" + screenIndex);
		PpsLog.verbose("video_ad", "sdk_version-++->" + sdkVersion);
		PpsLog.verbose("video_ad", "ad_zone_ids-++->" + adZoneIds);
		PpsLog.verbose("video_ad", "bd-++->" + bd);
		PpsLog.verbose("video_ad", "vd-++->" + vd);
		PpsLog.verbose("video_ad", "vn-++->" + vn);
	}
	
	/**
	 * Each non-null argument becomes one query parameter under a fixed short key. Null arguments
	 * are left out entirely, while empty strings are still sent. For example, with only deviceId
	 * and vn set, the request carries just the parameters a and vn.
	 */
	public static RequestParams buildParams(String deviceId, String tvId, String vId, String playerId, String version, String resIndex, String clientIp,
			String albumId, String clientType, String browserInfo, String channelId, String modelKey, String userAgent, String udid,
			String videoEventId, String prerollLimit, String screenIndex, String sdkVersion, String adZoneIds, String bd, String vd, String vn) {
		RequestParams params = new RequestParams();
		if (deviceId != null) {
			params.put("a", deviceId);
		}
		if (tvId != null) {
			params.put("b", tvId);
		}
		if (vId != null) {
			params.put("c", vId);
		}
		if (playerId != null) {
			params.put("d", playerId);
		}
		if (version != null) {
			params.put("e", version);
		}
		if (resIndex != null) {
			params.put("f", resIndex);
		}
		if (clientIp != null) {
			params.put("g", clientIp);
		}
		if (albumId != null) {
			params.put("h", albumId);
		}
		if (clientType != null) {
			params.put("i", clientType);
		}
		if (browserInfo != null) {
			params.put("j", browserInfo);
		}
		if (channelId != null) {
			params.put("k", channelId);
		}
		if (modelKey != null) {
			params.put("l", modelKey);
		}
		if (userAgent != null) {
			params.put("m", userAgent);
		}
		if (udid != null) {
			params.put("n", udid);
		}
		if (videoEventId != null) {
			params.put("o", videoEventId);
		}
		if (prerollLimit != null) {
			params.put("p", prerollLimit);
		}
		if (screenIndex != null) {
			params.put("q", screenIndex);
		}
		if (sdkVersion != null) {
			params.put("r", sdkVersion);
		}
		if (adZoneIds != null) {
			params.put("s", adZoneIds);
		}
		if (bd != null) {
			params.put("bd", bd);
		}
		if (vd != null) {
			params.put("vd", vd);
		}
		if (vn != null) {
			params.put("vn", vn);
		}
		return params;
	}
	
	/**
	 * Cancels by Context on this class's shared client only; creative requests go through
	 * AdRequestSender's separate client.
	 */
	public static void cancelRequests(Context context, boolean mayInterruptIfrunning) {
		httpClient.cancelRequests(context, mayInterruptIfrunning);
	}

}
