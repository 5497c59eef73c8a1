/*
 * Binds a list of LocalObject entries to local_first_item rows that show each entry's name and
 * path beside a fixed movie icon. getView inflates a row only when no recycled view is offered,
 * and it caches the row's child views in a ViewHolder stored as the view tag. The edit flag is set
 * only in the constructor. It decides whether the right-hand image is shown and whether that image
 * reflects the entry's shouldDelete mark.
 */
package tv.pps.tpad.local;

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

public class LocalFirstAdapter extends BaseAdapter {
    private boolean isEdit;
	/**
	 * Holds the holder of the row bound most recently; each getView call overwrites it before use,
	 * so it carries no state from one row to the next.
	 */
	private ViewHolder viewHolder;
	private ArrayList<LocalObject> list;

	public LocalFirstAdapter(ArrayList<LocalObject>list, boolean isEdit, ImageLogic imageLogic) {
		this.list = list;
        this.isEdit = isEdit; 
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller that changes it must have the list
	 * view refreshed.
	 */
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
		LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_first_item, null);
			viewHolder = new ViewHolder();
			viewHolder.leftImageView = (ImageView) convertView.findViewById(R.id.download_movie_imageview);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.movie_name_text);
			viewHolder.pathTextView = (TextView) convertView.findViewById(R.id.movie_path_text);
			viewHolder.rightEditimageView = (ImageView) convertView.findViewById(R.id.right_img_edit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The ic_sitcom background stays behind the image set below. Every recycled row keeps its
		// earlier drawables and texts, so each one is set again on every bind.
		viewHolder.leftImageView.setBackgroundResource(R.drawable.ic_sitcom);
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
		viewHolder.nameTextView.setText(object.name);
		viewHolder.pathTextView.setText(object.path);

		return convertView;
	}

	static class ViewHolder {
		ImageView leftImageView;
		TextView nameTextView;
		TextView pathTextView;
		ImageView rightEditimageView;
	}

}
