/*
 * Lazily created singleton over the app's "pps_preference" SharedPreferences, with typed getters
 * and setters that commit synchronously. Getters default to 0 for long and int, null for String
 * and true for booleans, so an unset flag reads as on. getInstance builds it from PPStvApp's
 * instance, which must exist by the first call, and does no locking.
 */
package tv.pps.tpad.common;

import android.content.Context;
import android.content.SharedPreferences;

import tv.pps.tpad.PPStvApp;

public class SettingsPrefs {
	private static SettingsPrefs instance;
	private Context context;

	private SharedPreferences pre;
	private SharedPreferences.Editor editor;

	public static String mobileCanPlayHighlineKey = "isMobile_CanPlay_Highline";
	
	public static SettingsPrefs getInstance() {
		if (instance == null){
			instance = new SettingsPrefs(PPStvApp.getInstance());
		}
		return instance;
	}

	private SettingsPrefs(Context context) {
		this.context = context;
		pre = context.getSharedPreferences("pps_preference",
				Context.MODE_PRIVATE);
		editor = pre.edit();
	}	
	
	/**
	 * getter
	 */
	public long getLong(String key){
		return pre.getLong(key, 0);
	}
	public String getString(String key) {
		return pre.getString(key, null);
	}

	public int getInt(String key) {
		return pre.getInt(key, 0);
	}

	public boolean getBoolean(String key) {
		return pre.getBoolean(key, true);
	}
	
	/**
	 * 获取开关状态
	 * @param key
	 * @return
	 */
	public boolean isOn(String key) {
		return pre.getBoolean(key, true);
	}

	/**
	 * setter
	 */
	public void setString(String key, String value) {
		// Each setter takes a fresh editor and calls commit, so the value is written before the
		// call returns.
		editor = pre.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setInt(String key, int value) {
		editor = pre.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void setBoolean(String key, boolean value) {
		editor = pre.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * 设置开关状态
	 * @param key
	 * @param value
	 */
	public void setFlag(String key, boolean value) {
		editor = pre.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void setLong(String key, long value){
		editor = pre.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void remove(String key){		
		editor = pre.edit();
		editor.remove(key);
		editor.commit();
	}
	
	private static final String SHOW_UPDATE_MESSAGE = "isShowNew";
	
	public void markNewShown() {
		// Writes through the editor kept in the field, which is the one from the constructor or
		// from the latest setter, instead of calling edit() again.
		editor.putBoolean(SHOW_UPDATE_MESSAGE, false);
		editor.commit();
	}
	
	/**
	 * Returns true until markNewShown has stored false.
	 */
	public boolean shouldShowNew() {
		return pre.getBoolean(SHOW_UPDATE_MESSAGE, true);
	}
}
