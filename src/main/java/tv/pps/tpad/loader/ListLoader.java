/*
 * Loads a list for a UI component in one of three ways (cache first by key, straight from a URL,
 * or as JSON text) and reports the outcome to a Handler as a Message whose what is 100 on success,
 * 101 on failure and 103 after a successful background refresh. Each public entry point records
 * the request kind in requestType, stores the key, URL and params in shared fields and starts an
 * AsyncTask. The task's background half opens, decodes and parses through the ResultParser, and
 * its UI-thread half sends the message, reports timing statistics and decides on retries. A 102
 * result (no stream) triggers up to three automatic retries counted in retryTimes, after which
 * TimeoutDialog either asks the user or starts a RetryTask that reruns the last request from the
 * stored fields. Subclasses supply the network access through openStream, openStreamFor and
 * requestJsonText.
 */
package tv.pps.tpad.loader;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.util.ResponseStreamDecoder;
import tv.pps.tpad.util.StringUtils;

/**
 * 列表数据加载类
 *
 */
public abstract class ListLoader {
    /**
     * Receives every result message. The completion handlers check it for null before sending
     * anything.
     */
    protected Handler handler;
    protected Context context;
    
    /**
     * Most recent task of each kind. Only networkTask is reachable from outside, through
     * cancelNetworkTask.
     */
    private CacheOrNetworkTask loadTask;
    private NetworkTask networkTask;
    private JsonTask jsonTask;
    /**
     * Host list fetched on the first timeout of a cache-or-network load and then indexed by
     * retryTimes, so it must hold at least three entries.
     */
    private ArrayList<String> domainList;
    protected ListCache diskCache;
    /**
     * Counter for RetryTask's limited mode only, compared against maxRetries. After a failed round
     * it is set to 1, not 0.
     */
    private int retryCount = 0;
    private int maxRetries = 3;
    /**
     * 0 means loadList (cache or network), 1 means loadNetworkList, 2 means loadJson. RetryTask
     * reads it to decide which request to repeat.
     */
    private int requestType = 0;
    /**
     * Read only by NetworkTask when a request returns no stream.
     */
    private int fallbackMode = 0;
    /**
     * Checked before each background step and before any result is delivered, so setting it true
     * silences tasks already running.
     */
    private boolean stopped = false;
    private boolean statsEnabled = false;
    private boolean showTimeoutDialog = true;
    /**
     * When true, a successful cache-or-network load starts RefreshTask if isCacheExpired reports
     * the key as stale.
     */
    private boolean refreshAfterLoad = true;
    /**
     * Last URL and key requested. RetryTask repeats them, so each new request replaces what a
     * later retry will fetch.
     */
    private String listUrl = null;
    private String listKey = null;
    
    private HashMap<String, String> params = null;
    /**
     * Its boolean result from parseStream or parseString, or non-null result from parseResult, is
     * what turns a request into success.
     */
    private ResultParser parser = new ResultParserFactory();
    
    //列表类型
    private int listType = -1;
    private boolean detailRefresh;
    private boolean rightPane;
    private StatReporter statsReporter = StatReporter.getInstance();
    /**
     * Start and end times are wall-clock milliseconds. duration is their difference and is set
     * only when a result is delivered.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long duration = 0;
    /**
     * Automatic retry counter shared by all three task kinds. It is reset to 0 on success, on a
     * final failure, and after the timeout dialog path runs.
     */
    private int retryTimes = 0;
    
    private String statsPage = null;
    private String statsAction = null;
    private String sourceType = "1";
    /**
     * Reported in statistics. It is "1" while the disk cache is tried and "0" once the load falls
     * through to the network.
     */
    private String cacheHit = "1";
    private String domain = null;
    /**
     * Set to "1" only when the cache-or-network retries run out.
     */
    private String errorFlag = "0";
    /**
     * Last outcome code written by a cache or network task, readable through getStatusCode2.
     * JsonTask never sets it.
     */
    private String statusCode = null;
    
    /**
     * Application-wide extras map. RefreshTask puts refreshed detail items here for other screens
     * to read.
     */
    private HashMap<String, Object> cacheMap = PPStvApp.getInstance().getExtras();
    private SettingsPrefs configStore = SettingsPrefs.getInstance();
    /**
     * Expiry threshold in seconds handed to isCacheExpired. It is read once in the constructor, so
     * later preference changes do not reach this loader.
     */
    private long listStoreTime = 0;
    private long cacheExpireSeconds = 1800; //30分钟

