/*
 * Shows the reviews for one episode taken from a shared details object, and lets a logged-in user
 * post a new review. onCreate picks the episode at the "position" argument. configurationView then
 * fills the header and requests page one through a list worker, which reports back on mHandler.
 * getDataOk reads the parsed page from the app's extras under "reviewKey" and either replaces or
 * extends reviewShowList. cur_page is compared with total_page to decide whether scrolling to the
 * bottom may fetch another page. A successful post is prepended locally without refetching, and
 * tapping the image opens the player for the episode.
 */
package tv.pps.tpad.ipd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.bean.MovieReview;
import tv.pps.tpad.channel.DetailsReviewListViewAdapter;
import tv.pps.tpad.common.DefineView;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.imagelogic.ImageFetcher;
import tv.pps.tpad.imagelogic.ImageResizer;
import tv.pps.tpad.listlogic.ListFetcher;
import tv.pps.tpad.listlogic.ListWorker;
import tv.pps.modules.Log;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.utils.DialogUtils;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.util.StringUtils;
import tv.pps.tpad.vip.UserSession;
import tv.pps.tpad.vip.VipLoginFragment;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass held in mHandler.
 */
@SuppressLint("HandlerLeak")
public class IpdReviewFragment extends BaseFragment implements DefineView, AbsListView.OnScrollListener
{

    private Button button;

    private EditText editText;

    private Button btn_share;

    private TextView tv_title;

    private TextView tv_movie_time;

    private TextView tv_play_time;

    private TextView tv_upload_time;

    private TextView tv_review_count;

    private ImageView iv_image;

    private FrameLayout fl_prompt;

    private LinearLayout ll_loading;

    private LinearLayout ll_error;

    private ListView lv_content;

    private View mFootView;

    /**
     * The page most recently read from the app extras; getDataOk overwrites it on every result.
     */
    private List<MovieReview> serviceDataList;

    /**
     * Accumulated reviews backing the adapter; stays null until a first page arrives, and
     * getPageData uses that to decide between redisplaying and refetching.
     */
    private List<MovieReview> reviewShowList;

    private DetailsReviewListViewAdapter listViewAdapter;

    private FrameLayout fm_right;

    private View leftBar;

    private Animation anim_r;

    private MessageToService mts = MessageToService.getInstance();

    private String userId;

    private HashMap<String, String> requestMap;

    private String requestUrl;

    /**
     * Number of reviews asked for per request, sent as a string with every list call; it is never
     * changed.
     */
    private int page = 20;

    /**
     * One-based index of the page last requested; raised before a load-more request and lowered
     * again by getDataError so a failed page can be asked for later.
     */
    private int cur_page = 1;

    /**
     * Set only from the first page's response; while it is 0, cur_page < total_page is false, so
     * no further page is ever requested.
     */
    private int total_page = 0;

    private String id;

    private String addTime;

    private String imageUrl;

    private String name;

    private String playTime;

    private String duration;

    private String comment;

    /**
     * Header count, parsed from the first review of page one and raised by one for each locally
     * posted review.
     */
    private int reviewCount;

    private ListWorker mListWorker;

    private Dialog alertDialog;

    private Episode episode;

    private List<Episode> playDataList;

    private String followId;

    /**
     * Index into the episode list passed in the arguments; when it is not below the list size,
     * episode, id and the header strings stay null.
     */
    private int positon;

    /**
     * Receives results from the ListFetcher built with it: what 100 goes to getDataOk, 101 to
     * getDataError, and any other value is ignored. The no-argument constructor binds it to the
     * looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 100)
            {
                Log.d("listlogic", "获取评论成功");
                getDataOk();
            } else if (msg.what == 101)
            {
                Log.d("listlogic", "获取评论失败");
                getDataError();
            }

        }
    };

    private int mImageWidth = 0;

    private int mImageHeight = 0;

    private int mImageReviewWidth = 0;

    private int mImageReviewHeight = 0;

    private ImageResizer mImageWorker;

    private ImageResizer mReviewWorker;

    /**
     * The last three values reported by onScroll, kept so onScrollStateChanged can tell whether
     * the list end is on screen.
     */
    private int mFirstVisibleItem = 0;

    private int mVisibleItemCount = 0;

    private int mTotalItemCount = 0;

    /**
     * Gate for load-more; true only while more pages remain, and cleared as a request is sent so
     * repeated idle events cannot queue duplicate requests.
     */
    private boolean loadingMoreData = false;

    /**
     * True only for the first configurationView; later view rebuilds reuse the kept list through
     * getPageData instead of restarting from page one.
     */
    private boolean nextFragment = true;

