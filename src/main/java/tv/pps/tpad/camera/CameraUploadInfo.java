package tv.pps.tpad.camera;

/**
 * 上传视频信息定义类
 */
public class CameraUploadInfo {
	/**
	 * 上传状态
	 */
	public int uploadState;
	/**
	 * 视频名称
	 */
	public String videoName;
	/**
	 * 上传失败后重试次数
	 */
	public int retryCount;
	/**
	 * 上传进度
	 */
	public int uploadProgress;
	/**
	 * 是否选中
	 */
	public boolean isSelected;
	/**
	 * 视频上传配置文件全路径
	 */
	public String configPath;
	/**
	 * 视频文件路径
	 */
	public String videoPath;
	/**
	 * 
	 * private
	 */
	public boolean isPrivate;
	/**
	 * 所属频道id
	 */
	public int albumId;
	/**
	 * 上传视频的标签
	 */
	public String tags;
	/**
	 * 视频类型id
	 */
	public int videoTypeId;
	/**
	 * 视频类型
	 */
	public String videoType;
	/**
	 * 视频描述
	 */
	public String about;
	/**
	 * 
	 * gps信息
	 */
	public String gps;
	/**
	 * 视频地理位置
	 */
	public String region;
	/**
	 * pv上传的唯一uploadid
	 */
	public long uploadId;
	/**
	 * 是否获取到了pv返回的上传id
	 */
	public boolean hasUploadId;
	/**
	 * 上传缩略图url
	 */
	public String coverUrl;
	/**
	 * 上传视频url
	 */
	public String uploadUrl;
	/**
	 * 文件大小
	 */
	public long fileSize=0;
	/**
	 * 
	 * visibility
	 */
	public String visibility="1";
	/**
	 * 是否属于 p2p 源(0:否 1:是 默认:0)
	 */
	public String sourceType = "0";
}
