/*
 * Runs the player's overlay controls: the title bar with name, clock and battery, and the control
 * bar with play/pause, previous/next, seek, volume, brightness, fullscreen, favourite, follow,
 * DLNA and source-switch buttons. Its handlers read and write the shared PlayerState singleton and
 * drive playback through the PPSVideoViewFragment, which onActivityCreated looks up by tag after
 * onCreateView has bound the views. The video fragment feeds title, progress and duration back
 * through listeners set here. Volume and brightness changes flow through their seek bars into
 * AudioManager and BrightnessHelper. Follow status, follow changes and the DLNA renderer search
 * run as AsyncTasks whose results update buttons on the UI thread. Source switching builds a list
 * from the HTTP play-URL map and stores a play-mode code, and switchSource then restarts playback
 * along the route that code selects.
 */
package tv.pps.tpad.player;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragmentForPlayer;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.localserver.EmsServerUtils;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.player.dlna.DlnaDMRListDialogFragment;
import tv.pps.tpad.player.dlna.DlnaManager;
import tv.pps.tpad.player.dlna.DmrList;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.vip.UserSession;

/**
 * Most handlers call videoFragment.cancelAutoHide() first and scheduleAutoHide() last, so the bars
 * stay up while the user acts and start hiding again afterwards. The fragment implements
 * OnTouchListener so that onTouch receives the root view's touches.
 */
public class PPSPlayerTitleControlerFragment extends BaseFragmentForPlayer implements View.OnTouchListener {
    /**
     * Volume is kept at ten times the music stream's step count, so the volume bar moves in
     * tenths. For a stream maximum of 15 the bar runs 0 to 150, and applyVolume divides by 10 to
     * get a stream index back.
     */
    private int maxVolume = 0;
    private int currentVolume = 0;
    /**
     * Set whenever the volume bar reaches 0. While it is set, applyVolume writes 0 to the stream
     * and shows the mute icon, whatever index it was given.
     */
    private boolean muted = false;
    /**
     * Last brightness written through the brightness bar, kept between minBrightness and
     * maxBrightness. adjustBrightness adds gesture steps to this value instead of reading the
     * system setting.
     */
    private int currentBrightness = 0;
    private int maxBrightness = 255;
    private int minBrightness = 5;
    /**
     * Whether automatic brightness was on when the player opened; onDestroy turns it back on if
     * so.
     */
    private boolean autoBrightness = false;
    /**
     * True while code itself moves the volume or brightness bar, so their listeners skip applying
     * the value. It starts true, so nothing is applied before onActivityCreated has loaded the
     * initial levels.
     */
    private boolean updatingSeek = true;
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    private int seekMax = 100;
    /**
     * This and the other drag and margin values start in dp and are turned into pixels once by
     * loadBitmapSizes. They place the popup that shows the time over the seek thumb.
     */
    private int dragMargin = 12;
    /**
     * Recomputed on every user move of the progress bar: the popup's left and bottom offsets, the
     * thumb's travel width, and the popup's x for the current progress.
     */
    private int dragX, dragY, dragWith, dragPosX, dragOffset = 0;
    private int dragPadding = 4;
    private PopupWindow dragPopup, httpSwitchPopup;
    private int dragBottomMargin = 10;
    private double dragScale = 1.3;
    /**
     * Drag popup size, set in onActivityCreated from the info bitmap. update() receives
     * popupHeight (the bitmap width) as its width and popupWith (the bitmap height) as its height,
     * so the popup matches the bitmap.
     */
    private int popupWith = 0;
    private int popupHeight = 0;
    /**
     * Replaced, together with a new popup, each time showHttpSwitchList runs.
     */
    private SourceListAdapter httpSwitchAdapter;

