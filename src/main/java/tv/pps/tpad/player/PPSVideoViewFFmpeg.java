/*
 * Plays a media URL through the shared native player returned by PPSFFmpegPlayer.getInstance(),
 * drawing video on this GL surface and feeding decoded audio to an AudioTrack. The inner renderer
 * forwards each frame and every surface resize to the native player. open() registers the
 * MediaPlayer-style callbacks and starts preparation, and onPrepared applies any pending seek and
 * starts playback if the caller already asked for it. The caller's request and the player's actual
 * state are tracked separately, alongside the bopen, bplay and bpaut flags. Once play() runs,
 * audio is pumped on its own thread by run() until bplay is cleared, the player reference becomes
 * null, or the player reports a negative size.
 */
package tv.pps.tpad.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.pps.modules.Log;
import tv.pps.tpad.util.DeviceUtils;

public class PPSVideoViewFFmpeg extends GLSurfaceView implements Runnable,VideoViewMethods{

	private String TAG = PPSVideoViewFFmpeg.class.getSimpleName();
	
	// ----------------- for player state -------------------------------------
	//all possible internal states
	private static final int STATE_ERROR              = -1;
	private static final int STATE_IDLE               = 0;
	private static final int STATE_PREPARING          = 1;
	private static final int STATE_PREPARED           = 2;
	private static final int STATE_PLAYING            = 3;
	private static final int STATE_PAUSED             = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	
	/**
	 * The state the player has actually reached, while mTargetState is what the caller last asked
	 * for; start() called during preparation only sets the target, and onPrepared acts on it.
	 */
	private int mCurrentState = STATE_IDLE;
    private int mTargetState  = STATE_IDLE;

    private Context mContext;
    
	// ----------------- for ffmpeg player  -----------------------------------
	private PPSFFmpegPlayer pps_ffmpegPlayer  = null;
    /**
     * bopen is true from open() until stopPlayback(); bplay is true while play() has started
     * audio; bpaut is true while playback is paused.
     */
    private boolean bopen = false;
    private boolean bplay = false;
    private boolean bpaut = false;

    /**
     * GLSL sources read from assets and handed to pp_init; they stay null if an asset could not be
     * read.
     */
    private String vshader = null;
    private String fshader = null;

    private AudioTrack tracker = null;
    /**
     * AudioTrack minimum buffer size in bytes, used both as the track buffer and as the size of
     * the chunk array that run() fills.
     */
    private int bufferm = 0;

    /**
     * Duration in milliseconds, cached by getDuration(); -1 means not yet known.
     */
    private int mDuration;
    
    /**
     * Position in milliseconds asked for before preparation finished; 0 means no pending seek.
     */
    private int mSeekWhenPrepared;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    
    /**
     * These flags become true only in onPrepared and are never cleared here.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    
	/**
	 * Runs on the GL thread and does nothing until a player exists; the shaders were already
	 * passed at init, so onSurfaceCreated has no work.
	 */
	public class PPlayerVideoRender implements Renderer {

		@Override
		public void onDrawFrame(GL10 gl) {
			if(pps_ffmpegPlayer!=null)
			{
				pps_ffmpegPlayer.pp_draw();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if(pps_ffmpegPlayer!=null)
				pps_ffmpegPlayer.pp_size(width,height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			
		}
		
	}

	public PPSVideoViewFFmpeg(Context context) {
		super(context);
		mContext = context;
		initVideoView(context);
	}

	public PPSVideoViewFFmpeg(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initVideoView(context);
	}
	
	/**
	 * The context must be an Activity, or the asset casts throw ClassCastException.
	 * setEGLContextClientVersion has to precede setRenderer, as GLSurfaceView requires.
	 */
	private void initVideoView(Context ctx) {
		
		pps_ffmpegPlayer = PPSFFmpegPlayer.getInstance();
		
		if (DeviceUtils.supportsOpenGLES2()) {
			setEGLContextClientVersion(2);
		}

		setRenderer(new PPlayerVideoRender());
		requestFocus();
		setFocusableInTouchMode(true);

		// A missing shader is only logged; pp_init then receives null for that source.
		try {
			vshader = load(((Activity)ctx).getAssets().open("vertex.shader"));
			fshader = load(((Activity)ctx).getAssets().open("yuv2rgb.shader"));
		} catch (IOException ioe) {
			Log.i("pp", "load shader failed");
		}

		if(pps_ffmpegPlayer!=null)
			pps_ffmpegPlayer.pp_init(vshader, fshader, null, 0, null, null);

		mCurrentState = STATE_IDLE;
		mTargetState  = STATE_IDLE;
	}
	
	/**
	 * The view must already have layout params (be attached to a parent), or getLayoutParams()
	 * returns null here.
	 */
	public void setVideoScale(final int width, final int height){
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.height = height;
		lp.width = width;
		this.setLayoutParams(lp);
	}
	
	/**
	 * Lines are appended without separators, so the result is one line of text. It returns null if
	 * reading fails, and the stream is closed in both cases.
	 */
	private String load(InputStream ins) {
		String res;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ins));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line);

