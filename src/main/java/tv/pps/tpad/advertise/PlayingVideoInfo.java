package tv.pps.tpad.advertise;

/**
 * The video being played, handed to the native AdManager.getAdContentInfo. Nothing on the Java
 * side reads or fills it.
 */
public class PlayingVideoInfo {

}
