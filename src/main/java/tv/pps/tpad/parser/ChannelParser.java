/*
 * Parses a channel list XML into ChannelItem objects, filters each one against the device address
 * from settings, and publishes the kept items in the application's shared extras under
 * "channelKey". The subs element's TM attribute is stored as a long under the caller's key, or 0
 * when it is missing or empty. Each sub or Thirdsub start tag begins a new item. The bl, wl,
 * plat_bl, plat_wl and vopt values collected before its end tag decide at that end tag whether the
 * item is kept, and are then cleared. search tags fill the current item's search map.
 */
package tv.pps.tpad.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.util.FilterUtil;

/**
 * 
 *频道页面解析类
 */
public class ChannelParser {

	private SettingsPrefs settings = SettingsPrefs.getInstance();
	
	private HashMap<String, Object> cache;
	
	public ChannelParser(){
		
		cache = PPStvApp.getInstance().getExtras();
	}
	
	/**
	 * @param is 输入流
	 * @param key 频道时间戳存储的key
	 * @return 解析结果
	 */
	public boolean parseChannels(InputStream is, String key) {
		boolean result = false;
		
		// The address used for filtering comes from the IP setting, falling back to TEMP_IP. With
		// neither set, nothing is parsed and false is returned.
		String mac = settings.getString("IP");
		if(mac==null){
			mac = settings.getString("TEMP_IP");
		}
		
		if (is != null && mac != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				int eventType = parser.getEventType();
				List<ChannelItem> list = null;
				ChannelItem item = null;
				String block = null;
				String wlock = null;
				String pbl = null;
				String pwl = null;
				String vopt = null;
				String TM = null;
				HashMap<String, String> searchMap = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						list = new ArrayList<ChannelItem>();
						break;
					case XmlPullParser.START_TAG:
						if ("subs".equals(parser.getName())) 
						{
							/**
							 * 修改频道时间戳
							 */
							for(int i=0;i<parser.getAttributeCount();i++)
							{
								if(parser.getAttributeName(i).equals("TM"))
								{
									TM = parser.getAttributeValue(i);
									// A non-empty TM that is not a number throws here. The parse
									// then returns false and "channelKey" is not written.
									if(!TM.equals(""))
										settings.setLong(key, Long.parseLong(TM));
								}
							}
							// A subs element with no TM attribute, or an empty one, resets the key
							// to 0.
							if(TM==null||TM.equals(""))
								settings.setLong(key, 0);
						}
						else if ("sub".equals(parser.getName())||"Thirdsub".equals(parser.getName())) 
						{
							item = new ChannelItem();
							// Later search tags put into the map returned here, so search values
							// attach to the most recent sub. A search before any sub throws on a
							// null map, and the parse returns false.
							searchMap = item.getSearchMap();
							for(int i=0;i<parser.getAttributeCount();i++)
							{
								if(parser.getAttributeName(i).equals("id"))
								{
									item.setId(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("name"))
								{
									item.setName(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("vm"))
								{
									item.setVm(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("img"))
								{
									item.setImg(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("tp"))
								{
									item.setType(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("on"))
								{
									item.setOn(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("tm"))
								{
									item.setTm(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("lt"))
								{
									item.setLt(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("nt"))
								{
									item.setNt(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("p"))
								{
									item.setP(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("multi"))
								{
									item.setMulti(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("sc"))
								{
									item.setSc(parser.getAttributeValue(i));
								}
								else if(parser.getAttributeName(i).equals("vopt"))
								{
									// vopt is not stored on the item. It is held only until the
									// item's end tag, where it feeds the option check.
									vopt = parser.getAttributeValue(i);
								}
								else if(parser.getAttributeName(i).equals("vip"))
								{
									String vip = parser.getAttributeValue(i);
									
									// Only the exact value "1" sets VIP; any other present value,
									// such as "0", "true" or an empty string, sets it false.
									if(vip!=null && vip.equals("1")){
										
										item.setVip(true);
										
									}else{
										
										item.setVip(false);
									}
									
								}
								
								
							}
						}
						else if ("bl".equals(parser.getName())) 
						{
							block = parser.nextText();
						} 
						else if ("wl".equals(parser.getName())) 
						{
							wlock = parser.nextText();
						} 
						else if ("plat_wl".equals(parser.getName())) {
							pwl = parser.nextText();
						} 
						else if ("plat_bl".equals(parser.getName())) {
							pbl = parser.nextText();
						} 
						else if ("search".equals(parser.getName())) {
							for(int i = 0;i<parser.getAttributeCount();i++){
								if(parser.getAttributeName(i).equals("pt")){
									searchMap.put("pt", parser.getAttributeValue(i));
								}else if(parser.getAttributeName(i).equals("rg")){
									searchMap.put("rg", parser.getAttributeValue(i));
								}else if(parser.getAttributeName(i).equals("tp")){
									searchMap.put("tp", parser.getAttributeValue(i));
								}else if(parser.getAttributeName(i).equals("lt")){
									searchMap.put("lt", parser.getAttributeValue(i));
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (("sub".equals(parser.getName())||"Thirdsub".equals(parser.getName())))
						{
							
							//根据信息判断是否加入list
							if (FilterUtil.isIpAllowed(block, wlock, mac)) {
								if(FilterUtil.isOptionAllowed(vopt))
								{
									if(FilterUtil.isPlatformAllowed(pbl, pwl))
									{
										list.add(item);
									}
								}
							}
							// Clearing these values here stops one item's block lists or vopt from
							// carrying over to the next sub.
							block = null;
							wlock = null;
							pbl = null;
							pwl = null;
							vopt = null;
						}
						else if ("subs".equals(parser.getName()))
						{
							//将对应的list放入缓存
							cache.put("channelKey", list);
						}
						break;
					}
					eventType = parser.next();
				}
				
				PpsLog.debug("listlogic", "解析频道页面成功");
				
				// Still true when no subs end tag appeared and nothing was cached.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				
				PpsLog.info("listlogic", "解析频道页面失败");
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
