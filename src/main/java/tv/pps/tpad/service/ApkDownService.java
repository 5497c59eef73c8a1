/*
 * Downloads APK files requested through start intents, each on its own worker thread, and shows
 * progress and completion in status-bar notifications. onStart builds an ApkItem from the intent
 * extras, drops it if its task key is already in the shared tasks list, and otherwise starts a
 * DownloadRunnable. The runnable calls downloadFile, renames the finished file, then posts message
 * 100 (visible items) or 101 ("dark" items) to the handler on the service's thread, which finishes
 * or removes the task. Statistics go to StatReporter through reportStatus. cancelAll sets one flag
 * that every running download loop reads, and finishDownload stops the service once the task list
 * is empty.
 */
package tv.pps.tpad.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.common.ImageDecoder;
import tv.pps.tpad.R;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.model.ApkItem;
import tv.pps.tpad.util.ApkUtils;
import tv.pps.tpad.util.AppHelper;

public class ApkDownService extends Service {
	private final static String TAG = ApkDownService.class.getName();
	/**
	 * Holds the active items. onStart adds to it, the handler removes from it through removeTask,
	 * and cancelAll clears it; the download threads never read it.
	 */
	private ArrayList<ApkItem> tasks;
	private NotificationManager notificationManager;
	/**
	 * Set in onCreate to the running service so that getInstance returns it.
	 */
	private static ApkDownService instance;
	/**
	 * Shared by all downloads; volatile so that worker threads see a cancelAll at their next
	 * chunk. onStart resets it whenever it accepts a new task.
	 */
	private volatile boolean downloadCancelled = false;

