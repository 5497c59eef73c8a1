package tv.pps.tpad.player;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.localserver.EmsQiyiVideoInfo;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;

public class PPSPlayerUtils {

	/**
	 * Flag values accepted by setVideoScale; any other value leaves the surface untouched.
	 */
	public final static int SCREEN_FULL = 0;
	public final static int SCREEN_DEFAULT = 1;

	/**
	 * Null until setUgcKey is called; getUGCkey turns null into an empty string so the MD5 source
	 * never contains "null".
	 */
	private static String strUgcKey = null;

	public static void setUgcKey(String key) {
		Log.d("ugckey", "key set");
		strUgcKey = key;
	}

	/**
	 * The context must be a PPSVideoPlayerActivity, since it is cast to that class for the screen
	 * size and to Activity for the window.
	 */
	public static void setVideoScale(Context context, PPSVideoView videoview,
			int flag) {
		switch (flag) {
		// Full mode sets the fullscreen window flag and stretches the surface to the whole screen,
		// ignoring the video's aspect ratio.
		case SCREEN_FULL:
			((Activity) context).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			videoview.resizeSurface(
					((PPSVideoPlayerActivity) context).getScreenWidth(),
					((PPSVideoPlayerActivity) context).getScreenHeight(), flag);
			break;
		case SCREEN_DEFAULT:
			int videoWidth = videoview.getVideoWidth();
			int videoHeight = videoview.getVideoHeight();
			int mWidth = ((PPSVideoPlayerActivity) context).getScreenWidth();
			int mHeight = ((PPSVideoPlayerActivity) context).getScreenHeight();
			// With an unknown size (zero) the surface keeps the full screen size; the checks also
			// keep the later divisions from dividing by zero.
			if (videoWidth > 0 && videoHeight > 0) {
				// Fits the video inside the screen by cross-multiplying ratios. Example: video
				// 1280x720 on a 1280x800 screen gives 1280*800 > 1280*720, so height becomes
				// 1280*720/1280 = 720 and the width stays 1280; equal ratios keep both sides.
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			videoview.resizeSurface(mWidth, mHeight, flag);
			break;
		default:
			break;
		}
	}

	/**
	 * Exact, case-insensitive match on the extension text without its dot, so "MP4" passes and
	 * "mp4v" does not; the argument must not be null.
	 */
	public static boolean isValidPPSMedidaType(String strExt) {
		return 0 == strExt.compareToIgnoreCase("mp4")
				|| 0 == strExt.compareToIgnoreCase("pfv");
	}

	/**
	 * Accepts only strings starting with '/', that is absolute file paths, whose text after the
	 * last dot is mp4 or pfv. On success the possibly rewritten path is stored in PPSplayerData
	 * and true is returned; otherwise nothing is stored.
	 */
	public static boolean isValidLocalMedia(String strLocalMedia) {
		boolean bRet = false;

		String strToURL = strLocalMedia;

		// /data/pps/appcache/basecache/ppsxxx.mp4
		if (strToURL != null && '/' == strToURL.charAt(0)) {
			Log.d("PlayUrl", "---It's Local path can be Played:" + strLocalMedia);
			int iPos = strLocalMedia.lastIndexOf('.');
			if (iPos > 0 && iPos < (strToURL.length() - 1)) {
				String strExt = strToURL.substring(iPos + 1, strToURL.length());
				Log.d("PlayUrl", ">>>>extname=" + strExt);
				if (isValidPPSMedidaType(strExt)) {
					// .pfv to .mp4
					if (0 == strExt.compareToIgnoreCase("pfv")) {
						// A pfv file is addressed as an mp4 inside a folder named after it, e.g.
						// "/d/ppsa.pfv" becomes "/d/ppsa/pfv.mp4"; mp4 paths are stored unchanged.
						strToURL = strToURL.substring(0, iPos) + "/" + strExt
								+ ".mp4";
					}

					PPSplayerData.getInstance().setPath(strToURL);
					Log.d("PlayUrl", "--transfer .pfv task to" + strToURL);
					bRet = true;
				}
			}
		}

		return bRet;
	}

	// /data/pps/appcache/cache/baseline/AAAAA.rm
	public static boolean isValidFFmpegFile(String strRealUrl) {
		boolean bRet = false;

		if (null != strRealUrl) {
			if (!strRealUrl.equals("")) {
				String strText = strRealUrl.toLowerCase();
				if (strText.endsWith("rm") || strText.endsWith("rmvb")
						|| strText.endsWith("wmv")) {
					bRet = true;
				}
			}
		}
		return bRet;
	}

	/**
	 * 获取视频文件的格式
	 * 
	 * @param strRealUrl
	 * @return
	 */
	public static String formatVideoFile(String strRealUrl) {
		String strFormat = null;

		if (null != strRealUrl) {
			if (!strRealUrl.equals("")) {
				String strText = strRealUrl.toLowerCase();
				// ".rmvb" must be tested before ".rm", because every string containing ".rmvb"
				// also contains ".rm".
				if (strText.contains(".rmvb")) {
					strFormat = "rmvb";
				} else if (strText.contains(".rm")) {
					strFormat = "rm";
				} else if (strText.contains(".wmv")) {
					strFormat = "wmv";
				} else if (strText.contains(".mp4")) {
					strFormat = "mp4";
				} else if (strText.contains(".m4v")) {
					strFormat = "m4v";
				} else if (strText.contains(".3gp")) {
					strFormat = "3gp";
				} else {
					int index = strText.lastIndexOf(".");
					if (-1 != index) {
						strFormat = strText.substring(index);
					}
				}
			}
		}
		return strFormat;
	}

	/**
	 * Splits an absolute path at its last slash into directory and base name in PPSplayerData.
	 * Example: "/data/v/movie.mp4" stores "/data/v" and "movie". A slash only at index 0, as in
	 * "/movie.mp4", or a trailing slash returns false.
	 */
	public static boolean parseLocalMediaInfo(String strLocalMedia) {
		boolean bRet = false;

		if (strLocalMedia != null && '/' == strLocalMedia.charAt(0)) {
			String strText = strLocalMedia;
			int iPos1 = strText.lastIndexOf('/');
			Log.d("PlayUrl", "taskpath=" + strLocalMedia);
			if (iPos1 > 0 && iPos1 < (strText.length() - 1)) {
				String mLocalFilePath = strText.substring(0, iPos1);
				PPSplayerData.getInstance().setmLocalFilePath(mLocalFilePath);
				Log.d("PlayUrl", "mLocalFilePath=" + mLocalFilePath);
				int iPos2 = strText.lastIndexOf('.');
				// The dot must come after the last slash, so a dot in a folder name is not taken
				// as an extension; without an extension only the directory is stored, yet true is
				// still returned.
				if (iPos2 > iPos1 && iPos2 < (strText.length() - 1)) {
					String mLocalFileName = strText.substring(iPos1 + 1, iPos2);
					PPSplayerData.getInstance().setmLocalFileName(mLocalFileName);
					Log.d("PlayUrl", "mLocalFileName=" + mLocalFileName);
				}
				bRet = true;
			}
		}

		return bRet;
	}

	/*
	 * 在可以播放任务(fid,ext)的情况下，将pps://完成转换
	 */
	public static String transPPSUrl2HttpUrl(String strPPSUrl) {
		String strPlayPath = null;

		// 如果是pps://
		String strToURL = strPPSUrl;
		if (strToURL.contains("pps://") || strToURL.contains("tvod://")) {
			Log.d("PlayUrl", ">>>>>Orig url:" + strToURL);
			int iPos = strToURL.lastIndexOf('?');
			if (iPos > 0 && iPos < (strToURL.length() - 1)) {
				String strFid = strToURL.substring(iPos + 1, strToURL.length());
				PPSplayerData.getInstance().setFid(strFid);
				Log.v("PlayUrl", ">>>>Fid:" + strFid + " length=" + strFid.length());

				strToURL = strToURL.substring(0, iPos);
				// Length 36 with '=' at index 3 means exactly "fid=" followed by a 32-character
				// id, which substring(4, 36) extracts.
				if (strFid.contains("fid=") && strFid.length() == 36
						&& (strFid.lastIndexOf('=') == 3)) {
					strFid = strFid.substring(4, 36);
					PPSplayerData.getInstance().setFid(strFid);
					Log.d("PlayUrl", ">>>>fid:" + strFid);
					// 构造请求CDN的bip
					String strUrl = "/" + strFid.charAt(0) + "/"
							+ strFid.charAt(0) + strFid.charAt(1) + "/"
							+ strFid + "/" + strFid + ".bip";
					// The bip request nests the id under its first character and first two
					// characters: an id starting "ab" gives "/a/ab/<id>/<id>.bip".
					PPSplayerData.getInstance().setBipRequest(strUrl);
					Log.d("PlayUrl", ">>>>bipRequest:" + strUrl);
				}
				Log.v("PlayUrl", ">>>>Url without fid:" + strToURL);
			}

			iPos = strToURL.lastIndexOf('.');
			if (iPos > 0 && iPos < (strToURL.length() - 1)) {
				String strExt = strToURL.substring(iPos + 1, strToURL.length());
				Log.d("PlayUrl", ">>>>extname=" + strExt);
				if (isValidPPSMedidaType(strExt)) {
					strToURL = strToURL.substring(0, iPos) + "/" + strExt
							+ ".mp4";
					strToURL = strToURL.replace("://", "/");
					Log.v("PlayUrl", ">>>>tourl:" + strToURL);
					strPlayPath = strToURL;
				}
			}
		}

		if (null == strPlayPath) {
			Log.v("PlayUrl", ">>>>an invlaid pps task:" + strPPSUrl);
		}
		return strPlayPath;
	}

	/*
	 * 直接以http方式播放PPS的BP任务，转换为本地http地址
	 */
	public static String transBPUrl2HttpUrl(String strBPUrl, int curport) {
		String strPlayPath = null;
		String strToURL = strBPUrl;

		if (strToURL != null && (strToURL.contains("http://"))
				&& strToURL.contains(".mp4")) {
			Log.d("BP_PlayUrl", ">>>>>Orig url:" + strBPUrl);
			if (1 == PPSplayerData.getInstance().getCdn_type()) {
				// 替换?qyurl字符串
				strToURL = strToURL.replace("?qyurl=1", "");
				EmsQiyiVideoInfo info = PPStvApp.getInstance()
						.getEmsServer().getQiyiVideoInfo(strToURL);
				PPSplayerData.getInstance().setInfo(info);
				strToURL = info.getVideoUrl();
				Log.d("BP_PlayUrl", "IQIYI CDN url:" + strToURL);
				strPlayPath = strToURL;
			} else {
				// replace the domain with the local server
				String domain = getDomainNameFromHttpUrl(strBPUrl);
				strToURL = strToURL.replace("http://" + domain,
						"http://127.0.0.1:" + curport);
				Log.v("BP_PlayUrl", ">>>>mid_toUrl:--->" + strToURL);

				// Every ".mp4" in the URL is replaced, not only the last one.
				strToURL = strToURL.replace(".mp4", ".bp.vod.mp4");
				Log.v("BP_PlayUrl", ">>>>toUrl:---->" + strToURL);
				strPlayPath = strToURL;

			}
		} else {
			Log.v("BP_PlayUrl", ">>>>an invlaid pps bp task:" + strBPUrl);
		}

		return strPlayPath;
	}

	/**
	 * 拼接http地址
	 * 
	 * @param video_id
	 *            使用
	 * 
	 * @return 拼接成功的url地址
	 */
	public static String spellHttpXmlAddress(Activity context, String video_id) {
		String httpAddress_prefix = (String) PPStvApp.getInstance()
				.getCache().get("baseline_url");
		String xmlhttpurl = "";

		if (video_id.contains("=")) {
			video_id = video_id.substring(9);
		}

		String key = getUGCkey();
		// Key is the lowercased MD5 of the id followed by the UGC key, so the key must be set
		// before this call to match what the server expects.
		String md5 = calcMD5Key(video_id, key);

		String region = getRegionEncoded();
		String operator = getOperatorEncoded();
		if (httpAddress_prefix == null || httpAddress_prefix.equals("")) {
			PPSplayerData.getInstance().setXmlhttpurl(xmlhttpurl);
			return "";
		} else {
			Log.v("httpplay", "httpAddress_prefix-->" + httpAddress_prefix);
			xmlhttpurl = httpAddress_prefix + "video_id=" + video_id + "&key="
					+ md5 + "&region=" + region + "&operator=" + operator
					+ "&multisrc=1";
			xmlhttpurl += "&can_iqiyi=1"
					+ "&ext=mp4&mobiePlatform=AP&mobileAppVersion="
					+ StringUtils.getAppVersion(context);
			Log.v("httpplay", "xmlhttpurl-->" + xmlhttpurl);
			PPSplayerData.getInstance().setXmlhttpurl(xmlhttpurl);
		}

		return xmlhttpurl;
	}

	/**
	 * 获取混淆秘钥
	 * 
	 * @return
	 */
	public static String getUGCkey() {
		String key = "";
		if (strUgcKey != null) {
			key = strUgcKey;
		}
		return key;
	}

	/**
	 * 获取用户省份
	 * 
	 * @return
	 */
	public static String getRegion() {
		String region = SharedPreferencesHelper.getInstance().getStringValue(
				"IP_PROVINCE");
		if (region == null) {
			region = "";
		}
		Log.v("md5", "region-->" + region);
		return region;
	}

	/**
	 * 获取用户省份
	 * 
	 * @return
	 */
	public static String getRegionEncoded() {
		String region = SharedPreferencesHelper.getInstance().getStringValue(
				"IP_PROVINCE");
		Log.v("md5", "region-->" + region);
		if (region == null) {
			region = "";
		} else {
			try {
				region = URLEncoder.encode(region, "UTF-8");
				Log.v("md5", "region---encode-->" + region);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return region;
	}

	/**
	 * 获取用户运营商
	 * 
	 * @return
	 */
	public static String getOperator() {
		String operator = SharedPreferencesHelper.getInstance()
				.getStringValue("IP_OPERATOR");
		if (operator == null) {
			operator = "";
		}
		Log.v("md5", "operator-->" + operator);
		return operator;
	}

	/**
	 * 获取用户运营商
	 * 
	 * @return
	 */
	public static String getOperatorEncoded() {
		String operator = SharedPreferencesHelper.getInstance()
				.getStringValue("IP_OPERATOR");
		Log.v("md5", "operator-->" + operator);
		if (operator == null) {
			operator = "";
		} else {
			try {
				operator = URLEncoder.encode(operator, "UTF-8");
				Log.v("md5", "operator---encode-->" + operator);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return operator;
	}

	/**
	 * 判断该视频是否有可以获取的基线地址
	 * 
	 * @return true基线地址存在
	 */
	public static boolean isBaselineXMLExsit(Activity context, String video_id) {
		if (video_id != null && !video_id.equals("")) {
			String xmlhttpurl = spellHttpXmlAddress(context, video_id);
			if ((xmlhttpurl != null) && !xmlhttpurl.equals("")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 初始化当前http地址
	 */
	@SuppressWarnings("unchecked")
	public static void initCurrentHttpUrl() {
		String currentPlayType = PPSplayerData.getInstance().getCurrentPlayType();

		if (currentPlayType.equals("3")
				|| currentPlayType.equals("p2p")) {
			ArrayList<String> baseline_httpplayurllist = PPSplayerData.getInstance().getBaseline_httpplayurllist();
			ArrayList<String> mainline_httpplayurllist = PPSplayerData.getInstance().getMainline_httpplayurllist();
			ArrayList<String> highline_httpplayurllist = PPSplayerData.getInstance().getHighline_httpplayurllist();
			ArrayList<String> normal_httpplayurllist = PPSplayerData.getInstance().getNormal_httpplayurllist();
			if (baseline_httpplayurllist != null) {
				int baselineurllistsize = baseline_httpplayurllist.size();
				PPSplayerData.getInstance().setBaselineurllistsize(
						baselineurllistsize);
				Log.v("httpplay", "baseline_httpplayurllist-size-getCurrentHttpUrl-->"
						+ baselineurllistsize);
				// 默认用第一个地址
				if (baselineurllistsize > 0) {
					String httpplayurl = baseline_httpplayurllist.get(0);
					PPSplayerData.getInstance().setHttpplayurl(httpplayurl);
					Log.v("httpplay", "httpplayurl--getCurrentHttpUrl-->"
							+ httpplayurl);
				}
			} else if (normal_httpplayurllist != null) {
                int normalurllistsize = normal_httpplayurllist.size();
                PPSplayerData.getInstance().setNormalurllistsize(normalurllistsize);
                Log.v("httpplay", "normal_httpplayurllist-size-getCurrentHttpUrl-->" + normalurllistsize);
                // 默认用第一个地址
                if (normalurllistsize > 0) {
                    String httpplayurl = normal_httpplayurllist.get(0);
                    PPSplayerData.getInstance().setHttpplayurl(httpplayurl);
                    Log.v("httpplay", "httpplayurl--getCurrentHttpUrl-->" + httpplayurl);
                }
            } else if (mainline_httpplayurllist != null) {
				int mainlineurllistsize = mainline_httpplayurllist.size();
				PPSplayerData.getInstance().setMainlineurllistsize(
						mainlineurllistsize);
				Log.v("httpplay", "mainline_httpplayurllist-size-getCurrentHttpUrl-->"
						+ mainlineurllistsize);
				// 默认用第一个地址
				if (mainlineurllistsize > 0) {
					String httpplayurl = mainline_httpplayurllist.get(0);
					PPSplayerData.getInstance().setHttpplayurl(httpplayurl);

					Log.v("httpplay", "httpplayurl--getCurrentHttpUrl-->"
							+ httpplayurl);
				}
			} else if (highline_httpplayurllist != null) {
				int highlineurllistsize = highline_httpplayurllist.size();
				PPSplayerData.getInstance().setHighlineurllistsize(
						highlineurllistsize);
				// 默认用第一个地址
				if (highlineurllistsize > 0) {
					String httpplayurl = highline_httpplayurllist.get(0);
					PPSplayerData.getInstance().setHttpplayurl(httpplayurl);

					Log.v("httpplay", "httpplayurl--getCurrentHttpUrl-->"
							+ httpplayurl);
				}
				Log.v("httpplay", "highline_httpplayurllist-size-getCurrentHttpUrl-->"
						+ highlineurllistsize);
			}
		}
	}

	/**
	 * 播放失败时，获取重试地址
	 */
	@SuppressWarnings("unchecked")
	public static void getRetryHttpUrl() {
		int retryurllistcount = PPSplayerData.getInstance().getRetryurllistcount();
		// 重试计数，从1开始
		retryurllistcount += 1;
		PPSplayerData.getInstance().setRetryurllistcount(retryurllistcount);

		String currentPlayType = PPSplayerData.getInstance().getCurrentPlayType();
		// Play types "3", "2", "1" and "0" map to baseline, mainline, highline and normal lists;
		// "p2p" matches none here, so only the counter moves.
		if (currentPlayType.equals("3")) {
			ArrayList<String> baseline_httpplayurllist = PPSplayerData.getInstance().getBaseline_httpplayurllist();
			if (baseline_httpplayurllist != null) {
				int baselineurllistsize = baseline_httpplayurllist.size();
				if (retryurllistcount < baselineurllistsize) {
					String httpplayurl = baseline_httpplayurllist.get(retryurllistcount);
					PPSplayerData.getInstance().setHttpplayurl(httpplayurl);
					Log.v("httpplay", "httpplayurl--getRetryHttpUrl-->"
							+ httpplayurl);
					Log.v("httpplay", "baseline_httpplayurllist-size-getRetryHttpUrl-->"
							+ baselineurllistsize);
				}
			}
		}

		if (currentPlayType.equals("2")) {
			ArrayList<String> mainline_httpplayurllist = PPSplayerData.getInstance().getMainline_httpplayurllist();
			if (mainline_httpplayurllist != null) {
				int mainlineurllistsize = mainline_httpplayurllist.size();
				if (retryurllistcount < mainlineurllistsize) {
					String httpplayurl = mainline_httpplayurllist.get(retryurllistcount);
					PPSplayerData.getInstance().setHttpplayurl(httpplayurl);
					Log.v("httpplay", "httpplayurl--getRetryHttpUrl-->"
							+ httpplayurl);
					Log.v("httpplay", "mainline_httpplayurllist-size-getRetryHttpUrl-->"
							+ mainlineurllistsize);
				}
			}
		}

		if (currentPlayType.equals("1")) {
			ArrayList<String> highline_httpplayurllist = PPSplayerData.getInstance().getHighline_httpplayurllist();
			if (highline_httpplayurllist != null) {
				int highlineurllistsize = highline_httpplayurllist.size();
				if (retryurllistcount < highlineurllistsize) {
					String httpplayurl = highline_httpplayurllist.get(retryurllistcount);
					PPSplayerData.getInstance().setHttpplayurl(httpplayurl);
					Log.v("httpplay", "httpplayurl--getRetryHttpUrl-->"
							+ httpplayurl);
					Log.v("httpplay", "highline_httpplayurllist-size-getRetryHttpUrl-->"
							+ highlineurllistsize);

				}
			}
		}
		if (currentPlayType.equals("0")) {
            ArrayList<String> normal_httpplayurllist = PPSplayerData.getInstance().getNormal_httpplayurllist();
            if (normal_httpplayurllist != null) {
                int normalurllistsize = normal_httpplayurllist.size();
                if (retryurllistcount < normalurllistsize) {
                    String httpplayurl = normal_httpplayurllist.get(retryurllistcount);
                    PPSplayerData.getInstance().setHttpplayurl(httpplayurl);
                    Log.v("httpplay", "httpplayurl--getRetryHttpUrl-->" + httpplayurl);
                    Log.v("httpplay", "normal_httpplayurllist-size-getRetryHttpUrl-->" + normalurllistsize);

                }
            }
        }
	}

	/**
	 * 计算video_id + key拼接字符串md5值
	 * 
	 * @param video_id
	 * @param key
	 * @return md5码
	 */
	public static String calcMD5Key(String video_id, String key) {
		String MD5key = "";
		String source = video_id + key;
		String md5 = StringUtils.md5(source);
		MD5key = md5.toLowerCase();
		Log.v("md5", "video_id-->" + video_id);
		Log.v("md5", "MD5key-->" + MD5key);
		return MD5key;
	}

	/**
	 * 获取Http地址的域名
	 */
	public static String getDomainNameFromHttpUrl(String httpplayurl) {
		String jz_url = null;
		Log.v("jz_url", "jz_url---原始->" + httpplayurl);
		if (httpplayurl != null) {
			String http = "http://";
			int start = http.length();
			Log.v("jz_url", "start-->" + start);
			int end = httpplayurl.indexOf("/", start);
			Log.v("jz_url", "end-->" + end);
			jz_url = httpplayurl.substring(start, end);
			Log.v("jz_url", "jz_url-->" + jz_url);
		}
		return jz_url;
	}

	/**
	 * 获取直播域名
	 */
	public static String getLiveNameFromUrl(String liveplayurl) {
		String head_url = null;
		Log.v("liveplayurl", "liveplayurl---原始->" + liveplayurl);
		if (liveplayurl != null) {
			String http = "http://";
			int start = http.length();
			Log.v("liveplayurl", "start-->" + start);
			int end = liveplayurl.indexOf(".", start);
			Log.v("liveplayurl", "end-->" + end);
			head_url = liveplayurl.substring(start, end);
			Log.v("liveplayurl", "liveplayurl-->" + head_url);
		}
		return head_url;
	}

	/**
	 * 计算是否CND加速 查制定地域中是否有需要加速的用户和网络
	 * 
	 * @param enable_acc
	 *            总加速开关 0 关闭 1 开启
	 * @param city_wl
	 *            地域列表
	 * @param address
	 *            用户网络地址地址
	 * @param operator_wl
	 *            运营商列表
	 * @param operator
	 *            用户网络运营商
	 * @param times
	 *            时间列表（按位记录小时） 1 是加速时间 0非加速时间
	 * @return
	 */
	public static boolean canCDNAccel(int enable_acc, String city_wl,
			String address, String operator_wl, String operator, String[] times) {

		Log.v("CDN_Acc", "<----canCDNAccel---->");

		if (enable_acc == 1 && city_wl != null && address != null
				&& operator_wl != null && operator != null && times != null) {
			// 应用加速地域
			boolean bAcc_city = false;
			bAcc_city = OtherUtils.isFilterCDNData(city_wl, address);
			Log.v("CDN_Acc", "bAcc_city-->" + bAcc_city);
			if (bAcc_city) {
				int cur_time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);// 获取当前时间
				Log.v("CDN_Acc", "cur_time-->" + cur_time);
				// The hour of day (0 to 23) indexes the times array directly; e.g. at 14:30
				// times[14] must be "1", case-insensitive, and an array with fewer than 15 entries
				// returns false.
				if (times != null && times.length > cur_time && cur_time >= 0) {
					boolean bAcc_time = false;
					bAcc_time = times[cur_time].equalsIgnoreCase("1");
					Log.v("CDN_Acc", "bAcc_time-->" + bAcc_time);
					return bAcc_time;
				}
			}
		}
		return false;
	}

}
