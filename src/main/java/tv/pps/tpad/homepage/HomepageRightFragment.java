/*
 * Drives the homepage's right side: a looping poster gallery with a page indicator and caption on
 * top, and a four-column waterfall of cards below. On first creation initData asks NetworkCache,
 * which is given dataHandler, to load the list. dataHandler's messages route to showGallery,
 * showError or refreshData, which read both lists from the application's shared extras and rebuild
 * the gallery and grid. A Timer posts to autoScrollHandler every five seconds, and the gallery
 * advances unless the user is touching it. Taps open a details screen, an external URL for
 * promoted items, or the video player for UGC cards.
 */
package tv.pps.tpad.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.core.StatReporter;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.player.PPSVideoPlayerActivity;

public class HomepageRightFragment extends BaseFragment {

    // UI控件
    private FrameLayout promptLayout;
    private LinearLayout loadingLayout, errorLayout, gridLayout;
    private AutoGallery gallery;
    private FlowIndicator indicator;
    private TextView galleryText, galleryTitle, valuesText;
    private RelativeLayout rightLayout;

    //屏幕类型
    private DisplayMetrics displayMetrics;

    // Gallery
    private HomepageGalleryAdapter adapter;
    /**推荐大全(在本文中称为GALLERY)数据*/
    private List<ChannelItem> topList;
    /**推荐大全(在本文中称为Grid)数据*/
    private List<ChannelItem> downList;
    // 获取数据的辅助类
    private ImageLogic imageLogic;
    /**
     * Created in initData with dataHandler as its handler; onDestroyView sets it stopped and
     * onResume sets it running again.
     */
    private NetworkCache dataLoader;

    /**Grid 包含的列数*/
    private int columnCount = 4;
    
    /**
     * Written on the UI thread by the touch listener, onResume and onPause, and read on the Timer
     * thread by AutoScrollTask, so it is volatile. While true, no auto-scroll message is posted.
     */
    private volatile boolean userTouching = false;
    
