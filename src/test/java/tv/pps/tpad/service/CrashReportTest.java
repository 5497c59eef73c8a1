/*
 * Starts the program, lets a bare thread die with an exception nothing catches, then gives the
 * program two seconds to send its report and checks the requests the server recorded.
 */
package tv.pps.tpad.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import tv.pps.tpad.Host;

/** An exception nothing catches is reported to the crash address of the root list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class CrashReportTest {

	@Test
	public void anUncaughtExceptionIsReported() throws Exception {
		Host host = new Host().home();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("stand-in failure");
			}
		});
		worker.start();
		worker.join();
		host.run(2000);
		String report = null;
		// The last request to /crash.php is kept; on failure, the message lists every recorded
		// request.
		for (String r : StubServer.recorded()) {
			if (r.contains("/crash.php")) {
				report = r;
			}
		}
		assertTrue(StubServer.recorded().toString(), report != null && report.contains("IllegalStateException"));
	}
}
