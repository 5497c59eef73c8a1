/*
 * Logs in with an account and password. submit wraps the request in a FutureTask on TaskExecutor;
 * when it runs, the inherited execute posts the form and then parseLoginResponse reads the JSON
 * reply. On the success code the parser stores the auth cookie as the device token and copies
 * profile and VIP fields into the UserSession singleton before reporting success; other outcomes
 * go to onFailure. Callback calls pass through a CallbackDispatcher, so they land on the main
 * thread.
 */
package tv.pps.tpad.vip.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.vip.UserSession;
import tv.pps.tpad.vip.http.HttpResult;
import tv.pps.tpad.vip.util.StringUtil;
import tv.pps.tpad.vip.util.TaskExecutor;

public class LoginProtocol extends BaseProtocol{

	static String TAG2 = "ProtocolLogin";
	public LoginProtocol(Context context) {
		super(context);
	}

	@Override
	HttpResult<Integer, ?> handleResponse(HttpResult<Integer, String> result) {
		parseLoginResponse(result);
		return null;
	}

	@Override
	void addParams(Object... args) {
		// args[0] and args[1] must exist because execute is called with userName and password; a
		// null value only leaves that key out of the form.
		if(args[0] != null){
			params.put("account",String.valueOf(args[0])); //string key account
		}
		if(args[1] != null){
			params.put("passwd", String.valueOf(args[1]));  //string key password
		}
		params.put("agenttype", "35");
	}

	@Override
	void configureMethod() {
		method = "POST";
	}

	@Override
	void configureUrl() {
		url = "https://passport.provider.example/apis/user/login.action";
	}
	
	public void submit(final String userName, final String password, final ProtocolCallback<Boolean> callback) {
		task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				setContext(context);
				setCallback(new CallbackDispatcher(context, callback));
				execute(userName, password);
			};
		}, null);
		TaskExecutor.execute(task);
	}
	
    /**
    * <b>function:</b> 解析登录返回的json
    * @param httpResult
    */
	protected void parseLoginResponse(HttpResult<Integer, String> httpResult) {
		if (httpResult != null) {
			// The HTTP status as text, reused as the error code. After a failed request the body
			// is null, so this status (1 for a timeout, 2 for no network, the server status, or
			// -1) ends up in the "response value null" failure below.
			String codeString = String.valueOf(httpResult.getCode());

			PpsLog.debug(TAG2, codeString);
			String result = httpResult.getBody();
			if (!TextUtils.isEmpty(result)) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);

					String code = obj.optString("code");
					JSONObject data = obj.optJSONObject("data");
					// Only this code counts as success; the cookie is stored before userinfo is
					// checked, so it stays set even when the next check reports failure.
					if("A00000".equals(code)) {
									
						UserSession.setDeviceToken(data.optString("authcookie"));
						JSONObject userInfo = data.optJSONObject("userinfo");
						if (userInfo == null) {						
							callback.onFailure(codeString, "userinfo json null");
						} else {
							UserSession s = UserSession.getInstance();
							s.setEmail(userInfo.optString("nickname"));
							s.setFaceUrl(userInfo.optString("icon"));						
							s.setToken(userInfo.optString("uid"));
							
							s.setLoggedIn(true);
							
							// The user id prefers user_name and falls back to email; if both are
							// empty the previous user id is kept.
							boolean t1 = false;
							String userName = userInfo.optString("user_name");
							if (!StringUtil.isNullOrEmpty(userName)) {
								s.setUserId(userName);
								t1 = true;
							}
							String email = userInfo.optString("email");
							if (!StringUtil.isNullOrEmpty(email)) {
								if (!t1) {
									s.setUserId(email);
								}
							}
							
							// Sets region and the remembered flag from this block; the next VIP
							// block may overwrite both.
							JSONObject vipinfo = data.optJSONObject("pps_vip_info");
							if (vipinfo != null) {
								s.setRegion(vipinfo.optString("vip_type"));
								s.setAccountName(vipinfo.optString("pps_level"));
								s.setVipExpire(vipinfo.optString("vip_remain_day"));
								String skip_ad = vipinfo.optString("skip_ad");
								s.setRemembered("1".equals(skip_ad));
							}
							
							JSONObject qiyiVipInfo = data.optJSONObject("qiyi_vip_info");
							if (qiyiVipInfo != null) {									
								String day = qiyiVipInfo.optString("surplus");
								String vipType = qiyiVipInfo.optString("vipType");
								String status = qiyiVipInfo.optString("status");
								String payType = qiyiVipInfo.optString("payType");
								int intday = 0;
								// Empty values count as 0.
								if(null!=day && !"".equals(day)){
									intday = Integer.valueOf(day);
								}
								int intvipType  = 0;
								if(null!=vipType && !"".equals(vipType)){
									intvipType = Integer.valueOf(vipType);
								}
								// Active when vip type and remaining days are both positive, or
								// when payType is 1 or 2, status is 1 and vip type is positive.
								// Example: surplus "0", vipType "1", payType "2", status "1"
								// passes through the second branch and sets region "3".
								if (intvipType > 0 && intday > 0
										|| ("1".equals(payType) || "2".equals(payType)) && intvipType > 0
										&& "1".equals(status)) {
									if (intvipType == 1) {
										s.setRegion("3");
									} else if(intvipType == 3){
										s.setRegion("1");
									}
									s.setRemembered(true);
								} else {
									// Only clears the remembered flag when the region is already
									// "0"; any other region keeps the values set above.
									if("0".equals(s.getRegion())) {
										s.setRegion("0");
										s.setRemembered(false);
									}
								}
							}
							UserSession.getInstance().setLoggedIn(true);
							// Success is reported with true and the raw body whether or not either
							// VIP block was present.
							callback.onSuccess(true, httpResult.getBody());
						}
					} else {
						String msg = obj.optString("msg");
						callback.onFailure(code, msg);
						PpsLog.debug(TAG2, msg);
					}
				} catch (JSONException e) {
					PpsLog.debug(TAG2, "JSONException:"+e.getLocalizedMessage());
					callback.onFailure(codeString, "response json invalid");
				}
			} else {
				callback.onFailure(codeString, "response value null");
			}
		} else {
			callback.onFailure("0", "data null");
			PpsLog.debug(TAG2, "no response data found, maybe network connect failed");
		}
	}
}
