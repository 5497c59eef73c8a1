/*
 * Holds the player's state in one shared object reached through getInstance: episode lists, timing
 * and buffering counters, online URL lists by quality level, ad data, DLNA devices and
 * acceleration status. Callers write and read it through plain getters and setters that store and
 * return references as given. Four reset methods restore defaults at different scopes:
 * resetInstance clears every field, resetInstanceWhenSwitchAnotherFromList keeps list and category
 * data, resetInstanceWhenSwitchAnotherSrc keeps titles, positions and URL lists, and
 * resetDlnaInstance clears only the DLNA fields. A field that a reset leaves out keeps its last
 * value, so a new field needs adding to each reset that should clear it.
 */
package tv.pps.tpad.player;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import tv.pps.tpad.advertise.AdContentInfo;
import tv.pps.tpad.advertise.AdPostInfo;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.localserver.EmsQiyiVideoInfo;
import tv.pps.tpad.player.dlna.DmrItem;

/**
 * 通过全局Instance方法,播放器要用的数据都存放在这里
 *
 */
public class PPSplayerData {

	/**
	 * setDensity caps this at 1. resetInstance sets it back to 1, while both switch resets leave
	 * it unchanged.
	 */
	private float density = 1;// 分辨率密度,最大为1
	private String partType;
	/**
	 * 本地播放的标记。如果其他地方也想知道现在播放的是否为本地播放，可以使用这个标记
	 */
	private boolean blocalscan = false;
	
	/**
	 * Kept by both switch resets; only resetInstance returns it to 0.
	 */
	private int  playmode=0;// 播放模式（列表顺序，单个，随机）
	/**
	 * The stored list reference survives resetInstanceWhenSwitchAnotherFromList, so the same
	 * episode list stays in place when moving to another entry of it.
	 */
	private ArrayList<Episode> film_url_list; //每集信息
	private Episode episode; //当前播放信息
	/**
	 * No setter or reset checks this against total_url_list_size or the size of film_url_list.
	 */
	private int currentposition=0;// 当前集数位置,用于按钮控制，实际集数要加1,从0开始
	private PPSplayerFilmListAdapter urlListAdapter;// 集数适配器
	/**
	 * Stored apart from film_url_list and never derived from it here, so callers keep the two in
	 * step themselves.
	 */
	private int total_url_list_size=1;    					 //集数合集,默认为1
	private String currentcount;//当前集数
	
	private String tvname;// 影片名称
	/**
	 * Unlike tvname, this survives resetInstanceWhenSwitchAnotherFromList; only resetInstance
	 * clears it.
	 */
	private String raw_tvname;// 影片名称
	private String episodeid;//影片id
	private String followid;
	private boolean islocalbaseline;//服务器地址是否为本地服务地址
	
	private int video_type=0; 				//影片类型，用于判定是否为预告片 or片头视频  0:正片  1：预告片  2：片头视频
	private Details details;						//详细内容相关信息
	/**
	 * Null after resetInstance but "0" after either switch reset, so a null test and a "0" test
	 * give different answers after a switch.
	 */
	private String isplayHistory;			//是否记录历史
	
	private int loadingtime = 0; 			//视频开始时先清0
	/**
	 * -1 is the value that all three main resets restore.
	 */
	private int mtaskindex = -1;
	private Uri uri = null;
	private int playedTime = 0;		//视频播放时长，单位ms
	/**
	 * Starts at the same large value as jumpKe. resetInstance and the list switch restore it,
	 * while the source switch keeps the known duration.
	 */
	private int tvtotaltime = 999999999; //视频总时长，单位ms
	
	/**
	 * Kept by resetInstanceWhenSwitchAnotherSrc, together with playedTime, so both are still
	 * readable after a source change.
	 */
	private int preplayedtime = 0; //上一次播放到的时间
	
	private int PlayerPrepareTime = 0;//记录从点击到视频播放的时延
	
	private int TotalBufferingCount = 0;				//缓冲次数
	private int TotalBufferingTime = 0;//记录总的缓冲时长(非拖动)
	private boolean isbuffering = false;			// 是否缓冲时长计算状态
	/**
	 * -1 is the value that every main reset restores, distinct from a seek to time 0.
	 */
	private int seekToTime = -1;				//拖动/跳转的时间
	/**
	 * Held in milliseconds, because setJumpKs multiplies its seconds argument by 1000. The source
	 * switch reset keeps it.
	 */
	private int jumpKs=0;							//用户自定义跳片头片尾	
	/**
	 * Held in milliseconds. setJumpKe can store at most 999999000, so a value equal to this
	 * default can only come from the initializer or a reset.
	 */
	private int jumpKe=999999999;			//用户自定义跳片头片尾	
	private int TotalSeekCount = 0;			//记录拖动次数
	private int SeekBufferingTime = 0;//记录拖动时缓冲的总时长
	
	private boolean isuserseek=false;  //判断是否是用户拖动播放片段
	private int player_errorid = 0;				//播放器错误编号
	/**
	 * Cleared by resetInstance and the source switch reset, but kept by the list switch reset.
	 */
	private int isAutoPlay=0;//0:不自动播放  1:自动播放
	private String fid;
	private String bipRequest=null;
	
	private String taskpath;
	private String path;
	
	/* Local Filepath */
	private String mLocalFilePath;
	private String mLocalFileName;
	
