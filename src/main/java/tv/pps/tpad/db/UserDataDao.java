/*
 * Stores per-user data in a local SQLite database reached through one shared open helper: watch
 * history, favourites, saved login accounts, vote and push markers, local-play statistics, search
 * keywords and a list of local media files. Most public methods fetch the helper's writable
 * database, build or read rows through a per-table mapper, and run one insert, update, delete or
 * query, closing any cursor before returning. The add methods layer capacity rules on top of the
 * plain insert methods: history, favourites and local-play rows are held at 100 by deleting one
 * row before inserting, and search keywords at 10 by deleting one row after inserting. Schema
 * creation and version upgrades live in the nested helper, which calls the static migrate methods
 * to rebuild tables while keeping their rows.
 */
package tv.pps.tpad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.localscan.MediaFile;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.LocalPlayItem;
import tv.pps.tpad.model.UserInfo;
import tv.pps.tpad.util.StringUtils;

/**
 * 存储用户数据，包括观看历史、收藏、VIP用户、评分、推送、本地播放统计、搜索历史以及本地文件。
 */
public class UserDataDao implements DataStore {

	/**
	 * Row limit checked by addHistory, addCollect and addLocalPlay. When a table already holds
	 * this many rows and a new row is needed, one row is deleted first, so the count stays at 100
	 * instead of growing to 101.
	 */
	private static final int SAVE_COUNT = 100;

	/** 搜索历史记录最大数量 */
	private static final int DEFAULT_SEARCH_COUNT = 10;

