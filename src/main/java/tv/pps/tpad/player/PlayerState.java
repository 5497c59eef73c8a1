/*
 * Keeps the player's shared state in one process-wide object, reached only through getInstance,
 * which builds it lazily through a nested holder class. Most setters store values unchanged, but
 * setDensity caps its input, and setSkipTime and setDurationLimit multiply theirs by 1000. Three
 * resets clear the state at different scopes. resetAll restores every initial value. resetSession
 * keeps the episode list, details and class fields. resetPlayback clears only per-play flags and
 * positions, and resetDmrState clears just the device fields. Any new field needs its default
 * repeated in each reset that should clear it.
 */
package tv.pps.tpad.player;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import tv.pps.tpad.advertise.AdContentInfo;
import tv.pps.tpad.advertise.AdPostInfo;
import tv.pps.tpad.localserver.EmsQiyiVideoInfo;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.player.dlna.DmrItem;

/**
 * Holds the player's play state as a single shared instance.
 */
public class PlayerState {

    /**
     * Display density. It starts at 1.0 and resetAll restores 1.0. resetSession and
     * resetPlayback leave it alone.
     */
    private float density = 1.0f;

    public float getDensity() {
        return density;
    }

    /**
     * Caps the density at 1.0, so 1.5 is stored as 1.0. Values at or below 1.0, including zero and
     * negatives, are kept as given.
     */
    public void setDensity(float density) {
        if (density > 1.0f) {
            density = 1.0f;
        }
        this.density = density;
    }

    private String playType;

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    /**
     * Every reset sets this back to false.
     */
    private boolean localFilePlay = false;

    public boolean isLocalFilePlay() {
        return localFilePlay;
    }

    public void setLocalFilePlay(boolean localFilePlay) {
        this.localFilePlay = localFilePlay;
    }

    // play mode code
    private int playMode = 0;

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    // video play list
    private ArrayList<Episode> videoList;

