/*
 * Loads pre-roll video ads for a player screen and hands the first playable address to the ad
 * fragment. onPreExecute builds an AdsClient and fires the mixer request. The mixer handler passes
 * the response to the client, queues its video_split ads in pendingAds and requests the creative
 * URL of the head ad. Each creative response adds a final URL to finalUrls, sets adReady, pairs
 * the URL with the polled head of pendingAds and requests the next one, so creative requests run
 * one at a time. Meanwhile doInBackground polls adReady for up to ten seconds, and onPostExecute
 * then plays the first final URL or closes the ad.
 */
package tv.pps.tpad.player.iqiyiad;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velreren.ads.AdsClient;
import com.velreren.ads.CupidAd;
import com.velreren.ads.CupidAdSlot;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.localserver.EmsServer;

@SuppressWarnings("unchecked")
public class AdLoadTask extends AsyncTask {
	
	private Context context;
	private FragmentManager fragmentManager;
	private IQiYiVideoAdFragment adFragment;
	private AsyncHttpResponseHandler responseHandler;
	/**
	 * Ads still waiting for their creative response, in slot order. The head is the ad whose
	 * creative URL is requested next, and it is removed only when a non-empty final URL comes back
	 * for it.
	 */
	private Queue<CupidAd> pendingAds = new LinkedList<CupidAd>();
	/**
	 * Final playable URLs in arrival order. dispatchResult takes the first one and the rest stay
	 * here for callers of pollFinalUrl.
	 */
	private Queue<String> finalUrls = new LinkedList<String>();
	/**
	 * Maps each final URL to the CupidAd that was at the head of pendingAds when that URL arrived.
	 */
	private HashMap<String, CupidAd> adsByUrl = new HashMap<String, CupidAd>();
	/**
	 * Sum of getDuration() over every queued video_split ad; it is only ever added to, never
	 * reset.
	 */
	private int totalDuration;
	/**
	 * Set from an HTTP callback when the first creative response with a non-empty "l" field
	 * arrives. waitForAdLoad polls it.
	 */
	private volatile boolean adReady = false;
	private AdsClient adsClient;
	
	private String deviceId = null;
	private String tvId = null;
	private String vId = null;
	private String playerId = null;
	private String version = null;
	private String resIndex = null;
	private String clientIp = null;
	private String albumId = null;
	private String clientType = null;
	private String browserInfo = null;
	private String channelId = null;
	private String modelKey = null;
	private String userAgent = null;
	private String udid = null;
	private String videoEventId = null;
	private String prerollLimit = null;
	private String screenIndex = null;
	private String sdkVersion = null;
	private String adZoneIds = null;
	private String bd = null;
	private String vd = null;
	private String vn = null;
	private String channelIdSdk = null;
	private String albumIdSdk = null;
	private String tvIdSdk = null;
	private EmsServer emsServer = null;
	/**
	 * When true, collectAdSchedules skips pushing the speed limit to the EmsServer;
	 * setSpeedLimitFlag and clearSpeedLimitFlag toggle it.
	 */
	boolean speedLimitFlag = false;
	
	public AdLoadTask(Context context, FragmentManager fragmentManager, 
		String deviceId, 
		String tvId, 
		String vId, 
		String playerId, 
		String version, 
		String resIndex, 
		String clientIp, 
		String albumId, 
		String clientType, 
		String browserInfo, 
		String channelId, 
		String modelKey, 
		String userAgent, 
		String udid, 
		String videoEventId, 
		String prerollLimit, 
		String screenIndex, 
		String sdkVersion, 
		String adZoneIds, 
		String bd, 
		String vd, 
		String vn) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		
		this.deviceId = deviceId;
		this.tvId = tvId;
		this.vId = vId;
		this.playerId = playerId;
		this.version = version;
		this.resIndex = resIndex;
		this.clientIp = clientIp;
		this.albumId = albumId;
		this.clientType = clientType;
		this.browserInfo = browserInfo;
		this.channelId = channelId;
		this.modelKey = modelKey;
		this.userAgent = userAgent;
		this.udid = udid;
		this.videoEventId = videoEventId;
		this.prerollLimit = prerollLimit;
		this.screenIndex = screenIndex;
		this.sdkVersion = sdkVersion;
		this.adZoneIds = adZoneIds;
		this.bd = bd;
		this.vd = vd;
		this.vn = vn;
		
