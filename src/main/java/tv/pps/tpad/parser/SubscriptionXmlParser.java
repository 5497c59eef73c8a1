/*
 * Parses a user's subscription XML (UTF-8) into ChannelItem objects, one per ugc_sub element. Only
 * the channels that AppHelper.isChannelAllowed accepts are kept, judged on the bl and wl text read
 * with each one and the stored client IP. The TM attribute of subs is saved as a long under the
 * preference key the caller passes, and 0 is saved when TM is absent or empty. The filtered list
 * goes into the extras map under channelKey.
 */
package tv.pps.tpad.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.util.AppHelper;

/**
 * 解析用户订阅列表(包括订阅video和订阅channel)
 * 
 */
public class SubscriptionXmlParser {
	private SettingsPrefs storage = SettingsPrefs.getInstance();
	private HashMap<String, Object> dataMap = PPStvApp.getInstance().getExtras();

	/**
	 * 
	 * @param inputStream
	 *            解析xml数据流
	 * @param time
	 *            在SettingsPrefs中存储TM时间所用的键
	 * @return 解析是否完成
	 */

	public boolean parseSubscriptions(InputStream inputStream, String time) {
		// The client address prefers "IP" and falls back to "TEMP_IP". When both are null the
		// stream is closed without being parsed, and false is returned.
		String _ip = storage.getString("IP");
		
		//临时ip
		if(_ip == null){
			_ip = storage.getString("TEMP_IP");
		}
		
		if (inputStream != null && _ip != null) {
			try {
				// 获取一个XmlPullParserFactory
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				// 开启命名空间支持
				pullParserFactory.setNamespaceAware(true);
				// 获取XmlPullParser的实例
				XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
				// 获取pad权限,bl,wl
				String blnodes = null, wlnodes = null;
				// 设置输入数据源
				xmlPullParser.setInput(inputStream, "utf-8");

				List<ChannelItem> channelList = null;
				// 取得第一个事件类型
				int eventType = xmlPullParser.getEventType();
				ChannelItem channel = null;
				// Declared outside the loop, so if several subs elements occur, a later one
				// without TM still sees the earlier value and skips the zero write.
				String tm = null;
				// 开始解析,直到文档的末尾
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// The first event reported is START_DOCUMENT, so the list exists before
						// any tag is handled.
						channelList = new ArrayList<ChannelItem>();
						break;
					case XmlPullParser.START_TAG:
						// 订阅用户节点
						if ("subs".equals(xmlPullParser.getName())) {
							int attrcount = xmlPullParser.getAttributeCount();
							for (int i = 0; i < attrcount; i++) {
								if (xmlPullParser.getAttributeName(i).equals("TM")) {
									// 存储服务端返回的时间
									tm = xmlPullParser.getAttributeValue(i);
									// A non-numeric TM throws here, which aborts the parse and
									// returns false; values already stored stay stored.
									if (!tm.equals(""))
										storage.setLong(time, Long.parseLong(tm));
								}
							}
							// 防止服务器未传tm时的异常处理
							if (tm == null || tm.equals("")) {
								// A subs with no TM, or TM="", stores 0L; TM="123" stores 123L.
								storage.setLong(time, 0L);
							}
						} else if ("ugc_sub".equals(xmlPullParser.getName())) {
							// 实例化一个channel
							channel = new ChannelItem();
							// 循环赋值
							int attrcount = xmlPullParser.getAttributeCount();
							for (int i = 0; i < attrcount; i++) {
								if (xmlPullParser.getAttributeName(i).equals("id")) {
									// 频道ID
									channel.setId(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("name")) {
									// 频道名称
									channel.setName(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("vm")) {
									// The vm attribute is stored in the point field, the same
									// field UserChannelJsonParser fills from channel_point.
									channel.setPoint(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("img")) {
									// 频道头像
									channel.setImg(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("lt")) {
									// 频道视频最新更新时间
									channel.setLt(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("nt")) {
									// 频道下节目名称
									channel.setNt(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("sc")) {
									// 订阅数
									channel.setSc(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("sc_new")) {
									// 新增订阅标签
									channel.setScNew(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("view")) {
									// 播放量
									channel.setView(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("tm")) {
									// This lowercase tm is per channel and unrelated to the
									// uppercase TM on subs.
									channel.setTm(xmlPullParser.getAttributeValue(i));
								} else if (xmlPullParser.getAttributeName(i).equals("p")) {
									// pps跳转标记
									channel.setP(xmlPullParser.getAttributeValue(i));
								}
							}
						} else if ("bl".equals(xmlPullParser.getName())) {
							// nextText consumes the element's text and its end tag, so the switch
							// never sees END_TAG for bl or wl.
							blnodes = xmlPullParser.nextText();
						} else if ("wl".equals(xmlPullParser.getName())) {
							wlnodes = xmlPullParser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						if ("ugc_sub".equals(xmlPullParser.getName())) {
							// Decided at the close of ugc_sub, so any bl and wl that appear before
							// this close have been read. channel is the item built at the matching
							// start tag.
							boolean isallow = AppHelper.isChannelAllowed(blnodes, wlnodes, _ip);
							if (isallow) {
								channelList.add(channel);
							}
							blnodes = null;
							wlnodes = null;
						}
						if ("subs".equals(xmlPullParser.getName())) {
							// The list is published only when subs closes; a document without subs
							// still returns true but stores nothing. UserChannelJsonParser writes the
							// same key.
							dataMap.put("channelKey", channelList);
						}
						break;
					}
					// 进入下一个元素并触发相应事件
					eventType = xmlPullParser.next();
				}

				PpsLog.debug("listlogic", "解析UGC页面成功");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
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
		PpsLog.info("listlogic", "解析UGC页面失败");
		return false;	
	}
}
