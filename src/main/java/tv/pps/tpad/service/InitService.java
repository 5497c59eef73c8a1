/*
 * Loads startup data in three stages: global data, then IP data, then the homepage right-side
 * data. onStart finds the first stage whose data is missing and starts that stage's NetworkCache.
 * Each loader reports to its own Handler. Message 100 moves on to the next missing stage, or
 * broadcasts and stops. Message 102 retries the same stage while the network is connected, or
 * stops otherwise. The three loaders and ipUrl are fields shared between onStart and the handlers,
 * so onStart must create the loaders before any message arrives.
 */
package tv.pps.tpad.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.util.AppHelper;

/**
 * 初始化服务组件，获取全局数据，先全局则IP再连接右边的数据。
 */
public class InitService extends Service{
    /**
     * The three loaders are recreated on every onStart, and the handlers use whichever instances
     * are current.
     */
    private NetworkCache rootLoader;
    private NetworkCache ipLoader;
    private NetworkCache rightLoader;
    /**
     * Stored so that a 102 retry in ipHandler requests the same URL again.
     */
    private String ipUrl;
    
    /**
     * Handles the global-data stage. It broadcasts the center action, stores the default location,
     * then checks the IP and right-side stages in that order.
     */
    private  Handler rootHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                PpsLog.debug("ppsinfo","网络连接正常-获取全局数据成功");
                Intent mIntent = new Intent("tv.pps.tpad.homepage.center");
                sendBroadcast(mIntent);
                HashMap<String, Object> extrasMap = PPStvApp.getInstance().getCache();
                String sheng = (String) extrasMap.get("ip_def_sheng");
                String city = (String) extrasMap.get("ip_def_city");
                StringBuffer sb = new StringBuffer();
                // Joins the two cached values with a comma, so "A" and "B" become "A,B", and two
                // missing keys become "null,null".
                sb.append(sheng).append(",").append(city);
                SettingsPrefs mPrefs = SettingsPrefs.getInstance();
                mPrefs.setString("TEMP_IP",sb.toString());
                String ip = mPrefs.getString("IP");
                if(ip == null){
                    PpsLog.debug("ppsinfo","网络连接正常-重新请求IP数据");
                    // Here the IP URL is read from getCache(), while onStart reads it from
                    // getExtras().
                    InitService.this.ipUrl = (String) extrasMap.get("ip_url");
                    ipLoader.loadNetworkList(ipUrl);
                }else{
                    List mList = (List) PPStvApp.getInstance().getExtras().get("homepageTopKey");
                    // 判断有没有右侧数据
                    if(mList == null || mList.size() == 0){
                        PpsLog.debug("ppsinfo","网络连接正常-重新请求首页右边数据");
                        rightLoader.loadNetworkList("http://list1.videoindex.example/mobile/newipadc/android_reindex.xml.zip");
                    }else{
                        stopSelf();
                        PpsLog.debug("service","InitService.stopSelf()+InitService");
                    }
                }
            }
            // Retries with no count limit in this handler, so a run of 102 messages keeps
            // requesting until one succeeds or the network drops.
            if(msg.what == 102){
                PpsLog.debug("ppsinfo","网络连接正常-获取全局数据超时->重新请求全局数据");
                if(AppHelper.isNetworkConnected()){
                    rootLoader.loadNetworkList("http://list1.videoindex.example/mobile/newipadc/root.xml.zip");
                }else{
                    stopSelf();
                }
            }
        }
        
    };
    
    /**
     * Handles the IP stage, and on success goes on to check the right-side data.
     */
    private Handler ipHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                PpsLog.debug("ppsinfo","网络连接正常-获取IP数据成功");
                List mList = (List) PPStvApp.getInstance().getExtras().get("homepageTopKey");
                // 判断有没有右侧数据
                if(mList == null || mList.size() == 0){
                    PpsLog.debug("ppsinfo","网络连接正常-重新请求首页右边数据");
                    rightLoader.loadNetworkList("http://list1.videoindex.example/mobile/newipadc/android_reindex.xml.zip");
                }else{
                    stopSelf();
                    PpsLog.debug("service","InitService.stopSelf()+InitService");
                }
            }
            if(msg.what == 102){
                PpsLog.debug("ppsinfo","网络连接正常，获取IP数据超时");
                if(AppHelper.isNetworkConnected()){
                    ipLoader.loadNetworkList(ipUrl);
                }else{
                    stopSelf();
                    PpsLog.debug("service","InitService.stopSelf()+InitService");
                }
            }
        }
    };
    
    /**
     * Handles the last stage; it is the only handler that broadcasts the right-side action.
     */
    private Handler rightHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                PpsLog.debug("ppsinfo","网络连接成功-获取首页右边数据成功");
                Intent mIntent = new Intent("tv.pps.tpad.homepage.right");
                sendBroadcast(mIntent);
                stopSelf();
                PpsLog.debug("service","InitService.stopSelf()+InitService");
            }
            // Retries just like the other handlers: it repeats the same request while connected
            // and stops the service otherwise.
            if(msg.what == 102){
                PpsLog.debug("ppsinfo","网络连接成功-获取网络右边数据超时");
                if(AppHelper.isNetworkConnected()){
                    rightLoader.loadNetworkList("http://list1.videoindex.example/mobile/newipadc/android_reindex.xml.zip");
                }else{
                    stopSelf();
                }
            }
        }
    };
   
    @Override
    public IBinder onBind(Intent intent) { 
        
        return null;
    }

    @Override
    public void onCreate() { 
        
        super.onCreate();
    }

    @Override
    public void onDestroy() { 
        
        super.onDestroy();
    }
    
    @Override
    public void onStart(Intent intent,int startId) { 
        
        super.onStart(intent,startId);
        // 没网络不请求服务
        if(!AppHelper.isNetworkConnected()){
            stopSelf();
            PpsLog.debug("service","InitService.stopSelf()+InitService");
            return;
        }
       
        rootLoader = new NetworkCache(this,1,rootHandler);
        ipLoader = new NetworkCache(this,10,ipHandler);
        rightLoader = new NetworkCache(this,0,rightHandler);
         HashMap<String, Object> extrasMap = PPStvApp.getInstance().getExtras();   
         //能取到首页默认焦点里的数据就认为全局数据加载成功
         List mList = (List) extrasMap.get("homepageCenterKey");
         // Stages are checked in dependency order, and each return means only one stage starts
         // here; the handlers chain to the later stages.
         if(mList == null || mList.size() == 0){
             //重新请求全局数据
             PpsLog.debug("ppsinfo","网络连接正常-重新请求全局数据");
             rootLoader.loadNetworkList("http://list1.videoindex.example/mobile/newipadc/root.xml.zip");
             return;
         }
         SettingsPrefs mPrefs = SettingsPrefs.getInstance();
         String ip = mPrefs.getString("IP");
         //如果IP没取到,则说明IP请求出错,需要再次请求IP数据
         if(ip == null){
             PpsLog.debug("ppsinfo","网络连接正常-重新请求IP数据");
             ipUrl = (String) extrasMap.get("ip_url");
             ipLoader.loadNetworkList(ipUrl);
             return;
         }    
         //最后判断有没有右侧数据
         List mList1 = (List) extrasMap.get("homepageTopKey");
         if(mList1 == null || mList1.size() == 0){
             PpsLog.debug("ppsinfo","网络连接正常-重新请求首页右边数据");
             rightLoader.loadNetworkList("http://list1.videoindex.example/mobile/newipadc/android_reindex.xml.zip");
             return;
         }
         PpsLog.debug("ppsinfo","网络连接正常-不用初始化所有数据");
         // All three stages already have data, so nothing is requested.
         stopSelf();

    }

}
