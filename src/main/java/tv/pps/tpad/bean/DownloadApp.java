/*
 * Mutable record for one APK download: name, URL, numeric id, a Bitmap, an image path and an int
 * icon value, the target File and its path, a notification builder, three boolean flags, a source
 * string, a package name, a temporary name, a finished flag and a key. Each field has a plain
 * getter and setter. Nothing here starts a download, checks values or keeps related fields such as
 * the File and its path in step.
 */
package tv.pps.tpad.bean;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import java.io.File;

public class DownloadApp {
	
	private String mApkName;
	private String mApkUrl;
	private int mApkId;
	/**
	 * Holds the Bitmap reference itself, so keeping this object alive keeps the bitmap's memory
	 * alive too.
	 */
	private Bitmap mApkBitmap;
	private String mImagePath;
	/**
	 * Starts at -1 instead of Java's default 0, so -1 means no icon was set unless a caller stores
	 * -1 itself.
	 */
	private int mImageIcon=-1;
	/**
	 * The File and the string path below are stored separately; setting one does not update the
	 * other.
	 */
	private File mApkFile;
	private String mApkFilePath;
	private boolean mIsFromSoft;
	private String mDid;
	/**
	 * Holds an Android support NotificationCompat.Builder; the same builder instance stays with
	 * this object until setmBuilder replaces it.
	 */
	private NotificationCompat.Builder mBuilder;
	private boolean mIsFromQiyi;
	private String source;
	private boolean mIsFromDark;
	private String packageName;
	private String mTempName;
	/**
	 * Defaults to false; only setDownloadFinish changes it.
	 */
	private boolean isDownloadFinish;
	private String key;
	
	public String getmApkName() {
		return mApkName;
	}
	public void setmApkName(String mApkName) {
		this.mApkName = mApkName;
	}
	public String getmApkUrl() {
		return mApkUrl;
	}
	public void setmApkUrl(String mApkUrl) {
		this.mApkUrl = mApkUrl;
	}
	public int getmApkId() {
		return mApkId;
	}
	public void setmApkId(int mApkId) {
		this.mApkId = mApkId;
	}
	public Bitmap getmApkBitmap() {
		return mApkBitmap;
	}
	public void setmApkBitmap(Bitmap mApkBitmap) {
		this.mApkBitmap = mApkBitmap;
	}
	public String getmImagePath() {
		return mImagePath;
	}
	public void setmImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}
	public int getmImageIcon() {
		return mImageIcon;
	}
	public void setmImageIcon(int mImageIcon) {
		this.mImageIcon = mImageIcon;
	}
	public File getmApkFile() {
		return mApkFile;
	}
	public void setmApkFile(File mApkFile) {
		this.mApkFile = mApkFile;
	}
	public String getmApkFilePath() {
		return mApkFilePath;
	}
	public void setmApkFilePath(String mApkFilePath) {
		this.mApkFilePath = mApkFilePath;
	}
	public boolean ismIsFromSoft() {
		return mIsFromSoft;
	}
	public void setmIsFromSoft(boolean mIsFromSoft) {
		this.mIsFromSoft = mIsFromSoft;
	}
	public String getmDid() {
		return mDid;
	}
	public void setmDid(String mDid) {
		this.mDid = mDid;
	}
	public NotificationCompat.Builder getmBuilder() {
		return mBuilder;
	}
	public void setmBuilder(NotificationCompat.Builder mBuilder) {
		this.mBuilder = mBuilder;
	}
	public boolean ismIsFromQiyi() {
		return mIsFromQiyi;
	}
	public void setmIsFromQiyi(boolean mIsFromQiyi) {
		this.mIsFromQiyi = mIsFromQiyi;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public boolean ismIsFromDark() {
		return mIsFromDark;
	}
	public void setmIsFromDark(boolean mIsFromDark) {
		this.mIsFromDark = mIsFromDark;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getmTempName() {
		return mTempName;
	}
	public void setmTempName(String mTempName) {
		this.mTempName = mTempName;
	}
	public boolean isDownloadFinish() {
		return isDownloadFinish;
	}
	/**
	 * Plain setter; it does not check that a file or path has been set.
	 */
	public void setDownloadFinish(boolean isDownloadFinish) {
		this.isDownloadFinish = isDownloadFinish;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
}
