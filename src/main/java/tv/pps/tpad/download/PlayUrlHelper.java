/*
 * Turns a download item's source id into a playback request URL for offline download, built from a
 * cached base address plus the id, an MD5 key, region, operator and app version. resolvePlayUrl
 * returns null whenever a piece is missing, and it reports a download error event only when
 * sourceUrl is null. It also extracts a parent directory name from a path.
 */
package tv.pps.tpad.download;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.util.StringUtils;

/**
 * 离线下载需要将URL转换成PlayWebUrl
 */
public class PlayUrlHelper {

    public static String resolvePlayUrl(DownloadItem item) {
        final String playUrl;
        
        if (item != null) {
            playUrl = item.sourceUrl;
        } else {
            return null;
        }

        // Offline items report under "ugc" and others under "bplv"; an empty sourceUrl returns
        // null below without any report.
        if (playUrl == null) {
            if(item.isOffline){
                BackDownloadService.reportDownloadEvent(item.title, null, "ugc", "0", "error", "100", "0");
            }else{
                BackDownloadService.reportDownloadEvent(item.title, null, "bplv", "0", "error", "100", "0");
            }
        }
        if (playUrl == null || playUrl.equals("")) {
            return null;
        }
        // buildPlayUrl gives "" when no base address is cached, and that is turned into null here.
        String url = buildPlayUrl(playUrl);
        if (url == null || url.equals("")) {
            return null;
        }

        return url;
    }

    /**
     * 拼playWebUrl，没有基础地址时返回空串
     */
    public static String buildPlayUrl(final String rid) {

        String playWebUrl = "";
        String playWebUrlKey = "";

        String baseUrl = (String) PPStvApp.getInstance().getCache().get("baseline_url");
        String newRid = rid;
        
        // An id containing "=" has its first nine characters dropped; the key and the video_id
        // parameter both use the shortened id.
        if(rid.contains("=")){
            newRid = rid.substring(9);
        }
        playWebUrlKey = tv.pps.tpad.player.PlayUrlHelper.computeMd5Key(newRid, tv.pps.tpad.player.PlayUrlHelper.getUgcKey());
        String region = tv.pps.tpad.player.PlayUrlHelper.getRegion();
        String operator = tv.pps.tpad.player.PlayUrlHelper.getEncodedOperator();
        if (baseUrl != null && !baseUrl.equals("")) {
            playWebUrl = baseUrl + "video_id=" + newRid + "&key=" + playWebUrlKey + "&region=" + region
                    + "&operator=" + operator + "&multisrc=1";
            playWebUrl += "&can_iqiyi=1&ext=mp4&mobiePlatform=AP&mobileAppVersion="
                    + StringUtils.getAppVersion(PPStvApp.getInstance());
        }
        return playWebUrl;
    }
    
    /**
     * 返回父目录的名字.
     */
    public static String parentDirName(String path) {
        // Returns the name of the directory holding the last segment, or null when that directory
        // is "/" or no "/" appears after the first character. e.g. "/mnt/sdcard/movie/a.mp4" gives
        // "movie", while "/sdcard/a.mp4" gives null.
        String dirName = null;
        if (path == null) {
            return dirName;
        }
        
        if (path.lastIndexOf("/") > 0) {
            String parentPath = path.substring(0, path.lastIndexOf("/"));
            if (parentPath == null) {
                return dirName;
            }
            if (parentPath.lastIndexOf("/") > 0) {
                dirName = parentPath.substring(parentPath.lastIndexOf("/")+1);
            }
        }

        return dirName;
    }
}
