package tv.pps.tpad.parser;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.StringUtils;

public class UgcDetailParser
{

	private SettingsPrefs config = SettingsPrefs.getInstance();

	/**
	 * Parses a UGC detail XML stream and returns a DetailsItem whose episodes are the Channel
	 * entries that pass the IP check and the view-option check and have isUGC exactly "1". The tm
	 * attribute of Sub is saved as a long setting keyed by ugcId; a Sub without a non-empty tm
	 * writes 0. Numeric ct values are scaled by 1000, so "7" becomes 7000, and fsize is kept only
	 * when numeric. Unlike UgcDetailLoader, it returns the item to the caller instead of storing
	 * it in the extras. Null is returned when the stream or the IP is missing, or when any
	 * exception occurs. The stream is closed once parsing has been attempted.
	 */
	public DetailsItem parseUgcDetail(InputStream is, String ugcId)
	{
		DetailsItem ugcDetailResult = null;
		String black_list = null;
		String white_list = null;
		Episode episode = null;
		String ip = config.getString("IP");
		List<Episode> list = null;
		if (ip == null)
			ip = config.getString("TEMP_IP");

		if (is != null && ip != null)
		{
			try
			{
				XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
				xmlPullParserFactory.setNamespaceAware(true);
				XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
				xmlPullParser.setInput(is, "utf-8");

				String float_view = null;
				String isUGC = null;
				String total = null;
				int event = xmlPullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT)
				{
					switch (event)
					{
						case XmlPullParser.START_DOCUMENT:
							ugcDetailResult = new DetailsItem();
							ugcDetailResult.setPageSize("30");
							ugcDetailResult.setCurrentPage("1");
							list = ugcDetailResult.getEpisodes();
							break;

						case XmlPullParser.START_TAG:
							if ("Sub".equals(xmlPullParser.getName()))
							{
								int attributeCount = xmlPullParser.getAttributeCount();
								for (int i = 0; i < attributeCount; i++)
								{
									if (xmlPullParser.getAttributeName(i).equals("tm"))
									{
										total = xmlPullParser.getAttributeValue(i);
										if (!TextUtils.isEmpty(total))
											config.setLong(ugcId, Long.parseLong(total));

									}
								}
								if (total == null || total.equals(""))
								{
									config.setLong(ugcId, 0);
								}

							}
							else if ("Channel".equals(xmlPullParser.getName()))
							{
								episode = new Episode();
								int attributeCount = xmlPullParser.getAttributeCount();
								for (int i = 0; i < attributeCount; i++)
								{
									if (xmlPullParser.getAttributeName(i).equals("id"))
									{
										episode.setId(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("img"))
									{
										episode.setImg(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("name"))
									{
										episode.setName(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("ct"))
									{
										String ct = xmlPullParser.getAttributeValue(i);
										if (ct != null && !ct.equals(""))
										{
											if (StringUtils.isNumeric(ct))
											{
												episode.setCt(Integer.parseInt(ct) * 1000);
											}
										}
									}
									else if (xmlPullParser.getAttributeName(i).equals("url_key"))
									{
										episode.setUrlKey(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("view"))
									{
										episode.setView(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("tm"))
									{
										episode.setTm(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("vid"))
									{
										episode.setVid(xmlPullParser.getAttributeValue(i));
									}
									else if (xmlPullParser.getAttributeName(i).equals("vopt"))
									{
										float_view = xmlPullParser.getAttributeValue(i);
									}
									else if (xmlPullParser.getAttributeName(i).equals("isUGC"))
									{
										isUGC = xmlPullParser.getAttributeValue(i);
										episode.setIsUgc(isUGC);
									}
									else if (xmlPullParser.getAttributeName(i).equals("fsize"))
									{
										String fsize = xmlPullParser.getAttributeValue(i);
										if (!TextUtils.isEmpty(fsize))
										{
											if (StringUtils.isNumeric(fsize))
											{
												episode.setFsize(fsize);
											}
										}
									}
								}
							}
							else if ("bl".equals(xmlPullParser.getName()))
							{
								black_list = xmlPullParser.nextText();
							}
							else if ("wl".equals(xmlPullParser.getName()))
							{
								white_list = xmlPullParser.nextText();
							}
							break;

						case XmlPullParser.END_TAG:
							if ("Channel".equals(xmlPullParser.getName()))
							{
								if (AppHelper.isAllowedForIp(black_list, white_list, ip) && AppHelper.isViewOptionSupported(float_view))
								{
									if (isUGC != null && isUGC.equals("1"))
									{
										list.add(episode);
									}
								}
								black_list = null;
								white_list = null;
								float_view = null;
								isUGC = null;
							}
							break;
					}
					event = xmlPullParser.next();
				}
				PpsLog.debug("listlogic", "解析UGC详情成功");

			}
			catch (Exception e)
			{
				e.printStackTrace();
				PpsLog.info("listlogic", "解析UGC详情失败");
				ugcDetailResult = null;
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return ugcDetailResult;

	}
}
