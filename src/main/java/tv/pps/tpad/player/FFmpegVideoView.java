/*
 * Plays video through a native player singleton, drawing frames on an OpenGL surface and feeding
 * decoded audio to an AudioTrack on a separate thread. openVideo registers the internal listeners
 * and opens the path. The prepared callback moves state to 2, replays any seek stored while not
 * ready and notifies the caller's listener. start2 then either starts the audio thread for the
 * first time or resumes from pause. run pulls PCM until stopInternal or stopPlayback clears
 * playing, or the native call returns a negative size.
 */
package tv.pps.tpad.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.widget.MediaController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.util.DeviceUtils;

public class FFmpegVideoView extends GLSurfaceView implements Runnable {
	private Context context;
	private String tag = "PPSVideoViewFFmpeg";

	private int duration;
	/**
	 * Current stage as an integer: 0 after init or stop, 1 once pp_open returns, 2 when prepared,
	 * 3 after start2, 4 after pause, 5 on completion and -1 on error.
	 */
	private int state = 0;
	/**
	 * Stage the caller last asked for; pause, start2 and stopPlayback set it even when the player
	 * is not ready yet.
	 */
	private int targetState = 0;
	private PPSFFmpegPlayer player = null;
	private boolean opened = false;
	private boolean playing = false;
	private boolean paused = false;
	private String vertexShader = null;
	private String yuvShader = null;

	private AudioTrack audioTrack = null;
	/**
	 * Seek in milliseconds requested outside playback state; onPrepared replays it through seekTo.
	 */
	private int seekPosition;
	/**
	 * Minimum AudioTrack buffer in bytes computed in startAudioThread; run sizes its read array
	 * and each pp_aspk request with it.
	 */
	private int bufferSize = 0;
	private boolean prepared, ready, playable;
	private OnPreparedListener userPreparedListener;
	private OnCompletionListener userCompletionListener;
	private OnInfoListener userInfoListener;
	private OnErrorListener userErrorListener;

	// internal prepare & completion & error listeners
	private OnPreparedListener internalPreparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// State must become 2 before the pending seek below, otherwise isInPlaybackState would
			// reject it and seekTo would only store the position again.
			state = 2;

			prepared = ready = playable = true;

			if (userPreparedListener != null) {
				userPreparedListener.onPrepared(mp);
			}

