/*
 * Runs one upload at a time through the native engine: startUpload resets the retry count, upload
 * hands the file over and schedules MSG_POLL, and pollProgress reads the progress each second
 * until finished or failed, then startNext picks the next waiting item. State shared across calls
 * is currentUpload (the single running item), pendingUpload (held while the engine or network is
 * missing) and the static camera engine, which getCamera creates lazily and release closes.
 * onCreate publishes the instance and restores both lists from the config files, and it also
 * requests the sort list.
 */
package tv.pps.tpad.camera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.RequestUrl;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.SortInfo;
import tv.pps.tpad.vip.UserSession;

/**
 * 拍客上传服务：上传队列与上传引擎（native EmsUgcc）。
 *
 * Lists: the upload list (unfinished uploads, newest first, shown on the "uploading" tab; new
 * uploads are put into it by VideoInfoActivity) and the camera items (finished local uploads, matched
 * by upload id with the server's list on the "uploaded" tab). Each upload keeps its state in its
 * config file <sd>/.pps/camera/<name>.cfg (VideoInfoActivity.UploadTask); the files are read back
 * when the service starts. uploadState: 0 waiting/paused, 1 uploading, 2 finished.
 *
 * Engine (EmsUgcc): ugccInit(0, <camera dir>) once; an upload is handed over by ugccPostFile(0,
 * {file}, 1) with UgccFile a=videoName, b=videoPath, c=albumId, d=tags, e=videoTypeId, f=videoType,
 * g=about, h=gps, i=region, j=visibility; its progress is polled every second by
 * ugccPostInfo(videoPath, info): a=bytes sent, b=speed (bytes/s), c=total bytes, d=upload id (0 until
 * the server gave one), e=state (0 running, 1 finished, negative failed); ugccPostCtrl("stop", 0)
 * stops the running upload; ugccExit(0) on release. Return value 0 = success.
 */
public class CameraService extends Service {
	private static final String TAG = "CameraService";
	private static final int MSG_POLL = 1;
	private static final int MSG_SORTS_LOADED = 100;
	/**
	 * failed() retries while retryCount stays below this: starting from 0, failures bring it to 1
	 * and 2 (each retried) and then 3 (given up), so an upload gets three attempts.
	 */
	private static final int MAX_RETRY = 3;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this service.
	 */
	private static CameraService instance;
	/**
	 * Shared by all instances; null until ugccInit returned 0, and again after release.
	 */
	private static EmsUgcc camera;