			res = sb.toString();
		} catch (IOException ioe) {
			res = null;
			Log.i("pp", "load shader failed");
		}
		try {
			ins.close();
		} catch (IOException ioe) {
		}
		return res;
	}

	/**
	 * The state is set to PREPARED first so that the seekTo and start calls below see a playback
	 * state. For example, seekTo(90500) made before preparation is stored, then replayed here as a
	 * 90 s seek.
	 */
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			mCanPause = mCanSeekBack = mCanSeekForward = true;

			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}

			int seekToPosition = mSeekWhenPrepared;
			Log.v(TAG, "onPrepared---ffmpeg---seekToPosition--->" + seekToPosition);

			if (seekToPosition != 0) {
				seekTo(seekToPosition);
				Log.v(TAG, "onPrepared---ffmpeg-seek-seekToPosition--->" + seekToPosition);
			}
			if (mTargetState == STATE_PLAYING) {
				Log.v(TAG, "start---ffmpeg--OnPreparedListener");
				start();
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState  = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
			    mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * Returns true only when a client handler exists, which reports the error as handled.
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int frameworkErr, int implErr) {
			mCurrentState = STATE_ERROR;
			mTargetState  = STATE_ERROR;

			/* If an error handler has been supplied, use it and finish. */
			boolean result = false;
			if (mOnErrorListener != null) {
			    mOnErrorListener.onError(mp, frameworkErr, implErr);
			    result = true;
			}
			return result;
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
	    public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
	        boolean result = false;
	        if (mOnInfoListener != null) {
	            mOnInfoListener.onInfo(mp, arg1, arg2);
	            result = true;
	        }

	        return result;
	    }
	};

	/**
	 * True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, and only while the player
	 * reference is non-null.
	 */
	private boolean isInPlaybackState() {
        Log.v(TAG, "mCurrentState------>" + mCurrentState);
        Log.v(TAG, "mTargetState------>" + mTargetState);

		return (pps_ffmpegPlayer != null && mCurrentState != STATE_ERROR &&
				mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }
	
	/**
	 * Broadcasts a pause command for music playback, stops any earlier stream, and registers the
	 * listeners before pp_open so that preparation callbacks reach this view.
	 */
	private void open(String url) {
		
		Intent command = new Intent("com.android.music.musicservicecommand");
		command.putExtra("command", "pause");
		mContext.sendBroadcast(command);

		if(bopen)
		{
			stop();
		}

		bopen = true;

		if(pps_ffmpegPlayer!=null)
		{
			try {
				Log.v(TAG, "open---ffmpeg---prepare");
				pps_ffmpegPlayer.SetOnPreparedListener(mPreparedListener);
				mDuration = -1;
				pps_ffmpegPlayer.SetOnCompletionListener(mCompletionListener);
				pps_ffmpegPlayer.SetOnErrorListener(mErrorListener);
				pps_ffmpegPlayer.SetOnInfoListener(mInfoListener);

				Log.v(TAG, "open---ffmpeg---prepare--1");
				pps_ffmpegPlayer.pp_open(url);
				Log.v(TAG, "open---ffmpeg---prepare--2");
				mCurrentState = STATE_PREPARING;
			} catch (IllegalArgumentException e) {
				Log.v(TAG, "open---ffmpeg---exception");
				mCurrentState = STATE_ERROR;
				mTargetState  = STATE_ERROR;
				mErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	/**
	 * A channel count of 2 selects stereo and any other count selects front-center output. The new
	 * thread runs run(), which starts the track.
	 */
	private void play() {

		pps_ffmpegPlayer.pp_play();

		int samplerate = pps_ffmpegPlayer.pp_rate();
		int channelConfig;
		if (pps_ffmpegPlayer.pp_chan() == 2) {
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			channelConfig = AudioFormat.CHANNEL_OUT_FRONT_CENTER;
		}
		bufferm = AudioTrack.getMinBufferSize(samplerate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT);
		
		Log.i("pp", "bufferm-->"+bufferm);

		tracker = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferm,
				AudioTrack.MODE_STREAM);

		bplay = true;

		new Thread(this).start();
	}

	/**
	 * Acts only while playing. It stops or restarts the AudioTrack together with the native pause,
	 * and records the result in bpaut.
	 */
	private void paut(boolean bval) {
		if(bplay)
		{
			if(pps_ffmpegPlayer!=null)
			pps_ffmpegPlayer.pp_paut(bval);

			if(tracker!=null)
			{
				if(bval)
					tracker.stop();
				else
					tracker.play();
			}
			Log.v(TAG, "start---ffmpeg---paut--->" + bval);
			bpaut = bval;
		}
	}

	/**
	 * Clearing bplay also ends the audio loop in run().
	 */
	private void stop() {
		if(bplay)
		{
			bplay = false;
			bpaut = false;

			if(pps_ffmpegPlayer!=null)
			pps_ffmpegPlayer.pp_stop();
		}
	}

	/**
	 * Releases the native player; the null reference also ends run()'s loop.
	 */
	private void exit() {
		bplay = false;
		bpaut = false;

		if(pps_ffmpegPlayer!=null)
		pps_ffmpegPlayer.pp_exit();

		pps_ffmpegPlayer = null;
	}
	
	public int tfps() {
		if(pps_ffmpegPlayer!=null)
			return pps_ffmpegPlayer.pp_tfps();
		else
			return 0;
	}

	public int tfpt() {
		if(pps_ffmpegPlayer!=null)
			return pps_ffmpegPlayer.pp_tfpt();
		else
			return 0;
	}

	/**
	 * Works on a local copy of tracker. Each loop pulls up to bufferm bytes; a size of 0 simply
	 * polls again. The field is cleared only if no later play() has replaced it, so a newer track
	 * is left alone.
	 */
	public void run() {
		AudioTrack track = tracker;
		StreamInfo info = new StreamInfo();
		info.setAudioOrVideoData(new byte[bufferm]);

        int size = 0;
		track.play();
		Log.i("pp", "tracker: play");
		while (bplay&&pps_ffmpegPlayer!=null&&size>=0) {

			size = pps_ffmpegPlayer.pp_aspk(info,bufferm);
	   		if (size>0)
		    {
				track.write(info.getAudioOrVideoData(), 0, size);
		    }
	
		}
		track.stop();
		track.release();
		info.clear(); 

		if (tracker == track) {
			tracker = null;
			bplay = false;
		}
		Log.i("pp", "tracker: stop");
	}
	
	@Override
	public void suspend() {
		pause();
		if(pps_ffmpegPlayer!=null)
			pps_ffmpegPlayer.pp_blockmessage();
	}

	@Override
	public void resume() {
		if(pps_ffmpegPlayer!=null)
			pps_ffmpegPlayer.pp_unblockmessage();
	}
	
	/**
	 * Frees the player and returns to IDLE, keeping the target state unless cleartargetstate is
	 * true.
	 */
	private void release(boolean cleartargetstate) {
		if (pps_ffmpegPlayer != null) {
		    pps_ffmpegPlayer.pp_exit();
		    pps_ffmpegPlayer = null;

		    mCurrentState  = STATE_IDLE;
		    if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	/**
	 * Set the display options
	 * @param layout
	 *      1 turns full-screen scaling off, any other value turns it on
	 */
	public void changeVideoSize(int layout) {
        // Without a player this does nothing.
        if(pps_ffmpegPlayer!=null)
		{
            if (layout == 1) {
                pps_ffmpegPlayer.pp_full(false);
            } else {
                pps_ffmpegPlayer.pp_full(true);
            }
		}
	}

	@Override
	public boolean canPause() {
		return mCanPause;
	}

	@Override
	public boolean canSeekBackward() {
		return mCanSeekBack;
	}

	@Override
	public boolean canSeekForward() {
		return mCanSeekForward;
	}

	@Override
	public int getBufferPercentage() {
		// Buffering progress is not reported; this is always 0.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		Log.v(TAG, "getCurrentPosition---ffmpeg");

		if (isInPlaybackState()) {
		    // pp_tnow gives whole seconds, so 75 becomes 75000 ms.
		    return pps_ffmpegPlayer.pp_tnow() * 1000; // s to ms
		}
		return 0;
	}

	@Override
	public int getDuration() {
		Log.v(TAG, "getDuration---ffmpeg");
	    if (isInPlaybackState()) {
	        // A positive value is cached; 0 triggers a fresh query on each call. Outside playback
	        // the cache resets to -1.
	        if (mDuration > 0) {
				return mDuration;
			}else {
				mDuration = pps_ffmpegPlayer.pp_time() * 1000; //s to ms
				return mDuration;
			}
		}

	    mDuration = -1;
        Log.v(TAG, "start---ffmpeg---mDuration--->" + mDuration);
		return mDuration;
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && bplay && bpaut == false;
	}

	@Override
	public void pause() {
		Log.v(TAG, "pause---ffmpeg");
		if (isInPlaybackState()) {
		    paut(true);
		    mCurrentState = STATE_PAUSED;
		}

		// The target is set even when not yet prepared, so onPrepared will not auto-start.
		mTargetState = STATE_PAUSED;
	}

	@Override
	public int resolveAdjustedSize(int desiredSize, int measureSpec) {
	    return 0;
	}

	@Override
	public void seekTo(int msec) {
        Log.v(TAG, "seekTo---ffmpeg-->" + msec);
		// Integer division truncates, so 90500 ms seeks to 90 s. When not ready, the full
		// millisecond value is kept for onPrepared.
		int seeksec = msec / 1000;
	    if (isInPlaybackState()) {
	        pps_ffmpegPlayer.pp_seek(seeksec);
	        mSeekWhenPrepared = 0;
	    } else {
	        mSeekWhenPrepared = msec;
	    }	
	}

	@Override
	public void setMediaController(MediaController controller) {
	}

	@Override
	public void setVideoPath(String pathName) {

		Log.v(TAG, "setVideoPath---ffmpeg");
		if (pathName != null) {
		    open(pathName);
	    }
	}

	@Override
	public void setVideoURI(Uri pathUri) {
	    if (pathUri != null) {
	    	Log.v(TAG, "setVideoURI---ffmpeg-uri->" + pathUri.toString());
	    	open(pathUri.toString());
	    }
	}

	/**
	 * This method covers three cases: from prepared it calls play() once, from paused it resumes,
	 * and before preparation it only records the target.
	 */
	@Override
	public void start() {
		Log.v(TAG, "start---ffmpeg");

		if (isInPlaybackState() && ! bpaut) {
			Log.v(TAG, "start---ffmpeg---play");
			if (!bplay)
				play();
		    mCurrentState = STATE_PLAYING;
		}
		else if (isInPlaybackState()) {
			Log.v(TAG, "start---ffmpeg---paut---false");
			paut(false);
		    mCurrentState = STATE_PLAYING;
		}

		mTargetState = STATE_PLAYING;
	}

	@Override
	public void stopPlayback() {

		Log.v(TAG, "stopPlayback---ffmpeg");
		// Acts only after open(). Because the player reference ends up null, later calls on this
		// view no longer reach the native player.
		if (bopen) {
		    if(pps_ffmpegPlayer!=null) {
				pps_ffmpegPlayer.pp_stop();
				pps_ffmpegPlayer.pp_exit();
			    mCurrentState = STATE_IDLE;
			}
			bopen 	= false;
			bplay 	= false;
			bpaut 	= false;
			pps_ffmpegPlayer = null;
			mTargetState = STATE_IDLE;
		}
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
	    mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
	    mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
	    mOnInfoListener = listener;

	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
	    // Listeners are read when callbacks fire, so they may be set before or after open().
	    mOnPreparedListener = listener;

	}

}
