/*
 * Rebuilds the download service's lists of finished and in-progress downloads by scanning the
 * .pps/download folder on each usable storage path. Each subfolder's config properties file is
 * read into a DownloadObject, and subfolders that have no usable config are queued for removal.
 * The constructor takes the four lists from the BackDownloadService singleton, and doInBackground
 * clears and refills them in place. Single videos go into the flat lists, series episodes are
 * grouped in the nested lists, and each group gets a parent entry in its flat list that carries
 * summed sizes and a combined state. After the scan, onPostExecute updates the service state and
 * starts a second task that deletes the queued folders.
 */
package tv.pps.tpad.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import tv.pps.tpad.util.StringUtils;

public class CreateDownloadDatabaseTask extends AsyncTask<Void, Void, Void>{

	public static final String ALLDOWNLOAD = "alldownload";
	/**
	 * Static, so rebuilds of the shared service lists run one at a time in doInBackground across
	 * all instances of this task.
	 */
	private static Object lock = new Object();
	/**
	 * onPostExecute resets this to false; it is volatile so other threads see that write without
	 * taking a lock.
	 */
	public static volatile boolean isDoing = false;
	
	/**
	 * All four lists stay null when no service instance exists, and doInBackground then returns
	 * early.
	 */
	private ArrayList<DownloadObject> listForHasDone; // 存放已下载完成的总列表
	private ArrayList<ArrayList<DownloadObject>> secListForDoing; // 存放正在下载的节目列表
	private ArrayList<DownloadObject> listForDoing; // 存放正在下载的总列表
	private ArrayList<ArrayList<DownloadObject>> secListForHasDone; // 存放已经下载完成的节目列表

	private BackDownloadService service;
	/**
	 * Holds subfolder paths collected during the scan. deleteFileTask reads it only after
	 * onPostExecute starts it, so it never runs while this task's scan is still filling the list.
	 */
	private ArrayList<String> shouldDelete = new ArrayList<String>();
	public CreateDownloadDatabaseTask() {
		// On runtimes that honor this property, Collections.sort uses the older merge sort, which
		// does not throw IllegalArgumentException for a comparator that breaks its contract.
		System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
		// When getInstance returns null, the list fields are left unset.
		service = BackDownloadService.getInstance();
		if (service != null) {
			listForHasDone = service.getDownloadObjectListForHasDone();
			secListForDoing = service.getDownloadObjectSecListForDoing();
			listForDoing = service.getDownloadObjectListForDoing();
			secListForHasDone = service.getDownloadObjectSecListForHasDone();
		}
	}
	
	/**
	 * Returns one '<mount>/.pps/download' path for each entry of MountTask.getUsePathList(),
	 * creating folders that are missing; for example, mount /mnt/sdcard yields
	 * /mnt/sdcard/.pps/download. The result of mkdirs is not checked. A folder that still does not
	 * exist gives null from listFiles in doInBackground and is skipped there.
	 */
	private ArrayList<String> getAllDownloadDir() {
		ArrayList<String> rets = new ArrayList<String>();
		for (String path : MountTask.getUsePathList()) {
			String down = path + "/.pps/download";
			File file = new File(down);
	    	if (!file.exists())
	    		file.mkdirs();
			rets.add(down);
		}
		return rets;
	}
	
	/**
	 * Returns the byte length of a file, or the recursive total of all files under a directory; a
	 * path that is neither gives 0. For example, a folder holding a 100-byte file and a subfolder
	 * with a 50-byte file returns 150.
	 */
	public static Long getSize(String strName) {
		Long TotalSize = 0L; //记录大小    
		File f = new File(strName);
		if(f.isFile())
		{
			TotalSize = f.length();
		}else if (f.isDirectory())//判断是否为一个标准目录     
		{   
			File[] contents = f.listFiles();       
			for(int i = 0; i < contents.length; i++)//读出目录中的所有文件     
			{
				if(contents[i].isFile())
				{
					TotalSize += contents[i].length();
				}else if(contents[i].isDirectory())//如果目录中又有目录      
				{       
					TotalSize += getSize(contents[i].getPath());//递归调用继续统计       
				}   
			}   
		}   
		return TotalSize; 
	}
	
