/*
 * Holds one update description as strings, none parsed or checked: version, download link,
 * checksum, size, release date, log, flag, last forced version and platform. getServerVersion and
 * getContent read the same fields as getVersionName and getUpdateLog.
 */
package tv.pps.tpad.model;

public class UpdateInfo {
    /**
     * Version code and platform have setters but no getters here, so this class only stores them.
     */
    private String versionCode;
    private String versionName;
    private String downloadUrl;
    /**
     * Held as text exactly as set; nothing here checks a download against it.
     */
    private String md5;
    private String fileSize;
    private String releaseDate;
    private String updateLog;
    private String updateFlag;
    /**
     * Kept as a string, so comparing it with a version needs parsing by whoever reads it.
     */
    private String lastForcedVersion;
    private String platform;
    
	public  void setVersionCode(String versionCode){
    	 this.versionCode = versionCode;
    }
    public String getVersionName() {
        return versionName;
    }
    
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    
    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    public String getMd5() {
        return md5;
    }
    
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    
    public String getFileSize() {
        return fileSize;
    }
    
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    
    public String getReleaseDate() {
        return releaseDate;
    }
    
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
    
    public String getUpdateLog() {
        return updateLog;
    }
    
    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    /** The server's version, which is the version name. */
    public String getServerVersion() {
        return versionName;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getLastForcedVersion() {
        return lastForcedVersion;
    }

    public void setLastForcedVersion(String lastForcedVersion) {
        this.lastForcedVersion = lastForcedVersion;
    }

    /** The update's text, which is the update log. */
    public String getContent() {
        return updateLog;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
