/*
 * Sends plain GET requests for ad creative URLs on one shared static AsyncHttpClient; send just
 * delegates to fetch, and cancelRequests cancels by Context across every request made through this
 * class.
 */
package tv.pps.tpad.player.iqiyiad;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AdRequestSender {
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	public static void fetch(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		httpClient.get(context, url, params, responseHandler);
	}
	
	public static void send(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		fetch(context, url, params, responseHandler);
	}
	
	public static void cancelRequests(Context context, boolean mayInterruptIfrunning) {
		httpClient.cancelRequests(context, mayInterruptIfrunning);
	}

}
