/*
 * Runs a weibo4android OAuth login inside a WebView. SinaTokenTask fetches a request token off the
 * main thread, keeps it in TokenManager and loads the returned authorization page. SinaWebClient
 * checks each page start, and the first URL that matches the callback prefix supplies an
 * oauth_verifier; a second background task trades it for an access token. On success the token
 * goes to TokenManager and OAuthTokenStore, and the fragment pops itself from its
 * FrameFragmentActivity. A failed step shows the error layout.
 */
package tv.pps.tpad.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.R;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.util.AppHelper;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class SinaOAuthFragment extends BaseFragment implements OnTouchListener{
    		
    private WebView webView;
    private FrameLayout promptLayout;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    
    private String authUrl;
      
    // the OAuth callback is handled only once
    private boolean callbackPending = true;
    /**
     * Kept so that onDestroyView can cancel the request-token task if the view is torn down before
     * the task finishes.
     */
    private SinaTokenTask authTask = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.share_oauth_fragment, null);
		
		// The root listener returns true for every touch, so touches that reach the root's own
		// area stop there and do not pass to views behind the fragment.
		rootView.setOnTouchListener(this);
		bindViews(rootView);
		onViewReady(rootView);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// setupWebView needs the fields bound in onCreateView, so it is called here, once the view
		// hierarchy exists.
		setupWebView(savedInstanceState);
	}
	
	public void bindViews(View rootView) {
		
		webView = (WebView) rootView.findViewById(R.id.share_webview);
		
		promptLayout = (FrameLayout) rootView.findViewById(R.id.prompt_framelayout);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
	}

	public void onViewReady(View rootView) {
		
	}
	
	@Override
	public boolean isDataReady() {
		return false;
	}
	
	public void setupWebView(Bundle savedInstanceState) {
		
		webView.requestFocusFromTouch();
		// When the finger lifts, this gives the WebView focus if it lacks it, so the page's input
		// fields can take keyboard input. Returning false leaves the event to the WebView's own
		// handling.
		webView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
			
				switch(arg1.getAction()) {
					
				case MotionEvent.ACTION_UP:
					if ( ! arg0.hasFocus()) {
						arg0.requestFocus();
					}
					break;
				}		
				
				return false;
			}
		});
				
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// Password and form-data saving are off, so the WebView does not keep what the user types
		// into the login page.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);	
		// LOAD_NO_CACHE sends every load to the network, so a cached copy of an authorization page
		// is not shown again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);	
		
		webView.setWebViewClient(new SinaWebClient());
		
		// The task's callbacks touch the layouts and the WebView, so it is started only after
		// bindViews has run and the WebViewClient is set.
		authTask = new SinaTokenTask();
		authTask.execute();
	}

	/**
	 * Get Sina AccessToken framework
	 */
	
	class SinaTokenTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			
			return requestToken(params);
		}
			
		@Override
		protected void onPostExecute(Boolean result) {
			onRequestResult(result);
		}

		protected Boolean requestToken(Void... params) {
			
			// 设置authorization验证，初始化
			System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

			// Request Token
			Weibo weibo = new Weibo();			
			try {
				// The argument is the callback sent with the request. onPageStarted later matches
				// URLs against a prefix that contains the same string.
				RequestToken rToken  = weibo.getOAuthRequestToken("www.video.example");
				
				// The request token is kept in the TokenManager singleton because the web client's
				// later exchange reads it from there, not from this task.
				TokenManager.getInstance().setRequestToken(rToken);

				authUrl = rToken.getAuthenticationURL() + "&display=mobile";
			} catch (WeiboException e) {
				
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		/**
		 * Runs on the main thread through onPostExecute. True loads the authorization page. False
		 * hides the spinner and shows the error layout, while promptLayout stays visible from
		 * onPreExecute so the error can be seen.
		 */
		protected void onRequestResult(Boolean result) {
			super.onPostExecute(result);
			
			if (result) {
				webView.loadUrl(authUrl);
			} else {
				loadingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			promptLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Returns true for every touch that reaches the root view, so those touches go no further.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {

		return true;
	}

	/**
	 * WebView click proxy to get oauth verifier
	 */
	class SinaWebClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);	
			// Hides the whole overlay, loading and error children included, as soon as any page
			// finishes.
			promptLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
						
			// Each page start resets the overlay to loading and clears an earlier error.
			promptLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			
			// Only the first page start whose URL begins with the callback prefix starts the
			// exchange. callbackPending is cleared first, so later loads with the same prefix are
			// ignored even if this exchange fails.
			if(url.startsWith("http://api.t.sina.com.cn/oauth/www.video.example") && callbackPending){
				
				callbackPending = false;
				
				Uri uri = Uri.parse(url);
				final RequestToken rToken = TokenManager.getInstance().getRequestToken();
				final String verifier = uri.getQueryParameter("oauth_verifier");
				
				// The exchange runs off the main thread. The failed flag records a WeiboException
				// so onPostExecute can tell a failure apart from a returned token.
				new AsyncTask<Void, Void, AccessToken>() {
					private boolean failed = false;

					@Override
					protected AccessToken doInBackground(Void... params) {
						try {
							// 取得Access Token
							return rToken.getAccessToken(verifier);
						} catch (WeiboException e) {
							e.printStackTrace();
							failed = true;
							return null;
						}
					}

					@Override
					protected void onPostExecute(AccessToken accessToken) {
						if (failed) {
							errorLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							return;
						}
						TokenManager.getInstance().setAccessToken(accessToken);//实例中注入accessToken
						// On success the token is saved to preferences and the fragment is popped.
						// getActivity can be null if the fragment was detached while the task ran,
						// so the pop is skipped in that case.
						if (accessToken != null) {
							OAuthTokenStore.saveSinaToken(accessToken);//存放accesstoken
							
							FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
							if (activity != null) {
								activity.popFragment();
							}
						}
					}
				}.execute();
			} 
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
			// Every navigation loads in this same WebView rather than an outside browser, so the
			// callback redirect also passes through onPageStarted.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onDestroyView() {
		
		// cancel(true) means onPostExecute is not called, so the task never touches views that are
		// being released.
		if (authTask != null) {
			authTask.cancel(true);
		}
		// The WebView's teardown is handed to AppHelper to run later, not done here.
		AppHelper.destroyWebViewDelayed(webView);
		
		super.onDestroyView();
	}
	
}
