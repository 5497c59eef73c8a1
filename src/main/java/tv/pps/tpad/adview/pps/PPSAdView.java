/*
 * Shows a rotating banner of ad images. The rich constructor copies each content cell's image URL,
 * file id, click URL, jump type and post record into parallel lists that share one index, then
 * downloads every image. Once all downloads finish, a single-thread scheduler runs
 * ShowDrawableRunnable, whose handler calls imageShow. imageShow displays the current image,
 * records its click target, posts exposure tracking during the first round and schedules the next
 * switch. The hasWindow flag gates each step of that chain; the visibility hooks and close flip
 * it, and isScheduled tells the hooks whether a restart is needed.
 */
package tv.pps.tpad.adview.pps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.admaster.mobile.tracking.api.Countly;

import com.tordevel.monitor.MZMonitor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.pps.modules.Log;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerContent;
import tv.pps.tpad.advertise.AdBannerPost;
import tv.pps.tpad.adview.AdViewPostInfo;
import tv.pps.tpad.statistics.MessageToService;

public class PPSAdView extends FrameLayout implements ImageLogic.ImageDownloadFinish,ShowDrawableRunnable.ImageShowCallback {
	
	private View adview;
	private ImageView imageview_pic;
	private ImageView imageview_cancel;
	private LayoutInflater inflater;
	private ImageLogic mImageLogic;

	private static final int JUMP_WEBPAGE=0;
	private static final int JUMP_GOOGLEPLAY=1;

	private ArrayList<String> imageUrl_list;
	private ArrayList<Long> file_id_list;
	private ArrayList<String> clickUrl_list;
	private ArrayList<Integer> jumpType_list;
	private ArrayList<AdBannerPost> post_list;

	/**
	 * True while a ShowDrawableRunnable is queued; the runnable clears it when it finds the view
	 * hidden, which tells the visibility hooks they must restart the chain.
	 */
	private boolean isScheduled = false;
	private boolean hasWindow = false;
	/**
	 * Set only once every image has downloaded; the visibility hooks never schedule before then.
	 */
	private boolean imageloaded_finish = false;
	private boolean isClosed = false;
	private int current_adlist_index=0;//当前图标广告在列表里的位置
	/**
	 * Index of the image actually on screen; the handler moves current_adlist_index one past it
	 * right after each showing, so clicks and click tracking read this one instead.
	 */
	private int current_postlist_index=0;
	private boolean pic_cycle_once=false;//多图轮播一轮后为true  
	/**
	 * Delay in seconds between two images.
	 */
	private int switch_ad_time=1;
	
	private int canClose;
	private Context c;

	private ScheduledExecutorService scheduler;

	private String current_ad_click_url;
	private int current_ad_click_jump_type=0;


