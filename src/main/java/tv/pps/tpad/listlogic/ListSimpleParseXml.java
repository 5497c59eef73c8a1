/*
 * Maps an integer request id to one parser class and runs it on a downloaded list, given either as
 * an XML stream or as a JSON file path. Every branch builds a new parser, so no parser state
 * carries over between requests. An id with no matching branch returns false, or null for details,
 * so callers see an unsupported type the same way as a failed parse. The XML and JSON ids never
 * share a value, so each id selects at most one parser across both methods.
 */
package tv.pps.tpad.listlogic;

import java.io.InputStream;

import tv.pps.tpad.bean.Details;
import tv.pps.tpad.xml.ParseAboutXml;
import tv.pps.tpad.xml.ParseAdPostersXml;
import tv.pps.tpad.xml.ParseBaselineXml;
import tv.pps.tpad.xml.ParseBpSettingXml;
import tv.pps.tpad.xml.ParseChannelXml;
import tv.pps.tpad.xml.ParseDetailsRefreshXml;
import tv.pps.tpad.xml.ParseDetailsXml;
import tv.pps.tpad.xml.ParseGlobalXml;
import tv.pps.tpad.xml.ParseHelpXml;
import tv.pps.tpad.xml.ParseHomepageXml;
import tv.pps.tpad.xml.ParseIpXml;
import tv.pps.tpad.xml.ParseLoveChannelClassChannelJson;
import tv.pps.tpad.xml.ParseLoveChannelCommentJson;
import tv.pps.tpad.xml.ParseLoveChannelDetailsJson;
import tv.pps.tpad.xml.ParseLoveChannelDetailsVideoJson;
import tv.pps.tpad.xml.ParseLoveChannelSearchChannelJson;
import tv.pps.tpad.xml.ParseLoveChannelUserInfoJson;
import tv.pps.tpad.xml.ParseLoveChannelUserVideoJson;
import tv.pps.tpad.xml.ParseReviewJson;
import tv.pps.tpad.xml.ParseSearchXml;
import tv.pps.tpad.xml.ParseSoftwareJson;
import tv.pps.tpad.xml.ParseUgcDetailsRefreshXml;
import tv.pps.tpad.xml.ParseUgcDetailsXml;
import tv.pps.tpad.xml.ParseUgcXml;
import tv.pps.tpad.xml.ParseUpdateXml;
import tv.pps.tpad.xml.ParseUploadClassJson;
import tv.pps.tpad.xml.ParseUploadTypeXml;
import tv.pps.tpad.xml.ParseUploadUserChannelJson;
import tv.pps.tpad.xml.ParseUploadUserVideoJson;

/**
 * The constants work out to: XML ids 0, 1, 2, 3, 6, 7, 8, 9, 10, 11, 12, 13, 14, 26 and 28; JSON
 * ids 4, 5, 15, 16, 17, 18, 19, 20, 21, 22, 25 and 27. For example, the +3 after DETAILS (3) gives
 * ABOUT = 6, leaving 4 and 5 for the review and software JSON ids, and POSTERS = 14 + 14 = 28.
 * When adding an id, check it against both groups so it does not collide.
 */
public class ListSimpleParseXml extends ListParseXml {
	
	/*-------------------------------- 列表类型 --------------------------------------*/
	
	/*---------------- 列表类型 xml -----------------*/
	
	/** 首页 */
	public static final int DEFAULT_XML_REINDEX = 0;
	/** 全局配置 */
	public static final int DEFAULT_XML_GLOBAL = DEFAULT_XML_REINDEX + 1;
	/** 分区内容 */
	public static final int DEFAULT_XML_CHANNEL = DEFAULT_XML_GLOBAL + 1;
	/** 详情内容 */
	public static final int DEFAULT_XML_DETAILS = DEFAULT_XML_CHANNEL + 1;
	/* 关于 */
	public static final int DEFAULT_XML_ABOUT = DEFAULT_XML_DETAILS + 3;
	/* 帮助 */
	public static final int DEFAULT_XML_HELP = DEFAULT_XML_ABOUT + 1;
	/** 升级更新 */
	public static final int DEFAULT_XML_UPDATE = DEFAULT_XML_HELP + 1;
	/** 基准线 */
	public static final int DEFAULT_XML_BASELINE = DEFAULT_XML_UPDATE + 1;
	/** 中心IP */
	public static final int DEFAULT_XML_IP = DEFAULT_XML_BASELINE + 1;
	/** 用户频道 */
	public static final int DEFAULT_XML_UGC = DEFAULT_XML_IP + 1;
	/** 用户频道详情 */
	public static final int DEFAULT_XML_UGC_DETAILS = DEFAULT_XML_UGC + 1;
	/** 用户频道提交类型 */
	public static final int DEFAULT_XML_UPLOAD_TYPE = 26;
	/** 批量设置(入口配置) */
	public static final int DEFAULT_XML_BP_SETTING = DEFAULT_XML_UGC_DETAILS + 1;
	/** 搜索页 */
	public static final int DEFAULT_XML_SEARCH = DEFAULT_XML_BP_SETTING + 1;
	/** 海报分类 (广告模块)*/
	public static final int DEFAULT_XML_POSTERS = DEFAULT_XML_SEARCH + 14;
	