    private View rootView, controlerView, titleBar, volumeView, brightnessView, dragPosView;
    private TextView currentTimeView,movieNameView, tvTipTextView, durationText, hasPlayedText, dragPosText;
    private ImageView batteryImage,httpSwitchImg;
    private ProgressBar chargeProgress;
    private Button httpSwitchBtn;
    private SeekBar volumeSeekBar, brightnessSeekBar, progressSeekBar;
    private ImageButton preBtn, nextBtn, rssBtn,favBtn, dlnaBtn, soundBtn, brightnessBtn, fullscreenBtn, playPauseBtn;
    private PPSVideoViewFragment videoFragment;
    private AudioManager audioManager;
    private RelativeLayout httpSwitchLayout;
    /**
     * The three follow tasks are kept so onDestroyView can cancel them before their results reach
     * released views.
     */
    private FollowStatusTask rssTask;
    private FollowTask followTask;
    private CancelFollowTask cancelFollowTask;
    /**
     * Mirrors whether the favourite store holds favouriteId(). refreshFavState sets it from the
     * store, and each favourite tap flips it after writing.
     */
    private boolean favorited = false;
    /**
     * Shared singleton that carries play mode, episode index, URLs and flags between this
     * fragment, the video fragment and the activity.
     */
    private PlayerState playerData = PlayerState.getInstance();
    /**
     * May be null; the DLNA button then shows a toast instead of searching.
     */
    private DlnaManager dlnaManager = PPStvApp.getInstance().getDlnaManager();
    /**
     * Set by DlnaSearchTask.onPreExecute and cleared by dismissLoading. onPause and onDestroyView
     * dismiss it inside try blocks, so a dialog that is null or already gone does not throw out of
     * the lifecycle call.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Last started renderer search. It is cancelled on pause, when the view is destroyed, and when
     * the loading dialog is cancelled.
     */
    private DlnaSearchTask dlnaSearchTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the overlay, binds every view, and attaches the click, seek and touch listeners.
     * The listeners call videoFragment, which is only found in onActivityCreated, so they rely on
     * that having run before the user can act.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ppsplayer_title_controler_fragment, container, false);
        titleBar = rootView.findViewById(R.id.ppsplayer_title);
        volumeView = rootView.findViewById(R.id.ppsplayer_title_below_view_volume);
        brightnessView = rootView.findViewById(R.id.ppsplayer_title_below_view_brightness);
        controlerView = rootView.findViewById(R.id.ppsplayer_controler);
        movieNameView = (TextView)rootView.findViewById(R.id.ppsplayer_title_movie_name);
        currentTimeView = (TextView)rootView.findViewById(R.id.ppsplayer_title_current_time);
        batteryImage = (ImageView)rootView.findViewById(R.id.ppsplayer_title_battery_state_img);
        chargeProgress = (ProgressBar)rootView.findViewById(R.id.ppsplayer_title_charge_progress);
        volumeSeekBar = (SeekBar)rootView.findViewById(R.id.ppsplayer_title_volume_seekbar);
        brightnessSeekBar = (SeekBar)rootView.findViewById(R.id.ppsplayer_title_brightness_seekbar);
        tvTipTextView = (TextView)rootView.findViewById(R.id.ppsplayer_controler_tvtip_textview);
        httpSwitchBtn = (Button) rootView.findViewById(R.id.ppsplayer_controler_tv_http_switch);
        httpSwitchImg = (ImageView)rootView.findViewById(R.id.ppsplayer_controler_btn_http_switch);
        favBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_fav);
        rssBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_rss);
        dlnaBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_dlna);
        playPauseBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_play_pause);
        preBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_pre);
        nextBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_next);
        soundBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_sound);
        brightnessBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_brightness);
        progressSeekBar = (SeekBar)rootView.findViewById(R.id.ppsplayer_controler_seekbar);
        durationText = (TextView)rootView.findViewById(R.id.ppsplayer_controler_duration);
        hasPlayedText = (TextView)rootView.findViewById(R.id.ppsplayer_controler_has_played);
        fullscreenBtn = (ImageButton)rootView.findViewById(R.id.ppsplayer_controler_btn_fullscreen);
        httpSwitchLayout = (RelativeLayout)rootView.findViewById(R.id.ppsplayer_controler_relativelayout_http_switch);
        // Must run before any drag-popup math, and only once, because it converts the dp fields to
        // pixels in place; a second call would scale them again.
        loadBitmapSizes();
        // Tapping the title closes the player through the activity's back path.
        movieNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((PPSVideoPlayerActivity)getActivity()).closeWithBack();
            }
        });
        httpSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                videoFragment.cancelAutoHide();
                // The button's left edge inside its parent is used as the x offset from the video
                // view's left edge.
                int pos_x = httpSwitchBtn.getLeft();
                // The popup sits above the button. The y offset grows by 22 px per unit of
                // density.
                int pos_y = httpSwitchBtn.getHeight() + (int)(playerData.getDensity()*22);

                // The popup exists only after refreshHttpSwitch has found a task path and built
                // it; before that, the tap only changes the icon. Auto-hide is not rescheduled
                // here but in the popup's dismiss listener.
                if(httpSwitchPopup != null){
                    httpSwitchPopup.showAtLocation(videoFragment.getVideoView(), Gravity.BOTTOM|Gravity.LEFT,
                            pos_x,pos_y);
                }
                httpSwitchImg.setImageResource(R.drawable.ic_hpbp_pressed);
            }
        });
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                videoFragment.cancelAutoHide();
                // A new store object is created for each tap, and the favourite is added or
                // removed under the keys shown below.
                DataStore favoriteStore = new UserDataDao();
                if (favorited) {
                    // 取消收藏
                    PpsLog.debug("ppsinfo", "播放页面，取消收藏数据");
                    // Deletes under favouriteId(), the same id that refreshFavState looks up.
                    favoriteStore.deleteCollect(favouriteId());
                    AppHelper.showCenteredToast(R.string.details_repeat_collect);
                    favBtn.setImageResource(R.drawable.ic_play_collect);
                } else {
                    PpsLog.debug("ppsinfo", "播放页面，添加收藏数据");
                    // 收藏
                    if(playerData.getHistoryType() == 1) {
                        // the title's id and name, as the details page keeps its favourite; a clip has only its own
                        DetailsItem title = playerData.getDetailsItem();
                        favoriteStore.addCollect(
                                title.getTvid() != null ? title.getTvid() : playerData.getCurrentVideo().getTvid(),
                                title.getTvid() != null ? title.getName() : playerData.getCurrentVideo().getName(),
                                playerData.getCurrentVideo().getImageUrl(),
                                playerData.getDetailsType(), playerData.getVote(),
                                playerData.getClassId(), playerData.getClassName(),
                                playerData.getSubClassId(), playerData.getSubClassName(),
                                playerData.getCurrentVideo().getEpisodeNumber(),
                                playerData.getCurrentVideo().getEpisodeTitle(), playerData
                                        .getCurrentVideo().getEpisodeInfo(),
                                playerData.getDetailsItem().getType(), playerData.getFollowId());
                    }else{
                        // Other history types store the player's own tvid, name and image, with
                        // episode number 0 and no episode title or info.
                        favoriteStore.addCollect(playerData.getTvid(), playerData.getDetailsName(), playerData.getImg(), playerData.getDetailsType(),
                                playerData.getVote(), playerData.getClassId(),
                                playerData.getClassName(), playerData.getSubClassId(),
                                playerData.getSubClassName(), 0, null, null,
                                playerData.getDetailsItem().getType(),playerData.getFollowId());
                    }
                    AppHelper.showCenteredToast(R.string.details_collect);
                    favBtn.setImageResource(R.drawable.ic_play_collect_cancel);
                }
                // Flipped only after the store call, so the flag and the icon follow the write
                // just made.
                favorited = !favorited;
                videoFragment.scheduleAutoHide();
            }
        });
        //rssBtn
        rssBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String epi_ip = playerData.getFollowId();
                PpsLog.debug("ppsinfo", "订阅id----->" + epi_ip);
                UserSession session = UserSession.getInstance();
                // isFollowed marks the album as followed, so a tap cancels the follow; otherwise it
                // follows. The button is disabled until refreshRssButton re-enables it on a
                // successful result. Nothing happens without a login, a token and a follow id.
                if(playerData.isFollowed()){
                    if (session != null && session.isLoggedIn() && epi_ip != null && !epi_ip.equals("")) {
                        String st = session.getToken();
                        if(st!=null && !st.equals("")) {
                            rssBtn.setClickable(false);
                            rssBtn.setEnabled(false);
                            // The toast confirms the request was sent, not that it succeeded. The
                            // result arrives later in onCancelFollowResult, and the task is stored
                            // so onDestroyView can cancel it.
                            cancelFollowTask = (CancelFollowTask) new CancelFollowTask(st, epi_ip).execute();
                            AppHelper.showCenteredToast(R.string.ppsplayer_cancel_follow);
                        }
                    }

                }else{
                    if (session != null && session.isLoggedIn() && epi_ip != null && !epi_ip.equals("")) {
                        String st = session.getToken();
                        if(st!=null && !st.equals("")) {
                            rssBtn.setClickable(false);
                            rssBtn.setEnabled(false);
                            // The result arrives in onFollowResult, which marks the album as
                            // followed only on success.
                            followTask = (FollowTask) new FollowTask(st, epi_ip).execute();
                            AppHelper.showCenteredToast(R.string.ppsplayer_follow);
                        }
                    }
                }
            }
        });
        dlnaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Renderer state from an earlier search is reset before a new search starts.
                playerData.resetDmrState();
                // The search shows a loading dialog and polls for renderers in the background;
                // without a manager, only a toast appears.
                if(dlnaManager!=null)
                    dlnaSearchTask = (DlnaSearchTask)new DlnaSearchTask().execute();
                else
                    AppHelper.showCenteredToast(R.string.dlna_manager_not_open_server);


            }
        });
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                togglePlayPause();
            }
        });
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                videoFragment.cancelAutoHide();

                // Example: with 5 episodes, index 3 plays episode 2 and index 0 does nothing. With
                // fewer than 2 episodes, no move happens.
                int currentposition = playerData.getCurrentIndex();

                // Prev needs index 1..count-1; updateNextPrevButtons applies the same bounds.
                int total_url_list_size = playerData.getEpisodeCount();

                if (total_url_list_size >= 2) {
                    if (currentposition > 0 && currentposition <= (total_url_list_size - 1)) {
                        currentposition -= 1;
                        // The stored download position is zeroed before playEpisode starts the new
                        // index.
                        playerData.setDownloadPos(0);
                        videoFragment.playEpisode(currentposition);
                    }
                }
                videoFragment.scheduleAutoHide();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                videoFragment.cancelAutoHide();

                // Example: with 5 episodes, index 3 plays episode 4, and index 4, the last, does
                // nothing.
                int currentposition = playerData.getCurrentIndex();

                int total_url_list_size = playerData.getEpisodeCount();

                if (total_url_list_size >= 2) {
                    if (currentposition >= 0
                            && currentposition < (total_url_list_size - 1)) {
                        currentposition += 1;
                        playerData.setDownloadPos(0);
                        videoFragment.playEpisode(currentposition);
                    }
                }
                videoFragment.scheduleAutoHide();
            }
        });
        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFragment.cancelAutoHide();
                // Toggles the volume panel. Opening it shows the title bar and hides the
                // brightness panel, so the two panels do not show together.
                if (volumeView != null && volumeView.isShown()) {
                    volumeView.setVisibility(View.GONE);
                } else {
                   videoFragment.showTitle();
                    brightnessView.setVisibility(View.GONE);
                    volumeView.setVisibility(View.VISIBLE);
                    volumeSeekBar.requestFocus();
                }
                videoFragment.scheduleAutoHide();
            }
        });
        brightnessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFragment.cancelAutoHide();
                // Mirrors the volume toggle, with the two panels swapped.
                if (brightnessView != null && brightnessView.isShown()) {
                    brightnessView.setVisibility(View.GONE);
                } else {
                    videoFragment.showTitle();
                    volumeView.setVisibility(View.GONE);
                    brightnessView.setVisibility(View.VISIBLE);
                    brightnessSeekBar.requestFocus();
                }
                videoFragment.scheduleAutoHide();
            }
        });
        fullscreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFragment.cancelAutoHide();
                // The videoFullScreen flag tracks the display mode here. When it is set, a tap applies
                // mode 1 with the full icon; otherwise it applies mode 0 with the window icon. The
                // flag is then flipped for the next tap.
                if (playerData.isVideoFullScreen()) {
                    PlayUrlHelper.setVideoDisplayMode(getActivity(),
                            videoFragment.getVideoView(),
                            1);
                    PpsLog.verbose("player", "SCREEN_DEFAULT");
                    fullscreenBtn.setImageResource(R.drawable.ic_play_full);
                } else {
                    PlayUrlHelper.setVideoDisplayMode(getActivity(),
                            videoFragment.getVideoView(),
                            0);
                    PpsLog.verbose("player", "SCREEN_FULL");
                    fullscreenBtn.setImageResource(R.drawable.ic_play_window);
                }
                playerData.setVideoFullScreen(playerData.isVideoFullScreen() ? false : true);
                videoFragment.scheduleAutoHide();
            }
        });
        // Progress is played time. onSeekStart and onSeekStop mark the drag and perform the seek,
        // while onProgressChanged moves the time popup over the thumb.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekStart();
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekStop(seekBar);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Left offset: the seek bar's left plus half the thumb width, minus half the
                    // popup bitmap, plus padding. This centres the popup over the thumb at
                    // progress 0.
                    dragX = (int)(seekBar.getLeft() + (dragOffset - bitmapWidth / 2.0 + dragPadding));
                    dragY = seekBar.getTop() + dragMargin + bitmapHeight + dragBottomMargin;
                    // Travel width of the thumb: the bar width less both margins and the padding,
                    // plus dragScale.
                    dragWith = (int)(seekBar.getWidth() - dragMargin * 2 - dragPadding + dragScale);
                    // Example: progress 30000 of max 60000 with dragWith 400 puts the popup 200 px
                    // right of dragX.
                    dragPosX = (int)((double)progress / seekBar.getMax() * dragWith) + dragX ;
                    // The popup is shown or moved only while the video plays. When playback is
                    // paused, the text below still updates, but the popup stays hidden.
                    if (dragPopup.isShowing() && videoFragment.getVideoView().isVideoPlaying()) {
                        dragPopup.update(dragPosX, dragY, popupHeight, popupWith);
                        PpsLog.verbose("player", "drag_pos_popwindow.updateLocation +++++++" + dragPosX);
                    } else if (videoFragment.getVideoView().isVideoPlaying()) {
                        PpsLog.verbose("player", "drag_pos_popwindow.showAtLocation +++++++");
                        dragPopup.showAtLocation(videoFragment.getVideoView(), Gravity.BOTTOM|Gravity.LEFT, dragPosX, dragY);
                        PpsLog.verbose("player", "drag_pos_popwindow.showAtLocation ------");
                    }
                    // Progress is in milliseconds, as the video fragment sets it. Example: 3725000
                    // gives 3725 s, 62 min and 1 h, so seconds 5, minutes 2 and the text 01:02:05.
                    int total_time_seconds = progress  / 1000;
                    int total_time_minutes = total_time_seconds / 60;
                    int total_time_hours = total_time_minutes / 60;
                    int seconds = total_time_seconds % 60;
                    int minutes = total_time_minutes % 60;
                    dragPosText.setText(String.format("%02d:%02d:%02d", total_time_hours, minutes, seconds));
                }
            }
        });
        // Both the user's drags and the setProgress calls from onVolumeKey and adjustVolume land
        // here; only the updatingSeek guard stops a value from being applied.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                videoFragment.cancelAutoHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoFragment.scheduleAutoHide();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!updatingSeek) {
                    // Example: progress 73 gives stream index 7. Progress 0 sets muted, so
                    // applyVolume writes 0.
                    if (progress == 0) {
                        muted = true;
                    } else {
                        muted = false;
                    }
                    applyVolume(progress / 10);
                }
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                videoFragment.cancelAutoHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoFragment.scheduleAutoHide();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!updatingSeek) {
                    // Values under 5 are raised to 5 for the screen, though the bar itself still
                    // shows the lower value. Example: progress 2 sets brightness 5 and stores 5 as
                    // currentBrightness.
                    if (progress < minBrightness) {
                        progress = minBrightness;
                    }
                    BrightnessHelper.setScreenBrightness(getActivity(), progress);
                    currentBrightness = progress;
                }
            }
        });

        // The root view passes every touch to onTouch and is made clickable.
        rootView.setOnTouchListener(this);
        rootView.setClickable(true);
        return rootView;
    }

    /**
     * Runs after the views exist. It finds the video fragment, sets up the DLNA, follow and
     * favourite buttons, builds the drag popup, loads volume and brightness, and registers the
     * video fragment's title and progress listeners.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The video fragment must already be added under this tag; every handler in this class
        // calls it.
        videoFragment = (PPSVideoViewFragment)getFragmentManager().findFragmentByTag("ppsvideoview_fragment");
        updateTime();
        // DLNA is enabled only for the "qqapk" channel or when verbose logging is on. The play mode
        // check runs last, so codes 101, 102, 201 and 202 disable it in every case.
        if(!PPStvApp.getInstance().getAppChannel().equals("qqapk")){
            dlnaBtn.setClickable(false);
            dlnaBtn.setEnabled(false);
        }

        if(PpsLog.isVerbose()){
            dlnaBtn.setClickable(true);
            dlnaBtn.setEnabled(true);
        }
        if(playerData.getPlayMode() == 102
                || playerData.getPlayMode() == 101
                || playerData.getPlayMode() == 201
                || playerData.getPlayMode() == 202){
            dlnaBtn.setClickable(false);
            dlnaBtn.setEnabled(false);
        }
        String epi_id = playerData.getFollowId();

        // With a follow id, a follow-status check runs. Without one, the favorite state and button
        // visibility are set directly.
        if (epi_id != null && !epi_id.equals("")) {
            //视频是否已被订阅
            PpsLog.verbose("ppsplayer", "ppsplayer--->rss_btn should show");
            UserSession session = UserSession.getInstance();
            if (session != null && session.isLoggedIn()) {
                String st = session.getToken();
                if(st!=null && !st.equals("")) {
                    // The result reaches onCheckFollowResult. Without a login or a token, no check
                    // runs and the follow and favourite buttons keep their layout visibility.
                    rssTask = (FollowStatusTask) new FollowStatusTask(st, epi_id).execute();
                }
            }
        } else {
            // refreshFavState may close the player and show an error dialog when no tvid is known.
            PpsLog.verbose("ppsplayer", "ppsplayer--->favor_btn should show");
            //视频是否被收藏
            refreshFavState();
            updateFavRssVisibility();
        }
        // The drag popup is built once here with the inflated time label; onProgressChanged only
        // moves and shows it.
        dragPosView  = getActivity().getLayoutInflater().inflate(R.layout.ppsplayer_drag_pos,null);
        dragPosText = (TextView)dragPosView.findViewById(R.id.ppsplayer_drag_pos_tv);
        dragPopup = new PopupWindow(dragPosView);
        popupWith = bitmapHeight;
        popupHeight = bitmapWidth;

        //Volume
        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Example: a stream maximum of 15 and a current level of 7 give a bar max of 150 and
        // progress 70.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10;
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10;
        // updatingSeek is set around the programmatic setMax and setProgress calls, so the volume
        // listener does not write back the value just read.
        updatingSeek = true;
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        updatingSeek = false;
        // A silent stream at start shows the mute icon and the activity's sound-off mark; muted is
        // set directly, without calling applyVolume.
        if (currentVolume == 0) {
            muted = true;
            soundBtn.setImageResource(R.drawable.ic_play_mute);
            ((PPSVideoPlayerActivity)getActivity()).setSoundOffVisible(true);
        }
        //Brightness
        currentBrightness = BrightnessHelper.getScreenBrightness(getActivity());
        // The same guard keeps the brightness listener from writing the value just read back to
        // the screen.
        updatingSeek = true;
        brightnessSeekBar.setMax(maxBrightness);
        brightnessSeekBar.setProgress(currentBrightness);
        updatingSeek = false;
        // Recorded so onDestroy can turn automatic brightness back on.
        autoBrightness = BrightnessHelper.isAutoBrightness(getActivity());

        // Each new URL the video fragment plays updates the title.
        videoFragment.setPlayUrlListener(new PPSVideoViewFragment.PlayUrlListener() {
            @Override
            public void onPlayUrl(String videoname) {

                setTitle(videoname);
            }
        });

        // The fragment pushes playback position and duration here. onDuration sets the bar's max,
        // which the drag popup position and the time text depend on.
        videoFragment.setProgressListener(new PPSVideoViewFragment.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                progressSeekBar.setProgress(progress);
            }

            @Override
            public void onProgressText(String text) {
                hasPlayedText.setText(text);
            }

            @Override
            public void onDuration(int duration) {
                progressSeekBar.setMax(duration);
            }

            @Override
            public void onDurationText(String text) {
                durationText.setText(text);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses the DLNA loading dialog and stops the renderer search when the player leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        cancelDlnaSearch();
    }

    @Override
    public void onDestroy() {
       // Restores automatic brightness only if it was on when the player opened.
       if (autoBrightness) {
            BrightnessHelper.enableAutoBrightness(getActivity());
            PpsLog.verbose("brightness","brightness--->autoOK");
        }
        super.onDestroy();
    }


    private void updateFavRssVisibility() {
        PpsLog.verbose("ppsplayer", "ppsplayerdata.getVideo_type()--->" + playerData.getHistoryType());
        // History types 0 and 1 show favorite; 2 shows follow. Any other type leaves both buttons
        // as they were.
        if (playerData.getHistoryType() == 1
                || playerData.getHistoryType() == 0) {
            PpsLog.verbose("ppsplayer", "ppsplayer--->favor_btn show");
            favBtn.setVisibility(View.VISIBLE);
            rssBtn.setVisibility(View.GONE);
        } else if (playerData.getHistoryType() == 2) {
            PpsLog.verbose("ppsplayer", "ppsplayer--->rss_btn show");
            rssBtn.setVisibility(View.VISIBLE);
            favBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Favorites work only for play mode codes 105, 106, 107 and 201; any other code shows a greyed,
     * disabled button. A null tvid closes the player with the given code and shows a dialog that
     * cannot be cancelled; its button finishes the activity.
     */
    /** The id the film's favourite is kept under: its title's, where the details carry one. */
    private String favouriteId() {
        DetailsItem title = playerData.getDetailsItem();
        // A missing details item, or one with no tvid, falls back to the player's tvid, which may
        // be null as well.
        return title != null && title.getTvid() != null ? title.getTvid() : playerData.getTvid();
    }

    public void refreshFavState(){
        if (playerData.getPlayMode() == 105
                || playerData.getPlayMode() == 107
                || playerData.getPlayMode() == 106
                || playerData.getPlayMode() == 201) {
            DataStore favoriteStore = new UserDataDao();
            PpsLog.debug("ppsinfo", "播放页面，查收藏数据--->"
                    + playerData.getTvid());

            if (playerData.getTvid() == null) {
                PpsLog.debug("ppsinfo", "弹出错误窗口+++getActivity()+++" + getActivity());
                // The player is closed with a fixed code before the dialog is shown.
                videoFragment.closePlayer(-2080374784);
                Dialog alertDialog = DialogHelper.createOneButtonDialog(getActivity(), R.string.videoview_error_title,
                        R.string.ppsplayer_episodeid_geterror, R.string.videoview_error_button,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                playerData.setClosed(true);
                                getActivity().finish();
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
                PpsLog.debug("ppsinfo", "弹出错误窗口----");
            } else {
                // Looked up under favouriteId(), the same id the favourite button deletes under.
                favorited = favoriteStore.isCollected(favouriteId());
                if (favorited) {
                    PpsLog.debug("ppsinfo", "播放页面，有收藏数据"
                            + playerData.getTvid());
                    favBtn.setImageResource(R.drawable.ic_play_collect_cancel);
                } else {
                    PpsLog.debug("ppsinfo", "播放页面，没有收藏数据"
                            + playerData.getTvid());
                    favBtn.setImageResource(R.drawable.ic_play_collect);
                }
                // Re-enabled here because the other branch disables the button for play modes that
                // cannot hold favourites.
                favBtn.setEnabled(true);
            }
        } else {
            favBtn.setImageResource(R.drawable.ic_play_collect_unpressed);
            favBtn.setEnabled(false);
        }
    }

    /**
     * Builds the source list and the four URL lists from the HTTP play-URL map, picks a domain,
     * recomputes the HTTP URL and refreshes the switch button. Returns refreshHttpSwitch's result,
     * or false when there is no map.
     */
    public boolean loadPlayUrls() {
        boolean httpSwitchResult = false;

        HashMap<String, Object> extras = playerData.getHttpPlayUrlMap();
        if (extras != null) {
            // Adds the current play URL under key "p2p" before the loop, so it is listed as a
            // choice. Only keys "3" and "p2p" become switch-list entries. HashMap iteration means
            // their order in the list is not fixed.
            extras.put("p2p", playerData.getPlayUrl());
            // The list is passed to playerData before the loop fills it. Each entry holds the key
            // under "play_type" and the value under "urls".
            ArrayList<HashMap<String, Object>> resultList = new ArrayList<>();
            playerData.setSourceInfos(resultList);
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                HashMap<String, Object> playTypeItem = new HashMap<>();
                String playType = entry.getKey();
                playTypeItem.put("play_type", playType);
                playTypeItem.put("urls", entry.getValue());
                if (playType != null
                        && (playType.equals("3") || playType.equals("p2p"))) {
                    resultList.add(playTypeItem);
                }
            }

            // Each key maps to one list: "3" baseline, "2" mainline, "1" highline and "0" normal.
            // A missing key stores null, and a value that is not an ArrayList makes the cast throw
            // ClassCastException.
            ArrayList<String> bplist = null;
            bplist = (ArrayList<String>) extras.get("3");
            playerData.setBaselineUrls(bplist);

            ArrayList<String> bplist_default = null;
            bplist_default = (ArrayList<String>) extras.get("2");
            playerData.setMainlineUrls(bplist_default);

            ArrayList<String> bplist_hd3 = null;
            bplist_hd3 = (ArrayList<String>) extras.get("1");
            playerData.setHighlineUrls(bplist_hd3);

            ArrayList<String> bplist_zq = null;
            bplist_zq = (ArrayList<String>) extras.get("0");
            playerData.setNormalUrls(bplist_zq);

            // Host-strategy priority is key "3", then "0", then "2", then "1". The first non-empty
            // list is used, and entry 0 of its result becomes the current domain.
            if (bplist != null && bplist.size() > 0) {
                ArrayList<String> historys = EmsServerUtils.setBPHostStrategy(bplist);
                playerData.setBpDomains(historys);
                if(historys!=null && historys.size()>=0) {
                    playerData.setCurrentDomain(historys.get(0));
                }
            } else if (bplist_zq != null && bplist_zq.size() > 0) {
                ArrayList<String> historys = EmsServerUtils.setBPHostStrategy(bplist_zq);
                playerData.setBpDomains(historys);
                if(historys!=null && historys.size()>=0){
                    playerData.setCurrentDomain(historys.get(0));
                }
            } else if (bplist_default != null && bplist_default.size() > 0) {
                ArrayList<String> historys = EmsServerUtils.setBPHostStrategy(bplist_default);
                playerData.setBpDomains(historys);
                if(historys!=null && historys.size() >=0){
                    playerData.setCurrentDomain(historys.get(0));
                }
            } else if (bplist_hd3 != null && bplist_hd3.size() > 0) {
                ArrayList<String> historys = EmsServerUtils.setBPHostStrategy(bplist_hd3);
                playerData.setBpDomains(historys);
                if(historys!=null && historys.size() >=0){
                    playerData.setCurrentDomain(historys.get(0));
                }
            }

            // The current HTTP URL is recomputed after the lists and domain are stored, and the
            // switch button is then refreshed from it.
            PlayUrlHelper.updateCurrentHttpUrl();
            httpSwitchResult = refreshHttpSwitch();
        }
        return httpSwitchResult;
    }

    /**
     * Three outcomes. An HTTP URL with a task path builds the source popup and enables the button,
     * returning true. An HTTP URL without a task path shows a disabled button, also returning
     * true. No HTTP URL greys and disables the button and returns false.
     */
    public boolean refreshHttpSwitch(){
        boolean httpSwitchResult = false;
        if (playerData.hasHttpPlayUrl() && playerData.getHttpUrl() != null
                && !playerData.getHttpUrl().equals("")) {
            if (playerData.getTaskPath() != null
                    && !playerData.getTaskPath().equals("")) {
                httpSwitchResult = true;
                // The popup is rebuilt from the current source list on every call that reaches
                // this branch.
                showHttpSwitchList(playerData.getSourceInfos());
                httpSwitchBtn.setBackgroundResource(R.drawable.ic_bphp_normal);
                httpSwitchBtn.setTextColor(getResources().getColor(R.color.white));
                httpSwitchImg.setImageResource(R.drawable.ic_hpbp_normal);
                httpSwitchBtn.setEnabled(true);
                httpSwitchBtn.setClickable(true);
                updatePlayTypeLabel();
            } else {
                httpSwitchResult = true;
                httpSwitchBtn.setBackgroundResource(R.drawable.ic_bphp_normal);
                httpSwitchImg.setImageResource(R.drawable.ic_hpbp_unpressed);
                httpSwitchBtn.setEnabled(false);
                httpSwitchBtn.setClickable(false);
                updatePlayTypeLabel();
            }

        } else {
            httpSwitchResult = false;
            httpSwitchBtn.setTextColor(getResources().getColor(R.color.gray_light));
            httpSwitchBtn.setBackgroundResource(R.drawable.ic_bphp_normal);
            httpSwitchImg.setImageResource(R.drawable.ic_hpbp_unpressed);
            httpSwitchBtn.setEnabled(false);
            httpSwitchBtn.setClickable(false);
            // In the disabled case, the label comes from the baseline flag and the play mode
            // rather than from the source type.
            updateHttpSwitchLabel();
        }
        return httpSwitchResult;
    }

    /**
     * Inflates the list with the application context and wraps it in a focusable popup. Picking a
     * row switches the source type and restarts playback.
     */
    private void showHttpSwitchList(ArrayList<HashMap<String, Object>> sourceInfos) {

        LayoutInflater layoutInflater = LayoutInflater.from(PPStvApp.getInstance());
        View popContentView = layoutInflater.inflate(R.layout.ppsplayer_httpswitch_list, null);
        ListView httpSwitchListView = (ListView)popContentView.findViewById(R.id.ppsplayer_httpswitch_listview);
        //SourceListAdapter
        httpSwitchAdapter = new SourceListAdapter(PPStvApp.getInstance(), sourceInfos);
        httpSwitchListView.setAdapter(httpSwitchAdapter);
        //httpSwitchPopup
        httpSwitchPopup = new PopupWindow(popContentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The background drawable, together with outside-touchable, lets a tap outside the popup
        // dismiss it.
        httpSwitchPopup.setBackgroundDrawable(new BitmapDrawable());
        httpSwitchPopup.setOutsideTouchable(true);
        // Pairs with cancelAutoHide in the button's click handler: the bars start hiding again
        // only once the popup closes.
        httpSwitchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                httpSwitchImg.setImageResource(R.drawable.ic_hpbp_normal);
                videoFragment.scheduleAutoHide();
            }
        });

        httpSwitchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                String currentType = null;
                ArrayList<HashMap<String, Object>> sourceInfos = playerData.getSourceInfos();
                if (sourceInfos != null) {
                    // arg2 is the tapped row's position, used as an index into the stored source
                    // list; with no list, currentType stays null.
                    currentType = (String) playerData.getSourceInfos().get(arg2).get("play_type");
                }
                PpsLog.verbose("httpplay", "currentType----1-->" + currentType);

                // Picking the type already in use, or having no type yet, does nothing and leaves
                // the popup open. Example: with the current type "3", tapping "p2p" switches, and
                // tapping "3" again is ignored.
                if(playerData.getSourceType() != null && !playerData.getSourceType().equals(currentType)){
                    playerData.setSourceType(currentType);
                    PpsLog.verbose("httpplay", "currentPlayType----2-->" + playerData.getSourceType());
                    updatePlayTypeLabel();
                    PpsLog.verbose("httpplay", "popupHttpSwitchList----dismiss1");
                    httpSwitchPopup.dismiss();
                    PpsLog.verbose("httpplay", "popupHttpSwitchList----dismiss2");

                    // The "p2p" entry's "urls" value is the single path to play, and code 105
                    // routes switchSource to the b2h branch. Any other type stops a running EMS
                    // task (task index not -1) and uses code 106.
                    if(playerData.getSourceType().equals("p2p")){
                        playerData.setPlayMode(105);
                        String  p2pVideoPath = (String) playerData.getSourceInfos().get(arg2).get("urls");
                        PpsLog.verbose("httpplay", "currentPlayType----2-->" + p2pVideoPath);
                        playerData.setPlayUrl(p2pVideoPath);
                        switchSource();
                    }else{
                        if(-1 != playerData.getTaskIndex()){
                            PpsLog.verbose("httpplay", "mtaskindex--onItemClick---1->"+playerData.getTaskIndex());
                            videoFragment.startStopEmsTask();
                            PpsLog.verbose("httpplay", "mtaskindex--onItemClick---2->"+playerData.getTaskIndex());
                        }
                        //切播率切至BP
                        playerData.setPlayMode(106);
                        // The HTTP URL is recomputed before switchSource reads it for mode 106.
                        PlayUrlHelper.updateCurrentHttpUrl();
                        switchSource();
                    }
                }
            }
        });
    }

    /**
     * The order matters: close the current player, reset playback state and seek to 0, and only
     * then start the route chosen by the play mode code. An unknown code, or a missing HTTP URL
     * or play URL, toasts, marks closed and finishes the activity.
     */
    public void switchSource(){
        PpsLog.verbose("httpplay", "SwitchAnotherSource----0------");
        // Closes the player without touching the EMS task; the argument is the close code.
        videoFragment.closePlayerIgnoreEmsTask(0);
        // Resets the activity's buffer text, clears the speed display, and tells the video
        // fragment that loading has started.
        PpsLog.verbose("httpplay", "SwitchAnotherSource----01------");
        ((PPSVideoPlayerActivity) getActivity()).setBufferStateRes(R.string.ppsplayer_activity_buffer_state_string);
        ((PPSVideoPlayerActivity) getActivity()).setDownloadSpeed("");
        videoFragment.onLoadingStarted();

        playerData.resetPlayback();
        // The new source starts where the old one was, not at zero, and the seek target is
        // cleared.
        playerData.setStartPosition(playerData.getPlayPosition());
        playerData.setSeekPosition(0);

        // Two delayed messages are queued on the player handler: 3 after 500 ms and 4 after 250000
        // ms. They are skipped when there is no handler.
        if(videoFragment.getPlayerHandler() != null){
            videoFragment.getPlayerHandler().sendEmptyMessageDelayed(3, 500);
            videoFragment.getPlayerHandler().sendEmptyMessageDelayed(4, 250000);
        }
        PpsLog.verbose("httpplay", "SwitchAnotherSource----02------");

        // Example: after picking "p2p", the mode is 105 and a play URL is set, so the third branch
        // starts the player task and posts "player_b2h". Picking "3" gives mode 106 and the second
        // branch.
        if(playerData.getPlayMode() == 107 && playerData.getHttpUrl() != null){
            PpsLog.verbose("httpplay", "SwitchAnotherSource----1------");
            videoFragment.playHttpUrl(playerData.getHttpUrl(),40000);
            PpsLog.verbose("httpplay", "SwitchAnotherSource----2------");
            videoFragment.postEvent("player_h2b");
        } else if(playerData.getPlayMode() == 106 && playerData.getHttpUrl() != null) {
            videoFragment.startPlayerTask();
            videoFragment.postEvent("player_h2b");
        } else if(playerData.getPlayMode() == 105 && playerData.getPlayUrl() != null) {
            videoFragment.startPlayerTask();
            videoFragment.postEvent("player_b2h");
        }else {
            PpsLog.verbose("httpplay", "SwitchAnotherSource----03------");
            AppHelper
                    .showCenteredToast(R.string.ppsplayer_film_url_list_geterror);
            playerData.setClosed(true);
            getActivity().finish();
            PpsLog.verbose("httpplay", "SwitchAnotherSource----04------");
        }

    }

    /**
     * Receives a stream index, not bar progress, and stores currentVolume back in bar units. Flag
     * 0 means no system volume UI is shown.
     */
    private void applyVolume(int progress) {
        if (audioManager != null) {
            if (muted) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                soundBtn.setImageResource(R.drawable.ic_play_mute);
                ((PPSVideoPlayerActivity)getActivity()).setSoundOffVisible(true);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                soundBtn.setImageResource(R.drawable.ic_play_volume);
                ((PPSVideoPlayerActivity)getActivity()).setSoundOffVisible(false);
            }
            currentVolume = progress * 10;
        }
    }

    /**
     * Moves the volume bar one stream step from the system's current level, and the bar listener
     * then applies it. The lock only stops the panel from showing and skips the auto-hide calls,
     * so volume still changes while locked. Example: stream 7 with volume down gives progress 60,
     * which the listener turns into index 6.
     */
    public void onVolumeKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (!((PPSVideoPlayerActivity)getActivity()).isLocked()) {
                videoFragment.cancelAutoHide();
                if (volumeView != null && !volumeView.isShown()) {
                    videoFragment.showTitle();
                    brightnessView.setVisibility(View.GONE);
                    volumeView.setVisibility(View.VISIBLE);
                }
            }
            currentVolume =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10 - 10;
            if(currentVolume<0){
                currentVolume=0;
            }
            PpsLog.verbose("player", "currentVolume----+++" + currentVolume);
            PpsLog.verbose("player", "maxVolume----+++"+maxVolume);
            volumeSeekBar.setProgress(currentVolume);
            if (!((PPSVideoPlayerActivity)getActivity()).isLocked()) {
                videoFragment.scheduleAutoHide();
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (!((PPSVideoPlayerActivity)getActivity()).isLocked()) {
                videoFragment.cancelAutoHide();
                if (volumeView != null && !volumeView.isShown()) {
                    videoFragment.showTitle();
                    brightnessView.setVisibility(View.GONE);
                    volumeView.setVisibility(View.VISIBLE);
                }
            }
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10 + 10;
            if(currentVolume>maxVolume){
                currentVolume=maxVolume;
            }
            PpsLog.verbose("player", "currentVolume++++"+currentVolume);
            PpsLog.verbose("player", "maxVolume++++"+maxVolume);
            volumeSeekBar.setProgress(currentVolume);
            if (!((PPSVideoPlayerActivity)getActivity()).isLocked()) {
                videoFragment.scheduleAutoHide();
            }
        }
    }

    /**
     * Changes volume by a gesture fraction; nothing happens while the screen is locked.
     */
    public void adjustVolume(float percent) {
        if (!((PPSVideoPlayerActivity)getActivity()).isLocked()) {
            videoFragment.cancelAutoHide();
            if (volumeView != null && !volumeView.isShown()) {
                videoFragment.showTitle();
                brightnessView.setVisibility(View.GONE);
                volumeView.setVisibility(View.VISIBLE);
            }
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10;
            if(currentVolume<0){
                currentVolume=0;
            }
            if(currentVolume>maxVolume){
                currentVolume=maxVolume;
            }
            PpsLog.verbose("player_vol", "currentVolume----+++" + currentVolume);
            PpsLog.verbose("player_vol", "maxVolume----+++"+maxVolume);
            PpsLog.verbose("player_vol", "percent----+++"+percent);
            // Example: max 150, stream level 7 (bar 70) and percent 0.2 give 150 × 0.2 × 0.45 =
            // 13.5, truncated to 13, so 83. The value is clamped to 0..max and set on the bar,
            // which applies index 8.
            int index = (int) (maxVolume * percent * 0.45) + currentVolume;
            PpsLog.verbose("player_vol", "index----+++"+index);

            if (index > maxVolume) {
                index = maxVolume;
            } else if (index < 0) {
                index = 0;
            }
            volumeSeekBar.setProgress(index);

            videoFragment.scheduleAutoHide();
        }
    }

    /**
     * Follows the same pattern as adjustVolume, but starts from currentBrightness and uses a 0.3
     * factor.
     */
    public void adjustBrightness(float percent) {
        if (!((PPSVideoPlayerActivity)getActivity()).isLocked()) {
            videoFragment.cancelAutoHide();
            if (brightnessView != null && !brightnessView.isShown()) {
                videoFragment.showTitle();
                volumeView.setVisibility(View.GONE);
                brightnessView.setVisibility(View.VISIBLE);
            }
            if(currentBrightness<minBrightness){
                currentBrightness=minBrightness;
            }

            PpsLog.verbose("player", "currentBrightness----+++" + currentBrightness);
            PpsLog.verbose("player", "maxBrightness----+++"+maxBrightness);
            PpsLog.verbose("player", "percent----+++"+percent);
            // Example: current 100 and percent 0.5 give 255 × 0.5 × 0.3 = 38.25, so 138, clamped
            // to 5..255. The bar's listener then writes it to the screen and stores it in
            // currentBrightness.
            int index = (int) (maxBrightness * percent * 0.3) + currentBrightness;
            if (index > maxBrightness) {
                index = maxBrightness;
            } else if (index < minBrightness) {
                index = minBrightness;
            }
            brightnessSeekBar.setProgress(index);
            PpsLog.verbose("player", "index----+++"+index);
            videoFragment.scheduleAutoHide();
        }
    }

    /**
     * Turns a gesture fraction into a seek target, shows it as time text, and stores it as the
     * pending seek; it does not seek itself.
     */
    public void adjustProgress(float percent) {
        if (!((PPSVideoPlayerActivity)getActivity()).isLocked()) {
            videoFragment.cancelAutoHide();
            // The gesture seek position carries the pending seek target. It is cleared to -1
            // first and set to the clamped position only at the end.
            playerData.setGestureSeekPosition(-1);
            int currentpos = videoFragment.getVideoView().getCurrentPosition();
            int duration = videoFragment.getVideoView().getDuration();
            // A fraction of 1 spans 5 minutes. Example: percent 0.1 adds 30000 ms. At position
            // 100000 with duration 120000, the target 130000 is clamped to 120000 and shown as
            // 00:02:00.
            int index = (int) (5.0F * percent * 60.0F * 1000.0F) + currentpos;
            PpsLog.verbose("player", "currentpos----+++" + currentpos);
            PpsLog.verbose("player", "percent----+++"+percent);
            if (index < 0) {
                index = 0;
            }
            if (index > duration) {
                index = duration;
            }

            int total_time_seconds = index  / 1000;
            int total_time_minutes = total_time_seconds / 60;
            int total_time_hours = total_time_minutes / 60;
            int seconds = total_time_seconds % 60;
            int minutes = total_time_minutes % 60;
            String seektime = String.format("%02d:%02d:%02d", total_time_hours, minutes, seconds);
            ((PPSVideoPlayerActivity)getActivity())
                    .setSeekTime(seektime);
            ((PPSVideoPlayerActivity)getActivity())
                    .getSeekTimeView().setVisibility(View.VISIBLE);
            PpsLog.verbose("player", "index----+++"+index);
            playerData.setGestureSeekPosition(index);
            videoFragment.scheduleAutoHide();
        }
    }

    /**
     * Calls equals on the source type, so a type must be set. Any type other than these five
     * leaves the text unchanged.
     */
    public void updatePlayTypeLabel(){
            if (playerData.getSourceType().equals("3")) {
                httpSwitchBtn.setText("BP");
            }
            if (playerData.getSourceType().equals("0")) {
                httpSwitchBtn.setText("BP");
            }
            if (playerData.getSourceType().equals("2")) {
                httpSwitchBtn.setText("BP");
            }
            if (playerData.getSourceType().equals("1")) {
                httpSwitchBtn.setText("BP");
            }
            if (playerData.getSourceType().equals("p2p")) {
                httpSwitchBtn.setText("HP");
            }
    }

    public void updateHttpSwitchLabel(){
        // A baseline task reads BP. Codes 101, 108 and 113 hide the switch but keep its space
        // (INVISIBLE); all others read HP.
        if (playerData.isBaseline()) {
            httpSwitchBtn.setText("BP");
        } else if(playerData.getPlayMode() == 101) {
            httpSwitchLayout.setVisibility(View.INVISIBLE);
        } else if(playerData.getPlayMode() == 108) {
            httpSwitchLayout.setVisibility(View.INVISIBLE);
        } else if(playerData.getPlayMode() == 113) {
            httpSwitchLayout.setVisibility(View.INVISIBLE);
        } else{
            httpSwitchBtn.setText("HP");
        }
    }

    /**
     * Shows wall-clock time in 24-hour HH:mm. It does not tick by itself, so callers refresh it.
     */
    public void updateTime(){
        Format f = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        String currentTime = f.format(date);
        currentTimeView.setText(currentTime);
        PpsLog.verbose("battery","current_time_text--->" +currentTime);

    }

    /**
     * Picks one of eleven icons in steps of ten; values outside 0..100 leave the icon as it is.
     * Example: 47 shows ic_elec_004, 99 shows ic_elec_009, and only exactly 100 shows ic_elec_010.
     */
    public void setBattery(int level) {
        if ((level < 0)||(level>100))
            return;
        if (level == 100)
            batteryImage.setImageResource(R.drawable.ic_elec_010);
        else if (level >= 90)
            batteryImage.setImageResource(R.drawable.ic_elec_009);
        else if (level >= 80)
            batteryImage.setImageResource(R.drawable.ic_elec_008);
        else if (level >= 70)
            batteryImage.setImageResource(R.drawable.ic_elec_007);
        else if (level >= 60)
            batteryImage.setImageResource(R.drawable.ic_elec_006);
        else if (level >= 50)
            batteryImage.setImageResource(R.drawable.ic_elec_005);
        else if (level >= 40)
            batteryImage.setImageResource(R.drawable.ic_elec_004);
        else if (level >= 30)
            batteryImage.setImageResource(R.drawable.ic_elec_003);
        else if (level >= 20)
            batteryImage.setImageResource(R.drawable.ic_elec_002);
        else if (level >= 10)
            batteryImage.setImageResource(R.drawable.ic_elec_001);
        else
            batteryImage.setImageResource(R.drawable.ic_elec_000);
    }

    public void updateNextPrevButtons() {
        // Prev and next are only enabled for play mode codes 105, 106, 107, 109 and 201, within the
        // same index bounds the click handlers check.
        if(playerData.getPlayMode() == 105
                || playerData.getPlayMode() == 107
                || playerData.getPlayMode() == 106
                || playerData.getPlayMode() == 109
                || playerData.getPlayMode() == 201){
            int currentposition = playerData.getCurrentIndex();
            PpsLog.verbose("urllist__", "currentposition---->" + currentposition);
            int total_url_list_size = playerData.getEpisodeCount();
            PpsLog.verbose("urllist__", "total_url_list_size---->" + total_url_list_size);
            // Example: with 3 episodes, index 0 enables next only and index 2 enables prev only; a
            // single episode disables both.
            if (total_url_list_size >= 2) {
                if (currentposition > 0 && currentposition <= (total_url_list_size - 1)) {
                    preBtn.setEnabled(true);
                } else {
                    preBtn.setEnabled(false);
                }
                if (currentposition >= 0 && currentposition < (total_url_list_size - 1)) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            } else {
                preBtn.setEnabled(false);
                nextBtn.setEnabled(false);
            }
        }else{
            preBtn.setEnabled(false);
            nextBtn.setEnabled(false);
        }
    }

    /**
     * Both hide methods act only when their panel is on screen.
     */
    public void hideVolumePanel() {
        if (volumeView.isShown()) {
            volumeView.setVisibility(View.GONE);
        }
    }

    public void hideBrightnessPanel() {
        if (brightnessView.isShown()) {
            brightnessView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        movieNameView.setText(title);
    }

    public ImageButton getPlayPauseButton() {
        return playPauseBtn;
    }

    public void setPlayPauseIcon(int resId) {
        playPauseBtn.setImageResource(resId);
    }

    public ImageButton getPreButton() {
        return preBtn;
    }

    public ImageButton getNextButton() {
        return nextBtn;
    }

    public TextView getHttpSwitchButton() {
        return httpSwitchBtn;
    }

    public ImageButton getFavButton() {
        return favBtn;
    }

    public ImageButton getSoundButton() {
        return soundBtn;
    }

    public ImageButton getBrightnessButton() {
        return brightnessBtn;
    }

    public ImageButton getFullscreenButton() {
        return fullscreenBtn;
    }

    public SeekBar getProgressSeekBar() {
        return progressSeekBar;
    }

    /**
     * Touches between the title bar's bottom and the control bar's top go to the video fragment's
     * gesture handling. Touches on either bar hide the seek-time view. Returning true consumes
     * every touch here.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        float touch_y = arg1.getY();
        int title_height = titleBar.getBottom();
        int controler_height = controlerView.getTop();
        if (touch_y > title_height && touch_y < controler_height) {
            if(videoFragment.handleTouch(arg0, arg1)){}
        } else {
            ((PPSVideoPlayerActivity)getActivity()).getSeekTimeView().setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Cancels the three follow tasks, so AsyncTask runs onCancelled instead of onPostExecute and
     * no result reaches released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PpsLog.debug("ppsinfo", "取消订阅爱频道线程");
        if (rssTask != null)
            rssTask.cancel(true);
        if (followTask != null)
            followTask.cancel(true);
        if (cancelFollowTask != null)
            cancelFollowTask.cancel(true);
        try{
            progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        cancelDlnaSearch();
    }

    /**
     * Converts the battery broadcast into a percentage for setBattery.
     */
    public class BatteryBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
                int intLevel = intent.getIntExtra("level", 0);
                int intScale = intent.getIntExtra("scale", 100);
                // Example: level 45 with scale 50 gives 90, which shows ic_elec_009.
                int power = intLevel*100/intScale;
                PpsLog.verbose("battery", "intLevel--->" + intLevel);
                PpsLog.verbose("battery", "intScale--->" + intScale);
                PpsLog.verbose("battery", "power--->" + power);

                intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                setBattery(power);
            }
        }
    }

    /**
     * Reads the info bitmap's size for the drag popup and takes half the thumb bitmap's width as
     * the thumb offset. It then converts the four dp fields to pixels.
     */
    private void loadBitmapSizes() {
        Bitmap bm = BitmapFactory.decodeResource(this.getActivity().getResources(),
                R.drawable.dailog_show_info);
        Bitmap bm2 = BitmapFactory.decodeResource(this.getActivity().getResources(),
                R.drawable.ic_play_point);
        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
        int bm2half = bm2.getWidth()/2;
        dragOffset = bm2half ;
        dragMargin = AppHelper.dpToPx(getActivity(), dragMargin);
        dragScale = AppHelper.dpToPx(getActivity(), (float)dragScale);
        dragPadding = AppHelper.dpToPx(getActivity(), dragPadding);
        dragBottomMargin = AppHelper.dpToPx(getActivity(), dragBottomMargin);
    }

    /**
     * Re-enables the follow button that its click disabled, and picks the icon from the followed
     * flag.
     */
    private void refreshRssButton(){
        rssBtn.setClickable(true);
        rssBtn.setEnabled(true);
        if(playerData.isFollowed())
            rssBtn.setImageResource(R.drawable.ic_play_rss_pressed);
        else
            rssBtn.setImageResource(R.drawable.ic_play_rss);
    }

    /**
     * Checks whether the album is followed. A true result refreshes the follow button and
     * reapplies button visibility. The token and id are kept for the background call.
     */
    private class FollowStatusTask extends AsyncTask<Void, Void, Boolean> {
        private String userToken;
        private String episodeId;

        public FollowStatusTask(String token, String id) {
            userToken = token;
            episodeId = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkFollowRemote(params);
        }

        protected Boolean checkFollowRemote(Void... a){
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCheckFollowResult(result);
        }

        /**
         * Runs on the UI thread after doInBackground. A false result leaves the buttons as
         * onActivityCreated left them.
         */
        protected void onCheckFollowResult(Boolean isFollow) {
            super.onPostExecute(isFollow);
            if (isFollow) {
                // 本地显示已订阅
                PpsLog.debug("ppsinfo", "判断是否订阅服务器返回成功");
                refreshRssButton();
                updateFavRssVisibility();
            }
        }
    }

    /**
     * Asks to follow the album; on success, it marks the album followed and refreshes the button.
     */
    private class FollowTask extends AsyncTask<Void, Void, Boolean> {
        private String userToken;
        private String episodeId;

        public FollowTask(String token, String id) {
            userToken = token;
            episodeId = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return followRemote(params);
        }

        protected Boolean followRemote(Void... a) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onFollowResult(result);
        }

        protected void onFollowResult(Boolean isFollow) {
            super.onPostExecute(isFollow);
            if (isFollow) {
                // 本地显示已订阅
                PpsLog.debug("ppsinfo", "判断添加订阅服务器返回成功");
                playerData.setFollowed(true);
                refreshRssButton();
            }
        }
    }

    /**
     * Asks to cancel the follow; on success, it clears the followed flag and refreshes the button.
     */
    private class CancelFollowTask extends AsyncTask<Void, Void, Boolean> {
        private String userToken;
        private String episodeId;

        public CancelFollowTask(String token, String id) {
            userToken = token;
            episodeId = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return cancelFollowRemote(params);
        }

        protected Boolean cancelFollowRemote(Void... a) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCancelFollowResult(result);
        }

        protected void onCancelFollowResult(Boolean isCancel) {
            super.onPostExecute(isCancel);
            if (isCancel) {
                // 本地显示已取消
                PpsLog.debug("ppsinfo", "判断取消订阅服务器返回成功");
                playerData.setFollowed(false);
                refreshRssButton();
            }
        }
    }

    /**
     * Builds and shows the search dialog. Back cancels it, but a touch outside does not.
     * Cancelling stops the search and reports code "101".
     */
    private ProgressDialog showLoadingDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate,
                                            boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                cancelDlnaSearch();
                PpsLog.verbose("dlna_cancel", "------dlnaplayStatistic---title-");
                reportDlnaStatistic(null, "101", null,"0");
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses and drops the dialog, so later calls see null.
     */
    void dismissLoading() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(true) interrupts the sleeping search thread, and the loop then sees isCancelled and
     * stops.
     */
    public void cancelDlnaSearch() {
        if (dlnaSearchTask != null) {
            PpsLog.verbose("dlna_cancel","------cancelDlanScan----");
            dlnaSearchTask.cancel(true);
        }
    }

    /**
     * Sends a DLNA statistic on a new thread. Nothing is sent when the reporter has no URL or no
     * parameters.
     */
    public void reportDlnaStatistic(String result,String errCode,String errMessage,String procType) {
        PpsLog.verbose("dlna_cancel", "------dlnaplayStatistic----");
        StatReporter sr = StatReporter.getInstance();
        String url = sr.getDlnaUrl();
        HashMap<String, String> params = sr.buildDlnaParams(result, errCode, errMessage,procType);
        if (url != null && params != null) {
            new Thread(new RequestTask(url, params)).start();
        }
    }

    /**
     * Shows a loading dialog and polls the DLNA manager for renderers in the background. Back on
     * the UI thread, it either lists the found renderers in a dialog or shows a toast that none
     * were found.
     */
    private class DlnaSearchTask extends AsyncTask<Void, String, Boolean> {
        DmrList dmrList = null;
        @Override
        protected Boolean doInBackground(Void... params) {
            return searchDmrDevices(params);
        }

        protected Boolean searchDmrDevices(Void... params) {
            dmrList = new DmrList();
            // i takes 11 values, 0 through 30000, so the list is requested up to 11 times, with a
            // 3 s sleep after each miss.
            int i = 0;
            // poll for renderers every 3 seconds, for at most 30 seconds
            for (i = 0; i <= 30000; i += 3000) {
                if (isCancelled())
                    break;
                // A zero return from getDmrList with at least one renderer counts as found.
                if (dlnaManager.getDmrList(dmrList) == 0 && (dmrList != null) && (dmrList.getDmr_num() > 0))
                    return true;
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    // An interrupt from cancel(true) lands here; the next pass sees isCancelled
                    // and breaks.
                    e.printStackTrace();
                }
            }
            // After a full run, i is 33000, so the timeout is reported with code "100". A cancel
            // that breaks early leaves i lower and skips the report, unless it broke on the last
            // pass.
            if(i>=30000){
                reportDlnaStatistic(null,"100",null,"0");
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background search starts.
            progressDialog = showLoadingDialog(getActivity(), null, "正在查找DLNA设备...", false, true);
        }

        @Override
        protected void onPostExecute(Boolean res) {
            onSearchResult(res);
        }

        protected void onSearchResult(Boolean res) {
            super.onPostExecute(res);
            dismissLoading();
            if (res) {
                // The renderer array is copied into a list stored on playerData before the
                // renderer list dialog is shown.
                ArrayList items = new ArrayList<>(Arrays.asList(dmrList.getItem()));
                playerData.setDmrDevices(items);
                DlnaDMRListDialogFragment dmrlist = new DlnaDMRListDialogFragment();
                dmrlist.show(getFragmentManager(), "dmr_list_dialog");
            } else {
                AppHelper.showCenteredToast(R.string.dlna_manager_no_dmr_list);
            }
        }

        @Override
        protected void onCancelled() {
            PpsLog.verbose("dlna_cancel","--onCancelled----");
            super.onCancelled();
        }
    }


    /**
     * Switches between playing and paused. prePlaying records the chosen state, the icon shows the
     * opposite action, and the activity's stop mark appears only when paused. Without a video
     * view, only the auto-hide calls run.
     */
    public void togglePlayPause() {
        videoFragment.cancelAutoHide();
        PPSVideoView videoView = videoFragment.getVideoView();
        if (videoView != null) {
            if (videoView.isVideoPlaying()) {
                videoView.pauseVideo();
                playerData.setPrePlaying(false);
                setPlayPauseIcon(R.drawable.ic_play_play);
                ((PPSVideoPlayerActivity)getActivity())
                        .setStopVisible(true);
            } else {
                videoView.startVideo();
                playerData.setPrePlaying(true);
                setPlayPauseIcon(R.drawable.ic_play_stop);
                ((PPSVideoPlayerActivity)getActivity())
                        .setStopVisible(false);
            }
        }
        videoFragment.scheduleAutoHide();
    }
    /**
     * Puts the seek bar and the time texts back to the start before a new start.
     */
    public void resetControls() {
        progressSeekBar.setProgress(0);
        hasPlayedText.setText("00:00:00");
        durationText.setText("00:00:00");
    }

    /**
     * Called when a drag ends, so the time popup does not stay over the bar.
     */
    public void hideDragPopup(){
        if (dragPopup.isShowing()) {
            dragPopup.dismiss();
        }
    }

    public void setTvTipVisible(boolean visible) {
        if(visible){
            tvTipTextView.setVisibility(View.VISIBLE);
        }else{
            tvTipTextView.setVisibility(View.GONE);
        }
    }
    /**
     * The progressDragging flag stays set while the thumb is held.
     */
    public void onSeekStart(){
        videoFragment.cancelAutoHide();
        PpsLog.verbose("tv_seekbar","tv_seekbar----->onStartTrackingTouch---1--" + playerData.isProgressDragging());
        playerData.setProgressDragging(true);
        PpsLog.verbose("tv_seekbar", "tv_seekbar----->onStartTrackingTouch---2--" + playerData.isProgressDragging());
    }

    public void onSeekStop(SeekBar seekBar){
        hideDragPopup();
        PpsLog.verbose("tv_seekbar", "tv_seekbar----->onStopTrackingTouch---1--"+playerData.isProgressDragging());
        playerData.setProgressDragging(false);
        PpsLog.verbose("tv_seekbar", "tv_seekbar----->onStopTrackingTouch---2--" + playerData.isProgressDragging());

        // A drag while paused only moves the bar. While playing, it seeks and raises the seek
        // count, which the log reports as the total seek count.
        if (videoFragment.getVideoView().isVideoPlaying()) {
            videoFragment.getVideoView().seekToPosition(seekBar.getProgress());
            playerData.setSeekStarted(true);
            playerData.setSeekBuffering(true);
            playerData.setSeekCount(playerData.getSeekCount()+1);
            PpsLog.verbose("buffer_test", "TotalSeekCount--->" + playerData.getSeekCount());
        }
        videoFragment.scheduleAutoHide();
    }
}
