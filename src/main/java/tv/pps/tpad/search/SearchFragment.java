/*
 * Runs a search screen that starts with a grid of hot keywords and can switch that grid to saved
 * search history or to live suggestions fetched as the user types. A full search goes through the
 * ListLoader built in initData, which reports back through searchHandler with message 100 or 101.
 * On success the results are read from the application's shared extras map under "channelKey",
 * which holds separate lists for channel types 1 and 2. The chosen list is shown with ad header
 * and footer views. Tab clicks and the sort buttons rebuild movieList and resultAdapter, which
 * item clicks then use to play an item or open its details. The dataReady flag gates tab switching
 * until a search has succeeded.
 */
package tv.pps.tpad.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.advertise.AdBannersPage;
import tv.pps.tpad.db.DataStore;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.loader.ListLoader;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.channel.ChannelFragment;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.common.RequestTask;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.customview.LeftSlideView;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.player.PPSVideoPlayerActivity;

public class SearchFragment extends BaseFragment {
	/**
	 * Backs the keyword grid. The code refills this one list in place with hot keys, history or
	 * parsed suggestions, then calls notifyDataSetChanged, rather than assigning a new list.
	 */
	private List<String> hotKeys = new ArrayList<String>();
	private LinearLayout historyLayout, keyLayout;
	private FrameLayout promptLayout;
	private LinearLayout movieTabLayout, originalityTabLayout, loadingLayout,
			errorLayout, emptyLayout;
	private RelativeLayout keyLineLayout;

	private RelativeLayout searchRootLayout;
	private ImageView tabSliderImage, siftArrowImage, siftDividerImage,keySliderImage;
	/**
	 * Start points for the two slider animations: activeTabLayout for the result tabs and
	 * lastTabLayout for the keyword/history tabs. Both are first set in initData, so neither
	 * animation method can run before it.
	 */
	private LinearLayout activeTabLayout,lastTabLayout;
	private EditText searchEdit;
	private LinearLayout searchButton, emptyResultLayout,bottomAdLayout;
	private GridView gridView;
	private LeftSlideView slideView;
	private ListView resultListView;
	private SearchResultAdapter resultAdapter;
	private KeywordAdapter keywordAdapter;
	private int grayColor, lightGrayColor, focusColor, unfocusColor,blackColor,orangeColor;
	private String keyword, searchApiUrl;
	private String suggestUrl;
	private RelativeLayout gridLayout;
	private ListLoader loaderController;
	private ImageView clearImage;
	private TextView keyTabText,historyTabText;
	private LinearLayout headerAdLayout,footerAdLayout;
	private HashMap<Integer, AdBannerItem> adBannerMap;
	private AdBannersPage adBannerPage;
	private View footView;
	private TextView titleText;
	private TextView movieCountText, originalityCountText, siftText;
	/**
	 * True only until the first initData call; later calls, made when the view is rebuilt, take
	 * the refreshList branch instead of showing the plain hot-key grid.
	 */
	private boolean firstLoad = true;
	private Button clearHistoryButton;
	private TextView emptyText;
	private Animation shakeAnimation;
	private SuggestFetchTask suggestTask;
	/**
	 * The hot keywords as read from the app extras, left unchanged so the grid can be restored
	 * whenever the edit text is emptied in keyword mode; may be null.
	 */
	private List<String> hotKeyList;
	/**
	 * channelType (1 or 2) picks which list of the "channelKey" map is shown; channelSize is the
	 * size of the list last read by loadChannelList and feeds loadChannel and reportSearch.
	 */
	private int channelType=1,channelSize=0;
	private String newSortText=null,hotSortText=null,voteSortText=null,letterSortText=null;
	private ChannelFragment.VoteComparator voteComparator=new ChannelFragment.VoteComparator();
	private ChannelFragment.HotComparator hotComparator=new ChannelFragment.HotComparator();
	private ChannelFragment.LetterComparator letterComparator=new ChannelFragment.LetterComparator();
	private ChannelFragment.NewComparator newComparator=new ChannelFragment.NewComparator();
	/**
	 * Label of the last sort button pressed; restored to siftText when the first result tab is
	 * clicked again.
	 */
	private String selectedSort=null;
	private ImageLogic searchLoader;
	private Button newButton,hotButton,scoreButton,letterButton;
	/**
	 * Set true only by onSearchSuccess and reset to false when a new search starts or a search
	 * fails; tab clicks do nothing while it is false.
	 */
	private boolean dataReady=false;
	/**
	 * Items currently bound to the result list; list item clicks index into it.
	 */
	private List<ChannelItem> movieList;
	private String movieLabel=null;
	private String originalityLabel=null;
	/**
	 * Chooses what the grid shows when the edit text becomes empty: saved history when true, hot
	 * keys when false.
	 */
	private boolean showingHistory=false;
	private List<String> historyKeywords;
	/**
	 * Makes searchTextWatcher ignore exactly one text change, so the first change after a view
	 * rebuild does not undo the result views that refreshList just set up.
	 */
	private boolean skipNextTextChange=false;
	private DataStore keywordStore = new UserDataDao();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		blackColor=getResources().getColor(R.color.black);
		orangeColor=getResources().getColor(R.color.orange);
		
		movieLabel=getResources().getString(R.string.search_left_movie);
		originalityLabel=getResources().getString(R.string.search_middle_originality);
		
		newSortText=getResources().getString(R.string.channel_new_text);
		hotSortText=getResources().getString(R.string.channel_hot_text);
		voteSortText=getResources().getString(R.string.channel_vote_text);
		letterSortText=getResources().getString(R.string.channel_letter_text);
		
