/*
 * Reads the global configuration XML from a stream with the Android pull parser and spreads what
 * it finds over shared application state. Attributes of the gens tag are copied into the
 * application cache map under the key constants below, and a few go to shared preferences or app
 * setters instead. Each gen or ugc_gen tag becomes a MovieData that may carry search attributes,
 * and the text of each word tag joins a keyword list. When gens closes, the MovieData list is
 * sorted by order id through GlobalDataComparator, and both lists are put into the application
 * extras map.
 */
package tv.pps.tpad.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.StringUtils;

public class ParseGlobalXml {
	/**
	 * Keys under which gens attributes are stored in addressMap. Most differ from the XML
	 * attribute they come from; for example surl_am_crash is stored under both CRASH_DELIVER_KEY
	 * and CRASH_KEY.
	 */
	public static final String START_DELIVER_KEY = "start_deliver_url";
	public static final String VOTE_DELIVER_KEY = "vote_deliver_url";
	public static final String MEMORY_DELIVER_KEY = "memory_deliver_key";
	public static final String CRASH_DELIVER_KEY = "crash_deliver_key";
	public static final String SEARCH_DELIVER_KEY = "search_deliver_key";
	public static final String LIST_STORE_TIME = "list_store_time_key";
	public static final String DETAILS_DELIVER_KEY = "details_deliver_key";
	public static final String PLAY_LOCAL_KEY = "play_local_key";
	public static final String FEEDBACK_DELIVER_KEY = "feedback_deliver_key";
	public static final String USED_DELIVER_KEY = "used_deliver_key";
	public static final String LOGIN_DELIVER_KEY = "login_deliver_key";
	public static final String SHARE_DELIVER_KEY = "share_deliver_key";
	public static final String DOWNLOAD_DELIVER_KEY = "download_deliver_key";
	public static final String LIST_DELIVER_KEY = "list_deliver_key";
	public static final String DOWNLOAD_BP_LIMIT = "download_bp_limit";
	public static final String DOWNLOAD_BP_SPEED = "download_bp_speed";
	public static final String SEARCH_HOT_KEY = "search_hot_url";
	public static final String UPDATE_KEY = "update_url";
	public static final String CRASH_KEY = "carsh_url";
	public static final String NOTICE_KEY = "notice_url";
	public static final String BASELINE_KEY = "baseline_url";
	public static final String PLAY_START_DELIVER_KEY = "play_start_deliver_url";
	public static final String PLAY_STOP_DELIVER_KEY = "play_stop_deliver_url";
	public static final String IP_DEF_SHENG = "ip_def_sheng";
	public static final String IP_DEF_CITY = "ip_def_city";
	public static final String IP_KEY = "ip_url";
	public static final String ABOUT_KEY = "about_url";
	public static final String HELP_KEY = "help_url";
	public static final String AD_POSTER_SHOW = "surl_start_image_show";
	public static final String AD_POSTER_DOWNLOAD = "surl_start_image";
	public static final String AD_TOP_CLICK = "AD_TOP_CLICK";

	/**
	 * These references are fetched once, when the object is built. Each parser gets its own new
	 * dataList and keyList; parsing appends to them and never clears them.
	 */
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	private HashMap<String, Object> addressMap = PPStvApp.getInstance().getCache();
	private HashMap<String, Object> tempMap = PPStvApp.getInstance().getExtras();
	/**
	 * tempMap receives these list objects themselves, so a second parsexml call on the same
	 * instance appends to lists the app already holds.
	 */
	private List<MovieData> dataList = new ArrayList<MovieData>();
	private List<String> keyList = new ArrayList<String>();

