/*
 * Answers yes/no questions about the running device from the platform API level, the screen size
 * class, CPU features read through StringUtils.getCpuInfo, the core count and the low-RAM flag.
 * Each check is computed again on every call, and nothing is cached.
 */
package tv.pps.tpad.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import tv.pps.tpad.PPStvApp;

/**
 * 设备能力判断
 */
public class DeviceUtils {

	/**
	 * 2.2以前的系统HttpURLConnection存在连接复用问题
	 */
	public static boolean isOldAndroid() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
	}

	/**
	 * 3.0以上系统显示全部频道(含ID为102的频道)
	 */
	public static boolean includeAllChannels() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 2.2以上系统支持OpenGL ES 2.0
	 */
	public static boolean supportsOpenGLES2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * 4.2以上系统生成种子密钥时需使用Crypto提供者
	 */
	public static boolean useCryptoProvider() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * 是否为4.0以上系统的平板(大屏)设备
	 */
	public static boolean isPadDevice() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return false;
		}
		// The mask keeps only the size bits, so LARGE and XLARGE both pass the check because
		// XLARGE has the higher value.
		int screenLayout = PPStvApp.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 设备能否运行合作方HD客户端(需4.0以上系统)
	 */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * 是否可预下载合作方HD客户端: 设备支持且尚未安装
	 */
	public static boolean isPreDownloadAllowed() {
		return isSupported() && !ApkUtils.isQiyiInstalled();
	}

	/**
	 * CPU是否支持neon指令
	 */
	public static boolean supportsNeon() {
		String features = StringUtils.getCpuInfo()[1];
		// neon is the 32-bit ARM flag and asimd is its 64-bit name. Because this is a substring
		// test, longer flags that contain either word also match.
		return features != null && (features.contains("neon") || features.contains("asimd"));
	}

	/**
	 * 低端设备(单核或系统标明的低内存设备)不直接播放rmvb地址
	 */
	public static boolean isLowEndDevice() {
		if (Runtime.getRuntime().availableProcessors() < 2) {
			return true;
		}
		// isLowRamDevice exists only from API 19, which is why the version guard is needed; on
		// older systems, a device with more than one core is never low-end.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ActivityManager am = (ActivityManager) PPStvApp.getInstance()
					.getSystemService(Context.ACTIVITY_SERVICE);
			return am != null && am.isLowRamDevice();
		}
		return false;
	}
}
