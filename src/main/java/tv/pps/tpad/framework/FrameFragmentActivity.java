/*
 * Hosts the tablet UI: a sidebar fragment, a right-hand homepage fragment and a content area whose
 * pages are tracked as second- and third-level entries. The tracking sits on top of the support
 * FragmentManager back stack, mirrored by fragmentStack, navibarStack and the level counters,
 * which openSecondLevel, openThirdLevel and popOneLevel must keep in step. onCreate registers four
 * broadcast receivers, starts three background loads whose Handlers react to message codes, checks
 * for another installed package and opens the default page. The Back key walks down the levels; at
 * the bottom it shows an exit dialog or reopens the homepage. ApkReceiver records announced APKs
 * so packageReceiver can report their installs.
 */
package tv.pps.tpad.framework;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseActivity;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.NetworkChangeReceiver;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.download.DownloadFragment;
import tv.pps.tpad.homepage.HomepageFragment;
import tv.pps.tpad.homepage.HomepageRightFragment;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.AdPoster;
import tv.pps.tpad.model.ApkItem;
import tv.pps.tpad.model.UpdateInfo;
import tv.pps.tpad.update.UpdateBroadcastReceiver;
import tv.pps.tpad.update.UpdateInformation;
import tv.pps.tpad.util.AnalysisHelper;
import tv.pps.tpad.util.ApkUtils;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DeviceUtils;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.StringUtils;

public class FrameFragmentActivity extends BaseActivity {

	/**
	 * Static, so it holds the service fetched by the most recently created instance and is shared
	 * by every caller in the process.
	 */
	public static InputMethodManager inputMethodManager;

	/**
	 * Stays true until the first onCreate finishes, so pre-download and the guide download run
	 * only on the first creation while the class stays loaded.
	 */
	private static boolean firstLaunch = true;

	FrameLayout contentLayout;
	FrameLayout detailLayout;
	LinearLayout changeSizeLayout;
	/**
	 * Looked up in initViews; onCreate calls setDownloadFocused on it without a null check, so the
	 * layout must declare this fragment.
	 */
	SlideNavibarFragment slideNavibarFragment;
	HomepageRightFragment homepageRightFragment;
	private Dialog dialog;
	private BaseFragment currentFragment;

	/** label=page level. */
	public final String pageLevelTag = "page_level";
	/** back stack name of second level */
	private final String secondLevelTag = "LevelStack_second";
	/** back stack name of third level */
	private final String thirdLevelTag = "LevelStack_third";
	/**
	 * Incremented once per openSecondLevel; popOneLevel lowers it only after thirdLevelCount has
	 * reached 0.
	 */
	private int secondLevelCount = 0;
	private int thirdLevelCount = 0;
	/**
	 * Cached sum of the two counters, refreshed only by updateTotalLevel; popToPage reads it to
	 * work out how many pops to make.
	 */
	private int totalLevelCount = 0;
	/**
	 * Kept parallel to navibarStack: each push adds one entry to both and each popOneLevel removes
	 * one from both, and the top is currentFragment.
	 */
	private Stack<BaseFragment> fragmentStack;
	/** 存fragment名字，用来pop到某个层级 */
	private Stack<String> navibarStack;

	/** 网络连接改变监听器 */
	private NetworkChangeReceiver networkReceiver;
	/** 升级动作广播接收器 */
	private UpdateBroadcastReceiver updateReceiver;

	/** apk item list */
	private ArrayList<ApkItem> apkItems;
	/** apk receiver */
	private ApkReceiver apkReceiver;

	/** 升级数据 */
	private NetworkCache updateLoader;
	/** bipsetting 数据 */
	private NetworkCache bipLoader;
	/** 开机海报 数据 */
	private NetworkCache posterLoader;

	private ImageLogic imageLogic;

