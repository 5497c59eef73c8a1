/*
 * Feeds the auto-scrolling gallery a list of channel items that repeats without end. It reports a
 * huge count and maps every position back to a real item by taking it modulo the list size. Views
 * are recycled through a holder that caches the poster ImageView, and posters are loaded through
 * the shared ImageLogic. setItems must be given a non-empty list before the gallery asks for items
 * or views, because the modulo divides by the list size.
 */
package tv.pps.tpad.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.ChannelItem;

public class HomepageGalleryAdapter extends BaseAdapter {

    public static final Object BLANK_TAG = new Object();

    private LayoutInflater inflater;
    private List<ChannelItem> items;

    private ImageLogic imageLogic;

    static final class ViewHolder {
        public ImageView imageView;
    }

    public HomepageGalleryAdapter(ImageLogic imageLogic) {
        super();
        this.imageLogic = imageLogic;

        this.inflater = LayoutInflater.from(PPStvApp.getInstance());
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position % items.size());
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the gallery scroll forward practically forever; getItem and
        // getView wrap each position onto the real list.
        return Integer.MAX_VALUE;
    }

    public ChannelItem getItemData(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.homepage_fragment_gallery_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.homepage_gallery_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int realPosition = position % items.size();
        ChannelItem ci = items.get(realPosition);
        String picUrl = ci.getPoster();
        imageLogic.display(holder.imageView, picUrl, R.drawable.default_gallery_bg);

        int count = 0;
        if (items != null) {
            count = items.size();
        }
        // With 5 items, positions 0, 5, 10 and so on each get BLANK_TAG, which replaces the
        // ViewHolder tag set above on that view.
        if (items != null && count != 0 && position % count == 0) {
            convertView.setTag(BLANK_TAG);
        }
        return convertView;
    }

    public void setItems(List<ChannelItem> items) {
        this.items = items;
    }

}
