/*
 * Opens Home with network-change warnings on, then flips the active network by updating the shadow
 * ConnectivityManager and sending CONNECTIVITY_ACTION. Going from Wi-Fi to mobile must show the
 * warning dialog and start InitService. Going back to Wi-Fi must show a toast and start it again.
 * startedInitService drains the recorded service starts each time, so each check sees only the
 * starts since the previous one.
 */
package tv.pps.tpad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;
import tv.pps.tpad.service.InitService;

/** Moving from Wi-Fi to the mobile network warns the user and refreshes the configuration; Wi-Fi coming back is announced. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class NetworkChangeTest {

	@Test
	public void networkChangesAreAnnouncedAndRefreshTheConfiguration() throws Exception {
		Host host = new Host();
		SettingsPrefs.getInstance().setBoolean("NETWORK_CHANGE", true);
		host.home();
		// Drains the starts made by the opening itself, so the next check sees only what the
		// switch caused.
		startedInitService();

		switchTo(host, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI);
		assertNotNull(Host.dialog());
		assertTrue(host.texts().toString(), host.texts().contains(Host.app().getString(R.string.broadcast_network_wifi_mobile)));
		assertTrue(startedInitService());
		// "don't remind me again"
		host.click(R.id.dialog_checkbox);
		assertFalse(SettingsPrefs.getInstance().getBoolean("NETWORK_CHANGE"));
		Host.dialog().dismiss();

		switchTo(host, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE);
		assertEquals(Host.app().getString(R.string.broadcast_network_wifi_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(startedInitService());
	}

	private static void switchTo(Host host, int on, int off) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the network being left as disconnected, then makes the other one active before the
		// broadcast goes out.
		shadowOf(cm).setNetworkInfo(off, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, off, 0, false,
				NetworkInfo.State.DISCONNECTED));
		host.network(on);
		host.systemBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Whether the program started the refresh service since the last look. */
	private static boolean startedInitService() {
		boolean started = false;
		for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null;) {
			// Uses |= and keeps looping, so the whole queue is drained even after a match; intents
			// without a component are skipped.
			started |= i.getComponent() != null && i.getComponent().getClassName().equals(InitService.class.getName());
		}
		return started;
	}
}
