/*
 * A list adapter over a list of MediaFile entries. Each row shows the entry's name and folder text
 * with a fixed default thumbnail. In selection mode it also shows a marker for the entry's checked
 * flag. Rows are reused through a holder stored as each row view's tag.
 */
package tv.pps.tpad.localscan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;

public class LocalFirstAdapter extends BaseAdapter
{
    private class ViewHolder
    {
        ImageView thumbImage;
        TextView nameText;
        TextView pathText;
        ImageView editImage;
    }

    /**
     * Scratch reference to the holder of the row being bound; every getView call reassigns it
     * before use.
     */
    private ViewHolder viewHolder;
    private ArrayList<MediaFile> items;
    /**
     * Fixed at construction with no setter in this class, so changing it needs a new adapter.
     */
    private boolean selectionMode;

    public LocalFirstAdapter(ArrayList<MediaFile> items, boolean selectionMode, ImageLogic logic)
    {
        this.items = items;
        this.selectionMode = selectionMode;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows.
        return (this.items != null) ? (this.items.size()) : (0);
    }

    public ArrayList<MediaFile> getItems()
    {
        return this.items;
    }

    @Override
    public Object getItem(int position)
    {
        // Every position yields null here and getItemId yields zero, so row data is reached
        // through getItems.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
        // A fresh row is inflated and its child views are looked up once, then cached on the row
        // as its tag; recycled rows reuse that holder.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.local_first_item, null);
            this.viewHolder = new ViewHolder();
            this.viewHolder.thumbImage = (ImageView) convertView
                    .findViewById(R.id.download_movie_imageview);
            this.viewHolder.nameText = (TextView) convertView.findViewById(R.id.movie_name_text);
            this.viewHolder.pathText = (TextView) convertView.findViewById(R.id.movie_path_text);
            this.viewHolder.editImage = (ImageView) convertView.findViewById(R.id.right_img_edit);
            convertView.setTag(this.viewHolder);
        }
        else
        {
            this.viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row gets the same background and the default image set below, whatever the item.
        this.viewHolder.thumbImage.setBackgroundResource(R.drawable.ic_sitcom);
        MediaFile item = this.items.get(position);

        // In selection mode the marker reflects the item's checked flag; otherwise it is hidden
        // with GONE so it takes no space.
        if (this.selectionMode)
        {
            this.viewHolder.editImage.setVisibility(View.VISIBLE);
            if (item.checked)
            {
                this.viewHolder.editImage.setImageResource(R.drawable.ic_new_select);
            }
            else
            {
                this.viewHolder.editImage.setImageResource(R.drawable.ic_new_unselect);
            }
        }
        else
        {
            this.viewHolder.editImage.setVisibility(View.GONE);
        }
        this.viewHolder.thumbImage.setImageResource(R.drawable.defult_local_movie);
        this.viewHolder.nameText.setText(item.name);
        this.viewHolder.pathText.setText(item.folder);
        return convertView;
    }
}
