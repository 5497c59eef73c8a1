package tv.pps.tpad.player;

/**
 * The video fragment's own playback values: startup and buffering times and counts for the play
 * statistics, the baseline request and CDN acceleration results, the BP task and the error flags.
 * Everything the player screen shares (play code, task path, play URL, positions, episodes,
 * baseline lists ...) is held by PlayerState.
 */
public class PlaybackState {

    private static class InstanceHolder {
        private static final PlaybackState instance = new PlaybackState();
    }

    private PlaybackState() {

    }

    public static PlaybackState getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Clears the statistics, buffering and error values of the last episode before the next one
     * starts.
     */
    public void resetStats() {
        prepareTime = 0;
        windowWaitTime = 0;
        bufferCount = 0;
        totalBufferTime = 0;
        seekBufferTime = 0;
        bufferPercent = 0;
        bpBufferPercent = 0;
        buffering = false;
        bufferingVisible = false;
        baselineRequestTime = 0;
        baselineResponseTime = 0;
        dragEnabled = 0;
        baselineStatus = 0;
        cdnAccelHit = 0;
        cdnAccelFailReason = 0;
        cdnAccelTime = 0;
        cdnAccelUrlSet = 0;
        mediaErrorCode = 0;
        errorShown = false;
    }

    // startup time until the first progress tick, in ms
    private int prepareTime = 0;

    public int getPrepareTime() {
        return prepareTime;
    }

    public void setPrepareTime(int prepareTime) {
        this.prepareTime = prepareTime;
    }

    // time from setting a local-server URI until the first progress tick, in ms
    private int windowWaitTime = 0;

    public int getWindowWaitTime() {
        return windowWaitTime;
    }

    public void setWindowWaitTime(int windowWaitTime) {
        this.windowWaitTime = windowWaitTime;
    }

    private boolean bufferingVisible = false;

    public boolean isBufferingVisible() {
        return bufferingVisible;
    }

    public void setBufferingVisible(boolean bufferingVisible) {
        this.bufferingVisible = bufferingVisible;
    }

    // last buffering percent shown for EMS playback
    private int bufferPercent = 0;

    public int getBufferPercent() {
        return bufferPercent;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    // last buffering percent shown for BP playback
    private int bpBufferPercent = 0;

    public int getBpBufferPercent() {
        return bpBufferPercent;
    }

    public void setBpBufferPercent(int bpBufferPercent) {
        this.bpBufferPercent = bpBufferPercent;
    }

    // a stall is being timed
    private boolean buffering = false;

    public boolean isBuffering() {
        return buffering;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    private int bufferCount = 0;

    public int getBufferCount() {
        return bufferCount;
    }

    public void setBufferCount(int bufferCount) {
        this.bufferCount = bufferCount;
    }

    private int totalBufferTime = 0;

    public int getTotalBufferTime() {
        return totalBufferTime;
    }

    public void setTotalBufferTime(int totalBufferTime) {
        this.totalBufferTime = totalBufferTime;
    }

    // stall time that followed seeks
    private int seekBufferTime = 0;

    public int getSeekBufferTime() {
        return seekBufferTime;
    }

    public void setSeekBufferTime(int seekBufferTime) {
        this.seekBufferTime = seekBufferTime;
    }

    private long baselineRequestTime = 0;

    public long getBaselineRequestTime() {
        return baselineRequestTime;
    }

    public void setBaselineRequestTime(long baselineRequestTime) {
        this.baselineRequestTime = baselineRequestTime;
    }

    private long baselineResponseTime = 0;

    public long getBaselineResponseTime() {
        return baselineResponseTime;
    }

    public void setBaselineResponseTime(long baselineResponseTime) {
        this.baselineResponseTime = baselineResponseTime;
    }

    // baseline request result: 1 success, 0 failure
    private int dragEnabled = 0;

    public int getDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(int dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    // baseline answer status: 200 or 404
    private int baselineStatus = 0;

    public int getBaselineStatus() {
        return baselineStatus;
    }

    public void setBaselineStatus(int baselineStatus) {
        this.baselineStatus = baselineStatus;
    }

    // acceleration flag of the CDN data: 1 enabled
    private int cdnAccelEnabled = 0;

    public int getCdnAccelEnabled() {
        return cdnAccelEnabled;
    }

    public void setCdnAccelEnabled(int cdnAccelEnabled) {
        this.cdnAccelEnabled = cdnAccelEnabled;
    }

    private String clientIp;

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    private int cdnAccelHit = 0;

    public int getCdnAccelHit() {
        return cdnAccelHit;
    }

    public void setCdnAccelHit(int cdnAccelHit) {
        this.cdnAccelHit = cdnAccelHit;
    }

    private int cdnAccelFailReason = 0;

    public int getCdnAccelFailReason() {
        return cdnAccelFailReason;
    }

    public void setCdnAccelFailReason(int cdnAccelFailReason) {
        this.cdnAccelFailReason = cdnAccelFailReason;
    }

    private long cdnAccelTime = 0;

    public void setCdnAccelTime(long cdnAccelTime) {
        this.cdnAccelTime = cdnAccelTime;
    }

    private int cdnAccelUrlSet = 0;

    public void setCdnAccelUrlSet(int cdnAccelUrlSet) {
        this.cdnAccelUrlSet = cdnAccelUrlSet;
    }

    // average speed above which an accelerated CDN counts as a hit
    private int cdnSpeedThreshold = 0;

    public int getCdnSpeedThreshold() {
        return cdnSpeedThreshold;
    }

    // 1 for "?qyurl=1" addresses, else 0
    private int cdnSourceType = 0;

    public int getCdnSourceType() {
        return cdnSourceType;
    }

    public void setCdnSourceType(int cdnSourceType) {
        this.cdnSourceType = cdnSourceType;
    }

    // the URL the BP task was started with, needed to stop it
    private String bpTaskUrl;

    public String getBpTaskUrl() {
        return bpTaskUrl;
    }

    public void setBpTaskUrl(String bpTaskUrl) {
        this.bpTaskUrl = bpTaskUrl;
    }

    private boolean httpSource = false;

    public boolean isHttpSource() {
        return httpSource;
    }

    public void setHttpSource(boolean httpSource) {
        this.httpSource = httpSource;
    }

    // the baseline answer gave BP addresses
    private boolean bpSource = false;

    public boolean hasBpSource() {
        return bpSource;
    }

    public void setBpSource(boolean bpSource) {
        this.bpSource = bpSource;
    }

    private int mediaErrorCode = 0;

    public int getMediaErrorCode() {
        return mediaErrorCode;
    }

    public void setMediaErrorCode(int mediaErrorCode) {
        this.mediaErrorCode = mediaErrorCode;
    }

    private boolean errorShown = false;

    public boolean isErrorShown() {
        return errorShown;
    }

    public void setErrorShown(boolean errorShown) {
        this.errorShown = errorShown;
    }

    private int playNextFlag = 0;

    public void setPlayNextFlag(int playNextFlag) {
        this.playNextFlag = playNextFlag;
    }

    private String episodeKey;

    public void setEpisodeKey(String episodeKey) {
        this.episodeKey = episodeKey;
    }

    private String fromPage;

    public String getFromPage() {
        return fromPage;
    }

    private String plistVersion;

    public String getPlistVersion() {
        return plistVersion;
    }
}
