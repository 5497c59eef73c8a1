/*
 * Declares a VideoView-style playback contract that PPSVideoViewFFmpeg implements: suspend/resume,
 * input handling, capability queries, position and duration, transport controls, sources, and
 * MediaPlayer listener setters.
 */
package tv.pps.tpad.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.MediaController;

public interface VideoViewMethods {

	public void suspend();
	public void resume();
	/**
	 * View subclasses already provide these three methods, so an implementing view inherits them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event);
	public boolean onTouchEvent(MotionEvent event);
	public boolean onTrackballEvent(MotionEvent ev);
	
	
	public boolean canPause();
	public boolean canSeekBackward();
	public boolean canSeekForward();
	
	public int getBufferPercentage();
	/**
	 * In the shown implementation, positions and durations are in milliseconds.
	 */
	public int getCurrentPosition();
	public int getDuration();
	
	public boolean isPlaying();

	public void pause();
	public int resolveAdjustedSize(int desiredSize, int measureSpec);
	/**
	 * The argument is in milliseconds, as in the shown implementation.
	 */
	public void seekTo(int i);
	public void setMediaController(MediaController controller);
	public void setVideoPath(String pathName);
	public void setVideoURI(Uri pathUri);
	public void start();
	public void stopPlayback();
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);	
	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);
	public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener); 
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

}
