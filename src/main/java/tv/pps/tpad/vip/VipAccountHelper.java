package tv.pps.tpad.vip;

/**
 * Account values the pay requests send.
 */
public class VipAccountHelper {

	/**
	 * The passport auth cookie of the logged-in account (set by LoginProtocol), "" when logged out.
	 */
	public static String getAuthCookie() {
		return UserSession.getDeviceToken();
	}
}
