/*
 * Bridges a native DLNA library to Java: the static block loads it, the native methods run a
 * server and control a renderer named by a udn string, and three static callbacks turn integer
 * events into Messages. Those Messages go to a Handler built on the looper of the thread that
 * first calls getInstance, or else the main looper. Each registered listener therefore runs on
 * that looper's thread and receives arg1. Only one listener per event kind is kept.
 */
package tv.pps.tpad.player.dlna;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import tv.pps.modules.PpsLog;

public class DlnaManager {

	public final static String DLNA_LOGTAG = "DLNA_JNI";

	/**
	 * This field is static so the static callbacks can reach it, yet the constructor assigns it.
	 * It stays null until getInstance is first called, and events arriving before then are only
	 * logged.
	 */
	private static DlnaEventHandler mDlnaHandler = null;

	/**
	 * These what codes are shared by the posting callbacks and handleMessage, so each must stay
	 * distinct.
	 */
	private static final int RENDER_STATE_CHANGED_EVENT = 1;

	private static final int TRANSPORT_INFO_EVENT = 2;

	private static final int SET_URI_RESULT_EVENT = 3;

	private OnRenderStateChangedEventListener mOnRenderStateChangedEventListener;

	private OnTransportInfoEventListener mOnTransportInfoEventListener;

	private OnSetUriStateResultEventListener mOnSetUriStateResultEventListener;

	public static DlnaManager getInstance() {
		return DlnaManagerInstance.instance;
	}

	/**
	 * The JVM initialises this nested class, and so builds the single instance, on the first
	 * getInstance call, with class initialisation serialised and no explicit lock.
	 */
	private static class DlnaManagerInstance {
		// 兼顾效率与单例
		private final static DlnaManager instance = new DlnaManager();
	}

	private DlnaManager() {
		// 构造器：
		Looper looper;
		// A first getInstance from a background thread without a looper falls through to the main
		// looper. A null handler turns every callback into a log-only no-op.
		if ((looper = Looper.myLooper()) != null) {
			PpsLog.verbose(DLNA_LOGTAG, "getmyLooper");
			mDlnaHandler = new DlnaEventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			PpsLog.verbose(DLNA_LOGTAG, "getMainLooper");
			mDlnaHandler = new DlnaEventHandler(looper);
		} else {
			PpsLog.error(DLNA_LOGTAG, "Failed to get Looper");
			mDlnaHandler = null;
		}
	}

	static {

		// 静态初始化：虚拟机装载该类时，最先执行，可用于对于静态变量初始化
		try {
			PpsLog.info(DLNA_LOGTAG, "Trying to load emsdlna.so");
			// A load failure is caught and logged, so the class still loads and the error shows
			// only when a native method is called.
			System.loadLibrary("emsdlna");
		} catch (Throwable e) {
			PpsLog.error(DLNA_LOGTAG, "WARNING: Could not load emsdlna.so");
			e.printStackTrace();
		}
	}

	public interface OnRenderStateChangedEventListener {
		void OnRenderStateChangedNotify(int state);
	}

	/**
	 * Replaces any earlier listener; null stops delivery, since handleMessage skips null
	 * listeners. The other two setters behave the same way.
	 */
	public void SetOnRenderStateChangedEventListener(
			OnRenderStateChangedEventListener l) {
		PpsLog.debug(DLNA_LOGTAG, "***call SetOnRenderStateChangedEventListener");
		mOnRenderStateChangedEventListener = l;
	}

	public interface OnTransportInfoEventListener {
		void OnTransportInfoEventNotify(int result);
	}

	public void SetOnTransportInfoEventListener(OnTransportInfoEventListener l) {
		PpsLog.debug(DLNA_LOGTAG, "***call SetOnTransportInfoEventListener");
		mOnTransportInfoEventListener = l;
	}

	public interface OnSetUriStateResultEventListener {
		void OnSetUriStateResultEventNotify(int result);
	}

	public void SetOnSetUriStateResultEventListener(
			OnSetUriStateResultEventListener l) {
		PpsLog.debug(DLNA_LOGTAG, "***call SetOnSetUriStateResultEventListener");
		mOnSetUriStateResultEventListener = l;
	}

