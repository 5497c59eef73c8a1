/*
 * Shared contract: each subclass turns the cursor's current row into one T.
 */
package tv.pps.tpad.database;

import android.database.Cursor;

public abstract class PPSDatabaseBuilder<T> {

	public abstract T build(Cursor cursor);
	
	
}
