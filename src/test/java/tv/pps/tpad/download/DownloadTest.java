/*
 * Runs the download features against a card mounted before each test, with .pps/download/<id>/ as
 * the folder of each download. Each folder holds <id>.cfg, a Properties record, and <id>.mp4 or
 * .pfv, the media. saved writes such folders as an earlier run would have left them, and cfg reads
 * a record back. The tests drive the list, player, settings and scan pages while polling
 * BackDownloadService for finished or pending items. row, shows and click find and tap a visible
 * list row by its text.
 */
package tv.pps.tpad.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.player.PPSVideoPlayerActivity;

/** Download, manage downloads, download storage, local videos: from the main screen, on a mounted card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class DownloadTest {

	/**
	 * Media files in the project tree, used to build saved downloads and to compare downloaded
	 * sizes.
	 */
	private static final String MEDIA = "stubs/server/data/media.videolist.example/media/";
	/**
	 * One film's id, used as both folder name and file name.
	 */
	private static final String FID = "732e276ec85f14e663faef225d06612c";
	private File card;

	/** A mounted card with room. */
	@Before
	public void mountCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		card = Environment.getExternalStorageDirectory();
		// Registers 1000000 blocks for the card path, 500000 of them free and available, so
		// free-space checks find room.
		ShadowStatFs.registerStats(card, 1000000, 500000, 500000);
	}

	@Test
	public void theEpisodesOfASeriesDownloadOneAfterAnotherIntoItsFolder() throws Exception {
		Host host = new Host().home();
		AdapterView<?> gallery = (AdapterView<?>) host.current.findViewById(R.id.homepage_right_fragment_galleryview);
		// Item 1 of the home gallery opens a series whose details list three episodes.
		gallery.performItemClick(gallery.getChildAt(1), 1, 0);
		host.run(3000);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("家有儿女", "第1集", "第2集", "第3集")));
		host.click(R.id.details_download_button).click(R.id.details_download_select_all).click(R.id.details_download_download);

		BackDownloadService service = BackDownloadService.getInstance();
		// Polls for up to 30 s until the first finished group holds all three episodes; the
		// isEmpty check guards get(0).
		for (long end = System.currentTimeMillis() + 30000; (service.getFinishedGroups().isEmpty() || service.getFinishedGroups().get(0).size() < 3) && System.currentTimeMillis() < end;) {
			host.run(500);
		}
		assertEquals(3, service.getFinishedGroups().get(0).size());
		assertTrue(service.getPendingItems().isEmpty());
		String fid = "bd0b3e43c34a47cbc6eae5d9ed51cae1";
		// Each episode lands as <fid>/<fid>.mp4 under .pps/download with film.mp4's full length.
		assertEquals(new File(MEDIA + "film.mp4").length(), new File(card, ".pps/download/" + fid + "/" + fid + ".mp4").length());
		Properties cfg = cfg(fid);
		assertEquals("家有儿女", cfg.getProperty("name"));
		assertEquals("165213", cfg.getProperty("allsize"));

		// the finished tab holds the series' folder, which opens on its episodes
		Host.dialog().dismiss();
		host.click(R.id.left_imageview_download);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("已下载（3）", "下载中（0）", "家有儿女", "点击进入")));
		ListView list = (ListView) host.current.findViewById(R.id.download_listview);
		// Child 1 is the series' folder row; tapping it opens the episode list.
		list.performItemClick(list.getChildAt(1), 1, 0);
		host.run(1000);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("第1集", "第2集", "第3集")));
	}

	@Test
	public void thePlayersDownloadListQueuesNoEpisodeAlreadyDownloaded() throws Exception {
		Host host = new Host().home();
		SettingsPrefs.getInstance().setFlag(SettingsPrefs.mobileCanPlayHighlineKey, false); // the baseline play type, chosen in the settings
		AdapterView<?> gallery = (AdapterView<?>) host.current.findViewById(R.id.homepage_right_fragment_galleryview);
		gallery.performItemClick(gallery.getChildAt(1), 1, 0);
		host.run(3000);
		host.click(R.id.details_download_button).click(R.id.details_download_select_all).click(R.id.details_download_download);
		BackDownloadService service = BackDownloadService.getInstance();
		for (long end = System.currentTimeMillis() + 30000; (service.getFinishedGroups().isEmpty() || service.getFinishedGroups().get(0).size() < 3) && System.currentTimeMillis() < end;) {
			host.run(500);
		}
		assertEquals(3, service.getFinishedGroups().get(0).size());

		// the series played: its episodes all marked in the player's download list and confirmed
		Host.dialog().dismiss();
		host.click(R.id.details_download_button).click(R.id.details_play_button);
		assertTrue(host.texts().toString(), host.runUntilNextActivity(5000));
		host.click(R.id.ppsplayer_sliderbar_btn).click(R.id.player_linearlayout_left_item2);
		host.click(R.id.ppsplayer_sliderbar_content_downloadlist_selectall).click(R.id.ppsplayer_sliderbar_content_downloadlist_confirm);
		host.run(10000);
		// Selecting all three episodes again from the player queues nothing new.
		assertTrue(service.getPendingItems().isEmpty());
		assertEquals(3, service.getFinishedGroups().get(0).size());
	}

	@Test
	public void theDownloadPageResumesAFinishedFilmAndPausesStartsAndDeletesOthers() throws Exception {
		// FID gets all 165213 bytes of its allsize and a play time of 65000 ms; v200101 gets 10000
		// of 165213 bytes, so it is counted under downloading.
		saved(FID, "星际远航", 165213, 65000);
		saved("v200101", "旅行日记", 10000, 0);
		Host host = new Host().home();
		host.click(R.id.left_imageview_download);
		ListView list = (ListView) host.current.findViewById(R.id.download_listview);

		// a film watched before: the prompt offers to go on from where it stopped
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("已下载（1）", "下载中（1）", "已播放10%")));
		list.performItemClick(list.getChildAt(1), 1, 0);
		// 65000 ms of the 600000 ms tatal_time is 1 min 5 s and 10.83%, shown to one decimal.
		assertTrue(host.texts().toString(), host.texts().contains("观看到1分5秒(10.8%)"));
		// This prompt's cancel button resumes from the stored position, as the playposition extra
		// of 65000 shows.
		host.click(R.id.dialog_buttom_cancel);
		Intent play = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PPSVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(new File(card, ".pps/download/" + FID + "/" + FID + ".mp4").getPath(), play.getStringExtra("taskpath"));
		assertEquals(65000, play.getIntExtra("playposition", 0));
		assertTrue(play.getBooleanExtra("isbaseline", false));
		// watched on and left with BACK: the player writes where it stopped into the film's record
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 100));
		android.app.Activity downloads = host.current;
		// The intent the list sent is launched by hand; 8 s of playing move the position beyond
		// the stored 65000.
		host.launch(PPSVideoPlayerActivity.class, play).run(8000);
		host.current.onBackPressed();
		assertTrue(host.run(1000).current.isFinishing());
		assertTrue(cfg(FID).getProperty("play_time"), Integer.parseInt(cfg(FID).getProperty("play_time")) > 65000);
		// launch made the player current; the download page is made current again for the clicks
		// below.
		host.current = downloads;

		// a paused download starts on a tap and pauses on the next
		host.click(R.id.download_linearlayout_mid_button);
		// 10000 of 165213 bytes is 6.05%, shown as 6.1%, and both sizes round to 0 MB.
		assertTrue(host.texts().toString(), host.texts().contains("已暂停(0MB/0MB 6.1%)"));
		BackDownloadService service = BackDownloadService.getInstance();
		DownloadItem item = service.getPendingItems().get(0);
		assertEquals("旅行日记", item.title);
		list.performItemClick(list.getChildAt(1), 1, 0);
		File partial = new File(card, ".pps/download/v200101/v200101.mp4");
		for (long end = System.currentTimeMillis() + 30000; partial.length() < new File(MEDIA + "sample.mp4").length() && System.currentTimeMillis() < end;) {
			host.run(500);
		}
		// While it runs, the item is the service's current task with state 1; the next tap sets
		// state 0 and clears the current task.
		assertEquals(item, service.getCurrentTask());
		assertEquals(1, item.state);
		assertEquals(new File(MEDIA + "sample.mp4").length(), partial.length());
		list.performItemClick(list.getChildAt(1), 1, 0);
		host.run(1000);
		assertTrue(service.getCurrentTask() == null);
		assertEquals(0, item.state);

		// edit, mark it and delete it: gone from the list and the card
		host.click(R.id.btnzone);
		// In edit mode a row tap marks the row instead of starting it.
		list.performItemClick(list.getChildAt(1), 1, 0);
		host.click(R.id.button_bottom_right).click(R.id.dialog_button_confirm).run(1000);
		assertTrue(host.texts().toString(), host.texts().contains("下载中（0）"));
		assertTrue(service.getPendingItems().isEmpty());
		// the page removes the files on a thread of its own, 200 ms later, by an rm process
		for (long end = System.currentTimeMillis() + 5000; partial.getParentFile().exists() && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		assertFalse(partial.getParentFile().exists());
	}

	@Test
	public void theDownloadFolderRowSwitchesBetweenCards() throws Exception {
		File tmp = new File("/tmp"); // a tap below "/": in a writable folder the list takes no more taps
		// Clears any .pps left in /tmp by an earlier run, so the folder has none yet.
		delete(new File(tmp, ".pps"));
		Host host = new Host().home().click(R.id.left_imageview_setting);
		ListView settings = (ListView) host.current.findViewById(R.id.set_listview);
		// Row 3 of the settings list opens DownloadCardFragment in the detail area.
		settings.performItemClick(settings.getChildAt(3), 3, 0);
		host.run(1000);
		assertEquals(DownloadCardFragment.class, host.detail().getClass());

		// 手动选择下载目录: a folder with no .pps yet becomes the download folder and is listed as a card
		host.click(R.id.card_textview);
		ListView folders = (ListView) host.current.findViewById(R.id.download_set_list);
		// row needs tmp to be a laid-out child, or it throws.
		click(host, folders, row(folders, "tmp"));
		host.click(R.id.button_bottom_right).run(1000);
		// Choosing a folder makes its .pps/download the download directory.
		assertEquals(tmp.getPath() + "/.pps/download", BackDownloadService.getDownloadDir());
		assertEquals(DownloadCardFragment.class, host.detail().getClass());

		// the card's round button makes it the download card
		ListView cards = (ListView) host.current.findViewById(R.id.card_list);
		// The round button on the card's row switches the download directory back to the card.
		row(cards, card.getPath()).findViewById(R.id.card_ib).performClick();
		assertEquals(card.getPath() + "/.pps/download", BackDownloadService.getDownloadDir());

		// a tap on a card opens its folder, whose "set" button makes it the download folder again
		click(host, cards, row(cards, tmp.getPath()));
		assertEquals(DownloadPathFragment.class, host.detail().getClass());
		host.click(R.id.button_bottom_right).run(1000);
		assertEquals(tmp.getPath() + "/.pps/download", BackDownloadService.getDownloadDir());
		assertEquals(DownloadCardFragment.class, host.detail().getClass());
		// Removes the folder again so /tmp carries nothing into other runs.
		delete(new File(tmp, ".pps"));
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or a missing path, which ends the recursion; children
		// go first because File.delete does not remove a folder that still has entries.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	@Test
	public void aScanFindsTheCardsVideosAndATapPlaysOne() throws Exception {
		File movies = new File(card, "Movies");
		movies.mkdirs();
		Files.copy(Paths.get(MEDIA + "sample.mp4"), new File(movies, "trip.mp4").toPath());
		Host host = new Host().home();
		host.click(R.id.left_imageview_download).click(R.id.download_linearlayout_right_button);
		// Before any scan the local tab reports that no local video was found.
		assertTrue(host.texts().contains("没有找到本地视频"));
		host.click(R.id.scanbutton).run(3000);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("扫描完成", "Movies")));

		ListView list = (ListView) host.current.findViewById(R.id.local_listview);
		click(host, list, row(list, "Movies"));
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("trip.mp4", "41KB")));
		click(host, list, row(list, "trip.mp4"));
		Intent play = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Uri.parse("pps_scanfile_pad://" + movies.getPath() + "/trip.mp4"), play.getData());
		assertEquals(PPSVideoPlayerActivity.class.getName(),
				Host.app().getPackageManager().resolveActivity(play, 0).activityInfo.name);
	}

	@Test
	public void theStoragesOfAChosenDownloadFolderAreListedOnceWhenTheAppOpensAgain() throws Exception {
		Host host = new Host();
		// handset and add point to the card and its download folder, as if they had been chosen
		// earlier.
		SettingsPrefs.getInstance().setString("handset", card.getPath()); // the card and its folder chosen earlier
		SettingsPrefs.getInstance().setString("add", card.getPath() + "/.pps/download");
		host.home().home(); // opened, left and opened again
		List<String> paths = StoragePaths.getAllPaths();
		// A set drops duplicates, so equal sizes mean no storage path is listed twice.
		assertEquals(paths.toString(), new HashSet<String>(paths).size(), paths.size());
		// the download service, started on each opening, holds one Wi-Fi lock
		assertEquals(1, shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
	}

	@Test
	public void aPausedFilmWhoseFolderIsGoneFinishesInTheDownloadFolderChosenSince() throws Exception {
		String fid = "7c7523f13ef609dc63d17a673ec1df1e";
		saved(fid, "功夫少年", 0, 0, "bp", "false", "fid", fid, "playeradd",
				"pps://media.videolist.example/video/1002/100201.pfv?fid=" + fid, "allsize", "42325");
		Host host = new Host().home();
		// The page is opened on its downloading tab before the folder moves, so its list already
		// holds the film.
		host.click(R.id.left_imageview_download).click(R.id.download_linearlayout_mid_button);
		File moved = new File(card, "moved/.pps/download"); // another folder chosen, the old one gone
		moved.mkdirs();
		SettingsPrefs.getInstance().setString("add", moved.getPath());
		// The whole .pps tree on the card goes, taking the film's original folder with it.
		delete(new File(card, ".pps"));
		ListView list = (ListView) host.current.findViewById(R.id.download_listview);
		list.performItemClick(list.getChildAt(1), 1, 0);
		BackDownloadService service = BackDownloadService.getInstance();
		for (long end = System.currentTimeMillis() + 30000; service.getFinishedItems().isEmpty() && System.currentTimeMillis() < end;) {
			host.run(500);
		}
		assertEquals(1, service.getFinishedItems().size());
		// The finished file is in the folder chosen since, with the .pfv extension and the full
		// 42325 bytes.
		assertEquals(42325, new File(moved, fid + "/" + fid + ".pfv").length());
	}

	@Test
	public void aDownloadFolderWithAnEmptyRecordBesideItsOwnIsKept() throws Exception {
		saved(FID, "星际远航", 165213, 0);
		File dir = new File(card, ".pps/download/" + FID);
		new File(dir, "a.cfg").createNewFile(); // a record cut off while it was written
		Host host = new Host().home();
		host.click(R.id.left_imageview_download).run(2000);
		// The film is still listed as downloaded and its media kept, despite the empty a.cfg
		// beside its record.
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("已下载（1）", "星际远航")));
		assertTrue(new File(dir, FID + ".mp4").isFile());
	}

	@Test
	public void aPausedFilmDownloadResumesThroughTheStreamingEngineWithItsBip() throws Exception {
		String fid = "7c7523f13ef609dc63d17a673ec1df1e"; // any film of the catalogue, not only the first
		String address = "pps://media.videolist.example/video/1002/100201.pfv?fid=" + fid;
		saved(fid, "功夫少年", 0, 0, "bp", "false", "fid", fid, "playeradd", address, "allsize", "42325");
		Host host = new Host().home();
		host.click(R.id.left_imageview_download).click(R.id.download_linearlayout_mid_button);
		ListView list = (ListView) host.current.findViewById(R.id.download_listview);
		// started, paused (its record rewritten), started again
		list.performItemClick(list.getChildAt(1), 1, 0);
		BackDownloadService service = BackDownloadService.getInstance();
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(service.getCurrentTask() == null);
		// Pausing rewrote the record: it now holds a downsize key that saved never wrote.
		assertTrue(cfg(fid).containsKey("downsize"));
		host.run(1000); // the engine's task stops off the main thread before the next tap
		list.performItemClick(list.getChildAt(1), 1, 0);
		for (long end = System.currentTimeMillis() + 30000; service.getFinishedItems().isEmpty() && System.currentTimeMillis() < end;) {
			host.run(500);
		}
		assertEquals(1, service.getFinishedItems().size());
		File dir = new File(card, ".pps/download/" + fid);
		assertEquals(42325, new File(dir, fid + ".pfv").length());
		assertTrue(new File(dir, fid + ".bip").isFile());
		// When done, the .bip file sits beside the media and no .pfv.pmv file remains.
		assertFalse(new File(dir, fid + ".pfv.pmv").exists());
	}

	@Test
	public void aClipOfAnUploaderPausesOnTheSecondTap() throws Exception {
		saved("u50011", "旅行日记 第1期", 0, 0, "isugc", "true", "bp", "false", "fid", null); // a clip's record has no fid
		Host host = new Host().home();
		host.click(R.id.left_imageview_download).click(R.id.download_linearlayout_mid_button);
		ListView list = (ListView) host.current.findViewById(R.id.download_listview);
		list.performItemClick(list.getChildAt(1), 1, 0);
		BackDownloadService service = BackDownloadService.getInstance();
		// The first tap made the clip the current task even though its record has no fid.
		DownloadItem item = service.getCurrentTask();
		assertEquals("旅行日记 第1期", item.title);
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(service.getCurrentTask() == null);
		assertEquals(0, item.state);
	}

	/**
	 * Reads back <card>/.pps/download/<id>/<id>.cfg; a missing file ends the test with an
	 * exception.
	 */
	private Properties cfg(String id) throws Exception {
		Properties cfg = new Properties();
		try (java.io.InputStream in = Files.newInputStream(new File(card, ".pps/download/" + id + "/" + id + ".cfg").toPath())) {
			cfg.load(in);
		}
		return cfg;
	}

	/** A download an earlier run left on the card: size bytes of film.mp4 as its media, and its .cfg (more: other keys, null to leave one out). */
	private void saved(String id, String name, int size, int playTime, String... more) throws Exception {
		// The folder sits under the card's .pps/download, and that parent goes into the dir key.
		File dir = new File(card, ".pps/download/" + id);
		dir.mkdirs();
		// size 0 writes no media file; otherwise the first size bytes of film.mp4 go into
		// <id>.mp4.
		if (size > 0) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, id + ".mp4"))) {
				out.write(Files.readAllBytes(Paths.get(MEDIA + "film.mp4")), 0, size);
			}
		}
		Properties p = new Properties();
		// Defaults as alternating key and value; name also serves as count.
		String[] keys = { "name", name, "count", name, "imgadd", "", "detail_id", "1001", "fid", "media", "playeradd",
				"http://media.videolist.example/media/film.mp4", "dir", dir.getParent(), "vidioid", id, "allsize", "165213",
				"should_allsize", "false", "folder", "0", "bp", "true", "isugc", "false", "source_type", "pfv",
				"create_time", "2026年12月1日", "play_time", Integer.toString(playTime), "tatal_time", "600000" };
		// Defaults go in first and more second, so a later pair wins: fid, null removes fid, and
		// allsize, 42325 replaces 165213.
		for (String[] pairs : new String[][] { keys, more }) {
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1] == null) {
					p.remove(pairs[i]);
				} else {
					p.put(pairs[i], pairs[i + 1]);
				}
			}
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, id + ".cfg"))) {
			// Properties.store writes non-Latin-1 characters as unicode escapes, which load in cfg
			// reads back as the same text.
			p.store(out, "");
		}
	}

	private static void click(Host host, ListView list, View row) throws Exception {
		// getPositionForView turns the laid-out row into the adapter position that
		// performItemClick expects.
		list.performItemClick(row, list.getPositionForView(row), 0);
		host.run(1000);
	}

	private static View row(ListView list, String text) {
		// Only laid-out children are searched, not the whole adapter, so the row must be on
		// screen; a miss throws an AssertionError naming the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(View view, String text) {
		// Depth-first search in which any TextView, buttons included, matches only on exactly
		// equal text.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().equals(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
