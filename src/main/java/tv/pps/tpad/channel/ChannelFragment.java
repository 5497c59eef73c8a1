/*
 * Shows one channel's item list, fetched by a NetworkCache whose handler messages drive the rest
 * of the flow. When the first loaded item's nt is "1" the list is a menu of sub-channels, and each
 * row opens another instance of this fragment with its own sift arguments; when it is "0" the
 * items can be sorted by hot, new, vote or letter, narrowed by sift tags of types tp, rg, pt and
 * lt, and searched by name, and each row opens a DetailsFragment. Sorting and filtering run in
 * AsyncTasks that write the shared fields channelList, displayList, allList and
 * secondLevelAdapter. Each new task cancels the previous one, so only the latest fills the list.
 * Lifecycle order matters: onCreate reads the arguments, onCreateView binds views and listeners,
 * and onActivityCreated fetches the ad page before initData starts the load.
 */
package tv.pps.tpad.channel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.advertise.AdBannersPage;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.ChannelSiftItem;

/**
 * Acts as its own touch and gesture listener, so touches on the letter bar can be turned into
 * jumps to a letter section of the list.
 */
public class ChannelFragment extends BaseFragment
        implements OnGestureListener, OnTouchListener
{

    private RelativeLayout middleLayout;
    /**
     * Adapter for sub-channel menu mode; prepareFirstLevel replaces it on every first-level load
     * or refresh.
     */
    private MovieAdAdapter firstLevelAdapter;
    /**
     * Adapter for second-level mode; filterChannels builds a new one on every run, so code must
     * read this field after a filter run rather than keep an earlier reference.
     */
    private ChannelMovieAdapter secondLevelAdapter;
    /**
     * The latest sort-and-filter task. Each trigger cancels it before starting a new one, and
     * AsyncTask skips onPostExecute for a cancelled task, so only the newest one updates the list.
     */
    private SecondLevelLoadTask loadTask;

    /**
     * Read from the arguments in onCreate and handed on, some of them replaced, to the fragments
     * opened from the list rows.
     */
    private String channelName, channelId, classId, className, subClassId, subClassName, adClassName;
    /**
     * One adapter per sift category in the open dialog, kept so that removing a tag can refresh
     * every category grid.
     */
    private List<ChannelSiftAdapter> siftAdapters;
    private Dialog siftDialog;

    /**
     * Built in onCreate and loaded only on the first initData call.
     */
    private String listUrl;
    /**
     * First visible list position captured in onStop; the load tasks restore it once and then
     * reset it to 0, so later reloads start at the top.
     */
    private int savedScrollPosition;

    private FrameLayout promptLayout;
    private LinearLayout loadingLayout, errorLayout, downLoadingLayout;

    /**
     * Left edges of the previous and the newly chosen sort tab, stored by updateSortTabs and
     * replayed by animateIndicator.
     */
    private int indicatorFromX, indicatorToX;
    private ImageLogic imageLogic;
    private NetworkCache pageLoader;
    private int blueFocusColor, whiteColor;

    /**
     * Ad items of this page, or null when AdBannerUtils returns no page; handed to every adapter
     * and ad view.
     */
    private HashMap<Integer, AdBannerItem> adItemMap;
    private AdBannersPage adPage;

    private LinearLayout headerAdView, footerAdView, bottomAdLayout;
    private View footView;

    private EditText searchEdit;
    private ImageView clearImage;

    private RelativeLayout searchLayout;
    /**
     * Last trimmed text seen in the search box. onTextChanged compares against it so the same
     * keyword is not searched twice, and filterChannels applies it again after every sift or sort.
     */
    private String searchKeyword;
    private LinearLayout letterView;
    private TextView letterOverlay;
    private LinearLayout mainLayout;
    private View rootView;

    private TextView titleText, newText, hotText, voteText, letterText, siftText;
    private LinearLayout newLayout, hotLayout, voteLayout, letterLayout, siftLayout;

    private ListView listView;
    private ImageView sliderImage;
    private ImageView siftImage;
    /**
     * Per-item match flags used inside filterChannels. Each is set to false when a selected tag of
     * its type is checked and set back to true after every item, so they hold true between calls.
     */
    private boolean typeMatch = true;

    private boolean regionMatch = true;
    private boolean yearMatch = true;

    private boolean letterMatch = true;

    /**
     * Tab text ids in tab order: hot, new, vote, letter, sift. sortIndex indexes both this array
     * and secondLayoutIds, so the two orders must stay aligned.
     */
    private int[] secondTextIds = {
            R.id.channel_second_hot, R.id.channel_second_new, R.id.channel_second_vote,
            R.id.channel_second_letter, R.id.channel_second_sift
    };
    /**
     * Tab container ids in the same order as secondTextIds; updateSortTabs matches a clicked
     * view's id against these.
     */
    private int[] secondLayoutIds = {
            R.id.channel_linearlayout_second_hot, R.id.channel_linearlayout_second_new,
            R.id.channel_linearlayout_second_vote, R.id.channel_linearlayout_second_letter,
            R.id.channel_linearlayout_second_sift
    };

    private VoteComparator voteComparator = new VoteComparator();
    private HotComparator hotComparator = new HotComparator();
    private LetterComparator letterComparator = new LetterComparator();
    private NewComparator newComparator = new NewComparator();

    private GestureDetector gestureDetector = null;

    /**
     * The full list read from the app extras; the sort tasks sort it in place.
     */
    private List<ChannelItem> channelList = null;
    /**
     * The rows currently shown, after sift, search and sort.
     */
    private List<ChannelItem> displayList = null;

    /**
     * Sift result before the search keyword is applied; the search box filters this list and
     * restores it when emptied.
     */
    private List<ChannelItem> allList = null;
    /**
     * Chosen sift tags, at most one per type, because a grid click reuses an existing tag of the
     * same type. A removed tag stays in this list with selected set to false.
     */
    private List<ChannelSiftItem> siftItems = new ArrayList<ChannelSiftItem>();
    /**
     * Sift categories present in the arguments, in the fixed order tp, rg, pt, lt; siftValues
     * holds each category's choices at the same index.
     */
    private List<String> siftKeys = new ArrayList<String>();

    private List<String[]> siftValues = new ArrayList<String[]>();
    /**
     * True until initData has started the network load once; a later initData on the same instance
     * redraws from the kept displayList instead.
     */
    private boolean firstLoad = true;

    /**
     * Current sort, only ever one of the string literals assigned in this class. The click
     * handlers compare it by reference, which works because identical Java string literals are
     * interned.
     */
    private String sortKey = "sort_hot";

    /**
     * Set when the first item's nt is "1"; showResults uses it to pick the adapter.
     */
    private boolean isFirstLevel = false;
    /**
     * Index of the highlighted tab in secondTextIds and secondLayoutIds; 0 is hot, which matches
     * the initial sortKey.
     */
    private int sortIndex = 0;

    /**
     * Created without a looper argument, so messages are handled on the thread that constructed
     * the fragment. Message 100 leads to onChannelsLoaded, 101 to onChannelsFailed and 103 to
     * reloadChannels; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100) {
                PpsLog.debug("listlogic", "获取频道成功");
                onChannelsLoaded();
            } else if(msg.what == 101) {
                PpsLog.debug("listlogic", "获取频道失败");
                onChannelsFailed();
            } else if(msg.what == 103) {
                PpsLog.info("listlogic", "刷新频道成功");
                reloadChannels();
            }
        }
    };

    private int orangeColor = 0, grayColor = 0;
    /**
     * Cleared while searchChannels runs, so a text change raised during a search does not start
     * another search.
     */
    private boolean searchEnabled = true;

    @Override
    public boolean isDataReady()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Colors are read once here; the listeners and tasks reuse them.
        blueFocusColor = getResources().getColor(R.color.blue_focus);
        whiteColor = getResources().getColor(R.color.white);
        orangeColor = getResources().getColor(R.color.orange);
        grayColor = getResources().getColor(R.color.gray_light);

        // getArguments must be non-null here. Every key is optional, and a missing key gives null.
        Bundle args = getArguments();
        channelName = args.getString("channelname");
        channelId = args.getString("channelid");

        String page = args.getString("channelpage");
        classId = args.getString("classid");
        className = args.getString("classname");
        subClassId = args.getString("subclassid");
        subClassName = args.getString("subclassname");
        adClassName = args.getString("adclassname");
        String[] tps = args.getStringArray("tp");
        String[] rgs = args.getStringArray("rg");
        String[] pts = args.getStringArray("pt");
        String[] lts = args.getStringArray("lt");

        // Only categories present in the arguments become sift keys, appended in this fixed order,
        // so index i in siftKeys and siftValues always names the same category. With none present,
        // the sift tab is later greyed and disabled.
        if(tps != null) {
            siftKeys.add("tp");
            siftValues.add(tps);
        }
        if(rgs != null) {
            siftKeys.add("rg");
            siftValues.add(rgs);

        }
        if(pts != null) {
            siftKeys.add("pt");
            siftValues.add(pts);
        }
        if(lts != null) {
            siftKeys.add("lt");
            siftValues.add(lts);
        }

        // When page is given, it is put in front of channelId in the list file name.
        if(page != null) {
            listUrl = "http://list1.example/mobile/newipadc/sub/" + page + channelId + ".xml.zip";
        } else {
            listUrl = "http://list1.example/mobile/newipadc/sub/" + channelId + ".xml.zip";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Header and footer views are inflated without a parent because initData attaches them to
        // the list later.
        rootView = inflater.inflate(R.layout.channel_main, null);
        headerAdView = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
        footerAdView = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
        footView = inflater.inflate(R.layout.listview_footview, null);

        // Views must be bound before listeners, since bindListeners uses the fields that bindViews
        // sets.
        bindViews(rootView);
        bindListeners(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The ad page is fetched before initData so that adItemMap is ready when the list adapters
        // and ad views are built. adItemMap stays null when there is no page.
        adPage = AdBannerUtils.getAdInformationPage(adClassName, 0);
        if(adPage != null) {
            adItemMap = adPage.getItemMap();
        }
        initData(savedInstanceState);
        AdBannerUtils.showFixedAdView(getActivity(), bottomAdLayout, adItemMap,
                65535);

    }

    public void bindViews(View view)
    {
        promptLayout = ((FrameLayout) view.findViewById(R.id.prompt_framelayout));
        loadingLayout = ((LinearLayout) view.findViewById(R.id.loading));
        errorLayout = ((LinearLayout) view.findViewById(R.id.error));

        listView = ((ListView) view.findViewById(R.id.channel_listview));

        // Looked up through secondTextIds so the field for each tab matches the index order that
        // updateSortTabs assumes.
        newText = ((TextView) view.findViewById(secondTextIds[1]));
        hotText = ((TextView) view.findViewById(secondTextIds[0]));
        voteText = ((TextView) view.findViewById(secondTextIds[2]));
        letterText = ((TextView) view.findViewById(secondTextIds[3]));
        siftText = ((TextView) view.findViewById(secondTextIds[4]));

        newLayout = ((LinearLayout) view.findViewById(R.id.channel_linearlayout_second_new));
        hotLayout = ((LinearLayout) view.findViewById(R.id.channel_linearlayout_second_hot));
        voteLayout = ((LinearLayout) view.findViewById(R.id.channel_linearlayout_second_vote));
        letterLayout = ((LinearLayout) view.findViewById(R.id.channel_linearlayout_second_letter));
        siftLayout = ((LinearLayout) view.findViewById(R.id.channel_linearlayout_second_sift));

        sliderImage = ((ImageView) view.findViewById(R.id.channel_second_slider_image));
        middleLayout = ((RelativeLayout) view.findViewById(R.id.channel_middler_layout));

        letterView = ((LinearLayout) view.findViewById(R.id.channel_letter_view));
        letterOverlay = ((TextView) view.findViewById(R.id.channel_letter_overlay));

        mainLayout = ((LinearLayout) view.findViewById(R.id.channel_main));

        downLoadingLayout = ((LinearLayout) view.findViewById(R.id.channel_down_loading));
        siftImage = ((ImageView) view.findViewById(R.id.channel_imageview_shaixuan));

        titleText = ((TextView) view.findViewById(R.id.title));
        bottomAdLayout = ((LinearLayout) view.findViewById(R.id.page_bottom_ad));

        searchEdit = ((EditText) view.findViewById(R.id.search_edittext));
        clearImage = ((ImageView) view.findViewById(R.id.search_imageview_clear));
        searchLayout = ((RelativeLayout) view.findViewById(R.id.search_relativelayout));

    }

    public void bindListeners(View view)
    {
        // Opening the sift dialog highlights the tab; the dialog's cancel listener turns it black
        // again.
        siftLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                searchEdit.clearFocus();
                siftText.setTextColor(orangeColor);
                showSiftDialog();
            }
        });
        newLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                searchEdit.clearFocus();
                // Acts only when this tab is not already the current sort: it hides the letter
                // bar, slides the indicator, cancels the running task, and sorts and filters the
                // channel list again.
                if(sortKey != "sort_new") {
                    letterView.setVisibility(View.GONE);
                    sortKey = "sort_new";
                    updateSortTabs(v);
                    if(loadTask != null) {
                        loadTask.cancel(true);
                    }

                    loadTask = new SecondLevelLoadTask(channelList);
                    loadTask.execute();
                }
            }
        });
        hotLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                searchEdit.clearFocus();
                if(sortKey != "sort_hot") {
                    letterView.setVisibility(View.GONE);
                    sortKey = "sort_hot";
                    updateSortTabs(v);
                    if(loadTask != null) {
                        loadTask.cancel(true);
                    }

                    loadTask = new SecondLevelLoadTask(channelList);
                    loadTask.execute();
                }
            }
        });
        voteLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                searchEdit.clearFocus();
                if(sortKey != "sort_vote") {
                    letterView.setVisibility(View.GONE);
                    sortKey = "sort_vote";
                    updateSortTabs(v);
                    if(loadTask != null) {
                        loadTask.cancel(true);
                    }

                    loadTask = new SecondLevelLoadTask(channelList);
                    loadTask.execute();
                }
            }
        });
        // Leaves the letter bar alone here; SecondLevelLoadTask shows it once the sorted list and
        // its section index are ready.
        letterLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                searchEdit.clearFocus();
                if(sortKey != "sort_letter") {
                    sortKey = "sort_letter";
                    updateSortTabs(v);
                    if(loadTask != null) {
                        loadTask.cancel(true);
                    }

                    loadTask = new SecondLevelLoadTask(channelList);
                    loadTask.execute();
                }
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                searchEdit.clearFocus();
                // Position 0 is the header ad view added in initData, so the row at position p
                // shows displayList item p - 1. The header and footers were added as not
                // selectable, so clicks on them do not reach this listener.
                ChannelItem item = displayList.get(position - 1);
                String kind = item.getNt();
                Bundle bundle;
                // nt "1" marks a sub-channel. A new ChannelFragment opens with that item's sift
                // values, its own id and name, and an ad class name that joins this class name and
                // the item name, for example "A" and "B" give "A-B".
                if(!TextUtils.isEmpty(kind) && kind.equals("1")) {

                    HashMap<String, String> params = item.getSearchMap();
                    bundle = new Bundle();
                    putSiftArgs(params, bundle);
                    String name = item.getName();
                    StatReporter.getInstance().reportMbView(name);
                    String id1 = item.getId();
                    String page = item.getP();
                    bundle.putString("channelname", name);
                    bundle.putString("channelid", id1);
                    bundle.putString("channelpage", page);
                    bundle.putString("classid", classId);
                    bundle.putString("classname", className);
                    bundle.putString("subclassid", id1);
                    bundle.putString("subclassname", name);
                    bundle.putString("adclassname", className + "-" + name);
                    ChannelFragment fg = new ChannelFragment();
                    fg.setArguments(bundle);
                    ((FrameFragmentActivity) getActivity()).openSecondLevel(R.id.content_fg,
                            fg, name);
                } else if(!TextUtils.isEmpty(kind) && kind.equals("0")) {

                    StatReporter.getInstance().reportMbView("AP详情页面");
                    String name = item.getName();
                    String id1 = item.getId();
                    bundle = new Bundle();
                    bundle.putString("detailsname", name);
                    bundle.putString("detailsid", id1);
                    bundle.putString("classid", classId);
                    bundle.putString("classname", className);
                    bundle.putString("subclassid", subClassId);
                    bundle.putString("subclassname", subClassName);
                    bundle.putString("adclassname", adClassName);

                    DetailsFragment detailsFragment = new DetailsFragment();
                    detailsFragment.setArguments(bundle);
                    ((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.detail_fg,
                            detailsFragment, name);
                }
            }
        });

        titleText.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus) {
                    titleText.setTextColor(blueFocusColor);
                } else {
                    titleText.setTextColor(whiteColor);
                }
            }
        });

        // Shows the soft keyboard while the search box has focus and hides it when focus is lost,
        // so every clearFocus call elsewhere also closes the keyboard.
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus) {
                    FrameFragmentActivity.inputMethodManager.showSoftInput(searchEdit,
                            InputMethodManager.SHOW_IMPLICIT);
                } else {
                    FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(
                            searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Trimmed, so adding only spaces is not a new keyword. Example: typing "ab " after
                // "ab" yields "ab", which equals searchKeyword, so nothing runs again.
                String keyword = s.toString().trim();
                if(!keyword.equals(searchKeyword)) {
                    searchKeyword = keyword;
                    // A non-empty keyword filters allList. An empty one restores allList and hides
                    // the clear button, but only once a sift run has created allList.
                    if(searchKeyword.length() >= 1) {
                        clearImage.setVisibility(View.VISIBLE);

                        if(searchEnabled) {
                            searchChannels(searchKeyword);
                        }
                    } else {
                        if(allList != null) {
                            displayList = allList;
                            secondLevelAdapter.setMovies(displayList);
                            secondLevelAdapter.notifyDataSetChanged();
                            clearImage.setVisibility(View.GONE);
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void afterTextChanged(Editable s)
            {
            }
        });

        // Clearing the text fires onTextChanged with an empty keyword, which restores the
        // unsearched list.
        clearImage.setOnClickListener(new OnClickListener() {

            public void onClick(View v)
            {
                searchEdit.clearFocus();
                searchEdit.setText("");
            }
        });

        siftLayout.setFocusable(true);
        hotLayout.setFocusable(true);
        letterLayout.setFocusable(true);
        newLayout.setFocusable(true);
        voteLayout.setFocusable(true);
        listView.setFocusable(true);
    }

    public void initData(Bundle savedInstanceState)
    {
        // The loader is given handler, whose messages lead to onChannelsLoaded, onChannelsFailed
        // or reloadChannels.
        imageLogic = ImageLogic.create(getActivity());
        pageLoader = new NetworkCache(getActivity(), 2, handler);
        pageLoader.setStatsEnabled(true);
        pageLoader.setStatsPage(channelId);
        pageLoader.setStatsAction(channelName);
        // Turns letter-bar touches into the onDown and onScroll callbacks below.
        gestureDetector = new GestureDetector(this);

        // Header and footers are added before any adapter is set, which ListView on older
        // platforms requires. The header shifts every row down by one position, which the click
        // handler and scrollToLetter allow for.
        listView.addHeaderView(headerAdView, null, false);
        listView.addFooterView(footView, null, false);
        listView.addFooterView(footerAdView, null, false);
        promptLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        titleText.setText(channelName);

        // Being long-clickable makes the letter bar's own onTouchEvent consume ACTION_DOWN even
        // though onTouch returns false for it, so the move and up events that follow still reach
        // onTouch.
        letterView.setOnTouchListener(this);
        letterView.setLongClickable(true);

        // Restores the tab color and indicator for the kept sortKey when the view is recreated; on
        // a first run only the hot branch applies.
        if(sortKey.equals("sort_hot")) {
            hotText.setTextColor(orangeColor);
        }
        if(sortKey.equals("sort_new")) {
            newText.setTextColor(orangeColor);
            animateIndicator();
        }

        if(sortKey.equals("sort_sift")) {
            siftText.setTextColor(orangeColor);
        }

        if(sortKey.equals("sort_letter")) {
            letterText.setTextColor(orangeColor);
            letterView.setVisibility(View.VISIBLE);
            animateIndicator();
        }

        if(sortKey.equals("sort_vote")) {
            voteText.setTextColor(orangeColor);
            animateIndicator();
        }

        // A kept keyword is put back into the box; otherwise the hint names the ad class name.
        if(searchKeyword != null && !searchKeyword.equals("")) {
            searchEdit.setText(searchKeyword);

            clearImage.setVisibility(View.VISIBLE);
        } else {
            String nullSearchKeyword = "在<" + adClassName + ">中搜索...";
            searchEdit.setHint(nullSearchKeyword);
        }

        if(firstLoad) {
            firstLoad = false;
            pageLoader.loadList(listUrl);
        } else {
            // Relies on displayList and the adapters left by the earlier load on this instance.
            showResults();
        }
    }

    public void onChannelsLoaded()
    {
        // The result is read from the app-wide extras under channelKey, not from the message; the
        // unchecked cast expects a List of ChannelItem there.
        channelList = (List<ChannelItem>) PPStvApp.getInstance().getExtras()
                .get("channelKey");
        if(channelList != null && channelList.size() > 0) {
            // The first item's nt decides the mode for the whole list. A value other than "1" or
            // "0" starts no task, so the loading panel stays shown.
            String kind = channelList.get(0).getNt();
            if(!TextUtils.isEmpty(kind) && kind.equals("1")) {
                AdBannerUtils.showFixedAdView(getActivity(), headerAdView, adItemMap,
                        0);
                AdBannerUtils.showFixedAdView(getActivity(), footerAdView, adItemMap,
                        -1);

                isFirstLevel = true;
                new FirstLevelLoadTask(channelList).execute();
            } else if(!TextUtils.isEmpty(kind) && kind.equals("0")) {
                AdBannerUtils.showFixedAdView(getActivity(), headerAdView, adItemMap,
                        0);
                AdBannerUtils.showFixedAdView(getActivity(), footerAdView, adItemMap,
                        -1);

                isFirstLevel = false;

                // Without sift categories the sift tab is greyed and disabled. updateSortTabs and
                // showResults apply this again because they reset tab colors.
                if(siftKeys.size() == 0) {
                    siftText.setTextColor(grayColor);
                    siftLayout.setEnabled(false);
                    siftImage.setImageResource(R.drawable.ic_shaixuan_disable);
                }

                loadTask = new SecondLevelLoadTask(channelList);
                loadTask.execute();
            }
        } else {
            // An empty or missing list is shown as an error, the same as a failed load.
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onChannelsFailed()
    {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the clicked tab is already highlighted. Otherwise it slides the indicator
     * from the old tab's left edge to the new one over 100 ms, keeps it there with fill-after,
     * then turns every tab black and the clicked one orange. Example: moving from hot (index 0) to
     * vote, the loop finds vote's id at index 2 and sets sortIndex to 2.
     */
    private void updateSortTabs(View v)
    {
        if(secondLayoutIds[sortIndex] != v.getId()) {
            LinearLayout previousLayout = (LinearLayout) rootView
                    .findViewById(secondLayoutIds[sortIndex]);

            indicatorFromX = previousLayout.getLeft() - previousLayout.getPaddingLeft();
            indicatorToX = v.getLeft() - v.getPaddingLeft();
            TranslateAnimation indicatorSlider = new TranslateAnimation(indicatorFromX,
                    indicatorToX, 0, 0);
            indicatorSlider.setDuration(100);
            indicatorSlider.setFillAfter(true);
            sliderImage.startAnimation(indicatorSlider);

            for(int i = 0; i < secondTextIds.length; i++) {
                TextView t = (TextView) rootView.findViewById(secondTextIds[i]);
                t.setTextColor(Color.BLACK);
                if(secondLayoutIds[i] == v.getId()) {
                    sortIndex = i;
                    t.setTextColor(orangeColor);
                }

                // The sift tab is greyed again because the loop has just turned it black.
                if(siftKeys.size() == 0) {
                    siftText.setTextColor(grayColor);
                    siftLayout.setEnabled(false);
                    siftImage.setImageResource(R.drawable.ic_shaixuan_disable);
                }
            }

        }
    }

    /**
     * Replays the last stored slide; on a new instance both ends are 0, so the slider does not
     * move.
     */
    private void animateIndicator()
    {
        TranslateAnimation indicatorSlider = new TranslateAnimation(indicatorFromX, indicatorToX, 0,
                0);
        indicatorSlider.setDuration(100);
        indicatorSlider.setFillAfter(true);
        sliderImage.startAnimation(indicatorSlider);

    }

    /**
     * Builds a fresh full-screen dialog each time, after cancelling one that is still showing.
     * show() runs before setContentView, and the views are then looked up inside the dialog. For
     * each sift category a titled row with a grid of its values is added; every adapter shares
     * siftItems to mark the chosen values.
     */
    private void showSiftDialog()
    {
        if(siftDialog != null && siftDialog.isShowing()) {
            siftDialog.cancel();
        }
        siftDialog = new Dialog(getActivity(), R.style.dialog_fullscreen);
        siftDialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
        siftDialog.show();
        siftDialog.setContentView(R.layout.channel_sift_popupwindow);

        final LinearLayout popLayout = (LinearLayout) siftDialog
                .findViewById(R.id.channel_pop_layout);
        final LinearLayout container = (LinearLayout) siftDialog
                .findViewById(R.id.channel_sift_container);

        popLayout.removeAllViews();

        siftAdapters = new ArrayList<ChannelSiftAdapter>();
        for(int i = 0; i < siftKeys.size(); i++) {
            final ChannelSiftAdapter adapter = new ChannelSiftAdapter();
            // Redraws the tag strip from siftItems; each pass of the loop gives the same result.
            refreshSiftTags(container, siftItems);
            siftAdapters.add(adapter);
            adapter.setSelected(siftItems);
            View siftItem = inflater.inflate(R.layout.channel_sift_popwindow_item, null);
            TextView itemText = (TextView) siftItem.findViewById(R.id.channel_pop_textview);
            GridView gridView = (GridView) siftItem.findViewById(R.id.channel_pop_gridview);

            String siftKey = siftKeys.get(i);

            // siftKeys only holds these four keys, so every row gets one of these titles.
            if(siftKey.equals("tp")) {
                itemText.setText("类型");
            }

            if(siftKey.equals("rg")) {
                itemText.setText("地区");
            }
            if(siftKey.equals("pt")) {
                itemText.setText("年份");
            }
            if(siftKey.equals("lt")) {
                itemText.setText("字母");
            }

            adapter.setLabels(siftValues.get(i));

            gridView.setAdapter(adapter);

            // Copied to a final local so the click listener refers to this row's category.
            final int categoryIndex = i;
            gridView.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    String[] strings = siftValues.get(categoryIndex);
                    // Positions past the end of this category's values are ignored.
                    if(position < strings.length) {
                        String siftType = siftKeys.get(categoryIndex);
                        String siftValue = strings[position];
                        ChannelSiftItem newItem = new ChannelSiftItem();
                        newItem.setType(siftType);
                        newItem.setValue(siftValue);
                        newItem.setSelected(true);

                        // Reuse an existing tag of the same type instead of adding a second one
                        boolean flag2 = true;
                        for(int k = 0; k < siftItems.size(); k++) {
                            ChannelSiftItem item = siftItems.get(k);
                            String iType = item.getType();
                            if(iType.equals(siftType)) {
                                // Overwrites the value of the existing tag and selects it again,
                                // so choosing a second type value swaps the tag instead of adding
                                // one.
                                item.setValue(siftValue);
                                item.setSelected(true);
                                flag2 = false;
                                break;
                            }
                        }
                        if(flag2) {
                            siftItems.add(newItem);
                        }

                        // After the tags change, the strip is redrawn, this grid is marked again,
                        // and the list is sorted and filtered with the new tags.
                        refreshSiftTags(container, siftItems);
                        adapter.notifyDataSetChanged();

                        if(loadTask != null) {
                            loadTask.cancel(true);
                        }

                        loadTask = new SecondLevelLoadTask(channelList);
                        loadTask.execute();
                    }
                }
            });
            popLayout.addView(siftItem);
        }

        // Cancelling, which includes a touch outside the dialog, turns the sift tab black again.
        siftDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                siftText.setTextColor(Color.BLACK);
            }
        });

    }

    /**
     * Redraws one clickable label per selected tag. Index i is captured so a click deselects that
     * same tag; deselected tags stay in the list, so indices do not shift. A click removes the
     * label, refreshes every category grid and starts a new sort-and-filter task.
     */
    private void refreshSiftTags(final LinearLayout container, final List<ChannelSiftItem> items)
    {
        LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
        container.removeAllViews();

        for(int i = 0; i < items.size(); i++) {
            ChannelSiftItem siftItem = siftItems.get(i);
            if(siftItem.isSelected()) {
                final View labelItem = inflater.inflate(R.layout.channel_sift_layout_item,
                        null);
                final int position = i;
                labelItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0)
                    {
                        container.removeView(labelItem);
                        ChannelSiftItem item = items.get(position);
                        item.setSelected(false);

                        for(int k = 0; k < siftAdapters.size(); k++) {
                            ChannelSiftAdapter siftAdapter = siftAdapters.get(k);
                            siftAdapter.notifyDataSetChanged();
                        }
                        if(loadTask != null) {
                            loadTask.cancel(true);
                        }

                        loadTask = new SecondLevelLoadTask(channelList);
                        loadTask.execute();
                    }
                });

                ((TextView) labelItem.findViewById(R.id.channel_sift_item_textview)).setText(siftItem
                        .getValue());
                labelItem.setFocusable(true);
                container.addView(labelItem);
            }
        }
    }

    /**
     * Copies the four sift categories from an item's search map into the bundle as arrays split on
     * commas, so "a,b" becomes {"a", "b"}. Other keys are dropped. The child's onCreate reads
     * these same keys.
     */
    private void putSiftArgs(HashMap<String, String> params, Bundle bundle)
    {
        for(Map.Entry<String, String> entry: params.entrySet()) {
            String key = entry.getKey();
            if(key.equals("tp")) {
                bundle.putStringArray("tp", entry.getValue().split(","));
            } else if(key.equals("rg")) {
                bundle.putStringArray("rg", entry.getValue().split(","));
            } else if(key.equals("pt")) {
                bundle.putStringArray("pt", entry.getValue().split(","));
            } else if(key.equals("lt")) {
                bundle.putStringArray("lt", entry.getValue().split(","));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        // Lifting the finger hides the letter overlay; every other event goes to the gesture
        // detector.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            letterOverlay.setVisibility(View.GONE);
            return false;

        } else {
            return gestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // A touch on the letter bar jumps at once to the touched letter and shows the overlay.
        scrollToLetter(e);
        letterOverlay.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Uses e2, the latest event, so the jump follows the finger while it drags.
        scrollToLetter(e2);

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    /**
     * Maps the touch's screen y to one of 26 equal bands of the letter bar. Example: a bar 520 px
     * high has 20 px bands; if rawY minus top minus offset is 45, f is 2.25 and band 2 shows C.
     * The cast truncates toward zero, so values between -1 and 0 fall in band 0, and bands below 0
     * or above 25 match no case and do nothing.
     */
    public void scrollToLetter(MotionEvent e)
    {

        int offset = mainLayout.getHeight() - letterView.getHeight();
        float f = ((e.getRawY() - letterView.getTop() - offset)) / (letterView.getHeight() / 26f);
        int letter = (int) f;

        int position;

        // The band index doubles as the section index. getPositionForSection returns -1 when no
        // item starts with that letter, and the list is then left where it is. The overlay letter
        // is still updated. The header puts each row one position after its adapter position.
        switch (letter) {
            case 0:
                letterOverlay.setText("A");

                position = secondLevelAdapter.getPositionForSection(0);
                if(position != -1) {
                    // An offset of 0 puts the first row of that letter at the top of the list.
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 1:
                letterOverlay.setText("B");

                position = secondLevelAdapter.getPositionForSection(1);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 2:
                letterOverlay.setText("C");
                position = secondLevelAdapter.getPositionForSection(2);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 3:
                letterOverlay.setText("D");
                position = secondLevelAdapter.getPositionForSection(3);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 4:
                letterOverlay.setText("E");
                position = secondLevelAdapter.getPositionForSection(4);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 5:
                letterOverlay.setText("F");
                position = secondLevelAdapter.getPositionForSection(5);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 6:
                letterOverlay.setText("G");
                position = secondLevelAdapter.getPositionForSection(6);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 7:
                letterOverlay.setText("H");
                position = secondLevelAdapter.getPositionForSection(7);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }

                break;

            case 8:
                letterOverlay.setText("I");

                position = secondLevelAdapter.getPositionForSection(8);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 9:
                letterOverlay.setText("J");

                position = secondLevelAdapter.getPositionForSection(9);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 10:
                letterOverlay.setText("K");

                position = secondLevelAdapter.getPositionForSection(10);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;
            case 11:
                letterOverlay.setText("L");

                position = secondLevelAdapter.getPositionForSection(11);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;
            case 12:
                letterOverlay.setText("M");

                position = secondLevelAdapter.getPositionForSection(12);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 13:
                letterOverlay.setText("N");

                position = secondLevelAdapter.getPositionForSection(13);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;
            case 14:
                letterOverlay.setText("O");

                position = secondLevelAdapter.getPositionForSection(14);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }

                break;
            case 15:
                letterOverlay.setText("P");

                position = secondLevelAdapter.getPositionForSection(15);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 16:
                letterOverlay.setText("Q");

                position = secondLevelAdapter.getPositionForSection(16);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;
            case 17:
                letterOverlay.setText("R");

                position = secondLevelAdapter.getPositionForSection(17);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 18:
                letterOverlay.setText("S");

                position = secondLevelAdapter.getPositionForSection(18);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;
            case 19:
                letterOverlay.setText("T");

                position = secondLevelAdapter.getPositionForSection(19);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 20:
                letterOverlay.setText("U");

                position = secondLevelAdapter.getPositionForSection(20);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 21:
                letterOverlay.setText("V");

                position = secondLevelAdapter.getPositionForSection(21);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 22:
                letterOverlay.setText("W");

                position = secondLevelAdapter.getPositionForSection(22);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 23:
                letterOverlay.setText("X");

                position = secondLevelAdapter.getPositionForSection(23);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 24:
                letterOverlay.setText("Y");

                position = secondLevelAdapter.getPositionForSection(24);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;

            case 25:
                letterOverlay.setText("Z");

                position = secondLevelAdapter.getPositionForSection(25);
                if(position != -1) {
                    listView.setSelectionFromTop(position + 1, 0);
                }
                break;
        }
    }

    /**
     * Redraws from the kept displayList and isFirstLevel after the view is recreated, without a
     * new load, using the adapters built by the earlier tasks. An empty or null list shows the
     * error panel. In letter mode the section index is rebuilt so the letter bar can jump.
     */
    public void showResults()
    {
        if(displayList != null && displayList.size() > 0) {
            if(isFirstLevel) {
                AdBannerUtils.showFixedAdView(getActivity(), headerAdView, adItemMap,
                        0);
                AdBannerUtils.showFixedAdView(getActivity(), footerAdView, adItemMap,
                        -1);
                firstLevelAdapter.setMovies(displayList);
                listView.setAdapter(firstLevelAdapter);
                middleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
            } else {
                AdBannerUtils.showFixedAdView(getActivity(), headerAdView, adItemMap,
                        0);
                AdBannerUtils.showFixedAdView(getActivity(), footerAdView, adItemMap,
                        -1);
                isFirstLevel = false;
                secondLevelAdapter.setMovies(displayList);
                listView.setAdapter(secondLevelAdapter);
                if(sortKey.equals("sort_letter")) {
                    secondLevelAdapter.rebuildSectionIndex();
                }
                if(siftKeys.size() == 0) {
                    siftText.setTextColor(grayColor);
                    siftLayout.setEnabled(false);
                    siftImage.setImageResource(R.drawable.ic_shaixuan_disable);
                }
            }
            promptLayout.setVisibility(View.GONE);
        } else {
            onChannelsFailed();
        }
    }

    /**
     * Runs on message 103 and rebuilds the list from the extras, choosing the task by the first
     * item's nt as onChannelsLoaded does, but without touching panels or ads. An empty list or
     * another nt changes nothing.
     */
    public void reloadChannels()
    {
        channelList = (List<ChannelItem>) PPStvApp.getInstance().getExtras()
                .get("channelKey");
        if(channelList != null && channelList.size() > 0) {
            String kind = channelList.get(0).getNt();
            // Compares from the literal side, so a null nt falls through both branches.
            if("1".equals(kind)) {
                new FirstLevelRefreshTask(channelList).execute();
            } else if("0".equals(kind)) {
                new SecondLevelSortTask(channelList).execute();
            }
        }
    }

    @Override
    public void onResume()
    {
        if(imageLogic != null) {
            imageLogic.resume();
        }
        // The loader is resumed here and stopped in onDestroyView; images pause and resume with
        // the fragment.
        if(pageLoader != null) {
            pageLoader.setStopped(false);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        if(imageLogic != null) {
            imageLogic.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop()
    {
        // Saved only when the list is on screen; the next completed load task scrolls back to it.
        if(listView != null && listView.isShown()) {
            savedScrollPosition = listView.getFirstVisiblePosition();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        if(pageLoader != null) {
            pageLoader.setStopped(true);
        }
        super.onDestroyView();
    }

    /**
     * Copies the channels so the adapter gets its own list, and builds a new first-level adapter
     * with ad positions computed for that copy. It also sets firstLevelAdapter, so it must run
     * before that adapter is used.
     */
    private List<ChannelItem> prepareFirstLevel(List<ChannelItem> channels)
    {
        List<ChannelItem> filterResults = new ArrayList<ChannelItem>();
        filterResults.addAll(channels);

        HashMap<Integer, Integer> adListMovieViewMap = AdBannerUtils.getAdListMovieViewMap(
                filterResults, adItemMap);
        this.firstLevelAdapter = new MovieAdAdapter(getActivity(), adItemMap, adListMovieViewMap);

        return filterResults;
    }

    /**
     * For each item, every selected tag is checked: tp, rg and pt match when the tag value equals
     * one of the item's comma-separated values for that key, and lt must equal the item's lt
     * exactly. Example: with tag tp "b", an item whose tp is "a,b" stays and one without tp is
     * dropped. The result goes to allList, is narrowed by any search keyword, and gets a new
     * second-level adapter.
     */
    private List<ChannelItem> filterChannels(List<ChannelItem> channels)
    {
        List<ChannelItem> filterResults = new ArrayList<ChannelItem>();
        for(int i = 0; i < channels.size(); i++) {
            ChannelItem channelItem = channels.get(i);
            HashMap<String, String> params = channelItem.getSearchMap();

            for(int k = 0; k < siftItems.size(); k++) {
                ChannelSiftItem item = siftItems.get(k);
                String itemType = item.getType();
                String itemValue = item.getValue();

                if(item.isSelected()) {

                    if(itemType.equals("tp")) {
                        // An item that lacks this key fails the tag, because the flag stays false.
                        typeMatch = false;
                        String typeReal = params.get("tp");
                        if(typeReal != null) {
                            String[] tp = typeReal.split(",");
                            for(int j = 0; j < tp.length; j++) {
                                if(tp[j].equals(itemValue)) {
                                    typeMatch = true;
                                    break;
                                }
                            }
                        }
                    }

                    if(itemType.equals("rg")) {
                        regionMatch = false;
                        String regionReal = params.get("rg");
                        if(regionReal != null) {
                            String[] rg = regionReal.split(",");
                            for(int j = 0; j < rg.length; j++) {
                                if(rg[j].equals(itemValue)) {
                                    regionMatch = true;
                                    break;
                                }
                            }
                        }
                    }

                    if(itemType.equals("pt")) {
                        yearMatch = false;
                        String yearReal = params.get("pt");
                        if(yearReal != null) {
                            String[] pt = yearReal.split(",");
                            for(int j = 0; j < pt.length; j++) {
                                if(pt[j].equals(itemValue)) {
                                    yearMatch = true;
                                    break;
                                }
                            }
                        }

                    }

                    if(itemType.equals("lt")) {
                        letterMatch = false;
                        if(itemValue.equals(channelItem.getLt())) {
                            letterMatch = true;
                        }
                    }
                }
            }

            // A flag still true is a type with no selected tag, so it passes.
            if(regionMatch && letterMatch && yearMatch && typeMatch) {
                filterResults.add(channelItem);
            }
            // Reset so the next item starts with every type passing.
            regionMatch = true;
            letterMatch = true;
            yearMatch = true;
            typeMatch = true;
        }

        // Keeps the sifted list before search, so clearing the search box returns to it.
        allList = new ArrayList<ChannelItem>();
        allList.addAll(filterResults);

        if(searchKeyword != null && !searchKeyword.equals("")) {

            filterResults = new ArrayList<ChannelItem>();
            for(int i = 0; i < allList.size(); i++) {
                ChannelItem item = allList.get(i);
                // Substring match on the name, case-sensitive as String.contains is.
                if(item.getName().contains(searchKeyword)) {
                    filterResults.add(item);
                }
            }
        }

        // Ad positions are computed for the final list, so the adapter places ads against the rows
        // actually shown.
        HashMap<Integer, Integer> adListMovieViewMap = AdBannerUtils.getAdListMovieViewMap(
                filterResults, adItemMap);
        this.secondLevelAdapter = new ChannelMovieAdapter(getActivity(), imageLogic, adItemMap,
                adListMovieViewMap);

        return filterResults;
    }

    /**
     * Filters the sifted list by a name substring and shows the result on the current adapter.
     * Before the first sift run allList is null, and nothing happens.
     */
    private void searchChannels(String keyword)
    {
        searchEnabled = false;
        if(keyword == null || allList == null) {
            searchEnabled = true;
            return;
        }
        List<ChannelItem> filterResults = new ArrayList<ChannelItem>();
        for(int i = 0; i < allList.size(); i++) {

            ChannelItem item = allList.get(i);
            if(item.getName().contains(keyword)) {
                filterResults.add(item);
            }
        }
        displayList = filterResults;
        secondLevelAdapter.setMovies(displayList);
        secondLevelAdapter.notifyDataSetChanged();
        searchEnabled = true;
    }

    /**
     * Refresh path for second-level mode: sorts channelList in the background, then filters on the
     * UI thread and sets a fresh adapter along with its section index.
     */
    class SecondLevelSortTask extends AsyncTask<Void, Void, Boolean>
    {
        private List<ChannelItem> channels;

        public SecondLevelSortTask(List<ChannelItem> channels)
        {
            this.channels = channels;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return sortInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onSortFinished(result);
        }

        /**
         * Filtering happens here, after the sort, so it sees the sorted order; channels is the
         * same list object that callers passed as channelList.
         */
        protected void onSortFinished(Boolean result)
        {
            super.onPostExecute(result);
            if(result) {
                displayList = filterChannels(channels);
                secondLevelAdapter.setMovies(displayList);
                listView.setAdapter(secondLevelAdapter);
                secondLevelAdapter.rebuildSectionIndex();
                PpsLog.info("listlogic", "频道二级页面已经更新为新数据了");
            }
        }

        /**
         * Sorts in place with the comparator for sortKey. Collections.sort is stable, so items
         * with equal keys keep their earlier order.
         */
        protected Boolean sortInBackground(Void... params)
        {
            if(sortKey.equals("sort_hot")) {
                Collections.sort(channelList, hotComparator);
            }
            if(sortKey.equals("sort_new")) {
                Collections.sort(channelList, newComparator);
            }

            if(sortKey.equals("sort_letter")) {
                Collections.sort(channelList, letterComparator);
            }
            if(sortKey.equals("sort_vote")) {
                Collections.sort(channelList, voteComparator);
            }
            return true;
        }
    }

    /**
     * Main second-level path: shows the loading strip, sorts and filters in the background, then
     * shows the result and restores the saved scroll position.
     */
    class SecondLevelLoadTask extends AsyncTask<Void, Void, Boolean>
    {
        private List<ChannelItem> channels;

        public SecondLevelLoadTask(List<ChannelItem> channels)
        {
            this.channels = channels;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return sortAndFilter(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onSecondLevelLoaded(result);
        }

        protected void onSecondLevelLoaded(Boolean result)
        {
            super.onPostExecute(result);
            // A null displayList shows the error panel instead of an empty list.
            if(result && displayList != null) {
                secondLevelAdapter.setMovies(displayList);
                listView.setAdapter(secondLevelAdapter);
                listView.setSelection(savedScrollPosition);
                savedScrollPosition = 0;
                promptLayout.setVisibility(View.GONE);
                downLoadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Only letter mode rebuilds the section index and shows the letter bar, which
                // scrollToLetter reads.
                if(sortKey.equals("sort_letter")) {
                    secondLevelAdapter.rebuildSectionIndex();
                    letterView.setVisibility(View.VISIBLE);
                }
            } else {
                onChannelsFailed();
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the background step, hiding the list while the loading
            // strip shows.
            super.onPreExecute();
            downLoadingLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        /**
         * Sorts channelList for the current sort, then filters the task's channels, which every
         * caller here passes as that same list object, so the filter sees the new order. Runs off
         * the UI thread and replaces displayList, allList and secondLevelAdapter.
         */
        protected Boolean sortAndFilter(Void... params)
        {
            if(sortKey.equals("sort_hot")) {
                Collections.sort(channelList, hotComparator);
                displayList = filterChannels(channels);
            }
            if(sortKey.equals("sort_new")) {
                Collections.sort(channelList, newComparator);
                displayList = filterChannels(channels);
            }

            if(sortKey.equals("sort_letter")) {
                Collections.sort(channelList, letterComparator);
                displayList = filterChannels(channels);
            }
            if(sortKey.equals("sort_vote")) {
                Collections.sort(channelList, voteComparator);
                displayList = filterChannels(channels);
            }
            return true;
        }
    }

    /**
     * Refresh path for the sub-channel menu: the background step does nothing and the list is
     * rebuilt on the UI thread.
     */
    class FirstLevelRefreshTask extends AsyncTask<Void, Void, Boolean>
    {
        private List<ChannelItem> channels;

        public FirstLevelRefreshTask(List<ChannelItem> channels)
        {
            this.channels = channels;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return filterInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onFirstLevelRefreshed(result);
        }

        protected Boolean filterInBackground(Void... params)
        {
            return true;
        }

        protected void onFirstLevelRefreshed(Boolean result)
        {

            super.onPostExecute(result);
            if(result) {
                displayList = prepareFirstLevel(channels);
                firstLevelAdapter.setMovies(displayList);
                listView.setAdapter(firstLevelAdapter);
                PpsLog.info("listlogic", "刷新频道一级页面成功");
            }
        }

    }

    /**
     * First load for the sub-channel menu: builds the list and adapter in the background, then
     * sets the adapter, restores the scroll position, and hides the sort bar and search box, which
     * this mode does not use.
     */
    class FirstLevelLoadTask extends AsyncTask<Void, Void, Boolean>
    {
        private List<ChannelItem> channels;

        public FirstLevelLoadTask(List<ChannelItem> channels)
        {
            this.channels = channels;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return filterInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onFirstLevelLoaded(result);
        }

        protected Boolean filterInBackground(Void... params)
        {
            displayList = prepareFirstLevel(channels);
            return true;
        }

        protected void onFirstLevelLoaded(Boolean result)
        {
            super.onPostExecute(result);
            if(result && displayList != null) {
                firstLevelAdapter.setMovies(displayList);
                listView.setAdapter(firstLevelAdapter);
                listView.setSelection(savedScrollPosition);
                savedScrollPosition = 0;
                middleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Orders by vm read as a float, highest first; a missing or empty score counts as 0.0.
     * Example: 8.5 sorts before 7.0. Text that is not a number makes parseFloat throw, which ends
     * the sort.
     */
    public static class VoteComparator implements Comparator
    {
        public int compare(Object o, Object m)
        {
            ChannelItem it = (ChannelItem) o;
            ChannelItem im = (ChannelItem) m;
            String scoreT = it.getVm();
            String scoreM = im.getVm();
            if(scoreT == null || scoreT.equals("")) {
                scoreT = "0.0";
            }
            if(scoreM == null || scoreM.equals("")) {
                scoreM = "0.0";
            }

            float mvT = Float.parseFloat(scoreT);
            float mvM = Float.parseFloat(scoreM);

            return mvT > mvM ? -1 : (mvT == mvM ? 0 : 1);
        }
    }

    /**
     * Orders by on read as a long, highest first; a missing or empty value counts as 0. Example:
     * 120 sorts before 45. A value that does not parse makes parseLong throw.
     */
    public static class HotComparator implements Comparator
    {
        public int compare(Object o, Object m)
        {
            ChannelItem it = (ChannelItem) o;
            ChannelItem im = (ChannelItem) m;
            String hotT = it.getOn();
            String hotM = im.getOn();
            if(hotT == null || hotT.equals("")) {
                hotT = "0";
            }
            if(hotM == null || hotM.equals("")) {
                hotM = "0";
            }

            long mvT = Long.parseLong(hotT);
            long mvM = Long.parseLong(hotM);

            return mvT > mvM ? -1 : (mvT == mvM ? 0 : 1);
        }
    }

    /**
     * Orders by the first character of lt, lowest first; a missing or empty value counts as "Z".
     * Char codes are compared, so "A" comes before "B" and every uppercase letter before every
     * lowercase one.
     */
    public static class LetterComparator implements Comparator
    {
        public int compare(Object o, Object m)
        {
            ChannelItem it = (ChannelItem) o;
            ChannelItem im = (ChannelItem) m;
            String ltT = it.getLt();
            String ltM = im.getLt();
            if(ltT == null || ltT.equals("")) {
                ltT = "Z";
            }
            if(ltM == null || ltM.equals("")) {
                ltM = "Z";
            }

            char[] charST = ltT.toCharArray();
            char[] charSM = ltM.toCharArray();
            char mvT = charST[0];
            char mvM = charSM[0];

            return mvT > mvM ? 1 : (mvT == mvM ? 0 : -1);
        }
    }

    /**
     * Orders by tm read as a long, highest first; a missing or empty value counts as 0 and so
     * sorts after positive values.
     */
    public static class NewComparator implements Comparator
    {
        public int compare(Object o, Object m)
        {
            ChannelItem it = (ChannelItem) o;
            ChannelItem im = (ChannelItem) m;
            String newT = it.getTm();
            String newM = im.getTm();
            if(newT == null || newT.equals("")) {
                newT = "0";
            }
            if(newM == null || newM.equals("")) {
                newM = "0";
            }

            long mvT = Long.parseLong(newT);
            long mvM = Long.parseLong(newM);

            return mvT > mvM ? -1 : (mvT == mvM ? 0 : 1);
        }
    }
}
