/*
 * Parses a search-page XML stream with a pull parser into two lists of ChannelItem and stores
 * them, keyed 1 and 2 in a map, under "channelKey" in the app-wide extras map. A start tag for
 * sub, Thirdsub or Channel builds one item from its attributes. The bl, wl, plat_bl and plat_wl
 * texts and the vopt and isUGC attributes are held in locals. The matching end tag then runs
 * AppHelper checks on those locals to decide whether the item is kept.
 */
package tv.pps.tpad.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.StringUtils;

public class SearchPageParser
{
	public boolean parseSearchPage(InputStream inputStream)
	{
		boolean parseResult = false;

		// The stored "IP" value is preferred; "TEMP_IP" is used only when it is null.
		SettingsPrefs config = SettingsPrefs.getInstance();
		String ip = config.getString("IP");
		if (ip == null)
			ip = config.getString("TEMP_IP");

		// With no stream or no IP the method returns false at once and leaves the stream open.
		if (inputStream != null && ip != null)
		{
			try
			{
				XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
				xmlPullParserFactory.setNamespaceAware(true);
				XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
				xmlPullParser.setInput(inputStream, "utf-8");

				// These locals live across parser events: an item is filled at its start tag and
				// judged at its end tag using filter texts read in between.
				int eventType = xmlPullParser.getEventType();
				List<ChannelItem> list = null;
				List<ChannelItem> list2 = null;
				Map<Integer, List<ChannelItem>> map = null;
				HashMap<String, Object> dataMap = null;
				ChannelItem channelItem = null;

				String white_list = null;
				String black_list = null;
				String float_view = null;
				String white_list2 = null;
				String black_list2 = null;
				String isUGC = null;
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							// The containers are created only when START_DOCUMENT is seen, which
							// the parser reports before any tag.
							dataMap = PPStvApp.getInstance().getExtras();
							list = new ArrayList<ChannelItem>();
							list2 = new ArrayList<ChannelItem>();
							map = new HashMap<Integer, List<ChannelItem>>();
							break;
						case XmlPullParser.START_TAG:
							// A sub and a Thirdsub element are read the same way and both go into
							// the first list.
							if ("sub".equals(xmlPullParser.getName())
									|| "Thirdsub".equals(xmlPullParser.getName()))
							{
								channelItem = new ChannelItem();

								int attributeCount = xmlPullParser.getAttributeCount();
								for (int i = 0; i < attributeCount; i++)
								{
									if (xmlPullParser.getAttributeName(i).equals("id"))
									{
										channelItem.setId(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("name"))
									{
										channelItem.setName(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("vm"))
									{
										channelItem.setVm(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("img"))
									{
										channelItem.setImg(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("tp"))
									{
										channelItem.setType(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("on"))
									{
										channelItem.setOn(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("tm"))
									{
										channelItem.setTm(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("lt"))
									{
										channelItem.setLt(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("nt"))
									{
										channelItem.setNt(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("p"))
									{
										channelItem.setP(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("multi"))
									{
										channelItem.setMulti(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("sc"))
									{
										channelItem.setSc(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("vopt"))
									{
										// The vopt value is kept outside the item and checked at
										// the end tag.
										float_view = xmlPullParser.getAttributeValue(i);
									}
									else if (xmlPullParser.getAttributeName(i).equals("vip"))
									{
										String vip = xmlPullParser.getAttributeValue(i);
										// Only the exact string "1" sets VIP; a null, "0" or any
										// other value clears it.
										if (vip != null && vip.equals("1"))
										{
											channelItem.setVip(true);
										}
										else
										{
											channelItem.setVip(false);
										}
									}
								}
							}
							else if ("bl".equals(xmlPullParser.getName()))
							{
								// nextText reads the element's text and moves the parser to its
								// end tag, so this element never reaches the END_TAG branch.
								black_list = xmlPullParser.nextText();
							}
							else if ("wl".equals(xmlPullParser.getName()))
							{
								white_list = xmlPullParser.nextText();
							}
							else if ("plat_wl".equals(xmlPullParser.getName()))
							{
								white_list2 = xmlPullParser.nextText();
							}
							else if ("plat_bl".equals(xmlPullParser.getName()))
							{
								black_list2 = xmlPullParser.nextText();
							}
							else if ("Channel".equals(xmlPullParser.getName()))
							{
								// A Channel element fills a different set of attributes and is a
								// candidate for the second list.
								channelItem = new ChannelItem();

								int attributeCount = xmlPullParser.getAttributeCount();
								for (int i = 0; i < attributeCount; i++)
								{
									if (xmlPullParser.getAttributeName(i).equals("id"))
									{
										channelItem.setId(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("img"))
									{
										channelItem.setImg(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("name"))
									{
										channelItem.setName(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("ct"))
									{
										// numeric "ct" is scaled by 1000, otherwise 99000 is used
										String ct = xmlPullParser.getAttributeValue(i);
										// A numeric ct is scaled by 1000, so "45" gives 45000. A
										// non-numeric or absent value leaves 99000, and a Channel
										// with no ct attribute never calls setCt.
										int time = 99 * 1000;
										if (ct != null)
										{
											if (StringUtils.isNumeric(ct))
											{
												time = Integer.parseInt(ct) * 1000;
											}
										}
										channelItem.setCt(time);
									}
									else if (xmlPullParser.getAttributeName(i).equals("url_key"))
									{
										channelItem.setUrlKey(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("view"))
									{
										channelItem.setView(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("tm"))
									{
										channelItem.setTm(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("vid"))
									{
										channelItem.setVid(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("isUGC"))
									{
										// isUGC is also kept in a local because the end tag needs
										// it for filtering.
										isUGC = xmlPullParser.getAttributeValue(i);
										channelItem.setIsUgc(isUGC);
									}
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if ("sub".equals(xmlPullParser.getName())
									|| "Thirdsub".equals(xmlPullParser.getName()))
							{
								// The item is kept only if all three AppHelper checks pass on the
								// lists and vopt gathered so far.
								if (AppHelper.isAllowedForIp(black_list, white_list, ip)
										&& AppHelper.isViewOptionSupported(float_view)
										&& AppHelper.isPlatformAllowed(black_list2, white_list2))
								{
									list.add(channelItem);
								}
								// Only the bl and wl texts are cleared here. vopt and the plat_bl
								// and plat_wl texts keep their last values for later sub elements.
								white_list = null;
								black_list = null;
							}
							else if ("Channel".equals(xmlPullParser.getName()))
							{
								// A Channel is kept only when the IP check passes and isUGC is
								// exactly "1".
								if (AppHelper.isAllowedForIp(black_list, white_list, ip) && isUGC != null && isUGC.equals("1"))
								{
									list2.add(channelItem);
								}
								white_list = null;
								black_list = null;
								isUGC = null;
							}
							else if ("subs".equals(xmlPullParser.getName()))
							{
								// Key 1 holds the sub and Thirdsub items and key 2 the UGC
								// channels. Without a closing subs tag nothing is stored, yet the
								// method still returns true.
								map.put(1, list);
								map.put(2, list2);
								dataMap.put("channelKey", map);
							}
							break;
					}
					eventType = xmlPullParser.next();
				}
				// This is reached only when the loop ends at END_DOCUMENT without an exception.
				parseResult = true;
				PpsLog.debug("listlogic", "解析搜索页面成功");
			}

			catch (Exception e)
			{
				// Any parse or conversion error leaves parseResult false. Items stored in extras
				// before the error stay there.
				e.printStackTrace();

			}
			finally
			{
				try
				{
					// The stream is closed here whether parsing succeeded or failed.
					inputStream.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}

			if (!parseResult)
			{
				PpsLog.info("listlogic", "解析搜索页面失败");
			}
		}

		return parseResult;

	}
}
