/*
 * A list adapter over a list of MediaFile entries. Each row shows the file name and its size, read
 * from disk when the row is bound. It also shows a playback-progress label computed from
 * playPosition and duration. In selection mode a checked or unchecked marker appears. Row views
 * are recycled through a tagged holder, as in LocalFirstAdapter.
 */
package tv.pps.tpad.localscan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;

public class LocalSecondAdapter extends BaseAdapter
{
    private class ViewHolder
    {
        ImageView thumbImage;
        TextView nameText;
        TextView sizeText;
        TextView timeText;
        ImageView editImage;
    }

    private ViewHolder viewHolder;
    private ArrayList<MediaFile> items;
    private boolean selectionMode;
    private Context context;
    private ImageLogic imageLogic;

    public LocalSecondAdapter(ArrayList<MediaFile> items, boolean selectionMode, ImageLogic logic)
    {
        this.items = items;
        this.selectionMode = selectionMode;
        // Inflation uses the application instance rather than the list's own context.
        this.context = PPStvApp.getInstance();
        this.imageLogic = logic;
    }

    @Override
    public int getCount()
    {
        return (this.items != null) ? (this.items.size()) : (0);
    }

    public ArrayList<MediaFile> getItems()
    {
        return this.items;
    }

    @Override
    public Object getItem(int position)
    {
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
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.local_second_item, null);
            this.viewHolder = new ViewHolder();
            this.viewHolder.thumbImage = (ImageView) convertView
                    .findViewById(R.id.download_movie_imageview);
            this.viewHolder.nameText = (TextView) convertView.findViewById(R.id.movie_name_text);
            this.viewHolder.sizeText = (TextView) convertView.findViewById(R.id.movie_size_text);
            this.viewHolder.timeText = (TextView) convertView.findViewById(R.id.movie_time_text);
            this.viewHolder.editImage = (ImageView) convertView.findViewById(R.id.right_img_edit);
            convertView.setTag(this.viewHolder);
        }
        else
        {
            this.viewHolder = (ViewHolder) convertView.getTag();
        }
        MediaFile localFile = this.items.get(position);

        if (this.selectionMode)
        {
            this.viewHolder.editImage.setVisibility(View.VISIBLE);

            if (localFile.checked)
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
        // For example, folder /sdcard/Movies and name a.mp4 give /sdcard/Movies/a.mp4; the size
        // shown comes from disk now, not from the stored size field.
        String fullPath = localFile.folder + File.separator + localFile.name;
        this.viewHolder.nameText.setText(localFile.name);
        
        File tempFile = new File(fullPath);
        if (tempFile != null)
        {
            // File.length gives 0 for a missing file, which formatSize shows as 0B.
            this.viewHolder.sizeText.setText(MediaScanner.formatSize(tempFile.length()));
        }
        // Both values must be non-zero: a file never played keeps the not-played label, and a zero
        // duration never reaches the division below.
        if(localFile.playPosition != 0 && localFile.duration != 0)
        {
            long dur = localFile.duration - localFile.playPosition;
            // Less than one second remaining counts as finished; for example, duration 120000 and
            // position 119500 leave 500.
            if(dur < 1000)
            {
                this.viewHolder.timeText.setText("本片已播放完(100%)");
            }
            else
            {
                // The percentage is truncated: position 30000 of 120000 gives 0.25 and then 25,
                // and 99000 of 100000 gives 99 rather than 100.
                float per = localFile.playPosition/(float)localFile.duration;
                int persent = (int) (per*100);
                this.viewHolder.timeText.setText("已播放"+persent+"%");
            }
        }
        else
        {
            this.viewHolder.timeText.setText("未播放");
        }
        
        return convertView;
    }
}
