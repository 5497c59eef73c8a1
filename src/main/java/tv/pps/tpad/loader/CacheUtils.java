/*
 * Static helpers for where the list cache lives and which host to use. cacheDir picks the external
 * list_cache folder when external storage is mounted and the app cache folder otherwise, and
 * creates both folder levels on demand. hasEnoughSpace checks free space on external storage or
 * the data partition before a download is written. domainName and setDomainName share one
 * preference key, so a stored domain replaces DEFAULT_HOST until an empty value is stored.
 */
package tv.pps.tpad.loader;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.common.StorageUtil;
import tv.pps.tpad.util.StringUtils;

/**
 * 列表缓存相关默认参数和逻辑策略类
 */
public class CacheUtils {
    public static String DEFAULT_HOST = "list-a.example";
    /**
     * LIST_HOSTS and DP_HOSTS can be reassigned by other code; BIP_HOSTS is final, though its
     * array elements can still be changed.
     */
    public static String[] LIST_HOSTS;
    public static final String[] BIP_HOSTS;
    public static String[] DP_HOSTS;
    
    static{
        LIST_HOSTS = (new String[] {"list-a.example", "list-b.example", "list-c.example"});
        BIP_HOSTS = (new String[] {"bip-a.example", "bip-b.example", "bip-c.example"});
        DP_HOSTS = (new String[] {"dp-a.example", "dp-b.example", "dp-c.example"});        
    }                  
    
    /**
     * 指定路径的可用空间
     * 
     * @param path
     * @return 可用字节数
     */
    public static long availableSpace(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Both factors are widened to long before multiplying: 4096-byte blocks times 1,000,000
        // free blocks is 4,096,000,000, past the int maximum of 2,147,483,647.
        return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
    }

    /**
     * 外部列表缓存目录
     * 
     * @return
     */
    public static File externalCacheDir() {
        String basePath = Environment.getExternalStorageDirectory().getPath() + "/.pps/";
        File cacheDir = new File(basePath);
        if (!cacheDir.exists()) {
            // mkdir creates only one level, so the .pps parent is made before list_cache; a failed
            // mkdir is not reported, and the returned File may not exist.
            cacheDir.mkdir();
        }
        cacheDir = new File(basePath + "list_cache/");

        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        return cacheDir;
    }
    
    /**
     * 内部列表缓存目录
     * @return
     */
    public static File internalCacheDir() {
        String basePath = PPStvApp.getInstance().getCacheDir().getPath() + "/.pps/";
        File cacheDir = new File(basePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        cacheDir = new File(basePath + "list_cache/");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return cacheDir;
    }
    
    /**
     * 存储空间是否充足[有可用存储空间或可用缓存空间]
     * @param contentSize
     * @return
     */
    public static boolean hasEnoughSpace(long contentSize) {
        long min_storage = 1024 * 1024 * 1; 
        // Requires one MiB of headroom beyond the content, and free space must be strictly larger:
        // a 200,000-byte list needs more than 1,248,576 free bytes, while a length of -1, as
        // reported for an unknown size, needs more than 1,048,575.
        long needSavePlaceSize = contentSize + min_storage;  
        if (StorageUtil.isExternalStorageMounted()){
            if ((StorageUtil.getExternalAvailableSize() > needSavePlaceSize)){
                PpsLog.debug("listlogic", "列表下载外部空间容量正常");
                return true;
            }else{
                PpsLog.error("listlogic", "列表下载发现空间容量异常");
                return false;
            }           
        }else{
            if((StorageUtil.getDataAvailableSize() > needSavePlaceSize)){
                PpsLog.debug("listlogic", "列表下载内部空间容量正常");
                return true;
            }else{
                PpsLog.error("listlogic", "列表下载发现空间容量异常");
                return false;
            }           
        }
    }
    
    /**
     * 返回可用的列表缓存目录
     * 
     * @return
     */
    public static File cacheDir() {
        String state = Environment.getExternalStorageState();
        String cacheDir = "";
        // Only the exact MEDIA_MOUNTED state selects external storage; a read-only mount or any
        // other state falls back to the app's internal cache.
        if (state.equals(Environment.MEDIA_MOUNTED)) {// "mounted"
            cacheDir = externalCacheDir().getPath();
        } else {
            cacheDir = internalCacheDir().getPath();
        }
        return new File(cacheDir);
    }

    /**
     * 返回列表主机列表
     * @return
     */
    public static ArrayList<String> listHosts() {
        ArrayList<String> list = new ArrayList<String>();
        // Copies exactly the first three entries, so LIST_HOSTS must hold at least three or this
        // throws ArrayIndexOutOfBoundsException; any later entries are ignored.
        for (int i = 0; i < 3; i++) {
            list.add(LIST_HOSTS[i]);
        }
        return list;
    }

    /**
     * 返回域名
     * @return
     */
    public static String domainName()
    {
        String name = SettingsPrefs.getInstance().getString("DOMAIN_NAME");
        // A missing preference and an empty one both resolve to DEFAULT_HOST, so setDomainName("")
        // restores the default.
        if (name == null || name.equals("")){
            return DEFAULT_HOST;
        }
        return name;
    }

    /**
     * 哈希位置1
     * @param host
     * @param key
     * @return
     */
    public static String hashPrimary(String host, String key){
        return StringUtils.hashPrimary(host, key);
    }

    /**
     * 哈希位置2
     * @param host
     * @param key
     * @return
     */
    public static String hashSecondary(String host, String key){
        return StringUtils.hashSecondary(host, key);
    }
    
    /**
     * 哈希位置3
     * @param host
     * @param key
     * @return
     */
    public static String hashTertiary(String host, String key){
        return StringUtils.hashTertiary(host, key);
    }

    
    /**
     * 设置域名
     * @param domain
     */
    public static void setDomainName(String domain)
    {
        SettingsPrefs.getInstance().setString("DOMAIN_NAME", domain);
    }  
}
