/*
 * Parses a refresh of the UGC details XML into a new Details object and returns it directly
 * instead of storing it in the shared extras. The IP comes from shared preferences, with TEMP_IP
 * as the fallback. Without both an IP and a stream, nothing is parsed and null is returned. The
 * Sub tag's tm attribute is saved under the caller's key, and each Channel tag builds an Episode.
 * At the Channel end tag, the bl and wl text, the IP, vopt and isUGC decide whether that episode
 * joins the play list. Any exception during parsing returns null, and a non-null stream is closed
 * on every path.
 */
package tv.pps.tpad.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;

public class ParseUgcDetailsRefreshXml {
	/**
	 * Shared-preferences singleton, used both to read the IP and to write the tm value under the
	 * caller's key.
	 */
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();

	/**
	 * 解析Ugc详情列表刷新的XML，结果不存入临时空间，直接返回
	 * 
	 * @param inputStream XML输入流
	 * @param tm 保存TM值所用的键
	 * @return 解析出的详情，失败时为null
	 */
	public Details parsexml(InputStream inputStream, String tm) {
		// 取IP
		String ip = spHelper.getStringValue("IP");
		// TEMP_IP is only consulted when no IP is stored; if both are null the parse is skipped.
		if (ip == null) {
			ip = spHelper.getStringValue("TEMP_IP");
		}
		Details details = null;
		if (inputStream != null && ip != null) {
			// Per-Channel state: episode, bl, wl, vopt and isUGC carry one Channel's data from its
			// start tag to its end tag.
			Episode episode = null;
			String tm_value = null;
			String bl = null;
			String wl = null;
			String vopt = null;
			// xml中的"isUGC"对应Episode类中的episodeIsUgc字段
			String isUGC = null;
			// Set at START_DOCUMENT to the Details' play-episode list; kept episodes are added to
			// it.
			List<Episode> episodes = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(inputStream, "utf-8");
				// A fresh parser reports START_DOCUMENT first, so the first pass of the loop
				// always creates details before any tag is seen.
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
									// A non-numeric tm throws here and fails the whole parse, so
									// the method returns null. A missing or empty tm gets the
									// fallback below.
									tm_value = parser.getAttributeValue(i);
									// 保存TM值
									if (!TextUtils.isEmpty(tm_value))
										spHelper.putLongValue(tm, Long.parseLong(tm_value));
								}
							}
							// Also covers a Sub tag with no tm attribute at all, which leaves
							// tm_value null and stores 0 under the key.
							if (tm_value == null || tm_value.equals("")) {
								spHelper.putLongValue(tm, 0);
							}
						} else if ("Channel".equals(parser.getName())) {
							// Each Channel start tag replaces the previous Episode; the attributes
							// below fill it, and vopt and isUGC are also kept in locals for the
							// end-tag check.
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
										// A numeric ct is multiplied by 1000, e.g. "90" becomes
										// 90000; an empty or non-numeric ct leaves the total time
										// unset.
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
									// The vid attribute is stored through setEpisodeDp.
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
									// fsize is only kept when it is non-empty and numeric
									// according to StringUtils.
									if (!TextUtils.isEmpty(fsize) && StringUtils.isNumeric(fsize)) {
										episode.setEpisodeFSize(fsize);
									}
								}
							}
						} else if ("bl".equals(parser.getName())) {
							// nextText returns the element's text and leaves the parser on its end
							// tag, so bl and wl never reach the END_TAG branch.
							bl = parser.nextText();
						} else if ("wl".equals(parser.getName())) {
							wl = parser.nextText();
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						if ("Channel".equals(parser.getName())) {
							// All three checks must pass: bl, wl and IP via isLegitimateData, then
							// vopt via isVipLimitData, then isUGC exactly "1".
							if (OtherUtils.isLegitimateData(bl, wl, ip)) {
								if(OtherUtils.isVipLimitData(vopt)){
									if (isUGC != null && isUGC.equals("1")) {
										episodes.add(episode);
									}
								}
							}
							// Reset so the next Channel cannot inherit bl, wl, isUGC or vopt from
							// this one when it lacks them.
							bl = null;
							wl = null;
							isUGC = null;
							vopt = null;
						}
						break;
					}
					}
					eventType = parser.next();
				}
				Log.d("listlogic", "解析UGC详情成功");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("listlogic", "解析UGC详情失败");
				// On failure the partly filled details is dropped; the finally block still closes
				// the stream.
				return null;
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
		return details;
	}
}
