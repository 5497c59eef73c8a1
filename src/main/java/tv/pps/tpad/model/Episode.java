package tv.pps.tpad.model;

import tv.pps.tpad.download.DownloadItem;

/**
 * One episode (or one clip of an original channel) of a title. The detail parsers and the
 * original-channel parsers fill it; the player, the download list and the history read it.
 * Fields a source does not carry stay null (or 0/false).
 */
public class Episode {
	private String id;
	private String name;
	private String url;
	private String webUrl;
	private String format;
	private String fotm;
	private String videoId;
	private String vid;
	private String tag;
	private String lang;
	private String extFs;
	private boolean selected;
	private boolean selectable;
	private int duration;
	private int playPosition;
	private String key;
	private String size;
	private String fsize;
	private String urlKey;
	private String img;
	private String sourceUrl;
	private String followId;
	private String tm;
	private String gid;
	private String tvId;
	private int subtitle;
	private String view;
	private String isVerify;
	private String dl;
	private String isUgc;
	private int skipStart;
	private int skipEnd;
	private String displayName;
	private String episodeIndex;
	private String bitrate;
	private String localBitrate;
	private String resolution;
	private String playAddress;
	private String castName;
	private String categoryId;
	private String category;
	private String direction;
	private String episodeInfo;
	private int episodeNumber;
	private String episodeTitle;
	private String pageUrl;
	private String playState;
	private String quality;
	private String source;
	private String sourceName;
	private String sourceType;
	private String type;
	private String updateTime;
	private String uploadUrl;
	private boolean ad;
	private boolean adShown;
	private boolean checked;
	private boolean downloaded;
	private boolean enabled;
	private String addTime;
	private String channelId;
	private String channelName;
	private String classId;
	private String className;
	private String fileContent;
	private String fileTag;
	private String verifyName;
	private String pv;
	private String pvReg;
	private String totalPage;
	private String uploadId;
	private String videoTime;
	private DownloadItem downloadItem;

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

