/*
 * Static helpers that turn local task paths and pps, tvod and http addresses into playable URLs,
 * writing the parts they extract (fid, bip request, local path and name, XML and HTTP URLs, EMS
 * video info) into the PlayerState singleton. handleLocalFile and convertPpsUrl accept only mp4
 * and pfv items and rewrite a ".ext" ending into a "/ext.mp4" path segment. buildHttpPlayUrl joins
 * a cached prefix with an MD5 key, built from the video id plus the static ugcKey, and with the
 * region and operator read from SettingsPrefs. setUgcKey therefore has to run before URLs are
 * built, or the key is hashed with "".
 */
package tv.pps.tpad.player;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.localserver.EmsQiyiVideoInfo;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.StringUtils;

public class PlayUrlHelper
{
	/**
	 * Written only by setUgcKey. getUgcKey turns null into "" so that computeMd5Key never appends
	 * the text "null".
	 */
	private static String ugcKey = null;

	public static void setUgcKey(String key)
	{
		PpsLog.debug("ugckey", "key=" + key);
		ugcKey = key;
	}

	/**
	 * Mode 1 fits the video inside the screen and keeps its aspect ratio. Mode 0 sets the
	 * fullscreen window flag and stretches the surface to the whole screen. Other modes do
	 * nothing. The context must be a PPSVideoPlayerActivity, or the casts throw
	 * ClassCastException.
	 */
	public static void setVideoDisplayMode(Context context, PPSVideoView mPlayerView, int displayMode)
	{
		int mSurfaceWidth = 0;
		int mSurfaceHeight = 0;
		switch (displayMode)
		{
		case 1:
			int mVideoWidth = mPlayerView.getVideoWidth();
			int mVideoHeight = mPlayerView.getVideoHeight();
			mSurfaceWidth = ((PPSVideoPlayerActivity) context).getScreenWidth();
			mSurfaceHeight = ((PPSVideoPlayerActivity) context).getScreenHeight();
			// If the video size is not yet known (0), the surface keeps the full screen size.
			if (mVideoWidth > 0 && mVideoHeight > 0)
			{
				// Cross-multiplying compares aspect ratios without division. With a 1280x720
				// screen and a 640x480 video, 1280*480=614400 > 720*640=460800, so the width
				// becomes 720*640/480=960 and the surface is 960x720. Equal ratios change neither
				// side.
				if (mSurfaceWidth * mVideoHeight > mSurfaceHeight * mVideoWidth)
					mSurfaceWidth = mSurfaceHeight * mVideoWidth / mVideoHeight;
				else if (mSurfaceWidth * mVideoHeight < mSurfaceHeight * mVideoWidth)
					mSurfaceHeight = mSurfaceWidth * mVideoHeight / mVideoWidth;
			}
			mPlayerView.resizeSurface(mSurfaceWidth, mSurfaceHeight, displayMode);
			break;
		case 0:
			Activity activity = (Activity) context;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mSurfaceWidth = ((PPSVideoPlayerActivity) context).getScreenWidth();
			mSurfaceHeight = ((PPSVideoPlayerActivity) context).getScreenHeight();
			mPlayerView.resizeSurface(mSurfaceWidth, mSurfaceHeight, displayMode);
			break;
		default:
			break;
		}
	}

