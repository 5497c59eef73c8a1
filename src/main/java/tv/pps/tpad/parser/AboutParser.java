/*
 * Reads an XML stream of Sub entries, each with a title and content, into AboutItem objects. It
 * publishes the list in the application's shared extras map under "channelKey", the same key
 * ChannelParser writes. On the closing Subs tag it also resets the stored long for the given key
 * to 0.
 */
package tv.pps.tpad.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.AboutItem;

/**
 * 
 *关于页面解析类
 */
public class AboutParser {
	
	private SettingsPrefs settings = SettingsPrefs.getInstance();
	
	/**
	 * Application-wide map, fetched once in the constructor; the parsed list is published here
	 * rather than returned.
	 */
	private HashMap<String, Object> cache;
	
	public AboutParser(){
		
		cache = PPStvApp.getInstance().getExtras();
	}
	
	/**
	 * @param is 输入流
	 * @param key 存储的key值
	 * @return 解析结果
	 */
	public boolean parseAbout(InputStream is, String key) {
		boolean result = false;
		if (is != null) {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "utf-8");
				int eventType = parser.getEventType();
				List<AboutItem> list = null;
				AboutItem item = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						list = new ArrayList<AboutItem>();
						break;
					case XmlPullParser.START_TAG:
						// A new item starts at each Sub. A title or content tag before any Sub
						// throws on the null item, and the catch then makes the method return
						// false.
						if ("Sub".equals(parser.getName())) {
							item = new AboutItem(); 
						}
						else if("title".equals(parser.getName())){
							item.setTitle(parser.nextText());
						}else if("content".equals(parser.getName())){
							item.setContent(parser.nextText());
						}
					
						break;
					case XmlPullParser.END_TAG:
						if ("Sub".equals(parser.getName()) && item != null) {
							list.add(item);
						}else if("Subs".equals(parser.getName()) && list != null){
							
							settings.setLong(key, 0L);
							
							cache.put("channelKey", list);
							
							
						}
						
						break;

					}
					eventType = parser.next();
				}
				
				PpsLog.debug("listlogic", "解析关于页面成功");
				
				// True means the document was read to the end without an exception, even if no
				// Subs end tag was seen and nothing was cached.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				
				PpsLog.info("listlogic", "解析关于页面失败");
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
		
	}

}
