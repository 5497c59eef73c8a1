/*
 * Controls playback of the current video on a DLNA renderer chosen by the "udn" argument. On
 * creation it pauses the local video view. Once the activity exists, an AsyncTask registers this
 * fragment for DlnaManager's three callbacks, sends the "uri" argument to the renderer and waits
 * about ten seconds for a set-uri result of 0 before asking the renderer to play. Renderer
 * callbacks write state_current, the status text and whether the seek bar is enabled, and while
 * the state is playing a Handler polls position and volume every 500 ms. Dismissing detaches the
 * listeners, cancels the task and the polling, stops the renderer and resumes the local video.
 */
package tv.pps.tpad.player.dlna;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseDialogFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.player.PPSVideoViewFragment;
import tv.pps.tpad.player.PlayerState;
import tv.pps.tpad.util.AppHelper;

public class DlnaDMRControllerDialogFragment extends BaseDialogFragment implements
        DlnaManager.OnRenderStateChangedEventListener, DlnaManager.OnSetUriStateResultEventListener,
        DlnaManager.OnTransportInfoEventListener {

    /**
     * Message code for the polling Handler; each time it is handled, it reschedules itself 500 ms
     * later.
     */
    private static final int GET_DLNA_STATUS_INFO = 0;

    /**
     * Maximum of the volume bar; renderer readings outside VOLUME_MIN..VOLUME_MAX are ignored by
     * the poll.
     */
    private static final int VOLUME_MAX = 100;

    private static final int VOLUME_MIN = 0;

    private PlayerState ppsplaydata;

    private PPSVideoViewFragment videoview_fragment;

    private View view;

    private TextView dmr_name_textview;

    private TextView dmr_status_textview;

    private TextView dmr_tv_name_textview;

    private TextView dmr_total_tvtime_textview;

    private TextView dmr_playtime_textview;

    private ImageButton dmr_play_or_pause_btn;

    private SeekBar dmr_tv_seekbar;

    private SeekBar dmr_volume_seekbar;

    private StartConnectDlanDmrDevice start_connecting_dlna_dmr;

    private String dmr_name;

    private String tv_name;

    private String uri;

    private String udn;

    private DlnaManager dlna_manager = PPStvApp.getInstance().getDlnaManager();

    private DMRPlayInfo dmr_playinfo;

    /**
     * Last position shown, in seconds, so the poll updates the text and seek bar only when the
     * position changes.
     */
    private int playedtime = 0;

    /**
     * Video length in seconds: PlayerState's total time divided by 1000, e.g. 5400000 becomes
     * 5400. It is also the seek bar maximum and the upper bound for accepted positions.
     */
    private int tv_duration_time = 0;

    /**
     * Last volume written to the volume bar, so unchanged readings are skipped.
     */
    private int volume_current = 0;

    /**
     * Written by both the render-state and the transport-info callbacks; the poll fetches play
     * info only while this equals MAVRCP_PLAYING.
     */
    private int state_current = DlnaPlayStatusEnum.MAVRCP_INIT; // 0-播放中 1-停止 2-暂停中 3-录制中 4-准备播放 5-没有新文件6-未知状态

    /**
     * Volatile so the background wait loop sees the value written by the set-uri callback; -1
     * means no answer yet.
     */
    private volatile int set_uri_state_result = -1; // 0-cansetur

    private boolean dmr_playing = false; // 判断DMR是否在播放

    private boolean dmr_support_volume = false;// 是否支持音量调节

    private boolean dmr_canplay = false; // 判断DMR是否可以播放

    /**
     * Set only after dmrPlay is sent from onPostExecute, so a STOPPED transport event before that
     * point does not close the dialog.
     */
    private boolean dmr_isCalledPlay = false;// 标志文件已播放

    /**
     * Reads the "udn", "dmr_name" and "uri" arguments, so the fragment needs the Bundle set in
     * openDmrControllerDialogFragment; getArguments() returning null would fail here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ppsplaydata = PlayerState.getInstance();
        videoview_fragment = (PPSVideoViewFragment) getFragmentManager()
                .findFragmentByTag("ppsvideoview_fragment");
        if ((videoview_fragment != null) && videoview_fragment.getVideoView().isPlaying()) {
            videoview_fragment.getVideoView().pause();
        }
        dmr_playinfo = new DMRPlayInfo();
        udn = this.getArguments().getString("udn");
        dmr_name = this.getArguments().getString("dmr_name");
        uri = this.getArguments().getString("uri");
        if (ppsplaydata != null) {
            tv_name = ppsplaydata.getVideoTitle();
            tv_duration_time = ppsplaydata.getTotalTime() / 1000;
        }
        // Volume control is enabled only when dmrSupportVolume returns exactly 1; any other value
        // leaves the volume bar disabled.
        if (dlna_manager != null && 1 == dlna_manager.dmrSupportVolume(udn)) {
            dmr_support_volume = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ppsplayer_dlna_dmr_controller, container, false);
        dmr_name_textview = (TextView) view.findViewById(R.id.dlna_controller_dmr_name);
        dmr_status_textview = (TextView) view
                .findViewById(R.id.dlna_controller_dmr_status_text);
        dmr_tv_name_textview = (TextView) view.findViewById(R.id.dlna_controller_dmr_tvname);
        dmr_playtime_textview = (TextView) view
                .findViewById(R.id.dlna_controller_dmr_playtime);
        dmr_total_tvtime_textview = (TextView) view
                .findViewById(R.id.dlna_controller_dmr_total_tvtime);
        dmr_play_or_pause_btn = (ImageButton) view
                .findViewById(R.id.dlna_controller_dmr_play_or_pause_btn);
        dmr_tv_seekbar = (SeekBar) view.findViewById(R.id.dlna_controller_dmr_tv_seekbar);
        dmr_volume_seekbar = (SeekBar) view
                .findViewById(R.id.dlna_controller_dmr_volume_seekbar);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // AsyncTask.execute runs onPreExecute on this thread before returning, so the "connecting"
        // status text and the listeners are set before the lines below run.
        start_connecting_dlna_dmr = (StartConnectDlanDmrDevice) new StartConnectDlanDmrDevice()
                .execute();
        dmr_name_textview.setText(dmr_name);
        dmr_tv_name_textview.setText(tv_name);
        setTvTotalTime(tv_duration_time);
        dmr_tv_seekbar.setMax(tv_duration_time);
        dmr_volume_seekbar.setMax(VOLUME_MAX);
        if (dmr_support_volume) {
            dmr_volume_seekbar.setClickable(true);
            dmr_volume_seekbar.setEnabled(true);
        } else {
            dmr_volume_seekbar.setClickable(false);
            dmr_volume_seekbar.setEnabled(false);
        }
        // 初始给定播放进度条可以用
        if (state_current == DlnaPlayStatusEnum.MAVRCP_PLAYING) {
            dmr_tv_seekbar.setClickable(true);
            dmr_tv_seekbar.setEnabled(true);
        } else {
            dmr_tv_seekbar.setClickable(false);
            dmr_tv_seekbar.setEnabled(false);
        }
        dmr_tv_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seek_to = seekBar.getProgress();
                if (dlna_manager != null && udn != null) {
                    dlna_manager.dmrSeek(udn, seek_to);
                }
                if (dmr_info_handler != null) {
                    dmr_info_handler.sendEmptyMessageDelayed(GET_DLNA_STATUS_INFO, 500);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (dmr_info_handler != null) {
                    dmr_info_handler.removeMessages(GET_DLNA_STATUS_INFO);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        dmr_volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int volume = seekBar.getProgress();
                if (dlna_manager != null && udn != null) {
                    dlna_manager.dmrSetVolume(udn, volume);
                }
                if (dmr_info_handler != null) {
                    dmr_info_handler.sendEmptyMessageDelayed(GET_DLNA_STATUS_INFO, 500);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (dmr_info_handler != null) {
                    dmr_info_handler.removeMessages(GET_DLNA_STATUS_INFO);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        dmr_play_or_pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dmr_playing is flipped locally right after the command; the next render callback
                // overwrites it with the state the renderer reports.
                if (dmr_playing) {
                    if (dlna_manager != null && udn != null) {
                        dlna_manager.dmrPause(udn);
                        dmr_playing = false;
                    }
                } else {
                    if (dlna_manager != null && udn != null) {
                        dlna_manager.dmrPlay(udn);
                        dmr_playing = true;
                    }
                }
            }
        });
    }

    /**
     * Formats seconds as HH:MM:SS; e.g. 3725 gives minute 62 and hour 1, then second 5 and minute
     * 2, so "01:02:05". Hours are not wrapped, so 100 hours prints three digits.
     */
    private void setTvTotalTime(int tv_total_time) {
        int second = tv_total_time;
        int minute = second / 60;
        int hour = minute / 60;
        second = second % 60;
        minute = minute % 60;
        dmr_total_tvtime_textview.setText(String.format("%02d:%02d:%02d", hour, minute, second));
    }

    /**
     * Same arithmetic as setTvTotalTime, applied to the played position.
     */
    private void refreshPlayedTimeTextView(int playedtime) {
        int second = playedtime;
        int minute = second / 60;
        int hour = minute / 60;
        second = second % 60;
        minute = minute % 60;
        dmr_playtime_textview.setText(String.format("%02d:%02d:%02d", hour, minute, second));
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
     * runs on that thread and may touch the views.
     */
    Handler dmr_info_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_DLNA_STATUS_INFO:
                // Play info is fetched only while playing; in any other state the message just
                // reschedules, so the loop keeps ticking until its messages are removed.
                if (dlna_manager != null && state_current == DlnaPlayStatusEnum.MAVRCP_PLAYING) {
                    dmr_tv_seekbar.setClickable(true);
                    dmr_tv_seekbar.setEnabled(true);
                    dlna_manager.dmrGetPlayInfo(udn, dmr_playinfo);
                    int volume = dmr_playinfo.getVolume();
                    PpsLog.info("DLNA_JNI", "volume--->" + volume);
                    // The volume bar moves only when volume is supported, the reading changed and
                    // it lies within 0..100.
                    if (dmr_support_volume && volume != volume_current && volume >= VOLUME_MIN
                            && volume <= VOLUME_MAX) {
                        dmr_volume_seekbar.setProgress(volume);
                        volume_current = volume;
                    }
                    int position = dmr_playinfo.getPosition();
                    PpsLog.info("DLNA_JNI", "position--->" + position);
                    // Shows the stop icon on every playing tick; the PAUSED callback switches it
                    // back to the play icon.
                    dmr_play_or_pause_btn.setImageResource(R.drawable.ic_play_stop);
                    // A position is accepted only if it changed, is above 0 and is not past the
                    // duration; e.g. for a 5400 s video, readings of 0 or 6000 are ignored.
                    if (position != playedtime && position > 0
                            && position <= tv_duration_time) {
                        playedtime = position;
                        refreshPlayedTimeTextView(position);
                        dmr_tv_seekbar.setProgress(playedtime);
                    }
                }
                // Reschedules regardless of state; only removeMessages at drag start or in
                // onDismiss ends the loop.
                dmr_info_handler.sendEmptyMessageDelayed(GET_DLNA_STATUS_INFO, 500);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.Theme_Background);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Listeners are detached first. cancel(true) then interrupts the wait task's sleep, which
        // ends its loop early, and because the task is cancelled, onPostExecute does not run.
        // After that, polling is removed, the renderer is told to stop and local playback resumes.
        stopDlnaEventListener();
        if (start_connecting_dlna_dmr != null) {
            start_connecting_dlna_dmr.cancel(true);
        }
        if (dmr_info_handler != null) {
            dmr_info_handler.removeMessages(GET_DLNA_STATUS_INFO);
        }
        if (dlna_manager != null) {
            // dmrStop is sent even when dmrPlay was never called, e.g. after a set-uri timeout.
            dlna_manager.dmrStop(udn);
        }
        if (videoview_fragment != null) {
            videoview_fragment.getVideoView().resume();
        }
        super.onDismiss(dialog);
    }

    /**
     * Called from onPreExecute, so all three listeners are in place before setDmrUri is sent in
     * doInBackground.
     */
    private void initDlnaEventListener() {
        PpsLog.info("DLNA_JNI", "------initDlnaEventListener----");
        if (dlna_manager != null) {
            dlna_manager.SetOnRenderStateChangedEventListener(DlnaDMRControllerDialogFragment.this);
            dlna_manager.SetOnTransportInfoEventListener(DlnaDMRControllerDialogFragment.this);
            dlna_manager.SetOnSetUriStateResultEventListener(DlnaDMRControllerDialogFragment.this);
        }
    }

    private void stopDlnaEventListener() {
        PpsLog.info("DLNA_JNI", "------stopDlnaEventListener----");
        if (dlna_manager != null) {
            dlna_manager.SetOnRenderStateChangedEventListener(null);
            dlna_manager.SetOnTransportInfoEventListener(null);
            dlna_manager.SetOnSetUriStateResultEventListener(null);
        }
    }

    @Override
    public void OnRenderStateChangedNotify(int current_state_state) {
        PpsLog.info("DLNA_JNI", "playState--->" + current_state_state);
        state_current = current_state_state;

        // 接收到通知之后，判断播放进度条是否可用
        if (state_current == DlnaPlayStatusEnum.MAVRCP_PLAYING) {
            dmr_tv_seekbar.setClickable(true);
            dmr_tv_seekbar.setEnabled(true);
        } else {
            dmr_tv_seekbar.setClickable(false);
            dmr_tv_seekbar.setEnabled(false);
        }
        switch (current_state_state) {
        case DlnaPlayStatusEnum.MAVRCP_PLAYING:
            dmr_status_textview.setText(R.string.dlna_dmr_status_info_playing);
            dmr_playing = true;
            if (dmr_info_handler != null) {
                dmr_info_handler.sendEmptyMessage(GET_DLNA_STATUS_INFO);
            }
            break;

        case DlnaPlayStatusEnum.MAVRCP_STOPPED:
            dmr_playing = false;
            dmr_status_textview.setText(R.string.dlna_dmr_status_info_stoped);
            // No listener is passed here; the transport state is delivered to
            // OnTransportInfoEventNotify, the callback registered in initDlnaEventListener.
            dlna_manager.dmrGetTransportInfo(udn);
            break;

        case DlnaPlayStatusEnum.MAVRCP_PAUSED:
            dmr_playing = false;
            dmr_play_or_pause_btn.setImageResource(R.drawable.ic_play_play);
            dmr_status_textview.setText(R.string.dlna_dmr_status_info_pause);
            break;

        case DlnaPlayStatusEnum.MAVRCP_RECORDING:
            dmr_playing = false;
            dmr_status_textview.setText(R.string.dlna_dmr_status_info_recording);
            break;

        case DlnaPlayStatusEnum.MAVRCP_TRANSITIONING:
            dmr_playing = false;
            dmr_status_textview.setText(R.string.dlna_dmr_status_info_transitioning);
            break;

        case DlnaPlayStatusEnum.MAVRCP_NO_MEDIA:
            dmr_playing = false;
            dmr_status_textview.setText(R.string.dlna_dmr_status_info_no_media);
            AppHelper.showCenteredToast(R.string.dlna_dmr_status_info_no_media);
            break;

        case DlnaPlayStatusEnum.MAVRCP_UNKNOWN:
            dmr_playing = false;
            dmr_status_textview.setText(R.string.dlna_dmr_status_info_unknow);
            AppHelper.showCenteredToast(R.string.dlna_dmr_status_info_unknow);
            dismiss();
            break;

        default:
            dmr_playing = false;
            AppHelper.showCenteredToast(R.string.dlna_dmr_status_info_errorstate);
            dismiss();
            break;
        }
    }

    @Override
    public void OnTransportInfoEventNotify(int current_state_state) {
        PpsLog.info("DLNA_JNI", "transportState--->" + current_state_state);
        state_current = current_state_state;
        if (dmr_isCalledPlay && (current_state_state == DlnaPlayStatusEnum.MAVRCP_STOPPED) && this != null) {
            AppHelper.showCenteredToast(R.string.dlna_dmr_status_info_stoped);
            dismiss();
        }
    }

    @Override
    public void OnSetUriStateResultEventNotify(int state) {
        set_uri_state_result = state;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground only waits for the
     * set-uri answer.
     */
    private class StartConnectDlanDmrDevice extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dmr_status_textview.setText(R.string.dlna_dmr_status_info_connectiong);
            initDlnaEventListener();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (dlna_manager != null) {
                // Both flags are reset before the URI is sent, so an answer left over from an
                // earlier attempt is not mistaken for this one.
                dmr_isCalledPlay = false;
                set_uri_state_result = -1;
                dlna_manager.setDmrUri(udn, uri);
                int count = 0;

                // The loop checks, sleeps 500 ms and adds 500 until count reaches 10000, i.e.
                // after 20 sleeps or about 10 s. An interrupt from cancel(true) breaks out with
                // dmr_canplay still false.
                do {
                    if (set_uri_state_result == 0) {
                        dmr_canplay = true;
                        break;
                    } else {
                        dmr_canplay = false;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        count += 500;
                    }
                } while (count < 10000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On success it sends play and sets dmr_isCalledPlay so a later STOPPED transport
            // event closes the dialog. On timeout it dismisses and shows an error toast.
            if (dmr_canplay) {
                dlna_manager.dmrPlay(udn);
                dmr_isCalledPlay = true;
            } else {
                dismiss();
                AppHelper.showCenteredToast(R.string.dlna_dmr_status_info_error_prestate);
            }
        }
    }
}
