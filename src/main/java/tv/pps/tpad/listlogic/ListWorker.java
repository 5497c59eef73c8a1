/*
 * Loads list data for one screen module on background tasks and reports each outcome to the
 * caller's Handler as a Message whose what is one of the LIST_ or REFRESH_ codes. There are four
 * entry points: disk cache then network for zipped XML (loadSdFileList), network only
 * (loadInternetList), and JSON with or without a disk cache (loadJsonList, loadJsonSdList).
 * Subclasses do the actual fetching through the abstract process methods. Each task's
 * onPostExecute retries timeouts while a connection is reported, then falls back to a timeout
 * dialog or a reachability check that restarts the request recorded in mListState, mInitUrl,
 * mNewUrl and mInitMap. All tasks share the retry counter dTryTimes, the exit flag and the
 * statistics fields, so overlapping requests on one worker share that state.
 */
package tv.pps.tpad.listlogic;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.utils.DialogUtils;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.utils.ZipUtils;

/** 列表业务处理类  */
public abstract class ListWorker {
	
	/**
	 * Reachability probe used by CheckNetworkLine before it restarts a timed-out request.
	 */
	private static final String BAIDU_URL = "http://www.baidu.com";
		
	/**
	 * Result codes sent as Message.what. LIST_TIMEOUT stays inside the tasks and is turned into a
	 * retry or LIST_ERROR, and REFRESH_ERROR is never sent, so the handler only sees LIST_OK,
	 * LIST_ERROR and REFRESH_OK.
	 */
	public static final int LIST_OK      	 	= 100;			//列表获取正常数据
	public static final int LIST_ERROR      	= 101;			//列表获取异常数据
	public static final int LIST_TIMEOUT      	= 102;			//列表获取数据超时
	public static final int REFRESH_OK			= 103;			//不走缓存，刷新数据成功
	public static final int REFRESH_ERROR		= 104;			//不走缓存，刷新数据失败
	
	/**
	 * Records which loader ran last in mListState, so CheckNetworkLine can restart the same kind
	 * of request.
	 */
	private static final int LIST_SD 			= 0;			//列表模块(SD卡缓存)
	private static final int LIST_INTER      	= 1;			//列表模块(网络)	
	private static final int LIST_JSON      	= 2;			//列表模块(Json格式)
	
	/**
	 * Kind of network-only URL, set through setmInterState; it decides how ListInterWorkerTask
	 * builds retry URLs after a timeout.
	 */
	public static final int INTER_NOMAL 		= 0;			//普通链接数据
	public static final int INTER_BPSET 		= 1;			//集合页断点数据
	public static final int INTER_BPPLAY 		= 2;			//剧集页断点数据
	
	protected Context mContext;
	protected Handler mHandler;         	//主线程消息Handler
	
	/**
	 * dialogShowCount counts restarts made by the capped reachability check, and
	 * dialogShowAllCount is the cap for that count.
	 */
	private int dialogShowCount = 0;		//显示超时对话框次数
	private int dialogShowAllCount = 3;		//弹框的总次数		
	private TimeoutDialog timeoutDialog;	//超时对话框对象
	private int mListState = LIST_SD;     //当前请求的列表模块		
	private int mInterState = INTER_NOMAL;  //默认普通链接类型

	private ListSdWorkerTask listSdWorkerTask; 	//列表后台任务SD
	private ListInterWorkerTask listInterWorkerTask; //列表后台任务		
	private JsonInterWorkerTask jsonInterWorkerTask;    //列表后台任务JSON
	private JsonSdWorkerTask jsonSdWorkerTask; //列表后台任务JSON(带本地缓存)
	
	/**
	 * Checked between the blocking steps of each task and in every onPostExecute; once true, tasks
	 * stop work and post nothing.
	 */
	private boolean mExitTasksEarly = false;    //是否提前退出线程池任务
	private boolean mIsNeedDelivery = false;     //数据投递:true--投递数据到tclog  false--不投递数据
	private boolean mIsNeedTipDialog = true;    //是否需要提示超时对话框
	private boolean mIsNeedRefresh = true; //是否需要走不缓存刷新列表的模式，true--需要
	private boolean mIsParseDetailsXml; //假如是解析的详情页面的XML
	private boolean mIsUgcDetailsXml; //是否是UGC类型的详情页面的XML
	/**
	 * mNewUrl is the URL actually fetched, possibly with a replaced domain; mInitUrl is the
	 * caller's URL, used as cache key and to rebuild retry URLs.
	 */
	private String mNewUrl = null;    //使用的数据的地址，可能是默认地址，可能是域名替换后的url地址
	private String mInitUrl = null;		//初始化传进的地址
	private HashMap<String,String> mInitMap = null;   //请求参数Map
	
	/**
	 * Loaded on the SD path's first timeout; entries 0, 1 and 2 are tried by the three retries.
	 */
	private ArrayList<String> dataList; //域名+ip的数组
	protected ListCache mListCache;		//列表模块缓存管理器
	private ListParseXml mParseXml = new ListSimpleParseXml();		//Xml解析实现类
	private int mListId = -1;		//哪个模块请求的数据 	 	
		
