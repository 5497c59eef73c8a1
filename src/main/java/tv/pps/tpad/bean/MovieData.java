/*
 * Carries the data of one video item: identifiers, titles, image links, class and channel, play
 * progress, ad and jump settings, uploader statistics and nested lists. Each accessor only reads
 * or writes its own field, so no setter depends on another, they may be called in any order, and
 * no value is checked. Nearly every value is kept as a String, counts and page numbers included,
 * so readers must parse it and handle null. Further MovieData objects nest in an upload list, and
 * MovieReview objects sit in a comment list.
 */
package tv.pps.tpad.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A new instance has null Strings, false flags and zero ints, except that the search map and both
 * lists are created empty up front. They can therefore be filled without a null check until a
 * setter replaces them.
 */
public class MovieData {
	/**
	 * Like every String field here it has no initial value, so getMovieDataId() returns null until
	 * setMovieDataId has run.
	 */
	private String movieDataId;
	private String movieDataName;
	private String movieDataBigImageUrl;
	private String movieDataSmallImageUrl;
	private String movieDataStyle;
	private String movieDataTm;
	private String movieDataOn;
	private String movieDataVm;
	private String movieDataLt;
	private String movieDataNt;
	private String movieDataPage;
	/**
	 * Starts false, so the marker stays off unless setMovieDataIsShow(true) is called.
	 */
	private boolean movieDataIsShow;// 是否显示角标
	/**
	 * A plain flag that starts false; nothing in this class resets it when other fields change.
	 */
	private boolean movieDataIsChoose;
	/**
	 * Held as free text rather than an enum, so the three states are whatever Strings the caller
	 * stores, and comparisons must match that text exactly.
	 */
	private String movieDataState;// 更新状态(不更新、更新中、已更新)
	/**
	 * This and the total length both start at 0 and accept any int, negatives included. Nothing
	 * keeps the position at or below the total, so a caller computing progress, such as 30 of 120
	 * giving 0.25, must first guard against a total of 0.
	 */
	private int movieDataPlayPosition;// 播放的位置
	private int movieDataTotalTimes;// 总时间长
	/**
	 * Kept as a String, so an episode such as "12" must be parsed before arithmetic; string order
	 * would put "10" before "9".
	 */
	private String movieDataIndex;// 播放到第几集
	/**
	 * A String rather than a boolean, so callers test its text and must treat null as a separate
	 * case.
	 */
	private String movieDataIsVariety;// 是否为综艺
	private String movieDataOrderId;// 订阅id
	private String movieDataTag;// 高频 low tag 应用
	private String movieDataBkId;
	private String movieDataSize;
	private String movieDataClassId;
	private String movieDataClassName;
	private String movieDataSubClassId;
	private String movieDataSubClassName;
	private String movieDataSc;
	private String movieDataScNew;
	private String movieDataView;
	private String movieDataDp;
	private String movieDataUrlKey;
	private String movieDataDesc;
	private String movieDataFollowId;
	private String movieDataCoderate;
	private String movieDataLure;
	private String movieDataLanguage;
	/**
	 * Created eagerly. getMovieDataSearchMap() hands out this same map, so callers add entries in
	 * place, while the setter swaps in the caller's map, null included.
	 */
	private HashMap<String, String> movieDataSearchMap = new HashMap<String, String>(); // 截取ps格式：name,start pos
	/**
	 * A separate field from movieDataIsUGC below, with its own accessor pair. Setting one leaves
	 * the other unchanged, so a reader must use the same pair the writer used.
	 */
	private String movieDataIsUgc;
	/**
	 * Both ad flags are written out as false, the same as Java's default for a boolean. They are
	 * independent of each other and of movieDataIsRecommendAd.
	 */
	private boolean movieDataIsNewAd = false;
	private boolean movieDataIsAd = false;
	private String movieDataIsUGC;
	// ugc fields
	private String movieDataUserId;// 上传用户id
	/**
	 * These uploader counts are Strings, not ints, so a reader has to handle "0", other digits and
	 * null alike before any arithmetic.
	 */
	private String movieDataVideoNum;// ugc上传的视频个数
	private String movieDataSubscribedNum;// ugc上传个数
	private String movieDataPlayNum;// ugc播放数
	private String movieDataAddTm;// ugc上传时间
	/**
	 * Paging totals are also text; comparing the current page against this value needs both parsed
	 * as numbers first.
	 */
	private String movieDataTotalPage;// 总页数
	private String movieDataTotalSize;// 总个数

