/*
 * Pairs an upload type's id with its display name; both are Strings that start null.
 */
package tv.pps.tpad.bean;

/**
 * 上传时的视频类型
 */
public class UploadType {
	private String uploadTypeId;
	private String uploadTypeName;

	public String getUploadTypeId() {
		return uploadTypeId;
	}

	public void setUploadTypeId(String uploadTypeId) {
		this.uploadTypeId = uploadTypeId;
	}

	public String getUploadTypeName() {
		return uploadTypeName;
	}

	public void setUploadTypeName(String uploadTypeName) {
		this.uploadTypeName = uploadTypeName;
	}

}
