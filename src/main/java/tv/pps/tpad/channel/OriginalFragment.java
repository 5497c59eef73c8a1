/*
 * Shows the program list of one channel section: a ListView with a header ad, a loading footer, a
 * footer ad and a fixed ad at the bottom. onCreate reads the channel and class identifiers from
 * the arguments and builds the list URL. onActivityCreated fetches the ad page and calls
 * setupList, which attaches the header and footers and asks a NetworkCache loader for the list.
 * The loader answers through messageHandler. Every display path then calls buildMovieList, which
 * reads the items stored under "channelKey" in the app's extras and creates a fresh adapter with
 * the ad positions. A row click opens a detail fragment for that item.
 */
package tv.pps.tpad.channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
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
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.loader.ListLoader;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.ChannelItem;

/**
 * 专区节目列表
 */
public class OriginalFragment extends BaseFragment{
    
    /**
     * Empty containers that AdBannerUtils fills: list header, list footer, and the fixed strip at
     * the bottom of the page.
     */
    private LinearLayout headerAdView;
    private LinearLayout footerAdView;
    private LinearLayout bottomAdView;
    /**
     * Covers the list while it loads and holds both the loading and the error layouts.
     */
    private FrameLayout promptFrameLayout;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private View footerView;
    
    private ListView detailsListView;
    private TextView titleView;
   
    private ImageLogic imageLogic;
    private ListLoader listLoader;
    /**
     * Replaced by each successful buildMovieList call, so it stays null until one returns a list.
     */
    private OriginalListAdapter adapter;
    private AdBannersPage adPage;
    /**
     * Stays null when no ad page is found and is passed on as is to the ad helpers.
     */
    private HashMap<Integer, AdBannerItem> adItems;
    
    /**
     * The copy the adapter shows; click positions index into it.
     */
    private List<ChannelItem> movies;
    
    private String channelId;
    private String classId;
    private String className;
    private String channelName;
    /**
     * Key used to look up this page's ad information.
     */
    private String adClassName;
    private String listUrl;
    
    // 标志是否是第一次加载
    private boolean isFirstLoad = true;
    
    @Override
    public boolean isDataReady(){
        return false;
    }
    