	private boolean m_bPostErr = false;			//是否给后台上传错误
	private boolean m_isLocaltask = false;		//该任务状态是否为本地
	
	private boolean isQuitUI = false;					//标记直接按back键退出播放界面
	private boolean bSeek = false;
	private boolean isbufferingShow = false;	//是否显示缓冲
	private boolean isDraging = false;				//是否正在拖动视频
	private boolean isfullscreen = false;		//是否是全屏模式
	/**
	 * Defaults to true rather than false, and every main reset restores true.
	 */
	private boolean ispreplaying = true;	//是否是预览播放
	/**
	 * Cleared only by resetInstance; both switch resets keep it.
	 */
	private boolean isfollow = false;     //是否是跟随视频
	private int prepos = 0;
	private int prepercent = 0;
	private int bpprepercent = 0;
	
	/** 断点续播相关 */
	private HashMap<String,Object> httpplayurl_map;	//用于接收HTTP播放地址返回值的map
	private String xmlhttpurl;			//影片的xml配置文件的url地址
	private String video_id;	//影片的视频id
	/**
	 * Each quality list has a matching int count field below that is set separately and never
	 * computed from the list.
	 */
	private ArrayList<String> baseline_httpplayurllist;	//存储根据影片的视频id获取的影片的baseline质量级别的播放地址
	private ArrayList<String> mainline_httpplayurllist;	//存储根据影片的视频id获取的影片的mainline质量级别的播放地址
	private ArrayList<String> highline_httpplayurllist;	//存储根据影片的视频id获取的影片的highline质量级别的播放地址
	private ArrayList<String> normal_httpplayurllist;	//存储根据影片的视频id获取的影片的normal质量级别的播放地址
	private String httpplayurlerror;	//用于判断影片服务返回值
	
	private ArrayList<String> domain_list;		//用于存储xmlhttp返回的影片播放的域名ip地址
  private String current_domain; 	// 当前域名

	/**
	 * Set by callers independently of baseline_httpplayurllist, and zeroed with it by
	 * resetInstance and the list switch.
	 */
	private int baselineurllistsize;	//影片的baseline地址的数量
	private int mainlineurllistsize;	//影片的mainline地址的数量
	private int highlineurllistsize;	//影片的highline地址的数量
	private int normalurllistsize;		//影片的normal地址的数量
	
	/**
	 * No increment helper exists; callers read the count, add to it and write it back through the
	 * setter.
	 */
	private int retryurllistcount = 0;	//存储url的界面申请url重试次数
	
	private String httpplayurl;					//影片的url
	private boolean isBaselineXMLAddressExist;	//判断是否为baseline影片版本
	private boolean isHttpSwitchBtnOk = false;  //是否可以进行切换在线播放
	
	/** 切换HTTP播放源对话框相关 */
	private ArrayList<HashMap<String, Object>> httpSwitchListData;		//存储影片的播放数据，用于界面url列表中
	private String currentPlayType;			//在线播放的质量等级指示
	private boolean http_paly_last_try = false;	//在线影片最后一次重试播放

	
	/** 本地P2P P2S播放相关 */
	private String bp_localsever_url;	//播放本地url时的本地媒体服务器地址
	private String directplaypath;	//播放本地文件的本地路径

	
	private String detailsImageUrl;           		 // 详情页面图片地址
	private String detailsType;          			// 详情类型
	private String detailsVote;					// 移动投票地址
	private String classid;
	private String classname;
	/**
	 * Cleared only by resetInstance, like classname and the other class fields.
	 */
	private String adclassname;	//广告需要的子类名称
	private String subclassid;
	private String subclassname;
	/**
	 * Kept as the String "0" rather than an int, and restored to "0" by resetInstance and the list
	 * switch.
	 */
	private String bitratechanged = "0";
	private String url_key;	//播放地址的key值
	
	private String gid=null;
	private boolean backkey_down = false;
	
	/**
	 * Not touched by either switch reset.
	 */
	private String playType;  // 播放类型  1:单集播放   2:多集播放   3:直播
	private String partTitle;
	
	//用户类型
	private int usertype = 0; 
	/**
	 * 记录影片片源缓冲结束标记
	 * 默认为false，缓冲结束为true
	 */
	private boolean isvideobufferedfinish = false;
	
	/* 广告内容信息 */
	private AdContentInfo ad_content_info = null;
	private AdPostInfo mAdPostInfo = null;
	/**
	 * A String flag whose default "0" is restored by resetInstance and the list switch.
	 */
	private String hasAd = "0"; //判断该点播是否有广告
	
