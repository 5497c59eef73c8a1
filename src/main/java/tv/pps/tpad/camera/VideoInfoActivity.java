/*
 * Collects the details for one recorded video and queues it for upload. onCreate requests the
 * user's channels through a network loader, whose result comes back to msgHandler as message 100
 * or 101 and either fills the channel spinner or shows the error panel; tags are read from the
 * "usertag" preference. Tapping the upload area checks login, network, agreement and name, then
 * builds a CameraUploadInfo. UploadTask writes that info's properties file on a background thread
 * while the info is prepended to the service's upload list and started if nothing else is
 * uploading. The tag editor and the channel creator return through onActivityResult with request
 * codes 0 and 1.
 */
package tv.pps.tpad.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.loader.ListLoader;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.SortInfo;
import tv.pps.tpad.vip.UserSession;

public class VideoInfoActivity extends Activity {
	/**
	 * The loading, error and empty panels sit inside promptLayout, which covers the form until the
	 * channel request answers.
	 */
	private LinearLayout loadingLayout, errorLayout, emptyLayout;
	private FrameLayout promptLayout;
	private ScrollView scrollView;
	private ListLoader dataLoader;
	private List<ChannelItem> channelList;
	private String url;
	private HashMap<String, String> params;
	private Spinner channelSpinner, typeSpinner;
	private TextView agreeText;
	private Button closeButton;
	private ImageView dialogIcon;
	private EditText nameEdit, introEdit;

	private String videoPath, videoName;
	private long fileSize;
	private ImageView clearNameButton, addTagButton, checkbox;
	private ImageButton addChannelButton;
	private boolean isAgreed = true;
	private GridView gridTag;
	private TagGridAdapter tagGridAdapter;
	private RelativeLayout bottomLayout;
	private TextView titleText;
	private LinearLayout uploadInfo;
	private SettingsPrefs prefs;
	private CameraService service = CameraService.getInstance();
	private ArrayList<SortInfo> sortList;
	private String userId;
	/**
	 * Rebuilt from channelList by showChannelList and handed to NewChannelActivity so it knows the
	 * existing channel names.
	 */
	ArrayList<String> channelNameList = new ArrayList<String>();
	/**
	 * The same list object is passed to every TagGridAdapter, so the grid shows whatever this list
	 * holds when the adapter is rebuilt.
	 */
	ArrayList<String> tagList = new ArrayList<String>();

