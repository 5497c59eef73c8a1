/*
 * Adapts a list of MovieData play-history records for a ListView, and picks for each item a UGC
 * row, a movie row, or an empty container that AdBannerUtils fills with an ad banner.
 * getItemViewType picks the layout from the item's state and ad flag. getView either inflates a
 * row and caches its views in a holder tag, or reuses a recycled row of the same type, then binds
 * the item. UGC rows and movie rows both show watch progress from StringUtils.formatWatchTime,
 * using the play position and total time. setDataList must run before the list queries the
 * adapter, and the ad maps are shared with the caller by reference.
 */
package tv.pps.tpad.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.util.StringUtils;

/**
 * 播放记录结果界面的Adapter
 */
public class HistoryResultAdapter extends BaseAdapter {
    // 数据源列表
    private List<MovieData> dataList;
    // 布局填充器
    private LayoutInflater inflater;
    // 图片处理类
    private ImageLogic mImageLogic;
    // 不同的item布局类型
    private final int VIEW_TYPE = 3;
    /**
     * Type codes 0, 1 and 2 stay inside the range 0 to VIEW_TYPE - 1 that ListView expects from
     * getItemViewType.
     */
    private final int TYPE_UGC = 0;
    private final int TYPE_MOVIE = 1;
    private final int TYPE_AD = 2;

    /**
     * Used only as the context argument of AdBannerUtils.showAdView.
     */
    private Context context;
    private HashMap<Integer, AdBannerItem> itemMap;
    /**
     * Maps a list position to the ad index for that position's ad row; while this map is null, ad
     * rows stay empty.
     */
    private HashMap<Integer, Integer> indexingMap;

    /**
     * The inflater is built from the application instance rather than ctx. Both maps are kept by
     * reference, so later changes by the caller show on the next bind.
     */
    public HistoryResultAdapter(Context ctx, ImageLogic mImageLogic,
            HashMap<Integer, AdBannerItem> itemMap,
            HashMap<Integer, Integer> indexingMap) {
        this.context = ctx;
        this.mImageLogic = mImageLogic;
        this.itemMap = itemMap;
        this.indexingMap = indexingMap;
        inflater = LayoutInflater.from(PPStvApp.getInstance());
    }