	/* DLNA */
	private ArrayList<DmrItem> dmrlist = null; 	//设备列表
	/**
	 * Not derived from dmrlist. Every reset, including resetDlnaInstance, zeroes it together with
	 * dmrlist and dlna_error.
	 */
	private int dmrlist_sizes = 0;
	private int dlna_error = 0;
	private long startReqTimeline = 0;
	private long endReqTimeline = 0;
	/**
	 * Reset to 0 by resetInstance and the list switch, but the source switch reset leaves it, so a
	 * request state from before the switch carries over.
	 */
	private int is_xmlreqSuccess = 0; //保留对应c宏中0：请求未开始1：任务进行中 2：请求成功 3：请求失败用于跟服务器返回码判断状况
	/**
	 * Starts at 404, and resetInstance and the list switch restore 404.
	 */
	private int httpreturnvalue = 404;
	/**
	 * Kept by the source switch reset, like areaString, startAccTimeline and accErrnoType.
	 */
	private int accelsuccess = 0; //加速状态的判断0：判断中 1：加速中  2：不加速 -1：错误退出
	private String areaString = null;   //地域信息
	private long startAccTimeline = 0; //加速开始时间
	private int accErrnoType = -1;  //加速错误号记录
	/**
	 * Default 80 is restored by resetInstance and the list switch.
	 */
	private int lowest_speed = 80;   //加速判断最低速度限制
	/**
	 * An int flag, read through isHasSetCDNAccUrl, which returns it as an int. The source switch
	 * reset keeps it.
	 */
	private int hasSetCDNAccUrl = 0;         //判断是否设置内快的参数
	/**
	 * Unlike the other acceleration fields, this is cleared by all three main resets, including
	 * the source switch.
	 */
	private int cdn_type = 0;      //存放获取的 cdn 类别
	/**
	 * Cleared with cdn_type by all three main resets.
	 */
	private EmsQiyiVideoInfo info = null;  //存放获取的 爱奇艺 视频信息
	
	/**
	 * The JVM initializes this holder class once, on the first getInstance call, so the single
	 * instance is built lazily without explicit locking.
	 */
	private static class PPSplayerDataInstance {
		private static final PPSplayerData instance = new PPSplayerData();
	}
    
	/**
	 * Returns the same object on every call, so state written by one caller is what the next
	 * caller reads until a reset clears it.
	 */
	public static PPSplayerData getInstance() {
		return PPSplayerDataInstance.instance;
	}
	
	/**
	 * Clears only the DLNA device list, its count and its error code. Playback, URL and ad state
	 * stay untouched.
	 */
	public void resetDlnaInstance(){
		dmrlist = null; 	//设备列表
		dmrlist_sizes = 0;
		dlna_error = 0;
	}
	
	/**
	 * Private, so the holder's instance is the only one created.
	 */
	private PPSplayerData(){}
	
	/** 所有属性都复原至原始状态 */
	public void resetInstance() {
		// Assigns every field the same default as its declaration, for example 999999999 for
		// tvtotaltime and jumpKe, -1 for mtaskindex and seekToTime, and true for ispreplaying. A
		// changed initializer therefore needs the same change here.
		density = 1;
		partType = null;
		/**
		 * 本地播放的标记。如果其他地方也想知道现在播放的是否为本地播放，可以使用这个标记
		 */
		blocalscan = false;
		// Cleared here only; both switch resets keep it.
		playmode=0;
		film_url_list = null;
		episode = null;
		currentposition =0;
		urlListAdapter=null;
		total_url_list_size=1;
		currentcount=null;
		tvname = null;
		raw_tvname=null;
		episodeid = null;
		followid=null;
		islocalbaseline=false;
		video_type=0;
		details=null;
		isplayHistory=null;
		loadingtime = 0;
		mtaskindex = -1;
		uri = null;
		playedTime = 0;
		// Must equal the initializer so that code comparing against the default behaves the same
		// after a reset as on first use.
		tvtotaltime = 999999999;
		preplayedtime = 0;
		
		PlayerPrepareTime = 0;
		TotalBufferingCount = 0;
		TotalBufferingTime = 0;
		isbuffering = false;
		// Same -1 as the initializer.
		seekToTime = -1;
		jumpKs=0;
		jumpKe=999999999;
		TotalSeekCount = 0;
		SeekBufferingTime = 0;
		isuserseek = false;
		player_errorid = 0;
		isAutoPlay=0;
		fid=null;
		bipRequest=null;
		taskpath=null;
		path =null;
		mLocalFilePath=null;
		mLocalFileName=null;
		m_bPostErr = false;
		m_isLocaltask = false;
		isQuitUI = false;
		bSeek = false;
		isbufferingShow = false;
		isDraging = false;
		isfullscreen = false;
		ispreplaying = true;
		isfollow = false;
		prepos = 0;
		prepercent = 0;
		bpprepercent = 0;
		
		/** 断点续播相关 */
		httpplayurl_map=null;
		xmlhttpurl=null;
		video_id=null;
		baseline_httpplayurllist = null;
		mainline_httpplayurllist = null;
		highline_httpplayurllist = null;
		normal_httpplayurllist = null;
		httpplayurlerror=null;
		domain_list=null;
		current_domain=null;
		baselineurllistsize=0;
		mainlineurllistsize=0;
		highlineurllistsize=0;
		normalurllistsize=0;
		retryurllistcount = 0;
		
		httpplayurl=null;
		isBaselineXMLAddressExist=false;
		isHttpSwitchBtnOk=false;
		httpSwitchListData=null;
		currentPlayType=null;
		http_paly_last_try=false;
		bp_localsever_url=null;
		directplaypath = null;

		detailsImageUrl=null;
		detailsType=null;
		detailsVote=null;
		classid=null;
		classname=null;
		subclassid=null;
		subclassname=null;
		bitratechanged= "0";
		url_key = null;
		backkey_down = false;
		
		gid=null;
		partTitle=null;
		playType=null;
		
		usertype = 0; 
		isvideobufferedfinish = false;
		ad_content_info = null;
		mAdPostInfo = null;
		adclassname = null;
		hasAd = "0";
		
		dmrlist = null; 	//设备列表
		dmrlist_sizes = 0;
		dlna_error = 0;
		// From here on, the request and acceleration fields are zeroed, with httpreturnvalue back
		// to 404 and lowest_speed back to 80.
		is_xmlreqSuccess = 0;
		startReqTimeline = 0;
		endReqTimeline = 0;
		httpreturnvalue = 404;
		accelsuccess = 0;
		accErrnoType = -1;
		areaString = null;
		startAccTimeline = 0;
		lowest_speed = 80;
		
		hasSetCDNAccUrl = 0;
		cdn_type = 0;
		info = null;
	}
	
