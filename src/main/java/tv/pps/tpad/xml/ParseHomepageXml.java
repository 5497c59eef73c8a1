/*
 * Parses the homepage XML stream into two lists of MovieData, a top list and a carousel list,
 * sorts each by orderid and stores them in the application-wide extras map. A single pull-parser
 * loop does the work: the PPSClasses tag records the server timestamp under the caller's key, each
 * Class tag picks by its id which list later entries go to, Sub, Channel and AdSub2 tags build one
 * entry each, and their closing tags decide whether that entry is kept. Filtering needs the region
 * string saved as "IP" (or "TEMP_IP") in preferences, which ParseIpXml writes. The lists are never
 * cleared, so a second parsexml call on the same instance appends to the lists already placed in
 * the map.
 */
package tv.pps.tpad.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.StringUtils;

public class ParseHomepageXml {

	// SharedPreferencesHelper对象
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	// 封装缓存Map对象
	private HashMap<String, Object> tempMap = null;
	// 封装顶部数据集合
	private List<MovieData> topDataList = null;
	// 封装轮播数据集合
	private List<MovieData> downDataList = null;

	/**
	 * The map comes from PPStvApp's extras, so lists put into it here are visible to any code
	 * reading the same keys; the two lists start empty and belong to this instance.
	 */
	public ParseHomepageXml() {
		this.tempMap = PPStvApp.getInstance().getExtras();
		this.topDataList = new ArrayList<MovieData>();
		this.downDataList = new ArrayList<MovieData>();
	}

