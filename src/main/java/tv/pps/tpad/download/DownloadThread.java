/*
 * Runs one download item on its own thread: if the item's source URL resolves to a play address,
 * it prepares a message loop and passes that address to a network loader with caching turned off.
 */
package tv.pps.tpad.download;

import android.os.Looper;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.loader.NetworkCache;

public class DownloadThread extends Thread {
	private DownloadItem task;
	private NetworkCache loader;
	private BaselineHandler callback;
	
	public DownloadThread(DownloadItem itemInfo) {
		task = itemInfo;
	}
	
	@Override
	public void run() {
		if (task.sourceUrl != null) {
			String source = PlayUrlHelper.resolvePlayUrl(task);
			if (source != null) {
				Looper.prepare();
				callback = new BaselineHandler(task, this);
				loader = new NetworkCache(PPStvApp.getInstance(), 9,callback);
				loader.setLoadMode(2);
				loader.setUseCache(false);
				loader.loadData(source);
				// Blocks this thread so the handler created above can receive the loader's
				// results, until the looper is quit.
				Looper.loop();
			}
		}
	}
}
