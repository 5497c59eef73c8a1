/*
 * Drives the detail page of one title. onCreate reads the title id and category from the arguments
 * and builds the detail address, and initData sets up adapters and two NetworkCache loaders. The
 * handlers call showDetails or showComments after the parsers have put their results in the
 * application's shared extras map. showDetails feeds the chain showPart → showLine →
 * EpisodeAdapter, and play, download selection and the order toggle all work on the shared
 * shownEpisodes list. Download mode keeps a running byte budget that checkSdcardSpace sets and
 * that checking or unchecking episodes draws down or returns, while the lifecycle methods stop and
 * restart the loaders.
 */
package tv.pps.tpad.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.advertise.AdBannersPage;
import tv.pps.tpad.common.RequestUrl;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.download.ConfigWriteTask;
import tv.pps.tpad.download.DownloadItem;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.Comment;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.model.PartInfo;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.StringUtils;

/**
 * 影视详情页 (third level, detail_fg). Opened with the arguments detailsname, detailsid, classid,
 * classname, subclassid, subclassname, adclassname (and download=true from the download page).
 * Loads the detail list (loader type 3, DetailXmlParser, published as "rightDetailsKey"; refresh:
 * DetailRefreshXmlParser) and, on the comment tab, the comments (type 4, CommentParser, "reviewKey").
 * Shows info, sources (PPS lines and third-party parts) with their episodes, related titles and
 * comments; plays an episode, queues episodes for download and adds the title to favourites.
 */
public class DetailsFragment extends BaseFragment {

	/**
	 * Base address of the zipped detail XML. onCreate appends the title id and ".xml.zip" to it.
	 */
	private static final String DETAIL_URL = "http://list1.videolist.example/mobile/newipadc/detail/";
	/**
	 * Number of comments asked for per request, sent as page_size by loadComments.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * The tab indexes double as positions in tabViews and sectionViews, so they must stay 0..3 to
	 * match the arrays of length 4.
	 */
	private static final int TAB_EPISODE = 0;
	private static final int TAB_INFO = 1;
	private static final int TAB_RECOMMEND = 2;
	private static final int TAB_REVIEW = 3;

	/**
	 * Starts as the argument value and is replaced by the parsed name in showDetails. It is also
	 * the key for getTasksByCid in markDownloadable and the title written into new download tasks.
	 */
	private String detailsName;
	private String detailsId;
	private String classId;
	private String className;
	private String subClassId;
	private String subClassName;
	private String adClassName;
	/**
	 * Read from the "download" argument and consumed once by showDetails. After the first
	 * successful load it turns on download mode, then it is cleared so later refreshes do not
	 * reopen the panel.
	 */
	private boolean openDownload;
	/**
	 * Built once in onCreate and used both for the first loadList and for the refreshList after
	 * returning from the player.
	 */
	private String detailUrl;

	private FrameLayout promptLayout;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private LinearLayout bottomAdLayout;
	private View contentLayout;

	private ImageView coverView;
	private TextView nameView;
	private TextView scoreView;
	private TextView areaView;
	private TextView dirView;
	private TextView actorView;
	private TextView summaryView;
	private Button playButton;
	private Button downloadButton;
	private ImageView favouriteView;

	private TextView[] tabViews = new TextView[4];
	private View[] sectionViews = new View[4];
	private int currentTab = TAB_EPISODE;

	private LinearLayout lineContainer;
	private LinearLayout thirdLayout;
	private ImageView thirdIcon;
	private GridView episodeGrid;
	private TextView errorEpisodeView;
	private LinearLayout orderLayout;
	private TextView orderText;
	private ImageView orderIcon;
	/**
	 * When true, showLine reverses its copy of the line's episodes, so grid positions count from
	 * the last episode. The play button then uses index size-1, which is still the first episode
	 * in list order.
	 */
	private boolean reverseOrder = false;

	private View downloadPanel;
	private TextView downloadCountView;
	private ProgressBar volumeBar;
	private TextView storePathView;
	private TextView allVolumeView;
	private TextView otherVolumeView;
	private TextView localVolumeView;
	private TextView remainVolumeView;
	private Button selectAllButton;
	private Button cancelButton;
	private Button startDownloadButton;
	/**
	 * While true, grid clicks toggle download selection instead of playing, and BACK (isActive)
	 * leaves this mode before leaving the page.
	 */
	private boolean downloadMode = false;
	/**
	 * Byte budget for the current selection. checkSdcardSpace sets it when download mode opens,
	 * reserveSpace lowers it for each checked episode, and unchecking raises it again.
	 */
	private long freeSpaceBytes;

	private GridView recommendGrid;
	private ListView reviewList;
	private TextView reviewCountView;
	private View reviewFoot;
	private ProgressBar reviewFootProgress;
	private TextView reviewFootText;

	private ImageLogic imageLogic;
	private NetworkCache detailLoader;
	private NetworkCache commentLoader;
	private HashMap<Integer, AdBannerItem> adItemMap;

	private DetailsItem detailsItem;
	private List<PartInfo> parts;
	private PartInfo currentPart;
	/**
	 * Kept across a background refresh so that showDetails can restore the same source and line.
	 */
	private int currentPartIndex = 0;
	private int currentLine = 0;
	/**
	 * A copy of the current line's episode group, possibly reversed. The grid, play, selection and
	 * startDownload all index into this list.
	 */
	private List<Episode> shownEpisodes = new ArrayList<Episode>();

