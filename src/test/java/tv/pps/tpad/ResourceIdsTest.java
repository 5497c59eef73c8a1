/*
 * Walks every nested type of R by reflection and, for each int field, asks the packaged resources
 * for an identifier of that type and name in tv.pps.tpad, requiring equal hex values. The final
 * count fails the test if no field matched at all.
 */
package tv.pps.tpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** R.java is kept by hand: every resource the packaged apk holds must carry the id R.java gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

	@Test
	public void everyPackagedResourceHasTheIdOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			String typeName = type.getSimpleName();
			// styleable holds attribute arrays and indexes, not resource ids, so it is skipped.
			if (typeName.equals("styleable")) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class) {
					continue;
				}
				int id = f.getInt(null);
				String name = f.getName();
				// Style names keep their dots in the apk but carry underscores in R, so both
				// spellings are tried: a field Theme_Main is looked up as Theme_Main and as
				// Theme.Main.
				for (String candidate : new String[] { name, name.replace('_', '.') }) {
					int packaged = res.getIdentifier(candidate, typeName, "tv.pps.tpad");
					if (packaged != 0) {
						assertEquals(typeName + "/" + candidate, Integer.toHexString(id), Integer.toHexString(packaged));
						found++;
					}
				}
			}
		}
		assertTrue("no resource of R.java is packaged", found > 0);
	}
}