	/**
	 * Collections and receivers exist before onCreate registers them, so the null checks in the
	 * unregister methods always pass.
	 */
	public FrameFragmentActivity() {
		fragmentStack = new Stack<BaseFragment>();
		navibarStack = new Stack<String>();
		networkReceiver = new NetworkChangeReceiver();
		updateReceiver = new UpdateBroadcastReceiver();
		apkItems = new ArrayList<ApkItem>();
		apkReceiver = new ApkReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager.enableDebugLogging(true);
		setContentView(R.layout.frame_activity_main);

		// Must run before any page opens, because the level methods and the default-page code use
		// the fragments it looks up.
		initViews();

		registerNetworkReceiver();
		registerUpdateReceiver();
		registerPackageReceiver();
		registerApkReceiver();

		// Pre-download runs only on first launch, for a non-empty channel that is neither of the
		// two excluded values, and only when the device allows it.
		String channel = PPStvApp.getInstance().getAppChannel();
		if (firstLaunch && !TextUtils.isEmpty(channel)) {
			if (!channel.equals("google") && !channel.equals("0007")) {
				if (DeviceUtils.isPreDownloadAllowed()) {
					ApkUtils.startQiyiPreDownload(FrameFragmentActivity.this);
				}
			}
		}

		// The single-argument URLEncoder.encode uses the platform default charset.
		String encodeDeviceCode = URLEncoder.encode(StringUtils.getDeviceCode());
		AnalysisHelper.initAnalytics(this, encodeDeviceCode);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Each loader posts results to its own Handler field; those fields are set by instance
		// initialisers before the constructor body runs, so they are non-null here.
		updateLoader = new NetworkCache(this, 8,
				updateHandler);
		updateLoader.setUseCache(false);
		// Unlike the other two loaders, the update URL is not a literal; it comes from the app
		// cache under "update_url".
		String url = (String) PPStvApp.getInstance().getCache()
				.get("update_url");
		updateLoader.setUrl(url);

		bipLoader = new NetworkCache(this,
				13, bipHandler);
		bipLoader.setParseMode(1);
		bipLoader.setUseCache(false);
		bipLoader.setUrl("http://bip.media.example/cdn/setting.xml");

		posterLoader = new NetworkCache(this,
				28, posterHandler);
		posterLoader.setUseCache(false);
		posterLoader.setLoadMode(1);
		posterLoader.setUrl("http://list1.media.example/mobile/poster/android_pad.xml");
		// 后台请求升级、BP设置和开机海报数据
		updateLoader.setShowTimeoutDialog(false);
		// The three loads run in the background and report back only through their Handlers, so
		// nothing below waits for their data.
		bipLoader.setShowTimeoutDialog(false);
		posterLoader.setShowTimeoutDialog(false);
		updateLoader.loadData();
		bipLoader.loadData();
		posterLoader.loadData();
		// 初始化图片加载器
		imageLogic = ImageLogic.create(this);

		checkOldVersion(this);

		// 打开默认的页面
		Intent intent = getIntent();
		// Precondition: the launching intent must carry extras, since the bundle is dereferenced
		// directly below.
		Bundle bundle = intent.getExtras();

		boolean isLocation = bundle.getBoolean("islocation");

		// A new instance starts with the counter at 0, so a default page is opened here.
		if (secondLevelCount == 0) {// 无其他页面,默认启动主页面

			// islocation selects the download page, with the sidebar's download item focused;
			// otherwise the homepage opens and receives the launch extras as its arguments.
			if (isLocation) {
				StatReporter.getInstance().reportMbView("下载");
				slideNavibarFragment.setDownloadFocused(true);
				DownloadFragment downloadFragment = new DownloadFragment();
				openSecondLevel(R.id.content_fg, downloadFragment, "下载");
			} else {
				StatReporter.getInstance().reportMbView("首页");
				HomepageFragment homepageFragment = new HomepageFragment();
				homepageFragment.setArguments(bundle);
				openSecondLevel(R.id.content_fg, homepageFragment, "首页");
			}
		}

		boolean isDownloadIqy = bundle.getBoolean("isdownloadiqy");

		// The guide download needs both the first launch and the isdownloadiqy extra.
		if (firstLaunch && isDownloadIqy) {
			ApkUtils.launchGuideDownload(this);
		}

		// Cleared last so that both first-launch checks above still see true during this call.
		firstLaunch = false;
	}

