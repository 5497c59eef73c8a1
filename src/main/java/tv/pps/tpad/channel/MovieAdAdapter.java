/*
 * Backs a simple channel list in which each ChannelItem is either a text row with a name and a
 * count or an ad row holding a banner. getItemViewType splits the rows by isAd. With two view
 * types the ListView only hands getView a recycled view of the same kind, so the tag casts match.
 * setMovies must be called before the adapter is used, because getCount reads the list directly.
 * Ad rows find their slot in adMovieMap and draw it into the row's container through
 * AdBannerUtils.
 */
package tv.pps.tpad.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.model.ChannelItem;

public class MovieAdAdapter extends BaseAdapter {
    private List<ChannelItem> movies;
    private HashMap<Integer, AdBannerItem> adItems;
    private Context context;
    /**
     * List position of an ad row mapped to its ad slot; when null, ad rows stay empty.
     */
    private HashMap<Integer, Integer> adMovieMap;

    private final int TYPE_COUNT = 2;
    private final int TYPE_ITEM = 0;
    private final int TYPE_AD = 1;

    private LayoutInflater inflater;

    public MovieAdAdapter(Context context, HashMap<Integer, AdBannerItem> adItems,
            HashMap<Integer, Integer> adMovieMap) {
        inflater = LayoutInflater.from(PPStvApp.getInstance());
        this.context = context;
        this.adItems = adItems;
        this.adMovieMap = adMovieMap;
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ChannelItem itself, whether it is an ad or not.
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = movies.get(position).isAd() ? TYPE_AD : TYPE_ITEM;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        AdHolder adHolder = null;

        int type = getItemViewType(position);
        ChannelItem movie = movies.get(position);

        if (convertView == null) {
            switch (type) {
            case TYPE_AD:
                adHolder = new AdHolder();
                convertView = inflater.inflate(R.layout.ad_item_empty, null);
                adHolder.adContainer = (LinearLayout) convertView
                        .findViewById(R.id.ad_item_empty);
                convertView.setTag(adHolder);
                break;
            case TYPE_ITEM:
                itemHolder = new ItemHolder();
                convertView = inflater.inflate(
                        R.layout.homepage_fragment_listview_item, null);
                itemHolder.titleView = (TextView) convertView
                        .findViewById(R.id.listview_textview_channel_name);
                itemHolder.countView = (TextView) convertView
                        .findViewById(R.id.listview_textview_channel_count);
                convertView.setTag(itemHolder);
                break;
            }
        } else {
            switch (type) {
            case TYPE_AD:
                adHolder = (AdHolder) convertView.getTag();
                break;
            case TYPE_ITEM:
                itemHolder = (ItemHolder) convertView.getTag();
                break;
            }
        }

        switch (type) {
        case TYPE_AD:
            // Each row view remembers which ad it holds, so its banner is filled again only when
            // that ad changes. adMovieMap must hold an entry for every ad position, or unboxing the
            // missing value throws.
            if (adMovieMap != null) {
                int adPosition = adMovieMap.get(position);
                if (adHolder.shownAdPosition != adPosition) {
                    adHolder.adContainer.removeAllViews();
                    AdBannerUtils.showAdView(context, adHolder.adContainer, adItems, adPosition);
                    adHolder.shownAdPosition = adPosition;
                }
                // Runs on every bind of an ad row, even when nothing was redrawn.
                movie.setAdShown(true);
            }
            break;
        case TYPE_ITEM:
            String title = movie.getName();
            String count = movie.getOn();
            itemHolder.titleView.setText(title);
            itemHolder.countView.setText(count);
            break;
        }
        return convertView;
    }

    public void setMovies(List<ChannelItem> movies) {
        this.movies = movies;
    }

    private final class AdHolder {
        private LinearLayout adContainer;
        /**
         * Starts at -1, so a new row draws its banner on first bind unless the slot itself is -1.
         */
        private int shownAdPosition = -1;
    }

    /**
     * Views of a text row, kept in the row's tag.
     */
    private final class ItemHolder {
        TextView titleView;
        TextView countView;
    }
}
