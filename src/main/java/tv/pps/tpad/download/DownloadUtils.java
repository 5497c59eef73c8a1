package tv.pps.tpad.download;

/**
 * Helpers for the addresses that downloads and playback statistics use.
 */
public class DownloadUtils {

	/**
	 * The rate part ("malv") of an HTTP play address: the name of its media file without query
	 * and extensions. "http://h/a/b/f_300.mp4?qyurl=1" gives "f_300". Null for a null or empty
	 * address, or one without a file name after the host.
	 */
	public static String parseMalv(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		int hostStart = path.indexOf("://");
		hostStart = hostStart < 0 ? 0 : hostStart + 3;
		int slash = path.lastIndexOf('/');
		if (slash < hostStart) {
			return null;
		}
		String name = path.substring(slash + 1);
		int dot = name.indexOf('.');
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		return name.length() > 0 ? name : null;
	}
}
