package tv.pps.tpad.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;

import tv.pps.modules.PpsLog;

/**
 * Hands an order string to the Alipay secure-pay plugin (the bound service
 * "com.alipay.android.app.IAlixPay" of package com.alipay.android.app) and posts the plugin's answer
 * ("resultStatus={code};memo={..};result={..}", 9000 = paid) to the handler as message
 * {@code what} with the answer as obj. When the plugin cannot be reached or fails, the answer is
 * resultStatus 4000 (order not paid).
 *
 * Remote call: interface token IAlixPay, transaction FIRST_CALL_TRANSACTION = Pay(String order),
 * reply: exception header, then the answer string.
 */
public class AlipayPayer {
	public static final String ACTION_PAY = "com.alipay.android.app.IAlixPay";
	private static final int TRANSACTION_PAY = IBinder.FIRST_CALL_TRANSACTION;
	private static final String FAILED = "resultStatus={4000};memo={%s};result={}";

	private final Object lock = new Object();
	private IBinder service;
	private boolean connected;
	private volatile boolean paying = false;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (lock) {
				service = binder;
				connected = true;
				lock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (lock) {
				service = null;
				connected = true;
				lock.notifyAll();
			}
		}
	};

	/**
	 * @return false when a payment of this payer is still running or the plugin service cannot be
	 *         bound (nothing is posted then), true when the answer will be posted
	 */
	public boolean pay(final String order, final Handler handler, final int what, final Activity activity) {
		if (paying) {
			return false;
		}
		final Context context = activity.getApplicationContext();
		synchronized (lock) {
			service = null;
			connected = false;
		}
		Intent intent = new Intent(ACTION_PAY);
		intent.setPackage(AlipayEnvChecker.PLUGIN_PACKAGE);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			PpsLog.warn("AlipayPayer", "cannot bind " + ACTION_PAY);
			return false;
		}
		paying = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer;
				try {
					IBinder binder;
					synchronized (lock) {
						long end = System.currentTimeMillis() + 10000;
						while (!connected && System.currentTimeMillis() < end) {
							lock.wait(end - System.currentTimeMillis());
						}
						binder = service;
					}
					answer = binder == null ? String.format(FAILED, "plugin not connected") : callPay(binder, order);
				} catch (Exception e) {
					PpsLog.warn("AlipayPayer", "pay failed: " + e, e);
					answer = String.format(FAILED, e.toString());
				} finally {
					try {
						context.unbindService(connection);
					} catch (Exception e) {
					}
					paying = false;
				}
				Message msg = handler.obtainMessage(what, answer);
				handler.sendMessage(msg);
			}
		}).start();
		return true;
	}

	private String callPay(IBinder binder, String order) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(ACTION_PAY);
			data.writeString(order);
			binder.transact(TRANSACTION_PAY, data, reply, 0);
			reply.readException();
			String answer = reply.readString();
			return answer != null ? answer : String.format(FAILED, "no answer");
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
