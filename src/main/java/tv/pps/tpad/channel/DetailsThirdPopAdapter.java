/*
 * Lists DetailsPartInfo entries as rows with an icon and a label, reusing inflated rows through a
 * tag-held ViewHolder. A part with no play type shows a built-in icon and a fixed label. Any other
 * part shows its title and has its image loaded through ImageLogic. The list is held by reference
 * and must be non-null.
 */
package tv.pps.tpad.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.DetailsPartInfo;

public class DetailsThirdPopAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<DetailsPartInfo> detailsPartList;
    private ImageLogic mImageLogic;

    public DetailsThirdPopAdapter(Context context,
                                  List<DetailsPartInfo> detailsPartList, ImageLogic mImageLogic) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.detailsPartList = detailsPartList;
        this.mImageLogic = mImageLogic;
    }

    @Override
    public int getCount() {
        // Reads the list passed in, so a null list fails here.
        return detailsPartList.size();
    }

    @Override
    public Object getItem(int position) {

        return detailsPartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row already carries its ViewHolder as its tag; only a new row is inflated and has
     * its child views looked up once.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(
                    R.layout.details_third_popup_listview_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.third_listview_text);
            holder.imageview = (ImageView) convertView
                    .findViewById(R.id.third_listview_image);
            convertView.setTag(holder);
        }

        DetailsPartInfo infoDetails = detailsPartList.get(position);
        // A null or empty play type selects the built-in icon and the "PPS" label instead of the
        // part's own title and image.
        if (infoDetails.getDetailsPartPlayType() == null || infoDetails.getDetailsPartPlayType().equals("")) {
            holder.imageview.setImageResource(R.drawable.ic_third_pps);
            holder.name.setText("PPS");
        } else {

            String title = infoDetails.getDetailsPartTitle();
            holder.name.setText(title + "");

            String imageUrl = infoDetails.getDetailsPartImage();
            // ImageLogic loads the URL into the row, with the small default image as the
            // placeholder.
            mImageLogic.display(holder.imageview, imageUrl, R.drawable.default_image_bg_small);

        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView imageview;
    }
}
