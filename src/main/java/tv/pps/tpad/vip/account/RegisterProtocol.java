/*
 * Registers an account by reusing the login flow against the register endpoint. The same account,
 * passwd and agenttype form is posted, and the inherited parseLoginResponse treats a successful
 * reply exactly like a login, filling UserSession and reporting onSuccess.
 */
package tv.pps.tpad.vip.account;

import android.content.Context;

import java.util.concurrent.FutureTask;

import tv.pps.tpad.vip.http.HttpResult;
import tv.pps.tpad.vip.util.TaskExecutor;

public class RegisterProtocol extends LoginProtocol{
	static String TAG3 = "ProtocolRegister";
	public RegisterProtocol(Context context) {
		super(context);
	}

	@Override
	HttpResult<Integer, ?> handleResponse(HttpResult<Integer, String> result) {
		super.handleResponse(result);
		return null;
	}

	@Override
	void addParams(Object... args) {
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
		url = "https://passport.provider.example/apis/user/register.action";
	}
	
	@Override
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
}
