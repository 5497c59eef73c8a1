/*
 * Parses a help page XML stream into AboutItem objects and publishes the list into the app's
 * shared extras map. Each Sub element opens a new item, its title and content children fill that
 * item, and the closing Sub adds it to the list. At the closing Subs, the caller's preference key
 * is reset to 0 and the list is stored under channelKey. The method returns true after a full
 * parse, and false on null input or any exception.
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

/**帮助页面信息解析*/
public class HelpParser {
	
	private SettingsPrefs settings = SettingsPrefs.getInstance();
	private HashMap<String,Object> channelCache=PPStvApp.getInstance().getExtras();
	public boolean parseHelp(InputStream input,String key)
	{
		
		if(input==null)
		{
			return false;
		}
		AboutItem aboutItem=null;
		List<AboutItem> itemlist=null;
		try {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例对象
            parser.setInput(input, "utf-8");
            int eventType = parser.getEventType();
            while(eventType!=XmlPullParser.END_DOCUMENT){
             switch(eventType){
             case XmlPullParser.START_DOCUMENT:
            	 // The list is created at START_DOCUMENT, so each call builds a fresh list instead
            	 // of appending to an earlier one.
            	 itemlist=new ArrayList<AboutItem>();
                 break;
             case XmlPullParser.START_TAG:
            	 if("Sub".equals(parser.getName())){
            		 aboutItem=new AboutItem();
          		 }
          		 else if("title".equals(parser.getName())){
          			 // Title and content write into the most recently opened Sub item; nextText
          			 // consumes their closing tags.
          			 aboutItem.setTitle(parser.nextText());
          		 }
          		 else if("content".equals(parser.getName()))
          		 {
          			 aboutItem.setContent(parser.nextText());
          		 }
         
                 break;
             case XmlPullParser.END_TAG:
            	 if("Sub".equals(parser.getName())&&aboutItem!=null){
               		itemlist.add(aboutItem);
            	 }
            	 else if("Subs".equals(parser.getName())&&itemlist!=null)
            	 {
            		 // Publishing waits for the closing Subs tag, so a stream that fails before it
            		 // leaves channelKey and the key preference unchanged.
            		 settings.setLong(key, 0);
            		 channelCache.put("channelKey", itemlist);            		 
            	 }
                 break;
             }
             eventType = parser.next();
            }

            PpsLog.debug("listlogic", "解析帮助页面成功");
            return true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PpsLog.info("listlogic", "解析帮助页面失败");
		return false;
	}

}