		// The AdsClient gets these padded ids, while the mixer request in onPreExecute still sends
		// the raw channelId, albumId and tvId.
		channelIdSdk = padChannelId(channelId);
		albumIdSdk = padAlbumId(albumId);
		tvIdSdk = padTvId(tvId);
		
		PpsLog.verbose("video_ad", "device_id-->" + deviceId);
		PpsLog.verbose("video_ad", "tv_id-->" + tvId);
		PpsLog.verbose("video_ad", "v_id-->" + vId);
		PpsLog.verbose("video_ad", "player_id-->" + playerId);
		PpsLog.verbose("video_ad", "version-->" + version);
		PpsLog.verbose("video_ad", "res_index-->" + resIndex);
		PpsLog.verbose("video_ad", "client_ip-->" + clientIp);
		PpsLog.verbose("video_ad", "album_id-->" + albumId);
		PpsLog.verbose("video_ad", "client_type-->" + clientType);
		PpsLog.verbose("video_ad", "browser_info-->" + browserInfo);
		PpsLog.verbose("video_ad", "channel_id-->" + channelId);
		PpsLog.verbose("video_ad", "model_key-->" + modelKey);
		PpsLog.verbose("video_ad", "user_agent-->" + userAgent);
		PpsLog.verbose("video_ad", "udid-->" + udid);
		PpsLog.verbose("video_ad", "video_event_id-->" + videoEventId);
		PpsLog.verbose("video_ad", "preroll_limit-->" + prerollLimit);
		PpsLog.verbose("video_ad", "screen_index-->" + screenIndex);
		PpsLog.verbose("video_ad", "sdk_version-->" + sdkVersion);
		PpsLog.verbose("video_ad", "ad_zone_ids-->" + adZoneIds);
		PpsLog.verbose("video_ad", "bd-->" + bd);
		PpsLog.verbose("video_ad", "vd-->" + vd);
		PpsLog.verbose("video_ad", "vn-->" + vn);
		PpsLog.verbose("video_ad", "channel_id_sdk-->" + channelIdSdk);
		PpsLog.verbose("video_ad", "album_id_sdk-->" + albumIdSdk);
		PpsLog.verbose("video_ad", "tv_id_sdk-->" + tvIdSdk);
	}
	
	@Override
	protected void onPreExecute() {
		PpsLog.verbose("video_ad", "后台线程即将开始");
		// Runs on the UI thread before doInBackground, so the mixer request is already in flight
		// when the polling starts.
		emsServer = PPStvApp.getInstance().getEmsServer();
		adReady = false;
		// Null when no fragment with this tag is attached; the ad client is still created, but
		// then nothing is played or closed at the end.
		adFragment = (IQiYiVideoAdFragment) fragmentManager.findFragmentByTag("video_ad_fragment");
		adsClient = new AdsClient(this.deviceId, this.playerId, albumIdSdk, this.version, this.udid);
		if (adFragment != null) {
			adFragment.setAdsClient(adsClient);
		}
		// The SDK version reported by the client replaces the one given to the constructor, and
		// this is the value sent to the mixer.
		sdkVersion = adsClient.getSDKVersion();
		responseHandler = createMixerHandler();
		MixerClient.requestAds(context, deviceId, tvId, vId, playerId, version, resIndex, clientIp,
				albumId, clientType, browserInfo, channelId, modelKey, userAgent, udid,
				videoEventId, prerollLimit, screenIndex, sdkVersion, adZoneIds, bd, vd, vn, responseHandler);
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return waitForAdLoad();
	}
	
	@Override
	protected void onCancelled() {
		
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		dispatchResult((Void) result);
		
	}

	protected Void waitForAdLoad(Void... args) {
		PpsLog.verbose("video_ad", "后台线程中...");
		int delay = 0;
    	// Checks once per second, so it returns within about a second of adReady being set or the
    	// task being cancelled, and gives up after ten waits.
    	while (!adReady && !isCancelled() && delay < 10000) { // 10秒获取不到广告素材，放弃请求
    		try {
    			Thread.sleep(1000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		delay = delay + 1000;
    	}
    	
    	return null;
	}
	
    protected void dispatchResult(Void args) {
    	PpsLog.verbose("video_ad", "后台线程结束");
    	// AsyncTask does not call onPostExecute for a cancelled task, so here false means no final
    	// URL arrived within the ten seconds.
    	if (adReady) { // 开始播放
    		if (adFragment != null) {
    			// Only the first final URL is played; any later ones stay in the queue.
    			String adFinalUrl = pollFinalUrl();
    			if (adFinalUrl != null) {
    				adFragment.playAd(adFinalUrl);
        			PpsLog.verbose("video_ad", "广告素材地址传给播放器"+adFinalUrl);
    			}
    		}
		} else { // 关闭广告
			if (adFragment != null) {
				PpsLog.verbose("video_ad", "后台线程结束-----closeAd");
				adFragment.closeAd();
			}
		}

		super.onPostExecute(args);
	}
	
	public AsyncHttpResponseHandler createMixerHandler() {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				if (adsClient != null) {
					adsClient.onRequestMobileServerFailed();
				}
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(String response) {
				if (adsClient != null) {
					// Any body that is not null, not empty and not "error" (in any letter case) is
					// treated as ad data. "error" is reported as a failure, and a null or empty
					// body as success without ads.
					if (response != null && !response.equals("") && !response.equalsIgnoreCase("error")) { // 有广告
						String jsonBundle = response;
						PpsLog.verbose("video_ad", "jsonBundle-->" + jsonBundle);
						try {
							if (adsClient != null) {
								adsClient.onRequestMobileServerSucceededWithAdData(jsonBundle, tvIdSdk, "", channelIdSdk);
							}
							// Must come after the data is handed to the client, because the slots
							// and schedules are read back from it.
							collectAdSchedules();
							String adUrl = peekCreativeUrl();
							PpsLog.verbose("video_ad", "ad_url--=====>" + adUrl);
							if (adUrl != null) {
								// Starts the serial creative chain with the head ad; every later
								// ad is requested from the creative handler.
								requestCreative(adUrl);
			    			}
						} catch (JSONException e) {
							if (adsClient != null) {
								// Only the client call can throw here, so scheduling and the
								// creative request are skipped and the request is reported as
								// failed.
								adsClient.onRequestMobileServerFailed();
							}
							e.printStackTrace();
						}
					} else if (response != null && response.equalsIgnoreCase("error")) {
						if (adsClient != null) {
							adsClient.onRequestMobileServerFailed();
						}
					} else {
						if (adsClient != null) {
							adsClient.onRequestMobileServerSucceededWithoutAdData(tvIdSdk, "", channelIdSdk);
						}
					}
				}
				super.onSuccess(response);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				if (adsClient != null) {
					// Tells the client the mixer request has started, before any success or
					// failure callback.
					adsClient.onRequestMobileServer();
				}
				super.onStart();
			}
			
		};
		
		return handler;
	}
	
	public AsyncHttpResponseHandler createCreativeHandler() {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				PpsLog.verbose("video_ad", "response-->" + response);
				// The body may carry text before the JSON object, so parsing starts at the first
				// "{". With no "{" at all, nothing is queued and the chain stops.
				String jsonData = extractJson(response);
				PpsLog.verbose("video_ad", "jsonString-->" + jsonData);
				try {
					if (jsonData != null) {
						JSONObject jsonObject = new JSONObject(jsonData);
						if (jsonObject.has("data")) {
							JSONObject jsData = jsonObject.getJSONObject("data");
							if (jsData.has("l")) {
								String adUrl = jsData.getString("l");
								PpsLog.verbose("video_ad", "ad_final_url-->" + adUrl);
								// Set only when "l" has a non-empty value. An empty
								// value queues nothing and requests no further creative.
								if (adUrl != null && !adUrl.equals("")) {
									// The URL is queued before adReady is set, so once the polling
									// loop sees the flag this URL is already in the queue.
									finalUrls.add(adUrl);
									adReady = true;
									if (pendingAds != null) {
										// Pairs this URL with the ad whose creative was requested.
										// Removing that ad makes the next ad the head for
										// requestNextCreative.
										adsByUrl.put(adUrl, pendingAds.poll());
									}
									requestNextCreative();
				    			}
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// 截取响应中第一个 "{" 起的 JSON 部分
			private String extractJson(String jsonString) {
				if (jsonString != null) {
					// Keeps everything from the first "{" to the end, including any text after the
					// object.
					int startIndex = jsonString.indexOf("{");
					if (startIndex >= 0) {
						return jsonString.substring(startIndex);
					}
				}
				return null;
			}
		};
		
		return handler;
	}
	
	public HashMap<String, CupidAd> getAdsByUrl() {
		// Returns the live map, which fills as creative responses arrive.
		return adsByUrl;
	}

	public int getTotalDuration() {
		return totalDuration;
	}

	// 解析素材地址和每个广告素材的播放时间，并计算广告素材播放总时间
	private void collectAdSchedules() {
		PpsLog.verbose("video_ad", "jsonBundleSet2SDKSuccessful-->");
		if (adsClient != null) {
			Map<String, Object> extras = adsClient.getCupidExtras();
			if (extras != null && !extras.isEmpty()) {
				// With no extras from the client the speed limit is left as it is. With extras but
				// no p2pSpeedLimit key, 128 is used, always paired with a fixed second argument of
				// 32.
				int speed = 128;
				int start = 0;
				if (extras.containsKey("p2pSpeedLimit")) {
					speed = (Integer)extras.get("p2pSpeedLimit");
				}
				if (extras.containsKey("p2pStartDelay")) {
					// The start delay is read but only logged.
					start = (Integer)extras.get("p2pStartDelay");
				}
				if (!speedLimitFlag && emsServer != null) {
					emsServer.setEmsLimitSpeed(speed, 32);
					PpsLog.debug("speed_limit", "setEmsLimitSpeed " + speed + "," + 32);
				}
				PpsLog.verbose("video_ad", "p2pSpeedLimit-->" + speed);
				PpsLog.verbose("video_ad", "p2pStartDelay-->" + start);
			}
			// Only slots of type 1 are scanned. Slots and their ads are walked in list order,
			// which sets the order of pendingAds and so the order of the creative requests.
			List<CupidAdSlot> slotList = adsClient.getSlotsByType(1); // 获取类型 1 的广告槽位
			PpsLog.verbose("video_ad", "List<CupidAdSlot>-->"); 
			for (CupidAdSlot slot : slotList) { // 多个广告槽位
				PpsLog.verbose("video_ad", "CupidAdSlot-->"); 
				int id = slot.getSlotId();
				List<CupidAd> adList = adsClient.getAdSchedules(id); // 获取某槽位的广告条目
				PpsLog.verbose("video_ad", "List<CupidAd>-->" + adList);
				for (CupidAd ad : adList) { // 该槽位中的多个广告条目
					PpsLog.verbose("video_ad", "CupidAd-->");
					String creativeType = ad.getCreativeType();
					PpsLog.verbose("video_ad", "creativetype-->" + creativeType);
					// Only video_split creatives with a non-empty creative URL are queued and
					// counted; for example, two such ads with durations 15 and 30 add 45 to
					// totalDuration.
					if (creativeType != null && creativeType.equalsIgnoreCase("video_split")) {
						String adUrl = ad.getCreativeUrl();
						PpsLog.verbose("video_ad", "ad_url-->" + adUrl);
						if (adUrl != null && !adUrl.equals("")) {
							pendingAds.add(ad);// 这里只是拿到广告的 CupidAd，并没有为其设置最终的广告素材地址!!
							int duration = ad.getDuration();
							PpsLog.verbose("video_ad", "duration-->" + duration);
							totalDuration = totalDuration + duration;
							PpsLog.verbose("video_ad", "totaltime-->" + totalDuration);
		    			}
					}
				}
			}
		}
		
	}
	
	/**
	 * Reads the head ad's creative URL without removing the ad. The creative handler removes it
	 * once its final URL arrives, so two calls before then return the same URL.
	 */
	private String peekCreativeUrl() {
		if (pendingAds != null) {
			CupidAd ad = pendingAds.peek();
			if (ad != null) {
				String adUrl = ad.getCreativeUrl();
				PpsLog.verbose("video_ad", "ad_url==========>" + adUrl);
				if (adUrl != null) {
 					return adUrl;
 				}
			}
		}
		
		return null;
	}
	// 返回素材的地址
	public String pollFinalUrl() {
		if (finalUrls != null) {
			// Removes and returns the oldest final URL; returns null when none has arrived yet or
			// all have been taken.
			String url = finalUrls.poll();
			if (url != null) {
				return url;
			}
		}
		
		return null;
	}
	
	/**
	 * An exception while building or sending the request is logged and swallowed, which ends the
	 * creative chain. A failed HTTP response ends it too, because the chain continues only from
	 * the creative handler's onSuccess.
	 */
	private void requestCreative(final String adUrl) {
		try {
			AsyncHttpResponseHandler creativeHandler = createCreativeHandler();
			AdRequestSender.send(context, adUrl, null, creativeHandler);
		} catch (Exception e) {
			PpsLog.error("video_ad", "请求素材地址error");
			e.printStackTrace();
		}
	}
	
	/**
	 * Called after the head ad has been removed, so it requests the following ad; when the queue
	 * is empty the chain stops.
	 */
	private void requestNextCreative() {
		PpsLog.verbose("video_ad", "继续串行二次请求下个素材地址");
		String adUrl = peekCreativeUrl();
		if (adUrl != null) {
			requestCreative(adUrl);
		}
	}
	
	/**
	 * Prefixes "80" and left-pads the id with zeros to 11 characters, giving 13 in all: "5"
	 * becomes "8000000000005", and an 11-character id just gets "80" in front. Null, empty or
	 * longer ids are returned unchanged.
	 */
	private String padChannelId(String channelId) {
		if (channelId != null && !channelId.equals("")) {
			int len = channelId.length();
			if (len > 0 && len <= 11) {
				StringBuilder sb = new StringBuilder("80");
				for (int i = 0; i < 11-len; i++) {
					sb.append("0");
				}
				channelId = sb.append(channelId).toString();
			}
		}
		
		return channelId;
	}
	
	/**
	 * Same padding with the prefix "81": "1234" becomes "8100000001234".
	 */
	private String padAlbumId(String albumId) {
		if (albumId != null && !albumId.equals("")) {
			int len = albumId.length();
			if (len > 0 && len <= 11) {
				StringBuilder sb = new StringBuilder("81");
				for (int i = 0; i < 11-len; i++) {
					sb.append("0");
				}
				albumId = sb.append(albumId).toString();
			}
		}
		
		return albumId;
	}
	
	/**
	 * Same padding with the prefix "82"; ids of 12 or more characters pass through unchanged.
	 */
	private String padTvId(String tvId) {
		if (tvId != null && !tvId.equals("")) {
			int len = tvId.length();
			if (len > 0 && len <= 11) {
				StringBuilder sb = new StringBuilder("82");
				for (int i = 0; i < 11-len; i++) {
					sb.append("0");
				}
				tvId = sb.append(tvId).toString();
			}
		}
		
		return tvId;
	}
	
	/**
	 * Cancels the requests for this context on MixerClient's shared client, so any other mixer
	 * request made for the same context is cancelled as well.
	 */
	public void cancelAdRequests(Context context, boolean mayInterruptIfrunning) {
		MixerClient.cancelRequests(context, mayInterruptIfrunning);
	}
	
	/**
	 * Does the same on AdRequestSender's shared client, which carries the creative requests.
	 */
	public void cancelClientRequests(Context context, boolean mayInterruptIfrunning) {
		AdRequestSender.cancelRequests(context, mayInterruptIfrunning);
	}
	
	public void clearSpeedLimitFlag() {
		speedLimitFlag = false;
	}
	
	public void setSpeedLimitFlag() {
		speedLimitFlag = true;
	}

}
