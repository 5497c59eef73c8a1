package tv.pps.tpad.adview;

import java.util.HashMap;
import java.util.Map;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.util.StringUtils;

/**
 * Sends the show or click report of a banner ad. The report url is a template whose query values
 * may be placeholder tags; a value that is exactly a tag is replaced with this object's field
 * (#TIME# the event time in ms, #DEV_TYPE#, #SYS_VER#, #MAC_ADDR# the device id, #PAETNER# the
 * channel, #SYS_TYPE#), others are sent as they are. Each report is sent on its own thread.
 */
public class AdPoster {
	private static final String TAG = "AdPoster";
	private static final String TIME_TAG = "#TIME#";
	private static final String DEVICE_TYPE = "#DEV_TYPE#";
	private static final String SYS_VERSION = "#SYS_VER#";
	private static final String MAC_ADDRESS = "#MAC_ADDR#";
	private static final String PARTNER = "#PAETNER#";
	private static final String SYSTEM_TYPE = "#SYS_TYPE#";

	private String postUrl;
	private String clickUrl;
	private long time;
	private String deviceType = "";
	private String sysVersion = "";
	private String uuid = "";
	private String partner = "";
	private String systemType = "";

	/**
	 * A show report only; the time is sent as 0 and the other tags empty.
	 */
	public AdPoster(String postUrl) {
		this.postUrl = postUrl;
	}

	/**
	 * A click report only.
	 */
	public AdPoster(String clickUrl, long time) {
		this.clickUrl = clickUrl;
		this.time = time;
	}

	public AdPoster(String postUrl, String clickUrl, long time, String deviceType,
			String sysVersion, String uuid, String partner, String systemType) {
		this.postUrl = postUrl;
		this.clickUrl = clickUrl;
		this.time = time;
		this.deviceType = deviceType;
		this.sysVersion = sysVersion;
		this.uuid = uuid;
		this.partner = partner;
		this.systemType = systemType;
	}

	public void postShow() {
		PpsLog.debug(TAG, "posturl:" + postUrl);
		post(postUrl);
	}

	public void postClick() {
		PpsLog.debug(TAG, "clickposturl:" + clickUrl);
		post(clickUrl);
	}

	private void post(String template) {
		if (template == null || template.equals("")) {
			PpsLog.debug(TAG, "Ad post url is null....");
			return;
		}
		HashMap<String, String> params = StringUtils.getDeliverMapFromUrl(template);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			entry.setValue(fill(entry.getValue()));
		}
		new Thread(new RequestTask(StringUtils.getDeliverUrlFromUrl(template), params)).start();
	}

	private String fill(String value) {
		if (TIME_TAG.equals(value)) {
			return String.valueOf(time);
		} else if (DEVICE_TYPE.equals(value)) {
			return nonNull(deviceType);
		} else if (SYS_VERSION.equals(value)) {
			return nonNull(sysVersion);
		} else if (MAC_ADDRESS.equals(value)) {
			return nonNull(uuid);
		} else if (PARTNER.equals(value)) {
			return nonNull(partner);
		} else if (SYSTEM_TYPE.equals(value)) {
			return nonNull(systemType);
		}
		return value;
	}

	private static String nonNull(String value) {
		return (value == null) ? "" : value;
	}
}
