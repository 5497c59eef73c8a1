/*
 * Exercises the upload flow from Home's camera entry, supplying each outside app by hand. The
 * capture result is fed in by receiveResult with a MediaProvider URI. Each sub-activity (login,
 * new channel, tags) has its result handed back to its caller by returnResult once it finishes.
 * host.current is set back to an older screen whenever a result returns there. waitFor polls until
 * a condition holds, and position and text read list rows through the adapter.
 */
package tv.pps.tpad.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.download.StoragePaths;
import tv.pps.tpad.vip.UserSession;

/** Shoot or pick a video, log in, fill the form (with a new channel), upload, then play and delete it in the upload list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class UploadTest {

	@Test
	public void aShotVideoIsUploadedToANewChannelThenPlayedAndDeleted() throws Exception {
		Host host = start();
		// Declares a camera on the device before the camera hub opens.
		shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		host.click(R.id.homepage_top_carmea);
		assertTrue(host.runUntilNextActivity(2000));
		Activity hub = host.current;
		host.click(R.id.camera_textview_shoot);
		// The hub asked for a video capture for a result; this pops that request so its intent can
		// be answered below.
		Intent capture = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// the camera app records a clip, files it in the media store and answers with its address
		File clip = video("DCIM/clip.mp4");
		// The answer's data is the URI from MediaProvider.add, ending in the clip's 1-based
		// position, so the app's query for it finds exactly this file.
		shadowOf(hub).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(MediaProvider.add(clip)));
		logIn(host, hub);

		Activity form = host.current;
		waitFor(host, () -> form.findViewById(R.id.info_sv).isShown());
		// The form takes the name from the file without its extension: clip.mp4 gives clip.
		assertEquals("clip", ((EditText) form.findViewById(R.id.edittext_login_name)).getText().toString());
		assertEquals(4, ((Spinner) form.findViewById(R.id.video_type_spinner)).getCount());
		host.click(R.id.info_add);
		assertTrue(host.runUntilNextActivity(3000));
		Activity newChannel = host.current;
		// the user picks a class once the class list has come
		waitFor(host, () -> ((Spinner) newChannel.findViewById(R.id.new_channel_spinner)).getCount() > 0);
		assertEquals("生活", ((Spinner) newChannel.findViewById(R.id.new_channel_spinner)).getSelectedItem());
		((EditText) newChannel.findViewById(R.id.nc_et_name)).setText("旅途");
		((EditText) newChannel.findViewById(R.id.nc_et_resume)).setText("路上拍的");
		host.click(R.id.new_channel);
		// The new-channel screen finishes itself; its result is then handed to the form by hand.
		returnResult(host, form, newChannel);
		// Once the result is delivered the form is the screen in front again, so host.current is
		// set back for the following clicks.
		host.current = form;
		waitFor(host, () -> form.findViewById(R.id.info_sv).isShown());
		Spinner channels = (Spinner) form.findViewById(R.id.video_info_spinner);
		// The channel just made is the last entry of the channel spinner.
		channels.setSelection(channels.getCount() - 1);
		assertEquals("旅途", channels.getSelectedItem());
		upload(host);

		// the uploaded list is read when the list opens: open it again
		host.click(R.id.dialog_close);
		assertTrue(host.runUntilNextActivity(2000));
		host.click(R.id.camera_textview_list);
		assertTrue(host.runUntilNextActivity(2000));
		host.click(R.id.download_linearlayout_right_button);
		ListView list = (ListView) host.current.findViewById(R.id.uploadlist);
		// Rows are read through the adapter, so the check does not depend on the list having laid
		// them out.
		waitFor(host, () -> position(list, R.id.movie_name_text, "clip") >= 0);
		int row = position(list, R.id.movie_name_text, "clip");
		assertEquals("正在审核", text(list, row, R.id.movie_state_text));
		list.performItemClick(null, row, 0);
		assertEquals(Uri.parse("pps_upload://" + clip), shadowOf(Host.app()).getNextStartedActivity().getData());

		((View) host.current.findViewById(R.id.zone_btn_text).getParent()).performClick();
		// With the edit switch on (the parent of the zone_btn_text label, clicked above), a tap
		// marks the row instead of playing it.
		list.performItemClick(null, row, 0);
		// The bottom-right button asks to delete the marked row and the dialog's confirm does it;
		// the wait below then sees the row gone and the clip's file removed.
		host.click(R.id.button_bottom_right).click(R.id.dialog_button_confirm);
		waitFor(host, () -> position(list, R.id.movie_name_text, "clip") < 0);
		assertFalse(clip.exists());
	}

	@Test
	public void aPickedFileIsUploadedAfterLogIn() throws Exception {
		Host host = start();
		File film = video("Movies/trip.3gp");
		MediaProvider.add(film);
		host.click(R.id.homepage_top_carmea);
		assertTrue(host.runUntilNextActivity(2000));
		host.click(R.id.camera_textview_uploading);
		assertTrue(host.runUntilNextActivity(2000));
		Activity browser = host.current;
		TextView dir = (TextView) browser.findViewById(R.id.dir_title);
		// Climbs to the root with the upward button, capped at 30 taps so a listing that never
		// reaches / cannot loop forever.
		for (int i = 0; i < 30 && !dir.getText().toString().equals("/"); i++) {
			host.click(R.id.upload_upward);
		}
		ListView list = (ListView) browser.findViewById(R.id.local_listview);
		// Taps each path part from the root down: /x/Movies/trip.3gp gives x, Movies and trip.3gp,
		// and the last tap chooses the file.
		for (String name : film.getPath().substring(1).split("/")) {
			list.performItemClick(null, position(list, R.id.set_textview_item, name), 0);
		}
		// After this button, logIn expects the login activity to be the next one started.
		host.click(R.id.dialog_buttom_cancel);
		logIn(host, browser);
		Activity form = host.current;
		waitFor(host, () -> form.findViewById(R.id.info_sv).isShown());
		host.click(R.id.video_info_add);
		assertTrue(host.runUntilNextActivity(2000));
		Activity tags = host.current;
		EditText tag = (EditText) tags.findViewById(R.id.edit_video_edit);
		shadowOf(tags).setCurrentFocus(tag); // the user taps into the field
		tag.setText("夜景");
		// The tag is added, then upload_add_type closes the tag screen with its result.
		host.click(R.id.edit_video_button).click(R.id.upload_add_type);
		returnResult(host, form, tags);
		host.current = form;
		upload(host);
		// Recorded addresses are URL-decoded before matching; file_tag lists the form's tags with
		// the new one last, separated by semicolons.
		assertTrue(URLDecoder.decode(StubServer.recorded().toString(), "UTF-8")
				.contains("upload.videoapp.example/ugc/upload?name=trip&channel_id=100001&class_id=1&file_tag=美食;娱乐;生活;夜景&"));
	}

	/** The program on a tablet with a card. */
	private static Host start() throws Exception {
		// MediaProvider is registered under the authority media, the one MediaStore content URIs
		// use, so the app's media queries reach it.
		Host host = new Host().card().home();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		return host;
	}

	private static File video(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Parent folders are made first so the write cannot fail on a missing directory; the file
		// holds 100000 bytes.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[100000]);
		return file;
	}

	/** The login dialog the caller opened: the account logs in and the dialog's result goes back. */
	private static void logIn(Host host, Activity caller) throws Exception {
		// The first wait is for the login activity the caller opened; the last is for the screen
		// the caller opens once logged in, which callers then read from host.current.
		assertTrue(host.runUntilNextActivity(2000));
		Activity login = host.current;
		((EditText) login.findViewById(R.id.edittext_login_name)).setText("tester@video.example");
		((EditText) login.findViewById(R.id.edittext_login_password)).setText("secret123");
		host.click(R.id.button_login);
		returnResult(host, caller, login);
		assertTrue(host.runUntilNextActivity(2000));
	}

	/** Once the called activity has finished, its result goes back to the caller. */
	private static void returnResult(Host host, Activity caller, Activity called) throws Exception {
		waitFor(host, () -> called.isFinishing());
		// called.getIntent() is the intent the caller started for a result, which lets Robolectric
		// find the caller's request code; the result code and data are the ones the called
		// activity set.
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** Upload in the form, then wait until the uploading tab of the upload list empties. */
	private static void upload(Host host) throws Exception {
		host.click(R.id.upload_info);
		assertTrue(host.runUntilNextActivity(2000));
		ListView list = (ListView) host.current.findViewById(R.id.uploadlist);
		// The uploading tab begins with the new item; an empty adapter means the upload is done.
		waitFor(host, () -> list.getAdapter().getCount() == 0);
	}

	private static void waitFor(Host host, BooleanSupplier done) throws Exception {
		// Polls every 200 ms for up to 30 s; the final assert evaluates again, so a timeout fails
		// the test instead of passing silently.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			host.run(200);
		}
		assertTrue(done.getAsBoolean());
	}

	private static int position(ListView list, int textId, String text) {
		// Searches the adapter, not the visible children, and returns -1 when no row shows the
		// text, which the deletion wait relies on.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(text(list, i, textId))) {
				return i;
			}
		}
		return -1;
	}

	private static String text(ListView list, int row, int textId) {
		// Builds a fresh row view with no recycled view, so rows that are off screen can be read
		// too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(textId)).getText().toString();
	}

	/** The device's media store: the videos the camera app has filed. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Absolute paths in the order added; an entry's _id is its index plus one.
		 */
		private static final List<String> videos = new ArrayList<String>();

		static Uri add(File video) {
			videos.add(video.getAbsolutePath());
			// The id is the list size after adding, so the first video gets 1, matching the _id
			// that query gives index 0.
			return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(videos.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection falls back to _id, _data and title.
			String[] columns = projection != null ? projection : new String[] { "_id", "_data", "title" };
			MatrixCursor cursor = new MatrixCursor(columns);
			String id = uri.getLastPathSegment();
			for (int i = 0; i < videos.size(); i++) {
				String path = videos.get(i);
				// A numeric last segment keeps only the row with that _id, and any other URI, such
				// as the table URI, matches all rows; a selection argument further keeps only the
				// row whose path equals args[0].
				if ((!id.matches("\\d+") || id.equals(Integer.toString(i + 1))) && (args == null || args[0].equals(path))) {
					Object[] row = new Object[columns.length];
					for (int c = 0; c < columns.length; c++) {
						// _id gets index plus one, _data the absolute path, and any other column
						// the file name, e.g. title clip.mp4 for DCIM/clip.mp4.
						row[c] = columns[c].equals("_id") ? (Object) (i + 1) : columns[c].equals("_data") ? path : new File(path).getName();
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
