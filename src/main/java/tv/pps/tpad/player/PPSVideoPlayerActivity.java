/*
 * Builds a full-screen player from the launching intent. onCreate resets the shared PlayerState.
 * handleIntent then reads either the intent's data URI, by its scheme, or its extras bundle, which
 * playFromBundle turns into a play-mode code plus the title, URL, episode and details fields. Only
 * after that do findViews, setListeners and registerReceivers run, so openAdVideo and the buffer
 * title see the stored code and title. Afterwards the activity turns callbacks from the video
 * fragment into view visibility, routes remote and volume keys to the title fragment, and checks
 * the code again for ads, the no-Wi-Fi icon and pausing.
 */
package tv.pps.tpad.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseActivity;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.NetworkChangeReceiver;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.player.iqiyiad.IQiYiVideoAdFragment;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.vip.UserSession;

/**
 * Full-screen player screen. It fills the shared PlayerState singleton from the launching intent,
 * then hosts the video, title-bar, ad and slider fragments. Most branching keys off the code
 * stored through playData.setPlayMode(), which handleIntent() and playFromBundle() assign.
 */
public class PPSVideoPlayerActivity extends BaseActivity {

    /**
     * Assigned in onCreate just before findViews. Every fragment lookup and transaction in this
     * class goes through it, so nothing here may run a transaction before that assignment.
     */
    private FragmentManager fragmentManager;

    /**
     * Looked up from the layout in findViews and may be null. Key handling and registerReceivers
     * check for null before using it.
     */
    private PPSPlayerTitleControlerFragment titleFragment;
    /**
     * Created only when titleFragment exists. unregisterReceivers skips it while it is null.
     */
    private PPSPlayerTitleControlerFragment.BatteryBroadcastReceiver batteryReceiver;

    /**
     * Both slider fragments are created on the first slider open and kept. Later opens only toggle
     * the two container views.
     */
    private PPSPlayerSliderBarSelectorFragment sliderSelectorFragment;
    private PPSPlayerSliderBarContentFilmlistFragment sliderContentFragment;

    /**
     * Set only when openAdVideo adds an ad. closeWithBack checks it for null before stopping ad
     * playback.
     */
    private IQiYiVideoAdFragment adFragment;
    private PPSVideoViewFragment videoViewFragment;

    /**
     * Its visibility follows the loading listener. While it is shown, every key branch in
     * onKeyDown is skipped, and back ignores the lock and closes the player.
     */
    private View bufferLayer;
    private View videoLayer;
    private View lockSlideLayer;
    private View sliderSelectorView;

    private View sliderContentView;
    private View bufferInfoLayout;
    private TextView bufferTvName;
    private TextView bufferStateText;
    private TextView downloadSpeedText;
    private TextView bufferPercentText;

    private TextView seekTimeText;
    private ImageView soundOffIcon;
    private ImageView noWifiIcon;

    private ImageView stopIcon;
    private Button sliderButton;

    private Button lockButton;

    /**
     * Flipped only by the lock button. onBackPressed reads it to decide whether back exits.
     */
    private boolean locked = false;

    private SettingsPrefs commonHelper;
    /**
     * Created with the activity, so unregisterReceivers always finds it non-null.
     */
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    /**
     * Stays 1 until initDisplayMetrics replaces it with the display's density.
     */
    private float density = 1;
    /**
     * Both dimensions stay 0 until initDisplayMetrics runs in onCreate, so the getters return 0
     * before that.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Fetched once when the activity object is built. setVideoItem also reads
     * PlayerState.getInstance() directly instead of this field.
     */
    private PlayerState playData = PlayerState.getInstance();

    /**
     * @return the screenWidth
     */
    public int getScreenWidth() {
        // Raw pixel width of the default display, taken once in onCreate.
        return screenWidth;
    }

    /**
     * @return the screenHeight
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * The lock/slider layer that the controls listener shows and hides.
     */
    public View getLockLayer() {
        return lockSlideLayer;
    }

    public View getSliderSelectorView() {
        return sliderSelectorView;
    }

    public View getSliderContentView() {
        return sliderContentView;
    }

