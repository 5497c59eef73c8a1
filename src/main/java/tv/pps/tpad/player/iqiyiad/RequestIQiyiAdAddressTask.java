/*
 * Fetches video ad material for playback in two HTTP stages and hands the first playable address
 * to the IQiYiVideoAdFragment. onPreExecute builds an AdsClient and fires the RequestMixer
 * request; its handler feeds the JSON reply to the AdsClient, queues every "video_split" ad that
 * has a creative URL, and asks AdRequestSender for the first queued ad's cache address. Each
 * address that comes back is queued and paired with its ad, and only then is the next ad
 * requested, so these requests run one at a time. Meanwhile doInBackground polls a shared success
 * flag for up to ten seconds, and onPostExecute either plays one address or closes the ad.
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

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.localserver.EmsServer;

/**
 * 异步线程获取视频广告素材缓存地址
 *
 */
public class RequestIQiyiAdAddressTask extends AsyncTask<Void, Void, Void> {
	/*
	 * ad_queue：保存SDK解析完成后获得的广告原始素材信息，用于取出原始素材地址进行二次请求; 
	 * ad_final_url_queue:保存二次请求完成后获得的广告素材缓存地址，用于被广告播放器取走播放; 
	 * ad_queue_map:保存广告缓存地址和对应广告信息的映射关系
	 * totaltime:视频广告的总时长
	 */
	private Context context;
	private FragmentManager fmanager;
	private IQiYiVideoAdFragment iqiyi_fg;
	private AdsClient adsClient;
	/**
	 * Ads wait here from parsing until their cache address arrives; the head is the ad whose
	 * request is in flight, and it is removed only when its address is paired in ad_queue_map.
	 */
	private Queue<CupidAd> ad_queue = new LinkedList<CupidAd>();
	private Queue<String> ad_final_url_queue = new LinkedList<String>();
	private HashMap<String,CupidAd> ad_queue_map = new HashMap<String,CupidAd>();
	/**
	 * Set by the second-stage response callback and read by the polling loop on the background
	 * thread, hence volatile; it turns true on the first non-empty cache address.
	 */
	private volatile boolean b_getadurlsuccess = false;
	private AsyncHttpResponseHandler iQiyiMixerResponseHandler;
	/**
	 * Sum in the ads' duration units of every queued ad, added to in jsonBundleSet2SDKSuccessful
	 * and never reset inside this class.
	 */
	private int totaltime;

	/*
	 * SDK请求广告素材需要的参数
	 */
	// 设备识别码
	private String device_id = null;
	// 电视频道id
	private String tv_id = null;
	// 电视媒体id
	private String v_id = null;
	// 播放器ID
	private String player_id = null;
	// 播放器的具体版本号
	private String version = null;
	// 画质类型 ： 35：1080P; 21:720P;5:标清
	private String res_index = null;
	// 客户端IP地址
	private String client_ip = null;
	// 专辑ID
	private String album_id = null;
	// APP的标识信息
	private String client_type = null;
	// 浏览器的标识信息
	private String browser_info = null;
	// admaster投放的唯一标识
	private String channel_id = null;
	// 设备型号规格
	private String model_key = null;
	// 用户标识
	private String user_agent = null;
	// IMEI号(唯一设备识别)
	private String udid = null;
	// 播放视频的视频事件id
	private String video_event_id = null;
	// 前贴广告个数的限制
	private String preroll_limit = null;
	private String screen_index = null;
	// 广告分发点位id
	private String ad_zone_ids = null;
	/**
	 * Replaced in onPreExecute by AdsClient.getSDKVersion(), so the value passed to the
	 * constructor is only logged.
	 */
	private String sdk_version = null;

