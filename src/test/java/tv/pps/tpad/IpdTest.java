package tv.pps.tpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import tv.pps.tpad.ipd.IpdDetaislFragment;
import tv.pps.tpad.ipd.IpdFragment;
import tv.pps.tpad.ipd.IpdSearchFragment;

/** The IPD user channels, opened from the left bar, against the stand-in's datacenter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class IpdTest {

	@Test
	public void ipdShowsTheClassGridSwitchesClassesAndSearchesByVoice() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_ipd).run(2000);
		assertTrue(host.content() instanceof IpdFragment);
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("生活", "旅行", "美食", "搞笑")));

		// a class shows its channels (from "my" IPD too, when a user is logged in); another class replaces them
		showClass(host, "生活");
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("城市生活", "爱宠日记")));
		showClass(host, "美食");
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("家常菜谱", "街头小吃")));
		assertFalse(host.texts().contains("城市生活"));

		// voice search: the words said (typed into the speech stand-in) search the channels
		host.click(R.id.ipd_search_button);
		Dialog speech = Host.dialog();
		((EditText) Host.view(speech.getWindow().getDecorView(), "")).setText("小吃");
		Host.view(speech.getWindow().getDecorView(), host.current.getString(android.R.string.ok)).performClick();
		host.run(2000);
		assertTrue(host.content() instanceof IpdSearchFragment);
		assertTrue(host.texts().toString(), host.texts().contains("街头小吃"));
		assertFalse(host.texts().contains("家常菜谱"));
	}

	@Test
	public void subscribingNeedsLoginAndFillsMyChannelsAndComments() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_ipd).run(2000);
		openChannel(host, "城市生活");
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("chengshi", "订阅", "周末早市")));

		// subscribing asks for a login first; the login page leads back to IPD
		host.click(R.id.ipd_detail_linear_rss);
		assertTrue(host.texts().contains("您还没有登录，是否现在登录？"));
		host.click(R.id.dialog_button_confirm);
		((EditText) host.current.findViewById(R.id.edittext_login_name)).setText("tester@video.example");
		((EditText) host.current.findViewById(R.id.edittext_login_password)).setText("secret123");
		host.click(R.id.button_login).run(3000);
		assertTrue(host.content() instanceof IpdFragment);

		openChannel(host, "城市生活");
		host.click(R.id.ipd_detail_linear_rss).run(1000);
		assertTrue(host.texts().toString(), host.texts().contains("取消订阅"));
		host.click(R.id.ipd_detail_movie_relativelayoout).run(1000); // a video of the channel's page: its comments
		assertTrue(host.texts().toString(), host.texts().contains("共2条评论"));
		host.current.onBackPressed();
		host.current.onBackPressed();
		host.run(2000);
		assertTrue(host.current.findViewById(R.id.slide_navibar_fg).isShown());

		// my IPD: the subscribed channel, its videos, and the user's own upload channel
		host.click(R.id.ipd_rss_channel).run(1000);
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("城市生活", "8.3分")));
		host.click(R.id.ipd_myipd).run(1000);
		assertTrue(host.texts().toString(), host.texts().contains("我的生活"));
		host.click(R.id.ipd_rss_movie).run(1000);
		assertTrue(host.texts().toString(), host.texts().contains("周末早市"));

		// a video's comments, and a new one posted
		host.click(R.id.ipd_detail_movie_relativelayoout).run(1000);
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("周末早市", "共2条评论", "很好看，支持一下！")));
		host.click(R.id.ipd_review_button); // an empty comment is refused
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) host.current.findViewById(R.id.ipd_edittext)).setText("看饿了");
		host.click(R.id.ipd_review_button).run(2000);
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("共3条评论", "看饿了")));
	}

	private static void showClass(Host host, String name) throws Exception {
		((View) Host.view(host.current.getWindow().getDecorView(), name).getParent().getParent()).performClick();
		host.run(2000);
	}

	private static void openChannel(Host host, String name) throws Exception {
		View tile = Host.view(host.current.getWindow().getDecorView(), name);
		((View) tile.getParent()).findViewById(R.id.ipd_gridview_imageview).performClick();
		host.run(2000);
		assertTrue(host.content() instanceof IpdDetaislFragment);
	}
}
