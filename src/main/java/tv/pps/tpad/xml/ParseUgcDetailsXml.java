/*
 * Parses the UGC details page XML into a Details object and puts it into the application's shared
 * extras map under "leftDetailsKey". The parsing works like the refresh parser: Sub saves tm under
 * the caller's key, and Channel tags build Episodes. Each Episode is kept only when bl, wl and the
 * IP pass isLegitimateData, vopt passes isVipLimitData, and isUGC is "1". The result is stored
 * when the Channels end tag is reached, and true means the whole document parsed without an
 * exception. A missing IP or stream, or any exception, returns false, and a non-null stream is
 * always closed.
 */
package tv.pps.tpad.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;

/**
 * ugc详情页
 */
public class ParseUgcDetailsXml {

	/**
	 * The application-wide extras map from PPStvApp, fetched once in the constructor; other code
	 * reads the parsed result from it.
	 */
	private HashMap<String, Object> map;
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();

	public ParseUgcDetailsXml() {
		map = PPStvApp.getInstance().getExtras();
	}

	/**
	 * 解析Ugc详情页的XML，结果存入临时空间
	 * 
	 * @param inputStream XML输入流
	 * @param tm 保存TM值所用的键
	 * @return 解析成功为true
	 */
	public boolean parsexml(InputStream inputStream, String tm) {
		// 取IP
		String ip = spHelper.getStringValue("IP");
		// Falls back to TEMP_IP only when IP is absent; with neither, no parse happens and false
		// is returned.
		if (ip == null) {
			ip = spHelper.getStringValue("TEMP_IP");
		}
		Details details = null;
		if (inputStream != null && ip != null) {
			Episode episode = null;
			String tm_value = null;
			String bl = null;
			String wl = null;
			String vopt = null;
			// xml中的"isUGC"对应Episode类中的episodeIsUgc字段
			String isUGC = null;
			// Points at the Details' play-episode list once START_DOCUMENT has run; kept Channels
			// are appended to it.
			List<Episode> episodes = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(inputStream, "utf-8");
				// The first event is START_DOCUMENT, so details exists before any tag is handled.
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT: {
						details = new Details();
						/**
						 * 详情状态为30，综艺标志为1
						 */
						details.setDetailsState("30");
						details.setDetailsIsVariety("1");
						episodes = details.getDetailsPlayEpisodeList();
						break;
					}
					case XmlPullParser.START_TAG: // 判断起始节点是否为list的tag，item的tag
					{
						// 获取节点name关键字
						if ("Sub".equals(parser.getName())) {
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								// 取tm属性
								if (parser.getAttributeName(i).equals("tm")) {
									// A non-numeric tm throws here and the method returns false.
									// A missing or empty tm writes 0 below.
									tm_value = parser.getAttributeValue(i);
									// 保存TM值
									if (!TextUtils.isEmpty(tm_value))
										spHelper.putLongValue(tm, Long.parseLong(tm_value));
								}
							}
							// A Sub tag without a tm attribute, or with an empty one, stores 0
							// under the key.
							if (tm_value == null || tm_value.equals("")) {
								spHelper.putLongValue(tm, 0);
							}
						} else if ("Channel".equals(parser.getName())) {
							// A new Episode for each Channel; vopt and isUGC are also held in
							// locals until the Channel closes.
							episode = new Episode();
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								// 取id属性
								if (parser.getAttributeName(i).equals("id")) {
									episode.setEpisodeId(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("img")) {
									episode.setEpisodeImageUrl(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("name")) {
									episode.setEpisodeName(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("ct")) {
									String ct = parser.getAttributeValue(i);
									if (ct != null && !ct.equals("") && StringUtils.isNumeric(ct)) {
										// A numeric ct is multiplied by 1000, e.g. "45" gives
										// 45000; anything else leaves the total time unset.
										int len = Integer.parseInt(ct) * 1000;
										episode.setEpisodeTotalTimes(len);
									}
								} else if (parser.getAttributeName(i).equals("url_key")) {
									episode.setEpisodeUrlKey(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("view")) {
									episode.setEpisodeView(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("tm")) {
									episode.setEpisodeTm(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("vid")) {
									// The vid attribute goes into setEpisodeDp.
									episode.setEpisodeDp(parser.getAttributeValue(i));
								} else if (parser.getAttributeName(i).equals("vopt")) {
									vopt = parser.getAttributeValue(i);
								}else if (parser.getAttributeName(i).equals("isUGC")) {
									isUGC = parser.getAttributeValue(i);
									episode.setEpisodeIsUgc(isUGC);
								}
								/**
								 * 文件大小属性
								 */
								else if (parser.getAttributeName(i).equals("fsize")) {
									String fsize = parser.getAttributeValue(i);
									if (!TextUtils.isEmpty(fsize) && StringUtils.isNumeric(fsize)) {
										episode.setEpisodeFSize(fsize);
									}
								}
							}
						} else if ("bl".equals(parser.getName())) {
							// nextText consumes the text and stops on the bl or wl end tag, so
							// those end tags are never seen by the switch.
							bl = parser.nextText();
						} else if ("wl".equals(parser.getName())) {
							wl = parser.nextText();
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						if ("Channel".equals(parser.getName())) {
							// Episodes are added only if all three checks pass, in this order: bl,
							// wl and IP; then vopt; then isUGC equal to "1".
							if (OtherUtils.isLegitimateData(bl, wl, ip)) {
								if(OtherUtils.isVipLimitData(vopt)){
									if (isUGC != null && isUGC.equals("1")) {
										episodes.add(episode);
									}
								}
							}
							// Cleared after every Channel so that values do not leak into the next
							// Channel.
							bl = null;
							wl = null;
							isUGC = null;
							vopt = null;
						} else if ("Channels".equals(parser.getName())) {
							// The Details is stored only when Channels closes; a document without
							// that end tag still returns true but stores nothing.
							map.put("leftDetailsKey", details);
						}
						break;
					}
					}
					eventType = parser.next();
				}
				Log.d("listlogic", "解析UGC详情成功");
				// The finally block closes the stream after this return.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// Falls through to return false; anything already put into the map stays there.
				Log.i("listlogic", "解析UGC详情失败");
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
