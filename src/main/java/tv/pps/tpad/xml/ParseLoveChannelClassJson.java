/*
 * Parses the channel category JSON into MovieData entries that hold a class id and name. It stores
 * them under "classKey" in the shared extras map and saves the joined ids, the joined names and
 * the expiry time to shared preferences.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.modules.Log;

public class ParseLoveChannelClassJson {

	private SharedPreferencesHelper spHelper = SharedPreferencesHelper
			.getInstance();
	private HashMap<String, Object> map = PPStvApp.getInstance()
			.getExtras();// 保存结果集
	private List<MovieData> dataList = new ArrayList<MovieData>();// 保存结果数据

	/**
	 * 解析频道分类json数据
	 * 
	 * @param result
	 */
	public boolean parseJson(String result) {
		if (result != null && !result.equals("")) {
			// Ids and names are each followed by ";", so classes "1" and "5" give "1;5;".
			StringBuilder sb_classId = new StringBuilder();
			StringBuilder sb_className = new StringBuilder();
			try {
				JSONObject raason = new JSONObject(result);
				String retcode = raason.getString("retcode");
				if (retcode.equals("200")) {
					// A missing time or data object throws JSONException before any result is
					// stored.
					JSONObject time = raason.getJSONObject("time");
					String expires_time = time.getString("expires_time");
					JSONArray data = raason.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						// A bad entry is left out of both the list and the joined strings, because
						// the appends come after both fields are read.
						try {
							JSONObject singleDate = (JSONObject) data.get(i);
							MovieData mData = new MovieData();
							String classId = singleDate.getString("class_id");
							String className = singleDate
									.getString("class_name");
							mData.setMovieDataClassId(classId);
							mData.setMovieDataClassName(className);
							sb_classId.append(classId);
							sb_classId.append(";");
							sb_className.append(className);
							sb_className.append(";");
							dataList.add(mData);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					map.put("classKey", dataList);
					// Preferences are written only after the loop, so they hold only the entries
					// that parsed.
					spHelper.putStringValue("LOVE_CLASSID",
							sb_classId.toString());// 保存分类id
					spHelper.putStringValue("LOVE_CLASSNAME",
							sb_className.toString());
					spHelper.putStringValue("LOVE_TIME", expires_time);
					Log.i("listlogic", "频道分类json解析成功");
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached for a retcode other than "200" or after a JSONException.
			Log.i("listlogic", "频道分类json解析失败");
		}
		return false;
	}
}