		focusColor = getResources().getColor(R.color.blue_focus);
		unfocusColor = getResources().getColor(R.color.white);
		grayColor = getResources().getColor(R.color.gray_6);
		lightGrayColor = getResources().getColor(R.color.gray_c);
		hotKeyList = (List<String>) PPStvApp.getInstance().getExtras()
				.get("hotKey");

		if (hotKeyList != null) {
			hotKeys.addAll(hotKeyList);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment, container,
				false);
		footerAdLayout = (LinearLayout) inflater.inflate(R.layout.ad_item_empty,
				null);
		headerAdLayout = (LinearLayout) inflater.inflate(R.layout.ad_item_empty,
				null);
		footView = inflater.inflate(
				R.layout.listview_footview, null);
		bindViews(view);
		bindListeners(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adBannerPage = AdBannerUtils.getAdInformationPage("在线搜索", 0);
		if (adBannerPage != null) {
			adBannerMap = adBannerPage.getItemMap();
		}
		initData(savedInstanceState);
		AdBannerUtils.showFixedAdView(getActivity(), bottomAdLayout, adBannerMap,
				65535);
	}

	/**
	 * Looks up every view field; the first result tab starts highlighted in orange and the second
	 * in black, matching channelType 1.
	 */
	public void bindViews(View view) {
		promptLayout = (FrameLayout) view
				.findViewById(R.id.prompt_framelayout);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
		errorLayout = (LinearLayout) view.findViewById(R.id.error);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
		emptyText = (TextView) view.findViewById(R.id.empty_text);
		titleText = (TextView) view.findViewById(R.id.title);
		resultListView = (ListView) view.findViewById(R.id.search_listview);
		gridView = (GridView) view.findViewById(R.id.search_gridview);
		gridLayout = (RelativeLayout) view
				.findViewById(R.id.search_gridview_layout);
		searchEdit = (EditText) view.findViewById(R.id.search_edittext);
		searchButton = (LinearLayout) view.findViewById(R.id.search_button);
		slideView = (LeftSlideView) view
				.findViewById(R.id.search_leftslideview);
		movieTabLayout = (LinearLayout) view
				.findViewById(R.id.search_linearlayout_second_moive);
		originalityTabLayout = (LinearLayout) view
				.findViewById(R.id.search_linearlayout_second_originality);
		tabSliderImage = (ImageView) view
				.findViewById(R.id.channel_second_slider_image);
		newButton = (Button) view.findViewById(R.id.button_bottom_new);
		hotButton = (Button) view.findViewById(R.id.button_bottom_hot);
		scoreButton = (Button) view.findViewById(R.id.button_bottom_scroe);
		letterButton = (Button) view.findViewById(R.id.button_bottom_letter);
		newButton.setText(R.string.search_new);
		hotButton.setText(R.string.search_hot);
		scoreButton.setText(R.string.search_score);
		letterButton.setText(R.string.search_letter);
		siftText = (TextView) view.findViewById(R.id.zone_btn_text);
		siftText.setText(R.string.search_sift_text);
		siftArrowImage = (ImageView) view.findViewById(R.id.zone_image);
		siftDividerImage = (ImageView) view.findViewById(R.id.zone_line_gray);
		movieCountText = (TextView) view
				.findViewById(R.id.search_second_moive);
		originalityCountText = (TextView) view
				.findViewById(R.id.search_second_originality);
		// Default selected channel
		movieCountText.setTextColor(getResources().getColor(R.color.orange));
		originalityCountText
				.setTextColor(getResources().getColor(R.color.black));
		keyLineLayout = (RelativeLayout) view
				.findViewById(R.id.search_key_line);
		clearImage = (ImageView) view
				.findViewById(R.id.search_imageview_clear);
		emptyResultLayout = (LinearLayout) view
				.findViewById(R.id.search_empty_layout);
		searchRootLayout = (RelativeLayout) view.findViewById(R.id.search_relativelayout);
		bottomAdLayout = (LinearLayout) view.findViewById(R.id.page_bottom_ad);
		keyLayout = (LinearLayout) view.findViewById(R.id.search_key_layout);
		historyLayout = (LinearLayout) view.findViewById(R.id.search_history_layout);
		keyTabText=(TextView)view.findViewById(R.id.search_key_tv);
		historyTabText=(TextView)view.findViewById(R.id.search_history_tv);
		keySliderImage=(ImageView)view.findViewById(R.id.search_key_slider_image);
		clearHistoryButton = (Button) view.findViewById(R.id.button_clean);
		
		keyLayout.setFocusable(true);
		historyLayout.setFocusable(true);
	}

	@Override
	public boolean isActive() {
		boolean active = false;
		if (slideView.isLeftVisible()) {
			if (resultListView.isShown()) {
				searchEdit.clearFocus();
				gridLayout.setVisibility(View.VISIBLE);
				keyLineLayout.setVisibility(View.VISIBLE);
				resultListView.setVisibility(View.GONE);
				slideView.setVisibility(View.GONE);
				emptyResultLayout.setVisibility(View.GONE);
				searchEdit.setText("");
				loaderController.cancelNetworkTask();
				movieCountText.setText(movieLabel);
				originalityCountText.setText(originalityLabel);
				active = true;
			} else {
				active = false;
			}
		} else {
			slideView.setSlideState(false);
			active = true;
		}
		return active;
	}
	
