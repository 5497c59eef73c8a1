// Stand-in for OpenUDID's OpenUDID_manager (package org.OpenUDID): an open device id, made once from
// random bytes and kept in the app's preferences ("openudid_prefs"); sync loads or makes it.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {

	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";
	private static String openUDID;

	public static synchronized void sync(Context context) {
		if (openUDID != null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			byte[] b = new byte[8];
			new SecureRandom().nextBytes(b);
			StringBuilder hex = new StringBuilder();
			for (byte x : b) {
				hex.append(String.format("%02x", x & 0xff));
			}
			id = hex.toString();
			prefs.edit().putString(KEY, id).commit();
		}
		openUDID = id;
	}

	public static synchronized boolean isInitialized() {
		return openUDID != null;
	}

	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
