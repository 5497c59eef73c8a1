/*
 * Declares the storage operations for watch history, favourites, scanned local media files, local
 * play records, push ids, search keywords, VIP accounts and votes. Most parameter lists line up
 * with the buildValues methods of the mapper classes in this package. For example, saveVipUser
 * takes exactly the six fields of VipUserMapper.buildValues, and addVote the three of VoteMapper.
 */
package tv.pps.tpad.db;

import java.util.ArrayList;

import tv.pps.tpad.localscan.MediaFile;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.LocalPlayItem;
import tv.pps.tpad.model.UserInfo;

public interface DataStore {
	/**
	 * Same fields as updateHistory except the play date; pos and duration are ints, unlike
	 * addLocalPlay, whose times are strings.
	 */
	public void addHistory(String title, String img, String id, String url, int pos, int duration,String lan,
			String rate,String episodeId,String type,String style,String dp,String classId,String className,String subId,String subName,String bpKey
			,String followId,String sourceType);

	/**
	 * Adds the date argument that addHistory lacks, matching the date parameter of
	 * HistoryMapper.buildValues and buildPartialValues.
	 */
	public void updateHistory(

	String title, String img, String id, String url,String date, int pos, int duration,String lan,
	String rate,String episodeId,String type,String style,String dp,String classId,String className,String subId,String subName,String bpKey
	,String followId,String sourceType);

	public void deleteCollect(String id);

	public void clearLocalFiles();

	public boolean hasVote(String id);

	public ArrayList<ChannelItem> getCollects();

	public void saveLocalFile(String name, MediaFile file);

	public boolean isLocalFileSaved(MediaFile file);

	public boolean isCollected(String id);

	public void updateLocalFile(MediaFile file);

	public void deleteLocalFile(MediaFile file);

	public ArrayList<MediaFile> getLocalFiles();

	public boolean hasPush(String pushId);

	/**
	 * Takes the same six arguments, in the same order, as VipUserMapper.buildPartialValues.
	 */
	public void updateVipUser(String userName, String password, String userImg,
			boolean isRemValue, boolean isLogin, String loginDate);

	public void saveVipUser(String userName, String password, String userImg,
			boolean isRemValue, boolean isLogin, String loginDate);

	public void clearSearchKeywords();

	public java.util.ArrayList<UserInfo> getVipUsers();

	/**
	 * Has no date argument, although CollectMapper.buildValues takes one between grade and
	 * classId.
	 */
	public void addCollect(String id, String title, String img, String type,
			String grade,String classId,String className,
			String subId,String subName,int totalCount,String dp,String bpKey,
			String style,String followId);

	public void deleteHistory(String id);

	public void clearLocalPlays();

	public boolean hasVipUser(String userName);

	public ChannelItem getHistory(String id);

	public java.util.ArrayList<ChannelItem> getHistories();

	public java.util.ArrayList<String> getSearchKeywords();

	public void closeDatabase();

	public void addPush(String pushId);

	public ArrayList<LocalPlayItem> getLocalPlays();

	public void addSearchKeyword(String keyword);

	/**
	 * Eleven string arguments, one fewer than LocalPlayMapper.buildValues, which also takes a
	 * player value.
	 */
	public void addLocalPlay(String errortype,String duration,String ptNew,String filename,String ext,String date,
	String classid,String subclassid,String classname,String subclassname,String recordtime);

	public void addVote( String voteUserName, String voteImie,String voteDetailId);
}
