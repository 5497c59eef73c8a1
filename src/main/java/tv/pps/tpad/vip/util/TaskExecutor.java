/*
 * Runs submitted tasks on one shared cached thread pool whose threads get top priority; execute is
 * synchronized and swaps in a new pool whenever the current one has been shut down.
 */
package tv.pps.tpad.vip.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {

	private static ThreadFactory threadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread result = new Thread(r);
			// 10 equals Thread.MAX_PRIORITY.
			result.setPriority(10);
			return result;
		}
	};

	private static ExecutorService executor = Executors.newCachedThreadPool(threadFactory);

	public static synchronized void execute(Runnable r) {
		// Recreate the pool if it has been shut down
		if (executor.isShutdown() || executor.isTerminated()) {
			executor.shutdown();
			executor =  Executors.newCachedThreadPool(threadFactory);
		}
		executor.execute(r);
	}
}
