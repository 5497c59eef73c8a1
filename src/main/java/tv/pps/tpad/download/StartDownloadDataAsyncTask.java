/*
 * Takes a batch of DownloadObject entries and trims and deduplicates them on the thread that
 * builds the task. On a background thread it then files each entry into the download service's
 * in-progress lists and writes a properties config for it under the download directory. The
 * constructor sets isBP from a player preference and drops entries whose key already appears in
 * any of the service's doing or done lists. doInBackground records the first queued entry in
 * firstObject, and onPostExecute uses it to start a download when the service has none running.
 * The service's lists are shared state that this task changes.
 */
package tv.pps.tpad.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SharedPreferencesHelper;

/**
 * 把开启服务从主线程剥离,使用异步执行
 */
public class StartDownloadDataAsyncTask extends AsyncTask<Void, Void, Void> {
	/** 任务类型 */
	private boolean isBP = false;
	/** 信息对象到list集合 **/
	private ArrayList<DownloadObject> infoList;
	/** 第一个下载对象 **/
	private DownloadObject firstObject = null;
	/** 下载服务 **/
	private BackDownloadService service;

	/**
	 * isBP is the inverse of the bMobile_canplay_highline preference and stays false when there is
	 * no preference helper. It chooses the dedupe key (vidioid when true, fid when false) and
	 * feeds the flags set below. If the service or data_info is null, infoList stays empty and
	 * doInBackground writes nothing.
	 */
	public StartDownloadDataAsyncTask(ArrayList<DownloadObject> data_info) {
		infoList = new ArrayList<DownloadObject>();
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
		if (spHelper != null) {
			isBP = spHelper.getPlayerBooleanValue(SharedPreferencesHelper.bMobile_canplay_highline) ? false : true;
		}
		service = BackDownloadService.getInstance();
		if (service == null || data_info == null) {
			return;
		}
		for (DownloadObject object : data_info) {
			// In effect should_ask becomes true when isBP is set, playeradd is null or the entry
			// is UGC; this loop never sets it back to false.
			if (isBP || (!isBP && object.playeradd == null) || object.playeradd == null || object.isUgc) {
				object.should_ask = true;
			}
			if ((isBP && !object.should_ask) || (!isBP && object.playeradd == null && !object.should_ask) || (object.playeradd == null && !object.should_ask)) {
				object.allsize = object.bp_allsize;
			}
			if (object.vidioid != null) {
				// Keeps only the text after the first '=', e.g. "id=123" becomes "123"; ids with
				// no '=' are left as they are.
				int index = object.vidioid.indexOf("=");
				if (index >= 0) {
					object.vidioid = object.vidioid.substring(index + 1);
				}
			}
			// An entry with no usable fid borrows the already trimmed vidioid, so it can still be
			// keyed and named in non-BP mode.
			if ((object.fid == null && object.vidioid != null) || ("".equals(object.fid) && object.vidioid != null)) {
				object.fid = object.vidioid;
			}
			infoList.add(object);
		}
		// Entries that share a key collapse to the last one seen, and entries with an empty key
		// are dropped.
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (DownloadObject object : infoList) {
			if (object != null) {
				if (isBP) {
					if (!TextUtils.isEmpty(object.vidioid)) {
						map.put(object.vidioid, object);
					}
				} else {
					if (!TextUtils.isEmpty(object.fid)) {
						map.put(object.fid, object);
					}
				}

			}
		}
		Log.d("ppsinfo", "map大小:" + map.size());
		// The rebuilt list follows HashMap iteration order rather than input order, and that order
		// also decides which entry becomes firstObject.
		infoList = new ArrayList<DownloadObject>();
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> me = (Map.Entry<String, Object>) it.next();
			DownloadObject object = (DownloadObject) me.getValue();
			// Skips entries the service already tracks as doing or done, matched on the same key
			// the map used.
			if (!isContain(object, isBP)) {
				infoList.add((DownloadObject) me.getValue());
			}
		}
		Log.d("ppsinfo", "list大小:" + infoList.size());
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		Log.d("ppsinfo", "start创建下载任务配置文件");
		if (infoList != null) {
			int j = infoList.size();
			boolean isFirst = true;
			ArrayList<DownloadObject> secObject = null;
			Log.d("Ppsinfo", "创建配置文件个数:" + infoList.size());
			for (int i = 0; i < j; i++) {
				DownloadObject data = infoList.get(i);
				data.dir = BackDownloadService.getDownloadAddress();
				// isBaseline is settled in three steps: start from isBP (or true for a non-BP,
				// non-UGC entry without playeradd), clear it unless source_type is "pfv", then
				// force it true for any non-UGC entry with no playeradd. Example: isBP true,
				// source_type "mp4", playeradd set gives true, then false, and it stays false.
				if (!isBP && data.playeradd == null && !data.isUgc) {
					data.isBaseline = true;
				} else {
					data.isBaseline = isBP;
				}
				if (!"pfv".equals(data.source_type)) {
					data.isBaseline = false;
				}
				if (data.playeradd == null && !data.isUgc) {
					data.isBaseline = true;
				}
				// Baseline non-UGC entries lose playeradd and get a non-null vidioid, which the
				// config step uses as the folder and file name.
				if (data.isBaseline && !data.isUgc) {
					if (data.vidioid == null) {
						data.vidioid = "";
					}
					data.playeradd = null;
				}
				// 记住第一个下载对象
				if (isFirst) {
					isFirst = false;
					firstObject = data;
				}
				// 判断下载对象是否有文件夹
				if (!data.hasFolder) {
					Log.d("ppsinfo", "没有文件夹,下载队列大小:" + service.getDownloadObjectListForDoing().size());
					// Entries without a folder go to the front of the doing list, so a batch ends
					// up there in reverse of infoList order.
					service.getDownloadObjectListForDoing().add(0, data);
				} else {
					/** 判断是否有此文件夹要处理文件夹的集合 */
					boolean find = false;
					/** 要处理的文件夹的集合 */
					ArrayList<ArrayList<DownloadObject>> mulObject = service.getDownloadObjectSecListForDoing();
					String name = "";
					if (data.isUgc) {
						Log.d("ppsinfo", "有文件夹,UGC文件");
						for (ArrayList<DownloadObject> list : mulObject) {
							// Groups are matched on their first element, so list.get(0) expects
							// every group in the service's sec list to hold at least one entry;
							// UGC groups match on channleName.
							if (list.get(0).channleName != null && list.get(0).channleName.equals(data.channleName)) {
								Log.d("ppsinfo", "匹配UGC文件夹名字:" + data.channleName);
								secObject = list;
								find = true;
								list.add(data);
								name = data.channleName;
								ArrayList<DownloadObject> objects = service.getDownloadObjectListForDoing();
								// Updates the folder's summary entry in the doing list: count
								// becomes the group size, and allsize grows by this entry's size.
								for (DownloadObject object : objects) {
									if (object.channleName != null && object.channleName.equals(name)) {
										object.count = "共" + String.valueOf(list.size()) + "集";
										object.allsize += data.allsize;
									}
								}
								break;
							}
						}

					} else {
						Log.d("ppsinfo", "有文件夹,非UGC文件");
						for (ArrayList<DownloadObject> list : mulObject) {
							// Non-UGC groups match on name, which needs data.name and the first
							// element's name to be non-null, as equals is called on them directly.
							if (list.get(0).name.equals(data.name)) {
								Log.d("ppsinfo", "匹配非UGC文件夹名字:" + data.name);
								secObject = list; // 将下载文件夹内的文件集合赋值于新对象
								find = true;// 匹配成功
								list.add(data);// 添加至该集合内
								name = data.name;
								ArrayList<DownloadObject> objects = service.getDownloadObjectListForDoing();
								for (DownloadObject object : objects) {
									if (object.name.equals(name)) {
										object.count = "共" + String.valueOf(list.size()) + "集";
										object.allsize += data.allsize;
									}
								}
								break;
							}
						}
					}
					// 当前没有文件夹，自己单独创建文件夹
					if (!find) {
						// With no matching group, a new one-entry group is added, along with a
						// summary DownloadObject appended to the end of the doing list. That
						// summary stands for the folder (hasFolder true, count "共1集") and copies
						// its display fields from data.
						Log.d("ppsinfo", "当前没有文件夹，自己单独创建文件夹");
						ArrayList<DownloadObject> newFolder = new ArrayList<DownloadObject>();
						newFolder.add(data);
						mulObject.add(newFolder);
						DownloadObject object = new DownloadObject();
						object.allsize = data.allsize;
						object.count = "共1集";
						object.dir = BackDownloadService.getDownloadAddress();
						object.name = data.name;
						object.channleName = data.channleName;
						object.isUgc = data.isUgc;
						object.downsize = data.downsize;
						object.imgadd = data.imgadd;
						object.state = 0;
						object.hasFolder = true;
						object.detailid = data.detailid;
						service.getDownloadObjectListForDoing().add(object);
					}
				}
			}
			/** *待处理文件夹排序 */
			if (secObject != null) {
				// Only secObject, the group matched most recently in the loop, is sorted with
				// CountComparator; groups created in this call are not sorted here.
				BackDownloadService.CountComparator comparator = new BackDownloadService.CountComparator();
				Collections.sort(secObject, comparator);
			}
		}

