/*
 * Entry points for reporting: reportAction queues a report URL on one background HandlerThread,
 * where an MZReporter adds device parameters and sends it. New reports start at retry 0 with the
 * current time in seconds. reSendReport reads stored failed reports and queues each again with its
 * retry count plus one and its original timestamp. Because there is a single worker thread, queued
 * reports are sent one at a time in posting order.
 */
package com.tordevel.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 项目名称 ： MZMonitor <br/>
 * <br/>
 * 项目描述 ： 设备数据收集和上报<br/>
 */

public class MZMonitor {

	private static HandlerThread thread = null;
	private static Handler handler;
	
	/**
	 * Synchronized so concurrent first calls create only one thread; the thread is never quit and
	 * lasts as long as the process.
	 */
	private static synchronized void startMZMonitor() {
		if(thread==null){
			thread = new HandlerThread("MZMonitor");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}


	
	/*
	 * receive url from client apps, and report to mz server
	 */
	public static void reportAction(Context context, String reportURL) {
		reportAction(context, reportURL, 0, MZUtils.getCurrentTimestamp(),null);
	}
	
	
	
	public static void reportAction(Context context, String reportURL, String iesid) {
		reportAction(context, reportURL, 0, MZUtils.getCurrentTimestamp(), iesid);
	}
	
	

	
	/**
	 * Checks only the host's suffix, ignoring path and query; a malformed URL returns false.
	 */
	public static boolean isMZURL(String reportURL){
		try{
			URL url = new URL(reportURL);
			if(url!=null){
				String host = url.getHost();
				if(host.endsWith(".adtrack.example") || host.endsWith(".adstats.example")){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}catch(MalformedURLException e){
			return false;
		}
	} 

	
	
	
	/**
	 * 
	 * @param context
	 * @param reportURL
	 * @param retrytimes
	 * @param timestamp
	 * @param iesId
	 */
	private static void reportAction(final Context context, final String reportURL, final Integer retrytimes, final Integer timestamp, final String iesId) {
		// Makes sure handler exists before the post below.
		startMZMonitor();
		Runnable task = new Runnable(){
			@Override
			public void run() {
				MZReporter reporter = new MZReporter(context);
				reporter.init(reportURL,retrytimes,timestamp,iesId);
				reporter.sendReport();
			}
		};
		handler.post(task);
	}
	
	

	public static void reSendReport(Context context) {
		ArrayList<ContentValues> logList = MZLogOperation.getLogOperation(context).readLog();
		if(logList != null){
			for(ContentValues log : logList){
				// Example: a stored row with retry 3 is queued as 4; if a send at 9 or more fails,
				// saveLog deletes the row instead of keeping it.
				MZMonitor.reportAction(context, log.getAsString("reporturl"), log.getAsInteger("retrytimes") + 1, log.getAsInteger("timestamp"), log.getAsString("iesid"));
			}
		}
	}

	
	
}
