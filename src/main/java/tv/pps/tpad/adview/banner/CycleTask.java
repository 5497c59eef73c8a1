/*
 * Runs one tick of the CycleAdView rotation. run(), on the scheduler thread, reads the view's
 * current index. Once that index passes the last URL, run() wraps it to 0 and marks the first pass
 * done. It then posts the URL to a Handler, whose handleMessage shows it through the listener and
 * stores the next index back in the view.
 */
package tv.pps.tpad.adview.banner;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import tv.pps.modules.PpsLog;

/**
 * Thread Task of show ad cycle
 */
public class CycleTask implements Runnable {

	/**
	 * Listener that shows the next image of the cycle.
	 */
	public interface CycleListener {
		public void showImage(String url);
	}

	// index of image list
	private int index = 0;

	/**
	 * Created without a Looper argument, so it dispatches on the thread that constructed this
	 * task.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			listener.showImage((String) aMessage.obj);
			index++;
			cycleView.setCurrent_adlist_index(index);
		}
	};

	private ArrayList<String> imageUrls;
	private CycleAdView cycleView;
	private CycleListener listener;

	public CycleTask(CycleAdView cycleView, ArrayList<String> imageUrls, CycleListener listener) {
		this.cycleView = cycleView;
		this.imageUrls = imageUrls;
		this.listener = listener;
	}

	// 过程
	@Override
	public void run() {
		if (!cycleView.isWindowVisible()) {
			cycleView.setScheduled(false);
			PpsLog.debug("ppsadinfo", "线程该停了");
		} else {
			PpsLog.debug("ppsadinfo", "线程在跑");
			index = cycleView.getCurrent_adlist_index();
			// Example with three URLs: index 3 fails this test, so the first URL is shown again
			// and the view stops reporting exposure.
			if (index <= imageUrls.size() - 1) {
				handler.sendMessage(handler.obtainMessage(0, imageUrls.get(index)));
			} else {
				cycleView.setPic_cycle_once(true);
				index = 0;
				cycleView.setCurrent_adlist_index(index);
				handler.sendMessage(handler.obtainMessage(0, imageUrls.get(index)));
			}

		}
	}
}
