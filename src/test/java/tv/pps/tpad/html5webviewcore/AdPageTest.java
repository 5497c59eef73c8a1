package tv.pps.tpad.html5webviewcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;

/** The left bar's ad item (enabled by the root list) opens the ad page of the root list in the web player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AdPageTest {

	@Test
	public void theAdItemOpensTheAdPage() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_taoad);
		assertTrue(host.runUntilNextActivity(2000));
		assertEquals(HTML5WebViewPlayer.class, host.current.getClass());
		WebView page = ((HTML5WebViewPlayer) host.current).webView;
		assertEquals("http://ad.videolist.example/landing.html", shadowOf(page).getLastLoadedUrl());
	}
}
