/*
 * PPSVideoView passes each call to whichever of its two child fields is non-null. initPlayer nulls
 * both and then sets exactly one, so at most one child player is live at a time. Only the size
 * listener is kept in a field, so it survives initPlayer and reaches a newly built system view;
 * the prepared, completion, error and info listeners are not stored and must be set again after
 * every initPlayer. With no child, the queries return fixed fallbacks: not playing, position 0,
 * duration -1 and a 0×0 size.
 */
package tv.pps.tpad.player;

import android.content.Context;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import tv.pps.modules.PpsLog;

/**
 * The player's video view: holds a SystemVideoView (Android MediaPlayer) or an FFmpegVideoView
 * (native decoder), chosen by setPlayerType and built by initPlayer, and passes every call on to
 * it. Calls made before initPlayer do nothing.
 */
public class PPSVideoView extends FrameLayout {
	private String tag = "PPSVideoView";

	public enum PlayerType {
		SYSTEM, FFMPEG
	}

	/**
	 * Called when the system player learns the video size.
	 */
	public interface SizeChangeListener {
		public void onSizeChanged();
	}

	/**
	 * Defaults to SYSTEM, so initPlayer called without setPlayerType builds the system view.
	 */
	private PlayerType playerType = PlayerType.SYSTEM;
	private SystemVideoView systemView;
	private FFmpegVideoView ffmpegView;
	/**
	 * Kept here so that each system view built later by initPlayer is handed the same listener.
	 */
	private SizeChangeListener sizeListener;

	public PPSVideoView(Context context) {
		super(context);
	}

	public PPSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayerType(PlayerType type) {
		// Only takes effect on the next initPlayer; the child view already in place stays as it
		// is.
		playerType = type;
	}

	/**
	 * Drops the current player view and adds a new one of the set type, filling this view.
	 */
	public void initPlayer() {
		PpsLog.verbose(tag, "initPlayer--->" + playerType);
		// Removing the old child and nulling both fields ensures the dispatch methods never reach
		// a view that is no longer attached.
		removeAllViews();
		systemView = null;
		ffmpegView = null;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		if (playerType == PlayerType.FFMPEG) {
			// The FFmpeg view is not given the size listener; only the system branch passes it on.
			ffmpegView = new FFmpegVideoView(getContext());
			addView(ffmpegView, params);
		} else {
			systemView = new SystemVideoView(getContext());
			// This may be null when setMySizeChangeListener has not been called yet; a later call
			// reaches this view through systemView.
			systemView.setMySizeChangeListener(sizeListener);
			addView(systemView, params);
		}
	}

	/**
	 * Same as initPlayer.
	 */
	public void init() {
		initPlayer();
	}

	public void setMySizeChangeListener(SizeChangeListener listener) {
		sizeListener = listener;
		// With an FFmpeg child, the listener is only stored and waits for a later system view.
		if (systemView != null) {
			systemView.setMySizeChangeListener(listener);
		}
	}

	/**
	 * The listener is not stored, so one set before initPlayer is lost when the child view is
	 * replaced.
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		if (systemView != null) {
			systemView.setOnPreparedListener(listener);
		} else if (ffmpegView != null) {
			ffmpegView.setOnPreparedListener(listener);
		}
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		if (systemView != null) {
			systemView.setOnCompletionListener(listener);
		} else if (ffmpegView != null) {
			ffmpegView.setOnCompletionListener(listener);
		}
	}

	public void setOnErrorListener(OnErrorListener listener) {
		if (systemView != null) {
			systemView.setOnErrorListener(listener);
		} else if (ffmpegView != null) {
			ffmpegView.setOnErrorListener(listener);
		}
	}

	public void setOnInfoListener(OnInfoListener listener) {
		if (systemView != null) {
			systemView.setOnInfoListener(listener);
		} else if (ffmpegView != null) {
			ffmpegView.setOnInfoListener(listener);
		}
	}

	public void setVideoPath(String path) {
		if (systemView != null) {
			systemView.setVideoPath(path);
		} else if (ffmpegView != null) {
			ffmpegView.setVideoPath(path);
		}
	}

	public void setVideoURI(Uri uri) {
		if (systemView != null) {
			systemView.setVideoURI(uri);
		} else if (ffmpegView != null) {
			ffmpegView.setVideoURI(uri);
		}
	}

	public void start() {
		if (systemView != null) {
			systemView.start();
		} else if (ffmpegView != null) {
			// The FFmpeg view is started through start2, not start.
			ffmpegView.start2();
		}
	}

	/**
	 * startVideo and resumePlayback repeat start; pauseVideo and pausePlayback repeat pause;
	 * stopVideo repeats stopPlayback; seekToPosition repeats seekTo; isVideoPlaying repeats
	 * isPlaying.
	 */
	public void startVideo() {
		start();
	}

