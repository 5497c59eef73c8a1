/*
 * Thin static wrappers that pass their arguments straight to AppHelper's IP, version-option and
 * platform list checks, so both class names give the same answer.
 */
package tv.pps.tpad.util;

/**
 * 列表数据的过滤检查(地区ip、vip等级、平台)，与AppHelper中的检查为同一实现
 */
public class FilterUtil {

	public static boolean isIpAllowed(String blackList, String whiteList, String ip) {
		return AppHelper.isChannelAllowed(blackList, whiteList, ip);
	}

	public static boolean isOptionAllowed(String vopt) {
		return AppHelper.isVersionAllowed(vopt);
	}

	public static boolean isPlatformAllowed(String platBlackList, String platWhiteList) {
		return AppHelper.isAndroidFilterAllowed(platBlackList, platWhiteList);
	}
}
