package tv.pps.tpad.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import tv.pps.modules.imagelogic.common.ImageMsgStore;
import tv.pps.modules.imagelogic.utils.ImageUtils;
import tv.pps.tpad.Host;

/**
 * The main screen refreshes the start posters in the background: the poster whose image best fits the screen is
 * fetched and kept, with its tracking address, for the next start (which shows it), and the fetch is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartPosterTest {

	@Test
	public void thePosterFittingTheScreenIsKeptForTheNextStart() throws Exception {
		new Host().home().run(2000);
		ImageMsgStore store = ImageMsgStore.getInstance(Host.app());
		String image = "http://list1.media.example/mobile/poster/start_1280x800.png";
		assertEquals(image, store.getStringValue("POSTER_URL"));
		assertNotNull(ImageUtils.getDiskCacheExistedFilePath(Host.app(), image));
		assertEquals("http://v.admaster.com.cn/i/a101,b1001,c2,i0,h", store.getStringValue("POSTER_POST_URL"));
		boolean reported = false;
		for (String r : StubServer.recorded()) {
			reported |= r.contains("stat.videoapp.example/start_image.php") && r.contains("start_1280x800.png");
		}
		assertTrue(StubServer.recorded().toString(), reported);
	}
}
