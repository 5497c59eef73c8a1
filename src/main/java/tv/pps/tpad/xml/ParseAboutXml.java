/*
 * Parses an XML stream of Sub entries into a list of HelpAboutData and publishes that list in the
 * application's shared extras map. parsexml walks pull-parser events: each Sub start tag creates a
 * new entry, and the title and content tags fill it. A Sub end tag appends the entry. The closing
 * Subs tag resets the preference named by timeKey to 0 and stores the list under channelKey. Once
 * parsing begins, the stream is closed in finally whatever the outcome.
 */
package tv.pps.tpad.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.HelpAboutData;
import tv.pps.tpad.common.SharedPreferencesHelper;

public class ParseAboutXml {
	
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
	
	/**
	 * 解析关于
	 * @param is
	 * @param timeKey
	 * @return boolean
	 */
	public boolean parsexml(InputStream is,String timeKey){
		boolean isSuccess = false;
		if (is == null) {
			return isSuccess;
		}
		
		try {
			HelpAboutData data = null;
			List<HelpAboutData> infolist = null;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					infolist = new ArrayList<HelpAboutData>();
					break;
				case XmlPullParser.START_TAG:
					if("Sub".equals(parser.getName())){
						data = new HelpAboutData();
					}else if ("title".equals(parser.getName())) {
						// A title or content tag seen before any Sub leaves data null, so this
						// call throws and parsexml returns false.
						data.setHelpAboutTitle(parser.nextText());
					}else if ("content".equals(parser.getName())) {
						data.setHelpAboutInfo(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Sub".equals(parser.getName()) && data != null) {
						infolist.add(data);
					} else if ("Subs".equals(parser.getName()) && infolist != null) {
						/* 解析关于节点成功后重置时间记录 */
						spHelper.putLongValue(timeKey, 0L);
						/* 把解析内容存放在map中 */
						map.put("channelKey", infolist);
					}
					break;
				}
				eventType = parser.next();
			}
			// Reached when END_DOCUMENT arrives without an exception; a document with no Subs end
			// tag still returns true but stores nothing.
			isSuccess = true;
			Log.d("listlogic", "解析关于页面成功");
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
			Log.i("listlogic", "解析关于页面失败");
		}
		return isSuccess;
	}
}
