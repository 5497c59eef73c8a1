/*
 * Plays an advertisement video inside the player screen and removes itself when the ad ends, fails
 * or is skipped. onCreateView inflates the layout and reads the ad path from the fragment
 * arguments. onActivityCreated then loads that path, wires the media and button listeners and
 * starts a handler with two loops that repost every 500 ms: one counts down the remaining seconds,
 * the other reveals the skip button once skipping is allowed. Completion, error and skip each call
 * forCloseAdVideo, which stops both loops, reports the played seconds, restores the volume and
 * stops playback; they then show the activity's video layer and remove this fragment at once. A
 * mute toggle sets the music stream to zero, and the stream is restored on unmute, on close or
 * when the view is destroyed.
 */
package tv.pps.tpad.player;

import android.app.Service;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import tv.pps.tpad.BaseFragmentForPlayer;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdContentInfo;
import tv.pps.tpad.advertise.AdManager;
import tv.pps.tpad.advertise.AdPostInfo;
import tv.pps.modules.Log;

/**
 *  
 *  ClassName: PPSVideoAdFragment <br/> 
 *  Function: 播放器中的广告Fragment. <br/> 
 *
 */
public class PPSVideoAdFragment extends BaseFragmentForPlayer  implements View.OnTouchListener{
	private PPSVideoView ppsvideo_ad_videoview;
	private TextView remainder_time_text;
	private View ppsplayer_ad_linear_volumn_view;
	private View ppsplayer_ad_linear_jump_view;
	private View view;
	private String ad_path;
	private boolean ad_playing = true;
	private boolean ad_finish = false;
	/**
	 * Ad length in milliseconds, read from the video view once it is prepared.
	 */
	private int maxtime;
	/**
	 * Playback position in milliseconds, refreshed by each progress tick and divided by 1000
	 * whenever it is reported.
	 */
	private int playedtime;
	private PPSplayerData ppsplayerdata=PPSplayerData.getInstance();
	private AdContentInfo ad_content_info;
	private boolean can_skip_ad=false;
	private int remainder_time;
	private static final int PROGRESS_CHANGED=0; 
	private static final int CHECK_SKIP_AD=1;
	private TextView tv_ad_close_volumn;
	private AudioManager mAudioManager;
	/**
	 * Music-stream volume captured when the activity is created; used to bring sound back when the
	 * stream is found at zero.
	 */
	private int prevolume=0;
	private int currentVolume=0;
	/**
	 * True while the ad has been muted through the volume button.
	 */
	private boolean isclosevolume=false;
    private AdPostInfo mAdPostInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		view=inflater.inflate(R.layout.ppsplayer_advertisement_fragment, container, false);
		ppsvideo_ad_videoview=(PPSVideoView) view.findViewById(R.id.ppsplayer_ppsvideoad_view);
		remainder_time_text=(TextView) view.findViewById(R.id.ppsplayer_ppsvideoad_text_remaindertime);
		ppsplayer_ad_linear_volumn_view=view.findViewById(R.id.ppsplayer_ad_linear_volumn);
		ppsplayer_ad_linear_jump_view=view.findViewById(R.id.ppsplayer_ad_linear_jump);
		tv_ad_close_volumn=(TextView)view.findViewById(R.id.ppsplayer_ad_volumn);
		
		
        
        // getArguments() must be non-null here, so the fragment has to be created with a bundle
        // holding "ad_path".
        ad_path = getArguments().getString("ad_path");		
        
        
		// onTouch always returns true and the view is clickable, so touches are consumed here and
		// do not reach the player views under the ad.
		view.setOnTouchListener(this);
		view.setClickable(true);
		
        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Uses the video view found in onCreateView, so it depends on that method having run
		// first.
		setVideoAdSrc(ad_path);

		if(ppsplayerdata!=null){
			ad_content_info=ppsplayerdata.getAd_content_info();
			// The skip button starts hidden; the CHECK_SKIP_AD loop shows it later.
			ppsplayer_ad_linear_jump_view.setVisibility(View.GONE);
			ad_content_info=ppsplayerdata.getAd_content_info();
		    mAdPostInfo=ppsplayerdata.getAd_post_info();
		}
		
