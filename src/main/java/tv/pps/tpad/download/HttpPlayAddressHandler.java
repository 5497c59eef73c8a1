/*
 * Receives the baseline result for a DownPlayAddressThread on that thread's looper and turns it
 * into a download address. On message 100 it reads the "baselinekey" map from the app extras and
 * takes the first URL under key "3". An address containing qyurl=1 goes to
 * DownPlayAddressIqyThread; any other address is stored directly, then the file length is fetched
 * and the folder totals are updated. When no address is available, it reports an error and marks
 * entries failed. Each normal exit from messages 100 and 101 quits the looper, which ends the
 * owning thread; other message codes leave the looper running.
 */
package tv.pps.tpad.download;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;

class HttpPlayAddressHandler extends Handler {

	private DownloadObject downloadObject;
	/**
	 * Owning thread, polled for interruption during the length retries and passed on to
	 * DownPlayAddressIqyThread.
	 */
	private DownPlayAddressThread thread;

	public HttpPlayAddressHandler(DownloadObject downloadObject,DownPlayAddressThread thread) {
		super();
		this.downloadObject = downloadObject;
        this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 获得BASELINE数据
		if (msg.what == 100) {
			Log.d("listlogic", "获取下载页面baseline数据成功");
			ArrayList<String> baseline_httpplayurllist = null;
			boolean isHttpSwitchBtnOk = false;
			PPStvApp mApplication = PPStvApp.getInstance();
			// The parse result is read from the app-wide extras map under "baselinekey", not from
			// the message.
			HashMap<String, Object> tmap = mApplication.getExtras();
			HashMap<String, Object> baselineMap = (HashMap<String, Object>) tmap
					.get("baselinekey");
			baseline_httpplayurllist = settingHttpSwitchButton(baselineMap);// 将得到的url的list放到arraylist中
			// An address counts as usable only if the list is non-null and non-empty and its first
			// entry is not the empty string.
			if (baseline_httpplayurllist!=null && baseline_httpplayurllist.size()>0 && !baseline_httpplayurllist
					.get(0).equals("")) {
				isHttpSwitchBtnOk = true;
			} else {
				// With no baseline map at all, nothing is reported and the looper is simply quit
				// further down.
				if (baselineMap != null) {
					// The map's "error" value becomes the detail of the error report.
					String httpplayurlerror = (String) baselineMap.get("error");
					if (downloadObject.isUgc) {
						BackDownloadService.DoneToService(downloadObject.name,
								null, "ugc", "0", "error", httpplayurlerror,
								"0");
					} else {
						BackDownloadService.DoneToService(downloadObject.name,
								null, "bplv", "0", "error", httpplayurlerror,
								"0");
					}
					// Failure is marked as in DownPlayAddressIqyThread. This object and the child
					// in its group with the same vidioid go to -1, while the folder parent matched
					// by name goes to 0. For items outside a folder, every doing entry with this
					// name goes to -1.
					downloadObject.state = -1;
					if (downloadObject.hasFolder && downloadObject.name != null) {
						if (!downloadObject.isUgc) {
							Iterator<DownloadObject> doing_it = BackDownloadService
									.getInstance()
									.getDownloadObjectListForDoing().iterator();
							while (doing_it.hasNext()) {
								DownloadObject doing_downloadObject = doing_it
										.next();
								if (downloadObject.name
										.equals(doing_downloadObject.name)) {
									doing_downloadObject.state = 0;
								}
							}
							Iterator<ArrayList<DownloadObject>> doing_it_sec = BackDownloadService
									.getInstance()
									.getDownloadObjectSecListForDoing()
									.iterator();
							while (doing_it_sec.hasNext()) {
								ArrayList<DownloadObject> doing_downloadObjectSec = doing_it_sec
										.next();
								if (downloadObject.name
										.equals(doing_downloadObjectSec.get(0).name)) {
									Iterator<DownloadObject> iterator = doing_downloadObjectSec
											.iterator();
									while (iterator.hasNext()) {
										DownloadObject doing_down = iterator
												.next();
										if (downloadObject.vidioid != null
												&& downloadObject.vidioid
														.equals(doing_down.vidioid)) {
											doing_down.state = -1;
										}
									}
								}
							}
						} else {
							// UGC parents are matched by name, but their child group is found by
							// channleName.
							Iterator<DownloadObject> doing_it = BackDownloadService
									.getInstance()
									.getDownloadObjectListForDoing().iterator();
							while (doing_it.hasNext()) {
								DownloadObject doing_downloadObject = doing_it
										.next();
								if (downloadObject.name
										.equals(doing_downloadObject.name)) {
									doing_downloadObject.state = 0;
								}
							}
							Iterator<ArrayList<DownloadObject>> doing_it_sec = BackDownloadService
									.getInstance()
									.getDownloadObjectSecListForDoing()
									.iterator();
							while (doing_it_sec.hasNext()) {
								ArrayList<DownloadObject> doing_downloadObjectSec = doing_it_sec
										.next();
								if (downloadObject.channleName
										.equals(doing_downloadObjectSec.get(0).channleName)) {
									Iterator<DownloadObject> iterator = doing_downloadObjectSec
											.iterator();
									while (iterator.hasNext()) {
										DownloadObject doing_down = iterator
												.next();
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
					if (!downloadObject.hasFolder && downloadObject.name != null) {
						Iterator<DownloadObject> doing_it = BackDownloadService
								.getInstance()
								.getDownloadObjectListForDoing().iterator();
						while (doing_it.hasNext()) {
							DownloadObject doing_downloadObject = doing_it
									.next();
							if (downloadObject.name
									.equals(doing_downloadObject.name)) {
								doing_downloadObject.state = -1;
							}
						}
					}
				}
			}
			if (isHttpSwitchBtnOk) {
				// Only the first URL in the list is used.
				String address = baseline_httpplayurllist.get(0);
				Log.d("ppsinfo", "服务器获取下载地址:" + address);
				// The qyurl=1 marker routes the address to the native lookup instead of storing it
				// directly.
				if (address!=null && address.contains("qyurl=1")) {
					Log.i("ppsinfo", "注意：下载地址是IQY的地址");
					// run() is called directly, not on a new thread, so it blocks this looper
					// thread through its length retries; the looper is quit only after it returns.
					new DownPlayAddressIqyThread(this.downloadObject, address,this.thread)
							.run();
				} else {
					Log.i("ppsinfo", "注意：下载地址是PPS的地址");
					// A plain address is stored as it is, and fid is derived from it.
					downloadObject.playeradd = address;
					downloadObject.fid = BaselineDownloadHelper
							.getFidFromUrl(downloadObject.playeradd);
					// Stays -1 when should_ask is false, so only playeradd and fid change and no
					// config task starts.
					long allsize = -1;
					if (downloadObject.should_ask) {
						while (true) {
                            // Each attempt first checks the owning thread's interrupt flag. With a
                            // null thread, only a length other than -1 or an interrupted sleep
                            // ends the loop, which retries every 500 ms.
                            if(thread!=null){
                                if(thread.isInterrupted()){
                                    Log.i("ppsinfo", "pps退出线程:"+thread.getId());
                                    break;
                                }
                            }else{
                                Log.i("ppsinfo", "pps退出线程:"+"thread==null");
                            }
                            
                            HttpUtils httpUtils = HttpUtils
									.getInstance();
							allsize = httpUtils
									.getContentLength(downloadObject);
							if (allsize == -1) {
                                if(thread!=null)
                                    Log.i("ppsinfo", "pps-allsize == -1:"+thread.getId());
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
									// Restores the interrupt flag that the exception cleared;
									// allsize stays -1, so the size updates below are skipped.
									Thread.currentThread().interrupt();
									break;
								}
								continue;
							}else{
                                break;
                            }
                            
						}
                        BackDownloadService backDownloadService= BackDownloadService.getInstance();
                        if(backDownloadService==null){
                            // The quit at the end of this branch is skipped by the return, so the
                            // looper is quit here instead.
                            getLooper().quit();
                            return;
                        }
						if (allsize != -1) {
							downloadObject.allsize = allsize;
							// Rebuilds a folder parent's size from its children. The parent is
							// found by name, or by channleName for UGC, and its child group by the
							// group's first element; the parent total is then reset to 0 and
							// summed. Example: children of 200 and 300 give 500.
							if (downloadObject.hasFolder) {
								Iterator<DownloadObject> doing_it = BackDownloadService
										.getInstance()
										.getDownloadObjectListForDoing()
										.iterator();
								while (doing_it.hasNext()) {
									DownloadObject doing_downloadObject = doing_it
											.next();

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
													doing_downloadObject.allsize = 0;
													Iterator<DownloadObject> iterator = doing_downloadObjectSec
															.iterator();
													while (iterator.hasNext()) {
														// This local names each child in the group, not the
														// field.
														DownloadObject downloadObject = iterator
																.next();
														doing_downloadObject.allsize += downloadObject.allsize;
													}
													break;
												}
											}
											// Only the first matching parent is updated.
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
					// The config task runs only with an address and a known length; should_ask is
					// cleared first so that later passes skip the length query.
					if (downloadObject.playeradd != null && allsize != -1) {
						downloadObject.should_ask = false;
						// 在执行任务的地方添加一条数据
						ChangeFileAsyncTask changeFileAsyncTask = new ChangeFileAsyncTask(
								downloadObject);
						changeFileAsyncTask.execute();
					}
				}
				//获取数据完成 当前数据任务结束
				getLooper().quit();
			}else{
				getLooper().quit();
			}
		} else if (msg.what == 101) {
			// 获取数据失败
			Log.d("listlogic", "获取下载页面baseline失败");
			//获取数据完成 当前数据任务结束
			getLooper().quit();
		}
	}

	/**
	 * Returns the URL list stored under key "3", or null for a null map or a missing key; the
	 * result depends only on that key.
	 */
	public ArrayList<String> settingHttpSwitchButton(
			HashMap<String, Object> httpplayurl_map) {
		if (httpplayurl_map == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> httpSwitchListData = new ArrayList<HashMap<String, Object>>();
		Iterator<Map.Entry<String, Object>> it = httpplayurl_map.entrySet()
				.iterator();
		while (it.hasNext()) {
			HashMap<String, Object> tempmap = new HashMap<String, Object>();
			Map.Entry<String, Object> one_httpSwitchListData = it.next();
			String play_type = one_httpSwitchListData.getKey();
			tempmap.put("play_type", play_type);// 将播放类型放入到map中
			tempmap.put("urls", one_httpSwitchListData.getValue());// 将该类型的url放入到tempmap中
			if (play_type == null) {
				continue;
			}
			if (play_type.equals("3") || play_type.equals("0")
					|| play_type.equals("2") || play_type.equals("1")
					|| play_type.equals("p2p")) {
				httpSwitchListData.add(tempmap);
			}
		}
		ArrayList<String> baseline_httpplayurllist = (ArrayList<String>) httpplayurl_map
				.get("3");
		return baseline_httpplayurllist;
	}
}
