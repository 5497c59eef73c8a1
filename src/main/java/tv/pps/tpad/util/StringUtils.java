/*
 * Static helpers for checking numbers and lists, MD5-based keys, swapping the host in URLs, HTML
 * snippets and time texts, and identity and network facts read from platform services,
 * /proc/cpuinfo, su paths and the display. Most device lookups get their Context from
 * PPStvApp.getInstance(), and failures are logged and replaced by an empty string or a fallback
 * value. The identity lookups chain: getDeviceCode tries getDeviceId, which falls back to
 * getAndroidId, and then getMacAddress, which falls back to getMac.
 */
package tv.pps.tpad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.openudid.OpenUDID_manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;

/**
 * 字符串、格式化及本机信息帮助
 */
public class StringUtils {

	private static final Pattern NUMERIC_PATTERN = Pattern.compile("[0-9]+");
	/**
	 * The fraction part is optional but needs digits on both sides of the dot: "3.5" and "12"
	 * match, while ".5", "3." and "-1" do not.
	 */
	private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+(\\.[0-9]+)?");
	private static final String HIGHLIGHT_COLOR = "#EF8100";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	///////////////////// 判断 /////////////////////

	/**
	 * 是否为非空的纯数字串
	 */
	public static boolean isNumeric(String str) {
		// matches() must cover the whole string and + needs at least one digit, so the empty
		// string is not numeric.
		return str != null && NUMERIC_PATTERN.matcher(str).matches();
	}

	/**
	 * 是否为整数或小数
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER_PATTERN.matcher(str).matches();
	}

	/**
	 * 评分等数值是否无效(空或不是数字)
	 */
	public static boolean isInvalidValue(String value) {
		return !isNumber(value);
	}

	/**
	 * Whether a comma-separated list holds item as one whole entry, e.g. "ab, c" holds "c" but not "a".
	 */
	public static boolean containsEntry(String list, String item) {
		// list must not be null. Entries are trimmed but item is not, so "a,,b" holds "" and " c"
		// is never found.
		for (String entry : list.split(",")) {
			if (entry.trim().equals(item)) {
				return true;
			}
		}
		return false;
	}

	///////////////////// 摘要 /////////////////////

	/**
	 * MD5摘要，大写十六进制
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			// The text is hashed as UTF-8 bytes, and str must not be null.
			md.update(str.getBytes("UTF-8"));
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns each signed byte into 0-255, so every byte gives exactly
				// two hex digits and the 16-byte digest gives a 32-character string.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			PpsLog.verbose("md5", "md5(): " + e);
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 缓存文件名使用的key
	 */
	public static String hashKey(String key) {
		return md5(key).toLowerCase();
	}

	/**
	 * 缓存时间戳在配置中存储的key，与解析器写入时使用的缓存key相同
	 */
	public static String toStoreKey(String key) {
		return hashKey(key);
	}

	/**
	 * 列表地址换用指定主机(本机房)
	 */
	public static String hashPrimary(String host, String url) {
		// hashPrimary, hashSecondary and hashTertiary all call replaceHost, so they return the
		// same URL for the same arguments; they differ only in the host each caller passes.
		return replaceHost(host, url);
	}

	/**
	 * 列表地址换用指定主机(跨中心)
	 */
	public static String hashSecondary(String host, String url) {
		return replaceHost(host, url);
	}

	/**
	 * 列表地址换用指定主机(数据中心)
	 */
	public static String hashTertiary(String host, String url) {
		return replaceHost(host, url);
	}

	private static String replaceHost(String host, String url) {
		// A null URL, a null or empty host, or a URL without "://" is returned untouched.
		if (url == null || host == null || host.equals("")) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int hostStart = schemeEnd + 3;
		int pathStart = url.indexOf('/', hostStart);
		if (pathStart < 0) {
			return url.substring(0, hostStart) + host;
		}
		return url.substring(0, hostStart) + host + url.substring(pathStart);
	}

	/**
	 * 广告请求签名使用的key
	 */
	public static String getSignKey() {
		return "AD_SIGN_KEY_PLACEHOLDER";
	}

