/*
 * Drives the Settings page on a tablet screen: the left bar's settings button opens it on the
 * about pane, then row() taps each list row in turn and lets the app run two seconds. Each pane is
 * checked through its visible texts, the SettingsPrefs store, intents the app started, or requests
 * the stub server recorded. All steps share one Host and build on each other, so their order
 * matters.
 */
package tv.pps.tpad.moresets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.download.DownloadCardFragment;

/** The Settings page: about, recommended apps, clear cache, download folder, video source, reminders, feedback, help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SettingsTest {

	@Test
	public void eachSettingsRowOpensItsPaneAndDoesItsWork() throws Exception {
		Host host = new Host().card().home();
		host.click(R.id.left_imageview_setting).run(2000);
		assertEquals(SettingAboutFragment.class, host.detail().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("产品介绍"));

		// recommended apps: the list from the server; "confirm" downloads the app and offers to install it
		row(host, 1);
		assertTrue(host.texts().contains("随手记事"));
		ListView apps = (ListView) host.current.findViewById(R.id.setting_commend_listView);
		// Position 1 is the second app in the server's list; its row view, position and id are
		// passed together.
		apps.performItemClick(apps.getChildAt(1), 1, 1);
		host.click(R.id.dialog_button_confirm).run(3000);
		Intent install = nextInstall();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString(), install.getDataString().endsWith("随手记事.apk"));

		row(host, 2);
		host.click(R.id.dialog_button_confirm).run(2000);
		// Confirming the dialog empties the cache, so the row's label must be refreshed to zero
		// megabytes.
		assertTrue(host.texts().toString(), host.texts().contains("清理缓存(0M)"));

		// the download folder, once one is chosen
		SettingsPrefs.getInstance().setString("add", Environment.getExternalStorageDirectory() + "/.pps/download");
		// The folder preference has to be stored before this tap, or the row would not open the
		// download card pane.
		row(host, 3);
		assertEquals(DownloadCardFragment.class, host.detail().getClass());

		// video source: HP or BP, a change reported to the stat host
		row(host, 4);
		host.click(R.id.setting_linearlayout_hp_type);
		assertTrue(SettingsPrefs.getInstance().isOn(SettingsPrefs.mobileCanPlayHighlineKey));
		// The second of run's milliseconds lets the change report reach the stub server before
		// recorded() is checked.
		host.click(R.id.setting_linearlayout_bp_type).run(1000);
		assertFalse(SettingsPrefs.getInstance().isOn(SettingsPrefs.mobileCanPlayHighlineKey));
		assertTrue(recorded("/ipad/hp_bp.php"));

		row(host, 6);
		// Reading the flag first makes the check hold whatever value the switch started with.
		boolean push = SettingsPrefs.getInstance().getBoolean("PUSH_SERVER_SHOW");
		host.click(R.id.setting_checkbox_movie_push);
		assertEquals(!push, SettingsPrefs.getInstance().getBoolean("PUSH_SERVER_SHOW"));

		row(host, 7);
		host.click(R.id.setting_radio_feedback2);
		((EditText) host.current.findViewById(R.id.setting_editText_suggest)).setText("下载太慢");
		((EditText) host.current.findViewById(R.id.setting_editText_contact)).setText("me@mail.example");
		host.click(R.id.setting_button_feedback).run(1000);
		assertTrue(recorded("/feedback.php"));

		row(host, 8);
		assertEquals(SettingHelpFragment.class, host.detail().getClass());
		assertTrue(host.texts().contains("如何下载视频？"));
	}

	private static void row(Host host, int position) throws Exception {
		ListView list = (ListView) host.current.findViewById(R.id.set_listview);
		// getChildAt only finds rows that are laid out, so the position must be among the visible
		// children.
		list.performItemClick(list.getChildAt(position), position, position);
		host.run(2000);
	}

	private static Intent nextInstall() {
		// Each call takes an intent off the queue, so intents that are not installs are dropped
		// while searching.
		for (Intent i; (i = shadowOf(Host.app()).getNextStartedActivity()) != null;) {
			if ("application/vnd.android.package-archive".equals(i.getType())) {
				return i;
			}
		}
		throw new AssertionError("no installation started");
	}

	private static boolean recorded(String path) {
		// A plain substring match, so the path may appear anywhere in a recorded request.
		List<String> all = StubServer.recorded();
		for (String r : all) {
			if (r.contains(path)) {
				return true;
			}
		}
		return false;
	}
}
