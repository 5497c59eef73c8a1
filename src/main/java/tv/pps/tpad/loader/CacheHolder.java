/*
 * Holds one process-wide Object slot in a static singleton; ListCache stores its shared instance
 * there and reads it back on each getInstance call.
 */
package tv.pps.tpad.loader;

/**
 * 列表缓存对象持有类
 */
public class CacheHolder {
    
    private static final CacheHolder INSTANCE = new CacheHolder();
    
    private Object value;
    
    private CacheHolder(){
        
    }
    
    public static CacheHolder getInstance(){
        return INSTANCE;
    }
    
    public Object getValue(){
        return value;
    }

    public void setValue(Object value){
        this.value = value;
    }
}
