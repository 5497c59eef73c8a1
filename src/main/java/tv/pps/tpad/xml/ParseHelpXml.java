/*
 * Reads a help XML document into a list of HelpAboutData title and content pairs. Each Sub tag
 * starts an entry, title and content fill it through nextText, and the Sub end tag appends it. At
 * the Subs end tag, the list is put in the application extras under channelKey and 0 is written
 * under the caller's preference key. Returns true only when the whole document parses; the stream
 * is closed either way.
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

public class ParseHelpXml {
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

	public boolean parsexml(InputStream is, String key) {
		boolean succ = false;
		if (is == null) {
			return succ;
		}
		List<HelpAboutData> data = null;
		HelpAboutData hd = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created at the first event, so it exists before any Sub or Subs
					// tag.
					data = new ArrayList<HelpAboutData>();
					break;
				case XmlPullParser.START_TAG:
					if ("Sub".equals(parser.getName())) {
						hd = new HelpAboutData();
					} else if ("title".equals(parser.getName())) {
						String title = parser.nextText();
						hd.setHelpAboutTitle(title);
					} else if ("content".equals(parser.getName())) {
						String info = parser.nextText();
						hd.setHelpAboutInfo(info);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Sub".equals(parser.getName())) {
						if (hd != null) {
							data.add(hd);
						}
					} else if ("Subs".equals(parser.getName())) {
						if (data != null) {
							spHelper.putLongValue(key, 0);
							map.put("channelKey", data);
						}
					}
					break;
				}
				eventType = parser.next();
			}
			succ = true;
			Log.d("listlogic", "解析帮助页面成功");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!succ) {
			Log.i("listlogic", "解析帮助页面失败");
		}
		return succ;
	}
}
