/*
 * Holds the data for one episode as a mutable bean. Each private field has a plain getter and
 * setter that read or assign it with no checks, conversion or derived state. Most values,
 * including sizes, counts, times and some yes/no flags such as verification and UGC, are kept as
 * strings exactly as given. The comment list and download object are created per instance and
 * handed out as those same instances, so callers that change them change this episode. No setter
 * updates another field, so combined values must be set separately.
 */
package tv.pps.tpad.bean;

import java.util.ArrayList;
import java.util.List;

import tv.pps.tpad.download.DownloadObject;

public class Episode
{
	/** 是否显示购购标志 **/
	private boolean episodeIsShowGouGou = false;
	private String episodeDl;
	/** 文件大小 单位为字节 **/
	private String episodeDpSise;
	/** 集下标 **/
	private String episodeIndex;
	/** 集速率 **/
	private String episodeCoderate;
	/** 语言类型 */
	private String episodeLanguage;
	/** 集语言与速率的组合值 **/
	private String episodeLanguageCoderate;
	/** 集地址 **/
	private String episodeAddress;
	/** 用来记录该集播放历史进度 **/
	private int episodePlayPosition = 0;
	/**
	 * Defaults to 999999999, the same value as episodeKe, instead of 0. A zero check therefore
	 * cannot detect an unset total; readers see this large value until setEpisodeTotalTimes is
	 * called.
	 */
	private int episodeTotalTimes = 999999999;
	private String episodeDp;
	/** 文件大小 **/
	private String episodeFSize = "0";
	/** url地址 **/
	private String episodeUrlKey;
	/** 集Id **/
	private String episodeId;
	/** 图片地址 **/
	private String episodeImageUrl;
	/** 名称 **/
	private String episodeName;
	/** 集描述 **/
	private String episodeView;
	/** 是否是点播新广告源 **/
	private boolean episodeIsNewAd = false;
	/** 是否为广告 **/
	private boolean episodeIsAd = false;
	/** 评论列表 **/
	private List<MovieReview> commentList = new ArrayList<MovieReview>();
	/**
	 * 短视频相关
	 */
	/** 短视频类型 */
	private String episodeClassid;
	/** 短视频类型名称 */
	private String episodeClassName;
	/** 频道Id */
	private String episodeChannelId;
	/** 频道名称 */
	private String episodeChannelName;
	/** 短视频播放次数 */
	private String episodePlayNum;
	/** 短视频描述信息 */
	private String episodeInfo;
	/** 短视频标签 */
	private String episodeTag;
	/** 添加时间 */
	private String episodeAddTime;
	/** 总页数 */
	private String episodeTotalPage;
	/** 是否认证 */
	private String episodeIsVerify;
	/** 认证名称 */
	private String episodeVerifyName;
	/** 视频时间 */
	private String episodeTm;
	/** 网页地址 */
	private String episodeWebAddress;
	/** ks */
	private int episodeKs = 0;
	/** ke */
	private int episodeKe = 999999999;
	/** episode里面的gid */
	private String episodeGid;
	/** episode里面的type */
	private String episodeType;
	/**
	 * 判断对应的集是否是ugc
	 */
	private String episodeIsUgc;

	// 当前集是否支持补集下载
	private boolean episodeIsSupplyDownload = false;

	/**
	 * Each Episode starts with its own empty DownloadObject, so getDownloadData returns null only
	 * if setDownloadData was passed null.
	 */
	private DownloadObject downloadData = new DownloadObject();

	public boolean isEpisodeIsShowGouGou()
	{
		return episodeIsShowGouGou;
	}

	public void setEpisodeIsShowGouGou(boolean episodeIsShowGouGou)
	{
		this.episodeIsShowGouGou = episodeIsShowGouGou;
	}

	public boolean isEpisodeIsSupplyDownload()
	{
		return episodeIsSupplyDownload;
	}

	public void setEpisodeIsSupplyDownload(boolean episodeIsSupplyDownload)
	{
		this.episodeIsSupplyDownload = episodeIsSupplyDownload;
	}

	/**
	 * Returns the held instance itself, so changes made through the result are seen by everything
	 * else that holds this episode.
	 */
	public DownloadObject getDownloadData()
	{
		return downloadData;
	}

	/**
	 * Stores the caller's object by reference, so the caller's later changes show through this
	 * episode; passing null makes getDownloadData return null.
	 */
	public void setDownloadData(DownloadObject downloadData)
	{
		this.downloadData = downloadData;
	}

	public String getEpisodeLanguageCoderate()
	{
		return episodeLanguageCoderate;
	}

