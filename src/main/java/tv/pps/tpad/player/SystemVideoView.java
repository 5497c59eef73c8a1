/*
 * Plays a URI with the platform MediaPlayer on a SurfaceView and exposes it to a MediaController.
 * The player exists only while both a URI and a surface are present: setVideoUriWithHeaders and
 * surfaceCreated each call openMediaPlayer, which returns early until both are set, and
 * surfaceDestroyed releases it. start, pause and seekTo calls made before preparation are
 * remembered in targetState and seekWhenReady. They are then applied in onPrepared or, once the
 * surface size equals the video size, in surfaceChanged.
 */
package tv.pps.tpad.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;

import java.io.IOException;
import java.util.Map;

import tv.pps.modules.PpsLog;

public class SystemVideoView extends SurfaceView implements MediaPlayerControl {
	private Context context;
	private String tag = "PPSVideoViewSystem";

	private int duration;
	/**
	 * Set to 1 when prepareAsync is issued, 2 when prepared, 3 on start, 4 on pause, 5 on
	 * completion, -1 on error and 0 when the player is released.
	 */
	private int currentState = 0;
	private int targetState = 0;
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer mediaPlayer = null;
	private int videoWidth;
	private int videoHeight;
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Milliseconds to seek to once prepared; 0 means none, and a new URI clears it.
	 */
	private int seekWhenReady;
	private Uri videoUri;

	private MediaController mediaController;
	private OnCompletionListener userCompletionListener;
	private OnPreparedListener userPreparedListener;
	private OnErrorListener userErrorListener;
	private OnInfoListener userInfoListener = null;
	/**
	 * Last percentage from the buffering callback, reset to 0 on each open.
	 */
	private int bufferPercent;
	/**
	 * Only ever set, to true, in onPrepared, so they stay true after the player is released.
	 */
	private boolean canPauseFlag, canSeekBackFlag, canSeekForwardFlag;
	/**
	 * Optional request headers passed to setDataSource; null when the URI was set without them.
	 */
	private Map<String, String> headers;

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	private PPSVideoView.SizeChangeListener sizeListener;

	/**
	 * Edits the existing layout params in place, so the view must already have params assigned.
	 */
	public void setLayoutSize(int width, int height) {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = height;
		params.width = width;
		this.setLayoutParams(params);
	}

