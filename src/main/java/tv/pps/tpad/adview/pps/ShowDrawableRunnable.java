/*
 * Performs one rotation step on the scheduler thread. It reads the view's current index and, once
 * that runs past the last URL, wraps it to 0 and marks the first round as done. It then hands the
 * URL to a Handler, which calls imageShow to display the image and queue the next step, and
 * finally advances the view's index by one.
 */
package tv.pps.tpad.adview.pps;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import tv.pps.modules.Log;

@SuppressLint("HandlerLeak")
public class ShowDrawableRunnable implements Runnable{
	private PPSAdView ppsadview;
	private int current_adlist_index =0;
	private ArrayList<String> imageUrl_list;
	private ImageShowCallback imageShowCallback;
	
	public ShowDrawableRunnable(PPSAdView ppsadviewByActivity, ArrayList<String> imageUrl_list_ByActvivity, ImageShowCallback imageShowCallback) {
		ppsadview = ppsadviewByActivity;
		imageUrl_list = imageUrl_list_ByActvivity;
		this.imageShowCallback = imageShowCallback;
	} 
	
	@Override
	public void run() {
		// A hidden view ends the chain here and clears isScheduled so a visibility hook can
		// restart it.
		if(!ppsadview.isHasWindow())
		{
			ppsadview.setScheduled(false);
			Log.d("ppsadinfo", "线程该停了");
		}
		else
		{
			Log.d("ppsadinfo", "线程在跑");
			current_adlist_index = ppsadview.getCurrent_adlist_index();
			if(current_adlist_index <=imageUrl_list.size()-1)
			{
				handler.sendMessage(handler.obtainMessage(0, imageUrl_list.get(current_adlist_index)));
			}
			else
			{
				ppsadview.setPic_cycle_once(true);
				current_adlist_index = 0;
				ppsadview.setCurrent_adlist_index(current_adlist_index);
				handler.sendMessage(handler.obtainMessage(0, imageUrl_list.get(current_adlist_index)));
			}
		}
	}
	


	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			imageShowCallback.imageShow((String) msg.obj);
			 // Advancing after imageShow has already queued the next runnable is harmless, because
			 // that runnable reads the index only switch_ad_time seconds later.
			 current_adlist_index = current_adlist_index + 1;//加1是为了记录当前播出的是list里文件下标的下一个
			 ppsadview.setCurrent_adlist_index(current_adlist_index);
			
		}
	};
	
	public interface ImageShowCallback{
		void imageShow(String download_url);
	}
	



	
}
