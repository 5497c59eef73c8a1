/*
 * Opens the authorization screen from settings and binds each weibo account by driving its OAuth
 * web view with browse. It then checks the stored token and the screen shown afterwards, and
 * finally unbinds the Sina account through the confirmation dialog.
 */
package tv.pps.tpad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.moresets.SettingAuthorizationFragment;

/** Settings → authorization binds the Sina and the Tencent weibo accounts through their OAuth pages, and unbinds them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class WeiboAuthorizationTest {

	@Test
	public void bothWeiboAccountsAreBoundThroughTheirAuthorizationPages() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_setting).run(2000);
		ListView list = (ListView) host.current.findViewById(R.id.set_listview);
		// Row 5, the sixth child, is the row that opens the authorization screen; getChildAt only
		// finds rows that have been laid out.
		list.performItemClick(list.getChildAt(5), 5, 5);
		host.run(1000);

		host.click(R.id.setting_authorization_checkbox_sina).run(2000);
		assertEquals(SinaOAuthFragment.class, host.detail().getClass());
		browse(host, (WebView) host.current.findViewById(R.id.share_webview));
		assertEquals(SettingAuthorizationFragment.class, host.detail().getClass());
		assertNotNull(SettingsPrefs.getInstance().getString("sina_oauth_token"));
		assertTrue(((CheckBox) host.current.findViewById(R.id.setting_authorization_checkbox_sina)).isChecked());

		host.click(R.id.setting_authorization_checkbox_txweibo).run(2000);
		assertEquals(TencentOAuthFragment.class, host.detail().getClass());
		browse(host, (WebView) host.current.findViewById(R.id.share_webview));
		assertEquals(SettingAuthorizationFragment.class, host.detail().getClass());
		assertNotNull(SettingsPrefs.getInstance().getString("tencent_oauth_token"));

		// a second tap unbinds after a confirmation
		host.click(R.id.setting_authorization_checkbox_sina);
		host.click(R.id.dialog_button_confirm);
		assertNull(SettingsPrefs.getInstance().getString("sina_oauth_token"));
	}

	/** What the web view's browser does: load the page the program asked for, follow redirects, tell the program's client. */
	private static void browse(Host host, WebView view) throws Exception {
		ShadowWebView web = shadowOf(view);
		WebViewClient client = web.getWebViewClient();
		// At most five requests are followed; a chain that still redirects after that ends without
		// onPageFinished.
		for (int i = 0; i < 5; i++) {
			String url = web.getLastLoadedUrl();
			client.onPageStarted(view, url, null);
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are turned off so that each hop is offered to the program's client through
			// shouldOverrideUrlLoading, as a browser would offer it.
			c.setInstanceFollowRedirects(false);
			int code = c.getResponseCode();
			String location = c.getHeaderField("Location");
			c.disconnect();
			// Any status outside 300–399, or a 3xx without Location, is the final page; for
			// example, 302 / 100 gives 3 and counts as a redirect.
			if (code / 100 != 3 || location == null) {
				client.onPageFinished(view, url);
				host.run(1000);
				return;
			}
			// A relative Location is resolved against the current address, so /b after a page at
			// /a/x resolves to /b on the same host.
			String next = new URL(new URL(url), location).toString();
			// When the client declines the address, loading it makes it the last loaded URL, which
			// the next round reads.
			if (!client.shouldOverrideUrlLoading(view, next)) {
				view.loadUrl(next);
			}
			host.run(500);
		}
	}
}