	/**
	 * A null stream returns false at once and logs nothing; otherwise the stream is closed in
	 * finally whatever happens. Any exception, including a NumberFormatException from cyc or tm,
	 * is caught and turns into false, but values already written to the maps and preferences stay.
	 */
	public boolean parsexml(InputStream is, String versionKey) {
		boolean succ = false;
		if (is == null) {
			return succ;
		}
		// These locals live across the whole loop. id is cleared at each entry's end tag, and tm
		// is checked after the gens attributes to pick the version default.
		String id = null;
		String tm = null;
		String ipsheng = null;
		String ipcity = null;
		MovieData md = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			// Points at the search map of the most recent gen or ugc_gen entry; a search tag
			// writes into it, so it must come after such an entry.
			HashMap<String, String> dmsMap = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("gen".equals(parser.getName()) || "ugc_gen".equals(parser.getName())) {
						md = new MovieData();
						dmsMap = md.getMovieDataSearchMap();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("id")) {
								id = parser.getAttributeValue(i);
								md.setMovieDataId(id);
							} else if (parser.getAttributeName(i).equals("orderid")) {
								String orderid = parser.getAttributeValue(i);
								// A missing-value orderid, or one that StringUtils.isNumeric rejects,
								// becomes "0". This lets GlobalDataComparator parse it when
								// dataList is sorted.
								if (orderid == null || orderid.equals("")) {
									orderid = "0";
								} else {
									if (!StringUtils.isNumeric(orderid)) {
										orderid = "0";
									}
								}
								md.setMovieDataOrderId(orderid);
							} else if (parser.getAttributeName(i).equals("on")) {
								String on = parser.getAttributeValue(i);
								md.setMovieDataOn(on);
							} else if (parser.getAttributeName(i).equals("name")) {
								String name = parser.getAttributeValue(i);
								md.setMovieDataName(name);
							} else if (parser.getAttributeName(i).equals("sc")) {
								String size = parser.getAttributeValue(i);
								md.setMovieDataSize(size);
							}
						}
					} else if ("search".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("pt")) {
								String mpt = parser.getAttributeValue(i);
								// A search tag before any gen leaves dmsMap null; the
								// NullPointerException is caught and the parse returns false.
								dmsMap.put("pt", mpt);
							} else if (parser.getAttributeName(i).equals("rg")) {
								String mrg = parser.getAttributeValue(i);
								dmsMap.put("rg", mrg);
							} else if (parser.getAttributeName(i).equals("tp")) {
								String mtp = parser.getAttributeValue(i);
								dmsMap.put("tp", mtp);
							} else if (parser.getAttributeName(i).equals("lt")) {
								String mlt = parser.getAttributeValue(i);
								dmsMap.put("lt", mlt);
							}
						}
					} else if ("word".equals(parser.getName())) {
						// nextText consumes the text and the word end tag, so the END_TAG case
						// never sees word.
						String word = parser.nextText();
						keyList.add(word);
					} else if ("gens".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("cdn_download_limit_count")) {
								String download_limit_count = parser.getAttributeValue(i);
								addressMap.put(DOWNLOAD_BP_LIMIT, download_limit_count);
							} else if (parser.getAttributeName(i).equals("cdn_download_speed_limit")) {
								String download_speed_limit = parser.getAttributeValue(i);
								addressMap.put(DOWNLOAD_BP_SPEED, download_speed_limit);
							} else if (parser.getAttributeName(i).equals("surl_share")) {
								String share_deliver_key = parser.getAttributeValue(i);
								addressMap.put(SHARE_DELIVER_KEY, share_deliver_key);
							} else if (parser.getAttributeName(i).equals("ap_about_new")) {
								String about_key = parser.getAttributeValue(i);
								addressMap.put(ABOUT_KEY, about_key);
							} else if (parser.getAttributeName(i).equals("ipqueryurl")) {
								String ip_key = parser.getAttributeValue(i);
								addressMap.put(IP_KEY, ip_key);
							} else if (parser.getAttributeName(i).equals("fburl")) {
								String feedback_deliver_key = parser.getAttributeValue(i);
								addressMap.put(FEEDBACK_DELIVER_KEY, feedback_deliver_key);
							} else if (parser.getAttributeName(i).equals("surl_dl")) {
								String download_deliver_key = parser.getAttributeValue(i);
								addressMap.put(DOWNLOAD_DELIVER_KEY, download_deliver_key);
							} else if (parser.getAttributeName(i).equals("cyc")) {
								String list_store_time_key = parser.getAttributeValue(i);
								addressMap.put(LIST_STORE_TIME, list_store_time_key);
								// A missing or empty cyc stores 1200 (20 * 60) in preferences;
								// "600" stores 600, and a non-integer throws and fails the whole
								// parse. The preference key is the literal LIST_STORE_TIME, not
								// this constant's value list_store_time_key.
								if (list_store_time_key == null || list_store_time_key.equals("")) {
									spHelper.putLongValue("LIST_STORE_TIME", 20 * 60L);
								} else {
									spHelper.putLongValue("LIST_STORE_TIME",
											Integer.parseInt(list_store_time_key));
								}
							} else if (parser.getAttributeName(i).equals("surl_dllist")) {
								String list_deliver_key = parser.getAttributeValue(i);
								addressMap.put(LIST_DELIVER_KEY, list_deliver_key);
							} else if (parser.getAttributeName(i).equals("surl_detail")) {
								String details_deliver_key = parser.getAttributeValue(i);
								addressMap.put(DETAILS_DELIVER_KEY, details_deliver_key);
							} else if (parser.getAttributeName(i).equals("surl_used")) {
								String used_deliver_key = parser.getAttributeValue(i);
								addressMap.put(USED_DELIVER_KEY, used_deliver_key);
							} else if (parser.getAttributeName(i).equals("surl_login")) {
								String login_deliver_key = parser.getAttributeValue(i);
								addressMap.put(LOGIN_DELIVER_KEY, login_deliver_key);
							} else if (parser.getAttributeName(i).equals("surl_start")) {
								String start_deliver_url = parser.getAttributeValue(i);
								addressMap.put(START_DELIVER_KEY, start_deliver_url);
							} else if (parser.getAttributeName(i).equals("vturl")) {
								String vote_deliver_key = parser.getAttributeValue(i);
								addressMap.put(VOTE_DELIVER_KEY, vote_deliver_key);
							} else if (parser.getAttributeName(i).equals("surl_post_play_local")) {
								String play_local_key = parser.getAttributeValue(i);
								addressMap.put(PLAY_LOCAL_KEY, play_local_key);
							} else if (parser.getAttributeName(i).equals("surl_mmwarn")) {
								String memory_deliver_key = parser.getAttributeValue(i);
								addressMap.put(MEMORY_DELIVER_KEY, memory_deliver_key);
							} else if (parser.getAttributeName(i).equals("surl_am_crash")) {
								String crash_deliver_key = parser.getAttributeValue(i);
								addressMap.put(CRASH_DELIVER_KEY, crash_deliver_key);
								addressMap.put(CRASH_KEY, crash_deliver_key);
							} else if (parser.getAttributeName(i).equals("surl_search")) {
								String search_deliver_key = parser.getAttributeValue(i);
								addressMap.put(SEARCH_DELIVER_KEY, search_deliver_key);
							} else if (parser.getAttributeName(i).equals("ap_help_new")) {
								String help_key = parser.getAttributeValue(i);
								addressMap.put(HELP_KEY, help_key);
							} else if (parser.getAttributeName(i).equals("surl_play_start")) {
								String play_start_deliver_url = parser.getAttributeValue(i);
								addressMap.put(PLAY_START_DELIVER_KEY, play_start_deliver_url);
							} else if (parser.getAttributeName(i).equals("surl_play_stop")) {
								String play_stop_deliver_url = parser.getAttributeValue(i);
								addressMap.put(PLAY_STOP_DELIVER_KEY, play_stop_deliver_url);
							} else if (parser.getAttributeName(i).equals("skurl")) {
								String search_hot_url = parser.getAttributeValue(i);
								addressMap.put(SEARCH_HOT_KEY, search_hot_url);
							} else if (parser.getAttributeName(i).equals("ap_update_url")) {
								String update_url = parser.getAttributeValue(i);
								addressMap.put(UPDATE_KEY, update_url);
							} else if (parser.getAttributeName(i).equals("surl_am_crash")) {
								String carsh_url = parser.getAttributeValue(i);
								addressMap.put(CRASH_KEY, carsh_url);
							} else if (parser.getAttributeName(i).equals("am_msg")) {
								String notice_url = parser.getAttributeValue(i);
								addressMap.put(NOTICE_KEY, notice_url);
							} else if (parser.getAttributeName(i).equals("http_dp")) {
								String baseline_url = parser.getAttributeValue(i);
								addressMap.put(BASELINE_KEY, baseline_url);
							} else if (parser.getAttributeName(i).equals(IP_DEF_SHENG)) {
								// The province and city are only held here and are written to
								// addressMap after the attribute loop.
								ipsheng = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals(IP_DEF_CITY)) {
								ipcity = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("tm")) {
								tm = parser.getAttributeValue(i);
								// tm is saved as the document version under the caller's
								// preference key; a non-numeric tm throws and ends the parse.
								if (tm != null && !tm.equals("")) {
									spHelper.putLongValue(versionKey, Long.parseLong(tm));
								}
							} else if (parser.getAttributeName(i).equals(AD_POSTER_SHOW)) {
								String ad_poster_show = parser.getAttributeValue(i);
								addressMap.put(AD_POSTER_SHOW, ad_poster_show);
							} else if (parser.getAttributeName(i).equals(AD_POSTER_DOWNLOAD)) {
								String ad_poster_download = parser.getAttributeValue(i);
								addressMap.put(AD_POSTER_DOWNLOAD, ad_poster_download);
							} else if (parser.getAttributeName(i).equals("surl_recommend_top_click")) {
								String ad_top_click = parser.getAttributeValue(i);
								addressMap.put(AD_TOP_CLICK, ad_top_click);
							} else if (parser.getAttributeName(i).equals("AM_app")) {
								String amApp = parser.getAttributeValue(i);
								// Goes to preferences under AM_APP rather than into addressMap.
								spHelper.putStringValue("AM_APP", amApp);
							} else if (parser.getAttributeName(i).equals("showAdButtonAP")) {

								String showAdButtonAP = parser.getAttributeValue(i);
								PPStvApp.getInstance().setAdSwitch(showAdButtonAP);
							} else if (parser.getAttributeName(i).equals("AdbuttonURLAP")) {

								String URLAP = parser.getAttributeValue(i);
								PPStvApp.getInstance().setAdButtonUrl(URLAP);
							}

						}
						// Runs once per gens tag after all its attributes. A missing or empty tm
						// writes 0, so each gens tag leaves a value under versionKey.
						if (tm == null || tm.equals("")) {
							spHelper.putLongValue(versionKey, 0);
						}
						// Only non-empty values reach addressMap; an empty one leaves whatever
						// value the map held before.
						if (ipsheng == null || ipsheng.equals("")) {
							ipsheng = "海外";
						} else {
							addressMap.put(IP_DEF_SHENG, ipsheng);
						}
						if (ipcity == null || ipcity.equals("")) {
							ipcity = "香港";
						} else {
							addressMap.put(IP_DEF_CITY, ipcity);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("gen".equals(parser.getName()) || "ugc_gen".equals(parser.getName())) {
						if (md != null) {
							// When not all channels are included, an entry whose id is null is
							// dropped as well as one with id 102.
							if (DeviceUtils.includeAllChannels()) {
								dataList.add(md);
							} else {
								// 低于Honeycomb的系统不添加ID为102的数据
								if (id != null && !id.equals("102")) {
									dataList.add(md);
								}
							}
						}
						// Without this reset, an entry lacking an id attribute would inherit the
						// previous entry's id in the 102 check.
						id = null;
					} else if ("gens".equals(parser.getName())) {
						// Sorting happens at the gens end, over every entry collected so far.
						// Collections.sort is stable, so equal order ids keep document order; for
						// example ids 3, 0 and 1 come out as 0, 1, 3.
						Collections.sort(dataList, new GlobalDataComparator());
						tempMap.put("homepageCenterKey", dataList);
						// 给提示用的关键字list赋值
						tempMap.put("hotKey", keyList);
					}
					break;
				}
				eventType = parser.next();
			}
			// Reached only when the loop hits END_DOCUMENT without an exception.
			succ = true;
			Log.d("listlogic", "全局数据解析成功");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!succ) {
			Log.i("listlogic", "全局数据解析失败");
		}
		return succ;
	}

	/**
	 * 比较movieData类中存储的orderid的大小。
	 */
	class GlobalDataComparator implements Comparator<MovieData> {

		@Override
		public int compare(MovieData lhs, MovieData rhs) {
			// A numeric string too large for int throws NumberFormatException out of
			// Collections.sort, which makes parsexml return false. Entries normalised to 0 sort
			// before any positive id.
			int oidlhs = Integer.parseInt(lhs.getMovieDataOrderId());
			int oidrhs = Integer.parseInt(rhs.getMovieDataOrderId());
			// Compares instead of subtracting, so extreme values cannot overflow into the wrong
			// sign.
			return oidlhs > oidrhs ? 1 : (oidlhs == oidrhs ? 0 : -1);
		}

	}
}