	public void setMySizeChangeListener(
			PPSVideoView.SizeChangeListener sizeListener) {
		this.sizeListener = sizeListener;
	}

	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Sizes are read from the player rather than the callback arguments. Fixing the holder
			// to the video size makes the surface report it back through surfaceChanged, where a
			// pending start can run; a zero size leaves the holder unchanged.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (sizeListener != null)
				sizeListener.onSizeChanged();
			if (videoWidth != 0 && videoHeight != 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
			}
		}
	};

	public SystemVideoView(Context context) {
		super(context);
		this.context = context;
		initVideoView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before a video size is known both are 0, so getDefaultSize uses the spec size for
		// AT_MOST and EXACTLY and 0 for UNSPECIFIED.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		// Push buffers are required for MediaPlayer output on old platform versions; newer ones
		// ignore this type.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = 0;
		targetState = 0;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		setVideoUriWithHeaders(uri, null);
	}

	public void setVideoUriWithHeaders(Uri uri, Map<String, String> headers) {
		videoUri = uri;
		this.headers = headers;
		// A new URI discards any seek stored for the previous one.
		seekWhenReady = 0;
		// If the surface is not created yet this returns at once, and surfaceCreated opens the
		// player later.
		openMediaPlayer();
		requestLayout();
		setZOrderMediaOverlay(true);
		invalidate();
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			targetState = 0;
		}
	}

	private void openMediaPlayer() {
		// Both a target and a surface are needed; otherwise the call does nothing and is retried
		// from surfaceCreated or setVideoUriWithHeaders.
		if (videoUri == null || surfaceHolder == null) {
			PpsLog.debug(tag, "=====openVideo======return=");
			return;
		}

		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);

		// Keeps targetState, so a start requested before reopening still runs once the new player
		// is prepared.
		resetPlayer(false);
		try {
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			duration = -1;
			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			mediaPlayer.setOnInfoListener(internalInfoListener);
			mediaPlayer
					.setOnBufferingUpdateListener(internalBufferingListener);
			bufferPercent = 0;

			mediaPlayer.setDataSource(context, videoUri, headers);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// prepareAsync returns at once; internalPreparedListener finishes the move to state 2.
			mediaPlayer.prepareAsync();

			PpsLog.debug(tag, "=====openVideo======normal=");
			currentState = 1;
			attachMediaController();
		} catch (IOException e) {
			PpsLog.warn(tag, "Unable to open content: " + videoUri, e);
			// what 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; the partly set up player stays in the
			// field and is passed to the listeners.
			currentState = -1;
			targetState = -1;
			internalErrorListener.onError(mediaPlayer, 1, 0);
		} catch (IllegalArgumentException e) {
			PpsLog.warn(tag, "Unable to open content: " + videoUri, e);
			currentState = -1;
			targetState = -1;
			internalErrorListener.onError(mediaPlayer, 1, 0);
		}
	}

	public void setMediaController(MediaController controller) {
		if (mediaController != null) {
			mediaController.hide();
		}

		mediaController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if (mediaPlayer != null && mediaController != null) {
			mediaController.setMediaPlayer(this);
			// Anchors to the parent when it is a View; the controls stay disabled outside playback
			// state until onPrepared enables them.
			View anchorView = (this.getParent() instanceof View) ? (View) this
					.getParent() : this;
			mediaController.setAnchorView(anchorView);
			mediaController.setEnabled(isInPlaybackState());
		}
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		userPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		userCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		userErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		userInfoListener = listener;
	}

	private void resetPlayer(boolean resetTarget) {
		if (mediaPlayer != null) {
			// resetTarget false keeps a pending start across a reopen; surfaceDestroyed passes
			// true so nothing restarts on its own.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			if (resetTarget) {
				targetState = 0;
			}
		}
	}

	OnPreparedListener internalPreparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// State becomes 2 before the user listener, seekTo and start run, because each of them
			// checks isInPlaybackState.
			currentState = 2;

			canPauseFlag = canSeekBackFlag = canSeekForwardFlag = true;
			if (userPreparedListener != null) {
				userPreparedListener.onPrepared(mediaPlayer);
			}

			if (mediaController != null) {
				mediaController.setEnabled(true);
			}

			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			int seekToPosition = seekWhenReady;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}

			// Playback starts here only if the surface already has the video size. Otherwise
			// setFixedSize leads to surfaceChanged, which starts once w and h match; for example,
			// a 640x360 video on a surface still at 1280x720 waits for that callback.
			if (videoWidth != 0 && videoHeight != 0) {
				getHolder().setFixedSize(videoWidth, videoHeight);
				if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
					if (targetState == 3) {
						start();
						if (mediaController != null) {
							mediaController.show();
						}
					} else if (!isPlaying()
							&& (seekToPosition != 0 || getCurrentPosition() > 0)) {
						if (mediaController != null) {
							mediaController.show(0);
						}
					}
				}
			} else {
				// Zero dimensions, as for audio-only content, never bring a matching surface size,
				// so start directly.
				if (targetState == 3) {
					start();
				}
			}
		}
	};

	private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			currentState = 5;
			targetState = 5;
			if (mediaController != null) {
				mediaController.hide();
			}

			if (userCompletionListener != null) {
				userCompletionListener.onCompletion(mediaPlayer);
			}
		}
	};

	private OnErrorListener internalErrorListener = new OnErrorListener() {
		// Always returns true, so MediaPlayer does not follow the error with an OnCompletion
		// callback.
		public boolean onError(MediaPlayer mp, int what, int extra) {
			PpsLog.debug(tag, "Error: " + what + "," + extra);
			currentState = -1;
			targetState = -1;
			if (mediaController != null) {
				mediaController.hide();
			}

			if (userErrorListener != null) {
				if (userErrorListener.onError(mediaPlayer, what, extra)) {
					return true;
				}
			}

			return true;
		}
	};

	private OnInfoListener internalInfoListener = new OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
			PpsLog.debug("PlayInfo", "OnInfo: what=" + arg1 + " extra=" + arg2);
			// Returns false when no user listener is set, leaving the event unhandled.
			return userInfoListener != null
					&& userInfoListener.onInfo(mediaPlayer, arg1, arg2);
		}
	};

	private OnBufferingUpdateListener internalBufferingListener = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			PpsLog.debug(tag, "=====surfaceChanged=======");
			surfaceWidth = w;
			surfaceHeight = h;
			// Second place playback can start: onPrepared skipped start because the surface size
			// still differed from the video size.
			boolean isValidState = (targetState == 3);
			boolean hasValidSize = (videoWidth == w && videoHeight == h);
			if (mediaPlayer != null && isValidState == true
					&& hasValidSize == true) {
				// If preparation has not finished, seekTo and start below only record the requests
				// again.
				if (seekWhenReady != 0) {
					seekTo(seekWhenReady);
				}
				start();
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
			PpsLog.debug(tag, "=====surfaceCreated=======");
			surfaceHolder = holder;
			openMediaPlayer();
		}

		// The player is released and targetState cleared; a new surface makes surfaceCreated
		// reopen the stored URI with a new player.
		public void surfaceDestroyed(SurfaceHolder holder) {
			PpsLog.debug(tag, "=====surfaceDestroyed=======");
			surfaceHolder = null;
			if (mediaController != null) {
				mediaController.hide();
			}

			resetPlayer(true);
		}
	};

	/**
	 * Returns false, so the touch is not consumed after toggling the controller.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (isInPlaybackState() && mediaController != null) {
			toggleMediaController();
		}
		return false;
	}

	public boolean onTrackballEvent(MotionEvent ev) {
		if (isInPlaybackState() && mediaController != null) {
			toggleMediaController();
		}
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu and call keys are left to the system; other keys act only in playback
		// state with a controller attached.
		boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL
				&& keyCode != KeyEvent.KEYCODE_ENDCALL;
		if (isInPlaybackState() && isKeyCodeSupported && mediaController != null) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				if (mediaPlayer.isPlaying()) {
					pause();
					mediaController.show();
				} else {
					start();
					mediaController.hide();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
				if (mediaPlayer.isPlaying()) {
					pause();
					mediaController.show();
				}
				return true;
			} else {
				// Other supported keys toggle the controller and still fall through to super.
				toggleMediaController();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void toggleMediaController() {
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}

	public void start() {
		// Outside playback state only targetState is updated, and onPrepared or surfaceChanged
		// starts later.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
		}

		targetState = 3;
	}

	public void pause() {
		if (isInPlaybackState()) {
			// Pausing a player that is not running leaves currentState unchanged but still records
			// the request.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = 4;
			}
		}
		targetState = 4;
	}

	/**
	 * Unlike stopPlayback this keeps targetState, so reopenVideo followed by preparation resumes a
	 * requested start.
	 */
	public void releasePlayer() {
		resetPlayer(false);
	}

	public void reopenVideo() {
		openMediaPlayer();
	}

	public int getDuration() {
		if (isInPlaybackState()) {
			if (duration > 0) {
				return duration;
			}

			// Cached after the first positive value from the player; openMediaPlayer resets it to
			// -1.
			duration = mediaPlayer.getDuration();
			return duration;
		}

		duration = -1;
		return duration;
	}

	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}

		return 0;
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenReady = 0;
		} else {
			// Kept in milliseconds until onPrepared or surfaceChanged applies it.
			seekWhenReady = msec;
		}
	}

	public boolean isPlaying() {
		return (isInPlaybackState() && mediaPlayer.isPlaying());
	}

	public int getBufferPercentage() {
		// Returns the cached percentage, or 0 when no player exists.
		if (mediaPlayer != null) {
			return bufferPercent;
		}

		return 0;
	}

	private boolean isInPlaybackState() {
		return (mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1);
	}

	public boolean canPause() {
		return canPauseFlag;
	}

	public boolean canSeekBackward() {
		return canSeekBackFlag;
	}

	public boolean canSeekForward() {
		return canSeekForwardFlag;
	}

	public int getAudioSessionId() {
		return (mediaPlayer != null) ? mediaPlayer.getAudioSessionId() : 0;
	}
}