	public void resumePlayback() {
		start();
	}

	public void pause() {
		if (systemView != null) {
			systemView.pause();
		} else if (ffmpegView != null) {
			ffmpegView.pause();
		}
	}

	public void pauseVideo() {
		pause();
	}

	public void pausePlayback() {
		pause();
	}

	/**
	 * Releases the system player, keeping what resume needs to open it again; the FFmpeg player
	 * is paused and its messages blocked.
	 */
	public void suspend() {
		if (systemView != null) {
			systemView.releasePlayer();
		} else if (ffmpegView != null) {
			ffmpegView.blockMessages();
		}
	}

	/**
	 * Undoes suspend for the same child type: reopenVideo follows releasePlayer, and
	 * unblockMessages follows blockMessages.
	 */
	public void resume() {
		if (systemView != null) {
			systemView.reopenVideo();
		} else if (ffmpegView != null) {
			ffmpegView.unblockMessages();
		}
	}

	public void stopPlayback() {
		if (systemView != null) {
			systemView.stopPlayback();
		} else if (ffmpegView != null) {
			ffmpegView.stopPlayback();
		}
	}

	public void stopVideo() {
		stopPlayback();
	}

	public void seekTo(int msec) {
		if (systemView != null) {
			systemView.seekTo(msec);
		} else if (ffmpegView != null) {
			ffmpegView.seekTo(msec);
		}
	}

	public void seekToPosition(int msec) {
		seekTo(msec);
	}

	public boolean isPlaying() {
		if (systemView != null) {
			return systemView.isPlaying();
		} else if (ffmpegView != null) {
			return ffmpegView.isPlaying();
		}
		// With no child player, this reports not playing.
		return false;
	}

	public boolean isVideoPlaying() {
		return isPlaying();
	}

	public int getCurrentPosition() {
		if (systemView != null) {
			return systemView.getCurrentPosition();
		} else if (ffmpegView != null) {
			return ffmpegView.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration() {
		if (systemView != null) {
			return systemView.getDuration();
		} else if (ffmpegView != null) {
			return ffmpegView.getDuration();
		}
		// With no player the duration is -1, while the position falls back to 0.
		return -1;
	}

	public int getVideoWidth() {
		if (systemView != null) {
			return systemView.getVideoWidth();
		} else if (ffmpegView != null) {
			// The FFmpeg frame size comes from static calls on PPSFFmpegPlayer, not from the
			// ffmpegView instance.
			return PPSFFmpegPlayer.pp_framewidth();
		}
		return 0;
	}

	public int getVideoHeight() {
		if (systemView != null) {
			return systemView.getVideoHeight();
		} else if (ffmpegView != null) {
			return PPSFFmpegPlayer.pp_frameheight();
		}
		return 0;
	}

	/**
	 * Sizes the player view, centred in this view. Display mode 1 keeps the video's aspect ratio
	 * (the caller has already fitted width and height); the FFmpeg player is told the mode too.
	 */
	public void resizeSurface(int width, int height, int displayMode) {
		PpsLog.verbose(tag, "resizeSurface--->" + width + "x" + height + " mode " + displayMode);
		if (systemView != null) {
			// The system view sizes itself through setLayoutSize; displayMode is used only in the
			// FFmpeg branch.
			systemView.setLayoutSize(width, height);
		} else if (ffmpegView != null) {
			// These centred, fixed-size parameters replace the MATCH_PARENT ones set in
			// initPlayer.
			ffmpegView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
			ffmpegView.setScreenMode(displayMode);
		}
	}
}
