/*
 * Stores downloaded list streams as files named cache_list_ plus a hash of the key, and serves
 * them back as FileInputStreams. An access-ordered map from key to path, wrapped for
 * synchronization, tracks the files together with entryCount and totalBytes. store and get hold
 * the map's lock while they register files, and each register runs evict to trim the least
 * recently used ones. When a key is absent from the map, get, contains and remove fall back to the
 * hashed path, so files left by an earlier DiskCache over the same directory are still found.
 * Instances come only from create.
 */
package tv.pps.tpad.loader;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.util.FileUtils;
import tv.pps.tpad.util.StringUtils;

/**
 * 本地磁盘缓存
 */
public class DiskCache {
    /** 列表磁盘缓存执行清理动作最大取值 **/
    private final int maxEntries = 30;
    /** 列表磁盘缓存最大取值 **/
    private  long maxBytes = 1024  * 1024 * 5;
    /** 列表下载缓存文件数量 **/
    private int entryCount = 0;
    /** 列表字节数 **/
    private int totalBytes = 0;
    /** 存放已下载列表的路径 **/
    private final File directory;
    /** 存放已下载列表key 和 存放路径的对应map **/
    private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap(16, 0.75F, true));
    
    /** 列表文件前缀约束 **/
    private static final FilenameFilter LIST_FILE_FILTER = new FilenameFilter() {
        
        @Override
        public boolean accept(File dir, String filename) {
            // The prefix matches the one buildPath gives every file, so clear deletes only names
            // carrying it and leaves other files in the shared directory.
            return filename.startsWith("cache_list_");
        }
    };

    
    private DiskCache(File directory, long maxBytes){
        this.directory = directory;
        this.maxBytes = maxBytes;
    }  
       
    /**
     * 在磁盘上创建放置列表数据的缓存文件夹
     * @param context
     * @param cacheDir
     * @param maxBytes
     * @return 目录不可写或可用空间不足时返回null
     */
    public static DiskCache create(Context context, File cacheDir, long maxBytes)
    {
        if(!cacheDir.exists()){
            cacheDir.mkdir();
        }  
        // Only one directory level is created above. The directory is used only when it is a
        // writable directory with free space strictly above maxBytes, for example more than
        // 10,485,760 bytes for a 10 MiB limit.
        if (cacheDir.isDirectory() 
                && cacheDir.canWrite() 
                && CacheUtils.availableSpace(cacheDir) > maxBytes){
            return new DiskCache(cacheDir, maxBytes);
        }
        return null;
    }
    
    
    /**
     * 某一列表内容流存放到磁盘上
     * @param cacheKey
     * @param contentStream 网络请求列表内容流
     * @param contentSize 列表内容流大小
     * @return
     */
    public InputStream store(String cacheKey, InputStream contentStream, long contentSize)
    {      
        //判断是否存在列表缓存
        synchronized(entries)
        {
            // The old file and map record for this key are removed before rewriting.
            if(entries.get(cacheKey)!=null){
                remove(cacheKey);
            }
       
            //检测空间是否满足文件存储要求
            if (CacheUtils.hasEnoughSpace(contentSize)){
                String filename = buildPath(directory, cacheKey);
                
                // A null or empty key gives buildPath no name, so nothing is written and null is
                // returned.
                if (filename == null || filename.equals("")){
                    return null;
                }
                
                //读取网络缓存数据流，写到本地文件
                InputStream result = writeStream(contentStream, filename, cacheKey);
                
                // Only a successful write is registered; registering counts the file's size and
                // may evict older files.
                if (result != null){
                    PpsLog.debug("listlogic", "map没有记录，列表文件存储成功");
                    register(cacheKey, filename);
                }else{
                    PpsLog.error("listlogic", "map没有记录，列表文件存储失败");
                }
                
                //返回结果到逻辑层
                return result;
            }else{           
                // When space is short, the network stream is handed back unread and uncached, so
                // the caller reads it directly.
                return contentStream;
            }
        }
    }
    
     
    /**
     * 将本地列表文件缓存到map里
     * @param cacheKey
     * @param filename 列表文件路径
     */
    private void register(String cacheKey, String filename)
    {
        entries.put(cacheKey, filename);
        //更新最新列表缓存文件数量
        entryCount = entries.size();
        //更新最新使用磁盘空间
        totalBytes += new File(filename).length();
        //释放磁盘空间
        evict();
    }

    /**
     * 释放磁盘空间
     */
    private void evict()
    {
        // Removes at most four files per call, so one register can leave the cache over its limits
        // until later registers run. Example with maxEntries 30: registering a 31st file makes
        // entryCount 31, the least recently used file is deleted, entryCount drops to 30, and the
        // loop stops if totalBytes is within maxBytes.
        int i = 0;
        //最多删除磁盘上的最早的4个列表文件
        while(i < 4){
            //缓存数量和大小都在限制内则结束
            if ((entryCount <= maxEntries) && (totalBytes <= maxBytes)){
                return;
            }
            // With every entry gone nothing is counted, even when files were rewritten or
            // deleted beside this map and so weigh less now than when they were registered.
            if (entries.isEmpty()){
                totalBytes = 0;
                return;
            }
            
            //获取第一个列表缓存文件的key值和path路径
            Map.Entry<String, String> entry = entries.entrySet().iterator().next(); 
            // The map is access-ordered, so the first entry is the key least recently stored or
            // read through get.
            File listFile = new File(entry.getValue());
            // The length is read before deletion because a deleted file reports a length of 0.
            long listFileLen = listFile.length();
            
            //先从map中删除对应缓存记录
            entries.remove(entry.getKey()); 
            
            //再删除磁盘上的已缓存列表位置
            if(!listFile.delete()){
                PpsLog.error("listlogic", "刷新磁盘缓存，删除文件失败");
            }        
           
            //更新缓存数量和大小
            entryCount = entries.size();
            totalBytes -= listFileLen;
            
            //循环退出计数
            i++;
        }
    }
    
    public InputStream get(String cacheKey){
        FileInputStream fis;
        synchronized (entries)
        {
            // A map hit counts as an access and makes this key the most recently used.
            String filename = entries.get(cacheKey);
            if (filename == null){
                // A file left from an earlier run is found by its hashed name. It is registered
                // only when the file exists.
                String listFileName = buildPath(directory, cacheKey);                   
                if (listFileName == null){
                    return null;
                }
                File listFile = new File(listFileName);
                if (!listFile.exists()){
                    return null;
                }
                
                //注册到map里
                register(cacheKey, listFileName);
                // Registering runs before the file is opened and may run evict, which removes the
                // oldest entries first.
                try{
                    fis = new FileInputStream(listFile);
                    return fis;
                }catch(FileNotFoundException e){
                    PpsLog.error("listlogic", "map没有记录，列表文件找不到");
                    e.printStackTrace();
                }               
               
            }else{
                try{
                    fis = new FileInputStream(new File(filename));
                    return fis;
                }catch(FileNotFoundException e){
                    PpsLog.error("listlogic", "map有文件记录，列表文件找不到");
                    e.printStackTrace();
                }    
            }
            
        }
        // Reached when the file could not be opened; the FileNotFoundException is logged and not
        // rethrown.
        return null;
    }
    
    public boolean contains(String cacheKey){
        // Unlike get, this does not register a file found on disk, and containsKey does not change
        // the access order.
        if (!entries.containsKey(cacheKey)){
            String filename = buildPath(directory, cacheKey);
            if((filename == null) || !new File(filename).exists()){
                return false;
            }   
            return true;
        }
        return true;
    }
    
    public void remove(String cacheKey){
        //先删除map对象有就要删除文件，如果map对象没有，文件却存在也要删除
        if(entries.containsKey(cacheKey)){
            String serviceFile = entries.get(cacheKey);
            File listFile = new File(serviceFile);
            long listFileLen = listFile.length();
            if(!listFile.delete()){
                PpsLog.error("listlogic", "删除文件列表发生异常");
            }
            entries.remove(cacheKey);
            entryCount = entries.size();
            totalBytes -= listFileLen;
        }else{
            // A file on disk with no map record is deleted too, and the counters stay unchanged
            // because it was never counted.
            String filePath = buildPath(directory, cacheKey);
            File listFile = new File(filePath);
            if(!listFile.delete()){
                PpsLog.error("listlogic", "删除文件列表发生异常");
            }
        }              
    }
     
    
    public void clear(){
        // Files are deleted before the lock is taken; the counters are then reset under the same
        // lock that store and get use.
        deleteListFiles(directory);
        
        synchronized (entries){
            entries.clear();
            totalBytes = 0;
            entryCount = 0;
        }
    }
    
    private void deleteListFiles(File directory) {
        //清空指定文件
        File[] listFiles = directory.listFiles(LIST_FILE_FILTER);
        if(listFiles == null){
            return;
        }
        for(int i=0; i<listFiles.length;i++){
            if(listFiles[i].delete()){
                PpsLog.debug("listlogic", "清空文件列表成功");
            }else{
                PpsLog.error("listlogic", "清空文件列表失败");
            }
        }
    }

    
    /**
     * Builds directory/cache_list_ plus StringUtils.hashKey(key); a null or empty key yields null,
     * which store, get and contains check.
     */
    public String buildPath(File directory, String key){
        String pathFileName = "";
        if(!TextUtils.isEmpty(key)){
            pathFileName = directory.getAbsolutePath() + File.separator + "cache_list_" + StringUtils.hashKey(key);
        }else {
            pathFileName = null;
        }   
        return pathFileName; 
    }

    
    private InputStream writeStream(InputStream contentStream, String filename, String cacheKey){
        // Removing first clears any map record or file left for this key before the new file is
        // written at the same path.
        if(contains(cacheKey)){
            remove(cacheKey);
        }
        // 将列表流写入到文件中
        int result = FileUtils.saveStreamToFile(contentStream, filename);
        
        File listFile = new File(filename);
        // The code returned by saveStreamToFile picks the outcome: -1 deletes any partial file and
        // returns null, 0 opens the written file, and any other code returns null and leaves the
        // file in place.
        switch (result)
        {
        case -1: //删除列表文件
            if(listFile.exists()){
                listFile.delete();
            }
            break;
            
        case 0:    //返回列表文件流
            try{
                return new FileInputStream(listFile);
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }
            break;
        }      
        return null;
    }

}