	private EpisodeAdapter episodeAdapter;
	private RecommendAdapter recommendAdapter;
	private ReviewAdapter reviewAdapter;
	private List<Comment> comments = new ArrayList<Comment>();
	/**
	 * commentPage is the last page shown. commentRequestPage is the page in flight, and it is
	 * applied only when its result arrives.
	 */
	private int commentPage = 0;
	private int commentRequestPage = 0;
	/**
	 * Total page count reported with the comments. The foot offers more pages only while
	 * commentPage is below it.
	 */
	private int commentPageCount = 0;
	/**
	 * Set while a comment request is running, which blocks both the foot and the review tab from
	 * starting another.
	 */
	private boolean commentLoading = false;

	private PopupWindow thirdPopup;
	private DetailsReviewQuickAction reviewAction;
	private Dialog alertDialog;
	/**
	 * Set when the player is started, so the next onResume rereads the detail once.
	 */
	private boolean returnFromPlayer = false;

	private Handler detailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 100: the detail list parsed, 101: it failed, 103: a background refresh replaced it
			if (msg.what == 100 || msg.what == 103) {
				PpsLog.debug("listlogic", "获取影视详情成功");
				// The first load and a refresh take the same path. A refresh therefore redraws
				// everything from the newly published item, and showDetails keeps the current
				// source and line.
				showDetails();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取影视详情失败");
				showLoadError();
			}
		}
	};

	private Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared before either branch, so a new request can start after a failure as well as
			// after a success.
			commentLoading = false;
			if (msg.what == 100) {
				showComments();
			} else {
				// After a failed first page, commentPage stays 0, so opening the review tab again
				// retries it. After a failed later page, commentPage was not advanced, so a click
				// on the foot requests the same page again.
				reviewFootProgress.setVisibility(View.GONE);
				reviewFootText.setText(R.string.details_review_comment_error);
			}
		}
	};

	@Override
	public boolean isDataReady() {
		return false;
	}

	/**
	 * BACK first leaves the download selection, then the page.
	 */
	@Override
	public boolean isActive() {
		if (downloadMode) {
			setDownloadMode(false);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App-wide paused flag for the details page. onResume clears it and onPause sets it.
		PPStvApp.getInstance().setDetailsPaused(false);
		Bundle bundle = getArguments();
		detailsName = bundle.getString("detailsname");
		detailsId = bundle.getString("detailsid");
		classId = bundle.getString("classid");
		className = bundle.getString("classname");
		subClassId = bundle.getString("subclassid");
		subClassName = bundle.getString("subclassname");
		adClassName = bundle.getString("adclassname");
		openDownload = bundle.getBoolean("download", false);
		// For example, detailsid 12345 gives the base address followed by "12345.xml.zip".
		detailUrl = DETAIL_URL + detailsId + ".xml.zip";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against
		// container.
		View view = inflater.inflate(R.layout.details_main, null);
		// The review foot is inflated on its own because initData adds it to the ListView as a
		// footer. initViews still needs it to find the foot's progress bar and text.
		reviewFoot = inflater.inflate(R.layout.details_review_foot, null);
		initViews(view);
		bindListeners();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses ad page 0 for this page's ad class. When no page exists, adItemMap stays null and
		// is passed as null to showFixedAdView.
		AdBannersPage page = AdBannerUtils.getAdInformationPage(adClassName, 0);
		if (page != null) {
			adItemMap = page.getItemMap();
		}
		// Must run after onCreateView, because initData sets adapters on the views found by
		// initViews and starts the first load.
		initData();
		AdBannerUtils.showFixedAdView(getActivity(), bottomAdLayout, adItemMap, 65535);
	}

	private void initViews(View view) {
		promptLayout = (FrameLayout) view.findViewById(R.id.prompt_framelayout);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
		errorLayout = (LinearLayout) view.findViewById(R.id.error);
		bottomAdLayout = (LinearLayout) view.findViewById(R.id.page_bottom_ad);
		contentLayout = view.findViewById(R.id.details_scrollview);

		coverView = (ImageView) view.findViewById(R.id.details_image);
		nameView = (TextView) view.findViewById(R.id.details_name);
		scoreView = (TextView) view.findViewById(R.id.details_score);
		areaView = (TextView) view.findViewById(R.id.details_area_textview);
		dirView = (TextView) view.findViewById(R.id.details_dir_textview);
		actorView = (TextView) view.findViewById(R.id.details_actor_textview);
		summaryView = (TextView) view.findViewById(R.id.details_plot_summary_textview);
		playButton = (Button) view.findViewById(R.id.details_play_button);
		downloadButton = (Button) view.findViewById(R.id.details_download_button);
		favouriteView = (ImageView) view.findViewById(R.id.details_favourite_imageview);

		tabViews[TAB_EPISODE] = (TextView) view.findViewById(R.id.details_selection);
		tabViews[TAB_INFO] = (TextView) view.findViewById(R.id.details_detail);
		tabViews[TAB_RECOMMEND] = (TextView) view.findViewById(R.id.details_recommend);
		tabViews[TAB_REVIEW] = (TextView) view.findViewById(R.id.details_discuss);
		sectionViews[TAB_EPISODE] = view.findViewById(R.id.details_malv_rllayout);
		sectionViews[TAB_INFO] = view.findViewById(R.id.details_info_rllayout);
		sectionViews[TAB_RECOMMEND] = view.findViewById(R.id.details_recommend_rllayout);
		sectionViews[TAB_REVIEW] = view.findViewById(R.id.details_review_rllayout);

		lineContainer = (LinearLayout) view.findViewById(R.id.details_coderate_language_container);
		thirdLayout = (LinearLayout) view.findViewById(R.id.details_linear_third);
		thirdIcon = (ImageView) view.findViewById(R.id.details_third_imageview);
		episodeGrid = (GridView) view.findViewById(R.id.details_episode_gridview);
		errorEpisodeView = (TextView) view.findViewById(R.id.details_error_episode);
		orderLayout = (LinearLayout) view.findViewById(R.id.details_order_layout);
		orderText = (TextView) view.findViewById(R.id.details_textview_paixu);
		orderIcon = (ImageView) view.findViewById(R.id.details_imageview_paixu);

		downloadPanel = view.findViewById(R.id.details_download_relativelayout);
		downloadCountView = (TextView) view.findViewById(R.id.details_download_number_textview);
		volumeBar = (ProgressBar) view.findViewById(R.id.details_download_volume_progressbar);
		storePathView = (TextView) view.findViewById(R.id.details_download_store_path_textview);
		allVolumeView = (TextView) view.findViewById(R.id.details_download_all_volume_textview);
		otherVolumeView = (TextView) view.findViewById(R.id.details_download_other_volume_textview);
		localVolumeView = (TextView) view.findViewById(R.id.details_download_local_volume_textview);
		remainVolumeView = (TextView) view.findViewById(R.id.details_download_remain_volume_textview);
		selectAllButton = (Button) view.findViewById(R.id.details_download_select_all);
		cancelButton = (Button) view.findViewById(R.id.details_download_cancel);
		startDownloadButton = (Button) view.findViewById(R.id.details_download_download);

		recommendGrid = (GridView) view.findViewById(R.id.details_recommend_gridview);
		reviewList = (ListView) view.findViewById(R.id.details_listview_review);
		reviewCountView = (TextView) view.findViewById(R.id.details_textview_review);
		reviewFootProgress = (ProgressBar) reviewFoot.findViewById(R.id.details_review_foot_progressbar);
		reviewFootText = (TextView) reviewFoot.findViewById(R.id.details_review_foot_textview);

		// Shows the name from the arguments until the parsed detail replaces it.
		nameView.setText(detailsName);
		downloadPanel.setVisibility(View.GONE);
		thirdLayout.setVisibility(View.GONE);
		errorEpisodeView.setVisibility(View.GONE);
		// The label starts at normal order to match reverseOrder being false.
		orderText.setText(R.string.details_order_zheng);
	}

	private void bindListeners() {
		for (int i = 0; i < tabViews.length; i++) {
			// A final copy of the index, so each anonymous listener captures its own tab.
			final int tab = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tab);
				}
			});
		}

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no episodes the click does nothing. Otherwise it plays the first episode in
				// list order, which sits at the last grid position when the order is reversed.
				if (shownEpisodes.size() > 0) {
					playEpisode(reverseOrder ? shownEpisodes.size() - 1 : 0);
				}
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDownloadMode(!downloadMode);
			}
		});

		favouriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToFavourites();
			}
		});

		episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In download mode a click only toggles selection. The position indexes
				// shownEpisodes, the list the adapter was given.
				if (downloadMode) {
					toggleDownloadSelection(shownEpisodes.get(position));
				} else {
					playEpisode(position);
				}
			}
		});

		orderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the order redraws the current line. showLine rebuilds shownEpisodes
				// from the group on each call, so it always reverses a fresh copy and never
				// reverses twice.
				reverseOrder = !reverseOrder;
				orderText.setText(reverseOrder ? R.string.details_order_fan : R.string.details_order_zheng);
				showLine(currentLine);
			}
		});

		thirdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showThirdPopup(v);
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks each enabled, unchecked episode in display order while the budget lasts.
				// The first one that does not fit shows the no-space dialog and ends the loop,
				// leaving the earlier ones checked. Episodes already checked are skipped, so their
				// size is not reserved twice.
				for (Episode episode : shownEpisodes) {
					if (episode.isEnabled() && !episode.isChecked()) {
						if (!reserveSpace(episode)) {
							break;
						}
						episode.setChecked(true);
					}
				}
				refreshDownloadCount();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDownloadMode(false);
			}
		});

		startDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});

		recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the related title as a new instance of this page.
				openRelated((ChannelItem) recommendAdapter.getItem(position));
			}
		});

		reviewFoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads only when no request is running and pages remain. For example, after page
				// 2 of 5 it requests page 3.
				if (!commentLoading && commentPage < commentPageCount) {
					loadComments(commentPage + 1);
				}
			}
		});

		reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row also reports clicks, at position comments.size(), so positions
				// past the comment list are ignored.
				if (position < comments.size()) {
					showReviewAction(view, comments.get(position));
				}
			}
		});
	}

	private void initData() {
		imageLogic = ImageLogic.create(getActivity());
		episodeAdapter = new EpisodeAdapter(getResources().getColor(R.color.black),
				getResources().getColor(R.color.orange), getResources().getColor(R.color.green));
		recommendAdapter = new RecommendAdapter(imageLogic);
		reviewAdapter = new ReviewAdapter(imageLogic);
		reviewAdapter.setReviews(comments);
		// The footer is added before setAdapter, which older Android versions require for header
		// and footer views.
		reviewList.addFooterView(reviewFoot, null, true);
		reviewList.setAdapter(reviewAdapter);

		// Type 3 loader whose results reach detailHandler with the codes 100, 101 and 103.
		detailLoader = new NetworkCache(getActivity(), 3, detailHandler);
		detailLoader.setStatsEnabled(true);
		detailLoader.setStatsPage(detailsId);
		detailLoader.setStatsAction(detailsName);
		detailLoader.setRightPane(false);
		detailLoader.setDetailRefresh(true);
		// Type 4 loader for the comment pages. Its results reach commentHandler.
		commentLoader = new NetworkCache(getActivity(), 4, commentHandler);

		promptLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		// The page starts on the episode tab with the loading prompt shown, then requests the
		// detail. The result arrives through detailHandler.
		selectTab(TAB_EPISODE);
		detailLoader.loadList(detailUrl);
	}

	private void showLoadError() {
		promptLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the detail the parser published under "rightDetailsKey".
	 */
	private void showDetails() {
		// A message can arrive after the fragment has lost its activity. Without this check, the
		// resource and inflater calls below would fail.
		if (getActivity() == null) {
			return;
		}
		// Reads the item the parser left in the shared extras map. playEpisode later puts this
		// same item back under the same key.
		DetailsItem item = (DetailsItem) PPStvApp.getInstance().getExtras().get("rightDetailsKey");
		if (item == null) {
			showLoadError();
			return;
		}
		detailsItem = item;
		// The category fields from the arguments are copied onto the item, so code that reads it
		// back from rightDetailsKey sees them.
		detailsItem.setClassId(classId);
		detailsItem.setClassName(className);
		detailsItem.setSubClassId(subClassId);
		detailsItem.setSubClassName(subClassName);
		detailsItem.setAdClassName(adClassName);

		// region (IP) rules of the title: a title not allowed here is not shown
		if (!detailsItem.isVisible()) {
			PpsLog.info("ppsinfo", "该影片在当前地区不能播放");
			showLoadError();
			return;
		}

		promptLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);

		// Keeps the argument name when the parsed detail has none.
		if (detailsItem.getName() != null) {
			detailsName = detailsItem.getName();
		}
		nameView.setText(detailsName);
		String vote = detailsItem.getVote();
		scoreView.setText(vote == null ? "" : vote);
		areaView.setText(valueOf(detailsItem.getRegion()));
		dirView.setText(valueOf(detailsItem.getDirt()));
		actorView.setText(valueOf(detailsItem.getActor()));
		summaryView.setText(valueOf(detailsItem.getInton()));
		imageLogic.display(coverView, detailsItem.getImg(), R.drawable.default_image_bg_small);
		refreshFavouriteIcon();

		parts = detailsItem.getPartList();
		// The line is saved first because showPart ends with showLine(0), which resets
		// currentLine. showLine(line) then restores the line the user was on; on the first load
		// both values are 0.
		int line = currentLine;
		// If a refresh returns fewer parts than the saved index, the first part is shown instead.
		// showPart(0) also handles a null or empty part list.
		if (parts != null && currentPartIndex < parts.size()) {
			showPart(currentPartIndex);
			showLine(line);
		} else {
			showPart(0);
		}

		List<ChannelItem> related = detailsItem.getSubList();
		// A missing related list is replaced by an empty one, so the adapter always gets a list.
		recommendAdapter.setRecommendations(related == null ? new ArrayList<ChannelItem>() : related);
		recommendGrid.setAdapter(recommendAdapter);

		// Runs only on the first successful load, because the flag is cleared before download mode
		// is turned on.
		if (openDownload) {
			openDownload = false;
			setDownloadMode(true);
		}
	}

	private static String valueOf(String text) {
		return text == null ? "" : text;
	}

	private void selectTab(int tab) {
		currentTab = tab;
		int orange = getResources().getColor(R.color.orange);
		int black = getResources().getColor(R.color.black);
		for (int i = 0; i < tabViews.length; i++) {
			// Only the selected tab is orange and only its section is visible.
			tabViews[i].setTextColor(i == tab ? orange : black);
			sectionViews[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
		}
		// Comments load the first time the review tab is opened, and only while no page has
		// arrived and none is in flight. Before the detail has loaded, loadComments returns at
		// once.
		if (tab == TAB_REVIEW && commentPage == 0 && !commentLoading) {
			loadComments(1);
		}
	}

	/************************ 播放源和剧集 ************************/

	/**
	 * Shows one source: the PPS part has its lines (code list); third-party parts are listed in the
	 * third-party popup.
	 */
	private void showPart(int index) {
		// Leaving download mode first unchecks the old line's episodes and hides the panel before
		// the source changes.
		setDownloadMode(false);
		// With no parts, the page shows an error text instead of the grid and disables play and
		// download. The text chosen depends on the mobileCanPlayHighlineKey setting.
		if (parts == null || parts.size() == 0) {
			currentPart = null;
			shownEpisodes = new ArrayList<Episode>();
			lineContainer.removeAllViews();
			thirdLayout.setVisibility(View.GONE);
			episodeGrid.setVisibility(View.GONE);
			errorEpisodeView.setVisibility(View.VISIBLE);
			if (SettingsPrefs.getInstance().isOn(SettingsPrefs.mobileCanPlayHighlineKey)) {
				errorEpisodeView.setText(R.string.details_error_episode_hp);
			} else {
				errorEpisodeView.setText(R.string.details_error_episode_bp);
			}
			playButton.setEnabled(false);
			downloadButton.setEnabled(false);
			return;
		}
		currentPartIndex = index;
		currentPart = parts.get(index);
		// The source picker only appears when there is more than one part. Its icon is a fixed
		// drawable for the PPS source and the part's own icon otherwise.
		if (parts.size() > 1) {
			thirdLayout.setVisibility(View.VISIBLE);
			if (isPpsPart(currentPart)) {
				thirdIcon.setImageResource(R.drawable.ic_third_pps);
			} else {
				imageLogic.display(thirdIcon, currentPart.getIconUrl(), R.drawable.default_image_bg_small);
			}
		} else {
			thirdLayout.setVisibility(View.GONE);
		}
		// only the PPS source can be downloaded
		downloadButton.setEnabled(isPpsPart(currentPart));
		playButton.setEnabled(true);
		episodeGrid.setVisibility(View.VISIBLE);
		errorEpisodeView.setVisibility(View.GONE);

		lineContainer.removeAllViews();
		// Builds one label per entry in the part's code list. Each listener captures its index and
		// shows that line.
		List<String> codes = currentPart.getCodeList();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < codes.size(); i++) {
			final int line = i;
			View lineView = inflater.inflate(R.layout.details_coderate_language_item, null);
			TextView lineButton = (TextView) lineView.findViewById(R.id.details_coderate_button);
			lineButton.setText(codes.get(i));
			lineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLine(line);
				}
			});
			lineContainer.addView(lineView);
		}
		// A newly shown part always starts at its first line.
		showLine(0);
	}

	private boolean isPpsPart(PartInfo part) {
		// A part with a null or empty type counts as the PPS source; any other type is a
		// third-party source.
		return part.getPartType() == null || part.getPartType().equals("");
	}

	/** Shows the episodes of one line (tag) of the current source. */
	private void showLine(int line) {
		if (currentPart == null) {
			return;
		}
		List<List<Episode>> groups = currentPart.getEpisodeGroups();
		if (groups == null || groups.size() == 0) {
			shownEpisodes = new ArrayList<Episode>();
		} else {
			if (line >= groups.size()) {
				line = 0;
			}
			// A copy is taken so that the reversal below does not reorder the part's own group.
			shownEpisodes = new ArrayList<Episode>(groups.get(line));
		}
		// Compared before currentLine is updated. In download mode, a switch to another line
		// rebuilds the enabled flags and the count for the new episodes, while redrawing the same
		// line (the order toggle) keeps the selection.
		boolean lineChanged = line != currentLine;
		currentLine = line;
		if (downloadMode && lineChanged) {
			markDownloadable();
			refreshDownloadCount();
		}
		// Reversal happens after markDownloadable, so it only changes the display order.
		if (reverseOrder) {
			Collections.reverse(shownEpisodes);
		}
		// Colours the selected line label. The orange underline is optional in the item layout,
		// hence the null check.
		for (int i = 0; i < lineContainer.getChildCount(); i++) {
			View lineView = lineContainer.getChildAt(i);
			TextView lineButton = (TextView) lineView.findViewById(R.id.details_coderate_button);
			View orangeLine = lineView.findViewById(R.id.details_coderate_orange_line);
			boolean selected = (i == line);
			lineButton.setTextColor(getResources().getColor(selected ? R.color.orange : R.color.black));
			if (orangeLine != null) {
				orangeLine.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			}
		}
		String multi = detailsItem.getMulti();
		episodeAdapter.setEpisodes(shownEpisodes);
		// multi "0" is a single title: the rows are listed left-aligned
		episodeAdapter.setLayoutMode(multi == null ? "1" : multi);
		// Played-episode highlighting is turned off while download selection is shown.
		episodeAdapter.setHighlightSelected(!downloadMode);
		episodeGrid.setAdapter(episodeAdapter);
	}

	private void showThirdPopup(View anchor) {
		// There is no popup with fewer than two parts, which is also when the picker is hidden.
		if (parts == null || parts.size() < 2) {
			return;
		}
		// A second tap on the picker closes the open popup instead of opening another one.
		if (thirdPopup != null && thirdPopup.isShowing()) {
			thirdPopup.dismiss();
			return;
		}
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.details_third_popup, null);
		ListView partList = (ListView) popupView.findViewById(R.id.third_popup_list);
		partList.setAdapter(new ThirdPartyListAdapter(getActivity(), parts, imageLogic));
		partList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				thirdPopup.dismiss();
				// Choosing the part already shown only closes the popup.
				if (position != currentPartIndex) {
					showPart(position);
				}
			}
		});
		thirdPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches and BACK dismiss the popup, which
		// older PopupWindow versions require.
		thirdPopup.setBackgroundDrawable(new BitmapDrawable());
		thirdPopup.setOutsideTouchable(true);
		thirdPopup.showAsDropDown(anchor);
	}

	/************************ 播放 ************************/

	/**
	 * Hands the episodes of the shown line to the player through "rightDetailsKey" (direction 1).
	 * Third-party parts play their own addresses (partType/partTitle/partPlayType).
	 */
	private void playEpisode(int position) {
		// Ignores clicks before the detail is loaded and positions outside the shown list.
		if (detailsItem == null || position < 0 || position >= shownEpisodes.size()) {
			return;
		}
		Episode episode = shownEpisodes.get(position);
		// The item's own episode list is replaced by the shown line in display order. The
		// currentposition below therefore indexes the same order as the grid.
		List<Episode> playList = detailsItem.getEpisodes();
		playList.clear();
		playList.addAll(shownEpisodes);
		PPStvApp.getInstance().getExtras().put("rightDetailsKey", detailsItem);
		// 记录播放历史
		new UserDataDao().addHistory(detailsName, detailsItem.getImg(), episode.getId(), episode.getUrl(),
				0, episode.getDuration(), null, null, null, null, "30", episode.getTitle(),
				classId, className, subClassId, subClassName, null, null, null);

		Bundle data = new Bundle();
		data.putInt("currentposition", position);
		data.putInt("playstate", 1);
		data.putInt("direction", 1);
		data.putString("isplayhistory", "0");
		data.putString("tvname", detailsName);
		data.putString("followid", null);
		data.putString("taskpath", episode.getUrl());
		// Only third-party parts pass their type and name, so the player can tell them apart from
		// the PPS source.
		if (currentPart != null && !isPpsPart(currentPart)) {
			data.putString("partType", currentPart.getPartType());
			data.putString("partTitle", currentPart.getName());
			data.putString("partPlayType", currentPart.getPartType());
		}
		Intent intent = new Intent(getActivity(), PPSVideoPlayerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
		PPStvApp.getInstance().setPlayerShowing(true);
		// Makes the next onResume reread the detail.
		returnFromPlayer = true;

		// The adapter is told the played episode by title and id, so the grid can mark it.
		episodeAdapter.setSelectedTitle(episode.getTitle());
		episodeAdapter.setSelectedId(episode.getId());
		episodeAdapter.notifyDataSetChanged();

		// 播放时暂停后台下载
		BackDownloadService service = BackDownloadService.getInstance();
		// The running background download is paused and parked as the paused task, leaving no
		// current task while the player runs.
		if (service != null && service.getCurrentTask() != null) {
			service.pauseDownload();
			service.setPausedTask(service.getCurrentTask());
			service.setCurrentTask(null);
		}
		PpsLog.debug("ppsinfo", "详情影片名字:" + detailsName);
		PpsLog.debug("ppsinfo", "详情用户点击位置:" + position);
		PpsLog.debug("ppsinfo", "详情影片播放地址:" + episode.getUrl());
	}

	/************************ 收藏 ************************/

	private void refreshFavouriteIcon() {
		boolean collected = new UserDataDao().isCollected(detailsId);
		// The icon's selected state reflects whether this title id is already stored as a
		// favourite.
		favouriteView.setSelected(collected);
	}

	private void addToFavourites() {
		if (detailsItem == null) {
			return;
		}
		UserDataDao dao = new UserDataDao();
		// A title already collected is not added again; only a toast is shown.
		if (dao.isCollected(detailsId)) {
			AppHelper.showCenteredToast(R.string.details_repeat_collect);
			return;
		}
		int total = 0;
		// The stored episode total is the size of the first part's full episode list, or 0 when
		// there are no parts.
		if (parts != null && parts.size() > 0) {
			total = parts.get(0).getEpisodeList().size();
		}
		dao.addCollect(detailsId, detailsName, detailsItem.getImg(), detailsItem.getType(),
				detailsItem.getVote(), classId, className, subClassId, subClassName, total,
				detailsItem.getMulti(), null, detailsItem.getType(), null);
		AppHelper.showCenteredToast(R.string.details_collect);
		favouriteView.setSelected(true);
		// 通知收藏页刷新
		PPStvApp.getInstance().sendBroadcast(new Intent("tv.pps.tpad.collect"));
	}

	/************************ 下载 ************************/

	private void setDownloadMode(boolean on) {
		// Download mode can only be entered for the PPS source. Leaving it is always allowed.
		if (on && (currentPart == null || !isPpsPart(currentPart))) {
			return;
		}
		// Entering download mode also needs a usable download directory. checkSdcardSpace sets the
		// byte budget and the volume views on the way.
		if (on && !checkSdcardSpace()) {
			AppHelper.showCenteredToast(R.string.details_download_no_sdcard);
			return;
		}
		downloadMode = on;
		if (on) {
			// Resets every shown episode's enabled and checked flags, then switches to the episode
			// tab, where the grid is.
			markDownloadable();
			selectTab(TAB_EPISODE);
		} else {
			for (Episode episode : shownEpisodes) {
				episode.setChecked(false);
			}
		}
		downloadPanel.setVisibility(on ? View.VISIBLE : View.GONE);
		episodeAdapter.setHighlightSelected(!on);
		episodeAdapter.notifyDataSetChanged();
		refreshDownloadCount();
	}

	/**
	 * An episode can be queued when its list allows download ("dl" not "0") and no task of this
	 * title has its file id yet (a task's sourceUrl, cut by ConfigWriteTask to its address after "=").
	 */
	private void markDownloadable() {
		List<String> queued = new ArrayList<String>();
		BackDownloadService service = BackDownloadService.getInstance();
		if (service != null) {
			// Tasks are looked up with detailsName, the same value buildTask writes into title and
			// displayName.
			for (DownloadItem item : service.getTasksByCid(detailsName)) {
				queued.add(item.sourceUrl);
			}
		}
		for (Episode episode : shownEpisodes) {
			String dl = episode.getDl();
			// The file id is the text after the first "=". For example, an address ending in
			// "?id=abc" is compared against a queued sourceUrl of "abc". With no "=", indexOf
			// gives -1 and the whole address is compared.
			boolean allowed = episode.getUrl() != null && !"0".equals(dl)
					&& !queued.contains(episode.getUrl().substring(episode.getUrl().indexOf("=") + 1));
			episode.setEnabled(allowed);
			// All checks are cleared, so the count restarts at 0.
			episode.setChecked(false);
		}
	}

	private void toggleDownloadSelection(Episode episode) {
		if (!episode.isEnabled()) {
			return;
		}
		if (episode.isChecked()) {
			episode.setChecked(false);
			// Unchecking returns the episode's size to the budget.
			freeSpaceBytes += sizeOf(episode);
		} else if (reserveSpace(episode)) {
			episode.setChecked(true);
		}
		refreshDownloadCount();
	}

	private void refreshDownloadCount() {
		int count = 0;
		for (Episode episode : shownEpisodes) {
			if (episode.isChecked()) {
				count++;
			}
		}
		downloadCountView.setText(String.valueOf(count));
		episodeAdapter.notifyDataSetChanged();
	}

	private long sizeOf(Episode episode) {
		String size = episode.getFsize();
		// A missing or non-numeric size counts as 0 bytes, so such an episode never uses up the
		// budget.
		if (size == null || size.equals("") || !StringUtils.isNumber(size)) {
			return 0;
		}
		return Long.parseLong(size);
	}

	private boolean reserveSpace(Episode episode) {
		long size = sizeOf(episode);
		// For example, with a 500 MB budget a 600 MB episode shows the dialog, returns false and
		// leaves the budget unchanged.
		if (freeSpaceBytes < size) {
			showOneButtonDialog(R.string.details_download_no_space_sdcard);
			return false;
		}
		freeSpaceBytes -= size;
		return true;
	}

	/**
	 * Computes the space left for new downloads on the download directory (free space minus the
	 * part of queued tasks not yet on disk) and fills the volume views. False when there is no
	 * usable download directory.
	 */
	private boolean checkSdcardSpace() {
		String path = BackDownloadService.getDownloadDir();
		if (path == null || path.equals("")) {
			return false;
		}
		long totalBytes;
		long freeBytes;
		try {
			// StatFs throws IllegalArgumentException for an unusable path, which is reported below
			// as having no download directory.
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			// blockSize is a long, so the products are computed in long and do not overflow on
			// large storage.
			totalBytes = blockSize * statFs.getBlockCount();
			freeBytes = blockSize * statFs.getAvailableBlocks();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		BackDownloadService service = BackDownloadService.getInstance();
		long reserved = service != null ? service.getTotalSize() : 0;
		long downloaded = service != null ? service.getDownloadedSize() : 0;
		long usedByPps = downloaded;
		// Queued tasks still need reserved minus downloaded bytes. For example, 10 GB free with 3
		// GB of tasks, of which 1 GB is downloaded, leaves 8 GB. A negative result is clamped to
		// 0.
		freeSpaceBytes = freeBytes - (reserved - downloaded);
		if (freeSpaceBytes < 0) {
			freeSpaceBytes = 0;
		}
		// Used space that is not downloaded data, clamped to 0.
		long other = totalBytes - freeBytes - usedByPps;
		if (other < 0) {
			other = 0;
		}
		storePathView.setText(path);
		allVolumeView.setText(formatSize(totalBytes));
		otherVolumeView.setText(formatSize(other));
		localVolumeView.setText(formatSize(usedByPps));
		remainVolumeView.setText(formatSize(freeSpaceBytes));
		// Progress is the used percentage; for example, 32 GB total with 8 GB free gives 75. The
		// check prevents division by zero.
		if (totalBytes > 0) {
			volumeBar.setMax(100);
			volumeBar.setProgress((int) ((totalBytes - freeBytes) * 100 / totalBytes));
		}
		return true;
	}

	private static String formatSize(long bytes) {
		// For example, 1.5 GiB gives "1.5G" and 512 MiB gives "512.0M". String.format uses the
		// default locale, so the decimal mark may differ.
		double gb = bytes / (1024.0 * 1024.0 * 1024.0);
		if (gb >= 1) {
			return String.format("%.1fG", gb);
		}
		return String.format("%.1fM", bytes / (1024.0 * 1024.0));
	}

	private void startDownload() {
		ArrayList<DownloadItem> tasks = new ArrayList<DownloadItem>();
		List<Episode> queued = new ArrayList<Episode>();
		// Only the checked episodes of the line now shown are queued.
		for (Episode episode : shownEpisodes) {
			if (episode.isChecked()) {
				tasks.add(buildTask(episode));
				queued.add(episode);
			}
		}
		if (tasks.size() == 0) {
			showOneButtonDialog(R.string.details_download_no_task_message);
			return;
		}
		(new ConfigWriteTask(tasks)).execute(new Void[0]);
		// Queued episodes are disabled so they cannot be picked again on this line.
		for (Episode episode : queued) {
			episode.setChecked(false);
			episode.setEnabled(false);
		}
		refreshDownloadCount();
		showOneButtonDialog(R.string.details_download_have_task_message);
	}

	private DownloadItem buildTask(Episode episode) {
		// Starts from the episode's own conversion, then overwrites the display, source and
		// category fields.
		DownloadItem task = episode.toDownloadItem();
		task.title = detailsName;
		task.countLabel = episode.getTitle();
		task.displayName = detailsName;
		task.imageUrl = detailsItem.getImg();
		task.sourceName = detailsId;
		task.sourceUrl = episode.getUrl();
		task.playUrl = episode.getUrl();
		task.totalSize = sizeOf(episode);
		task.state = 0;
		// The file extension defaults to "pfv" when the episode has no format.
		task.fileExt = episode.getFormat() == null ? "pfv" : episode.getFormat();
		task.extraW = classId;
		task.extraX = className;
		task.extraY = subClassId;
		task.extraZ = subClassName;
		String multi = detailsItem.getMulti();
		// A task is a folder for any multi value other than null or "0".
		task.isFolder = multi != null && !multi.equals("0");
		task.isOffline = false;
		return task;
	}

	private void showOneButtonDialog(int messageId) {
		// Keeps one dialog at a time by cancelling an open one first.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}
		alertDialog = DialogHelper.createOneButtonDialog(getActivity(),
				R.string.network_dialog_alert_title, messageId,
				R.string.broadcast_network_i_know, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.cancel();
					}
				});
		// Guarded against a null dialog. Being non-cancelable, it closes only through its button.
		if (alertDialog != null) {
			alertDialog.setCancelable(false);
		}
	}

	/************************ 相关作品 ************************/

	private void openRelated(ChannelItem item) {
		if (item == null) {
			return;
		}
		// Passes on this page's category and ad fields, so the related title opens under the same
		// class.
		Bundle bundle = new Bundle();
		bundle.putString("detailsname", item.getName());
		bundle.putString("detailsid", item.getId());
		bundle.putString("classid", classId);
		bundle.putString("classname", className);
		bundle.putString("subclassid", subClassId);
		bundle.putString("subclassname", subClassName);
		bundle.putString("adclassname", adClassName);
		DetailsFragment fragment = new DetailsFragment();
		fragment.setArguments(bundle);
		((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.detail_fg, fragment, item.getName());
	}

	/************************ 评论 ************************/

	private void loadComments(int page) {
		if (detailsItem == null) {
			return;
		}
		commentLoading = true;
		reviewFootProgress.setVisibility(View.VISIBLE);
		reviewFootText.setText(R.string.details_review_foot_text);
		HashMap<String, String> params = new HashMap<String, String>();
		// The book id comes from the loaded detail, which is why comments wait for detailsItem.
		params.put("bkid", valueOf(detailsItem.getBkid()));
		params.put("page", String.valueOf(page));
		params.put("page_size", String.valueOf(PAGE_SIZE));
		// The page is remembered here but committed to commentPage only when its result arrives.
		commentRequestPage = page;
		commentLoader.loadJson(RequestUrl.GET_RECOMMEND_URL, params);
	}

	private void showComments() {
		// The parser leaves the page's comments under this key. A missing entry is shown as an
		// error and leaves commentPage as it was.
		List<Comment> pageComments = (List<Comment>) PPStvApp.getInstance().getExtras().get("reviewKey");
		reviewFootProgress.setVisibility(View.GONE);
		if (pageComments == null) {
			reviewFootText.setText(R.string.details_review_comment_error);
			return;
		}
		commentPage = commentRequestPage;
		if (pageComments.size() > 0) {
			Comment first = pageComments.get(0);
			// Page 1 resets the list and writes the total count into the header with the number
			// coloured.
			if (commentPage == 1) {
				comments.clear();
				String total = first.getTotal();
				reviewCountView.setText(Html.fromHtml(getString(R.string.details_review_count,
						StringUtils.colorize("#EF8100", valueOf(total)))));
			}
			String totalPage = first.getTotalPage();
			// For example, a total of "5" gives 5 pages. A missing or non-numeric value uses the
			// current page, so no more pages are offered.
			commentPageCount = (totalPage != null && StringUtils.isNumber(totalPage))
					? Integer.parseInt(totalPage) : commentPage;
			comments.addAll(pageComments);
		} else if (commentPage == 1) {
			commentPageCount = 0;
		}
		// The foot shows one of three states: no comments, more to load, or all loaded.
		if (comments.size() == 0) {
			reviewFootText.setText(R.string.review_zero);
		} else if (commentPage < commentPageCount) {
			reviewFootText.setText(R.string.details_review_comment_more);
		} else {
			reviewFootText.setText(R.string.review_load_ok);
		}
		reviewAdapter.notifyDataSetChanged();
	}

	/**
	 * Support / oppose / copy actions of one comment.
	 */
	private void showReviewAction(View anchor, final Comment comment) {
		if (reviewAction == null) {
			// Created once, sized by the width of the first row it is shown for.
			reviewAction = new DetailsReviewQuickAction(getActivity(), anchor.getWidth());
		}
		reviewAction.setTextContent(valueOf(comment.getVotUp()), valueOf(comment.getVotDown()));
		reviewAction.setImageContent(false, false);
		reviewAction.setCopyContent();
		reviewAction.setmUpClickListener(new DetailsReviewQuickAction.OnActionUpClickListener() {
			@Override
			public void onClick() {
				// The vote counts change only on the local Comment object; a non-numeric count
				// counts as 0, so "7" becomes "8".
				comment.setVotUp(String.valueOf(countOf(comment.getVotUp()) + 1));
			}
		});
		reviewAction.setmDownClickListener(new DetailsReviewQuickAction.OnActionDownClickListener() {
			@Override
			public void onClick() {
				comment.setVotDown(String.valueOf(countOf(comment.getVotDown()) + 1));
			}
		});
		reviewAction.setmCopyClickListener(new DetailsReviewQuickAction.OnActionCopyClickListener() {
			@Override
			public void onClick() {
				ClipboardManager clipboard = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the comment text to the clipboard and confirms with a toast.
				clipboard.setText(comment.getInfo());
				AppHelper.showCenteredToast(R.string.copy);
			}
		});
		reviewAction.show(anchor);
	}

	private static int countOf(String value) {
		if (value == null || !StringUtils.isNumber(value)) {
			return 0;
		}
		return Integer.parseInt(value);
	}

	/************************ 生命周期 ************************/

	@Override
	public void onResume() {
		PPStvApp.getInstance().setDetailsPaused(false);
		// Each member is null-checked because these are only set in initData.
		if (imageLogic != null) {
			imageLogic.resume();
		}
		if (detailLoader != null) {
			detailLoader.setStopped(false);
		}
		if (commentLoader != null) {
			commentLoader.setStopped(false);
		}
		// back from the player: reread the detail (play history, new episodes)
		if (returnFromPlayer && detailLoader != null) {
			returnFromPlayer = false;
			// The refresh result arrives as code 103 and goes through showDetails, which keeps the
			// current part and line.
			detailLoader.refreshList(detailUrl);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		PPStvApp.getInstance().setDetailsPaused(true);
		if (imageLogic != null) {
			imageLogic.pause();
		}
		if (detailLoader != null) {
			detailLoader.setStopped(true);
		}
		if (commentLoader != null) {
			commentLoader.setStopped(true);
		}
		// Open popups are dismissed so that none stays attached to a paused page.
		if (thirdPopup != null && thirdPopup.isShowing()) {
			thirdPopup.dismiss();
		}
		if (reviewAction != null) {
			reviewAction.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (detailLoader != null) {
			detailLoader.setStopped(true);
			// Only the detail loader has its network task cancelled; the comment loader is just
			// stopped.
			detailLoader.cancelNetworkTask();
		}
		if (commentLoader != null) {
			commentLoader.setStopped(true);
		}
		super.onDestroyView();
	}
}