    private UserSession av = UserSession.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pixel sizes for the header image and the review avatars, resolved once and handed to the
        // two ImageFetchers in configurationView.
        mImageWidth = getResources().getDimensionPixelSize(R.dimen.px_96);
        mImageHeight = getResources().getDimensionPixelSize(R.dimen.px_75);
        mImageReviewWidth = getResources().getDimensionPixelSize(R.dimen.px_41);
        mImageReviewHeight = getResources().getDimensionPixelSize(R.dimen.px_41);
        // userId stays null for a guest; it is still passed to the visit report and to list
        // requests.
        if (av.isLoggedIn())
        {
            userId = av.getToken();
        }
        Bundle bundle = getArguments();
        // getArguments must be non-null here; a missing "position" key reads as 0.
        positon = bundle.getInt("position");
        followId = bundle.getString("followid");
        Log.d("ppsinfo", "爱频道进入评论页面点击位置:" + positon);

        PPStvApp pps = PPStvApp.getInstance();
        // When the details are absent or the position is out of range, every episode field below
        // stays null.
        Details details = (Details) pps.getExtras().get("rightDetailsKey");
        if (details != null)
        {
            playDataList = details.getDetailsPlayEpisodeList();
            if (null != playDataList && playDataList.size() > positon)
            {
                episode = playDataList.get(positon);
                id = episode.getEpisodeId();
                name = episode.getEpisodeName();
                imageUrl = episode.getEpisodeImageUrl();
                playTime = episode.getEpisodePlayNum();
                addTime = episode.getEpisodeAddTime();
                duration = episode.getEpisodeTm();
            }
        }
        // Reports the visit on each creation; playLoveChannel sends the same report again when
        // playback starts.
        mts.sendVisitDeliverToService(userId, followId, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ipd_review_fragment, null);
        // The footer is inflated here but attached in configurationView; it is removed once the
        // last page is shown.
        mFootView = inflater.inflate(R.layout.details_review_foot, null);
        setViewId(view);
        setViewListener(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        configurationView(savedInstanceState);
    }