			int seekToPosition = seekPosition;
			PpsLog.verbose(tag, "onPrepared---ffmpeg---seekToPosition--->"
					+ seekToPosition);
			// Zero means no pending seek, so a request for position 0 made before prepare is not
			// replayed.
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
				PpsLog.verbose(tag,
						"onPrepared---ffmpeg-seek-seekToPosition--->"
								+ seekToPosition);
			}

			if (targetState == 3) {
				PpsLog.verbose(tag, "start---ffmpeg--OnPreparedListener");
			}
		}
	};
	private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			state = 5;
			targetState = 5;

			if (userCompletionListener != null) {
				userCompletionListener.onCompletion(mp);
			}
		}
	};
	private OnErrorListener internalErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Both states go to -1, so every playback query returns its idle value until openVideo
			// sets state 1 again.
			state = -1;
			targetState = -1;

			if (userErrorListener != null) {
				userErrorListener.onError(mp, what, extra);
				return true;
			}

			return false;
		}
	};
	private OnInfoListener internalInfoListener = new OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (userInfoListener != null) {
				userInfoListener.onInfo(mp, what, extra);
				return true;
			}

			return false;
		}
	};

	public FFmpegVideoView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	/**
	 * Pauses playback first, then tells the native player to hold back its messages;
	 * unblockMessages undoes only the second step and does not resume.
	 */
	public void blockMessages() {
		pause();

		if (player != null) {
			player.pp_blockmessage();
		}
	}

	public int getBufferPercentage() {
		return 0;
	}

	public int getCurrentPosition() {
		PpsLog.verbose(tag, "getCurrentPosition---ffmpeg");

		if (isInPlaybackState()) {
			// The native player reports whole seconds, so 42 becomes 42000 ms and the position
			// advances in steps of one second.
			return player.pp_tnow() * 1000;
		}

		return 0;
	}

	public int getDuration() {
		PpsLog.verbose(tag, "getDuration---ffmpeg");

		if (isInPlaybackState()) {
			// Cached after the first positive answer; openVideo resets it to -1 so a new file is
			// queried again, and outside playback state the cache is cleared.
			if (duration > 0) {
				return duration;
			} else {
				duration = player.pp_time() * 1000;
				return duration;
			}
		} else {
			duration = -1;
			PpsLog.verbose(tag, "start---ffmpeg---mDuration--->" + duration);

			return duration;
		}
	}

	public boolean isPlaying() {
		// playing is set when the audio thread starts, so a prepared stream that was never started
		// reports false.
		return (isInPlaybackState() && playing && !paused);
	}

	public void pause() {
		PpsLog.verbose(tag, "pause---ffmpeg");
		if (isInPlaybackState()) {
			setPausedState(true);
			state = 4;
		}

		targetState = 4;
	}

	public void seekTo(int msec) {
		PpsLog.verbose(tag, "seekTo---ffmpeg-->" + msec);
		// the native player seeks in whole seconds
		int seconds = msec / 1000;
		// Integer division drops the remainder, so 90500 ms seeks to second 90; a stored request
		// keeps the full milliseconds and is divided when onPrepared replays it.
		if (isInPlaybackState()) {
			player.pp_seek(seconds);
			seekPosition = 0;
		} else {
			seekPosition = msec;
		}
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

	public void setOnPreparedListener(OnPreparedListener listener) {
		userPreparedListener = listener;
	}

	public void setMediaController(MediaController controller) {
	}

	public void setVideoPath(String path) {
		PpsLog.verbose(tag, "setVideoPath---ffmpeg");
		if (path != null) {
			openVideo(path);
		}
	}

	public void setVideoURI(Uri uri) {
		if (uri != null) {
			PpsLog.verbose(tag, "setVideoURI---ffmpeg-uri->" + uri.toString());
			openVideo(uri.toString());
		}
	}

	public void start2() {
		PpsLog.verbose(tag, "start---ffmpeg");
		// First start: the audio thread is not running yet, so it is launched, which also calls
		// pp_play.
		if (isInPlaybackState() && !paused && !playing) {
			PpsLog.verbose(tag, "start---ffmpeg---play");
			startAudioThread();
			state = 3;
		}
		// 当前正处于播放暂停状态
		else if (isInPlaybackState()) {
			// Already started once: only the pause flags of the native player and the AudioTrack
			// are cleared.
			PpsLog.verbose(tag, "start---ffmpeg---paut---false");
			setPausedState(false);
			state = 3;
		}

		// Recorded even when not ready; onPrepared only logs when it sees 3 and does not start
		// playback itself.
		targetState = 3;
	}

	public void stopPlayback() {
		PpsLog.verbose(tag, "stopPlayback---ffmpeg");
		// Acts only after openVideo; clearing playing makes the audio thread leave its loop and
		// release the AudioTrack.
		if (opened) {
			if (player != null) {
				player.pp_stop();
				player.pp_exit();
				state = 0;
			}

			opened = false;
			playing = false;
			paused = false;
			// player is obtained only in initView, so after this a later openVideo skips every
			// native call.
			player = null;

			targetState = 0;
		}
	}

	public void unblockMessages() {
		if (player != null) {
			player.pp_unblockmessage();
		}
	}

	/**
	 * Joins the lines read from the stream and returns null if reading fails; the stream is closed
	 * in every case.
	 */
	private String readStream(InputStream is) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (IOException e) {
			PpsLog.info("pp", "load shader failed");
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	private void initView(Context context) {
		player = PPSFFmpegPlayer.getInstance();
		// The client version has to be set before setRenderer, as GLSurfaceView rejects it
		// afterwards.
		if (DeviceUtils.supportsOpenGLES2() == true) {
			setEGLContextClientVersion(2);
		}

		setRenderer(new FFmpegRenderer());
		requestFocus();
		setFocusableInTouchMode(true);

		try {
			// The context must be an Activity or the cast throws; if an asset cannot be opened,
			// that shader stays null and pp_init receives null.
			vertexShader = readStream(((Activity) context).getAssets().open(
					"vertex.shader"));
			yuvShader = readStream(((Activity) context).getAssets().open(
					"yuv2rgb.shader"));
		} catch (IOException e) {
			PpsLog.info("pp", "load shader failed");
		}

		if (player != null) {
			player.pp_init(vertexShader, yuvShader, null, 0, null, null);
		}

		state = 0;
		targetState = 0;
	}

	private boolean isInPlaybackState() {
		PpsLog.verbose(tag, "mCurrentState------>" + state);
		PpsLog.verbose(tag, "mTargetState------>" + targetState);
		return (player != null && state != -1 && state != 0 && state != 1);
	}

	private void openVideo(String path) {
		// Broadcasts the music service pause command so other music playback stops before this
		// video opens.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);

		// Reopening on the same view stops the audio thread and native playback but keeps the
		// player instance.
		if (opened) {
			stopInternal();
		}

		opened = true;
		if (player != null) {
			try {
				PpsLog.verbose(tag, "open---ffmpeg---prepare");
				player.SetOnPreparedListener(internalPreparedListener);
				duration = -1;
				player.SetOnCompletionListener(internalCompletionListener);
				player.SetOnErrorListener(internalErrorListener);
				player.SetOnInfoListener(internalInfoListener);
				PpsLog.verbose(tag, "open---ffmpeg---prepare--1");
				player.pp_open(path);
				PpsLog.verbose(tag, "open---ffmpeg---prepare--2");
				// State 1 means opened but not prepared; isInPlaybackState still rejects it until
				// the prepared callback sets 2.
				state = 1;
			} catch (IllegalArgumentException e) {
				PpsLog.verbose(tag, "open---ffmpeg---exception");
				state = -1;
				targetState = -1;
				// Reports the failure through the same path as a native error, with what 1, which
				// MediaPlayer defines as MEDIA_ERROR_UNKNOWN, and a null player.
				internalErrorListener.onError(null, 1, 0);
			}
		}
	}

	private void startAudioThread() {
		player.pp_play();

		int sampleRate = player.pp_rate();
		// Any channel count other than 2 is played as mono.
		int channelConfiguration = (player.pp_chan() == 2) ? AudioFormat.CHANNEL_OUT_STEREO
				: AudioFormat.CHANNEL_OUT_MONO;

		bufferSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);
		PpsLog.info("pp", "bufferm-->" + bufferSize);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channelConfiguration, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);

		// Set before the thread starts, so the loop in run does not exit on its first check.
		playing = true;

		new Thread(this).start();
	}

	private void setPausedState(boolean paused) {
		// Before the audio thread has started there is nothing to pause, so the call is ignored
		// and paused stays unchanged.
		if (playing) {
			if (player != null) {
				player.pp_paut(paused);
			}

			if (audioTrack != null) {
				if (paused) {
					audioTrack.stop();
				} else {
					audioTrack.play();
				}
			}
			PpsLog.verbose(tag, "start---ffmpeg---paut--->" + paused);
			this.paused = paused;
		}
	}

	private void stopInternal() {
		if (playing) {
			playing = false;
			paused = false;

			if (player != null) {
				player.pp_stop();
			}
		}
	}

	/**
	 * Renderer that GLSurfaceView runs on its own thread; drawing and viewport size are delegated
	 * to the native player.
	 */
	public class FFmpegRenderer implements Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			if (player != null) {
				player.pp_draw();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if (player != null) {
				player.pp_size(width, height);
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}
	}

	/**
	 * Audio thread body: each pass asks for up to bufferSize bytes of PCM in the StreamInfo array
	 * and writes what was returned, and a zero size just loops again. The AudioTrack is stopped
	 * and released here, so it lives only as long as this thread.
	 */
	public void run() {
		int size = 0;
		StreamInfo si = new StreamInfo();
		si.setAudioOrVideoData(new byte[bufferSize]);

		audioTrack.play();
		PpsLog.info("pp", "tracker: play");

		while (playing && player != null) {
			// size starts at 0, so the first pass always reaches pp_aspk.
			if (size < 0) {
				break;
			}

			size = player.pp_aspk(si, bufferSize);
			if (size > 0) {
				audioTrack.write(si.getAudioOrVideoData(), 0, size);
			}
		}
		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
		si.clear();

		playing = false;
		PpsLog.info("pp", "tracker: stop");
	}

	/**
	 * Mode 1 passes false to pp_full; every other value passes true.
	 */
	public void setScreenMode(int mode) {
		if (player != null) {
			if (mode == 1)
				player.pp_full(false);
			else
				player.pp_full(true);
		}
	}

}
