/*
 * Shows the app's "about" information as a list whose first row is always a locally built version
 * entry. onCreate builds the version text and reads the about URL from the app cache, and loadData
 * starts a NetworkCache load of that URL. The loader reports back through the handler, which
 * either fills the list, refreshes it or shows the error panel. Loaded rows are read from the
 * app's shared extras rather than from the message. The loader is flagged stopped when the view is
 * destroyed and unflagged on resume.
 */
package tv.pps.tpad.moresets;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.loader.ListLoader;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.AboutItem;

public class SettingAboutFragment extends BaseFragment implements View.OnTouchListener {

	private List<AboutItem> items;
	private SettingAboutAdapter adapter;

	private View footerView;
	private String versionText;
	private String aboutText;
	private String aboutUrl;

	private ListView listView;

	private FrameLayout promptLayout;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;

	private ListLoader loader;

	/**
	 * Binds to the looper of the thread constructing the fragment; what 100 fills the list, 101
	 * shows the error panel, 103 refreshes an already shown list, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取关于成功");
				showAboutInfo();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取关于失败");
				showLoadError();
			} else if (msg.what == 103) {
				PpsLog.debug("listlogic", "刷新关于成功");
				refreshAboutInfo();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		versionText = getResources().getString(R.string.version);
		aboutText = getResources().getString(R.string.about_version_info);
		StatReporter stat = StatReporter.getInstance();
		String channel = PPStvApp.getInstance().getAppChannel();
		String guid = PPStvApp.getInstance().getPpsKey();
		String uuid = stat.getUuid();
		// The guid suffix is appended only when present, e.g. channel "c1", uuid "u1", empty guid
		// gives "(Build ... for c1@u1)" after the base text.
		if (!TextUtils.isEmpty(guid)) {
			aboutText = aboutText + "(Build 20141020 for " + channel + "@" + uuid + "@" + guid + ")";
		} else {
			aboutText = aboutText + "(Build 20141020 for " + channel + "@" + uuid + ")";
		}
		// A null URL here makes loadData skip the network and show the error panel directly.
		aboutUrl = (String) PPStvApp.getInstance().getCache().get("about_url");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_about_fragment, null);
		// The root view consumes every touch (onTouch returns true), so touches do not fall
		// through to views underneath this fragment.
		view.setOnTouchListener(this);
		// Inflated before initViews because initViews attaches it to the list.
		footerView = inflater.inflate(R.layout.view, null);
		initViews(view);
		setListeners(view);
		return view;
	}

	public void initViews(View v) {
		listView = (ListView) v.findViewById(R.id.setting_about_listView);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		// 数据提示
		promptLayout = (FrameLayout) v.findViewById(R.id.prompt_framelayout);
		errorLayout = (LinearLayout) v.findViewById(R.id.error);
		loadingLayout = (LinearLayout) v.findViewById(R.id.loading);
		// 设置页脚
		listView.addFooterView(footerView, null, false);
	}

	public void setListeners(View v) {
	}

	public void loadData(Bundle savedInstanceState) {
		// The handler passed here is how load results reach showAboutInfo, showLoadError and
		// refreshAboutInfo.
		loader = new NetworkCache(getActivity(), 6, handler);
		promptLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		// Created before loading starts so that the handler callbacks always find an adapter to
		// fill.
		adapter = new SettingAboutAdapter();
		if (aboutUrl == null) {
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			loader.loadList(aboutUrl);
		}

	}

	@SuppressWarnings("unchecked")
	public void showAboutInfo() {
		// Items come from the app-wide extras map under "channelKey", not from the handler
		// message; the list is modified in place.
		items = (List<AboutItem>) PPStvApp.getInstance().getExtras().get("channelKey");
		if (items != null && items.size() != 0) {
			AboutItem ai = new AboutItem();
			ai.setTitle(versionText);
			ai.setDetail(aboutText);
			// Inserting at index 0 keeps the version row above the loaded rows.
			items.add(0, ai);
			adapter.setItems(items);
			listView.setAdapter(adapter);
			promptLayout.setVisibility(View.GONE);
		} else {
			// A null or empty list is treated the same as a load failure.
			showLoadError();
		}
	}

	public void showLoadError() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	public void refreshAboutInfo() {
		items = (List<AboutItem>) PPStvApp.getInstance().getExtras().get("channelKey");
		// On an empty or null list the previously shown rows are left untouched, and the prompt
		// layout is not changed.
		if (items != null && items.size() != 0) {
			AboutItem ai = new AboutItem();
			ai.setTitle(versionText);
			ai.setDetail(aboutText);
			items.add(0, ai);
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			PpsLog.info("listlogic", "关于页面已经更新为新数据了");
		}

	}

	@Override
	public void onResume() {
		if (loader != null) {
			// Re-enables a loader that onDestroyView flagged stopped, so loading can continue when
			// the fragment returns.
			loader.setStopped(false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (loader != null) {
			// Flags the loader stopped while the views its callbacks update are being torn down.
			loader.setStopped(true);
		}
		super.onDestroyView();
	}

	@Override
	public boolean isDataReady() {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
