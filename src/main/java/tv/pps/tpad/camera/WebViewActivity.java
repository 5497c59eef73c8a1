/*
 * Shows the upload agreement page, opened from the agreement text, in a full-window WebView with
 * no title bar.
 */
package tv.pps.tpad.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(this);
		webView.loadUrl("http://www.vidora.example/agreement.html");
		setContentView(webView);
	}

}