	private ArrayList<CameraUploadInfo> uploadList = new ArrayList<CameraUploadInfo>();
	private ArrayList<CameraUploadInfo> cameraItems = new ArrayList<CameraUploadInfo>();
	private ArrayList<SortInfo> sortList;
	private CameraUploadInfo currentUpload;
	/**
	 * An upload that could not start; resumeUpload restarts it only when nothing else is running.
	 */
	private CameraUploadInfo pendingUpload;
	private UploadListActivity listener;
	private NetworkCache sortLoader;
	/**
	 * Stops loadSortList from sending a second request while one is in flight.
	 */
	private boolean sortLoading;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_POLL) {
				pollProgress();
			}
		}
	};

	/** 上传分类列表（type 26, SortXmlParser → "classKey"），复制一份以免被其他列表覆盖 */
	@SuppressWarnings("unchecked")
	private Handler sortHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared before checking what, so a failed load also lets the next getSortList ask
			// again.
			sortLoading = false;
			if (msg.what == MSG_SORTS_LOADED) {
				Object data = PPStvApp.getInstance().getExtras().get("classKey");
				// The extras entry is shared, so only a non-empty list whose first element is a
				// SortInfo is taken; otherwise sortList stays null and is requested again.
				if (data instanceof List && !((List<?>) data).isEmpty()
						&& ((List<?>) data).get(0) instanceof SortInfo) {
					sortList = new ArrayList<SortInfo>((List<SortInfo>) data);
					PpsLog.debug(TAG, "上传分类: " + sortList.size());
				}
			}
		}
	};

	public static CameraService getInstance() {
		return instance;
	}

	/**
	 * 上传引擎；native库不可用或初始化失败时返回null，下次调用再试。
	 */
	public static EmsUgcc getCamera() {
		// A failed or throwing init leaves camera null, so the next call tries again.
		if (camera == null) {
			try {
				EmsUgcc ugcc = EmsUgcc.getInstance();
				File dir = getCameraDir();
				dir.mkdirs();
				int ret = ugcc.ugccInit(0, dir.getAbsolutePath());
				if (ret == 0) {
					camera = ugcc;
				} else {
					PpsLog.warn(TAG, "ugccInit failed: " + ret);
				}
			} catch (Throwable t) {
				PpsLog.warn(TAG, "upload engine unavailable: " + t);
			}
		}
		return camera;
	}

	private static File getCameraDir() {
		return new File(Environment.getExternalStorageDirectory(), ".pps" + File.separator + "camera");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		loadSavedUploads();
		loadSortList();
	}

	@Override
	public void onDestroy() {
		handler.removeMessages(MSG_POLL);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 读取上传配置文件，恢复上传列表（未完成的记为暂停）
	 */
	private void loadSavedUploads() {
		File[] files = getCameraDir().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only the .cfg files are upload records; anything else in the directory is skipped.
			if (!file.getName().endsWith(".cfg")) {
				continue;
			}
			Properties p = new Properties();
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				p.load(in);
			} catch (Exception e) {
				PpsLog.warn(TAG, "bad upload config " + file + ": " + e);
				continue;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
			CameraUploadInfo info = new CameraUploadInfo();
			info.configPath = file.getAbsolutePath();
			info.videoPath = p.getProperty(CameraObject.CAMERAPATH);
			info.videoName = p.getProperty(CameraObject.NAME);
			info.uploadState = toInt(p.getProperty(CameraObject.STATE));
			info.albumId = toInt(p.getProperty(CameraObject.VIDEOALBUMID));
			info.tags = p.getProperty(CameraObject.VIDEOTAGS);
			info.videoTypeId = toInt(p.getProperty(CameraObject.VIDEOTYPEID));
			info.videoType = p.getProperty(CameraObject.VIDEOTYPE);
			info.about = p.getProperty(CameraObject.VIDEOABOUT);
			info.gps = p.getProperty(CameraObject.VIDEOGPS);
			info.region = p.getProperty(CameraObject.VIDEOREGION);
			info.hasUploadId = "true".equals(p.getProperty(CameraObject.VIDHASWIRUPID));
			if (info.hasUploadId) {
				try {
					// Parsed as a double and truncated, so "12345.0" gives 12345; an unparseable
					// id leaves the item without one.
					info.uploadId = (long) Double.parseDouble(p.getProperty(CameraObject.VIDUPLOADID));
				} catch (Exception e) {
					info.hasUploadId = false;
				}
			}
			if (info.videoPath != null) {
				info.fileSize = new File(info.videoPath).length();
			}
			// A finished record goes to cameraItems at 100%; any other state, including a stored
			// 1, is reset to 0 because nothing is running when the service starts.
			if (info.uploadState == 2) {
				info.uploadProgress = 100;
				cameraItems.add(info);
			} else {
				info.uploadState = 0;
				uploadList.add(info);
			}
		}
		PpsLog.debug(TAG, "恢复上传记录: " + uploadList.size() + " 未完成, " + cameraItems.size() + " 已完成");
	}

	private static int toInt(String value) {
		try {
			// Goes through Double so "3.0" reads as 3; null or unparseable text gives 0.
			return value == null ? 0 : (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void loadSortList() {
		if (sortLoading) {
			return;
		}
		sortLoading = true;
		if (sortLoader == null) {
			sortLoader = new NetworkCache(this, 26, sortHandler);
			// No timeout dialog, as a service has no screen of its own.
			sortLoader.setShowTimeoutDialog(false);
		}
		sortLoader.loadNetworkList(RequestUrl.UPLOAD_TYPE_URL);
	}

	/** 上传视频类型列表；尚未取到时返回null并重新请求 */
	public ArrayList<SortInfo> getSortList() {
		if (sortList == null) {
			loadSortList();
		}
		return sortList;
	}

	/**
	 * 登录用户id（数据中心user_id），未登录时为null. (Callers once named it getUserId(), which
	 * Service already has as the hidden int ContextWrapper.getUserId().)
	 */
	public String getUserKey() {
		UserSession session = UserSession.getInstance();
		// The session token serves as the user key.
		return session.isLoggedIn() ? session.getToken() : null;
	}

	/** 位置：[0] gps（纬度,经度，无定位为null），[1] 地区（IP所在省市） */
	public String[] getLocation() {
		String gps = null;
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			if (lm != null) {
				for (String provider : lm.getProviders(true)) {
					Location l = lm.getLastKnownLocation(provider);
					// Keeps the newest last-known fix among the enabled providers.
					if (l != null && (location == null || l.getTime() > location.getTime())) {
						location = l;
					}
				}
			}
			if (location != null) {
				gps = location.getLatitude() + "," + location.getLongitude();
			}
		} catch (SecurityException e) {
			PpsLog.debug(TAG, "no location permission");
		}
		SettingsPrefs prefs = SettingsPrefs.getInstance();
		String province = prefs.getString("IP_PROVINCE");
		String city = prefs.getString("IP_CITY");
		// Province "A" with city "B" gives "AB"; with city "A" gives "A", so a city named like its
		// province is not doubled.
		String region = (province == null ? "" : province) + (city == null || city.equals(province) ? "" : city);
		return new String[] { gps, region };
	}

	public ArrayList<CameraUploadInfo> getUploadList() {
		return uploadList;
	}

	/**
	 * Same list object as getUploadList.
	 */
	public ArrayList<CameraUploadInfo> getUploadingItems() {
		return uploadList;
	}

	public ArrayList<CameraUploadInfo> getCameraItems() {
		return cameraItems;
	}

	/** 等待上传的项目（不含正在上传的） */
	public ArrayList<CameraUploadInfo> getQueuedUploads() {
		ArrayList<CameraUploadInfo> queued = new ArrayList<CameraUploadInfo>();
		for (CameraUploadInfo info : uploadList) {
			// Leaves out the running item and any that already finished.
			if (info != currentUpload && info.uploadState != 2) {
				queued.add(info);
			}
		}
		return queued;
	}

	/** 正在上传的项目 */
	public ArrayList<CameraUploadInfo> getCurrentUploads() {
		ArrayList<CameraUploadInfo> current = new ArrayList<CameraUploadInfo>();
		if (currentUpload != null) {
			current.add(currentUpload);
		}
		return current;
	}

	public CameraUploadInfo getCurrentUpload() {
		return currentUpload;
	}

	/**
	 * Sets the current upload; an upload running before is stopped first.
	 */
	public void setCurrentUpload(CameraUploadInfo info) {
		// stopTransfer acts only if the previous upload was in state 1; it is then set to 0 and
		// saved.
		if (currentUpload != null && currentUpload != info) {
			stopTransfer(currentUpload);
		}
		currentUpload = info;
	}

	public void setPendingUpload(CameraUploadInfo info) {
		pendingUpload = info;
	}

	public void setListener(UploadListActivity activity) {
		listener = activity;
	}

	/** 初始化上传引擎 */
	public void initUpload() {
		getCamera();
	}

	/**
	 * 开始上传；另一个上传正在进行时先停止它。
	 */
	public void startUpload(CameraUploadInfo info) {
		if (info == null) {
			return;
		}
		// A user start clears the failure count, so an item that exhausted its retries can be
		// picked by startNext again.
		info.retryCount = 0;
		upload(info);
	}

	private void upload(CameraUploadInfo info) {
		if (currentUpload != null && currentUpload != info) {
			stopTransfer(currentUpload);
		}
		currentUpload = info;
		EmsUgcc ugcc = getCamera();
		// Without engine or network the item becomes pending with state 0, and nothing is running
		// until resumeUpload.
		if (ugcc == null || !isNetworkConnected()) {
			PpsLog.warn(TAG, "cannot upload now: " + info.videoPath);
			info.uploadState = 0;
			pendingUpload = info;
			currentUpload = null;
			notifyListener();
			return;
		}
		EmsUgcc.UgccFile file = new EmsUgcc.UgccFile();
		file.a = info.videoName;
		file.b = info.videoPath;
		file.c = info.albumId;
		file.d = info.tags;
		file.e = info.videoTypeId;
		file.f = info.videoType;
		file.g = info.about;
		file.h = info.gps;
		file.i = info.region;
		file.j = info.visibility;
		int ret = ugcc.ugccPostFile(0, new EmsUgcc.UgccFile[] { file }, 1);
		PpsLog.debug(TAG, "上传开始: " + info.videoPath + " ret=" + ret);
		// A refused hand-over goes through failed, which may call upload again at once, up to
		// MAX_RETRY attempts.
		if (ret != 0) {
			failed(info);
			return;
		}
		info.uploadState = 1;
		// Removing any queued poll first keeps a single poll chain running.
		handler.removeMessages(MSG_POLL);
		handler.sendEmptyMessageDelayed(MSG_POLL, 1000);
		notifyListener();
	}

	/** 停止当前上传（断网），上传记为暂停 */
	public void stopUpload() {
		// The item stays in uploadList with state 0, so it can be started again later.
		if (currentUpload != null) {
			stopTransfer(currentUpload);
			currentUpload = null;
		}
		notifyListener();
	}

	/** 网络恢复后继续断网时挂起的上传 */
	public void resumeUpload() {
		if (pendingUpload != null && currentUpload == null) {
			CameraUploadInfo info = pendingUpload;
			pendingUpload = null;
			startUpload(info);
		}
	}

	/** 取消当前上传，上传记为暂停 */
	public void cancelCurrentUpload() {
		stopUpload();
	}

	/** 删除本地视频文件 */
	public void removeVideoFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists() && !file.delete()) {
			PpsLog.warn(TAG, "cannot delete " + path);
		}
	}

	/** 退出时停止上传并关闭上传引擎 */
	public void release() {
		// The transfer is stopped while the engine still exists, then the engine is exited;
		// clearing camera makes getCamera initialise a new one.
		stopUpload();
		pendingUpload = null;
		listener = null;
		if (camera != null) {
			try {
				camera.ugccExit(0);
			} catch (Throwable t) {
				PpsLog.warn(TAG, "ugccExit: " + t);
			}
			camera = null;
		}
	}

	public void stopUpLoadingEmgUgcc() {
		release();
	}

	private void stopTransfer(CameraUploadInfo info) {
		handler.removeMessages(MSG_POLL);
		if (info.uploadState == 1) {
			if (camera != null) {
				try {
					camera.ugccPostCtrl("stop", 0);
				} catch (Throwable t) {
					PpsLog.warn(TAG, "ugccPostCtrl: " + t);
				}
			}
			info.uploadState = 0;
			saveConfig(info);
		}
	}

	private void pollProgress() {
		CameraUploadInfo info = currentUpload;
		// After release the engine is gone and the poll chain ends here.
		if (info == null || camera == null) {
			return;
		}
		EmsUgcc.UgccInfo state = new EmsUgcc.UgccInfo();
		int ret = camera.ugccPostInfo(info.videoPath, state);
		// Either a non-zero return or a negative state counts as failure.
		if (ret != 0 || state.e < 0) {
			PpsLog.warn(TAG, "上传失败: " + info.videoPath + " ret=" + ret + " state=" + state.e);
			failed(info);
			return;
		}
		if (state.c > 0) {
			info.fileSize = state.c;
			// With a=50,000,000 and c=200,000,000 the progress is 25; the min caps it at 100.
			info.uploadProgress = (int) Math.min(100, state.a * 100 / state.c);
		}
		// The upload id is stored and saved only the first time the engine reports a non-zero one.
		if (state.d != 0 && !info.hasUploadId) {
			info.uploadId = state.d;
			info.hasUploadId = true;
			saveConfig(info);
		}
		// finished returns without scheduling another poll, which ends the chain.
		if (state.e == 1) {
			finished(info);
			return;
		}
		notifyListener();
		handler.sendEmptyMessageDelayed(MSG_POLL, 1000);
	}

	private void finished(CameraUploadInfo info) {
		PpsLog.debug(TAG, "上传完成: " + info.videoPath);
		info.uploadState = 2;
		info.uploadProgress = 100;
		info.retryCount = 0;
		// Moved to the front of cameraItems, so that list stays newest first.
		uploadList.remove(info);
		cameraItems.add(0, info);
		saveConfig(info);
		currentUpload = null;
		// The next upload is started before the refresh, so the list shows it as running.
		startNext();
		notifyListener();
	}

	private void failed(CameraUploadInfo info) {
		handler.removeMessages(MSG_POLL);
		currentUpload = null;
		info.uploadState = 0;
		info.retryCount++;
		if (info.retryCount < MAX_RETRY) {
			// Retried at once, without a delay.
			upload(info);
		} else {
			// retryCount stays at MAX_RETRY, so startNext skips it until it is started again
			saveConfig(info);
			startNext();
			notifyListener();
		}
	}

	/** 上传列表中最早加入的、未失败的等待项 */
	private void startNext() {
		if (currentUpload != null) {
			return;
		}
		// Walks from the end because the head of uploadList holds the newest item.
		for (int i = uploadList.size() - 1; i >= 0; i--) {
			CameraUploadInfo info = uploadList.get(i);
			if (info.uploadState == 0 && info.retryCount == 0) {
				startUpload(info);
				return;
			}
		}
	}

	private void saveConfig(CameraUploadInfo info) {
		if (info.configPath != null) {
			getCameraDir().mkdirs();
			// Written on a separate thread; items without a config path are never saved.
			new Thread(new VideoInfoActivity.UploadTask(info)).start();
		}
	}

	private void notifyListener() {
		if (listener != null) {
			listener.requestListRefresh();
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
