/*
 * Downloads an update APK in the background, shows its progress in a notification, and then turns
 * that notification into an install prompt or an error message before the service stops. onStart
 * reads the URL and app name, posts a progress notification with id 0, and starts UpdateTask. On a
 * worker thread, downloadApk calls checkStorage, which picks the folder and creates apkFile. It
 * then streams the data into that file and redraws the shared notification. The result code
 * reaches the main-thread handler as a Message, and the handler finishes the notification and
 * calls stopSelf.
 */
package tv.pps.tpad.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.R;
import tv.pps.tpad.WelcomeActivity;
import tv.pps.tpad.common.StorageUtil;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.update.UpdateInformation;

public class UpdateService extends Service {
	private int appNameResId = 0; // 下载应用名称ID
	private String appUrl = null; // 下载应用地址
	private File saveDir = null;
	private File apkFile = null;

	private NotificationManager notificationManager = null; // 下载通知栏管理类
	private Notification notification = null; // 下载通知
	private Intent intent = null; // 跳转的INTENT
	private PendingIntent pendingIntent = null; // 更新成功或失败时候跳转的INTENT

	/**
	 * 主线程负责UI界面表现的 以及消息的接收
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Mirrors msg.what: only 1, -1 and -2 change the notification, and any other code just
			// stops the service.
			int downloadFlag = 0; // 1--下载完成 负数--下载失败

			switch (msg.what) {
			case 1: // 下载完下载文件则启动安装
				PpsLog.debug("update", "下载成功，通知栏显示下载成功点击安装");
				downloadFlag = 1;
				break;
			case -1: // 内存不足下载失败则提示用户
				PpsLog.debug("update", "下载失败，通知栏显示内存不足重新下载");
				downloadFlag = -1;
				break;
			case -2: // 网络出错下载失败则提示用户
				PpsLog.debug("update", "下载失败，通知栏显示下载出错重新下载");
				downloadFlag = -2;
				break;
			default:
				UpdateService.this.stopSelf();
				break;
			}

			if (downloadFlag == 1) {// 下载完成的通知栏显示
				// 改变APK文件权限
				String command = "chmod 644 " + apkFile.getPath();
				try {
					Runtime.getRuntime().exec(command);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// 创建发出更新成功通知栏
				Uri apkUri = Uri.fromFile(apkFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(apkUri,
						"application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0,
						installIntent, 0);
				notification.contentIntent = pendingIntent;
				// Using the install intent as deleteIntent too means swiping the notification away
				// also opens the installer.
				notification.deleteIntent = pendingIntent;
				// Hides the progress bar and reuses the custom layout's text view for the finished
				// message.
				notification.contentView.setViewVisibility(
						R.id.update_notification_progressblock, View.GONE);
				notification.contentView.setTextViewText(
						R.id.update_notification_progresstext,
						getString(R.string.update_notice_finish));
				notification.defaults = Notification.DEFAULT_SOUND;
				// Reusing id 0 replaces the progress notification instead of adding a second one.
				notificationManager.notify(0, notification);

				UpdateService.this.stopSelf(); // 停止服务
				PpsLog.debug("service", "UpdateService.stopSelf()+UpdateService");
			}
			if (downloadFlag == -1) {// 下载失败空间不足的通知栏显示
				// 创建弹出失败提示通知栏
				Intent errorIntent = new Intent(UpdateService.this,
						WelcomeActivity.class);
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0,
						errorIntent, 0);
				// setLatestEventInfo swaps the custom progress layout for the standard
				// title-and-text layout, so no progress bar is left showing.
				notification.setLatestEventInfo(UpdateService.this,
						getString(R.string.app_name),
						getString(R.string.update_notice_nomemory),
						pendingIntent);
				notification.defaults = Notification.DEFAULT_SOUND;
				notificationManager.notify(0, notification);

				UpdateService.this.stopSelf(); // 停止服务
			}
			if (downloadFlag == -2) {// 下载失败网络出错的通知栏显示
				// 创建弹出失败提示通知栏
				Intent errorIntent = new Intent(UpdateService.this,
						WelcomeActivity.class);
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0,
						errorIntent, 0);
				notification.setLatestEventInfo(UpdateService.this,
						getString(R.string.app_name),
						getString(R.string.update_notice_error),
						pendingIntent);
				notification.defaults = Notification.DEFAULT_SOUND;
				notificationManager.notify(0, notification);

				UpdateService.this.stopSelf(); // 停止服务
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent carries no URL or name to work with, so only this start request is ended.
		if (intent == null) {
			stopSelf(startId);
			return;
		}

		// A string resource id, which chooseSaveDir later uses as the APK file name.
		appNameResId = intent.getIntExtra("appname", 0);
		appUrl = intent.getStringExtra("appurl");

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon,
				getString(R.string.update_notice_start),
				System.currentTimeMillis());
		this.intent = new Intent(this, FrameFragmentActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, this.intent, 0);
		notification.contentIntent = pendingIntent;
		// Cancelled straight away, so tapping the notification while the download runs opens
		// nothing.
		notification.contentIntent.cancel();
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.updata_notification);
		// The bar runs from 0 to 100, matching the percentages computed in downloadApk.
		notification.contentView.setProgressBar(
				R.id.update_notification_progressbar, 100, 0, false);
		notification.contentView.setTextViewText(
				R.id.update_notification_progresstext, "");
		this.notificationManager.notify(0, notification);

		// The network work runs off the main thread, and its result returns through handler.
		new UpdateTask().execute();
	}

	/**
	 * Returns 1 when the file is complete, -1 when there is not enough storage, and -2 for a 404,
	 * any exception or a short download.
	 */
	private int downloadApk(String strDownloadUrl) {
		int downloadStat = 6;
		long loadTotalSize = 0;
		long serverTotalSize = 0;
		int prePercentage = 0;
		int nextPercentage = 0;

		HttpURLConnection urlConnection = null;
		InputStream iStream = null;
		FileOutputStream oStream = null;
		try {
			urlConnection = (HttpURLConnection) new URL(strDownloadUrl)
					.openConnection();
			urlConnection.setRequestProperty("User-Agent",
					"ExampleHttpClient");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);

			// getContentLength gives -1 when the server sends no length.
			serverTotalSize = urlConnection.getContentLength();

			// Must come before the output stream is opened, because checkStorage is what sets
			// apkFile.
			if (!checkStorage(serverTotalSize)) {
				downloadStat = -1;
				return downloadStat;
			}

			// Other error statuses are not checked here; getInputStream throws for them, and the
			// catch turns that into -2.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				downloadStat = -2;
				return downloadStat;
			}

