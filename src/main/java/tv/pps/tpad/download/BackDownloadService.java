/*
 * Runs the download queue as a started Android service and drives one active download at a time,
 * holding pending and finished items plus, for each show, a group list of its episodes. Items with
 * hasMultiSource or isOffline download on a BreakpointDownloadThread; other items go through
 * StartDownloadTask, which waits for any StopEmsTask still in flight (tracked by pauseState),
 * makes sure the EMS server is up and starts an EMS task whose id lands in emsTaskId. A
 * RateMonitor thread samples speed and progress, while the handler polls progress and calls
 * finishCurrentTask once the item is complete. finishCurrentTask moves the item into the finished
 * lists, asks findNextDownload for a successor and starts it. Start, pause, finish and error
 * events are reported through reportDownloadEvent.
 */
package tv.pps.tpad.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.localscan.MediaFile;
import tv.pps.tpad.localscan.MediaScanner;
import tv.pps.tpad.localserver.EmsServer;
import tv.pps.tpad.localserver.EmsServerUtils;
import tv.pps.tpad.localserver.EmsTaskInfo;
import tv.pps.tpad.player.PPSVideoViewFragment;
import tv.pps.tpad.util.FileUtils;

/**
 * 下载的核心服务
 */
public class BackDownloadService extends Service {

	/**
	 * Set in onStart rather than onCreate, so it stays null until the first start command has been
	 * delivered; getInstance depends on this.
	 */
	private static BackDownloadService instance;

	/**
	 * Created in onStart, so setFragment, startDownload and finishCurrentTask need onStart to have
	 * run first; message 0 drives UI refreshes and message 2 drives progress polling.
	 */
	private Handler handler; // 下载状态刷新的handler
	/**
	 * startDownload sets it to true, and RateMonitor clears it once it has a usable sample; it
	 * picks 1 s versus 3 s handler polling and 600 ms versus 1500 ms monitor sleeps.
	 */
	private boolean fastRefresh = false; // 是否快速刷新
	/**
	 * Volatile because the RateMonitor thread and StartDownloadTask's background thread read it
	 * while the main thread replaces it.
	 */
	private volatile DownloadItem currentTask; // 当前下载项目
	/**
	 * Filled from currentTask.categoryId by StartDownloadTask and cleared by StopEmsTask.
	 */
	private String downloadUrl; // 当前下载项目的下载地址
	/**
	 * BipDownloadTask returns without fetching when this is null, so it must be set by
	 * StartDownloadTask before the .bip download runs.
	 */
	private String storedFilePath; // 当前下载项目的下载存放路径
	/**
	 * Task id returned by the EMS server; RateMonitor uses a value above 0 to choose the EMS
	 * progress path, and StopEmsTask resets it to 0.
	 */
	private volatile int emsTaskId; // 正在下载的Ems任务id

	/**
	 * Only a DownloadFragment gets refresh calls; when this is null the message 0 refresh loop
	 * stops reposting.
	 */
	private Fragment fragment; // 用于刷新界面
	
	/**
	 * Written by RateMonitor and clamped to at least 0 there; pauseDownload zeroes it for EMS
	 * items.
	 */
	private long downloadSpeed; // 下载速度（KB/s）
	private RateMonitor rateMonitor; // 下载速度监听器
	private Thread monitorThread; // 监听器对应的线程
	private BreakpointDownloadThread downloadThread; // mp4和UGC文件下载线程
	private WifiManager wifiManager; // WifiManager，控制wifi
	private WifiManager.WifiLock wifiLock; // WifiLock，用于防止下载过程中wifi休眠
	private SDLoadReceiver sdCardReceiver; // 监听存储卡挂载和媒体扫描的广播
	
	/**
	 * Downloaded bytes and wall-clock milliseconds at the start of the current session; the
	 * finish, pause and error paths turn them into a byte delta and an elapsed time for the
	 * statistics report, then zero them.
	 */
	private long startBytes, startTime;
	
	/**
	 * Static so other classes can read it; it is true while a breakpoint thread is meant to run
	 * and goes false on pause and on destroy.
	 */
	public static volatile boolean downloading = false; // 是否在下载
	
	/**
	 * Set from outside through setState; message 2 finishes the current task only when this equals
	 * 1.
	 */
	private volatile int state = -1; // 下载初始化状态
	/**
	 * 0 while a StopEmsTask is in flight, 1 once its onPostExecute has run, and -1 after a
	 * StartDownloadTask completes; StartDownloadTask waits while it reads 0.
	 */
	private int pauseState = -1; // 下载暂停状态（暂停操作是耗时操作，需要标记是否执行完了）
	
	// .bip文件的下载服务器
	private final String[] bipHosts = { "bip.mirror1.example", "bip.mirror2.example",
			"bip.mirror3.example" };

	/**
	 * Held only through their getters and setters here.
	 */
	private DownloadItem pendingTask, pausedTask, startingTask;
	
	/**
	 * Top-level entries shown as finished: a movie item itself, or a synthetic parent item that
	 * stands for a whole show.
	 */
	private ArrayList<DownloadItem> finishedItems = new ArrayList<DownloadItem>(); // 已完成的项目列表，用于显示
	/**
	 * Each inner list holds the finished episodes of one show and is found through its first
	 * element's title (displayName for offline items), so an inner list is read with get(0).
	 */
	private ArrayList<ArrayList<DownloadItem>> finishedGroups = new ArrayList<ArrayList<DownloadItem>>(); // 已完成项目的分级对应列表
	/**
	 * Top-level pending entries; a show appears once here as a folder item, and its episodes live
	 * in pendingGroups rather than in this list.
	 */
	private ArrayList<DownloadItem> pendingItems = new ArrayList<DownloadItem>(); // 等待项目列表，用于显示
	private ArrayList<ArrayList<DownloadItem>> pendingGroups = new ArrayList<ArrayList<DownloadItem>>(); // 等待项目的分级对应列表
	/**
	 * Only returned by the getters; this class itself never fills it.
	 */
	private ArrayList<MediaFile> cachedVideos = new ArrayList<MediaFile>();
	private ArrayList<ArrayList<MediaFile>> cachedVideoGroups = new ArrayList<ArrayList<MediaFile>>();
	
	public DownloadItem getPausedTask() {
		return pausedTask;
	}

	public void setPausedTask(DownloadItem pausedTask) {
		this.pausedTask = pausedTask;
	}

	public DownloadItem getStartingTask() {
		return startingTask;
	}

	public void setStartingTask(DownloadItem startingTask) {
		this.startingTask = startingTask;
	}

	public void setPendingTask(DownloadItem pendingTask) {
		this.pendingTask = pendingTask;
	}

	public DownloadItem getPendingTask() {
		return pendingTask;
	}

	public ArrayList<MediaFile> getCachedVideos() {
		return cachedVideos;
	}