	/**
	 * 解析首页数据，填充到首页
	 * @param inputStream 网络请求获得的XML流
	 * @param key 时间戳数据的key
	 * @return 是否有返回
	 */
	public boolean parsexml(InputStream inputStream, String key) {

		// Becomes true only after the loop reaches END_DOCUMENT with no exception, so a document
		// with no usable entries still returns true.
		boolean is_have_data = false; // 防止脏数据
		String classid = null; // 模块id
		String bl = null; // 黑名单
		String wl = null; // 白名单
		String ip = null; // ip地址
		String vopt = null; // 用户权限值

		// A null stream returns false before anything is read or written, and there is no stream
		// to close.
		if (null == inputStream) { // 如果获取到的数据为空
			return is_have_data;
		}
		// The region string is needed by the black/white list checks below; if neither preference
		// key has it, the stream is closed and nothing is parsed, so the stored timestamp is also
		// left untouched.
		ip = spHelper.getStringValue("IP");
		if (ip == null) {
			ip = spHelper.getStringValue("TEMP_IP");
		}
		if (ip == null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return is_have_data;
		}
		MovieData movieData = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlpp = factory.newPullParser();
			xmlpp.setInput(inputStream, "utf-8");
			String tm = null;
			int eventType = xmlpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) { // 如果eventType不是最后一个元素
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT: // 开始解析文档
						break;
					case XmlPullParser.START_TAG: // 开始解析文档的一个元素
						if ("PPSClasses".equals(xmlpp.getName())) { // 如果是模块
							for (int i = 0; i < xmlpp.getAttributeCount(); i++) {
								if (xmlpp.getAttributeName(i).equals("tm")) {
									tm = xmlpp.getAttributeValue(i);
									// A non-numeric tm makes Long.parseLong throw; the catch below
									// then returns false and the rest of the document is not
									// parsed.
									if (tm != null && !tm.equals("")) {
										spHelper.putLongValue(key, Long.parseLong(tm));
									}
								}
							}
							// Runs after the attribute loop, so a missing or empty tm resets the
							// stored timestamp to 0.
							if (tm == null || tm.equals("")) { // 如果tm为空
								spHelper.putLongValue(key, 0L); // 并设置时间戳为0
							}
						} else if ("Class".equals(xmlpp.getName())) {// 如果是模块中的模块
							for (int i = 0; i < xmlpp.getAttributeCount(); i++) {
								if (xmlpp.getAttributeName(i).equals("id")) {
									// classid stays set until the next Class tag, and the END_TAG
									// branches use it to route every entry in between: "1" to the
									// top list, "2" to the carousel list, and entries under any
									// other id are dropped.
									classid = xmlpp.getAttributeValue(i);
								}
							}
						} else if ("Sub".equals(xmlpp.getName())) {// 如果是视频
							// Each Sub replaces movieData with a fresh object; attributes the tag
							// lacks keep the MovieData defaults.
							movieData = new MovieData();
							for (int i = 0; i < xmlpp.getAttributeCount(); i++) {
								if (xmlpp.getAttributeName(i).equals("id")) {
									// vid值
									movieData.setMovieDataId(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("name")) {
									// 视频名称
									movieData.setMovieDataName(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("vm")) {
									//视频播放地址
									movieData.setMovieDataVm(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("img")) {
									// 小图片地址
									movieData.setMovieDataSmallImageUrl(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("poster")) {
									// 大图片地址
									movieData.setMovieDataBigImageUrl(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("orderid")) {
									// 顺序id
									String orderid = xmlpp.getAttributeValue(i);
									// Every orderid is later parsed with Integer.parseInt by
									// MovieContentComparator. Empty values and values rejected by
									// StringUtils.isNumeric become "0" so the sort does not throw.
									if ((orderid == null) || orderid.equals("")) {
										orderid = "0";
									} else {
										if (!StringUtils.isNumeric(orderid)) {
											orderid = "0";
										}
									}
									movieData.setMovieDataOrderId(orderid);
								} else if (xmlpp.getAttributeName(i).equals("vopt")) {
									// vopt is not stored on the entry; it is only checked with
									// OtherUtils.isVipLimitData when a Sub closes in class "1".
									vopt = xmlpp.getAttributeValue(i);
								} else if (xmlpp.getAttributeName(i).equals("desc")) {
									// 视频描述
									movieData.setMovieDataDesc(xmlpp.getAttributeValue(i));
								}
							}
						} else if ("Channel".equals(xmlpp.getName())) {// 如果是频道中的视频
							movieData = new MovieData();
							for (int i = 0; i < xmlpp.getAttributeCount(); i++) {
								if (xmlpp.getAttributeName(i).equals("vid")) {
									// vid值
									movieData.setMovieDataId(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("url_key")) {
									// url_key值
									movieData.setMovieDataUrlKey(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("name")) {
									// 视频名称
									movieData.setMovieDataName(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("view")) {
									// 播放次数
									movieData.setMovieDataView(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("img")) {
									// 视频图片地址
									movieData.setMovieDataSmallImageUrl(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("isUGC")) {
									movieData.setMovieDataIsUGC(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("orderid")) {
									// 顺序id
									String orderid = xmlpp.getAttributeValue(i);
									if ((orderid == null) || orderid.equals("")) {
										orderid = "0";
									} else {
										if (!StringUtils.isNumeric(orderid)) {
											orderid = "0";
										}
									}
									movieData.setMovieDataOrderId(orderid);
								} else if (xmlpp.getAttributeName(i).equals("ct")) {
									// 视频总时长(秒)
									String ct = xmlpp.getAttributeValue(i);
									// Duration is stored in milliseconds: ct "120" gives 120 *
									// 1000 = 120000, while a missing or non-numeric ct gives the
									// default 99000.
									int total_time = 99000; // 视频总时长默认值
									if (ct != null && StringUtils.isNumeric(ct)) {
										total_time = Integer.parseInt(ct) * 1000; // 转为毫秒
									}
									movieData.setMovieDataTotalTimes(total_time);
								} else if (xmlpp.getAttributeName(i).equals("dp")) {
									// 视频清晰度
									String dp = xmlpp.getAttributeValue(i);
									// Only the first quality is kept: "hd&sd" becomes "hd". "hd&"
									// splits into the single part "hd", so the length check fails
									// and "hd&" is stored as is; a null or empty dp is stored
									// unchanged.
									if (dp != null && !dp.equals("")) {
										if (dp.contains("&")) {
											String tempDp[] = dp.split("&");
											if (tempDp.length >= 2) {
												dp = tempDp[0];
											}
										}
									}
									movieData.setMovieDataDp(dp);
								}
							}
						} else if ("bl".equals(xmlpp.getName())) { // 如果是黑名单
							// nextText moves the parser onto the closing bl tag; bl and wl then
							// keep their text until a closing Sub or Channel tag that checks them
							// clears them.
							bl = xmlpp.nextText();
						} else if ("wl".equals(xmlpp.getName())) { // 如果是白名单
							wl = xmlpp.nextText();
						} else if ("AdSub2".equals(xmlpp.getName())) { // 如果是广告视频
							movieData = new MovieData();
							// Marks the entry as an ad; at its closing tag ads skip the
							// black/white list, vopt and ten-entry checks that Sub entries go
							// through, so the top list can grow past ten.
							movieData.setMovieDataIsRecommendAd(true); // 设置为广告视频
							for (int i = 0; i < xmlpp.getAttributeCount(); i++) {
								if (xmlpp.getAttributeName(i).equals("orderid")) {
									// 顺序id
									String orderid = xmlpp.getAttributeValue(i);
									if ((orderid == null) || orderid.equals("") || !StringUtils.isNumeric(orderid)) {
										orderid = "0";
									}
									movieData.setMovieDataOrderId(orderid);
								} else if (xmlpp.getAttributeName(i).equals("name")) {
									// 视频名称
									movieData.setMovieDataName(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("img")) {
									// 视频图片地址
									movieData.setMovieDataBigImageUrl(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("post_url")) {
									// 视频接口地址
									movieData.setMovieDataPostUrl(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("click_url")) {
									// 视频广告地址
									movieData.setMovieDataClickUr(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("click_stat")) {
									// 视频统计地址
									movieData.setMovieDataClickStartUrl(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("desc")) {
									// 视频诱导语
									movieData.setMovieDataLure(xmlpp.getAttributeValue(i));
								} else if (xmlpp.getAttributeName(i).equals("platform")) {
									// 视频播放平台
									movieData.setMovieDataPlatfom(xmlpp.getAttributeValue(i));
								}
							}
						} else if ("jump_type".equals(xmlpp.getName())) { // 如果是广告视频类型
							// The jump type goes on whichever entry Sub, Channel or AdSub2 opened
							// last; if none has been opened yet, movieData is still null, the call
							// throws and parsing fails.
							String jump_type = xmlpp.nextText();
							movieData.setMovieDataJumpType(jump_type);
						}
						break;
					case XmlPullParser.END_TAG: // 结束解析文档的一个元素
						// An entry is added only when its own closing tag arrives, after its child
						// tags such as bl, wl and jump_type have been read.
						if ("Sub".equals(xmlpp.getName())) { // 如果是一个视频的标签结束
							// 在模块Class(推荐和频道)中,加入电影信息
							if ((classid != null) && classid.equals("1")) {
								// 判断当前ip是否通过黑白名单,以及视频vopt值是否符合用户权限
								if (OtherUtils.isLegitimateData(bl, wl, ip) && OtherUtils.isVipLimitData(vopt)
										&& (topDataList.size() < 10)) {
									// 标签结束的时候才添加movieData到list
									topDataList.add(movieData);
								}
								// Clearing bl and wl keeps one entry's lists from being applied to
								// the next; they are cleared whether or not the entry was added.
								bl = null;
								wl = null;
							}
							// Carousel entries need only the black/white list check, with no vopt
							// check and no size cap.
							if ((classid != null) && classid.equals("2")) {
								if (OtherUtils.isLegitimateData(bl, wl, ip)) {
									downDataList.add(movieData);
								}
								bl = null;
								wl = null;
							}
						} else if ("Channel".equals(xmlpp.getName())) { // 如果是频道结束
							// Channel entries are kept only in class "2"; under class "1" they are
							// dropped.
							if ((classid != null) && classid.equals("2")) {
								if (OtherUtils.isLegitimateData(bl, wl, ip)) {
									downDataList.add(movieData);
								}
								bl = null;
								wl = null;
							}
						} else if ("AdSub2".equals(xmlpp.getName())) { // 如果广告视频标签结束
							// Ads are added only in class "1", for a partner other than "google",
							// and with platform "android_pad". Entries whose name contains "爱奇艺"
							// additionally need DeviceUtils.isSupported().
							String parnter = PPStvApp.getInstance().getAppChannel();
							// 如果包含在top10(无需判断是否在黑白名单以及vopt值)
							if (!parnter.equals("google") && (classid != null) && classid.equals("1")) {
								String platfom = movieData.getMovieDataPlatfom();
								if (!TextUtils.isEmpty(platfom) && platfom.equals("android_pad")) {
									String name = movieData.getMovieDataName();
									// 如果是爱奇艺的广告视频且也是4.0以下版本,不添加
									if (!TextUtils.isEmpty(name) && name.contains("爱奇艺")) {
										if (DeviceUtils.isSupported()) {
											topDataList.add(movieData);
										}
									} else {
										topDataList.add(movieData);
									}
								}
							}
						} else if ("Class".equals(xmlpp.getName())) { // 如果同类视频标签结束
							// Sorting happens when the class closes, so Sub and ad entries of
							// class "1" are merged by orderid; Collections.sort is stable, so
							// orderids "10", "3", "3" end up as "3", "3", "10" with the two "3"
							// entries in document order.
							if ((classid != null) && classid.equals("1")) {
								// 进行排序
							    Collections.sort(topDataList, new MovieContentComparator());
								// 添加到map中
								tempMap.put("homepageTopKey", topDataList);
							}
							if ((classid != null) && classid.equals("2")) {
								// 进行排序
							    Collections.sort(downDataList, new MovieContentComparator());
								// 添加到map中
								tempMap.put("homepageDownKey", downDataList);
							}
						}
						break;
					default:
						break;
				}
				eventType = xmlpp.next();
			}
			is_have_data = true;
			Log.d("listlogic", "首页数据解析成功");
		} catch (Exception e) {
			is_have_data = false;
			e.printStackTrace();
		} finally {
			// Runs on every path that reached the parser, success or failure.
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (is_have_data == false) {
			Log.i("listlogic", "首页数据解析失败");
		}
		return is_have_data;
	}

	/**
	 * Compares orderids as integers, ascending, so "3" comes before "10", which plain string
	 * comparison would reverse.
	 */
	class MovieContentComparator implements Comparator<MovieData> {
		@Override
		public int compare(MovieData movieData, MovieData movieData2) {
			int nameComp = 0;
			int movieData1 = Integer.parseInt(movieData.getMovieDataOrderId());
			int movieData2Id = Integer.parseInt(movieData2.getMovieDataOrderId());
			if (movieData1 > movieData2Id) {
				nameComp = 1;
			} else if (movieData1 == movieData2Id) {
				nameComp = 0;
			} else {
				nameComp = -1;
			}
			return nameComp;
		}
	}

}