			int len = -1;

			iStream = urlConnection.getInputStream();
			oStream = new FileOutputStream(apkFile, false);

			byte buffer[] = new byte[4096];
			while ((len = iStream.read(buffer)) > 0) {
				oStream.write(buffer, 0, len);

				loadTotalSize += len;

				// Without a content length (-1) there is no percentage to show.
				if (serverTotalSize <= 0) {
					continue;
				}
				prePercentage = (int) (loadTotalSize * 100 / serverTotalSize);

				// 进度每增加5%才刷新一次通知栏
				if (nextPercentage != 0 && prePercentage < nextPercentage) {
					continue;
				}

				nextPercentage = nextPercentage + 5;

				notification.contentView.setProgressBar(
						R.id.update_notification_progressbar, 100,
						(int) (loadTotalSize * 100 / serverTotalSize),
						false);
				// Sizes are shown in MB with two decimals, so 3145728 bytes reads as "3.00M".
				notification.contentView.setTextViewText(
						R.id.update_notification_progresstext,
						String.format("%.2f", loadTotalSize / 1024.0 / 1024.0)
								+ "M/"
								+ String.format("%.2f", serverTotalSize / 1024.0 / 1024.0)
								+ "M");
				notificationManager.notify(0, notification);
			}

			// A download of 5000000 expected bytes that ends at 4000000 gives -2. With an unknown
			// length of -1, any byte count passes.
			if (loadTotalSize >= serverTotalSize) {
				downloadStat = 1;
				PpsLog.debug("update", "获取服务端的总大小:" + loadTotalSize);
				PpsLog.debug("update", "升级文件的大小:" + serverTotalSize);
			} else {
				downloadStat = -2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadStat = -2;
		} finally {
			// Runs for the early returns as well, so the connection and both streams are closed on
			// every path.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oStream != null) {
				try {
					oStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return downloadStat;
	}

	/**
	 * Returns false when neither storage can hold the file plus a 1 MB margin. Otherwise it calls
	 * chooseSaveDir for the chosen location.
	 */
	private boolean checkStorage(long serverTotalSize) {
		boolean storeRet = true;

		PpsLog.debug("update", "文件大小:" + serverTotalSize);

		// 额外预留1M空间
		serverTotalSize = serverTotalSize + 1048576L;

		if (StorageUtil.isExternalStorageMounted()) {
			// 手机空间足够时存放在应用自己的目录，SD卡上的APK在安装前可被其他应用替换
			if (StorageUtil.getExternalAvailableSize() > serverTotalSize && StorageUtil.getDataAvailableSize() <= serverTotalSize) {
				chooseSaveDir(true); // 存放在SD空间
			} else {
				if (StorageUtil.getDataAvailableSize() > serverTotalSize) {
					chooseSaveDir(false); // 存放在手机空间
				} else {
					storeRet = false;
				}
			}
		} else {
			if (StorageUtil.getDataAvailableSize() > serverTotalSize) {
				chooseSaveDir(false); // 存放在手机空间
			} else {
				storeRet = false;
			}
		}

		return storeRet;
	}

	// 选择存放在SD卡地址还是手机内存中
	private void chooseSaveDir(boolean bSD) {
		// Sets saveDir and apkFile, then leaves an empty file at that path, deleting any earlier
		// one first so the download starts from zero bytes.
		if (bSD) {
			saveDir = new File(Environment.getExternalStorageDirectory(),
					UpdateInformation.downloadDir);
		} else {
			saveDir = this.getFilesDir();
		}

		apkFile = new File(saveDir.getPath(), getResources().getString(
				appNameResId)
				+ ".apk");

		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		if (!apkFile.exists()) {
			try {
				apkFile.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			apkFile.delete();
			try {
				apkFile.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * doInBackground reports through handler messages rather than its return value, which is
	 * always true; onPostExecute only logs on the main thread.
	 */
	class UpdateTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return downloadInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onResult(result);
		}

		protected Boolean downloadInBackground(Void... params) {
			int iResult = 0;
			PpsLog.debug("update", "升级地址:" + appUrl);
			iResult = downloadApk(appUrl);

			// Each result code is posted with the same value as msg.what, and any other value
			// posts nothing.
			if (iResult == 1) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			if (iResult == -1) {
				Message msg = new Message();
				msg.what = -1;
				handler.sendMessage(msg);
			}
			if (iResult == -2) {
				Message msg = new Message();
				msg.what = -2;
				handler.sendMessage(msg);
			}

			return true;
		}

		protected void onResult(Boolean result) {
			super.onPostExecute(result);

			PpsLog.debug("update", "下载升级文件程序执行完");
		}
	}
}
