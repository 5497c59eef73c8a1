/*
 * Holds the fixed server addresses the app requests: data feeds, search, detail pages, ad error
 * reports, IP lookup, settings, registration and recommendations.
 */
package tv.pps.tpad.common;

public class RequestUrl {
	public RequestUrl() {

	}

	/** 广告错误上报接口 */
	public static final String AD_ERROR_POST_URL = "http://stat.videoapp.example/vodds/addlerr2.php?cid=#CID#&vodnet=#VODNET#&pp=#PARTNER#&files=#FILEID#&ci=#CI#";
	/** 全局数据 */
	public static final String GLOBAL_DATA_URL = "http://list1.videoapp.example/mobile/newipadc/root.xml.zip";
	/** 首页，频道页，列表页 */
	public static final String CHANNEL_URL = "http://list1.videoapp.example/mobile/newipadc/sub/";
	/** 外链接口 */
	public static final String APP_POSTERS_URL = "http://list1.videoapp.example/mobile/poster/android_pad.xml";
	/** reIndex接口 */
	public static final String REINDEX_DATA_URL = "http://list1.videoapp.example/mobile/newipadc/android_reindex.xml.zip";
	/** push消息接口 */
	public static final String PUSH_DATA_URL = "http://list1.videoapp.example/mobile/android_push_msg.xml.zip";
	/** 搜索结果列表 Result page */
	public static final String SEARCH_RESULT_URL = "http://listso.m.videoapp.example/ipad/searchc.php?w=";
	/** 搜索首页列表，热门搜索关键词 */
	public static final String SEARCH_KEY_CENTER_URL = "?acp=936&show_count=1&wd=";
	/** 内容详细信息页面 */
	public static final String DETAILS_DATA_URL = "http://list1.videoapp.example/mobile/newipadc/detail/";
	/** 获取IP列表 **/
	public static final String IP_URL = "http://listso.m.areainfo.videoapp.example/ip/q.php";
	/**上传视频提交作品的上传类型接口*/
	public static final String UPLOAD_TYPE_URL = "http://dy.ugc.videosite.example/tool/ugc/sort_list.php";
	/** 固定尾缀 */
	public final static String REQUEST_END_URL = ".xml.zip";
	
	/** 移动网络提醒开关接口 **/
	public static final String BP_SETTING_URL = "http://bip.videoapp.example/cdn/setting.xml";
	/**软件推荐*/
	public static final String SOFTWARE_DATA_URL = "http://mbfile.videoapp.example/xml/mobile/apps_android.zip";
	/**注册接口*/
	public static final String VIP_REGISTER_URL = "http://i.videosite.example/phone_regist_interface.php";
	/**爱奇艺apk下载地址*/
	public static final String QIYI_URL = "http://static.partnerapp.example/ext/common/5.2.3_PartnerPad_App.apk";
	/** 猜你喜欢，相关视频 */
	public static final String GET_RECOMMEND_URL = "http://y.videosite.example/tool/interface/mobile/wiki_reply_get.php";

}
