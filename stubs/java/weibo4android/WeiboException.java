// Stand-in for the Sina weibo4android SDK's WeiboException: a failed OAuth request.
package weibo4android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(String message, Throwable cause) {
		super(message, cause);
	}
}
