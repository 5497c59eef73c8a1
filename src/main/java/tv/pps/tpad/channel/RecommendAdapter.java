/*
 * Fills a grid of recommended items. Each cell shows a ChannelItem's name and its cover, loaded
 * through the shared ImageLogic with a small default image passed for the cover. Cells reuse
 * recycled views through a RecommendHolder kept in the view's tag. setRecommendations must be
 * called before the grid asks for its count, because getCount reads the list without a null check.
 */
package tv.pps.tpad.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.ChannelItem;

public class RecommendAdapter extends BaseAdapter {

    private List<ChannelItem> recommendations = null;
    private LayoutInflater inflater;
    private ImageLogic imageLogic;

    public RecommendAdapter(ImageLogic imageLogic) {
        inflater = LayoutInflater.from(PPStvApp.getInstance());
        this.imageLogic = imageLogic;
    }

    @Override
    public int getCount() {
        return recommendations.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendHolder holder = null;
        // Only new cells inflate and look up children; recycled cells take the holder from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.details_recommend_gridview_item,
                    null);
            holder = new RecommendHolder();
            holder.coverView = (ImageView) convertView
                    .findViewById(R.id.details_recommend_item_imageview);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.details_recommend_item_textview);
            convertView.setTag(holder);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }

        ChannelItem movie = recommendations.get(position);
        String title = movie.getName();
        String imageUrl = movie.getImg();
        holder.titleView.setText(title);
        // The default image resource is passed along with the URL, so a recycled cell is not left
        // with the previous item's cover as given.
        imageLogic.display(holder.coverView, imageUrl,
                R.drawable.default_image_bg_small);
        return convertView;
    }

    public void setRecommendations(List<ChannelItem> recommendations) {
        this.recommendations = recommendations;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    private final static class RecommendHolder {
        ImageView coverView;
        TextView titleView;
    }
}
