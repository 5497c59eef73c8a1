/*
 * A WebView that builds its own host layout and handles fullscreen HTML5 video. init inflates
 * custom_screen, puts this view into main_content and wraps the root in wrapperLayout, which
 * callers get through getLayout and show. ChromeClient moves the page's fullscreen video view into
 * fullscreen_custom_content while hiding the WebView, and moves it back, sharing customView and
 * customViewCallback with stopPlayback. PageClient keeps all navigation inside this view and,
 * after each page finishes, runs script that loads and plays the page's first video element. The
 * context must be an Activity, and release must be the last call.
 */
package tv.pps.tpad.html5webviewcore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.R;

/**
 * Html5视频播放核心View
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class HTML5WebView extends WebView implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Fills both directions and centres; used to size the inflated root inside the wrapper.
     */
    static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);

    private String title = null;

    private FrameLayout contentContainer;
    private ChromeClient chromeClient;
    /**
     * Non-null only while a fullscreen video view is shown; onShowCustomView and onHideCustomView
     * use it to tell which state they are in.
     */
    private View customView;
    /**
     * Kept so the page can be told when its fullscreen view is taken down.
     */
    private CustomViewCallback customViewCallback;
    private FrameLayout fullscreenContainer;
    private Context context;

    private FrameLayout wrapperLayout;
    private FrameLayout rootLayout;

    public HTML5WebView(Context context) {
        super(context);
        PpsLog.debug("HTML5WebView", "construct HTML5WebView");
        init(context);
    }

    @SuppressWarnings("deprecation")
    private void init(Context context) {
        PpsLog.debug("HTML5WebView", "init");
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) this.context;
        wrapperLayout = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(activity);
        rootLayout = (FrameLayout) inflater.inflate(R.layout.custom_screen, null);
        contentContainer = (FrameLayout) rootLayout.findViewById(R.id.main_content);
        fullscreenContainer = (FrameLayout) rootLayout.findViewById(R.id.fullscreen_custom_content);

        // The root is inflated without a parent, so these params are what make it fill the
        // wrapper.
        wrapperLayout.addView(rootLayout, FULL_SCREEN_PARAMS);

        chromeClient = new ChromeClient();
        setWebChromeClient(chromeClient);
        PageClient pageClient = new PageClient();
        setWebViewClient(pageClient);

        WebSettings settings = getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        // JavaScript must be on for the javascript: URL that onPageFinished runs to start
        // playback.
        settings.setJavaScriptEnabled(true);

        settings.setPluginState(PluginState.ON);
        settings.setPluginsEnabled(true);
        settings.setDomStorageEnabled(true);
        // This view now has a parent inside rootLayout, so callers must show getLayout() instead
        // of adding the WebView anywhere else, which Android would reject because a view can have
        // only one parent.
        contentContainer.addView(this);

    }

    public FrameLayout getLayout() {
        return wrapperLayout;
    }

    /**
     * destroy comes last because the WebView cannot be used after it, so clearView and freeMemory
     * must run first.
     */
    public void release() {
        clearView();
        freeMemory();
        destroy();
    }

    /**
     * 客户端WebViewClient
     *
     */
    private class PageClient extends WebViewClient {
        /**
         * Returning true after loading the URL here keeps every link inside this view instead of
         * handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PpsLog.debug("HTML5WebView", "shouldOverrideUrlLoading: " + url);
            view.loadUrl(url);
            return true;
        }

        public void onLoadResource(WebView view, String url) {
            PpsLog.debug("onLoadResource", "onLoadResource>>" + url);
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            PpsLog.debug("LOGTAG", ">>>>>>here in onPageFinished");

            // Runs on every finished page; on a page with no video, element [0] is undefined, the
            // call throws, and the catch makes the script do nothing.
            view.loadUrl("javascript: try{var v=document.getElementsByTagName('video')[0]; v.load();v.play();}catch(e){}");

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            PpsLog.debug("HTML5WebView", "onPageStarted: " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            PpsLog.debug("HTML5WebView", "onReceivedError: " + errorCode + ">>" + description);
        }

    }

    /**
     * 视频播放 WebChromeClient
     *
     */
    private class ChromeClient extends WebChromeClient {
        private Bitmap defaultPoster;
        private View loadingView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            PpsLog.debug("HTML5WebView", "here in on ShowCustomView");
            super.onShowCustomView(view, callback);
            setVisibility(View.GONE);

            // Only one custom view is kept at a time: a second request is turned down at once
            // through its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                PpsLog.info("HTML5WebView", "view is already exist,so return");
                return;
            }

            // The video view goes into the fullscreen container, and the callback is saved for
            // onHideCustomView.
            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Returns at once when nothing is fullscreen, so stopPlayback can call this whether or
            // not video is fullscreen.
            if (customView == null) {
                PpsLog.debug("HTML5WebView", "return here");
                return;
            }

            // The view is hidden and removed, and customView is cleared, before the page is told
            // through the saved callback; the WebView is then shown again.
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            setVisibility(View.VISIBLE);
            super.onHideCustomView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            PpsLog.debug("HTML5WebView", "here in on getDefaultVideoPoster");
            // Decoded only on first request and cached in this client after that.
            if (defaultPoster == null) {
                PpsLog.debug("HTML5WebView", "BitmapFactory.decodeResource");
                defaultPoster = BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_video_poster);
            }
            return defaultPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            PpsLog.debug("HTML5WebView",
                    "here in on getVideoLoadingPregressView");

            // Inflated only once and the same view is returned on every later call.
            if (loadingView == null) {
                PpsLog.debug("HTML5WebView",
                        " inflater.inflate(R.layout.video_loading_progress)");
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }

        @Override
        public void onReceivedTitle(WebView view, String html5Title) {
            PpsLog.info("HTML5WebView", "here in on onReceivedTitle>>" + html5Title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress as 0..100 while the window progress bar runs 0..10000, so
            // 45 becomes 4500.
            PpsLog.info("HTML5WebView", "here in on onProgressChanged");
            ((Activity) context).getWindow().setFeatureInt(
                    Window.FEATURE_PROGRESS, newProgress * 100);
        }
    }

    /**
     * Leaves fullscreen first, so the video view is removed and the WebView shown again, then
     * stops any page load.
     */
    public void stopPlayback() {

        if (this.chromeClient != null) {
            chromeClient.onHideCustomView();
        }

        stopLoading();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PpsLog.debug("HTML5WebView", "onKeyDown:" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    public void setTitle(String t) {
        this.title = t;
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which leads it on to its
     * completion listener.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        PpsLog.debug("HTML5WebView", "onError>>" + what);
        return false;
    }

    public void onCompletion(MediaPlayer player) {
        PpsLog.debug("HTML5WebView", "onCompletion>>");
    }

}
