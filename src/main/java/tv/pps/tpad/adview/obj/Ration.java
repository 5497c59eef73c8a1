/*
 * Holds one ad entry's settings: type, name, weight, three key strings, a priority and an optional
 * AdBannerItem. Sorting compares priority alone, in ascending order, so lower values come first
 * and equal priorities compare as equal.
 */
package tv.pps.tpad.adview.obj;

import tv.pps.tpad.advertise.AdBannerItem;

public class Ration implements Comparable<Ration>{
	public int type=0;
	public String name="";
	public double weight=0.5;//权重
	public String key1="YOUR_ADN_ID";//PPSAdnId
	private AdBannerItem adbanner_item = null;
	@Override
	public int compareTo(Ration r) {
		return priority<r.priority?-1:priority>r.priority?1:0;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type){
		this.type=type;
	}
	public AdBannerItem getAdbanner_item() {
		return adbanner_item;
	}
	public void setAdbanner_item(AdBannerItem adbanner_item) {
		this.adbanner_item = adbanner_item;
	}
	public String key2="YOUR_ADSPACE_ID";//ppsAdspaceId
	public String key3="YOUR_APP_SECRET";
	public int priority=0;
}
