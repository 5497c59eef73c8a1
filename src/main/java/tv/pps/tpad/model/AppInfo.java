/*
 * Holds one installed application's package name and version name as plain strings that start null
 * and change only through their setters.
 */
package tv.pps.tpad.model;

/**
 * An installed application: package and version name.
 */
public class AppInfo {
	private String packageName;
	private String versionName;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
