/*
 * Stores this app's local SQLite data in one database file and implements PPSDataBase over it:
 * play history, user name and password rows, vote marks, collected items, push ids, local-play
 * statistics, search terms and local file entries. Every public method gets its connection from
 * the single static DatabaseHelper, so all calls share one SQLiteDatabase. That connection is
 * opened on first use, and the helper's create or migration callbacks run at that moment.
 * Per-table builder classes turn arguments into ContentValues for writes and turn cursor rows into
 * model objects for reads. The methods ending in 2DataBase or 2Database add capped-list rules on
 * top of the plain insert, delete and count methods: count the rows, check for an existing key,
 * evict one row, then insert.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.LocalPlayItem;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.bean.UserInfo;
import tv.pps.tpad.local.LocalObject;
import tv.pps.tpad.util.StringUtils;

/**
 * Holds no instance state, so separate instances of this class all read and write the same
 * database through DatabaseHelper's shared helper.
 */
public class PPSDataBaseImpl implements PPSDataBase{

	/** 日志输出TAG **/
	private static final String TAG = "pps_database";

	// search table 
	private static final String DB_TABLE_SEARCH = "search";
	
	// table history
	private static final String DB_TABLE_HISTORY = "historylist";
	// table user
	private static final String DB_TABLE_VIP = "userlist";
	// table mark
	private static final String DB_TABLE_MARK = "mark";
	// table sort explain 分类说明表
	private static final String DB_TABLE_SORTCONFIG = "sortconfiglist";
	// table collect
	private static final String DB_TABLE_COLLECT = "collectlist";
	// table download play position
	private static final String DB_TABLE_DOWNLOAD_PLAYPOS = "downloadplaypos";

	// table push
	private static final String DB_TABLE_PUSH = "push";
	// table local play statistics
	private static final String DB_TABLE_LOCALPLAY_STATISTICS = "localplaystatistics";
	// local table
	private static final String DB_TABLE_LOCAL = "localdata";
	
	
	/**
	 * Primary-key column of every table here. It is declared INTEGER PRIMARY KEY, so SQLite fills
	 * it with the row id when an insert leaves it out. Each insert also passes it as the
	 * null-column hack, which lets an empty ContentValues still produce a row.
	 */
	public static final String KEY_ID = "_id";

	
	// history movie name
	private static final String KEY_HISTORY_MOVIENAME = "historyMovieName";
	// key movie index
	private static final String KEY_HISTORY_MOVIEINDEX = "historyMovieIndex";
	// key movie type
	private static final String KEY_HISTORY_MOVIETYPE = "historyMovieType";
	// key movie id
	private static final String KEY_HISTORY_MOVIEID = "historyMovieId";
	// key movie image
	private static final String KEY_HISTORY_MOVIEIMAGE = "historyMovieImage";
	// key history play date
	private static final String KEY_HISTORY_MOVIEPALYDATE = "historyMoviePlayDate";
	// key play position
	private static final String KEY_HISTORY_MOVIEPLAYPOSITION = "historyMoviePlayPosition";
	// key total time
	private static final String KEY_HISTORY_MOVIETOTAL = "historyMovieTotal";
	// key history play url
	private static final String KEY_HISTORY_MOVIEPLAYURL = "historyMoviePlayUrl";
	// key history move language
	private static final String KEY_HISTORY_MOVIELANGUAGE = "historyMovieLanguage";
	// key history move coderate
	private static final String KEY_HISTORY_MOVIECODERATE = "historyMovieCoderate";
	// key history move MovieStyle
	private static final String KEY_HISTORY_MOVIESTYLE = "historyMovieStyle";
	// key move dp
	private static final String KEY_HISTORY_MOVIEDP = "historyMovieDp";
	// key history classid
	private static final String KEY_HISTORY_CLASSID = "historyClassId";
	// key history classname
	private static final String KEY_HISTORY_CLASSNAME = "historyClassName";
	// key history subclassid
	private static final String KEY_HISTORY_SUBCLASSID = "historySubClassId";
	// key history subclassname
	private static final String KEY_HISTORY_SUBCLASSNAME = "historySubClassName";
	// key move bpkey
	private static final String KEY_HISTORY_BPKEY = "historyBpKey";
	// key move followid
	private static final String KEY_HISTORY_FOLLOWID = "historyFollowId";
	// key movie sourcetype
	private static final String KEY_HISTORY_SOURCETYPE = "historySourceType";
	
	// key user name
	private static final String KEY_VIP_USERNAME = "vipUserName";
	// key user password
	private static final String KEY_VIP_PASSWORD = "vipPassword";
	// key user image
	private static final String KEY_VIP_IMAGE = "vipImage";
	// key remember password
	private static final String KEY_VIP_REMPASSWORD = "vipRemPassword";
	// key auto login
	private static final String KEY_VIP_AUTOLOGIN = "vipAutoLogin";
	// key last login date
	private static final String KEY_VIP_LOGINDATE = "vipLoginDate";

	// key vote user name
	private static final String KEY_VOTE_USERNAME = "voteUserName";
	// key vote imie
	private static final String KEY_VOTE_IMIE = "voteImie";
	// key movie-vote id
	private static final String KEY_VOTE_DETAILID = "voteDetailId";

	// key collect movie id
	private static final String KEY_COLLECT_MOVIEID = "collectMovieId";
	// key collect movie name
	private static final String KEY_COLLECT_MOVIENAME = "collectMovieName";
	// key collect movie image
	private static final String KEY_COLLECT_MOVIEIMAGE = "collectMovieImage";
	// key collect movie type
	private static final String KEY_COLLECT_MOVIETYPE = "collectMovieType";
	// key collect movie vote
	private static final String KEY_COLLECT_MOVIEVOTE = "collectMovieVote";
	// key collect movie date
	private static final String KEY_COLLECT_MOVIEDATE = "collectMovieDate";
	// key collect classid
	private static final String KEY_COLLECT_CLASSID = "collectClassId";
	// key collect classname
	private static final String KEY_COLLECT_CLASSNAME = "collectClassName";
	// key collect subclassid
	private static final String KEY_COLLECT_SUBCLASSID = "collectSubClassId";
	// key collect subclassname
	private static final String KEY_COLLECT_SUBCLASSNAME = "collectSubClassName";
	// key collect movie total
	private static final String KEY_COLLECT_TOTAL = "collectMovieTotal";
	// key movie dp
	private static final String KEY_COLLECT_MOVIEDP = "collectMovieDp";
	// key move bpkey
	private static final String KEY_COLLECT_BPKEY = "collectBpKey";
	// key move movieStyle
	private static final String KEY_COLLECT_MOVIESTYLE = "collectMovieStyle";
	// key move followid
	private static final String KEY_COLLECT_FOLLOWID = "collectFollowId";
	/**
	 * Only column of the push table besides _id. insertPushData writes it and isExistPushData
	 * matches against it, while deletePushByRowId removes rows by _id instead.
	 */
	private static final String KEY_PUSH_ID = "pushId";
	// key localplaystatistics errortype
	private static final String KEY_LOCALPLAY_STATISTICS_ERROR_TYPE = "localplay_errortype";
	// key localplaystatistics duration
	private static final String KEY_LOCALPLAY_STATISTICS_DURATION = "localplay_duration";
	// key localplaystatistics pt_new
	private static final String KEY_LOCALPLAY_STATISTICS_PT_NEW = "localplay_pt_new";
	// key localplaystatistics filename
	private static final String KEY_LOCALPLAY_STATISTICS_FILENAME = "localplay_filename";
	// key localplaystatistics ext
	private static final String KEY_LOCALPLAY_STATISTICS_EXT = "localplay_ext";
	// key localplaystatistics date
	private static final String KEY_LOCALPLAY_STATISTICS_DATE = "localplay_date";
	// key localplaystatistics classid
	private static final String KEY_LOCALPLAY_STATISTICS_CLASSID = "localplay_classid";
	// key localplaystatistics subclassid
	private static final String KEY_LOCALPLAY_STATISTICS_SUBCLASSID = "localplay_subclassid";
	// key localplaystatistics classname
	private static final String KEY_LOCALPLAY_STATISTICS_CLASSNAME = "localplay_classname";
	// key localplaystatistics subclassname
	private static final String KEY_LOCALPLAY_STATISTICS_SUBCLASSNAME = "localplay_subclassname";
	// key localplaystatistics recordtime
	private static final String KEY_LOCALPLAY_STATISTICS_RECORDTIME = "localplay_recordtime";
	// key localplaystatistics player
	private static final String KEY_LOCALPLAY_STATISTICS_PLAYER = "localplay_player";

	
	//search content 
	public static final String KEY_SEARCH_CONTENT = "searchContnet";
	
	//search date
	public static final String KEY_SEARCH_DATE = "searchDate";
	
	
	// local name
	public static final String KEY_LOCAL_NAME = "local_name";
	
	// local suffix
	public static final String KEY_LOCAL_SUFFIX = "local_suffix";
	
	// local size
	public static final String KEY_LOCAL_SIZE = "local_size";

	// local play time
	public static final String KEY_LOCAL_PLAY_TIME = "local_play_time";
	
	// local total time
	public static final String KEY_LOCAL_TOTAL_TIME = "local_total_time";

