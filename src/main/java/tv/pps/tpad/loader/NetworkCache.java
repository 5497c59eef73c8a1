/*
 * Fetches list data over HTTP as a ListLoader subclass, overriding its two stream hooks and its
 * JSON hook. openStreamFor downloads through a freshly created 10 MiB DiskCache so the body can be
 * written to disk and read back from the cached file. When no disk cache can be made, it falls
 * back to a direct HttpUtil request. The public setters store the cache choice and URL used by
 * loadData, and forward fallback mode and cancellation to inherited methods. The network state is
 * sampled once, in the constructor.
 */
package tv.pps.tpad.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.util.HttpUtil;

/**
 * 列表网络缓存类，负责列表的网络请求
 */
public class NetworkCache extends ListLoader {
    private boolean online = true;

    /**
     * true: loadData reads the disk cache first (loadList); false: it fetches the URL as is
     * (loadNetworkList).
     */
    private boolean useCache = true;
    private String url = null;

    public NetworkCache(Context context, int classType, Handler handler) {
        super(context, classType, handler);
        updateNetworkState(context);
    }

    private void updateNetworkState(Context context) {
        this.online = isNetworkAvailable(context);
    }

    /**
     * 检测网络是否连接状态正常
     * 
     * @param context
     * @return true 网络正常 false 网络异常
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network gives false.
        return (netWorkInfo != null && netWorkInfo.isConnectedOrConnecting());
    }

    /**
     * 下载列表文件流，有磁盘缓存时存到磁盘
     * 
     * @param fildURL
     * @param uri
     * @return InputStream 列表文件流对象
     */
    private InputStream requestNetwork(String fildURL, String uri) {
        InputStream is = null;
        File tempDir = CacheUtils.cacheDir();
        // Each call builds a new DiskCache with an empty map, so an older file for the same key is
        // found through its hashed path on disk. A null from create means the directory is
        // unusable or has no more than 10 MiB free.
        DiskCache diskCache = DiskCache.create(this.context, tempDir, 10 * 1024 * 1024);
        if (diskCache != null) {
            is = downloadList(diskCache, fildURL, uri);
        } else {
            is = HttpUtil.requestStream(fildURL);
        }
        return is;
    }
    
    /**
     * 下载列表文件流
     * 
     * @param url
     * @return
     */
    private InputStream downloadList(String url) {
        return HttpUtil.requestStream(url);
    }
    
    private String requestJson(String url, HashMap<String, String> postParams){
            return HttpUtil.requestString(url, postParams);       
    }

    /**
     * httpClient下载列表文件流到磁盘
     * 
     * @param diskCache
     * @param urlPath
     * @param cacheFile
     * @return
     */
    private static InputStream downloadList(DiskCache diskCache, String urlPath, String cacheFile) {
        InputStream inputStream = null;

        if (urlPath == null || !urlPath.contains("http://")) {
            PpsLog.error("listlogic", "列表下载地址==null");
            return inputStream;
        }

        urlPath = urlPath.trim();
        HttpGet httprequest = new HttpGet(urlPath);
        // 将HttpGet作为参数传给HttpClient对象以获得HttpResponse对象
        HttpClient httpclient = new DefaultHttpClient();
        // 连接超时
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
        // 读取超时
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
        // 网络响应的原始内容流
        InputStream contentStream = null;
        HttpResponse httpResponse;
        try{
            // 执行请求，主机或连接异常时视为无响应
            try{
                // Unknown-host and socket errors become a null response, which is aborted below;
                // other IOExceptions reach the outer catch.
                httpResponse = httpclient.execute(httprequest);
            } catch (UnknownHostException e){
                e.printStackTrace();
                httpResponse = null;
            } catch (SocketException e){
                e.printStackTrace();
                httpResponse = null;
            }

            if (httpResponse == null) {
                httprequest.abort();
            } else if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 请求成功返回码200，获取响应对象
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    // 获取输入流
                    long fileSize = httpEntity.getContentLength();
                    // getContentLength is negative when the length is unknown, so store then
                    // requires little more than the 1 MiB margin to be free.
                    contentStream = httpEntity.getContent();
                    // 存储列表缓存到磁盘
                    inputStream = diskCache.store(cacheFile, contentStream, fileSize);
                    // The finally block still runs after this return, shutting down the client's
                    // connection manager and closing contentStream.
                    return inputStream;
                }
            } else {
                // 返回值不为200，断开访问
                httprequest.abort();
            }
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } finally{
            // 释放httpclient
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
            if (contentStream != null) {
                try{
                    contentStream.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        // Reached with null after no response, a non-200 status, a missing entity or a caught
        // exception.
        PpsLog.warn("listlogic", "列表文件下载失败:" + urlPath);
        return inputStream;
    }

    /**
     * The key goes on to store, where it names the disk cache file.
     */
    @Override
    protected InputStream openStreamFor(String url, String key){
        return requestNetwork(url, key);
    }

    /**
     * Fetches directly, with no disk caching.
     */
    @Override
    protected InputStream openStream(String url){       
        return downloadList(url);
    }

    @Override
    protected String requestJsonText(String url, HashMap<String, String> postParams) {
        return requestJson(url, postParams);
    }

    /**
     * 设置是否先读磁盘缓存
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 设置loadData()加载的列表地址
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 容灾模式，同setFallbackMode：0同机房，1跨中心，2数据中心
     */
    public void setParseMode(int mode) {
        setFallbackMode(mode);
    }

    /**
     * 容灾模式，同setFallbackMode：0同机房，1跨中心，2数据中心
     */
    public void setLoadMode(int mode) {
        setFallbackMode(mode);
    }

    /**
     * true时停止发送结果并取消联网查询，false时恢复
     */
    public void setCancelled(boolean cancelled) {
        // The stopped flag is set before cancelling; passing false only calls setStopped and
        // cancels nothing.
        setStopped(cancelled);
        if (cancelled) {
            cancelNetworkTask();
        }
    }

    /**
     * 加载列表：使用缓存时先读磁盘缓存，否则直接联网
     */
    public void loadData(String listUrl) {
        if (useCache) {
            loadList(listUrl);
        } else {
            loadNetworkList(listUrl);
        }
    }

    /**
     * 加载setUrl设置的列表
     */
    public void loadData() {
        // Uses the address given to setUrl, which is null if setUrl was never called.
        loadData(this.url);
    }
}