	/**
	 * 判断历史记录表是否存在
	 * 
	 * @param db
	 * @return 是否存在
	 */
	private static boolean hasHistoryTable(SQLiteDatabase db) {
		// Counts sqlite_master entries of type table named historylist. migrateTables and
		// migrateHistory use this as a guard, so a database without this table skips the rebuild
		// instead of failing on ALTER TABLE.
		boolean hasHistoryTable = false;
		Cursor cursor = db
				.rawQuery(
						"select count(*) as c from Sqlite_master  where type ='table' and name ='historylist' ",
						null);
		// A count(*) query returns exactly one row, so moveToNext lands on it and the decision
		// rests on the counted value alone.
		if (cursor.moveToNext() && cursor.getInt(0) > 0) {
			hasHistoryTable = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return hasHistoryTable;
	}
	
	/**
	 * 判断本地播放统计表是否存在
	 * 
	 * @param db
	 * @return 是否存在
	 */
	private static boolean hasLocalPlayTable(SQLiteDatabase db) {
		boolean hasLocalPlayTable = false;
		// Same sqlite_master count as hasHistoryTable, for localplaystatistics; migrateLocalPlay
		// rebuilds that table only when this returns true.
		Cursor cursor = db.rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name ='localplaystatistics' ", null);
		if (cursor.moveToNext() && cursor.getInt(0) > 0) {
			hasLocalPlayTable = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return hasLocalPlayTable;
	}
	
	/**
	 * 判断收藏表是否存在
	 * 
	 * @param db
	 * @return 是否存在
	 */
	private static boolean hasCollectTable(SQLiteDatabase db) {
		boolean hasCollectTable = false;
		// Same sqlite_master count for collectlist; it guards the favourites half of
		// migrateTables.
		Cursor cursor = db
				.rawQuery(
						"select count(*) as c from Sqlite_master  where type ='table' and name ='collectlist' ",
						null);
		if (cursor.moveToNext() && cursor.getInt(0) > 0) {
			hasCollectTable = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return hasCollectTable;
	}

	/**
	 * 重建收藏表和历史表，并复制旧表中的数据
	 * @param db
	 */
	public static void migrateTables(SQLiteDatabase db) {
		// Each table is rebuilt in four steps: rename the old table to a temp name to free its
		// name, create the new schema, copy rows from the temp table, then drop it. The copy must
		// run before the drop, or every row would be lost.
		if (hasCollectTable(db)) {
			PpsLog.debug("pps_database", "收藏表存在");
			db.execSQL("ALTER TABLE " + "collectlist" + " RENAME TO "
					+ "tempcollectlist");
			// The new favourites schema has the same columns as collectlist in onCreate, so later
			// reads and inserts find every column they name.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "collectlist"
					+ " (_id INTEGER PRIMARY KEY," + "collectMovieId"
					+ " TEXT," + "collectMovieName" + " TEXT,"
					+ "collectMovieImage" + " TEXT," + "collectMovieType"
					+ " TEXT" + "," + "collectMovieVote" + " TEXT" + ","
					+ "collectMovieDate" + " DATETIME" + ","
					+ "collectClassId" + " TEXT" + "," + "collectClassName"
					+ " TEXT" + "," + "collectSubClassId" + " TEXT" + ","
					+ "collectSubClassName" + " TEXT" + "," 
					+ "collectMovieTotal" + " INTEGER" + ","
					+ "collectMovieDp" + " TEXT" + "," + "collectBpKey" + " TEXT" + "," +
							"collectMovieStyle" + " TEXT" + ",collectFollowId TEXT)");
			// Only the id, name, image, type, vote and class/subclass columns come from old rows.
			// collectMovieDate, collectMovieDp, collectBpKey, collectMovieStyle and
			// collectFollowId become NULL, and collectMovieTotal becomes 0. _id is not copied, so
			// SQLite assigns fresh row ids. With a NULL date, migrated favourites sort last in
			// getCollects, because SQLite orders NULL below every other value.
			db.execSQL("INSERT INTO " + "collectlist" + " ("
					+ "collectMovieId" + ", " + "collectMovieName" + ", "
					+ "collectMovieImage" + ", " + "collectMovieType" + ", "
					+ "collectMovieVote" + ", " + "collectMovieDate" + ", "
					+ "collectClassId" + ", " + "collectClassName" + ", "
					+ "collectSubClassId" + ", " + "collectSubClassName" + ", "
					+ "collectMovieTotal" + ", " + "collectMovieDp" + ", "
					+ "collectBpKey" + ", " + "collectMovieStyle" + ",collectFollowId"
					+ ") SELECT " + "collectMovieId" + ", " + "collectMovieName"
					+ ", " + "collectMovieImage" + ", " + "collectMovieType"
					+ ", " + "collectMovieVote" + ", " +  "null" + ", "
					+ "collectClassId" + ", " + "collectClassName" + ", "
					+ "collectSubClassId" + ", " + "collectSubClassName" + ", "
					+ "0" + ", " + "null" + ", " + "null" + ", "
					+ "null" + ","+"null FROM " + "tempcollectlist");
			db.execSQL("DROP TABLE IF EXISTS " + "tempcollectlist");
		}

		// The history table is rebuilt in the same rename, create, copy, drop order. The old table
		// must already have every column named in the SELECT below, or the statement fails partway
		// through.
		if (hasHistoryTable(db)) {
			PpsLog.debug("pps_database", "历史表存在");
			db.execSQL("ALTER TABLE " + "historylist" + " RENAME TO "
					+ "temphistorylist");
			// The new history schema matches onCreate, including historyBpKey, historyFollowId and
			// historySourceType.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "historylist"
					+ " (_id INTEGER PRIMARY KEY," + "historyMovieId"
					+ " TEXT," + "historyMovieName" + " TEXT,"
					+ "historyMovieIndex" + " TEXT," + "historyMovieType"
					+ " TEXT," + "historyMovieImage" + " TEXT,"
					+ "historyMoviePlayDate" + " DATETIME,"
					+ "historyMoviePlayPosition" + " INTEGER,"
					+ "historyMovieTotal" + " INTEGER," + "historyMoviePlayUrl"
					+ " TEXT" + "," + "historyMovieLanguage" + " TEXT" + ","
					+ "historyMovieCoderate" + " TEXT" + ","
					+ "historyMovieStyle" + " TEXT" + ",historyMovieDp TEXT"
					+ ",historyClassId TEXT" + ",historyClassName TEXT"
					+ ",historySubClassId TEXT" + ",historySubClassName TEXT"
					+ ",historyBpKey TEXT"
					+ ",historyFollowId TEXT" + ",historySourceType TEXT"
					+ ")");
			// Every column up to historySubClassName is copied. historyBpKey and historyFollowId
			// are set to NULL, and historySourceType is not listed, so it is NULL as well. Row ids
			// are reassigned.
			db.execSQL("INSERT INTO " + "historylist" + " ("
					+ "historyMovieId" + ", " + "historyMovieName" + ", "
					+ "historyMovieIndex" + ", " + "historyMovieType" + ", "
					+ "historyMovieImage" + ", " + "historyMoviePlayDate"
					+ ", " + "historyMoviePlayPosition" + ", "
					+ "historyMovieTotal" + ", " + "historyMoviePlayUrl" + ", "
					+ "historyMovieLanguage" + ", " + "historyMovieCoderate"
					+ ", " + "historyMovieStyle" + ", " + "historyMovieDp"
					+ ", " + "historyClassId" + ", " + "historyClassName" + ", "
					+ "historySubClassId" + ", " + "historySubClassName"
					+ ", " + "historyBpKey"
					+ ", " + "historyFollowId"
					+ ") SELECT " + "historyMovieId" + ", "
					+ "historyMovieName" + ", " + "historyMovieIndex" + ", "
					+ "historyMovieType" + ", " + "historyMovieImage" + ", "
					+ "historyMoviePlayDate" + ", " + "historyMoviePlayPosition"
					+ ", " + "historyMovieTotal" + ", " + "historyMoviePlayUrl"
					+ ", " + "historyMovieLanguage" + ", "
					+ "historyMovieCoderate" + ", " + "historyMovieStyle"
					+ ", " + "historyMovieDp" + ", " + "historyClassId" + ", "
					+ "historyClassName" + ", " + "historySubClassId" + ", "
					+ "historySubClassName" 
					+ ", null"
					+ ", null"
					+ " FROM "
					+ "temphistorylist");
			db.execSQL("DROP TABLE IF EXISTS " + "temphistorylist");
		}
	}
	
	/**
	 * add historySourceType field
	 * @param db
	 */
	public static void migrateHistory(SQLiteDatabase db) {
		// Rebuilds historylist to add historySourceType. Unlike migrateTables, historyBpKey and
		// historyFollowId are carried across, so the existing table must already contain both
		// columns. Only historySourceType starts as NULL in the copied rows.
		if (hasHistoryTable(db)) {
			PpsLog.debug("pps_database", "历史表存在");
			db.execSQL("ALTER TABLE " + "historylist" + " RENAME TO "
					+ "temphistorylist");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "historylist"
					+ " (_id INTEGER PRIMARY KEY," + "historyMovieId"
					+ " TEXT," + "historyMovieName" + " TEXT,"
					+ "historyMovieIndex" + " TEXT," + "historyMovieType"
					+ " TEXT," + "historyMovieImage" + " TEXT,"
					+ "historyMoviePlayDate" + " DATETIME,"
					+ "historyMoviePlayPosition" + " INTEGER,"
					+ "historyMovieTotal" + " INTEGER," + "historyMoviePlayUrl"
					+ " TEXT" + "," + "historyMovieLanguage" + " TEXT" + ","
					+ "historyMovieCoderate" + " TEXT" + ","
					+ "historyMovieStyle" + " TEXT" + ",historyMovieDp TEXT"
					+ ",historyClassId TEXT" + ",historyClassName TEXT"
					+ ",historySubClassId TEXT" + ",historySubClassName TEXT"
					+ ",historyBpKey TEXT"
					+ ",historyFollowId TEXT" 
					+ ",historySourceType TEXT"
					+ ")");
			// The column list names the new table's columns in order, and the SELECT supplies old
			// values for all but the last, which receives NULL.
			db.execSQL("INSERT INTO " + "historylist" + " ("
					+ "historyMovieId" + ", " + "historyMovieName" + ", "
					+ "historyMovieIndex" + ", " + "historyMovieType" + ", "
					+ "historyMovieImage" + ", " + "historyMoviePlayDate"
					+ ", " + "historyMoviePlayPosition" + ", "
					+ "historyMovieTotal" + ", " + "historyMoviePlayUrl" + ", "
					+ "historyMovieLanguage" + ", " + "historyMovieCoderate"
					+ ", " + "historyMovieStyle" + ", " + "historyMovieDp"
					+ ", " + "historyClassId" + ", " + "historyClassName" + ", "
					+ "historySubClassId" + ", " + "historySubClassName"
					+ ", " + "historyBpKey"
					+ ", " + "historyFollowId"
					+ ", " + "historySourceType"
					+ ") SELECT " + "historyMovieId" + ", "
					+ "historyMovieName" + ", " + "historyMovieIndex" + ", "
					+ "historyMovieType" + ", " + "historyMovieImage" + ", "
					+ "historyMoviePlayDate" + ", " + "historyMoviePlayPosition"
					+ ", " + "historyMovieTotal" + ", " + "historyMoviePlayUrl"
					+ ", " + "historyMovieLanguage" + ", "
					+ "historyMovieCoderate" + ", " + "historyMovieStyle"
					+ ", " + "historyMovieDp" + ", " + "historyClassId" + ", "
					+ "historyClassName" + ", " + "historySubClassId" + ", "
					+ "historySubClassName" 
					+ ", " + "historyBpKey"
					+ ", " + "historyFollowId"
					+ ", null"
					+ " FROM "
					+ "temphistorylist");
			db.execSQL("DROP TABLE IF EXISTS " + "temphistorylist");
		}
	}
	
