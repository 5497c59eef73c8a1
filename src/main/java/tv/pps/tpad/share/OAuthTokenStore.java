/*
 * Stores and reads OAuth token/secret pairs for two weibo services in the SettingsPrefs singleton.
 * Each service uses its own two fixed keys. The save, load and clear methods for one service share
 * the same key strings, so a key renamed in one of them must be renamed in all three.
 */
package tv.pps.tpad.share;

import com.tencent.weibo.beans.OAuth;

import tv.pps.tpad.common.SettingsPrefs;

import weibo4android.http.AccessToken;

/**
 * Helper class to save OAuth tokens to app preference
 */
public class OAuthTokenStore {

	public static void saveSinaToken(AccessToken token) {
		
		// Get singleton settings
		SettingsPrefs prefs = SettingsPrefs.getInstance();		
		// The token and the secret are written as two separate entries, one per key.
		prefs.setString("sina_oauth_token", token.getToken());
		prefs.setString("sina_oauth_token_secret", token.getTokenSecret());
	}
	
	public static String[] loadSinaToken() {
		
		// Index 0 holds the token and index 1 the secret. The array always has length two, and
		// each entry is whatever SettingsPrefs.getString gives for a key that was never saved or
		// has been removed.
		String[] tokens = new String[2];
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		tokens[0] = prefs.getString("sina_oauth_token");
		tokens[1] = prefs.getString("sina_oauth_token_secret");
		
		return tokens;
	}	
	
	public static void clearSinaToken() {

		SettingsPrefs prefs = SettingsPrefs.getInstance();
		// Both keys are removed, so a later load gets the same result as before any save.
		prefs.remove("sina_oauth_token");
		prefs.remove("sina_oauth_token_secret");
	}

	public static void saveTencentToken(OAuth oauth) {

		// Get singleton settings
		SettingsPrefs prefs = SettingsPrefs.getInstance();		
		prefs.setString("tencent_oauth_token", oauth.getOauth_token());
		prefs.setString("tencent_oauth_token_secret", oauth.getOauth_token_secret());		
	}
	
	public static String[] loadTencentToken() {
		
		String[] tokens = new String[2];
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		tokens[0] = prefs.getString("tencent_oauth_token");
		tokens[1] = prefs.getString("tencent_oauth_token_secret");
		
		return tokens;
	}
	
	public static void clearTencentToken() {
		
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		prefs.remove("tencent_oauth_token");
		prefs.remove("tencent_oauth_token_secret");
	}
	
}
