// Stand-in for the Sina weibo4android SDK's Weibo client: the OAuth 1.0 request-token step, sent
// as a signed HTTP request to the weibo OAuth host (answered by the stand-in server).
package weibo4android;

import weibo4android.http.RequestToken;

public class Weibo {

	/** The application's own consumer key and secret go here; the stand-in ships none. */
	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";

	/** The app may set both through these system properties, as the SDK reads them. */
	static String consumerKey() {
		return System.getProperty("weibo4j.oauth.consumerKey", CONSUMER_KEY);
	}

	static String consumerSecret() {
		return System.getProperty("weibo4j.oauth.consumerSecret", CONSUMER_SECRET);
	}

	/**
	 * Asks for a request token; the authorisation page later sends the browser to callbackUrl
	 * (resolved against the authorisation page's address) with oauth_token and oauth_verifier.
	 */
	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		return RequestToken.request(consumerKey(), consumerSecret(), callbackUrl);
	}
}