	private String bd = null;
	private String vd = null;
	private String vn = null;
	/**
	 * These three are the 13-character forms built in the constructor; they are given to the
	 * AdsClient callbacks, while the mixer request gets the raw ids.
	 */
	private String channel_id_sdk = null;
	private String album_id_sdk= null;
	private String tv_id_sdk= null;
	private EmsServer sEmsServer = null;
	/**
	 * Toggled by onPause/onResume and checked only before the download speed limit is applied.
	 */
	boolean isPausePeriod = false;
	public RequestIQiyiAdAddressTask(Context context, FragmentManager fmanager,
			String device_id, String tv_id, String v_id, String player_id,
			String version, String res_index, String client_ip,
			String album_id, String client_type, String browser_info,
			String channel_id, String model_key, String user_agent,
			String udid, String video_event_id, String preroll_limit,
			String screen_index, String sdk_version, String ad_zone_ids,
			String bd, String vd, String vn) {
		super();
		this.context = context;
		this.fmanager = fmanager;
		this.device_id = device_id;
		this.tv_id = tv_id;
		this.v_id = v_id;
		this.player_id = player_id;
		this.version = version;
		this.res_index = res_index;
		this.client_ip = client_ip;
		this.album_id = album_id;
		this.client_type = client_type;
		this.browser_info = browser_info;
		this.channel_id = channel_id;
		this.model_key = model_key;
		this.user_agent = user_agent;
		this.udid = udid;
		this.video_event_id = video_event_id;
		this.preroll_limit = preroll_limit;
		this.screen_index = screen_index;
		this.sdk_version = sdk_version;
		this.ad_zone_ids = ad_zone_ids;
		this.bd = bd;
		this.vd = vd;
		this.vn = vn;
		
		// Example: a channel_id of "12345" becomes "8000000012345"; null, empty or longer-than-11
		// ids pass through unchanged.
		this.channel_id_sdk = changeChannelIdTo13String(channel_id);
		this.album_id_sdk = changeAlbumIdTo13String(album_id);
		this.tv_id_sdk = changeTvIdTo13String(tv_id);
		
		Log.v("iqiyi_ad", "device_id-->" + device_id);
		Log.v("iqiyi_ad", "tv_id-->" + tv_id);
		Log.v("iqiyi_ad", "v_id-->" + v_id);
		Log.v("iqiyi_ad", "player_id-->" + player_id);
		Log.v("iqiyi_ad", "version-->" + version);
		Log.v("iqiyi_ad", "res_index-->" + res_index);
		Log.v("iqiyi_ad", "client_ip-->" + client_ip);
		Log.v("iqiyi_ad", "album_id-->" + album_id);
		Log.v("iqiyi_ad", "client_type-->" + client_type);
		Log.v("iqiyi_ad", "browser_info-->" + browser_info);
		Log.v("iqiyi_ad", "channel_id-->" + channel_id);
		Log.v("iqiyi_ad", "model_key-->" + model_key);
		Log.v("iqiyi_ad", "user_agent-->" + user_agent);
		Log.v("iqiyi_ad", "udid-->" + udid);
		Log.v("iqiyi_ad", "video_event_id-->" + video_event_id);
		Log.v("iqiyi_ad", "preroll_limit-->" + preroll_limit);
		Log.v("iqiyi_ad", "screen_index-->" + screen_index);
		Log.v("iqiyi_ad", "sdk_version-->" + sdk_version);
		Log.v("iqiyi_ad", "ad_zone_ids-->" + ad_zone_ids);
		Log.v("iqiyi_ad", "bd-->" + bd);
		Log.v("iqiyi_ad", "vd-->" + vd);
		Log.v("iqiyi_ad", "vn-->" + vn);
		
		Log.v("iqiyi_ad", "channel_id_sdk-->" + channel_id_sdk);
		Log.v("iqiyi_ad", "album_id_sdk-->" + album_id_sdk);
		Log.v("iqiyi_ad", "tv_id_sdk-->" + tv_id_sdk);
	}

