/*
 * Holds a status code and a response body, set once in the constructor and only read afterwards.
 */
package tv.pps.tpad.vip.http;

public class HttpResult<K, V> {
	private K code;
	private V body;
	public HttpResult(K code, V body) {
		this.code = code;
		this.body = body;
	}
	public K getCode() {
		return code;
	}
	public V getBody() {
		return body;
	}
}