	/**
	 * Codes 100 and 101 are posted by the loader built in onCreate with this handler; other codes
	 * are ignored.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取拍客用户频道成功");
				showChannelList();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取拍客用户频道失败");
				showErrorState();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		UserSession us = UserSession.getInstance();

		setContentView(R.layout.camera_video_info);

		// userId is set only in the else branch, so it stays null when the service was missing and
		// the channel request below is built without it.
		if (service == null) {
			service = CameraService.getInstance();
			if (!us.isLoggedIn()) {
				Toast.makeText(VideoInfoActivity.this, "您没有登录", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			userId = service.getUserKey();
		}

		// 获取本人的列表
		dataLoader = new NetworkCache(VideoInfoActivity.this, 0x19, msgHandler);
		StatReporter report = StatReporter.getInstance();
		url = report.getDatacenterUrl();
		params = report.buildUserChannelParams(userId, String.valueOf(999), String.valueOf(1));
		dataLoader.loadJson(url, params);

		// 读取标签
		prefs = SettingsPrefs.getInstance();
		String userTag = prefs.getString("usertag");
		// The preference holds tags joined by "$", e.g. "food$life$", which split turns into
		// ["food", "life"] because String.split drops trailing empty strings; a missing or empty
		// value falls back to three default tags.
		if (userTag != null && !"".equals(userTag)) {
			String[] tags = userTag.split("\\$");
			for (String tag : tags) {
				tagList.add(tag);
			}
		} else {
			tagList.add("美食");
			tagList.add("娱乐");
			tagList.add("生活");
		}

		Intent intent = getIntent();
		// The "name" extra carries the full path of the recorded file.
		videoPath = intent.getStringExtra("name");

		if (videoPath == null) {
			videoPath = "video.mp3";
		}

		uploadInfo = (LinearLayout) findViewById(R.id.upload_info);
		closeButton = (Button) findViewById(R.id.dialog_close);
		dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
		agreeText = (TextView) findViewById(R.id.info_agree);
		checkbox = (ImageView) findViewById(R.id.info_checkbox);
		nameEdit = (EditText) findViewById(R.id.edittext_login_name);
		clearNameButton = (ImageView) findViewById(R.id.imageView_name_clear);
		titleText = (TextView) findViewById(R.id.dialog_title);
		bottomLayout = (RelativeLayout) findViewById(R.id.camera_bottom);
		addChannelButton = (ImageButton) findViewById(R.id.info_add);
		gridTag = (GridView) findViewById(R.id.video_info_grid);
		addTagButton = (ImageView) findViewById(R.id.video_info_add);
		channelSpinner = (Spinner) findViewById(R.id.video_info_spinner);
		introEdit = (EditText) findViewById(R.id.info_edit_intro);
		typeSpinner = (Spinner) findViewById(R.id.video_type_spinner);

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		emptyLayout = (LinearLayout) findViewById(R.id.empty);
		promptLayout = (FrameLayout) findViewById(R.id.prompt_framelayout);
		scrollView = (ScrollView) findViewById(R.id.info_sv);

		// Starts in the loading state; showChannelList or showErrorState switches it once the
		// loader answers.
		scrollView.setVisibility(View.GONE);
		promptLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);

		if (service != null) {
			sortList = service.getSortList();
		} else {
			showErrorState();
		}

		List<String> typeList = new ArrayList<String>();
		if (sortList != null && sortList.size() != 0) {
			for (SortInfo sort : sortList) {
				typeList.add(sort.getName());
			}
		}

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				R.layout.camera_spinner_item, typeList);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);

		checkbox.setBackgroundResource(R.drawable.ic_new_select);
		titleText.setText("填写视频信息");
		
		// Takes the text between the last slash and the last dot, e.g. "/sdcard/DCIM/clip.mp4"
		// gives "clip"; the path must have a dot after its last slash.
		videoName = videoPath.substring(videoPath.lastIndexOf("/")+1, videoPath.lastIndexOf("."));
		
		File file = new File(videoPath);
		// fileSize stays 0 when the file does not exist.
		if (file != null && file.exists()) {
			fileSize = file.length();
		}
		nameEdit.setText(videoName);
		dialogIcon.setImageResource(R.drawable.tab_paike_uploading);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(VideoInfoActivity.this,
						CameraChannelActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// The upload area stays unclickable until showChannelList enables it.
		uploadInfo.setClickable(false);
		uploadInfo.setFocusable(true);
		uploadInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in this order and each failure shows a toast and returns before
				// anything is built or queued.
				if (service.getUserKey() == null) {
					Toast.makeText(VideoInfoActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Any network type other than 1 blocks the upload.
				if (PPStvApp.getInstance().getNetworkType() != 1) {
					Toast.makeText(VideoInfoActivity.this, "当前无可用网络不能上传",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isAgreed) {
					Toast.makeText(VideoInfoActivity.this, "您没有同意Vidora上传条款",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				Editable name = nameEdit.getText();
				if (name == null) {
					Toast.makeText(VideoInfoActivity.this, "视频名称不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				String videoName = name.toString();
				if ("".equals(videoName)) {
					Toast.makeText(VideoInfoActivity.this, "视频名称不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}

				CameraService service = CameraService.getInstance();
				ArrayList<CameraUploadInfo> uploadInfos = service
						.getUploadList();

				CameraUploadInfo uploadInfo = new CameraUploadInfo();
				uploadInfo.videoName = videoName;

				String state = Environment.getExternalStorageState();
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(VideoInfoActivity.this, "没有发现存储设备",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Disables the upload area once the checks have passed, so further taps cannot
				// queue the same video again.
				VideoInfoActivity.this.uploadInfo.setClickable(false);
				// The config file is named after the edited video name, e.g. "clip" gives
				// <external storage>/.pps/camera/clip.cfg, so two uploads with the same name share
				// one file.
				uploadInfo.configPath = Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ ".pps"
						+ File.separator
						+ "camera"
						+ File.separator + uploadInfo.videoName + ".cfg";
				uploadInfo.fileSize = fileSize;
				uploadInfo.videoPath = videoPath;

				// Joins tags with ";", e.g. [food, life, fun] gives "food;life;fun".
				if (tagList.size() > 0) {
					uploadInfo.tags = tagList.get(0);
					for (int i = 1; i < tagList.size(); i++) {
						uploadInfo.tags += ";" + tagList.get(i);
					}
				}else{
					uploadInfo.tags = "";
				}

				if (introEdit.getText() != null) {
					uploadInfo.about = introEdit.getText().toString();
				}else{
					uploadInfo.about = "";
				}

				// The type id is found by matching the selected name against sortList; with no
				// sort list it defaults to 1, and with no matching name it stays 0.
				if (typeSpinner != null) {
					uploadInfo.videoType = (String) typeSpinner
							.getItemAtPosition(typeSpinner
									.getSelectedItemPosition());

					if (sortList != null && sortList.size() != 0) {
						for (SortInfo sortInfo : sortList) {
							if (sortInfo.getName().equals(
									uploadInfo.videoType)) {
								uploadInfo.videoTypeId = Integer
										.parseInt(sortInfo.getId());
								break;
							}
						}
					} else {
						uploadInfo.videoTypeId = 1;
					}
				}

				// albumId stays 0 when no loaded channel has the selected name.
				if (channelSpinner != null) {
					// 根据选中的频道名称查找频道id
					String channelName = (String) channelSpinner
							.getItemAtPosition(channelSpinner
									.getSelectedItemPosition());
					if (channelName != null) {
						for (ChannelItem channel : channelList) {
							if (channelName.equals(channel.getName())) {
								uploadInfo.albumId = Integer.parseInt(channel
										.getId());
								break;
							}
						}
					}

				}

				// Index 0 holds the GPS text and index 1 the region.
				String[] location = service.getLocation();
				if (location != null) {
					uploadInfo.gps = location[0];
					uploadInfo.region = location[1];
				}

				// The config file is written on its own thread, so queueing and starting the
				// upload below do not wait for it.
				Thread thread = new Thread(new UploadTask(uploadInfo));
				thread.start();

				// Inserting at index 0 puts the newest video first in the list.
				if (uploadInfos != null && !uploadInfos.contains(uploadInfo)) {
					uploadInfos.add(0, uploadInfo);
				}

				// When another upload is running, the new entry only waits in the list.
				if (service.getCurrentUpload() == null) {
					service.initUpload();
					service.startUpload(uploadInfo);
				}

				Intent intent = new Intent(VideoInfoActivity.this,
						UploadListActivity.class);
				startActivity(intent);
				finish();

			}
		});

		uploadInfo.setClickable(false);
		agreeText.setFocusable(true);
		agreeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(VideoInfoActivity.this,
						WebViewActivity.class);
				startActivity(i);
			}
		});

		checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isAgreed starts true, matching the selected image set in onCreate; each tap
				// flips both.
				isAgreed = !isAgreed;
				if (isAgreed) {
					checkbox.setBackgroundResource(R.drawable.ic_new_select);
				} else {
					checkbox.setBackgroundResource(R.drawable.ic_new_unselect);
				}

			}
		});

		clearNameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameEdit.setText("");
			}
		});

		// Request code 1; onActivityResult reloads channels only when the result carries createSuc
		// set to true.
		addChannelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(VideoInfoActivity.this,
						NewChannelActivity.class);
				intent.putStringArrayListExtra("channlelist", channelNameList);
				startActivityForResult(intent, 1);

			}
		});

		// Tapping any tag opens the editor with the whole tag list, the same as the add button,
		// under request code 0.
		gridTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(VideoInfoActivity.this,
						EditVideoActivity.class);
				String[] tags = new String[tagList.size()];
				for (int i = 0; i < tagList.size(); i++) {
					tags[i] = tagList.get(i);
				}
				intent.putExtra("tag", tags);
				startActivityForResult(intent, 0);

			}
		});

		addTagButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoInfoActivity.this,
						EditVideoActivity.class);
				String[] tags = new String[tagList.size()];
				for (int i = 0; i < tagList.size(); i++) {
					tags[i] = tagList.get(i);
				}
				intent.putExtra("tag", tags);
				startActivityForResult(intent, 0);

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the adapter and resizing on every resume keeps the grid's height in step with
		// tagList after returning from the tag editor.
		tagGridAdapter = new TagGridAdapter(tagList);
		gridTag.setAdapter(tagGridAdapter);
		GridHeightHelper.fitHeightToContent(gridTag);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 replaces tagList with the "edit_key" array and saves it joined by "$", e.g.
		// [food, life] is stored as "food$life$", the form onCreate splits back.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				Bundle extra = data.getExtras();
				if (extra != null) {
					tagList.clear();
					String[] tags = extra.getStringArray("edit_key");
					for (String tag : tags) {
						tagList.add(tag);
					}
					tagGridAdapter = new TagGridAdapter(tagList);
					gridTag.setAdapter(tagGridAdapter);
					String userTag = "";
					for (String tag : tagList) {
						userTag += tag + "$";
					}
					prefs.setString("usertag", userTag);
				}
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bundle extra = data.getExtras();
				// Shows the loading state again and repeats the channel request; the answer comes
				// back through msgHandler to showChannelList.
				if (extra != null && extra.getBoolean("createSuc")) {
					// 显示加载状态并重新获取频道列表
					scrollView.setVisibility(View.GONE);
					promptLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.GONE);

					StatReporter report = StatReporter.getInstance();
					url = report.getDatacenterUrl();
					params = report.buildUserChannelParams(userId, String.valueOf(999), String.valueOf(1));
					// Resets the loader's list type to the same value it was created with before
					// loading again.
					dataLoader.setListType(0x19);
					dataLoader.loadJson(url, params);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void showChannelList() {
		// The channel list is read from the application's shared data map under "channelKey", not
		// from the handler message.
		channelList = (List<ChannelItem>) PPStvApp.getInstance().getDataMap()
				.get("channelKey");
		// The upload area is enabled even when the list is empty, but only a non-empty list
		// replaces the loading panel with the form.
		uploadInfo.setClickable(true);
		if (channelList != null && channelList.size() > 0) {
			scrollView.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			
			channelNameList.clear();
			for (ChannelItem item : channelList) {
				channelNameList.add(item.getName());
			}
			// Copies the names into an array for the spinner adapter, in the same order as
			// channelList so a name lookup finds its channel.
			String[] names = new String[channelNameList.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = channelNameList.get(i);
			}
			ArrayAdapter<String> activityAdapter = new ArrayAdapter<String>(
					this, R.layout.camera_spinner_item, names);
			activityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			channelSpinner.setAdapter(activityAdapter);
		}
	}

	/**
	 * Replaces the loading panel with the error panel and shows the bottom bar while the form
	 * stays hidden.
	 */
	public void showErrorState() {
		loadingLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sizes the grid to its content so it does not scroll inside the ScrollView.
	 */
	public static class GridHeightHelper {
		// 按每行3列计算行数，把GridView高度设为各行高度之和
		public static void fitHeightToContent(GridView grid) {
			ListAdapter adapter = grid.getAdapter();

			if (adapter != null) {
				int lineCount = 0;
				// Rows are the tag count divided by 3, rounded up, e.g. 7 tags give 2 + 1 = 3
				// rows.
				if (adapter.getCount() % 3 == 0) {
					lineCount = adapter.getCount() / 3;
				} else {
					lineCount = adapter.getCount() / 3 + 1;
				}
				int maxHeight = 0;
				// Measures the views at positions 0 to lineCount - 1, one per row, sums their
				// heights and adds 50 pixels.
				for (int i = 0; i < lineCount; i++) {
					View listItem = adapter.getView(i, null, grid);
					listItem.measure(View.MeasureSpec.UNSPECIFIED,
							View.MeasureSpec.UNSPECIFIED);
					maxHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = grid.getLayoutParams();
				params.height = maxHeight + 50;
				grid.setLayoutParams(params);
			}

		}
	}

	/**
	 * Shows tags from the list shared with the activity; getItem and getItemId carry no data, so
	 * clicks rely on tagList itself.
	 */
	static class TagGridAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
		private ArrayList<String> tagList;

		public TagGridAdapter(ArrayList<String> list) {
			tagList = list;
		}

		@Override
		public int getCount() {
			return tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.camera_video_info_item,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.video_text);
			// Cycles four backgrounds by position, e.g. position 5 gives 5 % 4 = 1, yellow.
			switch (position % 4) {
			case 0:
				textView.setBackgroundResource(R.drawable.camera_gridview_item_green_bg);
				break;
			case 1:
				textView.setBackgroundResource(R.drawable.camera_gridview_item_yellow_bg);
				break;
			case 2:
				textView.setBackgroundResource(R.drawable.camera_gridview_item_orange_bg);
				break;
			default:
				textView.setBackgroundResource(R.drawable.camera_gridview_item_purple_bg);
				break;
			}
			textView.setText(tagList.get(position));
			return convertView;
		}

	}

