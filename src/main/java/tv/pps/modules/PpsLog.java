/*
 * Static helper that filters log messages against one global minimum level and forwards the rest
 * to android.util.Log. initLevel picks that level from whether a marker file exists on mounted
 * external storage, and setLevel can also turn on a caller-location prefix. Each level-specific
 * method funnels into log, which applies the threshold, fills in a default tag and dispatches on
 * the level.
 */
package tv.pps.modules;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class PpsLog {
	/**
	 * Starts at 5, the value of Log.WARN, so before any level is set only warnings and errors get
	 * through.
	 */
	private static int logLevel = 5;
	private static boolean showCaller = false;

	// A marker file on external storage switches logging to verbose
	public static void initLevel() {
		String sdcardState = Environment.getExternalStorageState();
		// When storage is not mounted the current level is left unchanged.
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			String sdcardRoot = Environment.getExternalStorageDirectory()
					.getPath();
			String levelFilePath = sdcardRoot + "/.pps/log.data";
			File file = new File(levelFilePath);
			if (file != null && file.exists())
				setLevel(Log.VERBOSE, false);
			else
				setLevel(Log.WARN, false);
		}
	}

	public static void setLevel(int level, boolean showCaller) {
		logLevel = level;
		PpsLog.showCaller = showCaller;
	}

	public static boolean isVerbose() {
		if(logLevel == Log.VERBOSE)
			return true;
		else
			return false;
	}
	
	public static boolean isWarnEnabled() {
		// Compares for equality, so this is false at ERROR or VERBOSE.
		if(logLevel == Log.WARN)
			return true;
		else
			return false;
	}
	
	public static void verbose(String msg) {
		log(Log.VERBOSE, null, msg, null);
	}

	public static void verbose(String tag, String msg) {
		log(Log.VERBOSE, tag, msg, null);
	}

	public static void info(String msg) {
		log(Log.INFO, null, msg, null);
	}

	public static void info(String tag, String msg) {
		log(Log.INFO, tag, msg, null);
	}

	public static void debug(String msg) {
		log(Log.DEBUG, null, msg, null);
	}

	public static void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	public static void warn(String tag, String msg) {
		log(Log.WARN, tag, msg, null);
	}

	public static  void warn(String tag, String msg, Throwable tr) {
		log(Log.WARN, tag, msg, tr);
	}
	
	public static void error(String tag, String msg) {
		log(Log.ERROR, tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, tr);
	}
	
	public static void log(int level, String tag, String msg, Throwable tr) {
		// Android levels rise from VERBOSE (2) to ERROR (6); with the level at WARN (5), a debug
		// call (3) returns here.
		if (logLevel > level) {
			return;
		} else if (showCaller) {
			// Frame 2 is the code that called the public logging method
			StackTraceElement[] traceElem = new Throwable().getStackTrace();
			// Frame 0 is log itself and frame 1 is the wrapper, so a direct call to log reports
			// its caller's caller instead.
			StackTraceElement caller = traceElem[2];
			String className = caller.getClassName();
			String methodName = caller.getMethodName();
			String fileName = caller.getFileName();
			int lineNumber = caller.getLineNumber();

			msg = String.format("%s.%s(%s:%d)-->%s", className, methodName,
					fileName, lineNumber, msg);
		}

		if (tag == null) {
			tag = "PPSINFO";
		}

		switch (level) {
		case Log.VERBOSE:
			if (tr == null) {
				Log.v(tag, msg);
			} else {
				Log.v(tag, msg, tr);
			}
			break;

		case Log.DEBUG:
			if (tr == null) {
				Log.d(tag, msg);
			} else {
				Log.d(tag, msg, tr);
			}
			break;

		case Log.INFO:
			if (tr == null) {
				Log.i(tag, msg);
			} else {
				Log.i(tag, msg, tr);
			}
			break;

		case Log.WARN:
			if (tr == null) {
				Log.w(tag, msg);
			} else {
				Log.w(tag, msg, tr);
			}
			break;

		case Log.ERROR:
			if (tr == null) {
				Log.e(tag, msg);
			} else {
				Log.e(tag, msg, tr);
			}
			break;

		// Levels outside these five, such as ASSERT, are dropped even when they pass the
		// threshold.
		default:
			break;
		}
	}
}
