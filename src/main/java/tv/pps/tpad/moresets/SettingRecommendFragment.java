/*
 * Shows a list of recommended apps and offers to download one when its row is tapped.
 * onActivityCreated calls loadData, which creates the image loader, the adapter and a NetworkCache
 * given this fragment's handler. loadData then fills the static installedApps list with the
 * device's packages and requests the recommendation data. The handler reacts to codes 100, 101 and
 * 103 by attaching the list, showing the error panel or refreshing the rows, and in each data case
 * the items are read from the app extras under "channelKey". A tap opens a confirm dialog whose
 * confirm button starts the download through ApkUtils. Image loading pauses while the list flings
 * and while the fragment is paused.
 */
package tv.pps.tpad.moresets;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.AppInfo;
import tv.pps.tpad.model.AppItem;
import tv.pps.tpad.util.ApkUtils;
import tv.pps.tpad.util.DialogHelper;

public class SettingRecommendFragment extends BaseFragment implements
		View.OnTouchListener {

	private ListView listView;
	private FrameLayout promptFrame; // 提示信息布局
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;

	/**
	 * Only one dialog is kept; each tap cancels any dialog still showing before replacing it.
	 */
	private Dialog dialog; // 下载对话框

	private SettingRecommendAdapter adapter = null;

	private List<AppItem> items = null;// 服务器数据

	private ImageLogic imageLoader; // 图片加载器
	private NetworkCache loader; // 数据加载器

	/**
	 * Static, so it is shared by every instance; it is cleared and refilled on each loadData and
	 * holds only package names and version names.
	 */
	public static ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>(); // 已安装的apk列表
	/**
	 * Read once in onCreate. A tap builds the dialog text as this prompt followed by the title and
	 * "?"; for a title "Foo", the text ends in "Foo?".
	 */
	private String downloadPrompt;

	/**
	 * Dispatches on msg.what: 100 attaches the list, 101 shows the error panel, and 103 swaps new
	 * data into the adapter that is already attached; any other code is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取软件推荐成功");
				// 获取成功
				showAppList();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取软件推荐失败");
				// 获取失败
				showError();
			} else if (msg.what == 103) {
				PpsLog.info("listlogic", "刷新软件推荐成功");
				// 刷新成功
				refreshAppList();
			}
		}

	};

	@Override
	public boolean isDataReady() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadPrompt = getResources().getString(
				R.string.setting_download_software);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_recommend_fragment, null);
		view.setOnTouchListener(this);
		bindViews(view);
		setListeners(view);
		return view;
	}

	/* 设置设置页面 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(savedInstanceState);

	}

	public void bindViews(View container) {
		listView = (ListView) container
				.findViewById(R.id.setting_commend_listView);
		listView.setFocusable(true);
		// Setting the list as its own focus-down target keeps D-pad focus inside the list when
		// moving down.
		listView.setNextFocusDownId(R.id.setting_commend_listView);
		promptFrame = (FrameLayout) container
				.findViewById(R.id.prompt_framelayout);
		loadingLayout = (LinearLayout) container.findViewById(R.id.loading);
		errorLayout = (LinearLayout) container.findViewById(R.id.error);
	}

	public void setListeners(View container) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}

				// No header views are added, so the click position indexes items directly.
				AppItem item = items.get(position);
				final String title = item.getTitle();
				final String packageName = item.getPackageName();
				final String downloadUrl = item.getDownloadUrl();
				final String iconUrl = item.getIconUrl();
				final String version = item.getVersion();
				String content = downloadPrompt + title + "?";
				dialog = DialogHelper.createTwoButtonTextDialog(getActivity(),
						R.string.prompt, content, R.string.confirm,
						R.string.cancel, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Dismissed before the download starts. The values passed were
								// captured as finals at tap time, so a later refresh of items does
								// not change them.
								dialog.dismiss();
								ApkUtils.downloadRecommendApp(getActivity(),
										downloadUrl, title, packageName,
										version, iconUrl);
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused only during a fling; any other state, including idle and
				// touch scrolling, resumes it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageLoader.pauseWork(true);
				} else {
					imageLoader.pauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// 加载软件推荐数据

	public void loadData(Bundle bundle) {
		// A new image loader and adapter are created on each load, and the adapter keeps a
		// reference to this loader.
		imageLoader = ImageLogic.create(getActivity());
		adapter = new SettingRecommendAdapter(imageLoader);
		loader = new NetworkCache(getActivity(),
				5, handler);

		promptFrame.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		// 加载已安装的apk列表
		loadInstalledApps();

		// 获取软件推荐数据
		String url = "http://files.example/xml/mobile/apps_android.zip";
		// The URL names a zip file but is fetched through loadJson with a null second argument;
		// how the result is parsed is up to NetworkCache.
		loader.loadJson(url, null);
	}

	// 设置软件列表
	public void showAppList() {
		items = (List<AppItem>) PPStvApp.getInstance().getExtras()
				.get("channelKey");
		// Unlike the help screen, an empty list counts as a failure here as well as a null one.
		if (items != null && items.size() != 0) {
			adapter.setItems(items);
			listView.setAdapter(adapter);
			// 8 is View.GONE, so this hides the prompt frame together with its loading and error
			// panels.
			promptFrame.setVisibility(8);
		} else {
			showError();
		}
	}

	public void showError() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	public void refreshAppList() {
		items = (List<AppItem>) PPStvApp.getInstance().getExtras()
				.get("channelKey");
		// Null or empty refresh data leaves the current rows in place.
		if (items != null && items.size() != 0) {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			PpsLog.info("listlogic", "软件推荐页面已经更新为新数据了");
		}
	}

	@Override
	public void onResume() {
		if (imageLoader != null) {
			// Paired with imageLoader.pause in onPause; both are guarded in case loadData has not
			// run yet.
			imageLoader.resume();
		}
		if (loader != null) {
			loader.setStopped(false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (imageLoader != null) {
			imageLoader.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (loader != null) {
			// Set before super.onDestroyView; it is the counterpart of setStopped(false) in
			// onResume.
			loader.setStopped(true);
		}
		super.onDestroyView();
	}

	// 加载已安装的apk列表
	private void loadInstalledApps() {
		// Cleared first so that repeated loads do not add the same packages again.
		installedApps.clear();
		List<PackageInfo> packages = getActivity().getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo pi = packages.get(i);
			AppInfo app = new AppInfo();
			app.setPackageName(pi.packageName);
			app.setVersionName(pi.versionName);
			installedApps.add(app);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
