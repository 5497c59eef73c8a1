/*
 * Shows the signed-in user's camera uploads in two tabs, one for items still uploading and one for
 * videos the server already lists, and lets the user select and delete them. onCreate starts a
 * list request whose reply reaches messageHandler: code 100 runs populateUploadList, which merges
 * the fetched episodes with the locally known cameraItems into uploadedList, and code 101 shows
 * the error view. Tab switches and edit-mode changes install a fresh UploadListAdapter over
 * uploadingList or uploadedList, and code 700 redraws the rows after selections or progress
 * change. Deletes run in UploadTask, which posts to the server off the UI thread and removes the
 * rows from the lists once it finishes.
 */
package tv.pps.tpad.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.customview.LeftSlideView;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.loader.ListLoader;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.vip.LoginActivity;
import tv.pps.tpad.vip.UserSession;

/**
 * Selection flags live on the CameraUploadInfo objects themselves, so select-all, invert, item
 * clicks and the delete task all read and write the same instances that the adapter draws, and the
 * flags survive adapter rebuilds.
 */
public class UploadListActivity extends Activity
{
	/**
	 * Shared reporter that supplies the data-center URL and builds the parameter maps for both the
	 * list request and the delete post.
	 */
	StatReporter sessionManager = StatReporter.getInstance();
	/**
	 * Holds the data-center URL from getDatacenterUrl and is used as the target of the list
	 * request.
	 */
	private String sessionId;
	/**
	 * Copied from CameraService in onCreate; if the service has no key it stays null, and
	 * UploadTask then skips the server delete for every row.
	 */
	private String userKey;
	private HashMap<String, String> requestParams;

	private UploadListAdapter adapter;
	/**
	 * Episodes read from the app extras under videoKey in populateUploadList; the item click and
	 * delete code search it again to match rows by video ID, and it is null until that method has
	 * run.
	 */
	private List<Episode> videoList;
	/**
	 * Most recent delete task; the progress dialog's cancel listener cancels it.
	 */
	private UploadTask deleteTask;
	/**
	 * Becomes true once populateUploadList has run; until then the uploaded tab shows the loading
	 * view instead of a list.
	 */
	private volatile boolean dataLoaded;
	/**
	 * Zone button text color used when the current list is empty; loaded from resources in
	 * onCreate together with enabledColor.
	 */
	private int disabledColor;
	private int enabledColor;

	private LinearLayout leftTabLayout;
	private LinearLayout rightTabLayout;
	/**
	 * Tab currently marked as selected; animateTabIndicator reads it as the start of the slide, so
	 * the click handlers update it only after starting the animation.
	 */
	private LinearLayout selectedTabLayout;

	private LinearLayout emptyLayout;
	private LinearLayout errorLayout;
	private TextView emptyText;
	private TextView leftTabText;
	private TextView rightTabText;
	private TextView dialogTitle;
	private Button dialogCloseButton;
	private ImageView dialogIcon;
	private Button bottomLeftButton;
	private Button bottomMiddleButton;
	private Button bottomRightButton;

	private LeftSlideView slideView;
	private TextView zoneButtonText;
	private ImageView zoneImage;
	private ImageView zoneLineGray;

	private ImageView sliderImage;
	private ListView uploadListView;
	private LinearLayout contentLayout;
	private FrameLayout promptLayout;
	private LinearLayout loadingLayout;
	/**
	 * Placeholder until onCreate replaces it with the list CameraService returns when a user key
	 * exists; otherwise it stays empty and no uploaded row can match a local item.
	 */
	private ArrayList<CameraUploadInfo> cameraItems = new ArrayList<CameraUploadInfo>();
	/**
	 * Rows of the uploading tab; onCreate replaces this empty list with the one the service
	 * returns when a user key exists.
	 */
	private ArrayList<CameraUploadInfo> uploadingList = new ArrayList<CameraUploadInfo>();
	/**
	 * Rows of the uploaded tab; populateUploadList clears and refills it in place, so an adapter
	 * already holding this list sees the new rows.
	 */
	private volatile ArrayList<CameraUploadInfo> uploadedList = new ArrayList<CameraUploadInfo>();
	private CameraService cameraService;

	/**
	 * True while the slide view shows its right side; the adapter then draws selection marks and
	 * item clicks toggle selection instead of playing or uploading.
	 */
	private boolean editMode;
	/**
	 * Which tab is active; it decides which list the adapter, the selection buttons and the delete
	 * task work on.
	 */
	private boolean showingUploaded;
	private AlertDialog confirmDialog;

	/**
	 * Loader that fetches the upload list JSON and reports its result to messageHandler.
	 */
	private ListLoader listRequester;
	/**
	 * Loads cover images for uploaded rows; one instance is shared by every adapter built here.
	 */
	private ImageLogic imageLoader;

