/*
 * Static helpers that read network state from system services, show toasts, shut the app down,
 * keep small identity and partner values under a ".pps" directory, and decide whether
 * server-listed directory entries are visible. The three network checks each get the
 * ConnectivityManager from the PPStvApp singleton. reportNetworkType combines them to store a
 * label in StatReporter, and buildPushIntent and buildDeliverIntent later read that label back as
 * the "nettypety" extra. getUuid and getInitPartner use SettingsPrefs as a cache in front of the
 * files written by saveUuidFile and saveInitPartner, so once a value is read from a file, later
 * calls skip the file. The filter methods split their inputs on commas and semicolons and compare
 * whole tokens, and the three wrappers near the end only rename arguments before delegating.
 */
package tv.pps.tpad.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.advertise.AdManager;
import tv.pps.tpad.camera.CameraService;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.download.DownloadFragment;
import tv.pps.tpad.localserver.EmsServer;
import tv.pps.tpad.player.dlna.DlnaManager;
import tv.pps.tpad.service.ApkDownService;
import tv.pps.tpad.service.DeliverService;
import tv.pps.tpad.service.PushService;
import tv.pps.tpad.vip.UserSession;

/**
 * 应用相关帮助
 */
public class AppHelper {

	/**
	 * 检查网络是否可用
	 * */
	public static boolean isNetworkConnected() {
		// Any exception from the service lookup is caught and reported as not connected, so
		// callers only ever get true or false.
		try {
			ConnectivityManager conn = (ConnectivityManager) PPStvApp
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo info = conn.getActiveNetworkInfo();
				// Connected means an active network exists, is available and is in the CONNECTED
				// state, so an available network that is still connecting returns false.
				return (info != null && info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// check if connected to wifi
	/**
	 * 检测是否wifi连接
	 */
	public static boolean isWifiConnected() {
		// Unlike isNetworkConnected, this has no try/catch and does not check the CONNECTED state,
		// so an available Wi-Fi network that is still connecting counts as true.
		ConnectivityManager connectivity = (ConnectivityManager) PPStvApp
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()
					&& info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}

		return false;
	}
	
	// check if connected to mobile
	/**
	 * 检测是否手机网络连接
	 */
	public static boolean isMobileConnected() {
		// Only the active network is examined, so while Wi-Fi is the active network this returns
		// false even if mobile data is also up.
		ConnectivityManager connectivity = (ConnectivityManager) PPStvApp
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()
					&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 上报网络状态
	 */
	public static void reportNetworkType() {
		// Each branch stores exactly one label in StatReporter: "wifi" for an active Wi-Fi
		// network, a generation label from the telephony radio type otherwise, and "unknow" when
		// offline or when no TelephonyManager is returned.
		if(isNetworkConnected() == true) {
			if(isWifiConnected() == true) {
				StatReporter.getInstance().setNetType("wifi");
			} else {
				// Any connected network that is not Wi-Fi is classified by the telephony radio
				// type.
				TelephonyManager telephonyManager = (TelephonyManager) PPStvApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				if(telephonyManager == null) {
					StatReporter.getInstance().setNetType("unknow");
				} else {
					// Only LTE maps to "4g". Any type not listed below falls
					// through to "unknow".
					if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
						StatReporter.getInstance().setNetType("4g");
					} else if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD) {
						// Example: a UMTS or HSPAP radio type is labelled "3g", while EDGE or GPRS
						// in the next branch is labelled "2g".
						StatReporter.getInstance().setNetType("3g");
					} else if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA ||
							telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_IDEN) {
						StatReporter.getInstance().setNetType("2g");
					} else if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) { 
						StatReporter.getInstance().setNetType("unknow");
					} else {
						StatReporter.getInstance().setNetType("unknow");
					}
				}
			}
		} else { 
			StatReporter.getInstance().setNetType("unknow");
		}
	}
	
	/**
	 * toast.
	 * 
	 * @param messageId
	 */
	public static void showCenteredToast(int messageId) {
		// messageId must be a string resource id; it is resolved and shown through the application
		// context, so no Activity is needed.
		String message = PPStvApp.getInstance().getString(messageId);
		Toast toast = Toast.makeText(PPStvApp.getInstance(), message, Toast.LENGTH_SHORT);
		// Centering is the only difference from showToast(int).
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void showToast(int messageId) {
		String message = PPStvApp.getInstance().getString(messageId);
		Toast toast = Toast.makeText(PPStvApp.getInstance(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showCenteredToast(String message) {
		Toast toast = Toast.makeText(PPStvApp.getInstance(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Toast.
	 * 
	 * @param message
	 */
	public static void showToast(String message) {
		Toast.makeText(PPStvApp.getInstance(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 退出应用.
	 */
	public static void exitApp() {
        // Shutdown runs in this order: downloads are cancelled and paused, the camera is released,
        // the push and deliver services are started with the current stats, shared extras and
        // caches are cleared, the database is closed, the native servers are stopped, and the
        // process is killed.
        ApkDownService.getInstance().cancelAll();
		// 退出缓存服务
		BackDownloadService downloadService = BackDownloadService.getInstance();
		// The static flag is cleared before the null check, so it is reset whether or not a
		// service instance exists.
		BackDownloadService.downloading = false;
		if (null != downloadService
				&& null != downloadService.getCurrentTask()) {
			// The task is paused and detached before stopSelf, so the service stops with no
			// current task attached.
			downloadService.pauseDownload();
			downloadService.setCurrentTask(null);
		}
		if (null != downloadService)
			downloadService.stopSelf();

        // 退出相机服务
        CameraService cameraService = CameraService.getInstance();
        if (cameraService != null){
            cameraService.release();
            cameraService.stopSelf();
        }
        
        // 打开了push服务的情况下有效
        if(SettingsPrefs.getInstance().getBoolean("PUSH_SERVER_SHOW")) {
        	// PushService is started only when the PUSH_SERVER_SHOW setting is true, and it
        	// receives the device fields collected by buildPushIntent.
        	Intent pushIntent = buildPushIntent();
    		PPStvApp.getInstance().startService(pushIntent);
        }

		// The deliver service is started on every exit and carries the session length and device
		// fields from buildDeliverIntent.
		Intent intent = buildDeliverIntent();
		PPStvApp.getInstance().startService(intent);

        // 清空附加信息 和 缓存
        PPStvApp.getInstance().getExtras().clear();
        PPStvApp.getInstance().getCache().clear();
 
        UserDataDao userDataDao = new UserDataDao();
        userDataDao.closeDatabase();

        // 关闭EmsServer
		EmsServer emsServer = PPStvApp.getInstance().getEmsServer();
        if (null != emsServer) {
        	PpsLog.debug("exit", "to call StopEmsServer");
        	emsServer.StopEmsServer();
        }
        
		// 关闭广告下载
		AdManager admanager = PPStvApp.getInstance().getAdManager();
	     if (null != admanager) {
	    	 PpsLog.debug("exit", "to call StopAdDownload");
	    	 admanager.StopAdDownload();
	     }
	     
	     // 关闭DLNA服务
	     if(PPStvApp.getInstance().getAppChannel().equals("qqapk")
	    		 || PpsLog.isVerbose()) {
	    	 DlnaManager dlnaManager = PPStvApp.getInstance().getDlnaManager();
	    	 if(null != dlnaManager) {
	    		 PpsLog.info("DLNA_JNI", "server stop result=" + dlnaManager.stopDlnaServer());
	    	 }
	     }
	     
	     // 如果在扫描状态，退出应用时记录暂停状态和时间
	     if(DownloadFragment.scanState == 1) {
	    	 SettingsPrefs setting = SettingsPrefs.getInstance();
	    	 setting.setBoolean("suspend", true);
	    	 setting.setLong("lasttime", System.currentTimeMillis());
	     }
	     
		// The process is killed as the final step, so any step added after this call would never
		// run.
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Every extra is read from the StatReporter singleton at call time, so "nettypety" holds
	 * whatever reportNetworkType last stored.
	 */
	private static Intent buildPushIntent(){
		Intent intent = new Intent(PPStvApp.getInstance(), PushService.class);
		StatReporter reporter = StatReporter.getInstance();
		String url = reporter.getPushClickUrl();
		String deviceid = reporter.getDeviceId();
		String devicemodel = reporter.getDeviceModel();
		String iosversion = reporter.getSysVersion();
		String appversion = reporter.getAppVersion();
		String macaddress = reporter.getMac();
		String nettypety = reporter.getNetType();
		String uuid = reporter.getUuid();
		intent.putExtra("urlpush", url);
		intent.putExtra("deviceid", deviceid);
		intent.putExtra("devicemodel", devicemodel);
		intent.putExtra("iosversion", iosversion);
		intent.putExtra("appversion", appversion);
		intent.putExtra("macaddress", macaddress);
		intent.putExtra("nettypety", nettypety);
		intent.putExtra("uuid", uuid);
		return intent;
	}
	
	private static Intent buildDeliverIntent() {
		Intent intent = new Intent(PPStvApp.getInstance(), DeliverService.class);
		StatReporter reporter = StatReporter.getInstance();
		// The session length is in whole seconds since APP_START_TIME, truncated by integer
		// division; for example, a start 90,500 ms ago gives "90".
		long sTime = SettingsPrefs.getInstance().getLong("APP_START_TIME");
		Date eTime = new Date();
		long useAge_s = (eTime.getTime() - sTime) / 1000;
        String urltime = reporter.getUsedDeliverKey();
        String usetime = String.valueOf(useAge_s);
        String deviceid = reporter.getDeviceId();
        String devicemodel = reporter.getDeviceModel();
        String iosversion = reporter.getSysVersion();
        String appversion = reporter.getAppVersion();
        String macaddress = reporter.getMac();
        String nettypety = reporter.getNetType();
        String parnter = reporter.getPartner();
        String hardware = reporter.getFeatures();
        String uuid = reporter.getUuid();
        String ipCity = reporter.getIpCity();
        String ipProvince = reporter.getIpProvince();
        String initParnter = reporter.getInitPartner();
        String operator = reporter.getOperator();
        String manufacturer = reporter.getManufacturer();
        String openUDID = reporter.getOpenUdid();
        
        // Extra keys are exact, case-sensitive strings, so any reader must use the same spellings,
        // including "parnter", "initParnter" and "Manufacturer".
        intent.putExtra("urltime", urltime);
		intent.putExtra("usetime", usetime);
		intent.putExtra("deviceid", deviceid);
		intent.putExtra("devicemodel", devicemodel);
		intent.putExtra("iosversion", iosversion);
		intent.putExtra("appversion", appversion);
		intent.putExtra("macaddress", macaddress);
		intent.putExtra("nettypety", nettypety);
		intent.putExtra("uuid", uuid);
		
		intent.putExtra("ipCity", ipCity);
		intent.putExtra("ipProvince", ipProvince);
		intent.putExtra("operator", operator);
		intent.putExtra("Manufacturer", manufacturer);
		intent.putExtra("initParnter", initParnter);
		intent.putExtra("openUDID", openUDID);
		intent.putExtra("parnter", parnter);
		intent.putExtra("hardware", hardware);
		
		UserSession accountMgr = UserSession.getInstance();
		// A logged-out user sends an empty userID rather than omitting the extra, and a logged-in
		// user sends the session token.
		String userID = "";
		if(accountMgr.isLoggedIn()) {
			userID = accountMgr.getToken();
		}
		intent.putExtra("userID", userID);
		return intent;
	}

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3.3dp at density
     * 2.0 is 6.6, plus 0.5 is 7.1, cast to 7, where plain truncation would give 6.
     */
    public static int dpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static void saveCrashData(String crashStr) {
        // Nothing is written unless external storage is mounted; the first report creates
        // pps_crash.data and each later report is appended to it.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String rooPath = Environment.getExternalStorageDirectory().getPath()+"/.pps/";
            File appDir = new File(rooPath);
            if(!appDir.exists()){
                // mkdir creates only the final ".pps" directory, and its result is not checked
                // before the write below.
                appDir.mkdir();
            }
            File crashFile = new File(rooPath+"pps_crash.data");
            if (!crashFile.exists()) {
                //写pps_crash.data文件
                FileUtils.overwriteTextFile(crashStr, rooPath, "pps_crash.data");
            } else {
                //追加到pps_crash.data文件
                FileUtils.appendToFile(crashStr, rooPath, "pps_crash.data");
            }
        }
    }
    
    /**
     * @param uuid
     */
    public static void saveUuidFile(String uuid) {
        // uuid.data is written only when it does not exist yet, so the first saved uuid is kept
        // even if a different one is passed later.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String rooPath = Environment.getExternalStorageDirectory().getPath()+"/.pps/";
            File appDir = new File(rooPath);
            if(!appDir.exists()){
                appDir.mkdir();
            }
            File crashFile = new File(rooPath+"uuid.data");
            if (!crashFile.exists()) {
                //写uuid.data文件
                FileUtils.overwriteTextFile(uuid, rooPath, "uuid.data");
            }
        }
    }

	/**
	 * 读取当前设备的uuid.
	 */
	public static String getUuid() {
        // The "UUID" preference wins over the file, and uuid.data is read only when the preference
        // returns null; the value read is copied into prefs. The result is null when the
        // preference is unset and storage is unmounted or the file is missing.
        SettingsPrefs settings = SettingsPrefs.getInstance();
		String uuid = settings.getString("UUID");
		// 未缓存时从uuid.data读取
		if(uuid == null){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				String rooPath = Environment.getExternalStorageDirectory().getPath()+"/.pps/";
				File uuidFile = new File(rooPath+"uuid.data");
				if(uuidFile.exists()){
					uuid = StringUtils.readFile(uuidFile, null);
			        settings.setString("UUID", uuid);
				}
			}
		}
		
		return uuid;
	}

    /**
     * The ".pps" directory on external storage is used when mounted, otherwise one under the app
     * cache directory. savePpsData uses the same rule, so a value saved while storage was
     * unmounted is not found once storage is mounted again.
     */
    public static HashMap<String, String> loadPpsData(Context context) {
        String ppsPath = "";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String rooPath = Environment.getExternalStorageDirectory().getPath()+"/.pps/";
            File appDir = new File(rooPath);
            if(!appDir.exists()){
                appDir.mkdir();
            }
            ppsPath = rooPath;

        } else {
            String rooPath = context.getCacheDir().getPath()+"/.pps/";
            File appDir = new File(rooPath);
            if(!appDir.exists()){
                appDir.mkdir();
            }
            ppsPath = rooPath;
        }
        return FileUtils.readExitStatus(ppsPath, "pps_only.data");
    }

    /**
     * The three strings go to pps_only.data in the directory chosen by the same rule as
     * loadPpsData.
     */
    public static void savePpsData(Context context, String isPush, String indexPage, String flPage) {
        String ppsPath = "";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String rooPath = Environment.getExternalStorageDirectory().getPath()+"/.pps/";
            File appDir = new File(rooPath);
            if(!appDir.exists()){
                appDir.mkdir();
            }
            ppsPath = rooPath;

        } else {
            String rooPath = context.getCacheDir().getPath()+"/.pps/";
            File appDir = new File(rooPath);
            if(!appDir.exists()){
                appDir.mkdir();
            }
            ppsPath = rooPath;
        }
        //写pps_only.data文件
        FileUtils.writeExitStatus(ppsPath, "pps_only.data", isPush, indexPage, flPage);
    }
    
	/**
	 * 从缓存或parnter.data文件中，获取当前程序包中默认渠道合作伙伴.
	 */
	public static String getInitPartner(){
        // Same cache-then-file lookup as getUuid, using the "INIT_PARNTER" preference and
        // parnter.data; the result is null when neither holds a value.
        SettingsPrefs settings = SettingsPrefs.getInstance();
		String initPartner = settings.getString("INIT_PARNTER");
		// 未缓存时从parnter.data读取
		if(null != initPartner){
			PpsLog.debug("ppsinfo", "获取默认渠道合作伙伴1-->"+initPartner);
		} else {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				String rooPath = Environment.getExternalStorageDirectory().getPath()+"/.pps/";
				File partnerFile = new File(rooPath+"parnter.data");
				if(partnerFile.exists()){
					initPartner = StringUtils.readFile(partnerFile, null);
					PpsLog.debug("ppsinfo", "获取默认渠道合作伙伴2-->"+initPartner);
					settings.setString("INIT_PARNTER", initPartner);
				}
			}
		}
		
		return initPartner;
	}

    /**
     * 保存当前程序包中默认渠道合作伙伴到本地parnter.data文件.
     * 如果与本地保存默认渠道合作伙伴相同，或当前为"pps"合作伙伴，则不覆盖本地保存的
     * 默认渠道合作伙伴
     * */
	public static void saveInitPartner(String newPartner){
		// Null or empty partners are ignored, and nothing is written, not even the preference,
		// while external storage is unmounted.
		if(newPartner != null && newPartner.equals("") == false) {
	        SettingsPrefs settings = SettingsPrefs.getInstance();
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				String rooPath = Environment.getExternalStorageDirectory().getPath()+"/.pps/";
				File appDir = new File(rooPath);
				if(!appDir.exists()){
					appDir.mkdir();
				}
				// 检查本地parnter.data文件是否存在，存在则检查内容与当前参数是否相同
				// 相同或者参数为"pps",则不修改本地parnter.data
				File partnerFile = new File(rooPath+"parnter.data");
				// When no file exists, the partner is stored even if it is "pps"; the "pps"
				// exclusion below only prevents overwriting an existing file.
				if(!partnerFile.exists()){
					PpsLog.debug("ppsinfo", "存储默认渠道合作伙伴-->"+newPartner);
					FileUtils.overwriteTextFile(newPartner, rooPath, "parnter.data");
					settings.setString("INIT_PARNTER", newPartner);
				} else {
					String strOldPartner = StringUtils.readFile(partnerFile, null);
					PpsLog.debug("ppsinfo", "本地存储默认合作伙伴-->"+strOldPartner);
					// Example: stored "abc" and new "xyz" sets both the file and the preference to
					// "xyz", while a new "pps" or "abc" leaves both unchanged.
					if(strOldPartner != null && newPartner != null) {
						if((strOldPartner.equals(newPartner) == false) 
								&& (newPartner.equals("pps") == false)) {
							PpsLog.debug("ppsinfo", "覆盖默认渠道合作伙伴-->"+newPartner);
							FileUtils.overwriteTextFile(newPartner, rooPath, "parnter.data");
							settings.setString("INIT_PARNTER", newPartner);
						} else {
							PpsLog.debug("ppsinfo", "不覆盖默认渠道合作伙伴-->"+strOldPartner);
							// 保持原先保存的partner不变
						}
					}
				}
			}
		}
	}
	
	/**
	 * 根据用户vip等级判断是否满足要求
	 * @param minLimit 应用市场上配置的某功能所要求的最小vip等级(如果该值为空或无效则完全开放)
	 * @return 用户vip等级是否不低于minLimit
	 */
	public static boolean isVersionAllowed(String minLimit){
		// A null, empty or non-numeric minLimit allows everyone, and a logged-out user or a
		// non-numeric region counts as level 0. Example: region "1" becomes level 5, so a minLimit
		// of "5" is allowed and "6" is not.
		boolean isAllowed = false;
		if(minLimit != null && minLimit.equals("") == false 
			&& StringUtils.isNumeric(minLimit)) {
			UserSession accountMgr = UserSession.getInstance();
			int vipLev = 0;
			if(accountMgr.isLoggedIn()){
				String region = accountMgr.getRegion();
				if(null != region && region.equals("") == false
						&& StringUtils.isNumeric(region)) {
					vipLev = Integer.parseInt(region);
					// Regions 0, 1 and 3 are shifted up by 4 (to 4, 5 and 7), and every other
					// numeric region is used as it is.
					switch(vipLev){
						case 0:
						case 1:
						case 3:
							vipLev += 4;
							break;
						default:
							break;
					}
				} else {
					vipLev = 0;
				}
			}else{
				vipLev = 0;
			}
			if(vipLev >= Integer.parseInt(minLimit)) {
				isAllowed = true;
			}
		} else {
			isAllowed = true;
		}
		return isAllowed;
	}
	
	/**
	 * 根据客户端用户渠道合作伙伴(userDefPartner)，服务端返回数据的渠道合作伙伴缺省值(partner)，和省目录的合作伙伴过滤值(filters)
     * 判断省目录数据是否可显示.
	 */
	public static boolean isChannelAllowed(String userDefPartner, String partner, String filters){

		// filters is split before the null defaults below, so it must be non-null. All tokens are
		// compared whole and case-sensitively, exactly one of the four emptiness cases below
		// applies, and the result starts as false.
		Pattern pattern = Pattern.compile("[,;]");
		String[] filterArray = pattern.split(filters);
		
		if(null == userDefPartner) userDefPartner = "";
		if(null == partner) partner = "";
		
		boolean ret = false;
		
		if(userDefPartner.equals("") && partner.equals(""))
			ret = true;
		
		// With only a user partner, the entry is visible when none of its tokens appears in
		// filters and none is "ap". For example, userDefPartner "a;b" with filters "c" gives true,
		// while any user token "ap" hides the entry.
		if(!userDefPartner.equals("") && partner.equals("")) {
			// 过滤目录数据中是否不在userDefPartner,以及"ap"所包括的合作伙伴
			String[] partnerArray = pattern.split(userDefPartner);
			boolean isParnterAllowed = false;
			for(int i=0; i<partnerArray.length; i++) {
				for(int j=0; j<filterArray.length; j++) {
					if(partnerArray[i].equals(filterArray[j]) || partnerArray[i].equals("ap")){
						isParnterAllowed = true;
						break;
					}
				}
			}
			if(!isParnterAllowed) ret = true;
		}
		
		// With only a server partner, the entry is visible when any of its tokens appears in
		// filters; for example, partner "x,y" with filters "y" gives true.
		if(userDefPartner.equals("") && !partner.equals("")) {
			// 过滤目录数据是否在partner合作伙伴中
			String[] parnterArray = pattern.split(partner);
			boolean isParnterAllowed = false;
			for(int i=0; i<parnterArray.length; i++) {
				for(int j=0; j<filterArray.length; j++) {
					if(parnterArray[i].equals(filterArray[j])){
						isParnterAllowed = true;
						break;
					}
				}
			}
			if(isParnterAllowed) ret = true;
		}
		
		// With both present, the user check runs first, and a match there keeps the result false
		// without looking at partner. Otherwise a partner token must appear in filters: user "a",
		// partner "b", filters "b" gives true, but filters "a;b" gives false.
		if(!userDefPartner.equals("") && !partner.equals("")) {
			// 过滤目录数据中是否不在userDefPartner,以及"ap"所包括的合作伙伴
			String[] userPartnerArray = pattern.split(userDefPartner);
			String[] partnerArray = pattern.split(partner);
			boolean isParnterAllowed = false;
			for(int i=0; i<userPartnerArray.length; i++) {
				for(int j=0; j<filterArray.length; j++) {
					if(userPartnerArray[i].equals(filterArray[j]) || userPartnerArray[i].equals("ap")){
						isParnterAllowed = true;
						break;
					}
				}
			}
			if(!isParnterAllowed) {
				// 过滤目录数据是否在partner合作伙伴中
				for(int i=0; i<partnerArray.length; i++) {
					for(int j=0; j<filterArray.length; j++) {
						if(partnerArray[i].equals(filterArray[j])){
							isParnterAllowed = true;
							break;
						}
					}
				}
				if(isParnterAllowed) ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 根据filters和androidFilter中是否含有"android"判断省目录是否可显示
	 */
	public static boolean isAndroidFilterAllowed(String filters, String androidFilter) {
		
		// Same four-case structure as isChannelAllowed, with the single token "android": "android"
		// in filters hides, "android" in androidFilter shows, and filters is checked first.
		// Example: filters "ios" with androidFilter "android" gives true, while filters
		// "ios;android" gives false whatever androidFilter holds.
		Pattern pattern = Pattern.compile("[,;]");
		
		if(null == filters) filters = "";
		if(null == androidFilter) androidFilter = "";
		
		boolean ret = false;
		
		if(filters.equals("") && androidFilter.equals(""))
			ret = true;
		
		if(!filters.equals("") && androidFilter.equals("")) {
			String[] filtersArray = pattern.split(filters);
			boolean isParnterAllowed = false;
			for(int i=0; i<filtersArray.length; i++) {
				if(filtersArray[i].equals("android")){
					isParnterAllowed = true;
					break;
				}
			}
			if(!isParnterAllowed) ret = true;
		}
		
		if(filters.equals("") && !androidFilter.equals("")) {
			String[] filtersArray = pattern.split(androidFilter);
			boolean isParnterAllowed = false;
			for(int i=0; i<filtersArray.length; i++) {
				if(filtersArray[i].equals("android")){
					isParnterAllowed = true;
					break;
				}
			}
			if(isParnterAllowed) ret = true;
		}
		
		if(!filters.equals("") && !androidFilter.equals("")) {
			String[] filtersArray = pattern.split(filters);
			String[] androidArray = pattern.split(androidFilter);
			boolean isParnterAllowed = false;
			for(int i=0; i<filtersArray.length; i++) {
				if(filtersArray[i].equals("android")){
					isParnterAllowed = true;
					break;
				}
			}
			if(!isParnterAllowed) {
				for(int i=0; i<androidArray.length; i++) {
					if(androidArray[i].equals("android")){
						isParnterAllowed = true;
						break;
					}
				}
				if(isParnterAllowed) ret = true;
			}
		}
		return ret;
	}

	/**
	 * 根据客户端用户渠道合作伙伴，过滤服务端返回的渠道合作伙伴.
	 */
	public static boolean isFilterMatched(String userFilter, String filter){
		// If either side is null or empty, the result is true. Otherwise it is true when the two
		// lists share at least one token: "a,b" with "c;b" gives true, and "a" with "c" gives
		// false.
		boolean ret = false;
		
		Pattern p = Pattern.compile("[,;]");
		
		if(null == userFilter) userFilter = "";
		if(null == filter) filter = "";
		if(filter.equals("")){
			ret = true;
		}
		if(userFilter.equals("")){
			ret = true;
		}
		if(!userFilter.equals("") && !filter.equals("")) {
			String[] filterArray = p.split(userFilter);
			String[] partnerArray = p.split(filter);
			boolean match = false;
			for(int i=0; i<partnerArray.length; i++) {
				for(int j=0; j<filterArray.length; j++) {
					if(partnerArray[i].equals(filterArray[j])){
						match = true;
						break;
					}
				}
			}
			if(match) ret = true;
		}
		
		return ret;
	}

	// 解析器按黑名单/白名单/ip、vopt、平台名单调用的检查，即上面三个方法
	public static boolean isAllowedForIp(String blackList, String whiteList, String ip) {
		// blackList becomes userDefPartner, whiteList becomes partner and ip becomes filters, so
		// ip must be non-null.
		return isChannelAllowed(blackList, whiteList, ip);
	}

	public static boolean isViewOptionSupported(String vopt) {
		// vopt follows isVersionAllowed: an empty or non-numeric value counts as supported.
		return isVersionAllowed(vopt);
	}

	public static boolean isPlatformAllowed(String platBlackList, String platWhiteList) {
		// platBlackList is the hiding list and platWhiteList the showing list in
		// isAndroidFilterAllowed.
		return isAndroidFilterAllowed(platBlackList, platWhiteList);
	}

    /**
     * 将系统默认的http Keep-Alive开关关闭.
     */
    public static void disableHttpKeepAlive() {
        // The property is set only when DeviceUtils.isOldAndroid() returns true; as a system
        // property it applies to the whole process.
        if(DeviceUtils.isOldAndroid()){
            System.setProperty("http.keepAlive", "false");
        }

    }

	/**
	 * 销毁webview，
	 * 在defaultLoaderDelay毫秒后再关闭webview
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public static void destroyWebViewDelayed(final WebView view) {
		// The delay is the system zoom-controls timeout in milliseconds. A null view is skipped;
		// otherwise the posted Runnable calls destroy once the delay has passed.
		long defaultLoaderDelay = ViewConfiguration.getZoomControlsTimeout();
		if (null != view) {
		    view.postDelayed(new Runnable() {

		        @Override
		        public void run() {
		            view.destroy();
		        }
		    }, defaultLoaderDelay);
		}
	}
}
