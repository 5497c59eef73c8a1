package tv.pps.tpad.alipay;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of the order request (IqyVipCreatOrder); same as DialogHelper.showProgress.
 */
public class BaseHelper {

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return DialogHelper.showProgress(context, title, message, indeterminate, cancelable);
	}
}