	public PPSAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PPSAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * pps_ad_content may be null, in which case the lists stay null and no download or rotation
	 * ever starts.
	 */
	public PPSAdView(final Context context, AdBannerContent pps_ad_content,int switch_ad_time,int canClose) {
		super(context);
		c = context;
		this.switch_ad_time=switch_ad_time;
		this.canClose=canClose;
		hasWindow = true;
		if(pps_ad_content!=null){
			int content_num = pps_ad_content.getContent_num();
			Log.d("ppsadinfo", "内容个数--->"+content_num);
			imageUrl_list = new ArrayList<String>();
			file_id_list = new ArrayList<Long>();
			clickUrl_list = new ArrayList<String>();
			jumpType_list = new ArrayList<Integer>();
			post_list = new ArrayList<AdBannerPost>();
			// Expects getCell() and getPost() to each hold at least content_num entries; entry i
			// of every list describes the same ad.
			for(int content_index = 0;content_index<content_num;content_index++){
				imageUrl_list.add(pps_ad_content.getCell()[content_index].getAd_url());
				file_id_list.add(Long.valueOf(pps_ad_content.getCell()[content_index].getFile_id()));
				clickUrl_list.add(pps_ad_content.getCell()[content_index].getClick_url());
				jumpType_list.add(Integer.valueOf(pps_ad_content.getCell()[content_index].getJump_type()));
				post_list.add(pps_ad_content.getPost()[content_index]);

			}
			Log.v("ppsadinfo", "图片地址list--->"+imageUrl_list);
			Log.v("ppsadinfo", "文件file_id list--->"+file_id_list);
			Log.v("ppsadinfo", "点击地址list--->"+clickUrl_list);
			Log.v("ppsadinfo", "跳转类型list--->"+jumpType_list);
			Log.v("ppsadinfo", "投递地址list--->"+post_list);
		}
		// One worker thread keeps rotation steps serial, and the core thread may time out after
		// one idle second instead of living as long as the view.
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		executor.setKeepAliveTime(1, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
		scheduler = executor;
		initPPSAdView(context);
		imageview_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only once imageShow has set a non-empty click URL; the target is then
				// re-read from clickUrl_list at the on-screen index and URL-decoded as UTF-8,
				// keeping the raw value if decoding throws.
				if (current_ad_click_url != null && current_ad_click_url != null && !current_ad_click_url.equals("")) {
					try {
						current_ad_click_url = URLDecoder.decode(clickUrl_list.get(current_postlist_index),"UTF-8");
					}  catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Jump types 0 and 1 both open the decoded URL with a VIEW intent, which needs
					// the context to be an Activity; any other type skips navigation but still
					// posts click tracking.
					if(current_ad_click_jump_type==JUMP_WEBPAGE||current_ad_click_jump_type==JUMP_GOOGLEPLAY){
						Log.d("ppsadinfo", "打开PPS网页广告");
						Log.d("ppsadinfo", "PPScurrent_ad_click_url-->" + current_ad_click_url);
						Intent intent = new Intent("android.intent.action.VIEW");  
						intent.setData(Uri.parse(current_ad_click_url));      
						((Activity)context).startActivity(intent);
					}
					Log.d("ppsadinfo", "开始PPS广告点击投递");
					adBannerClickPost();

				}
			}
		});


		imageview_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePPSAdView();
			}
		});

		// The list exists only when content was supplied, so an empty view never downloads.
		if(imageUrl_list!=null)
		{
			startDownloadAdPic(context);
		}
	}

	private void initPPSAdView(Context context) {
		inflater = LayoutInflater.from(context);
		adview = inflater.inflate(R.layout.ppsadview, null);
		imageview_pic = (ImageView)adview.findViewById(R.id.ppsadview_image);
		imageview_cancel = (ImageView)adview.findViewById(R.id.ppsadview_cancel);

		// canClose 0 hides the close button; any other value shows it.
		if(canClose==0){
			imageview_cancel.setVisibility(View.GONE);
		}
		else{
			imageview_cancel.setVisibility(View.VISIBLE);	
		}


	}

	//下载广告图片
	private void startDownloadAdPic(Context context)
	{
		// ImageLogic reports back through the ImageDownloadFinish callbacks, and only
		// imageDownloadAllOk starts rotation.
		mImageLogic = ImageLogic.create(getContext());
		mImageLogic.downloadAdImage(imageUrl_list, this);//图片集合
	}

	/**
	 * Clearing imageloaded_finish stops later visibility changes from rescheduling, and isClosed
	 * keeps a download that finishes afterwards from starting rotation; shutdownNow drops any
	 * queued switch.
	 */
	private void closePPSAdView(){

		if(scheduler!=null){

			hasWindow = false;
			isScheduled = false;
			imageloaded_finish = false;
			isClosed = true;
			scheduler.shutdownNow();
		}
		removeAllViews();
	}

	//当前广告不可见就停止线程池
	public void pauseOrResumePPSAdView(boolean b)
	{
		// Lets callers drive rotation directly: true restarts the chain if images are loaded and
		// no switch is queued, while false only clears hasWindow so the queued runnable ends the
		// chain when it runs.
		if(b)
		{
			Log.v("ppsadinfo", "pauseOrResumePPSAdView-可见");

			hasWindow = true;

			if(!isScheduled&&imageloaded_finish)//不在调度状态里
			{
				nextScheduler();
			}
		}
		else
		{
			Log.v("ppsadinfo", "pauseOrResumePPSAdView-不可见");
			hasWindow = false;
		}
	}

	public int getCurrent_adlist_index() {
		return current_adlist_index;
	}

	public void setCurrent_adlist_index(int current_adlist_index) {
		this.current_adlist_index = current_adlist_index;
	}

	public boolean isScheduled() {
		return isScheduled;
	}

	public void setScheduled(boolean isScheduled) {
		this.isScheduled = isScheduled;
	}

	public boolean isHasWindow() {
		return hasWindow;
	}

	public void setHasWindow(boolean hasWindow) {
		this.hasWindow = hasWindow;
	}

	public boolean isPic_cycle_once() {
		return pic_cycle_once;
	}

	public void setPic_cycle_once(boolean pic_cycle_once) {
		this.pic_cycle_once = pic_cycle_once;
	}

	//显示广告图片
	@Override
	public void imageShow(String download_url)
	{
		// Runs on the runnable's handler with the URL at current_adlist_index; the view is removed
		// and added back so the banner is attached only after the first image is ready.
		removeAllViews();
		mImageLogic.display(imageview_pic, download_url);
		imageview_cancel.setImageResource(R.drawable.ic_clear_entry);
		addView(adview);	
		invalidate();
		// current_adlist_index still names the image shown here, because the handler increments it
		// only after this method returns.
		current_postlist_index = current_adlist_index;
		
		if(clickUrl_list!=null){
			current_ad_click_url=clickUrl_list.get(current_adlist_index);
		}
		
		if(jumpType_list!=null){
			current_ad_click_jump_type=jumpType_list.get(current_adlist_index);
			Log.d("ppsadinfo", "type"+current_ad_click_jump_type);
		}
		// Exposure is posted only in the first round: with three images, showings 0, 1 and 2 post,
		// then the runnable finds index 3, wraps to 0 and sets pic_cycle_once, so later rounds
		// post nothing.
		if(!pic_cycle_once){
			Log.d("ppsadinfo", "开始PPS广告曝光投递");
			adBannerShowPost();
		}

		// Each showing queues the next one, so rotation continues for as long as hasWindow stays
		// true.
		nextScheduler();
	} 

	//广告曝光投递
	private void adBannerShowPost()
	{ 
		// For each of the ad's post_num URLs, the matching getClick_sdk() code picks the route: 1
		// goes to MZMonitor when it recognises the URL, 2 goes to Countly's exposure call, and
		// anything else goes to AdViewPostInfo with device model, system version, UUID and app
		// channel.
		AdBannerPost adbannerpostinfo = post_list.get(current_adlist_index);
		long time = new Date().getTime();
		MessageToService mts = MessageToService.getInstance();
		String device_type = mts.getDeviceModel();
		String ios_version = mts.getSystemVersion();
		String uuid = mts.getUUID();
		String partener = PPStvApp.getInstance().getAppChannel();
		// A missing post record only logs, and nothing is sent.
		if(adbannerpostinfo!=null){
			int postnum = adbannerpostinfo.getPost_num();
			Log.d("ppsadinfo", "PPS广告曝光投递个数"+postnum);
			for(int i=0; i<postnum; i++){
				String posturl = adbannerpostinfo.getPost_url()[i];
				Log.d("useragent", "pps_show_sdk:"+adbannerpostinfo.getClick_sdk()[i]);
				switch (adbannerpostinfo.getClick_sdk()[i]){
				case 1://秒针
					 Log.d("useragent", "pps_show_秒针");
				        if(c != null && MZMonitor.isMZURL(posturl)){
				            MZMonitor.reportAction(c,posturl);
				        }
					break;
				case 2://AdMaster
					Log.d("useragent", "pps_show_admaster");
					if(c!=null){
						Countly.sharedInstance().init(c);
						Countly.sharedInstance().onExpose(posturl);
					}

					break;
				default:
				{
					Log.d("useragent", "pps_show_其他广告");
					AdViewPostInfo adpost = new AdViewPostInfo(posturl,null, time, device_type, ios_version, 
							uuid, partener, "");
					adpost.doPostAdInfo();

					break;
				}
				}

			}
		}else{
			Log.d("ppsadinfo", "PPS广告曝光投递失败");
		}
	} 

	//广告点击投递
	private void adBannerClickPost()
	{
		// Mirrors the exposure post for clicks, using the ad at current_postlist_index with its
		// click_num count and click_stat URLs, indexed against the same SDK code array.
		AdBannerPost adbannerpostinfo = post_list.get(current_postlist_index);
		long time = new Date().getTime();
		MessageToService mts = MessageToService.getInstance();
		String device_type = mts.getDeviceModel();
		String ios_version = mts.getSystemVersion();
		String uuid = mts.getUUID();
		String partener = PPStvApp.getInstance().getAppChannel();
		if(adbannerpostinfo!=null){
			int clickpostnum = adbannerpostinfo.getClick_num();
			Log.d("ppsadinfo", "PPS广告点击投递个数"+clickpostnum);
			for(int i=0; i<clickpostnum; i++){
				String clickposturl = adbannerpostinfo.getClick_stat()[i];
				Log.d("useragent", "pps_click_sdk:"+adbannerpostinfo.getClick_sdk()[i]);
				switch (adbannerpostinfo.getClick_sdk()[i]){
				case 1://秒针
					Log.d("useragent", "pps_click_秒针");
				       if(c != null && MZMonitor.isMZURL(clickposturl)){
				            MZMonitor.reportAction(c, clickposturl);
				        }
					break;
				case 2://AdMaster
					Log.d("useragent", "pps_click_admaster");
					if(c!=null){
						Countly.sharedInstance().init(c);
						Countly.sharedInstance().onClick(clickposturl);
					}

					break;
				default:
				{
					Log.d("useragent", "pps_click_其他广告");
					AdViewPostInfo adpost = new AdViewPostInfo(null, clickposturl, time, device_type, ios_version, 
							uuid, partener, "");
					adpost.doPostClickAdInfo();
					break;
				}
				}

			}
		}else{
			Log.d("ppsadinfo", "PPS广告点击投递失败");
		}

	} 

	/**
	 * Window visibility feeds the same gate as setVisibility: becoming visible restarts rotation
	 * only when images are loaded and nothing is queued, and any other state lets the queued
	 * runnable end the chain.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		if(visibility==View.VISIBLE)
		{
			Log.d("ppsadinfo", "onWindowVisibilityChanged-可见");
			hasWindow = true;
			if(!isScheduled&&imageloaded_finish)//不在调度状态里
			{
				nextScheduler();
			}
		}
		else
		{
			Log.d("ppsadinfo", "onWindowVisibilityChanged-不可见");
			hasWindow = false;
		}

		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * The same restart rule applies to the view's own visibility, checked before the superclass
	 * applies it.
	 */
	@Override
	public void setVisibility(int visibility) {
		Log.d("ppsadinfo", "显示");
		if (visibility == View.VISIBLE) {  
			//view 显示  
			hasWindow = true;
			if(!isScheduled&&imageloaded_finish)//不在调度状态里
			{
				nextScheduler();
			}
		} else { 
			//view 不显示  
			hasWindow = false;
		}
		super.setVisibility(visibility);
	}

	/**
	 * Queues the first showing with no delay once downloads finish; if the view is hidden, nothing
	 * is queued and isScheduled stays false, so a later visibility change can start rotation
	 * through nextScheduler.
	 */
	public void initScheduler()
	{
		if(!hasWindow)
		{
			isScheduled = false;
		}
		else
		{
			Log.d("ppsadinfo", "初始化线程池");

			isScheduled = true;
			scheduler.schedule(new ShowDrawableRunnable(this,imageUrl_list,this), 0, TimeUnit.SECONDS);
		}
	}

	//采用线程调度机制去完成图片切换轮播
	public void nextScheduler()
	{

		// If the view is hidden, this only records that nothing is queued; otherwise the next
		// switch runs switch_ad_time seconds later, for example a new image every 5 seconds when
		// it is 5.
		if(!hasWindow)
		{
			isScheduled = false;
		}
		else
		{
			Log.d("ppsadinfo", "下个线程");

			isScheduled = true;
			scheduler.schedule(new ShowDrawableRunnable(this,imageUrl_list,this), switch_ad_time, TimeUnit.SECONDS);
		}
	}

	//多图广告图片下载完毕
	@Override
	public void imageDownloadAllOk() {
		// A close before the downloads finish leaves isClosed set, so rotation never starts on the
		// shut-down scheduler.
		if(isClosed)
		{
			return;
		}
		imageloaded_finish = true;
		initScheduler();		
	}

	//单个图片下载ok
	@Override
	public void imageDownloadOk(int poistion) {

	}

	//图片下载失败
	@Override
	public void imageDownloadError(int poistion) {

	}

}
