/*
 * Parses the UGC list XML into a list of MovieData and puts it into the shared extras map under
 * "channelKey" when the subs element closes. The IP comes from preferences, falling back to
 * TEMP_IP. Without an IP, the stream is closed and false is returned. The subs tag's uppercase TM
 * attribute is saved under the caller's key, and each ugc_sub tag builds one MovieData from its
 * attributes. A MovieData is kept only when the bl and wl text read before its end tag pass
 * isLegitimateData with the IP. Any exception returns false, and the stream is closed after a
 * parse.
 */
package tv.pps.tpad.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.utils.OtherUtils;

public class ParseUgcXml {

	/**
	 * The application-wide extras map where the parsed list is published for other code.
	 */
	private HashMap<String, Object> map;
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();

	public ParseUgcXml() {
		map = PPStvApp.getInstance().getExtras();
	}

	/**
	 * 解析Ugc的XML，结果存入临时空间
	 * 
	 * @return 解析成功为true
	 */
	public boolean parsexml(InputStream inputStream, String tm) {
		// 取IP
		String ip = spHelper.getStringValue("IP");
		if (ip == null) {
			ip = spHelper.getStringValue("TEMP_IP");
		}
		// With no IP the stream is closed here, and the following check then skips parsing, so the
		// method returns false.
		if (ip == null && inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (inputStream != null && ip != null) {
			String tm_value = null;
			String bl = null;
			String wl = null;
			MovieData movieData = null;
			// Created at START_DOCUMENT, which is always the first event, so it exists before any
			// ugc_sub end tag.
			List<MovieData> movieDatas = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(inputStream, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT: {
						movieDatas = new ArrayList<MovieData>();
						break;
					}
					case XmlPullParser.START_TAG: {
						// 取节点名
						if ("subs".equals(parser.getName())) {
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								// 取TM属性
								if (parser.getAttributeName(i).equals("TM")) {
									tm_value = parser.getAttributeValue(i);
									// 保存TM值
									if (tm_value != null && !tm_value.equals("")) {
										spHelper.putLongValue(tm, Long.parseLong(tm_value));
									}
								}
							}
							// A missing or empty TM stores 0 under the caller's key.
							if (tm_value == null || tm_value.equals("")) {
								spHelper.putLongValue(tm, 0);
							}
						} else if ("ugc_sub".equals(parser.getName())) {
							// Each ugc_sub start tag starts a new MovieData, which the matching
							// end tag either keeps or drops.
							movieData = new MovieData();
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								// 取id属性
								if (parser.getAttributeName(i).equals("id")) {
									movieData.setMovieDataId(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("name")) {
									movieData.setMovieDataName(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("vm")) {
									movieData.setMovieDataVm(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("img")) {
									movieData.setMovieDataSmallImageUrl(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("lt")) {
									movieData.setMovieDataLt(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("nt")) {
									movieData.setMovieDataNt(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("sc")) {
									movieData.setMovieDataSc(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("sc_new")) {
									movieData.setMovieDataScNew(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("view")) {
									movieData.setMovieDataView(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("tm")) {
									movieData.setMovieDataTm(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("p")) {
									movieData.setMovieDataPage(parser.getAttributeValue(i));
								}
							}
						} else if ("bl".equals(parser.getName())) {
							// nextText reads the text and leaves the parser on the closing tag, so
							// no END_TAG case is needed for bl or wl.
							bl = parser.nextText();
						} else if ("wl".equals(parser.getName())) {
							wl = parser.nextText();
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						if ("ugc_sub".equals(parser.getName())) {
							// The only filter for this list is bl, wl and the IP; no vopt or isUGC
							// checks apply.
							if (OtherUtils.isLegitimateData(bl, wl, ip)) {
								movieDatas.add(movieData);
							}
							// Reset so that a following ugc_sub without bl or wl is not judged by
							// this one's values.
							bl = null;
							wl = null;
						} else if ("subs".equals(parser.getName())) {
							// Published only when subs closes; without that end tag the list is
							// never stored, even though true is returned.
							map.put("channelKey", movieDatas);
						}
						break;
					}
					}
					eventType = parser.next();
				}
				Log.d("listlogic", "解析UGC页面成功");
				// The stream is closed in finally after this return.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("listlogic", "解析UGC页面失败");
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
