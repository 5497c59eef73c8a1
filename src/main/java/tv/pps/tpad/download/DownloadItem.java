/*
 * Mutable record for one download-list entry: addresses, cover image, file path and extension,
 * byte sizes, a numeric state, playback position and duration, and flags for ads, folders, offline
 * entries, multiple sources and selection; DownloadListAdapter reads these fields to pick each
 * row's layout and texts.
 */
package tv.pps.tpad.download;

public class DownloadItem {
    public String sourceName;

    public String sourceUrl;

    public String title;

    public String pageUrl;

    public String imageUrl;

    public String quality;

    public String filePath;

    public String fileExt;

    public String categoryId;

    public String playUrl;

    public long totalSize;

    public long downloadedSize;

    public int state;

    public long createTime;

    /**
     * Volatile, so a write made on one thread is seen by reads on other threads.
     */
    public volatile boolean isPaused;

    public int playedPosition;

    public int duration;
    
    public boolean isAd = false;

    public String extraW;

    public String extraX;

    public String extraY;

    public String extraZ;

    public boolean isOffline;

    public boolean hasMultiSource;

    public boolean adShown = false ;
    
    public String displayName;

    public boolean isFolder;
    
    public boolean isSelected;
    
    public String countLabel;

    /**
     * Cleared with categoryId when a breakpoint download starts, so its address is resolved again.
     */
    public boolean urlParsed;

}