	private String movieDataChannelName;
	private String movieDataChannelId;
	/**
	 * Created empty. The getter returns this live list, and the setter stores the passed list
	 * itself, so the caller and this object then share one list. Entries are MovieData again, so
	 * items can nest with no limit on depth.
	 */
	private List<MovieData> uploadList = new ArrayList<MovieData>();
	/**
	 * Follows the same sharing rule as uploadList: additions made through getCommentList() change
	 * this object's list directly.
	 */
	private List<MovieReview> commentList = new ArrayList<MovieReview>();

	/**
	 * Starts false and is stored apart from the other two ad flags; setting it does not change
	 * isMovieDataIsAd().
	 */
	private boolean movieDataIsRecommendAd = false; // ga 推荐卡是否为广告
	/**
	 * 跳 转方式。0为handler后面跟具体的url,1为startActivityForResult。
	 */
	private String movieDataJumpType;

	private String movieDataPostUrl;
	/**
	 * 广告前缀监测串
	 */
	private String movieDataClickStartUrl;
	/**
	 * 根据 PlatForm拼接这里对于跳转链接的处理必须进行二次拼接
	 */
	private String movieDataClickUr;
	/**
	 * 平台
	 */
	private String movieDataPlatfom;
	/**
	 * 分组
	 */
	private String movieDataGid;
	/**
	 * 操作标志
	 */
	private String actionId;

	private String movieDataLangMat;

	private String detailsWl;

	private String detailsBl;
	/**
	 * 资源类型
	 */
	private String movieDataSourceType;
	/**
	 * vip
	 */
	private boolean movieIsVip = false;

	/**
	 * Does nothing itself; every starting value comes from the field initialisers, which run
	 * before this body.
	 */
	public MovieData() {

	}

	public String getMovieDataId() {
		return movieDataId;
	}

	public void setMovieDataId(String movieDataId) {
		this.movieDataId = movieDataId;
	}

	public boolean isMovieDataIsShow() {
		return movieDataIsShow;
	}

	public void setMovieDataIsShow(boolean movieDataIsShow) {
		this.movieDataIsShow = movieDataIsShow;
	}

	public String getMovieDataOrderId() {
		return movieDataOrderId;
	}

	public void setMovieDataOrderId(String movieDataOrderId) {
		this.movieDataOrderId = movieDataOrderId;
	}

	public String getMovieDataName() {
		return movieDataName;
	}

	public void setMovieDataName(String movieDataName) {
		this.movieDataName = movieDataName;
	}

	public String getMovieDataBigImageUrl() {
		return movieDataBigImageUrl;
	}

	public void setMovieDataBigImageUrl(String movieDataBigImageUrl) {
		this.movieDataBigImageUrl = movieDataBigImageUrl;
	}

	public String getMovieDataSmallImageUrl() {
		return movieDataSmallImageUrl;
	}

	public void setMovieDataSmallImageUrl(String movieDataSmallImageUrl) {
		this.movieDataSmallImageUrl = movieDataSmallImageUrl;
	}

	public String getMovieDataStyle() {
		return movieDataStyle;
	}

	public void setMovieDataStyle(String movieDataStyle) {
		this.movieDataStyle = movieDataStyle;
	}

	/**
	 * Returns the stored map itself, not a copy. It is null only if null was passed to the setter.
	 */
	public HashMap<String, String> getMovieDataSearchMap() {
		return movieDataSearchMap;
	}

	/**
	 * Replaces the reference rather than copying entries, so later changes to the caller's map
	 * show through here.
	 */
	public void setMovieDataSearchMap(HashMap<String, String> movieDataSearchMap) {
		this.movieDataSearchMap = movieDataSearchMap;
	}

