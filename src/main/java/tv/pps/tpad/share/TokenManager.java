/*
 * Holds weibo4android tokens in one lazily created instance shared across the process. The request
 * token is kept here between the two authorization steps. setAccessToken stores the access token
 * and also copies its token and secret strings.
 */
package tv.pps.tpad.share;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * Singleton Class for Weibo Token Manager
 */
public class TokenManager {
    
	private RequestToken requestToken;
	private AccessToken accessToken;
	private String token;
	private String tokenSecret; 
	
	private static Weibo weiboClient = null;
	private static TokenManager instance = null;
	
	private TokenManager() {
		// Disable Construct
	}
	
	/**
	 * Synchronized so that callers racing on the first call still get a single instance.
	 */
	public static synchronized TokenManager getInstance() {
		
		if (null == instance) {
			instance = new TokenManager();
		}		
		
		return instance;
	}
	
	/**
	 * Creates the Weibo client on first use and keeps it in a static field that every caller
	 * shares.
	 */
	public Weibo getWeibo() {

		if (weiboClient == null) {
			weiboClient = new Weibo();
		}

		return weiboClient;
	}
	
	public void setAccessToken(AccessToken token) {
		this.accessToken = token;
		// The token is dereferenced here, so the argument must not be null.
		this.token = token.getToken();
		this.tokenSecret = token.getTokenSecret();
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}
	
}
