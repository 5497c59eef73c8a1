package tv.pps.tpad.vip.utils;

/**
 * One VIP package of the price list: the number of months it buys.
 */
public class VipPrice {
	private int amount;

	public int getAmount() {
		return amount;
	}
}
