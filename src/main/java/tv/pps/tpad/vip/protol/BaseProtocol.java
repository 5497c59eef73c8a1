/*
 * Template for one HTTP request to the account service: post or postWithFile runs prepare, then
 * the subclass's generateRequest, which fills the shared parameters map, then
 * HTTPConnector.transfer, then the subclass's parseResponse, which reports through callback.
 * Subclasses supply the URL, the method and the parameters through the abstract hooks. setCallback
 * must be called before posting, because prepare calls callback.onRequestStart first.
 */
package tv.pps.tpad.vip.protol;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import tv.pps.tpad.vip.connector.HTTPConnector;
import tv.pps.tpad.vip.connector.KeyValuePair;

public abstract class BaseProtocol implements Protocol {
	static String TAG = BaseProtocol.class.getSimpleName();

	/**
	 * Value of the JSON "code" field that subclasses treat as a successful reply.
	 */
	protected static final String VIP_REQUEST_SUCCESS = "A00000";

	protected static String sAuthCookie = "";

	static final String AGENT_TYPE = "35";

	String url;// 请求的目的地/地址
	/**
	 * Filled by generateRequest and never cleared here, so entries from an earlier post on the
	 * same instance are sent again.
	 */
	Map<String, String> parameters = new HashMap<String, String>();// 请求参数
	Context context;

	RequestCallBack<Object> callback;

	String method = "GET";// 请求的方法
	HTTPConnector.DownloadListener downloadListener;

	BaseProtocol(Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDownloadListener(HTTPConnector.DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public KeyValuePair<Integer, String> post(Object... postParameters) {
		prepare();// 设定预先参数
		generateRequest(postParameters);// 生成请求
		KeyValuePair<Integer, String> result = doPost();// 发送
		parseResponse(result);// 处理结果
		return result;
	}

	public KeyValuePair<Integer, String> postWithFile(File file, Object... postParameters) {
		prepare();// 设定预先参数
		generateRequest(postParameters);// 生成请求
		KeyValuePair<Integer, String> result = doPost(file);// 发送
		parseResponse(result);// 处理结果
		return result;
	}

	private void prepare() {
		callback.onRequestStart();
		setUrl();// 请求的目的地/地址

		setMethod();// 设定请求方法为get/post

		Log.d(TAG, method + " : " + url);
	}

	/**
	 * Sends the file along with the form parameters; apart from the file, both send paths pass the
	 * same arguments to transfer.
	 */
	private KeyValuePair<Integer, String> doPost(File file) {
		return HTTPConnector.transfer(context, url, method, parameters, null, null, file, downloadListener, 3,
				false);
	}

	private KeyValuePair<Integer, String> doPost() {
		return HTTPConnector.transfer(context, url, method, parameters, null, null, null, downloadListener, 3, false);
	}

	void setCallback(ExecutableRequestCallback callback) {
		this.callback = callback;
	}

	FutureTask<Void> task;

	void setTask(FutureTask<Void> task) {
		this.task = task;
	}

	/**
	 * Cancels the FutureTask stored by setTask or by a subclass's fetch, interrupting it if it is
	 * running.
	 */
	public void cancel() {
		task.cancel(true);
	}

	abstract void generateRequest(Object... postParameters);

	abstract void setUrl();

	abstract void setMethod();

	/**
	 * Called by post after the transfer with the status code and body, which may be null;
	 * subclasses report the outcome through callback.
	 */
	abstract KeyValuePair<Integer, ?> parseResponse(KeyValuePair<Integer, String> result);

	public interface RequestCallBack<FormedData> {
		void onRequestStart();

		void onRequestError(String errorCode, String errorMsg);

		void onRequestSuccess(FormedData data, String successMsg);

		void onRequestLoading(long total, long current);

		void onCancel();
	}

}