	private MessageToService mts = MessageToService.getInstance();		//TCLOG投递	
	private long startTime = 0; 				//数据请求开始时间
	private long endTime = 0;	   				//数据请求结束时间
	private long downTime = 0;					//数据请求用时
	/**
	 * Shared by every task; reset to 0 after any final success or error and when the last retry
	 * hands over to the dialog.
	 */
	private int dTryTimes = 0; 					//下载尝试次数(手动重试+自动重试+超时重试) 	
	private String classId = null;				//父分类id
	private String className = null;			//父分类名称
	private String bActiveDown = "1";			//下载方式 0 被动 1主动
	private String bHaveCache = "1";			//是否有缓存 0 没有 1 有				
	private String domName = null;				//服务器域名(最优域名)
	private String bTryLastError = "0";			//超时没有解决
	private String httpState = null;			//投递的HTTP状态码	
	/**
	 * Application-wide map that the refresh worker fills with parsed Details for the handler's
	 * receiver.
	 */
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();			//临时的缓存
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	/**
	 * Cache lifetime in seconds for XML lists, read once in the constructor. A value of 0 makes
	 * isStoreFileTimeOut report expiry every time, so every successful SD load is followed by a
	 * refresh.
	 */
	private long storeTime = 0;					//返回正常数据后,刷新数据的间隔时间,单位:秒
	/**
	 * 1800 seconds, that is 30 minutes.
	 */
	private long jsonStoreTime = 1800;			//JSON返回正常数据后,刷新数据的间隔时间,单位:秒
		
	//构造函数
	protected ListWorker(Context context,int currentListId,Handler handler){
		mContext = context;
		mListId = currentListId;
		mHandler = handler;
					
		timeoutDialog = new TimeoutDialog();
		
		//初始化缓存模块
		ListCache.ListCacheParams cacheParams = new ListCache.ListCacheParams();    
	    // Built with default params; the tasks read through and delete from this cache by URL.
	    mListCache = ListCache.findOrCreateCache(context, cacheParams);	    	    	    
	    
		mIsNeedRefresh = true;
		// Read once per worker, so a later change in preferences only affects workers created
		// afterwards.
		storeTime = spHelper.getLongValue("LIST_STORE_TIME");
	
	}
	
	//SD模块
	public void loadSdFileList(String initUrl){

		// A null URL is answered at once with LIST_ERROR, but only when a handler exists; without
		// one the request goes ahead.
		if(initUrl == null && mHandler != null){
			Message msg = new Message();
			msg.what = LIST_ERROR;
			mHandler.sendMessage(msg);
			return;			
		}
		
		// execute throws RejectedExecutionException when the AsyncTask executor refuses the task;
		// it is only logged, and the handler then gets no message.
		try {
			mListState = LIST_SD;			//标记当前请求
			startTime = new Date().getTime();
			
			//域名，http状态
			mInitUrl = initUrl;		 //初始地址
			// A user-started load resets the statistics fields; the task sets bHaveCache to 0 once
			// it finds no disk copy.
			domName = ListHelp.getBestDomainName();
			bTryLastError = "0";		//超时没有解决
			bActiveDown = "1";			//主动下载模式
			bHaveCache = "1";			//默认值,没有缓存则后面改为 0

			//设置域名+ip地址
			mNewUrl = ListHelp.getBestTryUrl(domName, initUrl);
			
			listSdWorkerTask = new ListSdWorkerTask();
			listSdWorkerTask.execute(mNewUrl,initUrl);			
		} catch (RejectedExecutionException e) {
			Log.e("ppsinfo", "AsyncTask内部线程池异常");
			e.printStackTrace();
		}
		
	}
	
	//刷新列表,走sd列表的逻辑,只重新设置域名和ip即可
	public void loadRefreshSdList(String initUrl){
		// Starts ListSdRefreshWorker, which goes straight to the network. It leaves mListState and
		// dTryTimes untouched, and a failure posts nothing.
		try {
			domName = ListHelp.getBestDomainName();
			mNewUrl = ListHelp.getBestTryUrl(domName, initUrl);
			
			mInitUrl = initUrl;		 //初始地址
			startTime = new Date().getTime();

			new ListSdRefreshWorker().execute(mNewUrl,initUrl);	
			
		} catch (RejectedExecutionException e) {
			Log.e("ppsinfo", "刷新列表AsyncTask内部线程池异常");
			e.printStackTrace();
		}
	}
	
	//SD模块,超时后的重试
	private void loadSdFileList_timeout(String initUrl){
		try {	
			//使用当前域名生成请求地址
			mNewUrl = ListHelp.getBestTryUrl(domName, initUrl);
			mInitUrl = initUrl;		 //初始地址
			
			listSdWorkerTask = new ListSdWorkerTask();
			listSdWorkerTask.execute(mNewUrl,initUrl);
		} catch (RejectedExecutionException e) {
			Log.e("ppsinfo", "下载列表AsyncTask内部线程池异常");
			e.printStackTrace();
		}
	}


	//Internet 模块
	/** 	initUrl--string初始Url 	*/
	public void loadInternetList(String initUrl){
		if(initUrl == null && mHandler != null){
			Message msg = new Message();
			msg.what = LIST_ERROR;
			mHandler.sendMessage(msg);
			return;			
		}
				
		try {		
			mListState = LIST_INTER;			//标记当前请求
			startTime = new Date().getTime();
			
			mInitUrl = initUrl;		 //初始地址		
			
			// The first fetch uses initUrl unchanged; only timeout retries in breakpoint modes
			// replace the domain.
			mNewUrl = initUrl;	
			
			listInterWorkerTask = new ListInterWorkerTask();
			listInterWorkerTask.execute(mNewUrl,initUrl);
		} catch (RejectedExecutionException e) {
			Log.e("ppsinfo", "网络列表AsyncTask内部线程池异常");
			e.printStackTrace();
		}
	}
	
	//Internet 模块
	/**
	 * 	newUrl--使用的数据的地址，可能是默认地址，可能是域名替换后的url地址
	 *  initUrl--string初始Url 
	 */
	private void loadInternetList_timeout(String newUrl,String initUrl){
		// Called by the timeout branches and by CheckNetworkLine, which passes the last URL tried
		// as newUrl.
		try {
			mNewUrl = newUrl;
			mInitUrl = initUrl;		 //初始地址
		
			listInterWorkerTask = new ListInterWorkerTask();
			listInterWorkerTask.execute(newUrl,initUrl);
			
		} catch (RejectedExecutionException e) {
			Log.e("ppsinfo", "网络列表AsyncTask内部线程池异常");
			e.printStackTrace();
		}
	}
	
