package tv.pps.tpad.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;
import tv.pps.tpad.player.iqiyiad.IQiYiVideoAdFragment;

/** The player, started from a film's details page as a user starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PlayerTest {

	static final String AD = "http://media.videolist.example/media/ad.mp4";

	/** The clips the system player opens: the 6 s ad of the mixer's answer, and a film of this length for any other address. */
	static void media(int film) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(DataSource.toDataSource(AD)) ? 6000 : film, 100));
	}

	static Host playFromGallery(int item) throws Exception {
		return playFromGallery(item, 60000);
	}

	/** Home → a film of the recommendations gallery (0: a film, 1: a series, 2: another film) → its details → play. */
	static Host playFromGallery(int item, int film) throws Exception {
		media(film);
		return playFromGallery(new Host().home(), item);
	}

	static Host playFromGallery(Host host, int item) throws Exception {
		AdapterView<?> gallery = (AdapterView<?>) host.current.findViewById(R.id.homepage_right_fragment_galleryview);
		int pos = gallery.getSelectedItemPosition() + item;
		gallery.performItemClick(gallery.getSelectedView(), pos, gallery.getItemIdAtPosition(pos));
		host.run(3000);
		assertTrue(host.texts().toString(), until(host, 10000, () -> host.texts().contains("播放")));
		frame = host.current;
		host.click(R.id.details_play_button);
		assertTrue(host.texts().toString(), host.runUntilNextActivity(5000));
		assertEquals(PPSVideoPlayerActivity.class, host.current.getClass());
		return host;
	}

	/** The main screen, behind the player. */
	static android.app.Activity frame;

	static boolean until(Host host, long millis, Callable<Boolean> condition) throws Exception {
		for (long t = 0; t < millis; t += 500) {
			if (condition.call()) {
				return true;
			}
			host.run(500);
		}
		return condition.call();
	}

	static IQiYiVideoAdFragment ad(Host host) {
		return (IQiYiVideoAdFragment) ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentByTag("video_ad_fragment");
	}

	static String text(Host host, int id) {
		return ((android.widget.TextView) host.current.findViewById(id)).getText().toString();
	}

	/** Runs until the pre-roll ad is over and the film plays. */
	static PPSVideoView filmPlaying(Host host) throws Exception {
		assertTrue(host.texts().toString(), until(host, 25000, () -> ad(host) == null && text(host, R.id.ppsplayer_controler_duration).equals("00:01:00")));
		return video(host).getVideoView();
	}

	static PPSVideoViewFragment video(Host host) {
		return (PPSVideoViewFragment) ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentByTag("ppsvideoview_fragment");
	}

	/** Drags the progress bar from its start to its middle. */
	static void seekToMiddle(Host host) throws Exception {
		android.widget.SeekBar bar = (android.widget.SeekBar) host.current.findViewById(R.id.ppsplayer_controler_seekbar);
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		host.run(2000);
	}

	@Test
	public void theControlsPauseLockAndChangeEpisodes() throws Exception {
		Host host = playFromGallery(1);
		PPSVideoView view = filmPlaying(host);
		host.click(R.id.ppsplayer_controler_btn_play_pause);
		assertFalse(view.isVideoPlaying());
		host.click(R.id.ppsplayer_controler_btn_play_pause);
		assertTrue(view.isVideoPlaying());
		// the lock hides the title and controls until it is opened again
		host.click(R.id.ppsplayer_lock_btn);
		assertFalse(host.texts().contains("家有儿女"));
		host.click(R.id.ppsplayer_lock_btn);
		assertTrue(host.texts().contains("家有儿女"));
		// dragging the progress bar to its middle seeks to the middle of the film
		seekToMiddle(host);
		assertTrue(String.valueOf(view.getCurrentPosition()), view.getCurrentPosition() >= 28000 && view.getCurrentPosition() <= 36000);
		// next episode, then the third from the episode slider
		host.click(R.id.ppsplayer_controler_btn_next);
		host.run(3000);
		assertEquals(1, PlayerState.getInstance().getCurrentIndex());
		host.click(R.id.ppsplayer_sliderbar_btn);
		android.widget.ListView list = (android.widget.ListView) host.current.findViewById(R.id.ppsplayer_sliderbar_content_filmlist);
		assertTrue(list.isShown());
		assertEquals(3, list.getCount());
		list.performItemClick(list.getChildAt(2), 2, 2);
		host.run(3000);
		assertEquals(2, PlayerState.getInstance().getCurrentIndex());
		assertTrue(host.texts().toString(), until(host, 15000, () -> video(host).getVideoView().isVideoPlaying()));
		// the source button switches from the streaming engine (HP) to the HTTP source (BP)
		host.click(R.id.ppsplayer_controler_tv_http_switch);
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(Host.app()).getLatestPopupWindow();
		android.widget.ListView sources = (android.widget.ListView) popup.getContentView().findViewById(R.id.ppsplayer_httpswitch_listview);
		for (int i = 0; i < sources.getCount(); i++) {
			if (!"p2p".equals(PlayerState.getInstance().getSourceInfos().get(i).get("play_type"))) {
				sources.performItemClick(sources.getChildAt(i), i, i);
				break;
			}
		}
		assertEquals(106, PlayerState.getInstance().getPlayMode());
		assertTrue(host.texts().toString(), until(host, 15000, () -> video(host).getVideoView().isVideoPlaying()));
		assertEquals("http://127.0.0.1:" + tv.pps.tpad.PPStvApp.getInstance().getEmsServer().getEmsListeningPort() + "/media/sample.bp.vod.mp4",
				PlayerState.getInstance().getPlayUrl());
		// History lists the three episodes played under the series' name
		host.click(R.id.ppsplayer_title_movie_name);
		host.current = frame;
		host.click(R.id.left_imageview_history).run(1000);
		assertTrue(host.texts().toString(), host.texts().contains("共有3条观看记录") && !host.texts().contains("第2集") && !host.texts().contains("第3集"));
	}

	@Test
	public void theSeriesIsAddedToTheFavouritesFromThePlayer() throws Exception {
		Host host = playFromGallery(1);
		filmPlaying(host);
		host.click(R.id.ppsplayer_controler_btn_next).run(3000);
		host.click(R.id.ppsplayer_controler_btn_fav);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// the title closes the player; the favourites page lists the series and opens its details
		host.click(R.id.ppsplayer_title_movie_name);
		assertTrue(host.current.isFinishing());
		host.current = frame;
		host.click(R.id.left_imageview_favourites).run(2000);
		assertTrue(host.texts().toString(), host.texts().contains("家有儿女") && !host.texts().contains("第2集"));
		tv.pps.tpad.FavouritesTest.tap(host, R.id.favourite_listview, "家有儿女");
		assertTrue(host.texts().toString(), until(host, 10000, () -> host.texts().containsAll(java.util.List.of("播放", "第1集", "第3集"))));
	}

	@Test
	public void thePreRollAdCannotBeSkippedAndOpensItsPage() throws Exception {
		Host host = playFromGallery(0);
		assertTrue(host.texts().toString(), until(host, 10000, () -> !text(host, R.id.ppsplayer_ppsvideoad_text_remaindertime).isEmpty()));
		// without VIP the skip button only says so
		host.click(R.id.ppsplayer_ad_linear_jump);
		assertEquals("VIP会员才能跳过广告", ShadowToast.getTextOfLatestToast());
		assertNotNull(ad(host));
		// a tap on the ad opens its click-through page over it
		View adView = ad(host).getView();
		long t = SystemClock.uptimeMillis();
		adView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		adView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		host.run(2000);
		android.support.v4.app.Fragment page = ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentByTag("video_ad_web_fragment");
		assertTrue(page.isVisible());
		assertEquals("http://ad.videolist.example/landing.html", page.getArguments().getString("webpage_url"));
	}

	@Test
	public void theFilmIsCastToTheRendererTheSearchFinds() throws Exception {
		// DLNA is offered with verbose logging on: the marker file on the card the program looks for at start
		new Host().card();
		java.io.File marker = new java.io.File(android.os.Environment.getExternalStorageDirectory(), ".pps/log.data");
		marker.getParentFile().mkdirs();
		marker.createNewFile();
		tv.pps.modules.PpsLog.initLevel();
		try {
			Host host = playFromGallery(0);
			filmPlaying(host);
			assertTrue(host.current.findViewById(R.id.ppsplayer_controler_btn_dlna).isEnabled());
			host.click(R.id.ppsplayer_controler_btn_dlna);
			assertTrue(until(host, 10000, () -> ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentByTag("dmr_list_dialog") != null));
			host.run(1000);
			assertTrue(host.texts().contains("Stand-in renderer"));
			assertFalse(video(host).getVideoView().isVideoPlaying());
			android.widget.ListView list = (android.widget.ListView) Host.dialog().findViewById(R.id.dlna_dmr_list);
			list.performItemClick(list.getChildAt(0), 0, 0);
			host.run(3000);
			// the controller dialog drives the renderer with the film's address on this device
			String uri = ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentByTag("dmr_control_dialog").getArguments().getString("uri");
			assertTrue(uri, uri.endsWith("/pps/media.videolist.example/video/1001/100101/pfv.mp4") && !uri.contains("localhost"));
			assertTrue(host.texts().toString(), host.texts().contains("投屏控制"));
			assertTrue(host.texts().toString(), until(host, 10000, () -> host.texts().contains("正在播放")));
			host.click(R.id.dlna_controller_dmr_play_or_pause_btn);
			assertTrue(host.texts().toString(), until(host, 5000, () -> host.texts().contains("已暂停")));
		} finally {
			marker.delete();
			tv.pps.modules.PpsLog.initLevel();
		}
	}

	@Test
	public void videosOtherAppsOpenPlayInThePlayer() throws Exception {
		media(60000);
		Host host = new Host();
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Movies/trip.mp4");
		file.getParentFile().mkdirs();
		file.createNewFile();
		android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW);
		view.setDataAndType(android.net.Uri.fromFile(file), "video/mp4");
		assertEquals(PPSVideoPlayerActivity.class.getName(), Host.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		host.launch(PPSVideoPlayerActivity.class, view);
		assertTrue(host.texts().toString(), until(host, 10000, () -> video(host).getVideoView().isVideoPlaying()));
		assertTrue(host.texts().contains("trip.mp4"));
		assertNull(ad(host));
		android.content.Intent http = new android.content.Intent(android.content.Intent.ACTION_VIEW);
		http.setDataAndType(android.net.Uri.parse("http://media.videolist.example/media/film.mp4"), "video/mp4");
		host.launch(PPSVideoPlayerActivity.class, http);
		assertTrue(host.texts().toString(), until(host, 10000, () -> video(host).getVideoView().isVideoPlaying()));
		assertTrue(host.texts().contains("film.mp4"));
		// a live channel, as a launcher hands the player its task path (no screen offers one yet): EMS live task (114)
		android.content.Intent live = new android.content.Intent(Host.app(), PPSVideoPlayerActivity.class);
		live.putExtra("taskpath", "ppstream://live.videolist.example/channel/cctv1");
		live.putExtra("tvname", "直播");
		host.launch(PPSVideoPlayerActivity.class, live);
		assertTrue(host.texts().toString(), until(host, 20000, () -> ad(host) == null && video(host).getVideoView().isVideoPlaying()));
		assertEquals(114, PlayerState.getInstance().getPlayMode());
		java.io.File rm = new java.io.File(file.getParentFile(), "old.rmvb");
		rm.createNewFile();
		android.content.Intent real = new android.content.Intent(android.content.Intent.ACTION_VIEW);
		real.setDataAndType(android.net.Uri.fromFile(rm), "video/*");
		host.launch(PPSVideoPlayerActivity.class, real);
		host.run(3000);
		// RealMedia goes to the FFmpeg player
		assertEquals(FFmpegVideoView.class, video(host).getVideoView().getChildAt(0).getClass());
	}

	@Test
	public void theAdCacheShowsItsBannerInTheFavouritesPage() throws Exception {
		// the ad cache fetched the stand-in's ad list when the main screen opened
		Host host = new Host().home();
		stubserver.StubServer.clearRecorded();
		host.click(R.id.left_imageview_favourites);
		assertTrue(until(host, 10000, () -> host.current.findViewById(R.id.ppsadview_image) != null
				&& host.current.findViewById(R.id.ppsadview_image).isShown()));
		host.current.findViewById(R.id.ppsadview_image).performClick();
		android.content.Intent open = org.robolectric.Shadows.shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("http://ad.videolist.example/landing.html", open.getDataString());
		assertTrue(until(host, 5000, () -> stubserver.StubServer.recorded().toString().contains("ad_show.php?id=b1")));
	}

	@Test
	public void aFilmPlaysAfterItsPreRollAd() throws Exception {
		Host host = playFromGallery(0);
		// the mixer's 6 s ad counts down first
		assertTrue(host.texts().toString(), until(host, 10000, () -> !text(host, R.id.ppsplayer_ppsvideoad_text_remaindertime).isEmpty()));
		assertNotNull(ad(host));
		// then the film plays through the streaming engine (HP, code 105) with its title and length
		assertTrue(host.texts().toString(), until(host, 15000, () -> ad(host) == null && text(host, R.id.ppsplayer_controler_duration).equals("00:01:00")));
		assertEquals("星际远航", text(host, R.id.ppsplayer_title_movie_name));
		host.run(3000);
		assertFalse(text(host, R.id.ppsplayer_controler_has_played).equals("00:00:00"));
	}

	@Test
	public void theHistoryOffersToResumeWhereTheFilmWasClosed() throws Exception {
		// 功夫少年 plays 4 s and is closed, then 星际远航 plays
		Host host = playFromGallery(2, 600000);
		assertTrue(host.texts().toString(), until(host, 25000, () -> ad(host) == null && text(host, R.id.ppsplayer_controler_duration).equals("00:10:00")));
		host.run(4000).click(R.id.ppsplayer_title_movie_name);
		host.current = frame;
		host.current.onBackPressed();
		playFromGallery(host.run(1000), 0);
		assertTrue(host.texts().toString(), until(host, 25000, () -> ad(host) == null && text(host, R.id.ppsplayer_controler_duration).equals("00:10:00")));
		seekToMiddle(host);
		host.run(3000);
		int position = video(host).getVideoView().getCurrentPosition();
		assertTrue(String.valueOf(position), position > 66000);
		// the title closes the player; History lists the film and offers to go on where it stopped
		host.click(R.id.ppsplayer_title_movie_name);
		host.current = frame;
		host.click(R.id.left_imageview_history).run(1000);
		// the film played last comes first
		java.util.List<String> rows = host.texts();
		assertTrue(rows.toString(), rows.contains("功夫少年") && rows.indexOf("星际远航") < rows.indexOf("功夫少年"));
		org.robolectric.Shadows.shadowOf((android.widget.ListView) host.current.findViewById(R.id.history_listview)).performItemClick(1);
		host.run(500);
		// (the prompt shows only for a saved position past 66 s; the details page stored 0)
		assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("您上次观看到（星际远航）")));
		// 继续播放 starts the film there (the player goes back 6 s from the position its 500 ms tick saved)
		host.click(R.id.dialog_buttom_cancel);
		assertTrue(host.runUntilNextActivity(5000));
		assertTrue(host.texts().toString(), until(host, 25000, () -> ad(host) == null && video(host).getVideoView().isVideoPlaying()));
		int resumed = video(host).getVideoView().getCurrentPosition();
		assertTrue(resumed + " from " + position, resumed >= position - 6500 && resumed < position + 5000);
	}
}
