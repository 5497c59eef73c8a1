/*
 * Declares the calls for the app's local records: watch history, VIP accounts, marks, pushed ids,
 * favourites, local play statistics, search terms and local videos. Each kind gets its own mix of
 * insert, delete by row id or by key, clean-all, fetch and existence calls, though not every kind
 * has every one; pushed ids and marks, for instance, have no fetch. History and favourites come
 * back as MovieData, accounts as UserInfo, statistics as LocalPlayItem and searches as plain
 * strings. closeDataBase ends the use of the store.
 */
package tv.pps.tpad.database;

import java.util.ArrayList;

import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.bean.UserInfo;
import tv.pps.tpad.local.LocalObject;
import tv.pps.tpad.model.LocalPlayItem;

/**
 * 本地数据库: 历史、VIP账号、标记、推送、收藏、本地播放统计、搜索记录和本地视频
 */
public interface PPSDataBase {
	/**
	 * Takes playdate from the caller; insertHistory2Database has the same parameters without it.
	 */
	public void insertHistoryData(String tvName, String imgurl, String tvId, String tvUrl, String playdate, int tvPlayPosition, int tvTotaltime, String tvLanguage, String tvCoderate, String tvCount, String tvType, String tvStyle, String tvDp, String classId, String className, String subClassId, String subClassName,String tvBpKey,String followId,String sourceType);
	public void insertVipData(String name, String password, String headIconUrl, boolean rememberPassword, boolean autoLogin, String loginDate);
	public void insertMarkData(String name, String imei, String tvId);
	public void insertPushData(String tvId);
	public void insertCollectData(String tvId, String tvName, String tvImage, String tvType, String tvVote, String tvDate, String classid, String className, String subClassId, String subClassName, int totalTimes, String tvDp, String tvBpKey, String tvStyle, String followId);
	public void insertLocalplayStatisticsData(String errortype, String duration, String pt_new, String filename, String ext, String date, String classId, String subClassId, String className, String subClassName, String recordtime, String player);
	/**
	 * Row ids are long here, while the fetch...EarlyRowIdByDate calls return int, so their result
	 * widens on the way in.
	 */
	public void deleteHistoryByRowId(long rowId);
	public void deleteVipByRowId(long rowId);
	public void deleteMarkByRowId(long rowId);
	public void deletePushByRowId(long rowId);
	public void deleteCollectByRowId(long rowId);
	public void deleteLocalplayStatisticsByRowId(long rowId);
	/**
	 * History, marks and favourites are keyed by tvId, VIP accounts by name.
	 */
	public void deleteHistoryByTvId(String tvId);
	public void deleteVipByName(String name);
	public void deleteMarkByTvId(String tvId);
	public void deleteCollectByTvId(String tvId);
	public void cleanHistoryAllData();
	public void cleanVipAllData();
	public void cleanMarkData();
	public void cleanPushAllData();
	public void cleanCollectAllData();
	public void cleanLocalplayStatisticsAllData();
	public ArrayList<MovieData> fetchHistoryAllData();
	public ArrayList<UserInfo> fetchVipAllData();
	public ArrayList<MovieData> fetchCollectAllData();
	public ArrayList<LocalPlayItem> fetchLocalplayStatisticsAllData();
	public MovieData fetchHistoryDataByTvId(String tvId);
	public MovieData fetchCollectDataByTvId(String tvId);
	/**
	 * Returns an int row id, the kind of key deleteHistoryByRowId takes, so the earliest entry by
	 * date can be removed by its row.
	 */
	public int fetchHistoryEarlyRowIdByDate();
	public int fetchCollectEarlyRowIdByDate();
	public int fetchLocalplayStatisticsEarlyRowIdByDate();
	/**
	 * Takes exactly the parameters of insertHistoryData, tvId among them, so an existing history
	 * row and a new one carry the same fields.
	 */
	public void updateHistoryDataByTvId(String tvName, String imgurl, String tvId, String tvUrl, String playdate, int tvPlayPosition, int tvTotaltime, String tvLanguage, String tvCoderate, String tvCount, String tvType, String tvStyle, String tvDp, String classId, String className, String subClassId, String subClassName,String tvBpKey,String followId,String sourceType);
	public void updateVipDataByName(String name, String password, String headIconUrl, boolean rememberPassword, boolean autoLogin, String loginDate);
	public boolean isExistHistoryData(String tvId);
	public boolean isExistVipData(String name);
	public boolean isExistMarkData(String tvId);
	public boolean isExistPushData(String tvId);
	public boolean isExistCollectData(String tvId);
	public int fetchHistoryAllDataSize();
	public int fetchCollectAllDataSize();
	public int fetchLocalplayStatisticsAllDataSize();
	/**
	 * Like insertHistoryData but without playdate, so the caller does not supply the date;
	 * insertCollect2DataBase, insertLocalplayStatistics2DataBase and insertSearch2DataBase drop
	 * their date parameter the same way.
	 */
	public void insertHistory2Database(String tvName, String imgurl, String tvId, String tvUrl, int tvPlayPosition, int tvTotaltime, String tvLanguage, String tvCoderate, String tvCount, String tvType, String tvStyle, String tvDp, String classId, String className, String subClassId, String subClassName,String tvBpKey,String followId,String sourceType);
	public void insertCollect2DataBase(String tvId, String tvName, String tvImage, String tvType, String tvVote, String classid, String className, String subClassId, String subClassName, int totalTimes, String tvDp, String tvBpKey, String tvStyle, String followId);
	public void insertLocalplayStatistics2DataBase(String errortype, String duration, String pt_new, String filename, String ext, String classId, String subClassId, String className, String subClassName, String recordtime, String player);
	public void closeDataBase();
	public void insertSearchData(String content,String date);
	public void deleteSearchByRowId(long rowId);
	public void deleteSearchByContent(String content);
	public void cleanSearchAllData();
	public ArrayList<String> fetchSearchAllData();
	public int fetchSearchAllDataSize();
	public int fetchSearchEarlyRowIdByDate();
	public void insertSearch2DataBase(String content);
	/**
	 * Local videos are passed as whole LocalObject values, so deleteLocalByName and
	 * isExistLocalData also take the object rather than a key string.
	 */
	public void insertlocalData(LocalObject object);
	public void deleteLocalByName(LocalObject object);
	public ArrayList<LocalObject> fetchLocalAllData();
	public boolean isExistLocalData(LocalObject object);
	public void CleanLocalAllData();
	/**
	 * Unlike the other local-video calls, the row to change is named by a separate path string
	 * alongside the new LocalObject.
	 */
	public void updateLocalDataByPath(String path, LocalObject object);
}
