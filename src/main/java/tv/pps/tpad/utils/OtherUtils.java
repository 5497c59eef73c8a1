/*
 * Static helpers shared by the app: network-state checks against the active connection, a coarse
 * network label stored in MessageToService, Toast and density helpers, a shutdown routine, small
 * files under a hidden external-storage folder mirrored into shared preferences, and comma- or
 * semicolon-separated list filters that decide whether content may be shown or downloaded. The
 * label written by judgeAppStartNetworkType is read back by the intent builders that exitApp uses,
 * so it has to be set before exit to be reported. The identifier readers prefer the preference
 * value, fall back to the file, and cache what they find. The class keeps no mutable state of its
 * own.
 */
package tv.pps.tpad.utils;

import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.FileUtils;
import tv.pps.tpad.util.StringUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.advertise.AdManager;
import tv.pps.tpad.camera.CameraService;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.database.PPSDataBase;
import tv.pps.tpad.database.PPSDataBaseImpl;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.download.DownloadFragment;
import tv.pps.tpad.localserver.EmsServer;
import tv.pps.tpad.player.dlna.DlnaManager;
import tv.pps.tpad.service.ApkDownService;
import tv.pps.tpad.service.DeliverService;
import tv.pps.tpad.service.PushService;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.vip.AccountVerify;

/**
 * 其它工具类
 */
public class OtherUtils {

	// 标准通信方式判断
	private static final int NETWORK_TYPE_HSDPA = 8;
	/**
	 * Numeric network-type codes compared with TelephonyManager.getNetworkType() in
	 * judgeAppStartNetworkType, next to the framework's own named constants: HSDPA, HSPA, EVDO_B,
	 * HSPAP and HSUPA count as 3g, LTE as 4g and IDEN as 2g.
	 */
	private static final int NETWORK_TYPE_HSPA = 10;
	private static final int NETWORK_TYPE_EVDO_B = 12;
	private static final int NETWORK_TYPE_LTE = 14;
	private static final int NETWORK_TYPE_HSPAP = 15;
	private static final int NETWORK_TYPE_HSUPA = 9;
	private static final int NETWORK_TYPE_IDEN = 11;

	/**
	 * 判断网络是否已连接
	 */
	public static boolean judgeNetworkConnect() {
		// Needs an active network that is both available and in the CONNECTED state; a connecting
		// or suspended network gives false, and any exception while querying is printed and also
		// gives false.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) PPStvApp
					.getInstance().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()
						&& info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断网络状态是否为WIFI
	 */
	public static boolean judgeWifi() {

		// Checks only the availability and type of the active network, not its CONNECTED state, so
		// an available Wi-Fi network that is still connecting already counts; with no active
		// network the result is false.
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

	/**
	 * 判断是否移动网络
	 * 
	 * @return
	 */
	public static boolean judgeMobile() {
		// Same test as judgeWifi but for TYPE_MOBILE; the active network has a single type, so at
		// most one of the two returns true for a given state.
		ConnectivityManager connectivity = (ConnectivityManager) PPStvApp
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null
					&& info.isAvailable()
					&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}

		}
		return false;
	}

