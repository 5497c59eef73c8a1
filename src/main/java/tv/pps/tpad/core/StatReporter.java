/*
 * Gathers device and app facts into one process-wide object, saves most of them to SettingsPrefs,
 * and builds string-keyed parameter maps for statistics uploads and for signed data-center
 * requests. collectDeviceInfo fills the fields from StringUtils, PPStvApp and AppHelper.
 * Afterwards the getters and addCommonParams reload a field from prefs whenever it is null or
 * empty, so maps still carry saved values in a process where collectDeviceInfo has not run. Most
 * builders put their event keys first and then call addCommonParams, which adds the shared device
 * block and replaces any key with the same name. Each report method resolves an endpoint, either a
 * constant URL or a value from the app cache, and starts a new thread running RequestTask with the
 * finished map.
 */
package tv.pps.tpad.core;

import android.app.Activity;
import android.os.Build;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.UserSession;

public class StatReporter {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same fields.
	 */
	private static final StatReporter instance = new StatReporter();

	///本机信息///
	private String deviceId;
	private String deviceModel;
	private String sysVersion;
	private String appVersion;
	/**
	 * mac is saved under prefs key "MAC" and sent by addCommonParams; macAddress is held only in
	 * memory and is read only by buildInitDeviceParams.
	 */
	private String uuid, macAddress, mac, netType, partner, ipCity, ipProvince,initPartner,ipArea;
	private String operator;
	private String manufacturer;
	private String features;
	private String processor;
	private String lcd;
	private String openUdid;
	private String screenInfo;
	private String carrier;
	private String baseInfo;
	private String bundleId;
	private String androidId;
	/**
	 * Comes from PPStvApp.getPpsKey in collectDeviceInfo; otherwise addCommonParams loads it from
	 * prefs key "PPS_KEY".
	 */
	private String ppsKey;
	private String hardware;
	/**
	 * Has no prefs fallback; it is false until collectDeviceInfo runs and is sent as "1" or "0"
	 * only by buildInitDeviceParams.
	 */
	private boolean jailbroken;
	private String userAgent;

	/**
	 * Every field starts null. Fields that are saved to prefs can be refilled lazily, while the
	 * memory-only fields stay null until collectDeviceInfo runs.
	 */
	private StatReporter() {

	}

	public static StatReporter getInstance() {
		return instance;
	}


	/**
	 * The getters read prefs key "APP_NET" only while this field is null or empty, so a value set
	 * here takes priority over the saved one.
	 */
	public void setNetType(String netType) {
		this.netType = netType;
	}

	/**
	 * Needs a live Activity for the app version, lcd, screen info, bundle id and user agent. Only
	 * some values are saved to prefs. lcd, processor, hardware, screenInfo, ipArea, carrier,
	 * baseInfo, bundleId, androidId, jailbroken, userAgent and macAddress live only in memory, so
	 * builders that read them directly send nulls or false until this method has run in the
	 * current process.
	 */
	public void collectDeviceInfo(Activity activity) {
		SettingsPrefs prefs = SettingsPrefs.getInstance();

		///本机信息///
		deviceId = StringUtils.getDeviceId();
		// The prefs key names written here must match the ones the getters and addCommonParams
		// read, otherwise the lazy fallback finds nothing.
		prefs.setString("DEVICE_ID", deviceId);
		mac = StringUtils.getMac();
		macAddress = StringUtils.getMacAddress();
		prefs.setString("MAC", mac);
		deviceModel = StringUtils.getDeviceModel();
		prefs.setString("DEVICE_MODEL", deviceModel);
		sysVersion = StringUtils.getSysVersion();
		prefs.setString("SYS_VERSION", sysVersion);
		uuid = StringUtils.getUuid();
		// The uuid is also written to a file through AppHelper in addition to prefs. getUuid reads
		// only prefs.
		AppHelper.saveUuidFile(uuid);
		prefs.setString("UUID", uuid);
		//partner
		partner = PPStvApp.getInstance().getAppChannel();
		// The channel is handed to AppHelper.saveInitPartner before AppHelper.getInitPartner is
		// read two lines below, so the read comes after the save.
		AppHelper.saveInitPartner(PPStvApp.getInstance().getAppChannel());
		// The key is spelled "PARNTER" here and in getPartner, so both must change together.
		prefs.setString("PARNTER", partner);
		//initPartner
		initPartner = AppHelper.getInitPartner();
		// initPartner is not saved here. getInitPartner falls back to prefs key "INIT_PARNTER",
		// which this class never writes.
		prefs.setString("UUID", uuid);

		// 应用版本
		appVersion  = StringUtils.getAppVersion(activity);
		prefs.setString("APP_VERSION", appVersion);
		// 网络类型
		AppHelper.reportNetworkType();
		// Stores netType as it stands after AppHelper.reportNetworkType returns. If nothing has
		// set it, this writes null.
		prefs.setString("APP_NET", netType);
		
		// This class only reads the IP_OPERATOR, IP_CITY and IP_PROVINCE keys and never writes
		// them, so these values are null or empty unless something else has stored them.
		operator = prefs.getString("IP_OPERATOR");
		ipCity = prefs.getString("IP_CITY");
		ipProvince = prefs.getString("IP_PROVINCE");
		
		manufacturer = StringUtils.getManufacturer();
		prefs.setString("MANUFACTURER", manufacturer);
		
		// The array must hold at least three entries, or the indexing below throws
		// ArrayIndexOutOfBoundsException. Only features is saved to prefs; processor and hardware
		// stay in memory.
		String[] cpuInfos = StringUtils.getCpuInfo();
		processor = cpuInfos[0];
		features = cpuInfos[1];
		hardware = cpuInfos[2];
		prefs.setString("FEATURES", features);	
		
		lcd = StringUtils.getLcd(activity);
		openUdid =  StringUtils.getOpenUdid();
		prefs.setString("OPENUDID", openUdid);
		ppsKey = PPStvApp.getInstance().getPpsKey();
		prefs.setString("PPS_KEY", ppsKey);
		screenInfo = StringUtils.getScreenInfo(activity);
		ipArea= StringUtils.getIpArea();
		carrier = StringUtils.getCarrier();
		baseInfo = StringUtils.getBaseInfo();
		bundleId = StringUtils.getBundleId(activity);
		androidId = StringUtils.getAndroidId();
		jailbroken = StringUtils.isJailBroken();
		userAgent =  StringUtils.getUserAgent(activity);
	}

