/*
 * Fetches the account profile by POSTing the authcookie and agent type. The static fetch creates a
 * new instance on a ThreadPool thread for each call and hands the raw response body, unparsed, to
 * the caller's callback on the main thread.
 */
package tv.pps.tpad.vip.protol;

import android.content.Context;
import android.util.Log;

import tv.pps.tpad.vip.connector.KeyValuePair;
import tv.pps.tpad.vip.utils.ThreadPool;

public class ProtocolUserInfo extends BaseProtocol {
	static final String TAG = ProtocolUserInfo.class.getSimpleName();

	ProtocolUserInfo(Context context) {
		super(context);
	}

	@Override
	void generateRequest(Object... postParameters) {
		// Reads only index 0, the cookie; a null cookie is not sent.
		if (postParameters[0] != null)
			parameters.put("authcookie", String.valueOf(postParameters[0]));
		parameters.put("agenttype", BaseProtocol.AGENT_TYPE);
	}

	@Override
	KeyValuePair<Integer, ?> parseResponse(KeyValuePair<Integer, String> result) {
		// Success means only that a response arrived; the status code and body are not checked.
		if (result != null) {
			Log.d(TAG, String.valueOf(result.getKey()) + " : " + result.getValue());
			callback.onRequestSuccess(true, result.getValue());
		} else {
			callback.onRequestError("0", "data null");
			Log.d(TAG, "data null");
		}
		return null;
	}

	@Override
	void setMethod() {
		method = "POST";
	}

	@Override
	void setUrl() {
		url = "https://passport.example/apis/user/info.action";
	}

	public static void fetch(final Context context, final String cookie, final RequestCallBack<Boolean> callback) {
		ThreadPool.postTask(new Runnable() {
			@Override
			public void run() {
				ProtocolUserInfo protocol = new ProtocolUserInfo(context);
				protocol.setCallback(new ExecutableRequestCallback(context, callback));
				KeyValuePair<Integer, String> result = protocol.post(cookie);
				protocol.parseResponse(result);
			}

		});

	}

}
