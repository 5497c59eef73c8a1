/*
 * Shows one channel's detail page: a header with counts, rating, intro and subscribe state, and a
 * paged episode list underneath. Lifecycle setup builds two list fetchers whose handlers call back
 * into this class. The details fetch leads to initDetail, which fills the header, builds the
 * adapter and then asks for the owner's user info; that reply reaches initUser. Scrolling to the
 * bottom while idle requests the next page, which initDetail appends to the same list. Subscribe
 * and unsubscribe requests run as background tasks that update the header and the follow flags.
 */
package tv.pps.tpad.ipd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.bean.UserInfo;
import tv.pps.tpad.common.DefineView;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.imagelogic.ImageFetcher;
import tv.pps.tpad.imagelogic.ImageResizer;
import tv.pps.tpad.listlogic.ListFetcher;
import tv.pps.tpad.listlogic.ListWorker;
import tv.pps.modules.Log;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.utils.DialogUtils;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.UserSession;
import tv.pps.tpad.vip.VipLoginFragment;

/**
 * 爱频道详情页
 * 
 */
@SuppressLint("HandlerLeak")
public class IpdDetaislFragment extends BaseFragment implements DefineView,
		AbsListView.OnScrollListener {

	// title 部分
	private View leftBar; // 左边栏目
	/**
	 * Right-hand content frame of the host activity; configurationView widens it to full size when
	 * the left bar is hidden.
	 */
	private FrameLayout fm_right; // 右边Fragment栏目
	/**
	 * Slide-out animation played on the right frame as the left bar is hidden.
	 */
	private Animation anim_r; // 左边栏目切换动画
	// end.

	private TextView tv_title; // 菜单栏title
	private FrameLayout fl_prompt; // 加载进度条，及错误页面
	private LinearLayout ll_loading;// 加载ing
	private LinearLayout ll_error;// 加载失败

	private View introduce;// 头部简介部分
	private TextView tv_name, tv_play_count, tv_movie_count, tv_rss_count,
			tv_introduce, tv_rss, tv_socre; // 名字、播放次数、影片数量、订阅数量等
	private ImageView iv_detail_image, iv_rss;
	private LinearLayout ll_rss, ll_share, ll_evalute; // 订阅、分享、评价

	private View mFootView; // 加载更多的底部视图
	private ListView lv_content;
	/**
	 * Latest page received from the server; each page is copied into detailsShowList.
	 */
	private List<Episode> serviceDataList;
	/**
	 * Every page loaded so far; the adapter holds this same list, so appending to it and notifying
	 * the adapter is enough to show a new page.
	 */
	private List<Episode> detailsShowList;
	private IpdDetailsListViewAdapter listAdapter;

	private ImageResizer mImageWorker;
	private ListWorker detailsListWorker; // 获取爱频道详情
	private ListWorker userInfoListWorker; // 获取用户信息

	private String detailsName, detailsVideoNum, detailsSubNum, detailsVote,
			detailsTotalPage, detailsInfo, detailsId, detailsPlayNum,
			detailsUserId, detailsImageUrl; // 保存爱频道参数
	private String requestUrl; // 请求url
	private HashMap<String, String> requestDetailsMap; // 请求爱频道详情信息参数
	private HashMap<String, String> requestUserInfoMap; // 请求用户信息参数
	private UserInfo userInfo; // 用户信息

	/**
	 * Static, so it is shared by every instance. The subscribe click handler reads it to choose
	 * between adding and removing the subscription.
	 */
	public static boolean isFollow = false; // 是否是订阅
	/**
	 * Per-instance copy of the subscribe state; getPageData copies it back into the shared static
	 * flag when the view is rebuilt.
	 */
	private boolean followState = false; // 本页的订阅状态
	public static boolean isPoint = false; // 是否点赞

	private Dialog alertDialog; // 弹出对话框
	/**
	 * True until the first configurationView call. That call fetches from the network, and later
	 * view rebuilds may reuse the retained lists instead.
	 */
	private boolean nextFragment = true;
	// end.

	private int page = 20; // 每页显示数量
	private int cur_page = 1; // 当前页
	private int total_page = 0; // 总页数
	private int mFirstVisibleItem = 0; // 滚动的第一个可见项
	private int mVisibleItemCount = 0; // 当前一屏可以看到ListItem的个数
	private int mTotalItemCount = 0; // 总项中的项数
	/**
	 * Gates onScrollStateChanged so only one load-more request is in flight at a time, and none
	 * after the last page.
	 */
	private boolean loadingMoreData = false; // true 可以加载更多; false 正在加载或没有更多数据
	private int mImageWidth = 0;
	private int mImageHeight = 0;

	// 统计
	private String adClassName = null; // 频道大类名称
	private String channelId = null; // 频道Id
	private String channelName = null;// 频道名称
	private String userId = null; // 用户Id
	private MessageToService mts = MessageToService.getInstance(); // 与服务器交互接口类
	private UserSession av = UserSession.getInstance(); // 判断用户是否登录

	/**
	 * Receives the fetcher's result for both the first page and later pages: 100 means success and
	 * 101 means failure.
	 */
	private Handler detailsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 100: 请求成功; 101: 请求失败
			if (msg.what == 100) {
				Log.d("listlogic", "获取爱频道详情成功");
				getDataOk();
			} else if (msg.what == 101) {
				Log.d("listlogic", "获取爱频道详情失败");
				getDataError();
			}
		}
	};

	/**
	 * A failure here is only logged, so the header name and avatar keep their layout defaults.
	 */
	private Handler userInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				Log.d("listlogic", "获取用户信息成功");
				initUser();
			} else if (msg.what == 101) {
				Log.d("listlogic", "获取用户信息失败");
			}
		}
	};

	/**
	 * 完成数据加载完成
	 */
	@Override
	public void getDataOk() {
		initDetail();
	}

	/**
	 * 在线加载失败
	 */
	@Override
	public void getDataError() {
		// On the first page, the loading panel is replaced by the error panel. On a later page,
		// cur_page is rolled back so the same page can be requested again. For example, if page 3
		// fails, cur_page returns to 2 and the next idle scroll at the bottom asks for 3 again.
		// Load-more is re-enabled, the footer is removed and a toast is shown.
		if (cur_page == 1) {
			ll_loading.setVisibility(View.GONE);
			ll_error.setVisibility(View.VISIBLE);
		} else {
			cur_page--;
			loadingMoreData = true;
			lv_content.removeFooterView(mFootView);
			OtherUtils.AlertMessageInCenter(R.string.error_text);
		}
	}

	@Override
	public void getDataRefresh() {

	}

	/**
	 * 初始化数据（header部分信息，及头像信息）
	 */
	private void initDetail() {
		// The extras map is app-wide; entries are looked up by the keys used below.
		HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
		// Page 1 reads a full Details object for the header; later pages read only an episode list
		// under a different key.
		if (cur_page == 1) { // 第一次初始化
			Details details = (Details) map.get("rightDetailsKey");
			if (details != null) {
				details.setAdClassName(adClassName);
				detailsId = details.getDetailsId();
				detailsName = details.getDetailsName();
				detailsImageUrl = details.getDetailsImageUrl();
				detailsPlayNum = details.getDetailsPlayNum();
				detailsVideoNum = details.getDetailsVideoNum();
				detailsSubNum = details.getDetailsSubsciberNum();
				detailsVote = details.getDetailsVote();
				detailsInfo = details.getDetailsInfo();
				detailsTotalPage = details.getDetailsTotalPage();

				// Falls back to a fixed placeholder text when the intro is missing or empty.
				if (detailsInfo == null || detailsInfo.equals("")) {
					detailsInfo = "暂无";
				}

				tv_play_count.setText(detailsPlayNum);
				tv_movie_count.setText(detailsVideoNum);
				tv_rss_count.setText(detailsSubNum);
				tv_socre.setText(detailsVote);
				tv_introduce.setText(detailsInfo);

				// Both flags are set from the server value so a later getPageData restores the
				// same state.
				isFollow = details.getDetailsIsFollow();
				followState = isFollow;
				if (isFollow) { // 订阅
					tv_rss.setText(R.string.ipd_rss_del);
					iv_rss.setImageResource(R.drawable.ic_ipd2l_pdcancel);
				} else { // 取消订阅
					tv_rss.setText(R.string.ipd_rss_add);
					iv_rss.setImageResource(R.drawable.ic_ipd2l_pdadd);
				}

				isPoint = details.getDetailsIsPoint();

				serviceDataList = details.getDetailsPlayEpisodeList();
				if (serviceDataList != null && serviceDataList.size() > 0) {
					// The new list is set on the Details object before the copy, so the Details
					// object and the adapter share one list, and pages appended later are visible
					// through both.
					detailsShowList = new ArrayList<Episode>();
					details.setDetailsPlayEpisodeList(detailsShowList);
					detailsShowList.addAll(serviceDataList);

					listAdapter = new IpdDetailsListViewAdapter(getActivity(),
							mImageWorker);
					listAdapter.setDataList(detailsShowList);
					listAdapter.setFollowId(detailsId);
					lv_content.setAdapter(listAdapter);

					// If the total is missing or not numeric, total_page stays 0 and
					// loadingMoreData keeps its prior value, so onScrollStateChanged never asks
					// for more. Example: a total of "5" with cur_page 1 enables load-more.
					if (detailsTotalPage != null && !detailsTotalPage.equals("")
							&& StringUtils.isNumeric(detailsTotalPage)) {
						total_page = Integer.parseInt(detailsTotalPage);

						if (cur_page < total_page) {
							loadingMoreData = true;
						} else {
							loadingMoreData = false;
							lv_content.removeFooterView(mFootView);
						}
					}
					fl_prompt.setVisibility(View.GONE);

					// 加载用户信息
					String userId = details.getDetailsUserId();
					// User info is requested only after the header is filled, both for a non-empty
					// and an empty episode list.
					requestUrl = mts.getLoveChannelUrl();
					requestUserInfoMap = mts.getLoveChannelUserInfo(userId);
					userInfoListWorker
							.loadJsonList(requestUrl, requestUserInfoMap);
				} else if (serviceDataList != null
						&& serviceDataList.size() == 0) {
					// An empty episode list still counts as success: the prompt panel is hidden
					// and user info is loaded, but no adapter is set.
					fl_prompt.setVisibility(View.GONE);
					// 加载用户信息
					String userId = details.getDetailsUserId();
					requestUrl = mts.getLoveChannelUrl();
					requestUserInfoMap = mts.getLoveChannelUserInfo(userId);
					userInfoListWorker
							.loadJsonList(requestUrl, requestUserInfoMap);

				} else {
					// A null episode list, or a missing Details object below, is handled like a
					// failed request.
					getDataError();
				}
			} else {
				getDataError();
			}
		} else {
			// Unchecked cast; the value stored under this key must be a List of Episode.
			serviceDataList = (List<Episode>) map
					.get("videoKey");
			if (serviceDataList != null && serviceDataList.size() > 0) {
				detailsShowList.addAll(serviceDataList);
				listAdapter.notifyDataSetChanged();
				// Reaching the last page disables load-more and drops the footer. For example,
				// with total 5, the footer goes once page 5 arrives.
				if (cur_page == total_page) {
					loadingMoreData = false;
					lv_content.removeFooterView(mFootView);
				} else {
					loadingMoreData = true;
				}
			} else {
				// An empty later page goes through getDataError, which rolls cur_page back and
				// sets loadingMoreData to true again.
				loadingMoreData = false;
				getDataError();
			}
		}
	}

	/**
	 * 准备请求数据
	 */
	private void getDetailsData() {
		// Uses the current cur_page, which is 1 on the first call. On a fresh worker this goes out
		// under list id 18.
		requestUrl = mts.getLoveChannelUrl();
		requestDetailsMap = mts.getLoveChannelDetailData(channelId, userId,
				String.valueOf(page), String.valueOf(cur_page));
		detailsListWorker.loadJsonList(requestUrl, requestDetailsMap);
	}

	/**
	 * Reads the user info from the app-wide extras. If it is null, the avatar and name are left
	 * unchanged.
	 */
	private void initUser() {
		userInfo = (UserInfo) PPStvApp.getInstance().getExtras()
				.get("userKey");

		if (userInfo != null) {
			mImageWorker.loadImage(userInfo.getUserFace(), iv_detail_image,
					null);
			tv_name.setText(userInfo.getUserName());
		}
	}

	@Override
	public boolean isDataReady() {
		// Always reports false.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Target size in pixels given to the ImageFetcher for the avatar and list images.
		mImageWidth = getResources().getDimensionPixelSize(
				R.dimen.px_96);
		mImageHeight = getResources().getDimensionPixelSize(
				R.dimen.px_75);

		// getArguments must be non-null here; it must carry the channel id and name, and
		// optionally the class name used by initDetail.
		Bundle bundle = getArguments();
		channelId = bundle.getString("channelid");
		channelName = bundle.getString("channelname");
		adClassName = bundle.getString("adclassname");
		if (av.isLoggedIn()) {
			// The token is sent as the user id only for a logged-in user; otherwise null is passed
			// to the request builders.
			userId = av.getToken();
		}

		// Reports one visit to this channel for each fragment creation.
		mts.sendVisitDeliverToService(userId, channelId, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The intro header and the footer are inflated as separate views for the ListView. The
		// intro text view lives in the header, not in the page layout.
		View view = inflater.inflate(R.layout.ipd_detail, null);
		introduce = inflater.inflate(R.layout.ipd_detail_introduce, null);
		mFootView = inflater.inflate(R.layout.details_review_foot, null);
		tv_introduce = (TextView) introduce
				.findViewById(R.id.ipd_detail_introduce);// 内容简介内容

		setViewId(view);
		setViewListener(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		configurationView(savedInstanceState);
	}

	/**
	 * 绑定组件
	 */
	@Override
	public void setViewId(View view) {
		tv_title = (TextView) view.findViewById(R.id.title);
		fl_prompt = (FrameLayout) view.findViewById(R.id.prompt_framelayout);
		ll_loading = (LinearLayout) view.findViewById(R.id.loading);
		ll_error = (LinearLayout) view.findViewById(R.id.error);

		tv_name = (TextView) view.findViewById(R.id.ipd_detail_name); // 详情名称
		tv_play_count = (TextView) view
				.findViewById(R.id.ipd_detail_play_count_all); // 播放总数
		tv_movie_count = (TextView) view
				.findViewById(R.id.ipd_detail_movie_count_all); // 播放集数
		tv_rss_count = (TextView) view
				.findViewById(R.id.ipd_detail_share_count_all); // 订阅量
		tv_rss = (TextView) view.findViewById(R.id.ipd_detail_textview_rss); // 点击订阅
		tv_socre = (TextView) view.findViewById(R.id.ipd_detail_score); // 评分

		iv_detail_image = (ImageView) view
				.findViewById(R.id.ipd_detail_image); // 详情头像
		iv_rss = (ImageView) view.findViewById(R.id.ipd_detail_imageview_rss); // 点击订阅（图标）

		ll_rss = (LinearLayout) view.findViewById(R.id.ipd_detail_linear_rss);
		ll_share = (LinearLayout) view
				.findViewById(R.id.ipd_detail_linear_share);
		ll_evalute = (LinearLayout) view
				.findViewById(R.id.ipd_detail_linear_evaluate);

		lv_content = (ListView) view.findViewById(R.id.ipd_detail_listview);

		// These views belong to the host activity, not this fragment, so the activity must have a
		// content view with these ids.
		leftBar = getActivity().findViewById(R.id.slide_navibar_fg);
		fm_right = (FrameLayout) getActivity().findViewById(R.id.content_fg);
		anim_r = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_left_out);
	}

	/**
	 * 配置组件状态
	 */
	@Override
	public void configurationView(Bundle savedInstanceState) {

		// Entering this page hides a visible left bar and lets the right frame fill the screen
		// with zero right margin, animated by the slide-out.
		if (leftBar.isShown()) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			leftBar.setVisibility(View.GONE);
			lp.rightMargin = 0;
			fm_right.startAnimation(anim_r);
			fm_right.setLayoutParams(lp);
		}

		tv_title.setText(channelName);

		// The image worker and both fetchers are recreated on each view creation, which also
		// resets the load-more list id to 18.
		mImageWorker = new ImageFetcher(getActivity(), mImageWidth, mImageHeight,
				R.drawable.default_original_bg);

		// 18: 爱频道详情列表; 20: 用户信息
		detailsListWorker = new ListFetcher(getActivity(),
				18, detailsHandler);
		// Id 20 selects the user-info request; its tip dialog is turned off below so only the
		// details request shows one.
		userInfoListWorker = new ListFetcher(getActivity(),
				20, userInfoHandler);
		userInfoListWorker.setmIsNeedTipDialog(false);

		lv_content.setOnScrollListener(this); // 监听滚动事件

		ll_loading.setVisibility(View.VISIBLE);
		fl_prompt.setVisibility(View.VISIBLE);
		ll_error.setVisibility(View.GONE);

		// Header and footer are added before any adapter is set, which older ListView versions
		// require. The header is added as not selectable.
		lv_content.addHeaderView(introduce, null, false);
		lv_content.addFooterView(mFootView);

		// The first view creation always fetches. A rebuilt view reuses retained pages when there
		// are any and otherwise fetches again.
		if (nextFragment) {
			nextFragment = false;
			getDetailsData();
		} else {
			if (detailsShowList != null && detailsShowList.size() > 0) {
				// Restores the header and list from retained fields, and the user info from the
				// extras map, without a network call.
				getPageData();
				initUser();
			} else {
				getDetailsData();
			}
		}
	}

	/**
	 * 绑定监听事件
	 */
	@Override
	public void setViewListener(View view) {
		ll_evalute.setOnClickListener(new View.OnClickListener() { // 评价

					@Override
					public void onClick(View v) {

						// A logged-out user gets a prompt whose confirm button opens the login
						// page as a second-level page in the content frame.
						if (!av.isLoggedIn()) {
							alertDialog = DialogUtils.createAlertDialog(
									getActivity(),
									R.string.vip_title_prompt,
									R.string.vip_user_not_login,
									R.string.vip_button_ok,
									R.string.vip_button_cancle,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();

											Bundle bundle = new Bundle();
											// Arguments handed to the login page; this prompt also
											// sets the register flag to false.
											bundle.putBoolean(
													"iscleanstack",
													false);
											bundle.putBoolean(
													"isformregister",
													false);
											VipLoginFragment vipLoginFragment = new VipLoginFragment();
											vipLoginFragment
													.setArguments(bundle);

											((FrameFragmentActivity) getActivity())
													.openSecondLevel(
															R.id.content_fg,
															vipLoginFragment,
															null);
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
						}
					}
				});

		ll_rss.setOnClickListener(new View.OnClickListener() { // 点击订阅

					@Override
					public void onClick(View v) {
						if (av.isLoggedIn()) {
							// The shared static flag picks the request: remove if subscribed, add
							// otherwise.
							if (isFollow) {
								new DelFollowChannel().execute();
							} else {
								new AddFollowChannel().execute();
							}
						} else {
							// Same login prompt as the rating button, but without the register
							// flag.
							alertDialog = DialogUtils.createAlertDialog(
									getActivity(),
									R.string.vip_title_prompt,
									R.string.vip_user_not_login,
									R.string.vip_button_ok,
									R.string.vip_button_cancle,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();

											Bundle bundle = new Bundle();
											bundle.putBoolean(
													"iscleanstack",
													false);

											VipLoginFragment vipLoginFragment = new VipLoginFragment();
											vipLoginFragment
													.setArguments(bundle);

											((FrameFragmentActivity) getActivity())
													.openSecondLevel(
															R.id.content_fg,
															vipLoginFragment,
															null);
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
						}
					}
				});

		ll_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public void getPageData() {
		// Rebuilds the header and adapter from the retained fields. The shared isFollow is
		// restored from this instance's followState because the static flag may have been changed
		// elsewhere.
		if (detailsShowList != null && detailsShowList.size() > 0) {

			tv_play_count.setText(detailsPlayNum);
			tv_movie_count.setText(detailsVideoNum);
			tv_rss_count.setText(detailsSubNum);
			tv_socre.setText(detailsVote);
			tv_introduce.setText(detailsInfo);

			isFollow = followState;
			if (isFollow) { // 订阅
				tv_rss.setText(R.string.ipd_rss_del);
				iv_rss.setImageResource(R.drawable.ic_ipd2l_pdcancel);
			} else { // 取消订阅
				tv_rss.setText(R.string.ipd_rss_add);
				iv_rss.setImageResource(R.drawable.ic_ipd2l_pdadd);
			}

			listAdapter = new IpdDetailsListViewAdapter(getActivity(),
					mImageWorker);
			listAdapter.setDataList(detailsShowList);
			listAdapter.setFollowId(detailsId);
			lv_content.setAdapter(listAdapter);

			if (detailsTotalPage != null && !detailsTotalPage.equals("")
					&& StringUtils.isNumeric(detailsTotalPage)) {
				total_page = Integer.parseInt(detailsTotalPage);

				// Same rule as in initDetail: load-more stays on only while cur_page is below
				// total_page.
				if (cur_page < total_page) {
					loadingMoreData = true;
				} else {
					loadingMoreData = false;
					lv_content.removeFooterView(mFootView);
				}
			}
			fl_prompt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		// Lets all three workers run again after a pause or a rebuilt view.
		if (detailsListWorker != null)
			detailsListWorker.setExitTasksEarly(false);
		if (mImageWorker != null)
			mImageWorker.setExitTasksEarly(false);
		if (userInfoListWorker != null)
			userInfoListWorker.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mImageWorker != null) {
			// Only image loading stops on pause; the two list fetchers are stopped only when the
			// view is destroyed.
			mImageWorker.setExitTasksEarly(true);
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (detailsListWorker != null)
			detailsListWorker.setExitTasksEarly(true);
		if (userInfoListWorker != null)
			userInfoListWorker.setExitTasksEarly(true);
		super.onDestroyView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached here because onScrollStateChanged does not receive positions.
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Counts include the header and footer. For example, first 10, visible 8 and total 18
			// means the bottom is reached, since 10 + 8 >= 18. A request is made only when the
			// list is idle, loadingMoreData is true and cur_page is below total_page.
			if ((mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount)
					&& loadingMoreData) {
				if (cur_page < total_page) {
					++cur_page;
					// Cleared before the request so further idle scrolls cannot request the same
					// page twice; initDetail or getDataError sets it again.
					loadingMoreData = false;

					requestUrl = mts.getLoveChannelUrl();
					requestDetailsMap = mts.getLoveChannelDetailData(channelId,
							userId, String.valueOf(page),
							String.valueOf(cur_page));
					// 19: 爱频道详情列表（加载更多）
					detailsListWorker.setmListId(19);
					detailsListWorker.loadJsonList(requestUrl,
							requestDetailsMap);
				}
			}
		}
	}

	// 添加订阅
	class AddFollowChannel extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Runs off the UI thread with the login token and the channel id from the details. Only a
		 * JSON reply whose retcode string is "200" counts as success; an empty reply, a parse
		 * failure or any other code returns false.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			String userId = av.getToken();
			String url = mts.getLoveChannelUrl();
			HashMap<String, String> params1 = mts
					.addLoveChannelUserSubsciberChannelData(userId, detailsId);
			String result = HttpUtil.get(url, params1);
			if (result != null && !result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("retcode").equals("200")) { // 返回值为200，则表明返回成功
						return true;
					}
				} catch (Exception e) {
					Log.w("ppsinfo", "添加订阅操作失败");
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread. On success it flips the button to its cancel look and sets
			// both the shared and the per-instance flag, so the next click sends a delete.
			if (result) {
				OtherUtils.AlertMessageInCenter(R.string.pp_rss_add_ok);
				tv_rss.setText(R.string.ipd_rss_del);
				iv_rss.setImageResource(R.drawable.ic_ipd2l_pdcancel);
				isFollow = true;
				followState = true;
			} else {
				OtherUtils.AlertMessageInCenter(R.string.pp_rss_add_error);
			}
		}
	}

	// 取消订阅
	class DelFollowChannel extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Mirror of AddFollowChannel using the delete request; success likewise needs retcode
		 * "200".
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			String userId = av.getToken();
			String url = mts.getLoveChannelUrl();
			HashMap<String, String> params1 = mts
					.deleteLoveChannelUserSubsciberChannelData(userId,
							detailsId);
			String result = HttpUtil.get(url, params1);
			if (result != null && !result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("retcode").equals("200")) { // 返回值为200，则表明返回成功
						return true;
					}
				} catch (Exception e) {
					Log.w("ppsinfo", "取消订阅操作失败");
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success it flips the button back to its add look and clears both flags, so the
			// next click sends an add.
			if (result) {
				OtherUtils.AlertMessageInCenter(R.string.pp_rss_del_ok);
				tv_rss.setText(R.string.ipd_rss_add);
				iv_rss.setImageResource(R.drawable.ic_ipd2l_pdadd);
				isFollow = false;
				followState = false;
			} else {
				OtherUtils.AlertMessageInCenter(R.string.pp_rss_del_error);
			}
		}
	}
}
