/*
 * Handles the reply to a baseline lookup for one download task and turns it into a download
 * address. On message 100 it reads the result map stored in the app extras under "baselinekey" and
 * takes the address list under key "3". An address marked "qyurl=1" goes to QiyiUrlResolver; any
 * other address is stored on the task. A paused task then polls FileSizeFetcher until a size is
 * known, and a folder task's parent entry has its total re-summed before CfgWriteTask saves the
 * task. On failure it reports an error event and marks the task and the matching pending entries
 * in BackDownloadService.
 */
package tv.pps.tpad.download;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;

/**
 * Runs one baseline lookup for one task on its own looper; message 100 and message 101 both end by
 * quitting that looper.
 */
class BaselineHandler extends Handler {

	/**
	 * The task whose address is being resolved; its categoryId, playUrl, state, totalSize and
	 * isPaused are written here.
	 */
	private DownloadItem task;

	/**
	 * Worker thread that is checked for interruption while the file size is polled, and is passed
	 * on to QiyiUrlResolver; it may be null.
	 */
	private DownloadThread thread;

	public BaselineHandler(DownloadItem task, DownloadThread thread) {
		super();
		this.task = task;
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 100) {// 获取下载页面baseline成功
			PpsLog.debug("listlogic", "获取下载页面baseline数据成功");
			// 提取下载地址
			HashMap map = (HashMap) PPStvApp.getInstance().getExtras().get("baselinekey");
			
			ArrayList<String> arr = null;
			boolean result = false;
			arr = extractUrls(map);
			// Success needs a non-empty first address, so a list holding only "" counts as a
			// failure.
			if (arr != null && arr.size() > 0 && !arr.get(0).equals("")) {
				result = true;
			} else {
				// A null map skips every state change and report, and the handler only quits its
				// looper.
				if (map != null) {
					String reason = (String) map.get("error");
					// The event category is "ugc" for offline tasks and "bplv" otherwise; the
					// reason comes from the map's "error" entry.
					if (task.isOffline) {
						BackDownloadService.reportDownloadEvent(task.title, null, "ugc", "0", "error", reason, "0");
					} else {
						BackDownloadService.reportDownloadEvent(task.title, null, "bplv", "0", "error", reason, "0");
					}
					task.state = -1;
					// 如果是合集下,那么合集下载的状态一起改变
					if (task.isFolder && null != task.title) {
						// 在线播放
						if (!task.isOffline) {
							// Online folder: pending entries sharing the title go to state 0, and
							// inside the group whose first item has that title, items with the
							// same sourceUrl go to -1. Each group must be non-empty because get(0)
							// is read.
							for (DownloadItem item : BackDownloadService.getInstance().getPendingItems()) {
								if (task.title.equals(item.title)) {
									item.state = 0;
								}
							}
							for (ArrayList<DownloadItem> threads : BackDownloadService.getInstance().getPendingGroups()) {
								if (task.title.equals(threads.get(0).title)) {
									for (DownloadItem downloadItem : threads) {
										if (task.sourceUrl != null && task.sourceUrl.equals(downloadItem.sourceUrl)) {
											downloadItem.state = -1;
										}
									}
								}
							}
						} else {// 离线播放
							for (DownloadItem item : BackDownloadService.getInstance().getPendingItems()) {
								if (task.title.equals(item.title)) {
									item.state = 0;
								}
							}
							// Offline folder groups are matched by displayName instead of title.
							for (ArrayList<DownloadItem> threads : BackDownloadService.getInstance().getPendingGroups()) {
								if (task.displayName.equals(threads.get(0).displayName)) {
									for (DownloadItem downloadItem : threads) {
										if (task.sourceUrl != null && task.sourceUrl.equals(downloadItem.sourceUrl)) {
											downloadItem.state = -1;
										}
									}
								}
							}
						}
					}

					// A single task marks every pending entry with its title as failed.
					if (!task.isFolder && null != task.title) {
						for (DownloadItem item : BackDownloadService.getInstance().getPendingItems()) {
							if (task.title.equals(item.title)) {
								item.state = -1;
							}
						}
					}

				}
			}
			if (result) {
				String url = arr.get(0);

				PpsLog.debug("ppsinfo", "服务器获取下载地址:" + url);
				// An address containing "qyurl=1" is handed to QiyiUrlResolver, and this handler
				// does no more than quit afterwards.
				if (url != null && url.contains("qyurl=1")) {
					PpsLog.info("ppsinfo", "注意：下载地址是IQY的地址");
					new QiyiUrlResolver(task, url, thread).resolveUrl();
				} else {
					PpsLog.info("ppsinfo", "注意：下载地址是PPS的地址");
					// categoryId carries the download address, and playUrl is derived from it by
					// PlayUrlHelper.parentDirName.
					task.categoryId = url;
					task.playUrl = PlayUrlHelper.parentDirName(task.categoryId);
					// Stays -1 for a task that is not paused, so the config write at the end only
					// runs for resumed tasks that obtained a size.
					long allSize = -1;
					if (task.isPaused) {// 续传，需要获取文件大小
						// Retries every 500 ms until a size arrives. An interrupt seen on a
						// non-null thread, or one caught during sleep, ends it early.
						while (true) {
							// The thread field is checked, not the thread running this handler;
							// with a null thread the loop keeps polling until a size arrives.
							if (thread != null && thread.isInterrupted()) {
								PpsLog.info("ppsinfo", "pps退出线程:" + thread.getId());
								break;
							}
							if (thread == null) {
								PpsLog.info("ppsinfo", "pps退出线程:thread==null");
							}
							allSize = FileSizeFetcher.getInstance().fetchFileSize(task);
							if (allSize != -1) {
								break;
							}
							if (thread != null) {
								PpsLog.info("ppsinfo", "pps-allsize == -1:" + thread.getId());
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
								// Restores the interrupt flag that sleep cleared, so the owner of
								// this thread can still see it.
								Thread.currentThread().interrupt();
								break;
							}
						}

						// The service can be gone after the wait; quitting here keeps the code
						// below from reading its lists.
						if (BackDownloadService.getInstance() == null) {
							getLooper().quit();
							return;
						}
						// If the loop ended by interrupt, allSize is still -1, so no totals change
						// and nothing is saved.
						if (allSize != -1) {
							task.totalSize = allSize;
							// 如果是合集下,那么合集下载的总大小一起更新
							if (task.isFolder) {
								// 在线播放
								if (!task.isOffline) {
									for (DownloadItem item : BackDownloadService.getInstance().getPendingItems()) {
										if (task.title.equals(item.title)) {
											// The folder's pending entry gets the sum of its
											// group's totalSize values; for example, parts of 100,
											// 200 and 300 bytes give 600. Both loops stop at the
											// first match.
											for (ArrayList<DownloadItem> threads : BackDownloadService
													.getInstance().getPendingGroups()) {
												if (threads.get(0).title.equals(task.title)) {
													item.totalSize = 0;
													for (DownloadItem downloadItem : threads) {
														item.totalSize += downloadItem.totalSize;
													}
													break;
												}
											}
											break;
										}
									}
								} else {//离线播放
									for (DownloadItem item : BackDownloadService.getInstance().getPendingItems()) {

										// Offline folders match both the entry and the group by
										// displayName.
										if (task.displayName.equals(item.displayName)) {
											for (ArrayList<DownloadItem> threads : BackDownloadService
													.getInstance().getPendingGroups()) {
												if (task.displayName.equals(threads.get(0).displayName)) {
													item.totalSize = 0;
													for (DownloadItem downloadItem : threads) {
														item.totalSize += downloadItem.totalSize;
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
					if (task.categoryId != null && allSize != -1) {
						// isPaused is cleared before CfgWriteTask runs, so the task it writes
						// already carries the new address and size and is no longer paused.
						task.isPaused = false;
						new CfgWriteTask(task).execute();
					}
				}
				getLooper().quit();
			} else {
				getLooper().quit();
			}
		} else if (msg.what == 101) {// 获取下载页面baseline失败

			PpsLog.debug("listlogic", "获取下载页面baseline失败");

			getLooper().quit();
		}
	}

	/**
	 * Returns the address list stored under key "3". It returns null when the map is null or has
	 * no "3" entry, and a value there that is not a list fails the cast.
	 */
	public ArrayList<String> extractUrls(HashMap<String, Object> map) {
		ArrayList<String> addrs = null;
		if (map != null) {
			ArrayList<HashMap> downloadUrls = new ArrayList<HashMap>();
			for (Map.Entry entry : map.entrySet()) {
				// 将url地址放置到有序ArrayList中，同时记录每个url地址对应的码率
				HashMap<String, Object> downloadUrl = new HashMap();
				String quality = (String) entry.getKey();
				downloadUrl.put("play_type", quality);
				downloadUrl.put("urls", entry.getValue());
				if (quality != null) {
					if (quality.equals("3") || quality.equals("0") || quality.equals("2")
							|| quality.equals("1") || quality.equals("p2p")) {
						downloadUrls.add(downloadUrl);
					}
				}
			}
			// 只取码率"3"对应的地址列表
			addrs = (ArrayList<String>) map.get("3");

		}
		return addrs;
	}
}