    /**
     * Reflects the state after the last lock click, because the click handler flips the flag as
     * its final step.
     */
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ppsplayer_activity);

        // The saved state is only logged and reported. The player is rebuilt from the intent in
        // both cases.
        if (savedInstanceState == null) {
            PpsLog.verbose("savedInstanceState", "savedInstanceState null");
        } else {
            StatReporter.getInstance().reportMbView("播放器-Activity onSaveinstance不为空");
            PpsLog.verbose("savedInstanceState", "savedInstanceState Not null");
        }

        // Paired with setCount(0) in onDestroy.
        PPStvApp.getInstance().setCount(1);

        // Keeps the screen from sleeping while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be set here. onResume requests audio focus through it, and onDestroy abandons focus
        // through it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        commonHelper = SettingsPrefs.getInstance();
        // The PlayerState instance is shared, so it is reset before handleIntent() writes the new
        // request. Anything that handleIntent() does not overwrite keeps its reset value,
        // including the setPlayMode code for an unrecognised URI scheme.
        playData.resetAll();

        // Must run before findViews(). openAdVideo() and setBufferTvName() there read the code and
        // the video title that this step stores.
        handleIntent();

        // Runs after handleIntent, so the density is stored into the PlayerState after its reset.
        // Storing it before the reset would lose it.
        initDisplayMetrics();

        // Must come before findViews, which looks up fragments by id and lets openAdVideo commit a
        // transaction.
        fragmentManager = getSupportFragmentManager();
        // findViews must come first. setListeners attaches to the views and fragments it finds,
        // and registerReceivers needs titleFragment.
        findViews();
        setListeners();
        registerReceivers();
    }

    AudioManager audioManager;

    /**
     * Only a permanent loss (AUDIOFOCUS_LOSS) does anything beyond logging: focus is handed back.
     * A transient loss and a regain are only logged, and other values such as a duck-able loss are
     * ignored.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                PpsLog.verbose("audio_play", "audio_play--->Pause playback");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                PpsLog.verbose("audio_play", "audio_play--->Resume playback");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Uses the same listener instance that onResume registered, so this request is the
                // one released.
                audioManager.abandonAudioFocus(audioFocusListener);
                PpsLog.verbose("audio_play", "audio_play--->Stop playback");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Requests focus on every resume for the music stream. The result is only logged, and
        // nothing changes when the request is refused.
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            PpsLog.verbose("audio_play", "audio_play--->" + "AUDIOFOCUS_REQUEST_GRANTED");
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered and focus is abandoned before super.onDestroy, while the
        // activity's context is still live.
        PPStvApp.getInstance().setCount(0);
        unregisterReceivers();

        // Matches the request made in onResume. The listener also abandons focus itself on a
        // permanent loss.
        audioManager.abandonAudioFocus(audioFocusListener);
        PpsLog.verbose("audio_play", "audio_play--->abandonAudioFocus");

        super.onDestroy();
    }

    public void findViews() {
        bufferLayer = findViewById(R.id.ppsplayer_activity_buffer_layer);
        bufferTvName = (TextView) findViewById(R.id.ppsplayer_activity_buffer_tvname);
        bufferStateText = (TextView) findViewById(R.id.ppsplayer_activity_buffer_state);
        downloadSpeedText = (TextView) findViewById(R.id.ppsplayer_activity_buffer_download_speed);

        // The video fragment is declared in the layout. setListeners uses it without a null check,
        // so the layout must contain this id.
        videoViewFragment = (PPSVideoViewFragment) fragmentManager
                .findFragmentById(R.id.ppsvideoview_fragment);

        videoLayer = findViewById(R.id.ppsplayer_activity_video_layer);

        bufferInfoLayout = findViewById(R.id.ppsplayer_bufferinfo_view_layout);
        bufferPercentText = (TextView) findViewById(R.id.ppsplayer_bufferinfo_percent_text);
        seekTimeText = (TextView) findViewById(R.id.ppsplayer_seekinfo_time_text);
        soundOffIcon = (ImageView) findViewById(R.id.ppsplayer_bufferstate_sound_off);
        noWifiIcon = (ImageView) findViewById(R.id.ppsplayer_bufferstate_no_wifi);
        stopIcon = (ImageView) findViewById(R.id.ppsplayer_bufferstate_stop);

        titleFragment = (PPSPlayerTitleControlerFragment) fragmentManager
                .findFragmentById(R.id.ppsplayer_title_controler_fragment);

        lockSlideLayer = findViewById(R.id.ppsplayer_lock_slidebar_view_layer);
        lockButton = (Button) findViewById(R.id.ppsplayer_lock_btn);
        sliderButton = (Button) findViewById(R.id.ppsplayer_sliderbar_btn);
        sliderSelectorView = findViewById(R.id.ppsplayer_sliderbar_selector);
        sliderContentView = findViewById(R.id.ppsplayer_sliderbar_content);
        // Needs fragmentManager and videoLayer, both set above. openAdVideo may hide videoLayer
        // when it adds an ad.
        openAdVideo();

        // The video title comes from handleIntent()/playFromBundle(). It may be null, for example
        // when the content query finds no cursor.
        setBufferTvName(playData.getVideoTitle());
    }

    public void setListeners() {
        // Returning true consumes every touch on the buffer layer, so touches do not reach the
        // video views beneath it while loading.
        bufferLayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        videoViewFragment
                .setControlsListener(new PPSVideoViewFragment.ControlsListener() {
                    @Override
                    public void onControlsHidden(boolean hidden) {
                        if (hidden) {
                            // The lock/slider layer is the controls the video fragment shows and
                            // hides.
                            lockSlideLayer.setVisibility(View.GONE);
                        } else {
                            lockSlideLayer.setVisibility(View.VISIBLE);
                        }
                    }
                });

        videoViewFragment
                .setLoadingListener(new PPSVideoViewFragment.LoadingListener() {
                    @Override
                    public void onLoadingFinished(boolean show) {
                        // The flag means loading has finished: true hides the buffer layer and
                        // false shows it.
                        if (show) {
                            bufferLayer.setVisibility(View.GONE);
                        } else {
                            bufferLayer.setVisibility(View.VISIBLE);
                        }
                    }
                });

        videoViewFragment
                .setBufferingListener(new PPSVideoViewFragment.BufferingListener() {
                    @Override
                    public void onBufferingHidden(boolean show) {
                        // As with loading, true hides the buffering info and false shows it.
                        if (show) {
                            bufferInfoLayout.setVisibility(View.GONE);
                        } else {
                            bufferInfoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

        videoViewFragment.setTitleListener(new PPSVideoViewFragment.TitleListener() {
            @Override
            public void onTitleHidden(boolean hide) {
                // On hide, the volume and brightness panels are closed first, then the title
                // fragment fades out. On show, it fades back in.
                if (hide) {
                    if (null != titleFragment) {
                        titleFragment.hideVolumePanel();
                        titleFragment.hideBrightnessPanel();
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    fragmentTransaction.setCustomAnimations(
                            android.R.anim.fade_in, android.R.anim.fade_out);

                    fragmentTransaction.hide(titleFragment);
                    // Skipped while the activity is finishing, and the transaction is then left
                    // uncommitted.
                    if (!isFinishing()) {
                        fragmentTransaction.commit();
                    }
                } else {
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    fragmentTransaction.setCustomAnimations(
                            android.R.anim.fade_in, android.R.anim.fade_out);

                    fragmentTransaction.show(titleFragment);
                    if (!isFinishing()) {
                        fragmentTransaction.commit();
                    }
                }
                if (!isFinishing()) {
                    // Applies the hide or show at once, so the title's visibility has already
                    // changed when the callback returns.
                    fragmentManager.executePendingTransactions();
                }
            }

        });

        lockButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the pending auto-hide so it cannot fire during the changes below. The
                // slider is closed only when both of its panes are showing.
                videoViewFragment.cancelAutoHide();

                if (null != sliderSelectorView && null != sliderContentView) {
                    if (sliderSelectorView.isShown()
                            && sliderContentView.isShown()) {
                        sliderSelectorView.setVisibility(View.GONE);
                        sliderContentView.setVisibility(View.GONE);
                    }
                }

                // Branches on the state before this click. When locked, the title is shown; when
                // unlocked, it is hidden. The flag flips at the end.
                if (locked) {
                    videoViewFragment.showTitle();
                    lockButton
                            .setBackgroundResource(R.drawable.player_unlocker_selector);
                } else {
                    videoViewFragment.hideTitle();
                    lockButton
                            .setBackgroundResource(R.drawable.player_locker_selector);
                }
                // Pairs with cancelAutoHide() above. Every click restarts the auto-hide timer
                // instead of letting an old one fire.
                videoViewFragment.scheduleAutoHide();

                // Flipped last so the branch above reads the old value.
                locked = !locked;
            }
        });

        sliderButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: an episode count of 1 shows the tip toast and restarts auto-hide; a
                // count of 2 toggles the slider.
                videoViewFragment.cancelAutoHide();

                // The episode count comes from restoreBundleState(). The slider opens only
                // for lists of two or more; otherwise a tip toast is shown.
                if (playData.getEpisodeCount() >= 2) {
                    // If both panes are showing, the click closes them and restarts auto-hide.
                    // Otherwise it opens them.
                    if (null != sliderSelectorView && null != sliderContentView
                            && sliderSelectorView.isShown()
                            && sliderContentView.isShown()) {
                        PpsLog.verbose("pps", "隐藏播放器侧边栏");
                        sliderContentView.setVisibility(View.GONE);
                        sliderSelectorView.setVisibility(View.GONE);

                        setSliderButtonBackground(R.drawable.player_open_selector);
                        videoViewFragment.scheduleAutoHide();
                    } else {
                        PpsLog.verbose("pps", "打开播放器侧边栏");
                        // The title is hidden while the slider opens, and auto-hide is not
                        // rescheduled in this branch, so the slider stays up until closed.
                        videoViewFragment.hideTitle();

                        sliderSelectorView.setVisibility(View.VISIBLE);
                        sliderContentView.setVisibility(View.VISIBLE);

                        setSliderButtonBackground(R.drawable.player_close_selector);

                        // The fragments are created and committed only on the first open. Later
                        // opens reuse the fragments already in the containers.
                        if (sliderSelectorFragment == null) {
                            sliderSelectorFragment = new PPSPlayerSliderBarSelectorFragment();
                            if (sliderContentFragment == null) {
                                sliderContentFragment = new PPSPlayerSliderBarContentFilmlistFragment();
                            }
                            FragmentTransaction ft = fragmentManager
                                    .beginTransaction();
                            ft.replace(R.id.ppsplayer_sliderbar_selector,
                                    sliderSelectorFragment);
                            ft.replace(R.id.ppsplayer_sliderbar_content,
                                    sliderContentFragment,
                                    "sliderbar_content_filmlist_fragment");
                            ft.commit();
                            // Attaches the new fragments at once, so the slider has content as
                            // soon as its views become visible.
                            fragmentManager.executePendingTransactions();
                        }
                    }
                } else {
                    AppHelper.showCenteredToast(R.string.ppsplayer_sliderbar_btn_tip);
                    videoViewFragment.scheduleAutoHide();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PpsLog.verbose("tv_seekbar", "tv_seekbar---current--focus--ad->" + getCurrentFocus());
        PpsLog.verbose("tv_seekbar", "tv_seekbar---keyCode->" + keyCode);

        // Up or down brings up the title and the tip, then chooses an action by which control
        // holds focus.
        if ((titleFragment != null)
                && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && !bufferLayer.isShown()) {
            PpsLog.verbose("tv_seekbar", "tv_seekbar----->" + "KEYCODE_DPAD---1--");

            videoViewFragment.cancelAutoHide();
            videoViewFragment.showTitle();
            titleFragment.setTvTipVisible(true);

            // With the seek bar focused, progress updates restart, the drag popup closes and
            // auto-hide is rescheduled.
            if (titleFragment.getProgressSeekBar().hasFocus()) {
                PpsLog.verbose("tv_seekbar", "tv_seekbar----->" + "KEYCODE_DPAD---3--");
                videoViewFragment.startProgressUpdates();
                titleFragment.hideDragPopup();
                videoViewFragment.scheduleAutoHide();
            } else if (titleFragment.getHttpSwitchButton().hasFocus()
                    || titleFragment.getFavButton().hasFocus()
                    || titleFragment.getPreButton().hasFocus()
                    || titleFragment.getPlayPauseButton().hasFocus()
                    || titleFragment.getNextButton().hasFocus()
                    || titleFragment.getSoundButton().hasFocus()
                    || titleFragment.getBrightnessButton().hasFocus()
                    || titleFragment.getFullscreenButton().hasFocus()) {
                PpsLog.verbose("tv_seekbar", "tv_seekbar----->" + "KEYCODE_DPAD---4--");
                videoViewFragment.cancelAutoHide();
                videoViewFragment.stopProgressUpdates();
            } else {
                // With focus elsewhere, only auto-hide is rescheduled.
                PpsLog.verbose("tv_seekbar", "tv_seekbar----->" + "KEYCODE_DPAD---5--");
                videoViewFragment.scheduleAutoHide();
            }
            PpsLog.verbose("tv_seekbar", "tv_seekbar----->" + "KEYCODE_DPAD---2--");

        }

        // Left or right brings up the title. Auto-hide restarts unless the seek bar has focus, so
        // the bar stays visible during a seek.
        if ((titleFragment != null)
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && !bufferLayer.isShown()) {
            videoViewFragment.cancelAutoHide();
            videoViewFragment.showTitle();
            titleFragment.setTvTipVisible(true);
            PpsLog.verbose("tv_seekbar", "tv_seekbar---current--focus--1->" + getCurrentFocus());
            if (!titleFragment.getProgressSeekBar().hasFocus()) {
                videoViewFragment.scheduleAutoHide();
            }
        }

        // OK or Enter commits a seek if the seek bar has focus, then resumes progress updates and
        // hides the title.
        if ((titleFragment != null)
                && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && !bufferLayer.isShown()) {
            PpsLog.verbose("tv_seekbar", "tv_seekbar---ok键->");
            if (titleFragment.getProgressSeekBar().hasFocus()) {
                titleFragment.onSeekStop(titleFragment.getProgressSeekBar());
            }
            videoViewFragment.startProgressUpdates();
            videoViewFragment.hideTitle();
        }

        // Toggles playback through the title fragment. The key still goes on to super.onKeyDown.
        if ((titleFragment != null) && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && !bufferLayer.isShown()) {
            PpsLog.verbose("tv_seekbar", "tv_seekbar---play pause键->");
            titleFragment.togglePlayPause();
        }

        // 处理声音
        if ((titleFragment != null)
                && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && !bufferLayer.isShown()) {

            // Returning true right after this keeps super.onKeyDown from also handling the volume
            // key.
            titleFragment.onVolumeKey(keyCode, event);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        PpsLog.verbose("adplayer", "onBackPressed----");
        // The cast assumes any fragment with this tag is a PPSVideoAdWebpageFragment.
        PPSVideoAdWebpageFragment adWebFragment = (PPSVideoAdWebpageFragment) fragmentManager
                .findFragmentByTag("video_ad_web_fragment");
        if ((adWebFragment != null) && adWebFragment.isVisible()) {
            PpsLog.verbose("adplayer", "closeAdWebPage----");
            adWebFragment.handleBack();
        } else {
            videoViewFragment.cancelAutoHide();

            if (null != sliderSelectorView && null != sliderContentView
                    && sliderSelectorView.isShown()
                    && sliderContentView.isShown()) {
                sliderContentView.setVisibility(View.GONE);
                sliderSelectorView.setVisibility(View.GONE);

                setSliderButtonBackground(R.drawable.player_open_selector);
                videoViewFragment.scheduleAutoHide();
            } else if (locked && !bufferLayer.isShown()) {
                Toast.makeText(this, R.string.ppsplayer_lockedscreen,
                        Toast.LENGTH_SHORT).show();
                videoViewFragment.hideControls();
                videoViewFragment.scheduleAutoHide();
            } else {
                closeWithBack();
            }
        }
    }

    public void closeWithBack() {
        // Marks the exit as handled before playback is torn down. The player task is cancelled
        // before the ad stops and the player closes.
        playData.setExitHandled(true);
        videoViewFragment.cancelPlayerTask();

        if (null != adFragment) {
            PpsLog.verbose("iqiyi_ad", "广告back关闭-----");
            adFragment.stopAdPlayback();
            PpsLog.verbose("iqiyi_ad", "广告back关闭=====");
        }

        videoViewFragment.closePlayer(0);
        // Calls the base back handling directly, bypassing this class's override, so the
        // activity's default back behaviour runs.
        super.onBackPressed();
    }

    private void initDisplayMetrics() {
        // Reads the default display once. The sizes are the pixel dimensions in the orientation
        // current at onCreate.
        Display mDisplay = getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        mDisplay.getMetrics(dm);

        density = dm.density;
        // The display density is passed to setDensity as it stands. Example: density 1.5 on a
        // 240 dpi screen.
        playData.setDensity(density);
        // Raw pixel dimensions; they are not updated by anything in this class after onCreate.
        screenHeight = mDisplay.getHeight();
        screenWidth = mDisplay.getWidth();
    }

    public void openAdVideo() {
        // The user check calls UserSession twice. A user who is logged in but not remembered still
        // gets the ad.
        PpsLog.debug("AdManager", "to do openAdVideo");
        // An ad is added only for these setPlayMode codes, and only when the user is not both
        // remembered and logged in. Code 113 and the local-file codes never get one.
        if (playData.getPlayMode() == 105
                || playData.getPlayMode() == 106
                || playData.getPlayMode() == 107
                || playData.getPlayMode() == 109
                || playData.getPlayMode() == 201
                || playData.getPlayMode() == 114) {
            PpsLog.debug("AdManager", "to call initAdVideo");
            if (!(UserSession.getInstance().isRemembered() && UserSession
                    .getInstance().isLoggedIn())) {
                adFragment = new IQiYiVideoAdFragment();
                FragmentTransaction fragTransaction = fragmentManager
                        .beginTransaction();
                fragTransaction.replace(
                        R.id.ppsplayer_activity_advertisement_layer, adFragment,
                        "video_ad_fragment");
                fragTransaction.commit();
                // Attaches the ad fragment at once, before the video layer is hidden below.
                fragmentManager.executePendingTransactions();

                // The video layer stays hidden until the ad fragment calls onAdClosed.
                setVideoLayerVisible(false);
            }
        }
    }

    /**
     * Returns null when the query gives no cursor or an empty one. getColumnIndexOrThrow throws if
     * the provider lacks the DISPLAY_NAME column. managedQuery leaves the cursor's lifecycle to
     * the activity.
     */
    private String getDisplayName(Uri uri) {
        String displayName = null;
        Cursor mCursor = managedQuery(uri,
                new String[] {MediaStore.MediaColumns.DISPLAY_NAME},
                null, null, null);

        if (mCursor != null) {
            int column_index = mCursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            if (mCursor.moveToFirst()) {
                displayName = mCursor.getString(column_index);
            }
        }
        return displayName;
    }

    /**
     * Chooses the play-mode code in priority order. A non-empty directPlay gives 113. Otherwise a
     * non-empty path is checked by partType, then by prefix, then as a local file. Having no path
     * gives 106. When comeFromNextEvent is true, episode data comes from item instead of the
     * bundle, although the direct-play branch still reads the bundle's tvname.
     */
    public void playFromBundle(Bundle bundle, String directPlay, String path,
            String partType, Episode item, boolean comeFromNextEvent) {
        String title = null;
        String tvName = null;
        if (null != directPlay && !directPlay.equals("")) {
            tvName = bundle.getString("tvname");
            // The local playMode string holds the title, not the code. Example: tvname "A" with
            // host "H" gives "A-H". A null tvname gives an empty title.
            String liveHost = PlayUrlHelper.extractLiveHost(directPlay);
            String playMode = "";
            if (tvName == null) {
                playMode = "";
            } else {
                playMode = tvName + "-" + liveHost;
            }

            title = playMode;
            playData.setVideoTitle(title);

            playData.setVideoUri(Uri.parse(directPlay));
            // Code 113 is set even when the title is empty.
            playData.setPlayMode(113);
        } else {
            if (null != path && !path.equals("")) {
                // A null partType or a partType of "0" falls through to the path-prefix checks
                // below.
                if (null != partType && !partType.equals("0")) {
                    // On next-episode calls this branch writes nothing, so the code and fields
                    // keep their previous values.
                    if (!comeFromNextEvent) {
                        restoreBundleState(bundle);

                        String partTitle = bundle
                                .getString("partTitle");
                        playData.setPartTitle(partTitle);
                        PpsLog.debug("PlayUrl", "partTitle=" + partTitle);
                        String playType = bundle
                                .getString("partPlayType");

                        playData.setPlayType(playType);
                        PpsLog.debug("PlayUrl", "playType=" + playType);
                        // Maps partPlayType "0" to "3" onto codes 109 to 112. Any other value
                        // leaves the code unchanged.
                        setPlayTypeMode(playType);
                    }
                } else {
                    if (path.startsWith("pps://")
                            || path.startsWith("tvod://")) {
                        if (comeFromNextEvent) {
                            setVideoItem(item);
                        } else {
                            restoreBundleState(bundle);
                        }

                        // A null or empty converted URL gives code 201, with no play URL stored.
                        String playerUrl = PlayUrlHelper.convertPpsUrl(path);
                        if (null != playerUrl && !playerUrl.equals("")) {
                            PpsLog.verbose("httpplay", "path----1-->" + playerUrl);
                            playData.setPlayUrl(playerUrl);
                            // The stored setting chooses between 105 and 106.
                            if (commonHelper
                                    .isOn(SettingsPrefs.mobileCanPlayHighlineKey)) {
                                playData.setPlayMode(105);
                            } else {
                                playData.setPlayMode(106);
                            }
                        } else {
                            playData.setPlayMode(201);
                        }
                    } else {
                        if (path.trim().startsWith("ppstream://")) {
                            playData.setPlayMode(114);
                        } else if (PlayUrlHelper.handleLocalFile(path)) {
                            if (!comeFromNextEvent) {
                                setTaskInfo(bundle, path);
                            }
                            // isBaseline() was just set by setTaskInfo() from "isbaseline". On
                            // next-episode calls it keeps the previous value.
                            if (playData.isBaseline()) {
                                playData.setPlayMode(102);
                            } else {
                                playData.setPlayMode(103);
                            }
                        } else {
                            if (!comeFromNextEvent) {
                                setTaskInfo(bundle, path);
                            }
                            playData.setPlayMode(202);
                        }
                    }
                }
            } else if (comeFromNextEvent) {
                setVideoItem(item);
                playData.setPlayMode(106);
            } else {
                restoreBundleState(bundle);
                playData.setPlayMode(106);
            }
        }
    }

    private void setTaskInfo(Bundle bundle, String path) {
        // Missing extras read as null for the strings, 0 for playposition and false for
        // isbaseline. Local-task mode is always set.
        String sourceName = bundle.getString("tvname");
        playData.setVideoTitle(sourceName);
        String detailsName = bundle.getString("raw_tvname");
        playData.setDetailsName(detailsName);
        String fid = bundle.getString("fid");
        playData.setFid(fid);
        int playposition = bundle.getInt("playposition");
        playData.setPlayPosition(playposition);
        boolean hasBaseline = bundle.getBoolean("isbaseline");
        playData.setBaseline(hasBaseline);
        playData.setLocalTask(true);
        PpsLog.debug("PlayUrl", "1>>taskpath=" + path);
        // Runs last, after the video title, details name and the other fields above are stored.
        PlayUrlHelper.parseLocalPath(path);
    }

    private void restoreBundleState(Bundle bundle) {
        // The direction extra selects the details item: 0 reads the left key, 1 or 2 the right
        // key, and any other value finds none. With no details item, the episode and details
        // fields are not touched, but the title, definition and HTTP check below still run.
        int currentPosition = bundle.getInt("currentposition");
        PpsLog.verbose("urllist__", "currentposition---->" + currentPosition);
        playData.setCurrentIndex(currentPosition);
        int playState = bundle.getInt("playstate");
        playData.setHistoryType(playState);
        String followId = bundle.getString("followid");
        playData.setFollowId(followId);
        int webPathType = bundle.getInt("direction");
        DetailsItem detailsItem = null;
        HashMap<String, Object> extras = PPStvApp.getInstance().getExtras();
        if (webPathType == 0) {
            detailsItem = (DetailsItem) extras
                    .get("leftDetailsKey");
        } else if (webPathType == 1) {
            detailsItem = (DetailsItem) extras
                    .get("rightDetailsKey");
        } else if (webPathType == 2) {
            detailsItem = (DetailsItem) extras
                    .get("rightDetailsKey");
        }

        if (detailsItem != null) {
            // Unchecked cast, assuming getEpisodes returns an ArrayList of Episode.
            ArrayList<Episode> videoPlayUrlList = (ArrayList<Episode>) detailsItem
                    .getEpisodes();

            // The index must be inside the list. Example: currentposition 3 with 3 episodes fails,
            // so no list, count or current video is stored, but the details item still is.
            if (videoPlayUrlList != null
                    && videoPlayUrlList.size() > currentPosition) {
                playData.setVideoList(videoPlayUrlList);
                playData.setEpisodeCount(videoPlayUrlList.size());
                Episode extractItem = videoPlayUrlList
                        .get(currentPosition);

                playData.setCurrentVideo(extractItem);
                // The history type picks the tvid source: 0 uses the details item's tvid, 1 or 2
                // the episode's. Other values leave the tvid unchanged.
                if (playState == 0) {
                    String albumId = detailsItem.getTvid();
                    playData.setTvid(albumId);
                } else if (playState == 1) {
                    String videoId = extractItem.getTvid();
                    playData.setTvid(videoId);
                } else if (playState == 2) {
                    String videoId = extractItem.getTvid();
                    playData.setTvid(videoId);
                }
                setItemDetails(extractItem);
            }

            // Stored even when the episode index check above failed.
            playData.setDetailsItem(detailsItem);
            setDetailsInfo(detailsItem);
        }

        // Overwrites any video title written above with the bundle's tvname.
        String sourceName = bundle.getString("tvname");
        playData.setVideoTitle(sourceName);
        // The isplayhistory string is stored as the definition.
        String definition = bundle.getString("isplayhistory");
        playData.setDefinition(definition);

        // getVideoId gives the episode's vid only if setItemDetails ran above. Otherwise it is
        // whatever value PlayerState already held.
        boolean isPrepared = PlayUrlHelper.hasHttpPlayUrl(this,
                playData.getVideoId());
        playData.setHasHttpPlayUrl(isPrepared);
    }

    public void setVideoItem(Episode item) {
        // item must be non-null, since it is read straight away. This fills the state for a new
        // episode without the bundle.
        String vid = item.getVid();
        playData.setVideoId(vid);
        PpsLog.verbose("httpplay", "setVideo_id----++--->" + playData.getVideoId());

        String urlKey = item.getUrlKey();
        playData.setPlayerUrl(urlKey);
        PpsLog.verbose("httpplay", "setUrl_key----++--->" + playData.getPlayerUrl());

        // getVideoId() returns the vid stored at the top of this method, so this check must
        // follow that store.
        boolean isPrepared = PlayUrlHelper.hasHttpPlayUrl(this,
                playData.getVideoId());
        playData.setHasHttpPlayUrl(isPrepared);
        String indexCount = item.getName();

        // With no index count, history type 1 or 2 uses the episode's tv name as the video title.
        // Otherwise the video title joins the empty index count with the stored details name.
        if (indexCount == null || indexCount.equals("")) {
            // Reads the history type stored by an earlier restoreBundleState call.
            if (PlayerState.getInstance().getHistoryType() == 1
                    || PlayerState.getInstance().getHistoryType() == 2) {
                indexCount = item.getTvName();
            } else {
                String indexCount2 = PlayerState.getInstance().getDetailsName();
                String indexCount1 = item.getName();
                // Example: a name of "" with details name "Show" gives "-Show", and a null name
                // gives "null-Show".
                indexCount = indexCount1 + "-" + indexCount2;
                PpsLog.verbose("indexcount", "indexcount--set->" + indexCount1);
                playData.setSid(indexCount1);
            }
        } else {
            indexCount = item.getName();
            PpsLog.verbose("indexcount", "indexcount--set->" + indexCount);
            playData.setSid(indexCount);
        }

        playData.setVideoTitle(indexCount);
        // Every new episode starts with the play position at 0 and definition "0".
        playData.setPlayPosition(0);
        // The total time is set to this constant, not to a value taken from the episode.
        int totalTime = 999999998;
        playData.setTotalTime(totalTime);

        String definition = "0";
        playData.setDefinition(definition);

        // The episode's skip start and skip end are copied unchanged.
        int skipTime = item.getSkipStart();
        playData.setSkipTime(skipTime);
        int durationLimit = item.getSkipEnd();
        playData.setDurationLimit(durationLimit);
    }

    private void setItemDetails(Episode item) {
        // Fills the episode fields from the list entry chosen in restoreBundleState.
        int index = item.getPlayPosition();
        // The episode's start position is stored through both setPlayPosition and setStartPosition.
        playData.setPlayPosition(index);
        playData.setStartPosition(index);

        String indexCount = item.getName();
        playData.setSid(indexCount);
        String vid = item.getVid();
        playData.setVideoId(vid);
        String urlKey = item.getUrlKey();
        playData.setPlayerUrl(urlKey);
        String castName = item.getCastName();
        playData.setCastName(castName);
        int skipTime = item.getSkipStart();
        playData.setSkipTime(skipTime);
        int durationLimit = item.getSkipEnd();
        playData.setDurationLimit(durationLimit);
    }

    private void setDetailsInfo(DetailsItem detailsItem) {
        // Copies the nine details fields, from name to vote, into PlayerState unchanged.
        String detailsName = detailsItem.getName();
        playData.setDetailsName(detailsName);
        String classId = detailsItem.getClassId();
        playData.setClassId(classId);
        String className = detailsItem.getClassName();
        playData.setClassName(className);
        String lastError = detailsItem.getLastError();
        playData.setLastError(lastError);
        String subClassId = detailsItem.getSubClassId();
        playData.setSubClassId(subClassId);
        String subClassName = detailsItem.getSubClassName();
        playData.setSubClassName(subClassName);
        String img = detailsItem.getImg();
        playData.setImg(img);
        String detailsType = detailsItem.getType();
        playData.setDetailsType(detailsType);
        String vote = detailsItem.getVote();
        playData.setVote(vote);
    }

    public void setBufferTvName(String vidText) {
        // A null title shows as empty text.
        bufferTvName.setText(vidText);
    }

    public TextView getBufferStateView() {
        return bufferStateText;
    }

    public void setBufferState(String stateText) {
        bufferStateText.setText(stateText);
    }

    public void setBufferStateRes(int id) {
        // Resource-id form of setBufferState.
        bufferStateText.setText(id);
    }

    public void setDownloadSpeed(String stateText) {
        downloadSpeedText.setText(stateText);
    }

    public void setBufferPercent(String percentText) {
        bufferPercentText.setText(percentText);
    }

    public void setBufferPercentRes(int id) {
        // Resource-id form of setBufferPercent.
        bufferPercentText.setText(id);
    }

    public TextView getSeekTimeView() {
        return seekTimeText;
    }

    public void setSeekTime(String seekTime) {
        seekTimeText.setText(seekTime);
    }

    public void setSliderButtonBackground(int id) {
        sliderButton.setBackgroundResource(id);
    }

    /**
     * Called by the ad fragment when it closes: shows the video layer that openAdVideo() hid.
     */
    public void onAdClosed(boolean showVideo) {
        // Receives the ad fragment's choice of whether the video layer becomes visible again.
        setVideoLayerVisible(showVideo);
    }

    /**
     * Before the next episode starts: no stop icon and no old buffer percent.
     */
    public void resetPlayerViews() {
        setStopVisible(false);
        setBufferPercent("");
    }

    public void setVideoLayerVisible(boolean isVisible) {
        if (isVisible) {
            videoLayer.setVisibility(View.VISIBLE);
        } else {
            videoLayer.setVisibility(View.GONE);
        }
    }

    public void setSoundOffVisible(boolean isVisible) {
        if (isVisible) {
            soundOffIcon.setVisibility(View.VISIBLE);
        } else {
            soundOffIcon.setVisibility(View.GONE);
        }
    }

    public void setNoWifiVisible(boolean isVisible) {
        // The icon appears only when requested and the code is one of these network codes.
        // Example: code 101 keeps it hidden even when isVisible is true.
        PpsLog.verbose("testnet", "playmode--1-->" + playData.getPlayMode());
        if (isVisible
                && (playData.getPlayMode() == 105
                || playData.getPlayMode() == 106
                || playData.getPlayMode() == 107
                || playData.getPlayMode() == 108
                || playData.getPlayMode() == 109
                || playData.getPlayMode() == 113
                || playData.getPlayMode() == 201)) {
            PpsLog.verbose("testnet", "playmode--2-->" + playData.getPlayMode());
            noWifiIcon.setVisibility(View.VISIBLE);
        } else {
            PpsLog.verbose("testnet", "playmode--3-->" + playData.getPlayMode());
            noWifiIcon.setVisibility(View.GONE);
        }
    }

    public void setStopVisible(boolean isVisible) {
        if (isVisible) {
            stopIcon.setVisibility(View.VISIBLE);
        } else {
            stopIcon.setVisibility(View.GONE);
        }
    }

    private void registerReceivers() {
        // The battery receiver is an inner class of the title fragment, so it exists only when
        // that fragment was found. The battery broadcast is sticky, so the receiver gets the
        // current state as soon as it is registered.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (titleFragment != null) {
            batteryReceiver = titleFragment.new BatteryBroadcastReceiver();
            registerReceiver(batteryReceiver, filter);
        }

        IntentFilter filter1 = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter1);
    }

    private void unregisterReceivers() {
        // Called from onDestroy. networkReceiver is never null, so this null check always passes.
        if (null != batteryReceiver)
            unregisterReceiver(batteryReceiver);
        if (null != networkReceiver)
            unregisterReceiver(networkReceiver);
    }

    public void resumePlayback() {
        // Despite its name, this pauses a playing video when the code is one of these six network
        // codes, sets the play icon and shows the stop icon. Example: code 113 while playing
        // pauses; code 108 or 101 does nothing.
        PpsLog.verbose("testnet", "playmode--1>" + playData.getPlayMode());
        if (videoViewFragment != null && titleFragment != null) {
            PpsLog.verbose("testnet", "playmode--2>" + playData.getPlayMode());
            if (videoViewFragment.getVideoView().isPlaying()) {
                if (playData.getPlayMode() == 106
                        || playData.getPlayMode() == 107
                        || playData.getPlayMode() == 105
                        || playData.getPlayMode() == 109
                        || playData.getPlayMode() == 113
                        || playData.getPlayMode() == 201) {
                    PpsLog.verbose("testnet", "playmode--3>" + playData.getPlayMode());
                    videoViewFragment.getVideoView().pause();
                    titleFragment.setPlayPauseIcon(R.drawable.ic_play_play);
                    setStopVisible(true);
                }
            }
        }
    }

    private void handleIntent() {
        // An intent with a data URI is handled by scheme alone, and its extras are ignored. Only
        // an intent without a URI reaches playFromBundle.
        Bundle bundle = null;

        Intent intent = getIntent();

        if (intent != null) {
            PpsLog.verbose("httpplay", "intent!=null");
            Uri uri = intent.getData();
            if (uri != null) {
                PpsLog.verbose("httpplay", "uri!=null");
                playData.setVideoUri(uri);
                PpsLog.verbose("httpplay", "uri--->" + uri);
                String scheme = uri.getScheme();
                PpsLog.verbose("httpplay", "scheme--->" + scheme);
                if (scheme != null) {
                    // For a file URI, the title is the last path segment. A RealMedia-format name
                    // gets code 202 with the path as the task; any other gets 101.
                    if (scheme.equals("file")) {
                        String fileName = uri.getLastPathSegment();
                        PpsLog.verbose("httpplay", "tvname---->" + fileName);
                        playData.setVideoTitle(fileName);
                        if (PlayUrlHelper.isRealMediaFormat(fileName)) {
                            PpsLog.verbose("httpplay", "ffmpeg---->" + fileName);
                            String filePath = uri.getPath();
                            playData.setTaskPath(filePath);
                            playData.setPlayMode(202);
                        } else {
                            playData.setPlayMode(101);
                        }
                    } else if (scheme.equals("content")) {
                        // The display name may be null when the provider returns nothing.
                        String sourceName = getDisplayName(uri);
                        PpsLog.verbose("httpplay", "tvname---->" + sourceName);
                        playData.setVideoTitle(sourceName);
                        playData.setPlayMode(101);
                    } else if (scheme.equals("http")) {
                        String fileName = uri.getLastPathSegment();
                        PpsLog.verbose("httpplay", "tvname---->" + fileName);
                        playData.setVideoTitle(fileName);
                        if (PlayUrlHelper.isRealMediaFormat(fileName)) {
                            PpsLog.verbose("httpplay", "ffmpeg---->" + fileName);
                            String filePath = uri.toString();
                            playData.setTaskPath(filePath);
                            playData.setPlayMode(202);
                        } else {
                            playData.setPlayMode(108);
                        }
                    } else if (scheme.equals("pps_upload")) {
                        // Replaces the stored URI with the URI's path parsed on its own. No stat
                        // is reported for this scheme.
                        String filePath = uri.getPath();
                        playData.setVideoUri(Uri.parse(filePath));
                        playData.setPlayMode(101);
                    } else if (scheme.equals("pps_scanfile_pad")) {
                        String fileName = uri.getLastPathSegment();
                        // Marks local-file play and takes playposition from the extras, defaulting
                        // to 0.
                        playData.setLocalFilePlay(true);
                        PpsLog.verbose("httpplay", "tvname--+-->" + fileName);
                        playData.setVideoTitle(fileName);

                        int playposition = intent.getIntExtra(
                                "playposition", 0);
                        playData.setPlayPosition(playposition);

                        if (PlayUrlHelper.isRealMediaFormat(fileName)) {
                            PpsLog.verbose("httpplay", "ffmpeg--+-->" + fileName);
                            String filePath = uri.getPath();
                            playData.setTaskPath(filePath);
                            playData.setPlayMode(202);
                        } else {
                            PpsLog.verbose("httpplay", "mp4--+-->" + fileName);
                            String filePath = uri.getPath();
                            playData.setTaskPath(filePath);
                            // For other formats, the stored URI becomes the bare path parsed as a
                            // URI.
                            playData.setVideoUri(Uri.parse(playData
                                    .getTaskPath()));
                            playData.setPlayMode(101);
                        }
                    }
                    // Reported for every non-null scheme except pps_upload, including schemes that
                    // matched none of the branches above.
                    if (!scheme.equals("pps_upload")) {
                        String suffix = PlayUrlHelper.getFileExtension(uri
                                .getLastPathSegment());
                        StatReporter.getInstance().reportMbView(
                                "播放器-关联播放-" + suffix);
                    }
                }
            } else {
                PpsLog.verbose("httpplay", "uri==null");
                bundle = intent.getExtras();
            }
        }

        // bundle is null when there is no intent, when a URI was present, or when the intent has
        // no extras. Nothing more is read then.
        if (bundle != null) {
            PpsLog.verbose("httpplay", "bundle!=null");

            String directplay = bundle.getString("directplay");
            playData.setDirectPlayPath(directplay);
            String path = bundle.getString("taskpath");
            playData.setTaskPath(path);
            PpsLog.debug("PlayUrl", "taskpath=" + path);
            String partType = bundle.getString("partType");
            playData.setPartType(partType);
            PpsLog.debug("PlayUrl", "partType=" + partType);
            // Passes a null item with comeFromNextEvent false, so item is never dereferenced on
            // this path.
            playFromBundle(bundle, directplay, path, partType, null, false);

        }
    }

    private void setPlayTypeMode(String playType) {
        // Null, empty or unlisted values leave the code unchanged.
        if (null != playType && !playType.equals("")) {
            if (playType.equals("0")) {
                playData.setPlayMode(109);
            } else if (playType.equals("1")) {
                playData.setPlayMode(110);
            } else if (playType.equals("2")) {
                playData.setPlayMode(111);
            } else if (playType.equals("3")) {
                playData.setPlayMode(112);
            }
        }
    }
}
