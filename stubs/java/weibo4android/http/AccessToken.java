// Stand-in for the Sina weibo4android SDK's http.AccessToken: the token pair the OAuth access step gives.
package weibo4android.http;

public class AccessToken {

	private final String token;
	private final String tokenSecret;

	AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