	/**
	 * Runs on a worker thread. It clears the service lists, lists each download folder from at
	 * most one valid config, then adds series parents, sorts the groups and totals the downloaded
	 * sizes.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		synchronized (lock) {
			// Each list is cleared before the next one is null-checked, so an early return can
			// leave the earlier lists already emptied.
			if (listForHasDone == null)
				return null;
			listForHasDone.clear(); // 清空已完成列表
			if (listForDoing == null)
				return null;
			listForDoing.clear(); // 清空正在下载列表，为了不重复
			if (secListForDoing == null)
				return null;
			secListForDoing.clear();
			if (secListForHasDone == null) {
				return null;
			}
			secListForHasDone.clear();
			ArrayList<String> rets = getAllDownloadDir();
			if (rets.size() > 0) {
				for (String str : rets) {
					File path = new File(str);
					File[] subFileforRom = path.listFiles();
					// Download roots that are empty or cannot be listed are skipped.
					if (subFileforRom != null && subFileforRom.length != 0) {
						for (File subFil : subFileforRom) {
							// Each subfolder of a download root is one download; loose files in
							// the root are ignored.
							if (subFil.isDirectory()) {
					File[] subFile = subFil.listFiles(); // 获取目录列表
					if (subFile != null) {
						
						// Stays true only when no file path in the subfolder contains .cfg or
						// .CFG; such a folder is queued for deletion after the loop.
						boolean shouldDel = true;
						for (int i = 0; i < subFile.length; i++) {
							String absolutePath = subFile[i].getAbsolutePath();
							// The match is on the whole absolute path, so a subfolder whose own
							// name contains .cfg makes every file in it count as a config.
							if (absolutePath.contains(".cfg") || absolutePath.contains(".CFG")) {
								shouldDel = false;
								FileInputStream in = null;
								Properties pro = new Properties();
								// If loading fails, this file is skipped and the directory is
								// kept. With name, playeradd and count all null, the directory
								// is queued for deletion.
								try {
									in = new FileInputStream(absolutePath);
									pro.load(in);
									in.close();
								} catch(FileNotFoundException e1){
									if (in!=null){
										try {
											in.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									e1.printStackTrace();
									continue;
								}
								catch (Exception e) {
									if (in!=null){
										try {
											in.close();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
									}
									e.printStackTrace();
									continue;
								}
								DownloadObject object = new DownloadObject();
								object.create_time = pro.getProperty("create_time");
								if (object.create_time == null) {
									// A config without create_time gets a fixed default date
									// string.
									object.create_time = "2012年1月1日";
								}
								object.detailid = pro.getProperty("detail_id");
								object.name = pro.getProperty("name");
								object.count = pro.getProperty("count");
								object.imgadd = pro.getProperty("imgadd");
								object.playeradd = pro.getProperty("playeradd");
								object.malv = pro.getProperty("malv");
								object.vidioid = pro.getProperty("vidioid");
								// parseBoolean gives false for a missing key or for any text other
								// than "true" in any letter case.
								boolean should_ask = Boolean.parseBoolean(pro.getProperty("should_allsize"));
								object.should_ask = should_ask;
									// 配置缺少基本信息的目录加入待删除列表
									if(object.name==null&&object.playeradd==null&&object.count==null)
										shouldDelete.add(subFil.getPath());
									else{
								String isUgc = pro.getProperty("isugc");
								// isugc must be exactly "true" in lower case, whereas bp below is
								// parsed with parseBoolean, which ignores case.
								if (isUgc != null && "true".equals(isUgc)) {
									object.isUgc = true;
								} else {
									object.isUgc = false;
								}
								object.channleName = pro.getProperty("channlename");
								object.source_type = pro.getProperty("source_type");
								String isBaselineStr = pro.getProperty("bp");
								if (isBaselineStr == null) {
									object.isBaseline = false;
								} else {
									object.isBaseline = Boolean.parseBoolean(isBaselineStr);
								}
								// Everything from here to the break runs only when allsize is
								// present. A missing allsize leaves the object unlisted, and a
								// non-numeric one jumps to the next file in this folder. In both
								// cases the folder is not queued for deletion, because shouldDel
								// is already false.
								String pair = pro.getProperty("allsize");
								if (pair != null) {
									try {
										object.allsize = Integer.parseInt(pair);
									} catch (NumberFormatException e) {
										continue;
									}
								// Any nonzero folder value, for example 1 or -1, marks the
								// download as one episode of a series; non-numeric text counts as
								// 0.
								int hasFolder = 0;
								String hasF = pro.getProperty("folder");
								if (hasF != null) {
									try {
										hasFolder = Integer.parseInt(hasF);
									} catch (NumberFormatException e) {
									}
								}
								if (hasFolder == 0)
									object.hasFolder = false;
								else
									object.hasFolder = true;
								object.fid = pro.getProperty("fid");
								object.dir = pro.getProperty("dir");								
								// 以实际所在目录为准
								String dir = path.getPath();
								if (dir != null && !dir.equalsIgnoreCase(object.dir)) {
									object.dir = dir;
								}
								// Missing class and subclass fields become empty strings instead
								// of null.
								object.classid = pro.getProperty("class_id");
								if (object.classid == null)
									object.classid = "";
								object.classname = pro.getProperty("class_name");
								if (object.classname == null)
									object.classname = "";
								object.subclassid = pro.getProperty("subclass_id");
								if (object.subclassid == null)
									object.subclassid = "";
								object.subclassname = pro.getProperty("subclass_name");
								if (object.subclassname == null)
									object.subclassname = "";
								String playtime = pro.getProperty("play_time");
								String downSize = pro.getProperty("downsize");
								// downsize is read only when StringUtils.isNumeric accepts it, and
								// a value too large for an int gives 0.
								if (downSize != null && StringUtils.isNumeric(downSize)) {
									try {
										object.downsize = Integer.parseInt(downSize);
									} catch (NumberFormatException e) {
										object.downsize = 0;
									}
								}
								if (playtime == null)
									object.play_time = 0;
								else {
									try {
										object.play_time = Integer.parseInt(playtime);
									} catch (NumberFormatException e) {
										object.play_time = 0;
									}
								}
								// The key is read as tatal_time; a missing or non-numeric value
								// gives 0.
								String totaltime = pro.getProperty("tatal_time");
								if (totaltime == null)
									object.total_time = 0;
								else {
									try {
										object.total_time = Integer.parseInt(totaltime);
									} catch (NumberFormatException e) {
										object.total_time = 0;
									}
								}
								// For baseline and UGC items, the downloaded size comes from the
								// file <dir>/<vidioid>/<vidioid>.mp4 and overrides the config
								// value. For example, dir /mnt/sdcard/.pps/download with vidioid
								// 42 checks /mnt/sdcard/.pps/download/42/42.mp4.
								if (object.isBaseline || object.isUgc) {
									File f = new File(object.dir + "/" + object.vidioid + "/" + object.vidioid
											+ ".mp4");
									if (f.exists()) {
										object.downsize = f.length();
									} else {
										object.downsize = 0;
									}
								}

								// The state is 2 when hasFinishDown reports the item complete and
								// 0 otherwise; the next block sets it to 1 for the service's
								// current download.
								if (service.hasFinishDown(object)) {
									object.state = 2;
								} else {
									object.state = 0;
								}
								// Matches the current download by vidioid for baseline or UGC
								// items and by fid for the others. The rebuilt object then
								// replaces the service's current one, so the service and the lists
								// share the same instance.
								if (service.getDownloadObject() != null
										&& ((object.isBaseline || object.isUgc) && object.vidioid != null && object.vidioid.equals(service
												.getDownloadObject().vidioid) || (!object.isBaseline && !object.isUgc && object.fid != null && object.fid
												.equals(service.getDownloadObject().fid)))) {
									object.state = 1;
									// 直接替换当前下载对象
									service.setDownloadObject(object);
								}
								// Episodes are grouped by name for non-UGC items and by
								// channleName for UGC items. Inside the matched group, a duplicate
								// is found by fid when both items are non-baseline, or by vidioid
								// when both are baseline; for UGC only vidioid is compared. A new
								// episode goes to the front of its group, and an unmatched series
								// starts a new group.
								if (object.hasFolder) {
									boolean flag = false;
									if (object.state == 2) {
										boolean haveAdd = false;
										if (!object.isUgc) {
											for (int i1 = 0; i1 < secListForHasDone.size(); i1++) {
												ArrayList<DownloadObject> list2 = secListForHasDone.get(i1);
												if (object.name.equals(list2.get(0).name)) {
													haveAdd = false;
													for (DownloadObject object4 : list2) {
														if ((!object.isBaseline && !object4.isBaseline) && object.fid != null
																&& object.fid.equals(object4.fid)) {
															haveAdd = true;
															break;
														} else if ((object.isBaseline && object4.isBaseline)
																&& object.vidioid != null
																&& object.vidioid.equals(object4.vidioid)) {
															haveAdd = true;
															break;
														}
													}
													if (!haveAdd)
														list2.add(0, object);
													// flag is set whenever a group matched, even when
													// the episode was a duplicate, so a duplicate never
													// opens a second group.
													flag = true;
													break;
												}
											}
										} else {
											for (int i1 = 0; i1 < secListForHasDone.size(); i1++) {
												ArrayList<DownloadObject> list2 = secListForHasDone.get(i1);
												if (object.channleName != null && object.channleName.equals(list2.get(0).channleName)) {
													haveAdd = false;
													for (DownloadObject object4 : list2) {
														if (object.vidioid != null
																&& object.vidioid.equals(object4.vidioid)) {
															haveAdd = true;
															break;
														}
													}
													if (!haveAdd)
														list2.add(0, object);
													flag = true;
													break;
												}
											}
										}
										if (!flag) {
											ArrayList<DownloadObject> newlist = new ArrayList<DownloadObject>();
											newlist.add(object);
											secListForHasDone.add(newlist);
										}
									}else { // 正在下载
										// Uses the same grouping rules as above, applied to the
										// in-progress groups.
										boolean haveAdd = false;
										if (!object.isUgc) {
											for (int i1 = 0; i1 < secListForDoing.size(); i1++) {
												ArrayList<DownloadObject> list2 = secListForDoing.get(i1);
												if (object.name.equals(list2.get(0).name)) {
													haveAdd = false;
													for (DownloadObject object4 : list2) {
														if ((!object.isBaseline && !object4.isBaseline) && object.fid != null
																&& object.fid.equals(object4.fid)) {
															haveAdd = true;
															break;
														} else if ((object.isBaseline && object4.isBaseline)
																&& object.vidioid != null
																&& object.vidioid.equals(object4.vidioid)) {
															haveAdd = true;
															break;
														}
													}
													if (!haveAdd)
														list2.add(0, object);
													flag = true;
													break;
												}
											}
										} else {
											for (int i1 = 0; i1 < secListForDoing.size(); i1++) {
												ArrayList<DownloadObject> list2 = secListForDoing.get(i1);
												if (object.channleName != null && object.channleName.equals(list2.get(0).channleName)) {
													haveAdd = false;
													for (DownloadObject object4 : list2) {
														if (object.vidioid != null
																&& object.vidioid.equals(object4.vidioid)) {
															haveAdd = true;
															break;
														}
													}
													if (!haveAdd)
														list2.add(0, object);
													flag = true;
													break;
												}
											}
										}
										if (!flag) {
											ArrayList<DownloadObject> newlist = new ArrayList<DownloadObject>();
											newlist.add(object);
											secListForDoing.add(newlist);
										}
									}
								} else if (object.state == 2) {
									boolean flag = false;
									for (DownloadObject object2 : listForHasDone) {
										if ((object.isBaseline || object.isUgc) ? object.vidioid.equals(object2.vidioid)
												: object.fid.equals(object2.fid)) {
											flag = true;
											break;
										}
									}
									if (!flag)
										if (object.isBaseline)
											listForHasDone.add(0, object);
										else
											listForHasDone.add(object);
									} else { // 正在下载
										// A duplicate must be the same kind of item: a fid match
										// between two plain items, or a vidioid match between two
										// baseline or two UGC items. Baseline items go to the
										// front.
										boolean flag = false;
										for (DownloadObject object2 : listForDoing) {
											if ((!object.isBaseline && !object.isUgc && object.fid.equals(object2.fid) && !object2.isBaseline)
													|| (object.isBaseline && object.vidioid.equals(object2.vidioid) && object2.isBaseline)
													|| (object.isUgc && object2.isUgc && object2.vidioid.equals(object.vidioid))) {
												flag = true;
												break;
											}
										}
										if (!flag)
											if (object.isBaseline)
												listForDoing.add(0, object);
											else
												listForDoing.add(object);
									}
								// 每个目录只处理一个有效的配置文件
								break;
								}
								}
									}
							}
							if (shouldDel) {
								shouldDelete.add(subFil.getPath());
							}
						}
					}
							}
						}
					}
				// Builds a parent for each in-progress group from its first episode. The parent's
				// count text is '共N集' with N the group size, and its allsize is the sum over the
				// group; for example, episodes of 100 and 250 give 350. The parent is added only
				// if no flat entry already has the same name.
				for (int i = 0; i < secListForDoing.size(); i++) { // 主从关系的转换，加一个父节目
					ArrayList<DownloadObject> list = secListForDoing.get(i);
					DownloadObject object = new DownloadObject();
					if (list.get(0).isUgc && list.get(0).channleName != null) {
						object.name = list.get(0).channleName;
						object.channleName = list.get(0).channleName;
					} else {
						object.name = list.get(0).name;
					}
					object.isUgc = list.get(0).isUgc;
					object.detailid = list.get(0).detailid;
					object.imgadd = list.get(0).imgadd;
					object.count = "共" + String.valueOf(list.size()) + "集";
					object.hasFolder = true;
					object.dir = list.get(0).dir;
					// The state starts at 2 and drops to 0 when an episode is 0, but an episode in
					// state 1 ends the scan with 1. For example, [2,0,2] gives 0, [0,1,2] gives 1
					// and [2,2] gives 2.
					int state = 2;
					for (int i1 = 0; i1 < list.size(); i1++) {
						object.allsize += list.get(i1).allsize;
					}
					for (int i1 = 0; i1 < list.size(); i1++) {
						if (list.get(i1).state == 0) {
							state = 0;
						} else if (list.get(i1).state == 1) {
							state = 1;
							break;
						}
					}
					object.state = state;
					boolean flag = false;
					for (DownloadObject tmp : listForDoing) {
						if (tmp.name.equals(object.name)) {
							flag = true;
							break;
						}
					}
					if (!flag)
						listForDoing.add(object);
					}
				// Finished groups get parents the same way, always with state 2.
				for (int i = 0; i < secListForHasDone.size(); i++) { // 主从关系的转换，加一个父节目
					ArrayList<DownloadObject> list = secListForHasDone.get(i);
					DownloadObject object = new DownloadObject();
					object.detailid = list.get(0).detailid;
					if (list.get(0).isUgc && list.get(0).channleName != null) {
						object.name = list.get(0).channleName;
						object.channleName = list.get(0).channleName;
					} else {
						object.name = list.get(0).name;
					}
					object.isUgc = list.get(0).isUgc;
					object.imgadd = list.get(0).imgadd;
					object.count = "共" + String.valueOf(list.size()) + "集";
					object.hasFolder = true;
					object.dir = list.get(0).dir;
					for (int i1 = 0; i1 < list.size(); i1++) {
						object.allsize += list.get(i1).allsize;
					}
					object.state = 2;
					boolean flag = false;
					for (DownloadObject tmp : listForHasDone) {
						if (tmp.name.equals(object.name)) {
							flag = true;
							break;
						}
					}
					if (!flag)
						listForHasDone.add(object);
					}
				BackDownloadService.CountComparator comparator = new BackDownloadService.CountComparator();	// 排序
					for (int i = 0; i < secListForDoing.size(); i++) {
						ArrayList<DownloadObject> list = secListForDoing.get(i);
						// An IllegalArgumentException from Collections.sort for a comparator that
						// breaks its contract is caught here, so that group keeps whatever order
						// the failed sort left and the rebuild goes on; the finished-group sort
						// below has no such catch.
						try{
							Collections.sort(list, comparator);
						}catch(IllegalArgumentException e1){
							
						}
					}
					for (int i = 0; i < secListForHasDone.size(); i++) {
						ArrayList<DownloadObject> list = secListForHasDone.get(i);
						Collections.sort(list, comparator);
					}
					// Each series parent's downsize grows by the downsize of every episode in its
					// group. Groups are matched by name for non-UGC parents and by channleName for
					// UGC parents, and only the first matching group is added.
					for(int i=0; i<listForDoing.size(); i++ ){ // 汇总剧集中各集的已下载大小
						DownloadObject object = listForDoing.get(i);
						if(object.hasFolder){
							for(int j=0; j<secListForDoing.size(); j++){
								ArrayList<DownloadObject> objects = secListForDoing.get(j);
								if(!object.isUgc &&object.name.equals(objects.get(0).name)){
								for(DownloadObject o : objects){
									object.downsize += o.downsize;
								}
								break;
						}else if(object.isUgc && object.channleName != null && object.channleName.equals(objects.get(0).channleName)){
							    		for(DownloadObject o : objects){
							    			object.downsize += o.downsize;
							    		}
							    		break;
								}
							}
						}
					}
					// Computes the same totals for the finished series parents.
					for(int i=0; i<listForHasDone.size(); i++ ){ // 汇总剧集中各集的已下载大小
						DownloadObject object = listForHasDone.get(i);
						if(object.hasFolder){
								for(int j=0; j<secListForHasDone.size(); j++){
									ArrayList<DownloadObject> objects = secListForHasDone.get(j);
									if(!object.isUgc && object.name.equals(objects.get(0).name)){
									for(DownloadObject o : objects){
										object.downsize += o.downsize;
									}
									break;
								}else if(object.isUgc && object.channleName != null && object.channleName.equals(objects.get(0).channleName)){
									      for(DownloadObject o: objects){
									    	  object.downsize += o.downsize;
									      }
									      break;
								      }
								}
						}
					}
				}
		}
			service = BackDownloadService.getInstance();
		return null;
	}

	/**
	 * Runs on the UI thread after the scan. When a service exists, it sets the service's download
	 * data state to 1 and starts deleting the queued folders; isDoing is cleared even when there
	 * is no service.
	 */
	@Override
	protected void onPostExecute(Void result) {
		service = BackDownloadService.getInstance();
		if (service != null) {
			service.setDownloadDataState(1);			
			deleteFileTask task = new deleteFileTask();
			task.execute();
		}
		isDoing = false;
	}
	
	/**
	 * Deletes the queued subfolders on its own worker thread. Paths that do not contain
	 * '/.pps/download' are left alone, and folders that no longer exist are skipped.
	 */
	private class deleteFileTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			for(String delete : shouldDelete ){
				File delete_file = new File(delete);
				if(delete_file.exists()){
					//限制下，防止误删除
					if(delete_file.getAbsolutePath().contains("/.pps/download")){
						// Removal runs in a separate process, which is waited for and then
						// destroyed. Its exit status is ignored.
						String[] cmd = new String[] { "rm", "-r", delete };
						Runtime runtime = Runtime.getRuntime();
						Process process = null;
						 try {
							process = runtime.exec(cmd);
							process.waitFor();
						} catch (IOException e) {	
							// If exec fails, the error is logged and the loop moves on to the next
							// folder.
							e.printStackTrace();
						} catch (InterruptedException e) {
							// Restores the interrupt flag and stops, leaving the remaining queued
							// folders in place.
							Thread.currentThread().interrupt();
							return null;
						} finally {
							if (process != null)
								process.destroy();
						}
					}
				}
			}
			return null;
		}
	}
}
