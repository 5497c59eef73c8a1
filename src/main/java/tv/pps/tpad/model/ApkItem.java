/*
 * Holds the state of one package download or install wait as plain mutable fields that callers set
 * and read one at a time, with no checks or derived values. Until set, references read null, apkId
 * and iconViewId read 0, and the four flags read false. Several similar names are separate fields:
 * setting name does not change apkName, and setting packName does not change packageName, so a
 * caller must set the one its reader uses.
 */
package tv.pps.tpad.model;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import java.io.File;

/**
 * One application package download handled by ApkDownService, or one package the frame waits
 * to see installed.
 */
public class ApkItem {
	/**
	 * Starts at 0, so a reader cannot tell an item that was never given an id from one given id 0.
	 */
	private int apkId;
	private String apkName;
	private String apkUrl;
	private String fileName;
	private String filePath;
	private String name;
	private String packName;
	private String packageName;
	private String source;
	private String clientId;
	private String taskKey;
	private String imagePath;
	private boolean fromSoft;
	private boolean qiyi;
	private boolean dark;
	/**
	 * Changes only when setDownloaded is called; setting file or filePath does not touch it, so it
	 * can disagree with whether the file exists.
	 */
	private boolean downloaded;
	private Bitmap icon;
	private int iconViewId;
	/**
	 * Holds the builder reference it is given, not a copy, so changes made through getBuilder()
	 * reach that same builder object.
	 */
	private NotificationCompat.Builder builder;
	/**
	 * Stored apart from filePath and fileName; setting any one of the three does not update the
	 * others.
	 */
	private File file;

	public int getApkId() {
		return apkId;
	}

	public void setApkId(int apkId) {
		this.apkId = apkId;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isFromSoft() {
		return fromSoft;
	}

	public void setFromSoft(boolean fromSoft) {
		this.fromSoft = fromSoft;
	}

	public boolean isQiyi() {
		return qiyi;
	}

	public void setQiyi(boolean qiyi) {
		this.qiyi = qiyi;
	}

	public boolean isDark() {
		return dark;
	}

	public void setDark(boolean dark) {
		this.dark = dark;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public int getIconViewId() {
		return iconViewId;
	}

	public void setIconViewId(int iconViewId) {
		this.iconViewId = iconViewId;
	}

	public NotificationCompat.Builder getBuilder() {
		return builder;
	}

	public void setBuilder(NotificationCompat.Builder builder) {
		this.builder = builder;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

}
