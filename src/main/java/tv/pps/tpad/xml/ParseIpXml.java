/*
 * Parses a small XML reply describing the caller's IP region and saves its city, province and
 * operator to shared preferences. Each attribute of the ip tag is written as soon as it is read;
 * at the closing ip tag, if a city or province was found, the timestamp under the caller's key is
 * reset to 0 and the two are joined as "city,province" under "IP". That "IP" value is the region
 * string ParseHomepageXml.parsexml reads before it filters homepage entries.
 */
package tv.pps.tpad.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.Log;
import tv.pps.tpad.common.SharedPreferencesHelper;

/**
 * 解析当前IP所在地区
 */
public class ParseIpXml {

    // SharedPreferencesHelper对象
    private SharedPreferencesHelper spHelper = SharedPreferencesHelper
            .getInstance();

    /**
     * 解析当前IP所在城市和运营商
     * @param inputStream 网络请求获得的XML流
     * @param key 时间戳数据的key
     * @return 是否有返回
     */
    public boolean parsexml(InputStream inputStream, String key) {
        boolean is_have_data = false; // 防止脏数据
        // A null stream returns false with no preference changed.
        if (null == inputStream) {
            return is_have_data;
        }
        XmlPullParser xmlpp = null;
        String ip_city = null; // 当前ip所在城市
        String ip_province = null; // 当前ip所在省份
        try {
            xmlpp = Xml.newPullParser();
            xmlpp.setInput(inputStream, "utf-8");
            int eventType = xmlpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT: // 开始解析文档
                    break;
                case XmlPullParser.START_TAG: // 开始解析文档的一个元素
                    if ("ip".equals(xmlpp.getName())) { // 如果是ip
                        for (int i = 0; i < xmlpp.getAttributeCount(); i++) {
                            // Written immediately, so these values stay even if a later part of
                            // the document fails to parse and the method returns false.
                            if (xmlpp.getAttributeName(i).equals("c")) {
                                ip_city = xmlpp.getAttributeValue(i);
                                spHelper.putStringValue("IP_CITY", ip_city);
                            } else if (xmlpp.getAttributeName(i).equals("s")) {
                                ip_province = xmlpp.getAttributeValue(i);
                                spHelper.putStringValue("IP_PROVINCE",
                                        ip_province);
                            } else if (xmlpp.getAttributeName(i).equals("sv")) {
                                String ipOperator = xmlpp.getAttributeValue(i);
                                spHelper.putStringValue("IP_OPERATOR",
                                        ipOperator);
                            }
                        }
                    }
                    break;
                // This acts only at the closing ip tag once city or province is known. It then
                // resets the timestamp and rewrites "IP".
                case XmlPullParser.END_TAG: // 结束解析文档的一个元素
                    // Checking the tag name first means other closing tags pass through; both city
                    // and province being null leaves "IP" and the timestamp as they were.
                    if (!"ip".equals(xmlpp.getName()) || (ip_city == null
                            && ip_province == null)) {
                        break;
                    }
                    // 清除掉时间戳
                    spHelper.putLongValue(key, 0L);
                    // 拼接当前ip的城市和省份
                    StringBuffer ipSb = new StringBuffer();
                    // StringBuffer appends a missing value as "null", so with s "B" alone the
                    // stored "IP" is "null,B". With c "A" and s "B" it is "A,B".
                    ipSb.append(ip_city);
                    ipSb.append(",");
                    ipSb.append(ip_province);
                    String ip = ipSb.toString();
                    // 设置当前ip到本地
                    spHelper.putStringValue("IP", ip);
                    Log.d("listLogic", "IP过滤地区:" + ip);
                    break;
                default:
                    break;
                }
                eventType = xmlpp.next();
            }
            Log.d("listlogic", "IP数据解析成功");
            // True only means the document was read to the end; a reply without an ip tag also
            // returns true and changes nothing.
            is_have_data = true;
        } catch (Exception e) {
            is_have_data = false;
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed on both the success and the failure path, so callers must
                // not reuse it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (is_have_data == false) {
            Log.i("listlogic", "IP数据解析失败");
        }
        return is_have_data;
    }

}