	/**
	 * The combined language and coderate value is stored on its own. setEpisodeLanguage and
	 * setEpisodeCoderate do not update it, so callers must keep the three values in step
	 * themselves.
	 */
	public void setEpisodeLanguageCoderate(String episodeLanguageCoderate)
	{
		this.episodeLanguageCoderate = episodeLanguageCoderate;
	}

	public String getEpisodeDl()
	{
		return episodeDl;
	}

	public void setEpisodeDl(String episodeDl)
	{
		this.episodeDl = episodeDl;
	}

	/**
	 * The size is held as a String, so any arithmetic needs the caller to parse it first; before
	 * any set it is null.
	 */
	public String getEpisodeDpSise()
	{
		return episodeDpSise;
	}

	public void setEpisodeDpSise(String episodeDpSise)
	{
		this.episodeDpSise = episodeDpSise;
	}

	public String getEpisodeIndex()
	{
		return episodeIndex;
	}

	public void setEpisodeIndex(String episodeIndex)
	{
		this.episodeIndex = episodeIndex;
	}

	public String getEpisodeCoderate()
	{
		return episodeCoderate;
	}

	public void setEpisodeCoderate(String episodeCoderate)
	{
		this.episodeCoderate = episodeCoderate;
	}

	public String getEpisodeLanguage()
	{
		return episodeLanguage;
	}

	public void setEpisodeLanguage(String episodeLanguage)
	{
		this.episodeLanguage = episodeLanguage;
	}

	public String getEpisodeAddress()
	{
		return episodeAddress;
	}

	public void setEpisodeAddress(String episodeAddress)
	{
		this.episodeAddress = episodeAddress;
	}

	/**
	 * Starts at 0 for a new episode, which reads the same as a position explicitly recorded as 0.
	 */
	public int getEpisodePlayPosition()
	{
		return episodePlayPosition;
	}

	public void setEpisodePlayPosition(int episodePlayPosition)
	{
		this.episodePlayPosition = episodePlayPosition;
	}

	public int getEpisodeTotalTimes()
	{
		return episodeTotalTimes;
	}

	public void setEpisodeTotalTimes(int episodeTotalTimes)
	{
		this.episodeTotalTimes = episodeTotalTimes;
	}

	public String getEpisodeDp()
	{
		return episodeDp;
	}

	public void setEpisodeDp(String episodeDp)
	{
		this.episodeDp = episodeDp;
	}

	/**
	 * Unlike most String fields here, this returns "0" rather than null before any setter call,
	 * because the field is initialized to that value.
	 */
	public String getEpisodeFSize()
	{
		return episodeFSize;
	}

	public void setEpisodeFSize(String episodeFSize)
	{
		this.episodeFSize = episodeFSize;
	}

	public String getEpisodeUrlKey()
	{
		return episodeUrlKey;
	}

	public void setEpisodeUrlKey(String episodeUrlKey)
	{
		this.episodeUrlKey = episodeUrlKey;
	}

	public String getEpisodeId()
	{
		return episodeId;
	}

	public void setEpisodeId(String episodeId)
	{
		this.episodeId = episodeId;
	}

	public String getEpisodeImageUrl()
	{
		return episodeImageUrl;
	}

	public void setEpisodeImageUrl(String episodeImageUrl)
	{
		this.episodeImageUrl = episodeImageUrl;
	}

	public String getEpisodeName()
	{
		return episodeName;
	}

	public void setEpisodeName(String episodeName)
	{
		this.episodeName = episodeName;
	}

	public String getEpisodeView()
	{
		return episodeView;
	}

	public void setEpisodeView(String episodeView)
	{
		this.episodeView = episodeView;
	}

	public boolean isEpisodeIsNewAd()
	{
		return episodeIsNewAd;
	}

	public void setEpisodeIsNewAd(boolean episodeIsNewAd)
	{
		this.episodeIsNewAd = episodeIsNewAd;
	}

	public boolean isEpisodeIsAd()
	{
		return episodeIsAd;
	}

