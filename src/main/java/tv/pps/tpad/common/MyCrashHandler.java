/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the
 * previous one. On a crash it finds the innermost cause and builds from it an id, a one-line
 * location and a formatted stack trace. It then gathers device details from MessageToService,
 * writes a crash mark through OtherUtils and hands everything to CrashService in an Intent. After
 * that it stops the background download service and kills the process. init must run first,
 * because the crash path uses the context that init stores.
 */
package tv.pps.tpad.common;

import android.content.Context;
import android.content.Intent;

import tv.pps.modules.Log;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.service.CrashService;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.utils.OtherUtils;

/**
 * 异常处理类
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	// unCaughtException异常时调用的Thread UncaughtExceptionHandler
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	/**
	 * Created eagerly when the class loads, so getInstance only returns the existing object.
	 */
	private static MyCrashHandler myCrashHandler = new MyCrashHandler();

	private MyCrashHandler() {
	}

	public synchronized static MyCrashHandler getInstance() {
		return myCrashHandler;
	}

	public void init(Context context) {
		mContext = context;
		// The existing default is captured before it is replaced, so a null exception can still be
		// passed back to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null exception. Any other exception, or a null
		// one with no earlier handler, takes the else branch and ends the process.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// 停止下载服务并杀死进程
			BackDownloadService downloadServer = BackDownloadService
					.getInstance();
			// The static flag is cleared even when no service instance exists.
			BackDownloadService.downloading = false;
			if (downloadServer != null) {
				if (downloadServer.getCurrentTask() != null) {
					downloadServer.pauseDownload();
					downloadServer.setCurrentTask(null);
				}
				downloadServer.stopSelf();
			}
			Log.d("service", "downloadServer.stopSelf()"
					+ "+MyCrashHandler");
			// Because the process is killed here, the earlier handler is never called for a
			// non-null exception.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		getErrorInfo(ex);
		return true;
	}

	/**
	 * 获取错误信息，并交给崩溃服务发送到服务器
	 */
	private void getErrorInfo(Throwable ex) {
		String crashid = "";
		String crashcontent = "";
		String crashdetail = "";
		Throwable lastLoopT = null;
		if (null != ex.getCause()) {
			Throwable currentT = ex.getCause();
			// 不管有多少级父异常，只取最里层异常进行详细的异常信息的获取
			while (currentT != null) {
				Throwable nextT = currentT.getCause();
				if (null == nextT) {
					lastLoopT = currentT;
					break;
				}
				currentT = nextT;
			}
		} else {
			lastLoopT = ex;
		}
		crashid = lastLoopT.getClass().getName();
		StackTraceElement[] stackT = lastLoopT.getStackTrace();
		// Prefers the second frame, which is the caller of the throwing method. A one-frame trace
		// uses frame 0, and an empty trace leaves crashcontent empty.
		if (stackT.length > 1) {
			StackTraceElement ste = stackT[1];
			crashcontent = ste.getClassName() + "." + ste.getMethodName() + "()";
		} else if (stackT.length == 1) {
			StackTraceElement ste = stackT[0];
			crashcontent = ste.getClassName() + "." + ste.getMethodName() + "()";
		}
		StringBuffer detailContent = new StringBuffer();
		for (int i = 0; i < stackT.length; i++) {
			StackTraceElement ste = stackT[i];
			// The first frame gets a "Caused by: " prefix and later frames get a tab and "at", so
			// a three-frame trace gives three lines.
			if (i == 0) {
				detailContent.append("Caused by: ");
				detailContent.append(ste.toString() + "\n");
			} else {
				detailContent.append("\tat " + ste.toString() + "\n");
			}
		}
		crashdetail = detailContent.toString();
		MessageToService messageToService = MessageToService.getInstance();
		// 崩溃请求URL crashurl
		String crashurl = messageToService.getBreakDownUrl();
		// 设备ID deviceid
		String deviceid = messageToService.getDeviceId();
		// 设备型号 devicemodel
		String devicemodel = messageToService.getDeviceModel();
		// 系统版本号 iosversion
		String iosversion = messageToService.getSystemVersion();
		// 应用版本号
		String appversion = messageToService.getAppVersion();
		// mac地址 macaddress
		String macaddress = messageToService.getMacAddress();
		// 网络类型 nettypety
		String networktype = messageToService.getNetworkType();
		// UUID
		String uuid = messageToService.getUUID();
		Intent intent = new Intent(mContext, CrashService.class);
		intent.putExtra("crashid", crashid);
		intent.putExtra("crashcontent", crashcontent);
		intent.putExtra("crashdetail", crashdetail);
		intent.putExtra("crashurl", crashurl);
		intent.putExtra("deviceid", deviceid);
		intent.putExtra("devicemodel", devicemodel);
		intent.putExtra("iosversion", iosversion);
		intent.putExtra("appversion", appversion);
		intent.putExtra("macaddress", macaddress);
		intent.putExtra("nettypety", networktype);
		intent.putExtra("uuid", uuid);
		// 发生程序崩溃后,记录标记到文件
		OtherUtils.storeOnlySign2File(mContext,
				"1", "0", appversion);
		mContext.startService(intent);
	}
}
