package tv.pps.tpad.adview;

/**
 * Told by a third-party banner when its ad is shown and when it is clicked, so the adapter can
 * send the banner's show and click posts.
 */
public interface AdEventListener {

	public void onClickAd();

	public void onDisplayAd();
}
