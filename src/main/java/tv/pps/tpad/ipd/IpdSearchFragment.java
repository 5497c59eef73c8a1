/*
 * Shows a search screen that sends a keyword query to a list service, lists the results page by
 * page and asks for the next page when the user scrolls to the bottom. Requests go through
 * mListWorker, which posts message 100 or 101 to mHandler; that dispatches to getDataOk or
 * getDataError, which read the page from the app's shared extras. cur_page, total_page and
 * loadingMoreData together gate paging: a new search resets them, an idle scroll at the bottom
 * advances cur_page, and a failed later page steps it back. Pressing search with a blank field
 * opens a voice recognizer whose text is appended to the field.
 */
package tv.pps.tpad.ipd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.DefineView;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.imagelogic.ImageFetcher;
import tv.pps.tpad.imagelogic.ImageResizer;
import tv.pps.tpad.listlogic.ListFetcher;
import tv.pps.tpad.listlogic.ListWorker;
import tv.pps.modules.Log;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.UserSession;

/**
 * Implements the DefineView hooks (setViewId, configurationView, getPageData, getDataOk,
 * getDataError), the recognizer dialog callbacks and list scroll callbacks; the Handler field is
 * an anonymous inner class, hence the lint suppression.
 */
@SuppressLint("HandlerLeak")
public class IpdSearchFragment extends BaseFragment implements DefineView,RecognizerDialogListener,
		OnScrollListener {
	/****************** 语音识别 *******************************/
		
	// 语音识别库的ID
	private static final String VOICE_ID = "appid=YOUR_APP_ID";
	
	/**
	 * Built in configurationView and shown from the search button only when the field is blank.
	 */
	private RecognizerDialog recognizerDialog;
	
	/****************** 参数 *******************************/
	private TextView tv_title;
	/**
	 * Overlay holding the loading, error and empty panels; it is hidden once a page of results is
	 * shown.
	 */
	private FrameLayout fl_prompt;
	/**
	 * Looked up from the host activity's layout, not this fragment's view, so those ids must exist
	 * there.
	 */
	private View leftBar;
	private FrameLayout fm_right;
	private LinearLayout ll_loading, ll_error;
	private LinearLayout ll_empty;
	
	/**
	 * Shows the result count, colorized, from the search_result_count string.
	 */
	private TextView searchResultTextView;
	
	// 搜索类型及关键字
	private EditText et_search;
	private ImageButton ib_search;
	private ImageView iv_clear;
	private ListView lv_content;
	private IpdFirstAdapter ipdSearchAdapter;
	/**
	 * Accumulates every loaded page; the adapter is given this list, so later pages are added with
	 * addAll plus notifyDataSetChanged.
	 */
	private List<MovieData> searchShowList;
	
	// 统计计算
	private static final String AD_CLASS_NAME = "在线搜索";
	
	// 子线程
	private ListWorker mListWorker;

	/**
	 * Played on the content frame when the side bar is collapsed.
	 */
	private Animation anim_r;

	// 客户端到服务器发送统计信息的消息格式类
	private MessageToService mts = MessageToService.getInstance();

	// 图片
	private ImageResizer mImageWorker;
	// 图片宽度和高度
	private int mImageWidth = 0;
	/**
	 * Pixel sizes passed to ImageFetcher for list thumbnails.
	 */
	private int mImageHeight = 0;
	
	// 请求Url和参数
	private String requestUrl;
	/**
	 * Rebuilt before every request because cur_page changes between calls.
	 */
	private HashMap<String, String> requestMap;

	private String keywords;
	private String user_id;
	/**
	 * Taken from the first item of the first page; shown in the title and sent with the search
	 * statistics.
	 */
	private String total_size;
	private UserSession av = UserSession.getInstance();

	// 分页
	private int page = 20;
	/**
	 * One-based; 1 means results replace the list and errors show the error panel, higher values
	 * append and errors show a toast.
	 */
	private int cur_page = 1;
	/**
	 * Zero until the first page reports a total page count.
	 */
	private int total_page = 0;
	/**
	 * Lets a bottom scroll start a request; cleared before each request so repeated idle events
	 * send only one, and set again by getDataOk when more pages remain.
	 */
	private boolean loadingMoreData = false;
	// 底部加载更多
	private View mFootView;

	/**
	 * Last values reported by onScroll, read by onScrollStateChanged when scrolling stops.
	 */
	private int mFirstVisibleItem = 0;
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;

	private List<MovieData> serviceDataList;
	
	/**
	 * True only for the first configurationView call on this instance; a rebuilt view afterwards
	 * redraws from searchShowList instead of requesting again.
	 */
	private boolean nextFragment = true;
	
	// handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the thread that created the fragment, so getDataOk and getDataError may
			// touch views directly.
			if (msg.what == 100) {
				Log.d("listlogic", "获取搜索成功");
				getDataOk();
			} else if (msg.what == 101) {
				Log.d("listlogic", "获取搜索失败");
				getDataError();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImageWidth = getResources().getDimensionPixelSize(R.dimen.px_96);
		mImageHeight = getResources().getDimensionPixelSize(R.dimen.px_75);
		
		// Requires arguments carrying "keywords"; the value is also put into the search field.
		keywords = getArguments().getString("keywords");
		// user_id stays null when not logged in, and that null is what the statistics calls
		// receive.
		if(av.isLoggedIn()){
			user_id = av.getToken();
		}
		
		// 统计
		mts.sendVisitDeliverToService(user_id, null, null);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ipd_search_fragment, null);
		mFootView = inflater.inflate(R.layout.details_review_foot, null);

		// setViewId must run first because setViewListener attaches listeners to the fields it
		// assigns.
		setViewId(view);
		setViewListener(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		configurationView(savedInstanceState);
	}

	@Override
	public void setViewId(View view) {
		tv_title = (TextView) view.findViewById(R.id.title);
		fl_prompt = (FrameLayout) view.findViewById(R.id.prompt_framelayout);
		ll_loading = (LinearLayout) view.findViewById(R.id.loading);
		ll_empty = (LinearLayout) view.findViewById(R.id.ipd_empty_layout);
		ll_error = (LinearLayout) view.findViewById(R.id.error);
		leftBar = getActivity().findViewById(R.id.slide_navibar_fg);
		fm_right = (FrameLayout) getActivity().findViewById(R.id.content_fg);
		et_search = (EditText) view.findViewById(R.id.ipd_edittext);
		ib_search = (ImageButton) view.findViewById(R.id.ipd_search_button);
		iv_clear = (ImageView) view.findViewById(R.id.ipd_imageview_clear);
		lv_content = (ListView) view.findViewById(R.id.ipd_search_listview);
		searchResultTextView = (TextView) view.findViewById(R.id.ipd_textview_title);
		anim_r = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_left_out);

	}

	@Override
	public void configurationView(Bundle savedInstanceState) {
		LayoutParams lp;
		// When the side bar is visible, hide it and stretch the content frame to full width with
		// the slide animation.
		if (leftBar.isShown()) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			leftBar.setVisibility(View.GONE);
			lp.rightMargin = 0;
			fm_right.startAnimation(anim_r);
			fm_right.setLayoutParams(lp);
		}

		mImageWorker = new ImageFetcher(getActivity(), mImageWidth, mImageHeight, R.drawable.default_original_bg);

		// 获取语音识别对话框对象
		recognizerDialog = new RecognizerDialog(getActivity(),VOICE_ID);
		recognizerDialog.setListener(this);
		// 设置引擎和语音识别范围
		recognizerDialog.setEngine("sms", null, null);
		recognizerDialog.setSampleRate(RATE.rate16k);

		mListWorker = new ListFetcher(getActivity(), 22, mHandler);
		lv_content.setOnScrollListener(this);
		et_search.setText(keywords);
		tv_title.setText("搜索频道");

		ll_loading.setVisibility(View.VISIBLE);
		fl_prompt.setVisibility(View.VISIBLE);
		
		// The footer is added here and removed once the last page is known to be loaded.
		lv_content.addFooterView(mFootView);
		
		// First call: request page 1; any later call, for example after returning from another
		// fragment, rebuilds from cached results.
		if(nextFragment){
			nextFragment = false;
			requestUrl = mts.getLoveChannelUrl();
			requestMap = mts.getLoveChannelSearchData(keywords, String.valueOf(page),String.valueOf(cur_page));
			mListWorker.loadJsonList(requestUrl, requestMap);
		}else{
			getPageData();
		}
	}

	@Override
	public void setViewListener(View view) {
		ib_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing focus triggers the focus listener, which hides the soft keyboard.
				et_search.clearFocus();
				keywords = et_search.getText().toString();
				// A blank or whitespace-only field opens voice input instead of searching.
				if (keywords == null || keywords.trim().length() == 0) {
					if(recognizerDialog != null) {
						recognizerDialog.cancel();
					}
					recognizerDialog.show();
				} else {
					// Cancels the pending list task, then resets paging so the next getDataOk
					// treats the reply as page 1 and replaces the list.
					if(mListWorker != null){
						mListWorker.cancelJsonInterWorkerTask();
					}
					cur_page = 1;
					total_page = 0;
					loadingMoreData = false;
					fl_prompt.setVisibility(View.VISIBLE);
					ll_loading.setVisibility(View.VISIBLE);
					ll_error.setVisibility(View.GONE);
					ll_empty.setVisibility(View.GONE);
					requestUrl = mts.getLoveChannelUrl();
					requestMap = mts.getLoveChannelSearchData(keywords, String.valueOf(page), String.valueOf(cur_page));
					mListWorker.loadJsonList(requestUrl, requestMap);
				}
				
			}
		});

		iv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed text picks the button icon: search when there is text, voice when blank,
				// matching the onClick branch.
				String keyword = s.toString().trim();
				if (keyword.length() >= 1) {
					iv_clear.setVisibility(View.VISIBLE);
					ib_search.setImageResource(R.drawable.ic_search_search);
				} else {
					iv_clear.setVisibility(View.GONE);
					ib_search.setImageResource(R.drawable.ic_search_voice);
				}
			}

			// 文本编辑框输入数据前的回调
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 这里不做任何处理。
			}
		});
		et_search.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					FrameFragmentActivity.inputMethodManager.showSoftInput(et_search,
							InputMethodManager.SHOW_IMPLICIT);// 显示输入法
				} else {
					FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(
							et_search.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法
				}
			}
		});
	}

	@Override
	public void getPageData() {
		// With nothing cached this falls through to the error panel.
		if(searchShowList != null && searchShowList.size() > 0){
			String title = getString(R.string.search_result_count, StringUtils.colorize("#EF8100", total_size));
			searchResultTextView.setText(Html.fromHtml(title));	
			ipdSearchAdapter = new IpdFirstAdapter(getActivity(), mImageWorker,AD_CLASS_NAME);
			ipdSearchAdapter.setDataList(searchShowList);
			lv_content.setAdapter(ipdSearchAdapter);
			// Example: cur_page 2 and total_page 5 keep scroll loading on; at 5 of 5 the footer is
			// removed.
			if (cur_page < total_page) {
				loadingMoreData = true;
			} else {
				loadingMoreData = false;
				lv_content.removeFooterView(mFootView);
			}
			fl_prompt.setVisibility(View.GONE);
		}else{
			getDataError();
		}
	}

	@Override
	public void getDataOk() {
		// The page arrives through the app-wide extras under "channelKey", not in the message.
		serviceDataList = (List<MovieData>) PPStvApp.getInstance().getExtras().get("channelKey");
		if (cur_page == 1) {
			if (serviceDataList != null && serviceDataList.size() > 0) {
				MovieData movieData = serviceDataList.get(0);
				// The first item carries totals for the whole search: item count here, page count
				// below.
				total_size = movieData.getMovieDataTotalSize();
				// 设置搜索结果title内容
				String title = getString(R.string.search_result_count, StringUtils.colorize("#EF8100", total_size));
				searchResultTextView.setText(Html.fromHtml(title));
				// 发送搜索结果总数到服务器
				mts.sendSearchDeliverToService(user_id, keywords, total_size);
				searchShowList = new ArrayList<MovieData>();
				searchShowList.addAll(serviceDataList);
				ipdSearchAdapter = new IpdFirstAdapter(getActivity(), mImageWorker,AD_CLASS_NAME);
				ipdSearchAdapter.setDataList(searchShowList);
				lv_content.setAdapter(ipdSearchAdapter);
				String pageSize = movieData.getMovieDataTotalPage();
				// A missing or blank page count leaves total_page unchanged.
				if (pageSize != null && !pageSize.equals("")) {
					total_page = Integer.parseInt(pageSize);
					if (total_page > 1) {
						loadingMoreData = true;
					} else {
						lv_content.removeFooterView(mFootView);
						loadingMoreData = false;
					}
				}
				lv_content.setVisibility(View.VISIBLE);
				fl_prompt.setVisibility(View.GONE);
			} else if (serviceDataList != null && serviceDataList.size() == 0) {
				String title = getString(R.string.search_result_count, StringUtils.colorize("#EF8100", "0"));
				searchResultTextView.setText(Html.fromHtml(title));
				fl_prompt.setVisibility(View.GONE);
				lv_content.setVisibility(View.GONE);
				ll_empty.setVisibility(View.VISIBLE);
			} else {
				getDataError();
			}
		} else {
			if (serviceDataList != null && serviceDataList.size() > 0) {
				searchShowList.addAll(serviceDataList);
				ipdSearchAdapter.notifyDataSetChanged();

				// Example: with total_page 3, the reply for cur_page 3 ends paging and drops the
				// footer.
				if (cur_page == total_page) {
					loadingMoreData = false;
					lv_content.removeFooterView(mFootView);
				} else {
					loadingMoreData = true;
				}
			} else {
				loadingMoreData = false;
				getDataError();
			}
		}
	}

	@Override
	public void getDataError() {
		// First-page failure swaps loading for the error panel; a later-page failure steps
		// cur_page back to the last page that loaded and shows a centered message.
		if (cur_page == 1) {
			ll_loading.setVisibility(View.GONE);
			ll_error.setVisibility(View.VISIBLE);
		} else {
			cur_page--;
			lv_content.removeFooterView(mFootView);
			OtherUtils.AlertMessageInCenter(R.string.error_text);
		}
	}

	@Override
	public void getDataRefresh() {
	}

	@Override
	public void onResume() {
		// Both workers resume, but only the image worker is stopped in onPause; the list worker is
		// stopped in onDestroyView.
		if (mListWorker != null)
			mListWorker.setExitTasksEarly(false);
		if (mImageWorker != null)
			mImageWorker.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mImageWorker != null)
			mImageWorker.setExitTasksEarly(true);
		super.onPause();
	}

	@Override
	public boolean isDataReady() {
		// Always false, whatever has loaded.
		return false;
	}

	@Override
	public void onDestroyView() {
		if (mListWorker != null)
			mListWorker.setExitTasksEarly(true);
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		// Dropping focus here also hides the keyboard through the focus listener.
		if (et_search != null) {
			et_search.clearFocus();
		}
		super.onStop();
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Every chunk, the final one too, is appended. The cursor is then moved to the end of the
		// text.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		// Appends rather than replaces, so spoken text joins anything already typed.
		et_search.append(builder);
		et_search.setSelection(et_search.length());
		Log.d("ppsinfo", "语音功能返回数据:" + builder.toString());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Bottom check example: first 10, visible 8, total 18 (footer included) gives 18 >=
			// 18, so the next page may load.
			if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount) {
				if (loadingMoreData) {
					if (cur_page < total_page) {
						// Cleared before the request so further idle events cannot send it twice;
						// getDataOk sets it again if pages remain.
						loadingMoreData = false;
						cur_page++;
						// 请求参数
						requestUrl = mts.getLoveChannelUrl();
						requestMap = mts.getLoveChannelSearchData(keywords, String.valueOf(page), String.valueOf(cur_page));
						mListWorker.loadJsonList(requestUrl, requestMap);
					}
				}
			}
		}
	}

}
