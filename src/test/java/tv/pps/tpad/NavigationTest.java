/*
 * Drives the main screen from Home through every left-bar item and checks which fragment each
 * click shows. It then checks the partner item's dialog and the activity the ad item starts, with
 * its ad_url extra. It ends by pressing BACK from Search to Home, then from Home to the exit
 * dialog, whose confirm must start DeliverService.
 */
package tv.pps.tpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.pps.tpad.download.DownloadFragment;
import tv.pps.tpad.favorites.CollectFragment;
import tv.pps.tpad.history.HistoryFragment;
import tv.pps.tpad.homepage.HomepageFragment;
import tv.pps.tpad.html5webviewcore.HTML5WebViewPlayer;
import tv.pps.tpad.ipd.IpdFragment;
import tv.pps.tpad.moresets.SettingFragment;
import tv.pps.tpad.search.SearchFragment;
import tv.pps.tpad.service.DeliverService;
import tv.pps.tpad.vip.VipLoginFragment;

/** The left bar opens each page, BACK goes back a level, and BACK at Home asks before the program exits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class NavigationTest {

	@Test
	public void theLeftBarOpensEachPageAndBackLeadsToTheExitDialog() throws Exception {
		Host host = new Host().home();
		// Each row pairs a left-bar view id with the fragment class it must show; the last row is
		// Home, so Home is showing after the loop, which the BACK steps below rely on.
		Object[][] pages = {
				{ R.id.left_imageview_vip, VipLoginFragment.class },
				{ R.id.left_imageview_search, SearchFragment.class },
				{ R.id.left_imageview_history, HistoryFragment.class },
				{ R.id.left_imageview_favourites, CollectFragment.class },
				{ R.id.left_imageview_download, DownloadFragment.class },
				{ R.id.left_imageview_setting, SettingFragment.class },
				{ R.id.left_imageview_ipd, IpdFragment.class },
				{ R.id.left_imageview_homepage, HomepageFragment.class } };
		for (Object[] page : pages) {
			host.click((Integer) page[0]).run(2000);
			assertEquals(page[1], host.content().getClass());
		}

		// the partner app's item offers it; the ad item (enabled by the root list) opens the ad page
		host.click(R.id.left_imageview_qiyi);
		assertNotNull(Host.dialog());
		// The partner dialog is closed before the ad item is clicked.
		Host.dialog().dismiss();
		host.click(R.id.left_imageview_taoad);
		Intent adPage = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(HTML5WebViewPlayer.class.getName(), adPage.getComponent().getClassName());
		assertEquals("http://ad.videolist.example/landing.html", adPage.getStringExtra("ad_url"));

		host.click(R.id.left_imageview_search).run(1000);
		back(host);
		assertEquals(HomepageFragment.class, host.content().getClass());

		back(host);
		assertNotNull(Host.dialog());
		assertTrue(host.texts().contains("确定要退出吗？"));
		Host.dialog().findViewById(R.id.dialog_button_confirm).performClick();
		List<String> started = new ArrayList<String>();
		// Drains every service start recorded so far; the list goes into the failure message, so a
		// missing DeliverService shows what was started instead.
		for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.toString(), started.contains(DeliverService.class.getName()));
	}

	private static void back(Host host) throws Exception {
		// The key goes straight to the current activity's onKeyDown rather than through the
		// window; the run(1000) that follows lets the page change or dialog settle before the
		// caller asserts.
		host.current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(1000);
	}
}
