/*
 * Prepares download items for the shared BackDownloadService and writes a properties config file
 * for each. The constructor normalizes the given items, removes repeats by key (sourceUrl when
 * isHighline, otherwise playUrl), and drops items already held in the service's pending or
 * finished lists or groups. doInBackground sets each survivor's multi-source flag, inserts it into
 * the service's pending list or a folder group, and stores a .cfg file in a per-item directory
 * under the download dir. onPostExecute may start mFirstInfo and then sets the service state, so
 * it relies on doInBackground having filled that field.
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
import java.util.Map;
import java.util.Properties;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;

public class ConfigWriteTask extends AsyncTask<Void, Void, Void> {
    /**
     * Service singleton whose pending and finished collections are read for duplicate checks and
     * then changed in the background step; null makes the constructor and onPostExecute do
     * nothing.
     */
    private BackDownloadService mBackDownloadService;
    /**
     * Item that came first in mInfoList during doInBackground; because the list is rebuilt from a
     * HashMap, this is not necessarily the first item passed in.
     */
    private DownloadItem mFirstInfo = null;
    private ArrayList<DownloadItem> mInfoList = new ArrayList<DownloadItem>();
    /**
     * True when the mobileCanPlayHighlineKey setting is off; it picks which URL is the identity
     * key in both the map and containsMatch.
     */
    private boolean isHighline = false;
    
    public ConfigWriteTask(ArrayList<DownloadItem> list) {
    	SettingsPrefs settings = SettingsPrefs.getInstance();
    	if (settings != null) {
			isHighline = !settings.isOn(SettingsPrefs.mobileCanPlayHighlineKey);
		}
    	mBackDownloadService = BackDownloadService.getInstance();
        if (mBackDownloadService == null || list == null)
            return;
        for (DownloadItem info : list) {
        	// The test reduces to isHighline, a null categoryId, or an offline item, and any of
        	// these marks the item paused.
        	if (isHighline || !isHighline && info.categoryId == null || info.categoryId == null
        			|| info.isOffline) {
				info.isPaused = true;
        	}
        	if (isHighline && !info.isPaused || !isHighline && info.categoryId == null && !info.isPaused
        			|| info.categoryId == null && !info.isPaused) {
        		info.totalSize = info.createTime;
			}
        	
        	if(info.sourceUrl != null){
        		// Keeps only the text after the first "=", so "a=b=c" becomes "b=c"; a value with
        		// no "=" is left unchanged.
        		int pos = info.sourceUrl.indexOf("=");
        		if(pos >= 0){
        			info.sourceUrl = info.sourceUrl.substring(pos+1);
        		}
        	}
        	// A null or empty playUrl falls back to the trimmed sourceUrl, so single-source items
        	// still have a key for the map and a directory name.
        	if((info.playUrl == null && info.sourceUrl != null)
        			|| ("".equals(info.playUrl) && info.sourceUrl != null))
        	{
        		info.playUrl = info.sourceUrl;
        	}
            mInfoList.add(info);
        }
        
        // Keyed by the identity URL, so a later item with the same key replaces an earlier one,
        // and items with an empty key are dropped here.
        Map<String, DownloadItem> map = new HashMap<String, DownloadItem>();
        for (DownloadItem downloadItem : mInfoList) 
        {
        	if (downloadItem != null) {
            	if (isHighline) {
                	if (!TextUtils.isEmpty(downloadItem.sourceUrl)) {
    					map.put(downloadItem.sourceUrl, downloadItem);
    				}
            	} else {
					if (!TextUtils.isEmpty(downloadItem.playUrl)) {
						map.put(downloadItem.playUrl, downloadItem);
					}
            	}
			}
        }

        PpsLog.debug("ppsinfo", "map大小:" + map.size());
        // Rebuilt from map iteration, so the list follows HashMap order rather than input order.
        mInfoList = new ArrayList<DownloadItem>();

        for (Map.Entry<String, DownloadItem> entry : map.entrySet()) {
			// Items the service already tracks are skipped, so they get no second config file or
			// queue entry.
			if (!isDuplicate(entry.getValue(), isHighline)) {
				mInfoList.add(entry.getValue());
			}
		}
        PpsLog.debug("ppsinfo", "list大小:" + mInfoList.size());
    }
    
    protected Void doInBackground(Void... params) {
    	PpsLog.debug("ppsinfo", "start创建下载任务配置文件");
        int size = 0;
        boolean bFirst = true;
        ArrayList<DownloadItem> list = null;
        
        if (mInfoList != null) {
        	size = mInfoList.size();
        	PpsLog.debug("Ppsinfo", "创建配置文件个数:" + mInfoList.size());
			for (int i = 0; i < size; i++) {
				DownloadItem item = mInfoList.get(i);
				// Every item records the download dir in pageUrl; it later becomes the "dir"
				// property and the base for the config path.
				item.pageUrl = BackDownloadService.getDownloadDir();
				
                // Trace: not highline, null categoryId, not offline gives true; otherwise the flag
                // copies isHighline. A fileExt other than "pfv" then clears it, but the check
                // after that sets it again for any non-offline item with a null categoryId.
                if (!isHighline && item.categoryId == null && !item.isOffline) {
                    item.hasMultiSource = true;
                } else {
					item.hasMultiSource = isHighline;
				}

                if (!"pfv".equals(item.fileExt)) {
                    item.hasMultiSource = false;
                }
                if (item.categoryId == null && !item.isOffline) {
                    item.hasMultiSource = true;
                }
                // Multi-source items are keyed by sourceUrl, so it must not be null (it names the
                // directory below); categoryId is cleared, which also keeps "playeradd" out of the
                // file.
                if (item.hasMultiSource && !item.isOffline) {
                    if (item.sourceUrl == null)
                        item.sourceUrl = "";
                    item.categoryId = null;
                }
                
				if (bFirst) {
					mFirstInfo = item;
					bFirst = false;
				}
                
				if (!item.isFolder) {
					PpsLog.debug("ppsinfo", "没有文件夹,下载队列大小:"
							+ mBackDownloadService.getPendingItems().size());
					// Each plain item goes to index 0, so the last item processed ends up at the
					// front of the pending list.
					mBackDownloadService.getPendingItems().add(0, item);
				} else {
                    ArrayList<ArrayList<DownloadItem>> mGroups = mBackDownloadService.getPendingGroups();

                    boolean find = false;
                    if (item.isOffline) {
                        PpsLog.debug("ppsinfo", "有文件夹,UGC文件");
                        for (ArrayList<DownloadItem> group : mGroups) {
                            // Offline (UGC) folders are matched on the displayName of the group's
                            // first element; other folders are matched on title.
                            if (group.get(0).displayName != null
                                    && group.get(0).displayName.equals(item.displayName)) {
                                PpsLog.debug("ppsinfo", "匹配UGC文件夹名字:" + item.displayName);
                                group.add(item);
                                find = true;
                                list = group;
                                String str = item.displayName;
                                for (DownloadItem mItem : mBackDownloadService.getPendingItems()) {
                                    if (mItem.displayName != null
                                            && mItem.displayName.equals(str)) {
                                        // Every pending entry with the same name, which includes
                                        // the folder row, gets the new episode count and adds this
                                        // item's size; after the add a two-element group gives
                                        // "共2集".
                                        mItem.countLabel = "共"+String.valueOf(list.size())+"集";
                                        mItem.totalSize += item.totalSize;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                    	PpsLog.debug("ppsinfo", "有文件夹,非UGC文件");
                        for (ArrayList<DownloadItem> group : mGroups) {
                            if (group.get(0).title.equals(item.title)) {
                            	PpsLog.debug("ppsinfo", "匹配非UGC文件夹名字:" + item.title);
                                group.add(item);
                                find = true;
                                list = group;
                                String str = item.title;
                                for (DownloadItem mItem : mBackDownloadService.getPendingItems()) {
                                    if (mItem.title.equals(str)) {
                                    	mItem.countLabel = "共"+String.valueOf(list.size())+"集";
                                    	mItem.totalSize += item.totalSize;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    // 该对象要创建文件夹
                    if (!find) {
                    	PpsLog.debug("ppsinfo", "当前没有文件夹，自己单独创建文件夹");
                        ArrayList<DownloadItem> newGroup = new ArrayList<DownloadItem>();
                        newGroup.add(item);

                        mGroups.add(newGroup);
                        DownloadItem folderInfo = new DownloadItem();
                        folderInfo.totalSize = item.totalSize;
                        folderInfo.countLabel = "共1集";
                        folderInfo.pageUrl = BackDownloadService.getDownloadDir();
                        folderInfo.title = item.title;
                        folderInfo.displayName = item.displayName;
                        folderInfo.isOffline = item.isOffline;
                        folderInfo.downloadedSize = item.downloadedSize;
                        folderInfo.imageUrl = item.imageUrl;
                        folderInfo.state = 0;
                        folderInfo.isFolder = true;
                        folderInfo.sourceName = item.sourceName;

                        mBackDownloadService.getPendingItems().add(folderInfo);
                    }
                }
			}
			
			// list is the group that last received an item in this run, and that group is sorted
			// with the service's ItemOrderComparator.
			if (list != null) {
				Collections.sort(list, new BackDownloadService.ItemOrderComparator());
			}
		}
        
        if (mInfoList != null) {
        	PpsLog.debug("ppsinfo", "开始创建每个下载对象的配置文件");
            size = mInfoList.size();

            Properties p;
            DownloadItem itemInfo;
            String path;
            //创建每个下载对象的配置文件
            for (int index = 0; index < size; index++) {
                p = new Properties();
                itemInfo = mInfoList.get(index);

                // Properties extends Hashtable, so put throws NullPointerException on a null
                // value; this is why the optional fields are guarded and the extra fields below
                // are set to "" first.
                p.put("name", itemInfo.title);

                if (itemInfo.countLabel != null)
                    p.put("count", itemInfo.countLabel);

                p.put("imgadd", itemInfo.imageUrl);
                
                //创建时间
                String creat_time=BackDownloadService.getTodayDate();
                p.put("create_time", creat_time);
                // The creation date string is stored in filePath as well as in the file.
                itemInfo.filePath = creat_time;
                
                // Only single-source, non-offline items record categoryId and playUrl; the others
                // are identified by "vidioid".
                if (!itemInfo.hasMultiSource && !itemInfo.isOffline)
                {
                    p.put("playeradd", itemInfo.categoryId);
                    p.put("fid", itemInfo.playUrl);
                }
                if (itemInfo.fileExt != null)
                    p.put("source_type", itemInfo.fileExt);

                // The key "should_allsize" stores the paused flag, not a size.
                p.put("should_allsize", String.valueOf(itemInfo.isPaused));
                if (itemInfo.quality != null)
                    p.put("malv", itemInfo.quality);

                p.put("allsize", String.valueOf(itemInfo.totalSize));
                p.put("isugc", Boolean.toString(itemInfo.isOffline));
                if (itemInfo.displayName != null)
                    p.put("channlename", itemInfo.displayName);
                p.put("folder", String.valueOf(itemInfo.isFolder ? 1 : 0));
                p.put("bp", String.valueOf(itemInfo.hasMultiSource));
                
                p.put("dir", itemInfo.pageUrl);
                
                p.put("detail_id", itemInfo.sourceName);
                p.put("play_time", Integer.toString(itemInfo.playedPosition));
                p.put("tatal_time", Integer.toString(itemInfo.duration));
                if (itemInfo.extraW == null) {
					itemInfo.extraW = "";
				}
                p.put("class_id", itemInfo.extraW);
                if (itemInfo.extraX == null) {
					itemInfo.extraX = "";
				}
                p.put("class_name", itemInfo.extraX);
                if (itemInfo.extraY == null) {
					itemInfo.extraY = "";
				}
                p.put("subclass_id", itemInfo.extraY);
                if (itemInfo.extraZ == null) {
					itemInfo.extraZ = "";
				}
                p.put("subclass_name", itemInfo.extraZ);
                
                // create a file for each 影片
                path = itemInfo.pageUrl;
                File f;
                String dirname;
                // Multi-source and offline items use sourceUrl for both the directory and the file
                // name, while the rest use playUrl, giving <dir>/<key>/<key>.cfg.
                if (itemInfo.hasMultiSource || itemInfo.isOffline)
                {
                    String strFileName = itemInfo.sourceUrl;
                    p.put("vidioid", strFileName);
                    dirname = path + "/" + strFileName + "/";
                    f = new File(dirname);
                    // The item is skipped when the directory or the file would resolve outside the
                    // download dir; with base "/sd/dl", a key of "../x" resolves to "/sd/x" and is
                    // skipped.
                    if (!isInsideDir(path, f)
                            || !isInsideDir(path, new File(dirname + strFileName + ".cfg")))
                        continue;
                    // mkdir creates one level only, so the download dir itself must already exist
                    // or the write below fails and is logged.
                    if (!f.exists())
                    	f.mkdir();
                    path = dirname + strFileName + ".cfg";
                }
                else
                {
                    dirname = path + "/" + itemInfo.playUrl + "/";
                    f = new File(dirname);
                    if (!isInsideDir(path, f)
                            || !isInsideDir(path, new File(dirname + itemInfo.playUrl + ".cfg")))
                        continue;
                    if (!f.exists())
                    	f.mkdir();
                    path = dirname + itemInfo.playUrl + ".cfg";
                }                              
               
                
                try {
                	PpsLog.debug("ppsinfo", "创建配置路径:" + path);
                    // The stream is closed in finally even if store fails; every failure is only
                    // logged, and the loop goes on with the next item.
                    FileOutputStream fs = new FileOutputStream(path);
                    try {
                        p.store(fs, "");
                    } finally {
                        fs.close();
                    }
                } catch (FileNotFoundException e) {
                	PpsLog.debug("ppsinfo", "error创建下载任务配置文件:" + e.getMessage());
                } catch (IOException e) {
                	PpsLog.debug("ppsinfo", "error创建下载任务配置文件:" + e.getMessage());
                }catch(Exception e)
                {
                	PpsLog.debug("ppsinfo", "error创建下载任务配置文件:" + e.getMessage());
                }
            }
        }
        
        PpsLog.debug("ppsinfo", "end创建下载任务配置文件");
        return null;
    }

    /**
     * Runs after doInBackground has filled mFirstInfo. The first item is started, marked state 1,
     * only when the service has no current task and the network type equals 1. The service state
     * is set to 1 in every case where the service exists.
     */
    protected void onPostExecute(Void result) {
        if (mBackDownloadService == null)
            return;
        if (mBackDownloadService.getCurrentTask() == null && mFirstInfo != null
                && PPStvApp.getInstance().getNetworkType() == 1) {
            mFirstInfo.state = 1;
            mBackDownloadService.startDownload(mFirstInfo);
        }
        mBackDownloadService.setState(1);
    }

    //加载未下载完成以及已下载完成的两个集合
    private boolean isDuplicate(DownloadItem itemInfo, boolean isHighline) {
		boolean flag = false;

		if (mBackDownloadService != null) {
			ArrayList<DownloadItem> pendingItems, finishedItems;
			ArrayList<ArrayList<DownloadItem>> pendingGroups, finishedGroups;

			pendingItems = mBackDownloadService.getPendingItems();
			pendingGroups = mBackDownloadService.getPendingGroups();
			finishedItems = mBackDownloadService.getFinishedItems();
			finishedGroups = mBackDownloadService.getFinishedGroups();

			if (pendingItems != null && pendingItems.size() > 0
					&& containsMatch(pendingItems, itemInfo, isHighline)) {
				return true;
			} else if (pendingGroups != null && pendingGroups.size() > 0) {
				for (ArrayList<DownloadItem> group : pendingGroups) {
					if (containsMatch(group, itemInfo, isHighline)) {
						return true;
					}
				}
			}

			if (pendingItems != null && finishedItems.size() > 0
					&& containsMatch(finishedItems, itemInfo, isHighline)) {
				return true;
			} else if (pendingItems != null && finishedGroups.size() > 0) {
				for (ArrayList<DownloadItem> group : finishedGroups) {
					if (containsMatch(group, itemInfo, isHighline)) {
						return true;
					}
				}
			}
		}
		return flag;
	}

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The base gets a trailing
     * separator so that "/sd/dl" does not accept "/sd/dl2/x". An IOException counts as outside, so
     * the caller skips the item.
     */
    private static boolean isInsideDir(String base, File target) {
        try {
            String basePath = new File(base + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * In highline mode, matches sourceUrl against stored entries that are multi-source or offline;
     * otherwise matches playUrl against entries that are neither, so an item is compared only with
     * entries keyed the same way. Null entries are ignored.
     */
    private boolean containsMatch(ArrayList<DownloadItem> array, DownloadItem itemInfo, boolean isHighline) {
    	if (array == null || array.size() == 0) {
			return false;
		}
    	
    	for (DownloadItem mItemInfo : array) {
    		if (mItemInfo != null) {
    			if (isHighline) {
                    if ((mItemInfo.hasMultiSource || mItemInfo.isOffline) && itemInfo.sourceUrl != null
                            && itemInfo.sourceUrl.equals(mItemInfo.sourceUrl)) {
						return true;
					}
                } else {
					if ((!mItemInfo.hasMultiSource && !mItemInfo.isOffline) && itemInfo.playUrl != null
							&& itemInfo.playUrl.equals(mItemInfo.playUrl)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
