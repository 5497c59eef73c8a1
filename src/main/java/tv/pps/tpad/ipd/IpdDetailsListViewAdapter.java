/*
 * Adapts a list of Episode objects into ListView rows of two kinds: ad rows inflate an empty
 * layout and bind nothing, while other rows show the episode's name, play count, time and
 * thumbnail plus a preview of up to two comments. The owner supplies the list and the follow id
 * through setters. Each bind installs click listeners on the row. Tapping the thumbnail writes a
 * history record and then playLoveChannel starts the player, pauses any running background
 * download and reports the visit. Tapping the row body opens IpdReviewFragment for that position.
 * The follow id travels into the history record, both bundles and the statistics call.
 */
package tv.pps.tpad.ipd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.database.PPSDataBase;
import tv.pps.tpad.database.PPSDataBaseImpl;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.imagelogic.ImageResizer;
import tv.pps.modules.Log;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.vip.UserSession;

public class IpdDetailsListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Null until setDataList is called; getCount, getItem, getItemViewType and getView all
     * dereference it, so the list must be set before the adapter is attached.
     */
    private List<Episode> dataList;
    private ImageResizer mImageWorker;
    /**
     * Read when a click happens, not when the row is bound, so changing it later affects clicks on
     * rows already on screen.
     */
    private String followId;
    private Context context;
    /**
     * Must equal the number of distinct values getItemViewType returns (TYPE_MOVIE 0 and TYPE_AD
     * 1), because ListView uses it to size its recycle buckets and expects every type in the range
     * 0 to count-1.
     */
    private final int VIEW_TYPE = 2;
    private final int TYPE_MOVIE = 0;
    private final int TYPE_AD = 1;

    public IpdDetailsListViewAdapter(Context mContext, ImageResizer mImageWorker) {
        super();
        // Inflates with the application instance; the passed context is kept only for the click
        // actions.
        inflater = LayoutInflater.from(PPStvApp.getInstance());
        this.mImageWorker = mImageWorker;
        // The row-body click casts this to FrameFragmentActivity, so any other Context type throws
        // ClassCastException on that click.
        this.context = mContext;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The ad flag alone picks the type, e.g. an ad episode gives 1 and any other gives 0;
        // getView switches on the same value.
        Episode episode = dataList.get(position);
        if (episode.isEpisodeIsAd()) {
            return TYPE_AD;
        } else {
            return TYPE_MOVIE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this row's type is assigned; the other stays null and is
        // never read.
        MovieHolder movieHolder = null;
        AdHolder adHolder = null;
        int type = getItemViewType(position);
        final Episode episode = dataList.get(position);
        // A recycled convertView comes from the same type bucket, so the tag cast below always
        // finds the holder class stored when that view was inflated.
        if (convertView == null) {
            switch (type) {
            case TYPE_MOVIE:
                movieHolder = new MovieHolder();
                // Inflated without a parent; each child view is looked up once here and cached in
                // the holder so later binds skip findViewById.
                convertView = inflater.inflate(R.layout.ipd_detail_listview_item, null);
                movieHolder.iv_icon = (ImageView) convertView.findViewById(R.id.ipd_detail_listview_imageview);
                movieHolder.iv_soon_image1 = (ImageView) convertView.findViewById(R.id.ipd_detail_soon_image1);
                movieHolder.iv_soon_image2 = (ImageView) convertView.findViewById(R.id.ipd_detail_soon_image2);
                movieHolder.rl_soon1 = (RelativeLayout) convertView.findViewById(R.id.ipd_detail_relativelayout_soon1);
                movieHolder.rl_soon2 = (RelativeLayout) convertView.findViewById(R.id.ipd_detail_relativelayout_soon2);
                movieHolder.rl_movie = (RelativeLayout) convertView.findViewById(R.id.ipd_detail_movie_relativelayoout);
                movieHolder.ll_soon = (LinearLayout) convertView.findViewById(R.id.ipd_detail_soon_update);
                movieHolder.tv_name = (TextView) convertView.findViewById(R.id.ipd_detail_listview_name);
                movieHolder.tv_movie_count = (TextView) convertView.findViewById(R.id.ipd_detail_listview_playtimes);
                movieHolder.tv_play_time = (TextView) convertView.findViewById(R.id.ipd_detail_listview_time);
                movieHolder.tv_soon_name1 = (TextView) convertView.findViewById(R.id.ipd_detail_soon_name1);
                movieHolder.tv_soon_time1 = (TextView) convertView.findViewById(R.id.ipd_detail_soon_content1);
                movieHolder.tv_soon_name2 = (TextView) convertView.findViewById(R.id.ipd_detail_soon_name2);
                movieHolder.tv_soon_time2 = (TextView) convertView.findViewById(R.id.ipd_detail_soon_content2);
                movieHolder.iv_soon_line = (ImageView) convertView.findViewById(R.id.ipd_detail_soon_line);
                convertView.setTag(movieHolder);
                break;
            case TYPE_AD:
                adHolder = new AdHolder();
                // Ad rows use an empty layout; the empty AdHolder only marks the tag, and nothing
                // is bound for them below.
                convertView = inflater.inflate(R.layout.ad_item_empty, null);
                convertView.setTag(adHolder);
                break;
            default:
                break;
            }
        } else {
            switch (type) {
            case TYPE_MOVIE:
                movieHolder = (MovieHolder) convertView.getTag();
                break;
            case TYPE_AD:
                adHolder = (AdHolder) convertView.getTag();
                break;
            default:
                break;
            }
        }

        switch (type) {
        case TYPE_MOVIE:
            movieHolder.tv_name.setText(episode.getEpisodeName());
            movieHolder.tv_movie_count.setText(episode.getEpisodePlayNum());
            movieHolder.tv_play_time.setText(episode.getEpisodeTm());
            // Thumbnail loading goes through the ImageResizer shared with the owner, which is also
            // used for the commenters' avatars.
            mImageWorker.loadImage(episode.getEpisodeImageUrl(), movieHolder.iv_icon, null);

            // 显示评论区图片及内容
            int commentSize = episode.getCommentList().size();
            if (commentSize > 0) {
                movieHolder.ll_soon.setVisibility(View.VISIBLE);
                // 如果大于1的话，显示2条
                if (commentSize > 1) {
                    mImageWorker.loadImage(episode.getCommentList().get(0).getMovieReviewUserImageUrl(),
                            movieHolder.iv_soon_image1, null);

                    // 评论用户名
                    String name = episode.getCommentList().get(0).getMovieReviewUserName();
                    // Null names and contents become empty strings before Html.fromHtml, which
                    // parses the text as HTML, so markup in a name or comment renders as
                    // formatting.
                    if (name == null) {
                        name = "";
                    }
                    movieHolder.tv_soon_name1.setText(Html.fromHtml(name));

                    // 评论内容
                    String content = episode.getCommentList().get(0).getMovieReviewUserComment();
                    if (content == null) {
                        content = "";
                    }
                    movieHolder.tv_soon_time1.setText(Html.fromHtml(content));

                    mImageWorker.loadImage(episode.getCommentList().get(1).getMovieReviewUserImageUrl(),
                            movieHolder.iv_soon_image2, null);

                    // 评论用户名
                    String name2 = episode.getCommentList().get(1).getMovieReviewUserName();
                    if (name2 == null) {
                        name2 = "";
                    }
                    movieHolder.tv_soon_name2.setText(Html.fromHtml(name2));

                    // 评论内容
                    String content2 = episode.getCommentList().get(1).getMovieReviewUserComment();
                    if (content2 == null) {
                        content2 = "";
                    }
                    movieHolder.tv_soon_time2.setText(Html.fromHtml(content2));
                    // Every branch sets the visibility of each slot it uses, because a recycled
                    // row still carries the previous episode's visibility state.
                    movieHolder.rl_soon2.setVisibility(View.VISIBLE);
                    movieHolder.rl_soon1.setVisibility(View.VISIBLE);
                    movieHolder.iv_soon_line.setVisibility(View.VISIBLE);
                } else {
                    // 如果小于2

                    mImageWorker.loadImage(episode.getCommentList().get(0).getMovieReviewUserImageUrl(),
                            movieHolder.iv_soon_image1, null);

                    // 评论用户名
                    String name = episode.getCommentList().get(0).getMovieReviewUserName();
                    if (name == null) {
                        name = "";
                    }
                    movieHolder.tv_soon_name1.setText(Html.fromHtml(name));

                    // 评论内容
                    String content = episode.getCommentList().get(0).getMovieReviewUserComment();
                    if (content == null) {
                        content = "";
                    }
                    movieHolder.tv_soon_time1.setText(Html.fromHtml(content));
                    movieHolder.rl_soon2.setVisibility(View.GONE);
                    movieHolder.iv_soon_line.setVisibility(View.GONE);
                    movieHolder.rl_soon1.setVisibility(View.VISIBLE);
                }
            } else {
                // No comments: the container and both slots are hidden so a recycled row shows no
                // stale preview.
                movieHolder.ll_soon.setVisibility(View.GONE);
                movieHolder.rl_soon2.setVisibility(View.GONE);
                movieHolder.rl_soon1.setVisibility(View.GONE);
            }
            // Listeners are reattached on every bind so they capture this row's final episode and
            // position rather than those of the row the view was recycled from.
            movieHolder.iv_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context != null) {
                        if (episode != null) {
                            // A new database helper is created per click, and the history row is
                            // written before playback starts.
                            PPSDataBase pPSDataBase = new PPSDataBaseImpl();
                            pPSDataBase.insertHistory2Database(episode.getEpisodeName(), episode.getEpisodeImageUrl(),
                                    episode.getEpisodeId(), episode.getEpisodeAddress(),
                                    episode.getEpisodePlayPosition(), episode.getEpisodeTotalTimes(),
                                    episode.getEpisodeLanguage(), episode.getEpisodeCoderate(),
                                    episode.getEpisodeIndex(), null, "30",
                                    episode.getEpisodeDp(), episode.getEpisodeClassid(),
                                    episode.getEpisodeClassName(), null, null, episode.getEpisodeUrlKey(), followId, null);
                            playLoveChannel(context, episode, position);
                        }
                    }

                }
            });
            // Builds the review fragment's arguments from the position and follow id and opens it
            // as a third-level page in the content container.
            movieHolder.rl_movie.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context != null) {
                        // The review page finds the episode at position in the channel's Details
                        // this page left in the temp map, whose list is dataList.
                        IpdReviewFragment reviewFragment = new IpdReviewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("followid", followId);
                        reviewFragment.setArguments(bundle);
                        ((FrameFragmentActivity) context).openThirdLevel(R.id.content_fg, reviewFragment, null);
                    }
                }
            });
            movieHolder.rl_soon1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context != null) {
                    }
                }

            });

            movieHolder.rl_soon2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context != null) {
                    }
                }
            });
            break;
        case TYPE_AD:
            break;
        default:
            break;
        }
        return convertView;
    }

    /**
     * Returns the same list reference the adapter renders from, so edits through it change the
     * rows.
     */
    public List<Episode> getDataList() {
        return dataList;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged; the caller has to trigger a
     * refresh after replacing the list.
     */
    public void setDataList(List<Episode> dataList) {
        this.dataList = dataList;
    }

    public String getFollowId() {
        return followId;
    }

    public void setFollowId(String followId) {
        this.followId = followId;
    }

    /**
     * Packs the position, follow id, name and episode address into the player's extras and starts
     * PPSVideoPlayerActivity. It then flags the app as showing the player and hands off any
     * running background download. Finally it sends the visit statistics.
     */
    private void playLoveChannel(Context context, Episode episode, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("currentposition", position);
        bundle.putInt("playstate", 2);
        bundle.putString("followid", followId);
        bundle.putString("tvname", episode.getEpisodeName());
        bundle.putString("isplayhistory", "0");
        // The episode address goes in as the task path the player opens.
        bundle.putString("taskpath", episode.getEpisodeAddress());

        Intent intent = new Intent(context, PPSVideoPlayerActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // Set immediately after startActivity, before the player activity has actually appeared.
        PPStvApp.getInstance().setPlayerShowing(true);
        /**点击爱频道播放需要停止当前正在下载的任务*/
        BackDownloadService service = BackDownloadService.getInstance();
        // Only acts when the service exists and has a current task; the task is paused, kept as
        // the paused task so it can be resumed after playback, and cleared as current.
        if (service != null && service.getCurrentTask() != null) {
            /**停止当前下载*/
            service.pauseDownload();
            /**保存当前下载对象，播放后恢复*/
            service.setPausedTask(service.getCurrentTask());
            /**清空当前下载对象*/
            service.setCurrentTask(null);
        }
        // 统计服务
        String userId = null;
        // The session token serves as the user id only when logged in; otherwise null is sent with
        // the follow id and episode id.
        UserSession accountVerify = UserSession.getInstance();
        if (accountVerify.isLoggedIn()) {
            userId = accountVerify.getToken();
        }
        MessageToService.getInstance().sendVisitDeliverToService(userId, followId, episode.getEpisodeId());
        // Debug logging of the click context; it has no effect on playback.
        Log.d("ppsinfo", "爱频道订阅ID:" + followId);
        Log.d("ppsinfo", "爱频道影片ID:" + episode.getEpisodeId());
        Log.d("ppsinfo", "爱频道影片名字:" + episode.getEpisodeName());
        Log.d("ppsinfo", "爱频道用户点击位置:" + position);
        Log.d("ppsinfo", "爱频道影片播放位置:" + episode.getEpisodePlayPosition());
        Log.d("ppsinfo", "爱频道影片播放地址:" + episode.getEpisodeAddress());
        Log.d("ppsinfo", "爱频道影片一级ID:" + null);
        Log.d("ppsinfo", "爱频道影片一级名字:" + null);
        Log.d("ppsinfo", "爱频道影片二级ID:" + null);
        Log.d("ppsinfo", "爱频道影片二级名字:" + null);
    }

    /**
     * Caches the views of one movie row: the thumbnail, the name, count and time texts, the two
     * comment slots with their avatars, the divider and the clickable body.
     */
    private final class MovieHolder {
        ImageView iv_icon;
        ImageView iv_soon_image1;
        ImageView iv_soon_image2;
        RelativeLayout rl_soon1;
        RelativeLayout rl_soon2;
        RelativeLayout rl_movie;
        LinearLayout ll_soon;
        TextView tv_name;
        TextView tv_movie_count;
        TextView tv_play_time;
        TextView tv_soon_name1;
        TextView tv_soon_time1;
        TextView tv_soon_name2;
        TextView tv_soon_time2;
        ImageView iv_soon_line;
    }

    /**
     * Empty marker stored as the tag of ad rows, so recycled ad views still carry a holder of
     * their own type.
     */
    private final class AdHolder {
    }
}
