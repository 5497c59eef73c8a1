/*
 * Builds payment request URLs from an array of parameter strings. The parameters are sorted
 * case-insensitively and joined with "&". The signed variant appends an MD5 digest of the joined
 * string followed by the key as "sign". Hashing goes through EncoderHandler, and the URL and sign
 * builders return null when a checked argument is null.
 */
package tv.pps.tpad.alipay.util;

import java.util.Arrays;

import tv.pps.modules.Log;

public class Utility
{
	
	public static void sortParamsAtoZ(String[] paramArray)
	{
		// Sorts in place, ignoring case, so the caller's array is reordered as a side effect; the
		// joined string and its signature depend on this order.
		Arrays.sort(paramArray, String.CASE_INSENSITIVE_ORDER);
	}

	public static String generateMD5Sign(String sorted_params, String app_key)
	{
		String sign_value = null;
		if (sorted_params != null && app_key != null)
		{
			// The digest covers the sorted string with the key appended directly after it, with no
			// separator.
			sign_value = EncoderHandler.encodeByMD5(sorted_params + app_key);
		}
		return sign_value;
	}

	public static String generateSHA1Sign(String params, String key)
	{
		String sign_value = null;
		if (params != null && key != null)
		{
			// The key is hashed with MD5 first, and SHA-1 is taken over params followed by that
			// digest rather than the raw key.
			String md5_key = EncoderHandler.encodeByMD5(key);
			sign_value = EncoderHandler.encodeBySHA1(params + md5_key);
		}
		return sign_value;
	}

	public static String generateRequestOrderUrl(String[] paramArray, String app_key)
	{
		String request_order_url = null;
		if (paramArray != null && app_key != null)
		{
			Utility.sortParamsAtoZ(paramArray);
			StringBuilder sorted_param = new StringBuilder();
			for (int i = 0; i <= paramArray.length - 1; i++)
			{
				sorted_param.append(paramArray[i]).append("&");
			}
			// Drops the "&" added after the last entry; e.g. {"b=2","A=1"} sorts to "A=1&b=2&" and
			// becomes "A=1&b=2". An empty array leaves the builder at length 0, and substring(0,
			// -1) throws.
			String sortedString = sorted_param.substring(0, sorted_param.length() - 1);
			String sign_value = Utility.generateMD5Sign(sortedString, app_key);
			Log.i("vip", "=======>sign_value:" + sign_value);
			request_order_url = "http://payment.example/common/api.php?" + sortedString + "&sign=" + sign_value;
			Log.i("vip", "=======>request_order_url:" + request_order_url);
		}
		return request_order_url;

	}

	public static String generateIqyRequestOrderUrl(String[] paramArray, String url)
	{
		String request_order_url = null;
		if (paramArray != null)
		{
			Utility.sortParamsAtoZ(paramArray);
			StringBuilder sorted_param = new StringBuilder();
			for (int i = 0; i <= paramArray.length - 1; i++)
			{
				sorted_param.append(paramArray[i]).append("&");
			}
			// Same join and trim as the signed builder, but no sign is added and url is prefixed
			// as given.
			String sortedString = sorted_param.substring(0, sorted_param.length() - 1);
			request_order_url = url + sortedString;
			Log.i("vip", "=======>request_order_url:" + request_order_url);
		}
		return request_order_url;

	}

}