	/** 从播放列表中切换另一个点播视频时调用 */
	public void resetInstanceWhenSwitchAnotherFromList() {
		// Clears per-item state but keeps list-level data. playmode, film_url_list,
		// currentposition, urlListAdapter, total_url_list_size, raw_tvname, episodeid, followid,
		// islocalbaseline, video_type, details, isAutoPlay, isfollow, density, the details and
		// class fields, adclassname, playType, partTitle and usertype all keep their values.
		partType = null;
		blocalscan = false;
		episode = null;
		currentcount=null;
		tvname = null;
		// Set to "0" here, not null as in resetInstance.
		isplayHistory="0";
		loadingtime = 0;
		mtaskindex = -1;
		uri = null;
		playedTime = 0;
		tvtotaltime = 999999999;
		preplayedtime = 0;
		
		PlayerPrepareTime = 0;
		TotalBufferingCount = 0;
		TotalBufferingTime = 0;
		isbuffering = false;
		seekToTime = -1;
		// The skip points go back to their defaults, so a custom skip set for one item does not
		// carry to the next.
		jumpKs=0;
		jumpKe=999999999;
		TotalSeekCount = 0;
		SeekBufferingTime = 0;
		isuserseek = false;
		player_errorid = 0;
		fid=null;
		bipRequest=null;
		taskpath=null;
		path =null;
		mLocalFilePath=null;
		mLocalFileName=null;
		m_bPostErr = false;
		m_isLocaltask = false;
		isQuitUI = false;
		bSeek = false;
		isbufferingShow = false;
		isDraging = false;
		isfullscreen = false;
		ispreplaying = true;
		prepos = 0;
		prepercent = 0;
		bpprepercent = 0;
		
		/** 断点续播相关 */
		httpplayurl_map=null;
		// The whole URL and domain set is dropped, so the next item must fetch its own play
		// addresses.
		xmlhttpurl=null;
		video_id=null;
		baseline_httpplayurllist = null;
		mainline_httpplayurllist = null;
		highline_httpplayurllist = null;
		normal_httpplayurllist = null;
		httpplayurlerror=null;
		domain_list=null;
		current_domain=null;
		baselineurllistsize=0;
		mainlineurllistsize=0;
		highlineurllistsize=0;
		normalurllistsize=0;
		retryurllistcount = 0;
		
		httpplayurl=null;
		isBaselineXMLAddressExist=false;
		isHttpSwitchBtnOk=false;
		httpSwitchListData=null;
		currentPlayType=null;
		http_paly_last_try=false;
		bp_localsever_url=null;
		directplaypath = null;
		
		bitratechanged="0";
		url_key = null;
		backkey_down = false;
		
		gid=null;
		isvideobufferedfinish = false;
		ad_content_info = null;
		mAdPostInfo = null;
		hasAd = "0";
		
		dmrlist = null; 	//设备列表
		dmrlist_sizes = 0;
		dlna_error = 0;
		// Request and acceleration state is zeroed here, unlike in the source switch reset.
		is_xmlreqSuccess = 0;
		startReqTimeline = 0;
		endReqTimeline = 0;
		httpreturnvalue = 404;
		accelsuccess = 0;
		accErrnoType = -1;
		areaString = null;
		startAccTimeline = 0;
		lowest_speed = 80;
		
		hasSetCDNAccUrl = 0;
		cdn_type = 0;
		info = null;
	}

