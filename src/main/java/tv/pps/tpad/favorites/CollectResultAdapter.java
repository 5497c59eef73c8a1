/*
 * Feeds a list of MovieData items into a ListView for the favourites result screen, and picks one
 * of three row layouts for each item: a UGC row, a movie row with a score and a rating bar, or an
 * empty container that AdBannerUtils fills with an ad banner. getItemViewType picks the layout
 * from the item's state and ad flag. getView then either inflates a new row and caches its views
 * in a holder stored as the view tag, or reuses a recycled row of the same type, and binds the
 * item. setDataList must run before the list queries the adapter. The two ad maps are shared with
 * the caller by reference.
 */
package tv.pps.tpad.favorites;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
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
 * 我的收藏结果界面的Adapter
 */
public class CollectResultAdapter extends BaseAdapter {
    // 数据源列表
    private List<MovieData> dataList;
    // 布局填充器
    private LayoutInflater inflater;
    // 图片处理类
    private ImageLogic mImageLogic;
    // 不同的item布局类型
    private final int VIEW_TYPE = 3;
    /**
     * The three type codes are 0, 1 and 2, which keeps them inside the range 0 to VIEW_TYPE - 1
     * that ListView requires from getItemViewType.
     */
    private final int TYPE_UGC = 0;
    private final int TYPE_MOVIE = 1;
    private final int TYPE_AD = 2;
    private Context context;
    /**
     * Holds ad banners keyed by ad index, and is passed unchanged to AdBannerUtils.showAdView.
     */
    private HashMap<Integer, AdBannerItem> itemMap;
    /**
     * Maps a list position to the ad index for the ad row at that position; while this map is
     * null, ad rows are never filled.
     */
    private HashMap<Integer, Integer> indexingMap;

