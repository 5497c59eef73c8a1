package tv.pps.tpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubserver.StubServer;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.download.StoragePaths;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.vip.UserSession;

/**
 * The host's part of a run under Robolectric, as a tablet would do it: the server stand-in, the main looper
 * running while the program's threads work, and the services and activities the program starts.
 */
public class Host {

	/** The activity in front. */
	public Activity current;
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	private static Application installed;

	/** A tablet on Wi-Fi. */
	public Host() throws Exception {
		StubServer.start();
		// the graphics runtime set up on the main thread, as a device has it before the program starts (set up first
		// on one of the program's image threads, native graphics abort the JVM: "JniConstants: Class not found")
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		if (installed != app()) {
			installed = app();
			freshInstall();
		}
		network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Each test is a new install in a new process, but all tests share one class loader: the program's process-wide
	 * state (activities, services, settings, storage list, login, database helper, first launch) is set as a new process has it.
	 */
	private static void freshInstall() throws Exception {
		for (ActivityController<? extends Activity> activity : activities) {
			try {
				activity.pause().stop().destroy(); // the last test's process ends with its activities
			} catch (RuntimeException e) {
				// one already finished, or its state went with the last test's application
			}
		}
		activities.clear();
		for (ServiceController<? extends Service> service : services.values()) {
			try {
				service.destroy(); // the last test's process ends with its services
			} catch (RuntimeException e) {
				// a receiver it registered went with the last test's application
			}
		}
		services.clear();
		set(SettingsPrefs.class, "instance", null);
		set(StoragePaths.class, "selectedDir", null);
		set(StoragePaths.class, "needsInit", true);
		StoragePaths.getAvailablePaths().clear();
		StoragePaths.getAllPaths().clear();
		set(FrameFragmentActivity.class, "firstLaunch", true);
		UserSession.getInstance().clear();
		Class<?> db = Class.forName("tv.pps.tpad.db.UserDataDao$DbHelper");
		Constructor<?> helper = db.getDeclaredConstructor(Context.class);
		helper.setAccessible(true);
		set(db, "instance", helper.newInstance(app()));
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A storage card mounted, with room. */
	public Host card() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		return this;
	}

	/** The network the device is on: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	public Host network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(type, info);
		return this;
	}

	public Host launch(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).setup();
		activities.add(activity);
		current = activity.get();
		return this;
	}

	/** Starts the program with its help pages already seen and runs it until the main screen shows. */
	public Host home() throws Exception {
		SettingsPrefs.getInstance().setBoolean("SHOW_HELP", false);
		launch(WelcomeActivity.class, null);
		if (!runUntilNextActivity(20000)) {
			throw new AssertionError("the main screen did not open: " + texts());
		}
		return run(3000);
	}

	/** The page in the frame's centre pane. */
	public Fragment content() {
		return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.content_fg);
	}

	/** The page in the frame's detail pane. */
	public Fragment detail() {
		return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.detail_fg);
	}

	/** A user's click on the view with this id in the window in front (or its dialog). */
	public Host click(int id) throws Exception {
		View view = dialog() != null ? dialog().findViewById(id) : null;
		if (view == null) {
			view = current.findViewById(id);
		}
		if (view == null) {
			throw new AssertionError("no view " + current.getResources().getResourceEntryName(id) + ": " + texts());
		}
		view.performClick();
		return run(1000);
	}

	/** Runs the main looper for the given time of the program's clock, starting what the program starts. */
	public Host run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			startServices();
			createSurfaces(current != null ? current.getWindow().getDecorView() : null);
			Thread.sleep(10);
		}
		return this;
	}

	/** Runs until the program starts an activity (then in front) or the time is over; true if one was started. */
	public boolean runUntilNextActivity(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			run(100);
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				launch(type, next);
				return true;
			}
		}
		return false;
	}

	private final Map<View, Boolean> surfaces = new java.util.WeakHashMap<View, Boolean>();

	/** Tells the video surfaces shown in the window that they are created, as the window manager would. */
	private void createSurfaces(View view) {
		if (view == null || !view.isShown()) {
			return;
		}
		if (view instanceof android.view.SurfaceView && surfaces.put(view, Boolean.TRUE) == null) {
			org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
			for (android.view.SurfaceHolder.Callback c : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
				c.surfaceCreated(holder);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> service = services.get(type);
			if (service == null) {
				service = Robolectric.buildService(type, intent).create();
				services.put(type, service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/**
	 * A broadcast of the system (network, packages...) delivered as a device delivers it to the receivers the window
	 * in front registered: with that activity as their context (the stand-in hands them the application's) and the
	 * result code RESULT_OK of a plain broadcast (the stand-in's is 0).
	 */
	public Host systemBroadcast(Intent intent) throws Exception {
		java.lang.reflect.Method pending = Class.forName("org.robolectric.shadows.ShadowBroadcastPendingResult")
				.getDeclaredMethod("create", int.class, String.class, android.os.Bundle.class, boolean.class);
		pending.setAccessible(true);
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			if (w.intentFilter.matchAction(intent.getAction())) {
				w.broadcastReceiver.setPendingResult((android.content.BroadcastReceiver.PendingResult) pending.invoke(null,
						Activity.RESULT_OK, null, null, false));
				w.broadcastReceiver.onReceive(current, intent);
			}
		}
		return this;
	}

	/** The shown view with this text under root (an EditText for ""), or null. */
	public static View view(View root, String text) {
		if (root == null || !root.isShown()) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)
				&& (!text.isEmpty() || root instanceof EditText)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = view(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The visible texts of the window in front, and of its dialog. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		texts(current.getWindow().getDecorView(), out);
		if (dialog() != null) {
			texts(dialog().getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void texts(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}
