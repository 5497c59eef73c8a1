/*
 * Wraps a ProtocolCallback so each of its three calls is posted to the main looper of the given
 * context, instead of running on the worker thread that reported it; posted calls run later, in
 * posting order.
 */
package tv.pps.tpad.vip.account;

import android.content.Context;
import android.os.Handler;

import tv.pps.tpad.vip.account.BaseProtocol.ProtocolCallback;

/**
 * 将回调派发到主线程,Protocol中的网络请求都是在子线程中进行的，这个类的作用就是讲子线程中的回调，再次切换到主线程。
 */
public class CallbackDispatcher implements ProtocolCallback<Object>{
	Handler handler;
	/**
	 * Raw type, so the Object payload can be forwarded to a callback with any type argument.
	 */
	ProtocolCallback callback;
	public CallbackDispatcher(Context context, ProtocolCallback<?> callback){
		handler = new Handler(context.getMainLooper()); 
		this.callback = callback;
	}
	@Override
	public void onComplete() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				callback.onComplete();
			}
		});
	}
	
	@Override
	public void onFailure(final String errorCode, final String errorMsg) {
		handler.post(new Runnable() {
			public void run() {
				callback.onFailure(errorCode, errorMsg);
			}
		});
		
	}
	@Override
	public void onSuccess(final Object d, final String rawData) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				callback.onSuccess(d, rawData);
			}
		});
		
	}
}