	private StatReporter reporter = StatReporter.getInstance();

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: it cannot be bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;
		tasks = new ArrayList<ApkItem>();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The system can restart the service with a null intent; with nothing to download, the
		// service stops itself.
		if(intent==null){
			this.stopSelf();
		}else{
			String mApkName=intent.getStringExtra("apkname");
			String mApkUrl=intent.getStringExtra("apkurl");
			// Without an "apkid" extra, a random id in 0..9999 is used. The id is both the
			// notification id and the PendingIntent request code, so items with equal ids share
			// one notification.
			int mApkId = intent.getIntExtra("apkid", new Random().nextInt(10000));
			String mPackName=intent.getStringExtra("packname");
			Bitmap mApkImage = intent.getParcelableExtra("apkimage");
			String mImagePath=intent.getStringExtra("path");
			String mClientId=intent.getStringExtra("did");
			boolean isFromSoft=intent.getBooleanExtra("isfromsoft",false);
			boolean isDark=intent.getBooleanExtra("dark",false);
			boolean mHasInternalStorge=intent.getBooleanExtra("qiyi",false);
			//可能为空
			String mApkSource = intent.getStringExtra("source");
			PpsLog.debug(TAG, "mApkName:" + mApkName);
			PpsLog.debug(TAG, "mApkUrl:" + mApkUrl);
			PpsLog.debug(TAG, "mApkId:" + mApkId);
			PpsLog.debug(TAG, "mImagePath:" + mImagePath);
			
			// A request without a URL is ignored and the service keeps running.
			if (!TextUtils.isEmpty(mApkUrl)) {
				ApkItem item = new ApkItem();
				item.setIcon(mApkImage);
				item.setApkName(mApkName);
				item.setApkId(mApkId);
				item.setApkUrl(mApkUrl);
				item.setFromSoft(isFromSoft);
				item.setClientId(mClientId);
				item.setQiyi(mHasInternalStorge);
				item.setSource(mApkSource);
				item.setDark(isDark);
				item.setPackName(mPackName);
				item.setImagePath(mImagePath);
				// The suffix marks the file as incomplete; run strips "_dark" or "_temp" from the
				// whole path once the download is done, e.g. a path containing "Foo_temp" becomes
				// "Foo".
				if(isDark){
					item.setFileName(mApkName+"_dark");
				}else{
					item.setFileName(mApkName+"_temp");
				}
				//名称为空时直接用地址
				if(TextUtils.isEmpty(item.getApkName())){
					item.setTaskKey(item.getApkUrl());
				}else{
					item.setTaskKey(item.getFileName());
				}
				
				// A duplicate only logs a warning; the download already running continues.
				if (isTaskRunning(item) == false) {
					downloadCancelled = false;
					tasks.add(item);
					// The runnable's constructor runs here on the service thread, so the start
					// notification and the start report happen before the thread begins.
					Thread thread = new Thread(new DownloadRunnable(item));
					thread.start();
				}else{
					PpsLog.warn(TAG, "当前正在下载:" + item.getFileName());
				}
			}
		}
	}
	
	/**
	 * 显示初始通知
	 */
	private void showStartNotification(ApkItem n){
		NotificationCompat.Builder b=new NotificationCompat.Builder(ApkDownService.this);
		Intent nullIntent = new Intent(ApkDownService.this,FrameFragmentActivity.class);
		b.setContentIntent(PendingIntent.getActivity(ApkDownService.this, n.getApkId(), nullIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		b.setWhen(0)
		.setSmallIcon(R.drawable.icon)
		.setTicker(n.getApkName() + "下载中...")
		.setContentTitle(n.getApkName())
		.setContentText("准备下载...").setOngoing(true);
		Notification nf = b.getNotification();
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			float des = getResources().getDisplayMetrics().density;
			// Looks up the platform's internal R.id.icon by reflection so that the default icon
			// view shows the item's image, decoded at 48dp (96 px at density 2.0). Any failure,
			// such as a missing field or no image, is caught and the default icon stays.
			Class<?> c = Class.forName("com.android.internal.R$id");
			Field f = c.getField("icon");
			f.setAccessible(true);
			int iconId = f.getInt(null);
			Bitmap bitmap=ImageDecoder.decodeSampledBitmapFromFile(n.getImagePath(), (int)(48*des), (int)(48*des));
			if (bitmap!=null&&iconId!=-1) {
				nf.contentView.setImageViewBitmap(iconId, bitmap);
				// Kept on the item so that later notifications, rebuilt from the builder, can set
				// the same bitmap again.
				n.setIcon(bitmap);
				n.setIconViewId(iconId);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		n.setBuilder(b);
		notificationManager.notify(n.getApkId(), nf);
	}
	
	/**
	 * 更新进度
	 */
	private void updateProgress(ApkItem n,String progress){
		// Relies on the builder stored by showStartNotification; dark items have none and are
		// never passed here.
		NotificationCompat.Builder b = n.getBuilder();
		b.setContentTitle(n.getApkName())
				.setContentText("正在下载 " + progress).setOngoing(true);
		notificationManager.notify(n.getApkId(), b.getNotification());

		// The builder never receives the bitmap, so a second notification is built and posted with
		// the custom icon set on its content view.
		Notification nf = b.getNotification();
		if (n.getIcon()!=null && n.getIconViewId()!=-1) {
			nf.contentView.setImageViewBitmap(n.getIconViewId(), n.getIcon());
		}
		notificationManager.notify(n.getApkId(), nf);
	}
	
	/**
	 * 下载完毕
	 */
	private void finishDownload(ApkItem n, boolean isSuccess) {
		NotificationCompat.Builder b = n.getBuilder();
		if (isSuccess) {
			// The file is non-null here because the handler chose success from it.
			Uri uri = Uri.fromFile(n.getFile());
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri,"application/vnd.android.package-archive");  
			// Tapping the finished notification opens the installer view for the renamed file.
			b.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
			b.setWhen(0).setSmallIcon(R.drawable.icon)
					.setTicker(n.getApkName() + "下载完成")
					.setContentTitle(n.getApkName())
					.setContentText("下载完成，点击安装")
					.setOngoing(false).setAutoCancel(true);
			
			Notification nf = b.getNotification();
			if (n.getIcon()!=null && n.getIconViewId()!=-1) {
				nf.contentView.setImageViewBitmap(n.getIconViewId(), n.getIcon());
			}
			notificationManager.notify(n.getApkId(), nf);
			
			//有来自的上报，统计报下载完毕
			reportStatus(n,"dn_end","2");
			
			//发送广播
			Intent rec=new Intent("tv.pps.mobile.apk");
			rec.putExtra("name", n.getApkName());
			rec.putExtra("path", n.getFilePath());
			rec.putExtra("source", n.getSource());
			rec.putExtra("packname", n.getPackName());
			sendBroadcast(rec);
			PpsLog.debug(TAG, "发送广播-name:"+n.getApkName());
			this.removeTask(n);
		} else {
			b.setTicker(n.getApkName() + "下载出错").setContentTitle(n.getApkName())
					.setContentText("下载过程中出错，请重新下载").setOngoing(false)
					.setAutoCancel(true);
			
			Notification nf = b.getNotification();
			if (n.getIcon()!=null && n.getIconViewId()!=-1) {
				nf.contentView.setImageViewBitmap(n.getIconViewId(), n.getIcon());
			}
			
			notificationManager.notify(n.getApkId(), nf);
			
			//有来自的上报，统计报下载失败
			reportStatus(n,"dn_failed",null);
			this.removeTask(n);
		}
		// Other downloads still in progress keep the service alive.
		if (tasks.isEmpty()) {
			this.stopSelf();
		}
	}

	/**
	 * 下载子线程
	 */
	class DownloadRunnable implements Runnable {
		private ApkItem task;

		public DownloadRunnable(ApkItem task) {
			this.task = task;
			// Dark items are silent: they never get a notification.
			if (!task.isDark()) {
				//显示通知
				showStartNotification(task);
			}
			//上报开始的数据
			reportStatus(task,"dn_start",null);
		}
		
		@Override
		@SuppressWarnings("ResultOfMethodCallIgnored")
		public void run() {
			//判断是否是静默下载
			if(task.isDark() && ApkUtils.isApkCached(ApkDownService.this, task.getApkName())){
				PpsLog.debug(TAG, "暗黑下载爱奇艺-当前SD卡有爱奇艺APK包");
				Message message = new Message();
				message.obj = task;
				message.what = 101;
				handler.sendMessage(message);
			}else if(task.isDark() && !AppHelper.isWifiConnected()){
				PpsLog.debug(TAG, "暗黑下载爱奇艺-当前不是wifi环境");
				Message message = new Message();
				message.obj = task;
				message.what = 101;
				handler.sendMessage(message);
			}else if(task.isDark() && ApkUtils.isPackageInstalled(ApkDownService.this, task.getPackName())){
				PpsLog.debug(TAG, "暗黑下载爱奇艺-爱奇艺已经安装");
				Message message = new Message();
				message.obj = task;
				message.what = 101;
				handler.sendMessage(message);
			}else{
				// Null on a failure, a non-200 status or a short download.
				File file = downloadFile(task);
				if(file != null) {
					String path = file.getAbsolutePath();
					File tempFile;
					if(task.isDark()){
						tempFile = new File(path.replace("_dark", ""));
					}else{
						tempFile = new File(path.replace("_temp", ""));
					}
					
					// Any file already at the final path is replaced; the results of delete and
					// rename are not checked.
					if (tempFile.exists()) tempFile.delete();
					file.renameTo(tempFile);
					path = tempFile.getAbsolutePath();
					// Made readable by everyone so that the installer, another process, can open
					// it.
					tempFile.setReadable(true, false);
					task.setDownloaded(true);
					task.setFile(tempFile);
					task.setFilePath(path);
				}
				
				//如果没有被取消
				if(!downloadCancelled){
					if(task.isDark()){
						Message message = new Message();
						message.obj = task;
						message.what = 101;
						handler.sendMessage(message);
					}else{
						Message message = new Message();
						message.obj = task;
						// Visible items go to 100 even when no file was produced, and
						// finishDownload then shows the failure.
						message.what = 100;
						handler.sendMessage(message);
					}
				}
			}
		}
	}
	
	/**
	 * 下载文件
	 */
    public File downloadFile(ApkItem apkItem) {
    	HttpClient client = null;
		HttpGet httpGet;
		InputStream input = null;
		FileOutputStream out = null;
		FullSkipInputStream bis = null;
		File file = null;
		try {
			// HttpGet rejects URLs with illegal characters such as spaces; the retry replaces each
			// space with '+'.
			httpGet = new HttpGet(apkItem.getApkUrl());
		}catch(IllegalArgumentException e){
			String url=apkItem.getApkUrl().replace(' ', '+');
			httpGet = new HttpGet(url);
		}
		
		//创建一个HttpClient请求
		client = new DefaultHttpClient();
		try {
			HttpResponse response = null;
			PpsLog.debug(TAG, "请求地址:" + apkItem.getApkUrl());
    		// Both the connect and the read time out after 15 seconds.
    		httpGet.getParams().setParameter("http.connection.timeout", 15000);
    		httpGet.getParams().setParameter("http.socket.timeout", 15000);
    		httpGet.addHeader("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.1.2) Gecko/20090803 Fedora/3.5.2-2.fc11 Firefox/3.5.2");
    		
			//执行获取数据请求
			response = client.execute(httpGet);
			if(response != null){
				StatusLine status = response.getStatusLine();
				//获取请求状态码
				int statusCode = status.getStatusCode();
				PpsLog.debug(TAG, "code:"+statusCode);
				//状态码为200的话即为请求成功
				if (statusCode == HttpStatus.SC_OK) {
					//获取返回的HttpEntity
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						long max = entity.getContentLength();
						PpsLog.debug(TAG,apkItem.getApkName()+"文件总大小:" + max);
						//选择一个可用的本地路径用来存放文件
						if (apkItem.isDark()) {
							file = ApkUtils.chooseApkFile(ApkDownService.this, max, apkItem.getApkName(), apkItem.getFileName());
						}else{
							file = ApkUtils.chooseApkFile(ApkDownService.this, max, apkItem.getApkName(), apkItem.getFileName());
						}
						if (file != null) {
							final File mFile = file;
							input = entity.getContent();
							if (input != null) {
								// An 8 KiB buffered stream is read in 4 KiB chunks.
								bis = new FullSkipInputStream(
										new BufferedInputStream(input, 8 * 1024));
								out = new FileOutputStream(mFile, false);
								
								long total = 0;
								byte[] buffer = new byte[4096];
								// s is the next percentage that triggers an update. The first
								// chunk always updates and sets s to 5; for max 1,000,000 the next
								// updates come at 50,000 bytes, then 100,000, and so on.
								long s = 0;
								int len = 0;
								
								while ((len = bis.read(buffer)) != -1) {
									// Checked before the write, so the chunk just read is dropped;
									// the short total then makes the method return null.
									if (downloadCancelled) {
										break;
									}

									out.write(buffer, 0, len);
									total += len;
									
									if (s == 0 || (int) (100 * total / max) >= s) {
										//每下载5%更新一次通知栏
										s += 5;
										String progress = ApkUtils.formatProgress(total, max);
										PpsLog.debug(TAG, apkItem.getApkName() + "下载大小:" + total);
										//暗黑模式下载不更新
										if (!apkItem.isDark()) {
											updateProgress(apkItem,progress);
										}
										//如果是静默下载-判断当前网络
										if (apkItem.isDark() && !AppHelper.isWifiConnected()) {
											PpsLog.debug(TAG, "暗黑下载爱奇艺-当前不是wifi环境");
											break;
										}
									}
								}
								// The file counts as complete only when the bytes written reach
								// the content length.
								out.flush();
								
								//如果下载的文件大小相同
								if (total >= max) {
									PpsLog.debug(TAG, apkItem.getFileName() + "下载完毕");
									return mFile;
								}else{
									PpsLog.error(TAG, apkItem.getFileName() + "下载异常");
									return null;
								}	
							}
						}
						//没有可用文件或输入流时直接返回，不记下载失败
						return null;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			PpsLog.error(TAG, "请求异常:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			PpsLog.error(TAG, "请求异常:" + e.getMessage());
		} finally {
			try {
				// Closing the connection manager releases the client's connections on every path,
				// including success.
				if(out != null) out.close();
	            if(bis != null) bis.close();
	            if(input != null) input.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        if(client != null) client.getConnectionManager().shutdown();
		}
		// Reached after an exception, a non-200 status or a null entity.
		PpsLog.error(TAG, apkItem.getFileName() + "下载失败");
		return null;
    }

	/**
	 * 解决java本身输入流skip bug 子类化InputStream，覆写skip，确保skip到正确的位置
	 */
	class FullSkipInputStream extends FilterInputStream {
		public FullSkipInputStream(InputStream is) {
			super(is);
		}

		/**
		 * Repeats skip until n bytes are passed. When the underlying skip returns 0, one byte is
		 * read to tell end of stream from a stall, e.g. skip(10) with results 4, 0 (read
		 * succeeds), 5 returns 10.
		 */
		public long skip(long n) throws IOException {
			long m = 0L;
			while (m < n) {
				long _m = in.skip(n - m);
				if (_m == 0L) {
					if (read() < 0) {
						break;
					} else {
						_m = 1;
					}
				}
				m += _m;
			}
			return m;
		}
	}
	
	/**
	 * 由统计提供的上报方法
	 */
	private void reportStatus(ApkItem item,String type,String type1){
		// type goes to the refer report only for items with the soft flag, and type1 goes to the
		// alert report only for "qiyi" items; a null skips either one. The start report passes
		// only type, so "qiyi" items get no start alert.
		if(item.isFromSoft() && type != null){
			reporter.reportRefer(item.getClientId(), type, item.getApkName());
		}
		if(item.isQiyi() && type1 != null ){
			reporter.reportAlertAction(type1, item.getApkName(), item.getSource());
		}
	}
	
	/**
	 * 检查任务是否重复
	 */
	private boolean isTaskRunning(ApkItem task) {
		// Linear scan by task key; items with a null key never match.
		boolean isRun = false;
		if (task == null)
			return isRun;
		if (tasks != null && tasks.size() > 0) {
			for (ApkItem t : tasks) {
				if (t.getTaskKey()!=null && t.getTaskKey().equals(task.getTaskKey())) {
					isRun = true;
					break;
				}
			}
		}
		return isRun;
	}

	/**
	 * 移除任务
	 */
	private void removeTask(ApkItem task) {
		if (task == null || tasks == null || tasks.size() <= 0)
			return;

		// Finds a match by key, then removes the passed object itself from the list.
		ApkItem re = null;
		for (ApkItem t : tasks) {
			if (t.getTaskKey()!=null && t.getTaskKey().equals(task.getTaskKey())) {
				re = t;
				break;
			}
		}

		if (re != null)
			tasks.remove(task);
	}
	
	/**
	 * 单例获取实例
	 */
	public static ApkDownService getInstance() {
		// Before onCreate has run, this builds an object outside the system whose tasks and
		// notificationManager are null, which cancelAll checks for.
		if(instance == null) {
			instance = new ApkDownService();
		}
		return instance;
	}
	
	/**
	 * 取消所有下载
	 */
	public void cancelAll() {
		// Running downloads see the flag at their next chunk and post nothing. Notifications are
		// removed only for items not yet marked downloaded.
		downloadCancelled = true;
		if(tasks != null && tasks.size() > 0) {
			for(ApkItem t : tasks) {
				if(!t.isDownloaded()){
					int id = t.getApkId();
					if (notificationManager != null) {
						notificationManager.cancel(id);
					}
				}
			}
			tasks.clear();
		}
	}
	
	/**
	 * 用Handle来更新安装界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				ApkItem item = (ApkItem) msg.obj;
				if (item.getFile() == null) {
					finishDownload(item, false);
				}else{
					finishDownload(item, true);
				}
			}else if (msg.what == 101) {
				ApkItem item = (ApkItem) msg.obj;
				removeTask(item);
				//有来自上报
				if (item.getFile() != null) {
					reportStatus(item,"dn_end","2");
				}
			}
		}
	};
	
	
}
