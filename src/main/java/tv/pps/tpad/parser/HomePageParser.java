/*
 * Streams a home-page XML document and builds two ChannelItem lists: a top list from the class
 * with id 1 and a lower list from the class with id 2. Each list is sorted by order id and stored
 * in the shared extras map under "homepageTopKey" or "homepageDownKey" when its Class element
 * closes. Start tags create or fill a current item and collect the class id, the black and white
 * list text and the version option. End tags then decide whether that item joins a list, using
 * those values and the stored IP region. The root element's tm attribute is saved in settings
 * under the caller's key.
 */
package tv.pps.tpad.parser;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.StringUtils;

/**
 * 首页数据解析
 * */
public class HomePageParser {
	private SettingsPrefs settings = SettingsPrefs.getInstance();
	/**
	 * Receives the sorted lists; the method itself returns only a boolean.
	 */
	private HashMap<String, Object> homePageData = PPStvApp.getInstance().getExtras();
	/**首页顶部列表*/
	private List<ChannelItem> topList = PPStvApp.getInstance().getJobList();
	/**首页下方列表*/
	private List<ChannelItem> downList = PPStvApp.getInstance().getJobList();

	/**
	 * Returns false without parsing when there is no stream, or when neither the IP nor the
	 * TEMP_IP setting holds a region. Once parsing starts, the finally block closes the stream
	 * whether the parse succeeds or fails.
	 */
	public boolean parseHomePage(InputStream in,String key){
		ChannelItem item = null;
		String bl = null;
		String wl = null;
		String vopt = null;
		String classId = null;
		String tm = null;
		// IP is the same settings key that IpParser fills with the "city,state" text, and it is
		// passed to the black/white list checks below.
		String ip = settings.getString("IP");
		if(ip==null){
			ip = settings.getString("TEMP_IP");
		}
		if(in == null || ip == null){
			return false;
		}
		try {
			//实例化一个xmlPullParser工厂
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // 设置支持名字空间
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
            	switch(eventType) {
	        		case XmlPullParser.START_TAG:
	        			if("PPSClasses".equals(parser.getName())){
	        				for (int i = 0; i < parser.getAttributeCount(); i++){
	        					if(parser.getAttributeName(i).equals("tm")){
	        						// A non-empty tm that is not a number makes parseLong throw,
	        						// and the whole parse then returns false.
	        						tm = parser.getAttributeValue(i);
	                            	//保存home的tm
	                            	if(!TextUtils.isEmpty(tm))
	                            		settings.setLong(key,Long.parseLong(tm));
	        					}
	        				}
	        				//没有tm信息时把tm以0存入
	        				if(tm==null||tm.equals("")){
	        					settings.setLong(key,0);
	        				}
	        			}
	        			else if("Class".equals(parser.getName())){
	        				for (int i = 0; i < parser.getAttributeCount(); i++){
	        					if(parser.getAttributeName(i).equals("id")){
	        						// classId persists until the next Class tag. Every Sub,
	        						// Channel and AdSub2 end tag is therefore judged by the most
	        						// recent Class id.
	        						classId = parser.getAttributeValue(i);
	        					}
	        				}
	        			}
	        			else if("Sub".equals(parser.getName())){
	        				// Each Sub replaces the current item. vopt is not reset here, so a Sub
	        				// without a vopt attribute is checked against the last value seen.
	        				item = PPStvApp.getInstance().createDefaultInfo();
	        				for (int i = 0; i < parser.getAttributeCount(); i++){
	        					if(parser.getAttributeName(i).equals("id")){
	        						item.setId(parser.getAttributeValue(i));
	         					}
	        					else if(parser.getAttributeName(i).equals("name")){
	        						item.setName(parser.getAttributeValue(i));
	        					}
	        					else if(parser.getAttributeName(i).equals("vm")){
	        						item.setVm(parser.getAttributeValue(i));
	        					}
	        					else if(parser.getAttributeName(i).equals("img")){
	        						item.setImg(parser.getAttributeValue(i));
	        					}
	        					else if(parser.getAttributeName(i).equals("poster")){
	        						item.setPoster(parser.getAttributeValue(i));
	        					}
	        					else if(parser.getAttributeName(i).equals("orderid")){
	        						// A missing, empty or non-numeric order id becomes "0". This
	        						// keeps the value parseable by OrderComparator, which calls
	        						// Integer.parseInt on every order id.
	        						String orderid = parser.getAttributeValue(i);
	        						if(orderid == null || orderid.equals("")){
	        							orderid = "0";
	        						}
	        						else if(!StringUtils.isNumeric(orderid)){
	        							orderid = "0";
	        						}
	        						item.setOrderId(orderid);
	        					}
	        					else if(parser.getAttributeName(i).equals("vopt")){
	        						vopt = parser.getAttributeValue(i);
	        					}
	        					else if(parser.getAttributeName(i).equals("desc")){
	        						item.setDesc(parser.getAttributeValue(i));
	        					}
	        				}
	        			}
	        			else if("Channel".equals(parser.getName())){
	        				item = PPStvApp.getInstance().createDefaultInfo();
	        				for (int i = 0; i < parser.getAttributeCount(); i++){
	        					if(parser.getAttributeName(i).equals("vid")){
	        						item.setId(parser.getAttributeValue(i));
	         					}else if(parser.getAttributeName(i).equals("url_key")){
	         						item.setUrlKey(parser.getAttributeValue(i));
	         					}else if(parser.getAttributeName(i).equals("name")){
	        						item.setName(parser.getAttributeValue(i));
	        					}else if(parser.getAttributeName(i).equals("view")){
	        						item.setView(parser.getAttributeValue(i));
	        					}else if(parser.getAttributeName(i).equals("img")){
	        						item.setImg(parser.getAttributeValue(i));
	        					}else if(parser.getAttributeName(i).equals("isUGC")){
	        						item.setIsUgc(parser.getAttributeValue(i));
	        					}else if(parser.getAttributeName(i).equals("orderid")){
	        						String orderid = parser.getAttributeValue(i);
	        						if(orderid == null || orderid.equals("")){
	        							orderid = "0";
	        						}
	        						else if(!StringUtils.isNumeric(orderid)){
	        							orderid = "0";
	        						}
	        						item.setOrderId(orderid);
	        					}else if(parser.getAttributeName(i).equals("ct")){
	        						String ct = parser.getAttributeValue(i);
	        						// ct is scaled by 1000, so "5" gives 5000, and a non-numeric
	        						// value gives 99000. An item with no ct attribute keeps
	        						// whatever createDefaultInfo set.
	        						int parseCt = 99000;
	        						if(ct != null && StringUtils.isNumeric(ct)){
	        							parseCt = Integer.parseInt(ct) * 1000;
	        						}
	        						item.setCt(parseCt);
	        					}
	        					else if(parser.getAttributeName(i).equals("dp")){
	        						String dp = parser.getAttributeValue(i);
	        						// Keeps only the part before the first ampersand, so "a&b"
	        						// gives "a". A value like "a&" stays unchanged, because split
	        						// drops the trailing empty string and leaves one element.
	        						if(dp != null && !dp.equals("") && dp.contains("&")){
	        							String[] split = dp.split("&");
	        							if(split.length >= 2){
	        								dp = split[0];
	        							}
	        						}
	        						item.setDp(dp);
	        					}
	        				}
	        			}
	        			//黑白名单
	        			else if("bl".equals(parser.getName())){
	        				// nextText consumes the element's text and its end tag, so the switch
	        				// never sees an END_TAG event for bl or wl.
	        				bl = parser.nextText();
	        			}
	        			else if("wl".equals(parser.getName())){
	        				wl = parser.nextText();
	        			}else if("AdSub2".equals(parser.getName())){
	        				item = PPStvApp.getInstance().createDefaultInfo();
	        				// Ad items are flagged as ads and store their img attribute as the
	        				// poster rather than the image.
	        				item.setAd(true);
	        				for (int i = 0; i < parser.getAttributeCount(); i++){
		        				if(parser.getAttributeName(i).equals("orderid")){
									String orderid = parser.getAttributeValue(i);
									if(orderid == null || orderid.equals("") || !StringUtils.isNumeric(orderid)){
										orderid = "0";
									}
									item.setOrderId(orderid);
								}
								else if(parser.getAttributeName(i).equals("name")){
									item.setName(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("img")){
									item.setPoster(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("post_url")){
									item.setPostUrl(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("click_url")){
									item.setClickUrl(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("click_stat")){
									item.setClickStat(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("desc")){
									item.setAdDesc(parser.getAttributeValue(i));
								}else if(parser.getAttributeName(i).equals("platform")){
									item.setPlatform(parser.getAttributeValue(i));
								}
	        				}
	        			}
	        			else if("jump_type".equals(parser.getName())){
	        				// Sets the jump type on whichever item was created most recently.
	        				item.setJumpType(parser.nextText());
	        			}
	        			break;
	        		case XmlPullParser.END_TAG:
	        			if("Sub".equals(parser.getName())){
	        				if(classId != null){
	        					if(classId.equals("1")){
	        						// Class 1 Sub items must pass both the black/white list check
	        						// against the IP region and the version check. The top list
	        						// stops accepting them once it holds 10 entries, ads included,
	        						// while ads added later are not capped.
	        						if(AppHelper.isChannelAllowed(bl, wl,ip) && AppHelper.isVersionAllowed(vopt)){
			        					if(topList.size()<10){
			        						topList.add(item);
			        					}
			        				}
	        						// bl and wl are cleared after each judged item so one item's
	        						// lists do not carry into the next.
	        						bl = null;
	        						wl = null;
	        					}
	        					if(classId.equals("2")){
	        						// Class 2 Sub and Channel items need only the black/white list
	        						// check, with no version check and no size cap.
	        						if(AppHelper.isChannelAllowed(bl, wl,ip)){
	        							downList.add(item);
	        						}
	        						bl = null;
	        						wl = null;
	        					}
	        				}
	        			}
	        			else if("Channel".equals(parser.getName())){
	        				if(classId != null){
	        					if(classId.equals("2")){
	        						if(AppHelper.isChannelAllowed(bl, wl,ip)){
	        							downList.add(item);
	        						}
	        						bl = null;
	        						wl = null;
	        					}
	        				}
	        			}else if("AdSub2".equals(parser.getName())){
	        				String channel = PPStvApp.getInstance().getAppChannel();
	        				// For these two channel values, ads are never added.
	        				if(channel.equals("google")||channel.equals("0007")){
	        					
	        				}else{
	        					if(classId != null ){
			        				if(classId.equals("1")){
		        						String platform = item.getPlatform();
		        						// Only ads for the android_pad platform are kept. An ad
		        						// whose poster contains the text checked here is kept only
		        						// on a pad device; other ads are kept on any device.
		        						if(!TextUtils.isEmpty(platform) && platform.equals("android_pad")){
		        							String poster = item.getPoster();
		        							if(!TextUtils.isEmpty(poster) && poster.contains("爱奇艺")){
		        								if(DeviceUtils.isPadDevice()){
		        									topList.add(item);	
		        								}
		        							}
		        							else{
		        								topList.add(item);
		        							}
		        						}
		        					}		
	        					}
	        				}
	        			}
	        			else if("Class".equals(parser.getName())){
	        				if(classId != null){
	        					if(classId.equals("1")){
			        				// Sorting and publishing happen only when a Class element
			        				// closes. The map receives the list object itself.
			        				Collections.sort(topList, new OrderComparator());
			        				homePageData.put("homepageTopKey", topList);
	        					}
	        					if(classId.equals("2")){
	        						Collections.sort(downList, new OrderComparator());
	        						homePageData.put("homepageDownKey", downList);
	        					}
	        				}
	        			}
	        			break;
	        		}
            	// Text and other event types fall through the switch unchanged; next() moves on to
            	// the following event.
            	eventType = parser.next();
                }
			PpsLog.debug("listlogic", "首页数据解析成功");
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
		// Reached only after an exception, including a non-numeric order id met while sorting.
		PpsLog.info("listlogic", "首页数据解析失败");
		return false;
	}
	
	/**
	 * Raw Comparator that orders items by ascending numeric order id. A non-numeric id throws
	 * NumberFormatException inside the sort, which fails the whole parse.
	 */
	class OrderComparator implements Comparator{
		@Override
		public int compare(Object first, Object second) {
			return comparatorItem((ChannelItem)first,(ChannelItem)second);
		}
		
		public int comparatorItem(ChannelItem firstItem,ChannelItem secondItem){
			int firstOrderId = Integer.parseInt(firstItem.getOrderId());
			int secondOrderId = Integer.parseInt(secondItem.getOrderId());
			// Three-way comparison: 3 against 7 gives -1, 7 against 3 gives 1, and equal ids give
			// 0.
			return firstOrderId>secondOrderId?1:(firstOrderId==secondOrderId?0:-1);
		}
	}
}
