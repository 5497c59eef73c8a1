/*
 * Maps a play-history table to MovieData. build turns the cursor's current row into a MovieData,
 * getInsertStruct fills every column for a new row, and getUpdateStruct fills only the columns
 * whose arguments carry a value, so an update leaves the rest as stored. The insert and update
 * methods take the same twenty parameters in the same order, so one set of values can go to
 * either. build reads eighteen of the twenty columns; the play URL and play date are written but
 * never read back.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;
import android.database.Cursor;

import tv.pps.tpad.bean.MovieData;

/**
 * All twenty column keys are private, so the table layout is known only through the three methods
 * below.
 */
public class HistoryDatabaseBuilder extends PPSDatabaseBuilder<MovieData> {
	private final static String KEY_HISTORY_MOVIEID = "historyMovieId";
	private final static String KEY_HISTORY_MOVIENAME = "historyMovieName";
	private final static String KEY_HISTORY_MOVIEINDEX = "historyMovieIndex";
	private final static String KEY_HISTORY_MOVIETYPE = "historyMovieType";
	private final static String KEY_HISTORY_MOVIEIMAGE = "historyMovieImage";
	private final static String KEY_HISTORY_MOVIEPALYDATE = "historyMoviePlayDate";
	private final static String KEY_HISTORY_MOVIEPLAYPOSITION = "historyMoviePlayPosition";
	private final static String KEY_HISTORY_MOVIETOTAL = "historyMovieTotal";
	private final static String KEY_HISTORY_MOVIEPLAYURL = "historyMoviePlayUrl";
	private final static String KEY_HISTORY_MOVIELANGUAGE = "historyMovieLanguage";
	private final static String KEY_HISTORY_MOVIECODERATE = "historyMovieCoderate";
	private final static String KEY_HISTORY_MOVIESTYLE = "historyMovieStyle";
	private final static String KEY_HISTORY_MOVIEDP = "historyMovieDp";
	private final static String KEY_HISTORY_CLASSID =  "historyClassId";
	private final static String KEY_HISTORY_CLASSNAME = "historyClassName";
	private final static String KEY_HISTORY_SUBCLASSID = "historySubClassId";
	private final static String KEY_HISTORY_SUBCLASSNAME = "historySubClassName";
	private final static String KEY_HISTORY_BPKEY = "historyBpKey";
	private final static String KEY_HISTORY_FOLLOWID = "historyFollowId";
	private final static String KEY_HISTORY_SOURCETYPE = "historySourceType";
	
	
	@Override
	public MovieData build(Cursor cursor) {
		MovieData movieData = new MovieData();
		String movie_img_url = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_MOVIEIMAGE));
		movieData.setMovieDataSmallImageUrl(movie_img_url);
		// Position and total are read as ints, matching the int parameters that the insert and
		// update methods store.
		int playposition = cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_MOVIEPLAYPOSITION));
		movieData.setMovieDataPlayPosition(playposition);
		int totalTimes = cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_MOVIETOTAL));
		movieData.setMovieDataTotalTimes(totalTimes);
		String detailid = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_MOVIEID));
		movieData.setMovieDataId(detailid);
		String name = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_MOVIENAME));
		movieData.setMovieDataName(name);
		
		// The type column is stored, as a String, into the variety field.
		String isVariety = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_MOVIETYPE));
		movieData.setMovieDataIsVariety(isVariety);
		
		String state = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_MOVIESTYLE));
		movieData.setMovieDataState(state);
		
		String dp = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_MOVIEDP));
		movieData.setMovieDataDp(dp);
		
		// The index column holds the value that the insert and update methods receive as count.
		String index = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_MOVIEINDEX));
		movieData.setMovieDataIndex(index);
		
		String classId = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_CLASSID));
		movieData.setMovieDataClassId(classId);
		String className = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_CLASSNAME));
		movieData.setMovieDataClassName(className);
		
		String subclassId = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_SUBCLASSID));
		movieData.setMovieDataSubClassId(subclassId);
		
		String subclassName = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_SUBCLASSNAME));
		movieData.setMovieDataSubClassName(subclassName);
		
		String bpKey = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_BPKEY));
		movieData.setMovieDataUrlKey(bpKey);
		
		String movieCoderate = cursor.getString(cursor.getColumnIndexOrThrow(KEY_HISTORY_MOVIECODERATE));
		movieData.setMovieDataCoderate(movieCoderate);
		
		String movieLanguage = cursor.getString(cursor.getColumnIndexOrThrow(KEY_HISTORY_MOVIELANGUAGE));
		movieData.setMovieDataLanguage(movieLanguage);
		
		String followId = cursor.getString(cursor.getColumnIndex(KEY_HISTORY_FOLLOWID));
		movieData.setMovieDataFollowId(followId);
		
		String sourceType = cursor.getString(cursor.getColumnIndexOrThrow(KEY_HISTORY_SOURCETYPE));
		movieData.setMovieDataSourceType(sourceType);
		
		// Selection is not persisted, so each loaded item starts unselected.
		movieData.setMovieDataIsChoose(false);
		return movieData;
	}

	/**
	 * Puts every argument, nulls included. A null entry in ContentValues makes the insert write
	 * NULL into that column rather than leave it out.
	 */
	public ContentValues getInsertStruct(String name, String imgurl ,String tvid, String url, String playdate, int playposition, int totaltime, String language, 
			String  coderate, String count, String type, String tvstyle, String tvdp, String classId, String className, String subclassId, String subclassName, String bpKey, String followId, String sourceType) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_HISTORY_MOVIEID, tvid);
		initialValues.put(KEY_HISTORY_MOVIENAME, name);
		initialValues.put(KEY_HISTORY_MOVIEINDEX, count);
		initialValues.put(KEY_HISTORY_MOVIETYPE, type);
		initialValues.put(KEY_HISTORY_MOVIEIMAGE, imgurl);
		initialValues.put(KEY_HISTORY_MOVIEPALYDATE, playdate);
		initialValues.put(KEY_HISTORY_MOVIEPLAYPOSITION, playposition);
		initialValues.put(KEY_HISTORY_MOVIETOTAL, totaltime);
		initialValues.put(KEY_HISTORY_MOVIEPLAYURL, url);
		initialValues.put(KEY_HISTORY_MOVIELANGUAGE, language);
		initialValues.put(KEY_HISTORY_MOVIECODERATE, coderate);
		initialValues.put(KEY_HISTORY_MOVIESTYLE, tvstyle);
		initialValues.put(KEY_HISTORY_MOVIEDP, tvdp);
		initialValues.put(KEY_HISTORY_CLASSID, classId);
		initialValues.put(KEY_HISTORY_CLASSNAME, className);
		initialValues.put(KEY_HISTORY_SUBCLASSID, subclassId);
		initialValues.put(KEY_HISTORY_SUBCLASSNAME, subclassName);
		initialValues.put(KEY_HISTORY_BPKEY, bpKey);
		initialValues.put(KEY_HISTORY_FOLLOWID, followId);
		initialValues.put(KEY_HISTORY_SOURCETYPE, sourceType);
		return initialValues;
	}

	/**
	 * Builds a partial row for an update. Each String is put only when it is non-null, so passing
	 * null means keep the stored value. The two ints cannot be null, so range tests play that role
	 * for them.
	 */
	public ContentValues getUpdateStruct(String name, String imgurl, String tvid, String url, String playdate, int playposition, int totaltime, String language, 
			String  coderate, String count, String type, String tvstyle, String tvdp, String classId, String className, String subclassId, String subclassName, String bpKey, String followId, String sourceType) {
		ContentValues initialValues = new ContentValues();
		if(name != null){
			initialValues.put(KEY_HISTORY_MOVIENAME, name);
		}
		if(imgurl != null){
			initialValues.put(KEY_HISTORY_MOVIEIMAGE, imgurl);
		}
		if(tvid != null){
			// A non-null tvid rewrites the id column of every row the update matches.
			initialValues.put(KEY_HISTORY_MOVIEID, tvid);
		}
		if(playdate != null){
			initialValues.put(KEY_HISTORY_MOVIEPALYDATE, playdate);
		}
		// A negative position means no change, while 0 is a real position and is written. For
		// example, -1 leaves the column alone and 0 resets it.
		if(playposition >= 0){
			initialValues.put(KEY_HISTORY_MOVIEPLAYPOSITION, playposition);
		}
		// The total is written only when it lies in 1..999999998. Values of 0, below 0, or
		// 999999999 and above mean no change, so an update cannot set the total to 0.
		if(totaltime > 0 && totaltime < 999999999){
			initialValues.put(KEY_HISTORY_MOVIETOTAL, totaltime);
		}
		if(language != null){
			initialValues.put(KEY_HISTORY_MOVIELANGUAGE, language);
		}
		if(coderate != null){
			initialValues.put(KEY_HISTORY_MOVIECODERATE, coderate);
		}
		if(url != null){
			initialValues.put(KEY_HISTORY_MOVIEPLAYURL, url);
		}
		if(count != null){
			initialValues.put(KEY_HISTORY_MOVIEINDEX, count);
		}
		if(type != null){
			initialValues.put(KEY_HISTORY_MOVIETYPE, type);
		}
		if(tvstyle != null){
			initialValues.put(KEY_HISTORY_MOVIESTYLE, tvstyle);
		}
		if(tvdp != null){
			initialValues.put(KEY_HISTORY_MOVIEDP, tvdp);
		}
		if(classId != null){
			initialValues.put(KEY_HISTORY_CLASSID, classId);
		}
		if(className != null){
			initialValues.put(KEY_HISTORY_CLASSNAME, className);
		}
		if(subclassId != null){
			initialValues.put(KEY_HISTORY_SUBCLASSID, subclassId);
		}
		if(subclassName != null){
			initialValues.put(KEY_HISTORY_SUBCLASSNAME, subclassName);
		}
		if(bpKey != null){
			initialValues.put(KEY_HISTORY_BPKEY, bpKey);
		}
		if(followId != null){
			initialValues.put(KEY_HISTORY_FOLLOWID, followId);
		}
		
		if(sourceType != null){
			initialValues.put(KEY_HISTORY_SOURCETYPE, sourceType);
		}
		// If every String is null and both ints are out of range, the result is empty, and
		// SQLiteDatabase.update rejects empty values with IllegalArgumentException.
		return initialValues;
	}
}
