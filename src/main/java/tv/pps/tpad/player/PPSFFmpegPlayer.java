/*
 * Connects a native player library to Java listeners shaped like those of MediaPlayer. The native
 * methods do the opening, decoding, playback and stream queries. The private static callback_*
 * methods wrap each event in a Message with a fixed code and its int arguments, then post it to
 * one shared EventHandler. The handler delivers the message on its looper's thread to whichever
 * listener is currently set. A separate pair of methods, setAudioPts and AudioAndVideoSync, keeps
 * a wall-clock estimate of the audio position and briefly holds the caller back until that
 * position catches up.
 */
package tv.pps.tpad.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import tv.pps.modules.PpsLog;

public class PPSFFmpegPlayer {
	public static final String FFMPEG_LOGTAG = "FFmpeg_Player";
	private boolean isSeek = false;
	private boolean isStop = false;
	/**
	 * audioPts is the last audio timestamp passed in. diffPts is that timestamp minus the wall
	 * clock at the moment it was set, so currentTimeMillis() + diffPts estimates where the audio
	 * is now. For example, pts 5000 set at clock 1,000,000 gives diffPts -995000, and 200 ms later
	 * the estimate is 5200.
	 */
	public long audioPts;
	public long diffPts;
	private long diff_max = 0;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	/**
	 * Message.what codes shared by the callback_* senders and EventHandler.handleMessage; a code
	 * with no case is only logged.
	 */
	private static final int ON_PREPARED_EVENT = 1;
	private static final int ON_COMPLETE_EVENT = 2;
	private static final int ON_INFO_EVENT = 3;
	private static final int ON_ERROR_EVENT = 4;
	private static final int ON_QVOD_EVENT = 5;	
	/**
	 * Static, yet assigned only in the constructor, so it stays null until getInstance is first
	 * called. While it is null, every callback only logs and the event is dropped.
	 */
	private static EventHandler mFFmpegHandler = null; 

	/**
	 * Holder idiom: the JVM creates the instance once, when getInstance first touches this class.
	 */
	private static class InstanceHolder 
	{
		private static final PPSFFmpegPlayer instance = new PPSFFmpegPlayer();
	}
	
	/**
	 * Uses the calling thread's looper if it has one, otherwise the main looper. Listener calls
	 * therefore run on whichever of these the first getInstance caller picked.
	 */
	private PPSFFmpegPlayer()
	{
		Looper looper;
		
		// set handler to receive msgs. 
		if ( (looper = Looper.myLooper()) != null ) {
			PpsLog.verbose(FFMPEG_LOGTAG, "getmyLooper");
			mFFmpegHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			// Else set Main Looper_
			PpsLog.verbose(FFMPEG_LOGTAG, "getMainLooper");
			mFFmpegHandler = new EventHandler(looper);
		} else {
			PpsLog.error(FFMPEG_LOGTAG, "Failed to get Looper");
			mFFmpegHandler = null;
		}
	}
	
    public static PPSFFmpegPlayer getInstance() {
        return InstanceHolder.instance;
    }
    
	/**
	 * A non-static inner class, so it reads the singleton's current listener fields at delivery
	 * time, not at post time. Every listener call passes null where MediaPlayer passes itself.
	 */
	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			PpsLog.debug(FFMPEG_LOGTAG, "Handlle Msg:what="+msg.what+"arg:" + String.valueOf(msg.arg1));
			
			switch (msg.what) {
			case ON_PREPARED_EVENT:
				PpsLog.verbose(FFMPEG_LOGTAG, "ON_PREPARED_EVENT:Msg.arg1=" + msg.arg1 + "Msg.arg2=" + msg.arg2);
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(null);
				}
				return;
				