	private class DlnaEventHandler extends Handler {
		public DlnaEventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			PpsLog.debug(DLNA_LOGTAG, "Handlle Msg:what=" + msg.what + "arg:"
					+ String.valueOf(msg.arg1));

			// Only arg1 reaches a listener, because the callbacks always post arg2 as 0. Unknown
			// what codes are just logged.
			switch (msg.what) {
			case RENDER_STATE_CHANGED_EVENT:

				PpsLog.verbose(DLNA_LOGTAG,
						"RENDER_STATE_CHANGED_EVENT:Msg.arg1=" + msg.arg1
								+ "Msg.arg2=" + msg.arg2);

				if (mOnRenderStateChangedEventListener != null) {
					mOnRenderStateChangedEventListener
							.OnRenderStateChangedNotify(msg.arg1);
				}
				break;
			case TRANSPORT_INFO_EVENT:

				PpsLog.verbose(DLNA_LOGTAG,
						"TRANSPORT_INFO_EVENT:Msg.arg1=" + msg.arg1
								+ "Msg.arg2=" + msg.arg2);

				if (mOnTransportInfoEventListener != null) {
					mOnTransportInfoEventListener
							.OnTransportInfoEventNotify(msg.arg1);
				}
				break;
			case SET_URI_RESULT_EVENT:

				PpsLog.verbose(DLNA_LOGTAG,
						"SET_URI_RESULT_EVENT:Msg.arg1=" + msg.arg1
								+ "Msg.arg2=" + msg.arg2);

				if (mOnSetUriStateResultEventListener != null) {
					mOnSetUriStateResultEventListener
							.OnSetUriStateResultEventNotify(msg.arg1);
				}
				break;
			default:
				PpsLog.debug(DLNA_LOGTAG, "Unkown Msg:msg.what=" + msg.what
						+ "msg.arg1=" + msg.arg1);
				break;
			}
		}

	}

	/**
	 * The callback posts instead of calling the listener, so the listener runs on the handler's
	 * thread whichever thread invokes this. The log line runs even with no handler.
	 */
	private static void callback_onRenderStateChanged(int arg) {

		if (mDlnaHandler != null) {
			Message gnMsg = mDlnaHandler.obtainMessage(RENDER_STATE_CHANGED_EVENT, arg, 0, null);
			mDlnaHandler.sendMessage(gnMsg);
		}

		PpsLog.debug(DLNA_LOGTAG,
				"postOnRenderStateChangedEvent:what="
						+ RENDER_STATE_CHANGED_EVENT + "arg=" + arg);
	}

	private static void callback_getTransportInfo(int arg) {

		if (mDlnaHandler != null) {
			Message gnMsg = mDlnaHandler.obtainMessage(TRANSPORT_INFO_EVENT,
					arg, 0, null);
			mDlnaHandler.sendMessage(gnMsg);
		}

		PpsLog.debug(DLNA_LOGTAG,
				"postTransportInfoEvent:what=" + TRANSPORT_INFO_EVENT
						+ "arg=" + arg);
	}

	private static void callback_getSetUriStateResult(int arg) {

		if (mDlnaHandler != null) {
			Message gnMsg = mDlnaHandler.obtainMessage(SET_URI_RESULT_EVENT,
					arg, 0, null);
			mDlnaHandler.sendMessage(gnMsg);
		}

		PpsLog.debug(DLNA_LOGTAG,
				"postSetUriStateResultEvent:what=" + SET_URI_RESULT_EVENT
						+ "arg=" + arg);
	}

	/**
	 * Each call goes straight to the loaded library; Java does not check or translate the int
	 * results.
	 */
	public native int startDlnaServer();

	public native int stopDlnaServer();

	public native int getDmrList(DmrList dmr_list);

	public native int setDmrUri(String dmr_udn, String media_uri);

	public native int dmrPlay(String dmr_udn);

	public native int dmrPause(String dmr_udn);

	public native int dmrStop(String dmr_udn);

	public native int dmrSetVolume(String dmr_udn, int volume);

	public native int dmrSupportVolume(String dmr_udn);

	public native int dmrGetTransportInfo(String dmr_udn);

	public native int dmrSeek(String dmr_udn, int second);

	public native int dmrGetPlayInfo(String dmr_udn, DMRPlayInfo info);

}
