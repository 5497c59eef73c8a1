/*
 * Runs one poll of PushService by hand through reflection: the address fetched first feeds the
 * message fetch, and each of the two messages becomes a notification under its own id. The second
 * notification's saved intent is then launched to check that the program reaches that film's
 * details screen.
 */
package tv.pps.tpad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.pps.tpad.Host;
import tv.pps.tpad.WelcomeActivity;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.common.SettingsPrefs;

/**
 * Each push message of the server becomes a notification; opening one starts the program on its film's details.
 * The service waits three hours before each poll, so the test runs one poll's steps itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PushTest {

	@Test
	public void aPushMessageOpensTheFilmsDetails() throws Exception {
		Host host = new Host();
		PushService service = Robolectric.buildService(PushService.class).create().get();
		String ranges = (String) call(service, "fetchIpQueryUrl");
		List<?> messages = (List<?>) call(service, "fetchMessages", ranges);
		assertEquals(2, messages.size());
		// getDeclaredMethod needs the exact declared parameter types, so the message's runtime
		// class is used for them; ids 0 and 1 keep the two notifications apart, since the manager
		// holds one notification per id.
		Method show = PushService.class.getDeclaredMethod("showNotification", messages.get(0).getClass(), int.class);
		show.setAccessible(true);
		show.invoke(service, messages.get(0), 0);
		show.invoke(service, messages.get(1), 1);

		// the second notification opens its own film
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("午夜列车 已上线，点击观看", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1006", open.getStringExtra("detailsid"));

		SettingsPrefs.getInstance().setBoolean("SHOW_HELP", false);
		host.launch(WelcomeActivity.class, open);
		assertTrue(host.runUntilNextActivity(20000));
		host.run(3000);
		assertEquals(DetailsFragment.class, host.detail().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("午夜列车"));
	}

	/**
	 * Finds a method by name alone among those declared on the target's own class, so inherited
	 * methods are missed, and with overloads whichever comes first is called; when no method has
	 * that name, NoSuchMethodException is thrown.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
