package tv.pps.tpad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.util.ApkUtils;

/**
 * The program's first main screen fetches the partner app quietly on Wi-Fi; the left bar's item then installs that
 * copy. Without a copy the item offers the app and downloads it first; the installation is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PartnerAppTest {

	private static final File SERVED = new File("stubs/server/data/static.velreren.com/ext/common/5.2.3_QYPad_PPS.apk");

	@Test
	public void thePartnerAppIsFetchedAheadAndInstalledFromTheLeftBar() throws Exception {
		Host host = new Host().card().home().run(2000);
		File kept = new File(ApkUtils.getApkCacheDir(), "爱奇艺视频HD.apk");
		assertEquals(SERVED.length(), kept.length());

		// without the copy: the offer, the download, the installation, reported once the system has added the app
		assertTrue(kept.delete());
		host.click(R.id.left_imageview_qiyi);
		assertNotNull(Host.dialog());
		host.click(R.id.recommend_button).run(3000);
		assertEquals(SERVED.length(), new File(nextInstall().getData().getPath()).length());
		StubServer.clearRecorded();
		host.systemBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.velreren.video.pad"))).run(1000);
		assertTrue(StubServer.recorded().toString(), StubServer.recorded().toString().contains("alertAction=3"));

		// with the copy kept, the left bar's item installs it
		host.click(R.id.left_imageview_qiyi);
		assertEquals(kept.getPath(), nextInstall().getData().getPath());
	}

	private static Intent nextInstall() {
		for (Intent i; (i = shadowOf(Host.app()).getNextStartedActivity()) != null;) {
			if ("application/vnd.android.package-archive".equals(i.getType())) {
				return i;
			}
		}
		throw new AssertionError("no installation started");
	}
}
