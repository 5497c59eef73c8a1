// Stand-in for the Tencent weibo SDK's utils.OAuthClient: the OAuth 1.0 request-token and
// access-token steps as HMAC-SHA1 signed requests to the Tencent OAuth host (answered by the
// stand-in server). A failed step sets the OAuth's status (1 request token, 2 access token).
package com.tencent.weibo.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {

	private static final String REQUEST_TOKEN_URL = "https://open.t.qq.com/cgi-bin/request_token";
	private static final String ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/access_token";

	public OAuth requestToken(OAuth oauth) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_callback", oauth.getOauth_callback());
		Map<String, String> answer = get(REQUEST_TOKEN_URL, oauth, "", params);
		if (answer == null) {
			oauth.setStatus(1);
		} else {
			oauth.setOauth_token(answer.get("oauth_token"));
			oauth.setOauth_token_secret(answer.get("oauth_token_secret"));
			oauth.setStatus(0);
		}
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", oauth.getOauth_token());
		params.put("oauth_verifier", oauth.getOauth_verifier());
		Map<String, String> answer = get(ACCESS_TOKEN_URL, oauth, oauth.getOauth_token_secret(), params);
		if (answer == null) {
			oauth.setStatus(2);
		} else {
			oauth.setOauth_token(answer.get("oauth_token"));
			oauth.setOauth_token_secret(answer.get("oauth_token_secret"));
			oauth.setStatus(0);
		}
		return oauth;
	}

	/** A signed GET; the "k=v&k=v" answer, or null when it fails or names no token pair. */
	private Map<String, String> get(String url, OAuth oauth, String tokenSecret, Map<String, String> extra)
			throws Exception {
		TreeMap<String, String> params = new TreeMap<String, String>(extra);
		params.put("oauth_consumer_key", oauth.getOauth_consumer_key());
		params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		params.put("oauth_version", "1.0");
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		String base = "GET&" + encode(url) + "&" + encode(query.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		String key = encode(oauth.getOauth_consumer_secret()) + "&" + encode(tokenSecret);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		String sig = android.util.Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")),
				android.util.Base64.NO_WRAP);
		query.append("&oauth_signature=").append(encode(sig));

		HttpURLConnection c = (HttpURLConnection) new URL(url + "?" + query).openConnection();
		c.setConnectTimeout(30000);
		c.setReadTimeout(30000);
		if (c.getResponseCode() != 200) {
			return null;
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		in.close();
		Map<String, String> answer = new HashMap<String, String>();
		for (String pair : b.toString("UTF-8").trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				answer.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		if (answer.get("oauth_token") == null || answer.get("oauth_token_secret") == null) {
			return null;
		}
		return answer;
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A")
				.replace("%7E", "~");
	}
}