	/**
	 * 随机生成的会话key
	 */
	public static String getRandomKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	///////////////////// 文本 /////////////////////

	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * 读取流的全部内容(UTF-8)
	 */
	public static String readString(InputStream in) {
		// readBytes always closes the stream; null comes back for a null stream or a read failure.
		byte[] data = HttpUtil.readBytes(in);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	/**
	 * 读取文件内容，charset为null时按UTF-8读取，失败返回null
	 */
	public static String readFile(File file, String charset) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			// FileNotFoundException and an unknown charset name (UnsupportedEncodingException)
			// both land in the IOException catch and give null.
			byte[] data = HttpUtil.readBytes(new FileInputStream(file));
			if (data == null) {
				return null;
			}
			return new String(data, charset == null ? "UTF-8" : charset);
		} catch (IOException e) {
			PpsLog.warn("ppsinfo", "读取文件失败:" + file + " " + e);
			return null;
		}
	}

	public static String normalize(String str) {
		if (str == null) {
			return "";
		}
		return str.trim();
	}

	/**
	 * 显示用的用户名，邮箱地址只显示@之前的部分
	 */
	public static String toDisplayName(String name) {
		if (name == null) {
			return "";
		}
		int at = name.indexOf('@');
		// at > 0 leaves a name that starts with @ unchanged: "user@mail" shows "user", while
		// "@mail" stays "@mail".
		if (at > 0) {
			return name.substring(0, at);
		}
		return name;
	}

	/**
	 * 带颜色的html文本
	 */
	public static String colorize(String color, String text) {
		// Neither argument is escaped; both go into the markup exactly as given.
		return "<font color=\"" + color + "\">" + text + "</font>";
	}

	public static String colorText(String color, String text) {
		return colorize(color, text);
	}

	public static String toVoteHtml(String vote) {
		return colorize(HIGHLIGHT_COLOR, vote) + "分";
	}

	public static String toScoreHtml(String score) {
		return toVoteHtml(score);
	}

	/**
	 * 历史记录标题
	 */
	public static String buildHistoryTitle(String count) {
		return "共有" + colorize(HIGHLIGHT_COLOR, count) + "条观看记录";
	}

	/**
	 * 收藏标题
	 */
	public static String formatCountHtml(String count) {
		return "共有" + colorize(HIGHLIGHT_COLOR, count) + "条收藏记录";
	}

	/**
	 * 时长(毫秒)格式化为 时:分:秒 或 分:秒
	 */
	public static String formatDuration(int millis) {
		// Negative input counts as 0. Example: 3725000 ms is 3725 s, giving 1 hour, 2 minutes and
		// 5 seconds, so "01:02:05"; 65000 ms gives "01:05". Hours above 99 print with more than
		// two digits.
		int totalSeconds = Math.max(millis, 0) / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * 历史记录的观看进度(毫秒)
	 */
	public static String formatWatchTime(int position, int duration) {
		// The position is clamped only when the duration is known (greater than 0): position 70000
		// with duration 60000 shows 01:00/01:00.
		if (duration > 0 && position > duration) {
			position = duration;
		}
		return "观看至" + formatDuration(position) + "/" + formatDuration(duration);
	}

	/**
	 * 续播提示中的观看位置(毫秒)，如"12分34秒"
	 */
	public static String formatResumeTime(int position, int duration) {
		if (duration > 0 && position > duration) {
			position = duration;
		}
		int totalSeconds = Math.max(position, 0) / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		StringBuilder sb = new StringBuilder();
		// Hours appear only when non-zero, minutes when hours or minutes are non-zero, and seconds
		// always: 754000 ms gives 12分34秒, 3605000 gives 1小时0分5秒 and 5000 gives 5秒.
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (hours > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		sb.append(seconds).append("秒");
		return sb.toString();
	}

	/**
	 * 设备信息(json)
	 */
	public static String formatDeviceInfo(Map<String, String> info) {
		if (info == null) {
			return "{}";
		}
		// Each map entry becomes a string member of the JSON object; a null map gives the empty
		// object.
		return new JSONObject(info).toString();
	}

	///////////////////// 时间 /////////////////////

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String now() {
		// A new formatter is made on every call, so no SimpleDateFormat, which is not thread-safe,
		// is shared. It uses the default time zone and locale.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static String getCurrentDate() {
		return now();
	}

	public static String getCurrentTime() {
		return now();
	}

	/**
	 * 当前时间戳(秒)
	 */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 时区
	 */
	public static String getTimeArea() {
		// false asks for the standard-time name, so the text does not change during daylight
		// saving.
		return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	}

	///////////////////// 本机信息 /////////////////////

	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			PpsLog.warn("ppsinfo", "获取版本号失败:" + e);
			return "";
		}
	}

	public static String getBundleId(Activity activity) {
		return activity.getPackageName();
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 格式: MobileClient-AP-厂商-机型-r-版本号
	 */
	public static String getUserAgent() {
		// Both overloads build the same text and differ only in the Context used to look up the
		// version; if that lookup fails, the string ends in "-r-".
		return "MobileClient-AP-" + getManufacturer() + "-" + getModel() + "-r-"
				+ getAppVersion(PPStvApp.getInstance());
	}

	public static String getUserAgent(Activity activity) {
		return "MobileClient-AP-" + getManufacturer() + "-" + getModel() + "-r-"
				+ getAppVersion(activity);
	}

	public static String getAndroidId() {
		String androidId = Settings.Secure.getString(PPStvApp.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	/**
	 * 设备号(IMEI)，无法获取时使用android id
	 */
	public static String getDeviceId() {
		// getDeviceId can throw, for example a SecurityException when the phone-state permission
		// is missing, and that lands in the catch. The result is never null, because getAndroidId
		// never returns null.
		String deviceId = null;
		try {
			TelephonyManager tm = telephony();
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (Exception e) {
			PpsLog.warn("ppsinfo", "获取设备号失败:" + e);
		}
		if (deviceId == null || deviceId.equals("")) {
			deviceId = getAndroidId();
		}
		return deviceId;
	}

	/**
	 * 统计用的设备标识：设备号，没有时用mac地址
	 */
	public static String getDeviceCode() {
		String code = getDeviceId();
		// getDeviceId already falls back to ANDROID_ID, so the MAC address is used only when both
		// are empty.
		if (code == null || code.equals("")) {
			code = getMacAddress();
		}
		return code;
	}

	/**
	 * 本机uuid：已保存的uuid，没有时生成新的
	 */
	public static String getUuid() {
		String uuid = AppHelper.getUuid();
		// A blank stored value is replaced by a new random UUID, which is written to the "UUID"
		// setting; the result is trimmed in both cases.
		if (uuid == null || uuid.trim().equals("")) {
			uuid = UUID.randomUUID().toString();
			SettingsPrefs.getInstance().setString("UUID", uuid);
		}
		return uuid.trim();
	}

	public static String getOpenUdid() {
		Context context = PPStvApp.getInstance();
		OpenUDID_manager.sync(context);
		// sync runs first on every call; if the manager is still not initialized afterwards, an
		// empty string is returned.
		if (OpenUDID_manager.isInitialized()) {
			return OpenUDID_manager.getOpenUDID();
		}
		return "";
	}

	/**
	 * wifi的mac地址
	 */
	public static String getMac() {
		try {
			// The application context is used for the Wi-Fi service. A missing service, missing
			// connection info or missing address gives an empty string.
			WifiManager wifi = (WifiManager) PPStvApp.getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null && info.getMacAddress() != null) {
					return info.getMacAddress();
				}
			}
		} catch (Exception e) {
			PpsLog.warn("ppsinfo", "获取mac失败:" + e);
		}
		return "";
	}

	/**
	 * 网卡(wlan0/eth0)的硬件地址，如00:1A:2B:3C:4D:5E，无法读取时用wifi的mac地址
	 */
	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String name = ni.getName();
				// Only wlan0 and eth0 are considered, and the first with a non-empty hardware
				// address in enumeration order wins; its bytes print as colon-separated upper-case
				// hex pairs. An enumeration failure or no match falls back to getMac.
				if (!"wlan0".equals(name) && !"eth0".equals(name)) {
					continue;
				}
				byte[] hw = ni.getHardwareAddress();
				if (hw == null || hw.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : hw) {
					if (sb.length() > 0) {
						sb.append(":");
					}
					sb.append(String.format("%02X", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			PpsLog.warn("ppsinfo", "读取网卡地址失败:" + e);
		}
		return getMac();
	}

	/**
	 * 本机ipv4地址，没有时返回空串
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first non-loopback IPv4 address of any interface, in enumeration
					// order; IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			PpsLog.warn("ppsinfo", "获取ip地址失败:" + e);
		}
		return "";
	}

	/**
	 * 局域网内本机地址，没有网络地址时为127.0.0.1
	 */
	public static String getLocalIp() {
		String ip = getIpAddress();
		return ip.equals("") ? "127.0.0.1" : ip;
	}

	/**
	 * 网络所在国家
	 */
	public static String getIpArea() {
		TelephonyManager tm = telephony();
		// A missing telephony service or a null country code both give an empty string.
		String iso = tm == null ? null : tm.getNetworkCountryIso();
		return iso == null ? "" : iso;
	}

	/**
	 * 网络运营商
	 */
	public static String getCarrier() {
		TelephonyManager tm = telephony();
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/**
	 * 基站信息: 运营商号_位置区码_小区号
	 */
	@SuppressWarnings("deprecation")
	public static String getBaseInfo() {
		try {
			TelephonyManager tm = telephony();
			// Only GSM cell locations are used; a CDMA location, a null location or no telephony
			// service gives an empty string. getNetworkOperator supplies the MCC and MNC digits
			// that come before the location area code and cell id.
			if (tm != null && tm.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
				return tm.getNetworkOperator() + "_" + location.getLac() + "_" + location.getCid();
			}
		} catch (Exception e) {
			PpsLog.warn("ppsinfo", "获取基站信息失败:" + e);
		}
		return "";
	}

	/**
	 * 是否已获取root权限
	 */
	public static boolean isJailBroken() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su" };
		// Returns true as soon as any one of the four su paths exists; only existence is checked.
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * cpu信息: 0-processor, 1-features, 2-hardware
	 */
	public static String[] getCpuInfo() {
		// All three slots start as an empty string and stay that way when the file can't be read
		// or lacks the key, so callers never get null elements.
		String[] info = { "", "", "" };
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				// ARM kernels name the CPU under Processor and x86 kernels under model name;
				// Features and flags split the same way. Each slot keeps the first value seen,
				// since files on multi-core devices repeat these lines for every core.
				if ((key.equals("Processor") || key.equals("model name")) && info[0].equals("")) {
					info[0] = value;
				} else if ((key.equals("Features") || key.equals("flags")) && info[1].equals("")) {
					info[1] = value;
				} else if (key.equals("Hardware") && info[2].equals("")) {
					info[2] = value;
				}
			}
		} catch (IOException e) {
			PpsLog.warn("ppsinfo", "读取cpu信息失败:" + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}

	/**
	 * 屏幕像素数(宽x高)
	 */
	public static int getScreenSize(Activity activity) {
		DisplayMetrics dm = metrics(activity);
		return dm.widthPixels * dm.heightPixels;
	}

	/**
	 * 屏幕分辨率，如1280*800
	 */
	public static String getLcd(Activity activity) {
		DisplayMetrics dm = metrics(activity);
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 屏幕信息，如1280*800*160(分辨率及dpi)
	 */
	public static String getScreenInfo(Activity activity) {
		DisplayMetrics dm = metrics(activity);
		return dm.widthPixels + "*" + dm.heightPixels + "*" + dm.densityDpi;
	}

	private static DisplayMetrics metrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** The address of a report URL, without its query. */
	public static String getDeliverUrlFromUrl(String url) {
		int query = url.indexOf('?');
		// Returns everything before the first ?, so "/r?a=1" gives "/r"; a URL with no ? is
		// returned whole.
		return (query < 0) ? url : url.substring(0, query);
	}

	/** The parameters of a report URL's query, decoded. */
	public static HashMap<String, String> getDeliverMapFromUrl(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		int query = url.indexOf('?');
		if (query < 0) {
			return params;
		}
		// Example: "/r?a=x%20y&b&&c=" gives a as "x y" and b and c as "", and the empty pair is
		// skipped. Keys are not decoded, a repeated key keeps its last value, and a value that
		// fails to decode, such as "%zz", is kept raw.
		for (String pair : url.substring(query + 1).split("&")) {
			if (pair.equals("")) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// kept as it came
			}
			params.put(key, value);
		}
		return params;
	}

	private static TelephonyManager telephony() {
		// Can return null where the platform has no telephony service; every caller here checks
		// for that.
		return (TelephonyManager) PPStvApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	}
}