	/**
	 * Rebuilds localplaystatistics in the same rename, create, copy, drop order, using the temp
	 * name templocalplaystatisticslist. Error type, pt_new, file name, extension and date are
	 * carried over. The class and subclass ids and names, recordtime and player become NULL.
	 * localplay_duration is not in the column list, so it is NULL too.
	 */
	public static void migrateLocalPlay(SQLiteDatabase db){
		if (hasLocalPlayTable(db)) {	
		    PpsLog.debug("pps_database", "本地播放统计表存在");
		    db.execSQL("ALTER TABLE " + "localplaystatistics" + " RENAME TO " + "templocalplaystatisticslist");
			
		    // The schema matches the localplaystatistics table in onCreate.
		    db.execSQL("CREATE TABLE IF NOT EXISTS " +  "localplaystatistics"+ " (_id INTEGER PRIMARY KEY," 
		            + "localplay_errortype" + " TEXT," + "localplay_duration"+ " TEXT," + "localplay_pt_new"+ " TEXT,"
					+ "localplay_filename"+ " TEXT,"+ "localplay_ext" + " TEXT" + "," + "localplay_date" + " DATETIME" + "," 
		            + "localplay_classid" + " TEXT" + "," + "localplay_subclassid" + " TEXT" 
					+ "," + "localplay_classname" + " TEXT"+ "," + "localplay_subclassname"+ " TEXT"
					+ "," + "localplay_recordtime"+ " TEXT"+ "," + "localplay_player"+ " TEXT" +")");
			// The old table must contain the five columns read here; the other six targets receive
			// literal NULLs.
			db.execSQL("INSERT INTO " + "localplaystatistics" + " ("
		            + "localplay_errortype" + ", " + "localplay_pt_new" + ", " + "localplay_filename" + ", "
					+ "localplay_ext" + ", " + "localplay_date"+ ", "+ "localplay_classid"+ ", "
		            + "localplay_subclassid"+ ", "+ "localplay_classname"+ ", "+ "localplay_subclassname"
					+ ", "+ "localplay_recordtime" + ", " + "localplay_player"
		            +") SELECT " + "localplay_errortype" 
					+ ", " + "localplay_pt_new" + ", " + "localplay_filename"+ ", " + "localplay_ext"
					+ ", " + "localplay_date" + ", " + "null"+ ", "
		            + "null" + ", " + "null"+ ", "
					+ "null" + ", " + "null" + ", " + "null"
					+ " FROM " + "templocalplaystatisticslist");
		    
			db.execSQL("DROP TABLE IF EXISTS " + "templocalplaystatisticslist");
		}
	}

	/**
	 * Inserts a new historylist row without checking for an existing row with the same movie id.
	 * addHistory decides between this method and updateHistory. Passing "_id" as the null-column
	 * hack lets the platform insert a row even if the values are empty.
	 */
	public void insertHistory(String movieName, String movieImage,
			String movieId, String movieType, String playDate,
			int playPosition, int movieTotal, String moviePlayUrl,
			String movieLanguage, String movieIndex, String movieCoderate,
			String movieStyle, String movieDp, String historyClassId,
			String historyClassName, String historySubClassId,
			String historySubClassName, String bpKey, String followId, 
			String historyFollowId) {
		ContentValues values = new HistoryMapper().buildValues(movieName,
				movieImage, movieId, movieType, playDate, playPosition,
				movieTotal, moviePlayUrl, movieLanguage, movieIndex,
				movieCoderate, movieStyle, movieDp, historyClassId,
				historyClassName, historySubClassId, historySubClassName,
				bpKey, followId, historyFollowId);
		DbHelper.getInstance().getWritableDatabase()
				.insert("historylist", "_id", values);
	}

	/**
	 * Adds a userlist row without checking for an existing user name. hasVipUser and updateVipUser
	 * both look rows up by vipUserName, so they are the way to avoid a second row for the same
	 * name.
	 */
	@Override
	public void saveVipUser(String userName, String password, String image,
			boolean remPassword, boolean autoLogin, String loginDate) {
		ContentValues values = new VipUserMapper().buildValues(userName,
				password, image, remPassword, autoLogin, loginDate);
		DbHelper.getInstance().getWritableDatabase()
				.insert("userlist", "_id", values);
	}

	@Override
	public void addVote(String voteUserName, String voteImie, String voteDetailId) {
		// Adds a mark row; hasVote later finds it through voteDetailId, the column declared NOT
		// NULL in onCreate.
		ContentValues values = new VoteMapper().buildValues(voteUserName,
				voteImie, voteDetailId);
		DbHelper.getInstance().getWritableDatabase()
				.insert("mark", "_id", values);
	}

	@Override
	public void addPush(String pushId) {
		// Adds a push row; hasPush finds it by pushId. Repeated calls store repeated rows.
		ContentValues values = new PushMapper().buildValues(pushId);
		DbHelper.getInstance().getWritableDatabase()
				.insert("push", "_id", values);
	}

	public void insertCollect(String collectMovieId, String collectMovieName,
			String collectMovieImage, String collectMovieType,
			String collectMovieVote, String collectMovieDate,
			String collectClassId, String collectClassName,
			String collectSubClassId, String collectSubClassName,
			int collectMovieTotal, String collectMovieDp, String bpKey, String stye,
			String followId) {
		// Inserts a collectlist row with no duplicate check. addCollect guards calls with
		// isCollected and supplies the current time as collectMovieDate.
		ContentValues values = new CollectMapper().buildValues(
				collectMovieId, collectMovieName, collectMovieImage,
				collectMovieType, collectMovieVote, collectMovieDate,
				collectClassId, collectClassName, collectSubClassId,
				collectSubClassName, collectMovieTotal, collectMovieDp, bpKey, stye, followId);
		DbHelper.getInstance().getWritableDatabase()
				.insert("collectlist", "_id", values);
	}
	
	/**
	 * 本地播放统计插入数据
	 */
	public void insertLocalPlay(String localplayErrorType, String localplayDuration , String localplayPlayticks , String localplayFileName , 
		String localplayExt , String localplayDate , String classId , String subclassId , String className , String subclassName , String recordTime, String player) {
		// localplayDate is stored in localplay_date, the column getLocalPlays sorts on.
		// addLocalPlay fills it with the current time.
		ContentValues values = new LocalPlayMapper().buildValues(localplayErrorType, localplayDuration,localplayPlayticks , localplayFileName,
                 localplayExt, localplayDate, classId , subclassId, className, subclassName, recordTime, player);
		DbHelper.getInstance().getWritableDatabase()
		        .insert("localplaystatistics", "_id", values);
    }
	/**
	 * 按行号删除History表记录
	 * @param id
	 */
	public void deleteHistory(long id){
		// The id is a long, so appending it to the WHERE clause yields a plain number. Because _id
		// is the INTEGER PRIMARY KEY, at most one row is removed, and an id with no match removes
		// nothing.
		DbHelper.getInstance().getWritableDatabase()
		.delete("historylist", "_id=" + id, null);
	}
	/**
	 * 按行号删除colloect表记录
	 * @param id
	 */
	public void deleteCollect(long id){
		// Removes at most one favourite by primary key. addCollect calls this with the result of
		// getOldestCollectId.
		DbHelper.getInstance().getWritableDatabase()
		.delete("collectlist", "_id=" + id, null);
	}
	
	/**
	 * 删除本地播放统计表数据
	 * @param id
	 */
    public void deleteLocalPlay(long id) {
        // Removes at most one statistics row by primary key. addLocalPlay calls this with
        // getOldestLocalPlayId.
        DbHelper.getInstance().getWritableDatabase()
                .delete("localplaystatistics", "_id=" + id, null);
    }
	
	/**
	 * 根据电影id删除history表数据
	 * @param historyMovieId
	 */
	@Override
	public void deleteHistory(String historyMovieId){
		// The movie id is bound as an argument rather than concatenated. Every history row with
		// that id is removed, not only the first.
		DbHelper.getInstance().getWritableDatabase()
		.delete("historylist", "historyMovieId=?", new String[] {historyMovieId});
	}
	
	/**
	 * 根据电影id删除collect表数据
	 * @param collectMovieId
	 */
	@Override
	public void deleteCollect(String collectMovieId){
		// Removes every favourite whose collectMovieId equals the argument.
		DbHelper.getInstance().getWritableDatabase()
		.delete("collectlist", "collectMovieId=?", new String[] {collectMovieId});
	}
	
	@Override
	public void clearLocalPlays() {
		// A null WHERE clause deletes every row in the statistics table.
		DbHelper.getInstance().getWritableDatabase()
				.delete("localplaystatistics", null, null);
	}

