/*
 * Plain mutable record for one download, shared by reference between the address thread, its
 * handler and the BackDownloadService lists. In the shown code, state is set to -1 when the
 * address lookup fails, and a folder parent's state is set to 0. allsize is written only with a
 * known length or, for a folder parent, with the sum of its children.
 */
package tv.pps.tpad.download;

/**
 * 下载对象对象
 * 
 */
public class DownloadObject {

	/**
	 * The key strings do not always match the field names: should_ask goes with "should_allsize",
	 * detailid with "detail_id", and total_time with "tatal_time".
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_ALL_SIZE = "allsize";
	public static final String KEY_BP_ALLSIZE = "bp_allsize";
	public static final String KEY_DOWN_SIZE = "downsize";
	public static final String KEY_PLAYER_ADD = "playeradd";
	public static final String KEY_MALV = "malv";
	public static final String KEY_IMG_ADD = "imgadd";
	public static final String KEY_VIDIO_ID = "vidioid";
	public static final String KEY_CHANNLE_NAME = "channlename";
	public static final String KEY_STATE = "state";
	public static final String KEY_FID = "fid";
	public static final String KEY_DIR = "dir";
	public static final String KEY_FOLDER = "folder";
	public static final String KEY_CLASS_ID = "class_id";
	public static final String KEY_CLASS_NAME = "class_name";
	public static final String KEY_SUBCLASS_ID = "subclass_id";
	public static final String KEY_SUBCLASS_NAME = "subclass_name";
	public static final String KEY_COUNT_NAME = "count";
	public static final String KEY_BP = "bp";
	public static final String KEY_TOTAL_TIME = "tatal_time";
	public static final String KEY_PLAY_TIME = "play_time";
	public static final String KEY_CRRETE_TIME = "create_time";
	public static final String KEY_UGC = "isugc";
	public static final String KEY_SOURCE_TYPE = "source_type";
	public static final String KEY_SHOULD_ASK_ALLSIZE = "should_allsize";
	public static final String KEY_DETAIL_ID = "detail_id";
    
	/** *视频ID**/
	public String vidioid;
	/** *视频名字**/
	public String name;
	/** *备注 **/
	public String malv;
	/** *视频下载地址(xml文件第三条数据地址) **/
	public String playeradd;
	/** *视频图片地址 **/
	public String imgadd;
	/** *文件大小 **/
	public long allsize;
	/** *已下载的大小 **/
	public long downsize;
	/** *当前状态 **/
	public  int state; 
	/** *文件名**/
	public String fid;
	/** *文件路径**/
	public String dir;
	/** *是否是folder **/
	public boolean hasFolder;
	/** *视频分类 **/
	public String classid;
	public String classname;
	/** *小分类 **/
	public String subclassid;
	public String subclassname;
	/** *该文件是否显示 **/
	public boolean shouldDelete;
	public boolean movieDataIsNewAd = false;
	public boolean movieDataIsAd = false;
	/** *该文件的seq数 **/
	public String count;
	/**
	 * In the address code, this selects the "ugc" error label over "bplv", and for folder items it
	 * groups by channleName instead of name.
	 */
	public boolean isUgc;
	/** *频道信息 **/
	public String channleName;
	/**是否是从baseline获取的数据**/
	public boolean isBaseline;
	public long bp_allsize;
	/**总时间**/
	public int total_time;
	/**播放时间**/
	public int play_time;
	/**文件创建时间**/
	public String create_time;
	/**UGC的来源类型**/
	public String source_type;
	/**
	 * should_ask 这里将should_ask定义为 volatile表示只能在有修改即时刷新
	 */
	public volatile boolean should_ask;
	/**具体的detailId**/
	public String detailid;
}
