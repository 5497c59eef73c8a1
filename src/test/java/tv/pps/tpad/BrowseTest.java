/*
 * Robolectric tests that drive the app on an extra-large 1280x800 landscape screen with the taps a
 * user makes: home, channel sorting and filtering, an original series, film details, a push deep
 * link and search. Each test builds a Host and steps through views with tap and the host's click
 * and run calls. It then checks the current fragment, the visible texts, the intents queued as
 * started activities, or the download tasks and favourites the app stored. The expected titles,
 * ids and counts are those of the catalogue the app loads under test.
 */
package tv.pps.tpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import tv.pps.tpad.camera.CameraChannelActivity;
import tv.pps.tpad.channel.ChannelFragment;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.channel.OriginalDetailFragment;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.download.DownloadItem;
import tv.pps.tpad.download.StoragePaths;
import tv.pps.tpad.homepage.HomepageFragment;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.player.PPSVideoPlayerActivity;

/** Home, channels, original series, film details and search, browsed from the main screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class BrowseTest {

	/** A tablet with a card. */
	@Before
	public void mountCard() throws Exception {
		// External storage is reported as mounted, and the StatFs numbers describe a card of
		// 1,000,000 blocks with 500,000 free and available, so code that checks the card's state
		// or free space sees room to use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
	}

	/** The channel list opens a channel; the recommendations open details, play a clip, open an ad; the camera tile. */
	@Test
	public void homeOpensChannelsDetailsClipsAdsAndCamera() throws Exception {
		Host host = new Host().home();
		// the ad rows above and below the channels open no channel
		ListView channels = (ListView) host.current.findViewById(R.id.homepage_listview);
		// Position 0 and the second-to-last row are the ad rows; clicking them must leave the home
		// fragment in place.
		channels.performItemClick(null, 0, 0);
		channels.performItemClick(null, channels.getCount() - 2, 0);
		assertEquals(HomepageFragment.class, host.content().getClass());
		tap(host, "电影");
		assertEquals(ChannelFragment.class, host.content().getClass());

		AdapterView<?> gallery = (AdapterView<?>) host.current.findViewById(R.id.homepage_right_fragment_galleryview);
		gallery.performItemClick(null, 0, 0);
		host.run(2000);
		assertEquals(DetailsFragment.class, host.detail().getClass());
		assertTrue(texts(host.detail().getView()).contains("导演1001"));

		host.click(R.id.left_imageview_homepage).run(1000);
		tap(host, "旅行日记 第1期");
		// started() takes the next queued start intent, so each call consumes one launch and the
		// checks must follow the order of the taps.
		Intent play = started();
		assertEquals(PPSVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getIntExtra("direction", -1));
		// The clip reaches the player through the application's extras under rightDetailsKey, not
		// through the intent.
		DetailsItem clip = (DetailsItem) PPStvApp.getInstance().getExtras().get("rightDetailsKey");
		assertEquals("k50011", clip.getEpisodes().get(0).getVideoId());

		gallery = (AdapterView<?>) host.current.findViewById(R.id.homepage_right_fragment_galleryview);
		// Gallery position 4 is an ad, which opens its landing page with a VIEW intent instead of
		// opening details.
		gallery.performItemClick(null, 4, 4);
		Intent ad = started();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals("http://ad.videolist.example/landing.html", ad.getDataString());

		host.click(R.id.homepage_top_carmea);
		assertEquals(CameraChannelActivity.class.getName(), started().getComponent().getClassName());
	}

	/** Sort tabs, A-Z strip, filter dialog, text filter and sub-channels. */
	@Test
	public void channelSortsFiltersAndOpensSubChannels() throws Exception {
		Host host = new Host().home();
		tap(host, "电影");
		View page = host.content().getView();
		assertEquals("雪山救援", rows(host).get(0)); // hottest first
		host.click(R.id.channel_linearlayout_second_vote).run(1000);
		assertEquals("星际归来", rows(host).get(0));
		host.click(R.id.channel_linearlayout_second_letter).run(1000);
		assertEquals("城市之光", rows(host).get(0)); // C before G, H, W, X
		View strip = page.findViewById(R.id.channel_letter_view);
		assertTrue(strip.isShown());
		int offset = page.findViewById(R.id.channel_main).getHeight() - strip.getHeight();
		// The y coordinate lands in the middle of the eighth of 26 equal letter bands (7.5/26),
		// which is H when A is the first.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, strip.getTop() + offset + strip.getHeight() * 7.5f / 26, 0));
		assertEquals("H", ((TextView) page.findViewById(R.id.channel_letter_overlay)).getText().toString());
		host.run(100);
		// Touching H shows H in the overlay and, once the host has run, scrolls the list so that
		// its first visible row is the first title under H.
		assertEquals("海边的夏天", texts(((ViewGroup) page.findViewById(R.id.channel_listview)).getChildAt(0)).get(0));

		((EditText) page.findViewById(R.id.search_edittext)).setText("星际");
		host.run(1000);
		assertTrue(rows(host).containsAll(List.of("星际远航", "星际归来")));
		assertEquals(2, rows(host).size());
		host.click(R.id.search_imageview_clear).run(1000);
		// Clearing the search box brings back all seven titles of the channel.
		assertEquals(7, rows(host).size());

		host.click(R.id.channel_linearlayout_second_sift);
		assertTrue(host.texts().containsAll(List.of("类型", "地区", "年份", "字母")));
		tap(host, "动作");
		tap(host, "香港");
		// After the dialog is cancelled, the chosen type and region leave exactly one film.
		Host.dialog().cancel();
		host.run(1000);
		assertEquals(List.of("功夫少年"), rows(host));

		host.click(R.id.left_imageview_homepage).run(1000);
		tap(host, "电视剧");
		tap(host, "古装剧");
		assertEquals(List.of("江湖往事", "长安故事"), rows(host));
		host.click(R.id.channel_linearlayout_second_sift);
		assertTrue(host.texts().containsAll(List.of("古装", "内地", "香港", "2012")));
	}

	/** An original channel's series plays an episode and queues the selected episodes for download. */
	@Test
	public void originalSeriesPlaysAndDownloadsEpisodes() throws Exception {
		Host host = new Host().home();
		tap(host, "原创");
		tap(host, "旅行日记");
		assertEquals(OriginalDetailFragment.class, host.content().getClass());
		tap(host, "旅行日记 第2期");
		Intent play = started();
		assertEquals(PPSVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The direction extra depends on the entry point: 0 here from an original series, 1 from
		// the details play button and 2 from a home clip.
		assertEquals(0, play.getIntExtra("direction", -1));
		DetailsItem series = (DetailsItem) PPStvApp.getInstance().getExtras().get("leftDetailsKey");
		// currentposition indexes the episodes of the series passed through the leftDetailsKey
		// extra; the second episode has vid u50012.
		assertEquals("u50012", series.getEpisodes().get(play.getIntExtra("currentposition", -1)).getVid());

		((View) host.current.findViewById(R.id.zone_image).getParent()).performClick();
		host.run(1000);
		View page = host.content().getView();
		page.findViewById(R.id.button_bottom_left).performClick();
		page.findViewById(R.id.button_bottom_right).performClick();
		host.run(1000);
		assertTrue(host.texts().toString(), host.texts().contains(host.current.getString(R.string.details_download_have_task_message)));
		// This run gives the queue time to fill; the three tasks come back in episode order, with
		// sourceUrl holding each vid.
		host.run(2000);
		List<String> queued = new ArrayList<String>();
		for (DownloadItem task : BackDownloadService.getInstance().getTasksByCid("旅行日记")) {
			queued.add(task.sourceUrl);
		}
		assertEquals(List.of("u50011", "u50012", "u50013"), queued);
	}

	/** Details show info, episodes, comments, other sources and related titles; play, favourite and download. */
	@Test
	public void detailsPlayFavouriteCommentsDownloadAndRelated() throws Exception {
		Host host = new Host().home();
		tap(host, "电视剧");
		tap(host, "家有儿女");
		View page = host.detail().getView();
		assertTrue(texts(page).toString(), texts(page).containsAll(List.of("家有儿女", "内地", "导演2001", "第1集", "第2集", "第3集")));

		host.click(R.id.details_play_button);
		Intent play = started();
		assertEquals(PPSVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("direction", -1));
		// Playing from details passes a taskpath that contains the film id 2001 and the episode id
		// 200101.
		assertTrue(play.getStringExtra("taskpath").contains("/video/2001/200101.pfv"));

		host.click(R.id.details_favourite_imageview);
		assertTrue(new UserDataDao().isCollected("2001"));

		host.click(R.id.details_detail);
		assertTrue(texts(page).contains("家有儿女：一段关于家有儿女的故事。"));
		host.click(R.id.details_discuss).run(2000);
		assertTrue(texts(page).containsAll(List.of("共2条评论", "画面很好看", "2024-12-17 07:00")));

		host.click(R.id.details_download_button);
		host.click(R.id.details_download_select_all);
		host.click(R.id.details_download_download).run(2000);
		assertTrue(host.texts().contains(host.current.getString(R.string.details_download_have_task_message)));
		// Select-all followed by download queues one task per episode, which is three for this
		// series.
		assertEquals(3, BackDownloadService.getInstance().getTasksByCid("家有儿女").size());
		Host.dialog().cancel();

		host.click(R.id.details_linear_third); // the other sources
		// The other-sources list opens in a PopupWindow, which is found through the application
		// shadow's latest popup.
		android.widget.PopupWindow sources = shadowOf(Host.app()).getLatestPopupWindow();
		AdapterView<?> list = (AdapterView<?>) sources.getContentView().findViewById(R.id.third_popup_list);
		assertEquals(2, list.getCount());
		// Choosing the second source switches playback to partType 1, with a direct media address
		// as the taskpath.
		list.performItemClick(null, 1, 1);
		host.click(R.id.details_play_button);
		play = started();
		assertEquals("1", play.getStringExtra("partType"));
		assertEquals("http://media.videolist.example/media/sample.mp4", play.getStringExtra("taskpath"));

		host.click(R.id.details_recommend);
		tap(host, "海边小镇");
		host.run(1000);
		assertTrue(texts(host.detail().getView()).contains("导演2005"));

		tap(host, "家有儿女"); // reopened, the queued episodes can't be chosen again
		host.click(R.id.details_download_button);
		host.click(R.id.details_download_select_all);
		host.click(R.id.details_download_download);
		// Select-all finds nothing left to queue, so the no-task message shows instead of the
		// have-task one.
		assertTrue(host.texts().contains(host.current.getString(R.string.details_download_no_task_message)));
	}

	/** From a push notification: the start screen's detailsid opens the details over Home. */
	@Test
	public void pushDeepLinkOpensDetails() throws Exception {
		Host host = new Host();
		// With SHOW_HELP set to false, the start screen must hand over to the next activity; the
		// detailsid extra then decides which details page opens over Home.
		SettingsPrefs.getInstance().setBoolean("SHOW_HELP", false);
		host.launch(WelcomeActivity.class, new Intent(Host.app(), WelcomeActivity.class).putExtra("detailsid", "1003"));
		assertTrue(host.runUntilNextActivity(20000));
		host.run(3000);
		assertEquals(DetailsFragment.class, host.detail().getClass());
		List<String> page = texts(host.detail().getView());
		// The page must show the title and not the network-error text, which shows the details
		// loaded instead of failing.
		assertTrue(page.toString(), page.contains("海边的夏天") && !page.contains(host.current.getString(R.string.error_net)));
	}

	/** Hot words, suggestions, history and its clearing, films/originals results, sort, open or play. */
	@Test
	public void searchSuggestsFindsSortsAndOpens() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_search).run(1000);
		assertTrue(host.texts().containsAll(List.of("星际", "功夫", "海边")));
		EditText edit = (EditText) host.current.findViewById(R.id.search_edittext);
		edit.setText("星际");
		host.run(2000);
		assertTrue(host.texts().containsAll(List.of("星际远航", "星际归来")));
		host.click(R.id.search_button).run(2000);
		// The result tabs carry counts in parentheses: two films and no originals for this word.
		assertTrue(host.texts().containsAll(List.of("影视(2)", "原创(0)")));
		host.click(R.id.button_bottom_scroe).run(1000);
		assertEquals("星际归来", rows(host, R.id.search_listview).get(0));
		tap(host, "星际归来");
		assertTrue(texts(host.detail().getView()).contains("导演1007"));

		host.click(R.id.left_imageview_search).run(1000);
		edit = (EditText) host.current.findViewById(R.id.search_edittext);
		edit.setText("旅行");
		host.click(R.id.search_button).run(2000);
		// A word that matches only originals gives 影视(0) and 原创(3); tapping an original episode
		// launches the player directly.
		assertTrue(host.texts().containsAll(List.of("影视(0)", "原创(3)")));
		host.click(R.id.search_linearlayout_second_originality).run(1000);
		tap(host, "旅行日记 第3期");
		assertEquals(PPSVideoPlayerActivity.class.getName(), started().getComponent().getClassName());

		host.click(R.id.search_imageview_clear);
		host.click(R.id.search_history_layout);
		assertTrue(host.texts().containsAll(List.of("星际", "旅行")));
		host.click(R.id.button_clean);
		host.click(R.id.search_key_layout);
		host.click(R.id.search_history_layout);
		// After button_clean, the history is reopened through the key layout and must no longer
		// list the earlier word.
		assertFalse(host.texts().contains("旅行"));
	}

	private static Intent started() {
		// Returns null when no start is queued, so a missing launch fails at the next getComponent
		// or getAction call.
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** A user's tap on the shown text: the list row, grid cell or clickable view that holds it. */
	static void tap(Host host, String text) throws Exception {
		// The dialog's window is searched first so that a tap reaches an open dialog before the
		// activity behind it; Host.view gets null when no dialog is showing.
		View view = Host.view(Host.dialog() != null ? Host.dialog().getWindow().getDecorView() : null, text);
		if (view == null) {
			view = Host.view(host.current.getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new AssertionError("no " + text + ": " + host.texts());
		}
		// Walks up from the matched view. The first ancestor whose parent is an AdapterView gets
		// an item click at its position; otherwise the first one with click listeners gets
		// performClick. If neither is found, nothing is clicked, but the host still runs.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
		}
		// Every tap ends with run(2000), so callers can assert right away on whatever the tap
		// opened.
		host.run(2000);
	}

	/** The titles of the channel list's rows, top down. */
	private static List<String> rows(Host host) {
		return rows(host, R.id.channel_listview);
	}

	private static List<String> rows(Host host, int listId) {
		AdapterView<?> list = (AdapterView<?>) host.content().getView().findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh from the adapter, so rows scrolled off screen count too;
			// measure(0, 0) measures the row unconstrained before its texts are read. A row with
			// no visible text is skipped, and the row's first text stands for its title.
			View view = list.getAdapter().getView(i, null, list);
			view.measure(0, 0);
			List<String> row = texts(view);
			if (!row.isEmpty()) {
				out.add(row.get(0));
			}
		}
		return out;
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree. Texts are collected depth first in
		// child order, and empty TextViews add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
