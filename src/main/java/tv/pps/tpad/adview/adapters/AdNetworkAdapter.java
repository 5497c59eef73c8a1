package tv.pps.tpad.adview.adapters;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.adview.AdBannerView;
import tv.pps.tpad.adview.AdConfig;
import tv.pps.tpad.adview.obj.Ration;

// 广告平台适配器的接口
public abstract class AdNetworkAdapter {

	/**
	 * Held weakly so an adapter does not keep the banner view and its activity alive; subclasses
	 * must handle a null get().
	 */
	protected final WeakReference<AdBannerView> adViewLayoutReference;
	protected Ration ration;

	public AdNetworkAdapter(AdBannerView adBannerView, Ration ration) {
		this.adViewLayoutReference = new WeakReference<AdBannerView>(adBannerView);
		this.ration = ration;
	}

	/**
	 * Maps ration.type to an adapter: 1 to 4 pick a network, 999 gives no adapter without the
	 * unsupported warning, and anything else goes through unknownAdNetwork. Each case first loads
	 * a class by name so that a missing SDK throws ClassNotFoundException here and yields null.
	 */
	private static AdNetworkAdapter getAdapter(AdBannerView adBannerView, Ration ration) {

		AdNetworkAdapter ret = null;
		try {
			switch (ration.type) {
				case 1: // Google
				{
					Class.forName("com.google.ads.AdView");
					PpsLog.debug("adinfo", "显示google广告");
					ret = getNetworkAdapter("tv.pps.tpad.adview.adapters.AdMobAdapter", adBannerView, ration);
					break;
				}
				case 2: // PPS
				{
					Class.forName("tv.pps.tpad.adview.b.a");
					PpsLog.debug("adinfo", "显示pps广告");
					ret = getNetworkAdapter("tv.pps.tpad.adview.adapters.AdPPSAdapter", adBannerView, ration);
					break;
				}
				case 3: // Snda
				{
					Class.forName("com.snda.aamobile.view.AABannerView");
					PpsLog.debug("adinfo", "显示snda广告");
					ret = getNetworkAdapter("tv.pps.tpad.adview.adapters.AdSndaAdapter", adBannerView, ration);
					break;
				}
				case 4: // Domob
				{
					Class.forName("cn.domob.android.ads.DomobActivity");
					ret = getNetworkAdapter("tv.pps.tpad.adview.adapters.AdDomobAdapter", adBannerView, ration);
					break;
				}
				case 999: {
					ret = null;
					break;
				}
				default: {
					ret = unknownAdNetwork(adBannerView, ration);
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			ret = unknownAdNetwork(adBannerView, ration);
		} catch (VerifyError e) {
			if (AdConfig.getMode() == AdConfig.AdMode.TEST) {
				PpsLog.error("AdView", "YYY - Caught VerifyError", e);
			}
			ret = unknownAdNetwork(adBannerView, ration);
		}

		return ret;
	}

	/**
	 * Adapters are created by class name, so each subclass needs a public (AdBannerView, Ration)
	 * constructor. A renamed class or a changed constructor silently gives null, because every
	 * reflection failure is swallowed.
	 */
	@SuppressWarnings("unchecked")
	private static AdNetworkAdapter getNetworkAdapter(String classPath, AdBannerView adBannerView, Ration ration) {
		AdNetworkAdapter ret = null;

		try {
			Class<AdNetworkAdapter> adNetworkAdapterClass = (Class<AdNetworkAdapter>) Class.forName(classPath);

			Constructor<AdNetworkAdapter> adNetworkAdapterConstructor = adNetworkAdapterClass.getConstructor(
					AdBannerView.class, Ration.class);

			ret = adNetworkAdapterConstructor.newInstance(adBannerView, ration);
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return ret;
	}

	private static AdNetworkAdapter unknownAdNetwork(AdBannerView adBannerView, Ration ration) {
		if (AdConfig.getMode() == AdConfig.AdMode.TEST) {
			PpsLog.warn("AdView", "Unsupported ration type: " + ration.type);
		}

		return null;
	}

	/**
	 * adBannerView must be non-null. A null adapter (unsupported index, 999, missing SDK or
	 * reflection failure) reports onAdFailed and rotates to the next ad instead of calling
	 * handle().
	 */
	public static void handle(AdBannerView adBannerView, Ration ration) {
		AdNetworkAdapter adapter = getAdapter(adBannerView, ration);

		if (adapter != null) {
			if (AdConfig.getMode() == AdConfig.AdMode.TEST)
				PpsLog.debug("AdView", "Valid adapter, calling handle()");
			adapter.handle();
		} else {
			PpsLog.debug("AdView", "inValid adapter");
			adBannerView.listener.onAdFailed();
			adBannerView.rotateAd();
		}
	}

	public abstract void handle();
}