	/**
	 * A first Back press pops one level unless the current page reports itself active; in that
	 * case the key is still consumed (rc stays true) and nothing else happens. With no tracked
	 * page, or on key repeats and other keys, default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {

				if (currentFragment != null) {

					if (!currentFragment.isActive()) {
						PpsLog.verbose(pageLevelTag, getClass() + "--onKeyDown--popFragment----->");
						popFragment();
					}
				} else {//如果没有成功的打开一页，直接返回
					rc = super.onKeyDown(keyCode, event);
				}

			} else {
				rc = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			rc = super.onKeyDown(keyCode, event);
			break;
		}

		return rc;
	}

	/**
	 * 退出对话框
	 * 
	 * @param context
	 */
	private void showExitDialog(Context context) {
		// Stored in the shared dialog field so both listeners can dismiss it; checkOldVersion
		// writes the same field, so the later call replaces the reference.
		dialog = DialogHelper.createTwoButtonDialog(context,
				R.string.prompt, R.string.exit_message, R.string.confirm,
				R.string.cancel, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						AppHelper.exitApp();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * The two fragments come from the layout by id; the level methods check homepageRightFragment
	 * and slideNavibarFragment for null before using them.
	 */
	public void initViews() {
		changeSizeLayout = (LinearLayout) findViewById(R.id.changesize_layout);
		slideNavibarFragment = (SlideNavibarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.slide_navibar_fg);
		homepageRightFragment = (HomepageRightFragment) getSupportFragmentManager()
				.findFragmentById(R.id.right_homepage_fg);
		contentLayout = (FrameLayout) findViewById(R.id.content_fg);

		detailLayout = (FrameLayout) findViewById(R.id.detail_fg);

	}

	@Override
	public void onRestart() {
		super.onRestart();

		// Resets the player-showing flag, which ApkReceiver checks before opening the installer.
		PPStvApp.getInstance().setPlayerShowing(false);
	}

	@Override
	public void onResume() {
		// Only the update and bip loaders are toggled here and in onDestroy; posterLoader is never
		// cancelled.
		if (updateLoader != null) {
			updateLoader.setCancelled(false);
		}
		if (bipLoader != null) {
			bipLoader.setCancelled(false);
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registrations in onCreate; Android throws IllegalArgumentException when
		// unregistering a receiver that was never registered.
		if (updateLoader != null) {
			updateLoader.setCancelled(true);
		}
		if (bipLoader != null) {
			bipLoader.setCancelled(true);
		}

		unregisterNetworkReceiver();
		unregisterUpdateReceiver();
		unregisterPackageReceiver();
		unregisterApkReceiver();

		super.onDestroy();
	}

	/**
	 * 开机海报数据回调
	 */
	private Handler posterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Code 100 is logged as success and starts the poster image download; 101 is only
			// logged; other codes are ignored.
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取开机海报数据成功");
				downloadAdPosters();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取开机海报数据失败");
			}
		}
	};

	/**
	 * 下载开机海报图片
	 */
	private void downloadAdPosters() {

		// The poster list is read from the app's shared extras map under "adKey" once the poster
		// load reports success.
		@SuppressWarnings("unchecked")
		List<AdPoster> value = (List<AdPoster>) PPStvApp.getInstance().getExtras()
				.get("adKey");

		// A null or empty list downloads nothing.
		if (value != null && value.size() > 0) {

			// Five parallel lists filled in one loop, so index i refers to the same poster in
			// each.
			ArrayList<String> id = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<String> links = new ArrayList<String>();
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<String> synopsis = new ArrayList<String>();

			for (AdPoster data : value) {
				id.add(data.getId());
				urls.add(data.getUrl());
				links.add(data.getLink());
				titles.add(data.getTitle());
				synopsis.add(data.getSynopsis());
			}

			// 关于开机海报
			imageLogic.downloadPosterImage(urls, links, id, titles, synopsis,
					new ImageLogic.AdPosterDownloadFinish() {

						// Called for each delivered poster, reporting its id, url and link as a
						// start-image statistic.
						@Override
						public void imageDownloadDelivery(String id,
								String url, String link) {
							// 统计
							
							StatReporter.getInstance().reportStartImage(id,
									url, link);
						}
					});
		}
	}

