/*
 * Mutable holder for one renderer entry, with an index, a udn string and a player name, all set
 * through setters; init has an empty body.
 */
package tv.pps.tpad.player.dlna;

public class DmrItem {

	public void init() {

	}

	private int index;

	private String udn;

	private String player_name;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPlayer_name() {
		return player_name;
	}

	public void setPlayer_name(String player_name) {
		this.player_name = player_name;
	}

	public String getUdn() {
		return udn;
	}

	public void setUdn(String udn) {
		this.udn = udn;
	}
};