		if (infoList != null) {
			Log.d("ppsinfo", "开始创建每个下载对象的配置文件");
			int j = infoList.size();
			// A new Properties object is made for every item, so keys that are written only under a
			// condition are left out when the condition fails. Values passed to
			// put must be non-null.
			Properties properties;

			FileOutputStream fos;
			for (int i = 0; i < j; i++) {
				DownloadObject data = infoList.get(i);
				properties = new Properties();
				properties.put("name", data.name);
				if (data.count != null) {
					properties.put("count", data.count);
				}
				properties.put("imgadd", data.imgadd);
				String time = BackDownloadService.getTodayTime();
				properties.put("create_time", time);
				data.create_time = time;
				if (!data.isBaseline && !data.isUgc) {
					properties.put("playeradd", data.playeradd);
					properties.put("fid", data.fid);
				}
				if (data.source_type != null) {
					properties.put("source_type", data.source_type);
				}
				// Booleans and numbers are stored as strings because Properties.store writes text;
				// folder is written as 1 or 0, while bp and isugc use true or false.
				String should_allsize = String.valueOf(data.should_ask);
				properties.put("should_allsize", should_allsize);
				if (data.malv != null) {
					properties.put("malv", data.malv);
				}
				String allsize = String.valueOf(data.allsize);
				properties.put("allsize", allsize);
				String isugc = Boolean.toString(data.isUgc);
				properties.put("isugc", isugc);
				if (data.channleName != null) {
					properties.put("channlename", data.channleName);
				}
				String folder = String.valueOf(data.hasFolder ? 1 : 0);
				properties.put("folder", folder);
				String bp = String.valueOf(data.isBaseline);
				properties.put("bp", bp);
				properties.put("dir", data.dir);
				properties.put("detail_id", data.detailid);
				String play = Integer.toString(data.play_time);
				properties.put("play_time", play);
				play = Integer.toString(data.total_time);
				properties.put("tatal_time", play);
				// The class fields are set to empty strings on the object itself, which keeps the
				// put calls below non-null and the entry in memory matching the file.
				if (data.classid == null) {
					data.classid = "";
				}
				properties.put("class_id", data.classid);

				if (data.classname == null) {
					data.classname = "";
				}
				properties.put("class_name", data.classname);

				if (data.subclassid == null) {
					data.subclassid = "";
				}
				properties.put("subclass_id", data.subclassid);

				if (data.subclassname == null) {
					data.subclassname = "";
				}
				properties.put("subclass_name", data.subclassname);

				String path = data.dir;
				// 判断是否是文件夹里边的文件
				if (data.isBaseline || data.isUgc) {// 不是文件夹里的文件
					String vidioid = data.vidioid;
					// Rejects ids containing '/' or '\' and the id "..", so each config lands one
					// level below dir. A null id is rejected too.
					if (vidioid == null || !isSingleName(vidioid)) {
						Log.d("ppsinfo", "error创建下载任务配置文件:" + vidioid);
						continue;
					}
					properties.put("vidioid", vidioid);
					path += "/" + vidioid + "/";
					File file = new File(path);
					if (!file.exists()) {
						// mkdir creates only the last level, so dir itself must already exist; its
						// result is not checked, and a failure shows up as FileNotFoundException
						// when the stream opens.
						file.mkdir();// 如果目录不存在,创建目录
					}
					path += vidioid + ".cfg";
				} else {// 是文件夹里的文件
					if (!isSingleName(data.fid)) {
						Log.d("ppsinfo", "error创建下载任务配置文件:" + data.fid);
						continue;
					}
					path += "/" + data.fid + "/";
					File file = new File(path);
					if (!file.exists()) {
						file.mkdir();// 如果目录不存在,创建目录
					}
					path += data.fid + ".cfg";
				}
				fos = null;
				try {
					Log.d("ppsinfo", "创建配置路径:" + path);
					// Each item gets its own stream; any failure is logged and the loop moves on,
					// and the finally block closes the stream whether store succeeded or not.
					fos = new FileOutputStream(path);
					/** 创建配置文件 */
					properties.store(fos, "");
				} catch (FileNotFoundException e) {
					Log.d("ppsinfo", "error创建下载任务配置文件:" + e.getMessage());
				} catch (IOException e) {
					Log.d("ppsinfo", "error创建下载任务配置文件:" + e.getMessage());
				} catch (Exception e) {
					Log.d("ppsinfo", "error创建下载任务配置文件:" + e.getMessage());
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							Log.d("ppsinfo", "error创建下载任务配置文件:" + e.getMessage());
						}
					}
				}
			}
		}
		Log.d("ppsinfo", "end创建下载任务配置文件");
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (service == null) {
			return;
		}
		if (service.getDownloadObject() == null && firstObject != null) {
			if (PPStvApp.getInstance().getNetworkType() == 1) {
				firstObject.state = 1;
				service.startDownload(firstObject);
			}
		}
		service.setDownloadDataState(1);
	}

	/**
	 * Accepts a single path segment: "abc" passes, while "a/b", "a\b" and ".." fail. A null name
	 * returns true, so a caller that needs a non-null value has to check that first, as the
	 * vidioid branch does.
	 */
	private static boolean isSingleName(String name) {
		if (name == null) {
			return true;
		}
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !"..".equals(name);
	}

	/**
	 * Searches the service's lists in order (doing list, doing groups, done list, then done
	 * groups) and reports the first match. Each list is checked with the list overload, so the key
	 * and the kind of entry compared depend on bp.
	 */
	private boolean isContain(DownloadObject object, boolean bp) {
		boolean isContain = false;
		if (service != null) {
			ArrayList<DownloadObject> doingList = service.getDownloadObjectListForDoing();
			ArrayList<ArrayList<DownloadObject>> mulDoingList = service.getDownloadObjectSecListForDoing();
			ArrayList<DownloadObject> doneList = service.getDownloadObjectListForHasDone();
			ArrayList<ArrayList<DownloadObject>> mulDoneList = service.getDownloadObjectSecListForHasDone();
			if (doingList != null && doingList.size() > 0 && isContain(doingList, object, bp)) {
				isContain = true;
			} else {
				if (mulDoingList != null && mulDoingList.size() > 0) {
					for (ArrayList<DownloadObject> list : mulDoingList) {
						if (isContain(list, object, bp)) {
							return true;
						}
					}
				}

				if (doingList != null && doneList.size() > 0 && isContain(doneList, object, bp)) {
					isContain = true;
				}

				else if (doingList != null && mulDoneList.size() > 0) {
					for (ArrayList<DownloadObject> list : mulDoneList) {
						if (isContain(list, object, bp)) {
							isContain = true;
							break;
						}
					}
				}
			}
		}
		return isContain;
	}

	/**
	 * In bp mode an entry matches when it is baseline or UGC and has the same vidioid. Otherwise
	 * it must be neither baseline nor UGC and have the same fid. A null or empty list, or a null
	 * key on object, gives false.
	 */
	private boolean isContain(ArrayList<DownloadObject> objects, DownloadObject object, boolean bp) {
		boolean isContain = true;
		if (objects == null || objects.size() == 0) {
			return false;
		}

		for (DownloadObject ob : objects) {
			if (ob != null) {
				if (bp) {
					if ((ob.isBaseline || ob.isUgc) && object.vidioid != null && object.vidioid.equals(ob.vidioid)) {
						return isContain;
					}
				} else {
					if (!ob.isBaseline && !ob.isUgc && object.fid != null && object.fid.equals(ob.fid)) {
						return isContain;
					}

				}
			}
		}
		return false;
	}
}
