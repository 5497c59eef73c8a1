/*
 * Runs one playback session inside a fragment. StartPlayerTask splits startup for the current play
 * mode into three steps: a UI-thread preparation, a background step that may block on the EMS
 * server, the ad fragment or the baseline request, and a UI-thread step that hands a URI to
 * PPSVideoView. Session state lives in the PlayerState and PlaybackState singletons, which the
 * baseline handler, the 500 ms tick, the MediaPlayer callbacks and the EMS listener callbacks all
 * read and write. Three close routines share one pattern: cancel timers and pending messages, save
 * history, stop playback and post close statistics. They differ in whether the EMS task is stopped
 * and whether local records are written. playEpisode releases the player, resets state and starts
 * a fresh StartPlayerTask for the new item.
 */
package tv.pps.tpad.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragmentForPlayer;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.download.DownloadItem;
import tv.pps.tpad.download.DownloadUtils;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.localscan.MediaFile;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.CdnInfo;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.model.LocalPlayItem;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.FileUtils;
import tv.pps.tpad.util.IResearchTracker;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.localserver.EmsCdnAccelInfo;
import tv.pps.tpad.localserver.EmsQiyiVideoInfo;
import tv.pps.tpad.localserver.EmsServer;
import tv.pps.tpad.localserver.EmsServerUtils;
import tv.pps.tpad.player.iqiyiad.IQiYiVideoAdFragment;
import tv.pps.tpad.vip.UserSession;

/**
 * Hosts the video view, runs startup per play mode through StartPlayerTask, polls playback every
 * 500 ms through playerHandler, and turns EMS server errors and events into UI and statistics.
 * Several startup steps block a background thread, so close paths set playerState closed to end
 * those waits.
 */