	/*--------------- 列表类型 json -----------------*/
	
	/** 用户频道上传提交 */
	public static final int DEFAULT_JSON_UPLOAD_CHANNEL = 27;
	/** 用户频道分类*/
	public static final int DEFAULT_JSON_UPLOAD_CLASS = DEFAULT_JSON_UPLOAD_CHANNEL - 11;
	/** 用户频道用户视频列表*/
	public static final int DEFAULT_JSON_UPLOAD_USER_CHANNEL = DEFAULT_JSON_UPLOAD_CLASS + 9;
	/* 客户端评论 */
	public static final int DEFAULT_JSON_REVIEM = DEFAULT_JSON_UPLOAD_USER_CHANNEL - 21;
	/* 软件推荐 */
	public static final int DEFAULT_JSON_SOFTWARE = DEFAULT_JSON_REVIEM + 1;
	/** 爱频道分类下的频道 */
	public static final int DEFAULT_JSON_LOVE_CLASS_CHANNEL = 15;
	/** 爱频道订阅视频 */
	public static final int DEFAULT_JSON_LOVE_USER_VIDEO = 17;
	/** 爱频道详情 */
	public static final int DEFAULT_JSON_LOVE_DETAILS = 18;
	/** 爱频道详情(加载更多视频) */
	public static final int DEFAULT_JSON_LOVE_DETAILS_VIDEO = 19;
	/** 爱频道用户信息 */
	public static final int DEFAULT_JSON_LOVE_USER_INFO = 20;
	/** 爱频道评论 */
	public static final int DEFAULT_JSON_LOVE_COMMENT = 21;
	/** 爱频道搜索 */
	public static final int DEFAULT_JSON_LOVE_SEARCH = 22;

	/**
	 * Widening the access from protected to public is allowed by Java and lets classes outside
	 * this package call this method.
	 */
	@Override
	public boolean parseXmlData(int requestId, InputStream in, String filePath) {
		if (DEFAULT_XML_GLOBAL == requestId) {
			// 全局配置解析
			ParseGlobalXml parseChannelXml = new ParseGlobalXml();
			return parseChannelXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_ABOUT == requestId) {
			// 关于解析
			ParseAboutXml parseAboutXml = new ParseAboutXml();
			return parseAboutXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_HELP == requestId) {
			// 帮助解析
			ParseHelpXml parseHelpXml = new ParseHelpXml();
			return parseHelpXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_UPDATE == requestId) {
			// 更新解析
			ParseUpdateXml parseUpdateXml = new ParseUpdateXml();
			// The update, baseline, entry, search, poster and upload-type parsers take only the
			// stream, so filePath is ignored for those ids.
			return parseUpdateXml.parsexml(in);
		} else if (DEFAULT_XML_BASELINE == requestId) {
			// 更新基准线
			ParseBaselineXml parseBaselineXml = new ParseBaselineXml();
			return parseBaselineXml.parsexml(in);
		} else if (DEFAULT_XML_IP == requestId) {
			// 更新后台IP
			ParseIpXml parseIpXml = new ParseIpXml();
			return parseIpXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_REINDEX == requestId) {
			// 首页解析
			ParseHomepageXml parseHomepageXml = new ParseHomepageXml();
			return parseHomepageXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_CHANNEL == requestId) {
			// 分区列表
			ParseChannelXml parseChannelSecondXml = new ParseChannelXml();
			return parseChannelSecondXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_DETAILS == requestId) {
			// 详情列表
			ParseDetailsXml parseDetailsXml = new ParseDetailsXml();
			return parseDetailsXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_UGC == requestId) {
			// 用户频道分区
			ParseUgcXml parseUgcXml = new ParseUgcXml();
			return parseUgcXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_UGC_DETAILS == requestId) {
			// 用户频道详情
			ParseUgcDetailsXml parseUgcDetailsXml = new ParseUgcDetailsXml();
			return parseUgcDetailsXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_BP_SETTING == requestId) {
			// 入口解析
			ParseBpSettingXml parseBpSettingXml = new ParseBpSettingXml();
			return parseBpSettingXml.parsexml(in);
		} else if (DEFAULT_XML_SEARCH == requestId) {
			// 搜索
			ParseSearchXml parseSearchXml = new ParseSearchXml();
			return parseSearchXml.parsexml(in);	
		}else if (DEFAULT_XML_POSTERS == requestId) {
			// 海报
			ParseAdPostersXml parseAdPostersXml = new ParseAdPostersXml();
			return parseAdPostersXml.parsexml(in);		
		} else if (DEFAULT_XML_UPLOAD_TYPE == requestId) {
			// 用户频道提交类型
			ParseUploadTypeXml parseUploadTypeXml = new ParseUploadTypeXml();
			return parseUploadTypeXml.parsexml(in);
		}
		// Ids that belong to the JSON group, such as 4 or 27, reach this line and return false.
		return false;
	}

