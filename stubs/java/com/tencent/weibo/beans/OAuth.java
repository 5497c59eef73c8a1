// Stand-in for the Tencent weibo SDK's beans.OAuth: the OAuth 1.0 state of one authorisation
// (tokens, verifier, callback) and the status of its last step: 0 done, 1 request-token step
// failed, 2 access-token step failed.
package com.tencent.weibo.beans;

public class OAuth {

	/** The application's own consumer key and secret go here; the stand-in ships none. */
	private String oauth_consumer_key = "";
	private String oauth_consumer_secret = "";
	/** Where the authorisation page sends the browser back to, with oauth_token and oauth_verifier. */
	private String oauth_callback = "http://www.video.example/oauth/tencent";
	private String oauth_token = "";
	private String oauth_token_secret = "";
	private String oauth_verifier = "";
	private int status = 0;

	public String getOauth_consumer_key() {
		return oauth_consumer_key;
	}

	public String getOauth_consumer_secret() {
		return oauth_consumer_secret;
	}

	public String getOauth_callback() {
		return oauth_callback;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
