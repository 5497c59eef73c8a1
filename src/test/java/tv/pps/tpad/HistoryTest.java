/*
 * Drives the History page through Host, with rows written straight into UserDataDao and taps sent
 * to the list by adapter position. Each step runs the main looper for a while so the page can
 * reload, dialogs can show and started activities can be read back. One test takes a clip through
 * the resume prompt into the player and a film into its details, then deletes the film; the other
 * fills the history and replays a title.
 */
package tv.pps.tpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.history.HistoryFragment;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.player.PPSVideoPlayerActivity;

/** The History page lists what was played, offers to resume, opens details, and deletes the selected rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class HistoryTest {

	@Test
	public void historyListsResumesOpensDetailsAndDeletesTheSelectedRows() throws Exception {
		Host host = new Host().home();
		UserDataDao dao = new UserDataDao();
		// two played titles, written as HistoryFragment.playHistory writes them (a clip, type "30", stopped at 2 min of 10; a film)
		dao.addHistory("街角咖啡", "", "ugc1", "http://video.example/ugc1.mp4", 120000, 600000, null, null, "1", "0", "30",
				"街角咖啡", "7", "原创", "70", "生活", null, null, null);
		dao.addHistory("城市之光", "", "1001", "", 0, 0, null, null, "1", "1", "1", "城市之光", "1", "电影", "11", "喜剧", null,
				null, null);

		host.click(R.id.left_imageview_history).run(1000);
		assertTrue(host.content() instanceof HistoryFragment);
		assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("街角咖啡", "城市之光", "共有2条观看记录")));
		ListView list = (ListView) host.current.findViewById(R.id.history_listview);

		// the clip stopped at 2 min: asked whether to resume; "continue" starts the player there
		int clip = row(list, "街角咖啡");
		shadowOf(list).performItemClick(clip);
		// Half a second lets the page read the stored position and show its prompt, where 120000
		// ms appears as 2分0秒.
		host.run(500);
		assertTrue(host.texts().toString(), host.texts().contains("您上次观看到（街角咖啡）2分0秒，您是否需要继续播放？"));
		// The button with id dialog_buttom_cancel is the one this flow expects to start the
		// player, which is read back below as the next started activity.
		Host.dialog().findViewById(R.id.dialog_buttom_cancel).performClick();
		Intent player = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PPSVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://video.example/ugc1.mp4", player.getStringExtra("taskpath"));
		// The player's input travels in the application's extras, and its first episode must carry
		// the stored 120000 ms so playback resumes there.
		DetailsItem played = (DetailsItem) PPStvApp.getInstance().getExtras().get("leftDetailsKey");
		assertEquals(120000, played.getEpisodes().get(0).getPlayPosition());

		// a film opens its details
		shadowOf(list).performItemClick(row(list, "城市之光"));
		host.run(2000);
		assertTrue(host.detail() instanceof DetailsFragment);
		// Back returns to the History page, and the second-long run lets it redraw before edit
		// mode.
		host.current.onBackPressed();
		host.run(1000);

		// edit mode: select all, invert (nothing), pick the film, delete it
		((View) host.current.findViewById(R.id.zone_image).getParent()).performClick();
		host.click(R.id.button_bottom_left).click(R.id.button_bottom_middle);
		shadowOf(list).performItemClick(row(list, "城市之光"));
		host.click(R.id.button_bottom_right);
		// Host.click looks in a showing dialog first, so the confirm click below reaches it only
		// while this dialog is up.
		assertNotNull(Host.dialog());
		host.click(R.id.dialog_button_confirm);
		assertTrue(host.texts().contains("共有1条观看记录"));
		assertFalse(host.texts().contains("城市之光"));
		// Checks the database as well as the list, so the delete must have reached storage and
		// left only the clip's row.
		assertEquals(1, new UserDataDao().getHistories().size());
		assertEquals("ugc1", new UserDataDao().getHistories().get(0).getId());
	}

	@Test
	public void aTitlePlayedAgainWhenTheHistoryIsFullKeepsItsOneRow() throws Exception {
		Host host = new Host().home();
		UserDataDao dao = new UserDataDao();
		for (int i = 0; i <= 100; i++) { // 100 titles, then the 51st played again
			// The last pass, i = 100, writes t50 again, so 101 writes name 100 titles.
			String id = "t" + (i == 100 ? 50 : i);
			dao.addHistory(id, "", id, "", 0, 0, null, null, "1", "1", "1", id, "1", "电影", "11", "喜剧", null, null, null);
		}
		host.click(R.id.left_imageview_history).run(1000);
		assertTrue(host.texts().toString(), host.texts().contains("共有100条观看记录"));
		ListView list = (ListView) host.current.findViewById(R.id.history_listview);
		// row throws if t0 is gone, so the replay must not have pushed out the oldest title.
		row(list, "t0");
		int t50 = 0;
		// Counts the rows named t50; a second one would mean the replay was added as a new row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			t50 += item instanceof tv.pps.tpad.model.ChannelItem && "t50".equals(((tv.pps.tpad.model.ChannelItem) item).getName()) ? 1 : 0;
		}
		assertEquals(1, t50);
	}

	/** The list position of the row showing this name (the header row counts). */
	static int row(ListView list, String name) {
		// Items that are not a ChannelItem, such as the header, are skipped but still take up a
		// position, so the index fits performItemClick.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof tv.pps.tpad.model.ChannelItem && name.equals(((tv.pps.tpad.model.ChannelItem) item).getName())) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