    /**
     * Both maps are kept by reference, so a later getView sees changes the caller makes to them.
     * The inflater comes from the application instance, and ctx is used only to show ads.
     */
    public CollectResultAdapter(Context ctx, ImageLogic mImageLogic,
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
        // dataList is null until setDataList runs, so it has to be set before the adapter is
        // attached to a list.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions rather than items.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad flag takes priority over state. A row is UGC only when its state is exactly "30"
        // and it is not an ad. For example, an ad with state "30" is TYPE_AD, and a non-ad with
        // state "10" or null is TYPE_MOVIE.
        MovieData movie = dataList.get(position);
        String state = movie.getMovieDataState();
        boolean isAd = movie.isMovieDataIsAd();
        if ("30".equals(state)&&(state != null)&&(!isAd)) {
            return TYPE_UGC; // UGC
        } else if(isAd){
            return TYPE_AD; // 广告
        }else {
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
        // Only the holder that matches this row's type gets set; the other two stay null and are
        // not read.
        UgcHolder holderUGC = null;
        MovieHolder holderMovie = null;
        AdHolder holderAd = null;
        MovieData data = dataList.get(position);
        String name = data.getMovieDataName();
        String vm = data.getMovieDataVm();
        int totaltime = data.getMovieDataTotalTimes();
        String smallImageUrl = data.getMovieDataSmallImageUrl();
        boolean isChoose = data.isMovieDataIsChoose();
        boolean isShow = data.isMovieDataIsShow();

        int type = getItemViewType(position);

        // ListView hands back only a convertView that was created for the same view type, so the
        // tag casts in the else branch match the holders built here.
        if(convertView == null){
            switch (type) {
            case TYPE_UGC:
                convertView = inflater.inflate(
                        R.layout.original_details_listview_item, null);
                holderUGC = new UgcHolder();
                holderUGC.tv_name = (TextView) convertView
                        .findViewById(R.id.original_details_listview_name);
                holderUGC.tv_playtimes = (TextView) convertView
                        .findViewById(R.id.original_details_listview_playtimes);
                holderUGC.tv_time = (TextView) convertView
                        .findViewById(R.id.original_details_listview_time);
                holderUGC.iv_image = (ImageView) convertView
                        .findViewById(R.id.original_details_listview_imageview);
                holderUGC.iv_selector = (ImageView) convertView.findViewById(R.id.favourite_imageview_selector);
                convertView.setTag(holderUGC);
                break;
            case TYPE_MOVIE:
                convertView = inflater.inflate(
                        R.layout.favourite_result_listview_item, null);
                holderMovie = new MovieHolder();
                holderMovie.iv_image = (ImageView) convertView
                        .findViewById(R.id.movie_imageview);
                holderMovie.iv_selector = (ImageView) convertView.findViewById(R.id.favourite_imageview_selector);
                holderMovie.tv_name = (TextView) convertView
                        .findViewById(R.id.movie_name);
                holderMovie.tv_type = (TextView) convertView
                        .findViewById(R.id.movie_type_textview);
                holderMovie.tv_vote = (TextView) convertView.findViewById(R.id.movie_vote_textview);
                holderMovie.rb_vote = (RatingBar) convertView.findViewById(R.id.movie_ratingbar);
                convertView.setTag(holderMovie);
                break;
            case TYPE_AD:
                holderAd = new AdHolder();
                convertView = inflater.inflate(
                        R.layout.ad_item_empty, null);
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
            holderUGC.tv_playtimes.setVisibility(View.GONE);
            // A total of exactly 999999999 shows a fixed unknown-duration label instead of the
            // StringUtils.formatDuration text.
            if (totaltime == 999999999) {
                holderUGC.tv_time.setText("未知时长");
            } else {
                holderUGC.tv_time.setText(StringUtils.formatDuration(totaltime));
            }
            mImageLogic.display(holderUGC.iv_image, smallImageUrl,
                    R.drawable.default_original_bg);
            
            // Visibility and icon are set on every bind, because a recycled row still carries the
            // previous item's selector state. INVISIBLE keeps the icon's space, so the row layout
            // stays the same whether or not the icon shows.
            if (isShow) {
                holderUGC.iv_selector.setVisibility(View.VISIBLE);
            } else {
                holderUGC.iv_selector.setVisibility(View.INVISIBLE);
            }
            
            if (isChoose) {
                holderUGC.iv_selector.setImageResource(R.drawable.ic_new_select);
            } else {
                holderUGC.iv_selector.setImageResource(R.drawable.ic_new_unselect);
            }
            break;
        case TYPE_MOVIE:
            holderMovie.tv_name.setText(name);
            // Commas in the style string become "|", so "a,b" shows as "a|b"; a null style shows
            // empty text.
            holderMovie.tv_type.setText((data.getMovieDataStyle()==null)?"":data.getMovieDataStyle().replace(",", "|"));

            // A null or empty score, or one that StringUtils.isNumber rejects, falls back to "0"
            // before both parse calls below.
            if(vm == null || vm.equals("") || !StringUtils.isNumber(vm)){
                vm = "0";
            }
            String vmStr = "";
            // A score of exactly 10 shows as "10" rather than "10.0". Every other value gets one
            // decimal place, so "7" becomes "7.0" and "8.24" becomes "8.2".
            if(Float.parseFloat(vm) == 10){
                vmStr = "10";
            }else{
                DecimalFormat fnum = new DecimalFormat("0.0");
                vmStr = fnum.format(Float.parseFloat(vm));
            }
            holderMovie.tv_vote.setText(Html.fromHtml(StringUtils.toScoreHtml(vmStr)));
            // The rating bar gets the unrounded score, not the one-decimal text.
            holderMovie.rb_vote.setRating(Float.valueOf(vm));
            mImageLogic.display(holderMovie.iv_image, smallImageUrl,
                    R.drawable.default_image_bg_small);
            
            if (isShow) {
                holderMovie.iv_selector.setVisibility(View.VISIBLE);
            } else {
                holderMovie.iv_selector.setVisibility(View.INVISIBLE);
            }
            
            if (isChoose) {
                holderMovie.iv_selector.setImageResource(R.drawable.ic_new_select);
            } else {
                holderMovie.iv_selector.setImageResource(R.drawable.ic_new_unselect);
            }
            break;
        case TYPE_AD:
            // The holder remembers its item even when no ad index is mapped for this position, so
            // showAdView is attempted at most once per data item on each view.
            if (holderAd.boundData != data && indexingMap != null) {
                // Removes the banner of the item this recycled view showed before, so two ads
                // never stack in one container.
                if (holderAd.boundData != null) {
                    holderAd.ll_ad.removeAllViews();
                }
                if (indexingMap.get(position)!= null) {
                    AdBannerUtils.showAdView(context, holderAd.ll_ad, itemMap, indexingMap.get(position));
                }
                // Marks the item as having been bound as an ad row.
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
     * Returns the live list rather than a copy, so choose and show flags changed through it appear
     * on the next getView.
     */
    public List<MovieData> getDataList() {
        return dataList;
    }

    /**
     * Only swaps the reference; a list that already shows this adapter redraws only after
     * notifyDataSetChanged.
     */
    public void setDataList(List<MovieData> dataList) {
        this.dataList = dataList;
    }

    /**
     * Caches a UGC row's views, looked up once at inflation and reused every time the row is
     * recycled.
     */
    private final class UgcHolder {
        TextView tv_name;
        TextView tv_playtimes;
        TextView tv_time;
        ImageView iv_image;
        ImageView iv_selector;
    }

    /**
     * Caches a movie row's views, including the score text and the rating bar.
     */
    private final class MovieHolder {
        TextView tv_name;
        TextView tv_type;
        TextView tv_vote;
        RatingBar rb_vote;
        ImageView iv_image;
        ImageView iv_selector;
    }

    /**
     * ll_ad is the container the banner is added to. boundData is the item last bound to this
     * view, and it is compared by reference, so any other item instance triggers a rebind.
     */
    private final class AdHolder {
        private LinearLayout ll_ad;
        private MovieData boundData;
    }
}