    @Override
    public void setViewId(View view)
    {
        tv_title = (TextView) view.findViewById(R.id.title);
        fl_prompt = (FrameLayout) view.findViewById(R.id.prompt_framelayout);
        ll_loading = (LinearLayout) view.findViewById(R.id.loading);
        ll_error = (LinearLayout) view.findViewById(R.id.error);
        iv_image = (ImageView) view.findViewById(R.id.ipd_review_image);
        tv_movie_time = (TextView) view.findViewById(R.id.ipd_review_movie_time);
        tv_play_time = (TextView) view.findViewById(R.id.ipd_review_play_time);
        tv_upload_time = (TextView) view.findViewById(R.id.ipd_review_upload_time);
        tv_review_count = (TextView) view.findViewById(R.id.ipd_review_count);
        btn_share = (Button) view.findViewById(R.id.ipd_review_share);
        editText = (EditText) view.findViewById(R.id.ipd_edittext);
        button = (Button) view.findViewById(R.id.ipd_review_button);
        lv_content = (ListView) view.findViewById(R.id.ipd_listview);

        // These two views belong to the hosting activity rather than this layout;
        // configurationView collapses the side bar and widens the content frame.
        leftBar = getActivity().findViewById(R.id.slide_navibar_fg);
        fm_right = (FrameLayout) getActivity().findViewById(R.id.content_fg);
        anim_r = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out);
    }

    @Override
    public void configurationView(Bundle savedInstanceState)
    {
        // With the side bar visible, hide it, play the slide-out animation on the content frame
        // and give that frame full width with no right margin.
        if (leftBar.isShown())
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            leftBar.setVisibility(View.GONE);
            lp.rightMargin = 0;
            fm_right.startAnimation(anim_r);
            fm_right.setLayoutParams(lp);
        }

        mImageWorker = new ImageFetcher(getActivity(), mImageWidth, mImageHeight, R.drawable.default_original_bg);
        mReviewWorker = new ImageFetcher(getActivity(), mImageReviewWidth, mImageReviewHeight,
                R.drawable.ic_default_review);
        // Results of this worker are posted to mHandler, which dispatches them to getDataOk or
        // getDataError.
        mListWorker = new ListFetcher(getActivity(), 21, mHandler);

        btn_share.setVisibility(View.VISIBLE);
        btn_share.setText(R.string.details_share_text);

        tv_title.setText(name);
        tv_movie_time.setText("时长:" + duration);
        tv_play_time.setText("播放次数:" + playTime);
        tv_upload_time.setText("上传时间:" + addTime);

        mImageWorker.loadImage(imageUrl, iv_image, null);

        // The prompt frame covers the list with the loading panel until the first result; success
        // hides the frame, while failure on page one swaps loading for the error panel.
        ll_loading.setVisibility(View.VISIBLE);
        fl_prompt.setVisibility(View.VISIBLE);
        ll_error.setVisibility(View.GONE);

        lv_content.setOnScrollListener(this);
        // The footer is added before any adapter is set here, which older ListView versions
        // require.
        lv_content.addFooterView(mFootView);

        // A first display fetches cur_page from the server; a rebuilt view shows the reviews
        // already kept.
        if (nextFragment)
        {
            nextFragment = false;
            getReviewData();
        } else
        {
            getPageData();
        }
    }

    @Override
    public void setViewListener(View view)
    {
        btn_share.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });

        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clearing focus first makes the focus listener hide the soft keyboard before any
                // toast or dialog appears.
                editText.clearFocus();
                if (av.isLoggedIn())
                {
                    comment = editText.getText().toString();
                    // Comments longer than 140 characters or empty are rejected with a toast; only
                    // the remaining ones are submitted.
                    if (comment.length() > 140)
                    {
                        OtherUtils.AlertMessageInCenter(R.string.details_review_comment_big);
                    } else if (comment.length() == 0)
                    {
                        OtherUtils.AlertMessageInCenter(R.string.details_review_comment_null);
                    } else
                    {
                        new SubmitReviewToSever().execute();
                    }
                } else
                {
                    // The dialog is kept in a field so both button listeners can dismiss it.
                    alertDialog = DialogUtils.createAlertDialog(getActivity(),
                            R.string.vip_title_prompt, R.string.vip_user_not_login, R.string.vip_button_ok,
                            R.string.vip_button_cancle, new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    alertDialog.dismiss();
                                    // Arguments for the login screen, which is opened in the
                                    // activity's content frame as a third-level page.
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("iscleanstack", false);
                                    bundle.putBoolean("isformregister", false);
                                    VipLoginFragment vipLoginFragment = new VipLoginFragment();
                                    vipLoginFragment.setArguments(bundle);
                                    ((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.content_fg,
                                            vipLoginFragment, null);
                                }
                            }, new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    alertDialog.dismiss();
                                }
                            });
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Uses the activity's static InputMethodManager to show the keyboard on focus
                    // and hide it on loss.
                    FrameFragmentActivity.inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                } else
                {
                    FrameFragmentActivity.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        iv_image.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // episode is null when the position was out of range, so the tap is ignored then.
                if (null != episode)
                {
                    playLoveChannel(followId, positon);
                }
            }
        });

    }

    /**
     * Builds the request for cur_page with a page size of page; the answer comes back through
     * mHandler rather than as a return value.
     */
    private void getReviewData()
    {
        requestUrl = mts.getLoveChannelUrl();
        requestMap = mts.getLoveChannelCommentData(userId, id, String.valueOf(page), String.valueOf(cur_page));
        mListWorker.loadJsonList(requestUrl, requestMap);
    }

    @Override
    public void getPageData()
    {
        // A new adapter is created because the view is new, while the kept list and count are
        // reused; with nothing kept, cur_page is fetched again.
        if (null != reviewShowList && reviewShowList.size() > 0)
        {
            String count = String.valueOf(reviewCount);
            String title = getString(R.string.details_review_count, StringUtils.colorize("#EF8100", count));
            tv_review_count.setText(Html.fromHtml(title));
            listViewAdapter = new DetailsReviewListViewAdapter(ImageLogic.create(getActivity()));
            listViewAdapter.setDataList(reviewShowList);
            lv_content.setAdapter(listViewAdapter);
            if (cur_page < total_page)
            {
                loadingMoreData = true;
            } else
            {
                loadingMoreData = false;
                lv_content.removeFooterView(mFootView);
            }
            fl_prompt.setVisibility(View.GONE);
        } else
        {
            getReviewData();
        }
    }

    @Override
    public void getDataOk()
    {
        PPStvApp pps = PPStvApp.getInstance();
        // Unchecked cast of the value the list worker left in the shared extras.
        serviceDataList = (List<MovieReview>) pps.getExtras().get("reviewKey");
        if (cur_page == 1)
        {
            // 第一页数据
            if (null != serviceDataList && serviceDataList.size() > 0)
            {
                // Total count and page count travel on the first review of page one only. For
                // example, count "35" and page "2" give reviewCount 35 and total_page 2. Because
                // cur_page 1 is below 2, loadingMoreData becomes true and the footer stays.
                MovieReview movieReview = serviceDataList.get(0);
                String count = movieReview.getMovieReviewCount();
                if (null != count && !count.equals("") && StringUtils.isNumeric(count))
                {
                    reviewCount = Integer.parseInt(count);
                    String title = getString(R.string.details_review_count, StringUtils.colorize("#EF8100", String.valueOf(reviewCount)));
                    tv_review_count.setText(Html.fromHtml(title));
                }
                reviewShowList = new ArrayList<MovieReview>();
                reviewShowList.addAll(serviceDataList);
                listViewAdapter = new DetailsReviewListViewAdapter(ImageLogic.create(getActivity()));
                listViewAdapter.setDataList(reviewShowList);
                lv_content.setAdapter(listViewAdapter);
                String page = movieReview.getMovieReviewPage();
                // If the page count is missing or not numeric, total_page keeps its earlier value
                // and the footer and gate are left as they were.
                if (null != page && !page.equals("") && StringUtils.isNumeric(page))
                {
                    total_page = Integer.parseInt(page);
                    if (cur_page < total_page)
                    {
                        loadingMoreData = true;
                    } else
                    {
                        loadingMoreData = false;
                        lv_content.removeFooterView(mFootView);
                    }
                }
                fl_prompt.setVisibility(View.GONE);
            } else if (null != serviceDataList && serviceDataList.size() == 0)
            {
                total_page = 0;
                reviewCount = 0;
                loadingMoreData = false;
                String count = "0";
                String title = getString(R.string.details_review_count, StringUtils.colorize("#EF8100", count));
                tv_review_count.setText(Html.fromHtml(title));
                reviewShowList = new ArrayList<MovieReview>();
                listViewAdapter = new DetailsReviewListViewAdapter(ImageLogic.create(getActivity()));
                listViewAdapter.setDataList(reviewShowList);
                lv_content.setAdapter(listViewAdapter);
                lv_content.removeFooterView(mFootView);
                fl_prompt.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
            } else
            {
                getDataError();
            }
        } else
        {
            if (null != serviceDataList && serviceDataList.size() > 0)
            {
                // Later pages append to the existing list, and the existing adapter is only
                // notified. With total_page 3, loading page 3 hits the equality branch and stops
                // further loads.
                reviewShowList.addAll(serviceDataList);
                listViewAdapter.notifyDataSetChanged();
                if (cur_page == total_page)
                {
                    loadingMoreData = false;
                    lv_content.removeFooterView(mFootView);
                } else
                {
                    loadingMoreData = true;
                }
            } else
            {
                // An empty or missing later page stops load-more and lets getDataError roll
                // cur_page back.
                loadingMoreData = false;
                getDataError();
            }
        }
    }

    @Override
    public void getDataError()
    {
        // Page one failures show the error panel inside the still visible prompt frame. Later
        // failures undo the page increment, drop the footer and show a toast. loadingMoreData is
        // already false on that path, so no further page is requested.
        if (cur_page == 1)
        {
            ll_loading.setVisibility(View.GONE);
            ll_error.setVisibility(View.VISIBLE);
        } else
        {
            cur_page -= 1;
            lv_content.removeFooterView(mFootView);
            OtherUtils.AlertMessageInCenter(R.string.error_text);
        }
    }

    @Override
    public void getDataRefresh()
    {
        // Builds a review entry from the current session and the comment just sent, so the list
        // reflects the post without a reload.
        MovieReview mr = new MovieReview();
        // The session keeps the nickname in its email field and the avatar in its gender field.
        mr.setMovieReviewUserName(av.getEmail());
        mr.setMovieReviewUserImageUrl(av.getFaceUrl());
        mr.setMovieReviewUserComment(comment);
        // When no page has loaded yet, nothing is inserted and the count is left unchanged.
        if (null != reviewShowList)
        {
            reviewShowList.add(0, mr);
            listViewAdapter = new DetailsReviewListViewAdapter(ImageLogic.create(getActivity()));
            listViewAdapter.setDataList(reviewShowList);
            lv_content.setAdapter(listViewAdapter);
            reviewCount += 1;
            String title = getString(R.string.details_review_count, StringUtils.colorize("#EF8100", String.valueOf(reviewCount)));
            tv_review_count.setText(Html.fromHtml(title));
        }
    }

    @Override
    public boolean isDataReady()
    {
        // Always reports that data is not ready.
        return false;
    }

    /**
     * Posts the comment text held in the comment field and, on success, calls getDataRefresh on
     * the UI thread.
     */
    class SubmitReviewToSever extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Empties the input box before the request starts; the text survives in the comment
            // field for getDataRefresh.
            editText.setText("");
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Reads the token at send time instead of using the userId captured in onCreate, so a
            // login made after creation is used.
            String userId = av.getToken();
            String url = mts.getLoveChannelUrl();
            HashMap<String, String> map = mts.addLoveChannelCommentData(userId, id, comment);
            String result = HttpUtil.get(url, map);
            // Success requires a non-empty response that parses as JSON with retcode "200"; any
            // parse error or missing key is logged and treated as failure.
            if (null != result && !result.equals(""))
            {
                try
                {
                    JSONObject json = new JSONObject(result);
                    String retcode = json.getString("retcode");
                    if (retcode.equals("200"))
                        return true;

                } catch (Exception e)
                {
                    Log.w("ppsinfo", "发表爱频道评论失败");
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if (result)
            {
                OtherUtils.AlertMessageInCenter(R.string.details_review_comment_ok);
                getDataRefresh();
            } else
            {
                OtherUtils.AlertMessageInCenter(R.string.details_review_comment_error);
            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Only records positions; the load decision is deferred until scrolling stops.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
        {
            // The end test counts the footer. With 20 reviews plus the footer, totalItemCount is
            // 21, and first 10 with 11 visible gives 21 >= 21, so the next page is requested.
            if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount && loadingMoreData)
            {
                if (cur_page < total_page)
                {
                    // Cleared before the request so that only getDataOk can re-enable loading,
                    // once the new page has been merged.
                    loadingMoreData = false;
                    cur_page += 1;
                    requestUrl = mts.getLoveChannelUrl();
                    requestMap = mts.getLoveChannelCommentData(userId, id, String.valueOf(page),
                            String.valueOf(cur_page));
                    // Resets the worker's list id to the same value it was created with before
                    // reusing it.
                    mListWorker.setmListId(21);
                    mListWorker.loadJsonList(requestUrl, requestMap);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        // The image workers are flagged in onPause and unflagged here; the list worker is only
        // flagged in onDestroyView, so onPause leaves it unflagged.
        if (mImageWorker != null)
        {
            mImageWorker.setExitTasksEarly(false);
        }
        if (mReviewWorker != null)
        {
            mReviewWorker.setExitTasksEarly(false);
        }
        if (mListWorker != null)
        {
            mListWorker.setExitTasksEarly(false);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        if (mImageWorker != null)
        {
            mImageWorker.setExitTasksEarly(true);
        }
        if (mReviewWorker != null)
        {
            mReviewWorker.setExitTasksEarly(true);
        }
        super.onPause();
    }

    @Override
    public void onStop()
    {
        // Clearing focus lets the focus listener hide the keyboard before the fragment stops.
        if (editText != null)
        {
            editText.clearFocus();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        if (mListWorker != null)
        {
            mListWorker.setExitTasksEarly(true);
        }
        super.onDestroyView();
    }

    /**
     * Callers check that episode is non-null before calling. Starts the player with the episode
     * address and this position. A running background download is paused and moved into the paused
     * slot before the visit is reported again.
     */
    private void playLoveChannel(String followId, int position)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("currentposition", position);
        bundle.putInt("playstate", 2);
        bundle.putString("followid", followId);
        bundle.putString("tvname", name);
        bundle.putString("isplayhistory", "0");
        bundle.putString("taskpath", episode.getEpisodeAddress());

        Intent intent = new Intent(getActivity(), PPSVideoPlayerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        PPStvApp pps = PPStvApp.getInstance();
        pps.setPlayerShowing(true);
        BackDownloadService bd = BackDownloadService.getInstance();
        // The service instance and its current task may both be null, in which case the download
        // state is left alone.
        if (null != bd && null != bd.getCurrentTask())
        {
            bd.pauseDownload();
            bd.setPausedTask(bd.getCurrentTask());
            bd.setCurrentTask(null);
        }
        MessageToService mts = MessageToService.getInstance();
        mts.sendVisitDeliverToService(userId, followId, id);

        Log.d("ppsinfo", "爱频道订阅ID:" + followId);
        Log.d("ppsinfo", "爱频道影片ID:" + id);
        Log.d("ppsinfo", "爱频道影片名字:" + name);
        Log.d("ppsinfo", "爱频道影片播放位置:" + episode.getEpisodePlayPosition());
        Log.d("ppsinfo", "爱频道影片播放地址:" + episode.getEpisodeAddress());
        Log.d("ppsinfo", "爱频道影片一级ID:" + null);
        Log.d("ppsinfo", "爱频道影片一级名字:" + null);
        Log.d("ppsinfo", "爱频道影片二级ID:" + null);
        Log.d("ppsinfo", "爱频道影片二级名字:" + null);
    }
}
