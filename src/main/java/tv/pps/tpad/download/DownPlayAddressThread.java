/*
 * Background thread that fetches the baseline XML for a DownloadObject, then runs a Looper so that
 * HttpPlayAddressHandler can receive the parse result. It returns early if vidioid or the XML is
 * null.
 */
package tv.pps.tpad.download;

import android.os.Looper;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.listlogic.ListFetcher;

/**
 * 获取下载地址线程
 * 
 */
public class DownPlayAddressThread extends Thread {

	private HttpPlayAddressHandler handler;

	private DownloadObject downloadObject;
	private ListFetcher mListWorker;

	public DownPlayAddressThread(DownloadObject downloadObject) {
		this.downloadObject = downloadObject;
	}

	@Override
	public void run() {
		if (downloadObject.vidioid == null) {
			return;
		}
		String httpResponseStr = BaselineDownloadHelper
				.getBaselineXML(downloadObject);
		if (httpResponseStr == null) {
			return;
		}
		// The looper must be prepared before the handler is created, because the handler binds to
		// this thread's looper.
		Looper.prepare();
		handler = new HttpPlayAddressHandler(downloadObject, this);
		mListWorker = new ListFetcher(PPStvApp.getInstance(), 9, handler);
		mListWorker.setmInterState(2);
		mListWorker.setmIsNeedTipDialog(false);
		mListWorker.loadInternetList(httpResponseStr);
		// Blocks until HttpPlayAddressHandler quits the looper, which ends the thread.
		Looper.loop();
	}
}
