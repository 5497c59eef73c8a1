package tv.pps.tpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.favorites.CollectFragment;
import tv.pps.tpad.player.PPSVideoPlayerActivity;

/** Favourites saved on the details page are listed, refreshed when one is added, opened or played, and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class FavouritesTest {

	@Test
	public void favouritesListRefreshOpenPlayAndDelete() throws Exception {
		Host host = new Host().home();
		// a clip (type "30") kept as DetailsFragment.addToFavourites writes a favourite
		new UserDataDao().addCollect("ugc1", "街角咖啡", "", "30", "8", "7", "原创", "70", "生活", 1, "1", null, "30", null);
		// a film made a favourite on its details page
		tap(host, R.id.homepage_listview, "电视剧");
		tap(host, R.id.channel_listview, "家有儿女");
		host.click(R.id.details_favourite_imageview);

		host.click(R.id.left_imageview_favourites).run(1000);
		assertTrue(host.content() instanceof CollectFragment);
		assertTrue(host.texts().toString(), host.texts().contains("共有2条收藏记录"));
		assertTrue(host.texts().contains("家有儿女"));

		// the film opens its details; a related title made a favourite there shows up at once
		tap(host, R.id.favourite_listview, "家有儿女");
		assertTrue(host.detail() instanceof DetailsFragment);
		host.click(R.id.details_recommend);
		tap(host, R.id.details_recommend_gridview, "海边小镇");
		host.run(2000).click(R.id.details_favourite_imageview);
		assertTrue(host.content() instanceof CollectFragment);
		assertTrue(host.texts().toString(), host.texts().contains("共有3条收藏记录"));
		assertTrue(host.texts().contains("海边小镇"));

		// the clip plays
		tap(host, R.id.favourite_listview, "街角咖啡");
		Intent player = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PPSVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("街角咖啡", player.getStringExtra("tvname"));

		// edit mode: select all, invert (none), pick the film, delete it
		((View) host.current.findViewById(R.id.zone_image).getParent()).performClick();
		host.click(R.id.button_bottom_left).click(R.id.button_bottom_middle);
		tap(host, R.id.favourite_listview, "家有儿女");
		host.click(R.id.button_bottom_right).click(R.id.dialog_button_confirm);
		assertTrue(host.texts().toString(), host.texts().contains("共有2条收藏记录"));
		assertFalse(host.texts().contains("家有儿女"));
		assertEquals(2, new UserDataDao().getCollects().size());
	}

	/** A user's tap on the row of an adapter view that shows this text. */
	public static void tap(Host host, int listId, String text) throws Exception {
		AdapterView<?> list = (AdapterView<?>) host.current.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts(list.getChildAt(i), texts);
			if (texts.contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				host.run(2000);
				return;
			}
		}
		throw new AssertionError("no row " + text + ": " + host.texts());
	}

	private static void texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
