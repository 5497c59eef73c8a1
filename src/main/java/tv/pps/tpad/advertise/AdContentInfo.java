/*
 * Wraps one ad's stored file path and its skip rules, and decides whether the viewer may skip that
 * ad.
 */
package tv.pps.tpad.advertise;

import tv.pps.modules.PpsLog;

public class AdContentInfo {
	private static final int VIP_SKIPPED_FLAG = 0x10;
	private static final int BUFFERED_SKIIPED_FLAG = 0x01;
	private String ad_path;
	private int skip_type;
	
	public void init() {
		
	}
	
	/**
	 * Logs the path only when it is set, and returns it even when null.
	 */
	public String getAdStoredPath() {
		if(ad_path != null) {
			PpsLog.debug(AdManager.Tag, ">>ad_path=" + ad_path);
		}
		return ad_path;
	}
	
	/**
	 * Each flag set in skip_type adds one condition: 0x10 needs a uerType of at least 1, and 0x01
	 * needs the video buffered. For example, skip_type 0x11 with uerType 0 returns false, while
	 * skip_type 0 always returns true.
	 */
	public boolean canAdSkipped(int uerType, boolean isVideoBuffered) {
		boolean canVipSkip = true;
		boolean canBuffSkip = true;
		
		PpsLog.debug(AdManager.Tag, ">>skip_type=" + skip_type);
		PpsLog.debug(AdManager.Tag, "uerType=" + uerType + " isVideoBuffered="
				+ isVideoBuffered);
		if ((skip_type & VIP_SKIPPED_FLAG) == VIP_SKIPPED_FLAG) {
			if (uerType < 1) {
				canVipSkip = false;
			}
			
		}
		if ((skip_type & BUFFERED_SKIIPED_FLAG) == BUFFERED_SKIIPED_FLAG) {
			if (!isVideoBuffered) {
				canBuffSkip = false;
			}
		}

		return (canVipSkip && canBuffSkip);
	}
}