	@Override
	protected boolean parseJsonData(int requestId, String filePath) {
		 // This method receives only a file path, never a stream, so each JSON parser reads the
		 // file already stored at filePath.
		 if (DEFAULT_JSON_UPLOAD_CLASS == requestId) {
			// 用户频道分类
			ParseUploadClassJson parseUploadClassJson = new ParseUploadClassJson();
			return parseUploadClassJson.parseJson(filePath);
		} else if (DEFAULT_JSON_UPLOAD_USER_CHANNEL == requestId) {
			// 用户频道用户视频列表
			ParseUploadUserChannelJson parseUploadUserChannelJson = new ParseUploadUserChannelJson();
			return parseUploadUserChannelJson.parseJson(filePath);
		} else if (DEFAULT_JSON_UPLOAD_CHANNEL == requestId) {
			// 用户频道上传提交
			ParseUploadUserVideoJson parseUploadUserVideoJson = new ParseUploadUserVideoJson();
			return parseUploadUserVideoJson.parseJson(filePath);
		} else if (DEFAULT_JSON_REVIEM == requestId) {
			// 客户端评论
			ParseReviewJson parseReviewJson = new ParseReviewJson();
			return parseReviewJson.parseJson(filePath);
		} else if (DEFAULT_JSON_SOFTWARE == requestId) {
			// 软件推荐
			ParseSoftwareJson parseSoftwareJson = new ParseSoftwareJson();
			return parseSoftwareJson.parseJson(filePath);
		} else if (DEFAULT_JSON_LOVE_CLASS_CHANNEL == requestId) {
			return new ParseLoveChannelClassChannelJson().parseJson(filePath);
		} else if (DEFAULT_JSON_LOVE_USER_VIDEO == requestId) {
			return new ParseLoveChannelUserVideoJson().parseJson(filePath);
		} else if (DEFAULT_JSON_LOVE_DETAILS == requestId) {
			return new ParseLoveChannelDetailsJson().parseJson(filePath);
		} else if (DEFAULT_JSON_LOVE_DETAILS_VIDEO == requestId) {
			return new ParseLoveChannelDetailsVideoJson().parseJson(filePath);
		} else if (DEFAULT_JSON_LOVE_USER_INFO == requestId) {
			return new ParseLoveChannelUserInfoJson().parseJson(filePath);
		} else if (DEFAULT_JSON_LOVE_COMMENT == requestId) {
			return new ParseLoveChannelCommentJson().parseJson(filePath);
		} else if (DEFAULT_JSON_LOVE_SEARCH == requestId) {
			return new ParseLoveChannelSearchChannelJson().parseJson(filePath);
		}
		// Any id outside the twelve JSON values, including every XML id, returns false here.
		return false;
	}
	
	/**
	 * Only ids 12 (user-channel details) and 3 (details) are handled, and each goes to a refresh
	 * parser rather than the full parser used by parseXmlData for the same id.
	 */
	@Override
	protected Details parseDetailsXmlData(int requestId, InputStream in, String filePath) {
		if (DEFAULT_XML_UGC_DETAILS == requestId) {
			// 刷新用户频道详情
			ParseUgcDetailsRefreshXml parseUgcDetailsXml = new ParseUgcDetailsRefreshXml();
			return parseUgcDetailsXml.parsexml(in, filePath);
		} else if (DEFAULT_XML_DETAILS == requestId) {
			// 详情刷新
			ParseDetailsRefreshXml parseDetailsXml = new ParseDetailsRefreshXml();
			return parseDetailsXml.parsexml(in, filePath);
		}
		// A null result means the id is not one of the two details types, which callers must tell
		// apart from a returned Details object.
		return null;
	}

	@Override
	protected boolean parseJsonSdData(int requestId, String videoName,String filePath,boolean isUpdataDatabase) {
		// All arguments are ignored and the result is always false, so no request id gets SD-data
		// parsing through this class.
		return false;
	}
}
