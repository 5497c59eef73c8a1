/*
 * Maps VIP account rows to UserInfo and back, keeping the two flags in integer columns.
 * buildValues writes all six columns. buildPartialValues skips null strings but always writes both
 * flags, so a partial update still overwrites the remember-password and auto-login values.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;
import android.database.Cursor;

import tv.pps.tpad.model.UserInfo;

public class VipUserMapper extends BaseMapper<UserInfo> {
	public UserInfo readVipUser(Cursor c) {
		UserInfo temp = new UserInfo();
		// getColumnIndexOrThrow makes a missing column fail with IllegalArgumentException;
		// vipLoginDate is never read.
		temp.setUserName(c.getString(c.getColumnIndexOrThrow("vipUserName")));
		temp.setPassword(c.getString(c.getColumnIndexOrThrow("vipPassword")));
		temp.setImage(c.getString(c.getColumnIndexOrThrow("vipImage")));
		// Any stored value above 0 counts as true, so 1 gives true and 0 gives false.
		temp.setRememberPassword(c.getInt(c.getColumnIndexOrThrow("vipRemPassword")) > 0);
		temp.setAutoLogin(c.getInt(c.getColumnIndexOrThrow("vipAutoLogin")) > 0);
		return temp;
	}
	
	public ContentValues buildValues(String userName,String password,String image,boolean isRemPwd,boolean isAutoLogin,String loginDate){
		ContentValues values = new ContentValues();
		values.put("vipUserName", userName);
		values.put("vipPassword", password);
		values.put("vipImage", image);
		values.put("vipRemPassword", isRemPwd);
		values.put("vipAutoLogin", isAutoLogin);
		values.put("vipLoginDate", loginDate);		
		return values;
	}
	
	public ContentValues buildPartialValues(String userName,String password,String image,boolean isRemPwd,boolean isAutoLogin,String loginDate){
		ContentValues values = new ContentValues();
		if(userName != null)values.put("vipUserName", userName);
		if(password != null)values.put("vipPassword", password);
		if(image != null)values.put("vipImage", image);
		// The flags are primitives with no unset value, so they are written on every call.
		values.put("vipRemPassword", isRemPwd);
		values.put("vipAutoLogin", isAutoLogin);
		if(loginDate != null)values.put("vipLoginDate", loginDate);		
		return values;
	}
}