	public String getMovieDataTm() {
		return movieDataTm;
	}

	public void setMovieDataTm(String movieDataTm) {
		this.movieDataTm = movieDataTm;
	}

	public String getMovieDataOn() {
		return movieDataOn;
	}

	public void setMovieDataOn(String movieDataOn) {
		this.movieDataOn = movieDataOn;
	}

	public String getMovieDataVm() {
		return movieDataVm;
	}

	public void setMovieDataVm(String movieDataVm) {
		this.movieDataVm = movieDataVm;
	}

	public String getMovieDataLt() {
		return movieDataLt;
	}

	public void setMovieDataLt(String movieDataLt) {
		this.movieDataLt = movieDataLt;
	}

	public String getMovieDataNt() {
		return movieDataNt;
	}

	public void setMovieDataNt(String movieDataNt) {
		this.movieDataNt = movieDataNt;
	}

	public String getMovieDataPage() {
		return movieDataPage;
	}

	public void setMovieDataPage(String movieDataPage) {
		this.movieDataPage = movieDataPage;
	}

	public boolean isMovieDataIsChoose() {
		return movieDataIsChoose;
	}

	public void setMovieDataIsChoose(boolean movieDataIsChoose) {
		this.movieDataIsChoose = movieDataIsChoose;
	}

	/**
	 * Returns 0 both before any play and for a start at the very beginning; this class does not
	 * tell the two apart.
	 */
	public int getMovieDataPlayPosition() {
		return movieDataPlayPosition;
	}

	public void setMovieDataPlayPosition(int movieDataPlayPosition) {
		this.movieDataPlayPosition = movieDataPlayPosition;
	}

	public int getMovieDataTotalTimes() {
		return movieDataTotalTimes;
	}

	public void setMovieDataTotalTimes(int movieDataTotalTimes) {
		this.movieDataTotalTimes = movieDataTotalTimes;
	}

	public String getMovieDataIndex() {
		return movieDataIndex;
	}

	public void setMovieDataIndex(String movieDataIndex) {
		this.movieDataIndex = movieDataIndex;
	}

	public String getMovieDataIsVariety() {
		return movieDataIsVariety;
	}

	public void setMovieDataIsVariety(String movieDataIsVariety) {
		this.movieDataIsVariety = movieDataIsVariety;
	}

	public String getMovieDataBkId() {
		return movieDataBkId;
	}

	public void setMovieDataBkId(String movieDataBkId) {
		this.movieDataBkId = movieDataBkId;
	}

	public String getMovieDataState() {
		return movieDataState;
	}

	public void setMovieDataState(String movieDataState) {
		this.movieDataState = movieDataState;
	}

	public String getMovieDataSize() {
		return movieDataSize;
	}

	public void setMovieDataSize(String movieDataSize) {
		this.movieDataSize = movieDataSize;
	}

	public String getMovieDataClassId() {
		return movieDataClassId;
	}

	public void setMovieDataClassId(String movieDataClassId) {
		this.movieDataClassId = movieDataClassId;
	}

	public String getMovieDataClassName() {
		return movieDataClassName;
	}

	public void setMovieDataClassName(String movieDataClassName) {
		this.movieDataClassName = movieDataClassName;
	}

	public String getMovieDataSubClassId() {
		return movieDataSubClassId;
	}

	public void setMovieDataSubClassId(String movieDataSubClassId) {
		this.movieDataSubClassId = movieDataSubClassId;
	}

	public String getMovieDataSubClassName() {
		return movieDataSubClassName;
	}

	public void setMovieDataSubClassName(String movieDataSubClassName) {
		this.movieDataSubClassName = movieDataSubClassName;
	}

	public String getMovieDataSc() {
		return movieDataSc;
	}

	public void setMovieDataSc(String movieDataSc) {
		this.movieDataSc = movieDataSc;
	}

	public String getMovieDataView() {
		return movieDataView;
	}

	public void setMovieDataView(String movieDataView) {
		this.movieDataView = movieDataView;
	}

