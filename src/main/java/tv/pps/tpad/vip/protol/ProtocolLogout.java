/*
 * Logs out by POSTing the static sAuthCookie value, then reports success only when the JSON code
 * equals the shared success code; any other code passes the server's msg to the callback. fetch
 * runs the request on ThreadPool in a stored FutureTask so that cancel can stop it.
 */
package tv.pps.tpad.vip.protol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.tpad.vip.connector.KeyValuePair;
import tv.pps.tpad.vip.utils.ThreadPool;

public class ProtocolLogout extends BaseProtocol {
	static final String TAG = "ProtocolLogout";

	public ProtocolLogout(Context context) {
		super(context);
	}

	@Override
	void generateRequest(Object... postParameters) {
		// Sends whatever sAuthCookie holds at the time of the post; the arguments are ignored.
		parameters.put("authcookie", sAuthCookie);
	}

	@Override
	KeyValuePair<Integer, ?> parseResponse(KeyValuePair<Integer, String> result) {
		// Each path ends in exactly one callback call: null data, success, server error, parse
		// error or empty body.
		if (null == result) {
			callback.onRequestError("0", "data null");
			Log.d(TAG, "data null");
			return null;
		}
		String errorCode = String.valueOf(result.getKey());
		Log.d(TAG, errorCode + " : " + result.getValue());

		String jsonData = result.getValue();
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonData);
				String code = jsonObj.optString("code");
				if (BaseProtocol.VIP_REQUEST_SUCCESS.equals(code)) {
					callback.onRequestSuccess(true, result.getValue());
				} else {
					String msg = jsonObj.optString("msg");
					callback.onRequestError(code, msg);
					Log.d(TAG, msg);
				}
			} catch (JSONException e) {
				// Malformed JSON is logged and reported to the callback as an error.
				Log.d(TAG, "JSONException:" + e.getLocalizedMessage());
				callback.onRequestError(errorCode, "response value invalid");
			}
		} else {
			callback.onRequestError(errorCode, "response value null");
		}

		return null;
	}

	@Override
	void setMethod() {
		method = "POST";
	}

	@Override
	void setUrl() {
		url = "https://passport.example/apis/user/logout.action";
	}

	public void fetch(final RequestCallBack<Boolean> callback) {

		task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				// Set inside the task so that the callback is in place before post calls
				// onRequestStart.
				setCallback(new ExecutableRequestCallback(context, callback));
				post();
			}

		}, null);
		ThreadPool.postTask(task);

	}

}