	/**
	 * 获得版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
		// 通过PackageManager进行获取
		String appVersion = null;
		try {
			// Returns the integer versionCode turned into text, not the versionName; if the own
			// package is not found the exception is printed and null is returned.
			appVersion = String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Stores one label in MessageToService: "wifi" for Wi-Fi, "4g", "3g" or "2g" from the
	 * telephony radio type, and "unknow" when offline, when no TelephonyManager is available or
	 * when the radio type is in none of the lists. The label is later sent as the nettypety extra
	 * by the push and usage-time intents.
	 */
	public static void judgeAppStartNetworkType() {
		if (judgeNetworkConnect()) {
			if (judgeWifi()) {
				// 当前为wifi网络
				MessageToService.getInstance().setNetworkType("wifi");
			} else {
				// 当前为非wifi网络
				// 获得当前移动网络类型
				TelephonyManager telephonyManager = (TelephonyManager) PPStvApp
						.getInstance().getSystemService(
								Context.TELEPHONY_SERVICE);
				// Without telephony there is no radio type to read, so the label falls back to
				// "unknow".
				if (telephonyManager == null) {
					MessageToService.getInstance().setNetworkType("unknow");
				} else {
					// 移动网络为4G
					if (telephonyManager.getNetworkType() == NETWORK_TYPE_LTE) {
						MessageToService.getInstance().setNetworkType("4g");
					} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
							|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
							|| telephonyManager.getNetworkType() == NETWORK_TYPE_HSDPA
							|| telephonyManager.getNetworkType() == NETWORK_TYPE_EVDO_B
							|| telephonyManager.getNetworkType() == NETWORK_TYPE_HSPA
							|| telephonyManager.getNetworkType() == NETWORK_TYPE_HSPAP
							|| telephonyManager.getNetworkType() == NETWORK_TYPE_HSUPA) {
						// 移动网络为3G
						MessageToService.getInstance().setNetworkType("3g");
					} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA
							|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS
							|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE
							|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT
							|| telephonyManager.getNetworkType() == NETWORK_TYPE_IDEN) {
						// 移动网络为2G
						MessageToService.getInstance().setNetworkType("2g");
					} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						// 移动网络为unknow
						MessageToService.getInstance().setNetworkType("unknow");
					} else {
						// Any code not listed above, such as a newer radio type, is reported the
						// same way as NETWORK_TYPE_UNKNOWN.
						MessageToService.getInstance().setNetworkType("unknow");
					}
				}
			}
		} else {
			// 访问不了外网
			MessageToService.getInstance().setNetworkType("unknow");
		}
	}

	/**
	 * 检测互联网连接
	 */
	public static boolean checkInternet(String url) {
		// 返回结果
		boolean ret = false;
		// Sends a blocking GET on the calling thread and returns true only for a final status of
		// 200; any other status, a malformed url or an I/O error gives false. A fresh client is
		// built per call and its connection manager is shut down in finally, so no connection
		// outlives the call.
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// get请求
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// StatusCode为200时，请求成功
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK)
				ret = true;
			else
				ret = false;

		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			// 释放连接
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}

	/**
	 * 显示警告信息 提示
	 * 
	 * @param msg
	 */
	public static void AlertMessageInCenter(int msg) {
		// Resolves the string resource through the application context, so it works without an
		// Activity; an id that is not a string resource makes getString throw.
		String message = PPStvApp.getInstance().getString(msg);
		Toast toast = Toast.makeText(PPStvApp.getInstance(), message,
				Toast.LENGTH_SHORT);
		// Gravity.CENTER with zero offsets puts the toast in the middle of the screen instead of
		// the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Toast显示 底部居中 提示
	 * 
	 * @param msg
	 */
	public static void AlertMessageInBottom(int msg) {
		// Keeps Toast's default gravity, near the bottom of the screen.
		String message = PPStvApp.getInstance().getString(msg);
		Toast toast = Toast.makeText(PPStvApp.getInstance(), message,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 显示Toast 字符串
	 * 
	 * @param msg
	 */
	public static void AlertMessageInCenter(String msg) {
		// String overload of the centred toast; the text is shown as given, with no resource
		// lookup.
		Toast toast = Toast.makeText(PPStvApp.getInstance(), msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Toast显示 底部居中
	 * 
	 * @param msg
	 */
	public static void AlertMessageInBottom(String msg) {
		// String overload of the bottom toast, shown as given.
		Toast toast = Toast.makeText(PPStvApp.getInstance(), msg,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 获得屏幕分辨率密度
	 */
	public static float deviceScreenDensity(Activity activity) {
		// Returns the logical density of the activity's default display, for example 1.5 where 1
		// dp is 1.5 px; it reads the metrics through the activity's window manager, so an Activity
		// is required.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * 应用退出时调用
	 */
	public static void exitApp() {
		// Tears the app down in a fixed order and ends by killing its own process, so anything a
		// step leaves running in this process ends with the kill: APK downloads are cancelled,
		// download and camera services stop, push and usage-time services are started, session
		// caches are cleared, the database is closed, the proxy, ad and DLNA servers stop, and a
		// running media scan is told to suspend.
		ApkDownService apkDownService = ApkDownService.getInstance();
		apkDownService.cancelAll();

		// 关闭下载服务
		BackDownloadService downloadServer = BackDownloadService.getInstance();
		// The static downloading flag is cleared first, even when no service instance exists.
		BackDownloadService.downloading = false;
		if (downloadServer != null) {
			// Only an active task is paused and detached; a service without a task goes straight
			// to stopSelf.
			if (downloadServer.getCurrentTask() != null) {
				downloadServer.pauseDownload();
				downloadServer.setCurrentTask(null);
			}
		}
		if (downloadServer != null)
			downloadServer.stopSelf();

		CameraService cameraService = CameraService.getInstance();
		if (cameraService != null) {
			cameraService.stopUpLoadingEmgUgcc();
			cameraService.stopSelf();
		}

		// 启动push服务
		final SharedPreferencesHelper spHelper = SharedPreferencesHelper
				.getInstance();
		// The push service is started only when the PUSH_SERVER_SHOW preference is true.
		boolean isPush = spHelper.getBooleanValue("PUSH_SERVER_SHOW");
		if (isPush) {
			Intent pushIntent = getPushMessage();
			PPStvApp.getInstance().startService(pushIntent);
		}

		// 启动 用户在线 上报时间 服务
		Intent deliverIntent = getUserTime();
		// The usage-time service is started on every exit; getUserTime measures the session up to
		// this moment.
		PPStvApp.getInstance().startService(deliverIntent);

		// 清理M3U8 Session
		PPStvApp.getInstance().getExtras().clear();

		// 清理代理Ems Session
		PPStvApp.getInstance().getCache().clear();

		// 关闭数据库连接
		PPSDataBase ppsDataBase = new PPSDataBaseImpl();
		ppsDataBase.closeDataBase();

		// 停止本地代理服务器
		EmsServer ems = PPStvApp.getInstance().getEmsServer();
		if (null != ems) {
			Log.d("exit", "to call StopEmsServer");
			ems.StopEmsServer();
		}

		// 停止广告服务器
		AdManager ad = PPStvApp.getInstance().getAdManager();
		if (null != ad) {
			Log.d("exit", "to call StopAdDownload");
			ad.StopAdDownload();
		}
		
		// 停止DLNA服务
		if (PPStvApp.getInstance().getAppChannel().equals("qqapk") || Log.isDebug()) {
			// The DLNA server is stopped only for the qqapk channel or when Log.isDebug() is true;
			// its integer result is only logged.
			DlnaManager dlna_manager = PPStvApp.getInstance().getDlnaManager();
			if (null != dlna_manager) {
				int stop_result = dlna_manager.stopDlnaServer();
				Log.i("DLNA_JNI", "server stop result=" + stop_result);
			}
		}

		// 停止本地媒体库扫描
		if (DownloadFragment.scanState == 1) {
			// A scanState of 1 marks a running scan; the suspend flag and the stop time are
			// written to preferences so the scanning thread can see them and stop.
			SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
			helper.putBooleanValue("suspend", true); // 强制停止线程
			helper.putLongValue("lasttime", System.currentTimeMillis());
		}

		// 获得应用进程ID
		int pid = android.os.Process.myPid();
		// 退出应用进程
		android.os.Process.killProcess(pid);
	}

	/**
	 * 获得Push服务启动时所需参数
	 * 
	 * @return
	 */
	private static Intent getPushMessage() {
		// 启动intent
		Intent intent = new Intent(PPStvApp.getInstance(),
				PushService.class);
		// Copies device, app, network and uuid values from MessageToService into extras; the
		// network type is whatever judgeAppStartNetworkType last stored, and renaming a key here
		// changes what the started service finds under that key.
		MessageToService mts = MessageToService.getInstance();
		String urlPush = mts.getPushMessageUrl();
		String deviceid = mts.getDeviceId();
		String devicemodel = mts.getDeviceModel();
		String iosversion = mts.getSystemVersion();
		String appversion = mts.getAppVersion();
		String macaddress = mts.getMacAddress();
		String networktype = mts.getNetworkType();
		String uuid = mts.getUUID();

		intent.putExtra("urlpush", urlPush);
		intent.putExtra("deviceid", deviceid);
		intent.putExtra("devicemodel", devicemodel);
		intent.putExtra("iosversion", iosversion);
		intent.putExtra("appversion", appversion);
		intent.putExtra("macaddress", macaddress);
		intent.putExtra("nettypety", networktype);
		intent.putExtra("uuid", uuid);

		return intent;
	}

	/**
	 * 获得 用户在线时长 服务启动时所需参数
	 * 
	 * @return
	 */
	private static Intent getUserTime() {
		// 启动intent
		Intent intent = new Intent(PPStvApp.getInstance(),
				DeliverService.class);
		MessageToService mts = MessageToService.getInstance();

		// 获得App启动时间
		SharedPreferencesHelper spHelper = SharedPreferencesHelper
				.getInstance();
		// Session length is the difference between now and APP_START_TIME in milliseconds, divided
		// by 1000 with truncation: a start at 1,000,000 ms and an exit at 1,090,500 ms give 90
		// seconds.
		long appStartTime = spHelper.getLongValue("APP_START_TIME");
		// 获得App退出时间
		long appEndTime = (new Date()).getTime();
		// 计算App启动时长
		long useTime = (appEndTime - appStartTime) / 1000;

		String urlTime = mts.getTimesUrl();
		String deviceid = mts.getDeviceId();
		String devicemodel = mts.getDeviceModel();
		String iosversion = mts.getSystemVersion();
		String appversion = mts.getAppVersion();
		String macaddress = mts.getMacAddress();
		String networktype = mts.getNetworkType();
		String parnter = mts.getParnter();
		String hardware = mts.getFeatures();
		String uuid = mts.getUUID();
		String ipCity = mts.getIpCity();
		String ipProvince = mts.getIpProvince();
		String initParnter = mts.getInitParnter();
		String operator = mts.getOperator();
		String Manufacturer = mts.getManufacturer();
		String openUDID = mts.getOpenUDID();

		intent.putExtra("urltime", urlTime);
		// usetime is sent as decimal text, not as a long extra.
		intent.putExtra("usetime", String.valueOf(useTime));
		intent.putExtra("deviceid", deviceid);
		intent.putExtra("devicemodel", devicemodel);
		intent.putExtra("iosversion", iosversion);
		intent.putExtra("appversion", appversion);
		intent.putExtra("macaddress", macaddress);
		intent.putExtra("nettypety", networktype);
		intent.putExtra("uuid", uuid);
		intent.putExtra("ipCity", ipCity);
		intent.putExtra("ipProvince", ipProvince);
		intent.putExtra("operator", operator);
		intent.putExtra("Manufacturer", Manufacturer);
		intent.putExtra("initParnter", initParnter);
		intent.putExtra("openUDID", openUDID);
		intent.putExtra("parnter", parnter);
		intent.putExtra("hardware", hardware);

		AccountVerify av = AccountVerify.getInstance();
		// userID is the empty string when nobody is logged in, so the extra is always present.
		String userId = "";
		if (av.isLogin()) {
			userId = av.getM_strUID();
		}
		intent.putExtra("userID", userId);

		return intent;
	}

	/**
	 * dip转为PX
	 */
	public static int dip2px(Context context, float dpValue) {
		// Multiplies by the display density and adds 0.5 before the int cast, which rounds
		// positive values to the nearest pixel: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, cast
		// to 17, while 10 dp gives 15.5, cast to 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 存储Crash信息到文本文件
	 */
	public static void storeCrashToFile(String message) {

		// Does nothing unless external storage is mounted; mkdir creates only the last .pps folder
		// under the storage root. The first message creates pps_crash.data and later ones are
		// appended, so the file grows with every call.
		boolean haveSdCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (haveSdCard) {
			File path = Environment.getExternalStorageDirectory();
			String filePath = path.getPath() + "/.pps/";
			File path1 = new File(filePath);
			if (!path1.exists())
				path1.mkdir();

			String fileName = "pps_crash.data";
			File file = new File(filePath + fileName);
			if (!file.exists()) {
				FileUtils.overwriteTextFile(message, filePath, fileName);
			} else {
				FileUtils.appendToFile(message, filePath, fileName);
			}
		}
	}

	/**
	 * 存储UUID信息到文本文件
	 */
	public static void storeUUIDToFile(String uuid) {

		// Writes uuid.data only when it does not exist yet, so the first stored uuid wins and
		// later calls never replace it; without mounted storage nothing is written.
		boolean haveSdCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (haveSdCard) {
			File path = Environment.getExternalStorageDirectory();
			String filePath = path.getPath() + "/.pps/";
			File path1 = new File(filePath);
			if (!path1.exists())
				path1.mkdir();

			String fileName = "uuid.data";
			File file = new File(filePath + fileName);
			if (!file.exists())
				FileUtils.overwriteTextFile(uuid, filePath, fileName);
		}
	}

	/**
	 * 获得本地UUID
	 */
	public static String getUUIDFromFile() {

		final SharedPreferencesHelper spHelper = SharedPreferencesHelper
				.getInstance();
		// Prefers the UUID preference; only when it is null is uuid.data read from external
		// storage and its text copied into the preference, so later calls skip the file. Returns
		// null when neither source has a value.
		String uuid = spHelper.getStringValue("UUID");

		if (uuid == null) {
			boolean haveSdCard = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (haveSdCard) {
				String filePath = Environment.getExternalStorageDirectory()
						.getPath() + "/.pps/";
				String fileName = "uuid.data";
				File file = new File(filePath + fileName);
				if (file.exists()) {
					uuid = StringUtils.readFile(file, null);
					spHelper.putStringValue("UUID", uuid);
				}
			}
		}
		return uuid;
	}

	/**
	 * 从文本文件读取唯一标识信息
	 */
	public static HashMap<String, String> getOnlySign(Context context) {

		// Uses the same folder choice as storeOnlySign2File: the .pps folder on external storage
		// when mounted, otherwise one in the app cache directory. The two methods must choose
		// identically, or a value written under one root is looked up under the other.
		String filePath = null;

		boolean haveSdCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (haveSdCard) {
			File path = Environment.getExternalStorageDirectory();
			filePath = path.getPath() + "/.pps/";
			File path1 = new File(filePath);
			if (!path1.exists())
				path1.mkdir();
		} else {
			// Fallback when external storage is absent: a .pps folder inside the app's cache
			// directory.
			filePath = context.getCacheDir().getPath();
			filePath = filePath + "/.pps/";
			File f = new File(filePath);
			if (!f.exists())
				f.mkdir();
		}
		String fileName = "pps_only.data";
		return FileUtils.readExitStatus(filePath, fileName);
	}

	/**
	 * 存储唯一标识信息到文本文件
	 */
	public static void storeOnlySign2File(Context context, String exit,
			String isnew, String exitversion) {

		// Passes the exit, isnew and exitversion values to FileUtils.writeExitStatus for
		// pps_only.data, under the same root that getOnlySign reads.
		String filePath = null;

		boolean haveSdCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (haveSdCard) {
			File path = Environment.getExternalStorageDirectory();
			filePath = path.getPath() + "/.pps/";
			File path1 = new File(filePath);
			if (!path1.exists())
				path1.mkdir();
		} else {
			filePath = context.getCacheDir().getPath();
			filePath = filePath + "/.pps/";
			File f = new File(filePath);
			if (!f.exists())
				f.mkdir();
		}
		String fileName = "pps_only.data";
		FileUtils
				.writeExitStatus(filePath, fileName, exit, isnew, exitversion);
	}

	/**
	 * 从文件中获取 初始化渠道合作伙伴
	 */
	public static String getInitParnterFromFile() {
		// Same lookup order as getUUIDFromFile, using the INIT_PARNTER preference and
		// parnter.data; the two log lines show which source supplied the value, and null is
		// returned when neither has one.
		String parnter = null;
		final SharedPreferencesHelper spHelper = SharedPreferencesHelper
				.getInstance();
		parnter = spHelper.getStringValue("INIT_PARNTER");

		if (parnter != null)
			Log.d("ppsinfo", "获取默认渠道合作伙伴1-->" + parnter);
		else {
			boolean haveSdCard = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (haveSdCard) {
				String filePath = Environment.getExternalStorageDirectory()
						.getPath() + "/.pps/";
				String fileName = "parnter.data";
				File file = new File(filePath + fileName);
				if (file.exists()) {
					parnter = StringUtils.readFile(file, null);
					Log.d("ppsinfo", "获取默认渠道合作伙伴2-->" + parnter);
					spHelper.putStringValue("INIT_PARNTER", parnter);
				}
			}
		}
		return parnter;
	}

	/**
	 * 存储 初始默认渠道合作伙伴 信息到文本文件
	 */
	public static void storeInitParnterToFile(String parnter) {
		// A null or empty partner is ignored, so it can never erase a stored one.
		if (parnter == null || parnter.equals(""))
			return;
		final SharedPreferencesHelper spHelper = SharedPreferencesHelper
				.getInstance();
		boolean haveSdCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (haveSdCard) {
			File path = Environment.getExternalStorageDirectory();
			String filePath = path.getPath() + "/.pps/";
			File path1 = new File(filePath);
			if (!path1.exists())
				path1.mkdir();

			String fileName = "parnter.data";
			File file = new File(filePath + fileName);
			// First store: the file is created and the preference set together.
			if (!file.exists()) {
				Log.d("ppsinfo", "存储默认渠道合作伙伴-->" + parnter);
				FileUtils.overwriteTextFile(parnter, filePath, fileName);
				spHelper.putStringValue("INIT_PARNTER", parnter);
			} else {
				String result = StringUtils.readFile(file, null);
				Log.d("ppsinfo", "本地存储默认合作伙伴-->" + result);
				// An existing file is replaced only when the new partner differs from it and is
				// not "pps": with "abc" stored, "pps" keeps "abc" while "xyz" overwrites the file
				// and the preference. If the file reads back as null, nothing changes.
				if (result != null && parnter != null) {
					if (!result.equals(parnter) && !parnter.equals("pps")) {
						Log.d("ppsinfo", "覆盖默认渠道合作伙伴-->" + parnter);
						FileUtils.overwriteTextFile(parnter, filePath, fileName);
						spHelper.putStringValue("INIT_PARNTER", parnter);
					} else
						Log.d("ppsinfo", "不覆盖默认渠道合作伙伴-->" + result);
				}
			}
		}
	}

	/**
	 * 判断M3U8播放时，是否限制在线播放
	 */
	public static boolean isVipLimitData(String data) {
		// 默认为可以播放
		boolean result = true;

		// A null, empty or non-numeric data means no limit and returns true. Otherwise data is the
		// required level, and the user's level comes from getLevelOpt: codes 0, 1 and 3 are raised
		// by 4, any other numeric code is used as is, and a logged-out user or a non-numeric code
		// counts as 0.
		if (data != null && !data.equals("") && StringUtils.isNumeric(data)) {
			AccountVerify accountVerify = AccountVerify.getInstance();
			int userLevel = 0;
			// 已经登录
			if (accountVerify.isLogin()) {
				String temp = accountVerify.getLevelOpt();
				if (temp != null && !temp.equals("") && StringUtils.isNumeric(temp)) {
					userLevel = Integer.parseInt(temp);
					switch (userLevel) {
					case 0:// 普通用户
						userLevel = userLevel + 4;
						break;
					case 1:// 黄金VIP
						userLevel = userLevel + 4;
						break;
					case 3:// VIP学员
						userLevel = userLevel + 4;
						break;
					}
				}
			}
			int resultState = 0;
			String temp = data;
			if (temp != null && !temp.equals("") && StringUtils.isNumeric(temp))
				resultState = Integer.parseInt(temp);

			// Worked example: level option 1 becomes 5, so data "5" plays and "6" does not; option
			// 2 stays 2; a logged-out user passes only with data "0".
			if (userLevel >= resultState)
				result = true;
			else
				result = false;
		}
		return result;
	}

	/**
	 * 判断数据合法性
	 * 
	 * @param black
	 * @param white
	 * @param address
	 * @return
	 */
	public static boolean isLegitimateData(String black, String white,
			String address) {
		// address is split on commas and semicolons before any null check, so it must not be null.
		// With no lists everything passes. A black list alone rejects when an entry equals any
		// address token or equals "ap"; a white list alone needs a shared token; with both, a
		// black hit rejects and otherwise a white hit is required.
		boolean result = false;
		Pattern pattern = Pattern.compile("[,;]");
		String[] filterIp = pattern.split(address);

		if (black == null)
			black = "";
		if (white == null)
			white = "";
		if (black.equals("") && white.equals(""))
			result = true;
		if (!black.equals("") && white.equals("")) {
			String[] blackArray = pattern.split(black);
			boolean isOk = false;
			for (int i = 0; i < blackArray.length; i++) {
				for (int j = 0; j < filterIp.length; j++) {
					// The "ap" test sits inside the address loop, and an empty address still
					// splits into one token, so an "ap" entry blocks whatever the address is.
					// break leaves only the inner loop; further outer iterations cannot reset
					// isOk.
					if (blackArray[i].equals(filterIp[j])
							|| blackArray[i].equals(PLATFORM_FILTER)) {
						isOk = true;
						break;
					}
				}
			}
			if (!isOk)
				result = true;
		}
		if (black.equals("") && !white.equals("")) {
			String[] whiteArray = pattern.split(white);
			boolean isOk = false;
			for (int i = 0; i < whiteArray.length; i++) {
				for (int j = 0; j < filterIp.length; j++) {
					if (whiteArray[i].equals(filterIp[j])) {
						isOk = true;
						break;
					}
				}
			}
			if (isOk)
				result = true;
		}
		// Example: black "1,2", white "3": address "2;3" is rejected by the black hit on 2,
		// address "3" passes through the white list, and address "4" matches neither and stays
		// false.
		if (!black.equals("") && !white.equals("")) {
			String[] blackArray = pattern.split(black);
			String[] whiteArray = pattern.split(white);
			boolean isOk = false;
			int addressSize = filterIp.length;
			for (int i = 0; i < blackArray.length; i++) {
				for (int j = 0; j < addressSize; j++) {
					if (blackArray[i].equals(filterIp[j])
							|| blackArray[i].equals(PLATFORM_FILTER)) {
						isOk = true;
						break;
					}
				}
			}
			if (!isOk) {
				for (int i = 0; i < whiteArray.length; i++) {
					for (int j = 0; j < addressSize; j++) {
						if (whiteArray[i].equals(filterIp[j])) {
							isOk = true;
							break;
						}
					}
				}
				if (isOk)
					result = true;
			}
		}
		return result;
	}

	/**
	 * 判断播放数据平台合法性
	 * 
	 * @param black
	 * @param white
	 * @return
	 */
	public static boolean isPlatLegitimateData(String black, String white) {
		// Same black/white rules as the address variant, but the only token compared is "android":
		// black "ios,android" rejects, white "android" alone passes, and with both lists a black
		// hit wins. Null and empty lists are treated alike.
		boolean result = false;
		Pattern pattern = Pattern.compile("[,;]");

		if (black == null)
			black = "";
		if (white == null)
			white = "";
		if (black.equals("") && white.equals(""))
			result = true;
		if (!black.equals("") && white.equals("")) {
			String[] blackArray = pattern.split(black);
			boolean isOk = false;
			for (int i = 0; i < blackArray.length; i++) {
				if (blackArray[i].equals(PLATFORM)) {
					isOk = true;
					break;
				}
			}
			if (!isOk)
				result = true;
		}
		if (black.equals("") && !white.equals("")) {
			String[] whiteArray = pattern.split(white);
			boolean isOk = false;
			for (int i = 0; i < whiteArray.length; i++) {
				if (whiteArray[i].equals(PLATFORM)) {
					isOk = true;
					break;
				}
			}
			if (isOk)
				result = true;
		}
		if (!black.equals("") && !white.equals("")) {
			String[] blackArray = pattern.split(black);
			String[] whiteArray = pattern.split(white);
			boolean isOk = false;
			for (int i = 0; i < blackArray.length; i++) {
				if (blackArray[i].equals(PLATFORM)) {
					isOk = true;
					break;
				}
			}
			if (!isOk) {
				for (int i = 0; i < whiteArray.length; i++) {
					if (whiteArray[i].equals(PLATFORM)) {
						isOk = true;
						break;
					}
				}
				if (isOk)
					result = true;
			}
		}
		return result;
	}

	/**
	 * 判断平台数据合法性
	 * 
	 * @param black
	 * @param partner
	 * @return
	 */
	public static boolean isLegitimateData(String black, String partner) {
		// Passes unless partner is an exact entry of the black list: black "a;b" rejects partner
		// "b" but not "bc", and a null partner never equals an entry.
		boolean result = false;
		Pattern pattern = null;
		pattern = Pattern.compile("[,;]");

		if (black == null)
			black = "";
		if (black.equals(""))
			result = true;
		if (!black.equals("")) {
			String[] blackArray = pattern.split(black);
			boolean isOk = false;
			for (int i = 0; i < blackArray.length; i++) {
				if (blackArray[i].equals(partner)) {
					isOk = true;
					break;
				}
			}
			if (!isOk)
				result = true;
		}
		return result;
	}

	/**
	 * 首页文件下载条件判断
	 * 
	 * @param block
	 * @param show
	 * @param level
	 * @param address
	 * @return
	 */
	public static boolean isLegitimateHomepageDownData(String block,
			String show, String level, String address) {

		// Applies three filters in turn and returns false at the first one that fails: the address
		// black list (where "ap" blocks everything), a VIP threshold in show compared with
		// getLevelOpt after the same +4 mapping as isVipLimitData, and a threshold in level
		// compared with getUserLevel. A null or non-numeric show or level switches its filter off
		// instead of failing.
		Pattern pattern = Pattern.compile("[,;]");
		String[] filterIp = pattern.split(address);

		if (block == null)
			block = "";

		if (show == null || !StringUtils.isNumeric(show))
			show = "";

		if (level == null || !StringUtils.isNumeric(level))
			level = "";

		// 判断Ip过滤条件
		if (!block.equals("")) {
			String[] blackArray = pattern.split(block);
			boolean isOk = false;
			for (int i = 0; i < blackArray.length; i++) {
				for (int j = 0; j < filterIp.length; j++) {
					if (blackArray[i].equals(filterIp[j])
							|| blackArray[i].equals(PLATFORM_FILTER)) {
						isOk = true;
						break;
					}
				}
			}
			if (isOk)
				return false;
		}

		// 判断VIP过滤条件
		if (!show.equals("")) {
			AccountVerify accountVerify = AccountVerify.getInstance();
			int userState = 0;
			int resultState = 0;
			if (accountVerify.isLogin()) {
				String temp = accountVerify.getLevelOpt();
				if (temp != null && !temp.equals("")
						&& StringUtils.isNumeric(temp)) {
					userState = Integer.parseInt(temp);
					switch (userState) {
					case 0:// 普通用户
						userState = userState + 4;
						break;
					case 1:// 黄金VIP
						userState = userState + 4;
						break;
					case 3:// VIP学员
						userState = userState + 4;
						break;
					}
				}
			}
			String temp = show;
			if (temp != null && !temp.equals("") && StringUtils.isNumeric(temp))
				resultState = Integer.parseInt(temp);

			// The empty statement is the pass case; only a user value below the threshold returns
			// early. Example: level option 3 maps to 7, so show "7" passes and "8" fails.
			if (userState >= resultState)
				;
			else
				return false;
		}

		// 判断用户等级过滤条件
		if (!level.equals("")) {
			int userLevel = 0;
			int resultState = 0;
			AccountVerify accountVerify = AccountVerify.getInstance();

			if (accountVerify.isLogin()) {
				// This filter compares getUserLevel without any remapping, unlike the show filter
				// above.
				String temp = accountVerify.getUserLevel();
				if (temp != null && !temp.equals("")
						&& StringUtils.isNumeric(temp))
					userLevel = Integer.parseInt(temp);
			}
			String temp = level;
			if (temp != null && !temp.equals("") && StringUtils.isNumeric(temp))
				resultState = Integer.parseInt(temp);

			if (userLevel >= resultState)
				;
			else
				return false;
		}

		return true;
	}

	/**
	 * CDN频道白名单过滤处理
	 * 
	 * @param white
	 * @param address
	 * @return
	 */
	public static boolean isFilterCDNData(String white, String address) {
		// A null or empty address or white list passes; otherwise at least one token must appear
		// in both, for example white "a,b" with address "c;b" passes while address "c" fails.
		boolean result = false;
		Pattern pattern = Pattern.compile("[,;]");

		if (white == null)
			white = "";
		if (address == null)
			address = "";
		if (address.equals(""))
			result = true;
		if (white.equals(""))
			result = true;
		if (!address.equals("") && !white.equals("")) {
			String[] addressArray = pattern.split(address);
			String[] whiteArray = pattern.split(white);
			boolean isOk = false;
			for (int i = 0; i < whiteArray.length; i++) {
				for (int j = 0; j < addressArray.length; j++) {
					if (whiteArray[i].equals(addressArray[j])) {
						isOk = true;
						break;
					}
				}
			}
			if (isOk)
				result = true;
		}
		return result;
	}

	/**
	 * 下载广告插件
	 * 
	 * @param className
	 */
	public static void downloadAd(String className) {
		// Runs only on a connected Wi-Fi network, so mobile connections never start an ad
		// download; a missing AdManager also ends the call.
		if (!judgeNetworkConnect() || !judgeWifi()) {
			return;
		}
		AdManager adManager = PPStvApp.getInstance().getAdManager();
		if (null == adManager) {
			return;
		}
		String ip_area = SharedPreferencesHelper.getInstance().getStringValue(
				"IP_PROVINCE");
		// A missing IP_PROVINCE preference becomes an empty area string rather than null.
		if (null == ip_area) {
			ip_area = "";
		}
		// 20 * 1024 = 20480 is passed as the speed limit.
		long speed_limit = 20 * 1024;
		adManager.AdDownloadByClassID(className, ip_area, speed_limit);
	}

	/**
	 * 存在HTTP连接复用问题时关闭keep-alive
	 */
	public static void disableConnectionReuseIfNecessary() {
		// System.setProperty changes the process-wide http.keepAlive setting, so every later
		// connection relying on it in this process stops reusing sockets; on other versions the
		// property is left untouched.
		if (DeviceUtils.isOldAndroid()) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * 销毁webview
	 * 
	 * @param webView
	 */
	public static void destoryWebView(WebView webView) {
		// Posts destroy to the view's queue after the zoom-controls timeout instead of destroying
		// at once, so the WebView stays alive until the delay ends; a null view is ignored.
		long zoomTimeOut = ViewConfiguration.getZoomControlsTimeout();

		if (webView != null) {
			// 延迟销毁webview

			webView.postDelayed(new Runnable() {

				@Override
				public void run() {
					webView.destroy();
				}
			}, zoomTimeOut);
		}
	}

	/**
	 * Platform token matched by isPlatLegitimateData against the black and white lists.
	 */
	private static final String PLATFORM = "android";
	/**
	 * Token that, placed in a black list, blocks every address in the address-based filters.
	 */
	private static final String PLATFORM_FILTER = "ap";
}
