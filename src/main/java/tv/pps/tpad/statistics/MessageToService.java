/*
 * Gathers device, app and network attributes at startup into one shared instance and copies most
 * of them into SharedPreferences. It then builds the key-value maps that statistics and
 * channel-API requests send. initMessage fills the fields. The lazy getters and initData reload a
 * field from its preference key whenever it is null or empty, so a map can still carry values that
 * were saved earlier. Many event builders put their own keys and then call initData to append the
 * common device keys. The send methods start a new Thread running SendMessageGetToServer with a
 * URL, taken from the app cache or a constant, and the map where one is built. The channel-API
 * builders skip initData and instead add an md5 sign computed over their values in sorted key
 * order.
 */
package tv.pps.tpad.statistics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SendMessageGetToServer;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.UserSession;

/** 
 * 获取需要向数据中心发送的信息 
 */  
@SuppressLint("DefaultLocale")
public class MessageToService 
{  
	/**
	 * Created eagerly when the class loads. getInstance and getMessagetoserver return this same
	 * object, so every field below is shared by all callers across the app.
	 */
	private static final  MessageToService messageToServer = new MessageToService();  
	/**
	 * The private constructor keeps the instance above the only one. All fields start null (false
	 * for exIsJailBreak) until initMessage or a lazy getter fills them.
	 */
	private MessageToService() {};  
  
	public static MessageToService getInstance() { return messageToServer; } 
	
	private String deviceModel; //设备类型
	private String appVersion; //版本号
	/**
	 * Taken from StringUtils.getMac, saved under the MAC preference key, and sent by initData and
	 * getUserHabitMap.
	 */
	private String macAddress; //mac地址
	/**
	 * Taken from StringUtils.getMacAddress and never persisted. Only getInitMap sends it, so it
	 * stays null if initMessage has not run.
	 */
	private String exMacAddress; //mac地址
	/**
	 * initMessage never assigns this field. It is written only by setNetworkType and by the lazy
	 * reload from the APP_NET preference key.
	 */
	private String networkType; //网络类型
	private String systemVersion; //操作系统版本
	private String UUID; //UUID
	private String deviceId; //设备ID
	
	
	private String manufacturer; //制造商
	private String operator; //运营商名
	private String ipCity; //IP所在市
	private String ipProvince; //IP所在省
	
	private String processor; //处理器型号
	private String features; //处理器特征
	private String hardware; //硬件序列号
	private String lcd; /* 硬件的 LCD */
	private String parnter; /*应用名称*/
	private String initParnter; /* 初始应用名称 */
	private String ppsKey; /* PPStv的key */
	private String openUDID; //openudid
	
	
	/**
	 * The ex fields are set only by initMessage, have no preference key to reload from, and are
	 * read directly by getInitMap. Before initMessage runs they are null in that map.
	 */
	private String exIPCountry; /*ip 所在的国家*/
	private String exNetCarrier; /*网络运营商*/
	private String exGsmBaseInfo; /*网络基站信息*/
	private String exPackageName; /*app包名*/
	private String exNewLcd; /*App当前 LCD  */
	private String exAndroidId; /* android唯一码 */
	private String exUserAgent; /* UserAgent信息 */
	/**
	 * A primitive, so it defaults to false and is sent as "0" by getInitMap until initMessage sets
	 * it.
	 */
	private boolean exIsJailBreak; /* 是否越狱 */
	
	
	/**
	 * A null or empty value passed here makes the next getNetworkType or initData call reload
	 * APP_NET from preferences instead of using it.
	 */
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	/**
	 * 初始化数据(应该在程序打开时被调用) 
	 */
	public void initMessage(Activity activity)
	{	
		// Each value is computed, kept in its field and, for most of them, saved under a
		// preference key that the lazy getters and initData later read back. This should run
		// before any map is built so the fields hold current values rather than saved ones.
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		//获得设备号
		this.deviceId = StringUtils.getDeviceId();
		spHelper.putStringValue("DEVICE_ID", this.deviceId);
		//获得mac地址
		this.macAddress = StringUtils.getMac();
		// Two MAC variants are kept. Only the getMac one is written to preferences; the
		// getMacAddress one stays in memory for getInitMap.
		this.exMacAddress = StringUtils.getMacAddress();
		spHelper.putStringValue("MAC", this.macAddress);
		//获得型号信息
		this.deviceModel = StringUtils.getDeviceModel();
		spHelper.putStringValue("DEVICE_MODEL", this.deviceModel);
		//获得系统版本号
		this.systemVersion = StringUtils.getSysVersion();
		spHelper.putStringValue("SYS_VERSION", this.systemVersion);
		//获得UUID
		this.UUID = StringUtils.getUuid();
		// The UUID is written to a file through OtherUtils as well as to preferences. getUUID
		// later reloads only from the preference key.
		OtherUtils.storeUUIDToFile(this.UUID);
		spHelper.putStringValue("UUID", this.UUID);
		//获得应用名称
		this.parnter =  PPStvApp.getInstance().getAppChannel();
		// The channel is handed to the file store before getInitParnterFromFile runs below, so
		// anything that call writes is visible to the read that fills initParnter.
		OtherUtils.storeInitParnterToFile(PPStvApp.getInstance().getAppChannel());
		spHelper.putStringValue("PARNTER", this.parnter);
		//获得初始应用名称
		this.initParnter = OtherUtils.getInitParnterFromFile();
		spHelper.putStringValue("INIT_PARNTER", this.initParnter);
		//获得APP版本号
		this.appVersion = StringUtils.getAppVersion(activity);
		spHelper.putStringValue("APP_VERSION", this.appVersion);
		//获得网络类型
		OtherUtils.judgeAppStartNetworkType();
		spHelper.putStringValue("APP_NET", this.networkType);
		//获得运营商
		this.operator =  spHelper.getStringValue("IP_OPERATOR") ;
		//获得IP所在城市
		this.ipCity = spHelper.getStringValue("IP_CITY");
		//获得IP所在省市
		this.ipProvince = spHelper.getStringValue("IP_PROVINCE");
		//获得制造商
		this.manufacturer = StringUtils.getManufacturer();
		spHelper.putStringValue("MANUFACTURER", this.manufacturer);
		
		//获得处理器型号
		//获得硬件序列号
		String[] arrayOfString = StringUtils.getCpuInfo(); /* 0-processor, 1-features, 2-hardware */ 
		// getCpuInfo must return at least three elements, or indexing throws
		// ArrayIndexOutOfBoundsException. Only features is persisted; processor and hardware live
		// only in memory.
		this.processor = arrayOfString[0];
		this.features = arrayOfString[1];
		this.hardware = arrayOfString[2];
		spHelper.putStringValue("FEATURES", this.features);
		
		
		
		/** 
		 * 获得旧格式的lcd信息
		 */
		this.lcd = StringUtils.getLcd(activity);
		// The old-format lcd is kept only in memory for getStartMap, while openUDID is also saved
		// so the lazy getter and initData can reload it.
		this.openUDID = StringUtils.getOpenUdid();
		spHelper.putStringValue("OPENUDID", this.openUDID);
		/* 获得ppskey */
		this.ppsKey = PPStvApp.getInstance().getPpsKey();
		// The key comes from the application object and is saved so initData can reload it under
		// "ppskey" when the field is empty.
		spHelper.putStringValue("PPS_KEY", this.ppsKey);
		
		
		/* 获得当前lcd */
		this.exNewLcd = StringUtils.getScreenInfo(activity);
		/* 获得ip country */
		this.exIPCountry = StringUtils.getIpArea();
		/* 获得网络运营商 */
		this.exNetCarrier = StringUtils.getCarrier();
		/*获得网络基站信息*/
		this.exGsmBaseInfo = StringUtils.getBaseInfo();
		/*获得app包名*/
		this.exPackageName  = StringUtils.getBundleId(activity);
		/*获得android唯一码*/
		this.exAndroidId = StringUtils.getAndroidId();
		/* 获得是否越狱的信息 */
		this.exIsJailBreak = StringUtils.isJailBroken();
		/* 获得UserAgent信息 */
		this.exUserAgent = StringUtils.getUserAgent(activity);
		
		
	}
	
	