    /**
     * 标准的Fragment生命周期
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Arguments are required; without them this throws.
    	Bundle data1 = this.getArguments();
        channelName = data1.getString("channelname");
        channelId = data1.getString("channelid");
        // 专区节目列表页Url
        listUrl = "http://list1.videolist.example/mobile/newipadc/sub/" + channelId + ".xml.zip";
        classId = data1.getString("classid");
        className = data1.getString("classname");
        adClassName = data1.getString("adclassname");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Header and footer layouts are inflated with no parent so they can be added to the
        // ListView.
        View contentView = inflater.inflate(R.layout.original_main, null);
        headerAdView = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
        footerAdView = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
        footerView = inflater.inflate(R.layout.listview_footview, null);

        findViews(contentView);
        bindListeners(contentView);
        
        return contentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adPage = AdBannerUtils.getAdInformationPage(adClassName, 0);
        if (adPage != null) {
            adItems = adPage.getItemMap();
        }
        // setupList runs after adItems is known, because showList passes it to the header and
        // footer ads.
        setupList(savedInstanceState);
        AdBannerUtils.showFixedAdView(getActivity(), bottomAdView, adItems, 65535);
    }
    
    public void findViews(View contentView) {
         
        titleView = (TextView)contentView.findViewById(R.id.title); 
        promptFrameLayout = (FrameLayout) contentView.findViewById(R.id.prompt_framelayout);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading);
        errorLayout = (LinearLayout) contentView.findViewById(R.id.error);
        detailsListView = (ListView) contentView.findViewById(R.id.original_details_listview);
        bottomAdView = (LinearLayout) contentView.findViewById(R.id.page_bottom_ad);  

    }
    
    public void bindListeners(View contentView) {
    	
    	detailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The header ad occupies list position 0, so position 1 maps to movies[0].
                ChannelItem movie = movies.get(position - 1);

                OriginalDetailFragment fragment = new OriginalDetailFragment();
                Bundle data = new Bundle();
                String subclassId = movie.getId();
                String listName = movie.getName();
                
                //上报统计数据
                StatReporter.getInstance().reportMbView(listName);
                
                data.putString("classid", classId);
                data.putString("classname", className);
                data.putString("subclassid", subclassId);
                data.putString("subclassname", listName);
                // The detail page's ad key joins both names, so "Sports" and "Highlights" give
                // "Sports-Highlights".
                data.putString("adclassname",  className + "-" + listName);

                fragment.setArguments(data);
                // 转到剧集详情页
                ((FrameFragmentActivity) getActivity()).openSecondLevel(R.id.content_fg, fragment,
                        listName);
            }
            
        });
    }
    
    public void setupList(Bundle savedInstanceState){
    	
        imageLogic = ImageLogic.create(getActivity());
        // Results arrive as messages to messageHandler on the looper it was created on.
        listLoader = new NetworkCache(getActivity(), 11, messageHandler);
        listLoader.setStatsEnabled(true);
        listLoader.setStatsPage(channelId);
        listLoader.setStatsAction(channelName);
        
        // 设置广告头部View
        detailsListView.addHeaderView(headerAdView, null, false);
        
        //设置加载提示View
        detailsListView.addFooterView(footerView, null, false);
        
        detailsListView.addFooterView(footerAdView, null, false);
        
        //初始状态：加载提示、不显示表单列表;头部信息栏显示专区名称
        promptFrameLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        
        titleView.setText(channelName);

        // The first call starts a network load; the flag is cleared before the request so a repeat
        // call does not load again.
        if (isFirstLoad) {
            isFirstLoad = false;
            listLoader.loadList(listUrl);
        } else {
            showList();
        }
    }

    public void onDataLoaded() {
        showList();
    }

    public void showError() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void showList() {
        
        // 获取影片列表
        movies = buildMovieList();

        // A missing or empty list counts as a failure: the loading view is swapped for the error
        // view, and the prompt frame stays up.
        if (movies == null || movies.size() == 0) {
            
            showError();
            
        } else {
            AdBannerUtils.showFixedAdView(getActivity(), headerAdView, adItems, 0);
            AdBannerUtils.showFixedAdView(getActivity(), footerAdView, adItems, -1);
            
            // The adapter is non-null here, because buildMovieList created it when it returned a
            // list.
            adapter.setItems(movies);
            detailsListView.setAdapter(adapter);
            promptFrameLayout.setVisibility(View.GONE);
        }
    }
    
    public void refreshList() {
        movies = buildMovieList();
        
        // An empty or missing refresh result keeps the list already shown.
        if(movies != null && movies.size() != 0){
            adapter.setItems(movies);
            detailsListView.setAdapter(adapter);
            PpsLog.info("listlogic", "UGC页面已经更新为新数据了");
        }
    }
    
    @Override
    public void onResume() {
        // Image loading is paused and resumed with the fragment; the null checks cover calls
        // before setupList has run.
        if (imageLogic != null) {
            imageLogic.resume();
        }
        if (listLoader != null) {
            listLoader.setStopped(false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (imageLogic != null) {
            imageLogic.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Marks the loader stopped once the view is destroyed; onResume clears the flag again.
        if (listLoader != null) {
            listLoader.setStopped(true);
        }
        super.onDestroyView();
    }

    private List<ChannelItem> buildMovieList() {
        List<ChannelItem> retMovies = null;
                
        List<ChannelItem> tempMovies = new ArrayList<ChannelItem>();
        HashMap<String, Object> extras = PPStvApp.getInstance().getExtras();
        // Unchecked cast: the extras map holds values of any type under string keys.
        List<ChannelItem> movieResult = (List<ChannelItem>) extras.get("channelKey");
        if(movieResult != null){
            // The items are copied into a new list, so later changes to the stored list do not
            // alter what the adapter shows.
            tempMovies.addAll(movieResult);
            // Ad positions are computed over the copied list, so they match the positions the
            // adapter sees.
            HashMap<Integer, Integer> adListMovieViewMap = AdBannerUtils.getAdListMovieViewMap(tempMovies, adItems);
            adapter = new OriginalListAdapter(getActivity(), imageLogic, adItems, adListMovieViewMap);
            retMovies = tempMovies;
        }
        
        return retMovies;
    }
    
    /**
     * Created as a field, so it binds to the looper of the thread that constructs the fragment.
     */
    private Handler messageHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100 shows the loaded list, 101 shows the error view, 103 replaces the list with
            // refreshed data; any other code is ignored.
            if (msg.what == 100) {
                PpsLog.debug("listlogic", "请求ugc成功");
                onDataLoaded();
            } else if (msg.what == 101) {
                PpsLog.debug("listlogic", "请求ugc失败");
                showError();
            } else if (msg.what == 103){
                PpsLog.info("listlogic", "刷新ugc成功");
                refreshList();
            }
        }
    };
}
