/*
 * Shows an ad's web page in a WebView, with back, forward, refresh, fullscreen and close controls,
 * while the video ad under it is paused. When the activity is created, it finds the ad fragment
 * tagged "video_ad_fragment", pauses that fragment's video view and loads the URL passed in the
 * "webpage_url" argument. Link clicks load in the same WebView, and the control icons are updated
 * as pages start and finish loading. Closing, or going back with no history left, removes this
 * fragment at once, resumes the video and clears the ad fragment's reference to this page.
 */
package tv.pps.tpad.player;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragmentForPlayer;
import tv.pps.tpad.R;
import tv.pps.tpad.player.iqiyiad.IQiYiVideoAdFragment;
import tv.pps.tpad.util.AppHelper;

public class PPSVideoAdWebpageFragment extends BaseFragmentForPlayer implements
		OnTouchListener {

	/**
	 * Read from the "webpage_url" argument in onActivityCreated; if there are no arguments it
	 * keeps its current value.
	 */
	private String webpageUrl;

	private WebView webView;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton fullscreenButton;
	private ImageButton refreshButton;
	private ImageButton offButton;
	private RelativeLayout webControllerLayout;
	private RelativeLayout wholeWebpageLayout;
	private ImageView leftImage;

	/**
	 * True from a refresh tap until the next onPageFinished, so repeated taps do not restart the
	 * spin animation.
	 */
	private boolean refreshing = false;

	private View rootView;

	/**
	 * Both are kept after the lookup so that closing can resume the same video view and clear this
	 * page from the ad fragment.
	 */
	private IQiYiVideoAdFragment adFragment;
	private PPSVideoView videoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(
				R.layout.ppsplayer_advertisement_webpage_fragment, container,
				false);
		wholeWebpageLayout = (RelativeLayout) rootView
				.findViewById(R.id.ppsplayer_ad_whole_webpage);
		webControllerLayout = (RelativeLayout) rootView
				.findViewById(R.id.ppsplayer_ad_webcontroler);
		webView = (WebView) rootView.findViewById(R.id.ppsplayer_ad_webpage);
		backButton = (ImageButton) rootView
				.findViewById(R.id.ppsplayer_ad_webpage_back);
		forwardButton = (ImageButton) rootView
				.findViewById(R.id.ppsplayer_ad_webpage_forward);
		refreshButton = (ImageButton) rootView
				.findViewById(R.id.ppsplayer_ad_webpage_refresh);
		fullscreenButton = (ImageButton) rootView
				.findViewById(R.id.ppsplayer_ad_webpage_fullscreen);
		offButton = (ImageButton) rootView
				.findViewById(R.id.ppsplayer_ad_webpage_off);
		leftImage = (ImageView) rootView
				.findViewById(R.id.ppsplayer_ad_webpage_left);

		// onTouch below returns true for every event reaching the root view.
		rootView.setOnTouchListener(this);
		rootView.setClickable(true);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		wholeWebpageLayout.setVisibility(View.VISIBLE);
		webControllerLayout.setVisibility(View.VISIBLE);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setNeedInitialFocus(false);

		// Paused here while the page is shown; handleBack and closeFragment resume it. If no
		// fragment has this tag, nothing is paused or resumed later.
		adFragment = (IQiYiVideoAdFragment) getFragmentManager()
				.findFragmentByTag("video_ad_fragment");
		if (null != adFragment) {
			videoView = adFragment.getVideoView();// 得到videoview
			if (null != videoView)
				videoView.pausePlayback();
		}

		webView.requestFocus();
		webView.requestFocusFromTouch();

		if (getArguments() != null) {
			webpageUrl = getArguments().getString("webpage_url");
			PpsLog.verbose("adplayer", "webpage_url---getbundle->>"
					+ webpageUrl);
		}

		webView.loadUrl(webpageUrl);

		// Link clicks with a file scheme return true without loading, so they are dropped. Every
		// other URL is loaded in this same WebView rather than handed to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null
						&& "file".equalsIgnoreCase(Uri.parse(url).getScheme())) {
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				PpsLog.verbose("adplayer", "shouldOverrideKeyEvent");
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				PpsLog.verbose("adplayer", "onPageStarted");
				super.onPageStarted(view, url, favicon);
				updateWebControls();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				PpsLog.verbose("adplayer", "onPageFinished");
				super.onPageFinished(view, url);
				// Stops the refresh spin on the first finished load after a tap, then clears the
				// flag so the next tap can start it again.
				if (refreshing) {
					refreshing = false;
					refreshButton.clearAnimation();
				}
				updateWebControls();
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				PpsLog.verbose("adplayer", "onScaleChanged+++++++");
				super.onScaleChanged(view, oldScale, newScale);
				// Focus is requested again after each zoom change.
				webView.requestFocus();
				webView.requestFocusFromTouch();
				PpsLog.verbose("adplayer", "onScaleChanged------");
			}

		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
					updateWebControls();
				}
			}
		});
		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
					updateWebControls();
				}
			}
		});
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap still calls reload, even while a refresh is running; only the animation
				// start is skipped.
				if (!refreshing) {
					Animation rotateAnimation = AnimationUtils
							.loadAnimation(getActivity(),
									R.anim.ppsplayer_adweb_refresh_anim);
					rotateAnimation.setInterpolator(new LinearInterpolator());
					refreshButton.setAnimation(rotateAnimation);
					refreshButton.startAnimation(rotateAnimation);

					refreshing = true;
				}
				webView.reload();
			}
		});
		fullscreenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown is also false when an ancestor is hidden, so a hidden parent makes this
				// branch show the image again. Hiding the left image gives the page more room and
				// switches to the small icon.
				if (leftImage.isShown()) {
					leftImage.setVisibility(View.GONE);
					fullscreenButton
							.setImageResource(R.drawable.ic_webview_small);
				} else {
					leftImage.setVisibility(View.VISIBLE);
					fullscreenButton
							.setImageResource(R.drawable.ic_webview_big);
				}
			}
		});
		offButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// WebView timers are process-wide, so this resumes the JavaScript timers that onPause
		// paused.
		webView.resumeTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
	}

	// Consume all touches so they do not reach the views underneath
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PpsLog.verbose("adplayer", "onTouch");
		return true;
	}

	/**
	 * Sets the back and forward icons to the normal or gray image from the WebView's current
	 * history. It runs on page start and finish, and after each navigation button tap.
	 */
	private void updateWebControls() {
		PpsLog.verbose("adplayer", "setWebControlerImage");
		PpsLog.verbose("adplayer", "canGoBack-->" + webView.canGoBack());
		PpsLog.verbose("adplayer", "canGoForward-->" + webView.canGoForward());
		if (webView.canGoBack())
			backButton.setImageResource(R.drawable.ic_webview_back_normal);
		else
			backButton.setImageResource(R.drawable.ic_webview_back_gray);
		if (webView.canGoForward())
			forwardButton
					.setImageResource(R.drawable.ic_webview_forward_normal);
		else
			forwardButton.setImageResource(R.drawable.ic_webview_forward_gray);
	}

	/**
	 * Steps back in page history when there is any; otherwise it does the same teardown as
	 * closeFragment. Both steps do nothing while webView is null.
	 */
	public void handleBack() {
		if (null != webView && webView.canGoBack()) {
			webView.goBack();
			updateWebControls();
		} else if (null != webView) {
			webView.stopLoading();

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(this);
			transaction.commit();
			// Forces the removal to run now, so the fragment is gone before playback resumes and
			// the reference is cleared.
			fragmentManager.executePendingTransactions();
			if (null != adFragment) {
				if (null != videoView) {
					videoView.resumePlayback();
				}
				adFragment.setWebpageFragment((PPSVideoAdWebpageFragment) null);
			}
		}
	}

	/**
	 * Does nothing if onCreateView has not yet set webView.
	 */
	public void closeFragment() {
		if (null != webView) {
			webView.stopLoading();

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(this);
			transaction.commit();
			fragmentManager.executePendingTransactions();
			if (null != adFragment) {
				if (null != videoView) {
					videoView.resumePlayback();
				}
				adFragment.setWebpageFragment((PPSVideoAdWebpageFragment) null);
			}
		}

	}

	@Override
	public void onDestroyView() {
		// The WebView is handed to AppHelper for delayed destruction before the base class tears
		// down the view.
		AppHelper.destroyWebViewDelayed(webView);
		super.onDestroyView();
	}
}
