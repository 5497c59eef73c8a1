/*
 * Shows a centered long toast for an error code, mapping known codes to string resources through a
 * static table and falling back to a generic message otherwise. showError can be called from any
 * thread: it posts the lookup and the toast to the main looper of the given context and returns at
 * once, or does nothing if context is null.
 */
package tv.pps.tpad.vip.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.R;

/**
 * 统一管理vip业务的错误信息
 */
public class ErrorToast {
	private final static Map<String, Integer> ERROR_MESSAGES = new HashMap<String, Integer>();
	
	static{
		ERROR_MESSAGES.put("P00108", R.string.vip_login_error_user_noexsit);
		ERROR_MESSAGES.put("P00117", R.string.vip_login_error_password);
		ERROR_MESSAGES.put("P00304", R.string.vip_login_error_password);
		ERROR_MESSAGES.put("P00102", R.string.vip_regist_email_illegal);
		ERROR_MESSAGES.put("P00104", R.string.vip_regist_password_format_error);
		ERROR_MESSAGES.put("P00105", R.string.vip_regist_name_exsit);
		// Code 2 is what HttpUtil.request returns when no network is available, so protocol
		// failures reported with that status show the network error text.
		ERROR_MESSAGES.put("2", R.string.order_network_erorr);
		
	}

	public static void showError(final Context context, final String errorCode, final String errorMsg) {
		if(context == null){
			return;
		}
		
		Handler hand = new Handler(context.getMainLooper());
		
		hand.post(new Runnable() {
			@Override
			public void run() {
				Toast toast;
				
				Integer resId = ERROR_MESSAGES.get(errorCode);
				if (resId == null) {
					toast = Toast.makeText(context, R.string.error_oper, Toast.LENGTH_LONG);
					PpsLog.debug("ppsinfo", "unknown errorcode:" + errorCode);
				} else {
					toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
					PpsLog.debug("ppsinfo", "errorcode:" + errorCode);
				}
				PpsLog.debug("ppsinfo", "errorMsg:" + errorMsg);
				
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
