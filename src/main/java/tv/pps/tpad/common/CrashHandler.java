/*
 * Installs a process-wide uncaught-exception handler. For any non-null throwable it finds the
 * deepest cause and sends its type, throwing method and stack trace, plus device details from
 * StatReporter, to CrashService in an Intent. It then halts the background download and kills the
 * process. init must be called with a Context before any crash, because sendCrashReport starts the
 * service through that context. The handler that was installed before is kept and is used only
 * when handleException returns false.
 */
package tv.pps.tpad.common;

import android.content.Context;
import android.content.Intent;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.service.CrashService;
import tv.pps.tpad.util.AppHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly at class load, so getInstance never returns null and its synchronization
	 * only guards a read.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {

	}

	public static synchronized CrashHandler getInstance() {
		return instance;
	}

	public void init(Context applctx) {
		this.context = applctx;
		// Saved before this handler replaces it, so it can still be delegated to when
		// handleException declines the throwable.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so a real exception always
		// takes the else branch. There the report service is started, the current download is
		// paused and cleared, and the download service is stopped, all before the process is
		// killed.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			
			BackDownloadService downloadServer = BackDownloadService.getInstance();
			BackDownloadService.downloading = false;
			if(downloadServer != null){
				if(downloadServer.getCurrentTask() != null){
					downloadServer.pauseDownload();
					downloadServer.setCurrentTask(null);
				}
			}
			if(downloadServer != null){
				downloadServer.stopSelf();
			}
			PpsLog.debug("service", "downloadServer.stopSelf()+MyCrashHandler");
			
			// Ends the process at once; the report has already been handed to CrashService through
			// startService in sendCrashReport.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		} else {
			sendCrashReport(ex);
			return true;
		}
	}

	private void sendCrashReport(Throwable ex) {
		// 取最底层的异常原因
        Throwable cause = ex.getCause();
        // Walks getCause down to the innermost throwable. For example, a RuntimeException wrapping
        // an IOException wrapping a SocketException is reported as the SocketException.
        if(cause!=null){
	        while(cause!=null){
	            ex = cause ;
	            cause = cause.getCause();
	       }
        }
         
        String errorType = ex.getClass().getName();
        String errorFile = "";
        StackTraceElement[] stackArray = ex.getStackTrace();
        // With two or more frames, frame 1 (the caller of the throwing method) names the error
        // location. With exactly one frame, frame 0 is used, and with none, errorFile stays empty.
        if(stackArray.length > 1){
	        StackTraceElement st=stackArray[1];
	        errorFile = st.getClassName() +"."+ st.getMethodName() + "()";
        } else if(stackArray.length == 1){
        	StackTraceElement st=stackArray[0];
	        errorFile = st.getClassName() +"."+ st.getMethodName() + "()";
        }
        StringBuffer sb = new StringBuffer();
        // The first frame gets a "Caused by: " prefix and every later frame a tab and "at ", one
        // frame per line.
        for(int i=0;i<stackArray.length;i++){
            StackTraceElement element = stackArray[i];
            if(i==0){
            	sb.append("Caused by: ");
                sb.append(element.toString()+"\n");
            } else {
                sb.append("\tat "+element.toString()+"\n");
            }
        }
        String statckTrace = sb.toString();        
        // 准备Report
		StatReporter report = StatReporter.getInstance();
		String url = report.getCrashDeliverKey();
		String deviceId = report.getDeviceId();
		String deviceModel = report.getDeviceModel();
		String osVersion = report.getSysVersion();
		String appVersion = report.getAppVersion();
		String mac = report.getMac();
		String netType = report.getNetType();
		String uuid = report.getUuid();

		Intent i = new Intent(context, CrashService.class);

		// put
		i.putExtra("crashid", errorType); // 异常类名

		i.putExtra("crashcontent", errorFile); // content获取异常对应的方法
		i.putExtra("crashdetail", statckTrace); // detail获取堆栈信息
		i.putExtra("crashurl", url);

		i.putExtra("deviceid", deviceId);
		i.putExtra("devicemodel", deviceModel);

		i.putExtra("iosversion", osVersion); // 系统版本号
		i.putExtra("appversion", appVersion);

		i.putExtra("macaddress", mac);
		i.putExtra("nettypety", netType);
		i.putExtra("uuid", uuid);
		
		AppHelper.savePpsData(context, "1", "0", appVersion);

		context.startService(i);
	}
}
