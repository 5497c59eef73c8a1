/*
 * Holds shared constants for the home and list pages: page tag titles, play order and direction
 * codes, network type names, flag strings, server status codes, share platform codes, broadcast
 * actions, stream type names, line counts and map keys. Most flags are strings rather than ints,
 * so they are compared as text. Values repeat across groups: DATA_OK, MOVIE_IS_DOWNLOAD and
 * MOVIE_NOT_MOVIE are all "1", so a value alone does not tell which group it belongs to.
 */
package tv.pps.tpad.common;

/**
 * 首页,列表页一些常用的常量
 * 
 */
public class DeliverConsts {
	/**
	 * Public no-argument constructor; every member is static, so an instance carries no state.
	 */
	public DeliverConsts() {

	}

	/**
	 * 标签常量
	 */
	public static final String IMAGE = "图片";
	/**
	 * The tag titles are Chinese text strings, not numeric ids, and each one differs from every
	 * other tag in this group.
	 */
	public static final String TEXT = "文字";
	public static final String TAG_HOMEPAGE = "首页";
	public static final String TAG_IDEA = "意见反馈";
	public static final String TAG_QIYI = "爱奇艺HD";
	public static final String TAG_S_CHANNEL = "订阅频道";
	public static final String TAG_CLEAN = "清空缓存";
	public static final String TAG_FAVORITES = "收藏";
	public static final String TAG_DOWNLOAD = "下载";
	public static final String TAG_LOVE = "爱频道";
	public static final String TAG_VIP = "会员";
	public static final String TAG_SETTING = "设置";
	public static final String TAG_PLAY = "选择视频源";
	public static final String TAG_SEARCH = "搜索";
	public static final String TAG_MY_ALL = "我的爱频道";
	public static final String TAG_MY_CHANNEL = "我的频道";
	public static final String TAG_LOVE_ALL = "频道大全";
	public static final String TAG_HISTORY = "历史";
	public static final String TAG_S_VIDEO = "订阅视频";
	public static final String TAG_HELP = "使用帮助";
	public static final String TAG_SOFTWARE = "爱奇艺PPS应用推荐";
	public static final String TAG_ABOUT = "关于爱奇艺PPS";
	public static final String TAG_REGISTER = "注册";
	public static final String TAG_VIPINFO = "会员信息";
	public static final String TAG_HOT = "AP热门搜索词";
	public static final String TAG_DETALS = "AP详情页面";
	public static final String TAG_WARN = "设置提醒开关";
	public static final String TAG_LIST = "设置下载目录";
	public static final String TAG_LIST_HAND = "手动选择下载目录";
	public static final String TAG_AUTH = "授权管理";

	// 播放信息
	/* 播放方式：顺序 ORDER_POSITIVE 逆序 ORDER_ANTITONE */
	public static final int ORDER_POSITIVE = 0;
	public static final int ORDER_ANTITONE = 1;

	/* 方向常量：左 中 右 */
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_MIDDLE = 1;
	public static final int DIRECTION_RIGHT = 2;

	/** 网络类型 */
	public static final String NET_SG = "2g";
	public static final String NET_TG = "3g";
	public static final String NET_FG = "4g";
	public static final String NET_WIFI = "wifi";
	public static final String NET_UNKNOW = "unknow";
	public static final String DATA_HISTORY_YES = "1"; // //历史记录：1有，0没有
	public static final String DATA_HISTORY_N0 = "0"; // //历史记录：1有，0没有
	/**
	 * MOVIE_IS_MOVIE and MOVIE_IS_VARIETY share the value "0", and the two NOT constants share
	 * "1", so the members of each pair match each other by value.
	 */
	public static final String MOVIE_IS_MOVIE = "0";
	public static final String MOVIE_IS_VARIETY = "0";
	public static final String MOVIE_NOT_MOVIE = "1";
	public static final String MOVIE_NOT_VARIETY = "1";
	/** 会员相关 */
	public static final boolean MOVIE_IS_AUTH = true;
	public static final boolean MOVIE_NOT_AUTH = false;
	/** 是否支持下载 */
	public static final String MOVIE_IS_DOWNLOAD = "1";
	public static final String MOVIE_NOT_DOWNLOAD = "0";