	@Override
	public ArrayList<ChannelItem> getHistories() {
		ArrayList<ChannelItem> histories = new ArrayList<ChannelItem>();
		// Reads every history row with the latest play date first, mapping each through
		// HistoryMapper.readHistory. An empty table yields an empty list, never null.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		HistoryMapper mapper = new HistoryMapper();
		Cursor cursor = db.query("historylist", new String[] { "_id",
				"historyMovieId", "historyMovieName", "historyMovieImage",
				"historyMoviePlayDate", "historyMoviePlayPosition",
				"historyMovieTotal", "historyMovieLanguage",
				"historyMovieCoderate", "historyMovieType",
				"historyMoviePlayUrl", "historyMovieIndex",
				"historyMovieStyle", "historyMovieDp", "historyClassId",
				"historyClassName", "historySubClassId", "historySubClassName",
				"historyBpKey", "historyFollowId", "historySourceType" }, null, null, null, null,
				"historyMoviePlayDate desc");
		if (null != cursor) {
			// moveToFirst returns false on an empty cursor, which skips the loop; the cursor is
			// still closed below.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ChannelItem user = mapper.readHistory(cursor);
					histories.add(user);
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		return histories;
	}

	@Override
	public ArrayList<UserInfo> getVipUsers() {
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		// Returns saved accounts with the most recent vipLoginDate first, or an empty list when
		// none are stored.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		VipUserMapper mapper = new VipUserMapper();
		Cursor cursor = db.query("userlist", new String[] { "_id",
				"vipUserName", "vipPassword", "vipImage",
				"vipRemPassword", "vipAutoLogin", "vipLoginDate" },
				null, null, null, null, "vipLoginDate desc");

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					UserInfo user = mapper.readVipUser(cursor);
					users.add(user);
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		return users;
	}

	@Override
	public ArrayList<ChannelItem> getCollects() {
		ArrayList<ChannelItem> collects = new ArrayList<ChannelItem>();
		// Returns favourites newest first by collectMovieDate. Rows copied by migrateTables have a
		// NULL date and come after all dated rows.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		CollectMapper mapper = new CollectMapper();
		Cursor cursor = db.query("collectlist", new String[] { "_id",
				"collectMovieId", "collectMovieName", "collectMovieVote",
				"collectMovieType", "collectMovieImage", "collectMovieDate",
				"collectClassId", "collectClassName", "collectSubClassId",
				"collectSubClassName", "collectMovieTotal", "collectMovieDp",
				"collectBpKey", "collectMovieStyle", "collectFollowId"}, null, null, null, null,
				"collectMovieDate desc");

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ChannelItem collect = mapper.readCollect(cursor);
					collects.add(collect);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return collects;
	}
	
	@Override
	public ArrayList<LocalPlayItem> getLocalPlays() {
	    //本地播放统计
	    ArrayList<LocalPlayItem> locations = new ArrayList<LocalPlayItem>();
	    // Returns every statistics row, newest localplay_date first. addLocalPlay holds the table
	    // at SAVE_COUNT rows, so the list stays bounded.
	    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
	    LocalPlayMapper mapper = new LocalPlayMapper();
	    Cursor cursor = db.query("localplaystatistics",new String[]{
	            "_id","localplay_errortype","localplay_duration","localplay_pt_new","localplay_filename","localplay_ext",
	            "localplay_date","localplay_classid","localplay_subclassid","localplay_classname","localplay_subclassname", 
	            "localplay_recordtime", "localplay_player"}, null, null, null, null, "localplay_date desc");
	    
	    if (null != cursor) {
	        if (cursor.moveToFirst()) {
	            while (!cursor.isAfterLast()) {
	                LocalPlayItem local = mapper.readLocalPlay(cursor);
	                locations.add(local);
	                cursor.moveToNext();
	            }
	        }
	        cursor.close();
	    }
	    return locations;
	}

	@Override
	public ChannelItem getHistory(String movieid) {
		ChannelItem history = null;
		// A distinct query for the movie id, newest play date first. Only the first row is mapped,
		// so if several rows share the id, the most recently played one wins. Returns null when
		// nothing matches.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		HistoryMapper mapper = new HistoryMapper();
		Cursor cursor = db.query(true, "historylist", new String[] { "_id",
				"historyMovieId", "historyMovieImage", "historyMovieName",
				"historyMoviePlayDate", "historyMoviePlayPosition",
				"historyMovieType", "historyMovieLanguage",
				"historyMovieCoderate", "historyMovieTotal",
				"historyMoviePlayUrl", "historyMovieIndex",
				"historyMovieStyle", "historyMovieDp", "historyClassId",
				"historyClassName", "historySubClassId", "historySubClassName",
				"historyBpKey", "historyFollowId", "historySourceType" }, "historyMovieId=?",
				new String[] { movieid }, null, null, "historyMoviePlayDate desc", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				history = mapper.readHistory(cursor);
			}
			cursor.close();
		}
		return history;
	}

