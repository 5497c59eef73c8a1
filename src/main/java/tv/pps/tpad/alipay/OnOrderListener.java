/*
 * Callback through which an order flow reports its result code.
 */
package tv.pps.tpad.alipay;

public interface OnOrderListener {
	public void onComplete(int resultCode);
}
