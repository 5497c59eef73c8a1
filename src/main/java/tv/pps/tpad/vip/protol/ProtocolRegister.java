/*
 * Registers an account with the same form as login, posted to the register endpoint, and reuses
 * ProtocolLogin's reply parsing, so a successful registration also fills AccountVerify as a login
 * would.
 */
package tv.pps.tpad.vip.protol;

import android.content.Context;

import java.util.concurrent.FutureTask;

import tv.pps.tpad.vip.connector.KeyValuePair;
import tv.pps.tpad.vip.utils.ThreadPool;

public class ProtocolRegister extends ProtocolLogin {
	static String TAG = ProtocolRegister.class.getSimpleName();

	public ProtocolRegister(Context context) {
		super(context);
	}

	@Override
	void generateRequest(Object... postParameters) {
		if (postParameters[0] != null)
			parameters.put("account", String.valueOf(postParameters[0]));// 用户名
		if (postParameters[1] != null)
			parameters.put("passwd", String.valueOf(postParameters[1]));// 密码
		parameters.put("agenttype", BaseProtocol.AGENT_TYPE);

	}

	@Override
	KeyValuePair<Integer, ?> parseResponse(KeyValuePair<Integer, String> result) {
		// Delegates to ProtocolLogin.parseResponse, which runs parseUserData on the register
		// reply.
		super.parseResponse(result);
		return null;
	}

	@Override
	void setMethod() {
		method = "POST";
	}

	@Override
	void setUrl() {
		url = "https://passport.example/apis/user/register.action";
	}

	@Override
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

}