	@Override
	protected void onPreExecute() {
		Log.v("iqiyi_ad", "后台线程即将开始");
		// onPreExecute runs on the UI thread before the background loop, so the fragment lookup,
		// the client setup and the request start are all in place before polling begins.
		sEmsServer = PPStvApp.getInstance().getEmsServer();
		b_getadurlsuccess = false;
		iqiyi_fg = (IQiYiVideoAdFragment) fmanager
				.findFragmentByTag("video_ad_fragment");
		/*
		 * 第一次请求素材信息传递个下载管理器
		 */
		adsClient = new AdsClient(device_id, player_id, album_id_sdk,
				version, udid);
		if (iqiyi_fg != null) {
			iqiyi_fg.setAdsClient(adsClient);
		}
		sdk_version = adsClient.getSDKVersion();
		
		iQiyiMixerResponseHandler = getMixerResponseHandler();
		// Asynchronous: this returns at once, and the reply arrives through
		// iQiyiMixerResponseHandler while doInBackground waits.
		RequestMixer.requestMixer(context, device_id, tv_id, v_id, 
				player_id, version, res_index, client_ip, album_id,
				client_type, browser_info, channel_id, model_key, 
				user_agent, udid, video_event_id, preroll_limit, 
				screen_index, sdk_version, ad_zone_ids,
				bd, vd, vn,
				iQiyiMixerResponseHandler);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.v("iqiyi_ad", "后台线程中...");
		// At most 10 sleeps of 1000 ms, ending early when an address arrives or the task is
		// cancelled; an interrupted sleep still counts as a full step.
		int total_timeout = 10000;
		int cur_time = 0;
		int step_time = 1000;
		while (!b_getadurlsuccess && !isCancelled() && cur_time < total_timeout) {
			try {
				Thread.sleep(step_time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cur_time += step_time;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.v("iqiyi_ad", "后台线程结束");
		// Only one address is taken and played here; any later ones stay in ad_final_url_queue for
		// getFinalAdUrl callers.
		if (b_getadurlsuccess) {
			/*
			 * 获取素材地址到广告播放器播放广告素材
			 */
			if (iqiyi_fg != null) {
				String ad_final_url = getFinalAdUrl();
				if (ad_final_url != null) {
					iqiyi_fg.playAd(ad_final_url);
					Log.v("iqiyi_ad", "广告素材地址传给播放器" + ad_final_url);
				}
				
			}
		} else {
			/*
			 * 获取素材地址失败
			 */
			if (iqiyi_fg != null) {
				Log.v("iqiyi_ad", "后台线程结束-----closeAd");
				// Reached on timeout, on any mixer or second-stage failure, or when no ad produced
				// an address within ten seconds.
				iqiyi_fg.closeAd();
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/******************************通讯类*****************************************/
	/**
	 * 一次请求素材信息http访问请求返回Handler
	 * 
	 */
	public AsyncHttpResponseHandler getMixerResponseHandler() {
		// Reports request start, success with or without data, and failure to the AdsClient, and
		// on usable data starts the first second-stage request.
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String jsonBundle) {
				if (adsClient != null) {
					// Three cases: real data is parsed, the literal "error" in any case counts as
					// a failure, and a null or empty body counts as success without ads.
					if (jsonBundle != null
							&& !jsonBundle.equals("")
							&& !jsonBundle.equalsIgnoreCase("error")) {
						
						Log.v("iqiyi_ad", "jsonBundle-->" + jsonBundle);
					
						try {
							if (adsClient != null) {
								adsClient.onRequestMobileServerSucceededWithAdData(jsonBundle, 
										tv_id_sdk, "", channel_id_sdk);
							}

							// Must follow the AdsClient parse call, because the slots and
							// schedules read there come from the data just passed in.
							jsonBundleSet2SDKSuccessful();
							// getRequestAdUrl only peeks, so the first ad stays queued until its
							// address comes back.
							String ad_url = getRequestAdUrl();
							Log.v("iqiyi_ad", "ad_url--=====>" + ad_url);
							if (ad_url != null) {
								secondRequestAdurl(ad_url);// 二次请求素材下载地址
							}
						} catch (JSONException e) {
							if (adsClient != null) {
								adsClient.onRequestMobileServerFailed();
							}
							e.printStackTrace();
						}

					} else {
						if (jsonBundle != null
								&& jsonBundle.equalsIgnoreCase("error")) {
							if (adsClient != null) {
								adsClient.onRequestMobileServerFailed();
							}
						} else {
							if (adsClient != null) {
								adsClient
										.onRequestMobileServerSucceededWithoutAdData(
												tv_id_sdk, "", channel_id_sdk);
							}

						}
					}
				}
				super.onSuccess(jsonBundle);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A transport failure stops the chain here; no second-stage request is sent and
				// the flag stays false.
				if (adsClient != null) {
					adsClient.onRequestMobileServerFailed();
				}
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				if (adsClient != null) {
					adsClient.onRequestMobileServer();
				}
				super.onStart();
			}

		};
	}

	/**
	 * 二次请求素材下载地址http访问返回Handler
	 * 
	 * @return
	 */
	public AsyncHttpResponseHandler getSecondRequestAdurlResponseHandler() {
		// No failure callback is overridden, so a failed or unparsable reply, or one with an empty
		// data.l, sends no further requests and leaves any remaining ads unrequested.
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				
				Log.v("iqiyi_ad", "response-->" + response);
				// Drops any text before the first brace so that JSONObject can parse the reply.
				String jsonString = getJsonString(response);
				Log.v("iqiyi_ad", "jsonString-->" + jsonString);
				if(jsonString!=null){
					try {
						JSONObject jsonBundle = new JSONObject(jsonString);
						if (jsonBundle.has("data")) {
							JSONObject jsonData = jsonBundle.getJSONObject("data");
							if (jsonData.has("l")) {
								String ad_final_url = jsonData.getString("l");
								Log.v("iqiyi_ad", "ad_final_url-->" + ad_final_url);
								// The success flag is set only when data.l is not empty.
								if (ad_final_url != null
										&& !ad_final_url.equals("")) {
									// The address is queued before the flag is set, so once
									// doInBackground sees true the queue already holds an entry
									// for onPostExecute.
									ad_final_url_queue.add(ad_final_url);// 素材地址放入队列中给广告播放器用
									b_getadurlsuccess = true;
									if (ad_queue != null) {
										/*
										 * 缓存地址和原始素材信息绑定映射关系
										 */
										ad_queue_map.put(ad_final_url,
												ad_queue.poll());
									}
									// Peeks the new head and requests it; once the queue is empty
									// the chain ends.
									continueRequestAdurl();// 请求队列中下一个素材的缓存地址以备播放
								}
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				

			}

		};
	}

	/**
	 * Example: "cb({\"data\":1})" yields "{\"data\":1})"; null input or a string without "{"
	 * yields null.
	 */
	private String getJsonString(String response) {
		if (response != null) {
			int index = response.indexOf("{");
			if (index >= 0) {
				return response.substring(index);
			}
		}
		return null;
	}
	
	/**************************SDK解析服务器返回的数据*******************************/
	
	public HashMap<String, CupidAd> getAd_queue_map() {
		return ad_queue_map;
	}

	public void setAd_queue_map(HashMap<String, CupidAd> ad_queue_map) {
		this.ad_queue_map = ad_queue_map;
	}

	public int getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}

	/**
	 * 从SDK取出解析结果，设置下载限速，并把视频广告素材放入队列
	 */
	private void jsonBundleSet2SDKSuccessful() {
		Log.v("iqiyi_ad", "jsonBundleSet2SDKSuccessful-->");
		if (adsClient != null) {

			// Defaults used when the extras map lacks a key; when the map is null or empty,
			// neither is read and no limit is set.
			int p2pSpeedLimit = 128;
			int p2pStartDelay = 0;

			Map<String, Object> map = adsClient.getCupidExtras();
			if (map != null && !map.isEmpty()) {
				if (map.containsKey("p2pSpeedLimit")) {

					// Casts to Integer, so the extras values are expected to be boxed ints.
					p2pSpeedLimit = (Integer) (map.get("p2pSpeedLimit"));
				}
				if (map.containsKey("p2pStartDelay")) {
					p2pStartDelay = (Integer) (map.get("p2pStartDelay"));
				}
				
				// The limit is applied through the shared EmsServer with a fixed second argument
				// of 32; p2pStartDelay is only logged.
				if (isPausePeriod == false) {//暂停期间不应该设置下载速度
					if (sEmsServer != null) {
						sEmsServer.setEmsLimitSpeed(p2pSpeedLimit, 32);
						Log.d("speed_limit", "setEmsLimitSpeed " + p2pSpeedLimit + "," + 32);
					}
				}
				
				Log.v("iqiyi_ad", "p2pSpeedLimit-->" + p2pSpeedLimit);
				Log.v("iqiyi_ad", "p2pStartDelay-->" + p2pStartDelay);

			}
			// Only slots returned for type 1 are scanned; within each slot, ads are queued in
			// schedule order.
			List<CupidAdSlot> cupid_ad_slot_list = adsClient.getSlotsByType(1);
			Log.v("iqiyi_ad", "List<CupidAdSlot>-->");
			for (CupidAdSlot cupid_ad_slot : cupid_ad_slot_list) {
				Log.v("iqiyi_ad", "CupidAdSlot-->");
				int slotId = cupid_ad_slot.getSlotId();
				List<CupidAd> cupid_ad_list = adsClient
						.getAdSchedules(slotId);
				Log.v("iqiyi_ad", "List<CupidAd>-->" + cupid_ad_list);
				for (CupidAd cupid_ad : cupid_ad_list) {
					Log.v("iqiyi_ad", "CupidAd-->");
					String creativetype = cupid_ad.getCreativeType();
					Log.v("iqiyi_ad", "creativetype-->" + creativetype);
					// Other creative types, and video_split ads with a null or empty URL, are
					// skipped and add nothing to totaltime.
					if (creativetype != null
							&& creativetype
									.equalsIgnoreCase("video_split")) {
						String ad_url = cupid_ad.getCreativeUrl();
						Log.v("iqiyi_ad", "ad_url-->" + ad_url);
						if (ad_url != null && !ad_url.equals("")) {
							ad_queue.add(cupid_ad);// 素材原地址放入队列中给请求缓存用
							int duration = cupid_ad.getDuration();
							Log.v("iqiyi_ad", "duration-->" + duration);
							totaltime += duration;
							Log.v("iqiyi_ad", "totaltime-->" + totaltime);
						}
					}

				}

			}
		}
	}

	/**
	 * 获取素材地址用于二次请求
	 * 
	 * @return
	 */
	private String getRequestAdUrl() {
		// Returns the head ad's creative URL without removing it, or null when the queue is empty
		// or the URL is null.
		if (ad_queue != null) {
			CupidAd cupidAd = ad_queue.peek();
			if (cupidAd != null) {
				String creativeUrl = cupidAd.getCreativeUrl();
				Log.v("iqiyi_ad", "ad_url==========>" + creativeUrl);
				if (creativeUrl != null) {
					return creativeUrl;
				}
			}
		}
		return null;
	}
	
	/**
	 * 取出一个素材的下载地址给广告播放器播放用
	 * 
	 * @return
	 */
	public String getFinalAdUrl() {

		// Each call removes one address, so repeated calls return the addresses in arrival order
		// and then null.
		if (ad_final_url_queue != null) {
			String s = ad_final_url_queue.poll();
			if (s != null) {
				return s;
			}
		}

		return null;
	}
	
	/**
	 * 二次请求获取素材下载地址
	 * 
	 * @param ad_url
	 */
	private void secondRequestAdurl(String ad_url) {
		// Exceptions from sending are logged and swallowed, so the chain simply stops for that ad.
		try {
			AdRequestSender.send(context, ad_url, null,
					getSecondRequestAdurlResponseHandler());
		} catch (Exception e) {
			Log.e("iqiyi_ad", "请求素材地址error");
			e.printStackTrace();
		}
	}
	
	/**
	 * 继续请求队列中下一个素材的下载地址
	 * 
	 */
	private void continueRequestAdurl() {
		Log.v("iqiyi_ad", "继续串行二次请求下个素材地址");
		// Reads the head that remains after the previous ad was polled out of ad_queue.
		String ad_url = getRequestAdUrl();
		if (ad_url != null) {
			secondRequestAdurl(ad_url);// 二次请求素材下载地址
		}
	}
	
	/************************ID转化***************************************/
	/**
	 * 把admaster投放的唯一标识转化为13位的十进制
	 * 
	 * @param channel_id
	 * @return
	 */
	private String changeChannelIdTo13String(String channel_id) {
		// Ids of 1 to 11 characters get "80" plus enough zeros to reach 13 characters; an
		// 11-character id gets no zeros.
		if (channel_id != null && !channel_id.equals("")) {
			int channel_id_length = channel_id.length();
			if (channel_id_length > 0 && channel_id_length <= 11) {
				StringBuilder sBuilder = new StringBuilder("80");
				for (int i = 0; i < 11 - channel_id_length; i++) {
					sBuilder.append("0");
				}
				sBuilder.append(channel_id);
				channel_id = sBuilder.toString();
			}
		}
		return channel_id;
	}

	/**
	 * 把专辑id转化为13位的十进制
	 * 
	 * @param album_id
	 * @return
	 */
	private String changeAlbumIdTo13String(String album_id) {
		if (album_id != null && !album_id.equals("")) {
			int album_id_length = album_id.length();
			if (album_id_length > 0 && album_id_length <= 11) {
				// Same padding as the channel id with prefix "81"; example "987" becomes
				// "8100000000987".
				StringBuilder sBuilder = new StringBuilder("81");
				for (int i = 0; i < 11 - album_id_length; i++) {
					sBuilder.append("0");
				}
				sBuilder.append(album_id);
				album_id = sBuilder.toString();
			}
		}
		return album_id;
	}

	/**
	 * 把电视台id转化为13位的十进制
	 * 
	 * @param tv_id
	 * @return
	 */
	private String changeTvIdTo13String(String tv_id) {
		if (tv_id != null && !tv_id.equals("")) {
			int tv_id_length = tv_id.length();
			if (tv_id_length > 0 && tv_id_length <= 11) {
				// Same padding with prefix "82"; an id of exactly 11 characters becomes "82"
				// followed by that id.
				StringBuilder sBuilder = new StringBuilder("82");
				for (int i = 0; i < 11 - tv_id_length; i++) {
					sBuilder.append("0");
				}
				sBuilder.append(tv_id);
				tv_id = sBuilder.toString();

			}
		}
		return tv_id;
	}
	/*******************************http访问取消类**********************************/
	public void cancelRequestMixer(Context context, boolean bcancel) {
		// Cancels mixer requests tied to this context on RequestMixer's shared client; bcancel is
		// passed through as its interrupt-if-running flag.
		RequestMixer.cancelRequests(context, bcancel);
	}

	public void cancelSecondRequestAdUrl(Context context, boolean bcancel) {
		// Cancels pending second-stage requests for this context through AdRequestSender.
		AdRequestSender.cancelRequests(context, bcancel);
	}

	//暂停期间不设置下载限速
	public void onResume() {
		// Speed limits still take effect only on the next mixer reply; resuming does not reapply
		// one that was skipped.
		isPausePeriod = false;
	}
	
	public void onPause() {
		isPausePeriod = true;
	}
	
}
