/*
 * Resolves a download address marked with qyurl=1 through the native EmsServer lookup, then
 * records it on the shared DownloadObject. When should_ask is set, it also fetches the file length
 * and rolls it into the folder totals held by BackDownloadService. HttpPlayAddressHandler builds
 * it with the owning DownPlayAddressThread and calls run() directly, so all work runs
 * synchronously on that thread. The thread reference is used only to poll its interrupt flag and
 * to log its id. On success it starts a ChangeFileAsyncTask; on failure it reports an error to the
 * service and marks the matching entries failed.
 */
package tv.pps.tpad.download;

import java.util.ArrayList;
import java.util.Iterator;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.localserver.EmsServer;

/**
 * 通过爱奇艺url获取下载地址
 *
 */
public class DownPlayAddressIqyThread {

	/**
	 * Shared object whose playeradd, fid, allsize, should_ask and state this class writes in
	 * place.
	 */
	private DownloadObject downloadObject;
	private String address;
	private EmsServer emsServer;
    /**
     * Owning thread; when null, the retry loop cannot be stopped through an interrupt flag.
     */
    private DownPlayAddressThread thread;

	public DownPlayAddressIqyThread(DownloadObject downloadObject,
			String address,DownPlayAddressThread thread) {
		this.downloadObject = downloadObject;
		this.address = address;
		// The EmsServer is taken from the app singleton at construction, so it must exist before
		// the handler builds this object.
		emsServer = PPStvApp.getInstance().getEmsServer();
        this.thread = thread;
	}

	/**
	 * Does nothing for a null or empty address; otherwise the resolved address, which may itself
	 * be null or empty, goes to disposeIqyAddress, where that case becomes an error report.
	 */
	public void run() {
		if (address != null && !address.equals("")) {
			// Removes the "?qyurl=1" marker that made the handler route the address here, before
			// the address is passed to the native lookup.
			address = address.replace("?qyurl=1", "");
			// 通过JNI获取
			address = emsServer.getQiyiVideoUrl(address);
			Log.d("ppsinfo", "通过JNI获取爱奇艺地址:" + address);
			this.disposeIqyAddress(address);
		}
	}

