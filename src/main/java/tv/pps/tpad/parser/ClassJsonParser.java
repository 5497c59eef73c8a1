/*
 * Turns a channel-class JSON reply into ChannelItem objects, puts them in the app-wide extras map
 * under classKey, and saves the ids, names and expiry time to SettingsPrefs. Nothing is written
 * unless retcode is "200" and the time and data nodes parse. A bad element only drops that one
 * element.
 */
package tv.pps.tpad.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.ChannelItem;

/**
 * 我的频道分类json解析类
 * 
 */
public class ClassJsonParser {
	private SettingsPrefs storage = SettingsPrefs.getInstance();
	private HashMap<String, Object> dataMap = PPStvApp.getInstance().getExtras();
	/**
	 * Belongs to the instance and is never cleared, so a second call on the same parser appends to
	 * the items of the first.
	 */
	private List<ChannelItem> classes = new ArrayList<ChannelItem>();

	/**
	 * 解析classjson
	 * 
	 * @param jsonData
	 *            解析原始json数据
	 * @return true 代表解析成功，false 代表解析失败
	 */
	public boolean parseClasses(String jsonData) {
		if (jsonData != null && !jsonData.equals("")) {
			StringBuilder sb_classid = new StringBuilder();
			StringBuilder sb_classname = new StringBuilder();
			try {
				JSONObject rootJSONObject = new JSONObject(jsonData);
				// 获取返回码
				String retcode = rootJSONObject.getString("retcode");
				// Any other code falls through to the failure return with nothing stored. So does
				// a missing key, because getString throws.
				if (retcode.equals("200")) {
					//获取频道分类更新时间
					JSONObject time = rootJSONObject.getJSONObject("time");
					String lovetime = time.getString("expires_time");
					
					// 数据
					JSONArray data = rootJSONObject.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						// An element missing class_id or class_name throws before either builder
						// is touched, so it is skipped and the two strings stay aligned.
						try {
							JSONObject datas = (JSONObject) data.get(i);
							ChannelItem cls = new ChannelItem();

							// id和name拼成规定格式并添加到SettingsPrefs中
							String id = datas.getString("class_id");
							String name = datas.getString("class_name");
							// 封装ChannelItem
							cls.setClassId(id);
							cls.setClassName(name);
							// 字符串拼接
							sb_classid.append(id);
							sb_classid.append(";");
							sb_classname.append(name);
							sb_classname.append(";");

							classes.add(cls);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					dataMap.put("classKey", classes);
					storage.setString("LOVE_CLASSID", sb_classid.toString());
					storage.setString("LOVE_CLASSNAME",	sb_classname.toString());
					// 解析成功后将时间写入SettingsPrefs中
					storage.setString("LOVE_TIME", lovetime);

					PpsLog.info("listlogic", "频道分类json解析成功");
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		PpsLog.info("listlogic", "频道分类json解析失败");
		return false;
	}
}
