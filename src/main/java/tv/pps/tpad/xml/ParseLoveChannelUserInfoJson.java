/*
 * Parses a user profile from a JSON response into a UserInfo and puts it into the application's
 * shared extras map under "userKey", returning whether that happened.
 */
package tv.pps.tpad.xml;

import java.util.HashMap;

import org.json.JSONObject;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.UserInfo;
import tv.pps.modules.Log;

public class ParseLoveChannelUserInfoJson {

	/**
	 * The object is reused across calls, so each success overwrites the fields of the same object
	 * already in the map.
	 */
	private UserInfo userInfo = new UserInfo();
	
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

	/**
	 * 解析用户信息
	 * @param jsonDatas
	 * @return
	 */
	public boolean parseJson(String jsonDatas) {
		if (jsonDatas != null && !jsonDatas.equals("")) {
			try {
				JSONObject json = new JSONObject(jsonDatas);
				String retCode = json.getString("retcode");
				// Any retcode but "200", or a missing profile field, gives false and leaves the
				// map unchanged.
				if(retCode.equals("200")){
					JSONObject jo_data = json.getJSONObject("data");
					
					userInfo.setUserId(jo_data.getString("user_id"));
					userInfo.setUserName(jo_data.getString("user_name"));
					userInfo.setUserFace(jo_data.getString("user_face"));
					userInfo.setUserNickName(jo_data.getString("nick_name"));
					
					Log.i("listlogic", "用户json解析成功");
					map.put("userKey", userInfo);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("listlogic", "用户json解析失败");
		}
		return false;
	}
}
