/*
 * Turns a download item's URL into a video address through the app's EMS server and records the
 * outcome on the item and on the download service's pending lists. On success it stores the
 * address and a playUrl derived from it. Only for paused items does it poll the file size every
 * 500 ms, stopping once a size is found or the thread is interrupted. It then sets the item's
 * size, refreshes the matching folder's total and starts a config write. On failure it reports an
 * error event and marks the item and its pending entries with failure or reset states. The entry
 * point is resolveUrl.
 */
package tv.pps.tpad.download;

import java.util.ArrayList;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.localserver.EmsServer;

public class QiyiUrlResolver {
	private EmsServer server;
	private DownloadItem task;
	private DownloadThread thread;
	private String url;
	
	public QiyiUrlResolver(DownloadItem itemInfo, String url, DownloadThread thread) {
		task = itemInfo;
		this.url = url;
		server = PPStvApp.getInstance().getEmsServer();
		this.thread = thread;
	}
	
	public void resolveUrl() {
		// A null or empty url does nothing, so neither the success nor the failure handling runs.
		if (url != null && !url.equals(""))
		{
			url = url.replace("?qyurl=1", "");
			// The literal "?qyurl=1" marker is removed before the lookup; a null or empty result
			// takes the failure branch below.
			url = server.getQiyiVideoUrl(url);
			PpsLog.debug("ppsinfo", "通过JNI获取爱奇艺地址:" + url );
			handleResolvedUrl(url);
		}
	}
	
	private void handleResolvedUrl(String url) {
		if (url != null && !url.equals(""))
		{
			PpsLog.debug("ppsinfo", "通过JNI获取爱奇艺地址正常" );
			task.categoryId = url;
			task.playUrl = PlayUrlHelper.parentDirName(task.categoryId);
			// -1 means the size is unknown. It stays -1 for items that are not paused, so the
			// config write at the end runs only for paused items whose size was fetched.
			long allsize = -1;
			if (task.isPaused) {
				// Retry until the file size is known or the thread is interrupted
				while (true) {
					if (thread != null) {
						if (thread.isInterrupted()) {
							PpsLog.info("ppsinfo", "iqy-退出线程:" + thread.getId());
							break;
						}
					} else {
						PpsLog.info("ppsinfo", "iqy-退出线程thread==null");
					}
					allsize = FileSizeFetcher.getInstance().fetchFileSize(task);
					if (allsize != -1) {
						break;
					} else {
						if (thread != null) {
							PpsLog.info("ppsinfo", "iqy-allsize == -1:" + thread.getId());
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// Catching the exception clears the interrupt flag, so it is set again
							// before leaving the loop.
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				// With no service there are no pending lists to update, and this early return also
				// skips the config write.
				if (BackDownloadService.getInstance() == null) {
					return;
				}
				if (allsize != -1) {
					task.totalSize = allsize;
					// A folder is matched by title for online items and by displayName for offline
					// ones, and its group is matched by that group's first member. The folder
					// entry's total becomes the sum of its members' sizes; for example, members of
					// 100 and 250 give 350.
					if (task.isFolder) {
						if (!task.isOffline) {
							DownloadItem dbFolderItem = null;
							for (DownloadItem dbItem : BackDownloadService.getInstance().getPendingItems()) {
								if (task.title.equals(dbItem.title)) {
									dbFolderItem = dbItem;
									break;
								}
							}
							if (dbFolderItem != null) {
								ArrayList<DownloadItem> group = null;
								for (ArrayList<DownloadItem> groupItems : BackDownloadService.getInstance().getPendingGroups()) {
									if (task.title.equals(groupItems.get(0).title)) {
										group = groupItems;
										break;
									}
								}
								if (group != null) {
									long folderSize = 0;
									for (DownloadItem groupItem : group) {
										folderSize = folderSize + groupItem.totalSize;
									}
									dbFolderItem.totalSize = folderSize;
								}
							}
						} else {
							DownloadItem dbFolderItem = null;
							for (DownloadItem dbItem : BackDownloadService.getInstance().getPendingItems()) {
								if (task.displayName.equals(dbItem.displayName)) {
									dbFolderItem = dbItem;
									break;
								}
							}
							if (dbFolderItem != null) {
								ArrayList<DownloadItem> group = null;
								for (ArrayList<DownloadItem> groupItems : BackDownloadService.getInstance().getPendingGroups()) {
									if (task.displayName.equals(groupItems.get(0).displayName)) {
										group = groupItems;
										break;
									}
								}
								if (group != null) {
									long folderSize = 0;
									for (DownloadItem groupItem : group) {
										folderSize = folderSize + groupItem.totalSize;
									}
									dbFolderItem.totalSize = folderSize;
								}
							}
						}
					}
				}
			}
			if (task.categoryId != null && allsize != -1) {
				task.isPaused = false;
				PpsLog.debug("ppsinfo", "开始执行更新配置任务");
				// This local named task hides the field, so the item is passed as this.task.
				CfgWriteTask task = new CfgWriteTask(this.task);
				task.execute();
			}
		}
		else
		{
			PpsLog.debug("ppsinfo", "通过JNI获取爱奇艺地址异常" );
			
			// The event category is "ugc" for offline items and "bplv" for the others.
			if (task.isOffline)
			{
				BackDownloadService.reportDownloadEvent(task.title, null, "ugc", "0", "error", url,"0");
			}
			else
			{
				BackDownloadService.reportDownloadEvent(task.title, null, "bplv", "0", "error", url, "0");
			}
			
			task.state = -1;
			// For a folder, its pending entry goes back to 0. Only the group member with the same
			// sourceUrl is marked -1.
			if (task.isFolder && task.title != null) {
				if (!task.isOffline) {
					for (DownloadItem dbItem : BackDownloadService.getInstance().getPendingItems()) {
						if (task.title.equals(dbItem.title)) {
							dbItem.state = 0;
						}
					}
					ArrayList<DownloadItem> group = null;
					for (ArrayList<DownloadItem> groupItems : BackDownloadService.getInstance().getPendingGroups()) {
						if (task.title.equals(groupItems.get(0).title)) {
							group = groupItems;
							for (DownloadItem dbItem : group) {
								if (task.sourceUrl != null && task.sourceUrl.equals(dbItem.sourceUrl)) {
									dbItem.state = -1;
								}
							}
						}
					}
				} else {
					for (DownloadItem dbItem : BackDownloadService.getInstance().getPendingItems()) {
						if (task.displayName.equals(dbItem.displayName)) {
							dbItem.state = 0;
						}
					}
					ArrayList<DownloadItem> group = null;
					for (ArrayList<DownloadItem> groupItems : BackDownloadService.getInstance().getPendingGroups()) {
						if (task.displayName.equals(groupItems.get(0).displayName)) {
							group = groupItems;
							for (DownloadItem dbItem : group) {
								if (task.sourceUrl != null && task.sourceUrl.equals(dbItem.sourceUrl)) {
									dbItem.state = -1;
								}
							}
						}
					}
				}
			}
			// For a single item, every pending entry with the same title is marked -1.
			if (!task.isFolder && task.title != null) {
				for (DownloadItem dbItem : BackDownloadService.getInstance().getPendingItems()) {
					if (task.title.equals(dbItem.title)) {
						dbItem.state = -1;
					}
				}
			}
		}
	}
}
