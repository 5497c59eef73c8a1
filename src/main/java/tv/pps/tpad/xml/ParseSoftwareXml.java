/*
 * Reads an app-list XML stream into SoftwareData objects and keeps those that
 * OtherUtils.isLegitimateData accepts for their blacklist attribute. The kept list is sorted by
 * position and stored in the app-wide extras map under "channelKey". The attributes of an app
 * element and the text of appName and appUrl fill the current object. A global element's location
 * is applied to the most recently opened app when that element closes. Storing, sorting and
 * resetting the preference under the caller's key all happen only at the closing Apps tag, so a
 * document without it returns true without changing the map.
 */
package tv.pps.tpad.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.SoftwareData;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.modules.Log;
import tv.pps.tpad.utils.OtherUtils;

public class ParseSoftwareXml {

	private SharedPreferencesHelper spHelper;
	private HashMap<String, Object> map;

	public ParseSoftwareXml() {
		spHelper = SharedPreferencesHelper.getInstance();
		map = PPStvApp.getInstance().getExtras();
	}

	/**
	 * Returns false for a null stream, or when parsing, sorting or a field tag outside any app
	 * throws; once parsing starts, the stream is closed in both outcomes.
	 */
	public boolean parsexml(InputStream is, String key) {

		if (is != null) {
			try {
				XmlPullParser xmlPull = Xml.newPullParser();

				xmlPull.setInput(is, "utf-8");
				int eventType = xmlPull.getEventType();

				List<SoftwareData> dataList = null;
				SoftwareData softwareData = null;
				
				String blackList = null;//用于过滤黑名单
				
				String gloablLocation = null;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						dataList = new ArrayList<SoftwareData>();
						break;
					case XmlPullParser.START_TAG:
						if ("app".equals(xmlPull.getName())) {
							softwareData = new SoftwareData();

							for (int i = 0; i < xmlPull.getAttributeCount(); i++) {
								if (xmlPull.getAttributeName(i).equals("platform")) {
									softwareData.setSoftwarePlatform(xmlPull.getAttributeValue(i));
								} else if (xmlPull.getAttributeName(i).equals("appID")) {
									softwareData.setSoftwareId(xmlPull.getAttributeValue(i));
								} else if (xmlPull.getAttributeName(i).equals("appIcon")) {
									softwareData.setSoftwareImageUrl(xmlPull.getAttributeValue(i));
								} else if (xmlPull.getAttributeName(i).equals("size")) {
									softwareData.setSoftwareBig(xmlPull.getAttributeValue(i));
								} else if (xmlPull.getAttributeName(i).equals("type")) {
									softwareData.setSoftwareType(xmlPull.getAttributeValue(i));
								} else if (xmlPull.getAttributeName(i).equals("description")) {
									softwareData.setSoftwareInfo(xmlPull.getAttributeValue(i));
								} else if (xmlPull.getAttributeName(i).equals("blacklist")) {
									blackList = xmlPull.getAttributeValue(i);
								}
							}
						} else if ("appName".equals(xmlPull.getName())) {
							softwareData.setSoftwareName(xmlPull.nextText());
						} else if ("appUrl".equals(xmlPull.getName())) {
							softwareData.setSoftwareDownloadUrl(xmlPull.nextText());
						} else if ("global".equals(xmlPull.getName())) {
							for (int i = 0; i < xmlPull.getAttributeCount(); i++) {
								if (xmlPull.getAttributeName(i).equals("location")) {
									gloablLocation = xmlPull.getAttributeValue(i);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("app".equals(xmlPull.getName()) && softwareData != null) {
							
							// The blacklist value belongs to this app only and is cleared right
							// after, so one app's blacklist never filters the next.
							if (OtherUtils.isLegitimateData(blackList, "pps")) {
								dataList.add(softwareData);
							}
							blackList = null;
							gloablLocation = null;
						} else if ("Apps".equals(xmlPull.getName()) && dataList != null) {
							spHelper.putLongValue(key, 0L);
							//排序
							Collections.sort(dataList, new SoftwareContentComparator());
							//加入map中
							map.put("channelKey", dataList);
						}  else if ("global".equals(xmlPull.getName())) {
							// Applies to whichever app was created last, even one already added to
							// the list, because the list holds the same object.
							softwareData.setSoftwareGlobalLocation(gloablLocation);
						}
						break;
					}
					eventType = xmlPull.next();
				}
				Log.d("listlogic", "解析软件页面成功");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Log.i("listlogic", "解析软件页面失败");
		}
		return false;
	}

	// 排序
	class SoftwareContentComparator implements Comparator<SoftwareData> {

		/**
		 * Apps without a location compare as Integer.MAX_VALUE and sort last, while a non-numeric
		 * location throws NumberFormatException, which aborts the parse. For example, locations
		 * "3", "" and "1" sort as 1, 3, then the empty one. Collections.sort is stable, so equal
		 * positions keep document order. Comparing the values rather than subtracting them avoids
		 * overflow with MAX_VALUE.
		 */
		@Override
		public int compare(SoftwareData s1, SoftwareData s2) {
			String temp1_str = s1.getSoftwareGlobalLocation();
			String temp2_str = s2.getSoftwareGlobalLocation();
			
			int temp1 = Integer.MAX_VALUE;
			int temp2 = Integer.MAX_VALUE;
			
			if (temp1_str != null && !temp1_str.equals("")) {
				temp1 = Integer.parseInt(temp1_str);
			}
			
			if (temp2_str != null && !temp2_str.equals("")) {
				temp2 = Integer.parseInt(temp2_str);
			} 

			if (temp1 > temp2) {
				return 1;
			} else if (temp1 == temp2) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
