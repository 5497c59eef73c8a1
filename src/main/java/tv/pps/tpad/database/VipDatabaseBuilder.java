/*
 * Maps a login-account table to UserInfo. getInsertStruct writes all six columns. getUpdateStruct
 * writes the Strings only when they are non-null but always writes both flags. build reads five
 * columns back and leaves out the login date. The flags go in as Booleans and come back through
 * getInt, where any value above 0 counts as true.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;
import android.database.Cursor;

import tv.pps.tpad.bean.UserInfo;

public class VipDatabaseBuilder extends PPSDatabaseBuilder<UserInfo> {
	public final static String KEY_VIP_USERNAME = "vipUserName";
	public final static String KEY_VIP_PASSWORD = "vipPassword";
	public final static String KEY_VIP_IMAGE = "vipImage";
	public final static String KEY_VIP_REMPASSWORD = "vipRemPassword";
	public final static String KEY_VIP_AUTOLOGIN = "vipAutoLogin";
	public final static String KEY_VIP_LOGINDATE = "vipLoginDate";
	
	@Override
	public UserInfo build(Cursor cursor) {
		UserInfo userInfo = new UserInfo();
		// getColumnIndexOrThrow turns a missing column into an IllegalArgumentException instead of
		// a bad index.
		String username = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VIP_USERNAME));
		userInfo.setUserName(username);
		String password = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VIP_PASSWORD));
		userInfo.setUserPassword(password);
		String img = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VIP_IMAGE));
		userInfo.setUserFace(img);
		int remember = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_VIP_REMPASSWORD));
		// A stored 1 gives true, and 0 or a negative value gives false.
		boolean isRem = (remember > 0);
		userInfo.setRememberPassword(isRem);
		int auto = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_VIP_AUTOLOGIN));
		userInfo.setAutoLogin((auto > 0));
		return userInfo;
	}

	public ContentValues getInsertStruct(String username, String password, String img, boolean remember, boolean autologin, String logindata) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_VIP_USERNAME, username);
		initialValues.put(KEY_VIP_PASSWORD, password);
		initialValues.put(KEY_VIP_IMAGE, img);
		initialValues.put(KEY_VIP_REMPASSWORD, remember);
		initialValues.put(KEY_VIP_AUTOLOGIN, autologin);
		initialValues.put(KEY_VIP_LOGINDATE, logindata);
		return initialValues;
	}
	
	public ContentValues getUpdateStruct(String username, String password, String img, boolean remember, boolean autologin, String logindata) {
		ContentValues initialValues = new ContentValues();
		if(username != null){
			initialValues.put(KEY_VIP_USERNAME, username);
		}
		if(password != null){
			initialValues.put(KEY_VIP_PASSWORD, password);
		}
		if(img != null){
			initialValues.put(KEY_VIP_IMAGE, img);
		}
		// Both flags are primitives, so every update overwrites them. A caller that changes only
		// the password must still pass the current flag values, or the stored flags change.
		initialValues.put(KEY_VIP_REMPASSWORD, remember);
		initialValues.put(KEY_VIP_AUTOLOGIN, autologin);
		if(logindata != null){
			initialValues.put(KEY_VIP_LOGINDATE, logindata);
		}
		return initialValues;
	}
}
