/*
 * Runs the channel screen as two panes in a ViewSwitcher. The first pane has a horizontal class
 * bar and a three-column waterfall of channel cards; the second is a per-user ListView with three
 * tabs: subscribed videos, subscribed channels and own channels. Two ListFetcher workers load the
 * JSON, and three Handlers take message 100 as success or 101 as failure, then read the parsed
 * list from the application's extras map. The class list comes from an expiring SharedPreferences
 * cache or from the server, and the first class's content is requested next. Each pane keeps its
 * own current page, total page and more-data flag, and a voice recognizer turns speech into a
 * channel search.
 */
package tv.pps.tpad.ipd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.DefineView;
import tv.pps.tpad.common.SharedPreferencesHelper;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.homepage.FlowTag;
import tv.pps.tpad.homepage.FlowView;
import tv.pps.tpad.imagelogic.ImageFetcher;
import tv.pps.tpad.imagelogic.ImageResizer;
import tv.pps.tpad.imagelogic.ImageWorker;
import tv.pps.tpad.listlogic.ListFetcher;
import tv.pps.tpad.listlogic.ListWorker;
import tv.pps.modules.Log;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.UserSession;
import tv.pps.tpad.vip.VipLoginFragment;

/**
 * 爱频道页面
 */
@SuppressLint({"HandlerLeak","NewApi"})
public class IpdFragment extends BaseFragment implements DefineView,RecognizerDialogListener{

	private View view;//爱频道显示视图
	private View mFootView;
	private ImageResizer mImageWorker; 
	// Built with classHandler, so only the class-list request reports to getDataOk; every content
	// request first switches it to defaultHandler and list id 15.
	private ListWorker defaultListWorker; //默认频道和分类数据加载器
	// Built with list id 17 and myHandler; showMyTab and the scroll listener later set id 17, 15
	// or 25 for the subscribed-video, subscribed-channel and own-channel tabs.
	private ListWorker myListWorker;//我的视频和频道分类加载器
	private IpdFirstAdapter ipdClassAdapter;//默认分类的适配器
	private View leftBar;//包一级栏目的视图
	private IpdFirstAdapter myTakeChannelAdapter;//订阅频道的适配器
	private IpdSecondAdapter myTakeVideoAdapter;//订阅视频的适配器
	private IpdFirstAdapter myChannelAdapter;//我的频道的适配器
	// fl_prompt overlays the default pane and fl_prompt1 the per-user pane; each holds a loading,
	// an error and an empty child, and the code shows one of them at a time. fm_right is the
	// activity's content container, whose width configurationView restores.
	private FrameLayout fl_prompt,fm_right,fl_prompt1;
	private Animation anim_r,anim_t,anim_b;//侧边栏动画-右，上，下
	private LinearLayout ll_loading, ll_error, ll_empty,ll_scrollView,ll_loading1, ll_error1, ll_empty1;//默认频道的加载，网络错误，空都提示页面
	private TextView  tv_empty,tv_empty1;// 默认频道和我的爱频道的空提示文本
	private RelativeLayout rl_scrollView;
	private ViewSwitcher vf_content;//默认频道和订阅频道的切换显示类
	private ListView lv_my;//我的爱频道列表
	//爱频道显示列表中的list，分类list，默认频道内容list
	private List<MovieData> serviceResultList,defaultResultShowList,myResultShowList,serviceClassifyList;
	private List<Episode> serviceVideoList,myVideoShowList;//剧集列表
	private HashMap<String,String> defaultRequestMap,myRequestMap;//数据请求参数的map
	/*******设置加载黄色滑动下划线*****/
	private ImageView  iv_sliding;
	private TextView tv_rss_movie,tv_rss_channel,tv_myipd;
	// Width of one waterfall column and of its square card image, set in onCreate.
	private int item_width;//-- 爱频道流图片item的宽度
	private LinearLayout ll_waterFall;//-- 爱频道流展示的WaterFallLayout
	// Running height of each column; AddImage always adds the next card to the shortest one.
	private int[] column_height; //-- 爱频道每列的高度
	private int column_count = 3;//-- 爱频道列数
	/************************* 语音听写相关*************************/
	private static final String VOICE_ID = "appid=YOUR_APP_ID";//语音听写接口的ID
	/********************************************************/
	private RecognizerDialog recognizerDialog;//语音听写对象
	private StringBuilder voiceResult = new StringBuilder();//语音识别结果
	private String requestUrl;//数据请求的url
	private int mImageWidth,mImageHeight,oldEndPoint,oldStartPoint;
	private ImageWorker flowUgcImageWorker;//-- 认证视频的Bitmap加载器
	private ImageWorker flowUnugcImageWorer;//-- 非认证视频的Bitmap加载器
	
