/*
 * Passes a message straight to AppHelper.showToast.
 */
package tv.pps.tpad.util;

/**
 * Toast帮助，与AppHelper.showToast为同一实现
 */
public class ToastHelper {

	public static void showToast(String message) {
		AppHelper.showToast(message);
	}
}