	// history table create
	private static final String DB_CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_HISTORY
			+ " (_id INTEGER PRIMARY KEY,"
			+ "historyMovieId TEXT,"
			+ "historyMovieName TEXT,"
			+ KEY_HISTORY_MOVIEINDEX
			+ " TEXT,"
			+ KEY_HISTORY_MOVIETYPE
			+ " TEXT,"
			+ "historyMovieImage TEXT,"
			+ KEY_HISTORY_MOVIEPALYDATE
			+ " DATETIME,"
			+ KEY_HISTORY_MOVIEPLAYPOSITION
			+ " INTEGER,"
			+ KEY_HISTORY_MOVIETOTAL
			+ " INTEGER,"
			+ KEY_HISTORY_MOVIEPLAYURL
			+ " TEXT,"
			+ KEY_HISTORY_MOVIELANGUAGE
			+ " TEXT,"
			+ KEY_HISTORY_MOVIECODERATE
			+ " TEXT,"
			+ KEY_HISTORY_MOVIESTYLE
			+ " TEXT,"
			+ KEY_HISTORY_MOVIEDP
			+ " TEXT,"
			+ KEY_HISTORY_CLASSID
			+ " TEXT,"
			+ KEY_HISTORY_CLASSNAME
			+ " TEXT,"
			+ KEY_HISTORY_SUBCLASSID
			+ " TEXT,"
			+ KEY_HISTORY_SUBCLASSNAME
			+ " TEXT,"
			+ KEY_HISTORY_BPKEY
			+ " TEXT,"
			+ KEY_HISTORY_FOLLOWID + " TEXT," + KEY_HISTORY_SOURCETYPE + " TEXT" + ")";
	// user table create
	private static final String DB_CREATE_USER = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_VIP + " (_id INTEGER PRIMARY KEY,"
			+ KEY_VIP_USERNAME + " TEXT NOT NULL," + KEY_VIP_PASSWORD
			+ " TEXT NOT NULL," + KEY_VIP_IMAGE + " TEXT,"
			+ KEY_VIP_REMPASSWORD + " BOOL," + KEY_VIP_AUTOLOGIN + " BOOL,"
			+ KEY_VIP_LOGINDATE + " DATETIME NOT NULL" + ")";

	// mark table create
	private static final String DB_CREATE_MARK = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_MARK + " (_id INTEGER PRIMARY KEY,"
			+ KEY_VOTE_USERNAME + " TEXT," + KEY_VOTE_IMIE + " TEXT,"
			+ KEY_VOTE_DETAILID + " TEXT NOT NULL" + ")";

	// collect table create
	private static final String DB_CREATE_COLLECT = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_COLLECT + " (_id INTEGER PRIMARY KEY,"
			+ KEY_COLLECT_MOVIEID + " TEXT,"
			+ KEY_COLLECT_MOVIENAME + " TEXT,"
			+ KEY_COLLECT_MOVIEIMAGE + " TEXT,"
			+ KEY_COLLECT_MOVIETYPE + " TEXT,"
			+ KEY_COLLECT_MOVIEVOTE + " TEXT,"
			+ KEY_COLLECT_MOVIEDATE + " DATETIME,"
			+ KEY_COLLECT_CLASSID + " TEXT,"
			+ KEY_COLLECT_CLASSNAME + " TEXT,"
			+ KEY_COLLECT_SUBCLASSID + " TEXT,"
			+ KEY_COLLECT_SUBCLASSNAME + " TEXT,"
			+ KEY_COLLECT_TOTAL + " INTEGER,"
			+ KEY_COLLECT_MOVIEDP + " TEXT,"
			+ KEY_COLLECT_BPKEY + " TEXT,"
			+ KEY_COLLECT_MOVIESTYLE + " TEXT,"
			+ KEY_COLLECT_FOLLOWID + " TEXT"
			+ ")";

	// push table create
	private static final String DB_CREATE_PUSH = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_PUSH + " (_id INTEGER PRIMARY KEY,"
			+ KEY_PUSH_ID + " TEXT"
			+ ")";
	// localplaystatistics table create
	private static final String DB_CREATE_LOCALPLAY_STATISTICS = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_LOCALPLAY_STATISTICS + " (_id INTEGER PRIMARY KEY,"
			+ KEY_LOCALPLAY_STATISTICS_ERROR_TYPE +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_DURATION +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_PT_NEW +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_FILENAME +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_EXT +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_DATE +" DATETIME,"
			+ KEY_LOCALPLAY_STATISTICS_CLASSID +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_SUBCLASSID +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_CLASSNAME +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_SUBCLASSNAME +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_RECORDTIME +" TEXT,"
			+ KEY_LOCALPLAY_STATISTICS_PLAYER +" TEXT"
			+ ")";
	
	// search table create
	private static final String DB_CREATE_SEARCH = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_SEARCH + " (_id INTEGER PRIMARY KEY,"
			+ KEY_SEARCH_CONTENT +" TEXT,"
			+ KEY_SEARCH_DATE +" DATETIME"
			+ ")";
	
	// local table create
	private static final String DB_CREATE_LOCAL = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_LOCAL + " (_id INTEGER PRIMARY KEY,"
			+ KEY_LOCAL_NAME +" TEXT,"
			+ KEY_LOCAL_SUFFIX +" TEXT,"
			+ KEY_LOCAL_SIZE +" TEXT,"
			+ KEY_LOCAL_PLAY_TIME +" TEXT,"
			+ KEY_LOCAL_TOTAL_TIME +" TEXT"
			+ ")";


	/**
	 * Single SQLiteOpenHelper for the pps_user_data.db file. Its create, upgrade and downgrade
	 * callbacks run inside the first getWritableDatabase call made through getInstance, not at
	 * construction.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/** 数据库名 **/
		private static final String DB_NAME = "pps_user_data.db";
		/** 数据库版本 **/
		private static final int DB_VERSION = 10;

		/**
		 * Built when this class is first loaded, so PPStvApp.getInstance() must already be
		 * usable by then. SQLiteOpenHelper does not open the file until getWritableDatabase is
		 * first called.
		 */
		private static DatabaseHelper mDatabaseHelper = new DatabaseHelper(PPStvApp.getInstance());
		
		/**
		 * Every method of the outer class goes through this one instance, which is why they all
		 * share a single open connection.
		 */
		public static DatabaseHelper getInstance(){
			return mDatabaseHelper;
		}
		/**
		 * Private, so mDatabaseHelper stays the only instance; a second helper on the same file
		 * would hold a connection of its own.
		 */
		private DatabaseHelper(Context context) 
		{
			// A null CursorFactory gives the framework's default cursors. SQLiteOpenHelper
			// compares the version passed here with the version stored in the file to choose
			// between onCreate, onUpgrade and onDowngrade.
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Runs only for a database with no stored version, inside the transaction SQLiteOpenHelper
		 * opens for it. Every statement uses CREATE TABLE IF NOT EXISTS. That lets onUpgrade and
		 * onDowngrade call this after dropping only some tables: surviving tables are left as they
		 * are and only the missing ones are made.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// The sort-config and download play-position tables are never created here, even
			// though the drop paths in onUpgrade and onDowngrade name them.
			db.execSQL(DB_CREATE_HISTORY);
			db.execSQL(DB_CREATE_USER);
			db.execSQL(DB_CREATE_MARK);
			db.execSQL(DB_CREATE_COLLECT);

			db.execSQL(DB_CREATE_PUSH);
			// v8 version
			db.execSQL(DB_CREATE_LOCALPLAY_STATISTICS);
			
			// Search and local tables are part of the fresh schema, so a new install reaches the
			// current layout without any migration step.
			db.execSQL(DB_CREATE_SEARCH);
			
			db.execSQL(DB_CREATE_LOCAL);
		}
		