		if(ad_videoview_handler!=null){
			// Starts the skip check, which reposts itself every 500 ms until canAdSkipped returns
			// true.
			ad_videoview_handler.sendEmptyMessage(CHECK_SKIP_AD);
		}
		
		mAudioManager = (AudioManager) getActivity().getSystemService(Service.AUDIO_SERVICE);
		prevolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		ppsvideo_ad_videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// For example, a 15000 ms ad shows "15" before the first progress tick.
				maxtime=ppsvideo_ad_videoview.getDuration();
				remainder_time_text.setText(String.valueOf(maxtime/1000));
				//设置视频的宽高
				PPSPlayerUtils.setVideoScale(getActivity(), ppsvideo_ad_videoview, 1);
				ppsvideo_ad_videoview.start();
				// First progress tick; the handler reposts it every 500 ms until its messages are
				// removed.
				ad_videoview_handler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});
		
		ppsvideo_ad_videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				forCloseAdVideo();
				((PPSVideoPlayerActivity)getActivity()).setVideoLayerVisible(true);
				
				// executePendingTransactions runs the removal now rather than on a later loop
				// pass, so the fragment is gone when this callback returns.
				FragmentManager fm=getFragmentManager();
				FragmentTransaction ft=fm.beginTransaction();
				ft.remove(PPSVideoAdFragment.this);
				ft.commit();
				fm.executePendingTransactions();
			}
		});
		
		ppsvideo_ad_videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				forCloseAdVideo();
				Toast.makeText(getActivity().getApplicationContext(), R.string.videoview_error_ad_play_error, Toast.LENGTH_SHORT).show();
				((PPSVideoPlayerActivity)getActivity()).setVideoLayerVisible(true);			
				FragmentManager fm=getFragmentManager();
				FragmentTransaction ft=fm.beginTransaction();
				ft.remove(PPSVideoAdFragment.this);
				ft.commit();
				fm.executePendingTransactions();
				
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		
		ppsvideo_ad_videoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		
		ppsvideo_ad_videoview.setMySizeChangeListener(new PPSVideoView.SizeChangeListener() {
			
			@Override
			public void onSizeChanged() {
				//设置视频的显示方式
				PPSPlayerUtils.setVideoScale(getActivity(), ppsvideo_ad_videoview, 1);
			}
		});	
		
		
		ppsplayer_ad_linear_volumn_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// When unmuting, a level the user raised while muted is kept; if the stream is
				// still at zero, the volume saved at start is put back.
				if(isclosevolume){//如果当前是静音
					tv_ad_close_volumn.setText(R.string.ad_close_volumn);
					if(currentVolume>0){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
					}else{
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prevolume, 0);
					}
				}else{//如果当前是有声音
					tv_ad_close_volumn.setText(R.string.ad_closed_volumn);
					// Muting writes zero to the whole music stream, not only to the ad player,
					// which is why every exit path restores it.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					
				}
				isclosevolume=!isclosevolume;
			}
		});
		
		// A skip reports the skip event with the seconds played so far, then follows the same
		// close path as completion, which also posts the played time.
		ppsplayer_ad_linear_jump_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //向服务器发送跳过广告的记录.
                postSkipAdstatToServer();
				forCloseAdVideo();
				((PPSVideoPlayerActivity)getActivity()).setVideoLayerVisible(true);
				
				FragmentManager fm=getFragmentManager();
				FragmentTransaction ft=fm.beginTransaction();
				ft.remove(PPSVideoAdFragment.this);
				ft.commit();
				fm.executePendingTransactions();
			}
		});
	}
	
	/*
	 * 功能 ：向服务器发送跳过广告的记录.
	 */
	private void postSkipAdstatToServer() {
		AdManager mAdManager = PPStvApp.getInstance().getAdManager();
		// The buffering state is sent as 1 or 0.
		int isVideoBufferred = (ppsplayerdata.isIsvideobufferedfinish()?1:0);
	    if(mAdManager!=null){
	    	// playedtime is in milliseconds, so 6200 is sent as 6 whole seconds.
	    	mAdManager.postAdSkipedInfo(playedtime / 1000,  ppsplayerdata.getUsertype(), isVideoBufferred);
	    }
	    
	}
	
	/**
	 * 结束广告播放：停止计时，上报播放时长，恢复音量并停止视频.
	 */
	public void forCloseAdVideo(){
		// Clearing both message types first keeps the handler from reading the video view after
		// playback is stopped below.
		if(ad_videoview_handler!=null){
			ad_videoview_handler.removeMessages(PROGRESS_CHANGED);
			ad_videoview_handler.removeMessages(CHECK_SKIP_AD);
		}
        if (mAdPostInfo != null) {
			Log.d("AdManager","To call doPostAdInfo");
        	mAdPostInfo.doPostAdInfo(playedtime / 1000,getActivity());
        }
		currentVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A stream at zero (muted) gets back the volume from before the ad; a non-zero level is
		// written back unchanged.
		if(currentVolume>0){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}else{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prevolume, 0);
		}
		if(ppsvideo_ad_videoview!=null){
			Log.v("check_wait_for", "ppsvideo_ad_videoview--stopPlayback--start-->");
			ppsvideo_ad_videoview.stopPlayback();
			Log.v("check_wait_for", "ppsvideo_ad_videoview--stopPlayback--end-->");
		}
		
		// Callers read these flags through isAd_playing and isAd_finish.
		setAd_playing(false);
		setAd_finish(true);
	}

	public void setVideoAdSrc(String ad_path){
		// Stops any current playback before switching the source, so the same view can be given
		// another ad path.
		ppsvideo_ad_videoview.stopPlayback();
		ppsvideo_ad_videoview.setVideoPath(ad_path);
		setAd_playing(true);
		setAd_finish(false);
	}

	Handler ad_videoview_handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PROGRESS_CHANGED:
				// For example, maxtime 15000 and a position of 6200 give (15000 - 6200) / 1000 = 8
				// seconds shown, because integer division truncates.
				playedtime = ppsvideo_ad_videoview.getCurrentPosition();
				remainder_time=(maxtime-playedtime)/1000;
				remainder_time_text.setText(String.valueOf(remainder_time));
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
				break;
				
		    case CHECK_SKIP_AD:
			   // Needs ad_content_info, which onActivityCreated reads from ppsplayerdata before it
			   // sends the first check.
			   can_skip_ad=ad_content_info.canAdSkipped(ppsplayerdata.getUsertype(),ppsplayerdata.isIsvideobufferedfinish());
			   Log.v("ad", "can_skip_ad---->"+can_skip_ad);
			   if(can_skip_ad){
				   // Clears any queued check so the loop stops once skipping is allowed.
				   removeMessages(CHECK_SKIP_AD);
				   ppsplayer_ad_linear_jump_view.setVisibility(View.VISIBLE);
			   }else{
				   // Not skippable yet, so the check runs again in 500 ms.
				   sendEmptyMessageDelayed(CHECK_SKIP_AD, 500);
			   }
		    break;

			}
			super.handleMessage(msg);
		}
		
	};
	
	public boolean isAd_playing() {
		return ad_playing;
	}

	public void setAd_playing(boolean ad_playing) {
		this.ad_playing = ad_playing;
	}

	public boolean isAd_finish() {
		return ad_finish;
	}

	public void setAd_finish(boolean ad_finish) {
		this.ad_finish = ad_finish;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch event.
		return true;
	}

	@Override
	public void onDestroyView() {
		// Stops both loops so that no queued message touches the views being destroyed.
		if(ad_videoview_handler!=null){
			ad_videoview_handler.removeMessages(PROGRESS_CHANGED);
			ad_videoview_handler.removeMessages(CHECK_SKIP_AD);
		}
		// Undoes only a mute made by this fragment, and only while the stream is still at zero, so
		// a volume the user has since changed is left alone.
		if(isclosevolume && mAudioManager!=null
				&& mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prevolume, 0);
			isclosevolume=false;
		}
		super.onDestroyView();
	}
	
	
	

}
