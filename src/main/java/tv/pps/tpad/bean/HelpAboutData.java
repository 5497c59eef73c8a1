/*
 * Holds a title and a detailed description as strings through plain getters and setters with no
 * checks; both are null until set.
 */
package tv.pps.tpad.bean;

public class HelpAboutData
{
	/** 标题 **/
	private String helpAboutTitle;
	/** 详细描述 **/
	private String helpAboutInfo;
	
	public String getHelpAboutTitle() {
		return helpAboutTitle;
	}
	public void setHelpAboutTitle(String helpAboutTitle) {
		this.helpAboutTitle = helpAboutTitle;
	}
	public String getHelpAboutInfo() {
		return helpAboutInfo;
	}
	public void setHelpAboutInfo(String helpAboutInfo) {
		this.helpAboutInfo = helpAboutInfo;
	}
}