	// currentID indexes textId/linearId for the highlighted tab; the page counters start at 1, and
	// the total pages stay 0 until a first page's response is parsed.
	private int currentID = 0,default_total_page,default_cur_page = 1,my_total_page,my_cur_page = 1;
	// Receives only the class-list result: 100 leads to getDataOk and 101 to getDataError, and any
	// other code is ignored.
	private Handler classHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 100){
				Log.d("listlogic", "获取爱频道分类成功");
				getDataOk();
			}else if(msg.what == 101){
				Log.d("listlogic", "获取爱频道分类失败");
				getDataError();
			}
		}
	};
	// Receives the default pane's content pages; the workers are pointed at it through setmHandler
	// before each such request.
	private Handler defaultHandler = new Handler() { // listlogic的回调
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 100){
				Log.d("listlogic", "获取爱频道分类下内容成功");
				getDefaultDataOk();
			}else if(msg.what == 101){
				Log.d("listlogic", "获取爱频道分类下内容失败");
				getDefaultDataError();
			}
		};
	};
	
	// Receives every page of the three per-user tabs; getMyDataOk tells them apart by myDataState
	// and not by the message.
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 100){
				Log.d("listlogic", "获取我的爱频道成功");
				getMyDataOk();
			}else if(msg.what == 101){
				Log.d("listlogic", "获取我的爱频道失败");
				getMyDataError();
			}
		};
	};
	private AlertDialog alertDialog;
	private MessageToService mts = MessageToService.getInstance();
	private UserSession av = UserSession.getInstance();
	private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
	// Null while logged out; it is re-read from the session token before the per-user requests.
	private String user_id = null;
	/*****************************栏目*************************************/
	private int page = 20;//每页20条
	// True only while a pane has more pages and no page request is in flight; the scroll listeners
	// clear it before loading so that a second idle event cannot ask for the same page twice.
	private boolean defaultLoadingMoreData = false,myLoadingMoreData = false;//--默认频道和我的频道加载时判断
	// Shared by both scroll listeners, so they hold the values of whichever list reported last.
	private int mFirstVisibleItem = 0,mVisibleItemCount = 0,mTotalItemCount = 0;//--默认频道和我的频道MyScrollStateListener的参数
	private int colorOrange,colorBlack;
	// isBackFromVip is set just before the login page opens; nextFragment is true only until the
	// first configurationView; isDefaultChannel tells which switcher child is shown; isShowFirst
	// lets only the first class-bar build highlight item 0.
	private boolean isBackFromVip = false,nextFragment = true,isDefaultChannel = true,isShowFirst = true;
	// Fixed per-card height for balancing the columns; the card's real measured height is never
	// used.
	public static final int IPD_HEIGHT = 180;
	// textId and linearId are parallel arrays, and index i is tab state i (TAKE_VIDEO,
	// TAKE_CHANNEL, MY_CHANNEL).
	private int[] textId = new int[]{R.id.ipd_textview_rss_movie,R.id.ipd_textview_rss_channel,R.id.ipd_textview_myipd}; // 包含3个类型的标签
	private int[] linearId = new int[] {R.id.ipd_rss_movie,R.id.ipd_rss_channel,R.id.ipd_myipd}; // 滑动标签指针指向的布局
	private String classId = null,className = null;
	// Selects the tab whose list getMyDataOk reads and which adapter attachMyList installs.
	private int myDataState = 0; // 我的爱视频的状态(0代表订阅视频，1代表订阅频道，2代表我的频道)
	private static final int TAKE_VIDEO = 0, TAKE_CHANNEL = 1,MY_CHANNEL = 2;
	private static final String AD_CLASS_NAME = "ipd";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageWidth = getResources().getDimensionPixelSize(R.dimen.px_96);
		mImageHeight = getResources().getDimensionPixelSize(R.dimen.px_75);         
		colorOrange = getResources().getColor(R.color.orange);
		colorBlack = getResources().getColor(R.color.black);
		// Splits the waterfall width into three columns less an 8 px gap each; a dimension of 600
		// px would give 600 / 3 - 8 = 192.
		item_width = getResources().getDimensionPixelSize(R.dimen.px_589) / column_count - 8;
		column_height = new int[column_count];
		// 如果用户已经登录的话就获取用户ID
		if(av.isLoggedIn()){
			user_id = av.getToken();
		}
		mts.sendVisitDeliverToService(user_id,null, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ipd_fragment, null);
		mFootView = inflater.inflate( R.layout.details_review_foot, null);
		// setViewId has to run before setViewListener, because the listeners are attached to
		// fields it binds, such as fl_prompt and lv_my.
		setViewId( view );
		setViewListener(view);
		return view; 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState );
		// Deferred to onActivityCreated; configurationView relies on the views bound in
		// onCreateView and on activity-level views such as the side bar.
		configurationView(savedInstanceState);
	}
	
	@Override
	public void setViewId(View view) {
		/*******************************全局******************************/
		fm_right=(FrameLayout)getActivity().findViewById(R.id.content_fg);
		tv_empty = (TextView)view.findViewById(R.id.empty_text);
		tv_empty1 = (TextView)view.findViewById(R.id.empty_text1);
		leftBar =  getActivity().findViewById(R.id.slide_navibar_fg);
		/*****************************动画事件*****************************/
        anim_r = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out);
        anim_t = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
        anim_b = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
        leftBar = getActivity().findViewById(R.id.slide_navibar_fg);
        /******************************爱频道***************************/
        fl_prompt=(FrameLayout)view.findViewById(R.id.prompt_framelayout);
        ll_loading=(LinearLayout)view.findViewById(R.id.loading);
        ll_error=(LinearLayout)view.findViewById(R.id.error);
        ll_empty=(LinearLayout)view.findViewById(R.id.empty);
        fl_prompt1=(FrameLayout)view.findViewById(R.id.prompt_framelayout1);
        ll_loading1=(LinearLayout)view.findViewById(R.id.loading1);
        ll_error1=(LinearLayout)view.findViewById(R.id.error1);
        ll_empty1=(LinearLayout)view.findViewById(R.id.empty1);
        /******************************切换部分***************************/
        ll_scrollView=(LinearLayout)view.findViewById(R.id.ipd_linearlayout_horizontalscrollview);
        rl_scrollView=(RelativeLayout)view.findViewById(R.id.ipd_relative_scrollview);
        vf_content=(ViewSwitcher)view.findViewById(R.id.ipd_viewswitcher);//显示切换视图
        iv_sliding=(ImageView)view.findViewById(R.id.ipd_slider_image);//用来移动的黄色滑动下划线
        tv_rss_movie=(TextView)view.findViewById(textId[0]);
        tv_rss_channel=(TextView)view.findViewById(textId[1]);
        tv_myipd=(TextView)view.findViewById(textId[2]);
        ll_waterFall=(LinearLayout)view.findViewById(R.id.ipd_waterfall);
        lv_my=(ListView)view.findViewById(R.id.ipd_listview);
	}

	@Override
	public void configurationView(Bundle savedInstanceState) {
		// 从频道详情、搜索、评论页（它们隐藏侧边栏并铺满右侧）回来时，恢复侧边栏和内容区宽度
		if (leftBar.getVisibility() != View.VISIBLE) {
			leftBar.setVisibility(View.VISIBLE);
			fm_right.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_330), LinearLayout.LayoutParams.MATCH_PARENT));
		}
		//设置空提示
		tv_empty.setText(R.string.empty_love);
        tv_empty1.setText(R.string.empty_love);
        //各种工作加载器
        mImageWorker = new ImageFetcher(getActivity(), mImageWidth, mImageHeight,R.drawable.default_original_bg);
		flowUgcImageWorker = new ImageFetcher(getActivity(), item_width, item_width,R.drawable.homepage_ugc);
		flowUnugcImageWorer = new ImageFetcher(getActivity(), item_width, item_width,R.drawable.homepage_unugc);
		// List id 16 with classHandler is the class-list request that getAllChannelData starts.
		defaultListWorker = new ListFetcher(getActivity(), 16,classHandler);
		myListWorker = new ListFetcher(getActivity(), 17,myHandler);
		//语音对话
		recognizerDialog = new RecognizerDialog(getActivity(),VOICE_ID);
		// Recognition results come back through onResults, since this fragment is the dialog's
		// listener.
		recognizerDialog.setListener(this);
		recognizerDialog.setEngine("sms", null,null);
		recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		// 确定是第一次进入爱频道，还是从VIP页面回退过来，进而根据状态加载数据和切换视图
		fl_prompt.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.VISIBLE);
		fl_prompt1.setVisibility(View.VISIBLE);
		ll_loading1.setVisibility(View.VISIBLE);
		// 第一次进入爱频道，已登录则加载我的订阅视频，否则加载默认频道分类
		if (nextFragment) {
			nextFragment = false;
			// A logged-in first entry jumps to the per-user pane without animation and asks for
			// subscribed videos at my_cur_page; the class list also loads so the default pane is
			// ready when a class is tapped.
			if (av.isLoggedIn()) {
				inItMyIpd();
				user_id = av.getToken();
				getMyIpdData();
				// 分类栏同时加载，点分类可回到默认频道
				getAllChannelData();
			}else{
				getAllChannelData();
			}
		} 
		// 从VIP页面回退过来，已登录则切换到我的爱频道
		else if (isBackFromVip) {
			isBackFromVip = false;
			if (av.isLoggedIn()) {
				user_id = av.getToken();
				// After a successful login the per-user pane is restored; for a guest the pane
				// stays as it was.
				getMyChannelData();
			}else{
				// 如果没登录并且切在默认页面则不动
				if(isDefaultChannel){
					getDefaultChannelData();
				}else{
					getMyChannelData();
				}
			}
		} 
		// 如果用户不是第一次进入并且在默认频道页面的话就不动
		else {
			// Rebuilt view: the lists still held in the fields refill the adapters and the bar,
			// without a fresh request where data exists.
			if (isDefaultChannel) {
				getDefaultChannelData();
			}else{
				getMyChannelData();
			}
		}
	}

	@Override
	public void setViewListener(View view) {
		// An empty click listener makes the overlay take taps, so items of the pane beneath can't
		// be clicked while it shows loading, error or empty.
		fl_prompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 订阅视频、订阅频道、我的频道三个标签
		for (int i = 0; i < linearId.length; i++) {
			// A copy per iteration lets each listener pass its own tab index 0, 1 or 2.
			final int state = i;
			view.findViewById(linearId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMyTab(v, state);
				}
			});
		}
		// Only the per-user list gets a load-more listener.
		lv_my.setOnScrollListener(new MyScrollStateListener());
		// 语音搜索频道
		view.findViewById(R.id.ipd_search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before each session so that text left from an unfinished session does
				// not prefix the next query.
				voiceResult.setLength(0);
				recognizerDialog.show();
			}
		});
	}

	/**
	 * 切换到我的爱频道的一个标签并加载第一页；未登录则先去登录，回来后显示我的爱频道
	 */
	private void showMyTab(View v, int state) {
		// A guest is sent to the login page; isBackFromVip makes configurationView restore the
		// per-user pane on return.
		if (!av.isLoggedIn()) {
			isBackFromVip = true;
			Bundle bundle = new Bundle();
			bundle.putBoolean("iscleanstack", false);
			VipLoginFragment vipLoginFragment = new VipLoginFragment();
			vipLoginFragment.setArguments(bundle);
			((FrameFragmentActivity) getActivity()).openSecondLevel(R.id.content_fg, vipLoginFragment, null);
			return;
		}
		// updateTextBg returns early for the tab already selected, but the code below still runs,
		// so tapping the current tab reloads its first page.
		updateTextBg(v);
		// Slide to the per-user pane if the default pane is showing.
		if (isDefaultChannel) {
			showMyChannel();
		}
		myDataState = state;
		my_cur_page = 1;
		user_id = av.getToken();
		fl_prompt1.setVisibility(View.VISIBLE);
		ll_loading1.setVisibility(View.VISIBLE);
		ll_empty1.setVisibility(View.GONE);
		ll_error1.setVisibility(View.GONE);
		// Cancels a request still pending for the previous tab, so its response cannot be read
		// under the new myDataState.
		myListWorker.cancelJsonInterWorkerTask();
		requestUrl = mts.getLoveChannelUrl();
		if (state == TAKE_VIDEO) {
			// The request always asks for page "1", matching the my_cur_page reset above.
			myRequestMap = mts.getLoveChannelUserSubscibeVideoData(user_id, String.valueOf(page), "1");
		} else if (state == TAKE_CHANNEL) {
			myRequestMap = mts.getLoveChannelUserSubscibeChannelData(user_id, String.valueOf(page), "1");
		} else {
			myRequestMap = mts.getLoveChannelUserChannelData(user_id, String.valueOf(page), "1");
		}
		// Picks the list id for the tab: TAKE_VIDEO gives 17, TAKE_CHANNEL gives 15, and any other
		// state gives 25.
		myListWorker.setmListId(state == TAKE_VIDEO ? 17 : state == TAKE_CHANNEL ? 15 : 25);
		myListWorker.loadJsonList(requestUrl, myRequestMap);
	}

	/** 把当前标签的适配器交给我的爱频道列表 */
	private void attachMyList() {
		// Chooses the adapter for myDataState; it is the one created by the latest page-1 response
		// or restore path for that tab.
		lv_my.setAdapter(myDataState == TAKE_VIDEO ? myTakeVideoAdapter : myDataState == TAKE_CHANNEL ? myTakeChannelAdapter : myChannelAdapter);
	}
	
	@Override
	public void getDataOk() {
		// A non-empty list selects its first class, starts loading that class's content and builds
		// the class bar; an empty list shows the empty view, and a missing list shows the error
		// view.
		serviceClassifyList = (List<MovieData>)PPStvApp.getInstance().getExtras().get("classKey");
		if(serviceClassifyList != null  && serviceClassifyList.size()>0){
			MovieData temp = serviceClassifyList.get(0);
			classId = temp.getMovieDataClassId();
			className = temp.getMovieDataClassName();
			requestUrl = mts.getLoveChannelUrl();
			// Uses default_cur_page as the page number, which is 1 on first entry.
			defaultRequestMap = mts.getLoveChannelClassData(null, classId, String.valueOf(page),String.valueOf(default_cur_page));
			//默认频道内容=》加载器
			defaultListWorker.setmListId(15);
			// The worker was created with classHandler; switching here sends the content response
			// to getDefaultDataOk and not to getDataOk again.
			defaultListWorker.setmHandler(defaultHandler);
			defaultListWorker.loadJsonList(requestUrl, defaultRequestMap);
			//动态加载滚动视图
			addScrollView(serviceClassifyList);
		}else if(serviceClassifyList != null && serviceClassifyList.size() == 0){
			ll_empty.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.GONE);
			ll_error.setVisibility(View.GONE);
		}else{
			getDataError();
		}
	}
	
	@Override
	public void getDataError() {
		ll_loading.setVisibility(View.GONE);
		ll_empty.setVisibility(View.GONE);
		ll_error.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取了默认Ipd的数据，开始初始化默认Ipd布局
	 */
	public void getDefaultDataOk() {
		// Content pages are read from the same "classKey" slot as the class list; only the handler
		// that fired tells the two apart.
		serviceResultList = (List<MovieData>)PPStvApp.getInstance().getExtras().get("classKey");
		// Page 1 replaces the shown list and redraws the waterfall; later pages are appended to
		// defaultResultShowList.
		if(default_cur_page == 1){
			if(serviceResultList != null && serviceResultList.size()>0){
				defaultResultShowList = new ArrayList<MovieData>();
				defaultResultShowList.addAll(serviceResultList);
				InitFlow();
				//从第一条数据中获取总页数
				MovieData temp = serviceResultList.get(0);
				// The total count rides on the first item: "3" gives 3 pages and turns paging on,
				// "1" turns it off, and a null or empty value keeps the previous total.
				String total_page = temp.getMovieDataTotalPage();
				if(total_page != null && !total_page.equals("")){
					default_total_page = Integer.parseInt(total_page);
					Log.d("ppsinfo", "默认频道的总页数:"+default_total_page);
					if(default_total_page > 1){//如果总页数大于1则代表还有更多数据
						defaultLoadingMoreData = true;
					}else{
						defaultLoadingMoreData = false;
					}
				}
				fl_prompt.setVisibility(View.GONE);
			}else if(serviceResultList != null && serviceResultList.size() == 0){
				ll_loading.setVisibility(View.GONE);
				ll_error.setVisibility(View.GONE);
				ll_empty.setVisibility(View.VISIBLE);
			}else{
				getDefaultDataError();
			}
		}else{
			// Paging ends when the page just loaded equals the total; for example page 3 of 3
			// clears the flag, and page 2 of 3 keeps it on.
			if(serviceResultList != null && serviceResultList.size() > 0){
				defaultResultShowList.addAll(serviceResultList);
				if(default_cur_page == default_total_page){
					defaultLoadingMoreData = false;
				}else{
					defaultLoadingMoreData = true;
				}
			}else{
				// An empty later page counts as a failure, so the page number is rolled back
				// below.
				defaultLoadingMoreData = false;
				getDefaultDataError();
			}
		}
	}

	public void getDefaultDataError() {
		// 第一页加载出错就显示错误界面，否则回退页码并弹提示
		if(default_cur_page == 1){
			ll_loading.setVisibility(View.GONE);
			ll_empty.setVisibility(View.GONE);
			ll_error.setVisibility(View.VISIBLE);
		}else{
			default_cur_page--;
			OtherUtils.AlertMessageInCenter(R.string.error_text);
		}
	}
	
	/***
	 * 获取了我的Ipd的数据，开始初始化我的Ipd布局
	 */
	public void getMyDataOk() {
		// The key depends on the tab: "videoKey" holds Episode items, while "classKey" and
		// "channelKey" hold MovieData for the two channel tabs.
		HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
		switch (myDataState) {
			case TAKE_VIDEO:
				serviceVideoList = (List<Episode>)map.get("videoKey");
				break;
			case TAKE_CHANNEL:
				serviceResultList = (List<MovieData>)map.get("classKey");
				break;
			case MY_CHANNEL:
				serviceResultList = (List<MovieData>)map.get("channelKey");
				break;
		}
		// Page 1 builds a fresh show list and a fresh adapter for the tab and takes the total page
		// count from the first item, as the default pane does.
		if (my_cur_page == 1) {
			switch (myDataState) {
				case TAKE_VIDEO:
					if (serviceVideoList != null && serviceVideoList.size() > 0) {
						myVideoShowList = new ArrayList<Episode>();
						myVideoShowList.addAll(serviceVideoList);
						myTakeVideoAdapter = new IpdSecondAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
						myTakeVideoAdapter.setDataList(myVideoShowList);
						// 从第一条数据中获取总页数
						Episode temp = serviceVideoList.get(0);
						String total_page = temp.getEpisodeTotalPage();
						if (total_page != null && !total_page.equals("")) {
							my_total_page = Integer.parseInt(total_page);
							Log.d("ppsinfo", "订阅视频的总页数:" + my_total_page);
							if (my_total_page > 1) {// 如果总页数大于1则代表还有更多数据
								myLoadingMoreData = true;
							} else {
								myLoadingMoreData = false;
							}
						}
						fl_prompt1.setVisibility(View.GONE);
					} else if (serviceVideoList != null && serviceVideoList.size() == 0) {
						ll_loading1.setVisibility(View.GONE);
						ll_error1.setVisibility(View.GONE);
						ll_empty1.setVisibility(View.VISIBLE);
					} else {
						getMyDataError();
					}
					break;
				case TAKE_CHANNEL:
					if (serviceResultList != null && serviceResultList.size() > 0) {
						myResultShowList = new ArrayList<MovieData>();
						myResultShowList.addAll(serviceResultList);
						myTakeChannelAdapter = new IpdFirstAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
						myTakeChannelAdapter.setDataList(myResultShowList);
						// 从第一条数据中获取总页数
						MovieData temp = serviceResultList.get(0);
						String total_page = temp.getMovieDataTotalPage();
						if (total_page != null && !total_page.equals("")) {
							my_total_page = Integer.parseInt(total_page);
							Log.d("ppsinfo", "订阅频道的总页数:"+ my_total_page);
							if (my_total_page > 1) {// 如果总页数大于1则代表还有更多数据
								myLoadingMoreData = true;
							} else {
								myLoadingMoreData = false;
							}
						}
						fl_prompt1.setVisibility(View.GONE);
					} else if (serviceResultList != null && serviceResultList.size() == 0) {
						ll_loading1.setVisibility(View.GONE);
						ll_error1.setVisibility(View.GONE);
						ll_empty1.setVisibility(View.VISIBLE);
					} else {
						getMyDataError();
					}
					break;
				case MY_CHANNEL:
					if (serviceResultList != null
							&& serviceResultList.size() > 0) {
						myResultShowList = new ArrayList<MovieData>();
						myResultShowList.addAll(serviceResultList);
						myChannelAdapter = new IpdFirstAdapter(getActivity(),
								mImageWorker, AD_CLASS_NAME);
						myChannelAdapter.setDataList(myResultShowList);
						// 从第一条数据中获取总页数
						MovieData temp = serviceResultList.get(0);
						String total_page = temp.getMovieDataTotalPage();
						if (total_page != null && !total_page.equals("")) {
							my_total_page = Integer.parseInt(total_page);
							Log.d("ppsinfo", "我的频道的总页数:"
									+ my_total_page);
							if (my_total_page > 1) {// 如果总页数大于1则代表还有更多数据
								myLoadingMoreData = true;
							} else {
								myLoadingMoreData = false;
							}
						}
						fl_prompt1.setVisibility(View.GONE);
					} else if (serviceResultList != null
							&& serviceResultList.size() == 0) {
						ll_loading1.setVisibility(View.GONE);
						ll_error1.setVisibility(View.GONE);
						ll_empty1.setVisibility(View.VISIBLE);
					} else {
						getMyDataError();
					}
					break;
			}
			// Installed once after any page-1 outcome, so the list shows the adapter of the tab
			// just loaded.
			attachMyList();
		} else {
			// Later pages append to the show list and notify the adapter made for page 1; the
			// paging flag turns off when my_cur_page reaches my_total_page.
			switch (myDataState) {
				case TAKE_VIDEO:
					if (serviceVideoList != null && serviceVideoList.size() > 0) {
						myVideoShowList.addAll(serviceVideoList);
						myTakeVideoAdapter.notifyDataSetChanged();
						if (my_cur_page == my_total_page) {
							myLoadingMoreData = false;
						} else {
							myLoadingMoreData = true;
						}
					} else {
						myLoadingMoreData = false;
						getMyDataError();
					}
					break;
				case TAKE_CHANNEL:
					if (serviceResultList != null && serviceResultList.size() > 0) {
						myResultShowList.addAll(serviceResultList);
						myTakeChannelAdapter.notifyDataSetChanged();
						if (my_cur_page == my_total_page) {
							myLoadingMoreData = false;
						} else {
							myLoadingMoreData = true;
						}
					} else {
						myLoadingMoreData = false;
						getMyDataError();
					}
					break;
				case MY_CHANNEL:
					if (serviceResultList != null
							&& serviceResultList.size() > 0) {
						myResultShowList.addAll(serviceResultList);
						myChannelAdapter.notifyDataSetChanged();
						if (my_cur_page == my_total_page) {
							myLoadingMoreData = false;
						} else {
							myLoadingMoreData = true;
						}
					} else {
						myLoadingMoreData = false;
						getMyDataError();
					}
					break;
			}
		}
	}

	public void getMyDataError() {
		// Same rule as getDefaultDataError: error view on page 1, otherwise step my_cur_page back
		// and show a toast-style message.
		if (my_cur_page == 1) {
			ll_loading1.setVisibility(View.GONE);
			ll_empty1.setVisibility(View.GONE);
			ll_error1.setVisibility(View.VISIBLE);
		} else {
			my_cur_page--;
			OtherUtils.AlertMessageInCenter(R.string.error_text);
		}
	}

	@Override
	public void getPageData() {
		// Callers must make sure serviceClassifyList is non-empty; it loads the first class at
		// default_cur_page and rebuilds the bar.
		MovieData movieData = serviceClassifyList.get(0);
		classId = movieData.getMovieDataClassId();
		className = movieData.getMovieDataClassName();
		requestUrl = mts.getLoveChannelUrl();
		defaultRequestMap = mts.getLoveChannelClassData(null, classId, String.valueOf(page), String.valueOf(default_cur_page));
		fl_prompt.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.VISIBLE);
		ll_empty.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
		// 默认频道内容=》加载器
		defaultListWorker.setmListId(15);
		defaultListWorker.setmHandler(defaultHandler);
		defaultListWorker.loadJsonList(requestUrl, defaultRequestMap);
		addScrollView(serviceClassifyList);
	}

	// Nothing to refresh here; loads are started by the lifecycle, the tabs, the class bar and the
	// scroll listener.
	@Override
	public void getDataRefresh() {
	}
	
	/*********************************频道分类数据处理*******************************************/
	/**
     * 从分类List中获取第一个频道Id并加载默认页数据
     * @category 如果缓存中存在而且未过期则使用缓存
     * @category 否则，重新加载数据
     */
	@SuppressWarnings("unused")
	private void getAllChannelData() {
		// The cache keeps ids and names joined by ';' plus a time in seconds; all three must be
		// present for the cached path.
		String idStr = spHelper.getStringValue("LOVE_CLASSID");
		String nameStr = spHelper.getStringValue("LOVE_CLASSNAME");
		// 先获取上次存储的时间
    	String time = spHelper.getStringValue("LOVE_TIME");
    	// Long.parseLong is reached only after StringUtils.isNumeric accepts the time text.
    	if(idStr != null && nameStr != null && time != null && StringUtils.isNumeric(time)){
    		long nowTime = new Date().getTime() / 1000;//当前时间(秒)
        	long startTime = Long.parseLong(time); 
			// The stored time acts as an expiry moment: the cache is used while now is at or
			// before it, and removed once now passes it.
			if (nowTime <= startTime) {
				String[] idArray = idStr.split(";");
				String[] nameArray = nameStr.split(";");
				// The two arrays pair up by index, so "3;7" with "A;B" gives classes (3, A) and
				// (7, B); a count mismatch skips the cache without deleting it and falls through
				// to the network.
				if (idArray.length == nameArray.length) {
					serviceClassifyList = new ArrayList<MovieData>();
					for (int j = 0;j < idArray.length; j++) {
						MovieData mData = new MovieData();
						mData.setMovieDataClassId(idArray[j]);
						mData.setMovieDataClassName(nameArray[j]);
						serviceClassifyList.add(mData);
					}
					// Returning here skips the class-list request, so classHandler and getDataOk
					// are not invoked for this entry.
					if (serviceClassifyList.size() > 0) {
						// 加载分类下的第一页数据
						getPageData();
						Log.i("ppsinfo", "从缓存中读取默认分类数据");
						return;
					}
				}
			} else {
				// 如果缓存已经过期了，就删除缓存
				spHelper.remove("LOVE_CLASSID");
				spHelper.remove("LOVE_CLASSNAME");
				spHelper.remove("LOVE_TIME");
			}
		} 
		Log.d("ppsinfo", "重新请求默认分类数据");
		// 要加载数据的时候显示正在加载
		fl_prompt.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.VISIBLE);
		ll_empty.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
		requestUrl = mts.getLoveChannelUrl();
		// Sent with the worker's constructor handler, classHandler, whose success path is
		// getDataOk.
		defaultRequestMap = mts.getLoveChannelClass(user_id);
		//主要用于触发classHandler的回调
		defaultListWorker.loadJsonList(requestUrl, defaultRequestMap);
	}
	
	/**
	 * 从服务器端获取我的订阅视频
	 */
	private void getMyIpdData() {
		// Shows the per-user loading state, then requests subscribed videos at my_cur_page through
		// myListWorker.
		fl_prompt1.setVisibility(View.VISIBLE);
		ll_loading1.setVisibility(View.VISIBLE);
		ll_empty1.setVisibility(View.GONE);
		ll_error1.setVisibility(View.GONE);
		requestUrl = mts.getLoveChannelUrl();
		myRequestMap = mts.getLoveChannelUserSubscibeVideoData(user_id,String.valueOf(page), String.valueOf(my_cur_page));
		myListWorker.loadJsonList(requestUrl, myRequestMap);
	}
	
	/**
	 * @category 动态向ll_scrollView视图中加载分类视图
	 * @param typeList 频道分类列表
	 */
	private void addScrollView(final List<MovieData> typeList){
		// Appends one inflated tab per class to ll_scrollView; the click reset assumes these are
		// the container's first count children.
		LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
		final int count = typeList.size();
		for(int i=0;i<count;i++){ 
			final MovieData movieData = typeList.get(i);
			String movieName = movieData.getMovieDataClassName();
			View view = inflater.inflate(R.layout.ipd_scrollview_item, null);
			final TextView tv_type_name = (TextView)view.findViewById(R.id.ipd_type_name);
            final ImageView iv_type_line=(ImageView)view.findViewById(R.id.ipd_type_line);
            final ImageView iv_right_line=(ImageView)view.findViewById(R.id.ipd_type_right_line);
            tv_type_name.setText(movieName);
            // The flag is cleared while handling item 0, so only that item is highlighted on the
            // first build; the rest of that pass, and later builds, highlight the item whose name
            // equals className.
            if(isShowFirst){
            	isShowFirst = false;
            	if(i == 0){
            		tv_type_name.setTextColor(colorOrange);
            		iv_type_line.setVisibility(View.VISIBLE);
            	}
            }else{
            	// 高亮当前选中的分类
            	if(movieName.equals(className)){
            		tv_type_name.setTextColor(colorOrange);
            		iv_type_line.setVisibility(View.VISIBLE);
            	}
            }
            // The last tab has no right divider.
            if(i==count-1){
				iv_right_line.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is looked up when clicked, then the default pane is brought
					// forward if needed and that class's page 1 is loaded.
					int index = typeList.indexOf(movieData);
					if (!isDefaultChannel) {
						showDefaultChannel();
					}
					getTypeData(index);
					// 重置所有分类标签的状态
					for(int j=0;j<count;j++){
						ImageView iv_v = (ImageView)(ll_scrollView.getChildAt(j).findViewById(R.id.ipd_type_line));
						iv_v.setVisibility(View.GONE);
						TextView tv_v = (TextView)ll_scrollView.getChildAt(j).findViewById(R.id.ipd_type_name);
						tv_v.setTextColor(colorBlack);
					}
					tv_type_name.setTextColor(colorOrange);
					iv_type_line.setVisibility(View.VISIBLE);
				}
			});
			ll_scrollView.addView(view);
		}
		rl_scrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 切换到我的爱频道页面
	 */
	private void inItMyIpd() {
		// Switches without animation because it runs during setup; the class bar stays visible so
		// the user can return to the default pane.
		isDefaultChannel = false;
		vf_content.setInAnimation(null);
		vf_content.setOutAnimation(null);
		vf_content.showNext();

		rl_scrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * 切换频道分类，重新加载第一页数据
	 */
	private void getTypeData(int position) {
		// An empty or missing class list leads straight to the error view.
		if(serviceClassifyList != null && serviceClassifyList.size() > 0){
			ll_loading.setVisibility(View.VISIBLE);
			fl_prompt.setVisibility(View.VISIBLE);
			ll_error.setVisibility(View.GONE);
			ll_empty.setVisibility(View.GONE);
			// 如果正在第二页加载数据，切换分类则需要停止之前的加载线程
			if (defaultListWorker != null) {
				// Cancels a page request still pending for the previous class so that its result
				// cannot be merged into the new class's list.
				defaultListWorker.cancelJsonInterWorkerTask();
			}
			// Paging restarts for the new class: page 1, unknown total and no load-more until page
			// 1 reports its total.
			default_cur_page = 1;
			default_total_page = 0;
			defaultLoadingMoreData = false;
			MovieData movieData = serviceClassifyList.get(position);
			classId = movieData.getMovieDataClassId();
			className = movieData.getMovieDataClassName();
			requestUrl = mts.getLoveChannelUrl();
			defaultRequestMap = mts.getLoveChannelClassData(null, classId,String.valueOf(page), String.valueOf(default_cur_page));
			// 默认频道内容=》加载器
			defaultListWorker.setmListId(15);
			defaultListWorker.setmHandler(defaultHandler);
			defaultListWorker.loadJsonList(requestUrl, defaultRequestMap);
		}else{
			getDataError();
		}
	}

	/**
	 * 动画效果切换到默认Ipd
	 */
	private void showDefaultChannel() {
		// Child 0 of the switcher is the default pane; showPrevious with left-in and right-out
		// animations brings it forward.
		isDefaultChannel = true;
		vf_content.setInAnimation(PPStvApp.getInstance(), R.anim.push_left_in);
		vf_content.setOutAnimation(PPStvApp.getInstance(), R.anim.push_right_out);
		vf_content.showPrevious();
	}

	/**
	 * 动画效果切换到我的爱频道
	 */
	private void showMyChannel() {
		// Child 1 is the per-user pane; showNext slides it in from the right.
		isDefaultChannel = false;
		vf_content.setInAnimation(PPStvApp.getInstance(), R.anim.push_right_in);
		vf_content.setOutAnimation(PPStvApp.getInstance(), R.anim.push_left_out);
		vf_content.showNext();
	}

	private void getDefaultChannelData() {
		// Restores the default pane from retained fields: it rebuilds the bar and the waterfall
		// when content exists, and otherwise falls into getDefaultDataError.
		if (serviceClassifyList != null && serviceClassifyList.size() > 0) {
			// 加载顶部分类栏
			addScrollView(serviceClassifyList);
			// 如果已有默认频道分类下的内容
			if (defaultResultShowList != null && defaultResultShowList.size() > 0) {
				// 加载分类下内容
				ipdClassAdapter = new IpdFirstAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
				ipdClassAdapter.setDataList(defaultResultShowList);
				InitFlow();
				if (default_cur_page < default_total_page) {
					defaultLoadingMoreData = true;
				} else {
					defaultLoadingMoreData = false;
				}
				fl_prompt.setVisibility(View.GONE);
			} else {
				getDefaultDataError();
			}
		}
		// 根据标签进行不同的操作
		switch (myDataState) {
			// 加载滑动黄色滑动下划线
			case TAKE_VIDEO:
				initSlidingLine();
				if (myVideoShowList != null && myVideoShowList.size() > 0) {
					myTakeVideoAdapter = new IpdSecondAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
					myTakeVideoAdapter.setDataList(myVideoShowList);
					if (my_cur_page < my_total_page) {
						myLoadingMoreData = true;
					} else {
						myLoadingMoreData = false;
					}
				}
				break;
			case TAKE_CHANNEL:
				initSlidingLine();
				if (myResultShowList != null && myResultShowList.size() > 0) {
					myTakeChannelAdapter = new IpdFirstAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
					myTakeChannelAdapter.setDataList(myResultShowList);
					if (my_cur_page < my_total_page) {
						myLoadingMoreData = true;
					} else {
						myLoadingMoreData = false;
					}
				}
				break;
			case MY_CHANNEL:
				initSlidingLine();
				if (myResultShowList != null && myResultShowList.size() > 0) {
					myChannelAdapter = new IpdFirstAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
					myChannelAdapter.setDataList(myResultShowList);
					if (my_cur_page < my_total_page) {
						myLoadingMoreData = true;
					} else {
						myLoadingMoreData = false;
					}
				}
				break;
		}
	}

	// Restores the per-user pane from retained lists; where none exist, subscribed videos and
	// subscribed channels are requested again, while own channels shows the error view.
	private void getMyChannelData() {
		inItMyIpd();
		// 根据标签进行不同的操作
		switch (myDataState) {
			// 加载滑动黄色滑动下划线
			case TAKE_VIDEO:
				initSlidingLine();
				if (myVideoShowList != null && myVideoShowList.size() > 0) {
					myTakeVideoAdapter = new IpdSecondAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
					myTakeVideoAdapter.setDataList(myVideoShowList);
					if (my_cur_page < my_total_page) {
						myLoadingMoreData = true;
					} else {
						myLoadingMoreData = false;
					}
					fl_prompt1.setVisibility(View.GONE);
				} else {
					getMyIpdData();
				}
				break;
			case TAKE_CHANNEL:
				initSlidingLine();
				if (myResultShowList != null && myResultShowList.size() > 0) {
					myTakeChannelAdapter = new IpdFirstAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
					myTakeChannelAdapter.setDataList(myResultShowList);
					if (my_cur_page < my_total_page) {
						myLoadingMoreData = true;
					} else {
						myLoadingMoreData = false;
					}
					fl_prompt1.setVisibility(View.GONE);
				} else {
					requestUrl = mts.getLoveChannelUrl();
					myRequestMap = mts.getLoveChannelUserSubscibeChannelData(user_id, String.valueOf(page), String.valueOf(my_cur_page));
					myListWorker.setmListId(15);
					myListWorker.loadJsonList(requestUrl, myRequestMap);
				}
				break;
			case MY_CHANNEL:
				initSlidingLine();
				if (myResultShowList != null && myResultShowList.size() > 0) {
					myChannelAdapter = new IpdFirstAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
					myChannelAdapter.setDataList(myResultShowList);
					if (my_cur_page < my_total_page) {
						myLoadingMoreData = true;
					} else {
						myLoadingMoreData = false;
					}
					fl_prompt1.setVisibility(View.GONE);
				} else {
					getMyDataError();
				}
				break;
		}
		// Attached after the switch so that whichever adapter was rebuilt, or is still held,
		// reaches the list.
		attachMyList();
		// The default pane's bar and adapter are rebuilt as well so that tapping a class can
		// switch back to it.
		if (serviceClassifyList != null && serviceClassifyList.size() > 0) {
			// 加载顶部分类栏
			addScrollView(serviceClassifyList);
			// 加载分类下第一页内容
			if (defaultResultShowList != null && defaultResultShowList.size() > 0) {
				ipdClassAdapter = new IpdFirstAdapter(getActivity(),mImageWorker, AD_CLASS_NAME);
				ipdClassAdapter.setDataList(defaultResultShowList);
				if (default_cur_page < default_total_page) {
					defaultLoadingMoreData = true;
				} else {
					defaultLoadingMoreData = false;
				}
			}
		}
	}

	/**
	 * --初始化主页流布局
	 */
	private void InitFlow() {
		// Removes the old columns and zeroes the heights, so each redraw starts filling from
		// column 0.
		waterfall_items = new ArrayList<LinearLayout>();
		ll_waterFall.removeAllViews();
		column_height = new int[column_count];
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = 
					new LinearLayout(getActivity());
			LinearLayout.LayoutParams itemParam = 
					new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			ll_waterFall.addView(itemLayout);
		}
		AddItemToContainer();
	}
	
	// The three column layouts created by InitFlow, indexed like column_height.
	private ArrayList<LinearLayout> waterfall_items;
	
	// Fills a card from one channel and appends it to the shortest column; its two preview rows
	// show the first two uploads, and a row is hidden when that upload is missing.
	private void AddImage(final MovieData movieDate){
		LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.ipd_fragment_gridview_item,null);
		FlowView item = (FlowView) ll .findViewById(R.id.ipd_gridview_imageview);
		TextView tv_name = (TextView)ll.findViewById(R.id.ipd_gridview_textview_name);
		TextView tv_playtime = (TextView)ll.findViewById(R.id.ipd_gridview_textview_playtime);
		TextView tv_time = (TextView)ll.findViewById(R.id.ipd_gridview_textview_time);
		RelativeLayout layout = (RelativeLayout)ll.findViewById(R.id.ipd_gridview_relativelayout1);
		RelativeLayout layout1 = (RelativeLayout)ll.findViewById(R.id.ipd_gridview_relativelayout2);
		
		ImageView iv_icon1=(ImageView)ll.findViewById(R.id.ipd_gridview_icon1);
		ImageView iv_icon2=(ImageView)ll.findViewById(R.id.ipd_gridview_icon2);
		ImageView view1=(ImageView)ll.findViewById(R.id.ipd_gridview_imageview_line2);
		ImageView view2=(ImageView)ll.findViewById(R.id.ipd_gridview_imageview_line3);
		
		TextView tv_name1=(TextView)ll.findViewById(R.id.ipd_gridview_name1);
		TextView tv_name2=(TextView)ll.findViewById(R.id.ipd_gridview_name2);
		TextView tv_review1=(TextView)ll.findViewById(R.id.ipd_gridview_review1);
		TextView tv_review2=(TextView)ll.findViewById(R.id.ipd_gridview_review2);

		tv_name.setText(movieDate.getMovieDataChannelName());
		tv_playtime.setText(movieDate.getMovieDataPlayNum());
		tv_time.setText("视频数(" + movieDate.getMovieDataVideoNum() + ")");
		
		// The channel's two latest uploads fill the two rows; a missing one hides its row.
		List<MovieData> uploads = movieDate.getUploadList();
		// Both rows start with the default avatar; no upload image is loaded into these icons.
		iv_icon1.setImageResource(R.drawable.default_avatar);
		iv_icon2.setImageResource(R.drawable.default_avatar);
		if (uploads.size() > 0) {
			tv_name1.setText(uploads.get(0).getMovieDataName());
			tv_review1.setText(uploads.get(0).getMovieDataAddTm());
		} else {
			layout.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		if (uploads.size() > 1) {
			tv_name2.setText(uploads.get(1).getMovieDataName());
			tv_review2.setText(uploads.get(1).getMovieDataAddTm());
		} else {
			layout1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
		}
		ll.setFocusable(true);
		// Only the card's image opens the channel detail page, passing channel id, name and the
		// "ipd" ad class name.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开频道详情
				Bundle bundle = new Bundle();
				bundle.putString("channelid", movieDate.getMovieDataChannelId());
				bundle.putString("channelname", movieDate.getMovieDataChannelName());
				bundle.putString("adclassname", AD_CLASS_NAME);
				IpdDetaislFragment ipdDetailFragment = new IpdDetaislFragment();
				ipdDetailFragment.setArguments(bundle);
				((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.content_fg, ipdDetailFragment, null);
			}
		});
		// FlowTag passes the column width to the FlowView.
		FlowTag param = new FlowTag();
		param.setWidth(item_width);
		item.setFlowTag(param);
		// Every channel of this list is verified (is_verify 1), so the verified-video loader shows it.
		flowUgcImageWorker.loadImage(movieDate.getMovieDataSmallImageUrl(), item, null);
		// The fixed height stands in for the card's real height, so with three columns starting at
		// {0,0,0} the cards go to columns 0, 1, 2, 0, 1, 2 in turn.
		int h = IPD_HEIGHT;
		int columnIndex = GetMinValue(column_height);
		column_height[columnIndex] += h;
		waterfall_items.get(columnIndex).addView(ll);
	}
	
	/**
	 * 将图片添加进布局里
	 */
	private void AddItemToContainer() {
    	// Does nothing until the first content page has been stored.
    	if(defaultResultShowList!=null){
			for (MovieData data : defaultResultShowList) {
				AddImage(data);
			}
		}
		
	}
	
	/**
	 * -- 返回数组中最小值的位置
	 * 
	 * @param mHeight
	 *            -- 数组
	 * @return -- 最小值下标
	 */
	private int GetMinValue(int[] mHeight) {
		// Strict less-than keeps the first minimum, so {180,180,0} returns 2 and {180,0,0} returns
		// 1; an empty array returns 0 without being read.
		int m = 0;
		int length = mHeight.length;
		for (int i = 0; i < length; i++) {
			if (mHeight[i] < mHeight[m]) {
				m = i;
			}
		}
		return m;
	}

	/***********************************默认Ipd相关事件*******************************************/
	/**
	 * 默认Ipd的滚动监听器，滚动到底部加载更多数据
	 */
	private class DefaultScrollStateListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			mTotalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Bottom test: with 10 rows from position 10 shown out of 20 items, 10 + 10 >= 20
			// holds.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount) {
				if (defaultLoadingMoreData && default_cur_page < default_total_page) {
					// 加载更多之前先设置为false，避免重复加载
					defaultLoadingMoreData = false;
					default_cur_page += 1;
					requestUrl = mts.getLoveChannelUrl();
					defaultRequestMap = mts.getLoveChannelClassData(null,classId, String.valueOf(page), String.valueOf(default_cur_page));
					defaultListWorker.setmListId(15);
					defaultListWorker.setmHandler(defaultHandler);
					defaultListWorker.loadJsonList(requestUrl, defaultRequestMap);
				}
			}
		}
	}

	/************************************我的爱视频相关事件****************************************/
	private class MyScrollStateListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			mTotalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount) {
				if (myLoadingMoreData && my_cur_page < my_total_page) {
					// 加载更多之前先设置为false，避免重复加载
					myLoadingMoreData = false;
					my_cur_page += 1;
					requestUrl = mts.getLoveChannelUrl();
					// 根据我的爱频道里边的按钮的选择的状态不同加载不同的数据
					switch (myDataState) {
						case 0:
							myRequestMap = mts.getLoveChannelUserSubscibeVideoData(user_id,String.valueOf(page), String.valueOf(my_cur_page));
							myListWorker.setmListId(17);
							myListWorker.setmHandler(myHandler);
							myListWorker.loadJsonList(requestUrl, myRequestMap);
							break;
						case 1: 
							myRequestMap = mts.getLoveChannelUserSubscibeChannelData(user_id,String.valueOf(page), String.valueOf(my_cur_page));
							myListWorker.setmListId(15);
							myListWorker.setmHandler(myHandler);
							myListWorker.loadJsonList(requestUrl, myRequestMap);
							break;
						case 2: 
							myRequestMap = mts.getLoveChannelUserChannelData(user_id,String.valueOf(page), String.valueOf(my_cur_page));
							myListWorker.setmListId(25);
							myListWorker.setmHandler(myHandler);
							myListWorker.loadJsonList(requestUrl, myRequestMap);
							break;
					}
				}
			}
		}
	}

	// Slides the underline from the current tab to the tapped one and recolours all three labels;
	// the two x positions are kept for initSlidingLine.
	private void updateTextBg(View v) {
		if (linearId[currentID] == v.getId()) { // 点击已默认选中，手势不动
			return;
		} else {
			LinearLayout current_ll = (LinearLayout) view.findViewById(linearId[currentID]); // 获得当前选项
			// Each position is the view's left edge less its left padding, in the coordinates of
			// the labels' parent.
			oldStartPoint = current_ll.getLeft() - current_ll.getPaddingLeft(); // 获得X起始位置
			oldEndPoint = v.getLeft() - v.getPaddingLeft(); // 从新选项拿到X结束位置
			TranslateAnimation animation = new TranslateAnimation(oldStartPoint,oldEndPoint, 0, 0);
			animation.setDuration(100);// 设置动画持续时间
			// fillAfter keeps the underline drawn at the end position, because the ImageView's own
			// layout position never moves.
			animation.setFillAfter(true);
			iv_sliding.startAnimation(animation);// 开始动画
			for (int i = 0; i < textId.length; i++) {
				TextView old_textView = (TextView) view.findViewById(textId[i]);
				old_textView.setTextColor(colorBlack);// 将原字体变成黑色
				if (linearId[i] == v.getId()) {
					// currentID changes only here, which makes the early-return test match the new
					// tab next time.
					currentID = i; // 设置选中字体的ID
					old_textView.setTextColor(colorOrange);// 将选中字体变成橙色
				}
			}
		}
	}

	// Colours the label for myDataState and replays the last underline move; before any tab switch
	// both points are 0, so the underline stays where the layout put it.
	private void initSlidingLine() {
		// 根据按钮状态更新标签文字颜色
		switch (myDataState) {
			case 0:
				tv_rss_movie.setTextColor(colorOrange);
				tv_rss_channel.setTextColor(colorBlack);
				tv_myipd.setTextColor(colorBlack);
				break;
			case 1:
				tv_rss_channel.setTextColor(colorOrange);
				tv_rss_movie.setTextColor(colorBlack);
				tv_myipd.setTextColor(colorBlack);
				break;
			case 2:
				tv_myipd.setTextColor(colorOrange);
				tv_rss_channel.setTextColor(colorBlack);
				tv_rss_movie.setTextColor(colorBlack);
				break;
		}
		TranslateAnimation animation = new TranslateAnimation(oldStartPoint, oldEndPoint, 0, 0);
		animation.setDuration(100); // 设置动画持续时间
		animation.setFillAfter(true);
		iv_sliding.startAnimation(animation);// 开始动画
	}
	
	@Override
	public boolean isDataReady() {
		// Returns true; loading is driven by configurationView and the handlers.
		return true;
	}

	@Override
	public void onResume() {
		// The three image loaders and both list workers are all set to not exit early as the
		// fragment resumes.
		if (flowUgcImageWorker != null) {
			flowUgcImageWorker.setExitTasksEarly(false);
		}
		if (flowUnugcImageWorer != null) {
			flowUnugcImageWorer.setExitTasksEarly(false);
		}
		if (this.mImageWorker != null) {
			this.mImageWorker.setExitTasksEarly(false);
		}
		if (this.defaultListWorker != null) {
			this.defaultListWorker.setExitTasksEarly(false);
		}
		if (this.myListWorker != null) {
			this.myListWorker.setExitTasksEarly(false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Only the image loaders are flagged here; list workers are flagged only in onDestroyView.
		if (this.mImageWorker != null) {
			this.mImageWorker.setExitTasksEarly(true);
		}
		if (flowUgcImageWorker != null) {
			flowUgcImageWorker.setExitTasksEarly(true);
		}
		if (flowUnugcImageWorer != null) {
			flowUnugcImageWorer.setExitTasksEarly(true);
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Both list workers are flagged to exit early once the fragment's view is gone.
		if (this.defaultListWorker != null) {
			this.defaultListWorker.setExitTasksEarly(true);
		}
		if(this.myListWorker != null){
			this.myListWorker.setExitTasksEarly(true);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	// The end event is ignored; the search starts from onResults when isLast is set.
	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Partial results are appended in order to voiceResult across calls.
		for (RecognizerResult recognizerResult : results) {
			voiceResult.append(recognizerResult.text);
		}
		// On the last result the text is taken and the builder cleared; a non-empty text opens the
		// channel search page with it as "keywords", and an empty one opens nothing.
		if (isLast) {
			String keywords = voiceResult.toString();
			voiceResult.setLength(0);
			// 用识别出的文字搜索频道
			if (keywords.length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("keywords", keywords);
				IpdSearchFragment searchFragment = new IpdSearchFragment();
				searchFragment.setArguments(bundle);
				((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.content_fg, searchFragment, null);
			}
		}
	}
}
