package tv.pps.tpad.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.util.HttpUtil;

/**
 * Sends the usage statistics collected at exit (AppHelper.exitApp): every extra of the starting
 * intent but "urltime" is posted as a parameter to the URL in "urltime", then the service stops.
 */
public class DeliverService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Bundle extras = (intent == null) ? null : intent.getExtras();
		String url = (extras == null) ? null : extras.getString("urltime");
		if (url == null || url.equals("")) {
			PpsLog.debug("service", "DeliverService: no deliver url");
			stopSelf();
			return;
		}
		final String deliverUrl = url;
		final HashMap<String, String> params = new HashMap<String, String>();
		for (String key : extras.keySet()) {
			if (!key.equals("urltime")) {
				Object value = extras.get(key);
				params.put(key, value == null ? "" : value.toString());
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.sendRequest(deliverUrl, params, true);
				PpsLog.debug("service", "DeliverService.stopSelf()+DeliverService");
				stopSelf();
			}
		}).start();
	}
}
