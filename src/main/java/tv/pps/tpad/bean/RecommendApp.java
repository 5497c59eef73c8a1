/*
 * Holds a recommended-app payload: two String settings and a list of App entries, each describing
 * one app with its links, limits, priority, text and checksum. getApp/setApp and getApps/setApps
 * both read and write the same apps field, so either pair sees the other's value.
 */
package tv.pps.tpad.bean;

import java.util.ArrayList;

public class RecommendApp {
	private String tm;
	private String pop_up_rate;
	/**
	 * Has no initialiser, so both getters return null until one of the setters has run.
	 */
	private ArrayList<App> apps;
    
	/**
	 * Returns the same list as getApps().
	 */
	public ArrayList<App> getApp() {
		return apps;
	}

	public void setApp(ArrayList<App> apps) {
		this.apps = apps;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getPop_up_rate() {
		return pop_up_rate;
	}

	public void setPop_up_rate(String pop_up_rate) {
		this.pop_up_rate = pop_up_rate;
	}
    
	public ArrayList<App> getApps() {
		return apps;
	}

	public void setApps(ArrayList<App> apps) {
		this.apps = apps;
	}


	/**
	 * A non-static inner class, so an instance needs an enclosing RecommendApp, created as
	 * outer.new App().
	 */
	public class App {
		/**
		 * All thirteen fields are package-private Strings that start null, so code in the same
		 * package can also read them without the getters.
		 */
		String app_name, install_name, app_url, area_limit_type, area_limit, 
		channel_limit_type, channel_limit, priority, img_url,
		is_recommend, recommend_text, status, md5;


		public String getApp_name() {
			return app_name;
		}
		
		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}
		
		public String getInstall_name() {
			return install_name;
		}
		
		public void setInstall_name(String install_name) {
			this.install_name = install_name;
		}
		
		public String getApp_url() {
			return app_url;
		}
		
		public void setApp_url(String app_url) {
			this.app_url = app_url;
		}
		
		public String getArea_limit_type() {
			return area_limit_type;
		}
		
		public void setArea_limit_type(String area_limit_type) {
			this.area_limit_type = area_limit_type;
		}
		
		public String getArea_limit() {
			return area_limit;
		}
		
		public void setArea_limit(String area_limit) {
			this.area_limit = area_limit;
		}
		
		public String getChannel_limit_type() {
			return channel_limit_type;
		}
		
		public void setChannel_limit_type(String channel_limit_type) {
			this.channel_limit_type = channel_limit_type;
		}
		
		public String getChannel_limit() {
			return channel_limit;
		}
		
		public void setChannel_limit(String channel_limit) {
			this.channel_limit = channel_limit;
		}
		
		/**
		 * Stored as text, so sorting by it as a String puts "10" before "9"; parse it to order
		 * entries numerically.
		 */
		public String getPriority() {
			return priority;
		}
		
		public void setPriority(String priority) {
			this.priority = priority;
		}
		
		public String getImg_url() {
			return img_url;
		}
		
		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}
		
		public String getIs_recommend() {
			return is_recommend;
		}
		
		public void setIs_recommend(String is_recommend) {
			this.is_recommend = is_recommend;
		}
		
		public String getRecommend_text() {
			return recommend_text;
		}
		
		public void setRecommend_text(String recommend_text) {
			this.recommend_text = recommend_text;
		}
		
		public String getStatus() {
			return status;
		}
		
		public void setStatus(String status) {
			this.status = status;
		}
		
		/**
		 * Stored as given; no checksum is computed or compared in this class.
		 */
		public String getMd5() {
			return md5;
		}
		
		public void setMd5(String md5) {
			this.md5 = md5;
		}

	}
}
