/*
 * Parses a poster XML stream into AdPoster entries, picks one image per poster and publishes the
 * list in the shared extras map under adKey. A Poster start tag sets up a new entry from its
 * attributes. Each url tag inside it records one candidate image plus how far its area is from the
 * stored SCREEN_SIZE. The version, block and wlock values are read per poster. At the Poster end
 * tag the entry is kept only if OtherUtils.isLegitimateData accepts block, wlock and the IP, and
 * processData returns an image. At the Posters end tag the list is sorted by orderid. The result
 * is true only when the document parses without an exception.
 */
package tv.pps.tpad.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.AdPoster;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.NumberUtil;
import tv.pps.tpad.util.StringUtils;

public class ParseAdPostersXml {
	
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
	
	
	/**
	 * 解析程序启动海报
	 * @param is
	 * @return boolean
	 */
	public boolean parsexml(InputStream is){
		
		// Falls back to TEMP_IP. With neither set, returns false before reading, after closing the
		// stream.
		String ip = spHelper.getStringValue("IP");
		if (ip == null) {
			ip = spHelper.getStringValue("TEMP_IP");
		}
		boolean isSuccess = false;
		if (is == null || ip == null) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}
		
		
		try {
			List<AdPoster> cidlist = null;
			List<AdPoster> adInfos = null; 
			List<Integer> height_width= null;
			String block = null;
			// Held outside the AdPoster because they only feed the legitimacy check at the Poster
			// end tag.
			String wlock = null;
			String md5 = null;
			String width = null;
			String height = null;
			String version = null;
			AdPoster cid = null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					cidlist = new ArrayList<AdPoster>();
					break;
				case XmlPullParser.START_TAG:
					// A new Poster resets both candidate lists, so url tags belong to the nearest
					// preceding Poster; a url tag before any Poster finds adInfos null and throws,
					// making parsexml return false.
					if ("Poster".equals(parser.getName())) {
						cid = new AdPoster();
						adInfos = new ArrayList<AdPoster>();
						height_width = new ArrayList<Integer>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("id")) {
								cid.setId(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("orderid")) {
								cid.setOrderId(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("block")) {
								block = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("wlock")) {
								wlock = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("name")) {
								cid.setName(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("show_time")) {
								cid.setShowTime(parser.getAttributeValue(i));
							}else if (parser.getAttributeName(i).equals("stat_url")) {
								cid.setStatUrl(parser.getAttributeValue(i));
							}
						}
					}else if("version".equals(parser.getName())){
						version = parser.nextText();
					}else if ("url".equals(parser.getName())) {
						// md5, width and height are only overwritten when the attribute is
						// present, so a url tag lacking one keeps the value from the previous url
						// tag, even one from an earlier poster.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("md5")) {
								md5 = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("width")) {
								width = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("height")) {
								height = parser.getAttributeValue(i);
							}
						}
						String url = parser.nextText();
						AdPoster aif = new AdPoster();
						aif.setMd5(md5);
						aif.setUrl(url);
						aif.setHeight(height);
						aif.setWidth(width);
						adInfos.add(aif);
						// Example: SCREEN_SIZE 1024000 and an 1280x720 image give 921600, so vary
						// is 102400; the candidate with the smallest vary wins in processData.
						int ScreanSize = spHelper.getIntValue("SCREEN_SIZE");
						int this_size = NumberUtil.toInt(height) * NumberUtil.toInt(width);
						int vary = Math.abs(ScreanSize-this_size);
						height_width.add(vary);
					}
					break;
				// The Posters end tag is what sorts and stores cidlist, so a document without it
				// returns true but leaves adKey unchanged.
				case XmlPullParser.END_TAG:
					if ("Poster".equals(parser.getName()) && cid != null) {
						/* 根据条件判断是否是合法的数据块 */
						if (OtherUtils.isLegitimateData(block, wlock, ip)) {
							AdPoster adInfo = processData(adInfos, height_width, version);
							if (adInfo != null) {
								cid.setUrl(adInfo.getUrl());
								cid.setMd5(adInfo.getMd5());
								Log.d("adposter", "符合信息的图片地址：" + adInfo.getUrl());
								Log.d("adposter", "符合信息的宽：" + adInfo.getWidth());
								Log.d("adposter", "符合信息的高：" + adInfo.getHeight());
								cidlist.add(cid);
							}
						}
						// Cleared so the next poster cannot inherit this poster's block, wlock or
						// version; md5, width and height are not cleared here.
						block = null;
						wlock = null;
						version = null;
					}else if ("Posters".equals(parser.getName())) {
						/* 根据广告的orderid对广告条幅进行排序 */
						Collections.sort(cidlist,new MovieContentComparator());
						/* 把解析的广告信息放在缓存中 */
						map.put("adKey", cidlist);
					}
					break;
				}
				eventType = parser.next();
			}
			// Reached only if every event, including the sort at the Posters end tag, completed
			// without throwing.
			isSuccess = true;
			Log.d("listlogic", "解析程序启动海报成功");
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
			Log.i("listlogic", "解析程序启动海报失败");
		}
		return isSuccess;
	}
	
	/**
	 * Picks the image with the smallest score, taking the first on ties, and returns null when the
	 * poster had no url. When a version is given, APP_VERSION converted by NumberUtil.toInt
	 * must be at least that version; otherwise null is returned and the poster is dropped.
	 */
	private AdPoster processData(List<AdPoster> adInfos,List<Integer> height_width,String version){
		AdPoster retAd = null;
		String appVersion = spHelper.getStringValue("APP_VERSION");
		// An empty version text is handled like a missing version tag, so no app version check is
		// made.
		if (version != null && !version.equals("")) {
			// Example: APP_VERSION "5" and version "4" give 5 >= 4, so an image is chosen; version
			// "6" would return null.
			int appv = NumberUtil.toInt(appVersion);
			int vers = NumberUtil.toInt(version);
			if (appv >= vers) {
				Log.d("adposter", "开机海报有版本信息");
				Log.d("adposter", "当前版本信息:" + appVersion);
				Log.d("adposter", "解析版本信息:" + version);
				if (height_width.size()>0 && adInfos.size()>0) {
					// Strict less-than keeps the earliest index when two candidates share the same
					// score.
					int min = height_width.get(0);
					int j = 0;
					for (int i = 0; i < height_width.size(); i++) {
						if (height_width.get(i) < min) {
							min = height_width.get(i);
							j = i;
						}
					}
					retAd =adInfos.get(j);
				}
			}
		}else{
			Log.d("adposter", "开机海报没有版本信息");
			if (height_width.size()>0 && adInfos.size()>0) {
				int min = height_width.get(0);
				int j = 0;
				for (int i = 0; i < height_width.size(); i++) {
					if (height_width.get(i) < min) {
						min = height_width.get(i);
						j = i;
					}
				}
				retAd =adInfos.get(j);
			}
		}
		return retAd;
	}
	
	
	/**
	 * 根据广告的orderid对广告条幅进行排序
	 */
	private class MovieContentComparator implements Comparator<AdPoster>{

		/**
		 * Orders posters by numeric orderid, ascending, for Collections.sort.
		 */
		public int compare(AdPoster object1, AdPoster object2) {
			String adInfo1 = object1.getOrderId();
			String adInfo2 = object2.getOrderId();
			int order1;
			int order2;
			if (adInfo1 != null && !adInfo1.equals("")) {
				// A non-numeric orderid throws NumberFormatException during the sort, which
				// parsexml catches, so it returns false and adKey is not stored.
				order1 = Integer.parseInt(adInfo1);
			}else{
				// A missing or empty orderid sorts after every numbered poster, e.g. "3", "" and
				// "1" become 1, 3, then the empty one.
				order1 = Integer.MAX_VALUE;
			}
			if (adInfo2 != null && !adInfo2.equals("")) {
				order2 = Integer.parseInt(adInfo2);
			}else{
				order2 = Integer.MAX_VALUE;
			}
			// Compares instead of subtracting, so MAX_VALUE against a negative order cannot
			// overflow.
			return order1 > order2 ? 1 : (order1 == order2 ? 0 : -1);
		}
	}
}
