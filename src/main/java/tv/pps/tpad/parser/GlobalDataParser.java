/*
 * Reads a global configuration XML stream with a pull parser and spreads its contents into
 * app-wide state held by PPStvApp and SettingsPrefs. Each gen or ugc_gen element becomes a
 * ChannelItem. Its attributes, plus those of any search element that follows it, fill the item and
 * its search map, and the item joins the shared channel list when its end tag is reached.
 * Attributes of the gens element go into the shared cache or preferences, and word elements append
 * hot search words. When gens closes, the channel list is sorted by order id and both lists are
 * published into the extras map.
 */
package tv.pps.tpad.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.StringUtils;

/**
 * 全局数据请求获得结果解析
 */
public class GlobalDataParser {
	
	/**
	 * These fields hold shared objects taken from app singletons when the parser is constructed;
	 * the parser writes its results into them rather than building its own.
	 */
	private SettingsPrefs settings = SettingsPrefs.getInstance();
	private HashMap<String,Object> cache=PPStvApp.getInstance().getCache();	
	private HashMap<String,Object> homeCache=PPStvApp.getInstance().getExtras();
	/**
	 * Channel items and hot words are only appended here, never cleared, so each call adds to
	 * whatever these shared lists already hold.
	 */
	private List<ChannelItem> items=PPStvApp.getInstance().getJobList();
	private List<String> hotWords=PPStvApp.getInstance().getHistory();
	
