/*
 * Adapts a RequestCallBack so that each event raised on a worker thread is re-posted through a
 * Handler bound to the context's main looper, so the wrapped callback runs on the main thread in
 * the order the events were raised.
 */
package tv.pps.tpad.vip.protol;

import android.content.Context;
import android.os.Handler;

public class ExecutableRequestCallback implements
		BaseProtocol.RequestCallBack<Object> {
	Handler mHandler;
	BaseProtocol.RequestCallBack mRawCallback;

	public ExecutableRequestCallback(Context context,
			BaseProtocol.RequestCallBack<?> callback) {
		mHandler = new Handler(context.getMainLooper());
		// Held as a raw type so that onRequestSuccess can hand Object data to a callback declared
		// for a narrower type such as Boolean.
		mRawCallback = callback;
	}

	@Override
	public void onRequestStart() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRawCallback.onRequestStart();
			}
		});

	}

	@Override
	public void onRequestError(final String errorCode, final String errorMsg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRawCallback.onRequestError(errorCode, errorMsg);
			}
		});
	}

	@Override
	public void onRequestSuccess(final Object formData, final String successMsg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRawCallback.onRequestSuccess(formData, successMsg);
			}
		});
	}

	@Override
	public void onRequestLoading(final long total, final long current) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRawCallback.onRequestLoading(total, current);
			}
		});
	}

	@Override
	public void onCancel() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRawCallback.onCancel();
			}
		});
	}
}