	/** 节目当前直播状态：直播 10 */
	public static final String MOVIE_IS_LIVE = "10";
	public static final String MOVIE_IS_NEW = "20";
	public static final String MOVIE_UGC = "30";

	/* UGC标识 */
	public static final String UGC = "10000000";

	/**
	 * Status codes are strings: "200" for success and the 900 range for unzip, parse and timeout
	 * errors, so a numeric code has to become a string before it can match these.
	 */
	public static final String NETWORK_TYPE_OK = "200"; // 标识链接成功
	public static final String NETWORK_TYPE_UNZIP_ERROR = "900"; // 标识服务器端解压错误
	public static final String NETWORK_TYPE_PARSE_ERROR = "901"; // 标识客户端解析错误
	public static final String NETWORK_TYPE_TIMEOUT = "902"; // 标识网络超时错误
	// 数据出错或者数据正常
	public static final String DATA_ERROR = "0";
	public static final String DATA_OK = "1";

	/* 分享平台类型 */
	public static final String SHARE_TYPE_SINA = "1";
	public static final String SHARE_TYPE_TENCENT = "2";
	public static final String SHARE_TYPE_RENREN = "3";
	/** 播放来源 */
	public static final String PPS_PLAY_SOURCE = "0";
	/** pps播放的状态 */
	public static final int PPS_NOTPLAY = 0;
	public static final int PPS_PLAYING = 1;
	/** 用来标识播放的类型，tv或者ugc还是爱频道 */
	public static final int PLAY_TV = 0;
	public static final int PLAY_UGC = 1;
	public static final int PLAY_LOVECHANNEL = 2;

	/** 广播action定义 */
	public static final String INTENT_VIP = "tv.pps.tpad.vip";
	public static final String INTENT_UPDATE = "tv.pps.tpad.update";
	public static final String INTENT_APK = "tv.pps.mobile.apk";

	public static final String INTENT_HOMEPAGE_RIGHT = "tv.pps.tpad.homepage.right";
	public static final String INTENT_HOMEPAGE_CENTER = "tv.pps.tpad.homepage.center";
	public static final String INTENT_COLLECT = "tv.pps.tpad.collect";

	public static final String TYPE_H265 = "h265";
	public static final String TYPE_PFV = "pfv";
	public static final String TYPE_RMVB = "rmvb";
	public static final String TYPE_WMV = "wmv";
	public static final String TYPE_RM = "rm";
	public static final String TYPE_LIVE = "p2plive";// 直播流类型

	public static final String PUSH_TYPE_LOAD = "load";
	public static final String PUSH_TYPE_POST = "post";
	/**
	 * The line counts jump from 2 to 4; there is no constant for 3.
	 */
	public static final int LINE_SHOW_ONE = 1;
	public static final int LINE_SHOW_TWO = 2;
	public static final int LINE_SHOW_FORE = 4;
	public static final int LINE_SHOW_FIVE = 5;
	/** 用来存储当前分类的key */
	public static final String MAP_CHANNEL_KEY = "channelKey";
	public static final String MAP_CLASS_KEY = "classKey";
	public static final String MAP_VIDEO_KEY = "videoKey";
	public static final String MAP_USER_KEY = "userKey";
	public static final String MAP_BASELINE_KEY = "baselinekey";
	public static final String MAP_LEFT_DETAILS_KEY = "leftDetailsKey";
	public static final String MAP_RIGHT_DETAILS_KEY = "rightDetailsKey";
	public static final String MAP_MIDDLE_DETAILS_KEY = "middleDetailsKey";
	public static final String MAP_HOT_KEY = "hotKey";
	public static final String MAP_AD_KEY = "adKey";
	public static final String MAP_UPDATE_KEY = "updateKey";
	public static final String MAP_REVIEM_KEY = "reviewKey";
	public static final String MAP_DETAILS_RECOMMEND_KEY = "detailsRecommendKey";
	public static final String MAP_HOMEPAGE_CENTER_KEY = "homepageCenterKey";
	public static final String MAP_HOMEPAGE_RIGHT_TOP_KEY = "homepageTopKey";
	public static final String MAP_HOMEPAGE_RIGHT_DOWN_KEY = "homepageDownKey";

}
