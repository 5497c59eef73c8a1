/*
 * Launches WelcomeActivity or FrameFragmentActivity under different conditions and follows where
 * each start leads. The cases are: help pages then Home on a first run, straight to Home on a
 * second, the local-mode choice on a mobile network, and the local-mode fallback with StubServer
 * stopped. A last case is the uninstall offer when tv.pps.pad is installed. SettingsPrefs values
 * set before the launch pick the path.
 */
package tv.pps.tpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.download.DownloadFragment;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.homepage.HomepageFragment;
import stubserver.StubServer;

/** Start, local mode, old-version prompt: from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartTest {

	@Test
	public void firstStartGoesThroughTheHelpPagesToHomeWithTheRootListAndRecommendations() throws Exception {
		Host host = new Host().launch(WelcomeActivity.class, null);
		host.run(3000);
		host.current.findViewById(R.id.help_jump).performClick();
		assertTrue(host.runUntilNextActivity(20000));
		assertTrue(host.current instanceof FrameFragmentActivity);
		host.run(5000);
		assertTrue(host.content() instanceof HomepageFragment);
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.contains("电影"));
		assertTrue(texts.toString(), texts.contains("城市之光"));
		// The first pass clears SHOW_HELP; the second launch below depends on that to go straight
		// to FrameFragmentActivity.
		assertFalse(SettingsPrefs.getInstance().getBoolean("SHOW_HELP"));

		// a second start skips the help pages
		host.launch(WelcomeActivity.class, null);
		assertTrue(host.runUntilNextActivity(20000));
		assertTrue(host.current instanceof FrameFragmentActivity);
	}

	@Test
	public void localOnTheMobileNetworkDialogOpensTheDownloadPage() throws Exception {
		Host host = new Host().network(ConnectivityManager.TYPE_MOBILE);
		// With the help pages skipped, the first thing shown is the dialog about the mobile
		// network.
		SettingsPrefs.getInstance().setBoolean("SHOW_HELP", false);
		host.launch(WelcomeActivity.class, null).run(2000);
		assertNotNull(Host.dialog());
		assertTrue(host.texts().contains("本地"));
		// That dialog's cancel button is the local choice: the next activity carries islocation
		// true and opens on the download page.
		Host.dialog().findViewById(R.id.dialog_buttom_cancel).performClick();
		assertTrue(host.runUntilNextActivity(20000));
		assertTrue(host.current.getIntent().getBooleanExtra("islocation", false));
		host.run(2000);
		assertTrue(host.content() instanceof DownloadFragment);
	}

	@Test
	public void withoutTheRootListTheLocationErrorLeadsToTheDownloadPage() throws Exception {
		Host host = new Host();
		// With the server stopped no root list can load; the finally block restarts it so later
		// tests find it running.
		StubServer.stop();
		try {
			SettingsPrefs.getInstance().setBoolean("SHOW_HELP", false);
			host.launch(WelcomeActivity.class, null);
			// Polls for up to 30 s for the local-mode message, declining each retry offer on the
			// way.
			for (long end = System.currentTimeMillis() + 30000; !host.texts().contains("无法获取数据，将进入本地模式") && System.currentTimeMillis() < end;) {
				if (host.texts().contains("网络连接超时，是否重试？")) {
					Host.dialog().findViewById(R.id.dialog_buttom_cancel).performClick();
				}
				host.run(1000);
			}
			Host.dialog().findViewById(R.id.dialog_button_confirm).performClick();
			assertTrue(host.runUntilNextActivity(20000));
			host.run(2000);
			assertTrue(host.content() instanceof DownloadFragment);
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void anInstalledOldVersionIsOfferedForUninstall() throws Exception {
		PackageInfo old = new PackageInfo();
		old.packageName = "tv.pps.pad";
		old.versionName = "2.0";
		old.applicationInfo = new android.content.pm.ApplicationInfo();
		old.applicationInfo.packageName = "tv.pps.pad";
		// Registers a package named tv.pps.pad with the shadow package manager, so the start finds
		// the older app installed.
		shadowOf(Host.app().getPackageManager()).installPackage(old);
		// Starting FrameFragmentActivity directly, with islocation false, skips the welcome flow.
		Host host = new Host().launch(FrameFragmentActivity.class, new Intent().putExtra("islocation", false));
		host.run(1000);
		assertNotNull(Host.dialog());
		assertTrue(host.texts().toString(), host.texts().contains("版本提示"));
		Host.dialog().findViewById(R.id.dialog_button_confirm).performClick();
		Intent uninstall = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:tv.pps.pad", uninstall.getDataString());
	}
}
