/*
 * Parses the recommended-apps XML into a RecommendAppList, keeping only the apps to offer on this
 * device. Each app element's attributes fill an AppInfo. At the app's end tag, it is kept only if
 * its package is not installed, its priority is "1", the user's IP city is known and passes the
 * area limit, and the app channel is non-empty, not one of two excluded values and passes the
 * channel limit. The device must also be a pad. The kept apps are attached when the apps element
 * closes, and the two static helpers interpret the limit-type codes 0, 1 and 2.
 */
package tv.pps.tpad.parser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.RecommendAppList;
import tv.pps.tpad.model.RecommendAppList.AppInfo;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.util.ApkUtils;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.StringUtils;

/***
 * 首页软件推荐页面xml 页面解析
 */
public class RecommendAppParser {
	/**
	 * Returns the list even when no app survives filtering. Returns null when the stream is null
	 * or parsing throws.
	 */
	public static RecommendAppList parseRecommendApps(Context context, InputStream in) {
		RecommendAppList apps = null;
		List<AppInfo> appList = new ArrayList<RecommendAppList.AppInfo>();
		AppInfo appInfo = null;
		if (in != null) {

			try {
				//实例化一个xmlPullParser工厂
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xmlPullParser = factory.newPullParser();
				xmlPullParser.setInput(in, "utf-8");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							// The list is created at the start event because each AppInfo is an
							// inner instance that needs an enclosing RecommendAppList.
							apps = new RecommendAppList();
							break;
						case XmlPullParser.START_TAG:
							String name = xmlPullParser.getName();
							if (name.equals("apps")) {
								for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
									if (xmlPullParser.getAttributeName(i).equals("tm")) {
										apps.setTm(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals("pop_up_rate")) {
										apps.setPopUpRate(xmlPullParser.getAttributeValue(i));
									}
								}
							} else if (name.equals("app")) {
								// apps.new binds the new AppInfo to the current list object.
								appInfo = apps.new AppInfo();
								for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
									if (xmlPullParser.getAttributeName(i).equals("app_name")) {
										appInfo.setAppName(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals(
											"install_name")) {
										appInfo.setInstallName(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals("app_url")) {
										appInfo.setAppUrl(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals(
											"area_limit_type")) {
										appInfo.setAreaLimitType(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals("area_limit")) {
										appInfo.setAreaLimit(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals(
											"channel_limit_type")) {
										appInfo.setChannelLimitType(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals(
											"channel_limit")) {
										appInfo.setChannelLimit(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals("priority")) {
										appInfo.setPriority(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals("img_url")) {
										appInfo.setImgUrl(xmlPullParser.getAttributeValue(i));
									} else if (xmlPullParser.getAttributeName(i).equals("md5")) {
										appInfo.setMd5(xmlPullParser.getAttributeValue(i));
									}else if (xmlPullParser.getAttributeName(i).equals("is_recommend")) {
										appInfo.setRecommend(xmlPullParser.getAttributeValue(i));
									}else if (xmlPullParser.getAttributeName(i).equals("recommend_text")) {
										appInfo.setRecommendText(xmlPullParser.getAttributeValue(i));
									}else if (xmlPullParser.getAttributeName(i).equals("status")) {
										appInfo.setStatus(xmlPullParser.getAttributeValue(i));
									}
								}
							}
							break;
						case XmlPullParser.END_TAG:
							String name1 = xmlPullParser.getName();
							if (name1.equals("app")) {
								// Priority is checked for emptiness before equals, so equals is
								// never called on a null priority.
								if (!ApkUtils.isPackageInstalled(
										context, appInfo.getInstallName())
										&& !TextUtils.isEmpty(appInfo.getPriority())
										&& appInfo.getPriority().equals("1")) {

									String userIpRegion = StatReporter
											.getInstance().getIpCity();
									// An unknown IP city excludes every app, because area matching
									// needs a region to search for.
									if (!TextUtils.isEmpty(userIpRegion)) {
										if (matchesAreaLimit(userIpRegion,
												appInfo.getAreaLimitType(),
												appInfo.getAreaLimit())) {
											String channel = PPStvApp.getInstance().getAppChannel();
											if (!TextUtils.isEmpty(channel)) {
												if(!channel.equals("google")&&!channel.equals("0007")){
													if(matchesChannelLimit(channel, appInfo.getChannelLimitType(), appInfo.getChannelLimit())){
		        										if(DeviceUtils.isPadDevice()){
		        											appList.add(appInfo);
		        										}
													}
												}
											}

										}

									}

								}
							} else if (name1.equals("apps")) {
								// The filtered list is attached only at this end tag. If the apps
								// element never closes, no app list is set here.
								apps.setAppList(appList);
							}
							break;
					}
					eventType = xmlPullParser.next();
				}
				return apps;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			PpsLog.info("ParseRecommendAppXml", "解析首页软件推荐页面失败");
		}
		return null;
	}

	// 0-全国,1-反选,2-正选
	public static boolean matchesAreaLimit(String userIpRegion, String limitType,
			String setLimitArea) {
		if (limitType == null) {
			return false;
		}
		if (limitType.equals("0")) { // 0-全国
			return true;
		} else if (limitType.equals("1")) { // 1-反选
			if (setLimitArea == null || setLimitArea.equals("")) {
				return true;
			} else if (setLimitArea.contains(userIpRegion)) {
				return false;
			} else {
				return true;
			}
		} else if (limitType.equals("2")) { // 2-正选
			if (setLimitArea == null || setLimitArea.equals("")) {
				return true;
			} else if (setLimitArea.contains(userIpRegion)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// 0-全渠道 1-反选,
	// 2-正选
	public static boolean matchesChannelLimit(String userIpRegion,
			String limitType, String channelLimit) {
		// Same rules as matchesAreaLimit, except that types 1 and 2 match whole comma-separated
		// entries only. parseRecommendApps passes the app channel as the first
		// argument.
		if (limitType == null) {
			// A null type fails here, and any type other than 0, 1 or 2 fails at the final return.
			return false;
		}
		if (limitType.equals("0")) { // 0-全渠道
			return true;
		} else if (limitType.equals("1")) { // 1-反选
			if (channelLimit == null || channelLimit.equals("")) {
				return true;
			} else if (StringUtils.containsEntry(channelLimit, userIpRegion)) {
				return false;
			} else {
				return true;
			}
		} else if (limitType.equals("2")) { // 2-正选
			if (channelLimit == null || channelLimit.equals("")) {
				return true;
			} else if (StringUtils.containsEntry(channelLimit, userIpRegion)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
