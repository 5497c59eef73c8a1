/*
 * Runs the app's launch screen and decides when to hand off to FrameFragmentActivity. On a first
 * run (SHOW_HELP true) it shows a two-page help pager and defers the rest until a help button is
 * pressed; otherwise it shows a cached poster and starts services right away. startServices
 * records startTime and calls checkNetworkState, which starts the main list load. mainListHandler
 * then requests the IP list on success or shows a location dialog on failure, and every outcome
 * ends in openMainScreen. That method reads the shared fields posterShown, startTime,
 * posterShowTime and downloadRecommendedApp, so they must be set before the load chain finishes.
 */
package tv.pps.tpad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.common.ImageMsgStore;
import tv.pps.modules.imagelogic.utils.ImageUtils;
import tv.pps.tpad.advertise.AdManager;
import tv.pps.tpad.camera.CameraService;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.loader.ListLoader;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.localserver.EmsServerUtils;
import tv.pps.tpad.model.RecommendAppList;
import tv.pps.tpad.model.RecommendAppList.AppInfo;
import tv.pps.tpad.parser.IpParser;
import tv.pps.tpad.parser.RecommendAppParser;
import tv.pps.tpad.player.PPSVideoViewFragment;
import tv.pps.tpad.player.dlna.DlnaManager;
import tv.pps.tpad.service.PushService;
import tv.pps.tpad.service.VipService;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.util.StringUtils;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Poster views found in initViews; countdownHandler writes the remaining seconds into the text
     * view and hides the layout when the countdown ends.
     */
    private TextView posterCountdownText;
    private FrameLayout posterLayout;
    private ImageView posterImage;

    private Dialog networkDialog;

    private DlnaManager dlnaManager;
    private Bitmap posterBitmap;
    private String posterName;

    /**
     * Index into the "$$$$"-separated poster lists, loaded from and saved back to
     * POSTER_SHOW_POSITION so each launch can rotate to the next poster.
     */
    private int posterPosition = 0;
    /**
     * Milliseconds the poster stays up, 4000 unless showPoster reads a numeric cached value;
     * CountdownRunnable and the delay in openMainScreen both use it.
     */
    private int posterShowTime = 4000;
    /**
     * Set only after a poster bitmap is decoded and displayed; it chooses the delayed launch path
     * in openMainScreen and the poster report in reportStartup.
     */
    private boolean posterShown = false;

    /**
     * Set in startServices just after showPoster runs, so the elapsed time measured in
     * openMainScreen roughly starts when the poster appears.
     */
    private long startTime;
    private long endTime;

    /**
     * Forwarded as the "isdownloadiqy" extra; only the help page's exit button can make it true.
     */
    private boolean downloadRecommendedApp = false;
    private StatReporter appHelper = StatReporter.getInstance();
    private SettingsPrefs settings = SettingsPrefs.getInstance();

    /**
     * Static, so it stays true for the life of the process once the ad download service has been
     * started from openMainScreen.
     */
    public static boolean adServiceStarted = false;

    private ListLoader mainListLoader;
    private ListLoader ipListLoader;
    /**
     * Created while the activity is constructed on the main thread, so loader results arrive
     * there: 100 moves on to the IP list request, 101 shows the location error dialog.
     */
    private Handler mainListHandler = new Handler() {// 首页列表异步任务回调处理

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                PpsLog.debug("listlogic", "请求全局数据成功");
                requestIpList();
            } else if (msg.what == 101) {
                PpsLog.debug("listlogic", "请求全局数据失败");
                onGlobalDataFailed();
            }
        }
    };
    /**
     * Both outcomes reach openMainScreen(false); on failure a default region is first saved to
     * TEMP_IP.
     */
    private Handler ipHandler = new Handler() {// ip列表异步任务回调

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                PpsLog.debug("listlogic", "请求IP数据成功");
                onIpDataReady();
            } else if (msg.what == 101) {
                PpsLog.debug("listLogic", "请求IP数据失败");
                useTempIpRegion();
            }
        }
    };
    /**
     * Receives messages from CountdownRunnable's worker thread, because only this main-thread
     * handler may touch the views: 100 shows arg1 seconds, 200 hides the poster.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // 海报倒计时
                if (posterCountdownText != null) {
                    posterCountdownText.setText(msg.arg1 + "秒");
                }
            } else if (msg.what == 200) {
                if (posterLayout != null) {
                    posterLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    // help page config
    private ViewPager viewPager;
    /**
     * Created only in showHelpPages; the jump and exit buttons that use it exist only on that
     * path.
     */
    private Handler helpHandler;
    private AppInfo recommendApp; // 推荐app

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loader ids 1 and 10 tie each NetworkCache to its own handler; only the main list load is
        // set up for stats reporting.
        mainListLoader = new NetworkCache(this, 1, mainListHandler);
        // 设置统计信息
        mainListLoader.setStatsEnabled(true);
        mainListLoader.setStatsPage("1000");
        mainListLoader.setStatsAction("首页列表");

        ipListLoader = new NetworkCache(this, 10, ipHandler);
        // The layout must be set before initViews, because findViewById returns null without it.
        setContentView(R.layout.welcome_activity_main);
        initViews();
        prepareLayoutHook();
        // Runs after initViews because both start paths use viewPager and the poster views.
        chooseStartPage();
        logScreenMetrics();
    }

    public void initViews() {
        posterImage = (ImageView) findViewById(R.id.welcome_poster_image);
        posterLayout = (FrameLayout) findViewById(R.id.welcome_poster_layout);
        posterCountdownText = (TextView) findViewById(R.id.welcome_poster_tv);
        viewPager = (ViewPager) findViewById(R.id.viewpager_flow);
    }

    public void prepareLayoutHook() {

    }

    /**
     * Called once per launch from one of the start paths; checkNetworkState at the end starts the
     * load chain that finally calls openMainScreen.
     */
    private void startServices() {

        StatReporter.getInstance().collectDeviceInfo(this);
        // code for report start stats
        startTime = (new Date()).getTime();
        settings.setLong("APP_START_TIME", startTime);

        int size = StringUtils.getScreenSize(this);
        settings.setInt("SCREEN_SIZE", size);

        // 启动后台下载服务
        startService(new Intent(this, BackDownloadService.class));

        // 启动拍摄服务
        startService(new Intent(this, CameraService.class));

        // 停止push服务
        stopService(new Intent(this, PushService.class));

        // 启动VIP服务
        startService(new Intent(this, VipService.class));

        // app network init
        checkNetworkState();
    }

    /**
     * 弹出移动网络提示框
     */
    private void showMobileNetworkDialog(Context activity) {

        // "Go on" loads the main list over mobile data; "local" skips all loading and opens the
        // main screen in local mode. Ticking the box saves NETWORK_DIALOG_SHOW false, so
        // checkNetworkState loads directly on later launches.
        networkDialog = DialogHelper.createCheckBoxTwoButtonDialog(activity, 0,
                R.string.network_dialog_alert_title, R.string.network_state_mobile,
                R.string.broadcast_network_noprompt, R.string.network_dialog_goon,
                R.string.network_dialog_local, new View.OnClickListener() {

                    public void onClick(View v) {// goon

                        mainListLoader.loadList("http://list.videolist.example/mobile/newipadc/root.xml.zip");
                        networkDialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    public void onClick(View v) {// local

                        openMainScreen(true);
                        networkDialog.dismiss();
                    }
                }, new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {// 勾选后以后启动不再显示
                            settings.setBoolean("NETWORK_DIALOG_SHOW", false);
                        }
                    }
                });
        // 设置按遍其他地方不能点击
        networkDialog.setCancelable(false);

    }

    /**
     * app获取IP定位失败
     */
    public void showLocationErrorDialog(Context activity) {

        // Shown when the global list request fails; its single button is the only way forward and
        // opens the main screen in local mode.
        networkDialog = DialogHelper.createOneButtonDialog(activity,
                R.string.network_dialog_alert_title, R.string.network_dialog_error_location,
                R.string.broadcast_network_i_know, new View.OnClickListener() {

                    public void onClick(View v) {
                        networkDialog.dismiss();
                        openMainScreen(true);
                    }
                });

        // Not cancelable, so back or an outside tap cannot close it and leave the launch stuck
        // with no next step.
        networkDialog.setCancelable(false);
    }

    /**
     * 进入主界面
     */
    public void openMainScreen(boolean isWap) {

        // Every path into the main screen reports the start first, before any intent is built.
        reportStartup("1");

        // Extras on the launching intent may carry a "detailsid"; it is read only in non-local
        // mode.
        Bundle b = getIntent().getExtras();
        String detailsId = null;

        final Bundle args = new Bundle();
        // This bundle is copied onto every intent sent to FrameFragmentActivity below.
        args.putBoolean("isdownloadiqy", downloadRecommendedApp);

        // 本地
        if (isWap) {
            // Local mode always opens without a details page, even if a details id was supplied.
            args.putBoolean("islocation", true);
            args.putBoolean("isdetails", false);
        } else {
            args.putBoolean("islocation", false);
            if (b != null) {
                detailsId = b.getString("detailsid");
            }

            // A missing or empty id opens normally; otherwise the id is forwarded and a push click
            // is reported with "load".
            if (detailsId == null || detailsId.equals("")) {
                args.putBoolean("isdetails", false);
            } else {
                args.putBoolean("isdetails", true);
                args.putString("detailsid", detailsId);
                appHelper.reportPushClick(detailsId, "load");
            }

        }

        // StartupTask starts the local servers off the main thread without delaying the launch.
        new StartupTask().execute();

        // 启动广告下载服务
        if (PPStvApp.getInstance().getNetworkType() == 1) {

            // A network type of 1 is set by checkNetworkState when a connection exists, so ads are
            // only fetched online.
            AdManager adManager = PPStvApp.getInstance().getAdManager();
            if (adManager != null) {
                adServiceStarted = true;
                adManager.StartAdDownloadService();
            }
        }

        // 海报的处理
        if (posterShown) {
            // Example: with posterShowTime 4000, an exitTime of 1500 takes the else branch and
            // waits 2500 ms more, while an exitTime of 5000 launches at once.
            endTime = (new Date()).getTime();
            long exitTime = endTime - startTime;

            if (exitTime >= posterShowTime) {
                PpsLog.debug("appinfo", "海报停留时间大于显示时间");
                Intent intent = new Intent(this, FrameFragmentActivity.class);
                intent.putExtras(args);
                // finish() follows each launch, so this screen does not stay in the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                this.finish();
            } else {
                PpsLog.debug("appinfo", "海报停留时间小于显示时间");
                // Always positive here, because this branch runs only when exitTime is less than
                // posterShowTime.
                final long showTime = posterShowTime - exitTime;
                PpsLog.debug("appinfo", "海报还需要停留" + showTime + "毫秒");

                // Created on the main thread, so the delayed runnable also starts the activity
                // from the main thread.
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {

                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this, FrameFragmentActivity.class);
                        intent.putExtras(args);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        WelcomeActivity.this.finish();
                    }
                }, showTime);
            }

        } else {// 没有海报
            Intent intent = new Intent(this, FrameFragmentActivity.class);
            intent.putExtras(args);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
        }

    }

    // 显示海报
    private void showPoster() {

        // Each cached value is a "$$$$"-joined list. The entry at posterPosition is used, and when
        // the position is past the end of a list, entry 0 is used instead, matching the reset
        // applied to the image list below.
        ImageMsgStore imageMsgStore = ImageMsgStore
                .getInstance(WelcomeActivity.this);

        // The saved position is read before the lists are parsed; the image list step below saves
        // the updated value.
        posterPosition = settings.getInt("POSTER_SHOW_POSITION");
        PpsLog.debug("adposter", "当前需要显示第" + posterPosition + "张海报");

        String showUrl = imageMsgStore.getStringValue("POSTER_URL");
        String postUrl = imageMsgStore.getStringValue("POSTER_POST_URL");
        String showTime = imageMsgStore
                .getStringValue("POSTER_SHOW_TIME");
        String posterName = imageMsgStore
                .getStringValue("POSTER_NAME");

        PpsLog.debug("adposter", "海报缓存显示地址:" + showUrl);
        PpsLog.debug("adposter", "海报缓存投递地址:" + postUrl);
        PpsLog.debug("adposter", "海报缓存停留时间:" + showTime);
        PpsLog.debug("adposter", "海报缓存名字:" + posterName);

        // This local shadows the field of the same name, which is why the assignment below goes
        // through this.posterShowTime.
        String posterShowTime = null;
        if (showTime != null && !showTime.equals("")) {
            // Each dollar sign is escaped because a bare $ is a regex end anchor; the pattern
            // matches exactly four literal dollars.
            String[] posterShowTimeCache = showTime.split("\\$\\$\\$\\$");
            if (posterShowTimeCache != null) {
                int length = posterShowTimeCache.length;
                // Example: "5$$$$3" at position 1 gives "3", which becomes 3000 ms; at position 2
                // it falls back to "5", which becomes 5000 ms.
                if (length > 0 && length > posterPosition) {
                    posterShowTime = posterShowTimeCache[posterPosition];
                } else if (length > 0 && length <= posterPosition) {
                    posterShowTime = posterShowTimeCache[0];
                }
            }

            if (posterShowTime != null && !posterShowTime.equals("")) {
                // A non-numeric entry leaves the field at its earlier value, 4000 by default.
                if (StringUtils.isNumeric(posterShowTime)) {
                    this.posterShowTime = Integer.parseInt(posterShowTime) * 1000;
                }
            }

        }

        // Used only when the poster is actually shown, as the address passed to reportAdUrls.
        String postAddr = null;
        if (postUrl != null && !postUrl.equals("")) {
            String[] postCache = postUrl.split("\\$\\$\\$\\$");
            if (postCache != null) {
                int length = postCache.length;
                if (length > 0 && length > posterPosition) {
                    postAddr = postCache[posterPosition];
                } else if (length > 0 && length <= posterPosition) {
                    postAddr = postCache[0];
                }
            }
        }

        // The local posterName holds the whole cached list, and this block stores one entry in the
        // field that reportStartup reads later.
        if (posterName != null && !posterName.equals("")) {
            String[] posterNameCache = posterName.split("\\$\\$\\$\\$");
            if (posterNameCache != null) {
                int length = posterNameCache.length;

                if (length > 0 && length > posterPosition) {
                    this.posterName = posterNameCache[posterPosition];
                } else if (length > 0 && length <= posterPosition) {
                    this.posterName = posterNameCache[0];
                }
            }
        }

        // Drives the rotation. An in-range position shows that URL and saves position+1; a
        // position past the end resets to 0, shows the first URL and saves 0. Example: with 3
        // URLs, a saved 2 shows index 2 and saves 3, then the next launch shows index 0 and saves
        // 0.
        String imgUrl = null;
        if (showUrl != null && !showUrl.equals("")) {

            String[] imgUrlCache = showUrl.split("\\$\\$\\$\\$");
            if (imgUrlCache != null) {
                int length = imgUrlCache.length;
                if (length > 0 && length > posterPosition) {
                    PpsLog.debug("adposter", "位置长度：" + length);
                    PpsLog.debug("adposter", "海报个数大于显示位置：" + posterPosition);
                    imgUrl = imgUrlCache[posterPosition];
                    settings.setInt("POSTER_SHOW_POSITION", posterPosition + 1);
                } else if (length > 0 && length <= posterPosition) {
                    PpsLog.debug("adposter", "位置长度：" + length);
                    PpsLog.debug("adposter", "海报个数小于等于显示位置：" + posterPosition);
                    posterPosition = 0;
                    imgUrl = imgUrlCache[posterPosition];
                    settings.setInt("POSTER_SHOW_POSITION", posterPosition);
                }

            }
        }
        
        if (imgUrl != null && !imgUrl.equals("")) {

            PpsLog.debug("adposter", "海报显示位置:" + posterPosition);
            PpsLog.debug("adposter", "海报显示的地址:" + imgUrl);
            PpsLog.debug("adposter", "海报投递的地址:" + postAddr);
            PpsLog.debug("adposter", "海报显示停留时间：" + this.posterShowTime);

            // Only an image already in the disk cache can be shown; a null path or a missing file
            // leaves posterShown false and the launch goes on without a poster.
            String path = ImageUtils
                    .getDiskCacheExistedFilePath(WelcomeActivity.this, imgUrl);
            PpsLog.debug("adposter", "海报存储地址:" + path);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    // decode file
                    try {
                        // decodeFile returns null for a file it cannot decode, which the null
                        // check below also handles.
                        posterBitmap = BitmapFactory.decodeFile(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PpsLog.error("adposter", "posterBitmap Exception");
                        posterBitmap = null;
                    }

                    if (posterBitmap != null) {
                        PpsLog.debug("adposter", "开始海报显示成功");
                        posterLayout.setVisibility(View.VISIBLE);
                        posterImage.setImageBitmap(posterBitmap);
                        // 海报被投递了
                        appHelper.reportAdUrls(postAddr);
                        // 海报被显示了
                        posterShown = true;
                        // The countdown runs on its own thread and sleeps there, reporting back
                        // through countdownHandler.
                        new Thread(new CountdownRunnable()).start();
                    } else {
                        PpsLog.debug("adposter", "开始海报显示失败");
                    }
                }
            }
        }

    }

    /**
     * 请求IP列表
     */
    private void requestIpList() {

        // The IP list address comes from the application-wide cache and is cast to String.
        String url = (String) PPStvApp.getInstance().getCache().get("ip_url");
        ipListLoader.loadList(url);
    }

    /**
     * 请求全局数据失败的处理
     */
    private void onGlobalDataFailed() {

        showLocationErrorDialog(this);
    }

    /**
     * IP数据请求成功的处理
     */
    private void onIpDataReady() {

        openMainScreen(false);
    }

    /**
     * 使用IP的默认地域
     */
    private void useTempIpRegion() {

        PpsLog.debug("listlogic", "获取IP过滤地区错误,进行特殊处理");
        // If either default is missing from the cache, StringBuffer.append writes the text "null"
        // in its place, for example "null,null".
        HashMap<String, Object> cache = PPStvApp.getInstance().getCache();
        String sheng = (String) cache.get("ip_def_sheng");
        String city = (String) cache.get("ip_def_city");

        StringBuffer ipstr = new StringBuffer();
        ipstr.append(sheng).append(",").append(city);
        PpsLog.debug("listlogic", "使用临时替代的IP过滤地区:" + ipstr.toString());
        // helpHandler also reads TEMP_IP as a fallback when the IP setting is empty.
        settings.setString("TEMP_IP", ipstr.toString());
        openMainScreen(false);
    }

    /**
     * 统计程序的启动
     */
    private void reportStartup(String appisonline) {

        // The previous exit record is loaded before it is overwritten below, so the report carries
        // the last session's values.
        StatReporter ah = StatReporter.getInstance();
        // The start time is sent in whole seconds, for example 12345678 ms becomes "12345".
        String startTimeStr = String.valueOf((startTime / 1000));

        // 获取上次退出数据
        HashMap<String, String> ppsMap = AppHelper.loadPpsData(this);

        String exit = null;
        String exitversion = null;
        String isNew = "1";

        // With no saved record, the defaults are exit "0", isnew "1" and the current version.
        if (ppsMap == null) {
            exit = "0";
            isNew = "1";
            exitversion = ah.getAppVersion();
        } else {
            exit = ppsMap.get("exit");
            isNew = ppsMap.get("isnew");
            exitversion = ppsMap.get("exitversion");
        }

        // Overwrites the record with "0", "0" and the current version, the values the next launch
        // will read unless they are changed elsewhere.
        AppHelper.savePpsData(this, "0", "0", ah.getAppVersion());

        PpsLog.debug("appinfo", "exit:" + exit);
        PpsLog.debug("appinfo", "isnew:" + isNew);
        PpsLog.debug("appinfo", "exitversion" + exitversion);

        // Each report runs on a new thread so the network call never blocks the main thread, and a
        // null address skips that report.
        String pvUrl = ah.getStartDeliverUrl();
        if (pvUrl != null) {
            HashMap<String, String> params = ah.buildStartStatParams(
                    startTimeStr, true, exit, isNew, exitversion);
            new Thread(new RequestTask(pvUrl, params)).start();
        }

        String initDevTag = ah.getInitDeviceUrl();
        if (initDevTag != null) {
            // The formatted device info is Base64-encoded with DEFAULT flags, which insert line
            // breaks, and is turned into bytes with the platform default charset.
            String result = StringUtils.formatDeviceInfo(ah.buildInitDeviceParams());
            PpsLog.debug("init-dev", "result>>>" + result);
            HashMap<String, String> params = ah.buildParamMap(Base64.encodeToString(
                    result.getBytes(), Base64.DEFAULT));
            new Thread(new RequestTask(initDevTag, params, false)).start();
        }

        // The poster report is sent only when a poster was actually displayed during this launch.
        if (posterShown) {
            ah.reportStartImageShow(posterName);
        }

        PPSVideoViewFragment.resetPlayState();

    }

    /**
     * Every branch starts the main list load right away except mobile data with the prompt
     * enabled, where the dialog's buttons decide. The load is attempted even with no connection,
     * and the network type is set to 1 when connected or 0 when not.
     */
    private void checkNetworkState() {

        if (AppHelper.isNetworkConnected()) {// 网络连接是否正常
            PpsLog.info("appinfo", "当前手机网络连接状态正常");
            PPStvApp.getInstance().setNetworkType(1);
            if (AppHelper.isMobileConnected()) {// 移动网络
                PpsLog.debug("appinfo", "当前网络连接状态为移动网络");
                if (settings.getBoolean("NETWORK_DIALOG_SHOW")) {
                    showMobileNetworkDialog(this);
                } else {
                    mainListLoader.loadList("http://list.videolist.example/mobile/newipadc/root.xml.zip");
                }
            } else {// 非移动网络
                PpsLog.debug("appinfo", "当前网络连接状态为无限网络");
                mainListLoader.loadList("http://list.videolist.example/mobile/newipadc/root.xml.zip");
            }
        } else {
            PpsLog.info("appinfo", "当前手机网络连接状态异常");
            PPStvApp.getInstance().setNetworkType(0);
            mainListLoader.loadList("http://list.videolist.example/mobile/newipadc/root.xml.zip");
        }
    }

    /**
     * Tears the app down in order: pause and clear any running download task, stop the download
     * service, stop both loaders and the local server, then end the process.
     */
    @Override
    public void onBackPressed() {
        BackDownloadService localVideoService = BackDownloadService.getInstance();
        // This static flag is cleared even when no service instance exists.
        BackDownloadService.downloading = false;
        if (localVideoService != null) {
            if (localVideoService.getCurrentTask() != null) {
                localVideoService.pauseDownload();
                localVideoService.setCurrentTask(null);
            }
        }
        if (localVideoService != null) {
            PpsLog.debug("service", "downloadServer.stopSelf()+WelcomeActivity");
            localVideoService.stopSelf();
        }
        if (mainListLoader != null) {
            mainListLoader.setStopped(true);
        }
        if (ipListLoader != null) {
            ipListLoader.setStopped(true);
        }
        if (PPStvApp.getInstance().getEmsServer() != null)
            PPStvApp.getInstance().getEmsServer().stopEmsServer();
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onBackPressed();
    }

    /**
     * Re-enables both loaders; it runs after onCreate, so the loaders already exist.
     */
    @Override
    public void onResume() {
        mainListLoader.setStopped(false);
        ipListLoader.setStopped(false);
        super.onResume();
    }

    /**
     * Stops the loaders and removes their pending messages, so no load result reaches the handlers
     * after destruction.
     */
    @Override
    public void onDestroy() {

        if (mainListLoader != null) {
            mainListLoader.setStopped(true);
        }

        if (ipListLoader != null) {
            ipListLoader.setStopped(true);
        }

        if (mainListHandler != null) {
            mainListHandler.removeCallbacksAndMessages(null);
        }

        if (ipHandler != null) {
            ipHandler.removeCallbacksAndMessages(null);
        }

        if (posterBitmap != null) {
            // The poster bitmap is recycled here; posterImage is not used after this point.
            posterBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Counts whole seconds from posterShowTime/1000 down to 1, one message per second, then sends
     * 200 to hide the poster. Example: 4000 ms sends 4, 3, 2, 1 and hides after about 4 s; 2500 ms
     * truncates to 2; below 1000 ms it hides immediately.
     */
    private class CountdownRunnable implements Runnable {

        public void run() {
            int time = posterShowTime / 1000;
            for (int i = time; i > 0; i--) {

                Message msg = new Message();
                msg.what = 100;
                msg.arg1 = i;
                countdownHandler.sendMessage(msg);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Message msg = new Message();
            msg.what = 200;
            countdownHandler.sendMessage(msg);
        }

    }

    /**
     * Pages over a fixed list of pre-inflated views. instantiateItem adds the view and returns the
     * view itself as the page key, so isViewFromObject is a plain identity check. Being static, it
     * holds no reference to the activity.
     */
    public static class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews;

        public ViewPagerAdapter(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
        }

        public int getCount() {

            return pageViews.size();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(pageViews.get(position));
        }

        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }

        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == (arg1);
        }
    }

    /**
     * Both branches end with showPoster followed by startServices; on the help path that pair runs
     * only when a help button is pressed.
     */
    private void chooseStartPage() {
        SettingsPrefs appMIO = SettingsPrefs.getInstance();
        boolean showHelp = appMIO.getBoolean("SHOW_HELP");
        if (showHelp) {
            showHelpPages();
        } else {
            showPoster();
            startServices();
        }

    }

    /**
     * Page two holds a recommendation layout that stays hidden until helpHandler loads the
     * recommended app. Message 1 polls every second until an IP or TEMP_IP value exists, and
     * message 2 then fills in the layout. requestIpData fetches IP data at the same time.
     */
    private void showHelpPages() {

        LayoutInflater inflater = LayoutInflater.from(this);
        final ArrayList<View> pageViews = new ArrayList<View>();
        View view1 = inflater.inflate(R.layout.help1, null);
        View view2 = inflater.inflate(R.layout.help2, null);

        final CheckBox checkBox = (CheckBox) view2.findViewById(R.id.help_cb);
        final TextView tipText = (TextView) view2.findViewById(R.id.help_tv);
        final RelativeLayout layout = (RelativeLayout) view2.findViewById(R.id.help_layout);
        Button exitButton = (Button) view2.findViewById(R.id.help_button);

        // 跳出窗口
        Button jumpButton = (Button) view1.findViewById(R.id.help_jump);

        jumpButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 点击跳转到相应页面
                viewPager.setVisibility(View.GONE);
                // Skipping clears SHOW_HELP, so the pager never shows again, and leaves
                // downloadRecommendedApp false.
                SettingsPrefs.getInstance().setBoolean("SHOW_HELP", false);
                // Stops the polling loop; a message 2 already in the queue is not removed.
                helpHandler.removeMessages(1);
                showPoster();
                startServices();

            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {// 不再提醒点击

                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                });

        exitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                SettingsPrefs.getInstance().setBoolean("SHOW_HELP", false);
                // The checkbox counts only when the recommendation layout is on screen, which
                // helpHandler allows only after it finds exactly one app.
                if (layout.isShown()) {
                    if (checkBox.isChecked()) {
                        downloadRecommendedApp = true;
                    } else {
                        downloadRecommendedApp = false;
                    }
                }

                // 点击跳转到相应页面
                viewPager.setVisibility(View.GONE);
                helpHandler.removeMessages(1);
                showPoster();
                startServices();

            }
        });

        pageViews.add(view1);
        pageViews.add(view2);

        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.VISIBLE);

        // Runs on the main thread, so message 2 can change the page-two views directly.
        helpHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    PpsLog.debug("RecommendApp", "1");
                    String ip = settings.getString("IP");
                    // The IP setting is used when it is present, otherwise TEMP_IP is checked.
                    // Example: IP "" with TEMP_IP "a,b" moves on to message 2.
                    if (TextUtils.isEmpty(TextUtils.isEmpty(ip) ? settings.getString("TEMP_IP") : ip)) {
                        // Polls again one second later, and keeps doing so until a region is known
                        // or message 1 is removed by a button.
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        sendEmptyMessage(2);
                    }
                } else if (msg.what == 2) {
                    PpsLog.debug("RecommendApp", "2");

                    RecommendAppList RecommendApp = loadRecommendApps(WelcomeActivity.this);
                    if (RecommendApp != null) {
                        ArrayList<AppInfo> applist = RecommendApp.getApps();
                        // The recommendation is shown only when exactly one app is listed; zero or
                        // several leave the layout hidden.
                        if (applist != null && applist.size() == 1) {
                            PpsLog.debug("RecommendApp", "引导页面显示app推荐信息");
                            layout.setVisibility(View.VISIBLE);
                            recommendApp = applist.get(0);
                            String isdefault = recommendApp.getIsDefault();
                            String descrption = recommendApp.getDescription();
                            // An isDefault value of "1" starts with the download box ticked;
                            // anything else, including null, starts it unticked.
                            if (isdefault != null && isdefault.equals("1")) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                            tipText.setText(descrption);
                        } else {
                            PpsLog.debug("RecommendApp", "applist为空");
                        }
                    } else {
                        PpsLog.debug("RecommendApp", "RecommendApp==null");
                    }

                }
            }
        };

        // Polling and the IP request start together, and the poll waits for the request's result
        // to appear in settings.
        helpHandler.sendEmptyMessage(1);

        requestIpData();
    }

    /**
     * Reads the bundled recommendapp.xml asset; if opening fails, the stream stays null and is
     * still passed to the parser.
     */
    private RecommendAppList loadRecommendApps(Context context) {
        RecommendAppList RecommendApp = null;
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        try {
            in = assetManager.open("recommendapp.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }

        RecommendApp = RecommendAppParser.parseRecommendApps(context, in);
        return RecommendApp;

    }

    /**
     * A null stream from openStream means the request failed. The parse result is only logged, so
     * helpHandler relies on the polled settings to know when to proceed.
     */
    private void requestIpData() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                InputStream in = HttpUtil.openStream("http://areainfo.videolist.example/ip/q.php");
                if (in != null) {
                    PpsLog.debug("RecommendApp", "IP数据请求成功");
                    IpParser ipParser = new IpParser();

                    if (ipParser.parseIpInfo(in, "RecommendApp")) {
                        PpsLog.debug("RecommendApp", "IP数据解析成功");
                    } else {
                        PpsLog.debug("RecommendApp", "IP数据解析失败");
                    }

                } else {
                    PpsLog.debug("RecommendApp", "IP数据请求失败");
                }
            }

        }).start();

        // Logged right after the thread starts, so it may appear before the thread's own log
        // lines.
        PpsLog.debug("RecommendApp", "开始请求IP数据");
    }

    /**
     * doInBackground starts the local server and, for one specific channel or when verbose logging
     * is on, the DLNA server, all off the main thread. onPostExecute then runs on the main thread
     * and only logs.
     */
    private class StartupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            EmsServerUtils.doStartEmsServer(getApplicationContext(), settings);
            if (PPStvApp.getInstance().getAppChannel().equals("qqapk")
                    || PpsLog.isVerbose()) {
                dlnaManager = PPStvApp.getInstance().getDlnaManager();
                if (dlnaManager != null) {
                    PpsLog.info("DLNA_JNI", "server start result=" + dlnaManager.startDlnaServer());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // log build version property
            String brand = System
                    .getProperty("ro.build.version.release");
            if (brand != null) {
                PpsLog.verbose("App", ">>>brand :" + brand);
            } else {
                PpsLog.verbose("App", ">>>No productbrand found.");
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Logs the display's pixel size and density for diagnostics; the results change no state.
     */
    private void logScreenMetrics() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        PpsLog.debug("appinfo", "width:" + width);
        PpsLog.debug("appinfo", "height:" + height);
        PpsLog.debug("appinfo", "density:" + density);
        PpsLog.debug("appinfo", "densityDpi:" + densityDpi);
    }

}