	public String getStartDeliverUrl() {
		// The cast means a non-String value under this cache key throws ClassCastException. The
		// other cache-backed key getters behave the same way.
		return (String) PPStvApp.getInstance().getCache().get("start_deliver_url");
	}

	/**
	 * 启动日志上报数据  订制
	 */
	public HashMap<String, String> buildStartStatParams(String exitTime, boolean isIpadErr, String isExit, String isNew, String exitVersion) {
		// exitTime is sent under "startTime". processor, features, hardware and lcd are read from
		// the fields directly with no prefs fallback, so they are null unless collectDeviceInfo
		// ran in this process.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("startTime",exitTime);
		// The boolean becomes "1" or "0".
		params.put("ipadErro", isIpadErr?"1":"0");
		params.put("Processor", processor);
		params.put("Features", features);
		params.put("Hardware", hardware);
		params.put("lcd", lcd);
		params.put("exit", isExit);
		params.put("isnew", isNew);
		params.put("exit_version", exitVersion);
		addCommonParams(params);
		
		return params;
	}

	/**
	 * 设备初始化上报数据  订制
	 */
	public String getInitDeviceUrl() {
		// A fixed URL, unlike the start, play and search endpoints, which come from the app cache.
		return "http://stat.videoapp.example/ipad/init_device.php";
	}

	/**
	 * 设备初始化上报数据  订制
	 */
	public HashMap<String, String> buildInitDeviceParams() {
		// Unlike most builders this one does not call addCommonParams. It mixes getters that fall
		// back to prefs (uuid, system version, net type, app version, device id) with memory-only
		// fields that are null before collectDeviceInfo.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", getUuid());
		params.put("oem", "AP");
		params.put("macaddress",macAddress);
		PpsLog.debug("init-dev", "macaddress"+">>"+macAddress);
		params.put("lcd", screenInfo);
		params.put("platform", "Android");
		params.put("iosVersion", getSysVersion());
		
		// This local shadows the field, so uppercasing changes only what is sent. For example
		// "wifi" goes out as "WIFI" while the field keeps "wifi". A null value is sent as null.
		String netType = getNetType();
		
		if(netType!=null){
			netType = netType.toUpperCase();
		}
		
		params.put("nettype",netType);
		params.put("baseInfo",baseInfo);
		params.put("ipcity",ipCity);
		params.put("appversion",getAppVersion());
		params.put("deviceID",getDeviceId());
		params.put("operator",carrier);
		params.put("timearea",StringUtils.getTimeArea());
		params.put("iparea",ipArea);
		params.put("addr",StringUtils.getIpAddress());
		params.put("bunldId",bundleId);
		params.put("processor",processor);
		// The android.os.Build constants are read fresh on every call rather than from the cached
		// fields.
		params.put("board", Build.BOARD);
		params.put("brand", Build.BRAND);
		params.put("abi", Build.CPU_ABI);
		
		params.put("device",Build.DEVICE);
		params.put("display", Build.DISPLAY);
		params.put("host", Build.HOST);
		params.put("label", Build.ID);
		params.put("manufacturer",Build.MANUFACTURER);
		params.put("product", Build.PRODUCT);
		params.put("tags", Build.TAGS);
		params.put("type", Build.TYPE);
		params.put("user", Build.USER);
		params.put("model",Build.MODEL);
		params.put("android_id", androidId);
		params.put("isJailBreak",jailbroken?"1":"0");
		// Latitude and longitude are always sent as empty strings.
		params.put("lat", "");
		params.put("lng", "");
		params.put("userAgent", userAgent);		
		return params;
	}

