/*
 * Wraps one private SharedPreferences file, named by PREFERENCE_NAME, behind a single instance
 * built from the application object, and defines the keys stored in it. Getters return fixed
 * defaults for missing keys: 0 for numbers, null for strings and true for booleans. Each put and
 * remove opens a fresh editor and commits before returning, so the value is written by the time
 * the call ends.
 */
package tv.pps.tpad.common;

import android.content.Context;
import android.content.SharedPreferences;

import tv.pps.tpad.PPStvApp;

public class SharedPreferencesHelper {
	/**
	 * FILE_NAME is a different name from the file the constructor opens.
	 */
	public static final String FILE_NAME = "PPS_SETTING";

	public static final String PREFERENCE_NAME = "pps_preference";


	public static final String FIRST_IN_NEW = "isShowNew";

	public static final String RENREN_BINDING = "RENREN_BINDING";// 人人
	public static final String TENCENT_BINDING = "TENCENT_BINDING";// 腾讯
	public static final String SINA_BINDING = "SINA_BINDING";// 新浪

	public static final String IP = "IP";
	public static final String IP_CITY = "IP_CITY";
	public static final String IP_PROVINCE = "IP_PROVINCE";
	public static final String IP_OPERATOR = "IP_OPERATOR";
	public static final String EMS_PORT = "EMS_PORT";
	public static final String APP_NET = "APP_NET";

	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String MAC = "MAC";
	public static final String SCREEN_SIZE = "SCREEN_SIZE";
	public static final String DEVICE_MODEL = "DEVICE_MODEL";
	public static final String APP_VERSION = "APP_VERSION";
	public static final String SYS_VERSION = "SYS_VERSION";
	public static final String MANUFACTURER = "MANUFACTURER";
	public static final String UUID = "UUID";

	public static final String FEATURES = "FEATURES";
	public static final String RANDOM = "RANDOM";
	public static final String APP_START_TIME = "APP_START_TIME";
	public static final String PARNTER = "PARNTER";
	public static final String PPS_KEY = "PPS_KEY";
	public static final String AM_APP = "AM_APP";

	public static final String DOMAIN_NAME = "DOMAIN_NAME";
	public static final String TEMP_IP = "TEMP_IP";
	public static final String INIT_PARNTER = "INIT_PARNTER";

	public static final String SHOW_HELP = "SHOW_HELP";
	/** 允许移动网络播放 **/
	public static String bMobile_canplay_highline = "isMobile_CanPlay_Highline";

	private static SharedPreferencesHelper instance;

	/**
	 * The instance is created on the first call from PPStvApp.getInstance(), so the application
	 * object must exist by then.
	 */
	public static SharedPreferencesHelper getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesHelper(PPStvApp.getInstance());
		}
		return instance;
	}

	private SharedPreferencesHelper(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// This editor is kept for setShowNew; each put method replaces it with a new one.
		editor = sp.edit();
	}

	public static final String PUSH_SERVER_SHOW = "PUSH_SERVER_SHOW";
	public static final String OPENUDID = "OPENUDID";

	/**
	 * 爱频道相关的存储的key
	 */
	public static final String LOVE_CLASSTIME = "LOVE_TIME";// 存储更新时间
	public static final String LOVE_CLASSNAME = "LOVE_CLASSNAME";// 存储分类名称
	public static final String LOVE_CLASSID = "LOVE_CLASSID";// 存储分类id
	public static final String LIST_STORE_TIME = "LIST_STORE_TIME";
	public static final String NETWORK_CHANGE = "NETWORK_CHANGE";
	public static final String NETWORK_DIALOG_SHOW = "NETWORK_DIALOG_SHOW";
	public static final String SKIP_CHANGE = "SKIP_CHANGE";

	private Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public long getLongValue(String key) {
		return sp.getLong(key, 0);
	}

	public String getStringValue(String key) {
		// A missing string reads as null, so callers must check the result before using it.
		return sp.getString(key, null);
	}

	public int getIntValue(String key) {
		return sp.getInt(key, 0);
	}

	public boolean getBooleanValue(String key) {
		// A missing boolean reads as true, so a flag that was never stored counts as on.
		return sp.getBoolean(key, true);
	}

	/**
	 * Reads exactly like getBooleanValue, including the default of true.
	 */
	public boolean getPlayerBooleanValue(String key) {
		return sp.getBoolean(key, true);
	}

	public float getFloatValue(String key) {
		return sp.getFloat(key, 0);
	}

	public void putStringValue(String key, String value) {
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putIntValue(String key, int value) {
		editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putBooleanValue(String key, boolean value) {
		editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putPlayerBooleanValue(String key, boolean value) {
		editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putLongValue(String key, long value) {
		editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * value is a boxed Float; passing null throws a NullPointerException when it is unboxed for
	 * putFloat.
	 */
	public void putFloatValue(String key, Float value) {
		editor = sp.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public void remove(String key) {
		editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 设置为已经显示新的UI
	 * */
	public void setShowNew() {
		// Uses the editor field as it stands instead of a fresh edit(), then commits.
		editor.putBoolean(FIRST_IN_NEW, false);
		editor.commit();
	}

	/**
	 * 获取显示UI的类型
	 * */
	public boolean isShowNew() {
		// Returns true until setShowNew has stored false.
		return sp.getBoolean(FIRST_IN_NEW, true);
	}

}