	/** 在播放过程中切换清晰度时调用 */
	public void resetInstanceWhenSwitchAnotherSrc() {
		// Resets only session counters and flags. episode, tvname, playedTime, tvtotaltime,
		// preplayedtime, the skip points, URL lists, domains, ad data, and request and
		// acceleration state stay, so they remain readable once the new source starts.
		blocalscan = false;
		// Same "0" as the list switch, not null.
		isplayHistory="0";
		loadingtime = 0;
		mtaskindex = -1;
		uri = null;
		
		PlayerPrepareTime = 0;
		TotalBufferingCount = 0;
		TotalBufferingTime = 0;
		isbuffering = false;
		// A pending seek value is cleared, while playedTime and preplayedtime are kept.
		seekToTime = -1;
		TotalSeekCount = 0;
		SeekBufferingTime = 0;
		isuserseek = false;
		player_errorid = 0;
		// Cleared here although the list switch keeps it.
		isAutoPlay=0;
		m_bPostErr = false;
		m_isLocaltask = false;
		isQuitUI = false;
		bSeek = false;
		isbufferingShow = false;
		isDraging = false;
		isfullscreen = false;
		ispreplaying = true;
		prepos = 0;
		prepercent = 0;
		bpprepercent = 0;

		// The only URL-related field this reset touches; the URL lists and httpplayurl stay.
		http_paly_last_try=false;

		backkey_down = false;
		
		isvideobufferedfinish = false;
		
		// The same three DLNA fields that resetDlnaInstance clears.
		dmrlist = null; 	//设备列表
		dmrlist_sizes = 0;
		dlna_error = 0;
		
		// cdn_type and info are cleared, but hasSetCDNAccUrl and accelsuccess are kept.
		cdn_type = 0;
		info = null;
	}
	
	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		// Values above 1 are capped, so 1.5 is stored as 1. A value of 0.75 is stored as is, and
		// zero or negative values pass through unchanged.
		if (density > 1)
			density = 1;
		this.density = density;
	}
	
	public String getPlayType() {
		return playType;
	}
	
	public void setPlayType(String playType) {
		this.playType = playType;
	}

	/**
	 * 返回是否为本地播放
	 * @return
	 */
	public boolean isBlocalscan() {
		return blocalscan;
	}

	/**
	 * 设置是否为本地播放
	 */
	public void setBlocalscan(boolean blocalscan) {
		this.blocalscan = blocalscan;
	}
	
	public int getPlaymode() {
		return playmode;
	}

	public void setPlaymode(int playmode) {
		this.playmode = playmode;
	}
	
	public ArrayList<Episode> getFilm_url_list() {
		// Returns the stored list reference itself, so changes made through it are seen by every
		// other reader of this instance.
		return film_url_list;
	}

	public void setFilm_url_list(ArrayList<Episode> film_url_list) {
		this.film_url_list = film_url_list;
	}
  
	public Episode getEpisode() {
		return episode;
	}

	public void setEpisode(Episode episode) {
		this.episode = episode;
	}
  
	public int getCurrentposition() {
		return currentposition;
	}
  
	public void setCurrentposition(int currentposition) {
		// Stored without any range check.
		this.currentposition = currentposition;
	}

	public PPSplayerFilmListAdapter getUrlListAdapter() {
		return urlListAdapter;
	}

	public void setUrlListAdapter(PPSplayerFilmListAdapter urlListAdapter) {
		this.urlListAdapter = urlListAdapter;
	}

	public int getTotal_url_list_size() {
		return total_url_list_size;
	}

	public void setTotal_url_list_size(int total_url_list_size) {
		this.total_url_list_size = total_url_list_size;
	}

	public String getCurrentcount() {
		return currentcount;
	}

	public void setCurrentcount(String currentcount) {
		this.currentcount = currentcount;
	}

	public String getTvname() {
		return tvname;
	}

	public void setTvname(String tvname) {
		this.tvname = tvname;
	}
	
	public String getRaw_tvname() {
		return raw_tvname;
	}

	public void setRaw_tvname(String raw_tvname) {
		this.raw_tvname = raw_tvname;
	}
	
	public String getEpisodeid() {
		return episodeid;
	}

	public void setEpisodeid(String episodeid) {
		this.episodeid = episodeid;
	}

	public String getFollowid() {
		return followid;
	}
	
	public void setFollowid(String followid) {
		this.followid = followid;
	}
	
	public boolean isIslocalbaseline() {
		return islocalbaseline;
	}

	public void setIslocalbaseline(boolean islocalbaseline) {
		this.islocalbaseline = islocalbaseline;
	}
	
	public int getVideo_type() {
		return video_type;
	}

	public void setVideo_type(int video_type) {
		this.video_type = video_type;
	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

	public String getIsplayHistory() {
		return isplayHistory;
	}

	public void setIsplayHistory(String isplayHistory) {
		this.isplayHistory = isplayHistory;
	}
	
	public int getLoadingtime() {
		return loadingtime;
	}

	public void setLoadingtime(int loadingtime) {
		this.loadingtime = loadingtime;
	}
	
	public int getMtaskindex() {
		return mtaskindex;
	}

	public void setMtaskindex(int mtaskindex) {
		this.mtaskindex = mtaskindex;
	}
	
	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	public int getPlayedTime() {
		return playedTime;
	}

	public void setPlayedTime(int playedTime) {
		// Milliseconds, per the field comment. The source switch reset keeps this value.
		this.playedTime = playedTime;
	}
	
	public int getTvtotaltime() {
		return tvtotaltime;
	}

	public void setTvtotaltime(int tvtotaltime) {
		this.tvtotaltime = tvtotaltime;
	}
	
	public int getPreplayedtime() {
		return preplayedtime;
	}

	public void setPreplayedtime(int preplayedtime) {
		this.preplayedtime = preplayedtime;
	}
	
	public int getPlayerPrepareTime() {
		return PlayerPrepareTime;
	}

	public void setPlayerPrepareTime(int playerPrepareTime) {
		// Writes the capitalized field PlayerPrepareTime; the parameter name differs only in case.
		PlayerPrepareTime = playerPrepareTime;
	}

	public int getTotalBufferingCount() {
		return TotalBufferingCount;
	}

	public void setTotalBufferingCount(int totalBufferingCount) {
		TotalBufferingCount = totalBufferingCount;
	}

	public int getTotalBufferingTime() {
		return TotalBufferingTime;
	}

	public void setTotalBufferingTime(int totalBufferingTime) {
		TotalBufferingTime = totalBufferingTime;
	}

	public boolean isIsbuffering() {
		return isbuffering;
	}

	public void setIsbuffering(boolean isbuffering) {
		this.isbuffering = isbuffering;
	}

	public int getSeekToTime() {
		return seekToTime;
	}

	public void setSeekToTime(int seekToTime) {
		this.seekToTime = seekToTime;
	}

	public int getTotalSeekCount() {
		return TotalSeekCount;
	}

	public void setTotalSeekCount(int totalSeekCount) {
		TotalSeekCount = totalSeekCount;
	}

	public int getSeekBufferingTime() {
		return SeekBufferingTime;
	}

	public void setSeekBufferingTime(int seekBufferingTime) {
		SeekBufferingTime = seekBufferingTime;
	}

	public boolean isIsuserseek() {
		return isuserseek;
	}
	
	public void setIsuserseek(boolean isuserseek) {
		this.isuserseek = isuserseek;
	}
	
	public int getPlayer_errorid() {
		return player_errorid;
	}

	public void setPlayer_errorid(int player_errorid) {
		this.player_errorid = player_errorid;
	}

	public int getIsAutoPlay() {
		return isAutoPlay;
	}

	public void setIsAutoPlay(int isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
	
	public String getBipRequest() {
		return bipRequest;
	}

	public void setBipRequest(String bipRequest) {
		this.bipRequest = bipRequest;
	}

	public String getTaskpath() {
		return taskpath;
	}

	public void setTaskpath(String taskpath) {
		this.taskpath = taskpath;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/* Local Filepath */
	public String getmLocalFilePath() {
		return mLocalFilePath;
	}
	
	public void setmLocalFilePath(String path) {
		this.mLocalFilePath = path;
	}
	
	public String getmLocalFileName() {
		return mLocalFileName;
	}
	
	public void setmLocalFileName(String fname) {
		this.mLocalFileName = fname;
	}

	public boolean isM_bPostErr() {
		return m_bPostErr;
	}

	public void setM_bPostErr(boolean mBPostErr) {
		m_bPostErr = mBPostErr;
	}

	public boolean isM_isLocaltask() {
		return m_isLocaltask;
	}

	public void setM_isLocaltask(boolean mIsLocaltask) {
		m_isLocaltask = mIsLocaltask;
	}

	public boolean isQuitUI() {
		return isQuitUI;
	}

	public void setQuitUI(boolean isQuitUI) {
		this.isQuitUI = isQuitUI;
	}
	
	public boolean isbSeek() {
		return bSeek;
	}
	public void setbSeek(boolean bSeek) {
		this.bSeek = bSeek;
	}
	
	public boolean isIsbufferingShow() {
		return isbufferingShow;
	}

	public void setIsbufferingShow(boolean isbufferingShow) {
		this.isbufferingShow = isbufferingShow;
	}

	public int getJumpKs() {
		return jumpKs;
	}
	
	public void setJumpKs(int jumpKs) {
		// Takes seconds and stores milliseconds, so 90 is stored as 90000. Any int is accepted.
		this.jumpKs = jumpKs * 1000;
	}
	
	public int getJumpKe() {
		return jumpKe;
	}
	
	public void setJumpKe(int jumpKe) {
		// Only inputs up to 999999 are stored, so 120 becomes 120000. Larger inputs such as
		// 1000000 are ignored and the previous value stays. Negative inputs pass the check.
		if (jumpKe <= 999999) {
			this.jumpKe = jumpKe * 1000;
		}
	}
	
	public boolean isDraging() {
		return isDraging;
	}
	
	public void setDraging(boolean isDraging) {
		this.isDraging = isDraging;
	}
	
	public boolean isIsfullscreen() {
		return isfullscreen;
	}
	
	public void setIsfullscreen(boolean isfullscreen) {
		this.isfullscreen = isfullscreen;
	}
	
	public boolean isIspreplaying() {
		return ispreplaying;
	}

	public void setIspreplaying(boolean ispreplaying) {
		this.ispreplaying = ispreplaying;
	}
	
	public boolean isIsfollow() {
		return isfollow;
	}

	public void setIsfollow(boolean isfollow) {
		this.isfollow = isfollow;
	}

	public int getPrepos() {
		return prepos;
	}

	public void setPrepos(int prepos) {
		this.prepos = prepos;
	}

	public int getPrepercent() {
		return prepercent;
	}

	public void setPrepercent(int prepercent) {
		this.prepercent = prepercent;
	}
	
	public int getBpprepercent() {
		return bpprepercent;
	}

	public void setBpprepercent(int bpprepercent) {
		this.bpprepercent = bpprepercent;
	}

	public HashMap<String, Object> getHttpplayurl_map() {
		// Returns the stored map itself, not a copy.
		return httpplayurl_map;
	}

	public void setHttpplayurl_map(HashMap<String, Object> httpplayurl_map) {
		this.httpplayurl_map = httpplayurl_map;
	}

	public String getXmlhttpurl() {
		return xmlhttpurl;
	}

	public void setXmlhttpurl(String xmlhttpurl) {
		this.xmlhttpurl = xmlhttpurl;
	}

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	
	public ArrayList<String> getBaseline_httpplayurllist() {
		// Returns the stored reference; baselineurllistsize is not updated by this getter or its
		// setter.
		return baseline_httpplayurllist;
	}

	public void setBaseline_httpplayurllist(
			ArrayList<String> baseline_httpplayurllist) {
		this.baseline_httpplayurllist = baseline_httpplayurllist;
	}

	public ArrayList<String> getMainline_httpplayurllist() {
		return mainline_httpplayurllist;
	}

	public void setMainline_httpplayurllist(
			ArrayList<String> mainline_httpplayurllist) {
		this.mainline_httpplayurllist = mainline_httpplayurllist;
	}

	public ArrayList<String> getHighline_httpplayurllist() {
		return highline_httpplayurllist;
	}

	public void setHighline_httpplayurllist(
			ArrayList<String> highline_httpplayurllist) {
		this.highline_httpplayurllist = highline_httpplayurllist;
	}

	public ArrayList<String> getNormal_httpplayurllist() {
		return normal_httpplayurllist;
	}

	public void setNormal_httpplayurllist(ArrayList<String> normal_httpplayurllist) {
		this.normal_httpplayurllist = normal_httpplayurllist;
	}

	public String getHttpplayurlerror() {
		return httpplayurlerror;
	}

	public void setHttpplayurlerror(String httpplayurlerror) {
		this.httpplayurlerror = httpplayurlerror;
	}

	public ArrayList<String> getDomain_list() {
		return domain_list;
	}

	public void setDomain_list(ArrayList<String> domain_list) {
		this.domain_list = domain_list;
	}

	public String getCurrent_domain() {
		return current_domain;
	}

	public void setCurrent_domain(String current_domain) {
		this.current_domain = current_domain;
	}

	public int getBaselineurllistsize() {
		// An independent count that callers set; it is not read from baseline_httpplayurllist.
		return baselineurllistsize;
	}

	public void setBaselineurllistsize(int baselineurllistsize) {
		this.baselineurllistsize = baselineurllistsize;
	}

	public int getMainlineurllistsize() {
		return mainlineurllistsize;
	}

	public void setMainlineurllistsize(int mainlineurllistsize) {
		this.mainlineurllistsize = mainlineurllistsize;
	}

	public int getHighlineurllistsize() {
		return highlineurllistsize;
	}

	public void setHighlineurllistsize(int highlineurllistsize) {
		this.highlineurllistsize = highlineurllistsize;
	}
	
	public int getNormalurllistsize() {
		return normalurllistsize;
	}

	public void setNormalurllistsize(int normalurllistsize) {
		this.normalurllistsize = normalurllistsize;
	}

	public int getRetryurllistcount() {
		return retryurllistcount;
	}

	public void setRetryurllistcount(int retryurllistcount) {
		// Callers bump the retry count by reading it and writing it back. resetInstance and the
		// list switch zero it.
		this.retryurllistcount = retryurllistcount;
	}

	public String getHttpplayurl() {
		return httpplayurl;
	}

	public void setHttpplayurl(String httpplayurl) {
		this.httpplayurl = httpplayurl;
	}

	public boolean isBaselineXMLAddressExist() {
		return isBaselineXMLAddressExist;
	}

	public void setBaselineXMLAddressExist(boolean isBaselineXMLAddressExist) {
		this.isBaselineXMLAddressExist = isBaselineXMLAddressExist;
	}

	public boolean isHttpSwitchBtnOk() {
		return isHttpSwitchBtnOk;
	}

	public void setHttpSwitchBtnOk(boolean isHttpSwitchBtnOk) {
		this.isHttpSwitchBtnOk = isHttpSwitchBtnOk;
	}

	/**
	 * Returns the stored list of maps directly, so edits through it change what every reader sees.
	 */
	public ArrayList<HashMap<String, Object>> getHttpSwitchListData() {
		return httpSwitchListData;
	}

	public void setHttpSwitchListData(
			ArrayList<HashMap<String, Object>> httpSwitchListData) {
		this.httpSwitchListData = httpSwitchListData;
	}

	public String getCurrentPlayType() {
		return currentPlayType;
	}

	public void setCurrentPlayType(String currentPlayType) {
		this.currentPlayType = currentPlayType;
	}

	public boolean isHttp_paly_last_try() {
		return http_paly_last_try;
	}

	public void setHttp_paly_last_try(boolean http_paly_last_try) {
		this.http_paly_last_try = http_paly_last_try;
	}

	public String getBp_localsever_url() {
		return bp_localsever_url;
	}

	public void setBp_localsever_url(String bp_localsever_url) {
		this.bp_localsever_url = bp_localsever_url;
	}

	public String getDirectplaypath() {
		return directplaypath;
	}

	public void setDirectplaypath(String directplaypath) {
		// Kept by the source switch reset along with bp_localsever_url.
		this.directplaypath = directplaypath;
	}
	
	public String getDetailsImageUrl() {
		return detailsImageUrl;
	}

	public void setDetailsImageUrl(String detailsImageUrl) {
		this.detailsImageUrl=detailsImageUrl;
	}

	public String getDetailsType() {
		return detailsType;
	}

	public void setDetailsType(String detailsType) {
		this.detailsType=detailsType;
	}

	public String getDetailsVote() {
		return detailsVote;
	}

	public void setDetailsVote(String detailsVote) {
		this.detailsVote = detailsVote;
	}

	public String getClassid() {
		return classid;
	}
	
	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getAdclassname() {
		return adclassname;
	}

	public void setAdclassname(String adclassname) {
		this.adclassname = adclassname;
	}


	public String getSubclassid() {
		return subclassid;
	}
	
	public void setSubclassid(String subclassid) {
		this.subclassid = subclassid;
	}
		
	public String getSubclassname() {
		return subclassname;
	}
	
	public void setSubclassname(String subclassname) {
		this.subclassname = subclassname;
	}
	
	public String getBitratechanged() {
		return bitratechanged;
	}

	public void setBitratechanged(String bitratechanged) {
		// Stored as given; only resets restore the String "0".
		this.bitratechanged = bitratechanged;
	}
	
	public String getUrl_key() {
		return url_key;
	}

	public void setUrl_key(String url_key) {
		this.url_key = url_key;
	}

	public boolean isBackkey_down() {
		return backkey_down;
	}

	public void setBackkey_down(boolean backkey_down) {
		this.backkey_down = backkey_down;
	}
	
	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}
	
	public String getPartType() {
		return partType;
	}
	
	public void setPartType(String partType) {
		this.partType = partType;
	}
	
	public String getPartTitle() {
		return partTitle;
	}
	
	public void setPartTitle(String partTitle) {
		this.partTitle = partTitle;
	}
	
	/* 用户类型 */
	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	
	public boolean isIsvideobufferedfinish() {
		return isvideobufferedfinish;
	}
	
	public void setIsvideobufferedfinish(boolean isvideobufferedfinish) {
		this.isvideobufferedfinish = isvideobufferedfinish;
	}

	/* 广告内容信息 */
	public AdContentInfo getAd_content_info() {
		return ad_content_info;
	}

	public void setAd_content_info(AdContentInfo ad_content_info) {
		this.ad_content_info = ad_content_info;
	}

	
	/* 广告内容信息 */
	public void setAd_post_info(AdPostInfo ad_post_info) {
		// Stores into mAdPostInfo, the field read back by getAd_post_info.
		this.mAdPostInfo = ad_post_info;
	}
	
	public AdPostInfo getAd_post_info() {
		return mAdPostInfo;
	}
	
	public String getHasAd() {
		return hasAd;
	}

	public void setHasAd(String hasAd) {
		// Stored as given, while resets restore the String "0".
		this.hasAd = hasAd;
	}
	
	/* DLNA */
	public ArrayList<DmrItem> getDmrlist() {
		return dmrlist;
	}

	public void setDmrlist(ArrayList<DmrItem> dmrlist) {
		// Does not update dmrlist_sizes; callers set the count separately.
		this.dmrlist = dmrlist;
	}

	public int getDmrlist_sizes() {
		// Returns the separately stored count, which can differ from the size of dmrlist.
		return dmrlist_sizes;
	}

	public void setDmrlist_sizes(int dmrlist_sizes) {
		this.dmrlist_sizes = dmrlist_sizes;
	}

	public int getDlna_error() {
		return dlna_error;
	}

	public void setDlna_error(int dlna_error) {
		this.dlna_error = dlna_error;
	}
	
	public long getStartReqTimeline() {
		return startReqTimeline;
	}

	public void setStartReqTimeline(long startReqTimeline) {
		// A long, zeroed by resetInstance and the list switch and kept by the source switch.
		this.startReqTimeline = startReqTimeline;
	}

	public long getEndReqTimeline() {
		return endReqTimeline;
	}

	public void setEndReqTimeline(long endReqTimeline) {
		this.endReqTimeline = endReqTimeline;
	}
	
	public int getIs_xmlreqSuccess() {
		// Returns the request state as its int code, per the field comment.
		return is_xmlreqSuccess;
	}

	public void setIs_xmlreqSuccess(int is_xmlreqSuccess) {
		this.is_xmlreqSuccess = is_xmlreqSuccess;
	}

	public int getHttpreturnvalue() {
		return httpreturnvalue;
	}

	public void setHttpreturnvalue(int httpreturnvalue) {
		// Stored as given; the resets that touch it put back 404.
		this.httpreturnvalue = httpreturnvalue;
	}

	public int getAccelsuccess() {
		return accelsuccess;
	}

	public void setAccelsuccess(int accelsuccess) {
		this.accelsuccess = accelsuccess;
	}

	public String getAreaString() {
		return areaString;
	}

	public void setAreaString(String areaString) {
		this.areaString = areaString;
	}
	
	public long getStartAccTimeline() {
		return startAccTimeline;
	}

	public void setStartAccTimeline(long startAccTimeline) {
		this.startAccTimeline = startAccTimeline;
	}

	public int getAccErrnoType() {
		return accErrnoType;
	}

	public void setAccErrnoType(int accErrnoType) {
		this.accErrnoType = accErrnoType;
	}
	
	public int getLowest_speed() {
		return lowest_speed;
	}

	public void setLowest_speed(int lowest_speed) {
		// Stored as given; resets restore 80.
		this.lowest_speed = lowest_speed;
	}



	public int isHasSetCDNAccUrl() {
		// Returns the int flag itself, despite the is prefix, so callers compare it with a number.
		return hasSetCDNAccUrl;
	}

	public void setHasSetCDNAccUrl(int hasSetCDNAccUrl) {
		this.hasSetCDNAccUrl = hasSetCDNAccUrl;
	}
	
	/**
	 * @return cdn 类别
	 */
	public int getCdn_type() {
		return cdn_type;
	}

	public void setCdn_type(int cdn_type) {
		// Cleared by all three main resets.
		this.cdn_type = cdn_type;
	}
 
	/**
	 * @return 获取的 爱奇艺 视频信息
	 */
	public EmsQiyiVideoInfo getInfo() {
		return info;
	}

	public void setInfo(EmsQiyiVideoInfo info) {
		// Stored as given; every main reset sets it back to null.
		this.info = info;
	}

}
