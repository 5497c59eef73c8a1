/*
 * Shows a help list loaded from a URL that onCreate reads from the app cache under "help_url".
 * onCreateView inflates the layout and adds a footer, and onActivityCreated then starts loading
 * through a NetworkCache that is given this fragment's handler. The handler reacts to message
 * codes 100, 101 and 103. On success or refresh, the AboutItem list is read from the app-wide
 * extras under "channelKey" and handed to a SettingAboutAdapter. A prompt frame shows a loading or
 * an error panel until the first list is attached. The loader's stopped flag is set in
 * onDestroyView and cleared again in onResume.
 */
package tv.pps.tpad.moresets;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.AboutItem;

public class SettingHelpFragment extends BaseFragment implements
		View.OnTouchListener {

	private LinearLayout errorLayout;
	private LinearLayout loadingLayout;
	private ListView helpListView;

	private FrameLayout promptFrame; // 提示信息布局

	private View footerView;

	private SettingAboutAdapter adapter; // Listview的适配器

	private List<AboutItem> channels = null;// 服务器数据

	private NetworkCache loader; // 数据加载器

	private String helpUrl; // 数据url

	/**
	 * Dispatches on msg.what: 100 attaches the list for the first time, 101 shows the error panel,
	 * and 103 swaps new data into the adapter that is already attached; any other code is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取帮助成功");
				// 获取成功
				showHelpList();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取帮助失败");
				// 获取失败
				showError();
			} else if (msg.what == 103) {
				PpsLog.info("listlogic", "刷新帮助成功");
				// 刷新成功
				refreshHelpList();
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
		// Read once at creation; if the cache has no entry, loadData shows the error panel and
		// makes no request.
		helpUrl = (String) PPStvApp.getInstance().getCache()
				.get("help_url");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, after onCreateView has bound promptFrame and the loading and error
		// layouts that loadData uses.
		loadData(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_about_fragment, null);
		// The root view consumes every touch that reaches it, since onTouch always returns true.
		view.setOnTouchListener(this);
		// Inflated before bindViews because bindViews adds this footer to the list.
		footerView = inflater.inflate(R.layout.view, null);
		bindViews(view);
		setListeners(view);
		return view;
	}

	public void bindViews(View container) {
		helpListView = (ListView) container
				.findViewById(R.id.setting_about_listView);
		helpListView.setFocusable(true);

		promptFrame = (FrameLayout) container
				.findViewById(R.id.prompt_framelayout);
		errorLayout = (LinearLayout) container.findViewById(R.id.error);
		loadingLayout = (LinearLayout) container.findViewById(R.id.loading);
		// listview的一些布局
		helpListView.addFooterView(footerView,null,false);

	}

	public void setListeners(View container) {

	}

	public void loadData(Bundle bundle) {
		// 初始化数据加载器
		loader = new NetworkCache(getActivity(), 7,
				handler);
		promptFrame.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		// Created here but only attached to the list in showHelpList once data exists;
		// refreshHelpList also relies on it.
		adapter = new SettingAboutAdapter();
		if (helpUrl == null) {
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			return;
		}
		// 获取帮助数据
		loader.loadList(helpUrl);

	}

	public void showHelpList() {
		// The data comes from the shared extras map rather than from the message, and the
		// unchecked cast assumes that "channelKey" holds a list of AboutItem.
		channels = (List<AboutItem>) PPStvApp.getInstance().getExtras()
				.get("channelKey");
		if (channels != null) {
			adapter.setItems(channels);
			helpListView.setAdapter(adapter);
			// 8 is View.GONE, so this hides the prompt frame together with its loading and error
			// panels.
			promptFrame.setVisibility(8);
		} else {
			// A missing list counts as a failure, but an empty list is still attached and shown.
			showError();
		}
	}

	public void showError() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/** * 刷新帮助页面 */

	public void refreshHelpList() {
		// Unlike showHelpList, a null list is ignored and the current rows stay in place.
		// notifyDataSetChanged redraws the list without attaching the adapter again.
		channels = (List<AboutItem>) PPStvApp.getInstance().getExtras()
				.get("channelKey");
		if (channels != null) {
			adapter.setItems(channels);
			adapter.notifyDataSetChanged();
			PpsLog.info("listlogic", "帮助页面已经更新为新数据了");
		}
	}

	@Override
	public void onResume() {
		if (loader != null) {
			// Clears the stopped flag that onDestroyView sets, for when the fragment resumes with
			// the same loader.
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
			// Set before super.onDestroyView; it is the counterpart of setStopped(false) in
			// onResume.
			loader.setStopped(true);
		}
		super.onDestroyView();
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return true;
	}

}
