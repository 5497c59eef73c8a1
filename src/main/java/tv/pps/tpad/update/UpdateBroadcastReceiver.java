package tv.pps.tpad.update;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.R;
import tv.pps.tpad.service.UpdateService;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;

/**
 * Receives "tv.pps.tpad.update" (sent by FrameFragmentActivity once the update list is read into
 * UpdateInformation). When the server has a newer version it asks the user; "ok" starts
 * UpdateService on the download address. A local version below the last forced version makes the
 * update forced: the other button then leaves the app.
 */
public class UpdateBroadcastReceiver extends BroadcastReceiver {

	private AlertDialog dialog;

	@Override
	public void onReceive(final Context context, Intent intent) {
		PpsLog.debug("update", "收到升级广播");
		if (UpdateInformation.serverVersion <= UpdateInformation.localVersion) {
			PpsLog.debug("update", "已是最新版本");
			return;
		}
		if (UpdateInformation.Durl == null || UpdateInformation.Durl.equals("")) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		final boolean forced = UpdateInformation.localVersion < UpdateInformation.lastForce;
		String message = context.getString(forced ? R.string.update_msg_force : R.string.update_msg_normal);
		if (UpdateInformation.upgradeinfo != null && !UpdateInformation.upgradeinfo.equals("")) {
			message = message + "\n" + UpdateInformation.upgradeinfo;
		}
		dialog = DialogHelper.createTwoButtonTextDialog(context, R.string.update_title, message,
				R.string.update_btn_ok, forced ? R.string.update_btn_close : R.string.update_btn_skip,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent service = new Intent(context, UpdateService.class);
						service.putExtra("appname", R.string.app_name);
						service.putExtra("appurl", UpdateInformation.Durl);
						context.startService(service);
						AppHelper.showToast(R.string.update_toast);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (forced) {
							AppHelper.exitApp();
						}
					}
				});
		if (dialog != null) {
			dialog.setCancelable(!forced);
		}
	}
}
