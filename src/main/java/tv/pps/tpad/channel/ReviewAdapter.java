/*
 * Lists review comments. Each row shows a Comment's title, time and text, plus an image loaded
 * through ImageLogic with a default review image passed as its placeholder. Rows are recycled with
 * a ReviewHolder stored in the view's tag. setReviews must be called before the list asks for
 * rows, because getCount and getView read the list directly.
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
import tv.pps.tpad.model.Comment;

public class ReviewAdapter extends BaseAdapter {

    private List<Comment> reviews = null;
    private LayoutInflater inflater;
    private ImageLogic imageLogic;
    /**
     * Shared across getView calls rather than local. Each call assigns it before use, so it only
     * ever refers to the holder of the row bound last.
     */
    private ReviewHolder holder;

    public ReviewAdapter(ImageLogic imageLogic) {
        inflater = LayoutInflater.from(PPStvApp.getInstance());
        this.imageLogic = imageLogic;
    }

    @Override
    public int getCount() {
        // Throws if setReviews has not been called.
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row builds its holder; a recycled row takes it back from the tag, so the lookups
        // happen once per view.
        if (convertView == null) {
            holder = new ReviewHolder();
            convertView = inflater.inflate(R.layout.details_review_listview_item,
                    null);
            holder.coverView = (ImageView) convertView
                    .findViewById(R.id.details_review_listview_item_imageview);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.details_review_listview_item_textview_title);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.details_review_listview_item_textview_time);
            holder.infoView = (TextView) convertView
                    .findViewById(R.id.details_review_listview_item_textview_info);
            convertView.setTag(holder);
        } else {
            holder = (ReviewHolder) convertView.getTag();
        }

        Comment review = reviews.get(position);
        String title = review.getTitle();
        // Title, time and text are all set on each bind, so a recycled row keeps nothing from its
        // previous review.
        holder.titleView.setText(title);

        String date = review.getTime();
        holder.timeView.setText(date);

        String info = review.getInfo();
        holder.infoView.setText(info);

        String imageUrl = review.getImageUrl();
        // The default review image resource goes with the URL for the cover view.
        imageLogic.display(holder.coverView, imageUrl,
                R.drawable.ic_default_review);
        return convertView;
    }

    public void setReviews(List<Comment> reviews) {
        this.reviews = reviews;
    }

    private final static class ReviewHolder {
        ImageView coverView;
        TextView titleView;
        TextView timeView;
        TextView infoView;
    }
}
