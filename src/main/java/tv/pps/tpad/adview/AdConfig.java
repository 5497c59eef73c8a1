package tv.pps.tpad.adview;

/**
 * Run mode of the banner ad adapters: TEST adds log lines about adapter selection, LIVE (the
 * mode the app runs in) does not.
 */
public class AdConfig {

	public enum AdMode {
		LIVE, TEST
	}

	private static AdMode mode = AdMode.LIVE;

	public static AdMode getMode() {
		return mode;
	}
}
