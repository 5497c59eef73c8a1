/*
 * Pairs a count with a DmrItem array and is the type getDmrList takes; the count is stored
 * separately from the array length.
 */
package tv.pps.tpad.player.dlna;

public class DmrList {

	public int getDmr_num() {
		return dmr_num;
	}

	public void setDmr_num(int dmr_num) {
		this.dmr_num = dmr_num;
	}

	public DmrItem[] getItem() {
		return item;
	}

	public void setItem(DmrItem[] item) {
		this.item = item;
	}

	private int dmr_num;

	private DmrItem[] item;
};
