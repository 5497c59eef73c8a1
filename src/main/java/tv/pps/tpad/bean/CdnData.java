/*
 * Plain holder for a set of settings: three int fields, two strings and a string array, each with
 * a getter and setter and no validation. Unset ints read 0, and unset references read null.
 */
package tv.pps.tpad.bean;

public class CdnData {
	private int lowest_speed;
	private int enable_cdn_accel;
	private int seek_always_cdn;
	private String city_wl;
	private String operator_wl;
	private String[] timecontrol;
	
	public int getLowest_speed() {
		return lowest_speed;
	}
	public void setLowest_speed(int lowest_speed) {
		this.lowest_speed = lowest_speed;
	}
	public int getEnable_cdn_accel() {
		return enable_cdn_accel;
	}
	public void setEnable_cdn_accel(int enable_cdn_accel) {
		this.enable_cdn_accel = enable_cdn_accel;
	}
	public int getSeek_always_cdn() {
		return seek_always_cdn;
	}
	public void setSeek_always_cdn(int seek_always_cdn) {
		this.seek_always_cdn = seek_always_cdn;
	}
	public String getCity_wl() {
		return city_wl;
	}
	public void setCity_wl(String city_wl) {
		this.city_wl = city_wl;
	}
	public String getOperator_wl() {
		return operator_wl;
	}
	public void setOperator_wl(String operator_wl) {
		this.operator_wl = operator_wl;
	}
	public String[] getTimecontrol() {
		return timecontrol;
	}
	public void setTimecontrol(String[] timecontrol) {
		// Stores the caller's array itself, so later changes to that array show through
		// getTimecontrol.
		this.timecontrol = timecontrol;
	}
	
	
}
