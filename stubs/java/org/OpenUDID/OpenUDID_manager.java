// Stand-in for OpenUDID's OpenUDID_manager (package org.OpenUDID): the same open device id as the
// org.openudid stand-in, which keeps it.
package org.OpenUDID;

import android.content.Context;

public class OpenUDID_manager {

	public static void sync(Context context) {
		org.openudid.OpenUDID_manager.sync(context);
	}

	public static boolean isInitialized() {
		return org.openudid.OpenUDID_manager.isInitialized();
	}

	public static String getOpenUDID() {
		return org.openudid.OpenUDID_manager.getOpenUDID();
	}
}