	//JSON数据模块
	public void loadJsonList(String initUrl,HashMap<String,String> params){
		if(initUrl == null && mHandler != null){
			Message msg = new Message();
			msg.what = LIST_ERROR;
			mHandler.sendMessage(msg);
			return;			
		}
				
		try {	
			// startTime is not set here, and the JSON tasks deliver no statistics.
			mListState = LIST_JSON;
			
			mInitUrl = initUrl;		 //初始地址
			mInitMap = params;   //请求参数Map
	
			jsonInterWorkerTask = new JsonInterWorkerTask();
			jsonInterWorkerTask.execute(initUrl,params);
			
		} catch (RejectedExecutionException e) {
			Log.e("ppsinfo", "JSONAsyncTask内部线程池异常");
			e.printStackTrace();
		}
	}
	
	//JSON数据模块
	private void loadJsonList_timeout(String initUrl,HashMap<String,String> params){
		try {	
			mInitUrl = initUrl;
			mInitMap = params;
	
			jsonInterWorkerTask = new JsonInterWorkerTask();
			jsonInterWorkerTask.execute(initUrl,params);			
		} catch (RejectedExecutionException e) {
			Log.e("ppsinfo", "JSONAsyncTask内部线程池异常");
			e.printStackTrace();
		}
	}

	//JSON数据模块 带有本地缓存
	//不需要设置主页面域名了
	//1.从缓存中获取
	//2.如果缓存没有,走网络
	//3.超时重试
	public void loadJsonSdList(String url){
		// Unlike the other loaders it records nothing in mListState or mInitUrl. Its task does its
		// own retries and never opens the timeout dialog.
		if(url == null && mHandler != null){
			Message msg = new Message();
			msg.what = LIST_ERROR;
			mHandler.sendMessage(msg);
			return;	
		}
		
		try {
			jsonSdWorkerTask = new JsonSdWorkerTask();
			jsonSdWorkerTask.execute(url);
		} catch (RejectedExecutionException e) {
			Log.e("ppsinfo", "网络列表AsyncTask内部线程池异常");
			e.printStackTrace();
		}
	}
	
	
	/** 网络列表加载回调函数,给通道使用**/
	protected abstract InputStream processSdList(String url,String key);
	protected abstract InputStream processInternetList(String url);
	/**
	 * Returns the JSON body as text, or null, which the task counts as a timeout.
	 */
	protected abstract String processJsonList(String url,HashMap<String, String> map);

	
	/**
	 * Plain JSON load with no disk cache: fetch text, parse with parseJsonData, then retry up to
	 * three times on timeout before the dialog.
	 */
	private class JsonInterWorkerTask extends AsyncTask<Object, Void, Integer> {
			
		private String initUrl;
		private HashMap<String,String> initMap; 
		private String content;
		
		@Override
		protected Integer doInBackground(Object... params) {
			
			// params[0] is the URL and params[1] the request map, matching both execute calls.
			initUrl = String.valueOf(params[0]);
			initMap = (HashMap<String, String>) params[1];

			if(!this.isCancelled() && !mExitTasksEarly){
				content = processJsonList(initUrl,initMap);
			}
			
			// A null body counts as timeout only while the task is live; after early exit it falls
			// through to LIST_ERROR, which onPostExecute then ignores.
			if(content == null && !mExitTasksEarly && !this.isCancelled()){
				return LIST_TIMEOUT;
			}
			
			if(content != null && !mExitTasksEarly && !this.isCancelled()){
				boolean isSuccess = mParseXml.parseJsonData(mListId, content);
				
				if(isSuccess){
					return LIST_OK;
				}
			}
			
			return LIST_ERROR;
		}
		

		@Override
		protected void onPostExecute(Integer result) {
			if (this.isCancelled() || mExitTasksEarly || mHandler == null) {
				return;
			}

			if(result == LIST_OK) {
				Log.d("listlogic","json请求数据正常");
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);

				dTryTimes = 0;//超时,异常重置计数

			} else if(result == LIST_TIMEOUT){
				Log.i("listlogic","json请求数据超时，超时次数：" + dTryTimes);
				// Retries only while a connection is reported: with dTryTimes at 0, 1 and 2 the
				// same request runs again, so three retries follow the first attempt. At 3 the
				// counter resets and CreateTimeOutDialog takes over.
				if(OtherUtils.judgeNetworkConnect()){
					//第1 2 3次超时重试
					if(dTryTimes >= 0 && dTryTimes < 3){
						loadJsonList_timeout(initUrl,initMap);
						dTryTimes++;
					}else if(dTryTimes >= 3){
						timeoutDialog.CreateTimeOutDialog();
						dTryTimes = 0; //超时重置计数
					}
				}else{
					Log.d("listlogic","json请求数据异常");
					Message msg = new Message();
					msg.what = LIST_ERROR;
					mHandler.sendMessage(msg);

					dTryTimes = 0;//超时,异常重置计数
				}
			} else if(result == LIST_ERROR) {
				Log.d("listlogic","json请求数据异常");
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);

