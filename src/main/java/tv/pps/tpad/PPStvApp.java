/*
 * Application subclass that holds process-wide shared state. onCreate resolves the publish channel
 * and key from manifest metadata and publishes itself as the static instance. It then creates the
 * EmsServer, ad manager and DLNA manager and sets log levels. For channels other than "google"
 * with warnings enabled it installs a crash handler, then starts the ads and tracking clients.
 * Other code uses getInstance() to reach lazy service getters, the shared cache and extras maps,
 * and flags for player, readiness and detail pause state; the channel and key getters cache their
 * first non-empty result and fall back to defaults, so they do not return null.
 */
package tv.pps.tpad;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.velreren.ads.AdsClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.advertise.AdManager;
import tv.pps.tpad.common.CrashHandler;
import tv.pps.tpad.localserver.EmsServer;
import tv.pps.tpad.model.CdnInfo;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.player.PlayUrlHelper;
import tv.pps.tpad.player.dlna.DlnaManager;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.IResearchTracker;

public class PPStvApp extends Application{
	
	/**
	 * Null until onCreate assigns it, so getInstance() is only usable once the Application has
	 * been created.
	 */
	private static PPStvApp instance = null;
	private String ppsKey;
	
	private int count;

	private EmsServer emsServer = null;
	private String partnerChannel;
	private String appChannel;
	private CdnInfo channelConfig;

	/**
	 * Holds only 0 or 1, because setNetworkType normalises every input. The default is 1.
	 */
	private int networkType = 1;
	private boolean playerShowing = false;
	private boolean ready = false;
	/**
	 * getCache hands out this map itself, so a put by one caller is visible to all; HashMap is not
	 * synchronized, so access from several threads needs outside locking.
	 */
	private HashMap<String, Object> cache = new HashMap<String, Object>();
	private HashMap<String, Object> extras = new HashMap<String, Object>();
	
	private AdManager adManager = null;
	private String adButtonUrl = null;
	
	private String adSwitch="0";
	
	private DlnaManager dlnaManager=null;
	
	private boolean originalDetailPaused = false;
	private boolean detailsPaused = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
		//使用旧版归并排序
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		
		// Resolved before anything else so the channel check below has a value; getAppChannel
		// never leaves it empty.
		this.appChannel = this.getAppChannel();
		this.ppsKey = this.getPpsKey();

		// Assigned before initServices so code run during service setup can already reach the app
		// through getInstance().
		PPStvApp.instance = this;
		
		PPStvApp.instance.initServices();
		
		// Log levels are set here, before isWarnEnabled is checked below.
		PpsLog.initLevel();

		// getAppChannel falls back to "pps_unknow", so only the "google" comparison decides; the
		// crash handler is also skipped when warn logging is off.
		if (this.appChannel != null && !this.appChannel.equals("google")) {
			if (PpsLog.isWarnEnabled()) {
				CrashHandler crash = CrashHandler.getInstance();
				crash.init(this);
			}
		}
		
