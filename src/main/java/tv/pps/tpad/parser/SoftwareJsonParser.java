/*
 * Reads a JSON response of recommended apps into one list of AppItem and stores that list under
 * "channelKey" in the app-wide extras map. It first adds the entries of app_select.app_show, then
 * the entries under apps for each typeId listed in app_select.comm, in that order. Entries whose
 * blacklist names this app's channel are skipped. In the second group, entries whose bundle id is
 * already installed or that fail the area check are also skipped.
 */
package tv.pps.tpad.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.AppInfo;
import tv.pps.tpad.model.AppItem;
import tv.pps.tpad.moresets.SettingRecommendFragment;
import tv.pps.tpad.util.AppHelper;

public class SoftwareJsonParser {
	/**
	 * The list is an instance field that is never cleared, so each further parseJson call on the
	 * same object appends to the items already there.
	 */
	private List<AppItem> list = new ArrayList<AppItem>();
	/**
	 * The extras map is captured once, when the parser is constructed.
	 */
	private HashMap<String, Object> dataMap = PPStvApp.getInstance().getExtras();

	public boolean parseJson(String response)
	{
		boolean parseResult = false;
		// A null or empty response returns false and leaves the extras untouched.
		if (response != null && !response.equals(""))
		{
			try
			{
				JSONObject jsonObj = new JSONObject(response);
				JSONObject appSelectObj = jsonObj.optJSONObject("app_select");
				if (appSelectObj != null)
				{
					JSONArray appShowJson = appSelectObj.optJSONArray("app_show");
					if (appShowJson != null)
					{
						for (int i = 0; i < appShowJson.length(); i++)
						{
							JSONObject singleObj = appShowJson.optJSONObject(i);
							if (singleObj != null)
							{
								String blacklist = singleObj.optString("blacklist");
								if (!isBlacklisted(blacklist))
								{
									AppItem item = new AppItem();
									item.setAppId(singleObj.optString("appID"));
									item.setAppIcon(singleObj.optString("appIcon"));
									item.setAppPicture(singleObj.optString("appPicture"));
									item.setSize(singleObj.optString("size"));
									item.setScore(singleObj.optString("score"));
									item.setType(singleObj.optString("type"));
									item.setDescription(singleObj.optString("description"));
									item.setBlacklist(singleObj.optString("blacklist"));
									item.setJailbreak(singleObj.optString("jailbreak"));
									item.setAppName(singleObj.optString("appName"));
									item.setJumpType(singleObj.optString("jumpType"));
									item.setBundleId(singleObj.optString("bundleid"));
									item.setAppUrl(singleObj.optString("appUrl"));

									JSONObject globalObj = singleObj.optJSONObject("global");
									if (globalObj != null)
									{
										// getInt and getString throw when the key is missing. That
										// sends control to the catch block, so one incomplete
										// global object fails the whole parse.
										item.setLocation(globalObj.getInt("location"));
										item.setOrder(globalObj.getString("order"));
									}

									list.add(item);
								}
							}

						}
					}
				}
				// optString yields an empty string rather than null for a missing key, so a comm
				// entry without typeId still adds an empty id.
				List<String> typeIds = new ArrayList<String>();
				if (appSelectObj != null)
				{
					JSONArray commJson = appSelectObj.optJSONArray("comm");
					if (commJson != null)
					{
						for (int i = 0; i < commJson.length(); i++)
						{
							JSONObject singleObj = commJson.optJSONObject(i);
							if (singleObj != null)
							{
								String typeId = singleObj.optString("typeId");
								if (typeId != null)
								{
									typeIds.add(typeId);
								}
							}
						}
					}
				}
				JSONObject appsJsonObj = jsonObj.optJSONObject("apps");
				if (appsJsonObj != null)
				{
					for (int n = 0; n < typeIds.size(); n++)
					{
						// Each typeId names an array under apps; ids with no such array are passed
						// over.
						JSONArray singleObj = appsJsonObj.optJSONArray(typeIds.get(n));
						if (singleObj != null)
						{

							PpsLog.debug("ppsinfo", "每个apps下面个数:" + singleObj.length());
							for (int j = 0; j < singleObj.length(); j++)
							{
								JSONObject eachAppObj = singleObj.optJSONObject(j);
								if (eachAppObj != null)
								{
									String blacklist = eachAppObj.optString("blacklist");
									if (!isBlacklisted(blacklist))
									{
										String bundleId = eachAppObj.optString("bundleid");
										// The installed-app list comes from a static field of
										// SettingRecommendFragment.
										if (!hasBundle(bundleId, SettingRecommendFragment.installedApps))
										{
											String area_bl = eachAppObj.optString("area_bl");
											String area_wl = eachAppObj.optString("area_wl");
											if (AppHelper.isAllowedForIp(area_bl, area_wl, "IP"))
											{

												AppItem item = new AppItem();
												item.setAppId(eachAppObj.optString("appID"));
												item.setAppIcon(eachAppObj.optString("appIcon"));
												item.setAppPicture(eachAppObj.optString("appPicture"));
												item.setSize(eachAppObj.optString("size"));
												item.setScore(eachAppObj.optString("score"));
												item.setType(eachAppObj.optString("type"));
												item.setDescription(eachAppObj.optString("description"));
												item.setBlacklist(eachAppObj.optString("blacklist"));
												item.setJailbreak(eachAppObj.optString("jailbreak"));
												item.setAppName(eachAppObj.optString("appName"));
												item.setJumpType(eachAppObj.optString("jumpType"));
												item.setAppUrl(eachAppObj.optString("appUrl"));
												item.setPackageName(eachAppObj.optString("bundleid"));
												item.setAreaBlacklist(area_bl);
												item.setAreaWhitelist(area_wl);
												JSONObject globalObj = eachAppObj.optJSONObject("global");
												if (globalObj != null)
												{
													item.setLocation(globalObj.getInt("location"));
													item.setOrder(globalObj.getString("order"));
												}
												list.add(item);
											}
										}
									}
								}
							}
						}
						PpsLog.debug("ppsinfo", "list的大小:" + list.size());
					}
				}

				// The list is stored only after both sections parse; on an exception the extras
				// keep their previous value.
				dataMap.put("channelKey", list);
				PpsLog.debug("listlogic", "频道json解析成功");
				parseResult = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				PpsLog.info("listlogic", "频道json解析失败");
				return false;
			}
		}
		return parseResult;
	}
	/**
	 * Splits the blacklist on ";" and compares each trimmed part with the app channel. For
	 * example, "x; y" matches a channel of "y". A null or empty blacklist is never a match.
	 */
	private boolean isBlacklisted(String blacklist)
	{
		if (blacklist != null && !"".equals(blacklist))
		{
			String[] imeis = blacklist.split(";");
			boolean black = false;
			int length = imeis.length;
			for (int i = 0; i < length; i++)
			{
				if (PPStvApp.getInstance().getAppChannel().equals(imeis[i].trim()))
				{
					black = true;
					break;
				}
			}

			return black;
		}
		return false;

	}

	/**
	 * Returns true when any installed app's package name equals the bundle id. An empty or null
	 * id, or an empty or null app list, gives false.
	 */
	private boolean hasBundle(String bundleId, ArrayList<AppInfo> installedApps)
	{
		if (bundleId == null || "".equals(bundleId) || installedApps == null || installedApps.size() == 0)
			return false;

		for (AppInfo app : installedApps)
		{
			if (bundleId.equals(app.getPackageName()))
				return true;

		}
		return false;

	}
}
