// Stand-in for the Sina weibo4android SDK's http.RequestToken: the OAuth 1.0 request token, its
// authorisation page and the access-token step (HMAC-SHA1 signed POSTs to the weibo OAuth host).
package weibo4android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import weibo4android.WeiboException;

public class RequestToken {

	private static final String OAUTH_BASE = "http://api.t.sina.com.cn/oauth/";

	private final String token;
	private final String tokenSecret;
	private final String consumerKey;
	private final String consumerSecret;

	private RequestToken(String token, String tokenSecret, String consumerKey, String consumerSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/** The request-token step; Weibo.getOAuthRequestToken calls it. */
	public static RequestToken request(String consumerKey, String consumerSecret, String callbackUrl)
			throws WeiboException {
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("oauth_callback", callbackUrl);
		Map<String, String> answer = post(OAUTH_BASE + "request_token", consumerKey, consumerSecret, null, extra);
		return new RequestToken(answer.get("oauth_token"), answer.get("oauth_token_secret"), consumerKey,
				consumerSecret);
	}

	public String getAuthenticationURL() {
		return OAUTH_BASE + "authenticate?oauth_token=" + encode(token);
	}

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("oauth_token", token);
		extra.put("oauth_verifier", verifier == null ? "" : verifier);
		Map<String, String> answer = post(OAUTH_BASE + "access_token", consumerKey, consumerSecret, tokenSecret, extra);
		return new AccessToken(answer.get("oauth_token"), answer.get("oauth_token_secret"));
	}

	/** POSTs a signed OAuth form and reads the "k=v&k=v" answer; both tokens must be in it. */
	private static Map<String, String> post(String url, String consumerKey, String consumerSecret,
			String tokenSecret, Map<String, String> extra) throws WeiboException {
		TreeMap<String, String> params = new TreeMap<String, String>(extra);
		params.put("oauth_consumer_key", consumerKey == null ? "" : consumerKey);
		params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		params.put("oauth_version", "1.0");
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		String base = "POST&" + encode(url) + "&" + encode(form.toString());
		String key = encode(consumerSecret == null ? "" : consumerSecret) + "&"
				+ encode(tokenSecret == null ? "" : tokenSecret);
		form.append("&oauth_signature=").append(encode(hmacSha1(key, base)));

		String body;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = c.getResponseCode();
			if (status != 200) {
				throw new WeiboException("HTTP " + status + " from " + url);
			}
			body = read(c.getInputStream());
		} catch (IOException e) {
			throw new WeiboException(e.getMessage(), e);
		}
		Map<String, String> answer = new HashMap<String, String>();
		for (String pair : body.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				answer.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		if (answer.get("oauth_token") == null || answer.get("oauth_token_secret") == null) {
			throw new WeiboException("no token in the answer: " + body);
		}
		return answer;
	}

	private static String hmacSha1(String key, String text) throws WeiboException {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			byte[] sig = mac.doFinal(text.getBytes("UTF-8"));
			return android.util.Base64.encodeToString(sig, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new WeiboException("signing failed", e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toString("UTF-8");
	}

	/** RFC 3986 percent-encoding, as OAuth 1.0 signs it. */
	static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