	/**
	 * Moves the result-tab slider from the left edge of the current active tab to the left edge of
	 * the target, as offsets from the slider's laid-out position. For example, lefts 0 and 240
	 * slide it 240 px in 100 ms, and setFillAfter keeps it at the end. activeTabLayout still holds
	 * the old tab here, so callers update it afterwards.
	 */
	private void animateTabSliderTo(LinearLayout tab) {
		int fromXDelta = activeTabLayout.getLeft();
		int toXDelta = tab.getLeft();
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta,
				0.0F, 0.0F);
		animation.setDuration(100L);
		animation.setFillAfter(true);
		tabSliderImage.startAnimation(animation);
	}	
	/**
	 * Same slide for the keyword/history slider, starting from lastTabLayout, which callers set to
	 * the new tab after this returns.
	 */
	private void animateKeySliderTo(LinearLayout tab) {
		int fromXDelta = lastTabLayout.getLeft();
		int toXDelta = tab.getLeft();
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta,
				0.0F, 0.0F);
		animation.setDuration(100L);
		animation.setFillAfter(true);
		keySliderImage.startAnimation(animation);
	}
	
	/**
	 * Wires every click, scroll, text, focus and editor listener. It relies on bindViews having
	 * filled the fields, and most handlers also need initData to have created loaderController and
	 * the adapters.
	 */
	public void bindListeners(View view) {
		slideView.setOnClickListener(new LeftSlideView.SlideCallback() {
			@Override
			public void onLeftShown() {
			}

			@Override
			public void onRightShown() {
			}
		});
		
		movieTabLayout.setFocusable(true);
		movieTabLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectMovieTab sets channelType to 1 before loadChannel reads it. The list is
				// rebuilt from the unsorted stored order, and siftText shows the previous sort
				// label.
				if(dataReady){
					selectMovieTab(true);
					loadChannel(channelType);
				}
			}
		});
		
		originalityTabLayout.setFocusable(true);
		originalityTabLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dataReady){
					selectOriginalityTab();
					loadChannel(channelType);
				}
			}
		});
		
		// Each sort button shows its label from one string resource but passes a text from another
		// resource (newSortText here) to SortedSearchTask, which compares that text against the
		// four sort texts to pick a comparator.
		newButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedSort=getResources().getString(R.string.search_new);
				siftText.setText(selectedSort);
				newButton.setBackgroundResource(R.drawable.confirm_button_bg);
				hotButton.setBackgroundResource(R.drawable.search_button_left_bg);
				scoreButton.setBackgroundResource(R.drawable.search_button_left_bg);
				letterButton.setBackgroundResource(R.drawable.search_button_left_bg);
				slideView.setSlideState(false);
				new SortedSearchTask(newSortText).execute();
			}
		});
		
		hotButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedSort=getResources().getString(R.string.search_hot);
				siftText.setText(selectedSort);
				hotButton.setBackgroundResource(R.drawable.confirm_button_bg);
				newButton.setBackgroundResource(R.drawable.search_button_left_bg);
				scoreButton.setBackgroundResource(R.drawable.search_button_left_bg);
				letterButton.setBackgroundResource(R.drawable.search_button_left_bg);
				slideView.setSlideState(false);
				new SortedSearchTask(hotSortText).execute();
			}
		});
		
		scoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedSort=getResources().getString(R.string.search_score);
				siftText.setText(selectedSort);
				scoreButton.setBackgroundResource(R.drawable.confirm_button_bg);
				newButton.setBackgroundResource(R.drawable.search_button_left_bg);
				hotButton.setBackgroundResource(R.drawable.search_button_left_bg);
				letterButton.setBackgroundResource(R.drawable.search_button_left_bg);
				slideView.setSlideState(false);
				new SortedSearchTask(voteSortText).execute();
			}
		});
		
		letterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedSort=getResources().getString(R.string.search_letter);
				siftText.setText(selectedSort);
				letterButton.setBackgroundResource(R.drawable.confirm_button_bg);
				newButton.setBackgroundResource(R.drawable.search_button_left_bg);
				hotButton.setBackgroundResource(R.drawable.search_button_left_bg);
				scoreButton.setBackgroundResource(R.drawable.search_button_left_bg);
				slideView.setSlideState(false);
				//Sort the existing movieList by selected
				new SortedSearchTask(letterSortText).execute();
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes hotKeys, which at that moment may hold hot keys, history or
				// suggestions. Calling setText fires searchTextWatcher, which hides the results
				// and starts a suggestion fetch for the new text. The second cancel stops that
				// fetch, and the visibility settings below override the watcher's reset, so this
				// order must be kept.
				searchEdit.clearFocus();
				searchButton.requestFocus();
				StatReporter.getInstance().reportMbView("AP热门搜索词");
				keyword = hotKeys.get(position);
				keywordStore.addSearchKeyword(keyword);
				searchApiUrl = buildSearchUrl(keyword);
				if (suggestTask != null) {
					suggestTask.cancel(true);
				}
				searchEdit.setText(keyword);
				if (suggestTask != null) {
					suggestTask.cancel(true);
				}
				loaderController.cancelNetworkTask();
				loaderController.loadNetworkList(searchApiUrl);
				gridLayout.setVisibility(View.GONE);
				keyLineLayout.setVisibility(View.GONE);
				promptLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				resultListView.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.VISIBLE);
				movieCountText.setText(movieLabel);
				originalityCountText.setText(originalityLabel);
				siftText.setText(R.string.search_sift_text);
				newButton.setBackgroundResource(R.drawable.search_button_left_bg);
				hotButton.setBackgroundResource(R.drawable.search_button_left_bg);
				scoreButton.setBackgroundResource(R.drawable.search_button_left_bg);
				letterButton.setBackgroundResource(R.drawable.search_button_left_bg);
				// Forbid sliding
				slideView.setClickable(false);
				
				// Returns the slide view to its initial state before the results arrive.
				if (!slideView.isLeftVisible() ) {
					slideView.setSlideState(false);
				}
				// Stays false until searchHandler delivers message 100.
				dataReady=false;
			}
		});
		
		keyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showingHistory is set before setText("") because the empty-text branch of
				// searchTextWatcher reads it to decide whether to refill the grid with hot keys or
				// history.
				keyTabText.setTextColor(orangeColor);
				historyTabText.setTextColor(blackColor);
				animateKeySliderTo(keyLayout);
				lastTabLayout = keyLayout;
				showingHistory = false;
				searchEdit.setText("");
			}
		});
		
		// Setting the text to "" makes the watcher load saved history, or show the empty prompt
		// when there is none.
		historyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyTabText.setTextColor(blackColor);
				historyTabText.setTextColor(orangeColor);
				animateKeySliderTo(historyLayout);
				lastTabLayout = historyLayout;
				showingHistory = true;
				searchEdit.setText("");
			}
		});
		

		resultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ad header view occupies list position 0, so item positions are shifted by
				// one. Blocked items ignore the click. An IsUgc value of "1" plays the item
				// directly, and any other value, including null, opens its details page.
				ChannelItem item =movieList.get(position - 1);
				if (item.isBlocked()) {
					return;
				}
				String type = item.getIsUgc();
				if (type != null && type.equals("1")) {
					playVideo(item);
				} else {
					StatReporter.getInstance().reportMbView("AP详情页面");
					openDetails(item);
				}
			}
		});

		resultListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the list flings and resumed for any other scroll
				// state.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					searchLoader.pauseWork(true);
				} else {
					searchLoader.pauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// The full text search
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box shakes the search bar and starts nothing. Otherwise this follows
				// the grid-click flow, but no setText is called, so the watcher is not fired.
				keyword = searchEdit.getText().toString();	
				if (keyword == null || keyword.length() == 0) {
					searchRootLayout.startAnimation(shakeAnimation);
					return;
				}
				searchEdit.clearFocus();
				keywordStore.addSearchKeyword(keyword);				
				searchApiUrl = buildSearchUrl(keyword);
				loaderController.cancelNetworkTask();
				loaderController.loadNetworkList(searchApiUrl);
				gridLayout.setVisibility(View.GONE);
				keyLineLayout.setVisibility(View.GONE);
				promptLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				resultListView.setVisibility(View.VISIBLE);
				slideView.setVisibility(View.VISIBLE);
				movieCountText.setText(movieLabel);
				originalityCountText.setText(originalityLabel);
				siftText.setText(R.string.search_sift_text);
				newButton.setBackgroundResource(R.drawable.search_button_left_bg);
				hotButton.setBackgroundResource(R.drawable.search_button_left_bg);
				scoreButton.setBackgroundResource(R.drawable.search_button_left_bg);
				letterButton.setBackgroundResource(R.drawable.search_button_left_bg);
				// Adjust to first state
				if (!slideView.isLeftVisible() ) {
					slideView.setSlideState(false);
				}
				// Slide not allowed
				slideView.setClickable(false);
				dataReady=false;
			}
		});

		// Clear the content of Search Editor
		clearImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the keyword grid. The setText("") call also runs the watcher's
				// empty-text branch, which refills the grid for the current tab.
				gridLayout.setVisibility(View.VISIBLE);
				keyLineLayout.setVisibility(View.VISIBLE);
				resultListView.setVisibility(View.GONE);
				slideView.setVisibility(View.GONE);
				emptyResultLayout.setVisibility(View.GONE);
				loaderController.cancelNetworkTask();
				searchEdit.setText("");
			}
		});

		searchEdit.addTextChangedListener(searchTextWatcher);
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Uses the activity's shared input method manager to show the soft keyboard on
				// focus and hide it on blur.
				if (hasFocus) {
					FrameFragmentActivity.inputMethodManager.showSoftInput(
							searchEdit, InputMethodManager.SHOW_IMPLICIT);
				} else {
					FrameFragmentActivity.inputMethodManager
							.hideSoftInputFromWindow(
									searchEdit.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Handles only the IME search action, returning true for it so the editor consumes
				// the key. Unlike the search button, this path leaves the history store, tab
				// labels, sort buttons and dataReady unchanged. Other actions return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String editorText = searchEdit.getText().toString();
					if (editorText == null || editorText.length() == 0) {
						searchRootLayout.startAnimation(shakeAnimation);
					} else {
						searchEdit.clearFocus();
						searchApiUrl = buildSearchUrl(editorText);
						loaderController.cancelNetworkTask();
						loaderController.loadNetworkList(searchApiUrl);
						gridLayout.setVisibility(View.GONE);
						keyLineLayout.setVisibility(View.GONE);
						promptLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
						resultListView.setVisibility(View.VISIBLE);
						slideView.setVisibility(View.VISIBLE);
					}
					handled = true;
				}
				return handled;
			}
		});

		titleText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					titleText.setTextColor(focusColor);
				} else {
					titleText.setTextColor(unfocusColor);
				}
			}
		});
		
		clearHistoryButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Empties the stored history and shows the empty prompt over the grid.
				keywordStore.clearSearchKeywords();
				promptLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		});
		
		searchEdit.setFocusable(true);
		clearImage.setFocusable(true);
		searchButton.setFocusable(true);
		gridView.setFocusable(true);
		resultListView.setFocusable(true);
		slideView.setFocusable(true);
	}

	/**
	 * The loader posts what 100 when a search succeeds and 101 when it fails; any other code is
	 * ignored.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取搜索结果成功");
				onSearchSuccess();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取搜索结果失败");
				onSearchFailure();
			}
		}
	};

	/**
	 * updateChannelCounts runs before loadDefaultList. reportSearch runs last, so the count it
	 * sends is channelSize from whichever list loadDefaultList read most recently.
	 */
	public void onSearchSuccess() {
		slideView.setClickable(true);
		dataReady=true;
		updateChannelCounts();
		loadDefaultList();
		reportSearch("1");
	}

	/**
	 * Shows the error view and disables sliding; dataReady false keeps the result tabs inert until
	 * the next successful search.
	 */
	public void onSearchFailure() {
		reportSearch("0");
		promptLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		slideView.setClickable(false);
		dataReady=false;
	}

	@Override
	public boolean isDataReady() {
		return true;
	}

	/**
	 * Creates the image loader, keyword adapter and network loader; the network loader is given
	 * searchHandler, so search results come back as messages. Header and footers are added here,
	 * before any setAdapter call in this class. The first call shows the hot-key grid; later calls
	 * restore the result views through refreshList.
	 */
	public void initData(Bundle savedInstanceState) {
		searchLoader = ImageLogic.create(getActivity());
		keywordAdapter = new KeywordAdapter();
		loaderController = new NetworkCache(getActivity(), 14,
				searchHandler);
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake);
		titleText.setText(R.string.search);
		resultListView.addHeaderView(headerAdLayout, null, false);
		resultListView.addFooterView(footView, null, false);
		resultListView.addFooterView(footerAdLayout, null, false);
		promptLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		resultListView.setFooterDividersEnabled(true);
		activeTabLayout=movieTabLayout;
		lastTabLayout = keyLayout;
		emptyText.setText(R.string.search_no_history);
		if(firstLoad){
			firstLoad=false;
			keywordAdapter.setKeywords(hotKeys);
			gridView.setAdapter(keywordAdapter);
			promptLayout.setVisibility(View.GONE);
		}else{
			skipNextTextChange=true;
			refreshList();
		}
	}

	/**
	 * Fetches the suggestion response for suggestUrl in the background as a single string, or null
	 * if the stream could not be opened. The result is handled on the UI thread.
	 */
	private class SuggestFetchTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String suggestHtml = null;
			InputStream inputStream = HttpUtil.openStream(suggestUrl);
			if (inputStream != null) {
				suggestHtml = StringUtils.readString(inputStream);
			}

			return suggestHtml;
		}

		@Override
		protected void onPostExecute(String result) {
			onSuggestFetched(result);
		}

		protected void onSuggestFetched(String result) {
			super.onPostExecute(result);
			// A cancelled task leaves hotKeys unchanged, so a newer fetch started by the watcher
			// is the only one that refills the grid.
			if (isCancelled()) {
				return;
			}
			// After parsing, the grid is switched to the keyword tab: the clear-history button is
			// hidden and the key slider is moved even if history was showing.
			if(result!=null){
				parseHotKeys(result);
				if (hotKeys.size() != 0) {
					clearHistoryButton.setVisibility(View.GONE);
					showingHistory = false;
					//Jump to key 
					animateKeySliderTo(keyLayout);
					lastTabLayout=keyLayout;
					keyTabText.setTextColor(orangeColor);
					historyTabText.setTextColor(blackColor);
					keywordAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Each text change not skipped resets the screen to the keyword grid and cancels any running
	 * search and suggestion fetch. Non-empty text starts a new suggestion fetch; empty text
	 * refills the grid from history or from hot keys according to showingHistory.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(skipNextTextChange){
				skipNextTextChange=false;
				return;
			}
			//Reset the properties of controls
			promptLayout.setVisibility(View.GONE);
			emptyResultLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.GONE);
			slideView.setVisibility(View.GONE);
			keyLineLayout.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.VISIBLE);
			movieCountText.setText(movieLabel);
			originalityCountText.setText(originalityLabel);
			//Cancel tasks
			if (loaderController != null) {
				loaderController.cancelNetworkTask();
			}
			if (suggestTask != null) {
				suggestTask.cancel(true);
			}
			// Fetch suggested keys once there is at least one character
			String editorText = s.toString();
			// The text is URL-encoded before it goes into buildHotUrl, which appends it unchanged.
			if (editorText.length() >= 1) {
				editorText = StringUtils.encode(editorText);
				suggestUrl = buildHotUrl(editorText);
				suggestTask = new SuggestFetchTask();
				suggestTask.execute();
			} else {
				if (showingHistory) {
					// With no saved history, the empty prompt covers the grid and hotKeys keeps
					// its previous contents.
					historyKeywords = keywordStore.getSearchKeywords();
					if (historyKeywords == null
							|| historyKeywords.size() == 0) {
						promptLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						hotKeys.clear();
						hotKeys.addAll(historyKeywords);
						clearHistoryButton.setVisibility(View.VISIBLE);
						keywordAdapter.notifyDataSetChanged();
					}
				} else {
					// If no hot keys were supplied at start, the grid keeps whatever it last
					// showed.
					if(hotKeyList!=null){
						hotKeys.clear();
						hotKeys.addAll(hotKeyList);
						promptLayout.setVisibility(View.GONE);
						clearHistoryButton.setVisibility(View.GONE);
						keywordAdapter.notifyDataSetChanged();
					}
				}				
			}
		}
	};

	/**
	 * Removes every double quote, splits on commas and keeps the fields at even positions. For
	 * example, "abc",3,"abd",1 becomes abc,3,abd,1, which splits into [abc, 3, abd, 1], so abc and
	 * abd are kept.
	 */
	private void parseHotKeys(String htmlContent) {
		hotKeys.clear();
		htmlContent = htmlContent.replaceAll("\"", "");
		String[] lines = htmlContent.split(",");
		for (int i = 0; i < lines.length; i++) {
			if (i % 2 == 0) {
				hotKeys.add(lines[i]);
			}
		}
	}
	/**
	 * Refresh the list
	 */
	public void refreshList(){
		if (hotKeys != null && hotKeys.size() > 0) {
			keywordAdapter.setKeywords(hotKeys);
			gridView.setAdapter(keywordAdapter);
		}
		movieList=loadChannelList(channelType);
		if(movieList!=null && movieList.size()>0){
			AdBannerUtils.showFixedAdView(getActivity(), headerAdLayout, adBannerMap,
					0);
			AdBannerUtils.showFixedAdView(getActivity(), footerAdLayout, adBannerMap,
					-1);
			resultAdapter.setItems(movieList);
			resultListView.setAdapter(resultAdapter);
			gridLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.GONE);
			keyLineLayout.setVisibility(View.GONE);
			slideView.setVisibility(View.VISIBLE);
		}else if(movieList!=null && movieList.size()==0){
			promptLayout.setVisibility(View.GONE);
			gridLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.GONE);
			keyLineLayout.setVisibility(View.GONE);
			slideView.setVisibility(View.VISIBLE);
			emptyResultLayout.setVisibility(View.VISIBLE);
		}else{
			onSearchFailure();
		}
	}

	/**
	 * Update channel counts
	 */
	private void updateChannelCounts() {
		// Get channel counts
		int movieCount = 0, originalityCount = 0;
		Map<Integer, List<ChannelItem>> map = (Map<Integer, List<ChannelItem>>) PPStvApp
				.getInstance().getExtras().get("channelKey");
		List<ChannelItem> movieItems = map.get(Integer.valueOf(1));
		List<ChannelItem> originalityItems = map
				.get(Integer.valueOf(2));
		if (movieItems == null || movieItems.size() == 0) {
			movieCountText.setText(movieLabel+"(0)");
		}else{
			movieCount = movieItems.size();
			movieCountText.setText(movieLabel+"(" + movieCount + ")");
		}
		if (originalityItems == null || originalityItems.size() == 0) {
			originalityCountText.setText(originalityLabel+"(" + 0 + ")");
		}else {
			originalityCount = originalityItems.size();
			originalityCountText.setText(originalityLabel+"(" + originalityCount + ")");
		}
	}

	/**
	 * The slider animation runs before activeTabLayout is reassigned because the animation starts
	 * from the old tab. Passing true restores the last sort label, while false, used after a new
	 * search, shows the default sift text. The sort controls are enabled and channelType becomes
	 * 1.
	 */
	private void selectMovieTab(boolean selected){
		animateTabSliderTo(movieTabLayout);
		if(selected){
			if(selectedSort!=null){
				siftText.setText(selectedSort);
			}else{
				siftText.setText(R.string.search_sift_text);
			}
		}else{
			siftText.setText(R.string.search_sift_text);
		}
		siftText.setTextColor(grayColor);
		siftArrowImage.setEnabled(true);
		siftDividerImage.setImageResource(R.drawable.black_line);
		slideView.setClickable(true);
		activeTabLayout=movieTabLayout;
		movieCountText.setTextColor(orangeColor);
		originalityCountText.setTextColor(blackColor);
		channelType=1;
	}
	
	/**
	 * Dims the sort text, disables the arrow, swaps in the gray divider and makes the slide view
	 * non-clickable. channelType becomes 2.
	 */
	private void selectOriginalityTab(){
		siftText.setText(R.string.search_sift_text);
		animateTabSliderTo(originalityTabLayout);
		siftText.setTextColor(lightGrayColor);
		siftArrowImage.setEnabled(false);
		siftDividerImage.setImageResource(R.drawable.gray_line);
		slideView.setClickable(false);
		siftText.setText(R.string.search_sift_text);
		activeTabLayout=originalityTabLayout;
		movieCountText.setTextColor(blackColor);
		originalityCountText.setTextColor(orangeColor);
		channelType=2;
	}
	
	/**
	 * Select default tab when search success
	 */
	private void loadDefaultList(){
		// Prefers type 1 and falls back to type 2. For example, with an empty type-1 list and 5
		// type-2 items, the second tab is selected and the 5 items are shown. If both lists are
		// empty, the first tab is selected and the empty type-2 list leads to the empty-result
		// layout.
		movieList=loadChannelList(1);
		if(movieList==null||movieList.size()==0){
			movieList=loadChannelList(2);
			if(movieList==null||movieList.size()==0){
				selectMovieTab(false);
			}else{
				selectOriginalityTab();
			}
		}else{
			selectMovieTab(false);
		}
		if(movieList!=null && movieList.size()>0){
			AdBannerUtils.showFixedAdView(getActivity(), headerAdLayout, adBannerMap,
					0);
			AdBannerUtils.showFixedAdView(getActivity(), footerAdLayout, adBannerMap,
					-1);
			resultAdapter.setItems(movieList);
			resultListView.setAdapter(resultAdapter);
			promptLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
			keyLineLayout.setVisibility(View.GONE);
		}else if(movieList!=null && movieList.size()==0){
			promptLayout.setVisibility(View.GONE);
			emptyResultLayout.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
			gridLayout.setVisibility(View.GONE);
			keyLineLayout.setVisibility(View.GONE);
		}else{
			onSearchFailure();
		}
	}
	
	/**
	 * Called by the tab clicks. Whether the list or the empty layout is shown depends on
	 * channelSize, which loadChannelList has just set for forType.
	 */
	private void loadChannel(int forType){
		movieList=loadChannelList(forType);
		if(channelSize!=0){
			AdBannerUtils.showFixedAdView(getActivity(), headerAdLayout, adBannerMap,
					0);
			AdBannerUtils.showFixedAdView(getActivity(), footerAdLayout, adBannerMap,
					-1);
			resultAdapter.setItems(movieList);
			resultListView.setAdapter(resultAdapter);
			gridLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.GONE);
			keyLineLayout.setVisibility(View.GONE);
		}else{
			promptLayout.setVisibility(View.GONE);
			gridLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.GONE);
			keyLineLayout.setVisibility(View.GONE);
			emptyResultLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the current box text, the result count, the loader start time and duration divided by
	 * 1000 with integer division (2500 becomes "2"), the retry count and a status code. Nothing is
	 * sent when StatReporter has no delivery key. The request runs on a new thread, off the UI
	 * thread.
	 */
	public void reportSearch(String success) {
		String keyIndex = searchEdit.getText().toString();
		String length = String.valueOf(channelSize);
		String elapseTime = String.valueOf(loaderController
				.getStartTime() / 1000);
		String duration = String.valueOf(loaderController
				.getDuration() / 1000);
		String retryTimes = String.valueOf(loaderController.getRetryTimes());
		String address = StatReporter.getInstance().getSearchDeliverKey();
		if (address != null) {
			StatReporter reporter = StatReporter.getInstance();
			HashMap<String, String> params = reporter.buildSearchParams(
					keyIndex, length, duration, success, retryTimes,
					loaderController.getStatusCode2(), elapseTime);
			new Thread(new RequestTask(address, params)).start();
		}
	}

	@Override
	public void onResume() {
		if (searchLoader != null) {
			searchLoader.resume();
		}
		if (loaderController != null) {
			loaderController.setStopped(false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (searchLoader != null) {
			searchLoader.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (loaderController != null) {
			loaderController.setStopped(true);
		}
		super.onDestroyView();
	}
	
	@Override
    public void onStop() {
        if(searchEdit!=null){
        	searchEdit.clearFocus();
        }
        super.onStop();
    }

	/**
	 * The base address comes from the app cache under "search_hot_url"; editorText must already be
	 * encoded, because it is appended as given.
	 */
	private String buildHotUrl(String editorText) {
		String address = (String) PPStvApp.getInstance().getCache()
				.get("search_hot_url");
		return address + "?acp=936&show_count=" + 1 + "&wd=" + editorText;
	}

	/**
	 * Encodes the keyword itself, so callers pass raw text, and appends the app version from
	 * StatReporter.
	 */
	private String buildSearchUrl(String keyword) {
		StatReporter reporter = StatReporter.getInstance();
		return "http://search.example/ipad/searchc.php" + "?w="
				+ StringUtils.encode(keyword)
				+ "&full=1&ugc=1&ver=" + reporter.getAppVersion();
	}
	
	/**
	 * Copies the stored list for forType into a new list, sets channelSize to its size, and
	 * replaces resultAdapter with a new adapter whose ad position map is built for these items.
	 * Callers therefore call setItems on resultAdapter only after this returns.
	 */
	private List<ChannelItem> loadChannelList(int forType) {
		List<ChannelItem> items = new ArrayList<ChannelItem>();
		Map<Integer, List<ChannelItem>> map = (Map<Integer, List<ChannelItem>>) PPStvApp
				.getInstance().getExtras().get("channelKey");
		List<ChannelItem> tempItems = map.get(Integer.valueOf(forType));
		channelSize=tempItems.size();
		items.addAll(tempItems);
		HashMap<Integer, Integer> adListMovieViewMap = AdBannerUtils
				.getAdListMovieViewMap(items, adBannerMap);
		resultAdapter = new SearchResultAdapter(getActivity(),
				searchLoader, adBannerMap, adListMovieViewMap);
		return items;
	}

	/**
	 * Makes the same copy without touching channelSize or resultAdapter. SortedSearchTask sorts
	 * this copy, so the list in the shared map keeps its stored order, and a later tab click shows
	 * unsorted results.
	 */
	private List<ChannelItem> getChannelList(int forType) {
		List<ChannelItem> items = new ArrayList<ChannelItem>();
		Map<Integer, List<ChannelItem>> map = (Map<Integer, List<ChannelItem>>) PPStvApp
				.getInstance().getExtras().get("channelKey");
		items.addAll(map.get(Integer.valueOf(forType)));
		return items;
	}

	/**
	 * Builds a one-episode DetailsItem from the clicked item and stores it in the extras under
	 * "leftDetailsKey". It records a history entry, starts the player at position 0, and marks the
	 * player as showing. Any running background download is paused and kept as the paused task.
	 */
	private void playVideo(ChannelItem channelItem) {
		HashMap<String, Object> extras = PPStvApp.getInstance().getExtras();
		DetailsItem detailsItem = new DetailsItem();
		detailsItem.setType("30");
		detailsItem.setSubType("1");
		detailsItem.setClassId("在线搜索");
		List<Episode> episodes = detailsItem.getEpisodes();
		Episode episode = new Episode();
		episode.setId(channelItem.getId());
		episode.setDuration(channelItem.getCt());
		episode.setPlayUrl(channelItem.getPlayUrl());
		episode.setSubtitle(channelItem.getSubtitle());
		episode.setName(channelItem.getName());
		episode.setVideoId(channelItem.getVid());
		episode.setCoverUrl(channelItem.getImg());
		episode.setCategory(channelItem.getCategory());
		episodes.add(episode);
		extras.put("leftDetailsKey", detailsItem);
		UserDataDao store = new UserDataDao();
		store.addHistory(episode.getTvName(), episode.getCoverUrl(),
				episode.getId(), episode.getPlayUrl(),
				episode.getPosition(), episode.getDuration(),
				null, null,
				episode.getPlayState(), null, "30",
				episode.getName(), detailsItem.getClassId(),
				detailsItem.getClassName(), detailsItem.getSubClassId(),
				detailsItem.getSubClassName(), episode.getDirection(),
				null, null);
		final Bundle bundle = new Bundle();
		bundle.putInt("currentposition", 0);
		bundle.putInt("playstate", 1);
		bundle.putInt("direction", 0);
		bundle.putString("followid", null);
		bundle.putString("tvname", episode.getTvName());
		bundle.putString("isplayhistory", "0");
		bundle.putString("taskpath", episode.getPlayUrl());
		Intent i = new Intent(this.getActivity(), PPSVideoPlayerActivity.class);
		i.putExtras(bundle);
		startActivity(i);
		PPStvApp.getInstance().setPlayerShowing(true);
		BackDownloadService service = BackDownloadService.getInstance();
		if (service != null && service.getCurrentTask() != null) {
			service.pauseDownload();
			service.setPausedTask(service.getCurrentTask());
			service.setCurrentTask(null);
		}
		PpsLog.debug("ppsinfo", "ugc影片ID:" + episode.getVideoId());
		PpsLog.debug("ppsinfo", "ugc影片名字:" + episode.getTvName());
		PpsLog.debug("ppsinfo", "ugc影片播放位置:" + episode.getPosition());
		PpsLog.debug("ppsinfo", "ugc影片播放地址:" + episode.getPlayUrl());
		PpsLog.debug("ppsinfo", "ugc影片一级ID:" + detailsItem.getClassId());
		PpsLog.debug("ppsinfo", "ugc影片一级名字:" + detailsItem.getClassName());
		PpsLog.debug("ppsinfo", "ugc影片二级ID:" + detailsItem.getSubClassId());
		PpsLog.debug("ppsinfo", "ugc影片二级名字:" + detailsItem.getSubClassName());
	}

	/**
	 * Passes the item's name and id with fixed class values to a new DetailsFragment, which the
	 * hosting activity opens in its detail container.
	 */
	private void openDetails(ChannelItem channelItem) {
		String name = channelItem.getName();
		String id = channelItem.getId();
		final Bundle bundle = new Bundle();
		bundle.putString("detailsname", name);
		bundle.putString("detailsid", id);
		bundle.putString("classid", "200001");
		bundle.putString("classname", "搜索");
		bundle.putString("subclassid", "");
		bundle.putString("subclassname", "");
		bundle.putString("adclassname", "在线搜索");
		DetailsFragment fragment = new DetailsFragment();
		fragment.setArguments(bundle);
		FrameFragmentActivity parent = (FrameFragmentActivity) getActivity();
		parent.openThirdLevel(R.id.detail_fg, fragment, name);
	}
	
	/**
	 * Re-sorts the current tab's results off the UI thread. onPreExecute shows the loading view,
	 * the background step sorts a copy and builds its adapter, and onPostExecute swaps both in.
	 * The keyword field here holds a sort text, not a search term.
	 */
	class SortedSearchTask extends AsyncTask<Void, Void, Boolean> {
		private String keyword;
		private List<ChannelItem> sortedList;
		private SearchResultAdapter sortedAdapter;
		
		public SortedSearchTask(String keyword){			
			this.keyword=keyword;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return filterAndBuild(params);
		}
		
		@Override
		protected void onPostExecute(Boolean hasItem) {
			onLoaded(hasItem);
		}

		protected void onLoaded(Boolean hasItem) {
			super.onPostExecute(hasItem);
			// The sorted list and its adapter replace movieList and resultAdapter together, so
			// item click positions match the sorted order. With no items, the empty-result layout
			// is shown instead.
			if (hasItem) {
				movieList=sortedList;
				resultAdapter=sortedAdapter;
				resultAdapter.setItems(movieList);
				resultListView.setAdapter(resultAdapter);
				promptLayout.setVisibility(View.GONE);
			}else{
				promptLayout.setVisibility(View.GONE);
				emptyResultLayout.setVisibility(View.VISIBLE);
			}
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			promptLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}
		
		protected Boolean filterAndBuild(Void... params) {
			boolean hasItems = true;
			// This local list shadows the movieList field; the field changes only in onLoaded, on
			// the UI thread.
			List<ChannelItem> movieList=getChannelList(channelType);
			if (movieList == null || movieList.size() == 0) {
				hasItems = false;
				return hasItems;
			}
			// The sort text is matched against all four sort texts; a text matching none leaves
			// the copy in its stored order.
			if(keyword.equals(hotSortText)){
				Collections.sort(movieList, hotComparator);
			}
			if(keyword.equals(newSortText)){
				Collections.sort(movieList, newComparator);
			}
			if(keyword.equals(letterSortText)){
				Collections.sort(movieList, letterComparator);
			}
			if(keyword.equals(voteSortText)){
				Collections.sort(movieList, voteComparator);
			}
			HashMap<Integer, Integer> adListMovieViewMap = AdBannerUtils
					.getAdListMovieViewMap(movieList, adBannerMap);
			sortedList = movieList;
			sortedAdapter = new SearchResultAdapter(getActivity(),
					searchLoader, adBannerMap, adListMovieViewMap);
			return hasItems;
		}
	};
}
