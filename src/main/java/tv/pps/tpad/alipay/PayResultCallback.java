/*
 * Declares a single callback that receives an integer payment result code.
 */
package tv.pps.tpad.alipay;

public interface PayResultCallback {
    public void onResult(int code);
}