    @Override
    public int getCount() {
        // Requires setDataList to have run, since dataList starts out null.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not items.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is UGC only for a non-ad item whose state equals "30". Any ad is TYPE_AD whatever
        // its state, and a non-ad with state "10" or null is TYPE_MOVIE.
        MovieData movie = dataList.get(position);
        String state = movie.getMovieDataState();
        boolean isAd = movie.isMovieDataIsAd();
        if ("30".equals(state) && (state != null) && (!isAd)) {
            return TYPE_UGC; // UGC
        } else if (isAd) {
            return TYPE_AD; // 广告
        } else {
            return TYPE_MOVIE; // 非UGC
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @SuppressWarnings("static-access")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type is assigned; the other two stay null and are not
        // touched.
        UgcHolder holderUGC = null;
        MovieHolder holderMovie = null;
        AdHolder holderAd = null;
        MovieData data = dataList.get(position);
        String name = data.getMovieDataName();
        String index = data.getMovieDataIndex();
        String variety = data.getMovieDataIsVariety();
        String state = data.getMovieDataState();
        String smallImageUrl = data.getMovieDataSmallImageUrl();
        boolean isChoose = data.isMovieDataIsChoose();
        boolean isShow = data.isMovieDataIsShow();
        int playPosition = data.getMovieDataPlayPosition();
        int totaltime = data.getMovieDataTotalTimes();

        int type = getItemViewType(position);

        // ListView recycles rows only within the same view type, so each tag cast in the else
        // branch finds the holder type created here.
        if (convertView == null) {
            switch (type) {
            case TYPE_UGC:
                // A null parent leaves layout params to the ListView when the row is added.
                convertView = inflater.inflate(
                        R.layout.original_details_listview_item, null);
                holderUGC = new UgcHolder();
                holderUGC.tv_name = (TextView) convertView
                        .findViewById(R.id.original_details_listview_name);
                holderUGC.tv_time = (TextView) convertView
                        .findViewById(R.id.original_details_listview_time);
                holderUGC.tv_playtimes = (TextView) convertView
                        .findViewById(R.id.original_details_listview_playtimes);
                holderUGC.iv_image = (ImageView) convertView
                        .findViewById(R.id.original_details_listview_imageview);
                holderUGC.iv_selector = (ImageView) convertView
                        .findViewById(R.id.favourite_imageview_selector);
                convertView.setTag(holderUGC);
                break;
            case TYPE_MOVIE:
                convertView = inflater.inflate(
                        R.layout.history_result_listview_item, null);
                holderMovie = new MovieHolder();
                holderMovie.iv_image = (ImageView) convertView
                        .findViewById(R.id.movie_imageview);
                holderMovie.iv_selector = (ImageView) convertView
                        .findViewById(R.id.favourite_imageview_selector);
                holderMovie.tv_name = (TextView) convertView
                        .findViewById(R.id.movie_name);
                holderMovie.tv_type = (TextView) convertView
                        .findViewById(R.id.movie_type_textview);
                holderMovie.tv_read_time = (TextView) convertView
                        .findViewById(R.id.movie_read_time_textview);
                convertView.setTag(holderMovie);
                break;
            case TYPE_AD:
                holderAd = new AdHolder();
                convertView = inflater.inflate(R.layout.ad_item_empty, null);
                holderAd.ll_ad = (LinearLayout) convertView
                        .findViewById(R.id.ad_item_empty);
                convertView.setTag(holderAd);
                break;
            default:
                break;
            }
        } else {
            switch (type) {
            case TYPE_UGC:
                holderUGC = (UgcHolder) convertView.getTag();
                break;
            case TYPE_MOVIE:
                holderMovie = (MovieHolder) convertView.getTag();
                break;
            case TYPE_AD:
                holderAd = (AdHolder) convertView.getTag();
                break;
            default:
                break;
            }
        }

        switch (type) {
        case TYPE_UGC:
            holderUGC.tv_name.setText(name);
            // Progress text comes from the play position and total time together, the same call
            // the movie row uses.
            String ugcPro = StringUtils.formatWatchTime(playPosition,
                    totaltime);
            holderUGC.tv_time.setText(ugcPro);

            // INVISIBLE keeps the play-count view's space while hiding it, so UGC rows keep the
            // shared layout's spacing.
            holderUGC.tv_playtimes.setVisibility(View.INVISIBLE);
            mImageLogic.display(holderUGC.iv_image, smallImageUrl,
                    R.drawable.default_original_bg);

            // Selector visibility and icon are reset on each bind, because a recycled row would
            // otherwise keep the previous item's selection state.
            if (isShow) {
                holderUGC.iv_selector.setVisibility(View.VISIBLE);
            } else {
                holderUGC.iv_selector.setVisibility(View.INVISIBLE);
            }

            if (isChoose) {
                holderUGC.iv_selector
                        .setImageResource(R.drawable.ic_new_select);
            } else {
                holderUGC.iv_selector
                        .setImageResource(R.drawable.ic_new_unselect);
            }
            break;
        case TYPE_MOVIE:
            // variety, state and index were read from the item before the switch; state is
            // consulted here only when variety is "1".
            holderMovie.tv_name.setText(name);
            // variety "0" shows an issue label, e.g. index "12" becomes "第12期". With variety "1",
            // state "0" shows "单集", any other state shows an episode label such as "第12集". Other
            // variety values clear the text.
            if (variety.equals("0")) {
                holderMovie.tv_type.setText("第" + index + "期");
            } else if (variety.equals("1")) {
                if (state.equals("0")) {
                    holderMovie.tv_type.setText("单集");
                } else {
                    holderMovie.tv_type.setText("第" + index + "集");
                }

            } else {
                holderMovie.tv_type.setText("");
            }
            // Shows how far the record was watched, from the item's play position and total time.
            String planMessage = StringUtils.formatWatchTime(playPosition,
                    totaltime);
            holderMovie.tv_read_time.setText(planMessage);

            // Loads the thumbnail into the recycled ImageView, with the small default image as the
            // placeholder.
            mImageLogic.display(holderMovie.iv_image, smallImageUrl,
                    R.drawable.default_image_bg_small);

            // INVISIBLE rather than GONE keeps the movie row's layout the same whether or not the
            // selector shows.
            if (isShow) {
                holderMovie.iv_selector.setVisibility(View.VISIBLE);
            } else {
                holderMovie.iv_selector.setVisibility(View.INVISIBLE);
            }

            if (isChoose) {
                holderMovie.iv_selector
                        .setImageResource(R.drawable.ic_new_select);
            } else {
                holderMovie.iv_selector
                        .setImageResource(R.drawable.ic_new_unselect);
            }
            break;
        case TYPE_AD:
            // The holder remembers its item whether or not an index is mapped, so each ad item is
            // filled at most once per view.
            if (holderAd.boundData != data && indexingMap != null) {
                // Empties the container of the previous item's banner before this view is rebound
                // to a new ad item.
                if (holderAd.boundData != null) {
                    holderAd.ll_ad.removeAllViews();
                }
                if (indexingMap.get(position) != null) {
                    AdBannerUtils.showAdView(context, holderAd.ll_ad, itemMap,
                            indexingMap.get(position));
                }
                // Flags the item as bound as an ad row; this happens even when no ad index is
                // mapped for the position.
                data.setMovieDataIsNewAd(true);
                holderAd.boundData = data;
            }
            break;
        default:
            break;
        }

        return convertView;
    }

    /**
     * Returns the live list itself, so selection changes made through it are what the next getView
     * reads.
     */
    public List<MovieData> getDataList() {
        return dataList;
    }

    /**
     * Replaces the list reference only; a list already showing this adapter needs
     * notifyDataSetChanged to redraw.
     */
    public void setDataList(List<MovieData> dataList) {
        this.dataList = dataList;
    }

    /**
     * Caches the UGC row's views so findViewById runs once per inflated row.
     */
    private final class UgcHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_playtimes;
        ImageView iv_image;
        ImageView iv_selector;
    }

    /**
     * Caches the movie row's views, including the watch-progress text view.
     */
    private final class MovieHolder {
        TextView tv_name;
        TextView tv_type;
        TextView tv_read_time;
        ImageView iv_image;
        ImageView iv_selector;
    }

    /**
     * boundData holds the item last shown in ll_ad and is compared by reference, so a recycled ad
     * view skips rebinding only for that same instance.
     */
    private final class AdHolder {
        private LinearLayout ll_ad;
        private MovieData boundData;
    }
}
