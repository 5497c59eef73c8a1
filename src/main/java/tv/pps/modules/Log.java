package tv.pps.modules;

/**
 * The logger of the older code: the calls of android.util.Log, passed on to PpsLog's levels.
 */
public class Log {

	public static boolean isDebug() {
		return PpsLog.isVerbose();
	}

	public static void v(String tag, String msg) {
		PpsLog.log(android.util.Log.VERBOSE, tag, msg, null);
	}

	public static void d(String tag, String msg) {
		PpsLog.log(android.util.Log.DEBUG, tag, msg, null);
	}

	public static void i(String tag, String msg) {
		PpsLog.log(android.util.Log.INFO, tag, msg, null);
	}

	public static void w(String tag, String msg) {
		PpsLog.log(android.util.Log.WARN, tag, msg, null);
	}

	public static void e(String tag, String msg) {
		PpsLog.log(android.util.Log.ERROR, tag, msg, null);
	}
}
