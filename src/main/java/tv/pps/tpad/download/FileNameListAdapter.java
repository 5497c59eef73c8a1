/*
 * Shows a list of file names. The name equal to LocalUploadActivity.selectedFileName is drawn in
 * orange and the rest in black, with a video icon for names containing ".mp4" or ".3gp" and a
 * folder icon otherwise.
 */
package tv.pps.tpad.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.camera.LocalUploadActivity;

public class FileNameListAdapter extends BaseAdapter {

	private ArrayList<String> items;

	public FileNameListAdapter(ArrayList<String> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if (null != items) {
			return items.size();
		} else {
			return 0;
		}
	}

	/**
	 * Rows are not addressable: getItem returns null and getItemId returns 0 for every position.
	 */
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
		LayoutInflater inflate = LayoutInflater.from(PPStvApp.getInstance());
		// A fresh holder is filled by findViewById on each call and never stored on the view, so
		// recycled rows are looked up again every time.
		ViewHolder viewHolder = new ViewHolder();
		View view = convertView;
		if (view == null) {
			view = inflate.inflate(R.layout.download_set_list_item, null);
		}
		viewHolder.titleView = (TextView) view.findViewById(R.id.set_textview_item);
		viewHolder.iconView = (ImageView) view.findViewById(R.id.set_image_item);
		
		String name = items.get(position);

		viewHolder.titleView.setText(name);
		
		if(name.equals(LocalUploadActivity.selectedFileName)){
			viewHolder.titleView.setTextColor(PPStvApp.getInstance().getResources().getColor(R.color.orange));
		}else{
			viewHolder.titleView.setTextColor(PPStvApp.getInstance().getResources().getColor(R.color.black));
		}
		
		// indexOf must exceed 0, so "a.mp4" (index 1) gets the video icon while a name starting
		// with ".mp4" gets the folder icon.
		if (name != null && (name.indexOf(".mp4") > 0 || name.indexOf(".3gp") > 0)) {
			viewHolder.iconView.setBackgroundResource(R.drawable.ic_scdl_mp4);
		}else{
			viewHolder.iconView.setBackgroundResource(R.drawable.ic_settings_floder);
		}

		return view;
	}

	public static class ViewHolder {
		public TextView titleView;
		public ImageView iconView;
	}

}
