/*
 * Plain int constants for play states: INIT is -1, then PLAYING through UNKNOWN run 0 to 6, so any
 * int result can be compared directly.
 */
package tv.pps.tpad.player.dlna;

public class DlnaPlayStatusEnum {

	public final static int MAVRCP_INIT = -1;

	public final static int MAVRCP_PLAYING = 0;

	public final static int MAVRCP_STOPPED = 1;

	public final static int MAVRCP_PAUSED = 2;

	public final static int MAVRCP_RECORDING = 3;

	public final static int MAVRCP_TRANSITIONING = 4;

	public final static int MAVRCP_NO_MEDIA = 5;

	public final static int MAVRCP_UNKNOWN = 6;
}
