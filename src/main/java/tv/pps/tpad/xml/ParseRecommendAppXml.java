/*
 * Parses the recommended-apps XML into a RecommendApp holding its tm, pop_up_rate and the list of
 * apps that pass the display filters. The RecommendApp is created at the start of the document,
 * each app tag builds one App from its attributes, and the closing app tag runs the install,
 * status, area, channel and device checks before adding it to a local list. That list is attached
 * to the RecommendApp only when the apps tag closes. checkArea and checkChannel share one
 * three-mode rule: "0" shows everywhere, "1" is a blacklist, "2" is a whitelist, and any other
 * value hides the app.
 */
package tv.pps.tpad.xml;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.RecommendApp;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.utils.ApkHelper;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.StringUtils;

public class ParseRecommendAppXml {

    public static final String TAG = "ParseRecommendAppXml";

    /**
     * 解析首页软件推荐页面xml
     */
    public static RecommendApp parseXml(Context context, InputStream in) {
        XmlPullParser xmlPullParser;
        RecommendApp recommendApp = null;
        RecommendApp.App app = null;
        ArrayList<RecommendApp.App> apps = new ArrayList<RecommendApp.App>();
        // A null stream returns null at once; past this point the stream is closed in finally
        // whatever happens.
        if (null == in) {
            return recommendApp;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(in, "utf-8");

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // START_DOCUMENT is the first event the loop sees, so recommendApp exists
                    // before any apps or app tag is handled.
                    recommendApp = new RecommendApp();
                    break;
                case XmlPullParser.START_TAG:
                    if ("apps".equals(xmlPullParser.getName())) {
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            // tm and pop_up_rate are kept as raw strings with no parsing or
                            // checks.
                            if (xmlPullParser.getAttributeName(i).equals("tm")) {
                                recommendApp.setTm(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("pop_up_rate")) {
                                recommendApp.setPop_up_rate(xmlPullParser
                                        .getAttributeValue(i));
                            }
                        }

                    } else if ("app".equals(xmlPullParser.getName())) {
                        // App is an inner class, so each one is created through the enclosing
                        // recommendApp.
                        app = recommendApp.new App();
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            if (xmlPullParser.getAttributeName(i)
                                    .equals("app_name")) {
                                app.setApp_name(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("install_name")) {
                                app.setInstall_name(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("app_url")) {
                                app.setApp_url(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("area_limit_type")) {
                                app.setArea_limit_type(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("area_limit")) {
                                app.setArea_limit(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("channel_limit_type")) {
                                app.setChannel_limit_type(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("channel_limit")) {
                                app.setChannel_limit(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("priority")) {
                                app.setPriority(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("img_url")) {
                                app.setImg_url(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("md5")) {
                                app.setMd5(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("is_recommend")) {
                                app.setIs_recommend(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("recommend_text")) {
                                app.setRecommend_text(xmlPullParser
                                        .getAttributeValue(i));
                            } else if (xmlPullParser.getAttributeName(i)
                                    .equals("status")) {
                                app.setStatus(xmlPullParser.getAttributeValue(i));
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // An app is kept only if it is not installed, has status "1", has a non-empty
                    // IP city that passes checkArea, has a non-empty partner other than "google"
                    // that passes checkChannel, and DeviceUtils.isSupported() is true.
                    if ("app".equals(xmlPullParser.getName())) {
                    	// 如果没有安装
                        if (!ApkHelper.isInstalled(context, app.getInstall_name())) {
                        	// 如果状态可用
                        	if (!TextUtils.isEmpty(app.getStatus()) && app.getStatus().equals("1")) {
                    			// 如果在该地区显示
                        		String ip = MessageToService.getInstance().getIpCity();
                        		// The IP city is compared with area_limit by checkArea; an empty
                        		// city drops the app before that check.
                        		if (!TextUtils.isEmpty(ip) && checkArea(ip, app.getArea_limit_type(), app.getArea_limit())) {
                        			// 如果在这个渠道显示
                        			String parnter = PPStvApp.getInstance().getAppChannel();
                        			if (!TextUtils.isEmpty(parnter) && !parnter.equals("google") && checkChannel(parnter, app.getChannel_limit_type(), app.getChannel_limit())) {
                        				// 如果是4.0以上系统
		                        		if (DeviceUtils.isSupported()) {
		                    				// Apps failing any check are dropped silently and
		                    				// never reach the returned object.
		                    				apps.add(app);
		                        		}
                        			}
                        		} 
                        	}
                        }
                    } else if ("apps".equals(xmlPullParser.getName())) {
                    	// Without a closing apps tag the filtered list is never attached, while
                    	// the RecommendApp with its tm and pop_up_rate is still returned.
                    	recommendApp.setApp(apps);
                    }
                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the caller gets null rather than a partly filled object.
            recommendApp = null;
            Log.i(TAG, "解析首页软件推荐页面失败");
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A RecommendApp is returned even when no app passed the filters; the attached list is
        // then empty.
        return recommendApp;
    }

    /**
     * 检查是否在本地区可显示
     */
    public static boolean checkArea(String ip, String areaLimitType, String areaLimit) {
    	// A missing limit type hides the app.
    	if (null == areaLimitType) {
    		return false;
    	} 
    	if (areaLimitType.equals("0")) {
    		return true;
    	} 
    	// Both modes test with String.contains, so any substring matches: with area_limit "A,B"
    	// and ip "A", mode "1" returns false and mode "2" true; with ip "C" the results swap. A
    	// null or empty area_limit shows the app in both modes.
    	if (areaLimitType.equals("1")) {
			// 黑名单模式
	    	if (null != areaLimit && !areaLimit.equals("") && areaLimit.contains(ip)) {
	    		return false;
	    	}
    	} else if (areaLimitType.equals("2")) {
			// 白名单模式
	    	if (null != areaLimit && !areaLimit.equals("") && !areaLimit.contains(ip)) {
	    		return false;
	    	}
    	} else {
    		return false;
    	}
    	return true;
    }
    
    /**
     * 检查该渠道是否可显示
     */
    public static boolean checkChannel(String parnter, String channelLimitType, String channelLimit) {
    	// Same three modes as checkArea, but membership is decided by StringUtils.containsEntry
    	// instead of a substring test; a null or empty channel_limit shows the app in modes "1"
    	// and "2", and an unknown mode hides it.
    	if (null == channelLimitType) {
    		return false;
    	}
    	if (channelLimitType.equals("0")) {
    		return true;
    	}
    	if (channelLimitType.equals("1")) {
    		// 黑名单模式
	    	if (null != channelLimit && !channelLimit.equals("") && StringUtils.containsEntry(channelLimit, parnter)) {
	    		return false;
	    	}
    	} else if (channelLimitType.equals("2")) {
    		// 白名单模式
	    	if (null != channelLimit && !channelLimit.equals("") && !StringUtils.containsEntry(channelLimit, parnter)) {
	    		return false;
	    	}
    	} else {
    		return false;
    	}
    	return true;
    }

}
