/*
 * Sends the first-stage ad request to the fixed BASE_URL as a GET through one shared static
 * AsyncHttpClient. requestMixer turns its named arguments into query parameters with
 * setRequestMixerParams, which maps each non-null value to a short key, and sends them with an
 * empty relative URL, so BASE_URL is the whole address. The caller's response handler gets the
 * reply asynchronously, and cancelRequests cancels pending requests for a context on the same
 * shared client.
 */
package tv.pps.tpad.player.iqiyiad;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import tv.pps.modules.Log;

/**
 * 请求服务器Mixer，获取广告素材信息，再通过SDK解析之用
 *
 */
public class RequestMixer{

	private static final String BASE_URL = "https://mixer.cupid.iqiyi.com/mixer?";

	/**
	 * One client for the whole process; requests from every caller share it, which is what lets
	 * cancelRequests reach them by context.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		Log.v("iqiyi_ad", "params-->" + params);
		// The relative URL is appended to BASE_URL and the params are added by AsyncHttpClient as
		// the query string.
		client.get(context, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Plain concatenation: an empty relativeUrl yields BASE_URL itself, and a null one would
	 * append the text "null".
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
	
	/**
	 * Convenience overload for callers that have already built their own RequestParams.
	 */
	public static void requestMixer(Context context, String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		get(context, relativeUrl,params,responseHandler);
	}

	public static void requestMixer(Context context, String device_id, String tv_id,
			String v_id, String player_id, String version, String res_index,
			String client_ip, String album_id, String client_type,
			String browser_info, String channel_id, String model_key,
			String user_agent, String udid, String video_event_id,
			String preroll_limit, String screen_index, String sdk_version,
			String ad_zone_ids,
			String bd, String vd, String vn,
			AsyncHttpResponseHandler responseHandler) {
		get(context, "",
				setRequestMixerParams(device_id, tv_id, v_id,
						player_id, version, res_index, client_ip, album_id,
						client_type, browser_info, channel_id, model_key,
						user_agent, udid, video_event_id, preroll_limit,
						screen_index, sdk_version, ad_zone_ids,
						bd, vd, vn
						), responseHandler);
				
		// These logs run as soon as the request is queued, before any reply, because get only
		// dispatches it.
		Log.v("iqiyi_ad", "device_id-++->" + device_id);
		Log.v("iqiyi_ad", "tv_id-++->" + tv_id);
		Log.v("iqiyi_ad", "v_id-++->" + v_id);
		Log.v("iqiyi_ad", "player_id-++->" + player_id);
		Log.v("iqiyi_ad", "version-++->" + version);
		Log.v("iqiyi_ad", "res_index-++->" + res_index);
		Log.v("iqiyi_ad", "client_ip-++->" + client_ip);
		Log.v("iqiyi_ad", "album_id-++->" + album_id);
		Log.v("iqiyi_ad", "client_type-++->" + client_type);
		Log.v("iqiyi_ad", "browser_info-++->" + browser_info);
		Log.v("iqiyi_ad", "channel_id-++->" + channel_id);
		Log.v("iqiyi_ad", "model_key-++->" + model_key);
		Log.v("iqiyi_ad", "user_agent-++->" + user_agent);
		Log.v("iqiyi_ad", "udid-++->" + udid);
		Log.v("iqiyi_ad", "video_event_id-++->" + video_event_id);
		Log.v("iqiyi_ad", "preroll_limit-++->" + preroll_limit);
		Log.v("iqiyi_ad", "screen_index-++->" + screen_index);
		Log.v("iqiyi_ad", "sdk_version-++->" + sdk_version);
		Log.v("iqiyi_ad", "ad_zone_ids-++->" + ad_zone_ids);
		Log.v("iqiyi_ad", "bd-++->" + bd);
		Log.v("iqiyi_ad", "vd-++->" + vd);
		Log.v("iqiyi_ad", "vn-++->" + vn);
	}
	
	/**
	 * Null arguments are left out rather than sent as empty values; empty strings are still sent.
	 * Example: device_id "abc" with all others null gives a single parameter a=abc.
	 */
	public static RequestParams setRequestMixerParams(String device_id,
			String tv_id, String v_id, String player_id, String version,
			String res_index, String client_ip, String album_id,
			String client_type, String browser_info, String channel_id,
			String model_key, String user_agent, String udid,
			String video_event_id, String preroll_limit, String screen_index,
			String sdk_version, String ad_zone_ids, 
			String bd, String vd, String vn) {
		RequestParams params = new RequestParams();
		if(device_id!=null){
			params.put("a", device_id);
		}
		if(tv_id!=null){
			params.put("b", tv_id);
		}
		if(v_id!=null){
			params.put("c", v_id);
		}
		if(player_id!=null){
			params.put("d", player_id);
		}
		if(version!=null){
			params.put("e", version);
		}
		if(res_index!=null){
			params.put("f", res_index);
		}
		if(client_ip!=null){
			params.put("g", client_ip);
		}
		if(album_id!=null){
			params.put("h", album_id);
		}
		if(client_type!=null){
			params.put("i", client_type);
		}
		if(browser_info!=null){
			params.put("j", browser_info);
		}
		if(channel_id!=null){
			params.put("k", channel_id);
		}
		if(model_key!=null){
			params.put("l", model_key);
		}
		if(user_agent!=null){
			params.put("m", user_agent);
		}
		if(udid!=null){
			params.put("n", udid);
		}
		if(video_event_id!=null){
			params.put("o", video_event_id);
		}
		if(preroll_limit!=null){
			params.put("p", preroll_limit);
		}
		if(screen_index!=null){
			params.put("q", screen_index);
		}
		if(sdk_version!=null){
			params.put("r", sdk_version);
		}
		if(ad_zone_ids!=null){
			params.put("s", ad_zone_ids);
		}
		// Unlike the letter keys above, these three keep their own names as parameter keys.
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

	// 取消http请求
	public static void cancelRequests(Context context, boolean bcan) {
		// The boolean is passed to AsyncHttpClient as its may-interrupt-if-running flag for
		// requests tied to the given context.
		client.cancelRequests(context, bcan);
	}
	
}
