/*
 * Logs the session out by posting the stored auth cookie. logout queues a FutureTask on
 * TaskExecutor, and handleResponse maps the JSON reply's code to onSuccess(true, body) or
 * onFailure, through a CallbackDispatcher so the calls reach the main thread. It reads UserSession
 * but does not clear it.
 */
package tv.pps.tpad.vip.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.tpad.vip.UserSession;
import tv.pps.tpad.vip.http.HttpResult;
import tv.pps.tpad.vip.util.TaskExecutor;

public class LogoutProtocol extends BaseProtocol {
	public LogoutProtocol(Context context) {
		super(context);
	}

	@Override
	HttpResult<Integer, ?> handleResponse(HttpResult<Integer, String> result) {
		if (result != null) {
			// HTTP status text, used as the error code when the body is empty or is not JSON.
			String codeString = String.valueOf(result.getCode());

			Log.d("ProtocolLogout", codeString + " : " + result.getBody());
			String rc = result.getBody();
			if (!TextUtils.isEmpty(rc)) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(rc);
					
					String code = obj.optString("code");			
					// Malformed JSON is logged and reported as a failure.
					if("A00000".equals(code)) {
						callback.onSuccess(true, result.getBody());
					} else {
						String msg = obj.optString("msg");
						callback.onFailure(code, msg);
						Log.d("ProtocolLogout", msg);
					}
				} catch (JSONException e) {
					Log.d("ProtocolLogout", "JSONException:"+e.getLocalizedMessage());
					callback.onFailure(codeString, "JSONException:"+e.getLocalizedMessage());
				}
			} else {
				callback.onFailure(codeString, "response value null");
			}
		} else {
			callback.onFailure("0", "data null");
			Log.d("ProtocolLogout", "data null");
		}
		return null;
	}

	@Override
	void addParams(Object... args) {
		// Ignores args; the cookie is whatever the last successful login stored through
		// UserSession.setDeviceToken.
		params.put("authcookie", UserSession.getDeviceToken());
	}

	@Override
	void configureMethod() {
		method = "POST";
	}

	@Override
	void configureUrl() {
		url = "https://passport.provider.example/apis/user/logout.action";
	}

	public void logout(final ProtocolCallback<Boolean> callback) {
		task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				setCallback(new CallbackDispatcher(context, callback));
				execute();
			};
		}, null);
		TaskExecutor.execute(task);
	}
}
