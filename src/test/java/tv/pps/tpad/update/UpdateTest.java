/*
 * Makes the installed package look older than the server's release, starts the program and accepts
 * the update prompt. It then checks the finished download's notification: its intent opens the
 * package installer on a file the same size as the served package, kept in the app's files
 * directory.
 */
package tv.pps.tpad.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;

/** An older installed version is offered the server's release, downloads it and is offered its installation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class UpdateTest {

	@Test
	public void aNewerReleaseIsOfferedDownloadedAndOfferedForInstallation() throws Exception {
		// Version code 0 is set before Host starts the program, so the release check that shows
		// the prompt after start-up compares the release against it.
		shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionCode = 0;
		Host host = new Host().card().home();
		// The data partition is given 500000 free and 500000 available blocks before the download
		// begins, which is the room the storage choice below depends on.
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000000, 500000, 500000);
		assertNotNull("update prompt", Host.dialog());
		assertTrue(host.texts().toString(), host.texts().contains("发现新版本，是否现在升级？\n1. 修复了播放器的问题\n2. 改进了下载速度"));

		host.click(R.id.dialog_button_confirm).run(3000);
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getNotification(0);
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File("stubs/server/data/download.videoapp.example/android/tpad_update.apk").length(), apk.length());
		// with room on the device the package stays in the app's own files, out of other apps' reach
		assertEquals(Host.app().getFilesDir(), apk.getParentFile());
	}
}