public class PPSVideoViewFragment extends BaseFragmentForPlayer implements View.OnTouchListener,
        EmsServer.OnEmsErrorListener, EmsServer.OnEmsEventListener, EmsServer.OnLocalSvEventListener {

    /**
     * Told true when the playback controls should go away and false when they should appear;
     * hideControls and showControls are the only callers here, and both skip the call when no
     * listener is set.
     */
    public interface ControlsListener {
        public void onControlsHidden(boolean hidden);
    }

    /**
     * Receives true from hideTitle and false from showTitle; showTitle also refreshes the title
     * fragment's clock first, but only when a listener is set.
     */
    public interface TitleListener {
        public void onTitleHidden(boolean hidden);
    }

    /**
     * Receives true from onLoadingFinished, which onPrepared calls, and false from
     * onLoadingStarted, which playEpisode calls when a new item starts loading.
     */
    public interface LoadingListener {
        public void onLoadingFinished(boolean finished);
    }

    /**
     * Receives false from showBuffering and true from hideBuffering; the 500 ms tick and the EMS
     * buffering events drive both.
     */
    public interface BufferingListener {
        public void onBufferingHidden(boolean hidden);
    }

    /**
     * Receives positions and durations in milliseconds plus their "HH:MM:SS" text; onPrepared
     * sends the duration pair, and the tick sends the progress pair every 500 ms.
     */
    public interface ProgressListener {
        public void onDurationText(String value);

        public void onProgressText(String value);

        public void onDuration(int duration);

        public void onProgress(int progress);
    }

    /**
     * Notified from onPrepared; the only caller in this class passes the video title from
     * playerState, not a URL.
     */
    public interface PlayUrlListener {
        public void onPlayUrl(String url);
    }

    /**
     * Root view inflated in onCreateView; it carries the touch listener that feeds the gesture
     * detector.
     */
    private View contentView;
    private PPSVideoView videoView;

    /**
     * Listener fields stay null until the owning activity calls the matching setter; every notify
     * method checks for null, so events sent before that are dropped.
     */
    private BufferingListener bufferingListener;
    private ProgressListener progressListener;
    private PlayUrlListener playUrlListener;
    private ControlsListener controlsListener;
    private TitleListener titleListener;
    private LoadingListener loadingListener;

    /**
     * Re-fetched by tag in each place it is read, so it reflects whether the ad web page is on
     * screen at that moment.
     */
    private PPSVideoAdWebpageFragment adWebFragment;
    private PPSPlayerTitleControlerFragment titleFragment;
    private GestureDetector gestureDetector;
    /**
     * Assigned in onActivityCreated; baselineHandler and the EMS start loops read it, so they
     * depend on that callback having run first.
     */
    private SettingsPrefs appConfig;
    /**
     * Holds the most recent text error dialog; its click handler dismisses it through this field
     * before finishing the activity.
     */
    private Dialog errorDialog;
    /**
     * 1 when the BP task URL carried "qyurl=1", otherwise 0; passed to startBPVodTask and stored
     * in playbackState, where StopEmsTask and the statistics read it.
     */
    private int cdnType = 0;
    /**
     * Start and end timestamps, in milliseconds, of the current stall as seen by the tick; their
     * difference is added to the total buffer time.
     */
    private long bufferStartTime;
    private long bufferEndTime;
    /**
     * Set in startHttpPlayback when mode 106 cannot start a BP task; postProcessHttpOnline then
     * shows a dialog that closes with httpErrorCode.
     */
    private boolean httpError = false;
    private int httpErrorCode;
    private PPSVideoPlayerActivity playerActivity;
    /**
     * Copy of the play mode taken in onActivityCreated and changed only by the mode 105 error
     * fallback; startHttpPlayback and postProcessOnlineHttpFinish test this copy, while most other
     * code reads playerState.
     */
    private int playMode;
    /**
     * Shared by most one-button error dialogs; each click handler dismisses whatever dialog this
     * field holds when the click happens.
     */
    private AlertDialog dialog;
    private StartPlayerTask startPlayerTask;
    private StopEmsTask stopEmsTask;
    private BipDownloadTask bipTask;
    private PeriodicSaveTask periodicSaveTask;
    /**
     * NetworkCache created in onCreate with baselineHandler as its callback, so baseline results
     * arrive on the UI thread; updatePlayMode issues the request and releaseStatsAndTimer cancels
     * it.
     */
    private NetworkCache statTimer;

    /**
     * Hosts tried in this order in each round of BipDownloadTask; the request path is appended
     * directly after the host name.
     */
    private final String bipHosts[] = { "bip1.example", "bip2.example", "bip3.example" };
    /**
     * Polled by BipDownloadTask between hosts and rounds; cancelBipTask sets it so the loop stops
     * even when the download call does not react to interruption.
     */
    private boolean bipCancelled = false;
    /**
     * True from the moment updatePlayMode sends the baseline request until baselineHandler handles
     * message 100 or 101; waitHttpTask spins on it with no timeout.
     */
    private boolean httpTaskRunning = false;
    private IQiYiVideoAdFragment adFragment;
    /**
     * playerHandler message codes. Code 0 is the 500 ms progress and stall tick, whatever its name
     * says. Code 1 hides the title and controls. Code 2 fires when preparing exceeds the timeout
     * passed to startVideoUri. Codes 3 and 5 are 500 ms counters for prepare time and window wait
     * time. Code 4 is the 250 s startup watchdog.
     */
    private static final int PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW = 0;
    private static final int PLAYER_EVENT_MSG_HIDE_TITLE_BAR_VIEW = 1;
    private static final int PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT = 2;
    private static final int PLAYER_EVENT_MSG_WAIT_FOR_PREPARED = 3;
    private static final int PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT = 4;
    private static final int PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED = 5;

    //http state.
    //-1: no http request yet.
    //0: baseline request succeeded.
    //2: pps server error.
    //3: baseline request failed.
    //4: no baseline source.
    private int httpState = -1;

    /**
     * Sent with the close statistics; onPause sets "home" before posting, and every close routine
     * resets it to "normal" before posting.
     */
    private String stopReason = "normal";

    /**
     * Counters fed by OnLocalSvEventNotify and posted through postStatAsync; a domain switch event
     * (1006) reports them and sets them back to zero.
     */
    private int timeoutCount = 0;
    private int stallCount = 0;
    private int noHostCount = 0;
    private int errorCode = 0;
    private String failedDomain = null;
    /**
     * Last position, in milliseconds, accepted by the tick while playing; onPrepared and the close
     * routines set it to 0, and onError uses it to pick a branch.
     */
    private int playedTime = 0;
    /**
     * Counts live retries for mode 113 in onError; after three retries the next error shows the
     * final dialog instead of retrying.
     */
    private int liveRetryCount = 0;
    /**
     * Consecutive ticks without position change in modes 106, 107 and 113; mode 113 shows the
     * buffering overlay only from the sixth, about 3 s of stall.
     */
    private int bufferingRetries = 0;

    /**
     * EMS task handle: -1 when none, a positive index after a successful start, and a negative
     * result code when a start call fails; setVideoUriEms maps these negative codes to close
     * codes.
     */
    private int taskIndex = -1;

    /**
     * Process-wide singletons shared with the activity and the title fragment; this fragment does
     * not own them, and resetPlayState clears them.
     */
    private PlaybackState playbackState = PlaybackState.getInstance();
    private PlayerState playerState = PlayerState.getInstance();
    private EmsServer emsServer = null;

    private StatReporter statsReporter = StatReporter.getInstance();

    /**
     * Set when a horizontal scroll starts a seek gesture; handleTouch ends that gesture on
     * ACTION_UP and clears it.
     */
    private boolean seeking = false;
    /**
     * Read from the "SKIP_CHANGE" preference in onActivityCreated; it gates both the opening jump
     * in startVideoUri and the skip to end in the tick.
     */
    private boolean skipEnabled = true;

    Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reported through showEmsError with the code it handles, so this timeout follows
                // the same path as EMS errors and shows at most one dialog per errorShown flag.
                case PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT:
                    PpsLog.debug("Player", "--the MediaPlayer prepared timeout for :" + playerState.getPlayUrl());
                    String errMsg = getString(R.string.MEDIA_PREPARED_TIMEOUT);
                    // The prepare counter is stopped before closing, so prepareTime keeps the
                    // value it had when the timeout fired.
                    playerHandler.removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED);
                    showEmsError(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED, errMsg, -2113929211);
                    break;
                case PLAYER_EVENT_MSG_WAIT_FOR_PREPARED:
                    // Prepare-time counter: adds 500 ms to prepareTime on each tick, except while
                    // the ad web page is visible, and reschedules itself until the progress tick
                    // or a close routine removes it. For example, three ticks without the ad page
                    // give 1500, posted as "1.5" in buildStatParams.
                    adWebFragment = (PPSVideoAdWebpageFragment) getFragmentManager().findFragmentByTag(
                            "video_ad_web_fragment");

                    if (adWebFragment == null || !adWebFragment.isVisible()) {
                        int time_tmp = playbackState.getPrepareTime() + 500;
                        playbackState.setPrepareTime(time_tmp);
                        sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED, 500);
                    } else {
                        sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED, 500);
                    }
                    break;
                // 250 s startup watchdog from onActivityCreated, retryLive, playEpisode or the 106
                // fallback; it closes the session with its own code and offers a dialog that
                // finishes the activity.
                case PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT:
                    // Captured before closePlayer, which marks the state closed; the dialog is
                    // shown only when the session was still open when the watchdog fired.
                    boolean wasClosed = playerState.isClosed();
                    closePlayer(-2113929210);
                    String errorMsgStat = getString(R.string.MEDIA_PREPARED_TIMEOUT);

                    // After closePlayer the state is always closed, so this test passes only while
                    // the activity still has a window.
                    if (!(playerState.isClosed() && getActivity().getWindow() == null)) {
                        errorDialog = DialogHelper.createOneButtonTextDialog(getActivity(),
                                R.string.videoview_error_title, errorMsgStat, R.string.videoview_error_button,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        if (errorDialog != null && errorDialog.isShowing()) {
                                            errorDialog.dismiss();
                                        }

                                        playerState.setClosed(true);
                                        getActivity().finish();
                                    }
                                });
                        errorDialog.setCancelable(false);
                        if ((errorDialog != null) && !wasClosed
                                && !getActivity().isFinishing() && (getActivity().getWindow() != null)) {
                            errorDialog.show();
                        }
                    }

                    break;
                // Window-wait counter: the same scheme as the prepare counter, accumulating into
                // windowWaitTime; it starts after setVideoUriEms or setVideoUriAfterHttp sets the
                // URI.
                case PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED:
                    adWebFragment = (PPSVideoAdWebpageFragment) getFragmentManager().findFragmentByTag(
                            "video_ad_web_fragment");

                    if (adWebFragment == null || !adWebFragment.isVisible()) {
                        int time_tmp = playbackState.getWindowWaitTime() + 500;
                        playbackState.setWindowWaitTime(time_tmp);
                        sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED, 500);
                    } else {
                        sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED, 500);
                    }
                    break;

                case PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW:

                    // Starts from the stored position, so a paused or stopped player reports its
                    // last saved position instead of a fresh one.
                    int playTime = playerState.getPlayPosition();

                    if ((videoView != null) && videoView.isPlaying()) {
                        playTime = videoView.getCurrentPosition();
                        // Only positions from 0 to 86,400,000 ms (24 hours) are accepted; any
                        // other reading leaves playedTime and the stored position unchanged for
                        // this tick.
                        if (playTime >= 0 && playTime <= 86400000) {
                            PPSVideoViewFragment.this.playedTime = playTime;

                            playerState.setPlayPosition(playTime);

                            // Skip-to-end: once the position reaches the jump end position with
                            // skipping enabled, moves to the next episode or closes. An episode
                            // without an end mark (ke 0) has none, as one without ks has no skip.
                            if (skipEnabled && playerState.getDurationLimit() > 0 && playTime >= playerState.getDurationLimit()) {
                                AppHelper.showToast(R.string.videoview_jump_complete);
                                playNextOrFinish();
                            }
                        }
                    }

                    // Progress text uses integer division: 3,725,000 ms gives time 3725, seconds
                    // 5, then time becomes 62, so minutes 2 and hours 1, shown as "01:02:05". The
                    // seek bar value is skipped while the user drags it.
                    if (progressListener != null) {

                        if (!playerState.isProgressDragging()) {
                            progressListener.onProgress(playTime);
                        }

                        int time = playTime / 1000;
                        int seconds = time % 60;
                        int minutes = (time /= 60) % 60;
                        int hours = time / 60;
                        progressListener
                                .onProgressText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                    }
                    // A seek started by seekToHistory or seekToJump forces the buffering overlay
                    // in these modes until the position is seen moving again.
                    if (playerState.isSeekStarted()
                            && ((playerState.getPlayMode() == 105) || (playerState.getPlayMode() == 107)
                            || (playerState.getPlayMode() == 106) || (playerState.getPlayMode() == 109)
                            || (playerState.getPlayMode() == 201))) {
                        playbackState.setBufferingVisible(true);
                        PPSVideoPlayerActivity pa = (PPSVideoPlayerActivity) getActivity();
                        if (pa != null) {
                            pa.setBufferPercentRes(R.string.videoview_bufferstart);
                        }
                        showBuffering();
                        PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d+++handler+++seek++show+++");
                    }
                    // Stall detection compares this tick's position with the previous tick's; any
                    // difference means playback advanced, so retries reset and any open stall
                    // interval is closed.
                    if (playerState.getLastPosition() != playerState.getPlayPosition()) {
                        PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d+++handler++\u753b\u9762\u52a8++");
                        bufferingRetries = 0;
                        playerState.setLastPosition(playerState.getPlayPosition());
                        // While the seek flag is still set the overlay stays up; the flag is
                        // cleared just below, so a further position change on a later tick hides
                        // it.
                        if (!(playerState.isSeekStarted())) {
                            PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d+++handler+++hide+++");
                            playbackState.setBufferingVisible(false);
                            hideBuffering();
                        }
                        playbackState.setBufferPercent(0);
                        playerState.setSeekStarted(false);
                        PpsLog.verbose("buffer_test", "isIsbuffering-2-->" + playbackState.isBuffering());
                        // Closes an open stall: for example, start 10,000 and end 12,500 adds
                        // 2,500 ms to the total, and also to the seek buffer time when the stall
                        // followed a seek.
                        if (playbackState.isBuffering()) {

                            playbackState.setBuffering(false);
                            bufferEndTime = new Date().getTime();
                            PpsLog.verbose("buffer_test", "buffer_after_timestamp--->" + bufferEndTime);
                            int buffertime = (int) (bufferEndTime - bufferStartTime);
                            PpsLog.verbose("buffer_test", "buffertime--->" + buffertime);
                            playbackState.setTotalBufferTime(playbackState.getTotalBufferTime() + buffertime);

                            if (playerState.isSeekBuffering()) {
                                playbackState.setSeekBufferTime(buffertime + playbackState.getSeekBufferTime());
                                PpsLog.verbose("buffer_test", "SeekBufferingTime--->" + playbackState.getSeekBufferTime());
                                playerState.setSeekBuffering(false);
                            }

                            PpsLog.verbose("buffer_test", "totalbuffertime--->" + playbackState.getTotalBufferTime());
                        }

                    } else {

                        // The position did not move: the tick marks buffering as visible, and the
                        // first still tick while playing opens a stall interval and counts one
                        // buffer event; a paused player counts nothing.
                        PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d+++handler+++\u753b\u9762\u505c+++");
                        playbackState.setBufferingVisible(true);
                        PpsLog.verbose("buffer_test", "isIsbuffering-1-->" + playbackState.isBuffering());
                        if (!playbackState.isBuffering() && videoView.isPlaying()) {
                            playbackState.setBuffering(true);
                            bufferStartTime = new Date().getTime();
                            PpsLog.verbose("buffer_test", "buffer_pre_timestamp--->" + bufferStartTime);
                            int totalcount = playbackState.getBufferCount();
                            playbackState.setBufferCount(totalcount + 1);
                            PpsLog.verbose("buffer_test", "totalcount--->" + playbackState.getBufferCount());
                        }
                        // Only these modes drive the overlay from the tick; other modes rely on
                        // the EMS buffering events in updateBuffering.
                        if (((playerState.getPlayMode() == 107) || (playerState.getPlayMode() == 106)
                                || (playerState.getPlayMode() == 113))
                                && videoView.isPlaying()) {
                            bufferingRetries++;
                            PPSVideoPlayerActivity pa = (PPSVideoPlayerActivity) getActivity();
                            if (pa != null) {
                                pa.setBufferPercentRes(R.string.videoview_bufferstart);
                            }

                            if (playerState.getPlayMode() == 113) {
                                if (bufferingRetries >= 6) {
                                    showBuffering();
                                }
                            } else {
                                showBuffering();
                            }

                        }

                    }
                    // The tick reschedules itself every 500 ms. Its first run comes from
                    // onPrepared, so from then on the prepare and window-wait counters are
                    // stopped.
                    sendEmptyMessageDelayed(PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW, 500);
                    removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED);
                    removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED);
                    break;
                // Fires 5 s after scheduleAutoHide unless cancelAutoHide or onPause removes it
                // first.
                case PLAYER_EVENT_MSG_HIDE_TITLE_BAR_VIEW:
                    hideTitle();
                    hideControls();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Handler baselineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles results of the statTimer baseline request: 100 is success and 101 failure.
            // Every message first stamps the response time used for the reported request duration.
            super.handleMessage(msg);
            long currentTime = new Date().getTime();
            playbackState.setBaselineResponseTime(currentTime);
            if (msg.what == 100) {
                PpsLog.info("listlogic", "\u83b7\u53d6baseline\u6210\u529f");
                playbackState.setDragEnabled(1);
                playbackState.setBaselineStatus(200);

                // The baseline data is read from the application's extras under "baselinekey", not
                // from the message; the loader is expected to store it there before sending 100.
                @SuppressWarnings("unchecked")
                HashMap<String, Object> baseLineList = (HashMap<String, Object>) PPStvApp.getInstance().getExtras()
                        .get("baselinekey");
                playerState.setHttpPlayUrlMap(baseLineList);

                // The title fragment parses the play URLs and reports whether a BP source exists.
                // That flag gates startBpVodTask, the 107 direct play and the fallback from mode
                // 105 to 106.
                boolean h5_base_flag = titleFragment.loadPlayUrls();
                playbackState.setBpSource(h5_base_flag);

                // CDN acceleration is worked out only in mode 105 and only when a channel config
                // and the PlayUrlHelper checks allow it.
                if (playerState.getPlayMode() == 105)
                {
                    CdnInfo mCdnData = PPStvApp.getInstance().getChannelConfig();
                    PpsLog.verbose("CDN_Acc", "mCdnData-->" + mCdnData);

                    if (mCdnData != null)
                    {
                        int os_type = mCdnData.getOsType();
                        String os_ver = mCdnData.getOsVersion();
                        String cdn_p2p_url = mCdnData.getP2pUrl();
                        int cdn_acc = mCdnData.getCdnAcc();

                        playbackState.setCdnAccelEnabled(cdn_acc);

                        // The client IP comes from the "IP" setting and falls back to "TEMP_IP"
                        // when the first is null.
                        String ip = appConfig.getString("IP");

                        if (null == ip)
                        {
                            ip = appConfig.getString("TEMP_IP");
                        }

                        playbackState.setClientIp(ip);

                        if (PlayUrlHelper.canAccelerateCdn(os_type, os_ver, ip, cdn_p2p_url, PlayUrlHelper.getOperator(), mCdnData.getDevice()))
                        {
                            String p2p_url = playerState.getTaskPath();

                            // Task paths of 32 characters or fewer are skipped, so no acceleration
                            // URL is chosen for them.
                            if (p2p_url != null && p2p_url.length() > 32)
                            {
                                ArrayList<String> highline_httpplayurllist = playerState.getHighlineUrls();
                                ArrayList<String> mainline_httpplayurllist = playerState.getMainlineUrls();
                                ArrayList<String> normal_httpplayurllist = playerState.getNormalUrls();
                                ArrayList<String> baseline_httpplayurllist = playerState.getBaselineUrls();

                                PpsLog.debug("httpPlayAddressHandler", "p2p_url = " + p2p_url);
                                if (highline_httpplayurllist != null && highline_httpplayurllist.size() > 0)
                                {
                                    PpsLog.debug("httpPlayAddressHandler", "highline_httpplayurllist = " + highline_httpplayurllist.get(0));
                                }
                                if (mainline_httpplayurllist != null && mainline_httpplayurllist.size() > 0)
                                {
                                    PpsLog.debug("httpPlayAddressHandler", "mainline_httpplayurllist = " + mainline_httpplayurllist.get(0));
                                }
                                if (normal_httpplayurllist != null && normal_httpplayurllist.size() > 0)
                                {
                                    PpsLog.debug("httpPlayAddressHandler", "normal_httpplayurllist = " + normal_httpplayurllist.get(0));
                                }
                                if (baseline_httpplayurllist != null && baseline_httpplayurllist.size() > 0)
                                {
                                    PpsLog.debug("httpPlayAddressHandler", "baseline_httpplayurllist = " + baseline_httpplayurllist.get(0));
                                }

                                String sha1_str = null;

                                // Takes the text between the last '/' and the first ".pfv". For
                                // "x/dir/NAME.pfv" the indexes are 5 and 10, giving "NAME";
                                // without ".pfv", or with it before the last '/', nothing is
                                // extracted.
                                int index = p2p_url.lastIndexOf('/');

                                int index2 = p2p_url.indexOf(".pfv");

                                if (index2 < p2p_url.length() && index < index2 && index > -1)
                                {
                                    sha1_str = p2p_url.substring(index + 1, index2);

                                    PpsLog.debug("httpPlayAddressHandler", "sha1_str = " + sha1_str);
                                }

                                if (sha1_str != null)
                                {
                                    // Only the first URL of each list is checked, in the order
                                    // normal, highline, mainline, baseline; the first one
                                    // containing the extracted text wins.
                                    String pfv2set = "";

                                    if (normal_httpplayurllist != null && normal_httpplayurllist.size() > 0 && normal_httpplayurllist.get(0).contains(sha1_str))
                                    {
                                        pfv2set = normal_httpplayurllist.get(0);
                                    }
                                    else if (highline_httpplayurllist != null && highline_httpplayurllist.size() > 0 && highline_httpplayurllist.get(0).contains(sha1_str))
                                    {
                                        pfv2set = highline_httpplayurllist.get(0);
                                    }
                                    else if (mainline_httpplayurllist != null && mainline_httpplayurllist.size() > 0 && mainline_httpplayurllist.get(0).contains(sha1_str))
                                    {
                                        pfv2set = mainline_httpplayurllist.get(0);
                                    }
                                    else if (baseline_httpplayurllist != null && baseline_httpplayurllist.size() > 0 && baseline_httpplayurllist.get(0).contains(sha1_str))
                                    {
                                        pfv2set = baseline_httpplayurllist.get(0);
                                    }

                                    // An empty or short result counts as no match: hit 0 with fail
                                    // reason 1. CDN statistics are sent only for the "qqapk"
                                    // channel or when verbose logging is on.
                                    if (pfv2set.length() < 32)
                                    {
                                        PpsLog.info("httpPlayAddressHandler", "pfv2set is empty no MATCH");
                                        playbackState.setCdnAccelHit(0);
                                        playbackState.setCdnAccelFailReason(1);
                                        if (PPStvApp.getInstance().getAppChannel().equals("qqapk") || PpsLog.isVerbose())
                                        {
                                            reportCdnStats();
                                        }
                                    }
                                    else
                                    {
                                        // replace takes literal text, so only ".mp4" itself is
                                        // changed.
                                        pfv2set = pfv2set.replace(".mp4", ".pfv");

                                        PpsLog.debug("httpPlayAddressHandler", "pfv2set is " + pfv2set);

                                        // Stamps when the acceleration URL was chosen; it is
                                        // passed to the EMS server only if one exists, and the
                                        // URL-set flag records that.
                                        long end_time = new Date().getTime();

                                        playbackState.setCdnAccelTime(end_time);

                                        if (PPStvApp.getInstance().getEmsServer() != null)
                                        {
                                            PpsLog.debug("httpPlayAddressHandler", "to setEmsVodCDNAccelUrl as: " + pfv2set);
                                            PPStvApp.getInstance().getEmsServer().setEmsVodCDNAccelUrl(pfv2set);

                                            playbackState.setCdnAccelUrlSet(1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Clearing the flag releases waitHttpTask on the background thread; httpState 0 is
                // the state startHttpPlayback and postProcessOnlineHttpFinish need before they
                // play the BP source.
                httpTaskRunning = false;
                httpState = 0;
            } else if (msg.what == 101) {
                // Failure disables dragging and records status 404 and a CDN miss; httpState 3
                // later makes showHttpError toast, and show a dialog in modes 106 and 107.
                PpsLog.info("listlogic", "\u83b7\u53d6baseline\u6570\u636e\u5931\u8d25");
                playbackState.setDragEnabled(0);
                playbackState.setBaselineStatus(404);
                playbackState.setCdnAccelHit(0);
                playbackState.setCdnAccelFailReason(1);

                httpTaskRunning = false;
                httpState = 3;
                if (PPStvApp.getInstance().getAppChannel().equals("qqapk") || PpsLog.isVerbose()) {
                    reportCdnStats();
                }
            }

            // Request-to-response time in milliseconds, reported for mode 105 along with the
            // request time converted to whole seconds.
            long cdn_time = playbackState.getBaselineResponseTime()
                    - playbackState.getBaselineRequestTime();
            if (playerState.getPlayMode() == 105)
            {
                statsReporter.reportDpRequest(playerState.getVideoId(),
                        String.valueOf(cdn_time), String.valueOf(playbackState.getDragEnabled()), null,
                        String.valueOf(playbackState.getBaselineStatus()), String.valueOf((playbackState.getBaselineRequestTime() / 1000L)));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before any view exists, so the baseline request issued from
        // StartPlayerTask's first step always has a loader; caching is off so each request goes to
        // the network.
        statTimer = new NetworkCache(getActivity(), 9, baselineHandler);
        statTimer.setUseCache(false);
        statTimer.setLoadMode(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.ppsplayer_videoview_fragment, container, false);

        videoView = (PPSVideoView) contentView.findViewById(R.id.ppsplayer_ppsvideoview);

        // Touches on the content view go to handleTouch and so to the gesture detector.
        contentView.setOnTouchListener(this);
        // handleTouch returns false for ACTION_DOWN. A clickable view then consumes the event in
        // onTouchEvent, which keeps the later move and up events coming to the listener.
        contentView.setClickable(true);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Modes 201 and 202 use the FFMPEG player and all others the system one; the type must be
        // set before initPlayer.
        if (playerState.getPlayMode() != 201 && playerState.getPlayMode() != 202) {
            videoView.setPlayerType(PPSVideoView.PlayerType.SYSTEM);
        } else {
            videoView.setPlayerType(PPSVideoView.PlayerType.FFMPEG);
        }
        videoView.initPlayer();
        // Starts the prepare counter from zero and arms the 250 s watchdog; onPrepared,
        // startVideoUri, and waitForAd while the ad page is visible remove the watchdog.
        playbackState.setPrepareTime(0);
        if (playerHandler != null) {
            playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED, 500);
            playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT, 250000);
        }
        playMode = playerState.getPlayMode();

        appConfig = SettingsPrefs.getInstance();

        skipEnabled = appConfig.getBoolean("SKIP_CHANGE");
        // Both fragments are looked up by tag. titleFragment is used without null checks in many
        // places, so the activity must have added it before this point.
        adFragment = (IQiYiVideoAdFragment) getFragmentManager().findFragmentByTag(
                "video_ad_fragment");
        titleFragment = (PPSPlayerTitleControlerFragment) getFragmentManager().findFragmentByTag(
                "ppsplayer_title_controler_fragment");

        // The task is started before the listeners are set. This works because its final step runs
        // in onPostExecute on the UI thread, which cannot run until this method returns, so the
        // listeners are in place before any URI is set.
        startPlayerTask();

        setupPlayerListeners();
    }

    private void setupPlayerListeners() {

        // On prepare: stop the timeout and watchdog, update loading and title UI, then start or
        // pause depending on the pre-play flag, publish the duration, start the tick and post the
        // start statistic.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                PpsLog.verbose("httpplay", "setOnPreparedListener------1---->");
                PPSVideoViewFragment.this.playedTime = 0;

                if (playerHandler != null) {
                    playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT);
                    playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT);

                }

                // Marks the HTTP source in modes 106 and 107; onError uses this flag to decide
                // whether an early error in those modes shows a dialog.
                if ((playerState.getPlayMode() == 106)
                        || (playerState.getPlayMode() == 107)) {
                  playbackState.setHttpSource(true);
                }

                onLoadingFinished();
                notifyPlayUrl(playerState.getVideoTitle());
                titleFragment.updateNextPrevButtons();

                PlayUrlHelper.setVideoDisplayMode(getActivity(), videoView, 1);

                // The pre-play flag decides whether the prepared video starts at once or waits
                // paused with the stop indicator shown.
                if (playerState.isPrePlaying()) {
                    PpsLog.verbose("httpplay", "setOnPreparedListener------2---->");
                    videoView.start();
                    titleFragment.setPlayPauseIcon(R.drawable.ic_play_stop);
                    ((PPSVideoPlayerActivity) getActivity()).setStopVisible(false);
                    scheduleAutoHide();
                    PpsLog.verbose("httpplay", "setOnPreparedListener-------3--->");
                } else {
                    PpsLog.verbose("check_wait_for", "onResume-------isIspreplaying->" + playerState.isPrePlaying());
                    videoView.pause();
                    titleFragment.setPlayPauseIcon(R.drawable.ic_play_play);
                    ((PPSVideoPlayerActivity) getActivity()).setStopVisible(true);
                }

                if (progressListener != null) {
                    // The duration is read from the player and stored as the total time, which the
                    // history checks, the end-of-play test in onError and the statistics all use.
                    int progress = videoView.getDuration();
                    playerState.setTotalTime(progress);
                    progressListener.onDuration(progress);

                    int t = progress / 1000;
                    int se = t % 60;
                    int mi = (t /= 60) % 60;
                    int ho = t / 60;

                    progressListener
                            .onDurationText(String.format("%02d:%02d:%02d", ho, mi, se));
                }
                playerHandler.sendEmptyMessage(PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW);

                postStartStat(0);

                int tvTotalTime = playerState.getTotalTime();

                IResearchTracker.trackVideoStart(getActivity(), tvTotalTime);

                PpsLog.verbose("httpplay", "setOnPreparedListener-------4--->");
            }
        });

        // Natural end of playback moves to the next episode or closes, exactly as the skip-to-end
        // path in the tick does.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                PpsLog.verbose("player", "finish it ++++++");
                playNextOrFinish();
                PpsLog.verbose("player", "finish it ------");
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // The EMS task is stopped first. For that reason every close in this listener uses
                // closePlayerIgnoreEmsTask, which does not stop it a second time.
                startStopEmsTask();

                int id;

                // Each MediaPlayer error maps to a message and a media error code; onPause checks
                // that code so it posts no "home" statistic after an error.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        id = R.string.videoview_error_text_server_died;
                        playbackState.setMediaErrorCode(-2113929213);
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        id = R.string.videoview_error_text_unknown;
                        playbackState.setMediaErrorCode(-2113929214);
                        break;
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        id = R.string.videoview_error_text_invalid_progressive_playback;
                        playbackState.setMediaErrorCode(-2113929215);
                        break;
                    default:
                        id = R.string.videoview_error_default;
                        playbackState.setMediaErrorCode(-2113929212);
                        break;
                }

                // playTime is the last valid position from the progress tick, not the value in
                // playerState; it is 0 until the first tick after preparing.
                int tvTotalTime = playerState.getTotalTime();
                int playTime = PPSVideoViewFragment.this.playedTime;

                PpsLog.verbose("playertime", "tvtotaltime---->" + tvTotalTime);
                PpsLog.verbose("playertime", "playedTime---->" + playTime);

                PpsLog.verbose("httpplay", "tvtotaltime---->" + tvTotalTime);
                PpsLog.verbose("httpplay", "playedTime---->" + playTime);

                PpsLog.verbose("playererror", "<------playererror---vvv--->");
                // Cancels any dialog still open from an earlier error, since this handler replaces
                // the shared dialog field.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                // Mode 113 retries the live stream three times through retryLive; the fourth error
                // gets a dialog that closes the session and finishes the activity.
                if (playerState.getPlayMode() == 113) {
                    if (liveRetryCount < 3) {
                        liveRetryCount++;
                        retryLive(playbackState.getMediaErrorCode());

                    } else {
                        if (playerHandler != null) {
                            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT);
                        }

                        dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                                R.string.videoview_error_live_finish, R.string.videoview_error_button,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode());

                                        playerState.setClosed(true);
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }

                                });
                        dialog.setCancelable(false);

                    }

                } else if (playTime < 3000) {
                    // Errors within the first 3 s are treated as start failures. Mode 105 offers
                    // the fallback to mode 106. Modes 106 and 107 get a dialog only after the
                    // source was marked HTTP; before that this branch does nothing.
                    PpsLog.verbose("playererror", "<------playererror---0--->");
                    if (playerState.getPlayMode() == 105) {
                        if (playerHandler != null) {
                            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT);
                        }

                        dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                                R.string.videoview_error_cannotsupport, R.string.videoview_error_button,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PpsLog.verbose("playererror", "<------playererror---1--->");
                                        // The fallback closes the old session with its own code
                                        // and switches both the cached and the shared mode to 106.
                                        // With a BP source it restarts the counters and
                                        // StartPlayerTask; without one it finishes the activity.
                                        closePlayerIgnoreEmsTask(-2113929216);

                                        playMode = 106;
                                        playerState.setPlayMode(playMode);
                                        if (playbackState.hasBpSource()) {
                                            PpsLog.verbose("playererror", "<------playererror---2--->");
                                            ((PPSVideoPlayerActivity) getActivity()).getBufferStateView()
                                                    .setText(R.string.ppsplayer_activity_buffer_state_string);
                                            ((PPSVideoPlayerActivity) getActivity()).setDownloadSpeed("");

                                            playbackState.setPrepareTime(0);

                                            if (playerHandler != null) {
                                                playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED, 500);
                                                playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT, 250000);
                                            }

                                            if (playerState.getHttpUrl() != null) {
                                                startPlayerTask();
                                            }

                                            // Source type "3" and the label update are applied
                                            // even when no HTTP URL exists and no new task is
                                            // started.
                                            playerState.setSourceType("3");
                                            titleFragment.updatePlayTypeLabel();
                                            postEvent("player_err_h2b");
                                        } else {
                                            PpsLog.verbose("playererror", "<------playererror---3--->");
                                            Toast.makeText(PPStvApp.getInstance().getApplicationContext(), R.string.videoview_error_nobpsource, Toast.LENGTH_SHORT)
                                                    .show();
                                            playerState.setClosed(true);
                                            getActivity().finish();
                                        }

                                        dialog.dismiss();
                                    }
                                });

                        dialog.setCancelable(false);
                    } else if ((playerState.getPlayMode() != 106 && playerState.getPlayMode() != 107)
                            || playbackState.isHttpSource()) {
                        // A plain start-failure dialog with the mapped message; its close code
                        // adds 0x10 to the media error code.
                        if (playerHandler != null) {
                            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT);
                        }

                        dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                                id, R.string.videoview_error_button, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode() | 0x10);
                                        playerState.setClosed(true);
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }

                                });
                        dialog.setCancelable(false);
                    }

                } else if ((tvTotalTime - playTime) > 3000) {

                    // Mid-play failure, with more than 3 s left: the dialog closes with the media
                    // code, adding 0x10 in modes 106, 107 and 109.
                    dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title, id,
                            R.string.videoview_error_button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ((playerState.getPlayMode() == 107)
                                            || (playerState.getPlayMode() == 106)
                                            || (playerState.getPlayMode() == 109))
                                    {
                                        closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode() | 0x10);
                                    } else {
                                        closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode());
                                    }
                                    playerState.setClosed(true);
                                    dialog.dismiss();
                                    getActivity().finish();
                                }

                            });
                    dialog.setCancelable(false);

                } else if ((tvTotalTime - playTime) < 3000) {

                    // Failure within 3 s of the end is treated like completion. For example, total
                    // 600,000 and played 598,500 leave 1,500, so the next episode plays if one
                    // exists; otherwise the session closes with no dialog.
                    PpsLog.verbose("httpplay", "baseline\u64ad\u653e\u51fa\u9519");
                    if (playerState.getVideoList() != null) {
                        int current_episod_pos = playerState.getCurrentIndex();
                        if (playerState.getEpisodeCount() < 2 || current_episod_pos < 0
                                || current_episod_pos >= playerState.getEpisodeCount() - 1) {
                            if (playerState.getPlayMode() == 107) {
                                closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode() | 0x10);
                            } else {
                                closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode());
                            }
                            playerState.setClosed(true);
                            getActivity().finish();
                        } else {
                            current_episod_pos++;
                            playbackState.setPlayNextFlag(1);
                            playEpisode(current_episod_pos);
                        }
                    } else {
                        if (playerState.getPlayMode() == 107) {
                            closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode() | 0x10);
                        } else {
                            closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode());
                        }
                        playerState.setClosed(true);
                        getActivity().finish();
                    }

                } else {
                    // Reached only when exactly 3,000 ms remain; it shows the same dialog as the
                    // mid-play case.
                    dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title, id,
                            R.string.videoview_error_button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ((playerState.getPlayMode() == 107)
                                            || (playerState.getPlayMode() == 106)
                                            || (playerState.getPlayMode() == 109)) {
                                        closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode() | 0x10);
                                    } else {
                                        closePlayerIgnoreEmsTask(playbackState.getMediaErrorCode());
                                    }
                                    playerState.setClosed(true);
                                    dialog.dismiss();
                                    getActivity().finish();
                                }

                            });
                    dialog.setCancelable(false);

                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Info events are only logged; true is returned for any non-null player, whatever
                // the event code.
                boolean bWork = false;

                if (mp != null) {
                    bWork = true;

                    switch (what) {

                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            PpsLog.debug("playerinfo", "MEDIA_INFO_BAD_INTERLEAVING:extra=" + extra);
                            break;

                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            PpsLog.debug("playerinfo", "MEDIA_INFO_BUFFERING_END:extra=" + extra);
                            break;

                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            PpsLog.debug("playerinfo", "MEDIA_INFO_BUFFERING_START:extra=" + extra);
                            break;

                        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            PpsLog.debug("playerinfo", "MEDIA_INFO_NOT_SEEKABLE:extra=" + extra);
                            break;

                        case MediaPlayer.MEDIA_INFO_UNKNOWN:
                            PpsLog.debug("playerinfo", "MEDIA_INFO_UNKNOWN:extra=" + extra);
                            break;

                        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            PpsLog.debug("playerinfo", "MEDIA_INFO_VIDEO_TRACK_LAGGING:extra=" + extra);
                            break;

                        default:
                            break;

                    }
                }

                return bWork;
            }
        });

        videoView.setMySizeChangeListener(new PPSVideoView.SizeChangeListener() {

            @Override
            public void onSizeChanged() {
                // Reapplies display mode 1 whenever the view size changes, the same mode
                // onPrepared sets.
                PlayUrlHelper.setVideoDisplayMode(getActivity(), videoView, 1);
            }
        });

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap cancels the pending auto-hide first, so a hide queued earlier cannot fire
                // right after controls are shown again.
                PPSVideoPlayerActivity pa = (PPSVideoPlayerActivity) getActivity();
                View controls = pa.getLockLayer();
                View qr = pa.getSliderSelectorView();
                View help = pa.getSliderContentView();
                boolean locked = pa.isLocked();
                cancelAutoHide();

                // When the screen is locked, only the slider panels and the controls toggle; the
                // title bar is not shown.
                if (locked) {
                    if (qr != null && help != null && qr.isShown() && help.isShown()) {
                        qr.setVisibility(View.GONE);
                        help.setVisibility(View.GONE);
                        ((PPSVideoPlayerActivity) getActivity()).setSliderButtonBackground(R.drawable.player_open_selector);
                        scheduleAutoHide();
                    } else {
                        if (controls != null && controls.isShown()) {
                            hideControls();
                        } else {
                            showControls();
                            scheduleAutoHide();
                        }
                    }
                } else {
                    // Unlocked: open slider panels close first; otherwise the tap hides both bars
                    // when title and controls are visible and shows both otherwise.
                    if (qr != null && help != null && qr.isShown() && help.isShown()) {
                        qr.setVisibility(View.GONE);
                        help.setVisibility(View.GONE);
                        ((PPSVideoPlayerActivity) getActivity()).setSliderButtonBackground(R.drawable.player_open_selector);
                        scheduleAutoHide();

                    } else if (titleFragment != null && titleFragment.isVisible()
                            && (controls != null && controls.isShown())) {
                        hideTitle();
                        hideControls();
                    } else {

                        showTitle();
                        showControls();
                        scheduleAutoHide();
                    }
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (e1 == null || e2 == null) {
                    return true;
                }
                // Zones are tested in order. A mostly vertical drag, with x drift under 30 px, in
                // the right fifth sets brightness and in the left fifth sets volume; a mostly
                // horizontal one, with y drift under 80 px, between width/4.8 and 4·width/4.8
                // seeks. The brightness test runs first, so it wins where the right fifth and the
                // seek zone overlap.
                float moldX = e1.getX();
                float moldY = e1.getY();
                float mnewX = e2.getX();
                float mnewY = e2.getY();
                int mdistanceX = (int) e2.getRawX();
                int mdistanceY = (int) e2.getRawY();

                Display disp = getActivity().getWindowManager().getDefaultDisplay();
                int screenWidth = disp.getWidth();
                int screenHeight = disp.getHeight();
                PpsLog.verbose("player", "mNewX - mOldX----+++" + Math.abs(mnewX - moldX));
                PpsLog.verbose("player", "mNewY - mOldY----+++" + Math.abs(mnewY - moldY));
                if (moldX > screenWidth * 4.0 / 5.0 && Math.abs(mnewX - moldX) < 30.0F) {
                    // The delta is the start y minus the current raw y, divided by screen height,
                    // so upward drags are positive; start 600 and current 420 on a 720 px screen
                    // give 0.25.
                    adjustBrightness((moldY - mdistanceY) / screenHeight);
                } else if (moldX < screenWidth / 5.0 && Math.abs(mnewX - moldX) < 30.0F) {
                    adjustVolume((moldY - mdistanceY) / screenHeight);
                } else if (moldX < screenWidth * 4.0 / 4.8 && moldX > screenWidth / 4.8
                        && Math.abs(mnewY - moldY) < 80.0F) {
                    // Marks a seek gesture so ACTION_UP applies the position; returning false here
                    // lets handleTouch see the event stream.
                    seeking = true;
                    seekByGesture((mdistanceX - moldX) / screenWidth);
                    return false;
                }
                return true;

            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

        });
    }

    @Override
    public void onResume() {

        if (statTimer != null) {
            // Lets the baseline loader deliver again after onDestroyView stopped it.
            statTimer.setStopped(false);
        }
        // Reopens the session so the background wait loops, which all check the closed flag, can
        // run again after a pause.
        playerState.setClosed(false);
        // The resume position becomes the start position; buildStatParams subtracts it to get the
        // play duration.
        playerState.setStartPosition(playerState.getPlayPosition());
        PpsLog.verbose("check_wait_for", "onResume-----seek---start->" + playerState.getPlayPosition());
        seekToHistory();
        PpsLog.verbose("check_wait_for", "onResume-----seek---end->" + playerState.getPlayPosition());
        videoView.resume();
        // Playback is forced to landscape on every resume.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {

        if (statTimer != null) {
            statTimer.setStopped(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        if (playerHandler != null) {
            // Drops a pending auto-hide so it cannot fire while paused.
            playerHandler.removeMessages(PLAYER_EVENT_MSG_HIDE_TITLE_BAR_VIEW);
        }
        PpsLog.verbose("check_wait_for", "onPause-----seek---start->" + playerState.getPlayPosition());
        playerState.setPlayPosition(playerState.getPlayPosition());
        PpsLog.verbose("check_wait_for", "onPause-----seek---end->" + playerState.getPlayPosition());
        // The player is paused and suspended, and the UI switches to the play icon with the stop
        // indicator shown.
        videoView.pause();
        videoView.suspend();
        titleFragment.setPlayPauseIcon(R.drawable.ic_play_play);
        ((PPSVideoPlayerActivity) getActivity()).setStopVisible(true);

        // A "home" close statistic is posted only when no exit was handled yet and no media error
        // was recorded.
        if (!playerState.isExitHandled() && playbackState.getMediaErrorCode() == 0) {

            stopReason = "home";
            postCloseStat(0);

        }

        // Marking the session closed ends the EMS and ad wait loops in any running background
        // step, and makes the EMS callbacks ignore events.
        playerState.setClosed(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouch(v, event);
    }

    /**
     * The gesture detector gets each event first; when it does not consume one, only ACTION_UP is
     * claimed, so a seek gesture can end.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        boolean result = true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (seeking) {
                    endGestureSlide();
                    seeking = false;
                }

                break;
            default:
                result = false;
        }
        return result;
    }

    private void endGestureSlide() {
        // -1 means the gesture set no target. The seek is skipped while the screen is locked, but
        // the seek time view is hidden either way.
        if (playerState.getGestureSeekPosition() != -1) {
            if (!((PPSVideoPlayerActivity) getActivity()).isLocked()) {
                videoView.seekTo(playerState.getGestureSeekPosition());
                PpsLog.verbose("player", "endgesture---slide-->");
            }
        }
        ((PPSVideoPlayerActivity) getActivity()).getSeekTimeView().setVisibility(View.GONE);
    }

    private void adjustBrightness(float deltaY) {
        titleFragment.adjustBrightness(deltaY);
    }

    private void adjustVolume(float deltaY) {
        titleFragment.adjustVolume(deltaY);
    }

    private void seekByGesture(float deltaX) {
        titleFragment.adjustProgress(deltaX);
    }

    private void playNextOrFinish() {
        // Stores the position as the total time before closing, so history reflects a finished
        // item.
        playerState.setPlayPosition(playerState.getTotalTime());
        if (playerState.getVideoList() != null) {
            int current_episod_pos = playerState.getCurrentIndex();
            // The session closes and the activity finishes when fewer than 2 episodes exist, the
            // index is invalid, or this is the last one. For example, with 5 episodes index 4
            // closes and index 3 plays index 4.
            if (playerState.getEpisodeCount() < 2 || current_episod_pos < 0
                    || current_episod_pos >= playerState.getEpisodeCount() - 1) {
                closePlayer(0);
                playerState.setClosed(true);
                getActivity().finish();
            } else {
                current_episod_pos++;
                playbackState.setPlayNextFlag(1);
                playEpisode(current_episod_pos);
            }
        } else {
            closePlayer(0);
            playerState.setClosed(true);
            getActivity().finish();
        }
    }

    public void setControlsListener(ControlsListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setBufferingListener(BufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setPlayUrlListener(PlayUrlListener playUrlListener) {
        this.playUrlListener = playUrlListener;
    }

    public PPSVideoView getVideoView() {
        return videoView;
    }

    public Handler getPlayerHandler() {
        return playerHandler;
    }

    public void onLoadingFinished() {
        if (loadingListener != null) {
            loadingListener.onLoadingFinished(true);
        }
    }

    public void onLoadingStarted() {
        if (loadingListener != null) {
            loadingListener.onLoadingFinished(false);
        }
    }

    public void hideBuffering() {
        if (bufferingListener != null) {
            bufferingListener.onBufferingHidden(true);
        }
    }

    public void showBuffering() {
        if (bufferingListener != null) {
            bufferingListener.onBufferingHidden(false);
        }
    }

    public void showControls() {
        if (controlsListener != null) {
            controlsListener.onControlsHidden(false);
        }
    }

    public void hideControls() {
        if (controlsListener != null) {
            controlsListener.onControlsHidden(true);
        }
    }

    public void showTitle() {
        if (titleListener != null) {
            // The title fragment's clock is refreshed only when a title listener is set, just
            // before the title is shown.
            titleFragment.updateTime();
            titleListener.onTitleHidden(false);
        }
    }

    public void hideTitle() {
        if (titleListener != null) {
            titleListener.onTitleHidden(true);
        }
        if (titleFragment != null) {
            // Hiding the title also hides the title fragment's TV tip.
            titleFragment.setTvTipVisible(false);
        }
    }

    public void notifyPlayUrl(String videoUrl) {
        if (playUrlListener != null) {
            playUrlListener.onPlayUrl(videoUrl);
        }
    }

    public void scheduleAutoHide() {
        // Each call queues another hide 5 s later; cancelAutoHide removes all queued ones at once.
        playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_HIDE_TITLE_BAR_VIEW, 5000);
    }

    public void cancelAutoHide() {
        playerHandler.removeMessages(PLAYER_EVENT_MSG_HIDE_TITLE_BAR_VIEW);
    }

    private void retryLive(int errorType) {
        // The EMS stop was already started by onError, so the close skips it; then the counters
        // and watchdog restart and a new StartPlayerTask runs.
        closePlayerIgnoreEmsTask(errorType);
        playbackState.setPrepareTime(0);

        if (playerHandler != null) {
            playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED, 500);
            playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT, 250000);

        }
        playbackState.setBufferingVisible(true);

        PPSVideoPlayerActivity pa = (PPSVideoPlayerActivity) getActivity();
        if (pa != null) {
            pa.setBufferPercentRes(R.string.videoview_error_live_retry);
            Toast.makeText(PPStvApp.getInstance().getApplicationContext(), R.string.videoview_error_live_retry, Toast.LENGTH_SHORT)
                    .show();
        }
        showBuffering();

        startPlayerTask();
    }

    public void stopProgressUpdates() {
        playerHandler.removeMessages(PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW);
    }

    public void startProgressUpdates() {
        playerHandler.sendEmptyMessage(PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW);
    }

    /**
     * Full close: stops periodic saves and the baseline loader, saves history and any local
     * record, clears all six handler messages, stops the EMS task and bip download, stops
     * playback, marks the session closed, posts statistics, and resolves download state.
     */
    public void closePlayer(int errorType) {

        PpsLog.verbose("check_wait_for", "forClosePlayer---start-->");

        // Only the fragment's tick position is reset; playerState keeps the played time for
        // history and statistics.
        playedTime = 0;

        cancelPeriodicTask();

        releaseStatsAndTimer();

        BackDownloadService bs = BackDownloadService.getInstance();

        // Web history is saved only in modes 105, 106, 107 and 201.
        if ((playerState.getPlayMode() == 105)
                || (playerState.getPlayMode() == 107)
                || (playerState.getPlayMode() == 106)
                || (playerState.getPlayMode() == 201)) {
            saveHistory();
        }
        if (playerState.isLocalTask()) {
            saveLocalPlayRecord();
        }

        // Every handler code is removed, so no tick, counter, timeout or watchdog can act on the
        // closed player.
        if (playerHandler != null) {
            playerHandler.removeMessages(PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_HIDE_TITLE_BAR_VIEW);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT);
        }

        startStopEmsTask();

        cancelBipTask();

        PpsLog.verbose("check_wait_for", "forClosePlayer--stopPlayback--start-->");
        videoView.stopPlayback();
        PpsLog.verbose("check_wait_for", "forClosePlayer--stopPlayback--end-->");

        playerState.setClosed(true);

        PpsLog.verbose("check_wait_for", "forClosePlayer--endStatistic--start-->");

        // Reset before posting, so closes after an onPause still report "normal".
        stopReason = "normal";
        postCloseStat(errorType);
        // postStatAsync builds parameters only in mode 106, so this BP statistic is sent only
        // there.
        postStatAsync("2", playerState.getCurrentDomain(), playbackState.getBpTaskUrl(), "" + errorCode,
                "" + stallCount, "" + timeoutCount, "" + errorType, "" + noHostCount, ""
                        + playerState.getPlayPosition());
        PpsLog.verbose("check_wait_for", "forClosePlayer--endStatistic--end-->");

        if (bs != null) {
            bs.setStartingTask((DownloadItem) null);
        }

        // Local file play saves its position to the local file database; other plays resume any
        // paused download.
        if (playerState.isLocalFilePlay()) {
            reportPlayRecord();
        } else {
            clearDownloadCallback();
        }

        PpsLog.verbose("check_wait_for", "forClosePlayer---end-->");

    }

    public void reportPlayRecord() {
        MediaFile mediaFile = new MediaFile();

        mediaFile.playPosition = playerState.getPlayPosition();

        mediaFile.duration = playerState.getTotalTime();
        // The task path is split at its last separator: "/sdcard/v/a.mp4" gives folder "/sdcard/v"
        // and name "a.mp4". A separator at index 0 or at the end stores the whole path as both.
        String path = playerState.getTaskPath();
        int index = path.lastIndexOf(File.separator);

        if ((index > 0) && (index < (path.length() - 1))) {
            mediaFile.folder = path.substring(0, index);
            mediaFile.name = path.substring(index + 1);
        } else {
            mediaFile.folder = path;
            mediaFile.name = path;
        }

        UserDataDao dbhelper = new UserDataDao();
        dbhelper.saveLocalFile(path, mediaFile);
        // Cached media groups in the download service whose folder plus name equals the path get
        // the same position and duration.
        if (BackDownloadService.getInstance() != null) {
            Iterator<ArrayList<MediaFile>> item = BackDownloadService.getInstance().getCachedVideoGroups()
                    .iterator();
            ArrayList<MediaFile> al;
            MediaFile mlocal;
            while (item.hasNext()) {
                al = item.next();
                for (MediaFile localitem : al) {
                    mlocal = localitem;
                    if ((mlocal.folder + File.separator + mlocal.name).equals(path)) {
                        mlocal.playPosition = mediaFile.playPosition;
                        mlocal.duration = mediaFile.duration;
                    }
                }
            }
        }
    }

    /**
     * Like closePlayer, but it does not stop the EMS task and does not set the closed flag; every
     * caller shown sets that flag itself or has already stopped the task.
     */
    public void closePlayerIgnoreEmsTask(int errorType) {

        PpsLog.verbose("check_wait_for", "forClosePlayerIgnoreEmsTask---start-->");

        playedTime = 0;

        cancelPeriodicTask();

        releaseStatsAndTimer();

        BackDownloadService bs = BackDownloadService.getInstance();

        if ((playerState.getPlayMode() == 105)
                || (playerState.getPlayMode() == 107)
                || (playerState.getPlayMode() == 106)
                || (playerState.getPlayMode() == 201)) {
            saveHistory();
        }

        PpsLog.debug("playedTime:", "playedTime---:" + playerState.getPlayPosition() + "tvtotaltime---:"
                + playerState.getTotalTime());
        PpsLog.debug("playedTime:", "isM_isLocaltask---:" + playerState.isLocalTask());
        if (playerState.isLocalTask()) {
            saveLocalPlayRecord();
        }

        if (playerHandler != null) {
            playerHandler.removeMessages(PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_HIDE_TITLE_BAR_VIEW);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED);
            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT);
        }

        cancelBipTask();

        PpsLog.verbose("check_wait_for", "forClosePlayerIgnoreEmsTask--stopPlayback--start-->");
        videoView.stopPlayback();
        PpsLog.verbose("check_wait_for", "forClosePlayerIgnoreEmsTask--stopPlayback--end-->");

        stopReason = "normal";
        postCloseStat(errorType);
        postStatAsync("2", playerState.getCurrentDomain(), playbackState.getBpTaskUrl(), "" + errorCode,
                "" + stallCount, "" + timeoutCount, "" + errorType, "" + noHostCount, ""
                        + playerState.getPlayPosition());

        PpsLog.verbose("check_wait_for", "forClosePlayerIgnoreEmsTask--endStatistic--start-->");

        if (playerState.isLocalFilePlay()) {
            reportPlayRecord();
        } else {
            clearDownloadCallback();
        }

        if (bs != null) {
            bs.setStartingTask((DownloadItem) null);
        }
        PpsLog.verbose("check_wait_for", "forClosePlayerIgnoreEmsTask--endStatistic--end-->");
        PpsLog.verbose("check_wait_for", "forClosePlayerIgnoreEmsTask---end-->");
    }

    /**
     * Used by playEpisode between items: it stops the EMS task and posts statistics, but writes no
     * local record, leaves the download service alone and does not mark the session closed.
     */
    public void releasePlayer(int errorType)
    {
        playedTime = 0;

        cancelPeriodicTask();

        releaseStatsAndTimer();

        if (playerHandler != null) {

            playerHandler.removeMessages(PLAYER_EVENT_MSG_SHOW_AD_CONTROL_VIEW);

            playerHandler.removeMessages(PLAYER_EVENT_MSG_HIDE_TITLE_BAR_VIEW);

            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT);

            playerHandler.removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED);

            playerHandler.removeMessages(PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED);

            playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT);
        }
        if ((playerState.getPlayMode() == 105)
                || (playerState.getPlayMode() == 107)
                || (playerState.getPlayMode() == 106)
                || (playerState.getPlayMode() == 201)) {
            saveHistory();
        }

        startStopEmsTask();

        cancelBipTask();

        videoView.stopPlayback();

        stopReason = "normal";
        postCloseStat(errorType);

        postStatAsync("2", playerState.getCurrentDomain(), playbackState.getBpTaskUrl(), "" + errorCode,
                "" + stallCount, "" + timeoutCount, "" + errorType, "" + noHostCount, ""
                        + playerState.getPlayPosition());
    }

    private void clearDownloadCallback() {
        BackDownloadService bs = BackDownloadService.getInstance();
        if (bs != null) {
            // A paused download is restarted only when the network type is 1, and the paused task
            // is cleared in both cases.
            if (bs.getPausedTask() != null) {
                if (PPStvApp.getInstance().getNetworkType() == 1) {
                    bs.startDownload(bs.getPausedTask());
                }

                bs.setPausedTask((DownloadItem) null);
            }
        }
    }

    private void reportCdnStats()
    {
        // Sends the fixed miss report for types "0", "1" and "2" with zero speed and size; only
        // mode 105 reports.
        if (playerState.getPlayMode() == 105)
        {
            statsReporter.reportCdnAccel(playerState.getTvid(), "0", String.valueOf(playbackState.getCdnAccelHit()), "0",
                    "0", playbackState.getClientIp(), null, String.valueOf(playbackState.getCdnAccelFailReason()));

            statsReporter.reportCdnAccel(playerState.getTvid(), "1", String.valueOf(playbackState.getCdnAccelHit()), "0",
                    "0", playbackState.getClientIp(), null, String.valueOf(playbackState.getCdnAccelFailReason()));

            statsReporter.reportCdnAccel(playerState.getTvid(), "2", String.valueOf(playbackState.getCdnAccelHit()), "0",
                    "0", playbackState.getClientIp(), null, String.valueOf(playbackState.getCdnAccelFailReason()));

        }
    }

    private void reportCdnSpeeds()
    {
        // Reports EMS measurements for acceleration types 0, 1 and 3 in mode 105.
        if (playerState.getPlayMode() == 105 && emsServer != null)
        {
            reportCdnAccelInfo(0);
            reportCdnAccelInfo(1);
            reportCdnAccelInfo(3);
        }
    }

    private void reportCdnAccelInfo(int type)
    {
        EmsCdnAccelInfo emsCdnAccelInfo = emsServer
                .getEmsCdnAccelInfo(type);

        if (emsCdnAccelInfo != null)
        {
            // A type counts as hit only when its average speed is strictly above the threshold;
            // otherwise fail reason 3. A null info object reports nothing for that type.
            int speed = emsCdnAccelInfo.getAvgSpeed();
            int size = emsCdnAccelInfo.getDataSize();

            if (speed > playbackState.getCdnSpeedThreshold())
            {
                playbackState.setCdnAccelHit(1);
                playbackState.setCdnAccelFailReason(0);
            }
            else
            {
                playbackState.setCdnAccelHit(0);
                playbackState.setCdnAccelFailReason(3);
            }

            statsReporter.reportCdnAccel(playerState
                    .getTvid(), String.valueOf(type), String.valueOf(playbackState.getCdnAccelHit()), String.valueOf(speed),
                    String.valueOf(size), playbackState.getClientIp(), null, String.valueOf(playbackState.getCdnAccelFailReason()));
        }
    }

    // Runs on the UI thread before the background part of StartPlayerTask.
    private void startByPlayMode(int playMode) {

        // The listed modes need no preparation, 103 and 105 share the EMS setup, and any mode not
        // listed stops playback.
        switch (playMode) {
            case 101:
            case 102:
            case 104:
            case 108:
            case 110:
            case 111:
            case 112:
            case 113:
                break;

            case 103:
                startEmsPlayback();
                break;

            case 105:
                startEmsPlayback();
                break;

            case 106:
                prepareLocalServerHttp();
                break;

            case 107:
                startLiveOnline();
                break;

            case 109:
                resumeLoading();
                break;

            case 114:
                startEmsLocal();
                break;

            case 201:
                bindEmsLocal();
                break;

            case 202:
                resumeLoadingOnly();
                break;

            default:
                videoView.stopPlayback();
                break;
        }
    }

    // Runs in the background part of StartPlayerTask.
    private void runPlayModeTask(int playMode) {
        // Blocking work for each mode. It runs off the UI thread, so it must not touch views;
        // several branches wait up to 30 s for the EMS server or up to 120 s for an ad.
        switch (playMode) {
            case 101:
            case 102:
            case 104:
            case 108:
            case 110:
            case 111:
            case 112:
            case 113:
                break;

            case 103:
                startEmsServerAndTask(true);
                break;
            case 105:
                startEmsServerAndTask(false);
                break;
            case 106:
                startHttpPlayback();
                break;

            case 107:
                retryOnline();
                break;

            case 109:
                waitForAdBeforeThirdpart();
                break;

            case 114:
                startEmsLiveTask();
                break;

            case 201:
                startFfmpegLocal();
                break;

            case 202:
                loadFfmpegDirect();
                break;

            default:
                videoView.stopPlayback();
                break;
        }
    }

    // Runs on the UI thread after the background part of StartPlayerTask.
    private void finishPlayMode(int playMode) {
        // Each branch hands the URI produced by the earlier steps to the player. Modes 101, 108
        // and 113 use a 40 s prepare timeout, 102 sets the path directly with no timeout message,
        // and 113 also disables the seek bar.
        switch (playMode) {
            case 101: {

                PpsLog.verbose("baseline", "localfile--->" + playerState.getVideoUri());

                startVideoUri(playerState.getVideoUri(), 40000);

                titleFragment.resetControls();
            }
                break;

            case 102: {
                PpsLog.verbose("baseline", "baseline--->" + playerState.getPlayUrl());
                videoView.stopPlayback();
                videoView.setVideoPath(playerState.getPlayUrl());
                seekToHistory();
                titleFragment.resetControls();
            }
                break;

            case 103:
                setVideoUriEms();
                showHttpError();
                break;

            case 104:
            case 110:
            case 111:
            case 112:
                break;

            case 105:
                setVideoUriEms();
                break;
            case 106:
                postProcessHttpOnline();
                break;

            case 107:
                postProcessOnlineHttpFinish();
                break;

            case 108: {
                PpsLog.verbose("baseline", "http--->" + playerState.getVideoUri());

                startVideoUri(playerState.getVideoUri(), 40000);

                titleFragment.resetControls();

            }
                break;

            case 109:
                postProcessThirdpartHttp();
                break;

            case 113: {
                PpsLog.verbose("baseline", "http--->" + playerState.getVideoUri());

                startVideoUri(playerState.getVideoUri(), 40000);

                titleFragment.resetControls();
                titleFragment.getProgressSeekBar().setEnabled(false);
            }
                break;
            case 114:
                postProcessLiveUrl();
                break;
            case 201:
                postProcessFfmpeg();
                break;
            case 202:
                postProcessLocalFfmpeg();
                break;
            default:
                videoView.stopPlayback();
                startVideoUri(playerState.getVideoUri(), 40000);
                break;
        }
    }

    private void startEmsPlayback() {
        // Mode 105 starts the bip download and requests the baseline only when no request was made
        // yet (httpState -1). Mode 103 only resets controls and binds listeners.
        if (playerState.getPlayMode() == 105) {
            startBipTask();
            playerState.setSourceType("p2p");

            if (httpState == -1) {
                updatePlayMode(playerState.getXmlHttpUrl(), playerState.hasHttpPlayUrl(), false);
            }
        }

        titleFragment.resetControls();
        // Clearing the flag allows the next failure in setVideoUriEms or showEmsError to show its
        // dialog.
        playbackState.setErrorShown(false);
        bindEmsListeners();
    }

    private void bindEmsListeners() {

        // Listeners are bound only for non-local tasks, so local tasks get no EMS error, event or
        // BP callbacks.
        emsServer = PPStvApp.getInstance().getEmsServer();

        if (emsServer == null) {
            PpsLog.info("occur a null object.");
            emsServer = null;
        }

        if (emsServer != null && !playerState.isLocalTask()) {
            emsServer.SetOnEmsErrorListener(this);
            emsServer.SetOnEmsEventListener(this);
            emsServer.SetOnLocalSvEventListener(this);
        }
    }

    private void unbindEmsListeners() {
        if (emsServer != null) {
            emsServer.SetOnEmsErrorListener(null);
            emsServer.SetOnEmsEventListener(null);
            emsServer.SetOnLocalSvEventListener(null);
        }
    }

    private void startEmsServerAndTask(boolean isLive) {
        boolean started = false;

        int currenttNetworkType = PPStvApp.getInstance().getNetworkType();

        // A non-zero readiness on the first check counts as started. Otherwise the server is
        // started and polled every 50 ms for up to about 30 s, accepting only the value 1, until
        // the session closes.
        if (emsServer != null) {
            if (emsServer.isEmsServerPrepared(currenttNetworkType) != 0) {
                started = true;

            } else {
                PpsLog.info("ems server is not prepared yet.");
                EmsServerUtils.doStartEmsServer(getActivity(), appConfig);
                int waitedTime = 0;

                while (waitedTime <= 30000 && !playerState.isClosed()) {
                    if (1 == emsServer.isEmsServerPrepared(currenttNetworkType)) {
                        started = true;
                        break;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    waitedTime += 50;
                }
            }
        }

        if (started) {

            emsServer.setEmsConnectReq(0);

            // Local tasks only prepare the media header and use the fixed task index 1; no VOD
            // task is started for them.
            if (playerState.isLocalTask()) {
                if (playerState.getLocalFileName() != null && playerState.getLocalFilePath() != null) {
                    PpsLog.debug("PlayUrl", ">>>to call prepareMediaHeader");
                    emsServer.prepareMediaHeader(playerState.getLocalFileName(), playerState.getLocalFilePath());
                }

                taskIndex = 1;
                playerState.setTaskIndex(taskIndex);
            } else {

                int start_secs = 0;
                int playtime = playerState.getPlayPosition() / 1000;

                // Resumes 5 s before the saved position when it lies between 65 s and 3 h. For
                // example, 125,000 ms gives 125 s and starts at 120; 60,000 ms starts at 0.
                if (playtime >= 65 && playtime <= 3 * 60 * 60) {
                    start_secs = playtime - 5;
                } else {
                    start_secs = 0;
                }

                PpsLog.info("playTime=" + playerState.getPlayPosition() + ",start_secs=" + start_secs);

                PpsLog.debug("ems_called", "to call startEmsVodTask");

                taskIndex = emsServer.startEmsVodTask(playerState.getTaskPath(), start_secs);
                PpsLog.debug("ems_called", "mtaskindex---------------------->" + taskIndex);
                playerState.setTaskIndex(taskIndex);

                if (((PPStvApp.getInstance().getAppChannel().equals("qqapk") || PpsLog.isVerbose()))
                        && (playerState.getPlayMode() == 105)
                        && (playbackState.getCdnAccelEnabled() == 1))
                {
                    reportCdnSpeeds();
                }
            }
        }

        PpsLog.verbose("iqiyi_ad", "\u5e7f\u544a-----hp--\u5f00\u59cb\u68c0\u67e5\u5e7f\u544a");
        // The ad wait runs whether or not the server started, so the URI step is held back until
        // the ad is done.
        waitForAd();
        PpsLog.verbose("Test", "StartEmsTask\u6253\u8fc7\u4e86");
    }

    private void setVideoUriEms() {
        boolean isSuccessed = false;

        PpsLog.verbose("Test", "to call vv.setVideoURI");
        PpsLog.verbose("mtaskindex--->" + playerState.getTaskIndex());
        // Without an EMS server the dialog's button finishes the activity and ends the whole
        // process.
        if (emsServer == null) {
            dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                    R.string.EMSERR_ETVOD_ERROR_LOCALSERVER, R.string.videoview_error_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            playerState.setClosed(true);
                            getActivity().finish();

                            android.os.Process.killProcess(android.os.Process.myPid());
                        }

                    });
            dialog.setCancelable(false);

        } else {
            if (playerState.getTaskIndex() > 0) {
                int port = emsServer.getEmsListeningPort();

                PpsLog.info("current port:" + port);

                if (port != -1) {
                    String uri;

                    if (playerState.isLocalTask()) {
                        uri = "http://localhost:" + port
                                + playerState.getPlayUrl();
                        playerState.setPlayUrl(uri);
                    } else {
                        uri = "http://localhost:" + port + "/"
                                + playerState.getPlayUrl();
                        playerState.setPlayUrl(uri);
                    }

                    PpsLog.info("PlayUrl:" + playerState.getPlayUrl());

                    Uri emsUri = Uri.parse(playerState.getPlayUrl());

                    playerState.setVideoUri(emsUri);

                    if (emsUri != null) {
                        PpsLog.verbose("iqiyi_ad", "\u5e7f\u544a-----hp--\u8bbe\u7f6e\u64ad\u653e\u5730\u5740");
                        // EMS playback gets a 250 s prepare timeout, and the window-wait counter
                        // starts from zero right after the URI is set.
                        startVideoUri(playerState.getVideoUri(), 250000);
                        PPSVideoPlayerActivity pa = (PPSVideoPlayerActivity) getActivity();
                        if (pa != null) {
                            pa.getBufferStateView().setText(R.string.videoview_bufferfinish);
                        }
                        playbackState.setWindowWaitTime(0);

                        if (playerHandler != null) {
                            playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED, 500);
                        }
                        isSuccessed = true;
                    }

                }
            }
        }

        if (!isSuccessed) {
            String errString = null;

            if (!playbackState.isErrorShown()) {
                playbackState.setErrorShown(true);

                // Specific task start failures close with their own code and message; -2126512119,
                // -2126512118 and -2126512117 are passed through as is, and any other failure
                // closes with -2126512128. This uses the field taskIndex, not the copy in
                // playerState.
                boolean wasClosed = playerState.isClosed();
                if (taskIndex == -2126512124) {
                    closePlayer(-2126512124);
                    if (isAdded()) {
                        errString = getString(R.string.RET_STARTTASK_GET_BASEINFO_TIMEOUT);
                    }
                } else if (taskIndex == -2126512123) {
                    closePlayer(-2126512123);
                    if (isAdded()) {
                        errString = getString(R.string.RET_STARTTASK_GET_BASEINFO_TIMEOUT);
                    }
                } else if (taskIndex == -2126512122) {
                    closePlayer(-2126512122);
                    if (isAdded()) {
                        errString = getString(R.string.RET_STARTTASK_GET_MP4HEADER_TIMEOUT);
                    }
                } else if (taskIndex == -2126512121) {
                    closePlayer(-2126512121);
                    if (isAdded()) {
                        errString = getString(R.string.RET_STARTTASK_CACHE_1ST_BUF_TIMEOUT);
                    }

                } else if (taskIndex == -2126512120) {
                    closePlayer(-2126512120);
                    if (isAdded()) {
                        errString = getString(R.string.RET_STARTTASK_GET_MP4HEADER_TIMEOUT);
                    }
                } else {
                    if (taskIndex != -2126512119 && taskIndex != -2126512118 && taskIndex != -2126512117) {
                        closePlayer(-2126512128);
                    } else {
                        closePlayer(taskIndex);
                    }
                    if (isAdded()) {
                        PpsLog.debug("ppsinfo", "\u5f39\u51fa\u9519\u8bef\u7a97\u53e3-----2071");
                        errString = getString(R.string.EMSERR_ETVOD_ERRORLOADING);
                    }
                }

                // closePlayer has just marked the session closed, so the dialog is built only
                // while the activity still has a window.
                if (!(playerState.isClosed() && getActivity().getWindow() == null)) {

                    errorDialog = DialogHelper.createOneButtonTextDialog(getActivity(),
                            R.string.videoview_error_title, errString, R.string.videoview_error_button,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                    if (errorDialog != null && errorDialog.isShowing()) {
                                        errorDialog.dismiss();
                                    }

                                    playerState.setClosed(true);

                                    getActivity().finish();
                                }
                            });
                    errorDialog.setCancelable(false);

                    if ((errorDialog != null) && !wasClosed && !getActivity().isFinishing()
                            && getActivity().getWindow() != null) {
                        errorDialog.show();
                    }
                }

            }
        }
        PpsLog.verbose("Test", "end call vv.setVideoURI");
    }

    private void prepareLocalServerHttp() {
        // Mode 106 first runs the mode 107 preparation, which sets source type "3" and sends the
        // baseline request, then binds the EMS listeners.
        startLiveOnline();
        bindEmsListeners();
    }

    private void startHttpPlayback() {
        // Blocks until the baseline response arrives; the BP task starts only when a BP source
        // exists, the shared mode is 106 and the baseline succeeded.
        waitHttpTask();

        PpsLog.verbose("httpplay", "prepare_PLAYMODE_ONLINE_LOCALSERVER_HTTP----++--1->"
                + playbackState.hasBpSource());
        PpsLog.verbose("httpplay", "prepare_PLAYMODE_ONLINE_LOCALSERVER_HTTP----++--2->"
                + playMode);
        PpsLog.verbose("httpplay", "prepare_PLAYMODE_ONLINE_LOCALSERVER_HTTP----++--3->"
                + httpState);

        if (playbackState.hasBpSource() && playerState.getPlayMode() == 106
                && httpState == 0) {
            PpsLog.verbose("httpplay", "prepare_PLAYMODE_ONLINE_LOCALSERVER_HTTP----++--+ playing->");
            startBpVodTask();
        } else if (playMode == 106) {
            // Otherwise, in cached mode 106, the error code is -2097152000 OR'd with the integer
            // in the baseline map's "error" entry. A non-numeric entry makes parseInt throw on
            // this background thread.
            httpErrorCode = -2097152000;
            HashMap<String, Object> errordata = playerState.getHttpPlayUrlMap();
            if (errordata != null) {
                String numString = (String) errordata.get("error");
                if (numString != null && !numString.equals("")) {
                    httpErrorCode |= Integer.parseInt(numString);
                }
            }
            httpError = true;

            PpsLog.verbose("httpplay", "httpurlerrornum---->" + httpErrorCode);
        }

        waitForAd();
    }

    private void startBpVodTask() {
        boolean started = false;

        int currenttNetworkType = PPStvApp.getInstance().getNetworkType();

        if (emsServer != null) {
            // The same start-and-poll wait as startEmsServerAndTask: up to about 30 s in 50 ms
            // steps, ended early by a close.
            if (emsServer.isEmsServerPrepared(currenttNetworkType) != 0) {
                started = true;

            } else {
                PpsLog.info("ems server is not prepared yet.");
                EmsServerUtils.doStartEmsServer(getActivity(), appConfig);
                int waitedTime = 0;

                while (waitedTime <= 30000 && !playerState.isClosed()) {
                    if (1 == emsServer.isEmsServerPrepared(currenttNetworkType)) {
                        started = true;
                        break;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    waitedTime += 50;
                }
            }
        }

        if (started) {
            emsServer.setEmsConnectReq(0);

            int start_secs = 0;
            int playtime = playerState.getPlayPosition() / 1000;

            if (playtime >= 65 && playtime <= 3 * 60 * 60) {
                start_secs = playtime - 5;
            } else {
                start_secs = 0;
            }

            PpsLog.info("playTime=" + playerState.getPlayPosition() + ",start_secs=" + start_secs);

            PpsLog.debug("ems_called", "to call startEmsVodTask");

            String httpUrl = playerState.getHttpUrl();
            String emsHttpUrl = httpUrl;

            if (httpUrl.contains("qyurl=1")) {

                emsHttpUrl = httpUrl.replace("?qyurl=1", "");

                cdnType = 1;
                playbackState.setCdnSourceType(cdnType);

                PpsLog.debug("ems_called", "QIYI CDN url:" + emsHttpUrl);

            } else {
                String pps_host = PlayUrlHelper.extractHost(httpUrl);
                emsHttpUrl = httpUrl.replace("http://" + pps_host, "");

                cdnType = 0;
                playbackState.setCdnSourceType(cdnType);

                PpsLog.debug("ems_called", "PPS CDN url:" + emsHttpUrl);
            }

            // The task URL is stored because StopEmsTask needs it to stop the BP task, and the
            // statistics report it.
            playbackState.setBpTaskUrl(emsHttpUrl);

            PpsLog.debug("ems_called", "to call startBPVodTask---------------------->url:"
                    + emsHttpUrl + " start_secs:" + start_secs);

            taskIndex = emsServer.startBPVodTask(cdnType, emsHttpUrl, start_secs);
            PpsLog.debug("ems_called", "mtaskindex---------------------->" + taskIndex);
            playerState.setTaskIndex(taskIndex);

            // The video URI is set only for a positive task index and a known port; otherwise it
            // stays as before and setVideoUriAfterHttp decides what happens.
            if (playerState.getTaskIndex() > 0) {
                int port = emsServer.getEmsListeningPort();

                PpsLog.info("current port:" + port);

                if (port != -1) {
                    String playUrl = PlayUrlHelper.buildBpUrl(playerState.getHttpUrl(), port);

                    playerState.setPlayUrl(playUrl);

                    PpsLog.info("PlayUrl:" + playerState.getPlayUrl());

                    if (playerState.getPlayUrl() != null) {
                        Uri emsUri = Uri.parse(playerState.getPlayUrl());
                        playerState.setVideoUri(emsUri);
                    }

                }
            }
        }

    }

    private void postProcessHttpOnline() {

        showHttpError();
        PpsLog.verbose("httpplay", "postProcess_PLAYMODE_ONLINE_LOCALSERVER_HTTP----++--1->"
                + playbackState.hasBpSource());
        PpsLog.verbose("httpplay", "postProcess_PLAYMODE_ONLINE_LOCALSERVER_HTTP----++--2->"
                + playMode);
        PpsLog.verbose("httpplay", "postProcess_PLAYMODE_ONLINE_LOCALSERVER_HTTP----++--3->"
                + httpState);

        // The HTTP error dialog is created, and setVideoUriAfterHttp still runs after it.
        if (httpError) {
            dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                    R.string.videoview_gethttpurl_get_error, R.string.videoview_error_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closePlayerIgnoreEmsTask(httpErrorCode);
                            playerState.setClosed(true);
                            getActivity().finish();
                        }

                    });
            dialog.setCancelable(false);

        }

        setVideoUriAfterHttp();
    }

    private void setVideoUriAfterHttp() {
        boolean isSuccessed = false;

        PpsLog.verbose("Test", "to call vv.setVideoURI");
        PpsLog.verbose("mtaskindex--->" + playerState.getTaskIndex());
        if (emsServer == null) {
            dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                    R.string.EMSERR_ETVOD_ERROR_LOCALSERVER, R.string.videoview_error_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerState.setClosed(true);
                            getActivity().finish();

                            android.os.Process.killProcess(android.os.Process.myPid());
                        }

                    });
            dialog.setCancelable(false);

        } else {
            // Plays the URI that startBpVodTask stored, with a 60 s prepare timeout; a null URI
            // closes the session with its own code and shows one dialog.
            if (playerState.getVideoUri() != null) {
                startVideoUri(playerState.getVideoUri(), 60000);
                PPSVideoPlayerActivity pa = (PPSVideoPlayerActivity) getActivity();
                if (pa != null) {
                    pa.getBufferStateView().setText(R.string.videoview_bufferfinish);
                }
                playbackState.setWindowWaitTime(0);

                if (playerHandler != null) {
                    playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_WINDOW_TOUCHED, 500);
                }
                isSuccessed = true;
            }
        }

        if (!isSuccessed) {
            String errString = null;

            if (!playbackState.isErrorShown()) {
                playbackState.setErrorShown(true);

                boolean wasClosed = playerState.isClosed();
                closePlayer(-2113929209);
                if (isAdded()) {
                    PpsLog.debug("ppsinfo", "\u5f39\u51fa\u9519\u8bef\u7a97\u53e3-----2353");
                    errString = getString(R.string.EMSERR_ETVOD_ERRORLOADING);
                }

                if (!(playerState.isClosed() && getActivity().getWindow() == null)) {

                    errorDialog = DialogHelper.createOneButtonTextDialog(getActivity(),
                            R.string.videoview_error_title, errString, R.string.videoview_error_button,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                    if (errorDialog != null && errorDialog.isShowing()) {
                                        errorDialog.dismiss();
                                    }

                                    playerState.setClosed(true);

                                    getActivity().finish();
                                }
                            });
                    errorDialog.setCancelable(false);

                    if ((errorDialog != null) && !wasClosed && !getActivity().isFinishing()
                            && getActivity().getWindow() != null) {
                        errorDialog.show();
                    }
                }
            }
        }
        PpsLog.verbose("Test", "end call vv.setVideoURI");
    }

    private void startLiveOnline() {
        // Source type "3" is set, and the baseline request is sent with the lower-quality flag, so
        // a title without a baseline URL moves to httpState 4.
        playerState.setSourceType("3");
        if (httpState == -1) {
            updatePlayMode(playerState.getXmlHttpUrl(), playerState.hasHttpPlayUrl(), true);
        }

        titleFragment.resetControls();
    }

    private void retryOnline() {
        // Mode 107 waits for the ad before the baseline, the reverse of mode 106.
        waitForAd();

        waitHttpTask();
    }

    private void postProcessOnlineHttpFinish() {
        showHttpError();
        PpsLog.verbose("httpplay", "postProcess_PLAYMODE_ONLINE_HTTP----++--1->" + playbackState.hasBpSource());
        PpsLog.verbose("httpplay", "postProcess_PLAYMODE_ONLINE_HTTP----++--2->" + playMode);
        PpsLog.verbose("httpplay", "postProcess_PLAYMODE_ONLINE_HTTP----++--3->" + httpState);
        // With a BP source, shared mode 107 and a successful baseline, the HTTP URL plays directly
        // with a 40 s timeout; otherwise, in cached mode 107, an error dialog carries the combined
        // code.
        if (playbackState.hasBpSource() && playerState.getPlayMode() == 107 && httpState == 0) {
            PpsLog.verbose("httpplay", "postProcess_PLAYMODE_ONLINE_HTTP----++--+ playing->");
            playHttpUrl(playerState.getHttpUrl(), 40000);
        } else if (playMode == 107) {
            httpErrorCode = -2097152000;
            HashMap<String, Object> errordata = playerState.getHttpPlayUrlMap();
            if (errordata != null) {
                String numString = (String) errordata.get("error");
                if (numString != null && !numString.equals("")) {
                    httpErrorCode |= Integer.parseInt(numString);
                }
            }
            PpsLog.verbose("httpplay", "httpurlerrornum---->" + httpErrorCode);
            dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                    R.string.videoview_gethttpurl_get_error, R.string.videoview_error_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closePlayerIgnoreEmsTask(httpErrorCode);
                            playerState.setClosed(true);
                            getActivity().finish();
                        }

                    });
            dialog.setCancelable(false);
        }
    }

    private void resumeLoading() {
        titleFragment.resetControls();
    }

    private void waitForAdBeforeThirdpart() {
        waitForAd();
    }

    private void postProcessThirdpartHttp() {
        PpsLog.verbose("httpplay",
                "postProcess_PLAYMODE_THIRDPART_ONLINE_LINK_HTTP----++--+ playing->");
        // Third-party links play the task path itself as the URL.
        playHttpUrl(playerState.getTaskPath(), 40000);
    }

    private void bindEmsLocal() {
        titleFragment.resetControls();
        bindEmsListeners();
    }

    private void startFfmpegLocal() {

        int currenttNetworkType = PPStvApp.getInstance().getNetworkType();

        // The server wait runs only when an EMS server exists and reports not prepared; the FFMPEG
        // load runs afterwards whatever the outcome.
        if ((emsServer != null) && (emsServer.isEmsServerPrepared(currenttNetworkType) == 0)) {
            PpsLog.info("ems server is not prepared yet.");
            EmsServerUtils.doStartEmsServer(getActivity(), appConfig);
            int waitedTime = 0;

            while (waitedTime <= 30000 && !playerState.isClosed()) {
                if (1 == emsServer.isEmsServerPrepared(currenttNetworkType)) {
                    break;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                waitedTime += 50;
            }
        }
        // The FFMPEG player loads the task path at the stored position before the ad wait, and the
        // UI step later plays the same path.
        PPSFFmpegPlayer.pp_load(playerState.getTaskPath(), false, playerState.getPlayPosition());

        PpsLog.verbose("iqiyi_ad", "\u5e7f\u544a-----ffmpeg--\u68c0\u67e5\u5e7f\u544a");
        waitForAd();
    }

    private void postProcessFfmpeg() {

        PpsLog.verbose("httpplay", "postProcess_PLAYMODE_ONLINE_FFMPEG----++--+ playing->");
        PpsLog.verbose("iqiyi_ad", "\u5e7f\u544a-----ffmpeg--\u8bbe\u7f6e\u5730\u5740\u5f00\u59cb\u64ad\u653e");

        playHttpUrl(playerState.getTaskPath(), 40000);
    }

    private void resumeLoadingOnly() {
        titleFragment.resetControls();
    }

    private void loadFfmpegDirect() {
        // Mode 202 loads without any EMS wait.
        PPSFFmpegPlayer.pp_load(playerState.getTaskPath(), false, playerState.getPlayPosition());
        waitForAd();
    }

    private void postProcessLocalFfmpeg() {
        PpsLog.verbose("httpplay",
                "postProcess_PLAYMODE_LOCAL_FFMPEG----++--+ playing->");
        playHttpUrl(playerState.getTaskPath(), 40000);
    }

    private void startEmsLocal() {
        titleFragment.resetControls();
        playbackState.setErrorShown(false);
        bindEmsListeners();
    }

    private void startEmsLiveTask() {
        boolean started = false;

        int currenttNetworkType = PPStvApp.getInstance().getNetworkType();

        if (emsServer != null) {
            if (emsServer.isEmsServerPrepared(currenttNetworkType) != 0) {
                started = true;

            } else {
                PpsLog.info("ems server is not prepared yet.");
                EmsServerUtils.doStartEmsServer(getActivity(), appConfig);
                int waitedTime = 0;

                while (waitedTime <= 30000 && !playerState.isClosed()) {
                    if (1 == emsServer.isEmsServerPrepared(currenttNetworkType)) {
                        started = true;
                        break;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    waitedTime += 50;
                }
            }
        }

        // The resume offset is computed and logged, but the live task call only receives the task
        // path.
        if (started) {
            emsServer.setEmsConnectReq(0);

            int start_secs = 0;
            int playtime = playerState.getPlayPosition() / 1000;

            if (playtime >= 65 && playtime <= 3 * 60 * 60) {
                start_secs = playtime - 5;
            } else {
                start_secs = 0;
            }

            PpsLog.info("playTime=" + playerState.getPlayPosition() + ",start_secs=" + start_secs);

            PpsLog.debug("ems_called", "to call startEmsVodTask");

            taskIndex = emsServer.startEmsLiveTask(playerState.getTaskPath());

            PpsLog.debug("ems_called", "mtaskindex---------------------->" + taskIndex);
            playerState.setTaskIndex(taskIndex);
        }

        PpsLog.verbose("iqiyi_ad", "\u5e7f\u544a-----hp--\u5f00\u59cb\u68c0\u67e5\u5e7f\u544a");
        waitForAd();
        PpsLog.verbose("Test", "StartEmsTask\u6253\u8fc7\u4e86");

    }

    /**
     * The port is read from emsServer only when an EMS server exists.
     */
    private void postProcessLiveUrl() {
        int port = -1;
        if (emsServer != null) {
            port = emsServer.getEmsListeningPort();
            PpsLog.info("to get the port from config file.");
        }

        PpsLog.verbose("current port:" + port);

        if (port != -1) {
            // Live playback uses a fixed playlist path on the local port with a 250 s timeout; an
            // unknown port plays nothing.
            String playUriStr = "http://localhost:" + port + "/fake_live_url.pfv.m3u8";

            PpsLog.verbose("liveplay", "set final Url :" + playUriStr);

            playLiveUrl(playUriStr, 250000);
        }
    }

    public void playLiveUrl(String httpUrl, int timeout) {
        // Null or empty URLs are ignored. Otherwise the current playback stops before the new URI
        // is stored and started.
        if (httpUrl != null && !httpUrl.equals("")) {
            videoView.stopPlayback();
            PpsLog.verbose("liveplay", "liveplay url---->" + httpUrl);
            Uri liveEmsUri = Uri.parse(httpUrl);
            playerState.setVideoUri(liveEmsUri);

            if (liveEmsUri != null) {
                startVideoUri(liveEmsUri, timeout);
                PpsLog.verbose("liveplay", "\u64ad\u653e\u8def\u5f84\u5df2\u8bbe\u7f6e--uri->"
                        + liveEmsUri);
            }
        }
    }

    public void playHttpUrl(String httpUrl, int timeout) {
        // Null or empty URLs are ignored; the old playback is stopped before the new URI is stored
        // and started.
        if (httpUrl != null && !httpUrl.equals("")) {
            videoView.stopPlayback();
            PpsLog.verbose("httpplay", "real_httpplayurl--1->" + httpUrl);
            PpsLog.verbose("httpplay", "real_httpplayurl--2->" + httpUrl);
            Uri httpEmsUri = Uri.parse(httpUrl);
            playerState.setVideoUri(httpEmsUri);

            if (httpEmsUri != null) {
                startVideoUri(httpEmsUri, timeout);
                PpsLog.verbose("httpplay", "\u64ad\u653e\u8def\u5f84\u5df2\u8bbe\u7f6e--uri->"
                        + httpEmsUri);
            }
        }
    }

    private void updatePlayMode(String httpUrl, boolean isbaseline,
            boolean setToLowerQuality) {
        // The flag is set after loadData, but both run on the UI thread from StartPlayerTask's
        // first step, so the handler cannot clear it before it is set.
        if (isbaseline) {
            long begin_time = new Date().getTime();
            playbackState.setBaselineRequestTime(begin_time);
            statTimer.loadData(httpUrl);
            httpTaskRunning = true;
        } else if (setToLowerQuality && !playerState.isLocalTask()) {
            PpsLog.verbose("httpplay",
                    "\u64ad\u653e\u5668\u8bbe\u7f6e\u4e3a\u4f4e\u6e05\uff0c\u4f46\u6b64\u7247\u6ca1\u6709baseline\u7247\u6e90");
            httpState = 4;
        }
    }

    // Blocks while the video ad is playing; time spent on the ad web page does not count.
    private void waitForAd() {
        // The loop ends when the ad is hidden or paused, or after 120 s of counted time; a missing
        // ad fragment means no wait at all.
        int waitedTime = 0;
        adFragment = (IQiYiVideoAdFragment) getFragmentManager().findFragmentByTag(
                "video_ad_fragment");
        while (waitedTime <= 120000 && adFragment != null && adFragment.isAdVisible() && !adFragment.isAdPaused()) {

            PpsLog.verbose("adplayer", "AdWebPage----bopen");
            PpsLog.verbose("iqiyi_ad", "\u5e7f\u544a-----ffmpeg--check");
            try {
                Thread.sleep(500);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitedTime += 500;
            PpsLog.verbose("adplayer", "AdWebPage--time1--" + waitedTime);

            adWebFragment = (PPSVideoAdWebpageFragment) getFragmentManager().findFragmentByTag(
                    "video_ad_web_fragment");
            // Time with the ad web page open is taken back out: ten seconds on that page leave
            // waitedTime unchanged. The startup watchdog is removed as well, so browsing cannot
            // trigger it.
            if (adWebFragment != null && adWebFragment.isVisible()) {
                waitedTime -= 500;
                PpsLog.verbose("adplayer", "AdWebPage--time2--" + waitedTime);
                if (playerHandler != null) {
                    playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT);
                }
            }

        }
    }

    private void waitHttpTask() {
        PpsLog.verbose("check_wait_for", "ishttptask_running---1-->" + httpTaskRunning);
        // There is no time limit; the loop ends only after baselineHandler receives message 100 or
        // 101.
        while (httpTaskRunning) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        PpsLog.verbose("check_wait_for", "ishttptask_running---2-->" + httpTaskRunning);
    }

    private void showHttpError() {
        // States 2 and 3 always show a toast, and add a closing dialog only in modes 106 and 107;
        // state 4 always shows the dialog.
        if (httpState == 2) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.videoview_gethttpurl_ppsserver_error), Toast.LENGTH_SHORT).show();

            if ((playerState.getPlayMode() == 106)
                    || (playerState.getPlayMode() == 107)) {
                dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                        R.string.videoview_gethttpurl_ppsserver_error, R.string.confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closePlayerIgnoreEmsTask(-2097152000);
                                playerState.setClosed(true);
                                getActivity().finish();
                                dialog.dismiss();
                            }

                        });
                dialog.setCancelable(false);
            }
        }

        if (httpState == 3) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.videoview_gethttpurl_net_error), Toast.LENGTH_SHORT).show();

            if ((playerState.getPlayMode() == 106)
                    || (playerState.getPlayMode() == 107)) {
                dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                        R.string.videoview_gethttpurl_net_error, R.string.confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closePlayerIgnoreEmsTask(-2097152000);
                                playerState.setClosed(true);
                                getActivity().finish();
                                dialog.dismiss();
                            }

                        });
                dialog.setCancelable(false);
            }
        }

        if (httpState == 4) {
            dialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                    R.string.videoview_nohttpsource, R.string.videoview_error_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closePlayerIgnoreEmsTask(-2113929194);
                            dialog.dismiss();
                            playerState.setClosed(true);
                            getActivity().finish();
                        }

                    });
            dialog.setCancelable(false);
        }

    }

    private void startVideoUri(Uri uri, int timeout) {
        if (videoView != null) {
            PpsLog.verbose("httpplay", "vv!=null");

            // After setting the URI: mode 106 is marked as an HTTP source, the prepare timeout is
            // armed, and the startup watchdog is dropped.
            videoView.setVideoURI(uri);
            if (playerState.getPlayMode() == 106) {
                playbackState.setHttpSource(true);
            }
            if (playerHandler != null) {
                PpsLog.verbose("httpplay", "setVideoURI--uri->" + uri);
                playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_MEDIA_PREPARED_TIMEOUT, timeout);
                playerHandler.removeMessages(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT);

            }
            //seek to jump position
            if (skipEnabled) {
                // The history seek follows the jump, so when both exist the history position is
                // the last seek requested.
                seekToJump();
            }

            //seek to history position
            seekToHistory();

        }
    }

    private void seekToHistory() {

        PpsLog.verbose("check_wait_for", "seekToHistroyPosIfExist------>");
        int playedTime = playerState.getPlayPosition();
        PpsLog.verbose("check_wait_for", "seekToHistroyPosIfExist---playedTime--->"
                + playedTime);

        // Only positive positions seek. Modes 103, 104, 105, 106 and 201 back off 6 s when past 7
        // s, so 120,000 gives 114,000; other modes back off 2 s when past 3 s, giving 118,000.
        if (playedTime > 0) {

            if ((playerState.getPlayMode() == 103)
                    || (playerState.getPlayMode() == 105)
                    || (playerState.getPlayMode() == 104)
                    || (playerState.getPlayMode() == 106)
                    || (playerState.getPlayMode() == 201)) {
                PpsLog.verbose("check_wait_for", "seekToHistroyPosIfExist---playedTime--->"
                        + playedTime);
                PpsLog.verbose("playedtime", "playedtime----->" + playedTime);
                if (playedTime > (1000 * 7)) {

                    videoView.seekTo(playedTime - (1000 * 6));
                    // Setting the seek flag makes the tick show the buffering overlay until the
                    // position moves.
                    playerState.setSeekStarted(true);
                } else {

                    videoView.seekTo(playedTime);
                    playerState.setSeekStarted(true);
                }
            } else {
                if (playedTime > 3000) {

                    videoView.seekTo(playedTime - 2000);
                    playerState.setSeekStarted(true);
                } else {

                    videoView.seekTo(playedTime);
                    playerState.setSeekStarted(true);
                }
            }
        }
    }

    private void seekToJump() {

        PpsLog.verbose("check_wait_for", "seekToJumpPosIfExist------>");
        int jump_pos = playerState.getSkipTime();
        PpsLog.verbose("check_wait_for", "seekToJumpPosIfExist---playedTime--->"
                + jump_pos);

        // The skip time uses the same back-offs as the history seek, so 60,000 becomes 54,000 in
        // mode 105 or 58,000 in mode 107, followed by a toast.
        if (jump_pos > 0) {

            if ((playerState.getPlayMode() == 103)
                    || (playerState.getPlayMode() == 105)
                    || (playerState.getPlayMode() == 104)
                    || (playerState.getPlayMode() == 106)
                    || (playerState.getPlayMode() == 201)) {
                PpsLog.verbose("check_wait_for", "seekToHistroyPosIfExist---playedTime--->"
                        + jump_pos);
                PpsLog.verbose("playedtime", "jump_pos----->" + jump_pos);
                if (jump_pos > (1000 * 7)) {

                    videoView.seekTo(jump_pos - (1000 * 6));
                    playerState.setSeekStarted(true);
                } else {

                    videoView.seekTo(jump_pos);
                    playerState.setSeekStarted(true);
                }
            } else {
                if (jump_pos > 3000) {

                    videoView.seekTo(jump_pos - 2000);
                    playerState.setSeekStarted(true);
                } else {

                    videoView.seekTo(jump_pos);
                    playerState.setSeekStarted(true);
                }
            }
            AppHelper.showToast(R.string.videoview_jump_start);
        }
    }

    public void saveHistory() {

        int playTime = playerState.getPlayPosition();
        int tvTotalTime = playerState.getTotalTime();
        PpsLog.verbose("history_test", "playedTime--->" + playTime);
        PpsLog.verbose("history_test", "tvtotaltime--->" + tvTotalTime);
        String regionname = StringUtils.now();
        DataStore hsDao = new UserDataDao();
        // History is written only when the position is at least 3 s and at most the total, and the
        // total is not 999999999; a position of 2,500 ms is not saved.
        if (playTime >= 3000 && playTime <= tvTotalTime && tvTotalTime != 999999999) {
            hsDao.updateHistory(null, null, playerState.getCurrentVideo().getId(), playerState.getTaskPath(), regionname,
                    playTime, tvTotalTime, null, null, playerState.getSid(), null, null,
                    playerState.getVideoId(), null, null, null, null, playerState.getDetailsName(), null, null);
        }

    }

    private void saveHistoryItem(Episode item, DetailsItem plitem, String videoId) {
        // the history row of the episode: its id, play address, position, total, episode index and name,
        // under the title's name when the details carry one
        new UserDataDao().addHistory(plitem.getName() != null ? plitem.getName() : item.getName(), item.getImageUrl(), item
                .getId(), item.getTaskPath(),
                playerState.getPlayPosition(), item.getDuration(), null, item.getBitrate(),
                item.getEpisodeIndex(), plitem.getMulti(), plitem.getVideoType(),
                item.getName(), plitem.getClassId(), plitem.getClassName(), plitem.getSubClassId(),
                plitem.getSubClassName(), item.getType(),
                videoId, playerState.getPartType());

    }

    private void saveLocalPlayRecord() {

        int playTime = playerState.getPlayPosition();
        int tvTotalTime = playerState.getTotalTime();
        PpsLog.debug("playedTime:", "playedTime:" + playTime + "tvtotaltime:"
                + tvTotalTime);
        // Same bounds as saveHistory; local records update only the download config, not the web
        // history.
        if (playTime >= 3000 && playTime <= tvTotalTime && tvTotalTime != 999999999) {
            updateDownloadRecord(playTime, tvTotalTime);
        }

    }

    private void updateDownloadRecord(int playTime, int totalTime) {
        DownloadItem item = null;
        BackDownloadService dbf = BackDownloadService.getInstance();
        if (dbf != null) {
            // The starting download task gets the position and duration. Its config file is
            // pageUrl/x/x.cfg, where x is sourceUrl for multi-source items and playUrl otherwise;
            // it is rewritten only if it already exists.
            item = dbf.getStartingTask();
            if (item != null) {
                item.playedPosition = playTime;
                item.duration = totalTime;

                if ((item != null) && (item.pageUrl != null)) {
                    String filename;
                    if (item.hasMultiSource) {
                        if (item.sourceUrl != null) {
                            filename = item.pageUrl + "/" + item.sourceUrl
                                    + "/" + item.sourceUrl + ".cfg";

                            File file = new File(filename);
                            if (file.exists()) {
                                writeDownloadProperties(item, filename);
                            }
                        }
                    } else {
                        if (item.playUrl != null) {
                            filename = item.pageUrl + "/" + item.playUrl
                                    + "/" + item.playUrl + ".cfg";
                            File file = new File(filename);
                            if (file.exists()) {
                                writeDownloadProperties(item, filename);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites the whole .cfg file from the item. Properties rejects null values with
     * NullPointerException, so dir, fid, imgAdd and name must be non-null (malv and playerAdd are
     * written when set, as ConfigWriteTask writes them); null
     * class and subclass fields are replaced with "" on the item itself.
     */
    public static void writeDownloadProperties(DownloadItem item, String filename) {
        // Keys are written as the config format expects. The key names, including "should_allsize"
        // holding the paused flag, are set here.
        Properties localurlInfo = new Properties();
        localurlInfo.put("allsize", String.valueOf(item.totalSize));
        localurlInfo.put("should_allsize", String.valueOf(item.isPaused));
        localurlInfo.put("bp", String.valueOf(item.hasMultiSource));
        if (item.countLabel != null) {
            localurlInfo.put("count", item.countLabel);
        }

        localurlInfo.put("dir", item.pageUrl);
        localurlInfo.put("fid", item.playUrl);
        // isFolder is inverted twice, so true writes "1" and false writes "0".
        int k = (item.isFolder == true ? 0 : 1);
        localurlInfo.put("folder", String.valueOf(k != 0 ? 0 : 1));
        localurlInfo.put("imgadd", item.imageUrl);
        if (item.quality != null) {
            localurlInfo.put("malv", item.quality);
        }
        localurlInfo.put("name", item.title);
        if (item.categoryId != null) {
            localurlInfo.put("playeradd", item.categoryId);
        }
        if (item.fileExt != null) {
            localurlInfo.put("source_type", item.fileExt);
        }
        localurlInfo.put("downsize", String.valueOf(item.downloadedSize));
        if (item.extraW == null) {
            item.extraW = "";
        }
        localurlInfo.put("class_id", item.extraW);

        if (item.extraX == null) {
            item.extraX = "";
        }
        localurlInfo.put("class_name", item.extraX);

        if (item.extraY == null) {
            item.extraY = "";
        }
        localurlInfo.put("subclass_id", item.extraY);

        if (item.extraZ == null) {
            item.extraZ = "";
        }
        localurlInfo.put("subclass_name", item.extraZ);

        if (item.sourceUrl != null) {
            localurlInfo.put("vidioid", item.sourceUrl);
        }
        // "bp" is written a second time with the same value, so the file holds one entry for it.
        localurlInfo.put("bp", String.valueOf(item.hasMultiSource));
        localurlInfo.put("isugc", Boolean.toString(item.isOffline));
        if (item.displayName != null) {
            localurlInfo.put("channlename", item.displayName);
        }
        if (item.sourceName != null) {
            localurlInfo.put("detail_id", item.sourceName);
        }
        if (item.filePath != null) {
            localurlInfo.put("create_time", item.filePath);
        }
        localurlInfo.put("play_time", Integer.toString(item.playedPosition));
        localurlInfo.put("tatal_time", Integer.toString(item.duration));
        FileOutputStream fos = null;
        // The stream is closed on success and on IOException; a file that cannot be opened leaves
        // the old content and reports nothing.
        try {
            fos = new FileOutputStream(filename);
            localurlInfo.store(fos, "");
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                }
            }
        }

    }

    /*
     * Change the playing item;
     */
    public void playEpisode(int currentIndex) {
        // Releases the old player first, which posts its close statistics with error 0, before the
        // shared stats are reset for the new item.
        releasePlayer(0);

        playbackState.resetStats();
        if (appConfig != null) {
            // With the high-line setting on, web-history titles (history type 0) in modes 106 or
            // 107 switch to mode 105 for the next item.
            if (appConfig.isOn(SettingsPrefs.mobileCanPlayHighlineKey)) {
                if ((playerState.getPlayMode() == 106) || (playerState.getPlayMode() == 107)) {
                    if (playerState.getHistoryType() == 0) {
                        playerState.setPlayMode(105);
                    }
                }
            }
        }

        playerState.setCurrentIndex(currentIndex);

        // The index must be valid for the video list; the callers shown check it against the
        // episode count first.
        Episode item = playerState.getVideoList().get(currentIndex);

        playerState.setCurrentVideo(item);

        String epTaskPath = item.getTaskPath();
        playerState.setTaskPath(epTaskPath);
        PpsLog.debug("PlayUrl", "taskpath=====>>>" + epTaskPath);
        ((PPSVideoPlayerActivity) getActivity()).playFromBundle(null, playerState.getDirectPlayPath(),
                playerState.getTaskPath(), playerState.getPartType(), playerState.getCurrentVideo(), true);

        // History type 1 stores the episode without a follow id, type 2 stores it with the follow
        // id and syncs when logged in, and type 0 uses saveHistory.
        if (playerState.getHistoryType() == 1) {
            String engPath = item.getKey();
            playbackState.setEpisodeKey(engPath);
            saveHistoryItem(item, playerState.getDetailsItem(), null);
            titleFragment.updateNextPrevButtons();
        } else if (playerState.getHistoryType() == 2) {
            String engPath = item.getKey();
            playbackState.setEpisodeKey(engPath);
            saveHistoryItem(item, playerState.getDetailsItem(), playerState.getFollowId());
            if (UserSession.getInstance().isLoggedIn()) {
                UserSession.getInstance().syncHistory();
            }
        } else if (playerState.getHistoryType() == 0) {
            saveHistory();
        }
        titleFragment.updateNextPrevButtons();

        ((PPSVideoPlayerActivity) getActivity()).setBufferTvName(playerState.getVideoTitle());

        ((PPSVideoPlayerActivity) getActivity()).setBufferStateRes(R.string.ppsplayer_activity_buffer_state_string);
        ((PPSVideoPlayerActivity) getActivity()).setDownloadSpeed("");

        onLoadingStarted();

        // The counters and watchdog restart exactly as in onActivityCreated.
        playbackState.setPrepareTime(0);
        if (playerHandler != null) {
            playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED, 500);
            playerHandler.sendEmptyMessageDelayed(PLAYER_EVENT_MSG_MEDIA_PREPARED_STAT, 250000);
        }

        if (playerState.getListAdapter() != null) {
            playerState.getListAdapter().notifyDataSetChanged();
        }
        PpsLog.debug("PlayUrl", "\u6362\u96c6\u64ad\u653e");
        getVideoView().stopPlayback();
        // httpState goes back to -1 so the new item sends its own baseline request, and the BP
        // flag is cleared until that response arrives.
        httpState = -1;
        playbackState.setBpSource(false);
        if ((playerState.getPlayMode() != 201)
                && (playerState.getPlayMode() != 202)) {
            getVideoView().setPlayerType(PPSVideoView.PlayerType.SYSTEM);
        } else {
            getVideoView().setPlayerType(PPSVideoView.PlayerType.FFMPEG);
        }

        // The player type is chosen by the new mode before initPlayer, then the listeners are
        // attached again before StartPlayerTask starts.
        getVideoView().initPlayer();
        setupPlayerListeners();
        ((PPSVideoPlayerActivity) getActivity()).resetPlayerViews();
        startPlayerTask();
    }

    private HashMap<String, String> buildStatParams(int errorType) {
        String playInfo;
        if ((playerState.getPlayMode() != 201)
                && (playerState.getPlayMode() != 202)) {
            playInfo = "android";
        } else {
            playInfo = "pps";
        }

        // Timings are sent in seconds. The average seek buffer divides in double arithmetic, so
        // 3,000 ms over 2 seeks gives "1.5", and zero seeks produce a non-numeric text rather than
        // an exception.
        String segment_count = String.valueOf(playbackState.getPrepareTime() / 1000.0);
        String segment_time_amount = String.valueOf(playbackState.getWindowWaitTime() / 1000.0);
        String segment_count_cancled = String.valueOf(playbackState.getBufferCount());
        String segment_count_failed = String.valueOf(playbackState.getTotalBufferTime() / 1000.0);
        String segments_num = String.valueOf(playerState.getSeekCount());
        String segments_amount_time = String.valueOf(playbackState.getSeekBufferTime() / 1000.0
                / playerState.getSeekCount());

        String uid = null;

        if (UserSession.getInstance().isLoggedIn()) {
            uid = UserSession.getInstance().getUserId();
        }

        String playduration;
        // Play duration is the position minus the start position in seconds: start 60,000 and
        // position 90,000 give "30.0". A position before the start reports the position alone.
        if (playerState.getPlayPosition() >= playerState.getStartPosition()) {
            playduration = String.valueOf(playerState.getPlayPosition() / 1000.0
                    - playerState.getStartPosition() / 1000.0);
        } else {
            playduration = String.valueOf(playerState.getPlayPosition() / 1000.0);
        }

        HashMap<String, String> addParams;

        // Parameter sets differ by mode group: 105, 109 and 201; 106 and 107; and 113. Other modes
        // return null, so no start or stop statistic is sent.
        if ((playerState.getPlayMode() == 105)
                || (playerState.getPlayMode() == 109)
                || (playerState.getPlayMode() == 201)) {
            String o_vid = playerState.getCurrentVideo().isHttpSource() ? "3" : null;

            addParams = statsReporter.buildPlaybackParams(playerState.getSourceType(), playerState.getVideoTitle(), uid,
                    String.valueOf(errorType), null, String.valueOf(playerState.getTotalTime() / 1000.0),
                    playduration, segment_count, segment_time_amount, segment_count_cancled,
                    segment_count_failed, segments_num, segments_amount_time,
                    statsReporter.getIpProvince(), statsReporter.getIpCity(), statsReporter.getOperator(),
                    statsReporter.getNetType(), playInfo, stopReason, playduration,
                    playerState.getTvid(), playerState.getPlayType(), playerState.getPartType(),
                    playerState.getSubClassName(), playbackState.getFromPage(), null, null, null, null, null,
                    o_vid, null, playerState.getSessionId(), String.valueOf(playerState.getDefinition()),
                    String.valueOf(playbackState.getCdnAccelEnabled()), null, null, null, null, null, null);

        } else if ((playerState.getPlayMode() == 106)
                || (playerState.getPlayMode() == 107)) {
            String ppstvHost = PlayUrlHelper
                    .extractHost(playerState.getHttpUrl());

            String malv = DownloadUtils.parseMalv(playerState.getHttpUrl());

            String dramaid = playerState.getVideoId();

            if ((dramaid != null) && (!dramaid.equals("")))
            {
                // Keeps the text after the first '='; a value without '=' gets index 0 and stays
                // whole.
                dramaid = dramaid.substring(dramaid.indexOf("=") + 1);
            }

            String o_pid;
            // Histories other than types 1 and 2 send "0", or "13" for CDN type 1; types 1 and 2
            // send "1", or "14".
            if (playerState.getHistoryType() != 1 && playerState.getHistoryType() != 2) {
                o_pid = playbackState.getCdnSourceType() == 1 ? "13" : "0";
            } else {
                o_pid = playbackState.getCdnSourceType() == 1 ? "14" : "1";
            }

            String auth_result = null;
            String auth_retry_times = null;
            String auth_spent_time = null;
            String addr_result = null;
            String addr_retry_times = null;
            String addr_spent_time = null;

            EmsQiyiVideoInfo qiyiVideoInfo = playerState.getLocalVideo();

            if (qiyiVideoInfo != null)
            {
                auth_result = String.valueOf(qiyiVideoInfo.getAuthResult());
                auth_retry_times = String.valueOf(qiyiVideoInfo.getAuthRetryTimes());
                auth_spent_time = String.valueOf(qiyiVideoInfo.getAuthSpentTime());
                addr_result = String.valueOf(qiyiVideoInfo.getAddrResult());
                addr_retry_times = String.valueOf(qiyiVideoInfo.getAddrRetryTimes());
                addr_spent_time = String.valueOf(qiyiVideoInfo.getAddrSpentTime());
            }

            addParams = statsReporter.buildPlaybackParams(playerState.getSourceType(), playerState.getVideoTitle(), uid,
                    String.valueOf(errorType), null, String.valueOf(playerState.getTotalTime() / 1000.0),
                    playduration, segment_count, segment_time_amount, segment_count_cancled,
                    segment_count_failed, segments_num, segments_amount_time,
                    statsReporter.getIpProvince(), statsReporter.getIpCity(), statsReporter.getOperator(),
                    statsReporter.getNetType(), playInfo, stopReason, playduration,
                    malv, playerState.getPlayType(),
                    playerState.getPartType(), playerState.getSubClassName(), playbackState.getFromPage(),
                    playerState.getDetailsName(), dramaid, "3", ppstvHost, playbackState.getPlistVersion(), o_pid, null,
                    playerState.getSessionId(), String.valueOf(playerState.getDefinition()), null, auth_result,
                    auth_retry_times, auth_spent_time, addr_result, addr_retry_times,
                    addr_spent_time);

        } else if (playerState.getPlayMode() == 113) {
            String ppstvHost = PlayUrlHelper
                    .extractHost(playerState.getDirectPlayPath());
            String playdate = String.valueOf(new Date().getTime());

            addParams = statsReporter.buildPlaybackParams(null, playerState.getVideoTitle(), uid,
                    String.valueOf(errorType), null, String.valueOf(playerState.getTotalTime() / 1000.0),
                    playduration, segment_count, segment_time_amount, segment_count_cancled,
                    segment_count_failed, segments_num, segments_amount_time,
                    statsReporter.getIpProvince(), statsReporter.getIpCity(), statsReporter.getOperator(),
                    statsReporter.getNetType(), playInfo, stopReason, playduration,
                    null, playerState.getPlayType(), null, null, playbackState.getFromPage(), null,
                    null, null, ppstvHost, null, "2", playdate,
                    playerState.getSessionId(), String.valueOf(playerState.getDefinition()),
                    null, null, null, null, null, null, null);
        } else {
            addParams = null;
        }

        return addParams;
    }

    private HashMap<String, String> fetchStatMap(String httpstatus, String purl,
                                                 String dramaid, String errorcode, String stallcount, String timeoutcount,
                                                 String errortype, String nohostscount, String urlseqid) {
        HashMap<String, String> addParams = null;

        // BP playback parameters exist only for mode 106, so postStatAsync sends nothing in other
        // modes.
        if (playerState.getPlayMode() == 106) {
            addParams = statsReporter.buildBaselinePlayParams(httpstatus, purl, dramaid, errorcode,
                    stallcount, timeoutcount, errortype, nohostscount, urlseqid);
        }
        return addParams;
    }

    private void postStartStat(int respTime) {

        String addr = statsReporter.getPlayStartDeliverUrl();

        HashMap<String, String> addParams = buildStatParams(respTime);

        // The request runs on a new plain thread; nothing is sent when the address or the
        // parameters are null.
        if ((addr != null) && (addParams != null)) {
            Thread statThread = new Thread(new RequestTask(addr, addParams));
            statThread.start();
        }
    }

    private void postCloseStat(int errorType) {
        String addr = statsReporter.getPlayStopDeliverUrl();

        HashMap<String, String> addParams = buildStatParams(errorType);

        if ((addr != null) && (addParams != null)) {
            Thread statThread = new Thread(new RequestTask(addr, addParams));
            statThread.start();

        }
        // Each close also sends the local-play and FFMPEG statistics; both do nothing outside
        // their own modes.
        postLocalPlayError(errorType);

        postFfmpegStat();
    }

    private void postFfmpegStat() {
        if ((playerState.getPlayMode() == 201)
                || (playerState.getPlayMode() == 202)) {
            // The FFMPEG player fills the info object, and its values go to the player statistics
            // URL in modes 201 and 202.
            PPSFFmpegPostInfo ppsFFmpegPostInfo = new PPSFFmpegPostInfo();
            PPSFFmpegPlayer.pp_getpostinfo(ppsFFmpegPostInfo);
            String vid = PlayUrlHelper.extractVideoId(playerState.getTaskPath());
            String addr = statsReporter.getCPlayerUrl();
            HashMap<String, String> addParams = statsReporter.buildFfmpegStatParams(statsReporter.getPlatform(),
                            statsReporter.getAppVersion(), statsReporter.getDeviceId(),
                            statsReporter.getIpProvince(), statsReporter.getOperator(),
                            statsReporter.getIpCity(), statsReporter.getNetType(), playerState.getSourceType(), vid,
                            ppsFFmpegPostInfo.playtime, ppsFFmpegPostInfo.framerate,
                            ppsFFmpegPostInfo.bitrate, ppsFFmpegPostInfo.resolution,
                            ppsFFmpegPostInfo.videocodec, ppsFFmpegPostInfo.rframerate,
                            ppsFFmpegPostInfo.droprate, ppsFFmpegPostInfo.skipidct,
                            ppsFFmpegPostInfo.skiplf, ppsFFmpegPostInfo.skipframe);

            if ((addr != null) && (addParams != null)) {
                Thread statThread = new Thread(new RequestTask(addr, addParams));
                statThread.start();
            }
        }
    }

    private void postLocalPlayError(int errorCodeLoc) {
        if ((playerState.getPlayMode() == 103)
                || (playerState.getPlayMode() == 102)) {

            String playduration;
            if (playerState.getPlayPosition() >= playerState.getStartPosition()) {
                playduration = String.valueOf(playerState.getPlayPosition() / 1000.0
                        - playerState.getStartPosition() / 1000.0);
            } else {
                playduration = String.valueOf(playerState.getPlayPosition() / 1000.0);
            }

            String filenameLoc = "pfv.hp";

            // Mode 102 is tagged "pfv.bp" and mode 103 "pfv.hp".
            if (playerState.getPlayMode() == 102) {
                filenameLoc = "pfv.bp";
            }

            String playdateLoc = String.valueOf(new Date().getTime());
            PpsLog.verbose("localplaypost", "localplaypost---start");
            // Network type 1 reports at once, type 0 stores the row for uploadPendingStats, and
            // any other type drops it.
            if (1 == PPStvApp.getInstance().getNetworkType()) {
                PpsLog.verbose("localplaypost", "localplaypost---start--net exsit--");
                statsReporter.reportLocalPlay(String.valueOf(errorCodeLoc),
                        String.valueOf(playerState.getTotalTime() / 1000.0),
                        playduration,
                        playerState.getVideoTitle(), filenameLoc,
                        statsReporter.getIpProvince(), statsReporter.getIpCity(),
                        statsReporter.getOperator(), statsReporter.getNetType(),
                        playdateLoc, "android");
                PpsLog.verbose("localplaypost", "errortype-->" + errorCodeLoc
                        + ";duration-->" + playerState.getTotalTime() / 1000.0 + ";pt_new-->"
                        + playduration + ";filename-->" + playerState.getVideoTitle() + ";ext-->"
                        + filenameLoc + ";");
            } else {
                if (PPStvApp.getInstance().getNetworkType() == 0) {
                    PpsLog.verbose("localplaypost", "localplaypost---start--disonline--");
                    new UserDataDao().addLocalPlay(String.valueOf(errorCodeLoc),
                            String.valueOf(playerState.getTotalTime() / 1000.0),
                            playduration, playerState.getVideoTitle(), filenameLoc,
                            statsReporter.getIpProvince(), statsReporter.getIpCity(),
                            statsReporter.getOperator(), statsReporter.getNetType(), playdateLoc,
                            "android");
                    PpsLog.verbose("localplaypost", "errortype-->" + errorCodeLoc
                            + ";duration-->" + playerState.getTotalTime() / 1000.0
                            + ";pt_new-->" + playduration + ";filename-->"
                            + playerState.getVideoTitle() + ";ext-->" + filenameLoc + ";");
                }
            }
        }
    }

    public static void uploadPendingStats() {
        if (1 == PPStvApp.getInstance().getNetworkType()) {
            ArrayList<LocalPlayItem> data = new UserDataDao().getLocalPlays();
            PpsLog.verbose("localplaypost", "localplaypost---start--app post--");
            // Stored rows are sent only when the network type is 1. All rows are then cleared
            // after the loop, whatever each report returned.
            if (data != null && data.size() > 0) {
                for (LocalPlayItem item : data) {
                    PpsLog.verbose("localplaypost", "localplaypost---start--app post--loop");
                    if (item != null) {
                        StatReporter.getInstance().reportLocalPlay(
                                item.getErrorType(), item.getDuration(), item.getPlayTime(),
                                item.getFileName(), item.getExt(), item.getProvince(),
                                item.getCity(), item.getIsp(), item.getNetType(),
                                item.getPlayDate(), item.getPlatform());
                    }
                }
                cleanPendingStats();
            }
        }
    }

    /**
     * Clears the shared play state and this fragment's playback values; called once at start.
     */
    public static void resetPlayState() {
        PlayerState.getInstance().resetAll();
        PlaybackState.getInstance().resetStats();
    }

    public static void cleanPendingStats() {
        PpsLog.verbose("localplaypost", "localplaypost---start--app post--clean data");
        new UserDataDao().clearLocalPlays();
    }

    private void postStatAsync(String httpstatus, String purl,
                               String dramaid, String errorcode, String stallcount,
                               String timeoutcount, String errortype, String nohostscount,
                               String urlseqid) {
        String paramsAddr = statsReporter.getBaselineBuffPlayUrl();
        HashMap<String, String> addParams = fetchStatMap(httpstatus, purl, dramaid, errorcode,
                        stallcount, timeoutcount, errortype, nohostscount, urlseqid);

        if (paramsAddr != null && addParams != null) {
            Thread statThread = new Thread(new RequestTask(paramsAddr, addParams));
            statThread.start();

        }
    }

    private HashMap<String, String> buildStatMap(String event) {
        HashMap<String, String> addParams = statsReporter.buildTransParams(event);

        return addParams;
    }

    public void postEvent(String event) {
        String addr = statsReporter.getHpBpUrl();

        HashMap<String, String> addParams = buildStatMap(event);

        if ((addr != null) && (addParams != null)) {
            Thread statThread = new Thread(new RequestTask(addr, addParams));
            statThread.start();
        }
    }

    public void cancelPeriodicTask() {

        // Cancelling interrupts a running save; a null task is skipped.
        if (periodicSaveTask != null) {
            periodicSaveTask.cancel(true);
        }
    }

    private class PeriodicSaveTask extends AsyncTask<Void, Void, Void> {

        PPSVideoViewFragment fragment;

        protected Void runPeriodicWrite(Void... arg0) {

            // Saves history in modes 105, 106 and 107, and the local record for local tasks, each
            // only while the video is playing.
            if (((fragment.playerState.getPlayMode() == 105)
                    || (fragment.playerState.getPlayMode() == 107) || (fragment.playerState
                    .getPlayMode() == 106))
                    && (fragment.videoView.isPlaying())) {
                PpsLog.verbose("player", "\u5b9a\u65f6\u5199\u6570\u636e");
                fragment.saveHistory();
            }
            if (fragment.playerState.isLocalTask()) {
                if (fragment.videoView.isPlaying()) {
                    fragment.saveLocalPlayRecord();
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runPeriodicWrite(params);

        }

    }

    public void startPlayerTask() {
        showDownloadPrompt(false);

        startPlayerTask = new StartPlayerTask();
        // it waits for the ad task and the baseline, so it must not hold the serial executor
        // that execute() uses from Android 3.0 on (before, execute() ran tasks side by side)
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            startPlayerTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            startPlayerTask.execute();
        }
    }

    public void cancelPlayerTask() {
        if (startPlayerTask != null) {
            startPlayerTask.cancel(true);
        }
    }

    public void startStopEmsTask() {
        // Listeners are unbound before stopping, so no EMS callbacks reach the fragment while the
        // task stops. This task uses execute(), unlike StartPlayerTask.
        unbindEmsListeners();
        stopEmsTask = new StopEmsTask();
        stopEmsTask.execute();

    }

    public void startBipTask() {
        // An empty or missing bip request starts nothing; the cancel flag is reset so a new
        // download is not stopped by an earlier cancel.
        if (playerState.getBipRequest() == null
                || playerState.getBipRequest().equals("")) {
            return;
        }
        bipCancelled = false;
        bipTask = new BipDownloadTask();
        bipTask.execute();
    }

    public void cancelBipTask() {
        if (bipTask != null) {
            // The flag is set before cancel(true), so the download loop sees it between hosts and
            // rounds.
            bipCancelled = true;
            bipTask.cancel(true);
        }
    }

    private void releaseStatsAndTimer() {
        if (baselineHandler != null) {
            baselineHandler.removeMessages(0);
        }

        if (statTimer != null) {
            // Cancels a baseline request in flight, so no late response changes state after a
            // close.
            statTimer.cancelNetworkTask();
        }

    }

    @Override
    public void OnEmsError(EmsServer server, int errid, int errcode) {

        // Errors are ignored without a server or after close. Each id maps to a message, and
        // unknown ids format the id into a default message.
        if (emsServer != null) {
            if (!playerState.isClosed()) {
                String errString;
                switch (errid) {
                    case 0:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:server connect time out....");
                        errString = getString(R.string.EMSERR_ETVOD_SERVER_TIMEOUT);
                        break;

                    case 1:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:can not find server.");
                        errString = getString(R.string.EMSERR_ETVOD_NO_SERVER);
                        break;

                    case 2:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:no response from server.");
                        errString = getString(R.string.EMSERR_ETVOD_SERVER_NO_RESPONSE);
                        break;

                    case 3:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]: server invalid. ");
                        errString = getString(R.string.EMSERR_ETVOD_SERVER_INVALID);
                        break;

                    case 4:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:client version too low. ");
                        errString = getString(R.string.EMSERR_ETVOD_VERSION_LOW);
                        break;

                    case 5:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:client name error.");
                        errString = getString(R.string.EMSERR_ETVOD_CLIENT_NAME);
                        break;

                    case 6:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:url not found.");
                        errString = getString(R.string.EMSERR_ETVOD_URL_INVALID);
                        break;

                    case 7:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:service does not exist.");
                        errString = getString(R.string.EMSERR_ETVOD_NO_SERVICE);
                        break;

                    case 8:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:out of service area.");
                        errString = getString(R.string.EMSERR_ETVOD_OUT_OF_SERVICE);
                        break;

                    case 9:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:loading media item error.");
                        errString = getString(R.string.EMSERR_ETVOD_MEDIA_INFO_ERROR);
                        break;

                    case 10:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]: index item error.");
                        errString = getString(R.string.EMSERR_ETVOD_INDEX_INFO_ERROR);
                        break;

                    case 11:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]: no index.");
                        errString = getString(R.string.EMSERR_ETVOD_NO_INDEX);
                        break;

                    case 12:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:no media found.");
                        errString = getString(R.string.EMSERR_ETVOD_NO_MEIDIA);
                        break;

                    case 13:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:multi instance running.");
                        errString = getString(R.string.EMSERR_ETVOD_MULTI_INSTANCE);
                        break;

                    case 25:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:access storage failed.\n");
                        errString = getString(R.string.EMSERR_ETVOD_STORAGE_ERROR);
                        break;
                    case 27:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:Wait data timeout!\n");
                        errString = getString(R.string.EMSERR_ETVOD_DATA_TIMEOUT);
                        break;
                    case 31:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:Auth Unpassed!\n");
                        errString = getString(R.string.EMSERR_ETVOD_AUTH_UNPASSED);
                        break;
                    case 33:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]: Auth invalid!\n");
                        errString = getString(R.string.EMSERR_ETVOD_AUTH_INVALID);
                        break;
                    case 37:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:MP4 Header parse failed.\n");
                        errString = getString(R.string.EMSERR_EPPS_MP4HEADER_PARSED_FAILD);
                        break;
                    default:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:unknown Error id=" + errid);
                        errString = String.format(getString(R.string.EMSERR_ETVOD_DEAFAULT), Integer.valueOf(errid));
                        break;
                }

                // Every EMS error goes through the one case showEmsError handles, so at most one
                // dialog appears per errorShown flag.
                showEmsError(PLAYER_EVENT_MSG_WAIT_FOR_PREPARED, errString, errid);
            }
        }
    }

    @Override
    public void OnEmsEventNotify(EmsServer server, int eventid, int param) {

        // Events are ignored without a server or after close; only buffering, requesting,
        // connecting and download speed update the UI here.
        if (emsServer != null) {
            if (!playerState.isClosed()) {
                switch (eventid) {
                    case 18:
                        PpsLog.debug("EmsEvent", "****[EmsEvent] Buffering:%" + param);
                        updateBuffering(param);
                        break;

                    case 14:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:preparing media item %" + param);
                        break;

                    case 15:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:requesting media item:%" + param);
                        showRequestingMedia(server, param);
                        break;

                    case 16:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:requesting index item %" + param);
                        break;

                    case 17:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:playing.");
                        break;

                    case 24:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]: prepare media.");
                        break;

                    case 22:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:get media item successfully.");
                        onMediaReady();
                        break;

                    case 23:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:buffing done.");
                        logBufferDone();
                        break;

                    case 19:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:connecting to server...\n");
                        showConnecting();
                        break;

                    case 20:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:media is ready.\n");
                        break;

                    case 21:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:parsing server item.\n");
                        break;

                    case 40:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:Download speed:" + param + "B/s");
                        updateDownloadSpeed(param);
                        break;

                    case 38:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:Bip file Parsed OK ..!");
                        break;

                    case 26:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:Quit progress!");
                        break;
                    case 32:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:Auth passed!");
                        break;
                    default:
                        PpsLog.debug("EmsEvent", "****[EmsEvent]:unkown event:" + eventid);
                        break;
                }
            }
        }

    }

    private void updateDownloadSpeed(int speed) {
        playerActivity = (PPSVideoPlayerActivity) getActivity();

        // Shown only in modes 105 and 201. Speeds of 1 to 1024 B/s show "1KB/s" and faster ones
        // are shifted down by 10 bits, so 5000 shows "4KB/s"; zero or less shows "0KB/s".
        if ((playerState.getPlayMode() == 105)
                || (playerState.getPlayMode() == 201)) {
            if (speed > 0) {
                if (speed <= 1024) {
                    if (playerActivity != null) {
                        playerActivity.setDownloadSpeed("1KB/s");
                    }
                } else {
                    if (playerActivity != null) {
                        playerActivity.setDownloadSpeed(String.format("%dKB/s",
                                        Integer.valueOf(speed >> 10)));
                    }
                }
            } else {
                if (playerActivity != null) {
                    playerActivity.setDownloadSpeed("0KB/s");
                }
            }
        }

    }

    private void showEmsError(int errid, String msg, int errcode) {

        switch (errid) {
            case PLAYER_EVENT_MSG_WAIT_FOR_PREPARED:
                if (!playbackState.isErrorShown()) {
                    playbackState.setErrorShown(true);

                    boolean wasClosed = playerState.isClosed();
                    if ((playerState.getPlayMode() != 106)
                            && (playerState.getPlayMode() != 107)) {
                        // The close code sets the top bit on the EMS code; modes 106 and 107 also
                        // set 0x10, so error 6 becomes 0x80000006 or 0x80000016.
                        closePlayer(0x80000000 | errcode);
                    } else {
                        closePlayer(0x80000010 | errcode);
                    }
                    final String errString = msg;

                    // closePlayer has just closed the session, so the dialog is skipped only when
                    // the activity has no window.
                    if (playerState.isClosed() && getActivity().getWindow() == null) {
                        break;
                    }
                    errorDialog = DialogHelper.createOneButtonTextDialog(getActivity(),
                            R.string.videoview_error_title, errString,
                            R.string.videoview_error_button, new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    if (errorDialog != null && errorDialog.isShowing()) {
                                        errorDialog.dismiss();
                                    }

                                    playerState.setClosed(true);

                                    getActivity().finish();
                                }

                            });

                    errorDialog.setCancelable(false);

                    if ((errorDialog != null) && !wasClosed && !getActivity().isFinishing()
                            && getActivity().getWindow() != null) {
                        errorDialog.show();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void showConnecting() {
        playerActivity = (PPSVideoPlayerActivity) getActivity();

        // The connecting and requesting texts appear only in modes 105 and 201.
        if (((playerState.getPlayMode() == 105)
                || (playerState.getPlayMode() == 201)) && playerActivity != null) {
            playerActivity.setBufferState("\u6b63\u5728\u8fde\u63a5\u670d\u52a1\u5668...");
        }

    }

    private void showRequestingMedia(EmsServer server, int progress) {
        playerActivity = (PPSVideoPlayerActivity) getActivity();

        if (((playerState.getPlayMode() == 105)
                || (playerState.getPlayMode() == 201)) && playerActivity != null) {
            playerActivity.setBufferState("\u6b63\u5728\u83b7\u53d6\u5a92\u4f53\u4fe1\u606f..."
                    + progress + "%");
        }

    }

    private void onMediaReady() {

    }

    private void updateBuffering(int progress) {
        playerActivity = (PPSVideoPlayerActivity) getActivity();

        if ((playerState.getPlayMode() == 105)
                || (playerState.getPlayMode() == 201)) {

            // Progress 0 shows the start text. While the tick marks buffering visible, the percent
            // only rises, so after 40 a 35 is ignored and a 60 is shown. Otherwise the percent
            // resets and the overlay hides.
            if (progress == 0) {
                if (playerActivity != null) {
                    playerActivity.setBufferStateRes(R.string.videoview_bufferstart);
                }
            } else {
                if (playerActivity != null) {
                    playerActivity.setBufferState(getString(R.string.videoview_buffering)
                            + progress + "%");
                    PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d..." + progress
                            + "%");
                }
            }

            if ((playbackState.isBufferingVisible())) {
                showBuffering();
                PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d++++OnEmsBufferingProgress+++show+++"
                        + progress + "%");
                if (playbackState.getBufferPercent() == 0) {
                    if (playerActivity != null) {
                        playerActivity.setBufferPercentRes(R.string.videoview_bufferstart);
                        PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d++++OnEmsBufferingProgress+++start++"
                                + progress + "%");
                    }
                }
                if (progress > playbackState.getBufferPercent() && progress <= 100) {
                    if (playerActivity != null) {
                        playerActivity.setBufferPercent(getString(R.string.videoview_buffering)
                                + progress + "%");
                        playbackState.setBufferPercent(progress);
                        PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d++++OnEmsBufferingProgress+++mid1+++"
                                + progress + "%");
                    }
                } else {
                    PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d++++OnEmsBufferingProgress++mid2+++"
                            + progress + "%");
                }
            } else {
                PpsLog.verbose("buffer", "\u7f13\u51b2\u4e2d+++OnEmsBufferingProgress+++hide++"
                        + progress + "%");
                playbackState.setBufferPercent(0);
                hideBuffering();
            }
        }

    }

    private void logBufferDone() {
        PpsLog.verbose("player", "bufferdown");
    }

    @Override
    public void OnLocalSvEventNotify(EmsServer server, int eventid, int param) {
        // Unlike the other EMS callbacks, this one does not check the closed flag, so the counters
        // keep changing after a close.
        switch (eventid) {
            case 1000:
                playerActivity = (PPSVideoPlayerActivity) getActivity();
                if (playerState.getPlayMode() == 106) {
                    // BP buffering in mode 106 shows only rising percentages up to 100, tracked
                    // apart from the EMS buffer percent.
                    if (param > playbackState.getBpBufferPercent() && param <= 100) {
                        if (playerActivity != null) {
                            playerActivity.setBufferState(getString(R.string.videoview_buffering) + param + "%");
                            PpsLog.verbose("buffer", "bp\u7f13\u51b2\u4e2d..." + param + "%");
                            playbackState.setBpBufferPercent(param);
                        }
                        break;
                    }
                    PpsLog.verbose("buffer", "bp\u7f13\u51b2\u4e2d..." + param + "%");
                }
                break;
            case 1001:
                errorCode = 1001;
                break;
            case 1002:
                errorCode = 1002;
                break;
            case 1003:
                errorCode = 1003;
                break;
            case 1004:
                stallCount++;
                break;
            case 1005:
                timeoutCount++;
                break;
            case 1006:
                // Event 1006 names the failed domain by index. With three domains, param 1 records
                // the second as failed and switches to the third; param 2 records the third and
                // does not switch. The counters are then reported and zeroed.
                if (param >= 0 && param <= playerState.getBpDomains().size() - 1)
                {
                    failedDomain = playerState.getBpDomains().get(param);
                    PpsLog.verbose("bp_domain", "fail_domain--->" + failedDomain);
                }

                if (param >= 0 && param < playerState.getBpDomains().size() - 1)
                {
                    playerState.setCurrentDomain(playerState.getBpDomains().get(param + 1));
                    PpsLog.verbose("bp_domain", "current_domain--->"
                            + playerState.getBpDomains().get(param + 1));
                }

                PpsLog.verbose("bp_domain", "param--->" + param);
                PpsLog.verbose("bp_domain", "timeout_times--->" + timeoutCount);

                postStatAsync("2", failedDomain, playbackState.getBpTaskUrl(), "" + errorCode, ""
                        + stallCount, "" + timeoutCount, "", "" + noHostCount, "");

                noHostCount = 0;
                timeoutCount = 0;
                stallCount = 0;
                errorCode = 0;
                failedDomain = null;
                break;
            case 1007:
                errorCode = 1007;
                PpsLog.verbose("bp_domain", "BPLS_NO_HOSTS--->");
                break;
            case 1008:
                noHostCount++;
                break;
            default:
                break;
        }

    }

    /**
     * Sets connect request 1, then stops by task index in modes 105 and 114, by BP task URL in
     * mode 106, and stops nothing in other modes; while a server exists the task index is reset to
     * -1 unless a newer task has set it since this stop was created.
     */
    private class StopEmsTask extends AsyncTask<Void, Void, Void> {
        private final int stopIndex = taskIndex;

        protected Void runStopEms(Void... arg0) {
            if (emsServer != null) {
                emsServer.setEmsConnectReq(1);
                if ((playerState.getPlayMode() != 105)
                        && (playerState.getPlayMode() != 114)) {
                    if (playerState.getPlayMode() == 106) {
                        PpsLog.verbose("player", ">>>>to call stopEmsTask");
                        PpsLog.debug("ems_called", "to call stopEmsTask");
                        String url = playbackState.getBpTaskUrl();
                        PpsLog.verbose("ems_called", "<<<<to stop BP task:" + url);
                        emsServer.stopBPTask(playbackState.getCdnSourceType(), url);
                        PpsLog.verbose("player", "<<<<call stopEmsTask down");
                    }
                } else {
                    PpsLog.verbose("player", ">>>>to call stopEmsTask");
                    PpsLog.debug("ems_called", "to call stopEmsTask");
                    emsServer.stopEmsTask(stopIndex);
                    PpsLog.verbose("player", "<<<<call stopEmsTask down");
                }

                if (taskIndex == stopIndex) {
                    taskIndex = -1;
                    playerState.setTaskIndex(taskIndex);
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runStopEms(params);

        }

    }

    private class BipDownloadTask extends AsyncTask<Void, Void, Void> {

        protected Void runBipDownload(Void... arg0) {

            int result = -1;
            // The file goes to a "ppscache/Bip" folder beside the app files directory, named after
            // the text following the last '/' of the request: "/x/y.bip" gives "y.bip".
            File bipDir = new File(getActivity().getFilesDir().getParent()
                    + "/ppscache/Bip");
            PpsLog.verbose("bip", "bipDir--->" + bipDir.getPath());
            String bipRequest = playerState.getBipRequest();
            String bipfilename = bipRequest
                    .substring(bipRequest.lastIndexOf("/") + 1);

            PpsLog.verbose("bip", "bipfilename--->" + bipfilename);
            PpsLog.verbose("bip", "bipRequest--->" + bipRequest);
            // Up to three rounds over all hosts with 100 ms between rounds; result 0 or 1, or a
            // cancel, ends both loops and clears the task field.
            for (int t = 0; t < 3; t++) {
                if (bipCancelled) {
                    break;
                }
                result = -1;
                for (int i = 0; i < bipHosts.length; ++i) {
                    if (!bipCancelled) {
                        String bipNewurl = "http://" + bipHosts[i] + bipRequest;

                        result = FileUtils.extractAsset(bipNewurl, bipDir.getPath() + File.separator, bipfilename);
                        PpsLog.verbose("bip", "bipurl===>" + bipHosts[i] + bipRequest);
                        PpsLog.verbose("bip", "i===>" + i);
                        PpsLog.verbose("bip", "bipdownload_result===>" + result);

                        if ((result == 0) || (1 == result) || bipCancelled) {
                            bipTask = null;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if ((result == 0) || (1 == result) || bipCancelled) {
                    bipTask = null;
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runBipDownload(params);

        }

    }

    private void showDownloadPrompt(boolean isDownload) {
        // The tracked name is the first non-empty of display name, video id, key and tvid; a null
        // current video tracks no name.
        Episode ultimateOne = playerState.getCurrentVideo();
        String name = null;
        if (ultimateOne != null) {
            if (!TextUtils.isEmpty(ultimateOne.getDisplayName())) {
                name = ultimateOne.getDisplayName();
            } else if (!TextUtils.isEmpty(playerState.getVideoId())) {
                name = playerState.getVideoId();
            } else if (!TextUtils.isEmpty(ultimateOne.getKey())) {
                name = ultimateOne.getKey();
            } else if (!TextUtils.isEmpty(playerState.getTvid())) {
                name = playerState.getTvid();
            }
        }

        // Duration is sent only for downloads; startPlayerTask passes false, so it is 0 there.
        int duration = isDownload ? playerState.getTotalTime() : 0;

        IResearchTracker.trackVideoPlay(getActivity(), name, duration, isDownload);

    }

    private class StartPlayerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PpsLog.verbose("httpplay", "StartPlayerByPlayMode----++-onPreExecute-->" + playerState.getPlayMode());
            // Runs on the thread that called execute, before the background step. Each of the
            // three steps re-reads the mode from playerState, so they follow whatever mode the
            // session has when the task starts.
            startByPlayMode(playerState.getPlayMode());
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            PpsLog.verbose("httpplay", "StartPlayerByPlayMode----++-onPostExecute-->" + playerState.getPlayMode());
            // The started flag is set only after the URI step has run.
            finishPlayMode(playerState.getPlayMode());
            playerState.setStarted(true);
        }

        protected Void runStartPlayer(Void... arg0) {
            PpsLog.verbose("httpplay", "StartPlayerByPlayMode----++-doInBackground-->" + playerState.getPlayMode());
            runPlayModeTask(playerState.getPlayMode());

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runStartPlayer(params);

        }
    }
}