		AdsClient.initialise(this);
		IResearchTracker.initIResearch(this);
	}

	protected void initServices(){
		this.emsServer = new EmsServer();
		PpsLog.debug("application", "++Begin to call Init()");
		this.emsServer.Init();
		// Init() runs first, and only then is the key read from the server and handed to
		// PlayUrlHelper.
		PlayUrlHelper.setUgcKey(this.emsServer.getEncryptKey()); //将加密key传递到播放地址组装算法中
		this.adManager=new AdManager();
		
		this.dlnaManager=DlnaManager.getInstance();
		PpsLog.debug("application", "--End to call Init()");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public static PPStvApp getInstance() {
		return instance;
	}
	
	public EmsServer getEmsServer(){
		// Builds and initialises the server lazily when initServices has not run; later calls
		// return the same instance.
		if (this.emsServer == null) {
			this.emsServer = new EmsServer();
			PpsLog.debug("application", "++Begin to call Init()");
			this.emsServer.Init();
			PpsLog.debug("application", "--End to call Init()");
		}

		return this.emsServer;
	}
	
	public AdManager getAdManager(){
		if(adManager==null){
			adManager=new AdManager();
		}
		return adManager;
	}
	
	public DlnaManager getDlnaManager(){
		if(dlnaManager==null){
			
		}
		return dlnaManager;
	}
	
	/**
	 * Any positive value stores 1, and zero or a negative stores 0. For example,
	 * setNetworkType(5) gives 1 and setNetworkType(-3) gives 0.
	 */
	public void setNetworkType(int networkType) {
		if (networkType > 0) {
			this.networkType = 1;
		} else {
			this.networkType = 0;
		}
	}
	
	/**
	 * Network state as the app tracks it: 1 while a connection is up, 0 without one.
	 */
	public int getNetworkType() {
		return this.networkType;
	}

	public HashMap<String, Object> getCache() {
		return this.cache;
	}

	/**
	 * Returns a new empty list on each call, so callers may change it without affecting anything
	 * else.
	 */
	public List<ChannelItem> getJobList() {
		List<ChannelItem> items = new ArrayList<ChannelItem>();
		return items;
	}

	public List<String> getHistory() {
		List<String> items = new ArrayList<String>();
		return items;
	}

	public HashMap<String, Object> getExtras() {
		return this.extras;
	}

	/**
	 * The parsed lists: the same map as getExtras().
	 */
	public HashMap<String, Object> getDataMap() {
		return this.extras;
	}

	public ChannelItem createDefaultInfo() {
		ChannelItem info = new ChannelItem();
		return info;
	}
	
	public boolean isPlayerShowing() {
		return this.playerShowing;
	}
	
	public void setPlayerShowing(boolean showing) {
		this.playerShowing = showing;
	}
	
	public boolean isReady() {
		return this.ready;
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public boolean isOriginalDetailPaused() {
		return this.originalDetailPaused;
	}
	
	public void setOriginalDetailPaused(boolean value) {
		this.originalDetailPaused = value;
	}
	
	public boolean isDetailsPaused() {
		return this.detailsPaused;
	}
	
	public void setDetailsPaused(boolean paused) {
		this.detailsPaused = paused;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public CdnInfo getChannelConfig() {
		return this.channelConfig;
	}

	public String getPartnerChannel() {
		// AppHelper.getInitPartner() is asked only while the cached value is empty. The second
		// check stores "pps_unknow" when it answers null or "".
		if(partnerChannel == null || partnerChannel.equals("")){
			PpsLog.error("ppsinfo", "第一次获取默认渠道伙伴==null");
			partnerChannel = AppHelper.getInitPartner();
		}
		if(partnerChannel == null || partnerChannel.equals("")){
			PpsLog.error("ppsinfo", "第一次获取默认渠道伙伴2==null");
			partnerChannel = "pps_unknow";
		}

		return partnerChannel;
	}

	/**
	 * 获取渠道伙伴
	 */
	public String getAppChannel() {
		// Tries three sources in order and stops at the first non-empty one: the PublishChannel
		// string in the manifest, then the same key read as a number, then "pps_unknow". The
		// result is cached in appChannel.
		if(appChannel == null || appChannel.equals("")){
			PpsLog.error("ppsinfo", "第一次获取程序渠道伙伴==null");
			appChannel = readChannelFromManifest();
		}
		if(appChannel == null || appChannel.equals("")){
			PpsLog.error("ppsinfo", "第二次获取程序渠道伙伴==null");
			// Reached only when the string lookup gave null or "". One case is PublishChannel
			// written as a number, since Bundle.getString returns null for a key holding another
			// type.
			appChannel = readChannelNumber();
		}
		
		if(appChannel == null || appChannel.equals("")){
			PpsLog.error("ppsinfo", "第三次获取程序渠道伙伴==null");
			appChannel = "pps_unknow";
		}
		
		return appChannel;
	}
	
	/*
	 * 读取manifest文件配置的渠道伙伴，假如出错，则默认返回pps_unknow
	 */
	private String readChannelFromManifest(){
        String str="pps_unknow";
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try{
                ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    // getString yields null if the key is missing or not a string, replacing the
                    // "pps_unknow" default so the caller goes on to the numeric read.
                    str = ai.metaData.getString("PublishChannel");
                }
            }catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        PpsLog.debug("ppsinfo", "PublishChannel-->"+str);
        return str;
    }

	/*
	 * 读取manifest文件配置的渠道伙伴编号：1-9前补000，10-99前补00，100-999前补0，其余返回pps_unknow
	 */
	private String readChannelNumber(){
        int iPublishNum=0;
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try{
                ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    // getInt returns 0 when the key is missing or not an int, which falls to the
                    // "pps_unknow" branch below.
                    iPublishNum = ai.metaData.getInt("PublishChannel");
                }
            }catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String str;
        // Pads to four digits: 7 becomes "0007", 42 becomes "0042" and 512 becomes "0512"; 0,
        // negatives and 1000 or more give "pps_unknow".
        if(iPublishNum>0&&iPublishNum<10){
            str="000"+iPublishNum;
        }else if(iPublishNum>=10&&iPublishNum<100){
            str="00"+iPublishNum;
        }else if(iPublishNum>=100&&iPublishNum<1000){
            str="0"+iPublishNum;
        }else{
            str="pps_unknow";
        }
        PpsLog.debug("ppsinfo", "PublishChannel-->"+str);
        return str;
    }
	
	/**
	 * 获取pps的key
	 */
	public String getPpsKey() {
		// An empty result becomes "", so the method never returns null. While the key stays empty,
		// the manifest is read again on every call.
		if (TextUtils.isEmpty(ppsKey))
			ppsKey = readPpsKeyFromManifest();
		if (TextUtils.isEmpty(ppsKey))
			ppsKey = "";
		PpsLog.debug("ppsinfo", "getPPSkey:" + ppsKey);
		return ppsKey;
	}
	
	/**
	 * 读取manifest文件配置的PPSkey
	 */
	private String readPpsKeyFromManifest() {
		String str = null;
		PackageManager pm = getPackageManager();
		if (pm != null) {
			try {
				ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					str = ai.metaData.getString("PPSkey");
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		PpsLog.debug("ppsinfo ", "readStrPPSkeyFromXml:" + str);
		return str;
	}
	
	public String getAdButtonUrl(){
		return adButtonUrl;
	}
	
	public void setAdButtonUrl(String url){
		this.adButtonUrl=url;
	}
	
	public String getAdSwitch(){
		return adSwitch;
	}
	public void setAdSwitch(String adSwitch){
		this.adSwitch=adSwitch;
	}
	
}
