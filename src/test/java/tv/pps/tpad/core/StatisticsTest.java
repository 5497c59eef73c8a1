/*
 * Opens Home, then the history page, and checks the requests StubServer recorded. One must be a
 * start report carrying the device uuid from StatReporter, and another a page-view report carrying
 * the URL-encoded page title.
 */
package tv.pps.tpad.core;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;

/** The start and the pages the user opens are reported to the statistics hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StatisticsTest {

	@Test
	public void theStartAndThePagesOpenedAreReported() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_history).run(1000);
		String uuid = StatReporter.getInstance().getUuid();
		assertTrue(StubServer.recorded().toString(), recorded("stat.videoapp.example/start.php?", "uuid=" + uuid));
		assertTrue(recorded("stat.videoapp.example/ipad/mb_view.php", URLEncoder.encode("历史", "UTF-8")));
	}

	/**
	 * True only when a single recorded request contains both the address and the part.
	 */
	private static boolean recorded(String address, String part) {
		for (String r : StubServer.recorded()) {
			if (r.contains(address) && r.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
