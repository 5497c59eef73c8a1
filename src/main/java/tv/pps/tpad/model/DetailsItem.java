/*
 * Holds a title's details as mutable fields, several of which are written and read under more than
 * one name. One field backs each of these groups: id (setId, setTvsId, getTvid, getDetailsId), img
 * (setImg, setImageUrl), inton (setInton, setIntro), multi (setMulti, setDetailType,
 * getDetailType), sortType (setSortType, setSortOrder), visible (setVisible, setAllowed) and the
 * two subclass spellings. So the last write under any name is what every reader sees. Episodes,
 * parts and related titles are kept in lists created with the object and returned directly.
 */
package tv.pps.tpad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A title's details: what the detail parsers read, its parts (sources), episodes and related
 * titles; the screens also build one to hand a single episode to the player.
 * Fields a source does not carry stay null (or false).
 */
public class DetailsItem {
	/**
	 * Read back by getId, getTvid and getDetailsId. A value written by setTvsId replaces one from
	 * setId, so a caller cannot hold two different ids on one item.
	 */
	private String id;
	private String name;
	private String type;
	private String subType;
	private String classId;
	private String className;
	private String subClassId;
	private String subClassName;
	private String adClassName;
	private String img;
	private String bkid;
	private String block;
	private String wlock;
	private String dirt;
	private String actor;
	private String inton;
	private String vote;
	/**
	 * A string here, unlike the boolean of the same name on ChannelItem; its text is stored as
	 * given.
	 */
	private String vip;
	private String popt;
	private String region;
	private String multi;
	private String sortType;
	/**
	 * pageSize and currentPage are stored as the strings given; nothing here parses them or checks
	 * one against the other.
	 */
	private String pageSize;
	private String currentPage;
	/**
	 * hasSource, playable and visible start false, so an item built without setting them reports
	 * false for each.
	 */
	private boolean hasSource;
	private boolean playable;
	private boolean visible;
	private String description;
	private String videoType;
	private String source;
	private String episodeCount;
	/**
	 * Holds the ChannelItem reference it is given, not a copy, so later changes to that history
	 * entry show through here.
	 */
	private ChannelItem history;
	/**
	 * Each list is created empty with the object and no method replaces it. The getters return
	 * these live lists, so callers fill them by adding to them and never get null back.
	 */
	private List<Episode> episodes = new ArrayList<Episode>();
	private List<PartInfo> partList = new ArrayList<PartInfo>();
	private List<ChannelItem> subList = new ArrayList<ChannelItem>();
	private String lastError;
	private String ptyId;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubType(String subType) {
		this.subType = subType;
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

	public void setAdClassName(String adClassName) {
		this.adClassName = adClassName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/** Same value as setImg(). */
	public void setImageUrl(String imageUrl) {
		this.img = imageUrl;
	}

	public String getBkid() {
		return bkid;
	}

	public void setBkid(String bkid) {
		this.bkid = bkid;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public void setWlock(String wlock) {
		this.wlock = wlock;
	}

	public String getDirt() {
		return dirt;
	}

	public void setDirt(String dirt) {
		this.dirt = dirt;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	/** The "inton" element (same value as setInton()). */
	public void setIntro(String intro) {
		this.inton = intro;
	}

	public String getInton() {
		return inton;
	}

	public void setInton(String inton) {
		this.inton = inton;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setPopt(String popt) {
		this.popt = popt;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getMulti() {
		return multi;
	}

	public void setMulti(String multi) {
		this.multi = multi;
	}

	/** The "id" element (same value as setId()). */
	public void setTvsId(String tvsId) {
		this.id = tvsId;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setHasSource(boolean hasSource) {
		this.hasSource = hasSource;
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
	}

	/** Same value as setVisible() (the name the refresh parser uses). */
	public void setAllowed(boolean allowed) {
		this.visible = allowed;
	}

	/**
	 * Returns whichever of setVisible or setAllowed ran last.
	 */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The detail type is the parser's multi value. */
	public String getDetailType() {
		return multi;
	}

	/**
	 * Overwrites any value setMulti stored, and setMulti overwrites this one in turn; getMulti
	 * returns this value too.
	 */
	public void setDetailType(String detailType) {
		this.multi = detailType;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setEpisodeCount(String episodeCount) {
		this.episodeCount = episodeCount;
	}

	public void setHistory(ChannelItem history) {
		this.history = history;
	}

	/**
	 * Returns the live list; an item with no episodes returns an empty list, not null.
	 */
	public List<Episode> getEpisodes() {
		return episodes;
	}

	public List<PartInfo> getPartList() {
		return partList;
	}

	public List<ChannelItem> getSubList() {
		return subList;
	}

	public String getLastError() {
		return lastError;
	}

	public String getPtyId() {
		return ptyId;
	}

	/** Same value as getId(). */
	public String getTvid() {
		return id;
	}

	/** Same value as getId(). */
	public String getDetailsId() {
		return id;
	}

	/** Same value as getName(). */
	public String getDetailsName() {
		return name;
	}

	/** Same value as getSubClassId(). */
	public String getSubclassId() {
		return subClassId;
	}

	/**
	 * Writes the same field as setSubClassId, so each spelling replaces the value the other one
	 * set.
	 */
	public void setSubclassId(String subClassId) {
		this.subClassId = subClassId;
	}

	/** Same value as getSubClassName(). */
	public String getSubclassName() {
		return subClassName;
	}

	/**
	 * Writes the same field as setSubClassName, so each spelling replaces the value the other one
	 * set.
	 */
	public void setSubclassName(String subClassName) {
		this.subClassName = subClassName;
	}

	/** Same value as setSortType(): "0" orders episodes by number, anything else by name. */
	public void setSortOrder(String sortOrder) {
		this.sortType = sortOrder;
	}

}
