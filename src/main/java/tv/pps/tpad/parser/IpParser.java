/*
 * Reads an XML IP-lookup reply and records the region in settings. The c, s and sv attributes of
 * the ip element are stored as IP_CITY, IP_PROVINCE and IP_OPERATOR as soon as they are read. At
 * the closing ip tag, the combined "city,state" string is stored under IP, which HomePageParser
 * reads, and the caller's key is set to 0.
 */
package tv.pps.tpad.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.common.SettingsPrefs;

/**
 * IP 数据解析
 * */
public class IpParser {
	private SettingsPrefs settings = SettingsPrefs.getInstance();
	/**
	 * Returns true once the document has been read to its end, and false on any parser error. Once
	 * parsing starts, the stream is closed in both cases.
	 */
	public boolean parseIpInfo(InputStream in,String key){
		if(in == null){
			return false;
		}
		String city = null;
		String state = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
				case XmlPullParser.START_TAG:
					if("ip".equals(parser.getName())){
						for (int i = 0; i < parser.getAttributeCount(); i++){
        					if(parser.getAttributeName(i).equals("c")){
        						city = parser.getAttributeValue(i);
        						settings.setString("IP_CITY", city);
        					}
        					else if(parser.getAttributeName(i).equals("s")){
        						state = parser.getAttributeValue(i);
        						settings.setString("IP_PROVINCE", state);
        					}
        					else if(parser.getAttributeName(i).equals("sv")){
        						String sv = parser.getAttributeValue(i);
        						settings.setString("IP_OPERATOR", sv);
        					}
        				}
	        		}
					break;
				case XmlPullParser.END_TAG:
					// Acts only at the closing ip tag once city or state is known. An absent attribute
					// appends the text "null", e.g. "null,state".
					if(!"ip".equals(parser.getName()) || (city == null && state == null)){
						break;
					}
					settings.setLong(key, 0);
					// For example, city A and state B give "A,B".
					String buf = new StringBuffer().append(city).append(",").append(state).toString();
					settings.setString("IP", buf);
					
					PpsLog.debug("listLogic", "IP过滤地区:"+buf);
					break;
					}
				eventType = parser.next();
					
			}
			PpsLog.debug("listlogic", "IP数据解析成功");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		PpsLog.info("listlogic", "IP数据解析失败");
		return false;
	}
}