			case ON_COMPLETE_EVENT:
				PpsLog.verbose(FFMPEG_LOGTAG, "ON_COMPLETE_EVENT:Msg.arg1=" + msg.arg1 + "Msg.arg2=" + msg.arg2);
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(null);
				}
				return;

			case ON_INFO_EVENT:
				PpsLog.verbose(FFMPEG_LOGTAG, "ON_INFO_EVENT:Msg.arg1=" + msg.arg1 + "Msg.arg2=" + msg.arg2);
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(null, msg.arg1, msg.arg2);
				}
				return;
					
			case ON_ERROR_EVENT:
				PpsLog.verbose(FFMPEG_LOGTAG, "ON_ERROR_EVENT:Msg.arg1=" + msg.arg1 + "Msg.arg2=" + msg.arg2);
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(null, msg.arg1, msg.arg2);
				}
				return;	
				
			// QVOD events reach the same info listener with their own arg1 and arg2. The listener
			// can only tell them from ON_INFO_EVENT by those values.
			case ON_QVOD_EVENT:
				PpsLog.verbose(FFMPEG_LOGTAG, "ON_QVOD_EVENT:Msg.arg1=" + msg.arg1 + "Msg.arg2=" + msg.arg2);
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(null, msg.arg1, msg.arg2);
				}
				return;		
			default:
				PpsLog.debug(FFMPEG_LOGTAG, "Unkown Msg:msg.what=" + msg.what + "msg.arg1=" + msg.arg1 + "msg.arg2=" + msg.arg2);
				return;
			}
		}
	}
	
	public void setAudioPts(long pts)
	{		
		diffPts = pts - System.currentTimeMillis();
		audioPts = pts;
	}
	
	/**
	 * Uses sendMessage, not a direct call, so the listener runs later on the handler's thread. The
	 * native result code travels in arg1.
	 */
	private static void callback_OnPrepared(int ffPlayerResult)
	{
		if (mFFmpegHandler != null) {
			int what = ON_PREPARED_EVENT;
			int arg1 = ffPlayerResult;
			int arg2 = 0;
			
			Message msg = mFFmpegHandler.obtainMessage(what, arg1, arg2, null);
			mFFmpegHandler.sendMessage(msg);
		}
		
		PpsLog.debug( FFMPEG_LOGTAG, "post_ON_PREPARED_EVENT:what="+ON_PREPARED_EVENT+"Msg.arg1=" + ffPlayerResult );
	}
	
	private static void callback_OnCompletion()
	{
		if (mFFmpegHandler != null) {
			int what = ON_COMPLETE_EVENT;
			int arg1 = 0;
			int arg2 = 0;				

			Message msg = mFFmpegHandler.obtainMessage(what, arg1, arg2, null);
			mFFmpegHandler.sendMessage(msg);
		}
		PpsLog.debug( FFMPEG_LOGTAG, "post_ON_COMPLETE_EVENT:what="+ON_COMPLETE_EVENT);
	}
	
	private static void callback_OnInfo(int arg1, int arg2)
	{
		if (mFFmpegHandler != null) {
			int what = ON_INFO_EVENT;
			
			Message msg = mFFmpegHandler.obtainMessage(what, arg1, arg2, null);
			mFFmpegHandler.sendMessage(msg);
		}
		
		PpsLog.debug( FFMPEG_LOGTAG, "post_ON_INFO_EVENT:what="+ON_INFO_EVENT+"Msg.arg1=" + arg1 + ", Msg.arg2=" + arg2);
	}
	
	/**
	 * Posts like callback_OnInfo but returns 0 in every case.
	 */
	private static int callback_Qvod_OnInfo(int arg1, int arg2)
	{
		if (mFFmpegHandler != null) {
			int what = ON_QVOD_EVENT;
			
			Message msg = mFFmpegHandler.obtainMessage(what, arg1, arg2, null);
			mFFmpegHandler.sendMessage(msg);
		}
		PpsLog.debug( FFMPEG_LOGTAG, "callback_Qvod_OnInfo:what= " + ON_QVOD_EVENT + "  Msg.arg1= "+ arg1 + ",  Msg.arg2=" + arg2 );
		return 0;
	}
	/**
	 * arg2 is logged as extra data and passed unchanged to onError.
	 */
	private static void callback_OnError(int arg1, int arg2)
	{
		if (mFFmpegHandler != null) {
			int what = ON_ERROR_EVENT;
			
			Message msg = mFFmpegHandler.obtainMessage(what, arg1, arg2, null);
			mFFmpegHandler.sendMessage(msg);
		}			
		
		PpsLog.debug( FFMPEG_LOGTAG, "post_ON_ERROR_EVENT:what="+ON_ERROR_EVENT+"Msg.arg1=" + arg1 + "; extradata is :"+ arg2 );
	}	
	
	/**
	 * These setters are plain assignments with no locking; the fields are later read on the
	 * handler's thread.
	 */
	public void SetOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		PpsLog.debug( FFMPEG_LOGTAG, "***call SetOnPreparedListener" );
		mOnPreparedListener = listener;
	}

	public void SetOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		PpsLog.debug( FFMPEG_LOGTAG, "***call SetOnCompletionListener" );
		mOnCompletionListener = listener;
	}	
	
	public void SetOnInfoListener(MediaPlayer.OnInfoListener listener) {
		PpsLog.debug( FFMPEG_LOGTAG, "***call SetOnInfoListener" );
		mOnInfoListener = listener;
	}	
	
	public void SetOnErrorListener(MediaPlayer.OnErrorListener listener) {
		PpsLog.debug( FFMPEG_LOGTAG, "***call SetOnErrorListener" );
		mOnErrorListener = listener;
	}
	
	/**
	 * Sleeps in 10 ms steps while nSetAudioPts is ahead of the estimated audio clock. It gives up
	 * after 20 sleeps (about 200 ms), or at once if a seek or stop flag is set, and the early exit
	 * clears isStop but not isSeek. For example, with the estimate at 5200, a target of 5300
	 * returns after about 10 sleeps, while 6000 returns on the 21st check.
	 */
	public void AudioAndVideoSync(long nSetAudioPts)
	{
		int nPauseTime = 0;
		
		while ( nSetAudioPts > ( System.currentTimeMillis() + diffPts ) )
		{
			nPauseTime++;

			if ( isSeek || isStop || nPauseTime > 20 ) {
				isStop = false;
				return;
			}
			
			SystemClock.sleep(10);
		}
	}
	
	public void setSeek(boolean bSeek)
	{
		isSeek = bSeek;
	}
	
	public void setStop(boolean bStop)
	{
		isStop = bStop;
	}
	
	/**
	 * Static natives: they act on the library's own player state, not on this instance.
	 */
	public native static boolean pp_init(String title, String urls, Surface surface, int surfaceWidth, String decodeName, String fftime);
	public native static void pp_exit();
	// open a url.
	public native static void pp_open(String newurl);
	// set view size.
	public native static void pp_size(int width, int height);
	public native static boolean pp_play();
	// pause.
	public native static void pp_paut(boolean de);
	public native static void pp_draw();
	public native static void pp_stop();
	public native static boolean pp_load(String newurl, boolean save, int size);
	public native static void pp_full(boolean full);
	public native static int pp_time();
	public native static int pp_tnow();
	public native static boolean pp_seek(int pst);
	
	public native static int pp_framewidth();
	public native static int pp_frameheight();
	public native static int pp_tfps();
	public native static int pp_tfpt();

	/**
	 * Passes a PPSFFmpegPostInfo whose public String fields are the only way a result can come
	 * back, since the method returns void.
	 */
	public native static void pp_getpostinfo(PPSFFmpegPostInfo info);
	
	public native static byte[] pp_sps();
	public native static byte[] pp_pps();
	public native static int pp_vpkt(StreamInfo pstStreamInfo);
	public native static int pp_aspk(StreamInfo pstStreamInfo, int nADPXOffset);
	public native static int pp_rate();
	public native static int pp_chan();
	public native static void pp_initomx();
	public native static void pp_closeomx();
	public native static void pp_setsurface(Surface surface);
	public native static boolean pp_is_hardcodec_support(String codecName);
	public native static void pp_blockmessage();
	public native static void pp_unblockmessage();
}
