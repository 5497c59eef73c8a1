package tv.pps.tpad.player.dlna;

/**
 * Play state of a renderer, filled by DlnaManager.dmrGetPlayInfo: volume and position in seconds.
 */
public class DMRPlayInfo {

	private int volume;

	private int position;

	public int getVolume() {
		return volume;
	}

	public int getPosition() {
		return position;
	}
};
