/*
 * Parses an XML stream of Url elements into a map from each element's type attribute to its list
 * of addresses, and stores that map in the shared extras under baselinekey. An error element
 * instead starts a fresh map holding its code text under the ERROR key, and that map is stored at
 * the error end tag. parsexml returns true only when the document reaches its end without an
 * exception, closing the stream once parsing begins.
 */
package tv.pps.tpad.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;

public class ParseBaselineXml {
	
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
	public static final String HIGHLINE = "1";
	public static final String MAINLINE = "2";
	public static final String BASELINE = "3";
	public static final String P2P = "p2p";
	public static final String NORMAL = "0";
	/**
	 * ERROR also serves as the map key under which an error code is stored.
	 */
	public static final String ERROR = "error";
	
	/**
	 * 解析BP
	 * @param is
	 * @return boolean
	 */
	public boolean parsexml(InputStream is){
		boolean isSuccess = false;
		if (is == null) {
			return isSuccess;
		}
		
		try {
			HashMap<String, Object> urls = null;
			ArrayList<String> iplist = null;
			String id = null;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("Urls".equals(parser.getName())) {
						urls = new HashMap<String, Object>();
					}else if ("Url".equals(parser.getName())) {
						// A Url or code tag before any Urls or error tag finds urls null and
						// throws, so parsexml returns false.
						iplist = new ArrayList<String>();
						id = null;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("type")) {
								id = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("url")) {
								String strip = parser.getAttributeValue(i);
								if (strip != null && !strip.equals("")) {
									// Example: url "a;b;c" adds three entries; a missing or empty
									// url attribute leaves the list empty.
									String[] str = strip.split(";");
									for (String s : str) {
										iplist.add(s);
									}
								}
							}
						}
					}else if ("error".equals(parser.getName())) {
						/* 解析错误信息 */
						urls = new HashMap<String, Object>();
						map = PPStvApp.getInstance().getExtras();
					}else if ("code".equals(parser.getName())) {
						String code = parser.nextText();
						if (code != null && !code.equals("")) {
							urls.put(ERROR, code);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Url".equals(parser.getName())) {
						// A Url without a type attribute is stored under a null key, and a
						// repeated type replaces the earlier list.
						urls.put(id, iplist);
					}else if ("Urls".equals(parser.getName())) {
						/* 把解析内容存放在缓存中 */
						map.put("baselinekey",urls);
					}else if ("error".equals(parser.getName())) {
						/* 把解析错误内容存放在缓存中 */
						map.put("baselinekey",urls);
					}
					break;
				}
				eventType = parser.next();
			}
			isSuccess = true;
			Log.d("listlogic", "解析BP页面成功");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				/* 解析结束关闭资源流 */
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (!isSuccess) {
			Log.i("listlogic", "解析BP页面失败");
		}
		return isSuccess;
	}
}