    private TimeoutDialog timeoutHandler;
    
    /**
     * The disk cache comes from ListCache.getInstance, so loaders may share it. The stored-time
     * preference is read here once.
     */
    protected ListLoader(Context context, int listType, Handler handler) {
        this.context = context;
        this.listType = listType;
        this.handler = handler;
        
        timeoutHandler = new TimeoutDialog();       
        diskCache = ListCache.getInstance(context, new ListCache.Options());
        
        //此值等于true时，在取得列表后还要发起刷新列表的请求
        refreshAfterLoad = true;
        listStoreTime = configStore.getLong("LIST_STORE_TIME");
    }
    
    /**
     * 从缓存文件解析列表
     * @param cacheKey
     */
    public void loadList(String cacheKey) {
        // A null key with a handler present fails at once with 101 and starts no task.
        if(cacheKey == null && handler != null){
            Message message = new Message();
            message.what = 101;
            handler.sendMessage(message);
        }else{
            try {
                // Resets the statistics fields for a fresh request. It takes the current best
                // domain from CacheUtils.domainName and builds the URL with hashPrimary from that
                // domain and the key.
                this.requestType = 0;
                this.startTime = new Date().getTime();
                this.listKey = cacheKey;
                
                this.domain = CacheUtils.domainName();
                this.errorFlag = "0";
                this.sourceType = "1";
                this.cacheHit = "1";
                
                this.listUrl = CacheUtils.hashPrimary(this.domain, cacheKey);
                
                loadTask = new CacheOrNetworkTask();
                loadTask.execute(this.listUrl, cacheKey);
            } catch (RejectedExecutionException e) {
                PpsLog.error("ppsinfo", "AsyncTask内部线程池异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新列表，均在后台进行
     * @param cacheKey
     */
    public void refreshList(String cacheKey) {
        // Runs in the background without changing requestType or the statistics flags. RefreshTask
        // sends 103 on success and nothing on failure.
        try {
            this.domain = CacheUtils.domainName();           
            this.listUrl = CacheUtils.hashPrimary(this.domain, cacheKey);
            this.listKey = cacheKey;
            
            this.startTime = new Date().getTime();
            // startTime is overwritten here, so a refresh started after a load restarts the timing
            // clock.
            new RefreshTask().execute(listUrl, cacheKey);
        } catch (RejectedExecutionException e) {
            PpsLog.error("ppsinfo", "刷新列表AsyncTask内部线程池异常");
            e.printStackTrace();
        }
    }
    
    /**
     * Retry path for requestType 0. It keeps this.domain as the caller set it, so hashPrimary
     * targets the next host. It does not reset startTime, so duration covers every retry.
     */
    private void downloadList(String cacheKey) {
        try {
            this.listUrl = CacheUtils.hashPrimary(this.domain, cacheKey);
            this.listKey = cacheKey;
            loadTask = new CacheOrNetworkTask();
            loadTask.execute(this.listUrl, cacheKey);
        } catch (RejectedExecutionException e) {
            PpsLog.error("ppsinfo", "下载列表AsyncTask内部线程池异常");
            e.printStackTrace();
        }
    }
    
    /**
     * 从指定URL下载列表
     * @param listUrl 列表URL
     */
    public void loadNetworkList(String listUrl) {
        // Here the URL also serves as the key, so both task parameters receive the same string.
        if(listUrl == null && handler != null){
            Message message = new Message();
            message.what = 101;
            handler.sendMessage(message);
        }else{
            try {
                this.requestType = 1;
                this.startTime = new Date().getTime();
                this.listKey = listUrl;
                this.listUrl = listUrl;
                
                networkTask = new NetworkTask();
                networkTask.execute(this.listUrl, listUrl);
            } catch (RejectedExecutionException e) {
                PpsLog.error("ppsinfo", "网络列表AsyncTask内部线程池异常");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Retry path for requestType 1. The URL may be a fallback host's URL; storing it makes
     * RetryTask repeat the last host tried, not the original one.
     */
    private void requestNetwork(String listUrl, String listKey) {
        try {
            this.listUrl = listUrl;
            this.listKey = listKey;
            networkTask = new NetworkTask();            
            networkTask.execute(listUrl, listKey);
        } catch (RejectedExecutionException e) {
            PpsLog.error("ppsinfo", "网络列表AsyncTask内部线程池异常");
            e.printStackTrace();
        }
    }
    
    /**
     * 根据listKey获取json列表内容
     */
    public void loadJson(String listKey, HashMap<String, String> params) {
        // Unlike the other loaders, this does not set startTime, and JsonTask reports no
        // statistics.
        if(listKey == null && handler != null){
            Message message = new Message();
            message.what = 101;
            handler.sendMessage(message);
        } else {
            try {
                this.requestType = 2;
                this.listKey = listKey;
                this.params = params;
                
                jsonTask = new JsonTask();
                jsonTask.execute(listKey, params);
            } catch (RejectedExecutionException e) {
                PpsLog.error("ppsinfo", "JSONAsyncTask内部线程池异常");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Retry path for requestType 2. It repeats the same key and params.
     */
    private void requestJson(String listKey, HashMap<String, String> params) {
        try {
            this.listKey = listKey;
            this.params = params;
            
            jsonTask = new JsonTask();
            jsonTask.execute(listKey, params);
        } catch (RejectedExecutionException e) {
            PpsLog.error("ppsinfo", "JSONAsyncTask内部线程池异常");
            e.printStackTrace();
        }
    }
    
    /**
     * 设置最大重试次数
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
    
    /**
     * 设置StatsPage，用于联网统计
     */
    public void setStatsPage(String statsPage) {
        this.statsPage = statsPage;
    }
    
    /**
     * 设置StatsAction，用于联网统计
     */
    public void setStatsAction(String statsAction) {
        this.statsAction = statsAction;
    }
    
    /**
     * 容灾机制模式选择，目前有三种
     * 0：同机房模式(默认)
     * 1：跨中心模式
     * 2：数据中心模式
     * @param fallbackMode 模式
     */
    public void setFallbackMode(int fallbackMode) {
        this.fallbackMode = fallbackMode;
    }
    
    /**
     * 获取联网统计用的状态码
     */
    public String getStatusCode2() {
        return statusCode;
    }
    
    /**
     * 获取StartTime
     */
    public long getStartTime() {
        return startTime;
    }
    
    /**
     * 获取请求至回调的时长
     */
    public long getDuration() {
        return duration;
    }
    
    /**
     * 获取联网重试次数
     */
    public int getRetryTimes() {
        return retryTimes;
    }
    
    /**
     * 设置联网统计标识符
     */
    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }
    
    /**
     * 设置是否显示接口超时AlertDialog
     */
    public void setShowTimeoutDialog(boolean showTimeoutDialog) {
        this.showTimeoutDialog = showTimeoutDialog;
    }
    
    public void setListType(int listType) {
        this.listType = listType;
    }
    
    /**
     * 设置是否停止
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
    
    /**
     * 设置是否从详情页刷新
     * @param detailRefresh
     */
    public void setDetailRefresh(boolean detailRefresh) {
        this.detailRefresh = detailRefresh;
    }
    
    /**
     * 设置是左/右详情页
     * @param rightPane
     */
    public void setRightPane(boolean rightPane) {
        this.rightPane = rightPane;
    }
    
    /**
     * 取消联网查询操作
     */
    public void cancelNetworkTask() {
        // cancel(true) may interrupt the background work. Per AsyncTask, a cancelled task skips
        // onPostExecute, so no message is sent. Only the most recent NetworkTask is referenced.
        if (networkTask != null) {
            networkTask.cancel(true);
        }
    }
        
    /*
     * 从磁盘缓存或网络加载列表
     */
    private class CacheOrNetworkTask extends AsyncTask {
        /**
         * Cache identifier from ListCache.toCacheKey, passed to the parser with the stream.
         */
        private String cacheInfo;
        private InputStream stream;
        private String url;
        private String listKey;

        public CacheOrNetworkTask() {
            this.stream = null;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return executeLoad(params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            handleLoadResult((Integer) result);
        }
        
        /**
         * Tries the disk cache first, then openStreamFor. It returns 102 when neither gives a
         * stream, 100 when the decoded stream parses, and 101 otherwise. For example, a disk miss,
         * a network stream that decodes, and parseStream returning false give statusCode "901",
         * remove the cache entry and return 101.
         */
        protected Integer executeLoad(Object... params) {
            int status;
            this.url = String.valueOf(params[0]);
            this.listKey = String.valueOf(params[1]);
            
            if (diskCache != null && !isCancelled() && !stopped) {
                PpsLog.debug("listlogic", "列表内容开始从磁盘获取:" + this.listKey);
                cacheHit = "1";
                stream = diskCache.openStream(listKey);
            }
            
            // Reached on a disk miss, and also whenever diskCache is null.
            if (stream == null && !isCancelled() && !stopped) {
                PpsLog.debug("listlogic", "磁盘获取失败，列表内容开始从网络获取:" + this.url);
                cacheHit = "0";
                stream = openStreamFor(this.url, listKey);
            }
            // Keeps the raw stream because the decode step reassigns stream, and both references
            // must be closed at the end.
            InputStream opened = stream;

            // When stopped or cancelled, every guarded step is skipped and the final else yields
            // 101, which handleLoadResult then ignores.
            if (stream == null && !stopped && !isCancelled()) {
                statusCode = "902";
                status = 102;
            } else {
                statusCode = "200";
                if (stream != null && diskCache != null && !stopped && !isCancelled()) {
                    cacheInfo = diskCache.toCacheKey(listKey);                
                }
                
                if (stream != null && !stopped && !isCancelled()) {
                    stream = ResponseStreamDecoder.decodeResponse(stream);
                }
                
                if (stream == null && !stopped && !isCancelled()) {
                    statusCode = "900";
                    if (diskCache != null) {
                        // Drops the entry whose content could not be decoded, so the next load for
                        // this key goes to the network.
                        diskCache.remove(listKey);
                    }                   
                    status = 101;                   
                } else if (stream != null && !stopped && !isCancelled() && parser.parseStream(listType, stream, cacheInfo)) {                
                    status = 100;
                } else {
                    statusCode = "901";
                    if (diskCache != null) {
                        diskCache.remove(listKey);
                    }
                    status = 101;
                }
            }
            // Closes the decoded stream and then the original. On the success path the parser has
            // already consumed it.
            closeQuietly(stream);
            closeQuietly(opened);
            return status;
        }

        /**
         * Runs on the UI thread. It ends the timing, sends the message, reports statistics when
         * enabled, and chooses between retrying and failing.
         */
        protected void handleLoadResult(Integer result) {
            endTime = new Date().getTime();
            if (!isCancelled() && !stopped && handler != null) {
                if (result == 100) {
                    PpsLog.debug("listlogic", "列表请求数据正常");
                    Message message = new Message();
                    message.what = result;
                    handler.sendMessage(message);
                    // 更新最好域名
                    if (domain != null) {
                        // Records the host that just worked as the best domain, so later loadList
                        // calls start with it.
                        CacheUtils.setDomainName(domain);
                        PpsLog.debug("listlogic", "列表请求数据正常，最好域名:" + domain);
                    }
                    duration = endTime - startTime;
                    //记录至公面统计
                    if (statsEnabled) {
                        // Statistics receive the duration in whole seconds and in milliseconds,
                        // plus the start time in seconds. For example, 2500 ms is sent as "2" and
                        // "2500".
                        statsReporter.reportList(statsPage, statsAction, String.valueOf((duration / 1000)), String.valueOf(duration),
                            sourceType, cacheHit, String.valueOf(retryTimes), errorFlag, domain, null, null, true, statusCode, String.valueOf(startTime / 1000));
                    }
                    
                    // refreshList replaces domain with CacheUtils.domainName and restarts
                    // startTime before the background refresh.
                    if (refreshAfterLoad && isCacheExpired(String.valueOf(listKey), listStoreTime)) {
                        PpsLog.debug("listlogic", "列表开始请求刷新数据");
                        refreshList(listKey);
                    }
                    retryTimes = 0;
                } else if (result == 102) {
                    PpsLog.debug("listlogic", "列表请求数据超时,超时次数:" + retryTimes);
                    if (AppHelper.isNetworkConnected()) {
                        if (retryTimes == 0) {
                            domainList = CacheUtils.listHosts();
                            //取首域名
                            domain = domainList.get(retryTimes);
                            //重试请求
                            downloadList(listKey);
                            retryTimes++;
                        } else if (retryTimes > 0 && retryTimes < 3) {
                            domain = domainList.get(retryTimes);
                            //重试请求
                            downloadList(listKey);
                            retryTimes++;
                        } else if (retryTimes >= 3) {
                            errorFlag = "1";
                            domain = CacheUtils.domainName();
                            timeoutHandler.showDialog();
                            retryTimes = 0;
                        }
                    } else {
                        PpsLog.debug("listlogic", "列表请求数据异常");
                        Message message = new Message();
                        message.what = 101;
                        handler.sendMessage(message);
                        duration = endTime - startTime;
                        //记录至公面统计
                        if (statsEnabled) {
                            statsReporter.reportList(statsPage, statsAction, String.valueOf((duration / 1000)), String.valueOf(duration),
                                sourceType, cacheHit, String.valueOf(retryTimes), errorFlag, domain, null, null, false, statusCode, String.valueOf(startTime / 1000));
                        }
                        retryTimes = 0;
                    }
                } else if (result == 101) {
                    PpsLog.debug("listlogic", "列表请求数据异常");
                    Message message = new Message();
                    message.what = result;
                    handler.sendMessage(message);
                    duration = endTime - startTime;
                    //记录至公面统计
                    if (statsEnabled) {
                        statsReporter.reportList(statsPage, statsAction, String.valueOf((duration / 1000)), String.valueOf(duration),
                            sourceType, cacheHit, String.valueOf(retryTimes), errorFlag, domain, null, null, false, statusCode, String.valueOf(startTime / 1000));
                    }
                    retryTimes = 0;
                }
            }
        }
    }
    
    /*
     * 从指定URL加载列表
     */
    private class NetworkTask extends AsyncTask {
        private InputStream stream;
        private String url;
        private String listKey;

        public NetworkTask() {
            this.stream = null;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return executeRequest(params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer) result);
        }
        
        /**
         * Same outcome codes as the cache path: 102 without a stream, 100 when the decoded stream
         * parses, 101 otherwise.
         */
        protected Integer executeRequest(Object... params) {
            int status;
            url = String.valueOf(params[0]);
            listKey = String.valueOf(params[1]);
            
            if (!isCancelled() && !stopped) {
                PpsLog.debug("listlogic", "列表内容开始从网络获取:" + url);
                stream = openStream(url);
            }
            
            if (stream == null && !isCancelled() && !stopped) {
                statusCode = "902";
                status = 102;
            } else {
                statusCode = "200";
                if (stream != null && !stopped && !isCancelled()) {
                    stream = ResponseStreamDecoder.decodeResponse(stream);
                }
                
                if (stream == null && !stopped && !isCancelled()) {
                    statusCode = "900";
                    status = 101;                   
                } else if (stream != null && !stopped && !isCancelled() && parser.parseStream(listType, stream, null)) {                
                    status = 100;
                } else {
                    statusCode = "901";
                    status = 101;
                }
            }
            closeQuietly(stream);
            return status;
        }

        /**
         * On 102, fallbackMode chooses the retry target while retryTimes is 0 to 2. Mode 0 repeats
         * the same URL; mode 1 builds the URL from BIP_HOSTS[retryTimes] with hashSecondary; mode
         * 2 uses DP_HOSTS[retryTimes] with hashTertiary. Each host array therefore needs at least
         * three entries.
         */
        protected void handleResult(Integer result) {
            endTime = new Date().getTime();
            if (!isCancelled() && !stopped && handler != null) {
                if (result == 100) {
                    PpsLog.debug("listlogic", "列表请求数据正常");
                    Message message = new Message();
                    message.what = result;
                    handler.sendMessage(message);
                    duration = endTime - startTime;
                    //记录至公面统计
                    if (statsEnabled) {                    
                        statsReporter.reportList(statsPage, statsAction, String.valueOf((duration / 1000)), String.valueOf(duration),
                            sourceType, cacheHit, String.valueOf(retryTimes), errorFlag, domain, null, null, true, statusCode, String.valueOf(startTime / 1000));
                    }
                    retryTimes = 0;
                } else if (result == 102) {
                    PpsLog.debug("listlogic", "列表请求数据超时,超时次数:" + retryTimes);
                    if (AppHelper.isNetworkConnected()) {
                        //同机房模式
                        if (fallbackMode == 0) {
                            //重试请求
                            if (retryTimes >= 0 && retryTimes < 3) {
                                requestNetwork(url, listKey);
                                retryTimes++;
                            } else if (retryTimes >= 3) {
                                timeoutHandler.showDialog();
                                retryTimes = 0;
                            }
                        //跨中心模式
                        } else if (fallbackMode == 1) {
                            //重试请求
                            if (retryTimes >= 0 && retryTimes < 3) {
                                // domain is updated so the statistics name the host that was
                                // actually used.
                                domain = CacheUtils.BIP_HOSTS[retryTimes];
                                String hostUrl = CacheUtils.hashSecondary(domain, listKey);
                                requestNetwork(hostUrl, listKey);
                                retryTimes++;
                            } else if (retryTimes >= 3) {
                                timeoutHandler.showDialog();
                                retryTimes = 0;
                            }
                        //数据中心模式
                        } else if (fallbackMode == 2) {
                            //重试请求
                            if (retryTimes >= 0 && retryTimes < 3) {
                                domain = CacheUtils.DP_HOSTS[retryTimes];
                                String hostUrl = CacheUtils.hashTertiary(domain, listKey);
                                requestNetwork(hostUrl, listKey);
                                retryTimes++;
                            } else if (retryTimes >= 3) {
                                timeoutHandler.showDialog();
                                retryTimes = 0;
                            }
                        }
                    } else {
                        PpsLog.debug("listlogic", "列表请求数据异常");
                        Message message = new Message();
                        message.what = 101;
                        handler.sendMessage(message);
                        duration = endTime - startTime;
                        //记录至公面统计
                        if (statsEnabled) {
                            statsReporter.reportList(statsPage, statsAction, String.valueOf((duration / 1000)), String.valueOf(duration),
                                sourceType, cacheHit, String.valueOf(retryTimes), errorFlag, domain, null, null, false, statusCode, String.valueOf(startTime / 1000));
                        }
                        retryTimes = 0;
                    }
                } else if (result == 101) {
                    PpsLog.debug("listlogic", "列表请求数据异常");
                    Message message = new Message();
                    message.what = result;
                    handler.sendMessage(message);
                    duration = endTime - startTime;
                    //记录至公面统计
                    if (statsEnabled) {
                        statsReporter.reportList(statsPage, statsAction, String.valueOf((duration / 1000)), String.valueOf(duration),
                            sourceType, cacheHit, String.valueOf(retryTimes), errorFlag, domain, null, null, false, statusCode, String.valueOf(startTime / 1000));
                    }
                    retryTimes = 0;
                }
            }
        }
    }
    
    /*
     * 请求json列表内容
     */
    private class JsonTask extends AsyncTask {
        private String result;
        private String url;
        private HashMap<String, String> params;

        public JsonTask() {
            this.result = null;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return executeJson(params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            handleJsonResult((Integer) result);
        }
        
        /**
         * Returns 102 when requestJsonText gives null, 100 when parseString accepts the text, and
         * 101 otherwise.
         */
        protected Integer executeJson(Object... params) {
            int status;
            this.url = String.valueOf(params[0]);
            // Unchecked cast. The second task parameter must be the params map or null.
            this.params = (HashMap<String, String>) params[1];
            
            if (!isCancelled() && !stopped) {
                result = requestJsonText (this.url, this.params);
            }
            
            if (result == null && !stopped && !isCancelled()) {
                status = 102;
            } else if (result != null && !stopped && !isCancelled() && parser.parseString(listType, result)) {
                status = 100;
            } else {
                status = 101;
            }
            return status;
        }

        /**
         * On 102 with connectivity it repeats the same URL and params up to three times, then
         * hands over to the timeout dialog.
         */
        protected void handleJsonResult(Integer result) {
            if (!isCancelled() && !stopped && handler != null) {
                if (result == 100) {
                    PpsLog.debug("listlogic", "json请求数据正常");
                    Message message = new Message();
                    message.what = result;
                    handler.sendMessage(message);
                    retryTimes = 0;
                } else if (result == 102) {
                    PpsLog.info("listlogic", "json请求数据超时，超时次数：" + retryTimes);                 
                    
                    if (AppHelper.isNetworkConnected()) {
                        //重试请求
                        if (retryTimes >= 0 && retryTimes < 3) {
                            requestJson(this.url, this.params);
                            retryTimes++;
                        } else if (retryTimes >= 3) {
                            timeoutHandler.showDialog();
                            retryTimes = 0;
                        }
                    } else {
                        PpsLog.debug("listlogic", "json请求数据异常");
                        Message message = new Message();
                        message.what = 101;
                        handler.sendMessage(message);
                        retryTimes = 0;
                    }                    
                } else if (result == 101) {
                    PpsLog.debug("listlogic", "json请求数据异常");
                    Message message = new Message();
                    message.what = result;
                    handler.sendMessage(message);
                    retryTimes = 0;
                }
            }
        }
    }
    
    /*
     * 刷新列表
     */
    private class RefreshTask extends AsyncTask {
        private String cacheInfo;
        private InputStream stream;
        private String url;
        private String listKey;
        /**
         * Filled only when detailRefresh is set, and stored into cacheMap on success.
         */
        private DetailsItem detail;
        
        @Override
        protected Object doInBackground(Object[] params) {
            return executeRefresh(params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            handleRefreshResult((Integer) result);
        }
        
        /**
         * The stream field starts null in each new task, so the network open always runs unless
         * the loader is stopped or the task cancelled.
         */
        protected Integer executeRefresh(Object... params) {
            url = String.valueOf(params[0]);
            listKey = String.valueOf(params[1]);
            
            if (stream == null && !isCancelled() && !stopped) {
                stream = openStreamFor(url, listKey);
            }
            
            if (stream != null && diskCache != null && !stopped && !isCancelled()) {
                cacheInfo = diskCache.toCacheKey(listKey);                
            }
            
            if (stream != null && !stopped && !isCancelled()) {
                    stream = ResponseStreamDecoder.decodeResponse(stream);
            }
            
            if (stream != null && !stopped && !isCancelled()) {
                // Detail refreshes parse a single DetailsItem through parseResult, and success
                // means it is non-null. List refreshes use parseStream's boolean.
                if (detailRefresh) {
                    detail = parser.parseResult(listType, stream, cacheInfo);
                    if (detail != null) {
                        return 103;
                    }
                } else {
                    if (parser.parseStream(listType, stream, cacheInfo)) {
                        return 103;
                    }
                }
            }
            closeQuietly(stream);
            return 104;
        }

        /**
         * A 104 result is dropped without any message, so callers see only successful refreshes.
         */
        protected void handleRefreshResult(Integer result) {
            if (!isCancelled() && !stopped && handler != null) {
                if (result == 103) {
                    if (detailRefresh) {
                        PpsLog.debug("ppsinfo", "注意：详情页面刷新列表");
                        // With rightPane set, the item is stored under "leftDetailsKey" while
                        // OriginalDetailFragment is not paused. Otherwise it is stored under
                        // "rightDetailsKey" while DetailsFragment is not paused. Later readers take
                        // it from the shared app extras.
                        if (rightPane && !PPStvApp.getInstance().isOriginalDetailPaused()) {
                            cacheMap.put("leftDetailsKey", detail);
                        }
                        if (!rightPane && !PPStvApp.getInstance().isDetailsPaused()) {
                            cacheMap.put("rightDetailsKey", detail);
                        }
                    } else {
                        PpsLog.debug("ppsinfo", "注意：非详情页面刷新列表");
                    }
                    // The same 103 message is sent for detail and list refreshes; for details, the
                    // item itself travels through cacheMap.
                    Message message = new Message();
                    message.what = result;
                    handler.sendMessage(message);
                }
            }
        }
    }
    
    /**
     * Closes a possibly null stream and only logs an IOException, so cleanup never throws.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测cacheKey对应的缓存是否需要刷新。
     * @param cacheKey
     *            缓存key
     * @param legacyDays
     *            失效的秒数。当为0时，总是刷新列表。
     * @return 需要刷新时，即文件超时时，返回true，否则返回false。
     */
    private boolean isCacheExpired(String cacheKey, long legacyDays) {
        // Compares the stored time for the key, in seconds, with the current time in seconds. A
        // threshold of 0 or no stored time (read as 0) counts as expired. For example, with a
        // threshold of 1800, stored time 1000 and now 3000, the difference is 2000, which is over
        // 1800, so it returns true.
        SettingsPrefs configStore = SettingsPrefs.getInstance();
        long currentTime = new Date().getTime() / 1000;
        long cacheTime = configStore.getLong(StringUtils.toStoreKey(cacheKey));
        if (legacyDays == 0 || cacheTime == 0) {
            PpsLog.debug("listlogic", "列表缓存时间已经超时，超时了！！！");
            return true;
        } else {
            if ((currentTime - cacheTime) > legacyDays) {
                PpsLog.debug("listlogic", "列表缓存时间已经超时，超时了！！！");
                return true;
            } else {
                PpsLog.debug("listlogic", "列表缓存时间没有超时,没有超时！！！");
                return false;
            }
        }
    }
    
    /*
     * 直接访问网络资源
     */
    protected abstract InputStream openStream(String url);

    /*
     * 根据URL和key从网络加载资源
     */
    protected abstract InputStream openStreamFor(String url, String id);
    
    /*
     * 超时提醒对话框
     */
    private class TimeoutDialog {
        /**
         * Most recent dialog. It is cancelled before a new one is built so at most one stays open.
         */
        private Dialog dialog;
        
        /**
         * With showTimeoutDialog set, it builds a two-button dialog: confirm starts
         * RetryTask(false) on a new thread, and cancel sends 101. Otherwise it starts
         * RetryTask(true) at once without asking.
         */
        public void showDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            
            if (showTimeoutDialog) {
                PpsLog.info("listlogic", "需要提示超时对话框");
                dialog = DialogHelper.createTwoButtonDialog(context, R.string.network_dialog_alert_title,
                    R.string.network_dialog_alert_timeout, R.string.confirm, R.string.cancel, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        RetryTask runnable = new RetryTask(false);
                        new Thread(runnable).start();
                    }
                }, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        Message message = new Message();
                        message.what = 101;
                        handler.sendMessage(message);                     
                    }
                });
                // Back press and outside touches cannot dismiss the dialog, so the user must pick
                // a button, which leads to either a retry or a 101 message.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);                
            } else {
                PpsLog.debug("listlogic", "不需要提示超时对话框");
                RetryTask runnable = new RetryTask(true);
                new Thread(runnable).start();
            }
        };
    }
    
    /*
     * 超时重试
     */
    private class RetryTask implements Runnable {
        private boolean retryFlag = false;
        
        public RetryTask(boolean retryFlag) {
            this.retryFlag = retryFlag;
        }
        
        @Override
        public void run() {
            // Limited mode, used when no dialog is shown. With maxRetries 3 and retryCount 0,
            // rounds at counts 0, 1 and 2 retry and the fourth fails. Because a failure sets the
            // counter to 1, later sequences get one retry fewer.
            if (retryFlag) {
                PpsLog.info("listlogic", "需要限制提示次数");
                if (HttpUtil.isReachable("http://www.baidu.com")) {
                    PpsLog.info("listlogic", "网络检查正常");
                    
                    if (retryCount < maxRetries) {
                        if (requestType == 0) {
                            downloadList(listKey);
                        } else if (requestType == 1) {
                            requestNetwork(listUrl, listKey);
                        } else if (requestType == 2) {
                            requestJson(listKey, params);
                        }
                        retryCount++;
                    } else {
                        retryCount = 1;
                        Message message = new Message();
                        message.what = 101;
                        handler.sendMessage(message);
                    }
                } else {
                    PpsLog.info("listlogic", "网络检查异常");
                    retryCount = 1;
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);                   
                }
            } else {
                // Unlimited mode, used after the user confirms in the dialog. Each further timeout
                // asks the user again, so retryCount is not consulted.
                PpsLog.info("listlogic", "不需要限制提示次数");
                if (HttpUtil.isReachable("http://www.baidu.com")) {
                    if (requestType == 0) {
                        downloadList(listKey);
                    } else if (requestType == 1) {
                        requestNetwork(listUrl, listKey);
                    } else if (requestType == 2) {
                        requestJson(listKey, params);
                    }
                } else {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }
        }
    }
    
    /*
     * http访问网络请求
     */    
    protected abstract String requestJsonText(String url, HashMap<String, String> params);
}
