/*
 * Converts between a collection table's rows and MovieData objects. build reads the cursor's
 * current row into a new MovieData, one column at a time, and getInsertStruct packs the same
 * columns into ContentValues for an insert. The private column-name constants are the only link
 * between the two directions, so a renamed column changes here once and both stay consistent. The
 * caller must move the cursor onto a row before calling build.
 */
package tv.pps.tpad.database;

import android.content.ContentValues;
import android.database.Cursor;

import tv.pps.tpad.bean.MovieData;

/**
 * Binds the shared build contract to MovieData. All fifteen column keys are private, so callers
 * reach this table's layout only through build and getInsertStruct.
 */
public class CollectDatabaseBuilder extends PPSDatabaseBuilder<MovieData> {
	private final static String KEY_COLLECT_MOVIEID = "collectMovieId";
	private final static String KEY_COLLECT_MOVIENAME = "collectMovieName";
	private final static String KEY_COLLECT_MOVIETYPE = "collectMovieType";
	private final static String KEY_COLLECT_MOVIESTYLE = "collectMovieStyle";
	private final static String KEY_COLLECT_MOVIEVOTE = "collectMovieVote";
	/**
	 * getInsertStruct writes this column, but build never reads it back, so a MovieData from build
	 * carries no date.
	 */
	private final static String KEY_COLLECT_MOVIEDATE = "collectMovieDate";
	private final static String KEY_COLLECT_CLASSID = "collectClassId";
	private final static String KEY_COLLECT_CLASSNAME = "collectClassName";
	private final static String KEY_COLLECT_SUBCLASSID = "collectSubClassId";
	private final static String KEY_COLLECT_SUBCLASSNAME = "collectSubClassName";
	private final static String KEY_COLLECT_MOVIEIMAGE = "collectMovieImage";
	private final static String KEY_COLLECT_TOTAL = "collectMovieTotal";
	private final static String KEY_COLLECT_MOVIEDP = "collectMovieDp";
	private final static String KEY_COLLECT_BPKEY = "collectBpKey";
	private final static String KEY_COLLECT_FOLLOWID = "collectFollowId";
	
	@Override
	public MovieData build(Cursor cursor) {
		MovieData movieData = new MovieData();
		String id = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_MOVIEID));
		movieData.setMovieDataId(id);
		
		String followId = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_FOLLOWID));
		movieData.setMovieDataFollowId(followId);
		
		String name = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_MOVIENAME));
		movieData.setMovieDataName(name);
		
		// The stored type column fills the MovieData style field, not a type field.
		String type = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_MOVIETYPE));
		movieData.setMovieDataStyle(type);
		
		String image = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_MOVIEIMAGE));
		movieData.setMovieDataSmallImageUrl(image);
		
		String vote = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_MOVIEVOTE));
		
		movieData.setMovieDataVm(vote);
		String classId = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_CLASSID));
		movieData.setMovieDataClassId(classId);
		String className = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_CLASSNAME));
		movieData.setMovieDataClassName(className);
		
		String subclassId = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_SUBCLASSID));
		movieData.setMovieDataSubClassId(subclassId);
		
		String subclassName = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_SUBCLASSNAME));
		movieData.setMovieDataSubClassName(subclassName);	
		
		// Read as an int to match the int that getInsertStruct stores for the total.
		int totalTimes = cursor.getInt(cursor.getColumnIndex(KEY_COLLECT_TOTAL));
		movieData.setMovieDataTotalTimes(totalTimes);
		
		String dp = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_MOVIEDP));
		movieData.setMovieDataDp(dp);
		
		String bpKey = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_BPKEY));
		movieData.setMovieDataUrlKey(bpKey);
		
		// The style column fills the state field, and getInsertStruct writes tvState into that
		// same column, so the state round-trips.
		String state = cursor.getString(cursor.getColumnIndex(KEY_COLLECT_MOVIESTYLE));
		movieData.setMovieDataState(state);
		
		// The choose flag is not stored in the table, so every built item starts unselected.
		movieData.setMovieDataIsChoose(false);
		return movieData;
	}

	/**
	 * Each argument goes to a fixed key, and most parameters are Strings, so two swapped String
	 * arguments at a call site still compile and are stored in each other's columns.
	 */
	public ContentValues getInsertStruct(String tvId, String tvName, String tvImage, String tvType, String tv_vm, String tv_date,
			String classId, String className, String subClassId, String subClassName, int tvTotal, String tv_dp, String bkKey, String tvState, String followId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COLLECT_MOVIEID, tvId);
		initialValues.put(KEY_COLLECT_MOVIENAME, tvName);
		initialValues.put(KEY_COLLECT_MOVIEIMAGE, tvImage);
		initialValues.put(KEY_COLLECT_MOVIETYPE, tvType);
		initialValues.put(KEY_COLLECT_MOVIEVOTE, tv_vm);
		initialValues.put(KEY_COLLECT_MOVIEDATE, tv_date);
		initialValues.put(KEY_COLLECT_CLASSID, classId);
		initialValues.put(KEY_COLLECT_CLASSNAME, className);
		initialValues.put(KEY_COLLECT_SUBCLASSID, subClassId);
		initialValues.put(KEY_COLLECT_SUBCLASSNAME, subClassName);
		initialValues.put(KEY_COLLECT_TOTAL, tvTotal);
		initialValues.put(KEY_COLLECT_MOVIEDP, tv_dp);
		// bkKey goes into the column that build reads into the URL key field.
		initialValues.put(KEY_COLLECT_BPKEY, bkKey);
		initialValues.put(KEY_COLLECT_MOVIESTYLE, tvState);
		initialValues.put(KEY_COLLECT_FOLLOWID, followId);
		return initialValues;
	}
}
