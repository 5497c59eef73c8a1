/*
 * Wraps a DiskCache behind null checks and hands out one shared instance through CacheHolder. init
 * builds the DiskCache in CacheUtils.cacheDir() when the options allow it. remove, openStream and
 * clear forward to it, and do nothing or return null when no DiskCache was built.
 */
package tv.pps.tpad.loader;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.util.StringUtils;

/**
 * 磁盘缓存管理
 */
public class ListCache {
    private DiskCache diskCache; 
    
    public ListCache(Context context,ListCache.Options options){
        init(context, options);
    } 
    
    public static ListCache getInstance(Context context) {
        return getInstance(context, new Options());        
    }

    
    public static ListCache getInstance(Context context, Options options){
        CacheHolder holder = CacheHolder.getInstance();
        ListCache cache = (ListCache) holder.getValue();
        // Options take effect only on the first call; once an instance is stored in CacheHolder,
        // later calls return it and ignore their options.
        if (cache == null) {
            PpsLog.debug("listlogic", "列表缓存对象为空");
            cache = new ListCache(context, options);
            holder.setValue(cache);
        }
        return cache; 
    }

    
    /**
     * 初始化一个列表数据缓存对象
     * @param context
     * @param options 缓存选项对象
     */
    private void init(Context context, ListCache.Options options){
        File diskCacheDir = CacheUtils.cacheDir();
        if (options.enabled){
            // With the default Options this asks for a 10 MiB cache; diskCache stays null when
            // caching is disabled or when create rejects the directory.
            this.diskCache = DiskCache.create(context, diskCacheDir, options.maxSize);
        }
    }
    
    /**
     * 删除map及磁盘上的对应文件
     * @param cacheKey
     */
    public void remove(String cacheKey){
        if(cacheKey==null){
            PpsLog.error("listlogic", "key==null");
            return;
        }
        if(diskCache!=null){
            diskCache.remove(cacheKey);
        }
    }
    
    /**
     * 获取数据流
     * @param cacheKey
     * @return
     */
    public InputStream openStream(String cacheKey){
        if(diskCache!=null){
            return diskCache.get(cacheKey);
        }
        return null;
    }
    
    /**
     * 清空列表缓存
     */
    public void clear(){
        if(diskCache!=null){
            diskCache.clear();
        }
    }
    
    /**
     * 转化为缓存key
     * @param key
     * @return 缓存key，key为null时返回null
     */
    public String toCacheKey(String key){
        String cacheKey = null;
        // A null key is logged and passed back as null; any other key, including an empty one, is
        // hashed with StringUtils.hashKey.
        if(key==null){
            PpsLog.error("listlogic", "key==null");
        }else{
            cacheKey = StringUtils.hashKey(key);
        }
        return cacheKey;
    }
    
    /**
     * 缓存选项对象
     */
    public static class Options{
        /** 列表磁盘缓存最大取值 **/
        public int maxSize = 10 * 1024 * 1024;
        /** 是否缓存列表在磁盘上 **/
        public boolean enabled = true;
    }
}