    /**
     * showGallery and restartGallery cancel the previous timer before creating a new one, so at
     * most one five-second schedule runs. onDestroyView and onDestroy cancel it.
     */
    private Timer scrollTimer = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment
     * instance, not just its view.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // The filter in registerRefreshReceiver only matches this action; a match re-reads the
            // shared lists and rebuilds both areas.
            if(intent.getAction().equals("tv.pps.tpad.homepage.right")){
                showGallery();
            }
        }
    }

    /**
     * A Handler bound to the looper of the thread that constructs the fragment; the Timer thread
     * only posts message 0 here, so the gallery is changed on that thread.
     */
    Handler autoScrollHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0x00:
                    int galleryPosition= gallery.getSelectedItemPosition();
                    if (galleryPosition < gallery. getCount()) {
                        galleryPosition++;
                    }
                    //模拟向前滑动
                    MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis() , 
                            SystemClock.uptimeMillis() , MotionEvent. ACTION_DOWN , 300, 0, 0 );
                    MotionEvent e2 = MotionEvent.obtain(SystemClock.uptimeMillis() , 
                            SystemClock.uptimeMillis() , MotionEvent. ACTION_MOVE , 100, 0, 0 );
                    // displayMetrics is set in onCreate; without it the gallery just jumps to the
                    // next position.
                    if(displayMetrics == null){//屏幕类型为空，就直接切换
                    	gallery.setSelection(gallery.getSelectedItemPosition() + 1);
                    }else{
	                    // Only densityDpi 320 and 240 animate through onFling. Every other
	                    // density, for example 160, moves by setSelection to the next position.
	                    switch(displayMetrics.densityDpi){
		                    case 320:
		                    	gallery. onFling(e1, e2 , 200, 0 );
		                        break;
		                    case 240:
		                    	gallery. onFling(e1, e2 , 200, 0 );
		                        break;
		                    default:
		                    	gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		                        break;
	                    }
                    }
                    break;
                default:
                    break;
            }
        }  
    };


    /**
     * Runs on the Timer's own thread and only posts a message, leaving all gallery work to
     * autoScrollHandler.
     */
    class AutoScrollTask extends TimerTask {
        public void run() {
            if (!userTouching) {// 用户未触摸时才滚动
                autoScrollHandler.sendEmptyMessage(0x00);
            }
        }
    };
    // 当前的Gallery位置和选定的Gallery索引
    private int galleryPosition = 0, selectedIndex = 0;

    /**
     * 用于取首页数据的Handler
     * */
    private Handler dataHandler = new Handler() {

        // 100 shows the freshly loaded lists, 101 shows the error view, and 103 rebuilds from
        // refreshed data without touching the timer or the loading overlay; any other code is
        // ignored.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // 获取数据成功
            if (msg.what == 100) {
                PpsLog.debug("listlogic", "获取首页右边数据成功");
                showGallery();
            }
            // 获取数据失败
            else if (msg.what == 101) {
                PpsLog.debug("listlogic", "获取首页右边数据失败");
                showError();
            } else if (msg.what == 103) {
                PpsLog.info("listlogic", "刷新首页右边数据成功");
                refreshData();
            }
        }
    };
    
    /**
     * An instance field, so when the same fragment instance gets its activity created again,
     * initData reuses the kept lists through restartGallery instead of downloading.
     */
    private boolean firstLoad = true;

    /** 首页大全列 左右边距*/
    private int cardWidth, spacing, ugcItemHeight, itemHeight;
    /** 存储每个瀑布流列（LinearLayout）对象*/
    private ArrayList<LinearLayout> columns;
    /** 存储每个瀑布流列（LinearLayout）的已有子视图的总高度*/
    private int[] columnHeights;

    /**
     * Reads the sizes once from dimension resources. cardWidth serves both as the column width and
     * as the width put on each FlowTag, and itemHeight and ugcItemHeight are the fixed heights
     * used to balance the columns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources r = getResources();
        cardWidth = r.getDimensionPixelSize(R.dimen.px_162_h);
        spacing = r.getDimensionPixelSize(R.dimen.px_14);
        ugcItemHeight = r.getDimensionPixelSize(R.dimen.px_120_h);
        itemHeight = r.getDimensionPixelSize(R.dimen.px_216_h);
        columnHeights = new int[columnCount];
        displayMetrics = new DisplayMetrics();
        // densityDpi from these metrics decides how autoScrollHandler advances the gallery.
        displayMetrics = getResources().getDisplayMetrics();
        // Registered here so it pairs with the unregister in onDestroy; if no activity is attached
        // yet, nothing is registered.
        registerRefreshReceiver();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs after onCreateView, so the views it shows and fills are already bound.
        initData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.homepage_right_fragment,
                container, false);
        bindViews(contentView);
        setListeners(contentView);
        return contentView;
    }

    public void bindViews(View contentView) {
        promptLayout = ((FrameLayout) contentView.findViewById(R.id.prompt_framelayout));
        loadingLayout = ((LinearLayout) contentView.findViewById(R.id.loading));
        errorLayout = ((LinearLayout) contentView.findViewById(R.id.error));
        gridLayout = ((LinearLayout) contentView.findViewById(R.id.homepage_right_fragment_gridview));
        gallery = ((AutoGallery) contentView.findViewById(R.id.homepage_right_fragment_galleryview));
        indicator = ((FlowIndicator) contentView.findViewById(R.id.homepage_circle_indicator));
        galleryText = ((TextView) contentView.findViewById(R.id.homepage_gallery_text));
        galleryTitle = ((TextView) contentView.findViewById(R.id.homepage_gallery_title));

        valuesText = ((TextView) contentView.findViewById(R.id.homepage_values));
        rightLayout =  (RelativeLayout) contentView.findViewById(R.id.homepage_right_rl);
        
        // The values text is shown only when verbose logging is on.
        if (PpsLog.isVerbose()) {
            valuesText.setVisibility(View.VISIBLE);
        }
    }

    public void setListeners(View contentView) {
        //右边最上边，产品推广内容区
        rightLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int size = topList.size();
                StatReporter statReporter = StatReporter.getInstance();
                statReporter.reportMbView("AP详情页面");
                // selectedIndex can be left over from an earlier, longer list when showGallery
                // keeps it, so it is checked against the current size before get.
                if(selectedIndex < size){
                    ChannelItem ci = topList.get(selectedIndex);
                    if(!ci.isAd()){//不是推广
                        openDetails(ci);
                    } else {
                        // Jump types "0" and "1" both open the click URL with ACTION_VIEW. Any
                        // other type, or a null or empty URL, does nothing beyond the click
                        // report.
                        String adType = ci.getJumpType();
                        String adUrl = ci.getClickUrl();
                        statReporter.reportAdClick(ci.getClickStat(), null);
                        if (adType != null && adType.equals("0")) {
                            if (adUrl != null && !adUrl.equals("")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(adUrl));
                                getActivity().startActivity(intent);
                            }
                        } else if (adType != null && adType.equals("1")) {
                            if (adUrl != null && !adUrl.equals("")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(adUrl));
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                }
                
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                StatReporter statReporter = StatReporter.getInstance();
                statReporter.reportMbView("AP详情页面");
                // Maps the endless gallery position back onto the list; for example, position 103
                // with 5 items gives index 3.
                int index = position % topList.size();
                ChannelItem ci = topList.get(index);
                if(!ci.isAd()){//不是推广
                    openDetails(ci);
                } else {
                    String adType = ci.getJumpType();
                    String adUrl = ci.getClickUrl();
                    statReporter.reportAdClick(ci.getClickStat(), null);
                    if (adType != null && adType.equals("0")) {
                        if (adUrl != null && !adUrl.equals("")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(adUrl));
                            getActivity().startActivity(intent);
                        }
                    } else if (adType != null && adType.equals("1")) {
                        if (adUrl != null && !adUrl.equals("")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(adUrl));
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                int size = topList.size();
                galleryPosition = position;
                // Stored for the banner click handler and for restoring the same item when the
                // gallery is rebuilt.
                selectedIndex = position % size;
                if(selectedIndex < size){
                    ChannelItem ci = topList.get(selectedIndex);
                    indicator.setSeletion(selectedIndex);
                    galleryText.setText(ci.getDesc());
                    galleryTitle.setText(ci.getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // ACTION_DOWN pauses auto-scroll, and ACTION_UP and ACTION_CANCEL resume it. Only
                // ACTION_CANCEL is consumed; every other event still reaches the gallery's own
                // handling.
                switch (e.getAction()) {// 智能滚动
                case MotionEvent.ACTION_DOWN:
                    userTouching = true;
                    break;
                case MotionEvent.ACTION_UP:
					userTouching = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
					userTouching = false;
                    return true;
                default:
                    break;
                }
                return false;// 交给自定义界面
            }
        });
    }

    /**
     * 初始化数据
     * @param savedInstanceState
     */
    public void initData(Bundle savedInstanceState) {
        // A new ImageLogic, loader and adapter are built each time the activity is created, so
        // they bind to the current activity.
        imageLogic = ImageLogic.create(getActivity());
        dataLoader = new NetworkCache(getActivity(), 0, dataHandler);
        adapter = new HomepageGalleryAdapter(imageLogic);
        
        // 显示等待动画
        promptLayout.setVisibility(ViewGroup.VISIBLE);
        // 显示动画提示
        loadingLayout.setVisibility(ViewGroup.VISIBLE);
        if (firstLoad) {// 第一次创建
            firstLoad = false;
            // The list is downloaded only on the first creation; the result arrives on
            // dataHandler.
            dataLoader.loadData("http://list1.videolist.example/mobile/newipadc/android_reindex.xml.zip");
        } else {// 再次创建
            // Rebuilds from topList and downList still held in this instance, without a network
            // request.
            restartGallery();
        }
    }

    /**
     * 显示所有的推荐
     */
    public void showGallery() {

        // Both lists come from the application-wide extras map under homepageTopKey and
        // homepageDownKey, stored there as untyped objects and cast back here.
        HashMap<String, Object> eh = PPStvApp.getInstance().getExtras();
        topList = (List<ChannelItem>)eh.get("homepageTopKey");
        downList = (List<ChannelItem>)eh.get("homepageDownKey");

        if ((topList != null) && (topList.size() > 0)) {
            int size = topList.size();
            indicator.setCount(size);
            indicator.setSeletion(selectedIndex);
            adapter.setItems(topList);
            gallery.setAdapter(adapter);
            gallery.setSoundEffectsEnabled(false);
            // Starts 20 full rounds into the endless positions so there are items to scroll to on
            // the left too. For example, 6 items with selectedIndex 2 gives position 122, which
            // maps back to index 2.
            galleryPosition = 20 * size + selectedIndex;
            gallery.setSelection(galleryPosition);
            // The caption starts from item 0; onItemSelected replaces it when the gallery reports
            // its selection.
            ChannelItem ci = topList.get(0);
            galleryTitle.setText(ci.getName());
            galleryText.setText(ci.getDesc());
            //加载下方瀑布流
            if ((downList != null) && (downList.size() > 0)) {
                // The grid is rebuilt only when downList has items; otherwise the grid is left as
                // it was.
                setupGridColumns();
            }
            // Hides the loading/error overlay once the gallery has data.
            promptLayout.setVisibility(ViewGroup.GONE);
            if (scrollTimer != null) {
                scrollTimer.cancel(); // the gallery shown before keeps no timer running
            }
            scrollTimer=new Timer();
            // The first tick comes after 5 seconds, then every 5 seconds.
            scrollTimer.scheduleAtFixedRate(new AutoScrollTask(), 5 * 1000 , 5 * 1000);
        } else {
            // A null or empty topList hides the spinner and shows the error view.
            showError();
        }
    }

    /**
     * 显示错误界面
     */
    public void showError() {
        // promptLayout stays visible, so the error view shows inside the same overlay that held
        // the spinner.
        loadingLayout.setVisibility(ViewGroup.GONE);
        errorLayout.setVisibility(ViewGroup.VISIBLE);
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        //gallery 数据显示
        HashMap<String, Object> eh = PPStvApp.getInstance().getExtras();
        // Unlike showGallery, this resets the selection to item 0, leaves the timer and overlay
        // alone, and shows no error when topList is empty; the old gallery then stays.
        topList = (List<ChannelItem>)eh.get("homepageTopKey");
        downList = (List<ChannelItem>)eh.get("homepageDownKey");
        
        if ((topList != null) && (topList.size() > 0)) {
            galleryPosition = 0;
            selectedIndex = 0;
            int size = topList.size();
            indicator.setCount(size);
            indicator.setSeletion(selectedIndex);
            adapter.setItems(topList);
            gallery.setAdapter(adapter);
            // With selectedIndex reset to 0, for example 4 items gives position 80, the first item
            // of the 21st round.
            galleryPosition = 20 * size + selectedIndex;
            gallery.setSelection(galleryPosition);
            ChannelItem ci = topList.get(0);
            
            galleryTitle.setText(ci.getName());
            galleryText.setText(ci.getDesc());
            PpsLog.info("listlogic", "首页右边Gallery数据已经更新为新数据了");
        }
        //grid 数据更新
        if ((downList != null) && (downList.size() > 0)) {
            setupGridColumns();
            PpsLog.info("listlogic", "首页右边瀑布流数据已经更新为新数据了");
        }
    }

    /**
     * 恢复Gallery的运行
     */
    public void restartGallery() {
        // Same steps as showGallery, but it uses the lists kept in the fields instead of
        // re-reading the extras, and keeps selectedIndex so the gallery resumes on the same item.
        if ((topList != null) && (topList.size() > 0)) {
            int size = topList.size();
            indicator.setCount(size);
            indicator.setSeletion(selectedIndex);
            adapter.setItems(topList);
            gallery.setAdapter(adapter);
            galleryPosition = 20 * size + selectedIndex;
            gallery.setSelection(galleryPosition);
            ChannelItem ci = topList.get(0);
            galleryTitle.setText(ci.getName());
            galleryText.setText(ci.getDesc());
            if ((downList != null) && (downList.size() > 0)) {
                setupGridColumns();
            }
            promptLayout.setVisibility(ViewGroup.GONE);
            if (scrollTimer != null) {
                scrollTimer.cancel(); // the gallery shown before keeps no timer running
            }
            scrollTimer=new Timer();
            scrollTimer.scheduleAtFixedRate(new AutoScrollTask(), 5 * 1000 , 5 * 1000);
        } else {
            showError();
        }
    }

    /**
     * 注册更新广播
     */
    private void registerRefreshReceiver() {
        // The host must be a FrameFragmentActivity, otherwise the cast throws; while detached,
        // getActivity is null and nothing is registered.
        FrameFragmentActivity activity = (FrameFragmentActivity)getActivity();
        if(activity != null){
            IntentFilter filter = new IntentFilter("tv.pps.tpad.homepage.right");
            activity.registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * 反注册更新广播
     */
    private void unregisterRefreshReceiver() {
        // Called from onDestroy; with no attached activity the receiver is not unregistered.
        FrameFragmentActivity activity = (FrameFragmentActivity)getActivity();
        if(activity != null && refreshReceiver != null){
            activity.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public boolean isDataReady() {
        return false;
    }

    @Override
    public void onResume() {
        // Clears the flag set in onPause, so the still-running timer can post scroll messages
        // again.
        userTouching= false;
        if (null != imageLogic) {
            imageLogic.resume();
        }
        if (null != dataLoader) {
            dataLoader.setStopped(false);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // The timer keeps firing while paused, but AutoScrollTask posts nothing while this flag is
        // true.
        userTouching= true;
        if (null != imageLogic) {
            imageLogic.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (null != dataLoader) {
            // onResume sets the loader running again if the fragment comes back.
            dataLoader.setStopped(true);
        }
        if(scrollTimer!=null){
            // A cancelled Timer cannot be scheduled again, which is why showGallery and
            // restartGallery always create a new one.
            scrollTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(scrollTimer!=null){
            // Timer.cancel has no further effect on a timer that was already cancelled in
            // onDestroyView.
            scrollTimer.cancel();
        }
        unregisterRefreshReceiver();
        super.onDestroy();
    }
    /**
     * 添加瀑布流子内容
     */
    private void addGridItems() {
        // Cards are added in list order, each into whichever column is shortest at that moment.
        if (downList != null) {
            for (ChannelItem channel : downList) {
                addGridItem(channel);
            }
        }
    }
    /**
     * 添加瀑布流子内容
     */
    private void addGridItem(final ChannelItem item){
        LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
        int itemViewHeight=0;
        LinearLayout gridItemView = null;
        // A null UGC flag means a film or series card whose title opens details; any other value
        // makes a UGC card whose title starts playback directly. The two use different layouts and
        // heights.
        if (item.getIsUgc()==null) {// 影视剧
            itemViewHeight = itemHeight;
            gridItemView = (LinearLayout) inflater.inflate(
                    R.layout.homepage_fragment_gridview_item, null);
            FlowView picIV = (FlowView) gridItemView.findViewById(R.id.homepage_right_fragment_gridview_imageview);
            final LinearLayout titleLayout = (LinearLayout) gridItemView.findViewById(R.id.homepage_gridview_linearlayout);
            gridItemView.setFocusable(true);
            TextView titleTV = (TextView) gridItemView.findViewById(R.id.homepage_right_fragment_gridview_textview);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    openDetails(item);
                }
            });
            titleTV.setText(item.getName());
            picIV.setMovieData(item);
            picIV.setImageWorker(imageLogic);
            // Each card gets its own FlowTag carrying cardWidth.
            FlowTag flowTag = new FlowTag();
            flowTag.setWidth(cardWidth);
            picIV.setFlowTag(flowTag);
            /** 用本方法加载一次图片。*/
            picIV.loadImage();
        }else{// UGC
            itemViewHeight = ugcItemHeight;
            gridItemView = (LinearLayout) inflater.inflate(
                    R.layout.homepage_fragment_gridview_ugc_item, null);
            FlowView picIV = (FlowView) gridItemView.findViewById(R.id.homepage_right_fragment_gridview_imageview);
            final LinearLayout titleLayout = (LinearLayout) gridItemView.findViewById(R.id.homepage_gridview_linearlayout);
            gridItemView.setFocusable(true);
            TextView titleTV = (TextView) gridItemView.findViewById(R.id.homepage_right_fragment_gridview_textview);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    playUgc(item);
                }
            });
            titleTV.setText(item.getName());
            picIV.setMovieData(item);
            picIV.setImageWorker(imageLogic);
            FlowTag flowTag = new FlowTag();
            flowTag.setWidth(cardWidth);
            picIV.setFlowTag(flowTag);
            picIV.loadImage();
        }
        
        // Heights are tallied from the fixed resource heights, not measured views, so a column can
        // be chosen before layout. For example, with film cards at 216 and a UGC card at 120,
        // tallies of [216,120,216,216] send the next card to column 1.
        int column = shortestColumn(columnHeights);
        columnHeights[column] += itemViewHeight;
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin puts spacing between stacked cards; it is not counted in
        // columnHeights.
        itemParams.setMargins(0, 0, 0, spacing);
        gridItemView.setLayoutParams(itemParams);
        PpsLog.debug("ppsinfo", "最短的列数:" + column);
        columns.get(column).addView(gridItemView);
    }
    /**
     * 为Grid创建子View
     */
    private void setupGridColumns() {
        // The columns, the grid's children and the height tallies are all reset, so each call
        // rebuilds the grid from scratch rather than appending.
        columns = new ArrayList<LinearLayout>();
        gridLayout.removeAllViews();
        columnHeights = new int[columnCount];
        // Without an attached activity the grid stays empty and no cards are added.
        if (this.getActivity() != null) {
            for (int i = 0; i < columnCount; i++) {// 循环创建列
                LinearLayout columnLayout = new LinearLayout(
                        this.getActivity());
                LinearLayout.LayoutParams columnParams;

                columnParams = new LinearLayout.LayoutParams(
                        cardWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Every column but the last gets a right margin of spacing, giving three gaps
                // between four columns.
                if (i < columnCount - 1) {
                    columnParams.setMargins(0, 0, spacing, spacing);

                } else {// 末尾
                    columnParams.setMargins(0, 0, 0, spacing);
                }

                columnLayout.setOrientation(LinearLayout.VERTICAL);
                columnLayout.setLayoutParams(columnParams);

                columns.add(columnLayout);

                gridLayout.addView(columnLayout);
            }

            addGridItems();// 添加每项数据
        }
    }
    /**
     * 查询最短的列
     */
    private int shortestColumn(int[] columnHeights) {
        // Despite its name, minHeight holds the index of the shortest column. The strict < sends
        // ties to the lowest index; for example [216,120,120,216] returns 1.
        int minHeight = 0;
        int index = 0;
        for (int i : columnHeights) {
            if (i < columnHeights[minHeight]) {
                minHeight = index;
            }
            index++;

        }
        return minHeight;
    }
    
    /**
     * Opens details with fixed homepage class values (class id 200000) into detail_fg through the
     * host's openThirdLevel, so the host must be a FrameFragmentActivity.
     */
    private void openDetails(ChannelItem item) {

        String name = item.getName();
        String id = item.getId();
        
        Bundle bundle = new Bundle();
        bundle.putString("detailsname", name);
        bundle.putString("detailsid", id);
        bundle.putString("classid", "200000");
        bundle.putString("classname", "首页");
        bundle.putString("subclassid", "");
        bundle.putString("subclassname", "");
        bundle.putString("adclassname", "首页推荐");
        DetailsFragment details = new DetailsFragment();
        details.setArguments(bundle);
        ((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.detail_fg, details, name);
    }
    /**
     * Builds a one-episode DetailsItem of type "30" from the card, stores it in the shared extras,
     * records a history entry, starts the player at position 0, and pauses any running background
     * download.
     */
    private void playUgc(ChannelItem item){
        HashMap<String, Object> eh = PPStvApp.getInstance().getExtras();
        DetailsItem di = new DetailsItem();
        di.setType("30");//UGC
        di.setEpisodeCount("1");
        di.setAdClassName("首页推荐");
        // The new episode is added to the list that getEpisodes returns, which makes it the item's
        // single episode to match the count of 1.
        List<Episode> episodes = di.getEpisodes();
        Episode episode = new Episode();
        episode.setEpisodeId(item.getId());
        episode.setSource(item.getSource());
        episode.setPlayUrl(item.getPlayUrl());
        episode.setDuration(item.getCt());
        episode.setEpisodeName(item.getName());
        episode.setVideoId(item.getUrlKey());
        episode.setVideoName(item.getName());
        episode.setFormat(item.getFormat());
        episodes.add(episode);
        
        // Stored in the shared extras under rightDetailsKey before the player activity is started.
        eh.put("rightDetailsKey", di);
        UserDataDao dao = new UserDataDao();
        dao.addHistory(episode.getTvName(), episode.getTvId(), episode.getId(), episode.getPlayUrl(), episode.getPlayPosition(), episode.getDuration(), episode.getEpisodeIndex(),  episode.getSource(), episode.getUpdateTime(), null, "30",
                episode.getEpisodeName(),  di.getClassId(), di.getClassName(), di.getSubClassId(), di.getSubClassName(), episode.getPosterUrl(), null, null);
        
        Bundle bundle = new Bundle();
        // Playback starts at position 0 and is marked as not from history.
        bundle.putInt("currentposition", 0);
        bundle.putInt("playstate", 1);
        bundle.putInt("direction", 2);
        bundle.putString("followid", null);
        bundle.putString("tvname", episode.getTvName());
        bundle.putString("isplayhistory", "0");
        bundle.putString("taskpath", episode.getPlayUrl());
        Intent intent = new Intent(getActivity(), PPSVideoPlayerActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        PPStvApp.getInstance().setPlayerShowing(true);
        BackDownloadService service = BackDownloadService
                .getInstance();
        if (service != null) {
            // An active download is paused and kept as the paused task, leaving no current task
            // while the video plays.
            if(service.getCurrentTask() != null){
                service.pauseDownload();
                service.setPausedTask(service.getCurrentTask());
                service.setCurrentTask(null);
            }
        }
        // Debug logging of the values handed to the player and history.
        PpsLog.debug("ppsinfo", "ugc影片ID:" + episode.getVideoId());
        PpsLog.debug("ppsinfo", "ugc影片名字:" + episode.getTvName());
        PpsLog.debug("ppsinfo", "ugc影片播放位置:" + episode.getPlayPosition());
        PpsLog.debug("ppsinfo", "ugc影片播放地址:" + episode.getPlayUrl());
        PpsLog.debug("ppsinfo", "ugc影片一级ID:" + di.getClassId());
        PpsLog.debug("ppsinfo", "ugc影片一级名字:" + di.getClassName());
        PpsLog.debug("ppsinfo", "ugc影片二级ID:" + di.getSubClassId());
        PpsLog.debug("ppsinfo", "ugc影片二级名字:" + di.getSubClassName());
   
    }

}
