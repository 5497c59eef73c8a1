/*
 * Runs submitted Runnables on one shared cached pool whose threads all get maximum priority.
 * postTask is synchronized, and if the pool has been shut down it swaps in a fresh pool before
 * executing the task.
 */
package tv.pps.tpad.vip.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPool {
	private static ThreadFactory factory = new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setPriority(Thread.MAX_PRIORITY);
			return t;
		}
	};

	private static ExecutorService threadPool = Executors.newCachedThreadPool(factory);

	public synchronized static void postTask(Runnable runnable) {
		if (threadPool.isShutdown() || threadPool.isTerminated()) {
			threadPool.shutdown();
			threadPool = Executors.newCachedThreadPool(factory);
		}
		threadPool.execute(runnable);
	}

}
