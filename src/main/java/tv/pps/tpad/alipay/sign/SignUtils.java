/*
 * Builds request query strings from "key=value" entries. The entries are sorted alphabetically
 * without regard to case and joined with "&". buildOrderUrl then signs the joined string with a
 * key through Hasher and appends the result as a sign parameter, while buildUnsignedUrl only
 * prepends a given base URL. Sorting happens in place, so the caller's array is reordered.
 */
package tv.pps.tpad.alipay.sign;

import java.util.Arrays;

import tv.pps.modules.PpsLog;

/**
 * 封装了一些拼接字符串、添加签名等操作的通用方法。
 */
public class SignUtils {
    /**
     * 对请求的参数列表进行字母表排序。
     * @param paramList 待排序的请求参数列表。
     */
    public static void sortParams(String[] paramList) {
        //进行排序，默认为全字母正序排列（忽略大小写）
        Arrays.sort(paramList, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * 进行签名
     * @param content 需要签名的字符串
     * @param key key
     * @return 签名值，content或key为null时返回null
     */
    public static String signString(String content, String key) {
        // The result stays null unless both inputs are non-null. For example, "a=1&b=2" with key K
        // is hashed as the single string "a=1&b=2K".
        String rst = null;

        if (content != null && key != null)
            rst = Hasher.hash(content + key);

        return rst;
    }

    /**
     * 对key值进行签名，拼接在原字符串后再进行签名
     * @param content 需要签名的字符串
     * @param key key
     * @return 签名值，content或key为null时返回null
     */
    public static String signWithPrefix(String content, String key) {
        String rst = null;

        // Unlike signString, the key is hashed first, appended to the content, and the combined
        // string goes through finalHash instead of hash.
        if (content != null && key != null)
            rst = Hasher.finalHash(content + Hasher.hash(key));

        return rst;
    }

    /**
     * 将参数拼接在orderUrl中，生成一个完整的、可请求的订单请求链接。
     * @param paramList 请求的参数列表。
     * @param md5Key Server端使用的md5Key字符串。
     */
    public static String buildOrderUrl(String[] paramList, String md5Key) {
        String rst = null;

        if (paramList != null && md5Key != null) {
            //按字母排序
            sortParams(paramList);

            //用&拼接参数
            StringBuilder orderNomalStr = new StringBuilder();
            // Each entry is followed by "&", so the joined string ends with one extra "&" that the
            // next step removes.
            for (int i = 0; i <= paramList.length - 1; i++) {
                orderNomalStr.append(paramList[i]);
                orderNomalStr.append("&");
            }
            // Example: ["b=2","A=1"] sorts to "A=1","b=2" and gives "A=1&b=2". An empty array
            // leaves the builder empty, and substring(0, -1) then throws
            // StringIndexOutOfBoundsException.
            String params_string = orderNomalStr.substring(0, orderNomalStr.length() - 1);

            //计算签名
            String sign_value = signString(params_string, md5Key);

            // The sign parameter goes last and is not part of the signed string; both inputs were
            // checked for null, so sign_value is a real hash here.
            String request_order_url = "http://pay.nimbus.example/common/api.php?" + params_string + "&sign=" + sign_value;
            PpsLog.info("vip", "=======>sign_value:" + sign_value);
            PpsLog.info("vip", "=======>request_order_url:" + request_order_url);
            rst = request_order_url;
        }

        return rst;
    }

    /**
     * 将参数拼接在payUrl中，生成一个完整的、可请求的订单连接。
     * （无需再加签名操作）
     * @param paramList 请求的参数列表。
     * @param payUrl 待拼接的支付链接。
     */
    public static String buildUnsignedUrl(String[] paramList, String payUrl) {
        String rst = null;

        if (paramList != null) {
            //按字母排序
            sortParams(paramList);

            //用&拼接参数
            StringBuilder orderNomalStr = new StringBuilder();
            for (int i = 0; i <= paramList.length - 1; i++) {
                orderNomalStr.append(paramList[i]);
                orderNomalStr.append("&");
            }
            String params_string = orderNomalStr.substring(0, orderNomalStr.length() - 1);

            String request_order_url = payUrl + params_string;
            PpsLog.info("vip", "=======>request_order_url:" + request_order_url);
            rst = request_order_url;
        }

        return rst;
    }
}