	/**
	 * Wraps one value under key "param" with no common device data.
	 */
	public HashMap<String, String> buildParamMap(String param) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("param", param);
		return params;
	}

	/**
	 * 基础数据上传 订制
	 */
	public String getBaselineBuffPlayUrl() {
		return "http://stat.videoapp.example/ipad/ipad_baseline_buff_play.php";
	}

	/**
	 * 基础数据上传 订制
	 */
	public HashMap<String, String> buildBaselinePlayParams(String contentType, String hostName, String playAddr, 
			String headerErr, String hostErr, String timeoutErr, String errno, String httpErr, String playTime) {
		// Every argument is sent exactly as given, and the device block is added last.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contenttype",contentType );
		params.put("hostname" ,hostName);
		params.put("playaddr",playAddr);
		params.put("headerErr",headerErr);
		params.put("hostErr" ,hostErr);
		params.put("timeoutErr",timeoutErr );
		params.put("errno",errno );
		params.put("httperr", httpErr);
		params.put("playtime", playTime);

		addCommonParams(params);
		return params;
	}

	public String getPlayStartDeliverUrl() {
		return (String) PPStvApp.getInstance().getCache().get("play_start_deliver_url");
	}

	public String getPlayStopDeliverUrl() {
		return (String) PPStvApp.getInstance().getCache().get("play_stop_deliver_url");
	}

	/**
	 * 播放日志上报数据  订制
	 */
	public HashMap<String, String> buildPlaybackParams(String contentId,  String contentList, String uid, String posterror
			, String posterrorindex, String duration, String playTime, String launchWaitTime,
			String playerPrepareTime, String totalBufferingCount, String totalBufferingTime,
			String totalSeekCount, String seekBufferingTime, String classId, String subclassId, String className,
			String subclassName, String player, String type, String pt_new, String fid,
			String isplayHistory, String partType, String partTitle, String playType, 
			String url_key, String video_id,String fotm,String jzUrl,String bitratechanged,String httpcontenttype,
			String livekey,String hasAd,String isAutoPlay,String isCDNAccel ,
            String qycdn_auth_stat,String qycdn_auth_times,String qycdn_auth_spent,
            String qycdn_addr_stat,String qycdn_addr_times,String qycdn_addr_spent
			) {
		// Each argument maps to a fixed key, and some keys differ from the parameter name, for
		// example jzUrl goes under "jz_url". Because addCommonParams runs last, none of these keys
		// may collide with its keys or they would be replaced.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ContentID",contentId);
		params.put("contentList", contentList);
		params.put("uid", uid);
		params.put("posterror",posterror);
		params.put("posterrorindex",posterrorindex);
		params.put("duration",duration);
		params.put("playtime",playTime);
		params.put("LaunchWaitTime", launchWaitTime);
		params.put("PlayerPrepareTime",playerPrepareTime);
		params.put("TotalBufferingCount",totalBufferingCount);
		params.put("TotalBufferingTime",totalBufferingTime);
		params.put("TotalSeekCount",totalSeekCount);
		params.put("SeekBufferingTime", seekBufferingTime);
		
		params.put("classid",classId);
		params.put("subclassid",subclassId);
		
		params.put("classname", className);
		params.put("subclassname",subclassName);
		params.put("player",player);
		params.put("type",type);
		params.put("pt_new",pt_new);
		params.put("fid",fid);
		params.put("isplayHistory",isplayHistory);
		params.put("partType",partType);
		params.put("partTitle",partTitle);
		params.put("playType",playType);
		params.put("url_key",url_key);
		params.put("video_id",video_id);
		params.put("fotm",fotm);

		params.put("jz_url",jzUrl);
		params.put("bitratechanged",bitratechanged);
		
		params.put("httpcontenttype",httpcontenttype);
		params.put("livekey",livekey);
		params.put("hasAd",hasAd);
		params.put("isAutoPlay",isAutoPlay);
		params.put("isCDNAccel", isCDNAccel);
		
		params.put("qycdn_auth_stat",qycdn_auth_stat);
		params.put("qycdn_auth_times",qycdn_auth_times);
		params.put("qycdn_auth_spent",qycdn_auth_spent);
		params.put("qycdn_addr_stat",qycdn_addr_stat);
		params.put("qycdn_addr_times",qycdn_addr_times);
		params.put("qycdn_addr_spent",qycdn_addr_spent);
		
		addCommonParams(params);
		
		return params;
	}

	/**
	 * cplayer日志上报数据  订制
	 */
	public String getCPlayerUrl() {
		return "http://stat.videoapp.example/ipad/ipad_cplayer.php";
	}

	/**
	 * cplayer日志上报数据  订制
	 */
	public HashMap<String, String> buildVideoStatParams(String deviceModel, String iosVer, String appVer, String classId
			, String className, String subclassId, String subclassName, String contentId, String format,
			String playTime, String frameRate, String bitRate, String resolution, String videoCodec
			, String rframerate, String dropRate, String skipIdct, String skipLF, String skipFrame) {
		// The caller-supplied deviceModel, iosVer and appVer go under "deviceModel", "Os_ver" and
		// "App_ver". addCommonParams then adds "DeviceModel", "iosVersion" and "appVersion"
		// separately, because HashMap keys are case-sensitive, so both sets appear in the map.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceModel", deviceModel);
		params.put("Os_ver",iosVer);
		params.put("App_ver",appVer);
		params.put("classid",classId);
		params.put("subclassid",subclassId);
		params.put("classname", className);
		params.put("subclassname",subclassName);
		params.put("contentid",contentId);
		params.put("format",format);
		params.put("playtime",playTime);
		params.put("framerate",frameRate);
		params.put("bitrate",bitRate);
		params.put("resolution",resolution);
		params.put("videocodec",videoCodec);
		params.put("rframerate",rframerate);
		params.put("droprate",dropRate);
		params.put("skipidct",skipIdct);
		params.put("skiplf",skipLF);
		params.put("skipframe", skipFrame);
		addCommonParams(params);
		
		return params;
	}

	/**
	 * 上报使用的平台名
	 */
	public String getPlatform() {
		// Returns the same platform string that buildInitDeviceParams sends under "platform".
		return "Android";
	}

	/**
	 * FFmpeg播放(cplayer)日志上报数据  订制
	 */
	public HashMap<String, String> buildFfmpegStatParams(String platform, String appVer, String deviceId, String ipProvince
			, String operator, String ipCity, String netType, String contentId, String videoId,
			String playTime, String frameRate, String bitRate, String resolution, String videoCodec
			, String rframerate, String dropRate, String skipIdct, String skipLF, String skipFrame) {
		// The operator argument is put under "operator", but addCommonParams runs afterwards and
		// writes its own "operator" value from the field or prefs, which replaces the argument.
		// Other caller values such as deviceid and ipcity use keys that differ from the common
		// block, so they survive.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("platform", platform);
		params.put("App_ver", appVer);
		params.put("deviceid", deviceId);
		params.put("ipprovince", ipProvince);
		params.put("operator", operator);
		params.put("ipcity", ipCity);
		params.put("nettype", netType);
		params.put("contentid", contentId);
		params.put("vid", videoId);
		params.put("playtime", playTime);
		params.put("framerate", frameRate);
		params.put("bitrate", bitRate);
		params.put("resolution", resolution);
		params.put("videocodec", videoCodec);
		params.put("rframerate", rframerate);
		params.put("droprate", dropRate);
		params.put("skipidct", skipIdct);
		params.put("skiplf", skipLF);
		params.put("skipframe", skipFrame);
		addCommonParams(params);
		
		return params;
	}

	/**
	 * dlna日志上报数据  订制
	 */
	public String getDlnaUrl() {
		return "http://stat.videoapp.example/ipad/dlna.php";
	}

	/**
	 * dlna日志上报数据  订制
	 */
	public HashMap<String, String> buildDlnaParams(String name, String error
			, String devNum, String playTime) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("error",error);
		// devNum is sent under "scanedDevNum".
		params.put("scanedDevNum",devNum );
		params.put("playTime",playTime );
		addCommonParams(params);
		
		return params;
	}

	public String getHpBpUrl() {
		return "http://stat.videoapp.example/ipad/hp_bp.php";
	}

	public HashMap<String, String> buildTransParams(String error) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The single argument is sent under "transtype".
		params.put("transtype", error);
		addCommonParams(params);
		
		return params;
	}

	public String getSearchDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("search_deliver_key");
	}

	/**
	 * 搜索日志上报数据  订制
	 */
	public HashMap<String, String> buildSearchParams(String searchKey, String totalCount, String spentTime,
			String isSuccess, String retryTimes, String errorMsg, String requestTime) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchKey",searchKey );
		params.put("resultCount", totalCount );
		params.put("downTime",spentTime );
		params.put("isSuccess",isSuccess );
		params.put("retryTimes" ,retryTimes);
		params.put("httpreturnValue", errorMsg);
		params.put("statTime",requestTime );
		// The page is always "1" regardless of the search.
		params.put("page", "1");
		
		addCommonParams(params);
		return params;
	}

	public String getDetailsDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("details_deliver_key");
	}

	public HashMap<String, String> buildDetailsParams(String title, String spentTime,
	                                                  String isSuccess, String retryTimes, String requestTime) {
	
		HashMap<String, String> params = new HashMap<String, String>();
		
		// The title is sent under "movieName". The timing and retry values pass through as given.
		params.put("movieName",title);
		params.put("downTime",spentTime );
		params.put("isSuccess",isSuccess );
		params.put("retryTimes" ,retryTimes);
		params.put("statTime",requestTime );
		addCommonParams(params);
		return params;
	}

	public String getCrashDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("crash_deliver_key");
	}

	/**
	 * 崩溃数据上报 订制
	 */
	public HashMap<String, String> buildCrashParams(String brand, String model,
			String product, String versionSDK, String versionRelease, 
			String resolution, String versionApp, String device, String crashTime, String crashDetail) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("crashId", brand);
		params.put("crashContent", model);
		params.put("crashDetail", product);
		addCommonParams(params);
		return params;
	}

	public String getUsedDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("used_deliver_key");
	}

	private String getLoginDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("login_deliver_key");
	}

	private HashMap<String, String> buildLoginParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Seconds since the epoch by integer division of milliseconds. For example 12_345 ms
		// becomes "12".
		params.put("loginTime", String.valueOf(new Date().getTime() / 1000));
		params.put("username", uid);
		addCommonParams(params);
		return params;
	}

	/**
	 * Does nothing when the cache has no login key. Otherwise the map, including the common block,
	 * is built on the caller's thread, and only the request runs on a new unpooled thread that is
	 * never joined, so the caller never sees the outcome.
	 */
	public void reportLogin(String uid) {
		String deliverKey = getLoginDeliverKey();
		if (deliverKey != null) {
			HashMap<String, String> params = buildLoginParams(uid);
			new Thread(new RequestTask(deliverKey, params)).start();
		}
	}

	public String getFeedbackDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("feedback_deliver_key");
	}

	public HashMap<String, String> buildFeedbackParams(String feedbackType, String content, String contant,
			String email) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fd_type", feedbackType);
		params.put("fd_content", content);
		// The contact argument is sent under "fd_qq".
		params.put("fd_qq", contant);
		params.put("fd_mail", email);
		addCommonParams(params);
		return params;
	}

	public String getShareDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("share_deliver_key");
	}

	public HashMap<String, String> buildShareParams(String type, String contentId,String contentName, String sharetext) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sharetype", type);
		params.put("movieid", contentId);
		params.put("moviename", contentName);
		params.put("sharetext", sharetext);
		addCommonParams(params);
		return params;
	}

	public String getDownloadDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("download_deliver_key");
	}
	

	public HashMap<String, String> buildDownloadParams(String name,
	                                                   String movieIndex,
	                                                   String fid,
	                                                   String startTimes,
	                                                   String endTime,
	                                                   String usedTime,
	                                                   String speed,
	                                                   String retryTimes,
	                                                   String stopTime,
	                                                   String delete,
	                                                   String movieLength,
	                                                   String contentType,
	                                                   String downloadSize,
	                                                   String postType,
	                                                   String errorType) {

		HashMap<String, String> params = new HashMap<String, String>();
		
		// All fifteen arguments pass through unchanged under their own keys, and the device block
		// is added at the end.
		params.put("name",name );
		params.put("movieIndex",movieIndex );
		params.put("fid",fid );
		params.put("start_times",startTimes );
		params.put("end_time",endTime);
		params.put("used_time",usedTime );
		params.put("speed",speed );
		params.put("retry_times",retryTimes );
		params.put("stop_time",stopTime );
		params.put("delete",delete );
		params.put("movieLength",movieLength );
		params.put("contenttype",contentType );
		params.put("downloadsize",downloadSize );
		params.put("posttype",postType );
		params.put("errortype",errorType );
		addCommonParams(params);
		
		return params;
	}

	public String getPushClickUrl() {
		return "http://stat.videoapp.example/ipad/push_click.php";
	}

	private HashMap<String, String> buildPushClickParams(String videoId,String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The video id is sent under the key "deatilid" as spelled here.
		params.put("deatilid", videoId);
		params.put("posttype", type);
		addCommonParams(params);
		return params;
	}

	public void reportPushClick(String videoId,String type) {
		// getPushClickUrl returns a constant, so the request is started on every call.
		String deliverKey = getPushClickUrl();
		if (deliverKey != null) {
			HashMap<String, String> params = buildPushClickParams(videoId,type);
			new Thread(new RequestTask(deliverKey, params)).start();
		}
	}


	private String getMbViewUrl() {
		return "http://stat.videoapp.example/ipad/mb_view.php";
	}

	private HashMap<String, String> buildMbViewParams(String classesId) {
		// Does not call addCommonParams. It reads province and operator straight from prefs each
		// time instead of from the fields, while uuid and mac go through the getters with their
		// fallback.
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cli", classesId);
		params.put("up_date", StringUtils.getTimestamp());
		params.put("d_ip", StringUtils.getIpAddress());
		params.put("sheng", prefs.getString("IP_PROVINCE"));
		params.put("service", prefs.getString("IP_OPERATOR"));
		params.put("uuid", getUuid());
		params.put("mac", getMac());
		params.put("platform", "AP");
		params.put("appVersion", getAppVersion());
		
		return params;
	}

	public void reportMbView(String classesId) {
		String url = getMbViewUrl();
		if (url != null) {
			HashMap<String, String> params = buildMbViewParams(classesId);
			new Thread(new RequestTask(url, params)).start();
		}
	}

	/**
	 * Loads from prefs only when the field is null or empty and keeps the result. If prefs also
	 * has nothing, the next call tries again. The getters below follow the same pattern, each with
	 * its own prefs key.
	 */
	public String getFeatures() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (features == null || features.equals("")) {
			features = prefs.getString("FEATURES");
		}
		return features;

	}
	public String getUuid() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (uuid == null || uuid.equals("")) {
			uuid = prefs.getString("UUID");
		}
		return uuid;

	}
	public String getDeviceId() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (deviceId == null || deviceId.equals("")) {
			deviceId = prefs.getString("DEVICE_ID");
		}
		return deviceId;

	}

	public String getDeviceModel() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (deviceModel == null || deviceModel.equals("")) {
			deviceModel = prefs.getString("DEVICE_MODEL");
		}
		return deviceModel;
	}

	public   String getSysVersion() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (sysVersion == null || sysVersion.equals("")) {
			sysVersion  = prefs.getString("SYS_VERSION");
		}
		return sysVersion;
	}

	public String getAppVersion() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (appVersion == null || appVersion.equals("")) {
			appVersion  = prefs.getString("APP_VERSION");
		}
		return appVersion;
	}

	public String getMac() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (mac == null || mac.equals("")) {
			mac  = prefs.getString("MAC");
		}
		return mac;
	}

	/**
	 * Returns the raw value; only buildInitDeviceParams uppercases it.
	 */
	public String getNetType() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (netType == null || netType.equals("")) {
			netType  = prefs.getString("APP_NET");
		}
		return netType;
	}

	public String getPartner() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (partner == null || partner.equals("")) {
			partner  = prefs.getString("PARNTER");
		}
		return partner;
	}

	public String getIpCity() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (ipCity == null || ipCity.equals("")) {
			ipCity  = prefs.getString("IP_CITY");
		}
		return ipCity;
	}

	public String getIpProvince() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (ipProvince == null || ipProvince.equals("")) {
			ipProvince = prefs.getString("IP_PROVINCE");
		}
		return ipProvince;
	}

	/**
	 * Falls back to prefs key "INIT_PARNTER", while addCommonParams falls back to
	 * PPStvApp.getPartnerChannel instead, so the two can report different values when the field is
	 * empty.
	 */
	public String getInitPartner() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (initPartner == null || initPartner.equals("")) {
			initPartner = prefs.getString("INIT_PARNTER");
		}
		return initPartner;
	}


	public String getOperator() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (operator == null || operator.equals("")) {
			operator =  prefs.getString("IP_OPERATOR");
		}
		return operator;
	}
	
	public String getManufacturer() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (manufacturer == null || manufacturer.equals("")) {
			manufacturer =  prefs.getString("MANUFACTURER");	
		}
		return manufacturer;
	}

	public String getOpenUdid() {
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (openUdid == null || openUdid.equals("")) {
			openUdid =  prefs.getString("OPENUDID");
		}
		return openUdid;
	}

	/**
	 * Changes the caller's map in place and also fills empty fields as a side effect. Any key
	 * already in the map with one of these names is replaced, so event keys must avoid them. Most
	 * fields fall back to prefs, but partner and initPartner fall back to PPStvApp values instead.
	 */
	private void addCommonParams(HashMap<String, String> params) {
		params.put("oem", "AP");
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		if (deviceId == null || deviceId.equals("")) {
			deviceId = prefs.getString("DEVICE_ID");
		}
		// Keys are case-sensitive: "DeviceID" here does not collide with "deviceID" or "deviceid"
		// that some builders add.
		params.put("DeviceID", deviceId);
		if (deviceModel == null || deviceModel.equals("")) {
			deviceModel = prefs.getString("DEVICE_MODEL");
		}
		params.put("DeviceModel", deviceModel);
		if (sysVersion == null || sysVersion.equals("")) {
			sysVersion = prefs.getString("SYS_VERSION");
		}
		params.put("iosVersion", sysVersion);
		if (appVersion == null || appVersion.equals("")) {
			appVersion = prefs.getString("APP_VERSION");
		}
		params.put("appVersion", appVersion);
		if (mac == null || mac.equals("")) {
			mac  = prefs.getString("MAC");
		}
		params.put("macaddress", mac);
		if (netType == null || netType.equals("")) {
			netType  = prefs.getString("APP_NET");
		}
		// The key is spelled "netTypety" as it stands and must stay as the receiver expects.
		params.put("netTypety", netType);
		if (uuid == null || uuid.equals("")) {
			uuid  = prefs.getString("UUID");
		}
		params.put("uuid", uuid);
		if (ipCity == null || ipCity.equals("")) {
			ipCity = prefs.getString("IP_CITY");
		}
		params.put("ipCity", ipCity);
		if (ipProvince == null || ipProvince.equals("")) {
			ipProvince = prefs.getString("IP_PROVINCE");
		}
		params.put("ipProvince", ipProvince);
		if (operator == null || operator.equals("")) {
			operator =  prefs.getString("IP_OPERATOR");
		}
		params.put("operator", operator);
		
		if (manufacturer == null || manufacturer.equals("")) {
			manufacturer =  prefs.getString("MANUFACTURER");	
		}
		params.put("Manufacturer", manufacturer);
		
		
		// "userID" is added only while a user is logged in, and its value is the session token,
		// not a user id. Logged-out reports omit the key entirely.
		UserSession userSession = UserSession.getInstance();
		if (userSession.isLoggedIn()) {
			String token = userSession.getToken();
			params.put("userID", token);
		}

		// The fallback reads the app channel directly rather than prefs key "PARNTER", unlike
		// getPartner.
		if (partner == null || partner.equals("")) {
			partner =  PPStvApp.getInstance().getAppChannel();
		}
		params.put("partner", partner);
		if (initPartner == null || initPartner.equals("")) {
			initPartner = PPStvApp.getInstance().getPartnerChannel();
		}
		params.put("initParnter",initPartner );
		if (openUdid == null || openUdid.equals("")) {
			openUdid =  prefs.getString("OPENUDID");
		}
		params.put("openUDID", openUdid);
		if (ppsKey == null || ppsKey.equals("")) {
			ppsKey =  prefs.getString("PPS_KEY");
		}
		params.put("ppskey", ppsKey);
	}

	/**
	 * A fixed URL, so reportRefer always sends.
	 */
	private String getReferUrl() {
		return "http://stat.videoapp.example/refer_mob.php";
	}

	private HashMap<String, String> buildReferParams(String type, String iparea, String platform) {
		HashMap<String, String> params = new HashMap<String, String>();
		// type goes under "cli", iparea under "action" and the platform argument under "app_name",
		// while "platform" itself is fixed to "AP".
		params.put("cli", type);
		params.put("action", iparea);
		params.put("app_name", platform);
		params.put("platform",  "AP");
		addCommonParams(params);
		return params;
	}

	public void reportRefer(String type, String iparea, String platform) {
		String url = getReferUrl();
		if (url != null) {
			HashMap<String, String> params = buildReferParams(type, iparea, platform);
			new Thread(new RequestTask(url, params)).start();
		}
	}

	public String getListDeliverKey() {
		return (String) PPStvApp.getInstance().getCache().get("list_deliver_key");
	}

	public HashMap<String, String> buildListParams(String classId, String className, String spentTime,
	                                               String timex,
	                                               String bActiveDown,
	                                               String bHaveCache,
	                                               String retryTimes,
	                                               String bTryLastError,
	                                               String domName,
	                                               String domNameIp,
	                                               String dnsList,
	                                               boolean isSuccess,
	                                               String errorMsg,
	                                               String requestTime) {
		HashMap<String, String> params = new HashMap<String, String>();

		// classId is sent twice, under "sortTitle" and "classId", and className twice, under
		// "categoryName" and "className". retryTimes is also sent under both "retryTimes" and
		// "dTryTimes".
		params.put("sortTitle",classId );
		params.put("categoryName",className );
		params.put("currentPage","0");
		params.put("downTime" ,spentTime);
		// The boolean becomes "1" or "0". The page is fixed at "0" and the sort fields are empty
		// strings.
		params.put("isSuccess", isSuccess ? "1" : "0");
		params.put("retryTimes", retryTimes);
		params.put("httpreturnValue",errorMsg );
		params.put("statTime",requestTime );
		params.put("sortKey","");
		params.put("sortOrder","");

		params.put("classId",classId );
		params.put("className",className );
		params.put("dTime",timex );
		params.put("bActiveDown",bActiveDown );
		params.put("bHaveCache",bHaveCache );
		params.put("dTryTimes",retryTimes );
		params.put("bTryLastError",bTryLastError );
		params.put("domName",domName );
		params.put("domNameIp",domNameIp );
		params.put("dnsList",dnsList );
		
		addCommonParams(params);
		return params;
	}
	
	public void reportList(String classId, String className, String spentTime,
	                            String timex, String bActiveDown, String bHaveCache,
	                            String retryTimes, String bTryLastError, String domName, String domNameIp, String dnsList,
	                            boolean isSuccess, String errorMsg, String requestTime) {
		// The cached value named as a key is used directly as the request URL. When it is missing,
		// nothing is sent.
		String url = getListDeliverKey();
		if (url != null) {
			HashMap<String, String> params = buildListParams( classId,  className,  spentTime,
	                 timex,  bActiveDown,  bHaveCache,
	                 retryTimes,  bTryLastError,  domName,  domNameIp,  dnsList,
	                 isSuccess,  errorMsg,  requestTime);
			new Thread(new RequestTask(url, params)).start();
		}
	}

	////////////////////// 上传视频 ////////////////////
	public String getDatacenterUrl() {
		return "http://api.videoapp.example/mobile/datacenter.php";
	}

	/**
	 * The signature depends only on the values in sorted key order, with no separators and without
	 * the key names. For example {"b":"2","a":"1"} hashes "12" followed by the fixed suffix. It
	 * must run after every other key is put and before "sign" is added; any key added later is not
	 * covered. A null value contributes the text "null".
	 */
	private String computeSign(HashMap<String, String> params) {
		//按照参数名升序排列参数
		Object[] keys = params.keySet().toArray();
		// The keys are Strings, so Arrays.sort orders them lexicographically by char value, and
		// uppercase letters sort before lowercase ones.
		Arrays.sort(keys);
		StringBuffer sbTemp = new StringBuffer();

		//拼接串
		for (Object key : keys) {
			sbTemp.append(params.get(key));
		}
		// The MD5 result is lowercased so the comparison with the server's value is not affected
		// by the case of the hex digits.
		return StringUtils.md5(sbTemp.append("SIGN_SALT_PLACEHOLDER").toString()).toLowerCase();
	}

	/**
	 * Computes md5(md5(uuid) + "_" + uid + fixed suffix), lowercased, so the value changes
	 * whenever either the uuid or the uid changes.
	 */
	private String computeUserAuth(String uid) {
		return StringUtils.md5(
				new StringBuffer().append(StringUtils.md5(getUuid())).
						append("_").append(uid).append("_AUTH_SALT_PLACEHOLDER").toString()).toLowerCase();
	}

	/**
	 * "authcookie" is added only when uid is non-null and non-empty, and the uid itself is never
	 * put in the map. The sign is computed last so it covers every other key.
	 */
	public HashMap<String, String> buildCommonParams(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clienttype", "android");
		params.put("clientvs", "AP");
		params.put("reqtime", StringUtils.getTimestamp());
		params.put("block", "getClass");
		params.put("user_ip", StringUtils.getIpAddress());
		if (uid != null && !uid.equals("")) {
			params.put("authcookie", UserSession.getDeviceToken());
		}
		params.put("v", getAppVersion());
		params.put("sign", computeSign(params));

		return params;
	}

	/**
	 * This is the only data-center builder whose authcookie comes from computeUserAuth rather than
	 * UserSession.getDeviceToken. The type argument goes under "cur_page".
	 */
	public HashMap<String, String> buildUserVideoListParams(String uid, String page, String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clienttype", "android");
		params.put("clientvs", "AP");
		params.put("reqtime", StringUtils.getTimestamp());
		params.put("block", "getUserVideoList");
		params.put("user_id", uid);
		params.put("user_ip", StringUtils.getIpAddress());
		params.put("page", page);
		params.put("cur_page", type);
		params.put("v", getAppVersion());
		// computeUserAuth uses getUuid, so an empty uuid in both the field and prefs changes the
		// resulting hash.
		params.put("authcookie", computeUserAuth(uid));
		params.put("sign", computeSign(params));

		return params;
	}

	public HashMap<String, String> buildDelVideoParams(String uid, String channelId, String uploadId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clienttype", "android");
		params.put("clientvs", "AP");
		params.put("reqtime", StringUtils.getTimestamp());
		params.put("block", "delVideo");
		params.put("user_id", uid);
		params.put("user_ip", StringUtils.getIpAddress());
		params.put("channel_id", channelId);
		params.put("upload_id", uploadId);
		params.put("v", getAppVersion());
		// authcookie must be put before computeSign so that it is covered by the signature.
		params.put("authcookie", UserSession.getDeviceToken());
		params.put("sign", computeSign(params));

		return params;
	}

	public HashMap<String, String> buildUserChannelParams(String uid, String page, String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clienttype", "android");
		params.put("clientvs", "AP");
		params.put("reqtime", StringUtils.getTimestamp());
		params.put("block", "getUserChannel");
		params.put("user_id", uid);
		params.put("user_ip", StringUtils.getIpAddress());
		params.put("page", page);
		params.put("cur_page", type);
		// The key order in the code does not matter, because computeSign sorts the keys before
		// joining the values.
		params.put("authcookie", UserSession.getDeviceToken());
		params.put("v", getAppVersion());
		params.put("sign", computeSign(params));
		
		return params;
	}

	public HashMap<String, String> buildAddChannelParams(String uid, String channelName, String intro, String classId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clienttype", "android");
		params.put("clientvs", "AP");
		params.put("reqtime", StringUtils.getTimestamp());
		params.put("block", "addChannel");
		params.put("user_id", uid);
		params.put("user_ip", StringUtils.getIpAddress());
		params.put("channel_name", channelName);
		params.put("channel_intro", intro);
		params.put("class_id", classId);
		params.put("v", getAppVersion());
		params.put("authcookie", UserSession.getDeviceToken());
		// A sign added before channel_name or intro would not cover them, so "sign" stays the last
		// put.
		params.put("sign", computeSign(params));

		return params;
	}



	public void reportAdClick(String url, String md5) {
		// Null or empty URLs return at once, and URLs matching neither host below are also dropped
		// without a request.
		if (url == null || url.equals(""))
			return;

		if (url.contains("admaster.com")) {
			if (url.contains("#md5mac#")) {//md5mac
				// Uses the first 11 lowercase hex chars of md5(uuid) when the hash has at least 12
				// chars; a shorter result is kept whole. Every "#md5mac#" occurrence is replaced.
				String nowuUdid = StringUtils.md5(getUuid()).toLowerCase();
				if (nowuUdid.length() >= 12) {
					nowuUdid = nowuUdid.substring(0, 11);
				}
				url = url.replace("#md5mac#", nowuUdid);
			}

			// RequestTask is built with the URL alone here, with no parameter map and no common
			// device block.
			new Thread(new RequestTask(url)).start();
		} else if (url.contains("tordevel.com")) {//mac

			StringBuilder sb = new StringBuilder(url);
			// "&o=" contains no regex metacharacters, so the pattern matches the text literally.
			Pattern p = Pattern.compile("&o=");
			Matcher m = p.matcher(sb.toString());
			if (m.find()) {
				// Calls toLowerCase on getUuid, so this branch needs a non-null uuid in the field
				// or in prefs, otherwise it throws NullPointerException.
				String nowuUdid = getUuid().toLowerCase();
				if (nowuUdid.length() >= 12) {
					nowuUdid = nowuUdid.substring(0, 11);
				}
				String macStr = "&v=mac:" + nowuUdid;
				// The text is inserted just before the first "&o=". For example "x?a=1&o=2" with
				// uuid "abcdef0123456789" becomes "x?a=1&v=mac:abcdef01234&o=2". Without "&o=" the
				// URL is sent unchanged.
				sb.insert(m.start(), macStr);
			}

			new Thread(new RequestTask(sb.toString())).start();
		}
	}

	private String getPlayLocalKey() {
		return (String) PPStvApp.getInstance().getCache().get("play_local_key");
	}

	private HashMap<String, String> buildLocalPlayParams(String error, String duration, String pt_new
			, String name, String site, String classId, String subclassId, 
			String className, String subclassName, String time, String color) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Some keys differ from the parameter names: site goes under "ext", time under
		// "recordtime" and color under "player".
		params.put("errortype", error);
		params.put("duration", duration);
		params.put("pt_new",pt_new);
		params.put("filename",name);
		params.put("ext",site);
		params.put("classid",classId);
		params.put("subclassid",subclassId);
		params.put("classname", className);
		params.put("subclassname", subclassName);
		params.put("recordtime",time);
		
		params.put("player",color);
		addCommonParams(params);
		return params;
	}

	public void reportLocalPlay(String error, String duration, String pt_new
			, String name, String site, String classId, String subclassId, 
			String className, String subclassName, String time, String color) {
		// The cache value under "play_local_key" is the request URL. When it is absent, nothing is
		// sent.
		String url = getPlayLocalKey();
		if (url != null) {
			HashMap<String, String> params = buildLocalPlayParams(error, duration, pt_new
					,  name,  site,  classId,  subclassId, 
					 className,  subclassName,  time,  color);
			new Thread(new RequestTask(url, params)).start();
		}
	}
	
	
	private String getSurlStartImageShowKey() {
		return (String) PPStvApp.getInstance().getCache().get("surl_start_image_show");
	}

	private HashMap<String, String> buildStartImageShowParams(String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		// Size is always empty and orientation is always "0".
		params.put("size", "");
		params.put("orientation", "0");
		addCommonParams(params);
		return params;
	}

	public void reportStartImageShow(String name) {
		String url = getSurlStartImageShowKey();
		if (url != null) {
			HashMap<String, String> params = buildStartImageShowParams(name);
			new Thread(new RequestTask(url, params)).start();
		}
	}
	
	private String getSurlStartImageKey() {
		return (String) PPStvApp.getInstance().getCache().get("surl_start_image");
	}

	private HashMap<String, String> buildStartImageParams(String name, String Code, String imgUrl) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		// The parameter named Code goes under lowercase "code".
		params.put("code", Code);
		params.put("imgUrl", imgUrl);
		addCommonParams(params);
		return params;
	}

	public void reportStartImage(String name, String code, String imgUrl) {
		String url = getSurlStartImageKey();
		if (url != null) {
			HashMap<String, String> params = buildStartImageParams(name, code, imgUrl);
			new Thread(new RequestTask(url, params)).start();
		}
	}

	public void reportAdUrls(String urls){
		if (urls == null || urls.equals(""))
			return;
		
		// Splits on the literal "$$$$", escaped because $ is a regex anchor. For example
		// "u1$$$$u2" yields two URLs. Trailing empty pieces are dropped by String.split, and inner
		// empty pieces match neither host and are skipped.
		String [] array = urls.split("\\$\\$\\$\\$"); 
		
		if(array!=null){
			for (int i=0; i<array.length;i++) {
				String url = array[i];
				// Each piece goes through the same host rules as reportAdClick, and each match
				// starts its own thread.
				if (url.contains("admaster.com")) {
					if (url.contains("#md5mac#")) {//md5mac
						String nowuUdid = StringUtils.md5(getUuid()).toLowerCase();
						if (nowuUdid.length() >= 12) {
							nowuUdid = nowuUdid.substring(0, 11);
						}
						url = url.replace("#md5mac#", nowuUdid);
					}
		
					new Thread(new RequestTask(url)).start();
				} else if (url.contains("tordevel.com")) {//mac
		
					StringBuilder sb = new StringBuilder(url);
					Pattern p = Pattern.compile("&o=");
					Matcher m = p.matcher(sb.toString());
					if (m.find()) {
						String nowuUdid = getUuid().toLowerCase();
						if (nowuUdid.length() >= 12) {
							nowuUdid = nowuUdid.substring(0, 11);
						}
						String macStr = "&v=mac:" + nowuUdid;
						sb.insert(m.start(), macStr);
					}
		
					new Thread(new RequestTask(sb.toString())).start();
				}
			}
		}
	}
	

	
	
	private String getDpRequestUrl() {
		// A fixed URL, so reportDpRequest always sends.
		return "http://stat.videoapp.example/dp_request_post.php";
	}

	private HashMap<String, String> buildDpParams(String videoId, 
			String httpdownTime, 
			String isSuccess, 
			String retryTimes,
			String httpreturnValue,
			String startTime
			) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("videoid", videoId);
		// httpdownTime is sent under "intervalTime".
		params.put("intervalTime", httpdownTime);
		params.put("isSuccess", isSuccess);
		params.put("retryTimes", retryTimes);
		params.put("httpreturnValue", httpreturnValue);
		params.put("startTime", startTime);
		addCommonParams(params);
		return params;
	}

	public void reportDpRequest(String videoId, 
			String httpdownTime, 
			String isSuccess, 
			String retryTimes,
			String httpreturnValue,
			String startTime
			) {
		String url = getDpRequestUrl();
		if (url != null) {
			HashMap<String, String> params = buildDpParams(videoId, 
					httpdownTime, 
					isSuccess, 
					retryTimes, 
					httpreturnValue, 
					startTime);
			new Thread(new RequestTask(url, params)).start();
		}
	}
	
	
	private String getCdnAccelUrl() {
		return "http://stat.videoapp.example/cdn_accel_post.php";
	}
	
	private HashMap<String, String> buildCdnAccelParams(String videoId, 
			String accelType, 
			String isSuccess, 
			String httpSpeed,
			String getDataSize,
			String area,
			String startTime,
			String errnoType
			) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Each argument goes under the key of the same name, and the common block is added last.
		params.put("videoid", videoId);
		params.put("accelType", accelType);
		params.put("isSuccess", isSuccess);
		params.put("httpSpeed", httpSpeed);
		params.put("getDataSize", getDataSize);
		params.put("area", area);
		params.put("startTime", startTime);
		params.put("errnoType", errnoType);
		addCommonParams(params);
		return params;
	}
	
	public void reportCdnAccel(String videoId, 
			String accelType, 
			String isSuccess, 
			String httpSpeed,
			String getDataSize,
			String area,
			String startTime,
			String errnoType
			) {
		String url = getCdnAccelUrl();
		if (url != null) {
			HashMap<String, String> params = buildCdnAccelParams(videoId, 
					 accelType,  isSuccess,  httpSpeed,  getDataSize,  area,  startTime,  errnoType);
			new Thread(new RequestTask(url, params)).start();
		}
	}
	
	private String getVipUrl() {
		// A fixed URL, so reportVip always sends.
		return "http://stat.videoapp.example/ipad/vip.php";
	}
	
	
	private HashMap<String, String> buildVipParams(String payType,
			String payPartner,
			String isSuccess,
			String payItem,
			String payDetail,
			String payMoney
			){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", payType);
		params.put("payPartner", payPartner);
		// isSuccess is sent under "payResult".
		params.put("payResult", isSuccess);
		params.put("payItem", payItem);
		params.put("payDetail", payDetail);
		params.put("payMoney", payMoney);
		addCommonParams(params);
		return params;
	}
	
	
	public  void reportVip(String payType,
			String payPartner,
			String isSuccess,
			String payItem,
			String payDetail,
			String payMoney){
		
		String url = getVipUrl();
		if (url != null) {
			HashMap<String, String> params = buildVipParams(payType,
					 payPartner,  isSuccess,  payItem,  payDetail,  payMoney);
			new Thread(new RequestTask(url, params)).start();
		}
	}
	

	private String getAlertActionUrl() {
		return "http://stat.videoapp.example/ipad/alert_action.php";
	}
	
	
	private HashMap<String, String> buildAlertParams(String actionType,
			String appName,
			String source
			){
		HashMap<String, String> params = new HashMap<String, String>();
		// actionType is sent under "alertAction" and appName under "appname".
		params.put("alertAction", actionType);
		params.put("appname", appName);
		params.put("source", source);

		addCommonParams(params);
		return params;
	}
	
	public  void reportAlertAction(String actionType,
			String appName,
			String source){
		// getAlertActionUrl returns a constant, so the request is always started on a new thread.
		String url = getAlertActionUrl();
		if (url != null) {
			HashMap<String, String> params = buildAlertParams(actionType,
					  appName,  source);
			new Thread(new RequestTask(url, params)).start();
		}
	}
}
