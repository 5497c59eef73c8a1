/*
 * Shows a rotating image banner for one AdBannerContent and reports its impressions and clicks.
 * The constructor copies each cell into parallel lists that share one index, then starts
 * downloading every image. imageDownloadAllOk marks the images loaded, and startCycle schedules a
 * CycleTask on a one-thread scheduler. Each task hands the next URL back to showImage, which
 * displays it, records the click target, reports exposure during the first pass only and calls
 * scheduleNext. Only one chain of tasks runs, guarded by the scheduled flag. A false hasWindow
 * ends the chain, a later visibility change restarts it, and stopCycle shuts it down.
 */
package tv.pps.tpad.adview.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerContent;
import tv.pps.tpad.advertise.AdBannerPost;
import tv.pps.tpad.adview.AdPoster;
import tv.pps.tpad.core.StatReporter;

/**
 * Represents a view for advertise rotate.
 */
public class CycleAdView extends FrameLayout implements ImageLogic.ImageDownloadFinish, CycleTask.CycleListener {

	// the interval of change
	private int intervalSeconds = 1;// 秒
	// 显示与隐藏cancel按钮
	private int showCancel;
	// image urls, the sequence will in order
	private ArrayList<String> imageUrls;// 图片url
	/**
	 * Parallel to imageUrls: entry i of every list comes from cell i and post i of the content.
	 */
	private ArrayList<Long> fileIds;// 文件id
	private ArrayList<String> clickUrls;// 图片被点击地址
	private ArrayList<Integer> jumpTypes;// 广告被点击的跳转类型
	private ArrayList<AdBannerPost> posts;// 广告被各平台投递的url

	// maintain a thread pool
	private ScheduledExecutorService scheduler;
	private LayoutInflater inflater;
	private View rootView;
	private Context context;
	private ImageView imageView;
	private ImageView cancelView;
	private ImageLogic imageLogic;
	private String clickUrl;
	private int clickType;
	/**
	 * Index of the image now on screen. It is kept apart from currentIndex because the task
	 * advances currentIndex right after showImage returns; reportClick reads this field.
	 */
	private int shownIndex;

	// current index in the imageUrls
	private int currentIndex = 0;

	public int getCurrent_adlist_index() {
		return currentIndex;
	}

	public void setCurrent_adlist_index(int current_adlist_index) {
		this.currentIndex = current_adlist_index;
	}