	public static boolean isSupportedVideoExt(String extname)
	{
		// Case-insensitive, so "MP4" and "Pfv" also pass. A null extname throws
		// NullPointerException.
		if ((extname.compareToIgnoreCase("mp4") == 0) || (extname.compareToIgnoreCase("pfv") == 0))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Only absolute paths with a dot after index 0 that is not the last character can pass. An
	 * empty string throws from charAt(0).
	 */
	public static boolean handleLocalFile(String taskpath)
	{
		boolean canPlay = false;
		if (taskpath == null)
			return canPlay;
		if ('/' == taskpath.charAt(0))
		{
			PpsLog.debug("PlayUrl", "---It's Local path can be Played:" + taskpath);
			int index3 = taskpath.lastIndexOf('.');
			if ((index3 > 0) && (index3 < taskpath.length() - 1))
			{
				String extname = taskpath.substring(index3 + 1, taskpath.length());
				PpsLog.debug("PlayUrl", ">>>>extname=" + extname);
				if (isSupportedVideoExt(extname))
				{
					canPlay = true;
					// A pfv file is played through a derived path: "/sdcard/v/a.pfv" becomes
					// "/sdcard/v/a/pfv.mp4". An mp4 path is stored unchanged.
					if (extname.compareToIgnoreCase("pfv") == 0)
						taskpath = taskpath.substring(0, index3) + "/" + extname + ".mp4";
					PlayerState.getInstance().setPlayUrl(taskpath);
					PpsLog.debug("PlayUrl", "--transfer .pfv task to" + taskpath);
				}
			}
		}
		return canPlay;
	}

	/**
	 * Matches the last letters of the lowercased URL. A query string after the extension, as in
	 * "a.rm?x=1", prevents a match.
	 */
	public static boolean isRealMediaFormat(String url)
	{
		boolean isRealMedia = false;
		if (url == null || url.equals(""))
			return isRealMedia;
		String lowerUrl = url.toLowerCase();
		if (lowerUrl.endsWith("rm") || lowerUrl.endsWith("rmvb") || lowerUrl.endsWith("wmv"))
		{
			isRealMedia = true;
		}
		return isRealMedia;
	}

	public static String getFileExtension(String url)
	{
		String ext = null;
		if (url == null || url.equals(""))
		{
			return ext;
		}
		String lowerUrl = url.toLowerCase();
		// ".rm" is a prefix of ".rmvb", so rmvb must be excluded before rm is chosen. contains()
		// finds a listed extension anywhere in the URL, and earlier branches win.
		if (lowerUrl.contains(".rm") && !lowerUrl.contains(".rmvb"))
		{
			ext = "rm";
		}
		else if (lowerUrl.contains(".rmvb"))
		{
			ext = "rmvb";
		}
		else if (lowerUrl.contains(".wmv"))
		{
			ext = "wmv";
		}
		else if (lowerUrl.contains(".mp4"))
		{
			ext = "mp4";
		}
		else if (lowerUrl.contains(".m4v"))
		{
			ext = "m4v";
		}
		else if (lowerUrl.contains(".3gp"))
		{
			ext = "3gp";
		}
		else
		{
			// The fallback keeps everything after the last dot, query included: "a.flv?x=1" gives
			// "flv?x=1".
			int lastDot = lowerUrl.lastIndexOf(".");
			if (-1 != lastDot)
			{
				ext = lowerUrl.substring(lastDot + 1);
			}
		}
		return ext;
	}

	/**
	 * For "/sdcard/v/a.mp4", the last '/' is at 9, so the path is "/sdcard/v". The dot at 11 gives
	 * the name "a". A file at the root, such as "/a.mp4", fails index > 0 and returns false.
	 */
	public static boolean parseLocalPath(String taskpath)
	{
		boolean canPlay = false;
		if (taskpath == null)
			return canPlay;
		if ('/' == taskpath.charAt(0))
		{
			int index = taskpath.lastIndexOf('/');
			PpsLog.debug("PlayUrl", "taskpath=" + taskpath);
			if ((index > 0) && (index < taskpath.length() - 1))
			{
				String path = taskpath.substring(0, index);
				PlayerState.getInstance().setLocalFilePath(path);
				PpsLog.debug("PlayUrl", "mLocalFilePath=" + path);
				// A name with no dot after the last slash still returns true, but it sets no file
				// name and leaves the previous one in PlayerState.
				int index2 = taskpath.lastIndexOf('.');
				if ((index2 > index) && (index2 < taskpath.length() - 1))
				{
					String name = taskpath.substring(index + 1, index2);
					PlayerState.getInstance().setLocalFileName(name);
					PpsLog.debug("PlayUrl", "mLocalFileName=" + name);
				}
				canPlay = true;
			}
		}
		return canPlay;
	}

	public static String convertPpsUrl(String url)
	{
		if (url.contains("pps://") || url.contains("tvod://"))
		{
			PpsLog.debug("PlayUrl", ">>>>>Orig url:" + url);
			String toUrl = url;
			int lastQuetionMark = url.lastIndexOf('?');
			if ((lastQuetionMark > 0) && (lastQuetionMark < url.length() - 1))
			{
				String fid = url.substring(lastQuetionMark + 1, url.length());
				// The whole query is stored as the fid first. It is replaced below only if it has
				// the exact "fid=<32 chars>" form.
				PlayerState.getInstance().setFid(fid);
				PpsLog.verbose("PlayUrl", ">>>>Fid:" + fid + " length=" + fid.length());

				toUrl = url.substring(0, lastQuetionMark);
				// The query must be exactly 36 characters, and its only '=' must be the one at
				// index 3.
				if (fid.contains("fid=") && fid.length() == ("fid=".length() + 32) && fid.lastIndexOf('=') == 3)
				{
					fid = fid.substring("fid=".length(), ("fid=".length() + 32));
					PlayerState.getInstance().setFid(fid);
					PpsLog.debug("PlayUrl", ">>>>fid:" + fid);
					// The left operand is already a String, so the two chars are concatenated, not
					// summed. A fid starting "ab" gives "/a/ab/<fid>/<fid>.bip".
					String bipRequest = "/" + fid.charAt(0) + "/" + fid.charAt(0) + fid.charAt(1) + "/" + fid + "/" + fid + ".bip";
					PlayerState.getInstance().setBipRequest(bipRequest);
					PpsLog.debug("PlayUrl", ">>>>bipRequest:" + bipRequest);
				}
				PpsLog.verbose("PlayUrl", ">>>>Url without fid:" + toUrl);

			}

			String extname = null;
			int lastDotMark = toUrl.lastIndexOf('.');
			if ((lastDotMark > 0) && (lastDotMark < toUrl.length() - 1))
			{
				extname = toUrl.substring(lastDotMark + 1, toUrl.length());
				PpsLog.debug("PlayUrl", ">>>>extname=" + extname);

				if (isSupportedVideoExt(extname))
				{
					toUrl = toUrl.substring(0, lastDotMark) + "/" + extname + ".mp4";
					toUrl = toUrl.replace("://", "/");
					PpsLog.verbose("PlayUrl", ">>>>tourl:" + toUrl);
					return toUrl;
				}
			}
		}
		PpsLog.verbose("PlayUrl", ">>>>an invlaid pps task:" + url);
		return null;
	}

	/**
	 * Level 1 asks the EMS server for the video info, stores it and returns its video URL. Other
	 * levels route the request through the local port.
	 */
	public static String buildBpUrl(String orig_url,int bp_port)
	{
		if (orig_url == null || !orig_url.contains("http://") || !orig_url.contains(".mp4"))
		{
			PpsLog.verbose("BP_PlayUrl", ">>>>an invlaid pps bp task:" + orig_url);
			return null;
		}
		PpsLog.debug("BP_PlayUrl", ">>>>>Orig url:" + orig_url);		
		int bitrateLevel = PlayerState.getInstance().getBitrateLevel();
		if (1 == bitrateLevel)
		{
			String bp_url = orig_url.replace("?qyurl=1", "");
			EmsQiyiVideoInfo videoinfo = PPStvApp.getInstance().getEmsServer().getQiyiVideoInfo(bp_url);
			PlayerState.getInstance().setLocalVideo(videoinfo);
			bp_url = videoinfo.getVideoUrl();
			PpsLog.debug("BP_PlayUrl", "IQIYI CDN url:" + bp_url);
			return bp_url;
		}
		else
		{
			String mHost = extractHost(orig_url);
			String mid_toUrl = orig_url.replace("http://"+mHost, "http://127.0.0.1:"+bp_port);
			PpsLog.verbose("BP_PlayUrl", ">>>>mid_toUrl:--->" + mid_toUrl);
			mid_toUrl = mid_toUrl.replace(".mp4", ".bp.vod.mp4");
			PpsLog.verbose("BP_PlayUrl", ">>>>toUrl:---->" + mid_toUrl);
			return mid_toUrl;
		}
	}

	public static String buildHttpPlayUrl(Activity activity, String vid)
	{
		// The cached prefix is appended directly before "video_id=", so it must already end with
		// its query separator.
		String httpAddressPrefix = (String) PPStvApp.getInstance().getCache().get("baseline_url");
		if (vid.contains("="))
		{
			// Drops the first 9 characters, the length of "video_id=": "video_id=123" gives "123".
			vid = vid.substring(9);
		}

		// The key, region and operator are computed even when there is no prefix and no URL is
		// built.
		String key = PlayUrlHelper.computeMd5Key(vid, getUgcKey());
		String region = getRegion();
		String operator = getEncodedOperator();
		String xmlhttpurl = "";

		if (httpAddressPrefix != null && !httpAddressPrefix.equals(""))
		{
			PpsLog.verbose("httpplay", "httpAddress_prefix-->" + httpAddressPrefix);
			xmlhttpurl = httpAddressPrefix + "video_id=" + vid + "&key=" + key + "&region=" + region + "&operator=" + operator + "&multisrc=1";
			xmlhttpurl = xmlhttpurl + "&can_iqiyi=1&ext=mp4&mobiePlatform=AP&mobileAppVersion=" + StringUtils.getAppVersion(activity);
			
			PpsLog.verbose("httpplay", "xmlhttpurl-->" + xmlhttpurl);
			PlayerState.getInstance().setXmlHttpUrl(xmlhttpurl);
		}
		else
		{

			// With no cached prefix the XML HTTP URL is cleared and "" is returned. hasHttpPlayUrl
			// treats that as "no URL".
			PlayerState.getInstance().setXmlHttpUrl("");

		}

		return xmlhttpurl;
	}

	public static String getUgcKey()
	{

		return ugcKey != null ? ugcKey : "";
	}

	/**
	 * Returns the URL-encoded province, or "" when none is stored. If UTF-8 encoding throws, the
	 * raw value is returned.
	 */
	public static String getRegion()
	{

		String region = SettingsPrefs.getInstance().getString("IP_PROVINCE");
		PpsLog.verbose("md5", "region-->" + region);
		if (region == null)
		{
			region = "";
		}
		else
		{
			try
			{
				region = java.net.URLEncoder.encode(region, "UTF-8");
				PpsLog.verbose("md5", "region---encode-->" + region);
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
		}
		return region;

	}

	/**
	 * Raw value, unlike getEncodedOperator, which is the form put into the play URL query.
	 */
	public static String getOperator()
	{
		String operator = SettingsPrefs.getInstance().getString("IP_OPERATOR");
		if (operator == null)
		{
			operator = "";
		}
		PpsLog.verbose("md5", "operator-->" + operator);
		return operator;
	}

	public static String getEncodedOperator()
	{
		String operator = SettingsPrefs.getInstance().getString("IP_OPERATOR");
		PpsLog.verbose("md5", "operator-->" + operator);
		if (operator == null)
		{
			operator = "";
		}
		else
		{
			try
			{
				operator = java.net.URLEncoder.encode(operator, "UTF-8");
				PpsLog.verbose("md5", "operator---encode-->" + operator);
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
		}
		return operator;
	}

	public static boolean hasHttpPlayUrl(Activity activity, String vid)
	{
		if (vid == null || vid.equals(""))
		{
			return false;
		}
		// Building the URL also overwrites the player's XML HTTP URL as a side effect.
		String httpPlayUrl = PlayUrlHelper.buildHttpPlayUrl(activity, vid);
		if (httpPlayUrl == null || httpPlayUrl.equals(""))
			return false;
		return true;
	}

	/**
	 * Stores the size of the chosen list as its count and its first entry as the HTTP URL. The
	 * other lists' counts are left as they were.
	 */
	public static void updateCurrentHttpUrl()
	{
		String streamType = PlayerState.getInstance().getSourceType();
		// Only stream types "3" and "p2p" take part. The source type must not be null.
		if (streamType.equals("3") || streamType.equals("p2p"))
		{
			ArrayList<String> baseline_httpplayurllist = PlayerState.getInstance().getBaselineUrls();
			ArrayList<String> mainline_httpplayurllist = PlayerState.getInstance().getMainlineUrls();
			ArrayList<String> highline_httpplayurllist = PlayerState.getInstance().getHighlineUrls();
			ArrayList<String> normal_httpplayurllist = PlayerState.getInstance().getNormalUrls();
			int baseline_list_size = 0;
			int mainline_list_size = 0;
			int highline_list_size = 0;
			int normal_bitrate_listsize = 0;
			String httpplayurl = "";
			// Only the first non-null list is used, in the order baseline, normal, mainline,
			// highline. An empty list still ends the chain and leaves the HTTP URL unchanged.
			if (baseline_httpplayurllist != null)
			{
				baseline_list_size = baseline_httpplayurllist.size();
				PlayerState.getInstance().setBaselineUrlCount(baseline_list_size);
				PpsLog.verbose("httpplay", "baseline_httpplayurllist-size-getCurrentHttpUrl-->" + baseline_list_size);
				if (baseline_list_size > 0)
				{

					httpplayurl = baseline_httpplayurllist.get(0);
					PlayerState.getInstance().setHttpUrl(httpplayurl);
					PpsLog.verbose("httpplay", "httpplayurl--getCurrentHttpUrl-->" + httpplayurl);

				}

			}
			else if (normal_httpplayurllist != null)
			{
				normal_bitrate_listsize = normal_httpplayurllist.size();
				PlayerState.getInstance().setNormalUrlCount(normal_bitrate_listsize);

				PpsLog.verbose("httpplay", "normal_httpplayurllist-size-getCurrentHttpUrl-->" + normal_bitrate_listsize);
				if (normal_bitrate_listsize > 0)
				{

					httpplayurl = normal_httpplayurllist.get(0);
					PlayerState.getInstance().setHttpUrl(httpplayurl);
					PpsLog.verbose("httpplay", "httpplayurl--getCurrentHttpUrl-->" + httpplayurl);
				}

			}
			else if (mainline_httpplayurllist != null)
			{
				mainline_list_size = mainline_httpplayurllist.size();
				PlayerState.getInstance().setMainlineUrlCount(mainline_list_size);
				PpsLog.verbose("httpplay", "mainline_httpplayurllist-size-getCurrentHttpUrl-->" + mainline_list_size);
				if (mainline_list_size > 0)
				{

					httpplayurl = mainline_httpplayurllist.get(0);
					PlayerState.getInstance().setHttpUrl(httpplayurl);
					PpsLog.verbose("httpplay", "httpplayurl--getCurrentHttpUrl-->" + httpplayurl);
				}

			}
			else if (highline_httpplayurllist != null)
			{
				highline_list_size = highline_httpplayurllist.size();
				PlayerState.getInstance().setHighlineUrlCount(highline_list_size);
				if (highline_list_size > 0)
				{

					httpplayurl = highline_httpplayurllist.get(0);
					PlayerState.getInstance().setHttpUrl(httpplayurl);
					PpsLog.verbose("httpplay", "httpplayurl--getCurrentHttpUrl-->" + httpplayurl);
				}

				PpsLog.verbose("httpplay", "highline_httpplayurllist-size-getCurrentHttpUrl-->" + highline_list_size);
			}
		}
	}

	/**
	 * Hashes the video id followed by the key and lowercases the result. For vid "123" and an
	 * empty ugc key, the input is just "123".
	 */
	public static String computeMd5Key(String video_id, String key)
	{

		String md5str = StringUtils.md5(video_id + key);

		md5str = md5str.toLowerCase();
		PpsLog.verbose("md5", "video_id-->" + video_id);
		PpsLog.verbose("md5", "key-->" + key);
		PpsLog.verbose("md5", "源串-->" + video_id + key);
		PpsLog.verbose("md5", "MD5key-->" + md5str);

		return md5str;

	}

	public static String extractHost(String url)
	{
		PpsLog.verbose("jz_url", "jz_url---原始->" + url);
		String jz_url = null;
		if (url != null)
		{
			int start = "http://".length();
			PpsLog.verbose("jz_url", "start-->" + start);
			int end = url.indexOf("/", start);
			PpsLog.verbose("jz_url", "end-->" + end);
			jz_url = url.substring(start, end);
			PpsLog.verbose("jz_url", "jz_url-->" + jz_url);
		}
		return jz_url;
	}

	/**
	 * The file name without its extension: "pps://h/a/b.pfv?fid=x" gives "b".
	 */
	public static String extractVideoId(String url)
	{
		String videoId = null;
		if (url != null)
		{
			int start = url.lastIndexOf('/') + 1;
			int end = url.indexOf('.', start);
			// With no dot after the last slash, the rest of the string is returned: "a/b" gives
			// "b". A name starting with a dot, such as ".mp4", is returned whole.
			videoId = (end > start) ? url.substring(start, end) : url.substring(start);
		}
		return videoId;
	}

	public static String extractLiveHost(String url)
	{
		PpsLog.verbose("liveplayurl", "liveplayurl---原始->" + url);
		String liveplayurl = null;
		if (url != null)
		{
			int start = "http://".length();
			PpsLog.verbose("liveplayurl", "start-->" + start);
			int end = url.indexOf(".", start);
			PpsLog.verbose("liveplayurl", "end-->" + end);
			liveplayurl = url.substring(start, end);
			PpsLog.verbose("liveplayurl", "liveplayurl-->" + liveplayurl);
		}
		return liveplayurl;
	}

	/**
	 * True only when acc_type is 1, no argument is null, AppHelper.isFilterMatched(province, isp)
	 * holds and the entry for the current local hour equals "1" ignoring case. operator and region
	 * are only null-checked.
	 */
	public static boolean canAccelerateCdn(int acc_type, String province, String isp, String operator, String region, String[] acc_time)
	{
		PpsLog.verbose("CDN_Acc", "<----canCDNAccel---->");
		if (acc_type != 1 || province == null || isp == null || operator == null || region == null || acc_time == null)
		{
			return false;
		}
		boolean bAcc_city = AppHelper.isFilterMatched(province, isp);
		PpsLog.verbose("CDN_Acc", "bAcc_city-->" + bAcc_city);
		if (!bAcc_city)
		{
			return false;
		}
		Calendar calc = Calendar.getInstance();
		int cur_time = calc.get(Calendar.HOUR_OF_DAY);
		PpsLog.verbose("CDN_Acc", "cur_time-->" + cur_time);
		// HOUR_OF_DAY runs from 0 to 23, so the array needs 24 entries. At 14:05, acc_time[14]
		// decides, and an array of 14 or fewer entries returns false.
		if (acc_time == null || acc_time.length <= cur_time || cur_time < 0)
		{
			return false;
		}
		boolean bAcc_time = acc_time[cur_time].equalsIgnoreCase("1");
		PpsLog.verbose("CDN_Acc", "bAcc_time-->" + bAcc_time);
		return bAcc_time;
	}
}
