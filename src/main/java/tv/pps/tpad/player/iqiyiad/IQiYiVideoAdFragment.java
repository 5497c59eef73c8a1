/*
 * Plays a pre-roll video ad inside the player screen and reports its progress to an ads client.
 * onActivityCreated builds the ad request, starts an AdLoadTask and wires listeners on the
 * embedded PPSVideoView. playAd loads a material URL and looks up its CupidAd by that URL. When a
 * material completes or fails, the next URL is polled from the loader until none is left, and then
 * closeAd stops playback and removes the fragment. A Handler ticks every 500 ms to update the
 * countdown and send quartile pings, enforces an overall timeout, and, after a tap opens the
 * click-through page, polls whether that page is still shown.
 */
package tv.pps.tpad.player.iqiyiad;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.ads.AdsClient;
import com.velreren.ads.CupidAd;

import java.net.URLEncoder;
import java.util.HashMap;

import org.openudid.OpenUDID_manager;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragmentForPlayer;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.localserver.EmsServer;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.player.PPSVideoAdWebpageFragment;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.player.PPSVideoView;
import tv.pps.tpad.player.PlayUrlHelper;
import tv.pps.tpad.player.PlayerState;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.UserSession;

public class IQiYiVideoAdFragment extends BaseFragmentForPlayer implements
		OnTouchListener {
	private View bufferLayer;
	private View rootView;// 视频贴片view
	private PPSVideoView videoView;// 贴片中的播放器
	private TextView remainingTimeText;// 剩余时长
	private View volumeLayout;// 音量按钮
	private View skipLayout;// 跳过广告按钮
	private TextView volumeText, clickAdText;// 音量大小，点击查看详情
	private GestureDetector gestureDetector;
	private PPSVideoAdWebpageFragment webpageFragment;// 响应点击事件后的网页展示fragment
	/**
	 * Remaining time in ms for the whole ad break across all materials. It is set once from the
	 * loader's total seconds times 1000, then reduced by each finished material's adDuration, so
	 * the countdown covers every material.
	 */
	private int totalTime;// 广告时长，单位ms
	private boolean adVisible = true;// 广告是否可见
	private boolean adPaused = false;
	private int savedPosition = 0;// 暂停时记录的当前播放位置
	/**
	 * Duration in ms of the material now loaded, read from the player in onPrepared; it is the
	 * divisor for the quartile percentage.
	 */
	private int videoDuration;// 广告时长
	private PlayerState playerSettings = PlayerState.getInstance();
	private AudioManager audioManager;
	private AdLoadTask adLoader;
	private AdsClient adsClient;
	private boolean muted = false;// 是否设置为静音
	private int currentVolume = 0;// 当前音量大小
	private int currentPosition;
	private int remainingSeconds;// 广告剩余秒数
	/**
	 * Music-stream volume captured in onActivityCreated before the ad plays; it is the fallback
	 * level when restoring sound finds the stream at zero.
	 */
	private int originalVolume = 0;
	/**
	 * Ads returned by the loader, keyed by material URL; playAd looks up the current ad with the
	 * exact URL it plays.
	 */
	private HashMap<String, CupidAd> adMap;
	private CupidAd currentAd;
	private int currentAdId;
	private String clickThroughUrl;
	private int adDuration;// 当前广告素材时长，单位ms
	/**
	 * Once true it stays true, so later playAd calls neither recompute totalTime nor schedule
	 * another timeout.
	 */
	private boolean switchedSource = false;// 是否切换到了下一个广告素材
	/**
	 * playAd resets all three flags to true for each material, so each quartile is reported once
	 * per material.
	 */
	private boolean quartileSent[] = { true, true, true };// 1/4,1/2,3/4是否尚未投递，投递过就置为false
	private EmsServer emsServer = null;

	/**
	 * 处理播放器消息的Handler，进行剩余时长的更新和投放剩余时长的打点消息 增加一个消息用点击广告后，一直在网页界面，直到时间超过广告时长，则自动结束广告播放
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 0 is the 500 ms progress tick, 1 is the overall timeout that closes the ad,
			// and 2 is the once-a-second check for the click-through page.
			switch (msg.what) {
			case 0:
				currentPosition = videoView.getCurrentPosition();
				// For example, with 30000 ms total and a finished 15000 ms first material,
				// totalTime is 15000; at 4000 ms into the second material this shows
				// (15000-4000)/1000 = 11, and integer division drops any fraction.
				remainingSeconds = (totalTime - currentPosition) / 1000;
				remainingTimeText.setText(String.valueOf(remainingSeconds));

				// 处理投放剩余时长打点消息
				if (adsClient != null) {
					// Progress is measured within the current material, not the whole break: 7600
					// ms of a 15000 ms material gives about 0.507, which passes the 0.25 and 0.5
					// checks. All checks run in the same tick, so a late tick sends every quartile
					// already passed.
					float percent = (float) (1.0 * currentPosition / videoDuration);
					if (percent >= 0.25 && quartileSent[0]) {
						adsClient.onAdFirstQuartile(currentAdId);
						quartileSent[0] = false;
						PpsLog.verbose("iqiyi_ad", "广告1/4投递");
					}
					if (percent >= 0.5 && quartileSent[1]) {
						adsClient.onAdSecondQuartile(currentAdId);
						quartileSent[1] = false;
						PpsLog.verbose("iqiyi_ad", "广告1/2投递");
					}
					if (percent >= 0.75 && quartileSent[2]) {
						adsClient.onAdThirdQuartile(currentAdId);
						quartileSent[2] = false;
						PpsLog.verbose("iqiyi_ad", "广告3/4投递");
					}
				}

				// The tick re-posts itself and keeps running until stopAdPlayback or onPause
				// removes message 0.
				sendEmptyMessageDelayed(0, 500);
				break;
			case 1:
				// Drops any other pending timeout before closing, so closeAd does not run twice
				// from this path.
				removeMessages(1);
				PpsLog.verbose("iqiyi_ad", "广告-----CHECK_OUTTIME_SKIP_AD");
				closeAd();
				break;
			case 2:

				// While the click-through fragment is still registered, the timeout is suspended
				// and this check repeats every second. Once the fragment is gone, a fresh timeout
				// of totalTime plus 5000 ms is armed and the polling stops.
				webpageFragment = (PPSVideoAdWebpageFragment) getFragmentManager()
						.findFragmentByTag("video_ad_web_fragment");

				if (webpageFragment != null) {
					removeMessages(1);
					sendEmptyMessageDelayed(2, 1000);
				} else {
					sendEmptyMessageDelayed(1, totalTime + 5000);
					removeMessages(2);
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	private boolean inBackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emsServer = PPStvApp.getInstance().getEmsServer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ppsplayer_advertisement_fragment,
				container, false);
		videoView = (PPSVideoView) rootView
				.findViewById(R.id.ppsplayer_ppsvideoad_view);
		videoView.setPlayerType(PPSVideoView.PlayerType.SYSTEM);
		videoView.init();
		remainingTimeText = (TextView) rootView
				.findViewById(R.id.ppsplayer_ppsvideoad_text_remaindertime);
		volumeLayout = rootView.findViewById(R.id.ppsplayer_ad_linear_volumn);
		skipLayout = rootView.findViewById(R.id.ppsplayer_ad_linear_jump);
		volumeText = (TextView) rootView.findViewById(R.id.ppsplayer_ad_volumn);
		clickAdText = (TextView) rootView.findViewById(R.id.ppsplayer_click_ad);
		// The buffer layer belongs to the activity layout, not this fragment's view, so it is
		// looked up through getActivity.
		bufferLayer = getActivity().findViewById(
				R.id.ppsplayer_activity_buffer_layer);
		// The root view is made clickable so it keeps receiving the touch stream that onTouch
		// hands to the gesture detector.
		rootView.setOnTouchListener(this);
		rootView.setClickable(true);
		return rootView;
	}

	@Override
	public void onResume() {
		PpsLog.verbose("iqiyi_ad", "广告-----onResume");
		inBackground = false;
		// Clears the loader's speed-limit flag that onPause sets.
		if (adLoader != null) {
			adLoader.clearSpeedLimitFlag();
		}
		webpageFragment = (PPSVideoAdWebpageFragment) getFragmentManager()
				.findFragmentByTag("video_ad_web_fragment");
		boolean adFragmentShowing = !(webpageFragment == null || !webpageFragment
				.isVisible());

		// Playback resumes only when the click-through page is absent or hidden, so returning
		// while that page is on screen leaves the ad paused.
		if (!adFragmentShowing) {
			PpsLog.verbose("iqiyi_ad", "广告-----onResume--start");
			videoView.startVideo();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		inBackground = true;
		if (adLoader != null) {
			adLoader.setSpeedLimitFlag();
		}
		PpsLog.verbose("iqiyi_ad", "广告-----onPause");
		savedPosition = videoView.getCurrentPosition();
		videoView.pauseVideo();

		// All three handler messages are dropped, so the countdown, the timeout and the page check
		// stop while in background.
		if (messageHandler != null) {
			messageHandler.removeMessages(0);
			messageHandler.removeMessages(1);
			messageHandler.removeMessages(2);
		}
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 广告信息请求
		StatReporter statReporter = StatReporter.getInstance();
		String appversion = statReporter.getAppVersion();
		String cupleUID = statReporter.getUuid();
		// The device id stays null when OpenUDID has not finished initializing after sync.
		OpenUDID_manager.sync(getActivity());
		String deviceId = null;
		if (OpenUDID_manager.isInitialized()) {
			deviceId = OpenUDID_manager.getOpenUDID();
		}

		String ptyid = "";
		// ptyid is sent only when the history type is 0. Types 2 and 1 use fixed zone ids, and any
		// other type sends the class id and subclass id instead.
		if (playerSettings.getHistoryType() == 0) {
			DetailsItem playInfo = playerSettings.getDetailsItem();
			if (playInfo != null) {
				ptyid = playInfo.getPtyId();
			}
		}
		int source = playerSettings.getPlayMode();
		String siteId;
		// Play modes 105 and 114 send site id 5; every other mode sends 3.
		if (source == 105 || source == 114) {
			siteId = "5";
		} else {
			siteId = "3";
		}

		String model = StringUtils.getDeviceModel();
		if (model == null) {
			model = "";
		} else {
			// A null model becomes an empty string; otherwise the name is URL-encoded with the
			// one-argument URLEncoder.encode, which uses the platform default charset.
			model = URLEncoder.encode(model);
		}
		String adZoneId = "";
		String channelName = "";
		if (playerSettings.getHistoryType() == 2) {
			adZoneId = "200008";
		} else if (playerSettings.getHistoryType() == 1) {
			adZoneId = "200005";
		} else {
			adZoneId = playerSettings.getClassId();
			channelName = playerSettings.getSubClassId();
		}
		String md = StringUtils.getSignKey();
		// The signature is the lowercased MD5 of the uid followed by the sign key.
		String sig = StringUtils.md5(cupleUID + md).toLowerCase();

		// The task is kept in adLoader. The completion and error listeners below pull the next
		// material URL from it, and playAd reads its total duration and URL-to-ad map.
		adLoader = (AdLoadTask) new AdLoadTask(getActivity(), getFragmentManager(), cupleUID,
				ptyid, "", "qc_100001_100139", appversion, siteId, "",
				channelName, "gpad", null, adZoneId, null, model, deviceId,
				sig, "-1", null, null, null, "", "", "").execute();

		// The skip button is hidden only for a logged-in VIP user; guests and logged-in non-VIP
		// users see it.
		if (UserSession.getInstance().isLoggedIn()) {
			if (UserSession.getInstance().isVip()) {
				skipLayout.setVisibility(View.GONE);
			} else {
				skipLayout.setVisibility(View.VISIBLE);
			}
		} else {
			skipLayout.setVisibility(View.VISIBLE);
		}

		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The countdown starts at the remaining break time in whole seconds; for example,
				// 30000 ms shows 30.
				videoDuration = videoView.getDuration();
				remainingTimeText.setText(String.valueOf(totalTime / 1000));
				bufferLayer.setVisibility(View.GONE);

				PlayUrlHelper.setVideoDisplayMode(getActivity(), videoView, 1);

				PpsLog.verbose("iqiyi_ad", "广告素材开始播放");
				videoView.startVideo();
				// If the click-through page is on screen when the material finishes preparing,
				// playback starts and is paused at once, so the ad does not play under the page.
				if (webpageFragment != null && webpageFragment.isVisible()) {
					videoView.pauseVideo();
				}

				// Starts the 500 ms tick and cancels any pending timeout and page check.
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(0);
					messageHandler.removeMessages(1);
					messageHandler.removeMessages(2);
				}

				if (adsClient != null) {
					adsClient.onAdStarted(currentAdId);
					PpsLog.verbose("iqiyi_ad", "广告开始投递");
				}
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				PpsLog.verbose("iqiyi_ad", "广告OnCompletionListener");
				if (adsClient != null) {
					adsClient.onAdCompleted(currentAdId);
					PpsLog.verbose("iqiyi_ad", "广告结束投递");
				}
				// The finished material's adDuration is subtracted before playAd overwrites it
				// with the next material's value. When the loader has no URL left, the ad closes.
				String nextVideoUrl = adLoader.pollFinalUrl();
				if (nextVideoUrl != null) {
					totalTime -= adDuration;
					switchedSource = true;
					playAd(nextVideoUrl);
					PpsLog.verbose("iqiyi_ad", "2广告素材地址传给播放器"
							+ nextVideoUrl);
				} else {
					closeAd();
				}
			}
		});

		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				PpsLog.verbose("iqiyi_ad", "广告播放错误OnErrorListener");
				Toast.makeText(getActivity().getApplicationContext(),
						R.string.videoview_error_ad_play_error,
						Toast.LENGTH_SHORT).show();
				if (adsClient != null) {
					adsClient.onAdError(currentAdId);
					PpsLog.verbose("iqiyi_ad", "广告错误投递");
				}
				// Errors take the same path as completion: play the next material or close.
				// Returning true tells MediaPlayer the error was handled, so its completion
				// callback is not invoked.
				String nextVideoUrl = adLoader.pollFinalUrl();
				if (nextVideoUrl != null) {
					totalTime -= adDuration;
					switchedSource = true;
					playAd(nextVideoUrl);
					PpsLog.verbose("iqiyi_ad", "2广告素材地址传给播放器"
							+ nextVideoUrl);
				} else {
					closeAd();
				}
				return true;
			}
		});

		videoView.setOnInfoListener(new OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		videoView.setMySizeChangeListener(new PPSVideoView.SizeChangeListener() {

			@Override
			public void onSizeChanged() {
				// Reapplies the display mode whenever the video size changes, as onPrepared does
				// for the first layout.
				PlayUrlHelper.setVideoDisplayMode(getActivity(), videoView, 1);
			}
		});

		volumeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unmuting keeps the current stream volume if it is above zero, for example when
				// the user raised it while muted; otherwise it restores originalVolume. Muting
				// sets the music stream to 0.
				currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (muted) {
					volumeText.setText(R.string.ad_close_volumn);
					if (currentVolume > 0) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, currentVolume, 0);
					} else {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, originalVolume, 0);
					}

				} else {
					volumeText.setText(R.string.ad_closed_volumn);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							0);
				}
				muted = !muted;
			}
		});

		// The skip button does not end the ad; it only shows a toast.
		skipLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 弹toast提示
				Toast.makeText(getActivity().getApplicationContext(),
						R.string.videoview_skip_ad_play, Toast.LENGTH_SHORT)
						.show();
			}
		});

		// Only single taps have an effect; every other gesture callback declines or does nothing.
		gestureDetector = new GestureDetector(getActivity(),
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						PpsLog.verbose("iqiyi_ad", "广告-----onSingleTapUp");
						// Taps are ignored when the current ad has no click-through URL.
						if (clickThroughUrl != null
								&& !clickThroughUrl.equals("")) {
							Bundle bundle = new Bundle();
							bundle.putString("webpage_url", clickThroughUrl);
							// The page fragment gets the URL argument only when it is first
							// created; later taps reuse the instance registered under the tag.
							if (null == webpageFragment) {
								webpageFragment = new PPSVideoAdWebpageFragment();
								webpageFragment.setArguments(bundle);
							} else {
								webpageFragment = (PPSVideoAdWebpageFragment) getFragmentManager()
										.findFragmentByTag(
												"video_ad_web_fragment");
							}

							if (adsClient != null) {
								adsClient.onAdClicked(currentAdId);
								PpsLog.verbose("iqiyi_ad", "广告点击投递");
							}
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction transaction = fragmentManager
									.beginTransaction();
							transaction
									.replace(
											R.id.ppsplayer_activity_ad_webpage_layer,
											webpageFragment,
											"video_ad_web_fragment");
							transaction.commit();
							// Executing pending transactions at once makes the fragment findable
							// by tag before message 2 checks for it.
							fragmentManager.executePendingTransactions();
							// 检查是否一直停留在网页界面，离开网页后重新开始广告超时计时
							messageHandler.sendEmptyMessage(2);
						}
						// The tap is reported as consumed even when no page opens.
						return true;
					}
				});
	}

	/**
	 * 关闭广告播放
	 */
	public void closeAd() {
		// 停止广告
		stopAdPlayback();

		// The activity's buffer layer is shown again before control goes back to the activity.
		bufferLayer.setVisibility(View.VISIBLE);

		// Runs only while attached, because getActivity and getFragmentManager need the fragment
		// to be added. commitAllowingStateLoss lets the removal proceed even when called from a
		// player callback after the activity state was saved, and executePendingTransactions
		// applies it immediately.
		if (this.isAdded()) {
			((PPSVideoPlayerActivity) getActivity()).onAdClosed(true);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(this);
			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * 停止广告播放
	 */
	public void stopAdPlayback() {

		// Removing the messages first keeps the tick and the timeout from acting on the stopped
		// player.
		if (messageHandler != null) {
			messageHandler.removeMessages(0);
			messageHandler.removeMessages(1);
			messageHandler.removeMessages(2);
		}
		// Sound is restored after a mute: a nonzero current volume is kept, and a zero one goes
		// back to originalVolume.
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (currentVolume > 0) {
			audioManager
					.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
							0);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					originalVolume, 0);
		}
		savedPosition = 0;
		if (videoView != null) {
			PpsLog.verbose("check_wait_for",
					"ppsvideo_ad_videoview--stopPlayback--start-->");
			videoView.stopVideo();
			PpsLog.verbose("check_wait_for",
					"ppsvideo_ad_videoview--stopPlayback--end-->");
		}
		// Marks the ad hidden and paused for callers that read isAdVisible and isAdPaused.
		setAdVisible(false);
		setAdPaused(true);
		if (!inBackground && emsServer != null) {
			emsServer.setEmsLimitSpeed(-1, 32);
			PpsLog.debug("speed_limit", "setEmsLimitSpeed 0xFFFFFFFF, 32");
		}
		if (emsServer != null) {
			emsServer.setEmsLimitSpeed(-1, 32);
			PpsLog.debug("speed_limit", "setEmsLimitSpeed 0xFFFFFFFF, 32");
		}
	}

	/**
	 * 播放广告
	 */
	public void playAd(String url) {
		// Stops any material still playing before loading the new path.
		videoView.stopVideo();
		videoView.setVideoPath(url);
		setAdVisible(true);
		setAdPaused(false);

		// Only the first material sets totalTime, in ms from the loader's total seconds, and arms
		// the timeout 5000 ms later; for example, 30 s gives a timeout after 35000 ms.
		if (!switchedSource) {
			totalTime = adLoader.getTotalDuration() * 1000;
			PpsLog.verbose("iqiyi_ad", "totaltime-->" + totalTime);
			messageHandler.sendEmptyMessageDelayed(1, totalTime + 5000);
		}

		if (adLoader != null) {
			adMap = adLoader.getAdsByUrl();
			if (adMap != null) {
				// The lookup needs the exact URL string used as the map key. When no ad matches,
				// the previous ad's id, duration and click URL stay in place.
				currentAd = adMap.get(url);
				if (currentAd != null) {
					currentAdId = currentAd.getAdId();
					adDuration = currentAd.getDuration() * 1000;
					clickThroughUrl = currentAd.getClickThroughUrl();
				}
			}
		}

		// 将广告剩余时长打点标记都重置为true，表示都没投递
		for (int i = 0; i < quartileSent.length; i++) {
			quartileSent[i] = true;
		}
	}

	@Override
	public void onDestroyView() {
		PpsLog.verbose("iqiyi_ad", "广告onDestroyView关闭-----");

		// Cancels the load task and its pending ad and client requests before the ads client sends
		// its queued ping-backs.
		if (adLoader != null) {
			adLoader.cancel(true);
			adLoader.cancelAdRequests(getActivity(), true);
			adLoader.cancelClientRequests(getActivity(), true);
		}

		if (adsClient != null) {
			adsClient.sendAdPingBacks();
			PpsLog.verbose("iqiyi_ad", "sendAdPingBacks");
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		PpsLog.verbose("iqiyi_ad", "广告onDestroy关闭-----");
		super.onDestroy();
	}

	/**
	 * @return 返回videoview
	 */
	public PPSVideoView getVideoView() {
		return videoView;
	}

	/**
	 * @return 返回adVisible
	 */
	public boolean isAdVisible() {
		return adVisible;
	}

	/**
	 * @param adVisible
	 *            要设置的adVisible
	 */
	public void setAdVisible(boolean adVisible) {
		this.adVisible = adVisible;
	}

	/**
	 * @return 返回adPaused
	 */
	public boolean isAdPaused() {
		return adPaused;
	}

	/**
	 * @param adPaused
	 *            要设置的adPaused
	 */
	public void setAdPaused(boolean adPaused) {
		this.adPaused = adPaused;
	}

	/**
	 * @param webpageFragment
	 *            要设置的webpageFragment
	 */
	public void setWebpageFragment(PPSVideoAdWebpageFragment webpageFragment) {
		this.webpageFragment = webpageFragment;
	}

	public void setAdsClient(AdsClient adsClient) {
		this.adsClient = adsClient;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PpsLog.verbose("adplayer", "广告-----onTouch");
		// Every touch on the root view goes to the gesture detector created in onActivityCreated,
		// and its result decides whether the event is consumed.
		return gestureDetector.onTouchEvent(event);
	}

}
