/*
 * Binds LocalObject entries to local_second_item rows that show the file name, its size on disk
 * and a playback progress message. The size is read live from the file at path plus separator plus
 * name. Progress comes from the stored play_time and total_time. Child views are looked up once
 * per inflated row and cached in the view tag. The edit flag, fixed at construction, controls the
 * selection image driven by shouldDelete.
 */
package tv.pps.tpad.local;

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

public class LocalSecondAdapter  extends BaseAdapter {
	private ArrayList<LocalObject> list;
	private boolean isEdit;
	private ViewHolder viewHolder;
	private Context context;
    private ImageLogic imageLogic;

	public LocalSecondAdapter(ArrayList<LocalObject>list, boolean isEdit, ImageLogic imageLogic) {
		this.list = list;
        this.isEdit = isEdit; 
	    context = PPStvApp.getInstance();
        this.imageLogic = imageLogic;
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public ArrayList<LocalObject>getList() {
		return list;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_second_item, null);
			viewHolder = new ViewHolder();
			viewHolder.leftImageView = (ImageView) convertView.findViewById(R.id.download_movie_imageview);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.movie_name_text);
			viewHolder.sizeTextView = (TextView) convertView.findViewById(R.id.movie_size_text);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.movie_time_text);
			viewHolder.rightEditimageView = (ImageView) convertView.findViewById(R.id.right_img_edit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LocalObject object = list.get(position);
		if (isEdit) {
			viewHolder.rightEditimageView.setVisibility(View.VISIBLE);
			if (object.shouldDelete) {
				viewHolder.rightEditimageView.setImageResource(R.drawable.ic_new_select);
			} else {
				viewHolder.rightEditimageView.setImageResource(R.drawable.ic_new_unselect);
			}
		} else {
			viewHolder.rightEditimageView.setVisibility(View.GONE);
		}
		viewHolder.leftImageView.setImageResource(R.drawable.defult_local_movie);
		// Here path holds the folder and name holds the file name, as
		// LocalUntils.scanDirectoryRecurrence splits them, so joining the two rebuilds the full
		// path. File.length gives 0 for a file that no longer exists, which is shown as 0B.
		String path = object.path + File.separator + object.name;
		viewHolder.nameTextView.setText(object.name);
		File file = new File(path);
		if (file != null) {
			viewHolder.sizeTextView.setText(LocalUntils.showFileSize(file.length()));
		}
		// A play_time or total_time of 0 means no progress is known, and the not-played text is
		// shown. Stopping less than one second before the end counts as finished. Otherwise the
		// percentage is truncated: play_time 30000 of total_time 120000 gives 25%.
		if (object.play_time != 0) {
			long playposition = object.play_time;
			long totalTime = object.total_time;
			if (totalTime != 0) {
				if (totalTime - playposition < 1000) {
					viewHolder.timeTextView.setText("本片已播放完(100%)");
				} else {
					viewHolder.timeTextView.setText("已播放" + (int) (((float) playposition / (float) totalTime) * 100) + "%");
				}
			} else {
				viewHolder.timeTextView.setText("未播放");
			}

		} else {
			viewHolder.timeTextView.setText("未播放");
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView leftImageView;
		TextView nameTextView;
		TextView sizeTextView;
		TextView timeTextView;
		ImageView rightEditimageView;
	}

}