    public ArrayList<Episode> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<Episode> videoList) {
        this.videoList = videoList;
    }

    // current video play
    private Episode currentVideo;

    public Episode getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideo(Episode currentVideo) {
        this.currentVideo = currentVideo;
    }

    // video play list index
    private int currentIndex = 0;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    private EpisodeListAdapter listAdapter;

    public EpisodeListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(EpisodeListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    /**
     * Starts at 1, and resetAll puts it back to 1. The other resets keep the current count.
     */
    private int episodeCount = 1;

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    /**
     * Cleared by resetAll and resetSession, kept by resetPlayback.
     */
    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    private String videoTitle;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * EpisodeListAdapter shows this as the row text for an episode with a null or empty title when
     * historyType is neither 1 nor 2.
     */
    private String detailsName;

    public String getDetailsName() {
        return detailsName;
    }

    public void setDetailsName(String detailsName) {
        this.detailsName = detailsName;
    }

    private String tvid;

    public String getTvid() {
        return tvid;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }

    private String followId;

    public String getFollowId() {
        return followId;
    }

    public void setFollowId(String followId) {
        this.followId = followId;
    }

    // the task has a baseline (BP)
    private boolean baseline;

    public boolean isBaseline() {
        return baseline;
    }

    public void setBaseline(boolean baseline) {
        this.baseline = baseline;
    }

    /**
     * EpisodeListAdapter treats 1 and 2 alike and uses each episode's fallback title for them. The
     * start value 0, like any other value, makes it use detailsName.
     */
    private int historyType = 0;

    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    private DetailsItem detailsItem;

    public DetailsItem getDetailsItem() {
        return detailsItem;
    }

    public void setDetailsItem(DetailsItem detailsItem) {
        this.detailsItem = detailsItem;
    }

    /**
     * This is null at start and after resetAll, but "0" after resetSession or resetPlayback, so
     * readers must handle both.
     */
    private String definition;

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * Every reset sets this back to 0.
     */
    private int seekPosition = 0;

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * Starts at -1, not 0, and all three resets put it back to -1.
     */
    private int taskIndex = -1;

    public int getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    // the play uri
    private Uri videoUri;

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    /**
     * Returns every field to its initializer value: density 1.0, episode count 1, source and gesture
     * seek position -1, session id and cache position "0", error status 404, port 80, sequence -1.
     * Changing a default means changing it in the initializer and in each reset alike. This is the
     * only reset that drops the episode list, index and list adapter.
     */
    public void resetAll() {
        density = 1.0f;
        partType = null;
        localFilePlay = false;
        playMode = 0;
        videoList = null;
        currentVideo = null;
        currentIndex = 0;
        listAdapter = null;
        episodeCount = 1;
        sid = null;
        videoTitle = null;
        detailsName = null;
        tvid = null;
        followId = null;
        baseline = false;
        historyType = 0;
        detailsItem = null;
        definition = null;
        seekPosition = 0;
        taskIndex = -1;
        videoUri = null;
        playPosition = 0;
        totalTime = 999999999;
        startPosition = 0;
        lastPosition = 0;
        bufferTime = 0;
        skipCount = 0;
        fullscreen = false;
        gestureSeekPosition = -1;
        skipTime = 0;
        durationLimit = 999999999;
        seekCount = 0;
        totalCount = 0;
        seekBuffering = false;
        bufferedPos = 0;
        downloadPos = 0;
        fid = null;
        bipRequest = null;
        taskPath = null;
        playUrl = null;
        localFilePath = null;
        localFileName = null;
        isPreloaded = false;
        localTask = false;
        closed = false;
        seekStarted = false;
        isSeeking = false;
        progressDragging = false;
        videoFullScreen = false;
        prePlaying = true;
        followed = false;
        playedTime = 0;
        volume = 0;
        brightness = 0;
        httpPlayUrlMap = null;
        xmlHttpUrl = null;
        videoId = null;
        baselineUrls = null;
        mainlineUrls = null;
        highlineUrls = null;
        normalUrls = null;
        cacheKey = null;
        bpDomains = null;
        currentDomain = null;
        baselineUrlCount = 0;
        mainlineUrlCount = 0;
        highlineUrlCount = 0;
        normalUrlCount = 0;
        pendingCount = 0;
        httpUrl = null;
        hasHttpPlayUrl = false;
        isStarted = false;
        sourceInfos = null;
        sourceType = null;
        isSubtitleOn = false;
        subtitleUrl = null;
        directPlayPath = null;
        img = null;
        detailsType = null;
        vote = null;
        classId = null;
        className = null;
        subClassId = null;
        subClassName = null;
        sessionId = "0";
        playerUrl = null;
        exitHandled = false;
        castName = null;
        partTitle = null;
        playType = null;
        sampleCount = 0;
        isCompleted = false;
        adContent = null;
        adPost = null;
        lastError = null;
        cachePosition = "0";
        dmrDevices = null;
        dmrCount = 0;
        dmrIndex = 0;
        startTime = 0;
        endTime = 0;
        retryTimes = 0;
        errorStatus = 404;
        bufferTimeout = 0;
        cdnHost = null;
        lastUpdate = 0;
        sequence = -1;
        port = 80;
        networkType = 0;
        bitrateLevel = 0;
        localVideo = null;
    }

    /**
     * Same as resetAll, except it keeps the episode list and index, list adapter, episode count,
     * details name, tvid, followId, baseline, historyType, detailsItem, playType, play mode,
     * density, downloadPos, followed, img, detailsType, vote, and the class and subclass ids and
     * names. Here definition becomes "0", not null.
     */
    public void resetSession() {
        // Besides the fields listed above, partTitle, sampleCount and lastError also keep their
        // values through this reset.
        partType = null;
        localFilePlay = false;
        currentVideo = null;
        sid = null;
        videoTitle = null;
        definition = "0";
        seekPosition = 0;
        taskIndex = -1;
        videoUri = null;
        playPosition = 0;
        totalTime = 999999999;
        startPosition = 0;
        lastPosition = 0;
        bufferTime = 0;
        skipCount = 0;
        fullscreen = false;
        gestureSeekPosition = -1;
        skipTime = 0;
        durationLimit = 999999999;
        seekCount = 0;
        totalCount = 0;
        seekBuffering = false;
        bufferedPos = 0;
        fid = null;
        bipRequest = null;
        taskPath = null;
        playUrl = null;
        localFilePath = null;
        localFileName = null;
        isPreloaded = false;
        localTask = false;
        closed = false;
        seekStarted = false;
        isSeeking = false;
        progressDragging = false;
        videoFullScreen = false;
        prePlaying = true;
        playedTime = 0;
        volume = 0;
        brightness = 0;
        httpPlayUrlMap = null;
        xmlHttpUrl = null;
        videoId = null;
        baselineUrls = null;
        mainlineUrls = null;
        highlineUrls = null;
        normalUrls = null;
        cacheKey = null;
        bpDomains = null;
        currentDomain = null;
        baselineUrlCount = 0;
        mainlineUrlCount = 0;
        highlineUrlCount = 0;
        normalUrlCount = 0;
        pendingCount = 0;
        httpUrl = null;
        hasHttpPlayUrl = false;
        isStarted = false;
        sourceInfos = null;
        sourceType = null;
        isSubtitleOn = false;
        subtitleUrl = null;
        directPlayPath = null;
        sessionId = "0";
        playerUrl = null;
        exitHandled = false;
        castName = null;
        isCompleted = false;
        adContent = null;
        adPost = null;
        cachePosition = "0";
        dmrDevices = null;
        dmrCount = 0;
        dmrIndex = 0;
        startTime = 0;
        endTime = 0;
        retryTimes = 0;
        errorStatus = 404;
        bufferTimeout = 0;
        cdnHost = null;
        lastUpdate = 0;
        sequence = -1;
        port = 80;
        networkType = 0;
        bitrateLevel = 0;
        localVideo = null;
    }

    /**
     * Clears per-play flags and positions. It keeps the part type, current episode, ids, source
     * and URL fields, retry and error state, play and start positions, total time, skipTime and
     * durationLimit. downloadPos is cleared here even though resetSession keeps it.
     */
    public void resetPlayback() {
        localFilePlay = false;
        definition = "0";
        seekPosition = 0;
        taskIndex = -1;
        videoUri = null;
        lastPosition = 0;
        bufferTime = 0;
        skipCount = 0;
        fullscreen = false;
        gestureSeekPosition = -1;
        seekCount = 0;
        totalCount = 0;
        seekBuffering = false;
        bufferedPos = 0;
        downloadPos = 0;
        isPreloaded = false;
        localTask = false;
        closed = false;
        seekStarted = false;
        isSeeking = false;
        progressDragging = false;
        videoFullScreen = false;
        prePlaying = true;
        playedTime = 0;
        volume = 0;
        brightness = 0;
        isSubtitleOn = false;
        exitHandled = false;
        isCompleted = false;
        // These three lines clear the same fields resetDmrState clears.
        dmrDevices = null;
        dmrCount = 0;
        dmrIndex = 0;
        bitrateLevel = 0;
        localVideo = null;
    }

    /**
     * Clears only the three device fields; resetAll, resetSession and resetPlayback clear the same
     * three as part of their work.
     */
    public void resetDmrState() {
        dmrDevices = null;
        dmrCount = 0;
        dmrIndex = 0;
    }

    /**
     * The JVM initializes this nested class only when getInstance first reads its field, so the
     * instance is built on first use and exactly once, without explicit locking.
     */
    private static class InstanceHolder {
        private static final PlayerState instance = new PlayerState();
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private PlayerState() {

    }

    public static PlayerState getInstance() {
        return InstanceHolder.instance;
    }

    private String partType;

    public String getPartType() {
        return partType;
    }

    public void setPartType(String partType) {
        this.partType = partType;
    }

    /**
     * Zeroed by resetAll and resetSession; resetPlayback keeps it, as it keeps startPosition.
     */
    private int playPosition = 0;

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * Starts at 999999999 rather than 0. resetAll and resetSession restore that value, and
     * resetPlayback keeps the current one.
     */
    private int totalTime = 999999999;

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    private int startPosition = 0;

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Unlike playPosition, this is zeroed by every reset, resetPlayback included.
     */
    private int lastPosition = 0;

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    private int bufferTime = 0;

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public int getBufferTime() {
        return bufferTime;
    }

    /**
     * Every reset sets this back to 0.
     */
    private int skipCount = 0;

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    /**
     * fullscreen and videoFullScreen are separate fields with independent setters, so they can
     * hold different values; every reset sets both to false.
     */
    private boolean fullscreen = false;

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    private String xmlHttpUrl;

    public String getXmlHttpUrl() {
        return xmlHttpUrl;
    }

    public void setXmlHttpUrl(String xmlHttpUrl) {
        this.xmlHttpUrl = xmlHttpUrl;
    }

    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Starts at -1, not 0, and every reset restores -1, so a stored 0 is a real position rather
     * than the default.
     */
    private int gestureSeekPosition = -1;

    public int getGestureSeekPosition() {
        return gestureSeekPosition;
    }

    public void setGestureSeekPosition(int gestureSeekPosition) {
        this.gestureSeekPosition = gestureSeekPosition;
    }

    /**
     * seekCount and totalCount are zeroed by every reset.
     */
    private int seekCount = 0;

    public int getSeekCount() {
        return seekCount;
    }

    public void setSeekCount(int seekCount) {
        this.seekCount = seekCount;
    }

    private int totalCount = 0;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    private boolean seekBuffering = false;

    public boolean isSeekBuffering() {
        return seekBuffering;
    }

    public void setSeekBuffering(boolean seekBuffering) {
        this.seekBuffering = seekBuffering;
    }

    private int bufferedPos = 0;

    public int getBufferedPos() {
        return bufferedPos;
    }

    public void setBufferedPos(int bufferedPos) {
        this.bufferedPos = bufferedPos;
    }

    private int downloadPos = 0;

    public int getDownloadPos() {
        return downloadPos;
    }

    public void setDownloadPos(int downloadPos) {
        this.downloadPos = downloadPos;
    }

    private String fid;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    private String bipRequest;

    public String getBipRequest() {
        return bipRequest;
    }

    public void setBipRequest(String bipRequest) {
        this.bipRequest = bipRequest;
    }

    private String taskPath;

    public String getTaskPath() {
        return taskPath;
    }

    public void setTaskPath(String taskPath) {
        this.taskPath = taskPath;
    }

    private String playUrl;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    private String localFilePath;

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    private String localFileName;

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    /**
     * Every reset sets this back to false.
     */
    private boolean isPreloaded = false;

    public boolean isPreloaded() {
        return isPreloaded;
    }

    public void setPreloaded(boolean isPreloaded) {
        this.isPreloaded = isPreloaded;
    }

    private boolean localTask = false;

    public boolean isLocalTask() {
        return localTask;
    }

    public void setLocalTask(boolean localTask) {
        this.localTask = localTask;
    }

    /**
     * Every reset sets this back to false.
     */
    private boolean closed = false;

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    private boolean seekStarted = false;

    public boolean isSeekStarted() {
        return seekStarted;
    }

    public void setSeekStarted(boolean seekStarted) {
        this.seekStarted = seekStarted;
    }

    /**
     * isSeeking, seekStarted and seekBuffering are all set to false by every reset.
     */
    private boolean isSeeking = false;

    public boolean isSeeking() {
        return isSeeking;
    }

    public void setSeeking(boolean isSeeking) {
        this.isSeeking = isSeeking;
    }

    /**
     * Holds the scaled value: getSkipTime returns the input of setSkipTime times 1000.
     */
    private int skipTime = 0;

    public int getSkipTime() {
        return skipTime;
    }

    /**
     * Stores 90 as 90000. There is no range check, unlike setDurationLimit, so inputs above
     * 2147483 exceed int range and wrap. Passing getSkipTime back in scales the value a second
     * time.
     */
    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime * 1000;
    }

    /**
     * Starts at 999999999; the largest value a setter call can store is 999999000, just below it.
     */
    private int durationLimit = 999999999;

    public int getDurationLimit() {
        return durationLimit;
    }

    /**
     * Inputs above 999999 are ignored and leave the previous value. Anything up to 999999,
     * including 0 and negatives, is multiplied by 1000, so 120 becomes 120000. The bound keeps the
     * product within int range.
     */
    public void setDurationLimit(int durationLimit) {
        if (durationLimit <= 999999) {
            this.durationLimit = durationLimit * 1000;
        }
    }

    public boolean isProgressDragging() {
        return progressDragging;
    }

    public void setProgressDragging(boolean progressDragging) {
        this.progressDragging = progressDragging;
    }

    private boolean progressDragging = false;

    public boolean isVideoFullScreen() {
        return videoFullScreen;
    }

    public void setVideoFullScreen(boolean videoFullScreen) {
        this.videoFullScreen = videoFullScreen;
    }

    private boolean videoFullScreen = false;

    public boolean isPrePlaying() {
        return prePlaying;
    }

    public void setPrePlaying(boolean prePlaying) {
        this.prePlaying = prePlaying;
    }

    /**
     * Starts true, and every reset sets it back to true.
     */
    private boolean prePlaying = true;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    private boolean followed = false;

    public int getPlayedTime() {
        return playedTime;
    }

    public void setPlayedTime(int playedTime) {
        this.playedTime = playedTime;
    }

    /**
     * Every reset sets this back to 0.
     */
    private int playedTime = 0;

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Every reset zeroes this, and brightness too.
     */
    private int volume = 0;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    private int brightness = 0;

    public HashMap<String, Object> getHttpPlayUrlMap() {
        return httpPlayUrlMap;
    }

    public void setHttpPlayUrlMap(HashMap<String, Object> httpPlayUrlMap) {
        this.httpPlayUrlMap = httpPlayUrlMap;
    }

    /**
     * Cleared by resetAll and resetSession, kept by resetPlayback.
     */
    private HashMap<String, Object> httpPlayUrlMap;

    public ArrayList<String> getBaselineUrls() {
        return baselineUrls;
    }

    public void setBaselineUrls(ArrayList<String> baselineUrls) {
        this.baselineUrls = baselineUrls;
    }

    /**
     * The four URL lists and their counts are cleared together by resetAll and resetSession and
     * kept by resetPlayback. Each count has its own setter, so nothing here keeps a count equal to
     * its list's size.
     */
    private ArrayList<String> baselineUrls;

    public ArrayList<String> getMainlineUrls() {
        return mainlineUrls;
    }

    public void setMainlineUrls(ArrayList<String> mainlineUrls) {
        this.mainlineUrls = mainlineUrls;
    }

    private ArrayList<String> mainlineUrls;

    public ArrayList<String> getHighlineUrls() {
        return highlineUrls;
    }

    public void setHighlineUrls(ArrayList<String> highlineUrls) {
        this.highlineUrls = highlineUrls;
    }

    private ArrayList<String> highlineUrls;

    public ArrayList<String> getNormalUrls() {
        return normalUrls;
    }

    public void setNormalUrls(ArrayList<String> normalUrls) {
        this.normalUrls = normalUrls;
    }

    private ArrayList<String> normalUrls;

    public ArrayList<String> getBpDomains() {
        return bpDomains;
    }

    public void setBpDomains(ArrayList<String> bpDomains) {
        this.bpDomains = bpDomains;
    }

    private ArrayList<String> bpDomains;

    public String getCurrentDomain() {
        return currentDomain;
    }

    public void setCurrentDomain(String currentDomain) {
        this.currentDomain = currentDomain;
    }

    /**
     * Cleared along with bpDomains by resetAll and resetSession.
     */
    private String currentDomain;

    public void setBaselineUrlCount(int baselineUrlCount) {
        this.baselineUrlCount = baselineUrlCount;
    }

    private int baselineUrlCount;

    public void setMainlineUrlCount(int mainlineUrlCount) {
        this.mainlineUrlCount = mainlineUrlCount;
    }

    private int mainlineUrlCount;

    public void setHighlineUrlCount(int highlineUrlCount) {
        this.highlineUrlCount = highlineUrlCount;
    }

    private int highlineUrlCount;

    public void setNormalUrlCount(int normalUrlCount) {
        this.normalUrlCount = normalUrlCount;
    }

    private int normalUrlCount;

    private int pendingCount = 0;

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    private String httpUrl;

    public boolean hasHttpPlayUrl() {
        return hasHttpPlayUrl;
    }

    public void setHasHttpPlayUrl(boolean hasHttpPlayUrl) {
        this.hasHttpPlayUrl = hasHttpPlayUrl;
    }

    /**
     * Reset to false by resetAll and resetSession and kept by resetPlayback, as is httpUrl.
     */
    private boolean hasHttpPlayUrl = false;

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean isStarted) {
        this.isStarted = isStarted;
    }

    /**
     * Set to false by resetAll and resetSession; resetPlayback keeps it.
     */
    private boolean isStarted = false;

    public ArrayList<HashMap<String, Object>> getSourceInfos() {
        return sourceInfos;
    }

    public void setSourceInfos(ArrayList<HashMap<String, Object>> sourceInfos) {
        this.sourceInfos = sourceInfos;
    }

    private String cacheKey;
    private ArrayList<HashMap<String, Object>> sourceInfos;

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    private String sourceType;

    public boolean isSubtitleOn() {
        return isSubtitleOn;
    }

    public void setSubtitleOn(boolean isSubtitleOn) {
        this.isSubtitleOn = isSubtitleOn;
    }

    /**
     * Every reset sets this to false, while subtitleUrl survives resetPlayback.
     */
    private boolean isSubtitleOn = false;

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    private String subtitleUrl;

    public String getDirectPlayPath() {
        return directPlayPath;
    }

    public void setDirectPlayPath(String directPlayPath) {
        this.directPlayPath = directPlayPath;
    }

    private String directPlayPath;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    private String img;

    public String getDetailsType() {
        return detailsType;
    }

    public void setDetailsType(String detailsType) {
        this.detailsType = detailsType;
    }

    private String detailsType;

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    private String vote;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    private String classId;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    private String className;

    private int sampleCount = 0;

    private String lastError;

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    private String subClassId;

    public String getSubClassId() {
        return subClassId;
    }

    public void setSubClassId(String subClassId) {
        this.subClassId = subClassId;
    }

    private String subClassName;

    public String getSubClassName() {
        return subClassName;
    }

    public void setSubClassName(String subClassName) {
        this.subClassName = subClassName;
    }

    /**
     * Every assignment in this class, in the initializer and in resetAll and resetSession, sets
     * this to "0"; resetPlayback keeps it.
     */
    private String sessionId = "0";

    public String getSessionId() {
        return sessionId;
    }

    private String playerUrl;

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    /**
     * Every reset sets this back to false.
     */
    private boolean exitHandled = false;

    public boolean isExitHandled() {
        return exitHandled;
    }

    public void setExitHandled(boolean exitHandled) {
        this.exitHandled = exitHandled;
    }

    private String castName;

    public void setCastName(String castName) {
        this.castName = castName;
    }

    private String partTitle;

    public String getPartTitle() {
        return partTitle;
    }

    public void setPartTitle(String partTitle) {
        this.partTitle = partTitle;
    }

    /**
     * Every reset sets this back to false.
     */
    private boolean isCompleted = false;

    public void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    /**
     * Both are cleared by resetAll and resetSession and kept by resetPlayback.
     */
    private AdContentInfo adContent = null;
    private AdPostInfo adPost = null;

    /**
     * As with sessionId, every assignment in this class sets this to "0", and resetPlayback keeps
     * it.
     */
    private String cachePosition = "0";

    public String getCachePosition() {
        return cachePosition;
    }

    /**
     * Every reset and resetDmrState clear all three device fields together. setDmrDevices replaces
     * only the list and leaves dmrCount and dmrIndex as they were.
     */
    private ArrayList<DmrItem> dmrDevices = null;
    private int dmrCount = 0;
    private int dmrIndex = 0;

    /**
     * Both times are zeroed by resetAll and resetSession and kept by resetPlayback.
     */
    private long startTime = 0;
    private long endTime = 0;
    private int retryTimes = 0;
    /**
     * Starts at 404; resetAll and resetSession restore it, and resetPlayback keeps the current
     * value.
     */
    private int errorStatus = 404;
    private int bufferTimeout = 0;
    private String cdnHost = null;
    private long lastUpdate = 0;
    /**
     * Starts at -1, and resetAll and resetSession put it back to -1.
     */
    private int sequence = -1;

    /**
     * Starts at 80; resetAll and resetSession restore it, and resetPlayback keeps it.
     */
    private int port = 80;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Zeroed by resetAll and resetSession, kept by resetPlayback.
     */
    private int networkType = 0;

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public ArrayList<DmrItem> getDmrDevices() {
        return dmrDevices;
    }

    public void setDmrDevices(ArrayList<DmrItem> dmrDevices) {
        this.dmrDevices = dmrDevices;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public int getBufferTimeout() {
        return bufferTimeout;
    }

    public void setBufferTimeout(int bufferTimeout) {
        this.bufferTimeout = bufferTimeout;
    }

    public String getCdnHost() {
        return cdnHost;
    }

    public void setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getBitrateLevel() {
        return bitrateLevel;
    }

    public void setBitrateLevel(int bitrateLevel) {
        this.bitrateLevel = bitrateLevel;
    }

    /**
     * Every reset sets this back to 0.
     */
    private int bitrateLevel = 0;

    public EmsQiyiVideoInfo getLocalVideo() {
        return localVideo;
    }

    public void setLocalVideo(EmsQiyiVideoInfo localVideo) {
        this.localVideo = localVideo;
    }

    /**
     * Every reset clears this.
     */
    private EmsQiyiVideoInfo localVideo = null;
}