	/**
	 * 获得开启app时应该请求的url
	 * @return
	 */
	public String getStartUrl()
	{
	    // Reads the URL from the application cache and casts it, so a non-String value under this
	    // key would throw ClassCastException.
	    String startDeliverUrl =  (String) PPStvApp.getInstance().getCache().get("start_deliver_url");
        return startDeliverUrl;
	}
	
	
	/**
	 * 获得app开启时向数据中心发送的键值对
	 * @return
	 */
	public HashMap<String, String> getStartMap(String startTime, boolean isSuccess, String exit, String isnew, String exitVersion)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("startTime", startTime);
		// isSuccess true is sent as "1" and false as "0" under this key name.
		map.put("ipadErro", isSuccess?  "1" : "0");
		// processor, features and hardware are sent from the raw fields with no preference reload,
		// so they are null if initMessage has not run.
		map.put("Processor", this.processor);
		map.put("Features", this.features);
		map.put("Hardware", this.hardware);
		map.put("lcd", this.lcd);
		map.put("exit", exit);
		map.put("isnew", isnew);
		map.put("exit_version", exitVersion);
		// initData runs after the event keys, so on any clash of key names the common value would
		// replace the event one. None of the keys above clash with it.
		initData(map);
		return map;
	}
	
	// --------------------------------------------------------------------------------------------------
	
	/** 获得初始化(装机)时应该请求的url*/
	public String getInitUrl()
	{
		return "http://stat.ppstream.com/ipad/init_device.php";
	}

	/**
	 * 初始化(装机)时向数据中心发送的键值对
	 */
	public HashMap<String, String> getInitMap()
	{
		// Builds the install payload on its own and does not call initData. It therefore lacks
		// partner, ppskey, openUDID and userID, and uses its own key names such as deviceID and
		// nettype.
		HashMap<String, String> map = new HashMap<String,String>();
		
		// getUUID reloads from preferences when empty. ipCity, put further down, reads the raw
		// field and gets no such reload.
		map.put("uuid", this.getUUID());
		
		map.put("oem", "AP");
		
		// Sends the getMacAddress variant, not the persisted MAC that initData sends under the
		// same key name.
		map.put("macaddress", this.exMacAddress);
		
		Log.d("init-dev", "macaddress>>" + this.exMacAddress);
		
		// The current-screen value from getScreenInfo, not the old-format lcd used by getStartMap.
		map.put("lcd", this.exNewLcd);
		
		map.put("platform", "Android");
		
		map.put("iosVersion", this.getSystemVersion());
		
		// The value is upper-cased only when non-null, for example "wifi" becomes "WIFI". A null
		// is put into the map as null. The class-level DefaultLocale suppression covers this
		// default-locale toUpperCase call.
		String tempNetworkType = this.getNetworkType();
		if (tempNetworkType != null)
		{
			tempNetworkType = tempNetworkType.toUpperCase();
		}
		
		map.put("nettype", tempNetworkType);
		map.put("baseInfo", exGsmBaseInfo);
		
		// Reads the field directly, so a null or empty city is sent as-is instead of being
		// reloaded as getIpCity would do.
		map.put("ipcity", this.ipCity);
		
		map.put("appversion", this.getAppVersion());
		
		map.put("deviceID", this.getDeviceId());
		
		// Sends the carrier from StringUtils.getCarrier. initData sends the saved IP operator
		// under this same key name, but initData is not called here.
		map.put("operator", this.exNetCarrier);
		
		map.put("timearea", StringUtils.getTimeArea());
		
		map.put("iparea", this.exIPCountry);
		
		// The address is fetched fresh on each call instead of being cached in a field.
		map.put("addr", StringUtils.getIpAddress());
		
		map.put("bunldId", this.exPackageName);
		
		map.put("processor", this.processor);

		/* 设备的Build信息 */
		
		map.put("board", Build.BOARD );
		
		map.put("brand", Build.BRAND);
		
		map.put("abi", Build.CPU_ABI);
		
		map.put("device", Build.DEVICE);
		
		map.put("display", Build.DISPLAY);
		
		map.put("host", Build.HOST);
		
		// Build.ID is sent under the key "label".
		map.put("label", Build.ID);
			
		map.put("manufacturer", Build.MANUFACTURER);
		
		map.put("product", Build.PRODUCT);
		
		map.put("tags", Build.TAGS);
		
		map.put("type", Build.TYPE);
		
		map.put("user", Build.USER);
		
		map.put("model", Build.MODEL);

		map.put("android_id", this.exAndroidId);
		
		// The boolean is sent as "1" when set and "0" otherwise; it is "0" before initMessage
		// runs.
		map.put("isJailBreak", this.exIsJailBreak ? "1" : "0");
		
		// Both coordinates are always empty strings; no location is read anywhere in this class.
		map.put("lat", "");
		
		map.put("lng", "");
		
		map.put("userAgent", this.exUserAgent);
		
		return map;
	}
	
	
	/**
	 * 将已经过base64转换的字符串放入键值对
	 * @param base64
	 * @return
	 */
	public HashMap<String, String> getBase64InitMap(String base64)
	{
		// The caller supplies the already encoded payload, which is wrapped under the single key
		// "param" with no common fields added.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("param", base64);
		return map;
	}

	
	
	// --------------------------------------
	
	/**
	 * 获得当视频开始发起请求的url
	 * @return
	 */
	public String getBpUrl()
	{
		// A fixed URL, unlike the builders whose URLs come from the application cache.
		return "http://stat.ppstream.com/ipad/ipad_baseline_buff_play.php";
	}
	
	
	/**
	 * 获得http post请求发往数据中心的键值对
	 * @return
	 */
	public  HashMap<String, String> getBpStatistics(String contentType, String hostName, String playAddr,
			String headerErr,
			String hostErr,
			String timeoutErr,
			String errno,
			String httperr,
			String playtime)
	{
		// All nine arguments are copied one-to-one under lower-case key names, then the common
		// keys are appended by initData.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("contenttype", contentType);
		map.put("hostname", hostName);
		map.put("playaddr", playAddr);
		map.put("headerErr", headerErr);
		map.put("hostErr", hostErr);
		map.put("timeoutErr", timeoutErr);
		map.put("errno", errno);
		map.put("httperr", httperr);
		map.put("playtime", playtime);
		initData(map);
		return map;
	}
	
	
	// 播放相关http（post）请求
	
	/**
	 * 获得当视频开始发起播放请求的url
	 * @return
	 */
	public String getStartPlayUrl()
	{
		// The cast throws ClassCastException if something other than a String is cached under this
		// key.
		String startPlayUrl =  (String) PPStvApp.getInstance().getCache().get("play_start_deliver_url");
		return startPlayUrl;
	}
	
	
	/**
	 * 获得当视频播放停止时发起请求的url
	 * @return
	 */
	public String getStopPlayUrl()
	{
		String stopPlayUrl =  (String) PPStvApp.getInstance().getCache().get("play_stop_deliver_url");
		return stopPlayUrl;
	}

	
	/**
	 * 获得http post请求发往数据中心的键值对
	 * @return
	 */
	public  HashMap<String, String> getPlayStatistics(
			String detailsId, // contentid
			String contentList, // contentlist
			String uid,
			String posterror,
			String posterrorindex,
			String duration,
			String playTime, //playtime 播放到了多少秒
			String waitTime, //LaunchWaitTime等待视频启动的时间
			String playerpreparetime, // PlayerPrepareTime准备视频播放的时间
			String totalbufferingcount, // TotalBufferingCount视频总共缓冲的次数
			String totalbuffertime, // TotalBufferingTime视频总共缓冲的时间
			String totalseekcount, // 视频拖动的次数
			String seekbufferingtime,  //拖动缓冲的总时间
			String classId,  
			String subClassId,
			String className,
			String subClassName,
			String player,
			String type,
			String pt_new,
			String fid,
			String isPlayHistory,
			String partType,
			String partTitle,//部分标题 
			String playType,
			String url_key,
			String video_id,          // 视频id
			String fotm,
			String jz_url,
			String bitratechanged,          
			String httpcontenttype,
			String livekey,
			String hasAd,
			String isAutoPlay,
			String isCDNAccel,
			String qycdn_auth_stat,
			String qycdn_auth_times,
			String qycdn_auth_spent,
			String qycdn_addr_stat,
			String qycdn_addr_times,
			String qycdn_addr_spent
			)
	{
		// Each argument maps to one key, with some names changed, for example detailsId to
		// "ContentID" and waitTime to "LaunchWaitTime". Null arguments are stored as null values,
		// which HashMap permits.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("ContentID", detailsId);
		map.put("contentList", contentList);
		map.put("uid", uid);
		map.put("posterror", posterror); 
		map.put("posterrorindex", posterrorindex);
		map.put("duration", duration);
		map.put("playtime", playTime);
		map.put("LaunchWaitTime", waitTime);
		map.put("PlayerPrepareTime", playerpreparetime);
		map.put("TotalBufferingCount", totalbufferingcount);
		map.put("TotalBufferingTime", totalbuffertime);
		map.put("TotalSeekCount", totalseekcount);
		map.put("SeekBufferingTime", seekbufferingtime);
		map.put("classid", classId); //类别id
		map.put("subclassid", subClassId); //二级类别id
		map.put("classname", className); //类别名称
		map.put("subclassname", subClassName); //二级类别
		map.put("player", player);
		map.put("type", type);
		map.put("pt_new", pt_new);
		map.put("fid", fid);
		map.put("isplayHistory", isPlayHistory);
		map.put("partType", partType);
		map.put("partTitle", partTitle);
		map.put("playType", playType);
		map.put("url_key", url_key);
		map.put("video_id", video_id);
		map.put("fotm", fotm);
		map.put("jz_url", jz_url);

		// The bitrate, content-type, live, ad and autoplay flags are passed through unchanged as
		// the caller formatted them.
		map.put("bitratechanged", bitratechanged);
		map.put("httpcontenttype", httpcontenttype);
		map.put("livekey", livekey);
		map.put("hasAd", hasAd);
		map.put("isAutoPlay", isAutoPlay);
		map.put("isCDNAccel", isCDNAccel);
		
		// Six CDN counters are passed through as strings; this map does no arithmetic on them.
		map.put("qycdn_auth_stat", qycdn_auth_stat);
		map.put("qycdn_auth_times", qycdn_auth_times);
		map.put("qycdn_auth_spent", qycdn_auth_spent);
		map.put("qycdn_addr_stat", qycdn_addr_stat);
		map.put("qycdn_addr_times", qycdn_addr_times);
		map.put("qycdn_addr_spent", qycdn_addr_spent);
		
		// Appends the common device keys last, after every play-specific key.
		initData(map);
		return map;
	}
	
	
	/**
	 * 获得ffmpeg统计信息发往数据中心的url
	 * @return
	 */
	public String getFFmpegUrl()
	{
		return "http://stat.ppstream.com/ipad/ipad_cplayer.php";
	}
	
	
	/**
	 * 获得发往数据中心的ffmpeg统计信息的键值对
	 * @return
	 */
	public  HashMap<String, String> getFFmpegStatistics(String devicemodel,
														String os_ver,
														String app_ver,
														String classid,
														String classname,
														String subclassid,
														String subclassname,
														String contentid,
														String format,
														String playtime,
														String framerate,
														String bitrate,
														String resolution,
														String videocodec,
														String rframerate,
														String droprate,
														String skipidct,
														String skiplf,
														String skipframe)
	{
		// Nineteen caller values are copied as-is, including device model and versions. initData
		// then adds its own DeviceModel and appVersion under different key names, so both versions
		// reach the server.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("deviceModel", devicemodel);
		map.put("Os_ver", os_ver);
		map.put("App_ver", app_ver);
		map.put("classid", classid);
		map.put("classname", classname);
		map.put("subclassid", subclassid);
		map.put("subclassname", subclassname);
		map.put("contentid", contentid);
		map.put("format", format);
		map.put("playtime", playtime);
		map.put("framerate", framerate);
		map.put("bitrate", bitrate);
		map.put("resolution", resolution);
		map.put("videocodec", videocodec);
		map.put("rframerate", rframerate);
		map.put("droprate", droprate);
		map.put("skipidct", skipidct);
		map.put("skiplf", skiplf);
		map.put("skipframe", skipframe);
		initData(map);
		return map;
	}
	
	
	/**
	 * 获得DLNA传屏统计信息发往数据中心的URL
	 * @return
	 */
	public String getDlnaUrl()
	{
		return "http://stat.ppstream.com/ipad/dlna.php";
	}
	
	
	/**
	 * 获得发往数据中心的DLNA传屏统计信息的键值对
	 * @return
	 */
	public  HashMap<String, String> getDlnaStatistics(String name, String error, String scanedDevNum, String playTime)
	{
		// Four DLNA fields plus the common keys; every value is passed through untouched.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("name", name);
		map.put("error", error);
		map.put("scanedDevNum", scanedDevNum);
		map.put("playTime", playTime);
		initData(map);
		return map;
	}
	
	
	public String getSwitchSrcUrl()
	{
		return "http://stat.ppstream.com/ipad/hp_bp.php";
	}
	
	
	public HashMap<String, String> getSwitchSrcStatistics(String transtype)
	{
		// The only event-specific key is "transtype"; everything else comes from initData.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("transtype", transtype);
		initData(map);
		return map;
	}
	
	
	/**
	 * 获得搜索时应该请求的url
	 * @return
	 */
	public String getSearchUrl()
	{
		// The URL comes from the application cache under its own key; see the cast note above.
		String searchUrl =  (String) PPStvApp.getInstance().getCache().get("search_deliver_key");
		return searchUrl;
	}
	
	
	/**
	 * 获得搜索时向数据中心发送的键值对
	 * @return
	 */
	public  HashMap<String, String> getSearchStatistics(String searchKey, String resultCount, String downTime, String isSuccess, 
			String retryTime,
			String httpReturnValue,//标识http请求是否成功 
			String startTime)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("searchKey", searchKey);
		map.put("resultCount", resultCount);
		map.put("downTime", downTime);
		map.put("isSuccess", isSuccess);
		map.put("retryTimes", retryTime);
		map.put("httpreturnValue", httpReturnValue);
		map.put("statTime", startTime); // 数据开始的时间
		// The page number is always "1" whatever the caller searched.
		map.put("page", "1"); //固定为1
		initData(map);
		return map;
	}
	
	
	/**
	 * 获得打开海报页时应该请求的url
	 * @return
	 */
	public String getPosterUrl()
	{
		String posterUrl =  (String) PPStvApp.getInstance().getCache().get("details_deliver_key");
		return posterUrl;
	}
	
	
	/**
	 * 获得海报页请求时向数据中心发送的键值对
	 * @return
	 */
	public  HashMap<String, String>  getPosterPageStatistics(String movieName, String downTime,String isSuccess, String retryTime, String startTime)
	{
		// Five event keys with "retryTimes" and "statTime" names shared with the search map,
		// followed by the common keys.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("movieName", movieName);
		map.put("downTime", downTime);
		map.put("isSuccess", isSuccess);
		map.put("retryTimes", retryTime);
		map.put("statTime", startTime);
		initData(map);
		return map;
		
	}
	
	
	/**
	 * 获得崩溃信息应该请求的url
	 * @return
	 */
	public String  getBreakDownUrl()
	{
		String breakDown =  (String) PPStvApp.getInstance().getCache().get("crash_deliver_key");
		return breakDown;
	}

	
	/**
	 * 获得崩溃 时向数据中心发送的键值对
	 * @return
	 */
	public  HashMap<String, String> breakdownStatistics(String crashId, String crashContent, String crashDetails,String deviceId,
			String deviceModel, String iosVersion, String appVersion, String macAddress, 
			String networkType, String UUID) 
	{
		// The map holds the three crash keys, and the device and network fields come from
		// initData.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("crashId", crashId);
		map.put("crashContent", crashContent);
		map.put("crashDetail", crashDetails);
		initData(map);
		return map;
	}
	
	
	/**
	 * 获得使用时长应该请求的url
	 * @return
	 */
	public String getTimesUrl()
	{
		String timeUrl =  (String) PPStvApp.getInstance().getCache().get("used_deliver_key");
		return timeUrl;
	}
	
	
	/**
	 * 获得使用时长时向数据中心发送的键值对
	 * @return
	 */
	public  HashMap<String, String> getTimesStatistics(String usedTime, String isInplayMovie, String deviceId,
			String deviceModel, String systemVersion, String appVersion, String macAddress, String networkType, String UUID)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("usedTime", usedTime);
		// The flag string is passed as given; no conversion is done here.
		map.put("isInplayMovie", isInplayMovie);//是否播放视频
		initData(map);
		return map;
	}
	

	/**
	 * 获得内存大小 后应该请求的url
	 * @return
	 */
	public String getMemoryUrl()
	{
		String memoryUrl =  (String) PPStvApp.getInstance().getCache().get("memory_deliver_key");
		return memoryUrl;
	}
	
	
	/**
	 * 获得内存大小 时向数据中心发送的键值对
	 * @return
	 */
	public HashMap<String, String> memoryStatistics(String level, String used, String free, String total)
	{
		// The memory figures are stored as the caller formatted them.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("level", level);
		map.put("used", used);
		map.put("free", free);
		map.put("total", total);
		initData(map);
		return map;
	}

	
	/**
	 * vip相关接口
	 */
	private String getVipUrl()
	{
		// The URL may be absent from the cache; sendLoginToService and sendLogoutToService skip
		// sending when it is null.
		String vipUrl =  (String) PPStvApp.getInstance().getCache().get("login_deliver_key");
		return vipUrl;
	}
	
	
	private HashMap<String, String> getLoginMap(String userName)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		// The login time is in whole seconds: getTime is in milliseconds and integer division
		// truncates, so 61,999 ms gives "61".
		String loginTime = String.valueOf(new Date().getTime() / 1000);
		
		/*请求的特有信息*/
		map.put("loginTime", loginTime);
		map.put("username", userName);
		
		initData(map);
		return map;
	}
	
	
	private HashMap<String, String> getLogoutMap(String userName)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		// The same seconds conversion as the login map, taken at the moment the map is built.
		String logoutTime = String.valueOf(new Date().getTime() / 1000);
		/*请求的特有信息*/
		map.put("logoutTime", logoutTime);
		map.put("username", userName);
		initData(map);
		return map;
	}
	
	public void sendLoginToService(String userName)
	{
		String url = this.getVipUrl();
		// Nothing is sent when the cached URL is null. Otherwise each call starts its own thread,
		// so the caller returns at once and no pool limits how many run together.
		if (url != null)
		{
			HashMap<String, String> map = this.getLoginMap(userName);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	public void sendLogoutToService(String userName)
	{
		String url = this.getVipUrl();
		if (url != null)
		{
			// The map is built on the calling thread before the sender thread starts, so the
			// fields it reads are read here.
			HashMap<String, String> map = this.getLogoutMap(userName);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
		
	}

	
	
	/* ---------------------------*/

	
	/**
	 * 获得反馈相关统计信息应该请求的url
	 * @return
	 */
	public String getFeedbackUrl()
	{
		String feedbackUrl =  (String) PPStvApp.getInstance().getCache().get("feedback_deliver_key");
		return feedbackUrl;
	}
	
	
	/**
	 * 获得反馈统计信息时向数据中心发送的键值对
	 * @return
	 */
	public  HashMap<String, String> getFeedbackStatistics(String fdType, String fdContent, String fdQQ, String fdMail)
	{
		// The feedback type, text and contact fields are sent as given, followed by the common
		// keys.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("fd_type", fdType);
		map.put("fd_content", fdContent);
		map.put("fd_qq", fdQQ);
		map.put("fd_mail", fdMail);
		initData(map);
		return map;
	}
	
	
	/**
	 * 获得当分享时应该请求的url
	 * @return
	 */
	public String getShareUrl()
	{
		String shareUrl =  (String) PPStvApp.getInstance().getCache().get("share_deliver_key");
		return shareUrl;
	}
	
	
	/**
	 * 获得分享影片时向数据中心发送的键值对
	 * @return
	 */
	public  HashMap<String, String> getShareStatistics(String shareType, String movieId, String movieName, String shareText)
	{
		// Four share fields plus the common keys.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("sharetype", shareType);
		map.put("movieid", movieId);
		map.put("moviename", movieName);
		map.put("sharetext", shareText);
		initData(map);
		return map;
	}
	
	
	/**
	 * 获得下载统计信息应该请求的url
	 * @return
	 */
	public String getDownloadUrl()
	{
		String downloadDeliver =  (String) PPStvApp.getInstance().getCache().get("download_deliver_key");
		return downloadDeliver;
	}
	
	
	/**
	 * 获得下载统计信息时向数据中心发送的键值对
	 * @return
	 */
	public  HashMap<String, String> getDownloadStatistics(	String filmName, 	
															String filmNumber,	
															String filmId, 		
															String startTime,	
															String endTime,		
															String usedTime,
															String speed,       
															String retryTimes,  
															String stopTime,    
															String delete,
															String filmLength,
															String contenttype,
															String downloadsize,  //下载的实际大小
															String posttype,
															String errortype)
	{
		// Fifteen download fields, several renamed, for example filmNumber to "movieIndex" and
		// filmLength to "movieLength".
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("name", filmName);
		map.put("movieIndex", filmNumber);
		map.put("fid", filmId);
		map.put("start_times", startTime);
		map.put("end_time", endTime);
		map.put("used_time", usedTime);
		map.put("speed", speed);
		map.put("retry_times", retryTimes);
		map.put("stop_time", stopTime);
		map.put("delete", delete);
		map.put("movieLength", filmLength);
		map.put("contenttype", contenttype);
		map.put("downloadsize", downloadsize);
		map.put("posttype", posttype);
		map.put("errortype", errortype);
		initData(map);
		return map;
	}
	
	
	/** 
	 * PPS帐号注册接口
	 */
	public HashMap<String, String> getVipRegisterMessageMap(String userName, String userPassword,
															String userEmail, String userSession)
	{
		// No common keys and no sign are added; the map holds exactly these four entries.
		HashMap<String, String> vipMessageMap = new HashMap<String, String>();
		vipMessageMap.put("user_name", userName);
		vipMessageMap.put("user_passwd", userPassword);
		vipMessageMap.put("user_email", userEmail);
		vipMessageMap.put("user_session", userSession);
		return vipMessageMap;
	}
	
	// ---------------------------------------
	
	
	/**
	 * 获得推送消息接口请求时的URL
	 */
	public String getPushMessageUrl()
	{
		// The URL is a constant, so the null check in sendPushMessageToService always passes.
		String pushUrl =  "http://stat.ppstream.com/ipad/push_click.php";
		return pushUrl;
	}
	
	private HashMap<String, String> getPushMessageMap(String detailsId, String postType)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		
		// detailsId is sent under the key as spelled here; the receiving side depends on that
		// exact string.
		map.put("deatilid", detailsId);
		map.put("posttype", postType);
		initData(map);
		return map;
	}
	
	
	/**
	 * 推送信息接口统计的方法
	 */
	public void sendPushMessageToService(String detailsId, String postType)
	{
		String url = this.getPushMessageUrl();
		if (url != null)
		{
			HashMap<String, String> map = this.getPushMessageMap(detailsId, postType);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
		
	}
	
	//-------------------------------------------
	
	private String getUserHabitUrl()
	{
		return "http://stat.ppstream.com/ipad/mb_view.php";
	}
	
	private HashMap<String, String> getUserHabitMap(String cli) 
	{
		// initData is not called, so this map carries only the fields below. Province and operator
		// are read straight from preferences rather than from the cached fields, while uuid, mac
		// and appVersion go through the lazy getters.
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		HashMap<String, String> userHabitMap = new HashMap<String, String>();
		//cli
		userHabitMap.put("cli", cli);
		//upDate
		userHabitMap.put("up_date", StringUtils.getTimestamp());
		//用户的 IP 地址
		userHabitMap.put("d_ip", StringUtils.getIpAddress());
		//sheng
		String sheng = spHelper.getStringValue("IP_PROVINCE");
		userHabitMap.put("sheng", sheng);
		//service
		String service = spHelper.getStringValue("IP_OPERATOR");
		userHabitMap.put("service", service);
		//uuid
		userHabitMap.put("uuid", this.getUUID());
		//mac
		userHabitMap.put("mac", this.getMacAddress());
		//platform
		userHabitMap.put("platform", "AP");
		//appVersion
		userHabitMap.put("appVersion", this.getAppVersion());
		
		return userHabitMap;
	}
	
	public void sendUserHabitMsgToService(String cli)
	{
		// The URL is a constant; cli tags the kind of habit being reported.
		String url = this.getUserHabitUrl();
		if (url != null)
		{
			HashMap<String, String> map = this.getUserHabitMap(cli);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	/* ------------------------------------------------------------  */
	/**
	 * 获得相关属性
	 */
	public String getFeatures()
	{ 
		// Each getter follows the same rule. It returns the field, but when the field is null or
		// empty it first reloads from its preference key and caches the result. If the saved value
		// is also empty, the next call reads preferences again.
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.features == null || this.features.equals("")) {
			this.features = 
					spHelper.getStringValue("FEATURES");
		} 
		
		return features; 
	} 
	
	public String getUUID()
	{ 
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		// UUID reload, matching what initMessage saved under the UUID key.
		if (this.UUID == null || this.UUID.equals("")) {
			this.UUID = 
					spHelper.getStringValue("UUID");
		} 
		
		return UUID; 
	} 
	
	public String getDeviceId()
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.deviceId == null || this.deviceId.equals("")) {
			this.deviceId = 
					spHelper.getStringValue("DEVICE_ID");
		} 
		
		return deviceId;
	}
	
	public String getDeviceModel() 
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.deviceModel == null || this.deviceModel.equals("")) {
			this.deviceModel = 
					spHelper.getStringValue("DEVICE_MODEL");
		} 
		
		return deviceModel;
	}
	
	public String getSystemVersion() 
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.systemVersion == null || this.systemVersion.equals("")) {
			this.systemVersion = 
					spHelper.getStringValue("SYS_VERSION");
        } 
		
		return systemVersion;
	}
	
	public String getAppVersion() 
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.appVersion == null || this.appVersion.equals("")) {
			this.appVersion = 
					spHelper.getStringValue("APP_VERSION");
        } 
		
		return appVersion;
	}
	
	public String getMacAddress()
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.macAddress == null || this.macAddress.equals("")) {
			this.macAddress = 
					spHelper.getStringValue("MAC");
        } 
		
		return macAddress;
	}
	
	public String getNetworkType()
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		// Reloads APP_NET, which initMessage saved from this same field, so it only helps once a
		// value has been saved.
		if (this.networkType == null || this.networkType.equals("")) {
			this.networkType = 
					spHelper.getStringValue("APP_NET");
        } 
		
		return networkType;
	}
	
	public String getParnter()
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		// Reloads from the PARNTER key. initData instead falls back to the app channel for the
		// same field, so the two can differ when preferences are empty.
		if (this.parnter == null || this.parnter.equals("")) {
			this.parnter = 
					spHelper.getStringValue("PARNTER");
        } 
		
		return parnter;
	}
	
	public String getPPSkey() 
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.ppsKey == null || this.ppsKey.equals("")) {
			this.ppsKey = 
					spHelper.getStringValue("PPS_KEY");
        } 
		
		return ppsKey;
	}
	
	public String getIpCity() 
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.ipCity == null || this.ipCity.equals("")) {
			this.ipCity = 
					spHelper.getStringValue("IP_CITY");
        } 
		
		return ipCity;
	}
	
	public String getIpProvince()
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.ipProvince == null || this.ipProvince.equals("")) {
			this.ipProvince = 
					spHelper.getStringValue("IP_PROVINCE");
        } 
		
		return ipProvince;
	}
	
	public String getInitParnter()
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		// Reloads from INIT_PARNTER. initData instead falls back to the application's partner
		// channel.
		if (this.initParnter == null || this.initParnter.equals("")) {
			this.initParnter = 
					spHelper.getStringValue("INIT_PARNTER");
        } 
		
		return initParnter;
	}
	
	public String getOperator()
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		// Reloads the IP operator that another part of the app saved; initMessage only reads this
		// key.
		if (this.operator == null || this.operator.equals("")) {
			this.operator = 
					spHelper.getStringValue("IP_OPERATOR");
        } 
		
		return operator;
	}

	public String getManufacturer() 
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.manufacturer == null || this.manufacturer.equals("")) {
			this.manufacturer = 
					spHelper.getStringValue("MANUFACTURER");
        } 
		
		return manufacturer;
	} 
	
	public String getOpenUDID() 
	{
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		
		if (this.openUDID == null || this.openUDID.equals("")) {
			this.openUDID = 
					spHelper.getStringValue("OPENUDID");
        } 
		
		return openUDID;
	}
	
	
	/**
	 * Returns the same instance as getInstance.
	 */
	public static MessageToService getMessagetoserver() {
		return messageToServer;
	}
	
	/**
	 * 添加公共参数, 为空的字段先从本地存储中补全
	 */
	private void initData(HashMap<String, String> map) 
	{
		//oem
		map.put("oem", "AP"); 
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		// Each common field uses the same reload as its getter, inlined, and the field keeps the
		// reloaded value for later calls.
		if (this.deviceId == null || this.deviceId.equals("")) {
			this.deviceId = 
					spHelper.getStringValue("DEVICE_ID");
		} 
		map.put("DeviceID", this.deviceId);
		if (this.deviceModel == null || this.deviceModel.equals("")) {
			this.deviceModel = 
					spHelper.getStringValue("DEVICE_MODEL");
		} 
		map.put("DeviceModel", this.deviceModel);
		if (this.systemVersion == null || this.systemVersion.equals("")) {
			this.systemVersion = 
					spHelper.getStringValue("SYS_VERSION");
        } 
		map.put("iosVersion", this.systemVersion);
		if (this.appVersion == null || this.appVersion.equals("")) {
			this.appVersion = 
					spHelper.getStringValue("APP_VERSION");
        } 
		map.put("appVersion", this.appVersion);
		if (this.macAddress == null || this.macAddress.equals("")) {
			this.macAddress = 
					spHelper.getStringValue("MAC");
        } 
		map.put("macaddress", this.macAddress);
		if (this.networkType == null || this.networkType.equals("")) {
			this.networkType = 
					spHelper.getStringValue("APP_NET");
        } 
		// The network type is sent under the key "netTypety", unlike getInitMap's "nettype".
		map.put("netTypety", this.networkType);
		if (this.UUID == null || this.UUID.equals("")) {
			this.UUID = 
					spHelper.getStringValue("UUID");
        } 
		map.put("uuid", this.UUID);
		if (this.ipCity == null || this.ipCity.equals("")) {
			this.ipCity = 
					spHelper.getStringValue("IP_CITY");
        } 
		map.put("ipCity", this.ipCity);
		if (this.ipProvince == null || this.ipProvince.equals("")) {
			this.ipProvince = 
					spHelper.getStringValue("IP_PROVINCE");
        } 
		map.put("ipProvince", this.ipProvince);
		if (this.operator == null || this.operator.equals("")) {
			this.operator = 
					spHelper.getStringValue("IP_OPERATOR");
        } 
		map.put("operator", this.operator);
		if (this.manufacturer == null || this.manufacturer.equals("")) {
			this.manufacturer = 
					spHelper.getStringValue("MANUFACTURER");
        } 
		map.put("Manufacturer", this.manufacturer);
		
		// userID is added only while the session reports a login, and its value is the session
		// token. Logged-out maps have no userID key at all.
		UserSession av = UserSession.getInstance();
		if (av.isLoggedIn()) {
			String userId = av.getToken();
			map.put("userID", userId);
		}
		// Unlike getParnter, the fallback here is the application's current channel, not the
		// preference value.
		if (this.parnter == null || this.parnter.equals("")) {
			this.parnter = PPStvApp.getInstance().getAppChannel();
		} 
		map.put("partner", this.parnter);
		// The fallback is the application's partner channel. initMessage filled this field from
		// the file store instead.
		if (this.initParnter == null || this.initParnter.equals("")) {
			this.initParnter = PPStvApp.getInstance().getPartnerChannel();
		}
		map.put("initParnter", this.initParnter);
		if (this.openUDID == null || this.openUDID.equals("")) {
			this.openUDID = spHelper.getStringValue("OPENUDID");
		} 
		map.put("openUDID", this.openUDID);
		// The last common key; after this the caller's map is complete and ready to send.
		if (this.ppsKey == null || this.ppsKey.equals("")) {
			this.ppsKey = spHelper.getStringValue("PPS_KEY");
		} 
		map.put("ppskey", this.ppsKey);
	}
	
	//----------------------Software Deliver Start -------------------------------------------
	
	private String getSoftwareUrl() {
		return "http://stat.ppstream.com/refer_mob.php";
	}
	
 	private HashMap<String, String> getSoftwareMap(String appId, String action, String appName) {
		// The appId is sent under "cli", the same key name the habit map uses for its tag.
		HashMap<String, String> map = new HashMap<String, String>();
		//Deliver ID
		map.put("cli", appId);
		//Deliver Action
		map.put("action", action);
		//App's name
		map.put("app_name", appName);
		map.put("platform", "AP");
		initData(map);
		return map;
	}
	
	public void sendSoftwareToService(String appId, String action, String appName) {
		String url = this.getSoftwareUrl();
		// The URL is a constant, so a new sender thread is started on every call.
		if (url != null) {
			HashMap<String, String> map = this.getSoftwareMap(appId, action, appName);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	//----------------------Software Deliver End -------------------------------------------
	
	
	//----------------------List Download Begin ------------------------------------------
	
	
	/**
	 * 获得列表信息应该请求的url
	 * @return
	 */
	public String getListDownloadUrl()
	{
		String listDownUrl =  (String) PPStvApp.getInstance().getCache().get("list_deliver_key");
		return listDownUrl;
	}

	
	/**
	 * 获得列表下载统计时向数据中心发送的键值对
	 * @param isSuccess 标识http请求是否成功
	 * @param startTime 数据收集开始的时间
	 * @return
	 */
	public  HashMap<String, String> getListDownloadMap(String classId,
														String className,// categoryName
														String downTime,
														String dTime,      // 下载总时间
														String bActiveDown, // 是否为下载中的活跃引擎
														String bHaveCache,	//判断是否对应引擎已经存在缓存
														String dTryTimes,	// 下载重试次数
														String bTryLastError,	//判断该次重试是否为上次发生的错误引发的重试
														String domName,	// 该次下载的域名
														String domNameIp,	//域名对应的IP
														String dnsList,  // dns 的列表
														boolean isSuccess,
														String httpState, 
														String startTime)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		// Several values are sent twice under old and new key names: classId as sortTitle and
		// classId, className as categoryName and className, dTryTimes as retryTimes and dTryTimes.
		// currentPage is always "0", and sortKey and sortOrder are always empty.
		map.put("sortTitle", classId);
		map.put("categoryName", className);
		map.put("currentPage", "0");
		map.put("downTime", downTime);
		// The boolean is converted to "1" or "0", matching the other success flags in this class.
		map.put("isSuccess", (isSuccess ? "1" : "0"));
		map.put("retryTimes", dTryTimes);
		map.put("httpreturnValue", httpState);
		map.put("statTime", startTime);
		map.put("sortKey", "");
		map.put("sortOrder", "");
		
		map.put("classId", classId);
		map.put("className", className);
		map.put("dTime", dTime);
		map.put("bActiveDown", bActiveDown);
		map.put("bHaveCache", bHaveCache);
		map.put("dTryTimes", dTryTimes);
		map.put("bTryLastError", bTryLastError);
		map.put("domName", domName);
		map.put("domNameIp", domNameIp);
		map.put("dnsList", dnsList);
		
		initData(map);
		return map;
	}
	
	
	public void sendListDownloadDeliverToService(String classId, String className, String downTime, String dTime,
			String bActiveDown, String bHaveCache, String dTryTimes, String bTryLastError,
			String domName, String domNameIp, String dnsList, boolean isSuccess, String httpState, String startTime)
	{
		
		// Skips sending when the cache has no list URL; otherwise the map is built here and posted
		// on a new thread.
		String url = this.getListDownloadUrl();
		if (url != null) {
			HashMap<String, String> map =  
					this.getListDownloadMap(classId, className, downTime, dTime, bActiveDown, bHaveCache, 
							dTryTimes, bTryLastError, domName, domNameIp, dnsList, isSuccess, httpState, startTime);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	//----------------------List Download End ------------------------------------------
	
	//----------------------Login Monitor Begin ------------------------------------------
	
	private String getUserLoginUrl()
	{
		return "http://stat.ppstream.com/ipad/login_err.php";
	}

	private HashMap<String, String> getUserLoginMap(String userName, String ret)
	{
		// The login result code is passed as given next to the user name and the common keys.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("username", userName);
		map.put("ret", ret);
		initData(map);
		return map;
	}
	
	
	public void sendUserLoginToService(String userName, String ret)
	{
		String url = this.getUserLoginUrl();
		if (url != null) {
			HashMap<String, String> map =  
					this.getUserLoginMap(userName, ret);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	
	
	//---------------------Login Monitor End -------------------------------------------
	
	//----------------------Love Channel 获得联网应该请求的url--------------------------
	
	
	public String getLoveChannelUrl()
	{
		// The channel-API endpoint. The builders below only return maps, and sending them is left
		// to their callers.
		return "http://api2.ipd.pps.tv/mobile/datacenter.php";
	}
	
	
	
	/**
	 *  按key排序拼接所有值后加上签名串, 再做md5
	 */
	private String getLoveChannelSign(HashMap<String, String> map)
	{
		// Arrays.sort on the key array uses String natural order, so "block" sorts before "v".
		// Only the values are concatenated, in that order, not the keys.
		Object[] key_arr = map.keySet().toArray();
		Arrays.sort(key_arr);
		StringBuffer strBuffer = new StringBuffer();
		
		for (Object key : key_arr) {
			 // StringBuffer appends a null value as the text "null", so a missing value still
			 // takes part in the sign.
			 String value = map.get(key); 
			 strBuffer.append(value);
		}
		// A fixed string is appended after all values. For {block: "getClass", v: "1"} the md5
		// input is "getClass1" followed by that string.
		strBuffer.append("SIGN_SECRET_PLACEHOLDER");
		
		String sign = StringUtils.md5(strBuffer.toString());
		// The digest is lower-cased so the sign does not depend on the letter case StringUtils.md5
		// returns.
		sign = sign.toLowerCase();
		
		return sign;
	}
	
	
	/**
	 *  获得sid(authcookie)
	 */
	private String getLoveChannelSid(String user_id)
	{
		// The sid is md5 of md5(uuid) + "_" + user_id + a fixed suffix, lower-cased at the end.
		// The inner digest is used as md5 returns it, for example user_id "42" gives md5(md5(uuid)
		// + "_42" + suffix).
		StringBuffer strBuffer = new StringBuffer();
		String uuid = this.getUUID();
		uuid = StringUtils.md5(uuid);
		strBuffer.append(uuid);
		strBuffer.append("_");
		// A null user_id is appended as "null" by StringBuffer, so it still yields a sid.
		strBuffer.append(user_id);
		strBuffer.append("_SID_SALT_PLACEHOLDER");
		String sid = StringUtils.md5(strBuffer.toString());
		sid = sid.toLowerCase();
		
		return sid;
	}
			
			
	
	/**
	 * authcookie is added only for a non-null, non-empty user_id, but user_id itself is never put
	 * in this map.
	 */
	public HashMap<String, String> getLoveChannelClass(String user_id)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		
		map.put("clienttype", "android");
		map.put("clientvs", "AP");
		map.put("reqtime", StringUtils.getTimestamp());
		map.put("block", "getClass");
		map.put("user_ip", StringUtils.getIpAddress());
		if (user_id != null && !"".equals(user_id)) {
			map.put("authcookie", UserSession.getDeviceToken());
		}
		map.put("v", this.getAppVersion());
		
		// The sign is computed after every other key and put last, so it covers them all. A key
		// added after this line would not be signed, and computing the sign later would fold the
		// old sign into the digest.
		String sign = this.getLoveChannelSign(map);
		map.put("sign", sign);
		
		return map;
	}
	
	
	/**
	 * Unlike the other builders, this one uses the derived sid as authcookie rather than the
	 * device token.
	 */
	public HashMap<String, String> getLoveChannelUploadData(String user_id, String page, String cur_page)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		
		map.put("clienttype", "android");
		map.put("clientvs", "AP");
		map.put("reqtime", StringUtils.getTimestamp());
		map.put("block", "getUserVideoList");
		map.put("user_id", user_id);
		map.put("user_ip", StringUtils.getIpAddress());
		map.put("page", page);
		map.put("cur_page", cur_page);
		map.put("v", this.getAppVersion());
		// The sid must be in the map before the sign below is computed, so that it is covered by
		// the sign.
		String sid = this.getLoveChannelSid(user_id);
		map.put("authcookie", sid);
		String sign = this.getLoveChannelSign(map);
		map.put("sign", sign);
		
		return map;
	}
	
	
	public HashMap<String, String> deleteLoveChannelVideo(String user_id, String channel_id, String upload_id)
	{
		HashMap<String, String> map = new HashMap<String,String>();
		
		map.put("clienttype", "android");
		map.put("clientvs", "AP");
		map.put("reqtime", StringUtils.getTimestamp());
		map.put("block", "delVideo");
		map.put("user_id", user_id);
		map.put("user_ip", StringUtils.getIpAddress());
		map.put("channel_id", channel_id);
		map.put("upload_id", upload_id);
		
		map.put("v", this.getAppVersion());
		
		// authcookie is added here whether or not user_id is empty.
		map.put("authcookie", UserSession.getDeviceToken());
		
		String sign = this.getLoveChannelSign(map);
		map.put("sign", sign);
		
		return map;
	}
	
	
	/*
	 * 输出用户的专辑列表
	 */
	public HashMap<String, String> getLoveChannelUserChannelData(String user_id, String page, String cur_page)
	{
		HashMap<String, String> map = new HashMap<String,String>();
			
		map.put("clienttype", "android");
		map.put("clientvs", "AP");
		map.put("reqtime", StringUtils.getTimestamp());
		map.put("block", "getUserChannel");
		map.put("user_id", user_id);
		
		map.put("user_ip", StringUtils.getIpAddress());
		map.put("page",page);
		map.put("cur_page",cur_page);
		
		// authcookie is again added without a user_id check, then signed with the rest.
		map.put("authcookie", UserSession.getDeviceToken());
		map.put("v", this.getAppVersion());
			
		String sign = this.getLoveChannelSign(map);
		map.put("sign", sign);
		
		return map;
	}
	
	
	/**
	 * 爱频道请求的公共参数
	 */
	private HashMap<String, String> getLoveChannelBaseMap(String block)
	{
		// Holds the six keys every channel request shares. The map is unsigned, so callers add
		// their own keys and then sign through signLoveChannelMap or getLoveChannelSign.
		HashMap<String, String> map = new HashMap<String,String>();
		
		map.put("clienttype", "android");
		map.put("clientvs", "AP");
		map.put("reqtime", StringUtils.getTimestamp());
		map.put("block", block);
		map.put("user_ip", StringUtils.getIpAddress());
		map.put("v", this.getAppVersion());
		
		return map;
	}
	
	/**
	 * 加上登录用户的authcookie和签名
	 */
	private HashMap<String, String> signLoveChannelMap(HashMap<String, String> map, String user_id)
	{
		// The passed map is changed in place and returned. user_id and authcookie are added only
		// for a non-null, non-empty user_id, and before the sign so both are covered. With user_id
		// "" the request is still signed but carries neither key.
		if (user_id != null && !"".equals(user_id)) {
			map.put("user_id", user_id);
			map.put("authcookie", UserSession.getDeviceToken());
		}
		String sign = this.getLoveChannelSign(map);
		map.put("sign", sign);
		
		return map;
	}
	
	/*
	 * 分类下的频道列表
	 */
	public HashMap<String, String> getLoveChannelClassData(String user_id, String class_id, String page, String cur_page)
	{
		// class_id and the paging keys are added before signing; signLoveChannelMap adds the login
		// keys.
		HashMap<String, String> map = this.getLoveChannelBaseMap("getClassChannel");
		map.put("class_id", class_id);
		map.put("page", page);
		map.put("cur_page", cur_page);
		return this.signLoveChannelMap(map, user_id);
	}
	
	/*
	 * 用户订阅的视频
	 */
	public HashMap<String, String> getLoveChannelUserSubscibeVideoData(String user_id, String page, String cur_page)
	{
		// Same pattern as above, with only the paging keys before signing.
		HashMap<String, String> map = this.getLoveChannelBaseMap("getSubscribeVideo");
		map.put("page", page);
		map.put("cur_page", cur_page);
		return this.signLoveChannelMap(map, user_id);
	}
	
	/*
	 * 用户订阅的频道
	 */
	public HashMap<String, String> getLoveChannelUserSubscibeChannelData(String user_id, String page, String cur_page)
	{
		// Differs from the subscribed-video builder only in its block name.
		HashMap<String, String> map = this.getLoveChannelBaseMap("getSubscribeChannel");
		map.put("page", page);
		map.put("cur_page", cur_page);
		return this.signLoveChannelMap(map, user_id);
	}
	
	/*
	 * 频道详情及其视频
	 */
	public HashMap<String, String> getLoveChannelDetailData(String channel_id, String user_id, String page, String cur_page)
	{
		// channel_id is added unconditionally, while the login keys depend on user_id in
		// signLoveChannelMap.
		HashMap<String, String> map = this.getLoveChannelBaseMap("getChannelDetail");
		map.put("channel_id", channel_id);
		map.put("page", page);
		map.put("cur_page", cur_page);
		return this.signLoveChannelMap(map, user_id);
	}
	
	/*
	 * 频道主的用户信息
	 */
	public HashMap<String, String> getLoveChannelUserInfo(String user_id)
	{
		// user_id is always put, even when null, and no authcookie is added. A null user_id goes
		// into the sign as the text "null".
		HashMap<String, String> map = this.getLoveChannelBaseMap("getUserInfo");
		map.put("user_id", user_id);
		String sign = this.getLoveChannelSign(map);
		map.put("sign", sign);
		return map;
	}
	
	/*
	 * 视频的评论
	 */
	public HashMap<String, String> getLoveChannelCommentData(String user_id, String upload_id, String page, String cur_page)
	{
		// upload_id selects the video whose comments are listed.
		HashMap<String, String> map = this.getLoveChannelBaseMap("getComment");
		map.put("upload_id", upload_id);
		map.put("page", page);
		map.put("cur_page", cur_page);
		return this.signLoveChannelMap(map, user_id);
	}
	
	/*
	 * 发表评论(需要登录)
	 */
	public HashMap<String, String> addLoveChannelCommentData(String user_id, String upload_id, String cmt_text)
	{
		// The comment text goes into the sign as given, so the sign must be computed on the exact
		// string that is sent.
		HashMap<String, String> map = this.getLoveChannelBaseMap("addComment");
		map.put("upload_id", upload_id);
		map.put("cmt_text", cmt_text);
		return this.signLoveChannelMap(map, user_id);
	}
	
	/*
	 * 订阅频道(需要登录)
	 */
	public HashMap<String, String> addLoveChannelUserSubsciberChannelData(String user_id, String channel_id)
	{
		// Signed through signLoveChannelMap, so a missing user_id yields a request without login
		// keys.
		HashMap<String, String> map = this.getLoveChannelBaseMap("addSubscribe");
		map.put("channel_id", channel_id);
		return this.signLoveChannelMap(map, user_id);
	}
	
	/*
	 * 取消订阅频道(需要登录)
	 */
	public HashMap<String, String> deleteLoveChannelUserSubsciberChannelData(String user_id, String channel_id)
	{
		HashMap<String, String> map = this.getLoveChannelBaseMap("delSubscribe");
		// Mirrors the subscribe builder with a different block name.
		map.put("channel_id", channel_id);
		return this.signLoveChannelMap(map, user_id);
	}
	
	/*
	 * 搜索频道
	 */
	public HashMap<String, String> getLoveChannelSearchData(String keywords, String page, String cur_page)
	{
		// No login keys are added; the search is signed anonymously.
		HashMap<String, String> map = this.getLoveChannelBaseMap("searchChannel");
		map.put("keywords", keywords);
		map.put("page", page);
		map.put("cur_page", cur_page);
		String sign = this.getLoveChannelSign(map);
		map.put("sign", sign);
		return map;
	}
	
	private String getLoveChannelDeliverUrl()
	{
		// The visit and search reports below post to this constant URL.
		return "http://stat.ppstream.com/ipad/ipd_view.php";
	}
	
	/**
	 * 爱频道访问统计: 页面(频道、视频为null时为爱频道首页)
	 */
	public void sendVisitDeliverToService(String user_id, String channel_id, String upload_id)
	{
		// Reuses the habit map with a fixed cli tag, then adds ids with null replaced by "" so all
		// three keys are always present. A null channel and upload id therefore report a visit to
		// the home page.
		HashMap<String, String> map = this.getUserHabitMap("ipd_visit");
		map.put("user_id", user_id == null ? "" : user_id);
		map.put("channel_id", channel_id == null ? "" : channel_id);
		map.put("upload_id", upload_id == null ? "" : upload_id);
		new Thread(new SendMessageGetToServer(this.getLoveChannelDeliverUrl(), map)).start();
	}
	
	/**
	 * 爱频道搜索统计: 关键字和结果数
	 */
	public void sendSearchDeliverToService(String user_id, String keywords, String total)
	{
		// Same shape as the visit report; the result count is sent as the caller formatted it.
		HashMap<String, String> map = this.getUserHabitMap("ipd_search");
		map.put("user_id", user_id == null ? "" : user_id);
		map.put("keywords", keywords == null ? "" : keywords);
		map.put("total", total == null ? "" : total);
		new Thread(new SendMessageGetToServer(this.getLoveChannelDeliverUrl(), map)).start();
	}
	
	
	/**
	 * 
	 * @param user_id
	 * @param channel_name
	 * @param channel_intro
	 * @param class_id
	 * @return
	 */
	public  HashMap<String, String> getCreateChannelMap(String user_id,
														String channel_name, 
														String channel_intro,	
														String class_id)
	{
		// A fully inline build with user_id and authcookie always set, signed last like the other
		// channel maps.
		HashMap<String, String> map = new HashMap<String,String>();
		
		map.put("clienttype", "android");
		map.put("clientvs", "AP");
		map.put("reqtime", StringUtils.getTimestamp());
		map.put("block", "addChannel");
		map.put("user_id", user_id);
		map.put("user_ip", StringUtils.getIpAddress());
		map.put("channel_name", channel_name);
		map.put("channel_intro", channel_intro);
		map.put("class_id", class_id);
		map.put("v", this.getAppVersion());
		map.put("authcookie", UserSession.getDeviceToken());
		
		
		String sign = this.getLoveChannelSign(map);
		map.put("sign", sign);
		
		return map;
	}
	
		
	//-------------------广告相关-------------------------------
	
	public void sendHomepageAdClickDeliverToService(String postUrl, String ads_cate){
		// Null or empty URLs are ignored. Other URLs are sent only when they contain one of the
		// two host substrings checked below, and any other URL is dropped.
		if (postUrl != null && !postUrl.equals("")) {
			if (postUrl.contains("admaster.com")) {
				//如果URL存在"#md5mac#", 需要截取类似"BA33AD2DA8C"这样的标志码
				if (postUrl.contains("#md5mac#")) {
					// The token is derived from the UUID via getUUID, with its preference reload.
					String uuid = this.getUUID();
					//一.先将uuid生成md5加密
					uuid = StringUtils.md5(uuid);
					//二.截取其中部分字段
					uuid = uuid.toLowerCase();
					// A value of 12 or more characters is cut to its first 11, for example 32
					// characters become 11. Shorter values are used whole.
					if (uuid.length() >= 12)
					{
						uuid = uuid.substring(0, 11);
					}
					// String.replace substitutes every occurrence of the placeholder, not just the
					// first.
					postUrl = postUrl.replace("#md5mac#", uuid);
				}
				// The one-argument sender is used because the URL already carries all its
				// parameters.
				new Thread(new SendMessageGetToServer(postUrl)).start();
			}
			else if (postUrl.contains("tordevel.com")) {
				StringBuilder sb = new StringBuilder(postUrl);
				// The pattern has no regex metacharacters, so it matches the literal text "&o=".
				Pattern p = Pattern.compile("&o=");
				Matcher m = p.matcher(sb.toString());
				// Only the first match is used. Without one, the URL is sent unchanged.
				if (m.find()) {
					String uuid = this.getUUID();
					//一.uuid小写 
					uuid = uuid.toLowerCase();
					//二.截取其中部分字段
					if (uuid.length() >= 12)
					{
						// The raw UUID is lower-cased and cut to 11 characters when it has 12 or
						// more, with no md5 step, unlike the other branch.
						uuid = uuid.substring(0, 11);
					}
					String str = "&v=mac:" + uuid;
					// The text is inserted just before the match, so "...&a=1&o=2" becomes
					// "...&a=1&v=mac:<prefix>&o=2".
					sb.insert(m.start(), str);
				}
				
				new Thread(new SendMessageGetToServer(sb.toString())).start();
			}
		}
	}
	
	
	//-------------------本地播放统计-------------------------------
	
	/**
	 * 获得本地播放统计请求到的url
	 * @return
	 */
	private String getLocalPlayUrl()
	{
		// The URL comes from the application cache and may be absent;
		// sendPlayLocalDeliverToService skips sending then.
		String playLocalUrl =  (String) PPStvApp.getInstance().getCache().get("play_local_key");
		return playLocalUrl;
	}
	
	/**
	 * 获得本地播放统计时需要传递的键值对
	 * @return
	 */
	private  HashMap<String, String> getLocalPlayMap(String errortype, String duration, String pt_new,
			String filename, String ext, String classId, String subClassId,
			String className, String subClassName, String recordtime, String player)
	{
		// Eleven local-play fields are copied as given, then the common keys are appended.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("errortype", errortype);       // 错误类型
		map.put("duration", duration);       // 持续时间
		map.put("pt_new", pt_new);
		map.put("filename", filename);
		map.put("ext", ext);
		map.put("classid", classId);
		map.put("subclassid", subClassId);
		map.put("classname", className);
		map.put("subclassname", subClassName);
		map.put("recordtime", recordtime);
		map.put("player", player);
		
		initData(map);
		return map;
	}
	
	
	/**
	 * 发送本地播放统计数据到统计中心
	 */
	public  void sendPlayLocalDeliverToService(String errortype, String duration, String pt_new,
			String filename, String ext, String classId, String subClassId,
			String className, String subClassName, String recordtime, String player)
	{
		String url = this.getLocalPlayUrl();
		if (url != null) {
			HashMap<String, String> map =  
					this.getLocalPlayMap(errortype, duration, pt_new, filename, ext, classId, subClassId, 
							className, subClassName, recordtime, player);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	// --------------------广告海报首页图片展示------------------------------
	private String getAdPosterShowUrl(){
		// The URL for the poster-shown report is read from the cache under its own key.
		String url = (String) PPStvApp.getInstance().getCache().get("surl_start_image_show");
		return url;
	}
	
	
	/**
	 * size is always empty and orientation always "0"; only the name varies.
	 */
	private HashMap<String, String> getAdPosterShowMap(String name){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("size", "");
		map.put("orientation", "0");
		//公共部分
		initData(map);
		return map;
	}
	
	public void sendAdPosterShowDeliverToService(String name){
		String url = this.getAdPosterShowUrl();
		if (url != null) {
			HashMap<String, String> map =  
					this.getAdPosterShowMap(name);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	//广告海报首页图片下载成功
	private String getAdPosterDownloadUrl(){
		String url = (String) PPStvApp.getInstance().getCache().get("surl_start_image");
		return url;
	}
	
	
	/**
	 * The download result code, name and image URL are sent, followed by the common keys.
	 */
	private HashMap<String, String> getAdPosterDownloadMap(String name, String code, String imgUrl){
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("code", code);
		map.put("name", name);
		map.put("imgUrl", imgUrl);
	
		//公共部分
		initData(map);
		return map;
	}
	
	public void sendAdPosterDownloadDeliverToService(String name, String code, String imgUrl){
		String url = this.getAdPosterDownloadUrl();
		if (url != null) {
			HashMap<String, String> map =  
					this.getAdPosterDownloadMap(name, code, imgUrl);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	/**
	 * Handles a "$$$$"-joined list of URLs, applying the same host rules as the click handler to
	 * each one. Entries matching neither host are skipped.
	 */
	public void sendAdPosterToService (String url){
		if (url != null && !url.equals("")) {
			// 多个地址以"$$$$"分隔
			String[] urlArray = url.split("\\$\\$\\$\\$");
			if (urlArray != null) {
				// split drops trailing empty entries, and an empty entry between two separators
				// matches no host, so it is skipped. For example "a$$$$b" yields "a" and "b".
				for (int i = 0; i < urlArray.length; i++) {
					String postUrl = urlArray[i];
					if (postUrl.contains("admaster.com")) {
						//如果URL存在"#md5mac#", 需要截取类似"BA33AD2DA8C"这样的标志码
						if (postUrl.contains("#md5mac#")) {
							String uuid = this.getUUID();
							//一.先将uuid生成md5加密
							uuid = StringUtils.md5(uuid);
							//二.截取其中部分字段
							uuid = uuid.toLowerCase();
							if (uuid.length() >= 12)
							{
								uuid = uuid.substring(0, 11);
							}
							postUrl = postUrl.replace("#md5mac#", uuid);
						}
						// Each URL gets its own sender thread, so n listed URLs start up to n
						// threads.
						new Thread(new SendMessageGetToServer(postUrl)).start();
					}
					else if (postUrl.contains("tordevel.com")) {
						StringBuilder sb = new StringBuilder(postUrl);
						Pattern p = Pattern.compile("&o=");
						Matcher m = p.matcher(sb.toString());
						if (m.find()) {
							String uuid = this.getUUID();
							//一.uuid小写 
							uuid = uuid.toLowerCase();
							//二.截取其中部分字段
							if (uuid.length() >= 12)
							{
								uuid = uuid.substring(0, 11);
							}
							String str = "&v=mac:" + uuid;
							sb.insert(m.start(), str);
						}
						
						new Thread(new SendMessageGetToServer(sb.toString())).start();
					}
				}
			}
		}
	}
	
	
	// --------------------------
	private String getBPxmlReqUrl(){
		// A fixed URL, so the null check in the matching send method always passes.
		String url = "http://stat.ppstream.com/dp_request_post.php";
		return url;
	}
	
	
	private HashMap<String, String> getBPxmlReqMap(String videoid, String intervalTime,
			String isSuccess, String retryTimes, String httpreturnValue, String startTime){
		// Six request-timing fields are sent as given, plus the common keys.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("videoid", videoid);
		map.put("intervalTime", intervalTime);
		map.put("isSuccess", isSuccess);
		map.put("retryTimes", retryTimes);
		map.put("httpreturnValue", httpreturnValue);
		map.put("startTime", startTime);
		
		//公共部分
		initData(map);
		return map;
	}
	
	
	
	public void sendBPxmlReqDeliverToService(String videoid, String intervalTime, 
			String isSuccess, String retryTimes, String httpreturnValue, String startTime){
		String url = this.getBPxmlReqUrl();
		if (url != null) {
			HashMap<String, String> map =  
					this.getBPxmlReqMap(videoid, intervalTime, isSuccess, retryTimes, httpreturnValue, startTime);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	// --------------------------
	private String getCDNAccUrl(){
		String url = "http://stat.ppstream.com/cdn_accel_post.php";
		return url;
	}
	
	
	private HashMap<String, String> getCDNAccMap(String videoid, String accelType, 
			String isSuccess, String httpSpeed, String getDataSize, String area, String startTime, String errnoType){
		// Eight CDN acceleration fields are sent as given, followed by initData's keys.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("videoid", videoid);
		map.put("accelType", accelType);
		map.put("isSuccess", isSuccess);
		map.put("httpSpeed", httpSpeed);
		map.put("getDataSize", getDataSize);
		map.put("area", area);
		map.put("startTime", startTime);
		map.put("errnoType", errnoType);
		
		//公共部分
		initData(map);
		return map;
	}
	
	public void sendCDNAccDeliverToService(String videoid, String accelType,
			String isSuccess, String httpSpeed, String getDataSize, String area, String startTime, String errnoType){
		String url = this.getCDNAccUrl();
		if (url != null) {
			HashMap<String, String> map =  
					this.getCDNAccMap(videoid, accelType, isSuccess, httpSpeed, getDataSize, area, startTime, errnoType);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	
	//---------------加入会员机制相关 begin---------------------

	private String getVipPayUrl() {
		return "http://stat.ppstream.com/ipad/vip.php";
	}
	
	private HashMap<String, String> getVipPayMap(String payType,
												 String payPartner, 
												 String payResult,
												 String payItem,
												 String payDetail,
												 String payMoney)
	{
		// Six payment fields plus the common keys, which include userID only while logged in.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("payType", payType);
		map.put("payPartner", payPartner);
		map.put("payResult", payResult);
		map.put("payItem", payItem);
		map.put("payDetail", payDetail);
		map.put("payMoney", payMoney);
		initData(map);
		
		return map;
	}
	
	
	public void sendVipPayToService(String payType, String payPartner, String payResult, String payItem, String payDetail, String payMoney)
	{
		String url = this.getVipPayUrl();
		if (url != null) {
			HashMap<String, String> map =  
					this.getVipPayMap(payType, payPartner, payResult, payItem, payDetail, payMoney);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
	
	
	//---------------加入会员机制相关 end-----------------------
	
	//--------------- PPS升级软件 相关  ---------------------
	private String getAlertActionUrl() {
		return "http://stat.ppstream.com/ipad/alert_action.php";
	}

	
	 private HashMap<String, String> getAlertActionMap(
			String alertAction, String appname, String source) {
		// The action, app name and source screen are sent as given, followed by the common keys.
		HashMap<String, String> map = new HashMap<String, String>();
		// 行为
		map.put("alertAction", alertAction);
		// 升级的软件名
		map.put("appname", appname);
		// 触发行为界面
		map.put("source", source);
		initData(map);
		return map;
	}
	
	public void sendAlertActionToService(String alertAction,
			String appname,
			String source) {
		// A constant URL: the map is built here and posted on a new thread on every call.
		String url = this.getAlertActionUrl();
		if (url != null) {
			HashMap<String, String> map = this.getAlertActionMap(alertAction, appname, source);
			new Thread(new SendMessageGetToServer(url, map)).start();
		}
	}
}
