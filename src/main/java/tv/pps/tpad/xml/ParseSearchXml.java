/*
 * Parses a search-results XML stream with a pull parser into two lists of MovieData: regular
 * sub/Thirdsub entries and user-generated Channel entries. It stores them in the application
 * extras under "channelKey" as a map keyed 1 and 2. Start tags fill a fresh MovieData from
 * attributes, while bl, wl, plat_bl, plat_wl and the vopt attribute are held in locals. The
 * matching end tag then applies region, VIP and platform filters to decide whether the item is
 * kept, and the lists reach the extras only when the closing subs tag is seen.
 */
package tv.pps.tpad.xml;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;

/**
 * 解析搜索页面xml
 */
@SuppressLint("UseSparseArrays")
public class ParseSearchXml {
	
	/**
	 * Needs a non-null stream and a stored IP, read from "IP" with "TEMP_IP" as fallback. Without
	 * both it returns false at once, after closing a given stream; otherwise the finally block
	 * always closes it.
	 */
	public boolean parsexml(InputStream inputStream) {

		boolean flag = false;
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance();
		String myip = sharedPreferencesHelper.getStringValue("IP");
		if(myip == null){
			myip = sharedPreferencesHelper.getStringValue("TEMP_IP");
		}
			
		// Closes the stream here because the main branch, whose finally block normally closes it,
		// is skipped when no IP is stored.
		if (myip == null && inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (inputStream != null && myip != null) {

			// These locals carry state between parser events: movieData is the item being built,
			// and the filter strings collected from child elements apply to it when its end tag
			// arrives.
			Map<Integer, List<MovieData>> map = null;
			List<MovieData> channelList = null;
			List<MovieData> ugcList = null;
			MovieData movieData = null;
			String blacklistString = null;
			String whitelistString = null;
			String plat_bl = null;
			String plat_wl = null;
			String vipLimitString = null;
			String isUGC = null;

			HashMap<String, Object> tempMap = null;
			XmlPullParser parser = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);// 打开命名空间
				parser = factory.newPullParser();
				parser.setInput(inputStream, "utf-8");
				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// Containers are created on START_DOCUMENT, which the pull parser reports
						// first, so later events can rely on them being non-null.
						tempMap = PPStvApp.getInstance().getExtras();
						channelList = new ArrayList<MovieData>();
						ugcList = new ArrayList<MovieData>();
						map = new HashMap<Integer, List<MovieData>>();
						break;
					case XmlPullParser.START_TAG:
						if ("sub".equals(parser.getName()) || "Thirdsub".equals(parser.getName())) {
							movieData = new MovieData();
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equals("id")) {
									movieData.setMovieDataId(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("name")) {
									movieData.setMovieDataName(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("vm")) {
									movieData.setMovieDataVm(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("img")) {
									movieData.setMovieDataSmallImageUrl(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("tp")) {
									movieData.setMovieDataStyle(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("on")) {
									movieData.setMovieDataOn(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("tm")) {
									movieData.setMovieDataTm(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("lt")) {
									movieData.setMovieDataLt(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("nt")) {
									movieData.setMovieDataNt(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("p")) {
									movieData.setMovieDataPage(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("multi")) {
									movieData.setMovieDataState(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("sc")) {
									movieData.setMovieDataSize(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("vopt")) {
									// vopt is kept outside movieData and is never reset at end
									// tags, so a sub without vopt is filtered by the value left
									// from an earlier sub.
									vipLimitString = parser.getAttributeValue(i);
								}  else if (parser.getAttributeName(i).equals("vip")) {
									// Only the exact value "1" marks VIP; any other value,
									// including empty, sets false.
									String isVip = parser.getAttributeValue(i);
									if(isVip != null && isVip.equals("1")){
										movieData.setMovieIsVip(true);
									}else{
										movieData.setMovieIsVip(false);
									}
								} 
							}
						} else if ("bl".equals(parser.getName())) {
							// nextText reads the element's text and leaves the parser on its end
							// tag; the value then applies to the enclosing sub or Channel when
							// that closes.
							blacklistString = parser.nextText();
						} else if ("wl".equals(parser.getName())) {
							whitelistString = parser.nextText();
						} else if("plat_wl".equals(parser.getName())){
							// Platform lists are not cleared at end tags, so once set they keep
							// filtering every later sub in the document.
							plat_wl = parser.nextText();
						} else if ("plat_bl".equals(parser.getName())) {
							plat_bl = parser.nextText();
						} else if ("Channel".equals(parser.getName())) {
							movieData = new MovieData();
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equals("id")) { 
									movieData.setMovieDataId(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("img")) {
									movieData.setMovieDataSmallImageUrl(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("name")) {
									movieData.setMovieDataName(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("ct")) {
									String string = parser.getAttributeValue(i);
									// ct is scaled by 1000: "90" gives 90000. When ct is absent or
									// StringUtils.isNumeric rejects it, 99000 is used. Values above
									// 2147483 overflow int, and digits beyond int range make
									// parseInt throw, failing the whole parse.
									int size = 99000;
									if (string != null && StringUtils.isNumeric(string)) {
										size = Integer.parseInt(string) * 1000;
									}
									movieData.setMovieDataTotalTimes(size);
								} else if (parser.getAttributeName(i).equals("url_key")) {
									movieData.setMovieDataUrlKey(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("view")) {
									movieData.setMovieDataView(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("tm")) {
									movieData.setMovieDataTm(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("vid")) {
									movieData.setMovieDataDp(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("isUGC")) {
									// isUGC is both stored on the item and kept locally for the
									// keep decision at the Channel end tag, where it is reset.
									isUGC = parser.getAttributeValue(i);
									movieData.setMovieDataIsUgc(isUGC);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("sub".equals(parser.getName()) || "Thirdsub".equals(parser.getName())) {//屏蔽地域的pps普通影片,根据是否vip过滤不同版本视频
							// A sub is kept only if the IP passes the region lists, the vopt value
							// passes the VIP check and the platform lists pass; either way the
							// region lists are cleared so they do not leak into the next item.
							if (OtherUtils.isLegitimateData(blacklistString, whitelistString, myip) && OtherUtils.isVipLimitData(vipLimitString) 
									&& OtherUtils.isPlatLegitimateData(plat_bl, plat_wl)) {
								channelList.add(movieData);
							}
							blacklistString = null;
							whitelistString = null;
						} else if ("Channel".equals(parser.getName())) {
							// Channels skip the VIP and platform checks; they need the region
							// check and isUGC exactly "1", so a Channel without isUGC is dropped.
							if (OtherUtils.isLegitimateData(blacklistString, whitelistString, myip) && isUGC != null && isUGC.equals("1")) {						
								ugcList.add(movieData);
							}
							blacklistString = null;
							whitelistString = null;
							isUGC = null;
						} else if ("subs".equals(parser.getName())) {
							// Key 1 holds the regular entries and key 2 the UGC entries; without a
							// closing subs tag nothing is stored, yet the method still returns
							// true.
							map.put(1, channelList);
							map.put(2, ugcList);
							tempMap.put("channelKey", map);
						}
						break;
					}
					eventType = parser.next();
				}
				// Set only after the loop reaches END_DOCUMENT; any exception during parsing skips
				// it and returns false.
				flag = true;
				Log.d("listlogic", "解析搜索页面成功");
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			} finally{
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(flag == false){
				Log.i("listlogic", "解析搜索页面失败");
			}
		}
		return flag;
	}

}
