/*
 * Parses a splash poster XML feed into AdPoster entries and, for each poster, picks the image
 * whose pixel count is closest to the stored screen size. The kept posters are sorted by order id
 * and published in the shared extras under "adKey". A Poster start tag resets the candidate list,
 * and each url child adds one candidate image with its size difference. At the Poster end tag the
 * IP filter and the version check in selectAd run before the chosen url and md5 are copied onto
 * the poster. The address comes from the IP or TEMP_IP setting; without either, the stream is
 * closed and false is returned.
 */
package tv.pps.tpad.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.AdPoster;
import tv.pps.tpad.util.FilterUtil;
import tv.pps.tpad.util.NumberUtil;

/**
 * 
 *开机海报解析类
 */
public class SplashAdParser {

	private SettingsPrefs settings = SettingsPrefs.getInstance();
	
	private HashMap<String, Object> cache;
	
	public SplashAdParser(){
		
		cache = PPStvApp.getInstance().getExtras();
	}
	
	public boolean parseSplash(InputStream is) {
		boolean result = false;
		String mac = settings.getString("IP");
		if(mac==null){
			mac = settings.getString("TEMP_IP");
		}
		// Without an address no parse runs, so the stream is closed here instead of in the finally
		// block below.
		if (mac == null && is != null) {
			try {
				is.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (is != null && mac != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				int eventType = parser.getEventType();
				List<AdPoster> list = null;
				AdPoster item = null;
				String block = null;
				String wlock = null;
				List<AdPoster> lists = null;
				List<Integer> diffs = null;
				String version = null;
				String md5 = null;
				String w = null;
				String h = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						list = new ArrayList<AdPoster>();
						break;
					case XmlPullParser.START_TAG:
						if ("Poster".equals(parser.getName())) {
							item = new AdPoster();
							// lists and diffs are parallel: index i of diffs belongs to candidate
							// i of lists, and both restart with each Poster. A url before any
							// Poster throws on the null lists.
							lists = new ArrayList<AdPoster>();
							diffs = new ArrayList<Integer>();
							for(int i = 0;i<parser.getAttributeCount();i++){
								if(parser.getAttributeName(i).equals("id")){
									item.setId(parser.getAttributeValue(i));
								}else if(parser.getAttributeName(i).equals("orderid")){
									item.setOrderId(parser.getAttributeValue(i));
								}else if(parser.getAttributeName(i).equals("block")){
									block = parser.getAttributeValue(i);
								}else if(parser.getAttributeName(i).equals("wlock")){
									wlock = parser.getAttributeValue(i);
								}else if(parser.getAttributeName(i).equals("name")){
									item.setName(parser.getAttributeValue(i));
								}else if(parser.getAttributeName(i).equals("show_time")){
									item.setShowTime(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("stat_url")){
									item.setStatUrl(parser.getAttributeValue(i));
								}
							}
						}else if("version".equals(parser.getName())){
							version = parser.nextText();
						}
						else if("url".equals(parser.getName())){
						   // Cleared at each url so one without md5, width or height does not
						   // inherit the previous url's values.
						   md5 = null;
						   w = null;
						   h = null;
						   for(int i=0;i<parser.getAttributeCount();i++){
							   if(parser.getAttributeName(i).equals("md5")){
								   md5 = parser.getAttributeValue(i);
							   }else if(parser.getAttributeName(i).equals("width")){
								   w = parser.getAttributeValue(i);
								   
							   }else if(parser.getAttributeName(i).equals("height")){
								   h = parser.getAttributeValue(i); 
							   }
						   }
						   String source = parser.nextText();
						   
						   AdPoster adImage = new AdPoster();
						   adImage.setMd5(md5);
						   adImage.setUrl(source);
						   adImage.setHeight(h);
						   adImage.setWidth(w);
						   lists.add(adImage);
						   // Example: with SCREEN_SIZE 1024000, a 1280x720 image gives |1024000 -
						   // 921600| = 102400, and a 1280x800 image gives 0, so the latter is
						   // chosen.
						   diffs.add(Math.abs(
								   settings.getInt("SCREEN_SIZE")
								   -
								   NumberUtil.toInt(h)*NumberUtil.toInt(w)
								   ));
						}

						break;
					case XmlPullParser.END_TAG:
						if ("Poster".equals(parser.getName()) && item != null) {
							if(FilterUtil.isIpAllowed(block, wlock, mac)){
								
								// Returns null when there are no candidates or the feed version is
								// above APP_VERSION, and the poster is then dropped.
								AdPoster adItem = selectAd(lists,diffs,version);
								if(adItem!=null){
									
									item.setUrl(adItem.getUrl());
									item.setMd5(adItem.getMd5());
								
									PpsLog.debug("adposter", "符合信息的图片地址："+adItem.getUrl());
									PpsLog.debug("adposter", "符合信息的宽："+adItem.getWidth());
									PpsLog.debug("adposter", "符合信息的高："+adItem.getHeight());
									list.add(item);
								}
								
							}
							// Cleared per poster so a version or block list from one Poster does
							// not apply to the next.
							version = null;
							block = null;
							wlock = null;
							
						}else if("Posters".equals(parser.getName())){
							
							// Sorting happens once, at the closing Posters tag. Without that tag
							// nothing is cached, though the method still returns true.
							Collections.sort(list, new AdComparator());
							
							cache.put("adKey", list);
						
						}
						
						break;

					}

					eventType = parser.next();

				}
				
				PpsLog.debug("listlogic", "解析程序启动海报成功");
				
				result = true;
			} 
			catch (Exception e) {
				
				e.printStackTrace();
				
				PpsLog.info("listlogic", "解析程序启动海报失败");
				
			}

			finally {
				try {
					is.close();
				} 
				catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 根据信息选择符合的广告
	 */
	private AdPoster selectAd(List<AdPoster> lists,List<Integer> diffs,String version){
		
		AdPoster item = null;
		
		String local = settings.getString("APP_VERSION");
		
		if(version==null||version.equals("")){
			
			PpsLog.debug("adposter", "开机海报没有版本信息");
			
			// Both branches choose the same way: the smallest difference wins, and ties go to the
			// earliest index because the test is a strict less-than. Example: diffs [300, 0, 0]
			// selects index 1.
			if(diffs.size()>0 && lists.size()>0){
				
				int minDiff = diffs.get(0);
				int j = 0;
				
				for(int i =0,l =diffs.size();i<l;i++){
					
					if(diffs.get(i)<minDiff){
						
						minDiff = diffs.get(i);
						j = i;
					}
				}
				
				item = lists.get(j);
			
			}
		}
		else{
			
			// A versioned poster is used only when the local APP_VERSION, read as an integer, is
			// at least the feed's version. Otherwise null is returned.
			if(NumberUtil.toInt(local)>=NumberUtil.toInt(version)){
				
				PpsLog.debug("adposter", "开机海报有版本信息");
				
				PpsLog.debug("adposter", "当前版本信息:"+local);
				
				PpsLog.debug("adposter", "解析版本信息:"+version);
			
				if(diffs.size()>0 && lists.size()>0){
					
					int minDiff = diffs.get(0);
				
					int j = 0;
				
					for(int i =0,l =diffs.size();i<l;i++){
					
						if(diffs.get(i)<minDiff){
						
							minDiff = diffs.get(i);
							
							j = i;
						}
					}
					
					item = lists.get(j);
				
				}
			}
			
			
		}
		
		return item; 
		
	}
	
	
	private class AdComparator implements Comparator
	{
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareShowTime((AdPoster)arg0, (AdPoster)arg1);
		}
		
		/**
		 * Orders posters by numeric order id, ascending. A null or empty id counts as
		 * Integer.MAX_VALUE and sorts last, so ids "3", "", "1" sort to "1", "3", "". A
		 * non-numeric id throws from the sort, and parseSplash then returns false without caching.
		 */
		public int compareShowTime(AdPoster a,AdPoster b){
			
			String s1 = a.getOrderId();
			String s2 = b.getOrderId();
			
			int a1 = Integer.MAX_VALUE;
			int b1 = Integer.MAX_VALUE;
			
			if(s1!=null && !s1.equals("")){
				
				a1 = Integer.parseInt(s1);
				
			}
			
			if(s2!=null && !s2.equals("")){
				
				b1 = Integer.parseInt(s2);
			
			}
			
			return a1>b1?1:a1==b1?0:-1;
		}
	}

}
