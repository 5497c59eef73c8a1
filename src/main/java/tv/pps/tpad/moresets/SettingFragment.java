/*
 * Builds the left-hand settings menu of a two-pane screen and opens the chosen item's page in the
 * detail pane through FrameFragmentActivity.openThirdLevel. The app channel picks one of two
 * adapters and, in onItemClick, the matching position-to-page switch. The full menu has nine rows;
 * the reduced one has eight and lacks the recommendation row, so later positions shift down by
 * one. selectedIndex, shared by the switches and the adapters, drives the orange highlight. The
 * cache row shows a size label computed once from two cache directories, and ClearCacheTask
 * empties both caches and flips cacheCleared so the row redraws with a zero size.
 */
package tv.pps.tpad.moresets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.modules.imagelogic.utils.ImageUtils;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.download.DownloadCardFragment;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.loader.CacheUtils;
import tv.pps.tpad.loader.ListCache;
import tv.pps.tpad.util.DialogHelper;

public class SettingFragment extends BaseFragment implements OnTouchListener,
		OnItemClickListener {

	private TextView titleView;
	private ListView settingsList;
	private SettingAdapter settingsAdapter;
	/**
	 * Position of the last tapped row in the active adapter, not a fixed item id; it starts at 0,
	 * which matches the About page that onCreateView opens first.
	 */
	private int selectedIndex;
	private int normalColor;
	private int focusColor;
	private AlertDialog clearCacheDialog;
	private ProgressDialog progressDialog;
	private ListCache cacheHelper;
	private ImageLogic imageLogic;
	private File imageCacheDir;
	private File listCacheDir;
	/**
	 * Cache label computed lazily on the first bind of the cache row and then reused, so later
	 * disk growth is not reflected until the fragment is recreated.
	 */
	private String cacheSizeText;
	/**
	 * Set only by ClearCacheTask.onPostExecute; once true, both adapters ignore cacheSizeText and
	 * show the fixed zero label.
	 */
	private boolean cacheCleared = false;

	@Override
	public boolean isDataReady() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Colors for the title text, swapped by the focus listener in onCreateView.
		focusColor = getResources().getColor(R.color.blue_focus);
		normalColor = getResources().getColor(R.color.white);
		// Both directories must be resolved here, before any getView call, because buildCacheLabel
		// reads them when the cache row is first drawn.
		imageCacheDir = ImageUtils.getDiskCacheDir(getActivity());
		listCacheDir = CacheUtils.cacheDir();
		PpsLog.debug("ppsinfo", "设置-图片存储路径:" + imageCacheDir);
		PpsLog.debug("ppsinfo", "设置-列表存储路径:" + listCacheDir);
		cacheHelper = ListCache.getInstance(getActivity());
		imageLogic = ImageLogic.create(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment, container,
				false);
		// The root view consumes its own touches through onTouch.
		view.setOnTouchListener(this);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(R.string.setting);
		// The title turns the focus color while it holds focus and goes back to the normal color
		// when focus leaves.
		titleView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					titleView.setTextColor(focusColor);
				} else {
					titleView.setTextColor(normalColor);
				}
			}
		});
		settingsList = (ListView) view.findViewById(R.id.set_listview);
		// the "google" and "0007" channels get the menu without the recommendation entry
		String youmeng = PPStvApp.getInstance().getAppChannel();
		// The adapter choice and the switch choice in onItemClick use the same test, so row
		// positions and click handling stay aligned.
		if(youmeng != null && (youmeng.equals("google") || youmeng.equals("0007"))){
			settingsAdapter = new ReducedSettingAdapter();
			settingsList.setAdapter(settingsAdapter);
		}else{
			settingsAdapter = new SettingAdapter();
			settingsList.setAdapter(settingsAdapter);
		}
		settingsList.setOnItemClickListener(this);
		settingsList.setHeaderDividersEnabled(false);

		// Fills the detail pane with the About page at once, matching the default highlight on row
		// 0.
		SettingAboutFragment fragment = new SettingAboutFragment();
		((FrameFragmentActivity) getActivity()).openThirdLevel(
				R.id.detail_fg, fragment, "关于示例视频");
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View view, int position, long id) {
		String youmeng = PPStvApp.getInstance().getAppChannel();
		if(youmeng != null && (youmeng.equals("google") || youmeng.equals("0007"))){
			openSettingItemAlt(position);
		}else{
			openSettingItem(position);
		}
		// Redraws every row so the highlight moves to the new selectedIndex.
		settingsAdapter.notifyDataSetChanged();
	}

	/**
	 * Position mapping for the nine-row SettingAdapter; each case records selectedIndex, reports a
	 * view statistic with the page title, then opens the page in R.id.detail_fg.
	 */
	private void openSettingItem(int position) {
		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
		StatReporter sr = StatReporter.getInstance();
		switch (position) {
		case 0:
			selectedIndex = 0;
			sr.reportMbView("关于示例视频");
			SettingAboutFragment about_fragment = new SettingAboutFragment();
			activity.openThirdLevel(R.id.detail_fg, about_fragment,
					"关于示例视频");
			break;
		case 1:
			selectedIndex = 1;
			sr.reportMbView("示例视频应用推荐");
			SettingRecommendFragment recommend_fragment = new SettingRecommendFragment();
			activity.openThirdLevel(R.id.detail_fg, recommend_fragment,
					"示例视频应用推荐");
			break;
		case 2:
			selectedIndex = 2;
			sr.reportMbView("清空缓存");
			// Two-button confirmation; confirm closes the dialog before starting ClearCacheTask,
			// and cancel gets no listener of its own.
			clearCacheDialog = DialogHelper.createTwoButtonDialog(
					getActivity(), R.string.prompt,
					R.string.setting_clear_cache_text, R.string.confirm,
					R.string.cancel, new OnClickListener() {
						@Override
						public void onClick(View v) {
							clearCacheDialog.cancel();
							new ClearCacheTask().execute();
						}
					}, null);
			// Makes the dialog non-cancelable, so back or an outside tap cannot dismiss it and it
			// closes only through its buttons.
			clearCacheDialog.setCancelable(false);
			break;
		case 3:
			selectedIndex = 3;
			sr.reportMbView("设置下载目录");
			// An empty or missing "add" preference means no download storage is known, so only a
			// toast is shown; selectedIndex is still 3, so the row highlights even though no page
			// opens.
			String path =  SettingsPrefs.getInstance().getString("add");
			if (path == null || "".equals(path)) {
				String txt = PPStvApp.getInstance().getResources().getString(R.string.download_text_for_err_storage);
				Toast.makeText(PPStvApp.getInstance(), txt, Toast.LENGTH_SHORT).show();
			}else{					
				DownloadCardFragment edit_fragment = new DownloadCardFragment();
				activity.openThirdLevel(R.id.detail_fg, edit_fragment, "设置下载目录");				
			}
			break;
		case 4:
			selectedIndex = 4;
			sr.reportMbView("选择视频源");
			SettingPlayTypeFragment play_type_fragment = new SettingPlayTypeFragment();
			activity.openThirdLevel(R.id.detail_fg, play_type_fragment,
					"选择视频源");
			break;
		case 5:
			selectedIndex = 5;
			sr.reportMbView("授权管理");
			SettingAuthorizationFragment auth_fragment = new SettingAuthorizationFragment();
			activity.openThirdLevel(R.id.detail_fg, auth_fragment,
					"授权管理");
			break;
		case 6:
			selectedIndex = 6;
			sr.reportMbView("设置提醒开关");
			SettingSystemFragment set_sys_fragment = new SettingSystemFragment();
			activity.openThirdLevel(R.id.detail_fg, set_sys_fragment,
					"设置提醒开关");
			break;
		case 7:
			selectedIndex = 7;
			sr.reportMbView("意见反馈");
			SettingFeedbackFragment feedback_fragment = new SettingFeedbackFragment();
			activity.openThirdLevel(R.id.detail_fg, feedback_fragment,
					"意见反馈");
			break;
		case 8:
			selectedIndex = 8;
			sr.reportMbView("使用帮助");
			SettingHelpFragment help_fragment = new SettingHelpFragment();
			activity.openThirdLevel(R.id.detail_fg, help_fragment,
					"使用帮助");
			break;
		}
	}
	
	/**
	 * Same pages as openSettingItem without the recommendation entry, so every case from 1 on is
	 * one less than its counterpart there, e.g. feedback is 6 here and 7 in the full list.
	 */
	private void openSettingItemAlt(int position) {
		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
		StatReporter sr = StatReporter.getInstance();
		switch (position) {
		case 0:
			selectedIndex = 0;
			sr.reportMbView("关于示例视频");
			SettingAboutFragment about_fragment = new SettingAboutFragment();
			activity.openThirdLevel(R.id.detail_fg, about_fragment,
					"关于示例视频");
			break;
		case 1:
			selectedIndex = 1;
			sr.reportMbView("清空缓存");
			clearCacheDialog = DialogHelper.createTwoButtonDialog(
					getActivity(), R.string.prompt,
					R.string.setting_clear_cache_text, R.string.confirm,
					R.string.cancel, new OnClickListener() {
						@Override
						public void onClick(View v) {
							clearCacheDialog.cancel();
							new ClearCacheTask().execute();
						}
					}, null);
			clearCacheDialog.setCancelable(false);
			break;
		case 2:
			selectedIndex = 2;
			sr.reportMbView("设置下载目录");
			String path =  SettingsPrefs.getInstance().getString("add");
			if (path == null || "".equals(path)) {
				String txt = PPStvApp.getInstance().getResources().getString(R.string.download_text_for_err_storage);
				Toast.makeText(PPStvApp.getInstance(), txt, Toast.LENGTH_SHORT).show();
			}else{					
				DownloadCardFragment edit_fragment = new DownloadCardFragment();
				activity.openThirdLevel(R.id.detail_fg, edit_fragment, "设置下载目录");				
			}
			break;
		case 3:
			selectedIndex = 3;
			sr.reportMbView("选择视频源");
			SettingPlayTypeFragment play_type_fragment = new SettingPlayTypeFragment();
			activity.openThirdLevel(R.id.detail_fg, play_type_fragment,
					"选择视频源");
			break;
		case 4:
			selectedIndex = 4;
			sr.reportMbView("授权管理");
			SettingAuthorizationFragment auth_fragment = new SettingAuthorizationFragment();
			activity.openThirdLevel(R.id.detail_fg, auth_fragment,
					"授权管理");
			break;
		case 5:
			selectedIndex = 5;
			sr.reportMbView("设置提醒开关");
			SettingSystemFragment set_sys_fragment = new SettingSystemFragment();
			activity.openThirdLevel(R.id.detail_fg, set_sys_fragment,
					"设置提醒开关");
			break;
		case 6:
			selectedIndex = 6;
			sr.reportMbView("意见反馈");
			SettingFeedbackFragment feedback_fragment = new SettingFeedbackFragment();
			activity.openThirdLevel(R.id.detail_fg, feedback_fragment,
					"意见反馈");
			break;
		case 7:
			selectedIndex = 7;
			sr.reportMbView("使用帮助");
			SettingHelpFragment help_fragment = new SettingHelpFragment();
			activity.openThirdLevel(R.id.detail_fg, help_fragment,
					"使用帮助");
			break;
		}
	}

	/**
	 * Full nine-row menu; the row text, icon and color come from position alone, because getItem
	 * returns no data object.
	 */
	class SettingAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call, so they hold only the most recently bound row.
		 */
		private TextView itemText;
		private ImageView itemIcon;

		SettingAdapter() {
		}

		@Override
		public int getCount() {
			// Must stay equal to the number of cases in openSettingItem and in getView below.
			return 9;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView offers one; otherwise it inflates
			// setting_fragment_item with no parent.
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(PPStvApp.getInstance()).inflate(
						R.layout.setting_fragment_item, null);
			}
			itemText = (TextView) v.findViewById(R.id.set_item_textview);
			itemIcon = (ImageView) v.findViewById(R.id.set_item_image);
			switch (position) {
			case 0:
				itemText.setText("关于示例视频");
				itemIcon.setImageResource(R.drawable.ic_set_about);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 1:
				itemText.setText("示例视频应用推荐");
				itemIcon.setImageResource(R.drawable.ic_set_apk);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 2:
				// Only this row shows a dynamic label; the first bind computes it through
				// buildCacheLabel, which lists both cache directories on the calling thread.
				if(!cacheCleared){
					if (cacheSizeText == null) cacheSizeText = buildCacheLabel();
					itemText.setText(cacheSizeText);
				}else{
					itemText.setText("清理缓存(0M)");
				}
				itemIcon.setImageResource(R.drawable.button_clear);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 3:
				itemText.setText("设置下载目录");
				itemIcon.setImageResource(R.drawable.ic_set_setting);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 4:
				itemText.setText("选择视频源");
				itemIcon.setImageResource(R.drawable.bphp);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 5:
				itemText.setText("授权管理");
				itemIcon.setImageResource(R.drawable.ic_set_accredit);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 6:
				itemText.setText("设置提醒开关");
				itemIcon.setImageResource(R.drawable.ic_set_offon);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 7:
				itemText.setText("意见反馈");
				itemIcon.setImageResource(R.drawable.ic_set_feedback);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 8:
				itemText.setText("使用帮助");
				itemIcon.setImageResource(R.drawable.ic_set_help);
				if (selectedIndex == position) {
					itemText.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			}
			return v;
		}
	}
	  
	/**
	 * Eight-row variant for the "google" and "0007" channels; it overrides getView completely and
	 * reuses only the parent's getItem and getItemId.
	 */
	class ReducedSettingAdapter extends SettingAdapter { 
		/**
		 * Separate fields are needed because the parent's itemText and itemIcon are private.
		 */
		private TextView itemText2;
		private ImageView itemIcon2;

		ReducedSettingAdapter() {
		}

		@Override
		public int getCount() {
			// Must match the eight cases in openSettingItemAlt.
			return 8;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(PPStvApp.getInstance()).inflate(
						R.layout.setting_fragment_item, null);
			}
			itemText2 = (TextView) v.findViewById(R.id.set_item_textview);
			itemIcon2 = (ImageView) v.findViewById(R.id.set_item_image);
			switch (position) {
			case 0:
				itemText2.setText("关于示例视频");
				itemIcon2.setImageResource(R.drawable.ic_set_about);
				if (selectedIndex == position) {
					itemText2.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText2.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 1:
				if(!cacheCleared){
					if (cacheSizeText == null) cacheSizeText = buildCacheLabel();
					itemText2.setText(cacheSizeText);
				}else{
					itemText2.setText("清理缓存(0M)");
				}
				itemIcon2.setImageResource(R.drawable.button_clear);
				if (selectedIndex == position) {
					itemText2.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText2.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 2:
				itemText2.setText("设置下载目录");
				itemIcon2.setImageResource(R.drawable.ic_set_setting);
				if (selectedIndex == position) {
					itemText2.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText2.setTextColor(getResources().getColor(
							R.color.gray_6));	
				}
				break;
			case 3:
				itemText2.setText("选择视频源");
				itemIcon2.setImageResource(R.drawable.bphp);
				if (selectedIndex == position) {
					itemText2.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText2.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 4:
				itemText2.setText("授权管理");
				itemIcon2.setImageResource(R.drawable.ic_set_accredit);
				if (selectedIndex == position) {
					itemText2.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText2.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 5:
				itemText2.setText("设置提醒开关");
				itemIcon2.setImageResource(R.drawable.ic_set_offon);
				if (selectedIndex == position) {
					itemText2.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText2.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 6:
				itemText2.setText("意见反馈");
				itemIcon2.setImageResource(R.drawable.ic_set_feedback);
				if (selectedIndex == position) {
					itemText2.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText2.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			case 7:
				itemText2.setText("使用帮助");
				itemIcon2.setImageResource(R.drawable.ic_set_help);
				if (selectedIndex == position) {
					itemText2.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					itemText2.setTextColor(getResources().getColor(
							R.color.gray_6));
				}
				break;
			}
			return v;
		}
	}

	/**
	 * Runs both cache deletions off the main thread behind a progress dialog, then marks the cache
	 * as cleared and refreshes the menu.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Any exception is only printed, so a failed clear still counts as success below.
			try {
				cacheHelper.clear();
				imageLogic.clearAllDiskCaches();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always true, so onPostExecute always sets cacheCleared, whatever happened above.
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created before the background work starts; onPostExecute closes it only if it is
			// still showing.
			progressDialog = DialogHelper.createProgressDialog(getActivity(),
					R.string.setting_clear_cache);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// Sets cacheCleared and calls notifyDataSetChanged so the cache row redraws with the
			// zero label.
			if (result) {
				cacheCleared = true;
				if (settingsAdapter != null) {
					settingsAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Joins the prefix, the summed size of both cache directories and a closing bracket, e.g.
	 * 5,000,000 bytes in total gives "清理缓存(4.77M)".
	 */
	private String buildCacheLabel() {
		StringBuilder builder = new StringBuilder();
		builder.append("清理缓存(");
		long size = 0;
		size = calcDirSize(imageCacheDir) + calcDirSize(listCacheDir);
		builder.append(formatSize(size));
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Adds File.length() for each direct entry of the directory without descending into
	 * subdirectories; a missing path, a plain file, or a listFiles() result of null gives 0.
	 */
	private long calcDirSize(File target) {
		long size = 0;
		if (target.exists() && target.isDirectory()) {
			File[] files = target.listFiles();
			if (files == null) {
				return size;
			}
			for (File f : files) {
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * Converts bytes to mebibytes rounded half-up to two decimals; the double conversion drops
	 * trailing zeros, so 1,572,864 bytes gives "1.5M" and 0 gives "0.0M".
	 */
	private String formatSize(long size) {
		StringBuffer sb = new StringBuffer();
		// Dividing as doubles keeps the fraction; integer division by 1024 twice would cut
		// 1,572,864 down to 1.
		double dSize = size / (double) 1024 / (double) 1024;
		BigDecimal bi = new BigDecimal(dSize).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		dSize = bi.doubleValue();
		sb.append(dSize);
		sb.append("M");
		return sb.toString();
	}
	
	/**
	 * Returning true consumes every touch that reaches the root view, so those touches are not
	 * passed on to anything behind the menu.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
