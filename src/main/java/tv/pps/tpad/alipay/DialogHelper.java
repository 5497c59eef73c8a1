package tv.pps.tpad.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;

/**
 * Dialogs and helpers of the Alipay pay screens (not util.DialogHelper).
 */
public class DialogHelper {
	/** What AliOrderIqyPayActivity's result handler takes as "check the order with the server". */
	public static final int MSG_CHECK_ORDER = 1101010;

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Activity activity, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return showProgress(activity, title, message, indeterminate, cancelable);
	}

	/**
	 * Shows the pay result; when the user confirms it, the handler is asked to check the order with
	 * the server (message MSG_CHECK_ORDER, "ischeck" true, so the check shows its progress).
	 */
	public static void showAlert(Context context, String title, String message, int icon,
			final Handler handler) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (handler != null) {
							Message msg = handler.obtainMessage(MSG_CHECK_ORDER);
							Bundle data = new Bundle();
							data.putBoolean("ischeck", true);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}
				}).show();
	}

	public static void log(String tag, String info) {
		PpsLog.info(tag, info);
	}

	/**
	 * Splits "k1=v1<split>k2=v2..." into a JSONObject; each value is everything after the first
	 * '=' of its part, kept as it is (braces and quotes included).
	 */
	public static JSONObject parseKeyValues(String src, String split) {
		JSONObject json = new JSONObject();
		try {
			String[] parts = src.split(split);
			for (String part : parts) {
				int pos = part.indexOf('=');
				if (pos < 0) {
					continue;
				}
				json.put(part.substring(0, pos), part.substring(pos + 1));
			}
		} catch (JSONException e) {
			PpsLog.warn("DialogHelper", "parseKeyValues: " + e, e);
		}
		return json;
	}
}
