/*
 * Holds one list entry as mutable fields, each set and read through its own accessor with no
 * checks or conversion. Two setters write fields that other setters also write: setChannelId
 * writes id and setChannelName writes name. The searchMap and videos collections are created with
 * each object, no method replaces them, and their getters return them directly, so callers add
 * entries to the item itself rather than to a copy.
 */
package tv.pps.tpad.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One list entry: a channel, a title, a recommendation, an ad slot, or a history/favourites row.
 * The list parsers and the database mappers fill it; what a source does not carry stays null (0/false).
 * sourceUrl, source, format, blocked, subtitle, category, description, pv, pvReg and url are read by
 * screens but carried by no list or table, so they stay unset.
 */
public class ChannelItem {
	/**
	 * Written by setId and setChannelId alike; the later call wins, and getId cannot tell which of
	 * the two supplied the value.
	 */
	private String id;
	/**
	 * Written by setName and setChannelName, under the same rule as id: the later call wins.
	 */
	private String name;
	private String img;
	private String vm;
	private String type;
	/**
	 * on, tm, lt, nt and p are stored exactly as the source gives them; nothing here interprets or
	 * validates them.
	 */
	private String on;
	private String tm;
	private String lt;
	private String nt;
	private String p;
	private String multi;
	private String sc;
	private String scNew;
	/**
	 * A boolean, so an entry whose source never sets it reads false rather than null, and a
	 * missing value looks the same as an explicit false.
	 */
	private boolean vip;
	private String orderId;
	private String classId;
	private String className;
	private String subClassId;
	private String subClassName;
	private String urlKey;
	private String view;
	private String isUgc;
	private String vid;
	/**
	 * An int, so it reads 0 when unset, and a caller cannot tell an unset ct from a real 0.
	 */
	private int ct;
	private String dp;
	private String desc;
	private String poster;
	private String postUrl;
	private String clickUrl;
	private String clickStat;
	private String adDesc;
	private String platform;
	private String jumpType;
	/**
	 * ad through editMode are independent booleans that start false; setting one does not change
	 * the others, so a caller switching modes must set each flag it relies on.
	 */
	private boolean ad;
	private boolean adShown;
	private boolean selected;
	private boolean checked;
	private boolean checkVisible;
	private boolean editMode;
	private String movieStyle;
	private String movieIndex;
	/**
	 * An int starting at 0, so an entry that never had a position set reads the same as one at
	 * position 0.
	 */
	private int playPosition;
	private String bpKey;
	private String coderate;
	private String language;
	private String followId;
	private String sourceType;
	private String fullId;
	private String releaseIssue;
	private String totalPage;
	private String domain;
	private String point;
	private String videoNum;
	private String subscribedNum;
	private String userId;
	private String playNum;
	/**
	 * Stored as given; nothing here checks its size or content.
	 */
	private String fileContent;
	private String addTime;
	private String playUrl;
	private String fileTag;
	/**
	 * Created empty with the object. getSearchMap returns this same map, so entries put through it
	 * stay on the item and are shared by every caller that holds the reference.
	 */
	private HashMap<String,String> searchMap = new HashMap<String,String>();
	/**
	 * Created empty. getVideos returns the live list, so nested entries are added by changing it,
	 * and an item with none returns an empty list rather than null.
	 */
	private List<ChannelItem> videos = new ArrayList<ChannelItem>();
	private String sourceUrl;
	private String source;
	private String format;
	private boolean blocked;
	private int subtitle;
	private String category;
	private String description;
	private String pv;
	private String pvReg;
	private String url;

