/*
 * Holds the details of one recorded video for upload as plain public fields: descriptive metadata,
 * file and camera paths, the server upload id, progress counters and the upload state. The string
 * constants are key names, and all but NAME have the same text as the field they belong to.
 */
package tv.pps.tpad.camera;

public class CameraObject {
	
	/**
	 * Its value "cameraname" differs from the field name "name", unlike the other keys.
	 */
	public static final String NAME = "cameraname";
	public static final String VIDUPLOADID = "upload_id";
	public static final String VIDEOTAGS = "tags";
	public static final String VIDEOTYPE = "video_type";
	public static final String VIDEOTYPEID = "video_type_id";
	public static final String VIDEOABOUT = "about";
	public static final String VIDEOREGION = "region";
	public static final String VIDEOALBUMID = "album_id";
	public static final String VIDEOGPS = "gps";
	public static final String VIDHASWIRUPID = "hasWriteUpId";
	public static final String STATE = "state";
	public static final String CAMERAPATH = "cameraPath";

	//拍摄信息
	public String name;
	public String filePath;
	public String imageUrl;
	public long upload_id; // 上传得到的id
	public String tags;
	public String video_type; // 分类
	public int video_type_id; // 分类id
	/**
	 * Starts at 0 until a size is assigned.
	 */
	public long size = 0;
	public String about; // 视频简介
	public String region; // 地域
	public int album_id; // 类别id
	public String gps; // 定位信息
	public String copyright = "1"; // 版权信息
	public String watchTime = "0"; // 禁播时间
	public boolean shouldDelete; // 是否应该删除
	public int checksSchedule; // 视频完整性检测进度
	public int uploadSchedule; // 上传进度
	public int state; //上传状态
	public String cameraPath;//相机路径。
	public boolean hasDobefore;//是否有重复上传的地方判断，true为有判断，false为没有判断。
	public String totalTime;//总时间
	
	public boolean hasWriteUpId;//是否上传文稿，true为上传，false为没有上传。
	
}
