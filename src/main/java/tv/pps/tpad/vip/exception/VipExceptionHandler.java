/*
 * Shows a centred long toast for an error code, mapping known codes to string resources and
 * falling back to a generic message. handle posts the work to the context's main looper, so it can
 * be called from any thread. A null context does nothing.
 */
package tv.pps.tpad.vip.exception;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import tv.pps.modules.Log;
import tv.pps.tpad.R;

public class VipExceptionHandler {
	/**
	 * Keys are server error codes plus "2", the value HTTPConnector uses for its network-disabled
	 * status.
	 */
	private static final Map<String, Integer> sErrors = new HashMap<String, Integer>();
	static {
		sErrors.put("P00108", R.string.vip_login_error_user_noexsit); // 用户名不存在
		sErrors.put("P00117", R.string.vip_login_error_password); // 密码错误
		sErrors.put("P00304", R.string.vip_login_error_password); // 密码错误
		sErrors.put("P00102", R.string.vip_regist_email_illegal); // 非法邮箱
		sErrors.put("P00104", R.string.vip_regist_password_format_error); // 密码不规范
		sErrors.put("P00105", R.string.vip_regist_name_exsit); // 用户名已经存在
		sErrors.put("2", R.string.order_network_erorr); // NETWORK_DISABLE
	}

	public static void handle(final Context context, final String errorCode, final String errorMsg) {
		if (context != null) {
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The lookup runs inside the posted runnable, so the map is read on the main
					// thread.
					Integer resId = sErrors.get(errorCode);

					Toast toast;
					if (resId == null) {
						toast = Toast.makeText(context, R.string.error_oper, Toast.LENGTH_LONG);
						Log.d("ppsinfo", "unknown errorcode:" + errorCode);
					} else {
						toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
						Log.d("ppsinfo", "errorcode:" + errorCode);
					}
					Log.d("ppsinfo", "errorMsg:" + errorMsg);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}
}
