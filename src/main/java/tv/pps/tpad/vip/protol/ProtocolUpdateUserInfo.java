/*
 * Updates profile fields by POSTing the authcookie and up to thirteen optional fields. The static
 * fetch builds a fresh instance on a ThreadPool thread for each call, wraps the caller's callback
 * for the main thread, and posts the fields in the fixed order that generateRequest reads by
 * index.
 */
package tv.pps.tpad.vip.protol;

import android.content.Context;
import android.util.Log;

import tv.pps.tpad.vip.connector.KeyValuePair;
import tv.pps.tpad.vip.utils.ThreadPool;

public class ProtocolUpdateUserInfo extends BaseProtocol {
	static final String TAG = ProtocolUpdateUserInfo.class.getSimpleName();

	ProtocolUpdateUserInfo(Context context) {
		super(context);
	}

	/**
	 * 昵称、真实姓名、性别、生日、头像、省份、城市、行业、工作、收入、学历、手机号、简介
	 * 
	 * @param postParameters
	 */
	@Override
	void generateRequest(Object... postParameters) {
		// Requires fourteen arguments in the order fetch passes them: the cookie at index 0, then
		// nickname through self_intr at indexes 1 to 13; a null entry is left out, so that field
		// is not sent.
		if (postParameters[0] != null)
			parameters.put("authcookie", String.valueOf(postParameters[0]));
		if (postParameters[1] != null)
			parameters.put("nickname", String.valueOf(postParameters[1]));// 昵称
		if (postParameters[2] != null)
			parameters.put("real_name", String.valueOf(postParameters[2]));// 真实姓名
		if (postParameters[3] != null)
			parameters.put("gender", String.valueOf(postParameters[3]));// 性别
		if (postParameters[4] != null)
			parameters.put("birthday", String.valueOf(postParameters[4]));// 生日
		if (postParameters[5] != null)
			parameters.put("icon", String.valueOf(postParameters[5]));// 头像地址
		if (postParameters[6] != null)
			parameters.put("province", String.valueOf(postParameters[6]));// 省份
		if (postParameters[7] != null)
			parameters.put("city", String.valueOf(postParameters[7]));// 城市
		if (postParameters[8] != null)
			parameters.put("work", String.valueOf(postParameters[8]));// 任职单位
		if (postParameters[9] != null)
			parameters.put("income", String.valueOf(postParameters[9]));// 收入
		if (postParameters[10] != null)
			parameters.put("edu", String.valueOf(postParameters[10]));// 学历
		if (postParameters[11] != null)
			parameters.put("industry", String.valueOf(postParameters[11]));// 行业
		if (postParameters[12] != null)
			parameters.put("phone", String.valueOf(postParameters[12]));// 手机号
		if (postParameters[13] != null)
			parameters.put("self_intr", String.valueOf(postParameters[13]));// 自我简介

		parameters.put("agenttype", BaseProtocol.AGENT_TYPE);
	}

	@Override
	KeyValuePair<Integer, ?> parseResponse(KeyValuePair<Integer, String> result) {
		// Any non-null result counts as success, whatever the status code or body; only a missing
		// response is an error.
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
		url = "https://passport.example/apis/user/update_info.action";
	}

	/**
	 * No FutureTask is kept, so this request cannot be stopped through cancel; a new instance per
	 * call means the parameters map starts empty each time.
	 */
	public static void fetch(final Context context, final String cookie, final String nickname, final String real_name, final String gender,
			final String birthday, final String icon, final String province, final String city, final String work, final String income,
			final String edu, final String industry, final String phone, final String self_intr,
			final RequestCallBack<Boolean> callback) {

		ThreadPool.postTask(new Runnable() {
			@Override
			public void run() {
				ProtocolUpdateUserInfo protocol = new ProtocolUpdateUserInfo(context);
				protocol.setCallback(new ExecutableRequestCallback(context, callback));
				// The arguments are passed in exactly the index order that generateRequest
				// expects.
				KeyValuePair<Integer, String> result = protocol.post(cookie, nickname, real_name, gender, birthday, icon, province, city, work,
						income, edu, industry, phone, self_intr);
				protocol.parseResponse(result);
			}

		});

	}
}