		/**
		 * The checks are independent ifs, not else-ifs, so one upgrade can run several of them in
		 * turn. Traced from 4 to 10: the version-4 branch rebuilds history and collect, the
		 * statistics table is created, the search table is created, history and statistics are
		 * rebuilt to the version-9 layout, and the local table is created. The whole callback runs
		 * in SQLiteOpenHelper's transaction. If any statement throws, every step rolls back and
		 * the stored version stays unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Versions below 4 lose the listed tables and get the full current schema from
			// onCreate. Traced from 3 to 10, the later branches still run: updateHistoryTo9 and
			// updateLocalplayStatisticsTo9 rebuild tables that are already empty and in the new
			// layout, and the IF NOT EXISTS creates do nothing.
			if(oldVersion < 4 && oldVersion < newVersion){
				Log.d(TAG, "发现数据库版本号新版本号>旧版本号，旧版本号小于4，删除所有表");
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_HISTORY);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_VIP);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MARK);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SORTCONFIG);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_COLLECT);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_DOWNLOAD_PLAYPOS);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SEARCH);
				onCreate(db);
			}
			
			// Versions 4, 5 and 6 take the same rebuild; the three branches differ only in their
			// log text. Version 7 skips this rebuild and reaches only the later branches.
			if(oldVersion == 4 && oldVersion < newVersion){
				Log.d(TAG, "发现数据库版本号新版本号>旧版本号，旧版本号等于4，重新创建历史收藏表");
				updateHistoryAndCollectTable(db);
			}
			
			if(oldVersion == 5 && oldVersion < newVersion){
				Log.d(TAG, "发现数据库版本号新版本号>旧版本号，旧版本号等于5，重新创建历史收藏表");
				updateHistoryAndCollectTable(db);
			}

			if(oldVersion == 6 && oldVersion < newVersion){
				Log.d(TAG, "发现数据库版本号新版本号>旧版本号，旧版本号等于6，重新创建历史收藏表");
				updateHistoryAndCollectTable(db);
			}

			// Any upgrade ending at 8 or later makes sure the statistics table exists. IF NOT
			// EXISTS turns this into a no-op when the table is already there, such as right after
			// the below-4 branch.
			if(newVersion >= 8 && oldVersion < newVersion){
				Log.d(TAG, "发现数据库版本号新版本号>旧版本号，新版本号等于8，创建本地历史记录表");
				db.execSQL(DB_CREATE_LOCALPLAY_STATISTICS);
			}
			
			// Only databases older than 9 take this step. The statistics CREATE above has already
			// run, so updateLocalplayStatisticsTo9 always finds that table and rebuilds it. Coming
			// from 4, history is rebuilt twice, once by updateHistoryAndCollectTable and again
			// here; source type is null after both.
			if(newVersion > 8 && oldVersion < 9 && oldVersion < newVersion){
				Log.d(TAG, "发现数据库版本号新版本号>旧版本号，新版本大于8，重新创建历史表");
				db.execSQL(DB_CREATE_SEARCH);
				updateHistoryTo9(db);
				updateLocalplayStatisticsTo9(db);
			}
			
			// Adds the local file table for any upgrade ending above 9. From 9 to 10 this is the
			// only table that gets created; the statistics CREATE above finds its table already
			// present.
			if(newVersion > 9 && oldVersion < newVersion){
				db.execSQL(DB_CREATE_LOCAL);
			}

			
			// Same wipe as onDowngrade: all nine table names are dropped, losing their rows, and
			// onCreate builds the current schema.
			if(oldVersion > newVersion){
				Log.d(TAG, "发现数据库版本号新版本号<旧版本号，删除所有表");
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_HISTORY);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_VIP);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MARK);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SORTCONFIG);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_COLLECT);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_DOWNLOAD_PLAYPOS);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_LOCALPLAY_STATISTICS);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SEARCH);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_LOCAL);
				onCreate(db);
			}
		}

		/**
		 * SQLiteOpenHelper calls this when the file's stored version is above DB_VERSION, so the
		 * guard holds on each such call. The framework's default onDowngrade throws instead, which
		 * would leave the database unopenable.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Nothing is carried across a downgrade; every row in every table is lost before the
			// current schema is recreated.
			if(oldVersion > newVersion){
				Log.d(TAG, "发现数据库版本号新版本号<旧版本号，删除所有表");
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_HISTORY);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_VIP);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MARK);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SORTCONFIG);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_COLLECT);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_DOWNLOAD_PLAYPOS);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_LOCALPLAY_STATISTICS);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SEARCH);
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_LOCAL);
				onCreate(db);
			}
		}

	}

	
	/**
	 * Reads sqlite_master, where SQLite lists each schema object with its type and name. A count
	 * above zero means the history table is present. The name comes from a constant, so building
	 * the query as a string puts no outside text into it.
	 */
	private static boolean IsExistHistoryTable(SQLiteDatabase db) 
	{
		boolean result = false;
		
		String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"
				+ DB_TABLE_HISTORY + "' ";
		Cursor cursor = db.rawQuery(sql, null);
		// A COUNT(*) query returns exactly one row, so moveToNext succeeds and the value read is 0
		// or 1, since table names are unique.
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				result = true;
			}
		}
		
		if(cursor != null){
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Same sqlite_master count as IsExistHistoryTable, for the local-play statistics table;
	 * updateLocalplayStatisticsTo9 uses it to skip a missing table.
	 */
	private static boolean IsExistLocalplayStatisticsTable(SQLiteDatabase db) 
	{
		boolean result = false;
		
		String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"
				+ DB_TABLE_LOCALPLAY_STATISTICS + "' ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				result = true;
			}
		}
		
		if(cursor != null){
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Same check for the collect table; updateHistoryAndCollectTable rebuilds that table only when
	 * this is true.
	 */
	private static boolean IsExistCollectTable(SQLiteDatabase db) 
	{
		boolean result = false;
		
		String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"
				+ DB_TABLE_COLLECT + "' ";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				result = true;
			}
		}
		
		if(cursor != null){
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Rebuilds collect, then history, each by rename, create, copy, drop, so each new table gets
	 * exactly the DB_CREATE_COLLECT or DB_CREATE_HISTORY layout, whatever the old one had. A table
	 * that does not exist is skipped, not created. Each old table must hold every column named in
	 * its SELECT, or execSQL throws; inside onUpgrade that rolls the whole upgrade back.
	 */
	public static void updateHistoryAndCollectTable(SQLiteDatabase db){
		if(IsExistCollectTable(db)){
			Log.d(TAG, "收藏表存在");
			// collect table
			String TEMP_DB_TABLE_COLLECT = "tempcollectlist";
			// Renaming first frees the collectlist name for the CREATE that follows. Creating
			// before the rename would find the old table, and IF NOT EXISTS would then do nothing.
			String tempCollect = "ALTER TABLE "+DB_TABLE_COLLECT+" RENAME TO "+TEMP_DB_TABLE_COLLECT;
			db.execSQL(tempCollect);
			db.execSQL(DB_CREATE_COLLECT);
			// Rows keep their id, name, image, type, vote and class fields. Date, dp, bp key,
			// style and follow id become null and total becomes 0, whatever the old rows held. _id
			// is left out of both lists, so the copied rows get new ids.
			String copyTempCollect = "INSERT INTO "+DB_TABLE_COLLECT+" ("+KEY_COLLECT_MOVIEID+", "+KEY_COLLECT_MOVIENAME+", "+KEY_COLLECT_MOVIEIMAGE+", "+KEY_COLLECT_MOVIETYPE+", "+KEY_COLLECT_MOVIEVOTE+", "+KEY_COLLECT_MOVIEDATE+", "+KEY_COLLECT_CLASSID+", "+KEY_COLLECT_CLASSNAME+", "+KEY_COLLECT_SUBCLASSID+", "+KEY_COLLECT_SUBCLASSNAME+", "+KEY_COLLECT_TOTAL+", "+KEY_COLLECT_MOVIEDP+", "+KEY_COLLECT_BPKEY+", "+KEY_COLLECT_MOVIESTYLE+","+KEY_COLLECT_FOLLOWID+")"
					+" SELECT "+KEY_COLLECT_MOVIEID+", "+KEY_COLLECT_MOVIENAME+", "+KEY_COLLECT_MOVIEIMAGE+", "+KEY_COLLECT_MOVIETYPE+", "+KEY_COLLECT_MOVIEVOTE+", null, "+KEY_COLLECT_CLASSID+", "+KEY_COLLECT_CLASSNAME+", "+KEY_COLLECT_SUBCLASSID+", "+KEY_COLLECT_SUBCLASSNAME+", 0, null, null, null,null"
					+" FROM "+TEMP_DB_TABLE_COLLECT;
			db.execSQL(copyTempCollect);
			// The temporary copy is dropped last, so its rows are gone only after the INSERT has
			// finished reading them.
			String deleteTempCollect = "DROP TABLE IF EXISTS " + TEMP_DB_TABLE_COLLECT;
			db.execSQL(deleteTempCollect);
		}
		
		if(IsExistHistoryTable(db))
		{
			Log.d(TAG, "历史表存在");
			// history table 
			String TEMP_DB_TABLE_HISTORY = "temphistorylist";
			// Same rename-first order as the collect table above, applied to history.
			String tempHistory = "ALTER TABLE "+DB_TABLE_HISTORY+" RENAME TO "+TEMP_DB_TABLE_HISTORY;
			db.execSQL(tempHistory);
			db.execSQL(DB_CREATE_HISTORY);
			// History rows keep all seventeen columns from movie id through sub-class name,
			// including play date, position and total. Bp key and follow id are written as null,
			// and source type, which neither list names, gets null because its column has no
			// default.
			String copyTempHistory = "INSERT INTO "+DB_TABLE_HISTORY+" ("+KEY_HISTORY_MOVIEID+", "+KEY_HISTORY_MOVIENAME+", "+KEY_HISTORY_MOVIEINDEX+", "+KEY_HISTORY_MOVIETYPE+", "+KEY_HISTORY_MOVIEIMAGE+", "+KEY_HISTORY_MOVIEPALYDATE+", "+KEY_HISTORY_MOVIEPLAYPOSITION+", "+KEY_HISTORY_MOVIETOTAL+", "+KEY_HISTORY_MOVIEPLAYURL+", "+KEY_HISTORY_MOVIELANGUAGE+", "+KEY_HISTORY_MOVIECODERATE+", "+KEY_HISTORY_MOVIESTYLE+", "+KEY_HISTORY_MOVIEDP+", "+KEY_HISTORY_CLASSID+", "+KEY_HISTORY_CLASSNAME+", "+KEY_HISTORY_SUBCLASSID+", "+KEY_HISTORY_SUBCLASSNAME+", "+KEY_HISTORY_BPKEY+", "+KEY_HISTORY_FOLLOWID+")"
					+" SELECT "+KEY_HISTORY_MOVIEID+", "+KEY_HISTORY_MOVIENAME+", "+KEY_HISTORY_MOVIEINDEX+", "+KEY_HISTORY_MOVIETYPE+", "+KEY_HISTORY_MOVIEIMAGE+", "+KEY_HISTORY_MOVIEPALYDATE+", "+KEY_HISTORY_MOVIEPLAYPOSITION+", "+KEY_HISTORY_MOVIETOTAL+", "+KEY_HISTORY_MOVIEPLAYURL+", "+KEY_HISTORY_MOVIELANGUAGE+", "+KEY_HISTORY_MOVIECODERATE+", "+KEY_HISTORY_MOVIESTYLE+", "+KEY_HISTORY_MOVIEDP+", "+KEY_HISTORY_CLASSID+", "+KEY_HISTORY_CLASSNAME+", "+KEY_HISTORY_SUBCLASSID+", "+KEY_HISTORY_SUBCLASSNAME+", null, null"
					+" FROM "+TEMP_DB_TABLE_HISTORY;
			db.execSQL(copyTempHistory);
			
			String deleteTempHistory = "DROP TABLE IF EXISTS " + TEMP_DB_TABLE_HISTORY;
			db.execSQL(deleteTempHistory);
		}
	}
	
	/**
	 * Rebuilds history to the DB_CREATE_HISTORY layout when the table exists. The old table must
	 * already have bp key and follow id columns. In onUpgrade, tables from versions below 7 have
	 * just been rebuilt by onCreate or updateHistoryAndCollectTable, so they do.
	 */
	public static void updateHistoryTo9(SQLiteDatabase db){
		if(IsExistHistoryTable(db))
		{
			Log.d(TAG, "历史表存在");
			// history table 
			String TEMP_DB_TABLE_HISTORY = "temphistorylist";
			String tempHistory = "ALTER TABLE "+DB_TABLE_HISTORY+" RENAME TO "+TEMP_DB_TABLE_HISTORY;
			db.execSQL(tempHistory);
			db.execSQL(DB_CREATE_HISTORY);
			// All nineteen other columns move across unchanged, bp key and follow id included;
			// source type is the only one written as null.
			String copyTempHistory = "INSERT INTO "+DB_TABLE_HISTORY+" ("+KEY_HISTORY_MOVIEID+", "+KEY_HISTORY_MOVIENAME+", "+KEY_HISTORY_MOVIEINDEX+", "+KEY_HISTORY_MOVIETYPE+", "+KEY_HISTORY_MOVIEIMAGE+", "+KEY_HISTORY_MOVIEPALYDATE+", "+KEY_HISTORY_MOVIEPLAYPOSITION+", "+KEY_HISTORY_MOVIETOTAL+", "+KEY_HISTORY_MOVIEPLAYURL+", "+KEY_HISTORY_MOVIELANGUAGE+", "+KEY_HISTORY_MOVIECODERATE+", "+KEY_HISTORY_MOVIESTYLE+", "+KEY_HISTORY_MOVIEDP+", "+KEY_HISTORY_CLASSID+", "+KEY_HISTORY_CLASSNAME+", "+KEY_HISTORY_SUBCLASSID+", "+KEY_HISTORY_SUBCLASSNAME+", "+KEY_HISTORY_BPKEY+", "+KEY_HISTORY_FOLLOWID+", "+KEY_HISTORY_SOURCETYPE+")"
					+" SELECT "+KEY_HISTORY_MOVIEID+", "+KEY_HISTORY_MOVIENAME+", "+KEY_HISTORY_MOVIEINDEX+", "+KEY_HISTORY_MOVIETYPE+", "+KEY_HISTORY_MOVIEIMAGE+", "+KEY_HISTORY_MOVIEPALYDATE+", "+KEY_HISTORY_MOVIEPLAYPOSITION+", "+KEY_HISTORY_MOVIETOTAL+", "+KEY_HISTORY_MOVIEPLAYURL+", "+KEY_HISTORY_MOVIELANGUAGE+", "+KEY_HISTORY_MOVIECODERATE+", "+KEY_HISTORY_MOVIESTYLE+", "+KEY_HISTORY_MOVIEDP+", "+KEY_HISTORY_CLASSID+", "+KEY_HISTORY_CLASSNAME+", "+KEY_HISTORY_SUBCLASSID+", "+KEY_HISTORY_SUBCLASSNAME+", "+KEY_HISTORY_BPKEY+", "+KEY_HISTORY_FOLLOWID+", null"
					+" FROM "+TEMP_DB_TABLE_HISTORY;
			db.execSQL(copyTempHistory);
			
			String deleteTempHistory = "DROP TABLE IF EXISTS " + TEMP_DB_TABLE_HISTORY;
			db.execSQL(deleteTempHistory);
		}
	}
	
	/**
	 * Rebuilds the statistics table to its current layout when it exists; otherwise nothing
	 * happens.
	 */
	public static void updateLocalplayStatisticsTo9(SQLiteDatabase db){
		if(IsExistLocalplayStatisticsTable(db))
		{
			Log.d(TAG, "本地播放统计表存在");
			// localplaystatistics table
			String TEMP_DB_TABLE_LOCALPLAY_STATISTICS = "templocalplaystatisticslist";
			String tempLocalStatistics = "ALTER TABLE "+DB_TABLE_LOCALPLAY_STATISTICS+" RENAME TO "+TEMP_DB_TABLE_LOCALPLAY_STATISTICS;
			db.execSQL(tempLocalStatistics);
			db.execSQL(DB_CREATE_LOCALPLAY_STATISTICS);
			// Only error type, pt_new, filename, ext and date survive. Duration appears in neither
			// list, so it becomes null, and the class ids, class names, record time and player are
			// written null explicitly.
			String copyTempLocalStatistics = "INSERT INTO "+DB_TABLE_LOCALPLAY_STATISTICS+" ("+KEY_LOCALPLAY_STATISTICS_ERROR_TYPE+", "+KEY_LOCALPLAY_STATISTICS_PT_NEW+", "+KEY_LOCALPLAY_STATISTICS_FILENAME+", "+KEY_LOCALPLAY_STATISTICS_EXT+", "+KEY_LOCALPLAY_STATISTICS_DATE+", "+KEY_LOCALPLAY_STATISTICS_CLASSID+", "+KEY_LOCALPLAY_STATISTICS_SUBCLASSID+", "+KEY_LOCALPLAY_STATISTICS_CLASSNAME+", "+KEY_LOCALPLAY_STATISTICS_SUBCLASSNAME+", "+KEY_LOCALPLAY_STATISTICS_RECORDTIME+", "+KEY_LOCALPLAY_STATISTICS_PLAYER+")"
					+" SELECT "+KEY_LOCALPLAY_STATISTICS_ERROR_TYPE+", "+KEY_LOCALPLAY_STATISTICS_PT_NEW+", "+KEY_LOCALPLAY_STATISTICS_FILENAME+", "+KEY_LOCALPLAY_STATISTICS_EXT+", "+KEY_LOCALPLAY_STATISTICS_DATE+", null, null, null, null, null, null"
					+" FROM "+TEMP_DB_TABLE_LOCALPLAY_STATISTICS;
			db.execSQL(copyTempLocalStatistics);
			
			String deleteTempLocalStatistics = "DROP TABLE IF EXISTS " + TEMP_DB_TABLE_LOCALPLAY_STATISTICS;
			db.execSQL(deleteTempLocalStatistics);
		}
	}

	/**
	 * Writes one history row with the caller's play date. It checks neither for an existing tvId
	 * nor for the row limit; insertHistory2Database does those checks before calling it. A failed
	 * write shows only as insert's -1 result, which this method does not return.
	 */
	@Override
	public void insertHistoryData(String tvName, String imgurl, String tvId,
			String tvUrl, String playdate, int tvPlayPosition, int tvTotaltime,
			String tvLanguage, String tvCoderate, String tvCount, String tvType, 
			String tvStyle, String tvDp, String classId, String className,
			String subClassId, String subClassName,String tvBpKey,String followId,String sourceType)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		HistoryDatabaseBuilder historyBuilder = new HistoryDatabaseBuilder();
		ContentValues cv = historyBuilder.getInsertStruct(tvName,imgurl, tvId, tvUrl,
				playdate, tvPlayPosition, tvTotaltime, tvLanguage, tvCoderate,
				tvCount, tvType, tvStyle, tvDp, classId, className, subClassId, subClassName,tvBpKey,followId,sourceType);
		db.insert(DB_TABLE_HISTORY, KEY_ID, cv);
	}

	/**
	 * Appends a user row as given. The table requires user name, password and login date to be
	 * non-null. A row missing one is rejected by insert, which reports it with -1 rather than an
	 * exception. Nothing here stops two rows with the same name, and updateVipDataByName and
	 * deleteVipByName then act on all of them.
	 */
	@Override
	public void insertVipData(String name, String password, String headIconUrl,
			boolean rememberPassword, boolean autoLogin, String loginDate) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		VipDatabaseBuilder vipBuilder = new VipDatabaseBuilder();
		ContentValues cv = vipBuilder.getInsertStruct(name, password,
				headIconUrl, rememberPassword, autoLogin, loginDate);
		db.insert(DB_TABLE_VIP, KEY_ID, cv);
	}

	/**
	 * Adds a mark row. isExistMarkData and deleteMarkByTvId match tvId against the detail-id
	 * column, which is NOT NULL. Repeated calls with one tvId add repeated rows, and
	 * isExistMarkData still reports them as a single true.
	 */
	@Override
	public void insertMarkData(String name, String imei, String tvId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		MarkDatabaseBuilder markBuilder = new MarkDatabaseBuilder();
		ContentValues cv = markBuilder.getInsertStruct(name, imei, tvId);
		db.insert(DB_TABLE_MARK, KEY_ID, cv);
	}
	/**
	 * Adds one push row for tvId with no duplicate check; isExistPushData is the matching lookup.
	 */
	@Override
	public void insertPushData(String tvId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		PushDatabaseBuilder pushBuilder = new PushDatabaseBuilder();
		ContentValues cv = pushBuilder.getInsertStruct(tvId);
		db.insert(DB_TABLE_PUSH, KEY_ID, cv);
	}
	/**
	 * Writes one collect row with the caller's date and no limit or duplicate check;
	 * insertCollect2DataBase adds both around it.
	 */
	@Override
	public void insertCollectData(String tvId, String tvName, String tvImage,
			String tvType, String tvVote, String tvDate, String classid,
			String className, String subClassId, String subClassName, int totalTimes, String tvDp, String tvBpKey, String tvStyle, String followId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		CollectDatabaseBuilder collectBuilder = new CollectDatabaseBuilder();
		ContentValues cv = collectBuilder.getInsertStruct(tvId, tvName, tvImage,
				tvType, tvVote, tvDate, classid, className,subClassId, subClassName, totalTimes, tvDp, tvBpKey, tvStyle, followId);
		db.insert(DB_TABLE_COLLECT, KEY_ID, cv);
	}
	
	/**
	 * Writes one statistics row with the caller's date and no size check;
	 * insertLocalplayStatistics2DataBase supplies the current time and the 100-row cap.
	 */
	@Override
	public void insertLocalplayStatisticsData(String errortype,
			String duration, String pt_new, String filename, String ext,
			String date, String classId, String subClassId,
			String className, String subClassName, String recordtime, String player) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		LocalplayStatisticsDatabaseBuilder localplaystatisticsBuilder = new LocalplayStatisticsDatabaseBuilder();
		ContentValues cv = localplaystatisticsBuilder.getInsertStruct(errortype, duration, pt_new, filename, ext, date, classId, subClassId, className, subClassName, recordtime, player);
		db.insert(DB_TABLE_LOCALPLAY_STATISTICS, KEY_ID, cv);
	}

	/**
	 * rowId is a long concatenated into the WHERE clause, so the clause is always numeric text. An
	 * id that matches no row deletes nothing and raises no error.
	 */
	@Override
	public void deleteHistoryByRowId(long rowId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_HISTORY, KEY_ID + "=" + rowId, null);
	}

	@Override
	public void deleteVipByRowId(long rowId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_VIP, KEY_ID + "=" + rowId, null);
	}

	@Override
	public void deleteMarkByRowId(long rowId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_MARK, KEY_ID + "=" + rowId, null);
	}
	@Override
	public void deletePushByRowId(long rowId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_PUSH, KEY_ID + "=" + rowId, null);
	}

	/**
	 * insertCollect2DataBase calls this to evict one row before inserting at the 100-row limit.
	 */
	@Override
	public void deleteCollectByRowId(long rowId)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_COLLECT, KEY_ID + "=" + rowId, null);
	}
	
	/**
	 * insertLocalplayStatistics2DataBase calls this with the row chosen by
	 * fetchLocalplayStatisticsEarlyRowIdByDate.
	 */
	@Override
	public void deleteLocalplayStatisticsByRowId(long rowId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_LOCALPLAY_STATISTICS, KEY_ID + "=" + rowId, null);
	}
	
	
	/**
	 * Binds tvId as a parameter and removes every history row with that movie id, not just the
	 * newest.
	 */
	@Override
	public void deleteHistoryByTvId(String tvId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_HISTORY, KEY_HISTORY_MOVIEID + "=?",new String[] { tvId });
	}

	/**
	 * Removes all user rows with exactly this name. SQLite's default = comparison on text is
	 * case-sensitive, so "Ann" and "ann" are different users here.
	 */
	@Override
	public void deleteVipByName(String name) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_VIP, KEY_VIP_USERNAME + "=?",new String[] { name });
	}

	/**
	 * Matches tvId against the detail-id column, the same column isExistMarkData checks.
	 */
	@Override
	public void deleteMarkByTvId(String tvId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_MARK, KEY_VOTE_DETAILID + "=?",new String[] { tvId });
	}

	/**
	 * Removes every collect row with this movie id.
	 */
	@Override
	public void deleteCollectByTvId(String tvId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_COLLECT, KEY_COLLECT_MOVIEID + "=?",new String[] { tvId });
	}
	
	


	/**
	 * A null WHERE clause deletes every row; the table itself and its columns stay in place.
	 */
	@Override
	public void cleanHistoryAllData() 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_HISTORY, null, null);
	}

	@Override
	public void cleanVipAllData() 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_VIP, null, null);
	}

	@Override
	public void cleanMarkData() 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_MARK, null, null);
	}
	@Override
	public void cleanPushAllData() 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_PUSH, null, null);
	}

	@Override
	public void cleanCollectAllData() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_COLLECT, null, null);
	}

	@Override
	public void cleanLocalplayStatisticsAllData() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_LOCALPLAY_STATISTICS, null, null);
	}

	/**
	 * Newest first, by a string comparison of the stored play-date text written from
	 * StringUtils.now. Returns an empty list, never null, when the table is empty.
	 */
	@Override
	public ArrayList<MovieData> fetchHistoryAllData() 
	{
		ArrayList<MovieData> dataList = new ArrayList<MovieData>();
		// getWritableDatabase is used even for reads; after the first call it returns the helper's
		// already open connection.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		HistoryDatabaseBuilder historyBuilder = new HistoryDatabaseBuilder();
		Cursor cursor = db.query(DB_TABLE_HISTORY, new String[] { KEY_ID,
				KEY_HISTORY_MOVIEID, KEY_HISTORY_MOVIENAME,
				KEY_HISTORY_MOVIEIMAGE, KEY_HISTORY_MOVIEPALYDATE,
				KEY_HISTORY_MOVIEPLAYPOSITION, KEY_HISTORY_MOVIETOTAL,
				KEY_HISTORY_MOVIELANGUAGE, KEY_HISTORY_MOVIECODERATE,
				KEY_HISTORY_MOVIETYPE, KEY_HISTORY_MOVIEPLAYURL,
				KEY_HISTORY_MOVIEINDEX, KEY_HISTORY_MOVIESTYLE,
				KEY_HISTORY_MOVIEDP, KEY_HISTORY_CLASSID, KEY_HISTORY_CLASSNAME,
				KEY_HISTORY_SUBCLASSID,KEY_HISTORY_SUBCLASSNAME,KEY_HISTORY_BPKEY,KEY_HISTORY_FOLLOWID,KEY_HISTORY_SOURCETYPE }, null, null, null, null,
				KEY_HISTORY_MOVIEPALYDATE + " desc");

		if (cursor != null)
		{
			boolean state = cursor.moveToFirst();
			if (state)
			{
				while (!cursor.isAfterLast()) 
				{
					MovieData movieData = historyBuilder.build(cursor);
					dataList.add(movieData);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return dataList;
	}
	
	
	/**
	 * Newest login first, by comparing the stored login-date values. Each row becomes a UserInfo
	 * through VipDatabaseBuilder.
	 */
	@Override
	public ArrayList<UserInfo> fetchVipAllData() 
	{
		ArrayList<UserInfo> dataList = new ArrayList<UserInfo>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		VipDatabaseBuilder vipBuilder = new VipDatabaseBuilder();
		Cursor cursor = db.query(DB_TABLE_VIP, new String[] { KEY_ID,
				KEY_VIP_USERNAME, KEY_VIP_PASSWORD, KEY_VIP_IMAGE,
				KEY_VIP_REMPASSWORD, KEY_VIP_AUTOLOGIN, KEY_VIP_LOGINDATE },
				null, null, null, null, KEY_VIP_LOGINDATE + " desc");

		// moveToFirst is false for an empty result, so the loop is skipped, the cursor is still
		// closed and an empty list is returned.
		if (cursor != null) 
		{
			boolean state = cursor.moveToFirst();
			if (state) 
			{
				while (!cursor.isAfterLast()) 
				{
					UserInfo userInfo = vipBuilder.build(cursor);
					dataList.add(userInfo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return dataList;
	}

	/**
	 * Most recently collected first, by the stored date text. Rows copied by
	 * updateHistoryAndCollectTable have a null date, and SQLite sorts nulls last in a descending
	 * order.
	 */
	@Override
	public ArrayList<MovieData> fetchCollectAllData() 
	{
		ArrayList<MovieData> dataList = new ArrayList<MovieData>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		CollectDatabaseBuilder collectBuilder = new CollectDatabaseBuilder();
		Cursor cursor = db.query(DB_TABLE_COLLECT, new String[] { KEY_ID,
				KEY_COLLECT_MOVIEID, KEY_COLLECT_MOVIENAME, KEY_COLLECT_MOVIEVOTE,
				KEY_COLLECT_MOVIETYPE, KEY_COLLECT_MOVIEIMAGE, KEY_COLLECT_MOVIEDATE,
				KEY_COLLECT_CLASSID, KEY_COLLECT_CLASSNAME,KEY_COLLECT_SUBCLASSID 
				,KEY_COLLECT_SUBCLASSNAME,KEY_COLLECT_TOTAL,KEY_COLLECT_MOVIEDP,KEY_COLLECT_BPKEY,KEY_COLLECT_MOVIESTYLE,KEY_COLLECT_FOLLOWID},
				null, null, null, null, KEY_COLLECT_MOVIEDATE + " desc");

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				while (!cursor.isAfterLast()) {
					MovieData movieData = collectBuilder.build(cursor);
					dataList.add(movieData);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return dataList;
	}
	
	/**
	 * Newest statistics first, by the stored date; each row becomes a LocalPlayItem through the
	 * statistics builder.
	 */
	@Override
	public ArrayList<LocalPlayItem> fetchLocalplayStatisticsAllData() {
		ArrayList<LocalPlayItem> dataList = new ArrayList<LocalPlayItem>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		LocalplayStatisticsDatabaseBuilder localplayStatisticsBuilder = new LocalplayStatisticsDatabaseBuilder();
		Cursor cursor = db.query(DB_TABLE_LOCALPLAY_STATISTICS, new String[] { KEY_ID,
				KEY_LOCALPLAY_STATISTICS_ERROR_TYPE, KEY_LOCALPLAY_STATISTICS_DURATION, KEY_LOCALPLAY_STATISTICS_PT_NEW,
				KEY_LOCALPLAY_STATISTICS_FILENAME, KEY_LOCALPLAY_STATISTICS_EXT, KEY_LOCALPLAY_STATISTICS_DATE,
				KEY_LOCALPLAY_STATISTICS_CLASSID, KEY_LOCALPLAY_STATISTICS_SUBCLASSID,KEY_LOCALPLAY_STATISTICS_CLASSNAME 
				,KEY_LOCALPLAY_STATISTICS_SUBCLASSNAME,KEY_LOCALPLAY_STATISTICS_RECORDTIME,KEY_LOCALPLAY_STATISTICS_PLAYER},
				null, null, null, null, KEY_LOCALPLAY_STATISTICS_DATE + " desc");

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				while (!cursor.isAfterLast()) {
					LocalPlayItem localplaystatisticsData = localplayStatisticsBuilder.build(cursor);
					dataList.add(localplaystatisticsData);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return dataList;
	}

	/**
	 * Returns the row for tvId with the latest play date, or null when none matches. The distinct
	 * flag collapses nothing here, because _id is in the projection and unique per row.
	 */
	@Override
	public MovieData fetchHistoryDataByTvId(String tvId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		HistoryDatabaseBuilder historyBuilder = new HistoryDatabaseBuilder();
		MovieData movieData = null;
		// The column order differs from fetchHistoryAllData while the same builder reads both
		// results, so the builder's lookups must not depend on column position.
		Cursor cursor = db
				.query(true, DB_TABLE_HISTORY, new String[] { KEY_ID,
						KEY_HISTORY_MOVIEID, KEY_HISTORY_MOVIEIMAGE,
						KEY_HISTORY_MOVIENAME, KEY_HISTORY_MOVIEPALYDATE,
						KEY_HISTORY_MOVIEPLAYPOSITION, KEY_HISTORY_MOVIETYPE,
						KEY_HISTORY_MOVIELANGUAGE, KEY_HISTORY_MOVIECODERATE,KEY_HISTORY_MOVIETOTAL,
						KEY_HISTORY_MOVIEPLAYURL, KEY_HISTORY_MOVIEINDEX,
						KEY_HISTORY_MOVIESTYLE, KEY_HISTORY_MOVIEDP,
						KEY_HISTORY_CLASSID, KEY_HISTORY_CLASSNAME,
						KEY_HISTORY_SUBCLASSID,KEY_HISTORY_SUBCLASSNAME,KEY_HISTORY_BPKEY,KEY_HISTORY_FOLLOWID,KEY_HISTORY_SOURCETYPE }, KEY_HISTORY_MOVIEID
						+ "=?", new String[] { tvId }, null, null,
						 KEY_HISTORY_MOVIEPALYDATE + " desc", null);

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				movieData = historyBuilder.build(cursor);
			}
			cursor.close();
		}
		return movieData;
	}

	/**
	 * Returns the newest collect row for tvId by stored date, or null when none matches; as above,
	 * _id keeps the distinct flag from merging rows.
	 */
	@Override
	public MovieData fetchCollectDataByTvId(String tvId) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		CollectDatabaseBuilder collectBuilder = new CollectDatabaseBuilder();
		MovieData movieData = null;
		Cursor cursor = db
				.query(true,DB_TABLE_COLLECT, new String[] { KEY_ID,
						KEY_COLLECT_MOVIEID, KEY_COLLECT_MOVIENAME,KEY_COLLECT_MOVIEVOTE,
						KEY_COLLECT_MOVIETYPE, KEY_COLLECT_MOVIEIMAGE,
						KEY_COLLECT_MOVIEDATE, KEY_COLLECT_CLASSID,
						KEY_COLLECT_CLASSNAME, KEY_COLLECT_SUBCLASSID, KEY_COLLECT_SUBCLASSNAME, KEY_COLLECT_TOTAL, KEY_COLLECT_MOVIEDP, KEY_COLLECT_BPKEY, KEY_COLLECT_MOVIESTYLE,KEY_COLLECT_FOLLOWID },
						KEY_COLLECT_MOVIEID + "=?",new String[] { tvId }, null, null,
						KEY_COLLECT_MOVIEDATE +" desc", null);

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state)
			{
				movieData = collectBuilder.build(cursor);
			}
			cursor.close();
		}
		return movieData;
	}
	/**
	 * The query orders by the play-date text, oldest first; this returns the _id of that row.
	 * Returns 0 for an empty table, and deleting row 0 then removes nothing.
	 */
	@Override
	public int fetchHistoryEarlyRowIdByDate() 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int rowId = 0;
		Cursor mCursor = db.query(true, DB_TABLE_HISTORY, new String[] { KEY_ID,
				KEY_HISTORY_MOVIEPALYDATE }, null, null, null, null, KEY_HISTORY_MOVIEPALYDATE + " asc", null);
		if (mCursor != null) 
		{
			boolean state = mCursor.moveToFirst();
			if (state) 
			{
				rowId = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_ID));
			}
			mCursor.close();
		}
		return rowId;
	}
	
	/**
	 * Returns the _id of the first collect row SQLite yields, with no sort order; 0 when it is empty.
	 */
	@Override
	public int fetchCollectEarlyRowIdByDate() 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int rowId = 0;
		Cursor cursor = db.query(true, DB_TABLE_COLLECT, new String[] { KEY_ID,
				KEY_COLLECT_MOVIEDATE }, null, null, null, null, null, null);
		if (cursor != null) 
		{
			boolean state = cursor.moveToFirst();
			if (state) 
			{
				rowId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
			}
			cursor.close();
		}
		return rowId;
	}
	
	/**
	 * Same as fetchCollectEarlyRowIdByDate, for local play statistics; 0 when the table is empty.
	 */
	@Override
	public int fetchLocalplayStatisticsEarlyRowIdByDate() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int rowId = 0;
		Cursor cursor = db.query(true, DB_TABLE_LOCALPLAY_STATISTICS, new String[] { KEY_ID,
				KEY_LOCALPLAY_STATISTICS_DATE }, null, null, null, null, null, null);
		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				rowId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
			}
			cursor.close();
		}
		return rowId;
	}

	@Override
	public void updateHistoryDataByTvId(String tvName, String imgurl,
			String tvId, String tvUrl, String playdate, int tvPlayPosition,
			int tvTotaltime, String tvLanguage, String tvCoderate,
			String tvCount, String tvType, 
			String tvStyle, String tvDp, String classId,
			String className, String subClassId, String subClassName,String tvBpKey,String followId,String sourceType) 
	{
		Log.d("ppsinfo", "更新历史数据库，影片id:"+tvId);
		Log.d("ppsinfo", "更新历史数据库，影片index:"+tvCount);
		Log.d("ppsinfo", "更新历史数据库，影片播放位置:"+tvPlayPosition);
		Log.d("ppsinfo", "更新历史数据库，影片总时间:"+tvTotaltime);
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		HistoryDatabaseBuilder historyBuilder = new HistoryDatabaseBuilder();
		ContentValues cv = historyBuilder.getUpdateStruct(tvName, imgurl, tvId, tvUrl,
				playdate, tvPlayPosition, tvTotaltime, tvLanguage, tvCoderate,
				tvCount, tvType, tvStyle, tvDp,classId, className, subClassId, subClassName,tvBpKey,followId,sourceType);
		db.update(DB_TABLE_HISTORY, cv, KEY_HISTORY_MOVIEID + "=?",
				new String[] { tvId });
	}

	@Override
	public void updateVipDataByName(String name, String password,
			String headIconUrl, boolean rememberPassword, boolean autoLogin,
			String loginDate) 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		VipDatabaseBuilder vipBuilder = new VipDatabaseBuilder();
		ContentValues cv = vipBuilder.getUpdateStruct(name, password,
				headIconUrl, rememberPassword, autoLogin, loginDate);
		db.update(DB_TABLE_VIP, cv, KEY_VIP_USERNAME + "=?",
				new String[] { name });
	}

	/**
	 * moveToFirst is true exactly when at least one row matches, so duplicates still give a single
	 * true. Only the movie-id column is fetched.
	 */
	@Override
	public boolean isExistHistoryData(String tvId) 
	{
		boolean result = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		
		Cursor cursor = db.query(DB_TABLE_HISTORY,new String[] { KEY_HISTORY_MOVIEID }, KEY_HISTORY_MOVIEID + "=?",new String[] { tvId }, null, null, null);
		if(cursor != null)
		{
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}

	/**
	 * Same one-column lookup as isExistHistoryData, on the user-name column of the user table.
	 */
	@Override
	public boolean isExistVipData(String name) 
	{
		boolean result = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		
		Cursor cursor = db.query(DB_TABLE_VIP,new String[] { KEY_VIP_USERNAME }, KEY_VIP_USERNAME + "=?",new String[] { name }, null, null, null);
		if(cursor != null)
		{
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}

	@Override
	public boolean isExistMarkData(String tvId) 
	{
		boolean result = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		
		Cursor cursor = db.query(DB_TABLE_MARK,new String[] { KEY_VOTE_DETAILID }, KEY_VOTE_DETAILID + "=?",new String[] { tvId }, null, null, null);
		if(cursor != null)
		{
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}
	/**
	 * Same lookup on the push-id column; each insertPushData call adds a row, so this is true
	 * after the first one.
	 */
	@Override
	public boolean isExistPushData(String tvId) 
	{
		boolean result = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		
		Cursor cursor = db.query(DB_TABLE_PUSH,new String[] { KEY_PUSH_ID }, KEY_PUSH_ID + "=?",new String[] { tvId }, null, null, null);
		if(cursor != null)
		{
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}

	/**
	 * Same lookup on the collect table's movie-id column; insertCollect2DataBase uses it to skip
	 * items already collected.
	 */
	@Override
	public boolean isExistCollectData(String tvId) {
		boolean result = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		
		Cursor cursor = db.query(DB_TABLE_COLLECT,new String[] { KEY_COLLECT_MOVIEID }, KEY_COLLECT_MOVIEID + "=?",new String[] { tvId }, null, null, null);
		if(cursor != null)
		{
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}

	/**
	 * Counts by running the full history query and reading getCount; the ordering does not change
	 * the number. The result is 0 for an empty table, because getCount is read only after
	 * moveToFirst succeeds.
	 */
	@Override
	public int fetchHistoryAllDataSize() 
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int count = 0;
		Cursor cursor = db.query(DB_TABLE_HISTORY, new String[] { KEY_ID,
				KEY_HISTORY_MOVIEID, KEY_HISTORY_MOVIENAME,
				KEY_HISTORY_MOVIEIMAGE, KEY_HISTORY_MOVIEPALYDATE,
				KEY_HISTORY_MOVIEPLAYPOSITION, KEY_HISTORY_MOVIETOTAL,
				KEY_HISTORY_MOVIELANGUAGE, KEY_HISTORY_MOVIECODERATE,
				KEY_HISTORY_MOVIETYPE, KEY_HISTORY_MOVIEPLAYURL,
				KEY_HISTORY_MOVIEINDEX, KEY_HISTORY_MOVIESTYLE,
				KEY_HISTORY_MOVIEDP, KEY_HISTORY_CLASSID, KEY_HISTORY_CLASSNAME, KEY_HISTORY_SUBCLASSID,KEY_HISTORY_SUBCLASSNAME,KEY_HISTORY_BPKEY,KEY_HISTORY_FOLLOWID,KEY_HISTORY_SOURCETYPE }, null, null, null, null,
				KEY_HISTORY_MOVIEPALYDATE + " desc");

		if (cursor != null)
		{
			boolean state = cursor.moveToFirst();
			if (state)
			{
				count = cursor.getCount();
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Same full-query count as fetchHistoryAllDataSize, for collect rows; insertCollect2DataBase
	 * compares it with 100.
	 */
	@Override
	public int fetchCollectAllDataSize() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int count = 0;
		Cursor cursor = db.query(DB_TABLE_COLLECT, new String[] { KEY_ID,
				KEY_COLLECT_MOVIEID, KEY_COLLECT_MOVIENAME, KEY_COLLECT_MOVIEVOTE,
				KEY_COLLECT_MOVIETYPE, KEY_COLLECT_MOVIEIMAGE, KEY_COLLECT_MOVIEDATE,
				KEY_COLLECT_CLASSID, KEY_COLLECT_CLASSNAME,KEY_COLLECT_SUBCLASSID ,
				KEY_COLLECT_SUBCLASSNAME, KEY_COLLECT_TOTAL, KEY_COLLECT_MOVIEDP, KEY_COLLECT_BPKEY,KEY_COLLECT_MOVIESTYLE,KEY_COLLECT_FOLLOWID},
				null, null, null, null, KEY_COLLECT_MOVIEDATE + " desc");

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				count = cursor.getCount();
			}
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Same count for statistics rows, which insertLocalplayStatistics2DataBase compares with 100.
	 */
	@Override
	public int fetchLocalplayStatisticsAllDataSize() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int count = 0;
		Cursor cursor = db.query(DB_TABLE_LOCALPLAY_STATISTICS, new String[] { KEY_ID,
				KEY_LOCALPLAY_STATISTICS_ERROR_TYPE, KEY_LOCALPLAY_STATISTICS_DURATION, KEY_LOCALPLAY_STATISTICS_PT_NEW,
				KEY_LOCALPLAY_STATISTICS_FILENAME, KEY_LOCALPLAY_STATISTICS_EXT, KEY_LOCALPLAY_STATISTICS_DATE,
				KEY_LOCALPLAY_STATISTICS_CLASSID, KEY_LOCALPLAY_STATISTICS_SUBCLASSID,KEY_LOCALPLAY_STATISTICS_CLASSNAME 
				,KEY_LOCALPLAY_STATISTICS_SUBCLASSNAME,KEY_LOCALPLAY_STATISTICS_RECORDTIME,KEY_LOCALPLAY_STATISTICS_PLAYER},
				null, null, null, null, KEY_LOCALPLAY_STATISTICS_DATE + " desc");

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				count = cursor.getCount();
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Keeps history at 100 rows or fewer. An existing tvId is always updated in place. A new one
	 * is inserted; at 100 or more, one row is deleted first, so the count holds: 100 becomes 99,
	 * then 100 again. The play date is always
	 * the current system time, never a caller value.
	 */
	@Override
	public void insertHistory2Database(String tvName, String imgurl,
			String tvId, String tvUrl, int tvPlayPosition, int tvTotaltime,
			String tvLanguage, String tvCoderate, String tvCount,
			String tvType, String tvStyle, String tvDp, String classId,
			String className, String subClassId, String subClassName,String tvBpKey,String followId,String sourceType) {
		
		// Taken once, so whichever branch runs stores this same timestamp.
		String playDate = StringUtils.now();
		
		int count = fetchHistoryAllDataSize();
		
		// Below 100 rows, the existence check is not done here but inside the branch. At 100 or
		// more, an existing tvId still enters this branch, so it is updated instead of evicting a
		// row. For example, with 100 rows and tvId present the row is updated and the count stays
		// 100.
		if ((count >= 0 && count < 100) || isExistHistoryData(tvId))
		{
			Log.d("ppsinfo", "历史数据插入个数<=100");
			boolean isExist = isExistHistoryData(tvId);
			if(!isExist)
			{
				Log.d("ppsinfo", "历史数据不存在,插入操作");
				Log.d("ppsinfo", "历史插入时间点:"+playDate);
				insertHistoryData(tvName, imgurl, tvId, tvUrl, playDate, tvPlayPosition, tvTotaltime, tvLanguage, tvCoderate, tvCount, tvType, tvStyle, tvDp, classId, className, subClassId, subClassName,tvBpKey,followId,sourceType);
			}
			else
			{
				// update operation 
				Log.d("ppsinfo", "历史数据存在，更新操作");
				// Updates every row with this tvId, passing the new play date and playback values
				// to the builder's update struct.
				updateHistoryDataByTvId(tvName, imgurl, tvId, tvUrl, playDate, tvPlayPosition, tvTotaltime, tvLanguage, tvCoderate, tvCount, tvType, tvStyle, tvDp, classId, className, subClassId, subClassName,tvBpKey,followId,sourceType);
			}
		}
		else if (count >= 100) 
		{
			// delete early row id insert operation
			Log.d("ppsinfo", "历史插入数据>=100");
			// The evicted row has the earliest play-date text, found by
			// fetchHistoryEarlyRowIdByDate. It is deleted before the insert, so the new row can
			// never be the one removed.
			int rowId = fetchHistoryEarlyRowIdByDate();
			Log.d("ppsinfo", "历史最早行号:"+rowId+"删除插入");
			deleteHistoryByRowId(rowId);
			insertHistoryData(tvName, imgurl, tvId, tvUrl, playDate, tvPlayPosition, tvTotaltime, tvLanguage, tvCoderate, tvCount, tvType, tvStyle, tvDp, classId, className, subClassId, subClassName,tvBpKey,followId,sourceType);
		}
	}

	/**
	 * An existing tvId is left as it is, date included, and only a new tvId is inserted. At 100
	 * or more, one row is deleted before the new one is inserted.
	 */
	@Override
	public void insertCollect2DataBase(String tvId, String tvName,
			String tvImage, String tvType, String tvVote, String classid,
			String className, String subClassId, String subClassName, int totalTimes, String tvDp, String tvBpKey, String tvStyle, String followId) {
		// One timestamp is taken per call and stored as the collect date of the new row.
		String collectDate = StringUtils.now();
		int count = fetchCollectAllDataSize();
		// An existing tvId enters this branch at any size and then does nothing, so collecting the
		// same item again never evicts. With 100 rows and a new tvId, the second branch deletes
		// one row and inserts one, leaving 100.
		if ((count >= 0 && count < 100) || isExistCollectData(tvId))
		{
			Log.d("ppsinfo", "收藏数据插入个数<=100");
			boolean isExist = isExistCollectData(tvId);
			if(!isExist)
			{
				Log.d("ppsinfo", "收藏数据不存在，插入操作");
				insertCollectData(tvId, tvName, tvImage, tvType, tvVote, collectDate, classid, className,subClassId, subClassName, totalTimes, tvDp, tvBpKey, tvStyle, followId);
			}
			
		}
		else if (count >= 100) 
		{
			Log.d("ppsinfo", "收藏数据插入个数>100");
			// delete early row id
			int rowId = fetchCollectEarlyRowIdByDate();
			// The removed row is whatever fetchCollectEarlyRowIdByDate sees first, since its query
			// has no ordering; the collect date is not consulted.
			deleteCollectByRowId(rowId);
			Log.d("ppsinfo", "收藏数据最早行号:"+rowId+"删除插入");
			insertCollectData(tvId, tvName, tvImage, tvType, tvVote, collectDate, classid, className,subClassId, subClassName, totalTimes, tvDp, tvBpKey, tvStyle, followId);
		}
	}
	
	@Override
	public void insertLocalplayStatistics2DataBase(String errortype,
			String duration, String pt_new, String filename, String ext,
			String classId, String subClassId,
			String className, String subClassName, String recordtime, String player) {
		String localplaystatisticsDate = StringUtils.now();
		int count = fetchLocalplayStatisticsAllDataSize();
		// Unlike history and collect, no key is checked: every call adds a row. At 100 or more,
		// one row is removed first, so 100 rows become 99 and then 100 again.
		if (count >= 0 && count < 100) {
			Log.d("ppsinfo", "本地播放统计数据插入个数<=100,插入操作");
			insertLocalplayStatisticsData(errortype, duration, pt_new, filename, ext, localplaystatisticsDate, classId, subClassId, className, subClassName, recordtime, player);
		} else if (count >= 100) {
			Log.d("ppsinfo", "本地播放统计数据插入个数>100");
			// delete early row id
			int rowId = fetchLocalplayStatisticsEarlyRowIdByDate();
			// The removed row comes from an unordered first-row lookup, so the stored date does
			// not decide which statistic goes.
			deleteLocalplayStatisticsByRowId(rowId);
			Log.d("ppsinfo", "本地播放统计数据最早行号:" + rowId + "删除插入");
			insertLocalplayStatisticsData(errortype, duration, pt_new, filename, ext, localplaystatisticsDate, classId, subClassId, className, subClassName, recordtime, player);
		}
	}

	/**
	 * Closes the shared connection that every method uses. If nothing had opened it yet,
	 * getWritableDatabase first opens it, running any create or upgrade, only to close it. The
	 * next call through the helper opens it again.
	 */
	@Override
	public void closeDataBase() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.close();
	}

	/**
	 * Writes one search row with the caller's date and no duplicate or size check;
	 * insertSearch2DataBase wraps it with both.
	 */
	@Override
	public void insertSearchData(String content,String date) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		SearchDatabaseBuilder searchDatabaseBuilder = new SearchDatabaseBuilder();
		ContentValues cv = searchDatabaseBuilder.getInsertStruct(content,date);
		db.insert(DB_TABLE_SEARCH, KEY_ID, cv);
		
	}

	@Override
	public void deleteSearchByRowId(long rowId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_SEARCH, KEY_ID + "=" + rowId, null);
		
	}

	/**
	 * Removes every search row whose content equals this text exactly.
	 */
	@Override
	public void deleteSearchByContent(String content) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_SEARCH, KEY_SEARCH_CONTENT + "=?",
				new String[] { content });
		
	}

	@Override
	public void cleanSearchAllData() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_SEARCH, null, null);
	}

	/**
	 * Returns one String per row, newest date first, as SearchDatabaseBuilder produces them.
	 * insertSearch2DataBase compares these strings with equals against new search content, so they
	 * must hold that content for its duplicate test to work.
	 */
	@Override
	public ArrayList<String> fetchSearchAllData() {
		ArrayList<String> dataList = new ArrayList<String>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		SearchDatabaseBuilder searchDatabaseBuilder = new SearchDatabaseBuilder();
		Cursor cursor = db.query(DB_TABLE_SEARCH, new String[] { KEY_ID,KEY_SEARCH_CONTENT,KEY_SEARCH_DATE},
				null, null, null, null, KEY_SEARCH_DATE + " desc");

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				while (!cursor.isAfterLast()) {
					String data = searchDatabaseBuilder.build(cursor);
					dataList.add(data);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return dataList;
	}

	/**
	 * Same full-query count as the other size methods, used by insertSearch2DataBase after each
	 * insert.
	 */
	@Override
	public int fetchSearchAllDataSize() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int count = 0;
		Cursor cursor = db.query(DB_TABLE_SEARCH, new String[] { KEY_ID,KEY_SEARCH_CONTENT,KEY_SEARCH_DATE},
				null, null, null, null, KEY_SEARCH_DATE + " desc");

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				count = cursor.getCount();
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Same unordered first-row lookup as fetchCollectEarlyRowIdByDate; 0 when the table is empty.
	 */
	@Override
	public int fetchSearchEarlyRowIdByDate() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int rowId = 0;
		Cursor cursor = db.query(true, DB_TABLE_SEARCH, new String[] { KEY_ID,
				KEY_SEARCH_DATE }, null, null, null, null, null, null);
		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				rowId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
			}
			cursor.close();
		}
		return rowId;
	}

	/**
	 * Keeps the search list free of repeats and at ten rows or fewer. With ten stored terms, a
	 * repeated term is deleted and inserted again, so the size stays 10 and nothing else is
	 * removed. A new term makes 11, so one row is evicted to bring the list back to 10.
	 */
	@Override
	public void insertSearch2DataBase(String content) {
		String searchDate = StringUtils.now();
		ArrayList<String> dataList = fetchSearchAllData();
		// contains compares with equals, so only an exact text match counts as a repeat, and the
		// delete then removes every row holding that text.
		if(dataList.contains(content)){
			deleteSearchByContent(content);
		}
		// Inserted before the size check, so the new term is included in the count that decides
		// eviction.
		insertSearchData(content, searchDate);
		int size = fetchSearchAllDataSize();
		if(size>10){
			// The evicted row comes from fetchSearchEarlyRowIdByDate, whose query has no ordering,
			// so the search date does not pick it.
			int rowId = fetchSearchEarlyRowIdByDate();
			deleteSearchByRowId(rowId);
		}
	}

	/**
	 * A file's identity is its path, the file separator and its name joined together, matched
	 * against the local_name column by isExistLocalData. A second call for the same file inserts
	 * nothing. This holds only while LocalDatabaseBuilder writes that same joined string to
	 * local_name.
	 */
	@Override
	public void insertlocalData(LocalObject object) {
		if(!isExistLocalData(object)){
			Log.d("ppsinfo", "历史数据不存在,插入操作");
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			LocalDatabaseBuilder builder = new LocalDatabaseBuilder();
			ContentValues cv = builder.getInsertStruct(object);
			db.insert(DB_TABLE_LOCAL, KEY_ID, cv);
		}
	}

	@Override
	public void deleteLocalByName(LocalObject object) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		// Same joined key isExistLocalData uses: path /sdcard/Movies and name a.mp4 give
		// /sdcard/Movies/a.mp4 with Android's / separator.
		String name = object.path+File.separator+object.name;
		db.delete(DB_TABLE_LOCAL, KEY_LOCAL_NAME + "=?",
				new String[] { name });
	}

	/**
	 * Also prunes the table: each row whose file is no longer on disk is deleted rather than
	 * returned, so one call both reads and writes.
	 */
	@Override
	public ArrayList<LocalObject> fetchLocalAllData() {
		ArrayList<LocalObject> dataList = new ArrayList<LocalObject>();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		LocalDatabaseBuilder localBuilder = new LocalDatabaseBuilder();
		// orders by a constant, so rows keep their stored order
		Cursor cursor = db.query(DB_TABLE_LOCAL, new String[] { KEY_ID,KEY_LOCAL_NAME,KEY_LOCAL_SUFFIX,KEY_LOCAL_SIZE,KEY_LOCAL_PLAY_TIME,KEY_LOCAL_TOTAL_TIME},
				null, null, null, null, "null desc");

		if (cursor != null) {
			boolean state = cursor.moveToFirst();
			if (state) {
				while (!cursor.isAfterLast()) {
					LocalObject localData = localBuilder.build(cursor);
					// Rebuilds the joined key from the stored row, so the existence check and the
					// delete below refer to the same file.
					String path = localData.path+File.separator+localData.name;
					File file = new File(path);
					if(file != null && file.exists()){
						dataList.add(localData);
					}else{
						// Deleting by local_name removes every row for the missing file at once,
						// duplicates included.
						db.delete(DB_TABLE_LOCAL, KEY_LOCAL_NAME + "=?",
								new String[] { path });
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return dataList;
	}

	/**
	 * True when any row's local_name equals object's path and name joined with the file separator.
	 */
	@Override
	public boolean isExistLocalData(LocalObject object) {
		boolean result = false;
		String name = object.path+File.separator+object.name;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		
		Cursor cursor = db.query(DB_TABLE_LOCAL,new String[] { KEY_LOCAL_NAME }, KEY_LOCAL_NAME + "=?",new String[] { name }, null, null, null);
		if(cursor != null)
		{
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}

	/**
	 * Deletes every row of the local table; fetchLocalAllData returns an empty list afterwards.
	 */
	@Override
	public void CleanLocalAllData() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete(DB_TABLE_LOCAL, null, null);
	}

	/**
	 * Finds rows whose local_name equals object's joined path and name, and overwrites them with
	 * the ContentValues that getInsertStruct builds for object. When no row matches, nothing is
	 * written.
	 */
	@Override
	public void updateLocalDataByPath(String path, LocalObject object) {
		String name = object.path+File.separator+object.name;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		LocalDatabaseBuilder localBuilder = new LocalDatabaseBuilder();
		ContentValues cv = localBuilder.getInsertStruct(object);
		db.update(DB_TABLE_LOCAL, cv, KEY_LOCAL_NAME + "=?",
				new String[] { name });
	}

}