	public String getMovieDataDp() {
		return movieDataDp;
	}

	public void setMovieDataDp(String movieDataDp) {
		this.movieDataDp = movieDataDp;
	}

	public String getMovieDataUrlKey() {
		return movieDataUrlKey;
	}

	public void setMovieDataUrlKey(String movieDataUrlKey) {
		this.movieDataUrlKey = movieDataUrlKey;
	}

	public boolean isMovieDataIsNewAd() {
		return movieDataIsNewAd;
	}

	public void setMovieDataIsNewAd(boolean movieDataIsNewAd) {
		this.movieDataIsNewAd = movieDataIsNewAd;
	}

	public boolean isMovieDataIsAd() {
		return movieDataIsAd;
	}

	public void setMovieDataIsAd(boolean movieDataIsAd) {
		this.movieDataIsAd = movieDataIsAd;
	}

	/**
	 * Reads movieDataIsUGC only; getMovieDataIsUgc() reads the other field and may return a
	 * different value.
	 */
	public String getMovieDataIsUGC() {
		return movieDataIsUGC;
	}

	public void setMovieDataIsUGC(String movieDataIsUGC) {
		this.movieDataIsUGC = movieDataIsUGC;
	}

	public String getMovieDataScNew() {
		return movieDataScNew;
	}

	public void setMovieDataScNew(String movieDataScNew) {
		this.movieDataScNew = movieDataScNew;
	}

	public String getMovieDataDesc() {
		return movieDataDesc;
	}

	public void setMovieDataDesc(String movieDataDesc) {
		this.movieDataDesc = movieDataDesc;
	}

	public String getMovieDataFollowId() {
		return movieDataFollowId;
	}

	public void setMovieDataFollowId(String movieDataFollowId) {
		this.movieDataFollowId = movieDataFollowId;
	}

	public String getMovieDataCoderate() {
		return movieDataCoderate;
	}

	public void setMovieDataCoderate(String movieDataCoderate) {
		this.movieDataCoderate = movieDataCoderate;
	}

	public String getMovieDataLanguage() {
		return movieDataLanguage;
	}

	public void setMovieDataLanguage(String movieDataLanguage) {
		this.movieDataLanguage = movieDataLanguage;
	}

	/**
	 * Reads movieDataIsUgc only, never the upper-case movieDataIsUGC field.
	 */
	public String getMovieDataIsUgc() {
		return movieDataIsUgc;
	}

	public void setMovieDataIsUgc(String movieDataIsUgc) {
		this.movieDataIsUgc = movieDataIsUgc;
	}

	public String getMovieDataUserId() {
		return movieDataUserId;
	}

	public void setMovieDataUserId(String movieDataUserId) {
		this.movieDataUserId = movieDataUserId;
	}

	public String getMovieDataVideoNum() {
		return movieDataVideoNum;
	}

	public void setMovieDataVideoNum(String movieDataVideoNum) {
		this.movieDataVideoNum = movieDataVideoNum;
	}

	public String getMovieDataSubscribedNum() {
		return movieDataSubscribedNum;
	}

	public void setMovieDataSubscribedNum(String movieDataSubscribedNum) {
		this.movieDataSubscribedNum = movieDataSubscribedNum;
	}

	public String getMovieDataPlayNum() {
		return movieDataPlayNum;
	}

	public void setMovieDataPlayNum(String movieDataPlayNum) {
		this.movieDataPlayNum = movieDataPlayNum;
	}

	public String getMovieDataAddTm() {
		return movieDataAddTm;
	}

	public void setMovieDataAddTm(String movieDataAddTm) {
		this.movieDataAddTm = movieDataAddTm;
	}

	public String getMovieDataTotalPage() {
		return movieDataTotalPage;
	}

	public void setMovieDataTotalPage(String movieDataTotalPage) {
		this.movieDataTotalPage = movieDataTotalPage;
	}

	public String getMovieDataTotalSize() {
		return movieDataTotalSize;
	}

	public void setMovieDataTotalSize(String movieDataTotalSize) {
		this.movieDataTotalSize = movieDataTotalSize;
	}