				dTryTimes = 0;//超时,异常重置计数
			}
		}
	}
	
	/**
	 * Background refresh for the JSON cache. It always fetches from the network, using the URL as
	 * both fetch URL and key, and calls parseJsonSdData with the new-data flag true.
	 */
	private class JsonSdRefreshWorkerTask extends AsyncTask<Object, Void, Integer> {
		
		private String url;
		private String key;
		private InputStream is;
		
		@Override
		protected Integer doInBackground(Object... params) {
			url = String.valueOf(params[0]);

			//走网络获取逻辑
			if(is == null && !this.isCancelled() && !mExitTasksEarly){
				is = processSdList(url,url);
			}

			//取出缓存模块的文件名
			if(is != null && mListCache != null && !mExitTasksEarly && !this.isCancelled()){
				// The cache file name is passed to the parser as key.
				key = mListCache.getFileName(url);
			}
			
			if(is != null && !mExitTasksEarly && !this.isCancelled()){
				String content = StringUtils.readString(is);
				boolean isSuccess = mParseXml.parseJsonSdData(mListId, content,key,true);
				if(isSuccess){
					return REFRESH_OK;
				}
			}
			
			return REFRESH_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (this.isCancelled() || mExitTasksEarly || mHandler == null) {
				return;
			}
			// This task only starts after LIST_OK was sent, so a failed refresh is dropped and
			// leaves that result in place.
			if(result == REFRESH_OK) {
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);
			}
		
		}
	}
	
	/**
	 * JSON load through the disk cache. isNewData is set only when the disk misses and the network
	 * is used, and it is passed to parseJsonSdData.
	 */
	private class JsonSdWorkerTask extends AsyncTask<Object, Void, Integer> {
		
		private String url;
		private InputStream is;
		private String content;
		private String key;
		private boolean isNewData;
		
		@Override
		protected Integer doInBackground(Object... params) {
			url = String.valueOf(params[0]);

			//sd卡获取
			if(mListCache != null && !this.isCancelled() && !mExitTasksEarly){
				Log.d("listlogic","json从磁盘获取:" + url);
				is = mListCache.getInputstreamFromDiskCache(url);
			}
			
			//没有从sd卡获取数据，走网络获取逻辑
			if(is == null && !this.isCancelled() && !mExitTasksEarly){
				Log.d("listlogic","磁盘获取失败，json从网络获取:" + url);
				isNewData = true;
				is = processSdList(url,url);
			}
			
			if(is == null && !mExitTasksEarly && !this.isCancelled()){
				// 902 is recorded when neither disk nor network gave a stream. 200 is recorded as
				// soon as any stream exists, even one read from disk.
				httpState = "902";
				return LIST_TIMEOUT;
			}
			
			httpState ="200";
	
			//取出缓存模块的文件名
			if(is != null && mListCache != null && !mExitTasksEarly && !this.isCancelled()){
				key = mListCache.getFileName(url);
			}

			if(is == null && !mExitTasksEarly && !this.isCancelled()){
				if(mListCache != null){
					mListCache.deleteFileFromCache(url);
				}
				
				return LIST_ERROR;
			}
			
			if(is != null && !mExitTasksEarly && !this.isCancelled()){
				 content = StringUtils.readString(is);
			}

			// A stream that reads as null is treated as a timeout, so the same URL is requested
			// again.
			if(content == null && !mExitTasksEarly && !this.isCancelled()){
				return LIST_TIMEOUT;
			}
			
			if(content != null && !mExitTasksEarly && !this.isCancelled()){
				boolean isSuccess = mParseXml.parseJsonSdData(mListId, content,key,isNewData);
				if(isSuccess){
					return LIST_OK;
				}
			}
			
			// 901 marks a parse failure. The cache file is deleted so the next attempt goes to the
			// network instead of re-reading the same copy.
			httpState ="901";
			//解析失败,删除缓存文件
			if(mListCache != null){
				mListCache.deleteFileFromCache(url);
			}
					
			return LIST_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// endTime is taken before the cancel check, so it changes even when nothing is posted.
			endTime = new Date().getTime();
			if (this.isCancelled() || mExitTasksEarly || mHandler == null) {
				return;
			}
			if(result == LIST_OK) {
				Log.d("listlogic","json请求数据正常");
				
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);
				
				// After LIST_OK, a cache older than jsonStoreTime starts JsonSdRefreshWorkerTask,
				// so the handler may later get REFRESH_OK as well.
				if(mIsNeedRefresh){
					//缓存超时则走不缓存刷新列表的逻辑
					boolean isTimeOut = isStoreFileTimeOut(String.valueOf(url),jsonStoreTime);
					if(isTimeOut){
						new JsonSdRefreshWorkerTask().execute(url);
					}
				}
												
				dTryTimes = 0;//超时,异常重置计数
			} else if(result == LIST_TIMEOUT){
				Log.i("listlogic","json请求数据超时，超时次数："+ dTryTimes);
				// Up to three fresh tasks re-run for dTryTimes 0 to 2. After that, or without a
				// connection, LIST_ERROR is posted directly.
				if(OtherUtils.judgeNetworkConnect()){
					//第1 2 3次超时重试
					if(dTryTimes >= 0 && dTryTimes < 3){
						jsonSdWorkerTask = new JsonSdWorkerTask();
						jsonSdWorkerTask.execute(url);
						dTryTimes++;
					}else if(dTryTimes >= 3){
						
						Log.d("listlogic","json请求数据异常");
						Message msg = new Message();
						msg.what = LIST_ERROR;
						mHandler.sendMessage(msg);
						
						dTryTimes = 0; //超时重置计数
					}
				}else{
					Log.d("listlogic","json请求数据异常");
					Message msg = new Message();
					msg.what = LIST_ERROR;
					mHandler.sendMessage(msg);
					
					dTryTimes = 0;//网络异常,重置计数
				}
			} else if(result == LIST_ERROR) {
				Log.d("listlogic","json请求数据异常");
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);

				dTryTimes = 0;//超时,异常重置计数
			}
		}
	}
	
	/**
	 * Main SD path: disk cache keyed by initUrl, then network via processSdList(newUrl, initUrl),
	 * then unzip and XML parse. The bHaveCache and httpState values it sets feed the statistics
	 * sent in onPostExecute.
	 */
	private class ListSdWorkerTask extends AsyncTask<Object, Void, Integer> {
			
		private String newUrl; //可能是bestIp替换的数据，可能是默认的数据
		private String initUrl;//初始值
		private String flag;
		private InputStream is ;
		
		@Override
		protected Integer doInBackground(Object... params) {
			newUrl = String.valueOf(params[0]);
			initUrl = String.valueOf(params[1]);
			
			//sd卡获取
			if(mListCache != null && !this.isCancelled() && !mExitTasksEarly){
				Log.d("listlogic",  "列表内容开始从磁盘获取:" + initUrl);
				bHaveCache = "1";
				is = mListCache.getInputstreamFromDiskCache(initUrl);
			}
			
			//没有从sd卡获取数据，走网络获取逻辑
			if(is == null && !this.isCancelled() && !mExitTasksEarly){
				Log.d("listlogic",  "磁盘获取失败，列表内容开始从网络获取:" + newUrl);
				bHaveCache = "0";				
				is = processSdList(newUrl,initUrl);
			}
			
			if(is == null && !mExitTasksEarly && !this.isCancelled()){
				httpState = "902";
				return LIST_TIMEOUT;
			}
			
			httpState = "200";

			//取出缓存模块的文件名
			if(is != null && mListCache != null && !mExitTasksEarly && !this.isCancelled()){
				// flag is the cache file name, handed to parseXmlData.
				flag = mListCache.getFileName(initUrl);
			}
						
			// Cached and downloaded data both go through unZipInputStream. A null result is
			// recorded as 900 and the cache entry is dropped.
			if(is != null && !mExitTasksEarly && !this.isCancelled()){
				is = ZipUtils.unZipInputStream(is);
			}
			
			if(is == null && !mExitTasksEarly && !this.isCancelled()){
				httpState = "900";
				if(mListCache != null){
					mListCache.deleteFileFromCache(initUrl);
				}
				return LIST_ERROR;
			}
			
			if(is != null && !mExitTasksEarly && !this.isCancelled()){
				boolean isSuccess = mParseXml.parseXmlData(mListId, is,flag);
				if(isSuccess){
					return LIST_OK;
				}
			}
			
			httpState = "901";
			//解析失败,删除缓存文件
			if(mListCache != null){
				mListCache.deleteFileFromCache(initUrl);
			}
					
			return LIST_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			endTime = new Date().getTime();
			
			if (this.isCancelled() || mExitTasksEarly || mHandler == null) {
				return;
			}
			
			if(result == LIST_OK) {
				Log.d("listlogic", "列表请求数据正常");
				
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);

				// The domain that worked, either the first best domain or one picked by a retry,
				// is saved as the new best domain.
				if(domName != null) {
					ListHelp.updateBestDomainName(domName);
					Log.d("listlogic", "列表请求数据正常，最好域名:" + domName);
				}

				//数据投递到tclog
				downTime = endTime - startTime;
				if(mIsNeedDelivery){
					mts.sendListDownloadDeliverToService(classId, className, String.valueOf(downTime /1000), String.valueOf(downTime), bActiveDown, bHaveCache, String.valueOf(dTryTimes), 
							bTryLastError, domName, null, null, true, httpState, String.valueOf(startTime/1000));	
				}
				
				// The cached list is shown first. When the cache is older than storeTime seconds,
				// loadRefreshSdList fetches fresh data in the background.
				if(mIsNeedRefresh){
					//缓存超时则走不缓存刷新列表的逻辑
					boolean isTimeOut = isStoreFileTimeOut(String.valueOf(initUrl),storeTime);
					if(isTimeOut){
						Log.d("listlogic", "列表开始请求刷新数据");
						loadRefreshSdList(initUrl);
					}
				}
												
				dTryTimes = 0;//超时,异常重置计数
			} else if(result == LIST_TIMEOUT){
				Log.d("listlogic", "列表请求数据超时,超时次数:"+ dTryTimes);		
				// Domain rotation: on the first timeout dTryTimes is 0, so the domain list is
				// loaded and entry 0 is tried; the next two timeouts try entries 1 and 2. At 3 the
				// best domain is restored, bTryLastError becomes 1 and the dialog takes over, so
				// the list needs at least three entries.
				if(OtherUtils.judgeNetworkConnect()){		
					//最多四次(0,1,2,3),分别是首次请求(0)和其余最多3次请求(1,2,3)
					if(dTryTimes == 0){
						//域名轮询逻辑，首次超时重试，获取域名列表
						dataList = ListHelp.getCurrentDomain();
						domName = dataList.get(dTryTimes);
						loadSdFileList_timeout(initUrl);
						dTryTimes++;					
					}else if(dTryTimes > 0 && dTryTimes < 3){
						domName = dataList.get(dTryTimes);
						loadSdFileList_timeout(initUrl);
						dTryTimes++;
					}else if(dTryTimes >= 3){
						
						bTryLastError = "1";
						domName = ListHelp.getBestDomainName();
						
						//显示请重试的对话框
						timeoutDialog.CreateTimeOutDialog();
						dTryTimes = 0; //超时重置计数
					}
				}else{
					Log.d("listlogic", "列表请求数据异常");
					Message msg = new Message();
					msg.what = LIST_ERROR;
					mHandler.sendMessage(msg);
					// Without a connection the attempt ends at once and the failure is delivered
					// with the retry count reached so far.
					downTime = endTime - startTime;
					if(mIsNeedDelivery){
						mts.sendListDownloadDeliverToService(classId, className, String.valueOf(downTime /1000), String.valueOf(downTime), bActiveDown, bHaveCache, String.valueOf(dTryTimes), 
								bTryLastError, domName, null, null, false, httpState, String.valueOf(startTime/1000));	
					}				
					dTryTimes = 0;//网络异常,重置计数
				}
			} else if(result == LIST_ERROR) {
				Log.d("listlogic", "列表请求数据异常");
				
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);
				
				downTime = endTime - startTime;
				if(mIsNeedDelivery){
					mts.sendListDownloadDeliverToService(classId, className, String.valueOf(downTime /1000), String.valueOf(downTime), bActiveDown, bHaveCache, String.valueOf(dTryTimes), 
							bTryLastError, domName, null, null, false, httpState, String.valueOf(startTime/1000));
				}
								
				dTryTimes = 0;//超时,异常重置计数
			}
		}
	}

	/**
	 * Cache-bypassing refresh started by loadRefreshSdList. The params are the fetch URL and the
	 * initial URL used as cache key. It parses either a details page, keeping the Details object
	 * for onPostExecute, or a plain list, and posts only REFRESH_OK.
	 */
	private class ListSdRefreshWorker extends AsyncTask<Object, Void, Integer> {
	
		private String url;
		private String key;
		private String flag;
		private Details details; 		//详情页面对象
		private InputStream is ;
		
		@Override
		protected Integer doInBackground(Object... params) {
				
			url = String.valueOf(params[0]);
			key = String.valueOf(params[1]);
			
			//走网络获取逻辑
			if(is == null && !this.isCancelled() && !mExitTasksEarly){
				is = processSdList(url,key);
			}
			
			//取出缓存模块的文件名
			if(is != null && mListCache != null && !mExitTasksEarly && !this.isCancelled()){
				flag = mListCache.getFileName(key);
			}
						
			if(is != null && !mExitTasksEarly && !this.isCancelled()){
				is = ZipUtils.unZipInputStream(is);
			}
			
			if(is != null && !mExitTasksEarly && !this.isCancelled()){
				// Details pages count as refreshed only when a non-null Details object comes back.
				if(mIsParseDetailsXml){
					details = mParseXml.parseDetailsXmlData(mListId,is,flag);
					if(details != null){
						return REFRESH_OK;
					}
				}else{
					boolean isSuccess = mParseXml.parseXmlData(mListId, is, flag);
					if(isSuccess){
						return REFRESH_OK;
					}
				}
			}
			
			return REFRESH_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only started after a LIST_OK, so a failed refresh stays silent.
			if (this.isCancelled() || mExitTasksEarly || mHandler == null) {
				return;
			}
			
			if(result == REFRESH_OK) {
				//视频详情页面和非视频页面，都需要走该分支
				if(mIsParseDetailsXml){
					Log.d("ppsinfo", "注意：详情页面刷新列表");
					// Details are stored in the shared temp map before the message is sent, so the
					// handler can read the map.
					if(mIsUgcDetailsXml){
						//UGC详情页面的MAP键值
						map.put("leftDetailsKey", details);
					}
					
					// This check is the opposite of the one above, so each refresh writes exactly
					// one of the two keys.
					if(!mIsUgcDetailsXml){
						//非UGC详情页面的MAP键值
						map.put("rightDetailsKey", details);	
					}
				}else{
					Log.d("ppsinfo", "注意：非详情页面刷新列表");
				}
				
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);				
			}
		}
	}
	
	//超时对话框
	private class TimeoutDialog{
		
		private Dialog dialog;

		/**
		 * Cancels any dialog still showing. With tips on it builds a confirm and cancel alert:
		 * confirm starts an uncapped reachability check, and cancel posts LIST_ERROR. With tips
		 * off it starts a capped check at once.
		 */
		public void CreateTimeOutDialog(){
			
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
			}
			
			if(mIsNeedTipDialog){
				Log.i("listlogic", "需要提示超时对话框");
				dialog = DialogUtils.createAlertDialog(mContext,R.string.network_dialog_alert_title,R.string.network_dialog_alert_timeout, R.string.confirm,R.string.cancel,
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.cancel();
								
								//检测网络后重试
								new Thread(new CheckNetworkLine(false)).start();
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.cancel();
								
								Message msg = new Message();
								msg.what = LIST_ERROR;
								mHandler.sendMessage(msg);
							}
						});
				// Back presses and outside taps cannot dismiss it, so one of the two buttons must
				// be chosen.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
			}else{
				//创建检测网络线程
				Log.d("listlogic", "不需要提示超时对话框");
				new Thread(new CheckNetworkLine(true)).start();
			}

		}
	}
	
	//后台检测网络
	//boolean isLimitCount = true,需要判断总体次数
	//boolean isLimitCount = false,不需要判断总体次数，根据网络直接返回
	private class CheckNetworkLine implements Runnable{

		/**
		 * True when started without a dialog; restarts are then capped by dialogShowAllCount.
		 */
		private boolean isLimitCount = false;
		
		public CheckNetworkLine(boolean isLimitCount){
			this.isLimitCount = isLimitCount;
		}
		
		@Override
		public void run() {
			// Runs on its own thread, keeping the reachability probe off the caller. When the
			// probe succeeds it restarts the request kind in mListState with the stored URLs or
			// map; otherwise it posts LIST_ERROR.
			if(isLimitCount){

				Log.i("listlogic", "需要限制提示次数");
				
				if(HttpUtil.isReachable(BAIDU_URL)){//网络检查正常
					
					Log.i("listlogic", "网络检查正常");
					
					// With the default cap of 3, restarts happen at counts 0, 1 and 2, and the
					// next check posts LIST_ERROR. The count is then set to 1, not 0, so later
					// rounds allow two restarts before the error.
					if(dialogShowCount < dialogShowAllCount){					
						if(mListState == LIST_SD){
							loadSdFileList_timeout(mInitUrl);
						}else if(mListState == LIST_INTER){
							loadInternetList_timeout(mNewUrl, mInitUrl);
						}else if(mListState == LIST_JSON){
							loadJsonList_timeout(mInitUrl, mInitMap);
						}	
						
						//次数加1
						dialogShowCount++;
					}else{
						//超过最大检测次数，结束列表刷新并重置次数
						dialogShowCount = 1;
						
						Message msg = new Message();
						msg.what = LIST_ERROR;
						mHandler.sendMessage(msg);
					}
				}else{
					
					//网络检查异常，结束网络检测
					Log.i("listlogic", "网络检查异常");
					
					//网络检查异常，结束列表刷新并重置次数
					dialogShowCount = 1;
					
					Message msg = new Message();
					msg.what = LIST_ERROR;
					mHandler.sendMessage(msg);
				}			
			}else{
				
				Log.i("listlogic", "不需要限制提示次数");
				
				if(HttpUtil.isReachable(BAIDU_URL)){
					if(mListState == LIST_SD){
						loadSdFileList_timeout(mInitUrl);			  
					}else if(mListState == LIST_INTER){
						loadInternetList_timeout(mNewUrl, mInitUrl);
					}else if(mListState == LIST_JSON){
						loadJsonList_timeout(mInitUrl, mInitMap);
					}	
				}else{
					//网络异常，结束列表刷新
					Message msg = new Message();
					msg.what = LIST_ERROR;
					mHandler.sendMessage(msg);
				}			  
			}	
		}
		
	}	
	
	
	/**
	 * Network-only load: fetch, unzip, then parse with a null cache file name. The disk cache is
	 * never read here.
	 */
	private class ListInterWorkerTask extends AsyncTask<Object, Void, Integer> {
			
		private String newUrl;//可能是bestIp替换的数据，可能是默认的数据
		private String initUrl;//初始值
		private InputStream is = null;
		
		@Override
		protected Integer doInBackground(Object... params) {

			newUrl = String.valueOf(params[0]);
			initUrl = String.valueOf(params[1]);
			
			if(!this.isCancelled() && !mExitTasksEarly){
				Log.d("listlogic", "列表内容开始从网络获取:" + newUrl);
				is = processInternetList(newUrl);
			}
				
			if(is == null && !this.isCancelled() && !mExitTasksEarly){
				httpState = "902";
				return LIST_TIMEOUT;
			}
			
			httpState = "200";
			
			if(is != null && !mExitTasksEarly && !this.isCancelled()){
				is = ZipUtils.unZipInputStream(is);
			}
						
			if(is == null && !mExitTasksEarly && !this.isCancelled()){
				httpState = "900";
				return LIST_ERROR;
			}
			
			if(is != null && !mExitTasksEarly && !this.isCancelled()){
				boolean isSuccess = mParseXml.parseXmlData(mListId, is,null);
				if(isSuccess){
					return LIST_OK;
				}
			}
			
			httpState = "901";
					
			return LIST_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			endTime = new Date().getTime();
			if (this.isCancelled() || mExitTasksEarly || mHandler == null) {
				return;
			}
			if(result == LIST_OK) {
				Log.d("listlogic", "列表请求数据正常");
				
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);

				downTime = endTime - startTime;
				if(mIsNeedDelivery){
					mts.sendListDownloadDeliverToService(classId, className, String.valueOf(downTime /1000), String.valueOf(downTime), bActiveDown, bHaveCache, String.valueOf(dTryTimes), 
							bTryLastError, domName, null, null, true, httpState, String.valueOf(startTime/1000));	
				}
				dTryTimes = 0;//超时,异常重置计数
				
			} else if(result == LIST_TIMEOUT){
				Log.d("listlogic", "列表请求数据超时,超时次数:"+ dTryTimes);		
				if(OtherUtils.judgeNetworkConnect()){	
					// mInterState picks the retry URL. Normal mode re-fetches the same newUrl. The
					// breakpoint modes take entry dTryTimes (0 to 2) of BPSET_ARRAY or
					// BPPLAY_ARRAY as domain and rebuild the URL from initUrl.
					if(mInterState == INTER_NOMAL){//普通模式重试三次
						if(dTryTimes >= 0 && dTryTimes < 3){
							loadInternetList_timeout(newUrl,initUrl);
							dTryTimes++;
						}else if(dTryTimes >= 3){
							
							//显示请重试的对话框
							timeoutDialog.CreateTimeOutDialog();
							dTryTimes = 0; //超时重置计数
						}
					}else if(mInterState == INTER_BPSET){//断点URL
						if(dTryTimes >= 0 && dTryTimes < 3){
							domName = ListHelp.BPSET_ARRAY[dTryTimes];
								
							String bpSetUrl = ListHelp.getBpSetTryUrl(domName, initUrl);
							loadInternetList_timeout(bpSetUrl,initUrl);
							dTryTimes++;
						}else if(dTryTimes >= 3){
							//显示请重试的对话框
							timeoutDialog.CreateTimeOutDialog();
							dTryTimes = 0; //超时重置计数
						}
					}else if(mInterState == INTER_BPPLAY){//断点URL
						if(dTryTimes >= 0 && dTryTimes < 3){
							domName = ListHelp.BPPLAY_ARRAY[dTryTimes];
								
							String bpPlayUrl = ListHelp.getBpPlayTryUrl(domName, initUrl);
							loadInternetList_timeout(bpPlayUrl,initUrl);
							dTryTimes++;
						}else if(dTryTimes >= 3){
							
							//显示请重试的对话框
							timeoutDialog.CreateTimeOutDialog();
							dTryTimes = 0; //超时重置计数
						}
					}

				}else{
					Log.d("listlogic", "列表请求数据异常");

					Message msg = new Message();
					msg.what = LIST_ERROR;
					mHandler.sendMessage(msg);
					
					downTime = endTime - startTime;
					if(mIsNeedDelivery){
						mts.sendListDownloadDeliverToService(classId, className, String.valueOf(downTime /1000), String.valueOf(downTime), bActiveDown, bHaveCache, String.valueOf(dTryTimes), 
								bTryLastError, domName, null, null, false, httpState, String.valueOf(startTime/1000));	
					}
					
					dTryTimes = 0;//网络异常,重置计数
				}
			} else if(result == LIST_ERROR) {

				Log.d("listlogic", "列表请求数据异常");
				
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);
				
				downTime = endTime - startTime;
				if(mIsNeedDelivery){
					mts.sendListDownloadDeliverToService(classId, className, String.valueOf(downTime /1000), String.valueOf(downTime), bActiveDown, bHaveCache, String.valueOf(dTryTimes), 
							bTryLastError, domName, null, null, false, httpState, String.valueOf(startTime/1000));	
				}
				dTryTimes = 0;//异常,重置计数
			}
		}
	}	

	//设置弹框的总次数
	public void setDialogShowAllCount(int dialogShowAllCount) {
		this.dialogShowAllCount = dialogShowAllCount;
	}
	
	//投递用的分类id，name
	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	//设置是什么类型的断点请求(集合,剧集页面)
	public void setmInterState(int mInterState) {
		// Expects INTER_NOMAL, INTER_BPSET or INTER_BPPLAY. Any other value makes a timeout end
		// with neither a retry nor a message.
		this.mInterState = mInterState;
	}
	
	//http 状态
	public String getHttpState() {
		// Holds whatever the most recently running task recorded.
		return httpState;
	}
	
	//开始时间
	public long getStartTime() {
		return startTime;
	}

	//下载时间
	public long getDownTime() {
		return downTime;
	}

	//尝试次数
	public int getdTryTimes() {
		return dTryTimes;
	}

	/**
	 * Only the SD and network-only tasks send statistics; the JSON tasks never do.
	 */
	public void setmIsNeedDelivery(boolean mIsNeedDelivery) {
		this.mIsNeedDelivery = mIsNeedDelivery;
	}

	/**
	 * With a null cache the SD and JSON-SD tasks skip the disk, always fetch from the network and
	 * pass a null file name.
	 */
	public void setmListCache(ListCache mListCache) {
		this.mListCache = mListCache;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	/**
	 * When false, the last timeout skips the alert and starts a capped reachability check instead.
	 */
	public void setmIsNeedTipDialog(boolean mIsNeedTipDialog) {
		this.mIsNeedTipDialog = mIsNeedTipDialog;
	}
	public void setmListId(int mListId) {
		this.mListId = mListId;
	}

	/**
	 * Nothing in this class resets the flag, so after it is set true every task stays silent until
	 * it is set false again.
	 */
	public void setExitTasksEarly(boolean mExitTasksEarly) {
		this.mExitTasksEarly = mExitTasksEarly;
	}

	public boolean ismIsNeedRefresh() {
		return mIsNeedRefresh;
	}

	/**
	 * Decides whether a stale cache starts a refresh after successful SD and JSON-SD loads.
	 */
	public void setmIsNeedRefresh(boolean mIsNeedRefresh) {
		this.mIsNeedRefresh = mIsNeedRefresh;
	}	
	public boolean ismIsParseDetailsXml() {
		return mIsParseDetailsXml;
	}
	/**
	 * Read only by ListSdRefreshWorker; the first SD load always parses a plain list.
	 */
	public void setmIsParseDetailsXml(boolean mIsParseDetailsXml) {
		this.mIsParseDetailsXml = mIsParseDetailsXml;
	}
	public boolean ismIsUgcDetailsXml() {
		return mIsUgcDetailsXml;
	}

	/**
	 * Only consulted when details parsing is on, to choose the map key.
	 */
	public void setmIsUgcDetailsXml(boolean mIsUgcDetailsXml) {
		this.mIsUgcDetailsXml = mIsUgcDetailsXml;
	}

	/**
	 * Only the latest task of each kind is kept for cancelling. The refresh tasks are not kept and
	 * can only be stopped with setExitTasksEarly.
	 */
	public void cancelSdWorkerTask(){
		if(listSdWorkerTask != null)
			listSdWorkerTask.cancel(true);
	}

	public void cancelInternetWorkerTask(){
		if(listInterWorkerTask != null)
			listInterWorkerTask.cancel(true);
	}	
	
	//封装AsyncTask方法
	public void cancelJsonInterWorkerTask(){
		if(jsonInterWorkerTask != null)
			jsonInterWorkerTask.cancel(true);
	}
	
	//封装AsyncTask方法
	public void cancelJsonSdInterWorkerTask(){
		if(jsonSdWorkerTask != null)
			jsonSdWorkerTask.cancel(true);
	}
	
	/**
	 * 判断sd卡文件是否超时
	 * @param url 文件对应的地址
	 * @param storeTime 缓存有效时间,单位:秒
	 * @return true,超时   false:未超时
	 */
	private boolean isStoreFileTimeOut(String url,long storeTime){
		// The creation time is read in seconds from preferences under the MD5 of the URL. The
		// cache is fresh only when storeTime and that time are both non-zero and the age is at
		// most storeTime. For example, created at 1000 with storeTime 1800 is fresh at now 2700
		// (age 1700) and expired at 2801. A stored 0 always counts as expired.
		boolean isTimeOut = true;
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance();
		long nowTime = new Date().getTime()/1000;
		long creatTime = sharedPreferencesHelper.getLongValue(StringUtils.md5(url));
		if(storeTime != 0 && creatTime !=0 && nowTime - creatTime <= storeTime){
			isTimeOut = false;
			Log.d("listlogic", "列表缓存时间没有超时,没有超时！！！");
		}else{
			Log.d("listlogic", "列表缓存时间已经超时，超时了！！！");
		}
		return isTimeOut;
	}
}
