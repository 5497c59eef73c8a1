/*
 * Shows the home page channel list with ad rows around it, and opens a channel or details screen
 * when the user picks one. Channel data is read from the app's shared extras map under
 * "homepageCenterKey". onActivityCreated loads the ad page first, then initContent adds the header
 * and footer rows and calls refreshList, which either binds the adapter or starts InitService and
 * shows the error view. A broadcast with action "tv.pps.tpad.homepage.center", registered in
 * onCreate and unregistered in onDestroy, reloads the list through the same path.
 */
package tv.pps.tpad.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.advertise.AdBannersPage;
import tv.pps.tpad.camera.CameraChannelActivity;
import tv.pps.tpad.camera.CameraService;
import tv.pps.tpad.channel.ChannelFragment;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.channel.OriginalFragment;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.service.InitService;
import tv.pps.tpad.core.StatReporter;

public class HomepageFragment extends BaseFragment  {
	
	// 接收首页频道数据刷新广播的receiver
	private CenterReceiver centerReceiver = new CenterReceiver();
	
	private FrameLayout promptLayout;
	private LinearLayout loadingView;
	private LinearLayout errorView;
	private ImageView titleIcon;
	private ListView listView;
	/**
	 * Created by loadChannels only when channel data exists, so it is non-null whenever channels
	 * is non-null.
	 */
	private HomepageAdapter adapter;
	private List<ChannelItem> channels;
	/**
	 * Stays null when no ad page is found for the home category; it is still passed on to the
	 * adapter and the ad views.
	 */
	private HashMap<Integer, AdBannerItem> adItemMap;
	private AdBannersPage adPage;
	private LinearLayout headerAdView;
	private LinearLayout footerAdView;
	private LinearLayout bottomAdView;
	private LinearLayout topCameraView;
	private View footView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerCenterReceiver();

		Bundle extraBundle = this.getArguments();
		// With no arguments, or without the flag, isdetails stays false and no details page is
		// opened.
		boolean isdetails = false;
		if (extraBundle != null) {
			isdetails = extraBundle.getBoolean("isdetails");
		}

		if (isdetails) {
			// The details screen is opened on top of the home page with the home class id "h" and
			// empty subclass values, so only detailsid comes from the caller.
			String id = extraBundle.getString("detailsid");
			Bundle bundle = new Bundle();
			bundle.putString("detailsname", "");
			bundle.putString("detailsid", id);
			bundle.putString("classid", "h");
			bundle.putString("classname", "首页");
			bundle.putString("subclassid", "");
			bundle.putString("subclassname", "");
			bundle.putString("adclassname", "首页推荐");
			DetailsFragment df = new DetailsFragment();
			df.setArguments(bundle);
			((FrameFragmentActivity) getActivity()).openThirdLevel(
					R.id.detail_fg, df, "");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The ad map must be read before initContent, since loadChannels hands it to the adapter
		// and refreshList uses it for the header and footer ad rows.
		adPage = AdBannerUtils.getAdInformationPage(
				"首页推荐", 0);
		if (adPage != null) {
			adItemMap = adPage.getItemMap();
		}
		
		initContent(savedInstanceState);
		AdBannerUtils.showFixedAdView(getActivity(), bottomAdView, adItemMap, 65535);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.homepage_fragment, container,
				false);

		// These three views are inflated with no parent; initContent later attaches them to the
		// list as a header and two footers.
		footView = inflater.inflate(R.layout.listview_footview, null);

		headerAdView = (LinearLayout) inflater.inflate(
				R.layout.ad_item_empty, null);
		footerAdView = (LinearLayout) inflater.inflate(
				R.layout.ad_item_empty, null);

		pendingFix = true;
		bindViews(view);
		setupListeners(view);

