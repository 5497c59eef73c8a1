/*
 * Activity that shows one web page for playback in an HTML5WebView. onCreate reads the "playurl"
 * and "ad_url" extras and restores saved WebView state when there is any. Otherwise it loads
 * playurl, or ad_url only when playurl is absent, and in both cases only for http or https. The
 * lifecycle callbacks pass on to the view: pause and resume, stop loading on stop, save state, and
 * release on destroy. Back ends fullscreen video before the activity closes.
 */
package tv.pps.tpad.html5webviewcore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import tv.pps.modules.PpsLog;

/**
 * Html5页面播放
 *
 */
public class HTML5WebViewPlayer extends Activity {

    HTML5WebView webView;
    String url = null;
    String title = null;
    String adUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built before anything else because its constructor needs this activity as an
        // Activity context.
        webView = new HTML5WebView(this);

        Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra("playurl");
            adUrl = intent.getStringExtra("ad_url");
            PpsLog.debug("HTML5WebViewPlayer", "title=" + title);
        }

        // Saved state wins over the extras, so a recreated activity brings back the page instead
        // of reloading the URL.
        if (null != savedInstanceState) {
            PpsLog.debug("HTML5WebViewPlayer", "restoreState>>>");
            webView.restoreState(savedInstanceState);
        } else {
            PpsLog.debug("HTML5WebViewPlayer", "Loadurl>>>" + url);
            PpsLog.debug("HTML5WebViewPlayer", "Loadurl ad_url>>>" + adUrl);
            // playurl takes priority whenever it is non-null, so a playurl with a scheme other
            // than http or https loads nothing and ad_url is not tried.
            if (null != url) {
                if (isWebUrl(url)) {
                    webView.loadUrl(url);
                }
            } else if (isWebUrl(adUrl)) {
                webView.loadUrl(adUrl);
            }
        }

        // Shows the wrapper from getLayout rather than the WebView, which already has a parent in
        // the wrapper's tree.
        setContentView(webView.getLayout());
    }

    private static boolean isWebUrl(String u) {
        if (u == null) {
            return false;
        }
        String scheme = Uri.parse(u).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        PpsLog.info("HTML5WebViewPlayer", ">>onSaveInstanceState");
        super.onSaveInstanceState(outState);

        if (webView != null) {
            // The WebView's state goes into the same bundle that onCreate later hands to
            // restoreState.
            webView.saveState(outState);
        }
    }

    @Override
    protected void onResume() {
        PpsLog.info("HTML5WebViewPlayer", ">>onResume");
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onStop() {
        PpsLog.info("HTML5WebViewPlayer", ">>onStop");
        super.onStop();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    protected void onPause() {
        PpsLog.info("HTML5WebViewPlayer", ">>onPause");
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        PpsLog.info("HTML5WebViewPlayer", ">>onDestroy");
        super.onDestroy();
        if (webView != null) {
            // release destroys the WebView, so nothing may use webView after this.
            webView.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PpsLog.debug("HTML5WebViewPlayer", "onTouchEvent>>>");
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PpsLog.debug("HTML5WebViewPlayer", "onKeyDown:" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        PpsLog.debug("HTML5WebViewPlayer", "onBackPressed.");
        if (webView != null) {
            // Fullscreen video is torn down through stopPlayback before super.onBackPressed
            // finishes the activity.
            webView.stopPlayback();
        }
        super.onBackPressed();
    }

}
