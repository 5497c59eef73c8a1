/*
 * Throws a RuntimeException if the caller runs on the context's main looper thread.
 */
package tv.pps.tpad.vip.util;

import android.content.Context;

public class ThreadGuard {

	public static void ensureNotMainThread(Context c) {
		if (Thread.currentThread() == c.getMainLooper().getThread())
			throw new RuntimeException("请务必在任务线程中运行这段代码");
	}
}
