/*
 * Parses a channel list XML stream into MovieData entries and keeps only those that pass IP,
 * VIP-option and platform filters. The kept entries are published in the application's shared
 * extras map under "channelKey". The TM attribute of the subs element is saved in shared
 * preferences under the caller's key. Filter values (bl, wl, plat_bl, plat_wl and vopt) are
 * gathered while a sub or Thirdsub is open, tested at its end tag, then cleared for the next
 * entry. The list is only published when subs closes, so a parse error before that leaves the
 * extras map unchanged.
 */
package tv.pps.tpad.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.utils.OtherUtils;

public class ParseChannelXml {
	/**
	 * Shared-preference store used to read the device IP and to save the TM value.
	 */
	private SharedPreferencesHelper spHelper;
	/**
	 * Application-wide extras map; the parsed channel list is put here rather than returned to the
	 * caller.
	 */
	private HashMap<String, Object> map;
	public ParseChannelXml() {
		spHelper = SharedPreferencesHelper.getInstance();
		map = PPStvApp.getInstance().getExtras();
	}
	
	
	/**
	 * 解析频道xml
	 * 
	 * @return false表示解析频道页面失败,true表示解析频道页面成功
	 * 
	 */
	public boolean parsexml(InputStream is, String key) {
		// Device IP for the black/white list check, with "TEMP_IP" as fallback. If both are
		// missing, the method closes the stream and returns before the try.
		String temp_ip = spHelper.getStringValue("IP");
		if(temp_ip == null) {
			temp_ip = spHelper.getStringValue("TEMP_IP");
		}
		if (is == null || temp_ip == null) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
		List<MovieData> channelDatas = null;
		MovieData channelData = null;
		HashMap<String, String> dataMap = null;
		
		String tm = null;
		String blackKey = null, whiteKey = null, platBl = null, platWl = null, state = null;
		
		try {
			// 获得pull解析器对象
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, getName returns local names, so prefixed tags still
			// match the plain names compared below.
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			// 指定解析的文件和编码格式
			parser.setInput(is, "utf-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created at START_DOCUMENT, before any entry can be added to it
					// or subs can publish it.
					channelDatas = new ArrayList<MovieData>();
					break;

				case XmlPullParser.START_TAG:
					if ("subs".equals(parser.getName())) {
						// 获得TM值
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("TM")) {
								tm = parser.getAttributeValue(i);
								if (tm != null && !tm.equals("")) {
									// TM="42" stores 42L under key; a non-numeric TM throws and
									// makes the whole parse return false.
									spHelper.putLongValue(key, Long.parseLong(tm));
								}
							}
						}
						// 没有TM值时记为0
						if(tm==null||tm.equals("")){
							spHelper.putLongValue(key, 0L);
						}
					} else if ("sub".equals(parser.getName()) || "Thirdsub".equals(parser.getName())) {
						// Each sub or Thirdsub gets a fresh MovieData, and dataMap points at its
						// search map so later search elements fill the current entry.
						channelData = new MovieData();
						dataMap = channelData.getMovieDataSearchMap();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("id")) {
								channelData.setMovieDataId(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("name")) {
								channelData.setMovieDataName(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("vm")) {
								channelData.setMovieDataVm(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("img")) {
								channelData.setMovieDataSmallImageUrl(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("tp")) {
								channelData.setMovieDataStyle(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("on")) {
								channelData.setMovieDataOn(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("tm")) {
								channelData.setMovieDataTm(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("lt")) {
								channelData.setMovieDataLt(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("nt")) {
								channelData.setMovieDataNt(parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("p")) {
								channelData.setMovieDataPage(parser.getAttributeValue(i));
							} else if(parser.getAttributeName(i).equals("multi")){
								channelData.setMovieDataState(parser.getAttributeValue(i));
							} else if(parser.getAttributeName(i).equals("sc")){
								channelData.setMovieDataSize(parser.getAttributeValue(i));
							} else if(parser.getAttributeName(i).equals("vopt")){
								// vopt is not stored on the entry; it is held only for the
								// VIP-limit check at the entry's end tag.
								state = parser.getAttributeValue(i);
							} else if(parser.getAttributeName(i).equals("vip")){
								String isVip = parser.getAttributeValue(i);
								// Only the exact string "1" marks VIP; any other value, including
								// empty, clears it, and an entry without a vip attribute keeps
								// MovieData's default.
								if(isVip!=null&&isVip.equals("1")){
									channelData.setMovieIsVip(true);
								}else{
									channelData.setMovieIsVip(false);
								}
								
							}
						}
					} else if("bl".equals(parser.getName())) {
						// nextText consumes the element's text and stops on its end tag, so these
						// four elements never reach the END_TAG case below.
						blackKey = parser.nextText();
					} else if("wl".equals(parser.getName())) {
						whiteKey = parser.nextText();
					} else if("plat_wl".equals(parser.getName())) {
						platWl = parser.nextText();
					} else if("plat_bl".equals(parser.getName())) {
						platBl = parser.nextText();
					} else if ("search".equals(parser.getName())) {
						// search must follow a sub or Thirdsub start, since dataMap is null until
						// the first entry opens.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("pt")) {
								dataMap.put("pt", parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("rg")) {
								dataMap.put("rg", parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("tp")) {
								dataMap.put("tp", parser.getAttributeValue(i));
							} else if (parser.getAttributeName(i).equals("lt")) {
								dataMap.put("lt", parser.getAttributeValue(i));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("sub".equals(parser.getName()) || "Thirdsub".equals(parser.getName())) {
						// 此处逻辑判断term是否满足要求, 满足的话加入列表
						if(OtherUtils.isLegitimateData(blackKey, whiteKey, temp_ip) && OtherUtils.isVipLimitData(state) && OtherUtils.isPlatLegitimateData(platBl, platWl)) {
							channelDatas.add(channelData);
						}
						// Resetting after every entry, kept or not, stops one entry's lists or
						// vopt value from filtering the next.
						blackKey = null;
						whiteKey = null;
						platBl = null;
						platWl = null;
						state = null;
					}else if("subs".equals(parser.getName())) {
						// Publishing replaces any earlier value under "channelKey", and an empty
						// list is still published if no entry passed the filters.
						map.put("channelKey", channelDatas);
					}								
					break;
					
				default:
					break;
				}

				eventType = parser.next();
			}
			
			// Success does not require a subs element; without one the TM value is not saved and
			// the extras map is not updated.
			Log.d("listlogic", "解析频道页面成功");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The stream is closed whether parsing returned normally or threw.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("listlogic", "解析频道页面失败");
		return false;
	}	
}
