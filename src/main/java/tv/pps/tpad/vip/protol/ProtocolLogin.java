/*
 * Logs in by POSTing the account, password and agent type, then writes the JSON reply into the
 * AccountVerify singleton. fetch runs the request on ThreadPool inside a stored FutureTask, and
 * ExecutableRequestCallback delivers the result to the caller's callback on the main thread.
 * ProtocolRegister reuses this parsing.
 */
package tv.pps.tpad.vip.protol;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.Log;
import tv.pps.tpad.vip.AccountVerify;
import tv.pps.tpad.vip.connector.KeyValuePair;
import tv.pps.tpad.vip.utils.ThreadPool;
import tv.pps.tpad.vip.utils.XTextUtils;

public class ProtocolLogin extends BaseProtocol {
	static String TAG = ProtocolLogin.class.getSimpleName();

	public ProtocolLogin(Context context) {
		super(context);
	}

	@Override
	void generateRequest(Object... postParameters) {
		// Reads both index 0 (account) and index 1 (password), so at least two arguments are
		// required; a null entry is left out of the form.
		if (postParameters[0] != null)
			parameters.put("account", String.valueOf(postParameters[0]));// 用户名
		if (postParameters[1] != null)
			parameters.put("passwd", String.valueOf(postParameters[1]));// 密码
		parameters.put("agenttype", BaseProtocol.AGENT_TYPE);
	}

	@Override
	KeyValuePair<Integer, ?> parseResponse(KeyValuePair<Integer, String> result) {
		parseUserData(result);
		return null;
	}

	@Override
	void setMethod() {
		method = "POST";
	}

	@Override
	void setUrl() {
		url = "https://passport.example/apis/user/login.action";
	}

	/**
	 * The task is stored before it is submitted so that cancel can reach it; the callback is set
	 * inside the task, on the worker thread, just before post.
	 */
	public void fetch(final String account, final String passwd, final RequestCallBack<Boolean> callback) {
		task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				setContext(context);
				setCallback(new ExecutableRequestCallback(context, callback));
				post(account, passwd);
			}

		}, null);
		ThreadPool.postTask(task);
	}

	protected void parseUserData(KeyValuePair<Integer, String> result) {
		// A null result means the transfer produced no response, which is reported with error code
		// "0".
		if (null == result) {
			callback.onRequestError("0", "data null");
			Log.d(TAG, "no response data found, maybe network connect failed");
			return;
		}
		String errorCode = String.valueOf(result.getKey());
		// 响应里含有authcookie，只记录状态码
		Log.d(TAG, errorCode);

		String jsonData = result.getValue();
		if (!TextUtils.isEmpty(jsonData)) {
			try {

				JSONObject jsonObj = new JSONObject(jsonData);
				String code = jsonObj.optString("code");
				JSONObject dataObj = jsonObj.optJSONObject("data");
				// On success the authcookie is stored first, so it is kept even when userinfo is
				// missing and an error is reported.
				if (VIP_REQUEST_SUCCESS.equals(code)) {
					AccountVerify.setsAuthCookie(dataObj.optString("authcookie"));
					JSONObject userObject = dataObj.optJSONObject("userinfo");

					if (userObject == null) {
						callback.onRequestError(errorCode, "userinfo json null");
						return;
					}

					AccountVerify acountInfo = AccountVerify.getInstance();
					acountInfo.setDisplayName(userObject.optString("nickname"));
					acountInfo.setFaceUrl(userObject.optString("icon"));
					acountInfo
							.setM_strUID(userObject.optString("uid"));
					acountInfo.setLogin(true);

					String username = userObject.optString("user_name");
					String mailname = userObject.optString("email");

					// The user name comes from user_name, falling back to email; if both are empty
					// the previous value stays.
					if (!XTextUtils.isEmpty(username))

						acountInfo.setM_strUserName(username);
					else if (!XTextUtils.isEmpty(mailname))
						acountInfo.setM_strUserName(mailname);

					// This block sets the level, remaining days and ad skipping directly; the
					// second VIP block below may override the level and ad skipping.
					JSONObject vipObject = dataObj.optJSONObject("pps_vip_info");

					if (vipObject != null) {

						acountInfo.setLevelOpt(vipObject.optString("vip_type"));
						acountInfo.setUserLevel(vipObject.optString("pps_level"));// FIXME:pps_level不知道具体代表什么。
						acountInfo.setVipDay(vipObject.optString("vip_remain_day"));
						acountInfo.setSkipAD("1".equals(vipObject.optString("skip_ad")));
					}

					vipObject = dataObj.optJSONObject("qiyi_vip_info");

					if (vipObject != null) {
						String expireTime, vipType, status, payType;

						expireTime = vipObject.optString("surplus");
						vipType = vipObject.optString("vipType");
						status = vipObject.optString("status");
						payType = vipObject.optString("payType");

						int expireTimeInt = 0;
						int vipTypeInt = 0;

						// An empty string leaves the number at 0, which fails both tests below; a
						// non-numeric value throws NumberFormatException out of this method.
						if (expireTime != null && !"".equals(expireTime)) {
							expireTimeInt = Integer.valueOf(expireTime);
						}

						if (vipType != null && !"".equals(vipType)) {
							vipTypeInt = Integer.valueOf(vipType);
						}

						// Passes when both numbers are positive, or when payType is 1 or 2 with a
						// positive type and status 1. Example: surplus "30" with vipType "1"
						// passes the first test and sets level "3"; vipType "3" sets level "1";
						// any other positive type keeps the earlier level but still turns ad
						// skipping on.
						if ((vipTypeInt > 0 && expireTimeInt > 0)
								|| (("1".equals(payType) || "2".equals(payType)) && vipTypeInt > 0 && "1".equals(status))) {

							if (vipTypeInt == 1) {
								acountInfo.setLevelOpt("3");
							} else if (vipTypeInt == 3) {
								acountInfo.setLevelOpt("1");
							}

							acountInfo.setSkipAD(true);
							
						} else if ("0".equals(acountInfo.getLevelOpt())) {
							acountInfo.setLevelOpt("0");
							acountInfo.setSkipAD(false);
						}
					}

					AccountVerify.getInstance().setLogin(true);
					// Success passes true as the data and the raw body as the message.
					callback.onRequestSuccess(true, result.getValue());
				} else {
					String msg = jsonObj.optString("msg");
					callback.onRequestError(code, msg);
					Log.d(TAG, msg);
				}
			} catch (JSONException e) {
				// Malformed JSON is logged and reported through the error callback.
				Log.d(TAG, "JSONException:" + e.getLocalizedMessage());
				callback.onRequestError(errorCode, "json parse error");
			}
		} else {
			callback.onRequestError(errorCode, "response value null");
		}
	}

}
