/*
 * Runs the Tencent weibo OAuth login in a WebView through the library's OAuthClient.
 * TencentTokenTask gets a request token into the shared oauth field and loads an authorize page
 * built from that token. TencentWebClient spots the callback using oauth.getOauth_callback(),
 * copies the verifier and token from the callback URL into oauth, and starts a background
 * accessToken call. A null result, a status of 2 or an exception shows the error layout. Any other
 * result is saved with OAuthTokenStore, and the fragment pops itself.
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

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.R;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.util.AppHelper;

public class TencentOAuthFragment extends BaseFragment implements OnTouchListener{
    		
    private WebView webView;
    private FrameLayout promptLayout;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    
    private String authUrl;
      
    /**
     * Created in requestToken and reused for the access-token exchange, so the same client
     * instance handles both steps.
     */
    private OAuthClient oauthClient;
    /**
     * First holds the request-token result, then takes the callback's verifier and token, then is
     * replaced by the accessToken result. The tasks and the web client all share it.
     */
    private OAuth oauth;
    
    // the OAuth callback is handled only once
    private boolean callbackPending = true;
    /**
     * Kept so that onDestroyView can cancel the request-token task before it reaches the views.
     */
    private TencentTokenTask authTask = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.share_oauth_fragment, null);
		
		// The root's listener returns true for every touch, so touches on the fragment's
		// background do not reach views behind it.
		rootView.setOnTouchListener(this);
		bindViews(rootView);
		onViewReady(rootView);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Called here because it needs the views bound in onCreateView.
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
		// Requests focus on finger lift so the authorize page's fields can take keyboard input.
		// Returning false lets the WebView handle the touch as usual.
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
		// Credentials and form data typed into the page are not saved by the WebView.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);	
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);	
		
		webView.setWebViewClient(new TencentWebClient());
		
		// Started after the WebViewClient is set, so the page that onRequestResult loads already
		// goes through TencentWebClient.
		authTask = new TencentTokenTask();
		authTask.execute();
	}

	/**
	 * Get Tencent AccessToken framework
	 */
	
	class TencentTokenTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			
			return requestToken(params);
		}
			
		@Override
		protected void onPostExecute(Boolean result) {
			onRequestResult(result);
		}

		protected Boolean requestToken(Void... params) {
			
			boolean result = false;
			try {
				
				oauth = new OAuth();
				oauthClient=new OAuthClient();
				// The returned OAuth replaces the fresh one, so the callback and token the web
				// client reads come from this response.
				oauth = oauthClient.requestToken(oauth);
				// Any status other than 1 counts as success. A status of 1, or an exception,
				// leaves result false.
				if(oauth.getStatus() != 1) {
					String oauth_token = oauth.getOauth_token();
					// authUrl is read only when result is true, so it is never loaded unset.
					authUrl = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oauth_token;
					result = true;
				}			
				
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			
			return result;
		}
		
		/**
		 * On the main thread, true loads the authorize page and false swaps the spinner for the
		 * error layout.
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
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {

		// Returns true for every touch that reaches the root view.
		return true;
	}

	/**
	 * WebView click proxy to get oauth verifier
	 */
	class TencentWebClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);	
			// Hides the overlay once any page finishes, including an error shown earlier.
			promptLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
						
			// Each page start shows the loading state and clears an earlier error.
			promptLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			
		    // oauth already holds the request-token response here, because pages load only after
		    // requestToken succeeds. callbackPending makes sure only the first matching URL starts
		    // an exchange, even if that exchange fails.
		    if(url.startsWith(oauth.getOauth_callback()) && callbackPending){
				callbackPending = false;

				Uri uri = Uri.parse(url);

				String oauth_verifier = uri.getQueryParameter("oauth_verifier");
				String oauth_token = uri.getQueryParameter("oauth_token");

				// The verifier and token from the callback query overwrite those in oauth, so
				// accessToken receives the values the page returned.
				oauth.setOauth_verifier(oauth_verifier);
				oauth.setOauth_token(oauth_token);
				
				// Get Access Token
				new AsyncTask<Void, Void, OAuth>() {
					@Override
					protected OAuth doInBackground(Void... params) {
						try {
							// Any exception becomes null, which onPostExecute shows as the error
							// layout.
							return oauthClient.accessToken(oauth);
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}

					@Override
					protected void onPostExecute(OAuth result) {
				try {
					if (result == null) {
						loadingLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						return;
					}
					// The access-token result replaces the shared oauth, so its token and secret
					// are the ones saved.
					oauth = result;
					
					// A status of 2 counts as failure here. Any other status saves the token and
					// pops the fragment, unless the activity is already gone.
					if(oauth.getStatus() == 2) {
						loadingLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					} else {
						OAuthTokenStore.saveTencentToken(oauth);
						
						FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
						if (activity != null) {
							activity.popFragment();
						}
					}

				} catch (Exception e) {
					// An exception while saving or popping also ends in the error layout, not a
					// crash.
					e.printStackTrace();
					
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
					}
				}.execute();
			} 
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
			// Keeping every navigation in this WebView lets onPageStarted see the callback URL.
			view.loadUrl(url);
			return true;
		}

	}

	@Override
	public void onDestroyView() {
		
		if (authTask != null) {
			// Cancelling means onPostExecute will not run against the views being destroyed.
			authTask.cancel(true);
		}
		AppHelper.destroyWebViewDelayed(webView);
		
		super.onDestroyView();
	}
	
}