	/**
	 * 解析全局数据
	 */
	public boolean parseGlobal(InputStream input,String key)
	{
		
		// A null stream returns false at once, without logging or touching shared state.
		if(input==null)
		{
			return false;
		}
		
		try {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例对象
            parser.setInput(input, "UTF-8");
           
            int eventType = parser.getEventType();        	
            
            // These locals live across the whole event loop. Province, city and currenttime
            // collect gens attributes, while channelItem, flag and searchParams track the gen
            // element currently open so that later search tags and its end tag can reach it.
            String province=null;
            String city=null;
            String currenttime=null;
            
            ChannelItem channelItem=null;
            String flag=null;		
            HashMap<String,String> searchParams=null;
            
            while(eventType!=XmlPullParser.END_DOCUMENT){
             switch(eventType){
             case XmlPullParser.START_DOCUMENT:        	 
                 break;
             case XmlPullParser.START_TAG:
            	 if("gen".equals(parser.getName())||"ugc_gen".equals(parser.getName())){ 
            		 // A new item is made for every gen or ugc_gen start tag, and its search map
            		 // is kept so the search attributes that follow land on this item.
            		 channelItem=PPStvApp.getInstance().createDefaultInfo();
            		 searchParams=channelItem.getSearchMap();
            		 for(int i=0;i<parser.getAttributeCount();i++)
               		 {
               			 if(parser.getAttributeName(i).equals("id"))
               			 {
               				// The id is also kept in flag because the end tag decides from it
               				// whether the item is kept.
               				flag=parser.getAttributeValue(i);
               				channelItem.setId(flag);

               			 }
               			 else if(parser.getAttributeName(i).equals("orderid"))
               			 {
               				 String order=parser.getAttributeValue(i);
               				 // An empty or non-numeric orderid becomes "0" so that
               				 // OrderComparator, which parses it with Integer.parseInt, reads it as
               				 // 0; for example orderid="abc" sorts as 0.
               				 if(order==null||order.equals(""))
               				 {
               					 order="0";
               				 }               				
               				 else if(!StringUtils.isNumeric(order))
               				 {               					
               					order="0";
               				 }
               					
               				 channelItem.setOrderId(order);

               			 }
               			 else if(parser.getAttributeName(i).equals("on"))
               			 {

               				 channelItem.setOn(parser.getAttributeValue(i));
               			 }
               			 else if(parser.getAttributeName(i).equals("name"))
               			 {

               				 channelItem.setName(parser.getAttributeValue(i));
               			 }
               			 else if(parser.getAttributeName(i).equals("sc"))
               			 {

               				 channelItem.setSc(parser.getAttributeValue(i));
               			 }
               		 }
            		 
            	 }
            	//解析搜索参数
            	 else if("search".equals(parser.getName()))
            	 {            		 
            		 // The pt, rg, tp and lt attributes go into the search map of the most
            		 // recently opened gen or ugc_gen item; other attribute names are ignored.
            		 for(int i=0;i<parser.getAttributeCount();i++)
              		 {
              			 if(parser.getAttributeName(i).equals("pt"))
              			 {
              				
              				 searchParams.put("pt", parser.getAttributeValue(i));
              			 }
              			 else if(parser.getAttributeName(i).equals("rg"))
              			 {
              				 
              				searchParams.put("rg", parser.getAttributeValue(i));
              			 }
              			 else if(parser.getAttributeName(i).equals("tp"))
              			 {
              				 
              				searchParams.put("tp", parser.getAttributeValue(i));
              			 }
              			 else if(parser.getAttributeName(i).equals("lt"))
              			 {
              				 
              				 searchParams.put("lt", parser.getAttributeValue(i));
              			 }
              		 
            		 }
            	 }
            	 //解析基础数据
            	 else if("gens".equals(parser.getName()))
            	 {                		  
            		 // Each recognised gens attribute is copied under its own cache key, and
            		 // unknown names are skipped. The cache keys differ from the XML attribute
            		 // names, so code reading the cache must use the key strings written here.
            		 for(int i=0;i<parser.getAttributeCount();i++)
              		 {
              			 if(parser.getAttributeName(i).equals("cdn_download_limit_count"))
              			 {              				
              				 cache.put("download_bp_limit", parser.getAttributeValue(i));
              			 }
              			 else if(parser.getAttributeName(i).equals("cdn_download_speed_limit"))
              			 {              				 
              				cache.put("download_bp_speed", parser.getAttributeValue(i));
              			 }
              			 else if(parser.getAttributeName(i).equals("surl_share"))
                   		 {
                   			
              				cache.put("share_deliver_key", parser.getAttributeValue(i));
                   			 
                   		 }              		
              			 else if(parser.getAttributeName(i).equals("ap_about_new"))
                		 {                 		                	  
              				cache.put("about_url", parser.getAttributeValue(i));
                		 }
              			 else if(parser.getAttributeName(i).equals("ipqueryurl"))
              			 {              				 
              				cache.put("ip_url", parser.getAttributeValue(i));
              			 }              			 
              			 else if(parser.getAttributeName(i).equals("fburl"))
              			 {              				 
              				cache.put("feedback_deliver_key", parser.getAttributeValue(i));                   		  
              			 }     
              			 else if(parser.getAttributeName(i).equals("surl_dl"))
              			 {              				 
              				cache.put("download_deliver_key", parser.getAttributeValue(i));              				 
              			 }
              			 else if(parser.getAttributeName(i).equals("cyc"))
              			 {              				 
              				// The raw cyc text always goes to the cache. LIST_STORE_TIME gets 1200
              				// when cyc is empty, or the parsed int otherwise, so cyc="600" stores
              				// 600. A non-numeric cyc throws, and the whole parse then returns
              				// false.
              				String time=parser.getAttributeValue(i);              				    				
              				cache.put("list_store_time_key", time);  
              				if(time==null||time.equals(""))
              				{
              					settings.setLong("LIST_STORE_TIME", 1200);
              				}
              				else
              				{               					
              					settings.setLong("LIST_STORE_TIME", Integer.parseInt(time));
              				}
              			 }
              			 else if(parser.getAttributeName(i).equals("surl_dllist"))
              			 {              				 
              				cache.put("list_deliver_key", parser.getAttributeValue(i)); 
              			 }
              			 else if(parser.getAttributeName(i).equals("surl_detail"))
              			 {              				 
              				cache.put("details_deliver_key", parser.getAttributeValue(i));
              			 }
              			 else if(parser.getAttributeName(i).equals("surl_used"))
                  		 {                    			 
              				cache.put("used_deliver_key", parser.getAttributeValue(i));                    			 
                  		 }
              			 else if(parser.getAttributeName(i).equals("surl_login"))
                   		 {                 			 
              				cache.put("login_deliver_key", parser.getAttributeValue(i));                   			 
                   		 }
              			 else if(parser.getAttributeName(i).equals("surl_start"))
              			 {              				 
              				cache.put("start_deliver_url", parser.getAttributeValue(i));           				 
              			 }   
              			 else if(parser.getAttributeName(i).equals("vturl"))
               			 {              				 
             				cache.put("vote_deliver_url", parser.getAttributeValue(i));           				 
               			 }
              			 else if(parser.getAttributeName(i).equals("surl_post_play_local"))
              			 {              				 
              				cache.put("play_local_key", parser.getAttributeValue(i));              				 
              			 }
              			 else if(parser.getAttributeName(i).equals("surl_mmwarn"))
              			 {              				 
              				cache.put("memory_deliver_key", parser.getAttributeValue(i)); 
              			 }
              			 else if(parser.getAttributeName(i).equals("surl_am_crash"))
              			 {              				 
              				// This one attribute is stored under two cache keys.
              				cache.put("crash_deliver_key", parser.getAttributeValue(i)); 
              				cache.put("carsh_url", parser.getAttributeValue(i));
              			 }
              			 else if(parser.getAttributeName(i).equals("surl_search"))
              			 {              				 
              				cache.put("search_deliver_key", parser.getAttributeValue(i)); 
              			 }
              			 else if(parser.getAttributeName(i).equals("ap_help_new"))
                		 {                 		                	 
              				cache.put("help_url", parser.getAttributeValue(i));
                		 }
              			 else if(parser.getAttributeName(i).equals("surl_play_start"))
              			 {              				 
              				cache.put("play_start_deliver_url", parser.getAttributeValue(i));
              			 }
              			 else if(parser.getAttributeName(i).equals("surl_play_stop"))
              			 {              				 
              				cache.put("play_stop_deliver_url", parser.getAttributeValue(i));	
              			 }
              			 else if(parser.getAttributeName(i).equals("skurl"))
                   		 {              				 
                   			 cache.put("search_hot_url", parser.getAttributeValue(i));
                   		 }
              			 else if(parser.getAttributeName(i).equals("ap_update_url"))
                  		 {                 		                	 
              				 cache.put("update_url", parser.getAttributeValue(i));
                  		 }
              			 else if(parser.getAttributeName(i).equals("surl_am_crash"))
                  		 {              				 
              			 	 cache.put("carsh_url", parser.getAttributeValue(i));
                  		 }              			 
              			 else if(parser.getAttributeName(i).equals("am_msg"))
                  		 {              				 
              				 cache.put("notice_url", parser.getAttributeValue(i));
                  		 }
              			else if(parser.getAttributeName(i).equals("http_dp"))
                		 {              				 
                				 cache.put("baseline_url", parser.getAttributeValue(i));
                		 }
              			else if(parser.getAttributeName(i).equals("ip_def_sheng"))
                		 {              				 
                				province=parser.getAttributeValue(i);
                		 }
              			else if(parser.getAttributeName(i).equals("ip_def_city"))
                		 {              				 
                				city=parser.getAttributeValue(i);
                		 }
              			else if(parser.getAttributeName(i).equals("tm"))
                		 {              				 
                				// The tm value is written to the preference named by the caller's
                				// key, so tm="12345" stores 12345. A non-numeric tm throws and
                				// ends the parse with false.
                				currenttime=parser.getAttributeValue(i);
                				if (currenttime != null && !currenttime.equals("")) {
                					settings.setLong(key, Long.parseLong(currenttime));
                				}
                		 }
              			 else if(parser.getAttributeName(i).equals("surl_start_image_show"))
                  		 {           
              				 cache.put("surl_start_image_show",parser.getAttributeValue(i)); 
                  		 }
              			 else if(parser.getAttributeName(i).equals("surl_start_image"))
                 		 {         			 
             				 cache.put("surl_start_image",parser.getAttributeValue(i));                   			 
                 		 }
              			 else if(parser.getAttributeName(i).equals("surl_recommend_top_click"))
                		 {              				
              				 cache.put("AD_TOP_CLICK", parser.getAttributeValue(i));
                		 }
              			 else if(parser.getAttributeName(i).equals("AM_app"))
              			 {
              				 String am_app=parser.getAttributeValue(i);
              				 // AM_app is kept in preferences rather than in the cache.
              				 settings.setString("AM_APP", am_app);
              			 }
              			else if(parser.getAttributeName(i).equals("showAdButtonAP"))
                		 {                            				
             				 // These two values are passed to PPStvApp setters instead of the
             				 // cache.
             				 PPStvApp.getInstance().setAdSwitch(parser.getAttributeValue(i)); 
                		 }
              			else if(parser.getAttributeName(i).equals("AdbuttonURLAP"))
                		 {                      			
             				 PPStvApp.getInstance().setAdButtonUrl(parser.getAttributeValue(i));                    		 
                		 }
              		 }   
            		 
                     // This check runs after every gens attribute has been read. A gens element
                     // without a usable tm overwrites the key preference with 0.
                     if (currenttime == null || currenttime.equals("")) {
                		settings.setLong(key, 0);
                     }
                     
            		 // Only non-empty province and city values are written to the cache; an empty
            		 // one leaves the existing cache entry as it was.
            		 if(province==null||province.equals(""))
            		 {
            			 province ="海外";
            		 }
            		 else
            		 {
            			 cache.put("ip_def_sheng",province); 
            		 }
            		 if(city==null||city.equals(""))
            		 {
            			 city="香港";
            		 }
            		 else
            		 {
            			 cache.put("ip_def_city",city); 
            		 }            		              		              		
           		}
            	//解析热词
            	else if("word".equals(parser.getName()))
            	{
            		// nextText() consumes the word's text and its closing tag, so the END_TAG case
            		// never sees a closing word tag.
            		hotWords.add(parser.nextText());
            	}
         
                 break;
             case XmlPullParser.END_TAG:
            	 // An item is added only at its own end tag. If DeviceUtils.includeAllChannels()
            	 // is true, every item is kept; otherwise an item is dropped when it had no id or
            	 // its id is "102". Clearing flag stops one item's id from deciding for the next.
            	 if(("gen".equals(parser.getName())||"ugc_gen".equals(parser.getName()))&&channelItem!=null)
            	 {        
               		if(DeviceUtils.includeAllChannels())
               		{   
               			items.add(channelItem);                		     		                 			
               		}
            		else if(flag!=null&&!flag.equals("102"))
            		{
                		items.add(channelItem);                		
            		}
               		flag=null;
            	 }
            	 //对主页频道列表进行排序
            	 else if("gens".equals(parser.getName()))
            	 {   
            		// Sorting happens at the closing gens tag, so only items closed before it are
            		// ordered. The same list objects are then stored in the extras under
            		// homepageCenterKey and hotKey, so any later appends show through them.
            		Collections.sort(items, new OrderComparator()); 
            		homeCache.put("homepageCenterKey", items);
            		homeCache.put("hotKey", hotWords);            		 	             		 
            	 }
                 break;
             }
             eventType = parser.next();
            }

            PpsLog.debug("listlogic", "全局数据解析成功");
		 	return true;
		} catch (Exception e) {
			// Any parse, I/O or number-format error is printed and falls through to the failure
			// log and a false return. Values already written to the cache, preferences or lists
			// stay in place.
			e.printStackTrace();
			
		}finally
		{
			// The stream is closed on both the success and failure paths, before the method's
			// result is returned.
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PpsLog.info("listlogic",
				"全局数据解析失败");
		return false;
	}
	
   /**
    * Orders ChannelItems in ascending numeric order of their order id. The raw Comparator receives
    * Objects and casts them, so it must only sort ChannelItem lists.
    */
   class OrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
        	ChannelItem d1 = (ChannelItem) o1;
        	ChannelItem d2 = (ChannelItem) o2;
            return compareOrder(d1, d2);
        }

        /**
         * Both ids are parsed on every call, and the result is -1, 0 or 1 rather than a
         * subtraction. For example, ids "5" and "2" give 1, so the item with "2" sorts first.
         */
        public int compareOrder(ChannelItem d1, ChannelItem d2) {
        	int a1=Integer.parseInt(d1.getOrderId());
        	int a2=Integer.parseInt(d2.getOrderId());
            return a1 > a2 ? 1 : (a1 == a2 ? 0 : -1);
        }
    }

}
