/*
 * Forwards app start and activity resume and pause events to the IRMonitor tracker, logging each
 * call. A null context makes each of these methods do nothing, and onAppEnd has no body.
 */
package tv.pps.tpad.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.iresearch.mapptracker.IRMonitor;

import tv.pps.modules.Log;

public class Analysiser {
	private static final String appKey = "YOUR_IRESEARCH_APP_KEY";
	
	public static final void onAppStart(Context context, String uuid){
		if(context != null){
			Log.d("Analysiser", "+onAppStart>>> +uuid:"+uuid);
			IRMonitor.getInstance(context).Init(appKey, uuid, true);
		}
	}
	
	public static final void onAppEnd(Context context){
	}
	
	/**
	 * The context is cast to Activity for the log line, so it must be an Activity, or the cast
	 * throws before the tracker is called.
	 */
	public static final void onActivityResume(Context context){
		if(context != null){
			Log.d("Analysiser", "+onActivityResume()>>>" + ((Activity)context).getLocalClassName());
			IRMonitor.getInstance(context).onResume();
		}
	}
	
	public static final void onActivityPause(Context context){
		if(context != null){
			Log.d("Analysiser", "+onActivityPause()>>>" + ((Activity)context).getLocalClassName());
			IRMonitor.getInstance(context).onPause();
		}
	}
}