	/** The episode's label (same value as getName()). */
	public String getTitle() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	/** The "dl" attribute (same value as setDl()). */
	public void setDownloadUrl(String downloadUrl) {
		this.dl = downloadUrl;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setFotm(String fotm) {
		this.fotm = fotm;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	/** Same value as getName(). */
	public String getTvName() {
		return name;
	}

	public String getTvId() {
		return tvId;
	}

	/** Same value as getUrl(). */
	public String getPlayUrl() {
		return url;
	}

	/** Same value as setUrl(). */
	public void setPlayUrl(String playUrl) {
		this.url = playUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/** The "fotm" attribute (same value as setFotm()). */
	public void setSubType(String subType) {
		this.fotm = subType;
	}

	public void setExtFs(String extFs) {
		this.extFs = extFs;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** Where the episode plays from (same value as getUrl()). */
	public String getTaskPath() {
		return url;
	}

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	/** Same value as getPlayPosition(). */
	public int getPosition() {
		return playPosition;
	}

	public String getKey() {
		return key;
	}

	public String getSize() {
		return size;
	}

	public String getFsize() {
		return fsize;
	}

	public void setFsize(String fsize) {
		this.fsize = fsize;
	}

	/** Same value as setFsize(). */
	public void setFileSize(String fileSize) {
		this.fsize = fileSize;
	}

	public String getUrlKey() {
		return urlKey;
	}

	public void setUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	/** The upload's audit status, is_verify (same value as setIsVerify()). */
	public String getAuditStatus() {
		return isVerify;
	}

	/** Same value as setImg(). */
	public String getImageUrl() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	/** Same value as setImg(). */
	public String getCoverUrl() {
		return img;
	}

	/** Same value as setImg(). */
	public void setCoverUrl(String coverUrl) {
		this.img = coverUrl;
	}

	public String getFollowId() {
		return followId;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	/** The "tm" attribute (same value as setTm()). */
	public String getTime() {
		return tm;
	}

	/** Same value as setTm(). */
	public void setTime(String time) {
		this.tm = time;
	}

	/** Same value as setDuration(). */
	public void setCt(int ct) {
		this.duration = ct;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getDl() {
		return dl;
	}

	public void setDl(String dl) {
		this.dl = dl;
	}

	public void setIsUgc(String isUgc) {
		this.isUgc = isUgc;
	}

	public void setView(String view) {
		this.view = view;
	}

	/** Same value as setSkipStart(). */
	public void setKs(int ks) {
		this.skipStart = ks;
	}

	/** Same value as setSkipEnd(). */
	public void setKe(int ke) {
		this.skipEnd = ke;
	}

	public void setSkipStart(int skipStart) {
		this.skipStart = skipStart;
	}

	public void setSkipEnd(int skipEnd) {
		this.skipEnd = skipEnd;
	}

	/** Same value as setName(). */
	public void setIssueName(String issueName) {
		this.name = issueName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** Where the skip at the end starts (same value as setSkipEnd()). */
	public int getSkipEnd() {
		return skipEnd;
	}

	/** Where the skip at the start ends (same value as setSkipStart()). */
	public int getSkipStart() {
		return skipStart;
	}

	/** Same value as setId(). */
	public void setEpisodeId(String episodeId) {
		this.id = episodeId;
	}

	public String getEpisodeIndex() {
		return episodeIndex;
	}

	public void setEpisodeIndex(String episodeIndex) {
		this.episodeIndex = episodeIndex;
	}

	/** Same value as getName(). */
	public String getEpisodeName() {
		return name;
	}

	/** Same value as setName(). */
	public void setEpisodeName(String episodeName) {
		this.name = episodeName;
	}

	/** Same value as getId(). */
	public String getMovieId() {
		return id;
	}

	/** Same value as setImg(). */
	public String getPosterUrl() {
		return img;
	}

	/** Same value as setImg(). */
	public void setPosterUrl(String posterUrl) {
		this.img = posterUrl;
	}

	public String getBitrate() {
		return bitrate;
	}

	public String getLocalBitrate() {
		return localBitrate;
	}

	public String getResolution() {
		return resolution;
	}

	public String getPlayAddress() {
		return playAddress;
	}

	public String getCastName() {
		return castName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDirection() {
		return direction;
	}

	public String getEpisodeInfo() {
		return episodeInfo;
	}

	public int getEpisodeNumber() {
		return episodeNumber;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	/** The episode's label (same value as getName()). */
	public String getFallbackTitle() {
		return name;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	/** The "view" attribute (same value as setView()). */
	public String getPlayCount() {
		return view;
	}

	public String getPlayState() {
		return playState;
	}

	public String getQuality() {
		return quality;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSubtitle(int subtitle) {
		this.subtitle = subtitle;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getType() {
		return type;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public boolean isAd() {
		return ad;
	}

	public boolean isAdShown() {
		return adShown;
	}

	public void setAdShown(boolean adShown) {
		this.adShown = adShown;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public void setFileTag(String fileTag) {
		this.fileTag = fileTag;
	}

	/** Same value as setName(). */
	public void setFileTitle(String fileTitle) {
		this.name = fileTitle;
	}

	public void setIsVerify(String isVerify) {
		this.isVerify = isVerify;
	}

	public void setVerifyName(String verifyName) {
		this.verifyName = verifyName;
	}

	/** Same value as setView(). */
	public void setPlayNum(String playNum) {
		this.view = playNum;
	}

	public void setPv(String pv) {
		this.pv = pv;
	}

	public void setPvReg(String pvReg) {
		this.pvReg = pvReg;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	/** Same value as setName(). */
	public void setVideoName(String videoName) {
		this.name = videoName;
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}

	/**
	 * Copies the fields a download task shows and plays from into task, which becomes this
	 * episode's download task (the one toDownloadItem hands out).
	 */
	public void fillDownloadItem(DownloadItem task) {
		downloadItem = task;
		task.title = name;
		task.displayName = displayName;
		task.sourceName = sourceName;
		task.sourceUrl = sourceUrl;
		task.pageUrl = pageUrl;
		task.imageUrl = img;
		task.quality = quality;
		task.categoryId = categoryId;
		task.playUrl = url;
		task.duration = duration;
	}

	public DownloadItem toDownloadItem() {
		if (downloadItem != null) {
			return downloadItem;
		}
		DownloadItem task = new DownloadItem();
		fillDownloadItem(task);
		return task;
	}

	/** Whether the episode plays straight from an http address. */
	public boolean isHttpSource() {
		return url != null && url.startsWith("http");
	}

	/** Same value as getId(). */
	public String getTvid() {
		return id;
	}

}
