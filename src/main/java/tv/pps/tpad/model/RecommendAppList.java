/*
 * Holds a parsed recommendation list: two list-level strings that only have setters, and a list of
 * AppInfo entries. AppInfo is an inner, non-static class, so each entry is created through an
 * enclosing instance, as in list.new AppInfo(). Every value, including priority and the limit
 * fields, is kept as text.
 */
package tv.pps.tpad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The partner applications of the recommendation list (asset recommendapp.xml, RecommendAppParser).
 */
public class RecommendAppList {
	private String tm;
	private String popUpRate;
	/**
	 * Starts empty and is only ever replaced by a new list, so getApps never returns null.
	 */
	private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

	public void setTm(String tm) {
		this.tm = tm;
	}

	public void setPopUpRate(String popUpRate) {
		this.popUpRate = popUpRate;
	}

	/**
	 * Returns the held list itself, not a copy, so entries a caller adds or removes change this
	 * object.
	 */
	public ArrayList<AppInfo> getApps() {
		return apps;
	}

	/**
	 * Copies the given entries into a new list, so later changes to appList do not reach this
	 * object; a null appList makes the ArrayList constructor throw NullPointerException.
	 */
	public void setAppList(List<AppInfo> appList) {
		this.apps = new ArrayList<AppInfo>(appList);
	}

	/**
	 * One recommended application and the region and channel limits it is shown under.
	 */
	public class AppInfo {
		private String appName;
		private String installName;
		private String appUrl;
		private String areaLimitType;
		private String areaLimit;
		private String channelLimitType;
		private String channelLimit;
		private String priority;
		private String imgUrl;
		private String md5;
		private String recommend;
		private String recommendText;
		private String status;

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getInstallName() {
			return installName;
		}

		public void setInstallName(String installName) {
			this.installName = installName;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public String getAreaLimitType() {
			return areaLimitType;
		}

		public void setAreaLimitType(String areaLimitType) {
			this.areaLimitType = areaLimitType;
		}

		public String getAreaLimit() {
			return areaLimit;
		}

		public void setAreaLimit(String areaLimit) {
			this.areaLimit = areaLimit;
		}

		public String getChannelLimitType() {
			return channelLimitType;
		}

		public void setChannelLimitType(String channelLimitType) {
			this.channelLimitType = channelLimitType;
		}

		public String getChannelLimit() {
			return channelLimit;
		}

		public void setChannelLimit(String channelLimit) {
			this.channelLimit = channelLimit;
		}

		/**
		 * Priority is text, so comparing it as a String puts "10" before "9"; parse it before
		 * ranking entries.
		 */
		public String getPriority() {
			return priority;
		}

		public void setPriority(String priority) {
			this.priority = priority;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public void setRecommend(String recommend) {
			this.recommend = recommend;
		}

		public void setRecommendText(String recommendText) {
			this.recommendText = recommendText;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		/** is_recommend: "1" pre-checks the guide page's install box. */
		public String getIsDefault() {
			return recommend;
		}

		/** recommend_text: the guide page's line about the application. */
		public String getDescription() {
			return recommendText;
		}
	}
}