	/**
	 * Back behaves like the close button, opening CameraChannelActivity and finishing this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(VideoInfoActivity.this,
				CameraChannelActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Writes one upload's fields as a properties file at its configPath.
	 */
	public static class UploadTask implements Runnable {

		CameraUploadInfo info;

		public UploadTask(CameraUploadInfo upinfo) {
			info = upinfo;
		}

		@Override
		public void run() {
			Properties properties = new Properties();
			properties.put("cameraPath", info.videoPath);
			properties.put("cameraname", info.videoName);

			// A state of 1 with progress under 100 is written as 0, and any progress of 100 or
			// more as 2; a new upload with state 0 and progress 0 is written as "0".
			int state = info.uploadState;
			if (state == 1 && info.uploadProgress < 100) {
				state = 0;
			}
			if (info.uploadProgress >= 100) {
				state = 2;
			}
			properties.put("state", Integer.toString(state));
			properties.put("album_id", String.valueOf(info.albumId));
			// Properties is a Hashtable and rejects null values, so tags, video type and about
			// must be set; gps and region are written only when present.
			properties.put("tags", info.tags);
			properties.put("video_type_id", String.valueOf(info.videoTypeId));
			properties.put("video_type", info.videoType);
			properties.put("about", info.about);
			if (info.gps != null) {
				properties.put("gps", info.gps);
			}
			if (info.region != null) {
				properties.put("region", info.region);
			}

			// The upload id is written only once one is known, and as a double, e.g. 12345 is
			// stored as "12345.0".
			if (info.hasUploadId) {
				properties.put("hasWriteUpId", String.valueOf(info.hasUploadId));
				properties.put("upload_id", String.valueOf((double) info.uploadId));
			}

			// The stream is closed in finally even if storing fails; open and write failures are
			// caught with nothing reported.
			try {
				FileOutputStream os = new FileOutputStream(info.configPath);
				try {
					properties.store(os, "");
				} finally {
					os.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

		}
	}
}