	/**
	 * 升级数据回调
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Code 100 applies the update data; 102 is logged as a timeout; other codes are
			// ignored.
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取升级数据成功");
				applyUpdateInfo();
			} else if (msg.what == 102) {
				PpsLog.debug("listlogic", "获取升级数据超时");
			}
		}
	};

	/**
	 * bip sitting数据回调 暂时不做任何处理
	 */
	private Handler bipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only logs; the bip settings result has no other effect here.
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取BP设置数据成功");
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取BP设置数据错误");
			}

		}
	};

	/**
	 * 注册网络连接变化监听器
	 */
	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	/**
	 * 注销网络连接变化监听器
	 */
	private void unregisterNetworkReceiver() {
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
	}

	/**
	 * 注册升级广播接收器
	 */
	private void registerUpdateReceiver() {
		// applyUpdateInfo broadcasts this same action, so updateReceiver receives it while the
		// activity is alive.
		IntentFilter filter = new IntentFilter("tv.pps.tpad.update");
		registerReceiver(updateReceiver, filter);
	}

	/**
	 * 注销升级广播接收器
	 */
	private void unregisterUpdateReceiver() {
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
	}

	/**
	 * 升级其它项目的提醒
	 * 
	 * @param context
	 */
	private void checkOldVersion(final Context context) {
		// When the other package is absent, getPackageInfo throws NameNotFoundException and the
		// catch only logs, so no dialog is built.
		try {

			PackageManager manager = PPStvApp.getInstance().getPackageManager();
			PackageInfo self = manager.getPackageInfo(
					PPStvApp.getInstance().getPackageName(), 0);
			PackageInfo info = manager.getPackageInfo("tv.pps.pad",
					0);
			if (info != null && self != null && context != null) {
				final String oldLabel = manager.getApplicationLabel(
						info.applicationInfo).toString();
				String selfVersion = self.versionName;
				String oldVersion = info.versionName;
				final String oldPackageName = info.packageName;
				PpsLog.debug("ppsinfo", "程序名字:" + oldLabel);
				PpsLog.debug("ppsinfo", "旧报名:" + oldPackageName);
				PpsLog.debug("ppsinfo", "旧版本:" + oldVersion);
				PpsLog.debug("ppsinfo", "版本编号:" + info.versionCode);
				// Format arguments are label, own version, label, other version; the single button
				// opens the system uninstall screen for the other package and then cancels the
				// dialog.
				dialog = DialogHelper.createOneButtonTextDialog(context,
						R.string.check_new_version_title,
						String.format(context
								.getString(R.string.check_old_version_msg),
								oldLabel, selfVersion, oldLabel, oldVersion),
						R.string.confirm, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Uri packageURI = Uri.parse("package:"
										+ oldPackageName);
								Intent intent = new Intent(
										Intent.ACTION_DELETE, packageURI);
								context.startActivity(intent);
								dialog.cancel();
							}
						});
				// Non-cancelable, so the dialog can only be closed through its button.
				dialog.setCancelable(false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			PpsLog.info("ppsinfo", "监测老版本异常,未发现tv.pps.包名");
			e.printStackTrace();
		}
	}

	/**
	 * 升级数据回调
	 */
	private void applyUpdateInfo() {

		// Runs only after the update load reports 100, reading the parsed data from the app extras
		// under "updateKey".
		UpdateInfo data = (UpdateInfo) PPStvApp.getInstance().getExtras()
				.get("updateKey");

		if (data != null) {

			try {
				// The local version is this app's own versionCode; if the lookup fails the
				// previous static value is kept.
				UpdateInformation.localVersion = PPStvApp
						.getInstance()
						.getPackageManager()
						.getPackageInfo(PPStvApp.getInstance().getPackageName(),
								0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Integer.parseInt throws NumberFormatException on a null or non-numeric field, and
			// nothing here catches it.
			UpdateInformation.serverVersion = Integer.parseInt(data.getServerVersion());
			UpdateInformation.serverFlag = Integer.parseInt(data.getUpdateFlag());
			UpdateInformation.lastForce = Integer.parseInt(data.getLastForcedVersion());
			UpdateInformation.Durl = data.getDownloadUrl();
			UpdateInformation.MD5 = data.getMd5();
			UpdateInformation.upgradeinfo = data.getContent();

			PpsLog.debug("update", "本地版本:" + UpdateInformation.localVersion);
			PpsLog.debug("update", "服务器版本:" + UpdateInformation.serverVersion);
			PpsLog.debug("update", "升级标志:" + UpdateInformation.serverFlag);
			PpsLog.debug("update", "上个强制升级版本:" + UpdateInformation.lastForce);
			PpsLog.debug("update", "升级包下载地址:" + UpdateInformation.Durl);
			PpsLog.debug("update", "MD5:" + UpdateInformation.MD5);
			PpsLog.debug("update", "升级内容:" + UpdateInformation.upgradeinfo);

			// 升级
			sendBroadcast(new Intent("tv.pps.tpad.update"));
		}
	}

	/************************* fragment管理相关代码********START******************************/

	/**
	 * 开启二级界面 关键在于维护二级界面栈
	 * @param viewId
	 * @param fragment
	 * @param navibarName
	 */
	public void openSecondLevel(int viewId, BaseFragment fragment,
			String navibarName) {

		// isDataReady picks the branch. True pops every second- and third-level back-stack entry
		// and clears all tracking, so the new page becomes the only second level (counts 2 and 1
		// become 1 and 0). False pops only the third level and stacks on top of the existing
		// second levels (2 and 1 become 3 and 0). The pops are queued ahead of the commit, so they
		// run before the replace.
		boolean secondLevelInStack = fragment.isDataReady();
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		if (secondLevelInStack) {// 这里要维护二级界面栈和清理三级界面的栈。
			fManager.popBackStack(thirdLevelTag,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fManager.popBackStack(secondLevelTag,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			clearSecondLevel();
			ft.addToBackStack(secondLevelTag);
			ft.replace(viewId, fragment);
			ft.commit();
			
			pushFragment(fragment, navibarName);
			secondLevelCount++;
			updateTotalLevel();
			PpsLog.verbose(pageLevelTag, getClass() + "_page_level_second---true-->" + secondLevelCount);
		} else {// 以新的下一级来算。这里要清理三级界面的栈
			
			fManager.popBackStack(thirdLevelTag,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			clearThirdLevel();
			ft.replace(viewId, fragment);
			// 当fragment被销毁后，能调用onCreateView
			ft.addToBackStack(secondLevelTag);
			ft.commit();
			
			
			pushFragment(fragment, navibarName);
			secondLevelCount++;
			updateTotalLevel();
			PpsLog.verbose(pageLevelTag, getClass() + "_page_level_second---false-->" + secondLevelCount);
		}
		
	}

	/**
	 * 开启三级界面
	 * @param viewId
	 * @param fragment
	 * @param navibarName
	 */
	public void openThirdLevel(int viewId, BaseFragment fragment,
			String navibarName) {
		// True pops and clears existing third-level pages, so the new page replaces its sibling;
		// false stacks another third level. Both branches hide the right homepage view, which
		// popOneLevel shows again once thirdLevelCount returns to 0.
		boolean thirdLevelInStack = fragment.isDataReady();
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		if (thirdLevelInStack) {
			fManager.popBackStack(thirdLevelTag,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);// 退出原来的同级界面
			clearThirdLevel();
			ft.addToBackStack(thirdLevelTag);
			ft.replace(viewId, fragment);
			if (homepageRightFragment != null) {
				if (homepageRightFragment.isVisible()) {
					PpsLog.verbose("page_level", "隐藏首页1---");
					homepageRightFragment.getView().setVisibility(View.INVISIBLE);
				}
			}
			ft.commit();
			
			pushFragment(fragment, navibarName);
			thirdLevelCount++;
			updateTotalLevel();
			PpsLog.verbose(pageLevelTag, getClass() + "_page_level_third---true-->" + thirdLevelCount);
		} else {
			ft.replace(viewId, fragment);
			ft.addToBackStack(thirdLevelTag);
			if (homepageRightFragment != null) {
				if (homepageRightFragment.isVisible()) {
					PpsLog.verbose("page_level", "隐藏首页2---");
					homepageRightFragment.getView().setVisibility(View.INVISIBLE);
				}
			}
			ft.commit();
			
			pushFragment(fragment, navibarName);
			thirdLevelCount++;
			updateTotalLevel();
			PpsLog.verbose(pageLevelTag, getClass() + "_page_level_third---false-->" + thirdLevelCount);
		}

	}

	/**
	 * 弹一级层级。注意，栈的层级个数按一级计算
	 */
	public void popFragment() {
		// With one back-stack entry or fewer, nothing is popped: pendingFix on the current page
		// shows the exit dialog, otherwise a new homepage opens and the sidebar animates to its
		// item. currentFragment is dereferenced here, so it must be set.
		FragmentManager fManager = getSupportFragmentManager();
		PpsLog.verbose(pageLevelTag, getClass() + "--popFragment----->");
		if (fManager != null) {
			int stackEntryCount = fManager.getBackStackEntryCount();
			PpsLog.verbose(pageLevelTag, getClass() + "_stackEntryCount----->" + stackEntryCount);
			if (stackEntryCount <= 1) {//如果堆栈里没有东西可以弹出，说明已经在底层了
				if (currentFragment.pendingFix) {
					PpsLog.verbose(pageLevelTag, getClass() + "_appExitDialog----->");
					showExitDialog(this);
				}else{
					
					PpsLog.verbose(pageLevelTag, getClass() + "_gotohomepage----->");
					HomepageFragment homepageFragment = new HomepageFragment();
					openSecondLevel(R.id.content_fg, homepageFragment,
							"首页");
					if (slideNavibarFragment!=null) {
						if (slideNavibarFragment.leftBar!=null) {
							if (slideNavibarFragment.homepageItem!=null) {
								slideNavibarFragment.leftBar.setAnimation(
										slideNavibarFragment.homepageItem);
							}
						}
					}
				}
				
			} else {
				// Tracking is popped before popBackStackImmediate, so the counters and
				// currentFragment are already updated when the fragment transaction runs
				// synchronously.
				popOneLevel();
				updateTotalLevel();
				fManager.popBackStackImmediate();// 弹一级
				stackEntryCount = fManager.getBackStackEntryCount();
				PpsLog.verbose(pageLevelTag, getClass() + "_page_level--stackEntryCount-afterpop-->" + stackEntryCount);
			}

		}

	}

	/**
	 * 弹到指定层级
	 * @param pageTitle 页面在栈里的标签
	 */
	public void popToPage(String pageTitle) {
		// navibarStack indexes from the bottom, and indexOf takes the lowest match. For the stack
		// [首页, 下载, X] with total 3, popToPage("下载") finds index 1 and pops 3 - 2 = 1 time. A null,
		// empty or absent title pops nothing.
		if (pageTitle != null && !pageTitle.equals("")) {

			int index = navibarStack.indexOf(pageTitle);
			if ( -1 != index) {
				int totalCount = totalLevelCount;
				int popCount = totalCount - (index + 1);
				for (int i = 0; i < popCount; i++) {
					popFragment();
				}
			}
		}

	}

	/**
	 * 二级界面时，去掉两级界面栈记录
	 */
	private void clearSecondLevel() {
		// Adjusts only the tracking stacks and counters; callers pop the matching FragmentManager
		// entries themselves.
		clearThirdLevel();
		while (secondLevelCount > 0)
			popOneLevel();
	}

	/**
	 * 三级界面时，去掉三级界面栈记录
	 */
	private void clearThirdLevel() {
		while (thirdLevelCount > 0)
			popOneLevel();
	}

	/**
	 * 打开新界面，压入新的栈记录
	 */
	private void pushFragment(BaseFragment fragment, String navibarName) {
		// A null name is stored as "" so navibarStack stays the same length as fragmentStack.
		if (fragmentStack != null) {
			fragmentStack.push(fragment);
		}
		if (navibarStack != null) {
			if (navibarName == null) {
				navibarStack.push("");
			} else {
				navibarStack.push(navibarName);
			}
		}
		currentFragment = fragment;
		
		PpsLog.verbose(pageLevelTag, "------currentfragment-push->" + currentFragment.getClass());

	}

	/**
	 * 当前层级弹出，退回上一级，同时把首页重新显示出来
	 */
	private void popOneLevel() {
		
		// Removes the top of both stacks, makes the new top current, or null when empty, and then
		// decrements the third-level count first, or the second-level count if third is already 0.
		if (fragmentStack != null && !fragmentStack.empty()) {
			fragmentStack.pop();
		}
		if (navibarStack != null && !navibarStack.empty()) {
			navibarStack.pop();
		}
		
		if (fragmentStack!=null && !fragmentStack.empty()) {
				currentFragment = fragmentStack.peek();
		}else{//如果堆栈空了
			currentFragment = null;
		}
		if (currentFragment != null) {
			PpsLog.verbose(pageLevelTag, "------currentfragment-afterpop->" + currentFragment.getClass());
		}
		
		if (thirdLevelCount > 0)
			thirdLevelCount--;
		else if (secondLevelCount > 0)
			secondLevelCount--;
		// Once no third level remains, the right homepage view is shown again and the sidebar
		// buttons are re-enabled.
		if (thirdLevelCount == 0) {
			if (homepageRightFragment!=null) {
				PpsLog.verbose("page_level", "显示首页---");
				homepageRightFragment.getView().setVisibility(View.VISIBLE);
				if (slideNavibarFragment!=null) {
					slideNavibarFragment.enableButtons();
				}
			}
			
		}
	}

	/**
	 * 更新总共的层级数目
	 */
	private void updateTotalLevel() {
		totalLevelCount = secondLevelCount + thirdLevelCount;
		PpsLog.verbose(pageLevelTag, getClass() + "_page_level_total->" + totalLevelCount + "=" + secondLevelCount
				+ "(second)+" + thirdLevelCount + "(third)");
	}

	public int getSecondLevelCount() {
		return secondLevelCount;
	}

	public int getThirdLevelCount() {
		return thirdLevelCount;
	}

	/**
	 * Returns the live stack, so changes made by a caller alter the level tracking; the log line
	 * requires currentFragment to be non-null.
	 */
	public Stack<String> getNavibarStack() {
		PpsLog.verbose("page_level", currentFragment.getClass() + "--getPage_navibar_stack-->" + navibarStack);
		return navibarStack;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only this request/result pair, and only with non-null data, pops one level.
			if (1 == requestCode) {
				if (2 == resultCode) {
					popFragment();
				}
			}
		}
		
	}

	/************************* fragment管理相关代码*******END*******************************/

	/************************* 和下载相关代码*****START**********************************/
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// For package broadcasts the data string has the form "package:<name>", which is why
			// ApkReceiver stores names with that prefix so they compare equal here.
			String packname = intent.getDataString();
			PpsLog.debug("ppsinfo", "packname:" + packname);
			if (intent.getAction().equals(
					Intent.ACTION_PACKAGE_ADDED)
					|| intent.getAction().equals(
							Intent.ACTION_PACKAGE_REPLACED)) {

				if (apkItems != null && apkItems.size() > 0) {

					// The first recorded item whose package matches gets two install events
					// reported, and the loop stops there.
					for (ApkItem item : apkItems) {
						if (item.getPackageName() != null) {
							if (item.getPackageName().equals(packname)) {
								// 安装成功
								ApkUtils.reportEvent(
										"3",
										item.getName(), item.getSource());

								ApkUtils.reportEvent(
										"4",
										item.getName(), item.getSource());
								break;
							}
						}
					}

				}

			}

		}
	};

	/**
	 * 注册包安装完毕监听器
	 */
	private void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	private void unregisterPackageReceiver() {
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
	}
	
	/**
	 * Records each announced APK's name, path, source and package in apkItems for packageReceiver,
	 * and opens the installer for a local file.
	 */
	private class ApkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("tv.pps.mobile.apk")) {
				final String APK_NAME = "name";
				final String APK_PATH = "path";
				final String APK_SOURCE = "source";
				final String PACKAGE_NAME = "packname";
				
				String name = intent.getStringExtra(APK_NAME);
				String filePath = intent.getStringExtra(APK_PATH);
				String source = intent.getStringExtra(APK_SOURCE);
				String packagename = intent.getStringExtra(PACKAGE_NAME);
				
				ApkItem item = new ApkItem();
				item.setFilePath(filePath);
				item.setName(name);
				item.setSource(source);
				// Prefixed to match the form of intent.getDataString() in packageReceiver.
				item.setPackageName("package:" + packagename);

				apkItems.add(item);

				PpsLog.debug("ppsinfo", "name:" + name);
				PpsLog.debug("ppsinfo", "filePath:" + filePath);
				PpsLog.debug("ppsinfo", "source:" + source);
				PpsLog.debug("ppsinfo", "packname:" + packagename);

				// The installer opens only for a non-empty path and only while no player is
				// showing; the item is recorded either way.
				if (!TextUtils.isEmpty(filePath)) {// 由于本地下载，开启安装
					if (!PPStvApp.getInstance().isPlayerShowing()) {
						ApkUtils.openApkFile(context, filePath);
					}
				}
				
			}
			
		}
		
	}
	
	/**
	 * 注册apk消息接受器
	 */
	private void registerApkReceiver() {
		IntentFilter filter = new IntentFilter("tv.pps.mobile.apk");
		registerReceiver(apkReceiver, filter);
	}

	/**
	 * 注销apk消息接受器
	 */
	private void unregisterApkReceiver() {
		if (apkReceiver != null) {
			unregisterReceiver(apkReceiver);
		}
	}
	
	/************************* 和下载相关代码*****END**********************************/
}
