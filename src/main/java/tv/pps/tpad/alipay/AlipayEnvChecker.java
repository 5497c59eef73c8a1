package tv.pps.tpad.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.R;

/**
 * Checks that the Alipay secure-pay plugin is installed. When it is not, the user is asked to
 * install the plugin APK shipped in assets (PartnerConfig.ALIPAY_PLUGIN_NAME); the pay screen
 * starts paying again when the package is added.
 */
public class AlipayEnvChecker {
	public static final String PLUGIN_PACKAGE = "com.alipay.android.app";
	private Activity activity;

	public AlipayEnvChecker(Activity activity) {
		this.activity = activity;
	}

	public boolean check() {
		if (isPluginInstalled()) {
			return true;
		}
		PpsLog.info("AlipayEnvChecker", "plugin " + PLUGIN_PACKAGE + " not installed");
		new AlertDialog.Builder(activity).setTitle(R.string.confirm_install_hint)
				.setMessage(R.string.confirm_install)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installPlugin();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
		return false;
	}

	private boolean isPluginInstalled() {
		try {
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Copies the plugin APK from assets to the cache directory and hands it to the installer.
	 */
	private void installPlugin() {
		File apk = new File(activity.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
			out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			apk.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			PpsLog.warn("AlipayEnvChecker", "plugin install failed: " + e, e);
			Toast.makeText(activity, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