	/**
	 * Created while the activity is built on the UI thread, so it is bound to that thread's looper
	 * and every message it handles runs on the UI thread.
	 */
	private Handler messageHandler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			super.handleMessage(msg);
			// Code 100 fills the uploaded list from the fetched data, 101 shows the error view,
			// and 700, which this class sends after selection, progress or delete changes, redraws
			// the rows.
			if (msg.what == 100)
			{
				PpsLog.debug("listlogic", "获取拍客上传频道列表成功");
				// 获取拍客上频道列表成功
				populateUploadList();
			} else if (msg.what == 101)
			{
				PpsLog.debug("listlogic", "获取拍客上传频道列表失败");
				// 获取拍客上频道列表失败
				showLoadError();
			} else if (msg.what == 700)
			{
				// A 700 can arrive when the views were never built, because onCreate finished
				// early for a signed-out user, so the null checks skip the redraw then.
				if (adapter != null && uploadListView != null)
				{
					PpsLog.debug("notifyDataSetChanged", "notifyDataSetChanged");
					uploadListView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					uploadListView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	public ArrayList<CameraUploadInfo> getUploadedList()
	{
		return uploadedList;
	}

	/**
	 * populate video upload list
	 */
	public void populateUploadList()
	{
		// remove all items from uploadedList
		if (uploadedList != null)
		{
			// Cleared in place rather than replaced, keeping every adapter that holds this list
			// pointed at the refilled rows.
			uploadedList.clear();
		}

		// A null or empty episode list leaves uploadedList empty, so the uploaded tab then shows
		// its empty view.
		videoList = (List<Episode>) PPStvApp.getInstance().getExtras().get("videoKey");
		if (videoList != null && videoList.size() > 0)
		{
			// Set state and save upload IDs for uploaded videos
			if (cameraItems != null)
			{

				for (Episode video : videoList)
				{
					// IDs are compared as doubles against the long uploadId: "123" parses to
					// 123.0, which equals uploadId 123. An episode without an ID gets -1, and a
					// non-numeric ID throws NumberFormatException here.
					double videoId = video.getVideoId() != null ? Double.parseDouble(video.getVideoId()) : -1;
					boolean added = false;
					for (CameraUploadInfo info : cameraItems)
					{
						if (videoId == info.uploadId)
						{
							// The episode's audit status is stored in retryCount, which the
							// adapter and click handler treat as the review state; a non-integer
							// string makes parseInt throw.
							String retryCountString = video.getAuditStatus();
							if (retryCountString != null)
							{
								info.retryCount = Integer.parseInt(retryCountString);
							}
							String sourceType = video.getSourceType();
							if (sourceType != null)
							{
								info.sourceType = sourceType;
							}
							info.uploadUrl = video.getUploadUrl();
							info.coverUrl = video.getCoverUrl();
							// The matched camera item itself is added, so flags such as isSelected
							// are shared between uploadedList and cameraItems.
							uploadedList.add(info);
							added = true;
							break;
						}
					}

					// Episodes without a local item still appear, in state 2 and with no video
					// path, so a click on them goes straight to online playback.
					if (!added)
					{
						CameraUploadInfo info = new CameraUploadInfo();
						info.uploadState = 2;
						info.videoName = video.getTvName();
						info.coverUrl = video.getCoverUrl();
						if (video.getVideoId() != null)
						{
							info.uploadId = Long.parseLong(video.getVideoId());
						}

						String retryCountString = video.getAuditStatus();
						if (retryCountString != null)
						{
							info.retryCount = Integer.parseInt(retryCountString);
						}
						uploadedList.add(info);
					}
				}
			}
		}

		// 已上传列表
		dataLoaded = true;
		// Runs whichever tab is active: the content area is shown and the loading and empty views
		// hidden, then updateEmptyState corrects them for the current adapter.
		contentLayout.setVisibility(View.VISIBLE);
		promptLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		// Only the uploaded tab gets a new adapter here; on the uploading tab the rows wait until
		// the user switches, when dataLoaded lets the tab handler build the adapter.
		if (showingUploaded)
		{
			adapter = new UploadListAdapter(this, uploadedList, false, showingUploaded, imageLoader);

			uploadListView.setAdapter(adapter);

			// An empty list greys the zone button and turns off clicks on the slide view; a
			// non-empty one restores both.
			if (adapter.getCount() < 1)
			{
				zoneButtonText.setTextColor(disabledColor);
				zoneImage.setEnabled(false);

				zoneLineGray.setImageResource(R.drawable.gray_line);
				slideView.setClickable(false);
			} else
			{

				zoneButtonText.setTextColor(enabledColor);
				zoneImage.setEnabled(true);
				zoneLineGray.setImageResource(R.drawable.black_line);
				slideView.setClickable(true);
			}

		}
		updateEmptyState();

	}

	/**
	 * Only reacts while the uploaded tab is shown. It leaves dataLoaded false, so switching to the
	 * uploaded tab later still shows the loading view rather than this error.
	 */
	public void showLoadError()
	{
		if (showingUploaded)
		{
			promptLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		PpsLog.debug("life", "onCreate");
		super.onCreate(savedInstanceState);
		enabledColor = getResources().getColor(R.color.gray_6);
		disabledColor = getResources().getColor(R.color.gray_c);
		UserSession userSession = UserSession.getInstance();
		if (!userSession.isLoggedIn())
		{
			startActivity(new Intent(UploadListActivity.this, LoginActivity.class));
			finish();
		} else
		{
			setContentView(R.layout.camera_uploadlist_main);

			cameraService = CameraService.getInstance();
			// Results of this loader are delivered to messageHandler.
			listRequester = new NetworkCache(UploadListActivity.this, 27, messageHandler);

			// Without a user key no request is made and both lists stay empty, so the uploading
			// tab shows its empty view and the uploaded tab keeps showing loading because
			// dataLoaded never becomes true.
			if (cameraService != null && cameraService.getUserKey() != null)
			{
				sessionId = sessionManager.getDatacenterUrl();
				userKey = cameraService.getUserKey();
				requestParams = sessionManager.buildUserVideoListParams(userKey, "999", "1");
				listRequester.loadJson(sessionId, requestParams);
				cameraItems = cameraService.getCameraItems();
				uploadingList = cameraService.getUploadingItems();
			} else if (cameraService == null)
			{
				cameraService = CameraService.getInstance();
			}

			bottomLeftButton = (Button) findViewById(R.id.button_bottom_left);
			bottomMiddleButton = (Button) findViewById(R.id.button_bottom_middle);
			bottomRightButton = (Button) findViewById(R.id.button_bottom_right);
			slideView = (LeftSlideView) findViewById(R.id.upload_leftslideview);
			zoneButtonText = (TextView) findViewById(R.id.zone_btn_text);
			zoneImage = (ImageView) findViewById(R.id.zone_image);
			zoneLineGray = (ImageView) findViewById(R.id.zone_line_gray);

			dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
			dialogCloseButton = (Button) findViewById(R.id.dialog_close);

			dialogTitle = (TextView) findViewById(R.id.dialog_title);
			uploadListView = (ListView) findViewById(R.id.uploadlist);
			rightTabLayout = (LinearLayout) findViewById(R.id.download_linearlayout_right_button);
			leftTabLayout = (LinearLayout) findViewById(R.id.download_linearlayout_left_button);

			errorLayout = (LinearLayout) findViewById(R.id.error);
			rightTabText = (TextView) findViewById(R.id.buttonbar_right_button);
			leftTabText = (TextView) findViewById(R.id.buttonbar_left_button);

			sliderImage = (ImageView) findViewById(R.id.channel_second_slider_image);

			promptLayout = (FrameLayout) findViewById(R.id.channel_first_prompt_framelayout);
			loadingLayout = (LinearLayout) findViewById(R.id.loading);
			emptyLayout = (LinearLayout) findViewById(R.id.empty);

			contentLayout = (LinearLayout) findViewById(R.id.download_contant_listview);
			emptyText = (TextView) findViewById(R.id.empty_text);
			emptyText.setText("无上传记录");
			promptLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			dialogTitle.setText("上传");
			rightTabText.setTextColor(getResources().getColor(R.color.black));
			// The uploading tab starts selected: its text is orange and selectedTabLayout points
			// at it, matching the adapter built at the end of onCreate.
			leftTabText.setTextColor(getResources().getColor(R.color.orange));

			rightTabText.setText("已上传");
			leftTabText.setText("上传中");

			dialogIcon.setImageResource(R.drawable.tab_paike_uploading);

			bottomLeftButton.setText(R.string.select_all);
			bottomMiddleButton.setText(R.string.select_invert);
			bottomRightButton.setText(R.string.select_delete);
			this.selectedTabLayout = leftTabLayout;

			imageLoader = ImageLogic.create(this);

			// Closing starts CameraChannelActivity and finishes this one, the same path that
			// onBackPressed takes outside edit mode.
			dialogCloseButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent panel = new Intent(UploadListActivity.this, CameraChannelActivity.class);
					startActivity(panel);
					UploadListActivity.this.finish();
				}
			});

			// Right tab layout touch listener
			rightTabLayout.setFocusable(true);
			// Switching to the uploaded tab leaves edit mode and resets every uploaded row to
			// state 2 before showing it; until populateUploadList has run it shows the loading
			// view instead.
			rightTabLayout.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					showingUploaded = true;
					editMode = false;
					animateTabIndicator(rightTabLayout);
					selectedTabLayout = rightTabLayout;
					leftTabText.setTextColor(getResources().getColor(R.color.black));
					rightTabText.setTextColor(getResources().getColor(R.color.orange));
					if (dataLoaded)
					{
						for (CameraUploadInfo info : uploadedList)
						{
							info.uploadState = 2;
						}
						adapter = new UploadListAdapter(UploadListActivity.this, uploadedList, false, showingUploaded,
								imageLoader);
						uploadListView.setAdapter(adapter);

						updateEmptyState();
					} else
					{
						contentLayout.setVisibility(View.GONE);

						emptyLayout.setVisibility(View.GONE);
						promptLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
					}
					// When the data is not loaded the adapter is still the previous tab's; the
					// isShown check keeps the zone button enabled while the loading view is
					// visible, even if that adapter is empty.
					if (adapter.getCount() < 1 && !loadingLayout.isShown())
					{
						zoneButtonText.setTextColor(disabledColor);
						zoneImage.setEnabled(false);
						zoneLineGray.setImageResource(R.drawable.gray_line);
						slideView.setClickable(false);
					} else
					{
						zoneButtonText.setTextColor(enabledColor);
						zoneImage.setEnabled(true);

						zoneLineGray.setImageResource(R.drawable.black_line);
						slideView.setClickable(true);
					}
				}

			});

			leftTabLayout.setFocusable(true);

			// The uploading tab needs no server data, so it always builds its adapter at once and
			// hides any loading view left over from the other tab.
			leftTabLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					loadingLayout.setVisibility(View.GONE);
					showingUploaded = false;
					editMode = false;
					animateTabIndicator(leftTabLayout);
					selectedTabLayout = leftTabLayout;
					rightTabText.setTextColor(getResources().getColor(R.color.black));
					leftTabText.setTextColor(getResources().getColor(R.color.orange));

					adapter = new UploadListAdapter(UploadListActivity.this, uploadingList, false, showingUploaded,
							imageLoader);
					uploadListView.setAdapter(adapter);
					updateEmptyState();
					if (adapter.getCount() < 1)
					{

						zoneButtonText.setTextColor(disabledColor);
						zoneImage.setEnabled(false);

						zoneLineGray.setImageResource(R.drawable.gray_line);
						slideView.setClickable(false);
					} else
					{
						zoneButtonText.setTextColor(enabledColor);
						zoneImage.setEnabled(true);
						zoneLineGray.setImageResource(R.drawable.black_line);
						slideView.setClickable(true);
					}
				}

			});

			// Sets the flag on every row of the active tab's list, then posts 700 so the handler
			// redraws the selection marks.
			bottomLeftButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (!showingUploaded)
					{
						if (uploadingList != null)
						{
							for (int i = 0; i < uploadingList.size(); i++)
							{
								uploadingList.get(i).isSelected = true;
							}
						}
					} else
					{
						if (uploadedList != null)
						{
							for (int i = 0; i < uploadedList.size(); i++)
							{
								uploadedList.get(i).isSelected = true;
							}
						}
					}
					if (messageHandler != null)
					{
						messageHandler.sendEmptyMessage(700);
					}
				}
			});

			// Flips each row's flag: with rows A selected and B not, one press leaves B selected
			// and A not.
			bottomMiddleButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (!showingUploaded)
					{
						if (uploadingList != null)
						{
							for (int i = 0; i < uploadingList.size(); i++)
							{
								CameraUploadInfo info = uploadingList.get(i);
								info.isSelected = !info.isSelected;
							}
						}
					} else
					{
						if (uploadedList != null)
						{
							for (int i = 0; i < uploadedList.size(); i++)
							{
								CameraUploadInfo info = uploadedList.get(i);
								info.isSelected = !info.isSelected;
							}
						}
					}
					if (messageHandler != null)
					{
						messageHandler.sendEmptyMessage(700);
					}
				}
			});

			// Opens the confirmation dialog only when the active list has a selected row; with
			// nothing selected the button does nothing.
			bottomRightButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					boolean hasSelected = false;
					if (!showingUploaded)
					{
						hasSelected = hasSelectedItem(uploadingList);
					} else
					{
						hasSelected = hasSelectedItem(uploadedList);
					}
					if (hasSelected)
					{
						confirmDialog = DialogHelper.createTwoButtonDialog(
						// context
								UploadListActivity.this,
								// title id
								R.string.prompt,
								// message id
								R.string.confirm_del_canera,
								// positive button text id
								R.string.confirm,
								// negative button text id
								R.string.cancel,
								// positive button listener
								new View.OnClickListener()
								{
									// Starts the delete task on the active tab's list; the task
									// picks the rows whose isSelected flag is set and removes them
									// only after it finishes, so updateEmptyState below still sees
									// the rows as they were before the delete.
									public void onClick(View v)
									{
										// delete selected items

										ArrayList<CameraUploadInfo> selectedItems = new ArrayList<CameraUploadInfo>();
										Iterator<CameraUploadInfo> it;
										ArrayList<CameraUploadInfo> displaySource;
										if (!showingUploaded)
										{
											it = uploadingList.iterator();
											displaySource = uploadingList;
										} else
										{
											it = uploadedList.iterator();
											displaySource = uploadedList;
										}
										while (it != null && it.hasNext())
										{
											CameraUploadInfo item = it.next();
											if (item.isSelected)
											{
												selectedItems.add(item);
											}
										}
										// The task walks the displayed list and also drops
										// matching cameraItems entries when deleting uploaded
										// videos, so both lists lose the deleted rows.
										deleteTask = new UploadTask(selectedItems, userKey, videoList, displaySource,
												cameraItems, showingUploaded, UploadListActivity.this);
										deleteTask.execute();
										updateEmptyState();
										// dismiss dialog
										confirmDialog.dismiss();
										// exit edit mode
										if (editMode)
										{
											// A non-editable adapter hides the selection marks
											// again; onDeleteFinished resets the slide view
											// afterwards.
											editMode = false;
											if (!showingUploaded)
											{
												UploadListActivity.this.adapter = new UploadListAdapter(
														UploadListActivity.this, uploadingList, false, showingUploaded,
														imageLoader);
											} else
											{
												UploadListActivity.this.adapter = new UploadListAdapter(
														UploadListActivity.this, uploadedList, false, showingUploaded,
														imageLoader);
											}
											uploadListView.setAdapter(adapter);
										}
									}
								},
								// negative button listener
								new View.OnClickListener()
								{
									public void onClick(View v)
									{
										// dismiss dialog
										confirmDialog.dismiss();
									}
								});
					}

				}
			});

			// The slide view reports which side became visible: the left side means normal
			// browsing, the right side means edit mode with selection marks.
			slideView.setOnClickListener(new LeftSlideView.SlideCallback()
			{

				@Override
				public void onLeftShown()
				{
					editMode = false;
					if (!showingUploaded)
					{
						UploadListActivity.this.adapter = new UploadListAdapter(UploadListActivity.this,
								uploadingList, false, showingUploaded, imageLoader);
					} else
					{
						UploadListActivity.this.adapter = new UploadListAdapter(UploadListActivity.this,
								uploadedList, false, showingUploaded, imageLoader);
					}
					uploadListView.setAdapter(adapter);
					// Only an empty list updates the zone button and the empty view here; a
					// non-empty list leaves them as they were.
					if (adapter.getCount() < 1)
					{
						zoneButtonText.setTextColor(disabledColor);
						zoneImage.setEnabled(false);
						zoneLineGray.setImageResource(R.drawable.gray_line);
						slideView.setClickable(false);
						updateEmptyState();
					}
				}

				@Override
				public void onRightShown()
				{
					// Set even when the adapter is not rebuilt below, so item clicks toggle
					// selection flags from now on, whatever the branch.
					editMode = true;
					// Uploaded videos can be edited only while getNetworkType() is 1, because deleting
					// them posts to the server. Otherwise a toast reports there is no network.
					// Rows on the uploading tab can be edited in any mode.
					if (!showingUploaded || PPStvApp.getInstance().getNetworkType() == 1)
					{
						// With the empty view showing there is nothing to select, so the
						// non-editable adapter stays in place.
						if (!emptyLayout.isShown())
						{

							if (!showingUploaded)
							{
								UploadListActivity.this.adapter = new UploadListAdapter(UploadListActivity.this,
										uploadingList, true, showingUploaded, imageLoader);
							} else
							{
								UploadListActivity.this.adapter = new UploadListAdapter(UploadListActivity.this,
										uploadedList, true, showingUploaded, imageLoader);
							}
							uploadListView.setAdapter(adapter);
						}
					} else
					{
						Toast.makeText(UploadListActivity.this, "当前无网络无法编辑视频", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// List item on click listener
			uploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// In edit mode a click toggles the row's flag and redraws. On the uploaded tab a
				// row whose local file exists is opened through a custom-scheme URI built from its
				// path; otherwise, when online, the row is matched to its episode by video ID and
				// played only if its audit status is 1. On the uploading tab, online and with a
				// user key, the clicked row becomes the current upload.
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					// one item selected
					if (editMode)
					{
						if (adapter != null)
						{
							ArrayList<CameraUploadInfo> curlist = adapter.getItems();
							// pos can exceed the adapter's list if the list shrank since the row
							// was drawn; the toggle is skipped then, but a redraw is still
							// requested.
							if (curlist.size() > pos)
							{
								CameraUploadInfo info = curlist.get(pos);
								info.isSelected = !info.isSelected;
							}

							if (messageHandler != null)
							{
								messageHandler.sendEmptyMessage(700);
							}
						}
					} else if (showingUploaded)
					{

						// Reads uploadedList directly; on this tab it is the adapter's list, so
						// pos lines up with the row.
						CameraUploadInfo info = uploadedList.get(pos);
						if (info.videoPath != null)
						{
							File file = new File(info.videoPath);
							if (file.exists())
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse("pps_upload://" + info.videoPath);
								PpsLog.debug("Uri-->", uri + "");
								intent.setDataAndType(uri, "video/*");

								startActivity(intent);
							} else
							{
								// Online fallback when the local file is gone, using the same
								// episode lookup as the branch for rows without a path.
								if (PPStvApp.getInstance().getNetworkType() == 1)
								{
									Episode ep = null;
									for (Iterator<Episode> episodes = videoList.iterator(); episodes.hasNext();)
									{
										Episode episode = episodes.next();
										double uploadId = -1;
										if (episode.getVideoId() != null)
										{
											uploadId = Double.parseDouble(episode.getVideoId());
										}
										// Compares the parsed double with the long uploadId as
										// populateUploadList does; the first matching episode wins
										// because of the break.
										if (uploadId == info.uploadId)
										{
											ep = episode;
											break;
										}

									}
									if (ep != null)
									{
										String retryCountString = ep.getAuditStatus();
										if (retryCountString != null)
										{
											info.retryCount = Integer.parseInt(retryCountString);
										}
										// Only audit status 1 plays online; any other value,
										// including 2, shows a not-yet-approved toast.
										if (info.retryCount == 1)
										{
											playUploadedVideo(UploadListActivity.this, ep);
										} else
										{
											Toast.makeText(UploadListActivity.this, "您的视频还没有审核通过",
													Toast.LENGTH_SHORT).show();
										}
									}
								} else
								{
									Toast.makeText(UploadListActivity.this, "当前无网络无法在线播放", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} else
						{
							if (PPStvApp.getInstance().getNetworkType() == 1)
							{
								Episode ep = null;
								for (Iterator<Episode> episodes = videoList.iterator(); episodes.hasNext();)
								{
									Episode episode = episodes.next();
									double uploadId = -1;
									if (episode.getVideoId() != null)
									{
										uploadId = Double.parseDouble(episode.getVideoId());
									}
									if (uploadId == info.uploadId)
									{
										ep = episode;
										break;
									}

								}
								if (ep != null)
								{
									String retryCountString = ep.getAuditStatus();
									if (retryCountString != null)
									{
										info.retryCount = Integer.parseInt(retryCountString);
									}
									if (info.retryCount == 1)
									{
										playUploadedVideo(UploadListActivity.this, ep);
									} else
									{
										Toast.makeText(UploadListActivity.this, "您的视频还没有审核通过", Toast.LENGTH_SHORT)
												.show();
									}
								}
							} else
							{
								Toast.makeText(UploadListActivity.this, "当前无网络无法在线播放", Toast.LENGTH_SHORT).show();
							}
						}
					} else
					{
						// Uploading-tab clicks need the network and a user key; each missing
						// condition shows its own toast and starts nothing.
						if (PPStvApp.getInstance().getNetworkType() != 1)
						{
							// 无网络
							Toast.makeText(UploadListActivity.this, "当前无网络无法上传", Toast.LENGTH_SHORT).show();

						} else if (UploadListActivity.this.cameraService.getUserKey() == null)
						{
							// 未登录
							Toast.makeText(UploadListActivity.this, "请先登录", Toast.LENGTH_SHORT).show();

						} else
						{
							// Cancels the service's current upload before starting the clicked
							// row, then redraws so the new state is shown.
							CameraUploadInfo info = uploadingList.get(pos);
							UploadListActivity.this.cameraService.cancelCurrentUpload();
							UploadListActivity.this.cameraService.startUpload(info);
							if (messageHandler != null)
							{
								messageHandler.sendEmptyMessage(700);
							}
						}
					}
				}
			});

			// The first adapter shows the uploading tab without edit marks, matching
			// showingUploaded false and the tab selected above.
			adapter = new UploadListAdapter(this, uploadingList, false, false, imageLoader);

			uploadListView.setAdapter(adapter);

			updateEmptyState();

			if (adapter.getCount() < 1)
			{

				zoneButtonText.setTextColor(disabledColor);
				zoneImage.setEnabled(false);
				zoneLineGray.setImageResource(R.drawable.gray_line);
				slideView.setClickable(false);
			} else
			{
				zoneButtonText.setTextColor(enabledColor);
				zoneImage.setEnabled(true);
				zoneLineGray.setImageResource(R.drawable.black_line);
				slideView.setClickable(true);
			}
		}

	}

	/**
	 * Stops at the first selected row; an empty list returns false.
	 */
	private boolean hasSelectedItem(ArrayList<CameraUploadInfo> array)
	{
		for (CameraUploadInfo info : array)
		{
			if (info.isSelected)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 已上传视频项目的播放方法
	 * 
	 * @param context
	 * @param episode
	 */
	private void playUploadedVideo(final Context context, final Episode episode)
	{

		final HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
		DetailsItem rightDetailsData = new DetailsItem();
		rightDetailsData.getEpisodes().add(episode);
		rightDetailsData.setPageSize("30");
		rightDetailsData.setSortOrder("1");
		map.put("rightDetailsKey", rightDetailsData);
		Bundle bundle = new Bundle();

		bundle.putInt("currentposition", 0);
		bundle.putInt("playstate", 0x2);
		bundle.putInt("direction", 1);
		String followId = episode.getFollowId();
		bundle.putString("followid", followId);
		bundle.putString("tvname", episode.getTvName());
		bundle.putString("isplayhistory", "0");
		bundle.putString("taskpath", episode.getTaskPath());
		Intent intent = new Intent(context, PPSVideoPlayerActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
		PPStvApp.getInstance().setPlayerShowing(true);
		// A current download task moves to the paused slot and the current slot is cleared;
		// nothing changes when the service or a current task is absent.
		BackDownloadService service = BackDownloadService.getInstance();
		if (null != service)
		{
			if (null != service.getCurrentTask())
			{
				service.pauseDownload();
				service.setPausedTask(service.getCurrentTask());
				service.setCurrentTask(null);
			}
		}

		PpsLog.debug("ppsinfo", "上传视频订阅ID:" + followId);
		PpsLog.debug("ppsinfo", "上传视频影片ID:" + episode.getVideoId());
		PpsLog.debug("ppsinfo", "上传视频影片名字:" + episode.getTvName());
		PpsLog.debug("ppsinfo", "上传视频用户点击位置:" + 0);
		PpsLog.debug("ppsinfo", "上传视频影片播放位置:" + episode.getPlayPosition());
		PpsLog.debug("ppsinfo", "上传视频影片播放地址:" + episode.getTaskPath());
		PpsLog.debug("ppsinfo", "上传视频影片一级ID:" + (Object) null);
		PpsLog.debug("ppsinfo", "上传视频影片一级名字:" + (Object) null);
		PpsLog.debug("ppsinfo", "上传视频影片二级ID:" + (Object) null);
		PpsLog.debug("ppsinfo", "上传视频影片二级名字:" + (Object) null);
	}

	@Override
	protected void onStart()
	{
		PpsLog.debug("life", "onStart");
		super.onStart();

	}

	@Override
	protected void onResume()
	{
		PpsLog.debug("life", "onResume");
		super.onResume();
		if (cameraService != null)
		{
			cameraService.setListener(this);
			if (messageHandler != null)
			{
				messageHandler.sendEmptyMessage(700);
			}
		}
	}

	@Override
	protected void onPause()
	{
		PpsLog.debug("life", "onPause");
		super.onPause();
		if (cameraService != null)
		{
			cameraService.setListener((UploadListActivity) null);
		}

	}

	@Override
	protected void onStop()
	{
		PpsLog.debug("life", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		PpsLog.debug("life", "onDestroy");
		super.onDestroy();

	}

	/**
	 * Deletes selected rows off the UI thread: doInBackground walks the list and records what to
	 * remove, and onPostExecute removes those rows, refreshes the view and resets the slide view.
	 * The progress dialog created in onPreExecute is closed in onDeleteFinished.
	 */
	class UploadTask extends AsyncTask<Void, Void, Boolean>
	{
		private Activity activity;
		/**
		 * True when started from the uploaded tab; a row is then removed only if the server
		 * replied and its audit status is not 2.
		 */
		private boolean uploadedMode;
		private String userKey;
		/**
		 * The active tab's list, which the task walks and later removes deleted rows from.
		 */
		private ArrayList<CameraUploadInfo> sourceList;
		/**
		 * Holds cameraItems; in uploaded mode entries sharing a deleted row's upload ID are
		 * removed from it.
		 */
		private ArrayList<CameraUploadInfo> displayList;
		private List<Episode> videoList;
		private ProgressDialog progressDialog;
		// rows deleted in the background leave the lists on the UI thread, which the list adapter reads
		private ArrayList<CameraUploadInfo> removedRows = new ArrayList<CameraUploadInfo>();
		/**
		 * cameraItems entries matching deleted uploaded rows; removed in onDeleteFinished together
		 * with removedRows.
		 */
		private ArrayList<CameraUploadInfo> removedItems = new ArrayList<CameraUploadInfo>();

		/**
		 * Stores references to the activity's lists, not copies, so the removals in
		 * onDeleteFinished change those lists directly.
		 */
		public UploadTask(ArrayList<CameraUploadInfo> sourceList, String userKey, List<Episode> videoList,
				ArrayList<CameraUploadInfo> displaySource, ArrayList<CameraUploadInfo> cameraSource,
				boolean uploadedMode, Activity activity)
		{
			this.userKey = userKey;
			this.videoList = videoList;
			this.sourceList = displaySource;
			this.displayList = cameraSource;
			this.uploadedMode = uploadedMode;
			this.activity = activity;
		}

		/**
		 * Returns false if any selected row had audit status 2 or, being in state 2, got no
		 * response or no URL for its server delete; selected rows of the uploading tab are always
		 * queued for local removal.
		 */
		protected Boolean deleteSelected(Void... ids)
		{
			Boolean deleteSuccess = true;
			StatReporter statReporter = StatReporter.getInstance();
			// The rows deleted are collected while this iterator runs and leave the list in
			// onDeleteFinished, so the list must not change elsewhere while the task runs.
			Iterator<CameraUploadInfo> it = sourceList.iterator();
			if (it == null)
			{
				return false;
			}
			while (it.hasNext())
			{
				String response = null;
				CameraUploadInfo item = it.next();
				if (item.isSelected)
				{
					// start web query
					if (userKey != null)
					{
						// Only rows in state 2 trigger the server delete, whichever tab started
						// the task.
						if (item.uploadState == 2)
						{

							String followId = null;
							String sourceId = null;
							String postUrl = statReporter.getDatacenterUrl();
							PpsLog.debug("upload_id", "dataList" + videoList.size());
							// Finds the row's episode by ID to get its follow ID and video ID;
							// there is no break, so the last match wins, and with no match both
							// stay null and the post is still sent.
							for (Episode video : videoList)
							{
								double upload_id = -1;
								if (video.getVideoId() != null)
								{
									upload_id = Double.parseDouble(video.getVideoId());
								}
								PpsLog.debug("upload_id", "object.upload_id" + item.uploadId);
								if (upload_id == item.uploadId)
								{
									followId = video.getFollowId();
									sourceId = video.getVideoId();
								}
							}
							// Any running upload is cancelled and the local video file removed
							// before the post, whether or not the server delete then succeeds.
							CameraService cameraService = CameraService.getInstance();
							if (cameraService != null)
							{
								cameraService.cancelCurrentUpload();
								cameraService.removeVideoFile(item.videoPath);
							}

							PpsLog.debug("upload_id", "" + sourceId);
							// Runs on the background thread, which keeps this network call off the
							// UI thread.
							response = HttpUtil.post(postUrl,
									statReporter.buildDelVideoParams(userKey, followId, sourceId));

							// A null data-center URL or a missing response counts as a failed delete.
							if (postUrl == null || response == null)
							{
								// mark the delete as failed
								deleteSuccess = false;
							}
						}
					}

					// The config directory goes for uploading-tab rows, and for uploaded rows only
					// when the server replied and the audit status is not 2: an uploaded row with
					// a reply and status 0 loses its config, one with status 2 keeps it.
					String configPath = item.configPath;
					if ((item.configPath != null && !uploadedMode)
							|| (item.configPath != null && uploadedMode && response != null && item.retryCount != 2))
					{
						if (new File(configPath).exists())
						{
							// delete configuration file
							String[] command = new String[]
							{ "rm", "-r", configPath };
							Runtime runtime = Runtime.getRuntime();
							try
							{
								// exec starts rm as a separate process and does not wait for it;
								// an IOException from starting it is ignored.
								runtime.exec(command);
							} catch (IOException e)
							{

							}
						}
					}

					// file delete attempt is done, update the other states
					if (!uploadedMode && item.uploadState == 1)
					{
						// Deleting a row in state 1 on the uploading tab clears the service's
						// current upload.
						if (CameraService.getInstance() != null)
						{
							CameraService.getInstance().setCurrentUpload(null);

						}
					}

					// items still being stored cannot be deleted yet
					if (item.retryCount == 2)
					{
						deleteSuccess = false;
					}
					// The loop condition repeats the removal rule, so in uploaded mode every
					// cameraItems entry with the same upload ID is collected, not only the first.
					Iterator<CameraUploadInfo> dsit = displayList.iterator();
					while (uploadedMode && item.retryCount != 2 && dsit.hasNext() && response != null)
					{
						CameraUploadInfo info = dsit.next();
						if (item.uploadId == info.uploadId)
						{
							removedItems.add(info);
						}
					}

					// remove the item from the list once it is deleted
					if ((uploadedMode && response != null && item.retryCount != 2) || !uploadedMode)
					{
						removedRows.add(item);
					}
				}
			}

			return deleteSuccess;
		}

		/**
		 * Called after delete task has finished. Refreshes the list and
		 * resets the slide view.
		 * 
		 * @param success
		 *            True if all selected upload items were deleted
		 *            successfully; otherwise, false.
		 */
		protected void onDeleteFinished(Boolean success)
		{
			// Runs on the UI thread after doInBackground, so the list removals below happen where
			// the adapter reads the lists.
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.cancel();
			}
			sourceList.removeAll(removedRows);
			displayList.removeAll(removedItems);

			if (messageHandler != null)
			{
				messageHandler.sendEmptyMessage(700);
			}
			// Checks the adapter current at finish time, which may be the one rebuilt by the
			// confirm handler; an empty list disables the zone button and shows the empty view.
			if (UploadListActivity.this.adapter.getCount() < 1)
			{

				zoneButtonText.setTextColor(disabledColor);
				zoneImage.setEnabled(false);
				zoneLineGray.setImageResource(R.drawable.gray_line);
				slideView.setClickable(false);
				updateEmptyState();
			}
			// One toast covers every failure, whether a failed server delete or a row whose audit
			// status 2 kept it from deletion.
			if (!success)
			{
				Toast.makeText(activity, "有部分视频删除失败，待入库视频请稍后删除", Toast.LENGTH_SHORT).show();
			}
			slideView.setSlideState(slideView.isLeftVisible());

		}

		@Override
		protected Boolean doInBackground(Void... ids)
		{
			return deleteSelected(ids);
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			onDeleteFinished(success);
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog is created before doInBackground starts and cannot be dismissed with the
			// back key, because setCancelable is false.
			super.onPreExecute();

			// show progress dialog
			progressDialog = DialogHelper.createProgressDialog(UploadListActivity.this, R.string.vip_deletining);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (deleteTask != null)
					{
						deleteTask.cancel(true);
					}
				}
			});
		}

	}

	/**
	 * Custom ListAdapter for managing the upload list
	 */
	static class UploadListAdapter extends BaseAdapter
	{

		/**
		 * Shared with the activity, not copied, so selections and removals made on it show on the
		 * next redraw; getCount reports 0 when it is null.
		 */
		private ArrayList<CameraUploadInfo> items;
		private LayoutInflater inflater;
		private UploadListActivity activity;
		/**
		 * Holder of the row last bound; getView reassigns it on every call, so it carries state
		 * only within one call.
		 */
		private ViewHolder holder;
		private boolean editable;
		/**
		 * Callers pass the uploaded-tab flag here: true loads cover URLs through imageLoader,
		 * false looks up the local video's thumbnail.
		 */
		private boolean useCoverImage;
		private ImageLogic imageLoader;

		public UploadListAdapter(Activity activity, ArrayList<CameraUploadInfo> uploads, boolean editable,
				boolean useCoverImage, ImageLogic imageLoader)
		{
			this.useCoverImage = useCoverImage;
			this.activity = (UploadListActivity) activity;
			this.items = uploads;
			this.inflater = LayoutInflater.from(activity);
			this.editable = editable;
			this.imageLoader = imageLoader;

		}

		public ArrayList<CameraUploadInfo> getItems()
		{
			return items;
		}

		@Override
		public int getCount()
		{
			return (items == null) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{

			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		static class ViewHolder
		{
			ImageView thumbnail;
			TextView nameText;
			TextView qualityText;
			TextView sizeText;
			TextView playTimeText;
			TextView rssTimeText;
			TextView stateText;
			ImageView bpImage;
			ImageView stateImage;
			TextView countText;
			ImageView editImage;
		}

		/**
		 * Looks up the media store row whose DATA column equals path and returns its micro
		 * thumbnail; with several matches the last row's ID is used, and with no match or no
		 * cursor it returns null. It is called from getView for each drawn row, so the query runs
		 * on the UI thread.
		 */
		public Bitmap loadVideoThumbnail(Context context, String path)
		{
			// a missing path matches no media entry
			if (path == null)
			{
				return null;
			}
			ContentResolver cr = context.getContentResolver();
			String[] id = new String[]
			{ MediaStore.Video.Media._ID };
			String select = MediaStore.Video.Media.DATA + " = ?";
			String[] selectArgs = new String[]
			{ path };
			Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id, select, selectArgs, null);
			int vid = 0;
			if (cur != null)
			{
				if (cur.getCount() == 0)
				{
					cur.close();

				} else
				{
					if (cur.moveToFirst())
					{
						int id_index = cur.getColumnIndex(MediaStore.Video.Media._ID);
						do
						{
							vid = cur.getInt(id_index);
						} while (cur.moveToNext());
					}
					cur.close();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, vid, MediaStore.Images.Thumbnails.MICRO_KIND,
							options);
					return bitmap;
				}
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.download_item, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.download_movie_imageview);
				holder.nameText = (TextView) convertView.findViewById(R.id.movie_name_text);
				holder.qualityText = (TextView) convertView.findViewById(R.id.movie_malv_text);
				holder.bpImage = (ImageView) convertView.findViewById(R.id.img_bp);
				holder.sizeText = (TextView) convertView.findViewById(R.id.movie_size_text);
				holder.stateImage = (ImageView) convertView.findViewById(R.id.movie_state_img);
				holder.stateText = (TextView) convertView.findViewById(R.id.movie_state_text);
				convertView.findViewById(R.id.right_img);
				holder.editImage = (ImageView) convertView.findViewById(R.id.right_img_edit);
				holder.countText = (TextView) convertView.findViewById(R.id.movie_count_text);
				holder.playTimeText = (TextView) convertView.findViewById(R.id.movie_play_time);
				holder.rssTimeText = (TextView) convertView.findViewById(R.id.movie_rss_time);

				convertView.setTag(holder);

			} else
			{

				holder = (ViewHolder) convertView.getTag();

			}
			if (position < items.size())
			{
				final CameraUploadInfo item = items.get(position);
				if (useCoverImage)
				{
					imageLoader.display(holder.thumbnail, item.coverUrl);
				} else
				{
					Bitmap thumbnail = loadVideoThumbnail(activity, item.videoPath);
					// With no thumbnail found the default image is used; either bitmap is set as
					// the background of the image view, not as its image.
					if (thumbnail == null)
					{
						Bitmap preview = BitmapFactory.decodeResource(activity.getResources(),
								R.drawable.default_image_bg_small);
						BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), preview);
						holder.thumbnail.setBackgroundDrawable(drawable);

					} else
					{
						BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), thumbnail);
						holder.thumbnail.setBackgroundDrawable(drawable);
					}
				}
				holder.nameText.setText(item.videoName);
				holder.sizeText.setVisibility(View.GONE);
				holder.stateImage.setImageResource(R.drawable.ic_ss_stop);
				// State 1 shows the progress percentage, state 2 picks a review text from
				// retryCount (-1 rejected, 1 approved, 0 in review, 2 being stored, any other
				// value awaiting review), and any other state shows paused.
				if (item.uploadState == 1)
				{
					holder.stateText.setText("上传进度：" + item.uploadProgress + "%");
					holder.stateImage.setImageResource(R.drawable.ic_ss_uploading);
				} else if (item.uploadState == 2)
				{
					if (item.retryCount == -1)
					{
						holder.stateText.setText("审核未通过");
						holder.stateImage.setImageResource(R.drawable.ic_ss_shenheshibai);
					} else if (item.retryCount == 1)
					{
						holder.stateText.setText("审核通过");
						holder.stateImage.setImageResource(R.drawable.ic_ss_finish);
					} else if (item.retryCount == 0)
					{
						holder.stateText.setText("正在审核");
						holder.stateImage.setImageResource(R.drawable.ic_ss_shenhezhong);
					} else if (item.retryCount == 2)
					{
						holder.stateText.setText("入库中...");
						holder.stateImage.setImageResource(R.drawable.ic_ss_shenhezhong);
					} else
					{
						holder.stateText.setText("待审核");
						holder.stateImage.setImageResource(R.drawable.ic_ss_shenhezhong);
					}
				} else
				{
					holder.stateText.setText("已暂停");

					holder.stateImage.setImageResource(R.drawable.ic_ss_stop);
				}
				// Editable adapters show a selected or unselected mark per row from isSelected;
				// non-editable ones hide the mark.
				if (editable)
				{
					holder.editImage.setVisibility(View.VISIBLE);
					if (item.isSelected)
					{
						holder.editImage.setImageResource(R.drawable.ic_new_select);
					} else
					{
						holder.editImage.setImageResource(R.drawable.ic_new_unselect);
					}
				} else
				{
					holder.editImage.setVisibility(View.GONE);
				}
				holder.qualityText.setVisibility(View.GONE);

			}

			return convertView;
		}

	}

	/**
	 * animate tab indicator
	 * 
	 * @param selectedView
	 */
	private void animateTabIndicator(LinearLayout selectedView)
	{

		// Slides the indicator from the previously selected tab's left edge to the new one's over
		// 100 ms and keeps it there with fillAfter; tapping the current tab gives equal from and
		// to, so the indicator stays put.
		int from = selectedTabLayout.getLeft();
		int to = selectedView.getLeft();
		TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
		anim.setDuration(100);
		anim.setFillAfter(true);
		sliderImage.startAnimation(anim);
	}

	/**
	 * 设置列表空白页状态
	 */
	public void updateEmptyState()
	{
		// Reads the current adapter, so it must run after the adapter for the active tab is set;
		// an empty list shows the empty prompt, anything else the list.
		if (adapter.getCount() == 0)
		{
			contentLayout.setVisibility(View.GONE);
			uploadListView.setVisibility(View.GONE);
			promptLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		} else
		{
			contentLayout.setVisibility(View.VISIBLE);
			uploadListView.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);

		}
	}

	/**
	 * Back first leaves edit mode by installing a non-editable adapter for the active tab; outside
	 * edit mode it opens CameraChannelActivity and finishes.
	 */
	@Override
	public void onBackPressed()
	{
		// exit edit mode instead of activity
		if (editMode)
		{
			editMode = false;
			if (!showingUploaded)
			{
				adapter = new UploadListAdapter(this, uploadingList, false, showingUploaded, imageLoader);
			} else
			{
				adapter = new UploadListAdapter(this, uploadedList, false, showingUploaded, imageLoader);
			}

			uploadListView.setAdapter(adapter);
		} else
		{
			Intent panel = new Intent(UploadListActivity.this, CameraChannelActivity.class);
			startActivity(panel);
			finish();
		}

	}

	/**
	 * Refreshes the list while the uploading tab is shown.
	 */
	public void requestListRefresh()
	{
		// Redraw requests are ignored on the uploaded tab; because it only posts a message, it can
		// be called from any thread and the redraw still runs on the UI thread.
		if (messageHandler != null && !showingUploaded)
		{
			messageHandler.sendEmptyMessage(700);
		}
	}

	public void updateBottomButtons()
	{
		// Outside edit mode it greys the zone button and turns off slide view clicks, as for an
		// empty list; in edit mode it changes nothing.
		if (!editMode)
		{
			zoneButtonText.setTextColor(disabledColor);
			zoneImage.setEnabled(false);
			zoneLineGray.setImageResource(R.drawable.gray_line);
			slideView.setClickable(false);
		}
	}
}