	public void setEpisodeIsAd(boolean episodeIsAd)
	{
		this.episodeIsAd = episodeIsAd;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing reviews through it changes this
	 * episode's comments.
	 */
	public List<MovieReview> getCommentList()
	{
		return commentList;
	}

	/**
	 * Replaces the list reference and accepts null, after which getCommentList returns null
	 * instead of an empty list.
	 */
	public void setCommentList(List<MovieReview> commentList)
	{
		this.commentList = commentList;
	}

	public String getEpisodeClassid()
	{
		return episodeClassid;
	}

	public void setEpisodeClassid(String episodeClassid)
	{
		this.episodeClassid = episodeClassid;
	}

	public String getEpisodeClassName()
	{
		return episodeClassName;
	}

	public void setEpisodeClassName(String episodeClassName)
	{
		this.episodeClassName = episodeClassName;
	}

	public String getEpisodeChannelId()
	{
		return episodeChannelId;
	}

	public void setEpisodeChannelId(String episodeChannelId)
	{
		this.episodeChannelId = episodeChannelId;
	}

	public String getEpisodeChannelName()
	{
		return episodeChannelName;
	}

	public void setEpisodeChannelName(String episodeChannelName)
	{
		this.episodeChannelName = episodeChannelName;
	}

	public String getEpisodePlayNum()
	{
		return episodePlayNum;
	}

	public void setEpisodePlayNum(String episodePlayNum)
	{
		this.episodePlayNum = episodePlayNum;
	}

	public String getEpisodeInfo()
	{
		return episodeInfo;
	}

	public void setEpisodeInfo(String episodeInfo)
	{
		this.episodeInfo = episodeInfo;
	}

	public String getEpisodeTag()
	{
		return episodeTag;
	}

	public void setEpisodeTag(String episodeTag)
	{
		this.episodeTag = episodeTag;
	}

	public String getEpisodeAddTime()
	{
		return episodeAddTime;
	}

	public void setEpisodeAddTime(String episodeAddTime)
	{
		this.episodeAddTime = episodeAddTime;
	}

	public String getEpisodeTotalPage()
	{
		return episodeTotalPage;
	}

	public void setEpisodeTotalPage(String episodeTotalPage)
	{
		this.episodeTotalPage = episodeTotalPage;
	}

	/**
	 * Verification state is a String rather than a boolean, so callers compare its text; it is
	 * null until set.
	 */
	public String getEpisodeIsVerify()
	{
		return episodeIsVerify;
	}

	public void setEpisodeIsVerify(String episodeIsVerify)
	{
		this.episodeIsVerify = episodeIsVerify;
	}

	public String getEpisodeVerifyName()
	{
		return episodeVerifyName;
	}

	public void setEpisodeVerifyName(String episodeVerifyName)
	{
		this.episodeVerifyName = episodeVerifyName;
	}

	public String getEpisodeTm()
	{
		return episodeTm;
	}

	public void setEpisodeTm(String episodeTm)
	{
		this.episodeTm = episodeTm;
	}

	public String getEpisodeWebAddress()
	{
		return episodeWebAddress;
	}

	public void setEpisodeWebAddress(String episodeWebAddress)
	{
		this.episodeWebAddress = episodeWebAddress;
	}

	/**
	 * Starts at 0 while episodeKe starts at 999999999. Both are plain ints, and no setter checks
	 * that this one stays below episodeKe.
	 */
	public int getEpisodeKs()
	{
		return episodeKs;
	}

	public void setEpisodeKs(int episodeKs)
	{
		this.episodeKs = episodeKs;
	}

	public int getEpisodeKe()
	{
		return episodeKe;
	}

	public void setEpisodeKe(int episodeKe)
	{
		this.episodeKe = episodeKe;
	}

	public String getEpisodeGid()
	{
		return episodeGid;
	}

	public void setEpisodeGid(String episodeGid)
	{
		this.episodeGid = episodeGid;
	}

	public String getEpisodeType()
	{
		return episodeType;
	}

	public void setEpisodeType(String episodeType)
	{
		this.episodeType = episodeType;
	}

	/**
	 * Held as a String like episodeIsVerify rather than as a boolean, and null until set.
	 */
	public String getEpisodeIsUgc()
	{
		return episodeIsUgc;
	}

	public void setEpisodeIsUgc(String episodeIsUgc)
	{
		this.episodeIsUgc = episodeIsUgc;
	}

	public boolean isEpisodeIsZhen()
	{
		return episodeIsZhen;
	}

	public void setEpisodeIsZhen(boolean episodeIsZhen)
	{
		this.episodeIsZhen = episodeIsZhen;
	}

	/**
	 * Declared after its accessors, which Java allows; it defaults to false like the other boolean
	 * flags.
	 */
	private boolean episodeIsZhen = false;

	public int getEpisodeNotDownloadType()
	{
		return episodeNotDownloadType;
	}

	public void setEpisodeNotDownloadType(int episodeNotDownloadType)
	{
		this.episodeNotDownloadType = episodeNotDownloadType;
	}

	/**
	 * Has no initializer, so it holds 0 until setEpisodeNotDownloadType is called.
	 */
	private int episodeNotDownloadType;

}
