/*
 * Template for account requests: a subclass supplies the URL, HTTP method, parameters and response
 * parsing, and execute runs those steps in a fixed order on the calling thread. The callback field
 * must be set through setCallback before execute, because prepare calls it first. Subclasses wrap
 * the caller's callback in a CallbackDispatcher so results reach the main thread, and store their
 * submitted FutureTask in task so cancel can interrupt it.
 */
package tv.pps.tpad.vip.account;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import tv.pps.tpad.vip.http.HttpResult;
import tv.pps.tpad.vip.http.HttpUtil;
import tv.pps.tpad.vip.http.HttpUtil.ProgressListener;

public abstract class BaseProtocol {


	static String TAG = "BaseProtocol";
	/**
	 * Null until a subclass submits work; cancel does nothing while it is null.
	 */
	FutureTask<Void> task;
	ProtocolCallback<Object> callback;
	ProgressListener progressListener;
	Context context;
	protected static String EMPTY = "";
	//http请求的地址
	String url;
	//请求参数
	Map<String, String> params = new HashMap<String, String>();
	//请求类型
	String method = "GET";
	
	BaseProtocol(Context context){
		this.context = context;
	}
	
	public void setContext(Context context){
		this.context = context;
	}

	abstract HttpResult<Integer, ?> handleResponse(HttpResult<Integer, String> result);
	/*
	 * 1.配置http请求链接<br>
	 * 2.配置请求方式<br>
	 * 3.添加请求参数<br>
	 * 4.提交http请求<br>
	 * 5.处理响应数据<br>
	 */
	public HttpResult<Integer, String> execute(Object...args){
		prepare();

		addParams(args);

		// Sends no headers and no upload file, retries up to three more times after a failed
		// attempt, and returns the body as a string rather than writing it to a file.
		HttpResult<Integer, String> result = HttpUtil.request(context, url, method, params, null, null, null, progressListener, 3, false);
		
		handleResponse(result);
		
		return result;
	}
	private void prepare(){
		// Fires onComplete before the URL is even configured, so callers receive it when the
		// request starts, not after the reply.
		callback.onComplete();
		configureUrl();
		configureMethod();
		Log.d(TAG, "" + method + " : " + url);
	}
	abstract void configureMethod();
	abstract void configureUrl();

	abstract void addParams(Object...args);
	
	public static interface ProtocolCallback<FormedData>{

		public void onComplete();
		public void onFailure(String errorCode, String errorMsg);
		public void onSuccess(FormedData d, String rawData);

	}
	/*
	 * setting callback to protocol. protocol will invoke some methods
	 * of callback when execute submit, invoked all methods in mainthread
	 * @param: CallbackDispatcher d
	 */
	void setCallback(CallbackDispatcher d){
		this.callback = d;
	}
	
	public void cancel(){
		if (task != null) {
			task.cancel(true);
		}
	}
}