	/**
	 * 爱奇艺地址处理
	 */
	private void disposeIqyAddress(String address) {
		// A non-empty address takes the success path; null or empty takes the error path in the
		// else branch.
		if (address != null && !address.equals("")) {
			Log.d("ppsinfo", "通过JNI获取爱奇艺地址正常");
			downloadObject.playeradd = address;
			// fid is derived from the new address, so it must be set after playeradd.
			downloadObject.fid = BaselineDownloadHelper.getFidFromUrl(downloadObject.playeradd);
			// Stays -1 when should_ask is false, which also stops the config task below from
			// starting; in that case only playeradd and fid change.
			long allsize = -1;
			if (downloadObject.should_ask) {
				// Retries every 500 ms until getContentLength returns something other than -1. The
				// owning thread's interrupt flag, or an interrupt during the sleep, is the only other
				// way out.
				while (true) {			        
                    // With a null thread this only logs and keeps going, so only a length other
                    // than -1 or an interrupted sleep ends the loop.
                    if(thread!=null){
                        if (thread.isInterrupted()) {
                        	 Log.i("ppsinfo", "iqy-退出线程:"+thread.getId());
                             break;
                        }
                    }else{
                        Log.i("ppsinfo", "iqy-退出线程thread==null");
                    }
                    HttpUtils httpUtils = HttpUtils.getInstance();
					allsize = httpUtils.getContentLength(downloadObject);
					if (allsize == -1) {
                        if(thread!=null)
                            Log.i("ppsinfo", "iqy-allsize == -1:"+thread.getId());
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Restores the interrupt flag that the exception cleared, so later
                            // code on this thread can still see it; allsize stays -1.
                            Thread.currentThread().interrupt();
                            break;
                        }
                        continue;
					}else{
                        break;
                    }
				}
                // If the service instance is gone, nothing else is updated and no config task
                // starts; the object's allsize keeps its old value.
                BackDownloadService backDownloadService= BackDownloadService.getInstance();
                if(backDownloadService==null){
                    return;
                }
				// allsize is -1 here only when the loop was left through an interrupt.
				if (allsize != -1) {
					downloadObject.allsize = allsize;
					// For an item inside a folder, the parent entry in the doing list is found by
					// name (non-UGC) or channleName (UGC). Its child group is found by the group's
					// first element, and the parent size is rebuilt as the sum of the children.
					// Example: children of 100, 250 and 0 give a parent allsize of 350; this
					// object's new allsize counts if it is among them.
					if (downloadObject.hasFolder) {
						Iterator<DownloadObject> doing_it = BackDownloadService
								.getInstance()
								.getDownloadObjectListForDoing().iterator();
						while (doing_it.hasNext()) {
							DownloadObject doing_downloadObject = doing_it.next();

							if (!downloadObject.isUgc) {
								if (downloadObject.name
										.equals(doing_downloadObject.name)) {
									Iterator<ArrayList<DownloadObject>> doing_it_sec = BackDownloadService
											.getInstance()
											.getDownloadObjectSecListForDoing()
											.iterator();
									while (doing_it_sec.hasNext()) {
										ArrayList<DownloadObject> doing_downloadObjectSec = doing_it_sec
												.next();
										if (doing_downloadObjectSec
												.get(0).name
												.equals(downloadObject.name)) {
											// Reset before summing, so repeated runs do not add
											// onto an older total.
											doing_downloadObject.allsize = 0;
											Iterator<DownloadObject> iterator = doing_downloadObjectSec
													.iterator();
											while (iterator.hasNext()) {
												DownloadObject downloadObject = iterator
														.next();
												// The loop variable here names each child, not the
												// field, so only the children's sizes are added.
												doing_downloadObject.allsize += downloadObject.allsize;
											}
											break;
										}
									}
									// Stops after the first matching parent; later entries with
									// the same name are not touched.
									break;
								}
							} else {
								if (downloadObject.channleName
										.equals(doing_downloadObject.channleName)) {
									Iterator<ArrayList<DownloadObject>> doing_it_sec = BackDownloadService
											.getInstance()
											.getDownloadObjectSecListForDoing()
											.iterator();
									while (doing_it_sec.hasNext()) {
										ArrayList<DownloadObject> doing_downloadObjectSec = doing_it_sec
												.next();
										if (downloadObject.channleName
												.equals(doing_downloadObjectSec
														.get(0).channleName)) {
											doing_downloadObject.allsize = 0;
											Iterator<DownloadObject> iterator = doing_downloadObjectSec
													.iterator();
											while (iterator.hasNext()) {
												DownloadObject downloadObject = iterator
														.next();
												doing_downloadObject.allsize += downloadObject.allsize;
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
			// The config task starts only when both an address and a known length are present.
			if (downloadObject.playeradd != null && allsize != -1) {
				// Cleared so that later passes for this object skip the content-length query.
				downloadObject.should_ask = false;
				// 在执行任务的地方添加一条数据
				Log.d("ppsinfo", "开始执行更新配置任务");
				ChangeFileAsyncTask changeFileAsyncTask = new ChangeFileAsyncTask(
						downloadObject);
				changeFileAsyncTask.execute();
			}
		} else {
			Log.d("ppsinfo", "通过JNI获取爱奇艺地址异常");
			// The error is reported under the label "ugc" or "bplv", with the null or empty
			// address as the detail.
			if (downloadObject.isUgc) {
				BackDownloadService.DoneToService(downloadObject.name, null,
						"ugc", "0", "error", address, "0");
			} else {
				BackDownloadService.DoneToService(downloadObject.name, null,
						"bplv", "0", "error", address, "0");
			}
			downloadObject.state = -1;
			// For folder items, the parent entry matched by name goes to state 0, and the child in
			// its group with the same vidioid goes to -1; if this object's vidioid is null, no
			// child is marked.
			if (downloadObject.hasFolder && downloadObject.name != null) {
				if (!downloadObject.isUgc) {
					Iterator<DownloadObject> doing_it = BackDownloadService
							.getInstance()
							.getDownloadObjectListForDoing().iterator();
					while (doing_it.hasNext()) {
						DownloadObject doing_downloadObject = doing_it.next();
						if (downloadObject.name
								.equals(doing_downloadObject.name)) {
							doing_downloadObject.state = 0;
						}
					}
					Iterator<ArrayList<DownloadObject>> doing_it_sec = BackDownloadService
							.getInstance()
							.getDownloadObjectSecListForDoing().iterator();
					while (doing_it_sec.hasNext()) {
						ArrayList<DownloadObject> doing_downloadObjectSec = doing_it_sec
								.next();
						if (downloadObject.name
								.equals(doing_downloadObjectSec.get(0).name)) {
							Iterator<DownloadObject> iterator = doing_downloadObjectSec
									.iterator();
							while (iterator.hasNext()) {
								DownloadObject doing_down = iterator.next();
								if (downloadObject.vidioid != null
										&& downloadObject.vidioid
												.equals(doing_down.vidioid)) {
									doing_down.state = -1;
								}
							}
						}
					}
				} else {
					// UGC items match the parent by name, as on the non-UGC path, but find the
					// child group by channleName.
					Iterator<DownloadObject> doing_it = BackDownloadService
							.getInstance()
							.getDownloadObjectListForDoing().iterator();
					while (doing_it.hasNext()) {
						DownloadObject doing_downloadObject = doing_it.next();
						if (downloadObject.name
								.equals(doing_downloadObject.name)) {
							doing_downloadObject.state = 0;
						}
					}
					Iterator<ArrayList<DownloadObject>> doing_it_sec = BackDownloadService
							.getInstance()
							.getDownloadObjectSecListForDoing().iterator();
					while (doing_it_sec.hasNext()) {
						ArrayList<DownloadObject> doing_downloadObjectSec = doing_it_sec
								.next();
						if (downloadObject.channleName
								.equals(doing_downloadObjectSec.get(0).channleName)) {
							Iterator<DownloadObject> iterator = doing_downloadObjectSec
									.iterator();
							while (iterator.hasNext()) {
								DownloadObject doing_down = iterator.next();
								if (downloadObject.vidioid != null
										&& downloadObject.vidioid
												.equals(doing_down.vidioid)) {
									doing_down.state = -1;
								}
							}
						}
					}
				}
			}
			// Items outside any folder are marked -1 directly in the doing list, including every
			// entry with the same name.
			if (!downloadObject.hasFolder && downloadObject.name != null) {
				Iterator<DownloadObject> doing_it = BackDownloadService
						.getInstance()
						.getDownloadObjectListForDoing().iterator();
				while (doing_it.hasNext()) {
					DownloadObject doing_downloadObject = doing_it.next();
					if (downloadObject.name
							.equals(doing_downloadObject.name)) {
						doing_downloadObject.state = -1;
					}
				}
			}
		}
	}
}