	/**
	 * Returns whichever of setId or setChannelId ran last, or null if neither has run.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVm() {
		return vm;
	}

	public void setVm(String vm) {
		this.vm = vm;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOn() {
		return on;
	}

	public void setOn(String on) {
		this.on = on;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getLt() {
		return lt;
	}

	public void setLt(String lt) {
		this.lt = lt;
	}

	public String getNt() {
		return nt;
	}

	public void setNt(String nt) {
		this.nt = nt;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public void setMulti(String multi) {
		this.multi = multi;
	}

	public String getSc() {
		return sc;
	}

	public void setSc(String sc) {
		this.sc = sc;
	}

	public void setScNew(String scNew) {
		this.scNew = scNew;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSubClassId() {
		return subClassId;
	}

	public void setSubClassId(String subClassId) {
		this.subClassId = subClassId;
	}

	public String getSubClassName() {
		return subClassName;
	}

	public void setSubClassName(String subClassName) {
		this.subClassName = subClassName;
	}

	public String getUrlKey() {
		return urlKey;
	}

	public void setUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getIsUgc() {
		return isUgc;
	}

	public void setIsUgc(String isUgc) {
		this.isUgc = isUgc;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	/**
	 * Returns the stored int, which is 0 until setCt runs.
	 */
	public int getCt() {
		return ct;
	}

	public void setCt(int ct) {
		this.ct = ct;
	}

	public void setDp(String dp) {
		this.dp = dp;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getClickStat() {
		return clickStat;
	}

	public void setClickStat(String clickStat) {
		this.clickStat = clickStat;
	}

	public void setAdDesc(String adDesc) {
		this.adDesc = adDesc;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	/**
	 * Reads only the stored flag; nothing here derives it from other fields such as clickUrl or
	 * poster.
	 */
	public boolean isAd() {
		return ad;
	}

	public void setAd(boolean ad) {
		this.ad = ad;
	}

	public boolean isAdShown() {
		return adShown;
	}

	public void setAdShown(boolean adShown) {
		this.adShown = adShown;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCheckVisible() {
		return checkVisible;
	}

	public void setCheckVisible(boolean checkVisible) {
		this.checkVisible = checkVisible;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public String getMovieStyle() {
		return movieStyle;
	}

	public void setMovieStyle(String movieStyle) {
		this.movieStyle = movieStyle;
	}

	public String getMovieIndex() {
		return movieIndex;
	}

	public void setMovieIndex(String movieIndex) {
		this.movieIndex = movieIndex;
	}

	public int getPlayPosition() {
		return playPosition;
	}

	/**
	 * Takes any int; nothing here rejects negative values.
	 */
	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	public void setBpKey(String bpKey) {
		this.bpKey = bpKey;
	}

	public String getCoderate() {
		return coderate;
	}

	public void setCoderate(String coderate) {
		this.coderate = coderate;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getFollowId() {
		return followId;
	}

	public void setFollowId(String followId) {
		this.followId = followId;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getFullId() {
		return fullId;
	}

	public void setFullId(String fullId) {
		this.fullId = fullId;
	}

	public String getReleaseIssue() {
		return releaseIssue;
	}

	public void setReleaseIssue(String releaseIssue) {
		this.releaseIssue = releaseIssue;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	/** A user channel's channel_id (same value as setId()). */
	public void setChannelId(String channelId) {
		// Overwrites any value setId stored earlier, and setId overwrites this one in turn.
		this.id = channelId;
	}

	/** A user channel's channel_name (same value as setName()). */
	public void setChannelName(String channelName) {
		// Overwrites any value setName stored earlier, and setName overwrites this one in turn.
		this.name = channelName;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setVideoNum(String videoNum) {
		this.videoNum = videoNum;
	}

	public void setSubscribedNum(String subscribedNum) {
		this.subscribedNum = subscribedNum;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPlayNum(String playNum) {
		this.playNum = playNum;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * Returns the stored string as set, with no fallback to url or urlKey.
	 */
	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setFileTag(String fileTag) {
		this.fileTag = fileTag;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it show up on this item.
	 */
	public HashMap<String,String> getSearchMap() {
		return searchMap;
	}

	/**
	 * Returns the live list, never null; changes made through it show up on this item.
	 */
	public List<ChannelItem> getVideos() {
		return videos;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public String getSource() {
		return source;
	}

	public String getFormat() {
		return format;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public int getSubtitle() {
		return subtitle;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getPv() {
		return pv;
	}

	public String getPvReg() {
		return pvReg;
	}

	public String getUrl() {
		return url;
	}

}