	public ArrayList<ArrayList<MediaFile>> getCachedVideoGroups() {
		return cachedVideoGroups;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setDownloadThread(BreakpointDownloadThread thread) {
		this.downloadThread = thread;
	}

	/**
	 * Returning null makes the service start-only; other code reaches it through getInstance.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Registers one receiver for storage mount, unmount, eject and media-scanner broadcasts for
	 * the whole life of the service; onDestroy unregisters it.
	 */
	public void onCreate() {
		super.onCreate();
		sdCardReceiver = new SDLoadReceiver();
		IntentFilter intent = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intent.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intent.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intent.addAction(Intent.ACTION_MEDIA_REMOVED);
		intent.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intent.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intent.addAction(Intent.ACTION_MEDIA_SHARED);
		intent.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		intent.addAction(Intent.ACTION_MEDIA_EJECT);
		// These media broadcasts carry the storage path as a file URI, so the filter must name the
		// "file" scheme or none of them would match.
		intent.addDataScheme("file");

		registerReceiver(sdCardReceiver, intent);
	}

	/**
	 * Runs for every start command. It creates the handler; the first one also takes the Wi-Fi lock
	 * and starts the rate monitor thread.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 检测系统的挂载点
		instance = this;
		// Refreshes the detected storage mount points in the background; getDownloadDir reads the
		// result through StoragePaths.getSelectedDir.
		new StoragePaths.DetectTask().execute(new Void[0]);

		wifiManager = (WifiManager) PPStvApp.getInstance().getSystemService(Context.WIFI_SERVICE);
		// The lock is created once and reused across later start commands.
		if (null != wifiManager && null == wifiLock) {
			wifiLock = wifiManager.createWifiLock("acme");
		}
		// The isHeld check keeps repeated start commands from acquiring again, since onDestroy
		// releases the lock once.
		if (null != wifiLock && !wifiLock.isHeld()) {
			wifiLock.acquire();
		}
		// Only the first start command creates the monitor thread; it loops until onDestroy clears
		// running.
		if (null == monitorThread) {
			rateMonitor = new RateMonitor();
			monitorThread = new Thread(rateMonitor);
			monitorThread.start();
		}
		// Each start command replaces the handler; messages still queued on an older one run its
		// handleMessage, which reposts to whatever the field holds at that time.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 is the UI refresh loop: it refreshes the fragment and then reposts
				// itself while both a current task and a fragment exist.
				if (msg.what == 0) {
					if (fragment != null) {
						// 更新，调用对应fragment的方法
						if (fragment instanceof DownloadFragment) {
							((DownloadFragment) fragment).refresh(false);
						}
						// This check ends the loop; setFragment starts it again.
						if (currentTask == null || fragment == null)
							return;
						
						if (fastRefresh) { // 1秒刷新一次
							handler.sendEmptyMessageDelayed(0, 1000);
						} else { // 3秒刷新一次速度数据
							handler.sendEmptyMessageDelayed(0, 3000);
						}
					}
				} else if (msg.what == 2) {
					// Message 2 is the progress poll; once currentTask is null the poll stops
					// reposting and ends.
					if (currentTask == null) { // 当前下载任务为空
						return;
					}
					// 已经下载完成的项目
					if (isTaskComplete(currentTask) && state == 1) {
						finishCurrentTask();
					} else {
						File down = null; // 当前下载文件对应的本地文件对象
						// Breakpoint and offline items write to pageUrl/sourceUrl/sourceUrl.mp4,
						// so with pageUrl "/d" and sourceUrl "abc" the file is "/d/abc/abc.mp4"; a
						// missing file is created empty so its length reads 0 below.
						if (currentTask.hasMultiSource || currentTask.isOffline) {
							String path = currentTask.pageUrl + "/"
									+ currentTask.sourceUrl + "/" + currentTask.sourceUrl
									+ ".mp4";
							down = new File(path);
							if (!down.exists()) {
								try {
									down.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							// EMS items write to a .pmv temporary next to the final name, so the
							// final file is checked first and the .pmv name is used while it does
							// not exist.
							if (hasNonPfvExtension(currentTask)) { // 非pfv格式
								String path = currentTask.pageUrl + "/"
										+ currentTask.playUrl + "/"
										+ currentTask.playUrl + "." + currentTask.fileExt;
								down = new File(path);
								if (!down.exists()) {
									path = currentTask.pageUrl + "/"
											+ currentTask.playUrl + "/"
											+ currentTask.playUrl + "." + currentTask.fileExt
											+ ".pmv";
									down = new File(path); // 临时文件
								}
							} else { // pfv格式
								String path = currentTask.pageUrl + "/"
										+ currentTask.playUrl + "/"
										+ currentTask.playUrl + ".pfv";
								down = new File(path);
								if (!down.exists()) {
									path = currentTask.pageUrl + "/"
											+ currentTask.playUrl + "/"
											+ currentTask.playUrl + ".pfv.pmv";
									down = new File(path); // 临时文件
								}
							}
						}
						// Only breakpoint and offline items take their downloaded size from the
						// file length; EMS items get theirs from RateMonitor.
						if (down.exists()) {
							if (currentTask.hasMultiSource || currentTask.isOffline) { // 记录已下载的文件大小
								long tmp = down.length();
								currentTask.downloadedSize = tmp;
							}
							// For a show, the parent pending entry's downloaded size is recomputed
							// as the sum over its episodes, so episodes of 10 MB and 4 MB give the
							// parent 14 MB.
							if (currentTask.isFolder) { // 电视剧
								if (!currentTask.isOffline) {
									Iterator<DownloadItem> it = pendingItems
											.iterator();
									while (it.hasNext()) {
										DownloadItem d = it.next();
										if (currentTask.title.equals(d.title)) { // 找到目标项目
											Iterator<ArrayList<DownloadItem>> per = pendingGroups
													.iterator();
											while (per.hasNext()) {
												ArrayList<DownloadItem> pe = per
														.next();
												if (pe.get(0).title.equals(d.title)) { // 找到分集映射，设置下载文件大小为所有分集之和
													d.downloadedSize = 0;
													Iterator<DownloadItem> di = pe
															.iterator();
													while (di.hasNext()) {
														DownloadItem dit = di
																.next();
														d.downloadedSize += dit.downloadedSize;
													}
													break;
												}
											}
											break;
										}
									}
								} else {
									// Offline shows are matched by displayName instead of title.
									Iterator<DownloadItem> it = pendingItems.iterator();
									while (it.hasNext()) {
										DownloadItem d = it.next();
										if (currentTask.displayName.equals(d.displayName)) { // 找到目标项目
											Iterator<ArrayList<DownloadItem>> per = pendingGroups.iterator();
											while (per.hasNext()) {
												ArrayList<DownloadItem> pe = per.next();
												if (d.displayName.equals(pe.get(0).displayName)) { // 找到分集映射，设置下载文件大小为所有分集之和
													d.downloadedSize = 0;
													Iterator<DownloadItem> di = pe.iterator();
													while (di.hasNext()) {
														DownloadItem dit = di.next();
														d.downloadedSize += dit.downloadedSize;
													}
													break;
												}
											}
											break;
										}
									}
								}
							}
						}
					}

					// The poll reposts itself each time it runs, so a single message 2 keeps it
					// going until currentTask becomes null.
					if (fastRefresh) { // 1秒刷新一次
						handler.sendEmptyMessageDelayed(2, 1000);
					} else { // 3秒刷新一次
						handler.sendEmptyMessageDelayed(2, 3000);
					}
				} else if (msg.what == 3) { // 服务器繁忙导致的下载失败
					// A busy-server failure shows a toast and reports error code "104" with the
					// bytes moved since the start baseline; the download itself is not stopped
					// here.
					Toast.makeText(PPStvApp.getInstance(), "服务器繁忙，请稍后再试",
							Toast.LENGTH_SHORT).show();
					if (currentTask != null) { // 记录统计日志
						long stop = currentTask.downloadedSize;
						long down = stop - startBytes;
						if (down < 0) {
							down = 0;
						}
						// startTime is reused to hold the elapsed milliseconds, clamped at 0
						// against clock changes, before both baselines are zeroed.
						startTime = System.currentTimeMillis() - startTime;
						if (startTime < 0) {
							startTime = 0;
						}
						String speed = calculateSpeed(down, startTime);
						startBytes = 0;
						startTime = 0;
						if (currentTask.isOffline) {
							reportDownloadEvent(currentTask.title, currentTask.playUrl,
									"ugc", down + "", "error", "104", speed);
						} else {
							reportDownloadEvent(currentTask.title, currentTask.playUrl,
									"bplv", down + "", "error", "104", speed);
						}
					}
				} else if (msg.what == 4) { // 下载文件出错
					// Same statistics report as message 3, with only the toast text differing.
					Toast.makeText(PPStvApp.getInstance(), "下载文件出错请删除此文件",
							Toast.LENGTH_SHORT).show();
					if (currentTask != null) { // 统计日志
						long stop = currentTask.downloadedSize;
						long down = stop - startBytes;
						if (down < 0) {
							down = 0;
						}
						startTime = System.currentTimeMillis() - startTime;
						if (startTime < 0) {
							startTime = 0;
						}
						String speed = calculateSpeed(down, startTime);
						startBytes = 0;
						startTime = 0;
						if (currentTask.isOffline) {
							reportDownloadEvent(currentTask.title, currentTask.playUrl,
									"ugc", down + "", "error", "104", speed);
						} else {
							reportDownloadEvent(currentTask.title, currentTask.playUrl,
									"bplv", down + "", "error", "104", speed);
						}
					}
				} else if (msg.what == 5) { // 刷新媒体库
					// Message 5 reloads the media library and then refreshes the local-file list;
					// message 6 only tells the fragment that scanning ended.
					MediaScanner.reloadMediaFiles();
					if (fragment != null && fragment instanceof DownloadFragment) {
						((DownloadFragment) fragment).refreshLocalList();
					}
				} else if (msg.what == 6) { // 扫描完成
					if (fragment != null && fragment instanceof DownloadFragment) {
						((DownloadFragment) fragment).onScanFinished();
					}
				}
			}
		};
	}

	/**
	 * 完成当前任务
	 */
	private void finishCurrentTask() {
		// Called from message 2 once the current item is complete. It reports the finish, stops
		// the transfer, moves the item from pending to finished (per episode for shows), picks the
		// next item and starts it.
		if (currentTask == null) {
			PpsLog.info("downloadOver", "调next操作时直接是空");
			return;
		}
		// 记录统计日志
		long stop = currentTask.totalSize;
		// Session bytes are the full size minus the start baseline: total 50 MB started at 20 MB
		// reports 30 MB.
		long down = stop - startBytes;
		startTime = System.currentTimeMillis() - startTime;
		if (startTime < 0) {
			startTime = 0;
		}
		// calculateSpeed gets the delta before the clamp on the next lines; only the reported size
		// is clamped.
		String speed = calculateSpeed(down, startTime);
		if (down < 0) {
			down = 0;
		}
		startBytes = 0;
		startTime = 0;

		// Breakpoint and offline items are tagged "ugc" or "bplv" and stop their thread; EMS items
		// send a null type and stop through StopEmsTask.
		if (currentTask.hasMultiSource || currentTask.isOffline) {
			if (currentTask != null) {
				if (currentTask.isOffline) {
					reportDownloadEvent(currentTask.title, currentTask.playUrl, "ugc",
							down + "", "over", "0", speed);
				} else {
					reportDownloadEvent(currentTask.title, currentTask.playUrl, "bplv",
							down + "", "over", "0", speed);
				}
			}
			if (null != downloadThread) {
				downloadThread.stopDownload();
			}
		} else {
			// Setting 0 before StopEmsTask starts makes the next StartDownloadTask wait until the
			// stop has finished and onPostExecute sets 1.
			pauseState = 0;
			new StopEmsTask().execute(); // 停止Ems
			if (currentTask != null)
				reportDownloadEvent(currentTask.title, currentTask.playUrl, null, down + "", "over", "0", speed);
		}

		// The finished item is forced to full size and state 2; the list updates below only move
		// an episode whose state is 2.
		currentTask.downloadedSize = currentTask.totalSize;
		currentTask.state = 2;
		// lastItem keeps the finished item because currentTask is replaced next; findNextDownload
		// reads currentTask to decide where to continue, so it runs before any list is changed.
		DownloadItem lastItem = currentTask;

		// 选择下一个即将下载的项目
		currentTask = findNextDownload();

		// For a show episode: remove it from its pending group, shrink the parent's count and
		// sizes, drop the group and parent once empty, then add the episode to the matching
		// finished group or create one.
		if (lastItem.isFolder) { // 电视剧
			boolean isExist = false; // 是否需要在已完成分集中新建一个新的电视剧项目
			Iterator<ArrayList<DownloadItem>> gp;

			// Non-offline shows are keyed by title and offline ones by displayName, in both the
			// pending and the finished lists.
			if (!lastItem.isOffline) {
				gp = pendingGroups.iterator();
				while (gp.hasNext()) { // 在等待列表中遍历找到正在下载的电视剧分集
					ArrayList<DownloadItem> group = gp.next();
					if (lastItem.title.equals(group.get(0).title)) {
						Iterator<DownloadItem> di = group.iterator();
						while (di.hasNext()) {
							DownloadItem dit = di.next();
							// An episode is matched by playUrl when it has one and by sourceUrl
							// otherwise; the break right after remove keeps the iterator from
							// being advanced over a changed list.
							if (lastItem.playUrl != null) {
								if (lastItem.playUrl.equals(dit.playUrl)
										&& lastItem.state == 2) {
									group.remove(dit);
									break;
								}
							} else {
								if (lastItem.sourceUrl != null
										&& lastItem.sourceUrl.equals(dit.sourceUrl)
										&& lastItem.state == 2) {
									group.remove(dit);
									break;
								}
							}
						}

						Iterator<DownloadItem> pending = pendingItems
								.iterator();
						while (pending.hasNext()) { // 等待列表的电视剧总项目对应更新分集数目和文件大小
							DownloadItem d = pending.next();
							if (d.title.equals(lastItem.title)) {
								if (lastItem.state == 2) {
									// The label counts the episodes left, so a group of 5 becomes
									// "共4集", and the parent's totals drop by this episode's sizes.
									d.countLabel = "共" + group.size() + "集";
									d.totalSize -= lastItem.totalSize;
									d.downloadedSize -= lastItem.downloadedSize;
								}
								break;
							}
						}
						// An emptied group is removed along with its parent entry, so no pending
						// parent is left pointing at an empty group.
						if (group.size() == 0) {
							pendingGroups.remove(group);
							pending = pendingItems.iterator();
							while (pending.hasNext()) {
								DownloadItem d = pending.next();
								if (d.title.equals(lastItem.title)) {
									pendingItems.remove(d);
									break;
								}
							}
						}
						break;
					}
				}
			} else {
				gp = pendingGroups.iterator();
				while (gp.hasNext()) { // 在等待列表中遍历找到正在下载的电视剧分集
					ArrayList<DownloadItem> group = gp.next();
					if (lastItem.displayName.equals(group.get(0).displayName)) {
						Iterator<DownloadItem> di = group.iterator();
						while (di.hasNext()) {
							DownloadItem dit = di.next();
							if (lastItem.playUrl != null) {
								if (lastItem.playUrl.equals(dit.playUrl)
										&& lastItem.state == 2) {
									group.remove(dit);
									break;
								}
							} else {
								if (lastItem.sourceUrl != null
										&& lastItem.sourceUrl.equals(dit.sourceUrl)
										&& lastItem.state == 2) {
									group.remove(dit);
									break;
								}
							}
						}

						Iterator<DownloadItem> pending = pendingItems.iterator();
						while (pending.hasNext()) { // 等待列表的电视剧总项目对应更新分集数目和文件大小
							DownloadItem d = pending.next();
							if (lastItem.displayName.equals(d.displayName)) {
								if (lastItem.state == 2) {
									d.countLabel = "共" + group.size() + "集";
									d.totalSize -= lastItem.totalSize;
									d.downloadedSize -= lastItem.downloadedSize;
								}
								break;
							}
						}
						if (group.size() == 0) {
							pendingGroups.remove(group);
							pending = pendingItems.iterator();
							while (pending.hasNext()) {
								DownloadItem d = pending.next();
								if (lastItem.displayName.equals(d.displayName)) {
									pendingItems.remove(d);
									break;
								}
							}
						}
						break;
					}
				}
			}
			
			
			// A finished show's episodes are kept sorted by ItemOrderComparator, and the parent's
			// count and sizes grow by this episode.
			if (!lastItem.isOffline) {
				gp = finishedGroups.iterator();
				while (gp.hasNext()) { // 在已完成列表中遍历找到正在下载的电视剧分集
					ArrayList<DownloadItem> group = gp.next();
					if (group.get(0).title.equals(lastItem.title)) { // 找到则将正在下载的项目加入
						if (!group.contains(lastItem) && lastItem.state == 2) {
							group.add(lastItem);
						}
						Collections.sort(group, new ItemOrderComparator());

						Iterator<DownloadItem> fin = finishedItems.iterator();
						while (fin.hasNext()) { // 更新已完成电视剧项目的分集数目和文件大小
							DownloadItem d = fin.next();
							if (d.title.equals(lastItem.title)) {
								if (lastItem.state == 2) {
									d.countLabel = "共" + group.size() + "集";
									d.totalSize += lastItem.totalSize;
									d.downloadedSize += lastItem.downloadedSize;
								}
								break;
							}
						}
						// Marks that the show already had a finished entry, so no new parent is
						// created below.
						isExist = true; // 无需添加，更新即可
						break;
					}
				}
			} else {
				gp = finishedGroups.iterator();
				while (gp.hasNext()) { // 在已完成列表中遍历找到正在下载的电视剧分集
					ArrayList<DownloadItem> group = gp.next();
					if (lastItem.displayName.equals(group.get(0).displayName)) { // 找到则将正在下载的项目加入
						if (!group.contains(lastItem) && lastItem.state == 2) {
							group.add(lastItem);
						}
						Collections.sort(group, new ItemOrderComparator());

						Iterator<DownloadItem> fin = finishedItems.iterator();
						while (fin.hasNext()) { // 更新已完成电视剧项目的分集数目和文件大小
							DownloadItem d = fin.next();
							if (lastItem.displayName.equals(d.displayName)) {
								if (lastItem.state == 2) {
									d.countLabel = "共" + group.size() + "集";
									d.totalSize += lastItem.totalSize;
									d.downloadedSize += lastItem.downloadedSize;
								}
								break;
							}
						}
						isExist = true;
						break;
					}
				}
			}
			// The first finished episode of a show gets a new group and a synthetic parent entry
			// that copies its identity fields and sizes.
			if (!isExist) { // 需要新建电视剧项目
				ArrayList<DownloadItem> group = new ArrayList<DownloadItem>();
				group.add(lastItem);
				finishedGroups.add(group);

				DownloadItem finished = new DownloadItem();
				finished.title = lastItem.title;
				finished.displayName = lastItem.displayName;
				finished.sourceName = lastItem.sourceName;
				finished.countLabel = "共 1集";
				finished.isFolder = true;
				finished.pageUrl = lastItem.pageUrl;
				finished.downloadedSize = lastItem.downloadedSize;
				finished.totalSize = lastItem.totalSize;
				finished.state = 2;
				finished.isOffline = lastItem.isOffline;
				finishedItems.add(finished);
			}
		} else { // 更新等待和已完成项目列表
			// A movie is moved to the front of finishedItems, so the most recently finished movie
			// is listed first.
			pendingItems.remove(lastItem);
			finishedItems.add(0, lastItem);

			// Once nothing is pending, the fragment is told to show its empty state.
			if (pendingItems.size() == 0) {
				if (fragment != null) {
					((DownloadFragment) fragment).updateEmptyView();
				}
			}
		}

		// When the next item belongs to a different show, the finished show's pending parent goes
		// back to state 0; when it belongs to the same show the parent keeps its downloading
		// state.
		if (lastItem.isOffline) {
			if (currentTask != null 
					&& !lastItem.displayName.equals(currentTask.displayName) 
					&& lastItem.isFolder) { // 如果与下一个开始下载的项目属于一个电视剧，则下载状态还是“下载中”
				Iterator<DownloadItem> it = pendingItems.iterator();
				while (it.hasNext()) {
					DownloadItem item = it.next();
					if (item.isFolder && lastItem.displayName.equals(item.displayName)) {
						item.state = 0;
						break;
					}
				}
			}
		} else {
			if (currentTask != null 
					&& !currentTask.title.equals(lastItem.title) 
					&& lastItem.isFolder) { // 如果与下一个开始下载的项目属于一个电视剧，则下载状态还是“下载中”
				Iterator<DownloadItem> it = pendingItems.iterator();
				while (it.hasNext()) {
					DownloadItem item = it.next();
					if (item.isFolder && item.title.equals(lastItem.title)) {
						item.state = 0;
						break;
					}
				}
			}
		}

		// The adapter is refreshed after the lists have changed and before the next download
		// starts.
		if (fragment != null && fragment instanceof DownloadFragment) {
			((DownloadFragment) fragment).refreshAdapter();
		}

		// 启动下一个开始下载的项目
		if (currentTask != null) {
			// The next item gets fresh statistics baselines from its current downloaded size and
			// the current time.
			startBytes = currentTask.downloadedSize;
			startTime = System.currentTimeMillis();
			
			// Breakpoint items start their thread directly; EMS items need their playUrl folder
			// under pageUrl, and if it cannot be created currentTask is cleared and nothing
			// starts.
			if (currentTask.hasMultiSource || currentTask.isOffline) {
				downloading = true;
				downloadThread = new BreakpointDownloadThread(currentTask);
				downloadThread.start();
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(0);
			} else {
				String folderName = currentTask.playUrl;
				String path = currentTask.pageUrl + "/" + folderName + "/";
				File downDir = new File(path);
				if (!downDir.exists() && !downDir.mkdirs()) { // 下载目的指定的文件夹无法创建
					currentTask = null;
				} else {
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(0);
					new StartDownloadTask(path, hasNonPfvExtension(currentTask)).execute();
				}
			}
		}
	}

	public void onDestroy() {
		// Stops the breakpoint thread, releases the Wi-Fi lock, ends the monitor loop by clearing
		// running and unregisters the storage receiver.
		if (null != downloadThread) {
			downloadThread.stopDownload();
		}
		downloading = false;
		if (wifiLock != null && wifiLock.isHeld()) {
			// 程序退出时Wifilock必须释放，否则锁会在操作系统中残留直至关机。
			wifiLock.release();
		}
		super.onDestroy();
		// RateMonitor checks this flag once per loop, so it exits after its current sleep.
		running = false;
		if (sdCardReceiver != null)
			unregisterReceiver(sdCardReceiver);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	public void setFragment(Fragment frag) {
		// Starts a refresh loop 2 s later; handler must already exist, so this needs onStart to
		// have run.
		fragment = frag;
		if (fragment != null)
			handler.sendEmptyMessageDelayed(0, 2000);
	}

	public static BackDownloadService getInstance() {
		// Starting the service is asynchronous, so the result stays null until onStart has run;
		// onStart runs on the main thread, so a main-thread caller gets null back from its first
		// call.
		if (instance == null) {
			Intent intent = new Intent(PPStvApp.getInstance(),
					BackDownloadService.class);
			PPStvApp.getInstance().startService(intent);
			// The 100 ms sleep gives a caller on another thread a chance to see the instance
			// published by onStart.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	public ArrayList<DownloadItem> getFinishedItems() {
		return finishedItems;
	}

	public ArrayList<ArrayList<DownloadItem>> getFinishedGroups() {
		return finishedGroups;
	}

	public ArrayList<DownloadItem> getPendingItems() {
		return pendingItems;
	}

	public ArrayList<ArrayList<DownloadItem>> getPendingGroups() {
		return pendingGroups;
	}

	/**
	 * Replaces only the top-level list reference; the group lists are kept separately and are not
	 * touched.
	 */
	public void setFinishedItems(ArrayList<DownloadItem> items) {
		finishedItems = items;
	}

	public void setPendingItems(ArrayList<DownloadItem> items) {
		pendingItems = items;
	}

	public DownloadItem getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(DownloadItem item) {
		currentTask = item;
	}

	/**
	 * 搜索下一个需要下载的项目
	 * 
	 * @return 需要下载的项目
	 */
	public DownloadItem findNextDownload() {
		// Picks the item to download after currentTask, marks it (and its show's parent) state 1,
		// assigns it to currentTask and returns it, or returns null. Each search first prefers
		// items whose hasMultiSource equals isBaseline, then repeats without that filter. It
		// expects currentTask to be set.
		PpsLog.debug("findNextDownload", "进入自动下载下一条");
		// isBaseline is true when the high-quality mobile setting is off.
		boolean isBaseline = !SettingsPrefs.getInstance().isOn(SettingsPrefs.mobileCanPlayHighlineKey); // 是否只下载基础质量的剧
		PpsLog.debug("findNextDownload", "isBaseline" + isBaseline);
		// currentTask found in pendingItems means a movie just finished; episodes live only in
		// groups, so reaching the else branch means an episode finished.
		if (pendingItems.contains(currentTask)) {
			PpsLog.debug("findNextDownload", "进入自动下载下一条，完成的是电影的");
			int index = pendingItems.indexOf(currentTask);
			// When the finished movie is last in the list the search wraps to the start: a
			// preferred incomplete entry first, then any incomplete one.
			if (index == (pendingItems.size() - 1)) { // 完成的项目是最后一个，直接从头开始
				for (int j = 0; j < pendingItems.size(); j++) {
					DownloadItem item = pendingItems.get(j);
					if ((item.hasMultiSource == isBaseline && !this.isTaskComplete(item))) {
						currentTask = item;
						item.state = 1;
						PpsLog.debug("findNextDownload", "1");
						return item;
					}
				}
				// Second pass over the same list without the quality preference.
				for (int j = 0; j < pendingItems.size(); j++) {
					DownloadItem item = pendingItems.get(j);
					if (!this.isTaskComplete(item)) {
						currentTask = item;
						item.state = 1;
						PpsLog.debug("findNextDownload", "2");
						return item;
					}
				}
				PpsLog.debug("findNextDownload", "3");
				return null;

			} else {
				int i = 0;
				// Forward scan from the next entry stops at the first folder entry, so only the
				// movies between the finished one and that folder are tried here.
				out: for (i = index + 1; i < pendingItems.size(); i++) { // 不含完成的项目往后遍历
					DownloadItem item = pendingItems.get(i);
					if (item.isFolder) { // 遇到电视剧则停止
						break out;
					}
					if ((item.hasMultiSource == isBaseline
							&& !this.isTaskComplete(item))) {
						currentTask = item;
						item.state = 1;
						PpsLog.debug("findNextDownload", "4");
						return item;
					}
				}
				// Then the entries before the finished one, from the start of the list.
				for (i = 0; i < index; i++) { // 不含完成的项目往前遍历
					DownloadItem item = pendingItems.get(i);
					if (item.hasMultiSource == isBaseline && !this.isTaskComplete(item)) {
						currentTask = item;
						item.state = 1;
						PpsLog.debug("findNextDownload", "5");
						return item;
					}
				}
				// Then episodes of shows after the finished entry; the preference test here reads
				// the parent entry's hasMultiSource, not the episode's.
				for (i = index + 1; i < pendingItems.size(); i++) { // 遍历等待和正在下载的项目
					DownloadItem item = pendingItems.get(i);
					if (!this.isTaskComplete(item)) {
						if (item.isFolder) {
							for (int k = 0; k < pendingGroups.size(); k++) { // 遍历电视剧分级对应列表
								ArrayList<DownloadItem> group = pendingGroups.get(k);
								if (!item.isOffline) {
									if (group.size() > 0 && item.title.equals(group.get(0).title)) {
										for (int d = 0; d < group.size(); d++) {
											DownloadItem pe = group.get(d);
											// The first matching episode becomes the current task
											// and both it and its parent entry take state 1.
											if (item.hasMultiSource == isBaseline && !isTaskComplete(pe)) {
												currentTask = pe;
												item.state = 1;
												pe.state = 1;
												PpsLog.debug("findNextDownload", "6");
												return pe;
											}
										}
									}
								} else {
									if (group.size() > 0 && item.displayName.equals(group.get(0).displayName)) {
										for (int d = 0; d < group.size(); d++) {
											DownloadItem pe = group.get(d);
											if (item.hasMultiSource == isBaseline && !isTaskComplete(pe)) {
												currentTask = pe;
												item.state = 1;
												pe.state = 1;
												PpsLog.debug("findNextDownload", "7");
												return pe;
											}
										}
									}
								}
							}
						}
					}
				}
				// The same three scans repeat without the quality preference: movies forward to
				// the first folder, entries before the index, then show episodes.
				for (i = index + 1; i < pendingItems.size(); i++) { // 不含完成的项目往后遍历
					DownloadItem item = pendingItems.get(i);
					if (item.isFolder) {
						break;
					}
					if (!this.isTaskComplete(item)) {
						currentTask = item;
						item.state = 1;
						PpsLog.debug("findNextDownload", "8");
						return item;
					}
				}
				for (i = 0; i < index; i++) { // 遍历等待和正在下载的项目
					DownloadItem item = pendingItems.get(i);
					if (!this.isTaskComplete(item)) {
						currentTask = item;
						item.state = 1;
						PpsLog.debug("findNextDownload", "9");
						return item;
					}
				}

				for (i = index + 1; i < pendingItems.size(); i++) { // 遍历等待和正在下载的项目
					DownloadItem item = pendingItems.get(i);
					if (!this.isTaskComplete(item)) {
						if (item.isFolder) {
							for (int k = 0; k < pendingGroups.size(); k++) { // 遍历电视剧分级对应列表
								ArrayList<DownloadItem> group = pendingGroups.get(k);
								if (!item.isOffline) {
									if (group.size() > 0 && item.title.equals(group.get(0).title)) {
										for (int d = 0; d < group.size(); d++) {
											DownloadItem pe = group.get(d);
											if (!isTaskComplete(pe)) {
												currentTask = pe;
												item.state = 1;
												pe.state = 1;
												PpsLog.debug("findNextDownload", "10");
												return pe;
											}
										}
									}
								} else {
									if (group.size() > 0 && item.displayName.equals(group.get(0).displayName)) {
										for (int d = 0; d < group.size(); d++) {
											DownloadItem pe = group.get(d);
											if (!isTaskComplete(pe)) {
												currentTask = pe;
												item.state = 1;
												pe.state = 1;
												PpsLog.debug("findNextDownload", "11");
												return pe;
											}
										}
									}
								}
							}
						}
					}
				}

			}
			PpsLog.debug("findNextDownload", "12");
			return null;
		} else {
			// An episode finished: find its show's group (title, or displayName for offline
			// items), try the next incomplete episode there, otherwise mark the parent complete
			// and move on to a movie and then to other shows.
			for (int i = 0; i < pendingGroups.size(); i++) { // 遍历电视剧分级对应列表
				ArrayList<DownloadItem> group = pendingGroups.get(i);
				if (!currentTask.isOffline) { // 非UGC
					PpsLog.debug("findNextDownload", "不是UGC");
					if (currentTask.title.equals(group.get(0).title)) { // 找到下载完成的剧集的分级对应列表
						// The finished episode is still in its group at this point, but it was
						// just set to full size, so isTaskComplete normally skips it.
						for (int j = 0; j < group.size(); j++) { // （如果存在没下载完的剧集）从分级对应列表找下一个没完成的剧集
							DownloadItem item = group.get(j);
							if (item.hasMultiSource == isBaseline && !this.isTaskComplete(item)) {
								currentTask = item;
								item.state = 1;
								PpsLog.debug("findNextDownload", "13");
								return item;
							}
						}
						boolean isComplete = true;
						Iterator<DownloadItem> items = group.iterator();
						while (items.hasNext()) { // 查找该分级对应列表是否所有的电视剧剧集都下载完成了
							if (!this.isTaskComplete(items.next())) {
								isComplete = false;
								break;
							}
						}
						// Only when every episode in the group is complete does the parent entry
						// take state 2.
						if (isComplete) {
							Iterator<DownloadItem> pe = pendingItems.iterator();
							while (pe.hasNext()) {
								DownloadItem item = pe.next();
								if (item.title.equals(currentTask.title)) {
									item.state = 2;
								}
							}
						}
						// With the show done, the first preferred incomplete movie is taken,
						// scanning only until the first folder entry.
						for (int j = 0; j < pendingItems.size(); j++) { // （如果电视剧下载完了）从等待列表找到下一个电影
							DownloadItem item = pendingItems.get(j);
							if (item.isFolder) {
								break;
							}
							if (item.hasMultiSource == isBaseline && !this.isTaskComplete(item)) {
								currentTask = item;
								item.state = 1;
								PpsLog.debug("findNextDownload", "14");
								return item;
							}
						}
						// After that, the first preferred incomplete episode of any show; its
						// parent entry is marked downloading too.
						for (int j = 0; j < pendingGroups.size(); j++) { // （如果电视剧下载完了）从等待列表找下一个电视剧的下一个剧集
							group = pendingGroups.get(j);
							for (int d = 0; d < group.size(); d++) {
								DownloadItem pe = group.get(d);
								if (pe.hasMultiSource == isBaseline && !isTaskComplete(pe)) {
									currentTask = pe;
									pe.state = 1;

									Iterator<DownloadItem> it = pendingItems.iterator();
									while (it.hasNext()) {
										DownloadItem item = it.next();
										if (item.title.equals(currentTask.title)) {
											item.state = 1;
										}
									}
									PpsLog.debug("findNextDownload", "15");
									return currentTask;
								}
							}
						}
					}
				} else { // UGC
					if (currentTask.displayName.equals(group.get(0).displayName)) { // 找到下载完成的UGC视频的分级对应列表
						for (int j = 0; j < group.size(); j++) { // （如果存在没下载完的UGC视频）从分级对应列表找下一个没完成的UGC视频
							DownloadItem item = group.get(j);
							if (item.hasMultiSource == isBaseline && !this.isTaskComplete(item)) {
								currentTask = item;
								item.state = 1;
								PpsLog.debug("findNextDownload", "16");
								return item;
							}
						}
						boolean isComplete = true;
						Iterator<DownloadItem> items = group.iterator();
						while (items.hasNext()) { // 查找该分级对应列表是否所有的UGC视频剧集都下载完成了
							if (!this.isTaskComplete(items.next())) {
								isComplete = false;
								break;
							}
						}
						if (isComplete) {
							Iterator<DownloadItem> pe = pendingItems.iterator();
							while (pe.hasNext()) {
								DownloadItem item = pe.next();
								if (item.displayName != null
										&& item.displayName.equals(currentTask.displayName)) {
									item.state = 2;
								}
							}
						}
						
						for (int j = 0; j < pendingItems.size(); j++) { // （如果UGC视频下载完了）从等待列表找到下一个电影
							DownloadItem item = pendingItems.get(j);
							if (item.isFolder) {
								break;
							}
							if (item.hasMultiSource == isBaseline && !this.isTaskComplete(item)) {
								currentTask = item;
								item.state = 1;
								PpsLog.debug("findNextDownload", "17");
								return item;
							}
						}
						for (int j = 0; j < pendingGroups.size(); j++) { // （如果UGC视频下载完了）从等待列表找下一个UGC视频的下一个剧集
							group = pendingGroups.get(j);
							for (int d = 0; d < group.size(); d++) {
								DownloadItem pe = group.get(d);
								if (pe.hasMultiSource == isBaseline && !isTaskComplete(pe)) {
									currentTask = pe;
									pe.state = 1;
									
									// The next episode can belong to a non-offline show, so its
									// parent is matched by title or displayName according to that
									// episode's own kind.
									if (!currentTask.isOffline) {
										Iterator<DownloadItem> it = pendingItems.iterator();
										while (it.hasNext()) {
											DownloadItem item = it.next();
											if (item.title.equals(currentTask.title)) {
												item.state = 1;
											}
										}
									} else {
										Iterator<DownloadItem> it = pendingItems.iterator();
										while (it.hasNext()) {
											DownloadItem item = it.next();
											if (item.displayName != null && item.displayName.equals(currentTask.displayName)) {
												item.state = 1;
											}
										}
									}
									PpsLog.debug("findNextDownload", "18");
									return currentTask;
								}
							}
						}
					}
				}
			}
			// 不限质量再查找一次
			for (int i = 0; i < pendingGroups.size(); i++) { // 遍历电视剧分级对应列表
				// The repeat pass without the quality filter uses the same steps as the pass
				// above.
				ArrayList<DownloadItem> group = pendingGroups.get(i);
				if (!currentTask.isOffline) {
					if (currentTask.title.equals(group.get(0).title)) { // 找到下载完成的剧集的分级对应列表
						for (int j = 0; j < group.size(); j++) { // （如果存在没下载完的剧集）从分级对应列表找下一个没完成的剧集
							DownloadItem item = group.get(j);
							if (!this.isTaskComplete(item)) {
								currentTask = item;
								item.state = 1;
								PpsLog.debug("findNextDownload", "19");
								return item;
							}
						}
						// No check is needed here: the loop above returned if any episode in the
						// group was incomplete, so every episode is complete.
						Iterator<DownloadItem> pe = pendingItems.iterator();
						while (pe.hasNext()) {
							DownloadItem item = pe.next();
							if (item.title.equals(currentTask.title)) {
								item.state = 2;
							}
						}
						for (int j = 0; j < pendingItems.size(); j++) { // （如果电视剧下载完了）从等待列表找到下一个电影
							DownloadItem item = pendingItems.get(j);
							if (item.isFolder) {
								break;
							}
							if (!this.isTaskComplete(item)) {
								currentTask = item;
								item.state = 1;
								PpsLog.debug("findNextDownload", "20");
								return item;
							}
						}
						for (int j = 0; j < pendingGroups.size(); j++) { // （如果电视剧下载完了）从等待列表找下一个电视剧的下一个剧集
							group = pendingGroups.get(j);
							for (int d = 0; d < group.size(); d++) {
								DownloadItem pee = group.get(d);
								if (!isTaskComplete(pee)) {
									currentTask = pee;
									pee.state = 1;

									pe = pendingItems.iterator();
									while (pe.hasNext()) {
										DownloadItem item = pe.next();
										if (item.title.equals(currentTask.title)) {
											item.state = 1;
										}
									}
									PpsLog.debug("findNextDownload", "21");
									return currentTask;
								}
							}
						}
					}
				} else {
					if (currentTask.displayName.equals(group.get(0).displayName)) { // 找到下载完成的UGC视频的分级对应列表
						for (int j = 0; j < group.size(); j++) { // （如果存在没下载完的UGC视频）从分级对应列表找下一个没完成的UGC视频
							DownloadItem item = group.get(j);
							if (!this.isTaskComplete(item)) {
								currentTask = item;
								item.state = 1;
								PpsLog.debug("findNextDownload", "22");
								return item;
							}
						}
						Iterator<DownloadItem> pe = pendingItems.iterator();
						while (pe.hasNext()) {
							DownloadItem item = pe.next();
							if (item.displayName != null && item.displayName.equals(currentTask.displayName)) {
								item.state = 2;
							}
						}
						
						for (int j = 0; j < pendingItems.size(); j++) { // （如果UGC视频下载完了）从等待列表找到下一个电影
							DownloadItem item = pendingItems.get(j);
							if (item.isFolder) {
								break;
							}
							if (!this.isTaskComplete(item)) {
								currentTask = item;
								item.state = 1;
								PpsLog.debug("findNextDownload", "23");
								return item;
							}
						}
						for (int j = 0; j < pendingGroups.size(); j++) { // （如果UGC视频下载完了）从等待列表找下一个UGC视频的下一个剧集
							group = pendingGroups.get(j);
							for (int d = 0; d < group.size(); d++) {
								DownloadItem pee = group.get(d);
								if (!isTaskComplete(pee)) {
									currentTask = pee;
									pee.state = 1;

									pe = pendingItems.iterator();
									while (pe.hasNext()) {
										DownloadItem item = pe.next();
										if (item.displayName != null
												&& item.displayName.equals(currentTask.displayName)) {
											item.state = 1;
										}
									}
									PpsLog.debug("findNextDownload", "24");
									return currentTask;
								}
							}
						}
					}
				}
				
			}
		}
		// Null means nothing is left to download; finishCurrentTask then leaves currentTask null.
		PpsLog.debug("findNextDownload", "25");
		return null;
	}

	/**
	 * 分析下载过的视频是否已经下载完成
	 * 
	 * @param item
	 *            下载过的视频项目
	 * @return 是否下载完成
	 */
	public boolean isTaskComplete(DownloadItem item) {
		// Breakpoint and offline items are judged by their recorded sizes, EMS items by which
		// files exist on disk.
		boolean completed = false;
		boolean isBR = item.hasMultiSource;
		String storePath = item.pageUrl;
		String id = item.playUrl;
		long down = item.downloadedSize; // 已下载大小（Byte）
		long total = item.totalSize; // 总大小（Byte）
		if (isBR || item.isOffline) {
			// Complete needs a non-zero downloaded size that reaches the total, with the total
			// above 100 KB: 5 MB of 5 MB passes, while any total of 102400 bytes or less is never
			// complete.
			if (down != 0 && total > 0) {
				completed = down < total || total <= 100 * 1024 ? false : true;
			}
		} else {
			// For non-pfv EMS items only the final playUrl.ext counts; the .pmv temporary does
			// not.
			if (hasNonPfvExtension(item)) {
				String filePath = storePath + "/" + id + "/" + id + "." + item.fileExt;
				File down1 = new File(filePath);
				if (down1.exists()) {
					completed = true;
				}
			} else {
				// A pfv item is complete only when both the .pfv and its .bip file exist.
				String filePath1 = storePath + "/" + id + "/" + id + ".pfv";
				File down1 = new File(filePath1);
				String filePath2 = storePath + "/" + id + "/" + id + ".bip";
				File down2 = new File(filePath2);
				if (down1.exists() && down2.exists()) {
					completed = true;
				}
			}

		}
		return completed;
	}

	/**
	 * 暂停下载
	 */
	public void pauseDownload() {
		// Does nothing without a current task; currentTask itself stays set after the pause.
		if (currentTask != null) {
			PpsLog.info("acmeinfo", "停止下载:" + currentTask.playUrl);

			// startBytes is reused for the session delta: a start at 20 MB and a pause at 26 MB
			// after 12 s reports 6291456 bytes and a speed of 6144 / 12 = 512 KB/s.
			startBytes = currentTask.downloadedSize - startBytes;
			startTime = System.currentTimeMillis() - startTime;
			if (startBytes < 0)
				startBytes = 0;
			if (startTime < 0)
				startTime = 0;
			String speed = calculateSpeed(startBytes, startTime);
			String down = String.valueOf(startBytes);
			startBytes = 0;
			startTime = 0;
			// Breakpoint items stop their thread, and the monitor's samples are cleared so the
			// next session does not compute a speed from old sizes.
			if (currentTask.hasMultiSource || currentTask.isOffline) {
				if (currentTask.isOffline) {
					reportDownloadEvent(currentTask.title, currentTask.playUrl, "ugc", down,
							"pause", "0", speed);
				} else {
					reportDownloadEvent(currentTask.title, currentTask.playUrl, "bplv", down,
							"pause", "0", speed);
				}
				if (null != downloadThread) {
					downloadThread.stopDownload();
				}
				downloading = false;
				if (rateMonitor != null) {
					rateMonitor.reset();
				}
			} else {
				if (currentTask != null) {
					reportDownloadEvent(currentTask.title, currentTask.playUrl, null, down,
							"pause", "0", speed);
				}
				// EMS items are stopped asynchronously; pauseState 0 holds back any
				// StartDownloadTask issued before the stop finishes.
				pauseState = 0;
				new StopEmsTask().execute();
				downloadSpeed = 0;
			}

			// State -1 is left as it is; any other state becomes 2 if the files or sizes show
			// completion and 0 otherwise.
			if (currentTask.state != -1) {
				if (isTaskComplete(currentTask)) {
					currentTask.state = 2;
				} else {
					currentTask.state = 0;
				}
			}
			// For a show, the matching episode in the groups gets the same recomputation, and its
			// parent pending entry becomes 2 only when every episode in that group is complete.
			if (currentTask.isFolder) { // 电视剧
				Iterator<ArrayList<DownloadItem>> gp = pendingGroups
						.iterator();
				while (gp.hasNext()) {
					ArrayList<DownloadItem> gro = gp.next();
					Iterator<DownloadItem> git = gro.iterator();
					while (git.hasNext()) {
						DownloadItem dg = git.next();
						// EMS episodes are matched by playUrl, breakpoint and offline ones by
						// sourceUrl.
						if ((!currentTask.hasMultiSource && !currentTask.isOffline && currentTask.playUrl.equals(dg.playUrl))
								|| (currentTask.hasMultiSource && currentTask.sourceUrl.equals(dg.sourceUrl))
								|| (currentTask.isOffline && currentTask.sourceUrl.equals(dg.sourceUrl))) {
							if (dg.state != -1) {
								if (isTaskComplete(dg)) {
									dg.state = 2;
								} else {
									dg.state = 0;
								}
							}
							// The parent entry is found by title for normal shows and by
							// displayName for offline ones.
							if (!dg.isOffline) {
								Iterator<DownloadItem> it = pendingItems.iterator();
								while (it.hasNext()) {
									DownloadItem d = it.next();
									if (d.title.equals(dg.title)) {
										Iterator<DownloadItem> age = gro.iterator();
										boolean isComplete = true;
										while (age.hasNext()) {
											if (!isTaskComplete(age.next())) {
												isComplete = false;
												break;
											}
										}
										if (isComplete) {
											d.state = 2;
										} else {
											d.state = 0;
										}
										break;
									}
								}
							} else {
								Iterator<DownloadItem> it = pendingItems
										.iterator();
								while (it.hasNext()) {
									DownloadItem d = it.next();
									if (dg.displayName.equals(d.displayName)) {
										Iterator<DownloadItem> age = gro.iterator();
										boolean isComplete = true;
										while (age.hasNext()) {
											if (!isTaskComplete(age.next())) {
												isComplete = false;
												break;
											}
										}
										if (isComplete) {
											d.state = 2;
										} else {
											d.state = 0;
										}
										break;
									}
								}
							}
						}
					}
				}

			} else {
				// For a movie, the matching pending entries get the same state recomputation.
				Iterator<DownloadItem> it = pendingItems.iterator();
				while (it.hasNext()) {
					DownloadItem d = it.next();
					if ((!currentTask.hasMultiSource && !currentTask.isOffline && currentTask.playUrl.equals(d.playUrl))
							|| ((currentTask.hasMultiSource || currentTask.isOffline) && currentTask.sourceUrl.equals(d.sourceUrl))) {
						if (d.state != -1) {
							if (isTaskComplete(d)) {
								d.state = 2;
							} else {
								d.state = 0;
							}
						}
					}
				}

			}
			PpsLog.info("acmeinfo", "开始更新配置文件");
			// The configuration path is built from playUrl, so an item without one is skipped.
			if (currentTask.playUrl != null) {
				updateConfigFile(currentTask);
			}
		}
	}

	/**
	 * 更新配置文件
	 * 
	 * @param item
	 *            需要更新配置文件的下载项目
	 * @see DownloadItem
	 */
	public void updateConfigFile(DownloadItem item) {
		// Writes the item's properties into pageUrl/playUrl/playUrl.cfg only if that file already
		// exists; it never creates the file.
		if (item == null) {
			return;
		}
		String cfgPath = item.pageUrl + "/" + item.playUrl + "/" + item.playUrl
				+ ".cfg";
		File cfg = new File(cfgPath); // 配置文件
		if (cfg.exists()) { // 如果存在才更新
			PPSVideoViewFragment.writeDownloadProperties(item, cfgPath);
		}
		PpsLog.info("acmeinfo", "配置文件更新完成");
	}

	public void startDownload(DownloadItem item) {
		// A different running item is paused first; for EMS items that pause is asynchronous, and
		// the StartDownloadTask below waits on pauseState for it.
		if (currentTask != null && !currentTask.equals(item)) {
			PpsLog.error("acmeinfo", "停掉之前的任务");
			pauseDownload();
		}
		PpsLog.info("acmeinfo", "启动下载:" + item.playUrl);
		fastRefresh = true;
		currentTask = item;
		// Session baselines for the statistics reported later on pause, finish or error.
		startBytes = currentTask.downloadedSize;
		PpsLog.info("acmeinfo", "启动下载，下载大小:" + currentTask.downloadedSize);
		PpsLog.info("acmeinfo", "启动下载，下载总大小:" + currentTask.totalSize);
		startTime = System.currentTimeMillis();
		String folderName = currentTask.playUrl;
		String storePath = currentTask.pageUrl;
		// If the item's storage folder is gone, the item is moved to the current download
		// directory.
		File down = new File(storePath);
		if (!down.exists()) {
			// When the item's folder is missing, the item moves to the current download directory.
			// If there is no storage, the start is abandoned and currentTask is cleared.
			storePath = getDownloadDir();
			if (null == storePath) {
				Toast.makeText(this,
						getResources().getString(R.string.download_text_for_err_storage),
						Toast.LENGTH_SHORT).show();
				currentTask = null;
				return;
			}
			currentTask.pageUrl = storePath;
		}
		// EMS items are saved in pageUrl/playUrl/, and breakpoint and offline items in
		// pageUrl/sourceUrl/.
		if (!currentTask.hasMultiSource && !currentTask.isOffline) {
			String path = storePath + "/" + folderName + "/";
			down = new File(path);
			if (!down.exists()) {
				down.mkdirs();
			}
			new StartDownloadTask(path, hasNonPfvExtension(currentTask)).execute();
		} else {
			// StartDownloadTask gives up when categoryId is null, so only the breakpoint branch
			// clears it here; EMS items must arrive with categoryId already set.
			String path = storePath + "/" + currentTask.sourceUrl + "/";
			down = new File(path);
			if (!down.exists()) {
				down.mkdirs();
			}
			currentTask.categoryId = null;
			currentTask.urlParsed = false;
			downloadThread = new BreakpointDownloadThread(currentTask);
			downloadThread.start();
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(0);
			downloading = true;
		}
		// The item and, for shows, its parent entry are marked downloading; the parent is matched
		// by title or, for offline items, by displayName.
		currentTask.state = 1;
		if (currentTask.isFolder) { // 电视剧
			if (!currentTask.isOffline) {
				Iterator<DownloadItem> it = pendingItems.iterator();
				while (it.hasNext()) {
					DownloadItem d = it.next();
					if (d.title.equals(currentTask.title)) {
						d.state = 1;
						break;
					}
				}
			} else {
				Iterator<DownloadItem> it = pendingItems.iterator();
				while (it.hasNext()) {
					DownloadItem d = it.next();
					if (currentTask.displayName.equals(d.displayName)) {
						d.state = 1;
						break;
					}
				}
			}
		}
	}

	/**
	 * Starts an EMS download off the main thread once any pending stop has finished, fetching the
	 * .bip file beside it when needed.
	 */
	class StartDownloadTask extends AsyncTask<Void, Object, Void> {

		String savePath;
		/**
		 * True for non-pfv items, which need no .bip file.
		 */
		boolean skipBipFetch;
		
		public StartDownloadTask(String path, boolean hasNonPfvExtension) {
			this.savePath = path;
			this.skipBipFetch = hasNonPfvExtension;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PpsLog.debug("Download", "@onPreExecute");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Waits in 100 ms steps for up to 10 s while pauseState is 0; an interrupted sleep
			// adds no time to the total.
			int mTotalWaitTime = 0;
			// 等待之前的暂停操作完成，最多10秒
			while (mTotalWaitTime < 10 * 1000) {

				PpsLog.debug("acmeinfo", "暂停标识:" + pauseState);
				if (pauseState != 0)
					break;

				try {
					Thread.sleep(100);
					mTotalWaitTime += 100;
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}

			// The task may have been cleared or replaced during the wait, so it is re-read here.
			if (currentTask == null || currentTask.categoryId == null) {
				return null;
			}

			downloadUrl = currentTask.categoryId;
			storedFilePath = savePath;
			// The remote .bip path is derived from playUrl: "ab12" gives "/a/ab/ab12/ab12.bip" and
			// the local file savePath + "ab12.bip"; playUrl needs at least two characters.
			String bip = "/" + currentTask.playUrl.charAt(0) + "/"
					+ currentTask.playUrl.charAt(0) + currentTask.playUrl.charAt(1) + "/"
					+ currentTask.playUrl + "/" + currentTask.playUrl + ".bip";
			int fileNameStartIndex = bip.lastIndexOf("/") + 1;
			String fileName = bip.substring(fileNameStartIndex);
			String filePath = savePath + fileName;
			File bipFile = new File(filePath);

			// A missing .bip is fetched on its own task while the EMS download starts.
			if (!bip.equals("") && !bipFile.exists()) {
				if (!skipBipFetch) {
					new BipDownloadTask(currentTask.playUrl).execute();
				}
			}

			// Without an EMS server object the download is not started and only a log line is
			// written.
			PPStvApp app = (PPStvApp) getApplicationContext();
			if (app.getEmsServer() != null) {

				EmsServer emsServer = app.getEmsServer();
				if (null != emsServer) {
					// A readiness value of 0 starts the server and then polls every 50 ms for up
					// to 15 s for the value 1; any other first value proceeds right away.
					int state = emsServer
							.isEmsServerPrepared(1);
					if (0 == state) {
						PpsLog.info("ems server is not prepared yet.");
						EmsServerUtils.doStartEmsServer(app, SettingsPrefs.getInstance());
						mTotalWaitTime = 0;
						int period = 50;
						int totalWaitTime = 15 * 1000;
						while (mTotalWaitTime < totalWaitTime) {
							state = emsServer
									.isEmsServerPrepared(1);
							if (1 == state) {
								break;
							}

							try {
								Thread.sleep(period);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mTotalWaitTime += period;
						}

						// If the server never becomes ready the EMS task is not started, and
						// pauseState still resets in onPostExecute.
						if (mTotalWaitTime >= totalWaitTime) {
							PpsLog.error("EmsServer","The emsserver is not prepared, so CANNOT start download task");
							return null;
						}
					}
				} else {
					PpsLog.info("emsserver is NULL");
				}
				PpsLog.debug("ems_called", "to call startEmsDownloadTask");
				PpsLog.debug("coreEMS", "mDownloadTaskUrl:" + downloadUrl
						+ "mStroedFilepath:" + storedFilePath);
				PpsLog.debug("path", "mStroedFilepath:" + storedFilePath);
				// Once emsTaskId is set, RateMonitor switches to EMS progress and the two handler
				// loops are started.
				emsTaskId = emsServer.startEmsDownloadTask(downloadUrl,
						storedFilePath);
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(0);
			} else {
				PpsLog.info("occur a null object.");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			PpsLog.debug("Download", "@onPreExecute");
			// Runs on the main thread after the background work and puts pauseState back to idle.
			pauseState = -1;

		}

		@Override
		protected void onCancelled() {
			PpsLog.debug("Download", "@onPreExecute");
			super.onCancelled();
		}
	}

	class BipDownloadTask extends AsyncTask<Void, Object, Void> {

		private String bipPath = null;

		/**
		 * Builds the same remote path layout as StartDownloadTask from the file id.
		 */
		public BipDownloadTask(String fileId) {
			bipPath = "/" + fileId.charAt(0) + "/" + fileId.charAt(0)
					+ fileId.charAt(1) + "/" + fileId + "/" + fileId + ".bip";
		}

		protected Void doInBackground(Void... params) {

			// The file is saved in the folder that StartDownloadTask recorded.
			if (storedFilePath == null) {
				return null;
			}

			int count = 0;
			// 最多尝试3轮，每轮依次尝试各个服务器
			for (; count < 3; count++) {
				int md5CheckOK = -1;
				for (int i = 0; i < bipHosts.length; i++) {
					String addr = "http://" + bipHosts[i] + bipPath;
					int fileNameStartIndex = bipPath.lastIndexOf("/") + 1;
					String fileName = bipPath.substring(fileNameStartIndex);
					md5CheckOK = FileUtils.extractAsset(addr, storedFilePath,
							fileName);
					// extractAsset results 0 and 1 end all retries; any other result moves on to
					// the next host.
					if (0 == md5CheckOK || 1 == md5CheckOK) {
						break;
					}
				}
				if (0 == md5CheckOK || 1 == md5CheckOK) {
					break;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

	}

	/**
	 * 获取正在下载项目的当前下载速度
	 * 
	 * @return 下载速度
	 */
	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	/**
	 * Loops on its own thread until running goes false, updating downloadSpeed and, for EMS tasks,
	 * currentTask.downloadedSize.
	 */
	class RateMonitor implements Runnable {

		PPStvApp context = (PPStvApp) getApplicationContext();
		/**
		 * A ring of the last five downloaded-size samples for breakpoint items; a 0 slot means no
		 * sample yet.
		 */
		long[] downloadSpeeds = { 0, 0, 0, 0, 0 };
		int index = 0;
		/**
		 * The EMS server is read once, when the monitor is built in onStart.
		 */
		EmsServer mEmsServer = context.getEmsServer();

		/**
		 * Clears the ring so the next session starts without old samples.
		 */
		public void reset() {
			index = 0;
			for (int i = 0; i < downloadSpeeds.length; i++) {
				downloadSpeeds[i] = 0;
			}
		}

		public void run() {
			while (running) {
				// 根据使用的下载方式获取对应的实时下载速度
				if (emsTaskId > 0 && null != mEmsServer) {
					// EMS path: refreshing stops once a task id exists; progress and speed are
					// read from the task info.
					fastRefresh = false;
					if (currentTask != null) {
						EmsTaskInfo taskInfo = mEmsServer
								.getEmsTaskInfo(emsTaskId);
						if (taskInfo != null) {
							// Progress is not updated while a stop is in flight (pauseState 0).
							if (pauseState != 0) {
								downloadSpeed = taskInfo.getDownloadSpeed();
								// Progress is a percentage of the file size: 40 of a 500 MB file
								// gives 200 MB downloaded; a result of 0 leaves the stored size as
								// it was.
								float size = taskInfo.getDownloadProgress() * taskInfo.getDownloadFileSize() / 100.0F;
								if (size != 0 && currentTask != null){
									currentTask.downloadedSize = (long) size;
								}
								downloadSpeed = taskInfo.getDownloadSpeed();
							}
						}
					}

					// The raw speed from the task info is divided by 1024 before display.
					downloadSpeed = downloadSpeed / 1024;
					PpsLog.debug("rate", "HP下载速度:" + downloadSpeed);
				} else {
					// Breakpoint path: speed comes from the ring sample taken five loops earlier.
					downloadSpeed = 0;
					if (currentTask != null) {
						if (downloadSpeeds[index] != 0) { // 有5次采样前的下载量记录
							fastRefresh = false;
							// For example, 7,680,000 bytes gained since the sample gives 7,680,000
							// × 2 / 15 = 1,024,000 B/s, shown as 1000 KB/s.
							downloadSpeed = (long) 2 * (currentTask.downloadedSize - downloadSpeeds[index]) / 15; // 按7.5秒计算的平均下载速度（Byte/s）
							downloadSpeed = downloadSpeed / 1024;
						} else { // 下载初始状态，无法计算下载速度
							downloadSpeed = 0;
						}
						// The current size overwrites the oldest slot, and the index wraps from 4
						// back to 0.
						downloadSpeeds[index] = currentTask.downloadedSize;
						if (index < 4) {
							index++;
						} else {
							index = 0;
						}
					}
					PpsLog.debug("rate", "BP下载速度:" + downloadSpeed);
				}
				if (downloadSpeed < 0) {
					downloadSpeed = 0;
				}
				// The 1500 ms normal period is what makes five samples span 7.5 s.
				try {
					if (fastRefresh) // 初次启动时，加快速度
						Thread.sleep(600);
					else
						Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Read by the monitor loop on each pass; onDestroy clears it.
	 */
	boolean running = true;

	/**
	 * Stops the EMS task off the main thread, then signals completion through pauseState.
	 */
	class StopEmsTask extends AsyncTask<Void, Object, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Without an EMS server the task id and paths are left as they are, but pauseState
			// still becomes 1.
			PPStvApp app = (PPStvApp) getApplicationContext();
			if (null != app.getEmsServer()) {
				app.getEmsServer().stopEmsTask(emsTaskId);
				emsTaskId = 0;
				downloadUrl = null;
				storedFilePath = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread and releases StartDownloadTask's wait loop.
			pauseState = 1;
		}
	}

	/**
	 * 统计日志上报给服务器
	 * 
	 * @param title
	 *            视频所属剧名
	 * @param vid
	 *            视频id
	 * @param down_Type
	 *            下载类型（ugc，bplv）
	 * @param size
	 *            下载文件大小
	 * @param state
	 *            下载当前状态
	 * @param failedCode
	 *            操作结果码
	 * @param speed
	 *            下载速度
	 */
	public static void reportDownloadEvent(String title, String vid, String down_Type,
			String size, String state, String failedCode, String speed) {
		// Sends nothing when the statistics service returns no delivery key.
		StatReporter sr = StatReporter.getInstance();
		String url = sr.getDownloadDeliverKey();
		if (null != url) {
			HashMap<String, String> params = sr.buildDownloadParams(title,
					null, vid, null, null, null, speed, null, null, null, null,
					down_Type, size, state, failedCode);
			// Each event is sent on a new thread, so callers on the main thread are not blocked.
			new Thread(new RequestTask(url, params)).start();
		}
	}

	/**
	 * Message 2 finishes a task only while this value is 1.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	/**
	 * 通过剧名查找下载的项目
	 * 
	 * @param show
	 *            等待查找的剧名
	 * @return 等待列表和已完成列表中所有有关这部剧的下载项目
	 */
	public ArrayList<DownloadItem> getTasksByShow(String show) {
		// Collects matching items from both pending and finished lists: whole episode groups for
		// shows, single entries for movies.
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		if (show != null) {
			// When the high-quality setting is off, only hasMultiSource items are collected.
			boolean isBaseline = !SettingsPrefs.getInstance().isOn(SettingsPrefs.mobileCanPlayHighlineKey); // 是否只下载基础质量的剧
			Iterator<DownloadItem> i = pendingItems.iterator();
			while (i.hasNext()) {
				DownloadItem item = i.next();
				if (item.title.equals(show)) {
					if (item.isFolder) { // 电视剧
						Iterator<ArrayList<DownloadItem>> ite = pendingGroups.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							// Only the first group whose first episode carries the title is used.
							if (group.get(0).title.equals(show)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (di.hasMultiSource || !isBaseline) {
										items.add(di);
									}
								}
								break;
							}
						}
					} else {
						if (item.hasMultiSource || !isBaseline) {
							items.add(item);
						}
					}
				}
			}

			// The finished list is scanned the same way, so a show with both pending and finished
			// episodes returns both sets.
			i = finishedItems.iterator();
			while (i.hasNext()) {
				DownloadItem item = i.next();
				if (item.title.equals(show)) {
					if (item.isFolder) { // 电视剧
						Iterator<ArrayList<DownloadItem>> ite = finishedGroups
								.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).title.equals(show)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (di.hasMultiSource || !isBaseline) {
										items.add(di);
									}
								}
								break;
							}
						}
					} else {
						if (item.hasMultiSource || !isBaseline) {
							items.add(item);
						}
					}
				}
			}

			if (isBaseline) {
				i = items.iterator();
				while (i.hasNext()) {
					DownloadItem d = i.next();
					if (!d.hasMultiSource) {
						items.remove(d);
					}
				}
			}
		}
		return items;

	}

	/**
	 * 获取当前下载路径
	 * 
	 * @return 下载路径
	 */
	public static String getDownloadDir() {
		// Uses the path saved under the "add" key and rebuilds it when it is unset or its folder
		// is gone.
		SettingsPrefs settings = SettingsPrefs.getInstance();
		String add = settings.getString("add");
		if (add == null) {
			if (StoragePaths.getSelectedDir() != null) {
				// Builds <selected dir>/.pps/download one level at a time, since mkdir creates
				// only the last level; a selected dir of "/x" saves "/x/.pps/download", as File
				// collapses the double slash.
				String pps = StoragePaths.getSelectedDir() + "/.pps/";
				File ppsFolder = new File(pps);
				if (!ppsFolder.exists()) {
					ppsFolder.mkdir();
				}
				String pp = pps + "/download";
				File ppFolder = new File(pp);
				if (!ppFolder.exists()) {
					ppFolder.mkdir();
				}
				settings.setString("add",
						ppFolder.getAbsolutePath());
				add = ppFolder.getAbsolutePath();
			} else {
				// With no storage it returns null; a toast is shown only when the application
				// instance exists.
				if (PPStvApp.getInstance() == null) {
					return null;
				} else {
					add = null;
					String text = PPStvApp.getInstance().getResources().getString(R.string.download_text_for_err_storage);
					Toast.makeText(PPStvApp.getInstance(), text,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// A saved path whose folder no longer exists is rebuilt on the selected storage the
			// same way.
			File addFile = new File(add);
			if (!addFile.exists()) {
				if (StoragePaths.getSelectedDir() != null) {
					String pps = StoragePaths.getSelectedDir() + "/.pps/";
					File ppsFolder = new File(pps);
					if (!ppsFolder.exists()) {
						ppsFolder.mkdir();
					}
					String pp = pps + "/download";
					File ppFolder = new File(pp);
					if (!ppFolder.exists()) {
						ppFolder.mkdir();
					}
					settings.setString("add",
							ppFolder.getAbsolutePath());
					add = ppFolder.getAbsolutePath();
				} else {
					if (PPStvApp.getInstance() == null) {
						return null;
					} else {
						add = null;
						String text = PPStvApp.getInstance().getResources().getString(R.string.download_text_for_err_storage);
						Toast.makeText(PPStvApp.getInstance(), text,Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		return add;
	}

	/**
	 * 获取下载项目的总大小，包括等待和已完成项目
	 * 
	 * @return 下载项目的总大小（Byte）
	 */
	public long getTotalSize() {
		// Sums total sizes of pending and finished items stored under the current download
		// directory; returns 0 when there is none.
		long sizes = 0;
		String storePath = getDownloadDir();
		if (null != storePath) {
			Iterator<DownloadItem> it = pendingItems.iterator();
			while (it.hasNext()) { // 等待列表
				DownloadItem item = it.next();
				if (!item.isFolder) { // 非电视剧
					// Paths match when equal or when one equals the other without its first four
					// characters, so "/mnt/sdcard/.pps/download" matches an item path of
					// "/sdcard/.pps/download".
					if (storePath.equals(item.pageUrl)
							|| storePath.substring(4).equals(item.pageUrl)
							|| (null != item.pageUrl && item.pageUrl.length() > 4 && item.pageUrl
									.substring(4).equals(storePath))) {
						sizes += item.totalSize;
					}
				} else { // 电视剧
					// For a show, each episode in its group is checked and summed separately,
					// since episodes may sit in different directories.
					if (!item.isOffline) {
						Iterator<ArrayList<DownloadItem>> ite = pendingGroups.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).title.equals(item.title)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (storePath.equals(di.pageUrl) 
											|| storePath.substring(4).equals(di.pageUrl)
											|| (null != di.pageUrl && di.pageUrl.length() > 4 && di.pageUrl.substring(4).equals(storePath))) {
										sizes += di.totalSize;
									}
								}
								break;
							}
						}
					} else {
						Iterator<ArrayList<DownloadItem>> ite = pendingGroups.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).displayName != null && group.get(0).displayName.equals(item.displayName)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (storePath.equals(di.pageUrl)
											|| storePath.substring(4).equals(di.pageUrl)
											|| (null != di.pageUrl && di.pageUrl.length() > 4 && di.pageUrl.substring(4).equals(storePath))) {
										sizes += di.totalSize;
									}
								}
								break;
							}
						}
					}
				}
			}

			// Finished items are added with the same path rule.
			it = finishedItems.iterator();
			while (it.hasNext()) { // 已完成列表
				DownloadItem item = it.next();
				if (!item.isFolder) { // 非电视剧
					if (storePath.equals(item.pageUrl)
							|| storePath.substring(4).equals(item.pageUrl)
							|| (null != item.pageUrl && item.pageUrl.length() > 4 && item.pageUrl
									.substring(4).equals(storePath))) {
						sizes += item.totalSize;
					}
				} else { // 电视剧
					if (!item.isOffline) {
						Iterator<ArrayList<DownloadItem>> ite = finishedGroups
								.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).title.equals(item.title)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (storePath.equals(di.pageUrl)
											|| storePath.substring(4).equals(di.pageUrl)
											|| (null != di.pageUrl && di.pageUrl.length() > 4 && di.pageUrl.substring(4).equals(storePath))) {
										sizes += di.totalSize;
									}
								}
								break;
							}
						}
					} else {
						Iterator<ArrayList<DownloadItem>> ite = finishedGroups
								.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).displayName != null && group.get(0).displayName.equals(item.displayName)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (storePath.equals(di.pageUrl)
											|| storePath.substring(4).equals(di.pageUrl)
											|| (null != di.pageUrl && di.pageUrl.length() > 4 && di.pageUrl.substring(4).equals(storePath))) {
										sizes += di.totalSize;
									}
								}
								break;
							}
						}
					}
				}
			}
		}
		return sizes;
	}

	/**
	 * 获取下载项目的已下载大小，包括等待和已完成项目
	 * 
	 * @return 下载项目的已下载大小（Byte）
	 */
	public long getDownloadedSize() {
		// Same scan as getTotalSize, but pending items add their downloaded size.
		long sizes = 0;
		String storePath = getDownloadDir();
		if (null != storePath) {
			Iterator<DownloadItem> it = pendingItems.iterator();
			while (it.hasNext()) { // 等待列表
				DownloadItem item = it.next();
				if (!item.isFolder) { // 非电视剧
					if (storePath.equals(item.pageUrl)
							|| storePath.substring(4).equals(item.pageUrl)
							|| (null != item.pageUrl && item.pageUrl.length() > 4 && item.pageUrl
									.substring(4).equals(storePath))) {
						sizes += item.downloadedSize;
					}
				} else { // 电视剧
					if (!item.isOffline) {
						Iterator<ArrayList<DownloadItem>> ite = pendingGroups.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).title.equals(item.title)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (storePath.equals(di.pageUrl)
											|| storePath.substring(4).equals(di.pageUrl)
											|| (null != di.pageUrl && di.pageUrl.length() > 4 && di.pageUrl.substring(4).equals(storePath))) {
										sizes += di.downloadedSize;
									}
								}
								break;
							}
						}
					} else {
						Iterator<ArrayList<DownloadItem>> ite = pendingGroups.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).displayName != null && group.get(0).displayName.equals(item.displayName)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (storePath.equals(di.pageUrl)
											|| storePath.substring(4).equals(di.pageUrl)
											|| (null != di.pageUrl && di.pageUrl.length() > 4 && di.pageUrl.substring(4).equals(storePath))) {
										sizes += di.downloadedSize;
									}
								}
								break;
							}
						}
					}
				}
			}

			// Finished items count as fully downloaded, so their total size is added.
			it = finishedItems.iterator();
			while (it.hasNext()) { // 已完成列表
				DownloadItem item = it.next();
				if (!item.isFolder) { // 非电视剧
					if (storePath.equals(item.pageUrl)
							|| storePath.substring(4).equals(item.pageUrl)
							|| (null != item.pageUrl && item.pageUrl.length() > 4 && item.pageUrl
									.substring(4).equals(storePath))) {
						sizes += item.totalSize;
					}
				} else { // 电视剧
					if (!item.isOffline) {
						Iterator<ArrayList<DownloadItem>> ite = finishedGroups
								.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).title.equals(item.title)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (storePath.equals(di.pageUrl)
											|| storePath.substring(4).equals(di.pageUrl)
											|| (null != di.pageUrl && di.pageUrl.length() > 4 && di.pageUrl.substring(4).equals(storePath))) {
										sizes += di.totalSize;
									}
								}
								break;
							}
						}
					} else {
						Iterator<ArrayList<DownloadItem>> ite = finishedGroups
								.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (group.get(0).displayName != null && group.get(0).displayName.equals(item.displayName)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									if (storePath.equals(di.pageUrl)
											|| storePath.substring(4).equals(di.pageUrl)
											|| (null != di.pageUrl && di.pageUrl.length() > 4 && di.pageUrl.substring(4).equals(storePath))) {
										sizes += di.totalSize;
									}
								}
								break;
							}
						}
					}
				}
			}
		}
		return sizes;
	}

	public static String getTodayDate() {
		// Formats the current date in the default time zone with Chinese year, month and day
		// markers.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(new Date());
	}

	public static String calculateSpeed(long size, long time) {
		// Both parts are truncated before dividing: 3,000,000 bytes in 4,500 ms gives 2929 KB / 4
		// s = "732".
		long speed = size / 1024;
		long timer = time / 1000;

		// Under one whole second the speed is reported as "0", which also covers a zero or
		// negative time.
		if (timer <= 0l) {
			return "0";
		}

		return Long.toString(speed / timer);
	}

	public static boolean hasNonPfvExtension(DownloadItem item) {
		// Null items and a null fileExt count as pfv.
		if (item != null 
				&& !"pfv".equals(item.fileExt)
				&& item.fileExt != null) {
			return true;
		}
		return false;
	}

	public ArrayList<DownloadItem> getTasksByCid(String cid) {
		// Like getTasksByShow but matches displayName and applies no quality filter.
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		if (cid != null) {
			Iterator<DownloadItem> i = pendingItems.iterator();
			while (i.hasNext()) {
				DownloadItem item = i.next();
				// A show's episodes come from the first group whose first element has this
				// displayName.
				if (cid.equals(item.displayName)) {
					if (item.isFolder) { // 电视剧
						Iterator<ArrayList<DownloadItem>> ite = pendingGroups.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (cid.equals(group.get(0).displayName)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									items.add(di);
								}
								break;
							}
						}
					} else {
						items.add(item);
					}
				}
			}

			i = finishedItems.iterator();
			while (i.hasNext()) {
				DownloadItem item = i.next();
				if (cid.equals(item.displayName)) {
					if (item.isFolder) { // 电视剧
						Iterator<ArrayList<DownloadItem>> ite = finishedGroups
								.iterator();
						while (ite.hasNext()) {
							ArrayList<DownloadItem> group = ite.next();
							if (cid.equals(group.get(0).displayName)) {
								Iterator<DownloadItem> ig = group.iterator();
								while (ig.hasNext()) {
									DownloadItem di = ig.next();
									items.add(di);
								}
								break;
							}
						}
					} else {
						items.add(item);
					}
				}
			}
		}
		return items;
	}

	public static class ItemOrderComparator implements Comparator<Object> {

		/**
		 * Items are ordered by countLabel read as an integer; this counter gives labels that are
		 * not numbers decreasing negative values.
		 */
		int invalidCounter = -1;

		public int compare(Object obj1, Object obj2) {
			DownloadItem item1 = (DownloadItem) obj1;
			DownloadItem item2 = (DownloadItem) obj2;

			int order1 = 0;
			try {
				// A null or empty label is replaced on the item with "0", so it sorts as episode
				// 0.
				if (null == item1.countLabel || "".equals(item1.countLabel)) {
					item1.countLabel = "0";
				}
				order1 = Integer.parseInt(item1.countLabel);
			} catch (NumberFormatException ex) {
				// A label that is not a number, such as "共3集", takes the next lower counter value
				// (-2, then -3), so such items sort before numbered ones.
				order1 = --invalidCounter;
			}

			int order2 = 0;
			try {
				if (null == item2.countLabel || "".equals(item2.countLabel)) {
					item2.countLabel = "0";
				}
				order2 = Integer.parseInt(item2.countLabel);
			} catch (NumberFormatException ex) {
				order2 = --invalidCounter;
			}

			// Equal numbers return 0, so Collections.sort keeps their existing order.
			if (order1 > order2) {
				return 1;
			} else if (order1 < order2) {
				return -1;
			} else {
				return 0;
			}
		}
	}

}