	/**
	 * 获取历史列表中 播放时间 最早(即最小)的 记录的_id
	 * 
	 * @return
	 */
	public int getOldestHistoryId() {
		int id = 0;
		// Ascending order by play date puts the earliest-played row first. Example: if _id 7 was
		// played before _id 3, this returns 7. An empty table leaves the result at 0.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query(true, "historylist", new String[] { "_id",
				"historyMoviePlayDate" }, null, null, null, null, "historyMoviePlayDate asc", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * 获取收藏列表中 收藏时间 最早(即最小)的 记录的_id
	 * 
	 * @return
	 */
	public int getOldestCollectId() {
		int id = 0;
		// No ORDER BY is passed, so the _id returned belongs to whichever row SQLite yields first
		// for an unordered scan. An empty table gives 0.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query(true, "collectlist", new String[] { "_id",
				"collectMovieDate" }, null, null, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			}
			cursor.close();
		}
		return id;
	}
	
	/**
	 * 获取本地播放统计表中 本地播放统计时间 最早(即最小)的 记录的_id
	 * 
	 * @return
	 */
	public int getOldestLocalPlayId() {
		int id = 0;
		// Like getOldestCollectId, this requests no ordering and returns the first row's _id, or 0
		// when the table is empty.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query( true, "localplaystatistics", new String[] { "_id",
				"localplay_date" }, null, null, null, null, null, null);
		if ( null != cursor) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			}
			cursor.close();
		}
		return id;
	}

	@Override
	public void updateHistory(String movieName, String movieImage,
			String movieId, String movieType, String playDate,
			int playPosition, int movieTotal, String moviePlayUrl,
			String movieLanguage, String movieIndex, String movieCoderate,
			String movieStyle, String movieDp, String historyClassId,
			String historyClassName, String historySubClassId,
			String historySubClassName, String bpKey, String lastPlayTime,
			String historyFollowId) {
		// The four debug lines log the key values before the write; they have no effect on the
		// stored data.
		PpsLog.debug("ppsinfo", "更新历史数据库，影片id:" + movieId);
		PpsLog.debug("ppsinfo", "更新历史数据库，影片index:" + movieIndex);
		PpsLog.debug("ppsinfo", "更新历史数据库，影片播放位置:" + playPosition);
		PpsLog.debug("ppsinfo", "更新历史数据库，影片总时间:" + movieTotal);
		// buildPartialValues supplies the columns to overwrite. Every row whose historyMovieId
		// matches is updated. When addHistory passes the current time as playDate, the title moves
		// to the top of getHistories. If no row matches, nothing is written and no row is
		// inserted.
		ContentValues values = new HistoryMapper().buildPartialValues(
				movieName, movieImage, movieId, movieType, playDate,
				playPosition, movieTotal, moviePlayUrl, movieLanguage,
				movieIndex, movieCoderate, movieStyle, movieDp, historyClassId,
				historyClassName, historySubClassId, historySubClassName,
				bpKey, lastPlayTime, historyFollowId);
		DbHelper.getInstance().getWritableDatabase()
				.update("historylist", values, "historyMovieId=?",
						new String[] { movieId });
	}

	@Override
	public void updateVipUser(String userName, String password, String image,
			boolean remPassword, boolean autoLogin, String loginDate) {
		// Overwrites every userlist row with this user name using the mapper's partial values. If
		// there is no match, nothing changes.
		ContentValues values = new VipUserMapper().buildPartialValues(userName,
				password, image, remPassword, autoLogin, loginDate);
		DbHelper.getInstance().getWritableDatabase()
				.update("userlist", values, "vipUserName=?",
						new String[] { userName });
	}

	/**
	 * 判断history表中记不记录存在
	 */
	public boolean hasHistory(String movieid) {
		boolean hasHistory = false;
		// Only existence matters, so a single column is selected and the result is true when the
		// cursor has at least one row.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("historylist",
				new String[] { "historyMovieId" }, "historyMovieId=?",
				new String[] { movieid }, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				hasHistory = true;
			}
			cursor.close();
		}
		return hasHistory;
	}

	@Override
	public boolean hasVipUser(String userName) {
		boolean hasVipUser = false;
		// True when at least one userlist row has exactly this vipUserName.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("userlist",
				new String[] { "vipUserName" }, "vipUserName=?",
				new String[] { userName }, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				hasVipUser = true;
			}
			cursor.close();
		}
		return hasVipUser;
	}

	@Override
	public boolean hasVote(String voteDetailId) {
		boolean hasVote = false;
		// True when a mark row with this voteDetailId exists; addVote is what creates such rows.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("mark",
				new String[] { "voteDetailId" }, "voteDetailId=?",
				new String[] { voteDetailId }, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				hasVote = true;
			}
			cursor.close();
		}
		return hasVote;
	}

	@Override
	public boolean hasPush(String pushId) {
		boolean hasPush = false;
		// True when a push row with this pushId exists.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("push",
				new String[] { "pushId" }, "pushId=?",
				new String[] { pushId }, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				hasPush = true;
			}
			cursor.close();
		}
		return hasPush;
	}

	@Override
	public boolean isCollected(String collectMovieId) {
		boolean hasCollect = false;
		// True when any favourite has this movie id. addCollect uses it both to pick a branch and
		// to skip duplicates.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("collectlist",
				new String[] { "collectMovieId" }, "collectMovieId=?",
				new String[] { collectMovieId }, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				hasCollect = true;
			}
			cursor.close();
		}
		return hasCollect;
	}

	/**
	 * 获取历史表中有多少条记录
	 * 
	 * @return
	 */
	public int getHistoryCount() {
		int historyCount = 0;
		// Counts rows by running the full-column query and reading Cursor.getCount. The
		// moveToFirst guard leaves 0 for an empty table. addHistory compares this count with
		// SAVE_COUNT.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("historylist", new String[] { "_id",
				"historyMovieId", "historyMovieName", "historyMovieImage",
				"historyMoviePlayDate", "historyMoviePlayPosition",
				"historyMovieTotal", "historyMovieLanguage",
				"historyMovieCoderate", "historyMovieType",
				"historyMoviePlayUrl", "historyMovieIndex",
				"historyMovieStyle", "historyMovieDp", "historyClassId",
				"historyClassName", "historySubClassId", "historySubClassName",
				"historyBpKey", "historyFollowId", "historySourceType" }, null, null, null, null,
				"historyMoviePlayDate desc");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				historyCount = cursor.getCount();
			}
			cursor.close();
		}
		return historyCount;
	}

	/**
	 * 获取收藏表中有多少条记录
	 * 
	 * @return
	 */
	public int getCollectCount() {
		int collectCount = 0;
		// Counts favourites through Cursor.getCount on a full query; the count is 0 when the table
		// is empty.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("collectlist", new String[] { "_id",
				"collectMovieId", "collectMovieName", "collectMovieVote",
				"collectMovieType", "collectMovieImage", "collectMovieDate",
				"collectClassId", "collectClassName", "collectSubClassId",
				"collectSubClassName", "collectMovieTotal", "collectMovieDp",
				"collectBpKey", "collectMovieStyle", "collectFollowId"}, null, null, null, null,
				"collectMovieDate desc");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				collectCount = cursor.getCount();
			}
			cursor.close();
		}
		return collectCount;
	}
	
	/**
	 * 获取本地播放统计表中有多少条记录
	 * @return
	 */
	public int getLocalPlayCount(){
		int localCount = 0;
		// Counts statistics rows the same way; addLocalPlay compares this count with SAVE_COUNT.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("localplaystatistics", new String[] { "_id",
				"localplay_errortype", "localplay_duration", "localplay_pt_new",
				"localplay_filename", "localplay_ext", "localplay_date",
				"localplay_classid", "localplay_subclassid", "localplay_classname",
				"localplay_subclassname", "localplay_recordtime", "localplay_player"}, null, null, null, null,
				"localplay_date desc");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				localCount = cursor.getCount();
			}
			cursor.close();
		}
		return localCount;
	}

	@Override
	public void addHistory(String movieName, String movieImage,
			String movieId, String movieType, int playPosition, int movieTotal,
			String moviePlayUrl, String movieLanguage, String movieIndex,
			String movieCoderate, String movieStyle, String movieDp,
			String historyClassId, String historyClassName,
			String historySubClassId, String historySubClassName,
			String bpKey, String lastPlayTime, String historyFollowId) {
		// The current time becomes the play date for both the insert and the update paths.
		String playDate = StringUtils.now();
		int c = getHistoryCount();
		// The first branch runs while there is room, or whenever the movie already has a row,
		// because an update does not raise the count. getHistoryCount never returns a negative
		// number. So the else branch runs only for a new movie when the table holds at least 100
		// rows.
		if((c >= 0 && c < SAVE_COUNT) || hasHistory(movieId)){
			PpsLog.debug("ppsinfo", "历史数据插入个数<=100");
			// An existing movie id is updated in place, which keeps one row per title as long as
			// only addHistory writes rows.
			if (!hasHistory(movieId)) {
				PpsLog.debug("ppsinfo", "历史数据不存在,插入操作");
				PpsLog.debug("ppsinfo", "历史插入时间点:" + playDate);
				insertHistory(movieName, movieImage, movieId, movieType,
						playDate, playPosition, movieTotal, moviePlayUrl,
						movieLanguage, movieIndex, movieCoderate, movieStyle,
						movieDp, historyClassId, historyClassName,
						historySubClassId, historySubClassName, bpKey, lastPlayTime, historyFollowId);
			} else {
				PpsLog.debug("ppsinfo", "历史数据存在，更新操作");
				updateHistory(movieName, movieImage, movieId, movieType,
						playDate, playPosition, movieTotal, moviePlayUrl,
						movieLanguage, movieIndex, movieCoderate, movieStyle,
						movieDp, historyClassId, historyClassName,
						historySubClassId, historySubClassName, bpKey, lastPlayTime, historyFollowId);
			}
		}else if(c >= SAVE_COUNT){
			// Example: with 100 rows and a new movie id, the earliest-played row is deleted,
			// leaving 99, and the insert restores 100. With 100 rows and a known id, the first
			// branch updates the row and the count stays at 100.
			PpsLog.debug("ppsinfo", "历史插入数据>=100");
			int id = getOldestHistoryId();
			PpsLog.debug("ppsinfo", "历史最早行号:" + id + "删除插入");
			deleteHistory(id);
			insertHistory(movieName, movieImage, movieId, movieType, playDate,
					playPosition, movieTotal, moviePlayUrl, movieLanguage,
					movieIndex, movieCoderate, movieStyle, movieDp,
					historyClassId, historyClassName, historySubClassId,
					historySubClassName, bpKey, lastPlayTime, historyFollowId);
		}
	}

	@Override
	public void addCollect(String collectMovieId, String collectMovieName,
			String collectMovieImage, String collectMovieType,
			String collectMovieVote, String collectClassId,
			String collectClassName, String collectSubClassId,
			String collectSubClassName, int collectMovieTotal,
			String collectMovieDp, String bpKey, String stye,
			String followId) {
		// The current time is stored as collectMovieDate, which orders getCollects.
		String playDate = StringUtils.now();
		int c = getCollectCount();
		// Same branch test as addHistory. If the movie is already collected, the inner check
		// writes nothing, so its original date and fields are kept, even when the table is full.
		if((c >= 0 && c < SAVE_COUNT) || isCollected(collectMovieId)){
			PpsLog.debug("ppsinfo", "收藏数据插入个数<=100");
			if (!isCollected(collectMovieId)) {
				PpsLog.debug("ppsinfo", "收藏数据不存在，插入操作");
				insertCollect(collectMovieId, collectMovieName,
						collectMovieImage, collectMovieType, collectMovieVote,
						playDate, collectClassId, collectClassName,
						collectSubClassId, collectSubClassName,
						collectMovieTotal, collectMovieDp, bpKey, stye, followId);
			}
		}else if (c >= SAVE_COUNT){
			// Reached only for a new movie id when at least 100 favourites exist. One row chosen
			// by getOldestCollectId is removed before the insert, so the count stays at 100.
			PpsLog.debug("ppsinfo", "收藏数据插入个数>100");
			int id = getOldestCollectId();
			deleteCollect(id);
			PpsLog.debug("ppsinfo", "收藏数据最早行号:" + id + "删除插入");
			insertCollect(collectMovieId, collectMovieName, collectMovieImage,
					collectMovieType, collectMovieVote, playDate, collectClassId,
					collectClassName, collectSubClassId, collectSubClassName,
					collectMovieTotal, collectMovieDp, bpKey, stye, followId);
		}
	}
	
	@Override
	public void addLocalPlay(String localplayErrorType, String localplayDuration, String localplayPlayticks, 
	              String localplayFileName,String localplayExt, String classId, 
	              String subClassId, String className, String subclassName, String recordTime, String player) {
		// Each call records a new row; there is no duplicate check. Example: at 99 rows the insert
		// makes 100. At 100 rows, one row from getOldestLocalPlayId is deleted first, so the table
		// stays at 100.
		String localTime = StringUtils.now();
		int c = getLocalPlayCount();
		if(c >= 0 && c < SAVE_COUNT){
			PpsLog.debug("ppsinfo", "本地播放统计数据插入个数<=100,"+"插入操作");
			insertLocalPlay(localplayErrorType, localplayDuration, localplayPlayticks, localplayFileName, localplayExt, localTime, classId,
                             subClassId, className, subclassName, recordTime, player);
		}else if ( c >= SAVE_COUNT ){
			PpsLog.debug("ppsinfo", "本地播放统计数据插入个数>100");
			int id = getOldestLocalPlayId();
			deleteLocalPlay(id);
			PpsLog.debug("ppsinfo", "本地播放统计数据最早行号:" + id + "删除插入");
			insertLocalPlay(localplayErrorType, localplayDuration, localplayPlayticks, localplayFileName, 
					localplayExt, localTime, classId, subClassId, className, subclassName, recordTime, player);
		}
	}

	@Override
	public void closeDatabase() {
		// Closes the shared connection held by the helper. The next getWritableDatabase call on
		// the helper opens a new one, so later DAO calls still work.
		DbHelper.getInstance().getWritableDatabase().close();
	}

	public void insertSearch(String searchContent, String searchDate) {
		// The content column name must match the one declared for the search table in onCreate and
		// onUpgrade, as must the names used by the other search methods.
		ContentValues values = new SearchMapper().buildValues(searchContent,
				searchDate);
		DbHelper.getInstance().getWritableDatabase()
				.insert("search", "_id", values);
	}

	public void deleteSearch(long searchId) {
		// Deletes one keyword row by primary key; addSearchKeyword calls this to trim the table.
		DbHelper.getInstance().getWritableDatabase()
				.delete("search", "_id=" + searchId, null);
	}

	public void deleteSearchByContent(String searchContent) {
		// Removes every row whose text equals the argument, so repeated copies of a keyword go
		// together.
		DbHelper.getInstance().getWritableDatabase()
				.delete("search", "searchContnet=?",
						new String[] { searchContent });
	}

	@Override
	public void clearSearchKeywords() {
		// A null WHERE clause empties the search history.
		DbHelper.getInstance().getWritableDatabase()
				.delete("search", null, null);
	}

	@Override
	public ArrayList<String> getSearchKeywords() {
		// Returns stored keywords with the most recent searchDate first, or an empty list when
		// none exist.
		ArrayList<String> searchs = new ArrayList<String>();
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		SearchMapper mapper = new SearchMapper();
		Cursor cursor = db.query("search", new String[] { "_id",
				"searchContnet", "searchDate" }, null, null, null, null,
				"searchDate desc");

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String search = mapper.readSearchKeyword(cursor);
					searchs.add(search);
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		return searchs;
	}

	/**
	 * 获取搜索历史表中有多少条记录
	 */
	public int getSearchCount() {
		// Counts keyword rows through Cursor.getCount, leaving 0 for an empty table;
		// addSearchKeyword compares this with DEFAULT_SEARCH_COUNT.
		int searchCount = 0;
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("search", new String[] { "_id",
				"searchContnet", "searchDate" }, null, null, null, null,
				"searchDate desc");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				searchCount = cursor.getCount();
			}
			cursor.close();
		}
		return searchCount;
	}

	/**
	 * 获取搜索表中 保存时间 最早(即最小)的 记录的_id
	 * 
	 * @return
	 */
	public int getOldestSearchId() {
		int id = 0;
		// No ordering is requested, so the _id returned belongs to the first row SQLite yields for
		// the scan. An empty table gives 0.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query(true, "search", new String[] { "_id",
				"searchDate" }, null, null, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			}
			cursor.close();
		}
		return id;
	}

	@Override
	public void addSearchKeyword(String searchContent) {
		// A keyword that is already stored is deleted first, so it ends up with one row carrying
		// the new date. The contains check uses String.equals, so matching is exact and
		// case-sensitive.
		String searchDate = StringUtils.now();
		if (getSearchKeywords().contains(searchContent)) {
			deleteSearchByContent(searchContent);
		}
		// Inserting before trimming lets the count reach 11, which then triggers one deletion.
		// Example: 10 stored plus a new keyword gives 11, and one row is removed to return to 10.
		// Repeating a stored keyword goes 10, then 9, then 10, with no trim.
		insertSearch(searchContent, searchDate);
		int count = getSearchCount();
		if (count > DEFAULT_SEARCH_COUNT) {
			int c = getOldestSearchId();
			deleteSearch(c);
		}
	}
	
	@Override
	public void updateLocalFile(MediaFile file) {
		// Inserts only when no localdata row has this file's folder + separator + name path. If a
		// row exists, it is left unchanged here; saveLocalFile is the method that overwrites one.
		if (!isLocalFileSaved(file)) {
			PpsLog.debug("ppsinfo", "历史数据不存在,插入操作");
			
			ContentValues values = new LocalFileMapper().buildValues(file);
			DbHelper.getInstance().getWritableDatabase()
			.insert("localdata", "_id", values);
		}
	}

	@Override
	public void deleteLocalFile(MediaFile file) {
		// The key is built as folder + File.separator + name. isLocalFileSaved, saveLocalFile and
		// getLocalFiles build the lookup key the same way.
		DbHelper.getInstance().getWritableDatabase()
		.delete("localdata", "local_name=?",
				new String[] { file.folder + File.separator + file.name });
	}

	@Override
	public ArrayList<MediaFile> getLocalFiles() {
		ArrayList<MediaFile> localFiles = new ArrayList<MediaFile>();
		// Ordering by the literal null gives every row the same sort key, so the query itself
		// imposes no order on the list.
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		LocalFileMapper mapper = new LocalFileMapper();
		Cursor cursor = db.query("localdata", new String[] { "_id",
				"local_name", "local_suffix", "local_size", "local_play_time",
				"local_total_time"
				  }, null, null, null, null,
				"null desc");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					MediaFile file = mapper.readLocalFile(cursor);
					// The path is rebuilt from the mapped folder and name so that it can be
					// matched against local_name when a stale row is deleted below.
					String filePath = file.folder + File.separator + file.name;
					File f = new File(filePath);
					// 文件已不存在时，从表中删除对应记录
					if (f == null || !f.exists()) {
						// Stale rows are deleted through the same connection while the cursor is
						// still open. Only files that still exist reach the returned list.
						db.delete("localdata", "local_name=?",
								new String[] { filePath });
					} else {
						localFiles.add(file);
					}
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		return localFiles;
	}

	@Override
	public boolean isLocalFileSaved(MediaFile file) {
		// The stored key is the folder and name joined by the platform separator; only existence
		// is tested.
		String fileName = file.folder + File.separator + file.name;
		boolean saved = false;
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("localdata",
				new String[] { "local_name"}, "local_name=?",
				new String[] { fileName }, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				saved = true;
			}
			cursor.close();
		}
		return saved;
	}
	
	@Override
	public void clearLocalFiles() {
		// Deletes every localdata row; the media files themselves are not touched.
		DbHelper.getInstance().getWritableDatabase()
				.delete("localdata", null, null);
	}

	@Override
	//用当前文件名进行更改
	public void saveLocalFile(String fileName, MediaFile file) {
		// Only updates: if no row has the file's current path, nothing is written. The new values
		// come from LocalFileMapper.buildValues.
		String curFileName = file.folder + File.separator + file.name;
		ContentValues values = new LocalFileMapper().buildValues(file);
		DbHelper.getInstance().getWritableDatabase()
		.update("localdata", values, "local_name=?",
				new String[] { curFileName });
	}

	/**
	 * Single shared open helper. Its instance is built in a static initializer from the
	 * application instance, so that object must exist before the DAO first touches the helper.
	 */
	private static class DbHelper extends SQLiteOpenHelper {
		private static DbHelper instance = new DbHelper(PPStvApp.getInstance());

		public static DbHelper getInstance() {
			return instance;
		}

		private static final String DATABASE_NAME = "pps_user_data.db";

		/**
		 * When this number is raised, the platform calls onUpgrade with the stored and new
		 * versions on the next open. When it is lowered, the platform calls onDowngrade.
		 */
		private static final int DATABASE_VERSION = 10;

		private DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates all eight tables with IF NOT EXISTS. This lets onUpgrade and onDowngrade
			// call it after dropping some tables without failing on the ones that remain.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "historylist" + " ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "historyMovieId" + " TEXT," + "historyMovieName" + " TEXT,"
					+ "historyMovieIndex" + " TEXT," + "historyMovieType" + " TEXT,"
					+ "historyMovieImage" + " TEXT," + "historyMoviePlayDate" + " DATETIME,"
					+ "historyMoviePlayPosition" + " INTEGER,"
					+ "historyMovieTotal" + " INTEGER," + "historyMoviePlayUrl" + " TEXT" + ","
					+ "historyMovieLanguage" + " TEXT" + ","
					+ "historyMovieCoderate" + " TEXT" + ","
					+ "historyMovieStyle" + " TEXT"
					+ "," + "historyMovieDp" + " TEXT"
					+ "," + "historyClassId" + " TEXT"
					+ "," + "historyClassName" + " TEXT"
					+ "," + "historySubClassId" + " TEXT"
					+ "," + "historySubClassName" + " TEXT"
					+ "," + "historyBpKey" + " TEXT"
					+ "," + "historyFollowId" + " TEXT"
					+ "," + "historySourceType" + " TEXT" +")");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "userlist" + " ("
					+ "_id" + " INTEGER PRIMARY KEY," + "vipUserName"
					+ " TEXT NOT NULL," + "vipPassword" + " TEXT NOT NULL,"
					+ "vipImage" + " TEXT," + "vipRemPassword"
					+ " BOOL," + "vipAutoLogin" + " BOOL,"
					+ "vipLoginDate" + " DATETIME NOT NULL)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "mark" + " ("
					+ "_id" + " INTEGER PRIMARY KEY," + "voteUserName"
					+ " TEXT," + "voteImie" + " TEXT," + "voteDetailId"
					+ " TEXT NOT NULL)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "collectlist" + " ("
					+ "_id" + " INTEGER PRIMARY KEY," + "collectMovieId"
					+ " TEXT," + "collectMovieName" + " TEXT,"
					+ "collectMovieImage" + " TEXT," + "collectMovieType"
					+ " TEXT" + "," + "collectMovieVote" + " TEXT" + ","
					+ "collectMovieDate" + " DATETIME" + "," + "collectClassId"
					+ " TEXT" + "," + "collectClassName" + " TEXT" + ","
					+ "collectSubClassId" + " TEXT" + ","
					+ "collectSubClassName" + " TEXT" + "," + "collectMovieTotal" + " INTEGER" + ","
					+ "collectMovieDp" + " TEXT" + "," + "collectBpKey" + " TEXT" + "," + "collectMovieStyle" + " TEXT" +","+ "collectFollowId" + " TEXT" + ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "push" + " ("
					+ "_id" + " INTEGER PRIMARY KEY," + "pushId" + " TEXT"
					+ ")");
			
			//本地播放统计
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "localplaystatistics" + " ("
                    + "_id" + " INTEGER PRIMARY KEY," 
                    + "localplay_errortype" + " TEXT," 
                    + "localplay_duration"+ " TEXT,"
					+ "localplay_pt_new" + " TEXT,"
					+ "localplay_filename" + " TEXT,"
					+ "localplay_ext" + " TEXT" + "," + "localplay_date" + " DATETIME"
					+"," + "localplay_classid" + " TEXT" + "," + "localplay_subclassid" + " TEXT"
					+"," + "localplay_classname" + " TEXT" + "," + "localplay_subclassname" + " TEXT"
	                +"," + "localplay_recordtime" + " TEXT" + "," + "localplay_player" + " TEXT" +")");

			// 搜索历史
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "search" + " ("
					+ "_id" + " INTEGER PRIMARY KEY," + "searchContnet"
					+ " TEXT," + "searchDate" + " DATETIME)");
			//创建本地数据
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "localdata" + " ("
					+ "_id" + " INTEGER PRIMARY KEY," + "local_name"
					+ " TEXT," + "local_suffix" + " TEXT," 
					+ "local_size" + " TEXT,"
					+ "local_play_time" + " TEXT,"
					+ "local_total_time" + " TEXT"
					+ ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// Every block below runs in turn, so one upgrade can apply several steps. Example, 4
			// to 10: migrateTables runs, localplaystatistics is created if missing, then search is
			// created, history and local-play tables are rebuilt, and localdata is added. From 9
			// to 10, only the localdata block and the no-op IF NOT EXISTS create for local play
			// take effect.
			if (oldV < 4) {
				if (oldV < newV) {
					PpsLog.debug("pps_database", "发现数据库版本号新版本号>旧版本号，旧版本号小于4，删除所有表");
					// Seven names are dropped here. push, localplaystatistics and localdata are
					// not among them, so onCreate's IF NOT EXISTS leaves those tables and their
					// rows in place.
					db.execSQL("DROP TABLE IF EXISTS " + "historylist");
					db.execSQL("DROP TABLE IF EXISTS " + "userlist");
					db.execSQL("DROP TABLE IF EXISTS " + "mark");
					db.execSQL("DROP TABLE IF EXISTS " + "sortconfiglist");
					db.execSQL("DROP TABLE IF EXISTS " + "collectlist");
					db.execSQL("DROP TABLE IF EXISTS " + "downloadplaypos");
					db.execSQL("DROP TABLE IF EXISTS " + "search");
					onCreate(db);
				}
			}
			if (oldV == 4) {
				if (oldV < newV) {
					PpsLog.debug("pps_database", "发现数据库版本号新版本号>旧版本号，旧版本号等于4，重新创建历史收藏表");
					// Versions 4, 5 and 6 take the same path: both the history and favourites
					// tables are rebuilt into the current schemas.
					UserDataDao.migrateTables(db);
				}
			}
			if(oldV == 5){
				if(oldV < newV){
					PpsLog.debug("pps_database", "发现数据库版本号新版本号>旧版本号，旧版本号等于5，重新创建历史收藏表");
					UserDataDao.migrateTables(db);
				}
			}
			
			if (oldV == 6) {
				if (oldV < newV) {
					PpsLog.debug("pps_database","发现数据库版本号新版本号>旧版本号，旧版本号等于6，重新创建历史收藏表");
					UserDataDao.migrateTables(db);
				}
			}
			
			if (newV >= 8) {
				if (oldV < newV) {
					PpsLog.debug("pps_database","发现数据库版本号新版本号>旧版本号，新版本号等于8，创建本地历史记录表");
					// This create is guarded by IF NOT EXISTS, so it runs on every upgrade to
					// version 8 or later but only adds the table when it is missing.
					db.execSQL("CREATE TABLE IF NOT EXISTS "+ "localplaystatistics" +" (" 
					        + "_id" + " INTEGER PRIMARY KEY," 
					        + "localplay_errortype" + " TEXT," 
					        + "localplay_duration" + " TEXT," 
					        + "localplay_pt_new" + " TEXT,"
					        + "localplay_filename" + " TEXT,"
					        + "localplay_ext" + " TEXT"
					        + ","  + "localplay_date" + " DATETIME"
					        + "," + "localplay_classid"+ " TEXT"
					        +"," + "localplay_subclassid"+ " TEXT" 
							+"," + "localplay_classname"+ " TEXT"
							+"," + "localplay_subclassname"+ " TEXT"
							+"," + "localplay_recordtime"+ " TEXT"
							+"," + "localplay_player"+ " TEXT"
							+")");
                }
            }
			if (newV > 8) {
				if (oldV < 9 && oldV < newV) {
					PpsLog.debug("pps_database","发现数据库版本号新版本号>旧版本号，新版本大于8，重新创建历史表");
					// 创建搜索历史表，不需要从旧表复制数据
					db.execSQL("CREATE TABLE IF NOT EXISTS " + "search"
							+ " (" + "_id" + " INTEGER PRIMARY KEY,"
							+ "searchContnet" + " TEXT," + "searchDate"
							+ " DATETIME)");
					// migrateHistory runs after any migrateTables rebuild above, so in that case
					// the BpKey and FollowId columns it reads already exist. migrateLocalPlay then
					// rebuilds the statistics table, even if that table was created empty just
					// before.
					UserDataDao.migrateHistory(db);
					UserDataDao.migrateLocalPlay(db);
				}
			}
			if (newV > 9) {
				if (oldV < newV) {
					// The localdata table is added for any upgrade to a version above 9. IF NOT
					// EXISTS keeps an existing table and its rows.
					db.execSQL("CREATE TABLE IF NOT EXISTS " + "localdata" + " ("
						+ "_id" + " INTEGER PRIMARY KEY," + "local_name"
						+ " TEXT," + "local_suffix" + " TEXT," 
						+ "local_size" + " TEXT,"
						+ "local_play_time" + " TEXT,"
						+ "local_total_time" + " TEXT"
						+ ")");
				}
			}
			if (oldV > newV) {
				PpsLog.debug("pps_database", "发现数据库版本号新版本号<旧版本号，删除所有表");
				db.execSQL("DROP TABLE IF EXISTS " + "historylist");
				db.execSQL("DROP TABLE IF EXISTS " + "userlist");
				db.execSQL("DROP TABLE IF EXISTS " + "mark");
				db.execSQL("DROP TABLE IF EXISTS " + "sortconfiglist");
				db.execSQL("DROP TABLE IF EXISTS " + "collectlist");
				db.execSQL("DROP TABLE IF EXISTS " + "downloadplaypos");
				db.execSQL("DROP TABLE IF EXISTS " + "localplaystatistics");
				db.execSQL("DROP TABLE IF EXISTS " + "search");
				db.execSQL("DROP TABLE IF EXISTS " + "localdata");
				onCreate(db);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
			// A lower requested version drops nine table names, including two that onCreate does
			// not create, then rebuilds the schema. User data in the dropped tables is lost. push
			// is not dropped, so its rows survive.
			if (oldV > newV) {
				PpsLog.debug("pps_database", "发现数据库版本号新版本号<旧版本号，删除所有表");
				db.execSQL("DROP TABLE IF EXISTS " + "historylist");
				db.execSQL("DROP TABLE IF EXISTS " + "userlist");
				db.execSQL("DROP TABLE IF EXISTS " + "mark");
				db.execSQL("DROP TABLE IF EXISTS " + "sortconfiglist");
				db.execSQL("DROP TABLE IF EXISTS " + "collectlist");
				db.execSQL("DROP TABLE IF EXISTS " + "downloadplaypos");
				db.execSQL("DROP TABLE IF EXISTS " + "localplaystatistics");
				db.execSQL("DROP TABLE IF EXISTS " + "search");
				db.execSQL("DROP TABLE IF EXISTS " + "localdata");
				onCreate(db);
			}
		}
	}
}