	/**
	 * CycleTask clears this when it runs while the window is hidden, which lets a later visibility
	 * change start a new chain.
	 */
	public void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}

	public boolean isWindowVisible() {
		return hasWindow;
	}

	public void setHasWindow(boolean hasWindow) {
		this.hasWindow = hasWindow;
	}

	public void setPic_cycle_once(boolean pic_cycle_once) {
		this.picCycleOnce = pic_cycle_once;
	}

	// whether it's in the scheduler
	private boolean scheduled = false;
	// whether it has window
	private boolean hasWindow = false;
	// whether all images downloaded
	private boolean allImagesLoaded = false;
	// 是否图片都轮播一次了
	private boolean picCycleOnce = false;

	/**
	 * Construct a advertise component
	 * 
	 * @param context
	 * @param content
	 * @param interval
	 * @param showcancel
	 */
	public CycleAdView(Context context, AdBannerContent content, int interval, int showcancel) {
		super(context);
		this.context = context;
		this.intervalSeconds = interval;
		this.showCancel = showcancel;

		// Starting as true lets the cycle begin as soon as the images finish, even before any
		// visibility callback has arrived.
		hasWindow = true;

		if (content != null) {
			int Content_num = content.getContent_num();
			PpsLog.debug("ppsadinfo", "内容个数--->" + Content_num);
			this.imageUrls = new ArrayList<String>();
			this.fileIds = new ArrayList<Long>();
			this.clickUrls = new ArrayList<String>();
			this.jumpTypes = new ArrayList<Integer>();
			this.posts = new ArrayList<AdBannerPost>();
			// Content_num bounds both getCell() and getPost(), so each array needs at least that
			// many entries. A null content leaves every list null, and then no images are loaded.
			for (int i = 0; i < Content_num; i++) {
				imageUrls.add(content.getCell()[i].getAd_url());
				fileIds.add(content.getCell()[i].getFile_id());
				clickUrls.add(content.getCell()[i].getClick_url());
				jumpTypes.add(content.getCell()[i].getJump_type());
				posts.add(content.getPost()[i]);
			}
			PpsLog.verbose("ppsadinfo", "图片地址list--->" + imageUrls);
			PpsLog.verbose("ppsadinfo", "文件file_id list--->" + fileIds);
			PpsLog.verbose("ppsadinfo", "点击地址list--->" + clickUrls);
			PpsLog.verbose("ppsadinfo", "跳转类型list--->" + jumpTypes);
			PpsLog.verbose("ppsadinfo", "投递地址list--->" + posts);
		}

		// A single worker runs the ticks in order. Because core timeout is allowed, the worker
		// ends after one idle second, so no thread is kept alive during gaps between ticks longer
		// than that.
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		executor.setKeepAliveTime(1, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
		this.scheduler = executor;

		initViews(context);

		// 设置点击
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickUrl == null || clickUrl == null || clickUrl.equals("")) {
					return;
				}
				// If decoding fails, the raw URL is used as is.
				String decodedUrl = clickUrl;
				try {
					decodedUrl = URLDecoder.decode(clickUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Only jump types 0 and 1 open the browser, and the cast requires the context to
				// be an Activity; the click is reported for every type.
				if (clickType == 0 || clickType == 1) {
					// 打开浏览器
					PpsLog.debug("ppsadinfo", "打开PPS网页广告");
					PpsLog.debug("ppsadinfo", "PPScurrent_ad_click_url-->" + decodedUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(decodedUrl));
					((Activity) context).startActivity(intent);
				}
				// 点击投递
				PpsLog.debug("ppsadinfo", "开始PPS广告点击投递");
				reportClick();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopCycle();
			}
		});
		if (imageUrls != null) {
			loadImages(context);
		}
	}

	/**
	 * Initialize views.
	 * 
	 * @param context
	 */
	private void initViews(Context context) {
		this.inflater = LayoutInflater.from(context);
		// The root view is inflated without a parent. showImage attaches it on every tick after
		// removeAllViews, so it is never added twice.
		this.rootView = this.inflater.inflate(R.layout.ppsadview, null);
		this.imageView = (ImageView) this.rootView.findViewById(R.id.ppsadview_image);
		this.cancelView = (ImageView) this.rootView.findViewById(R.id.ppsadview_cancel);
		if (showCancel == 0) {
			cancelView.setVisibility(View.GONE);
		} else {
			cancelView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Download the ad images.
	 * 
	 * @param context
	 */
	private void loadImages(Context context) {
		imageLogic = ImageLogic.create(getContext());
		imageLogic.downloadAdImage(imageUrls, CycleAdView.this);
	}

	/**
	 * Stop cycle for advertise.
	 */
	private void stopCycle() {
		if (scheduler != null) {
			// clear states first.
			this.hasWindow = false;
			this.scheduled = false;
			this.allImagesLoaded = false;
			scheduler.shutdownNow();
		}
		removeAllViews();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			PpsLog.debug("ppsadinfo", "onWindowVisibilityChanged-可见");
			this.hasWindow = true;

			// if not scheduled
			if (!scheduled && allImagesLoaded) {
				startCycle();
			}
		} else {
			PpsLog.debug("ppsadinfo", "onWindowVisibilityChanged-不可见");
			this.hasWindow = false;
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Set the visibility of the adView.
	 */
	@Override
	public void setVisibility(int visibility) {
		PpsLog.debug("ppsadinfo", "显示");
		if (visibility == View.VISIBLE) {
			this.hasWindow = true;

			// 如果图片线程调度结束,且显示广告完成后,才可继续执行
			if (!scheduled && allImagesLoaded) {
				startCycle();
			}
		} else {
			this.hasWindow = false;
		}
		super.setVisibility(visibility);
	}

	/**
	 * Start the cycle of the ads. Should be called after load pictures
	 */
	public void startCycle() {
		if (!hasWindow || scheduler.isShutdown()) {
			scheduled = false;
		} else {
			PpsLog.debug("ppsadinfo", "初始化线程池");
			scheduled = true;
			// The first tick runs at once; later ticks wait intervalSeconds through scheduleNext.
			// The new CycleTask's Handler binds to the Looper of this calling thread, so showImage
			// runs there.
			scheduler.schedule(new CycleTask(this, imageUrls, this), 0, TimeUnit.SECONDS);
		}
	}

	/**
	 * After send the handler, you should call this method to schedule next task
	 */
	public void scheduleNext() {
		if (!hasWindow) {
			scheduled = false;
		} else {
			PpsLog.debug("ppsadinfo", "下个线程");
			scheduled = true;
			// Each shown image schedules the next one intervalSeconds later; a hidden window ends
			// the chain here by clearing scheduled.
			scheduler.schedule(new CycleTask(this, imageUrls, this), intervalSeconds, TimeUnit.SECONDS);
		}
	}

	@Override
	public void imageDownloadAllOk() {
		// Only this callback sets allImagesLoaded, so the visibility paths start the cycle only
		// after the downloader reports every image; the per-image callbacks below do nothing.
		allImagesLoaded = true;
		startCycle();
	}

	@Override
	public void imageDownloadOk(int index) {

	}

	@Override
	public void imageDownloadError(int index) {

	}

	@Override
	public void showImage(String url) {
		removeAllViews();
		imageLogic.display(imageView, url);
		cancelView.setImageResource(R.drawable.ic_clear_entry);
		addView(rootView);
		invalidate();
		// Saved before CycleTask increments currentIndex after this method returns, so a later
		// click reports the post of the image actually shown.
		shownIndex = currentIndex;
		// 设置点击URL
		if (clickUrls != null) {
			clickUrl = clickUrls.get(currentIndex);
		}
		// 设置跳转类型
		if (jumpTypes != null) {
			clickType = jumpTypes.get(currentIndex);
			PpsLog.debug("ppsadinfo", "type" + clickType);
		}

		// CycleTask sets picCycleOnce when the index wraps, so each image's exposure is reported
		// once. With three images, indices 0, 1 and 2 are reported; the fourth tick wraps to 0 and
		// is not.
		if (!picCycleOnce) {
			PpsLog.debug("ppsadinfo", "开始PPS广告曝光投递");
			// 开始曝光
			reportExposure();
		}

		// 进入下一线程
		scheduleNext();
	}

	/**
	 * 曝光投递
	 */
	private void reportExposure() {
		AdBannerPost post = this.posts.get(currentIndex);
		long showEventTime_num = new Date().getTime();

		StatReporter statReporter = StatReporter.getInstance();
		String deviceType = statReporter.getDeviceModel();
		String devicePlatformVersionString = statReporter.getSysVersion();
		String deviceUuid = statReporter.getUuid();
		String channel = PPStvApp.getInstance().getAppChannel();

		if (post != null) {
			int post_num = post.getPost_num();
			PpsLog.debug("ppsadinfo", "PPS广告曝光投递个数" + post_num);
			for (int j = 0; j < post_num; j++) {
				String url = post.getPost_url()[j];
				PpsLog.debug("useragent", "pps_show_sdk:" + post.getClick_sdk()[j]);
				// Entry j of getClick_sdk picks how URL j is reported. A value of 1 sends it to
				// MZMonitor, but only when MZMonitor recognises the URL. A value of 2 sends it to
				// Countly after init. Any other value posts a show through AdPoster, with the
				// device model, system version, uuid and channel. reportClick reuses the same sdk
				// array for click URLs.
				switch (post.getClick_sdk()[j]) {
					case 1:
						PpsLog.debug("useragent", "pps_show_秒针");
						if (context != null && MZMonitor.isMZURL(url)) {
							MZMonitor.reportAction(context, url);
						}
						break;
					case 2:
						PpsLog.debug("useragent", "pps_show_admaster");
						if (context != null) {
							Countly.sharedInstance().init(context);
							Countly.sharedInstance().onExpose(url);
						}
						break;
					default:
						PpsLog.debug("useragent", "pps_show_其他广告");
						// 发送投递url
						AdPoster poster = new AdPoster(url, null, showEventTime_num, deviceType,
								devicePlatformVersionString, deviceUuid, channel, "");
						poster.postShow();
				}
			}
		} else {
			PpsLog.debug("ppsadinfo", "PPS广告曝光投递失败");
		}
	}

	/**
	 * 点击投递
	 */
	private void reportClick() {
		// Uses shownIndex, not currentIndex, because by the time a user can click, currentIndex
		// already points at the next image.
		AdBannerPost post = this.posts.get(shownIndex);
		long clickEventTime = new Date().getTime();

		StatReporter statReporter = StatReporter.getInstance();
		String deviceType = statReporter.getDeviceModel();
		String devicePlatformVersionString = statReporter.getSysVersion();
		String deviceUuid = statReporter.getUuid();
		String channel = PPStvApp.getInstance().getAppChannel();

		if (post != null) {
			int post_num = post.getClick_num();
			PpsLog.debug("ppsadinfo", "PPS广告点击投递个数" + post_num);
			// Bounded by getClick_num, so getClick_stat and getClick_sdk need at least that many
			// entries; all URLs of one click share clickEventTime.
			for (int j = 0; j < post_num; j++) {
				String url = post.getClick_stat()[j];
				PpsLog.debug("useragent", "pps_click_sdk:" + post.getClick_sdk()[j]);
				switch (post.getClick_sdk()[j]) {
					case 1:
						PpsLog.debug("useragent", "pps_click_秒针");
						if (context != null && MZMonitor.isMZURL(url)) {
							MZMonitor.reportAction(context, url);
						}
						break;
					case 2:
						PpsLog.debug("useragent", "pps_click_admaster");
						if (context != null) {
							Countly.sharedInstance().init(context);
							Countly.sharedInstance().onClick(url);
						}
						break;
					default:
						PpsLog.debug("useragent", "pps_click_其他广告");
						// 发送投递url
						AdPoster poster = new AdPoster(null, url, clickEventTime, deviceType,
								devicePlatformVersionString, deviceUuid, channel, "");
						poster.postClick();
				}
			}
		} else {
			PpsLog.debug("ppsadinfo", "PPS广告点击投递失败");
		}
	}
}