	public String getMovieDataChannelId() {
		return movieDataChannelId;
	}

	public void setMovieDataChannelId(String movieDataChannelId) {
		this.movieDataChannelId = movieDataChannelId;
	}

	public String getMovieDataChannelName() {
		return movieDataChannelName;
	}

	public void setMovieDataChannelName(String movieDataChannelName) {
		this.movieDataChannelName = movieDataChannelName;
	}

	/**
	 * Returns the live list, so removing items here removes them from this object as well.
	 */
	public List<MovieData> getUploadList() {
		return uploadList;
	}

	public void setUploadList(List<MovieData> uploadList) {
		this.uploadList = uploadList;
	}

	public List<MovieReview> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<MovieReview> commentList) {
		this.commentList = commentList;
	}

	public String getMovieDataLure() {
		return movieDataLure;
	}

	public void setMovieDataLure(String movieDataLure) {
		this.movieDataLure = movieDataLure;
	}

	public String getMovieDataTag() {
		return movieDataTag;
	}

	public void setMovieDataTag(String movieDataTag) {
		this.movieDataTag = movieDataTag;
	}

	public boolean isMovieDataIsRecommendAd() {
		return movieDataIsRecommendAd;
	}

	public void setMovieDataIsRecommendAd(boolean movieDataIsRecommendAd) {
		this.movieDataIsRecommendAd = movieDataIsRecommendAd;
	}

	/**
	 * Returns the raw String. The values 0 and 1 named in the field's Javadoc are matched as text,
	 * and nothing here rejects any other value.
	 */
	public String getMovieDataJumpType() {
		return movieDataJumpType;
	}

	public void setMovieDataJumpType(String movieDataJumpType) {
		this.movieDataJumpType = movieDataJumpType;
	}

	public String getMovieDataPostUrl() {
		return movieDataPostUrl;
	}

	public void setMovieDataPostUrl(String movieDataPostUrl) {
		this.movieDataPostUrl = movieDataPostUrl;
	}

	public String getMovieDataClickStartUrl() {
		return movieDataClickStartUrl;
	}

	public void setMovieDataClickStartUrl(String movieDataClickStartUrl) {
		this.movieDataClickStartUrl = movieDataClickStartUrl;
	}

	/**
	 * Returns the value exactly as stored. The second joining with the platform, described at the
	 * field, is done outside this class, using getMovieDataPlatfom().
	 */
	public String getMovieDataClickUr() {
		return movieDataClickUr;
	}

	public void setMovieDataClickUr(String movieDataClickUr) {
		this.movieDataClickUr = movieDataClickUr;
	}

	public String getMovieDataPlatfom() {
		return movieDataPlatfom;
	}

	public void setMovieDataPlatfom(String movieDataPlatfom) {
		this.movieDataPlatfom = movieDataPlatfom;
	}

	public String getMovieDataGid() {
		return movieDataGid;
	}

	public void setMovieDataGid(String movieDataGid) {
		this.movieDataGid = movieDataGid;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getMovieDataLangMat() {
		return movieDataLangMat;
	}

	public void setMovieDataLangMat(String movieDataLangMat) {
		this.movieDataLangMat = movieDataLangMat;
	}

	public String getDetailsWl() {
		return detailsWl;
	}

	public void setDetailsWl(String detailsWl) {
		this.detailsWl = detailsWl;
	}

	public String getDetailsBl() {
		return detailsBl;
	}

	public void setDetailsBl(String detailsBl) {
		this.detailsBl = detailsBl;
	}

	public String getMovieDataSourceType() {
		return movieDataSourceType;
	}

	public void setMovieDataSourceType(String movieDataSourceType) {
		this.movieDataSourceType = movieDataSourceType;
	}

	/**
	 * False unless setMovieIsVip(true) has been called, since the field starts false.
	 */
	public boolean isMovieIsVip() {
		return movieIsVip;
	}

	public void setMovieIsVip(boolean movieIsVip) {
		this.movieIsVip = movieIsVip;
	}
}
