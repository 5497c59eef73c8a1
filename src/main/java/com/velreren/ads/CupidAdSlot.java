package com.velreren.ads;

import java.util.Map;

/**
 * One ad slot of the schedule as the SDK hands it to the player. The slot id is what
 * AdsClient.getAdSchedules takes to list the slot's ads.
 */
public class CupidAdSlot {

	private int slotId;
	private int type;
	private int offsetInTimeline;
	private int duration;
	private Map<String, Object> slotExtras;

	public CupidAdSlot(int slotId, int type, int offsetInTimeline, int duration,
			Map<String, Object> slotExtras) {
		this.slotId = slotId;
		this.type = type;
		this.offsetInTimeline = offsetInTimeline;
		this.duration = duration;
		this.slotExtras = slotExtras;
	}

	public int getSlotId() {
		return slotId;
	}
}