		return view;
	}

	@Override
	public boolean isDataReady() {
		return true;
	}

	private void putFilterArrays(HashMap<String, String> eachChannelDataMap,
			Bundle bundle) {
		// Copies only the four filter keys tp, rg, pt and lt, each split on commas, so "1,2"
		// becomes {"1","2"}; other keys are ignored, and a value with no comma becomes a
		// one-element array.
		for (Map.Entry<String, String> entry : eachChannelDataMap.entrySet()) {
			String k = entry.getKey();
			if (k.equals("tp"))
				bundle.putStringArray("tp", entry.getValue().split(","));
			else if (k.equals("rg"))
				bundle.putStringArray("rg", entry.getValue().split(","));
			else if (k.equals("pt"))
				bundle.putStringArray("pt", entry.getValue().split(","));
			else if (k.equals("lt"))
				bundle.putStringArray("lt", entry.getValue().split(","));
		}
	}

	public void bindViews(View view) {
		promptLayout = (FrameLayout) view.findViewById(R.id.prompt_framelayout);
		loadingView = (LinearLayout) view.findViewById(R.id.loading);
		errorView = (LinearLayout) view.findViewById(R.id.error);
		titleIcon = (ImageView) view.findViewById(R.id.title_icon);
		listView = (ListView) view.findViewById(R.id.homepage_listview);
		bottomAdView = (LinearLayout) view.findViewById(R.id.page_bottom_ad);

		topCameraView = (LinearLayout) view.findViewById(R.id.homepage_top_carmea);

	}

	public void setupListeners(View view) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Position 0 is the header ad view, so list position n maps to channel n-1.
				// The header and footer ad rows map to no channel.
				if (position < 1 || position > channels.size()) {
					return;
				}
				// With 3 channels, positions 1 to 3 pick channels 0 to 2, while position 0 and
				// position 4, the ad rows, are rejected above.
				ChannelItem ci = channels.get(position - 1);
				HashMap<String, String> filterMap = ci.getSearchMap();
				Bundle bundle = new Bundle();
				putFilterArrays(filterMap, bundle);
				//带上频道名称以便于上报
				String channelName = ci.getName();

				// The view is reported before the next screen is opened, for both kinds of
				// channel.
				StatReporter.getInstance().reportMbView(channelName);

				String classid = ci.getId();
				String channelpage = ci.getP();
				// Channel id "10000000" opens OriginalFragment and calls markNewShown first; it
				// gets no channelpage, which every other channel passes to ChannelFragment.
				if (classid.equals("10000000")) {
					SettingsPrefs.getInstance().markNewShown();
					OriginalFragment chf = new OriginalFragment();
					bundle.putString("channelname", channelName);
					bundle.putString("channelid", classid);
					bundle.putString("classid", classid);
					bundle.putString("classname", channelName);
					bundle.putString("adclassname", channelName);
					chf.setArguments(bundle);
					((FrameFragmentActivity) getActivity()).openSecondLevel(
							R.id.content_fg, chf, channelName);
				} else {
					bundle.putString("channelname", channelName);
					bundle.putString("channelid", classid);
					bundle.putString("channelpage", channelpage);
					bundle.putString("classid", classid);
					bundle.putString("classname", channelName);
					bundle.putString("adclassname", channelName);
					ChannelFragment chf = new ChannelFragment();
					chf.setArguments(bundle);
					((FrameFragmentActivity) getActivity()).openSecondLevel(
							R.id.content_fg, chf, channelName);
				}
			}
		});

		topCameraView.setFocusable(true);
		topCameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera activity is started only when CameraService returns a camera.
				if (CameraService.getCamera() != null) {
					Intent intent = new Intent(getActivity(),
							CameraChannelActivity.class);
					getActivity().startActivity(intent);
				} else {
					CameraService.getCamera();
				}
			}
		});

	}

	public void initContent(Bundle savedInstanceState) {
		// The header and footers are added before refreshList calls setAdapter, since older
		// ListView versions reject addHeaderView once an adapter is set. The last footer is added
		// as not selectable, so clicks on it do not reach onItemClick.
		listView.addHeaderView(headerAdView);
		listView.addFooterView(footerAdView);
		listView.addFooterView(footView, null, false);

		titleIcon.setVisibility(View.VISIBLE);
		// The prompt layout with its loading view stays visible until refreshList either hides it
		// on success or swaps the loading view for the error view.
		promptLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		channels = loadChannels(getActivity());
		refreshList();
	}

	
	/**
	 * Called by CenterReceiver; it re-reads the shared extras, recreates the adapter and rebinds
	 * it, but adds no header or footer rows again, since initContent already did.
	 */
	public void reloadChannels() {
		channels = loadChannels(getActivity());
		refreshList();
	}
	
	public void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	public void refreshList() {
		// A null list means the shared entry is missing and an empty list means the entry is
		// empty; both fall to the error branch.
		if (channels != null && channels.size() > 0) {
			AdBannerUtils.showFixedAdView(getActivity(), headerAdView, adItemMap, 0);
			AdBannerUtils.showFixedAdView(getActivity(), footerAdView, adItemMap, -1);
			adapter.setItems(channels);
			listView.setAdapter(adapter);
			promptLayout.setVisibility(View.GONE);
		} else {
			FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
			// Starts InitService and shows the error view; the list is filled again only when a
			// reload broadcast calls reloadChannels.
			activity.startService(new Intent(activity, InitService.class));
			showError();
		}
		
	}

	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so the receiver does not
		// outlive the fragment.
		unregisterCenterReceiver();
		
		super.onDestroy();
	}

	private class CenterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("tv.pps.tpad.homepage.center")){
				reloadChannels();
			}
		}
	}

	private void registerCenterReceiver() {
		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
		if (activity != null) {
			IntentFilter filter = new IntentFilter("tv.pps.tpad.homepage.center");
			activity.registerReceiver(centerReceiver, filter);
		}
	}

	private void unregisterCenterReceiver() {
		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
		// The activity check mirrors the one in registerCenterReceiver.
		if (activity != null && centerReceiver != null) {
			activity.unregisterReceiver(centerReceiver);
		}
	}
	
	private List<ChannelItem> loadChannels(Context context) {
		List<ChannelItem> channels = null;
		// The shared list is copied into a new list, so later additions to or removals from the
		// shared entry do not change the list being shown.
		List<ChannelItem> srcChannels = new ArrayList<ChannelItem>();
		HashMap<String, Object> globalObj = PPStvApp.getInstance().getExtras();
		List<ChannelItem> obj = (List<ChannelItem>) globalObj
				.get("homepageCenterKey");
		if (obj != null) {
			channels = srcChannels;
			srcChannels.addAll(obj);
			// The ad position map is built from the copied channels and the current adItemMap, so
			// adItemMap must be set before this call.
			HashMap<Integer, Integer> adListMovieViewMap = AdBannerUtils.getAdListMovieViewMap(srcChannels, adItemMap);
			adapter = new HomepageAdapter(context, adItemMap, adListMovieViewMap);
		}
		// Null when the extras map has no "homepageCenterKey" entry; in that case the adapter is
		// left as it was.
		return channels;
	}
}
