/*
 * List adapter that shows one row per string in listStr, with an icon chosen from the name's
 * extension. Names containing .mp4 or .3gp after the first character get the mp4 icon, and all
 * others get the folder icon. The name equal to LocalUploadActivity.lastPlayname is drawn in
 * orange, and all others in black.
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

public class DownloadPathAdapter extends BaseAdapter {

	private ArrayList<String> listStr;

	public DownloadPathAdapter(ArrayList<String> listStr) {
		this.listStr = listStr;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return listStr == null ? 0 : listStr.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return null and 0 for every position, so callers must read listStr
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(PPStvApp
				.getInstance());
		// A new holder is built on each call and the child views are looked up every time; the
		// holder is never stored on the view.
		ViewHolder viewHolder = new ViewHolder();
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.download_set_list_item, null);
		}
		viewHolder.textView = (TextView) convertView
				.findViewById(R.id.set_textview_item);
		viewHolder.imageView = (ImageView) convertView
				.findViewById(R.id.set_image_item);
		String name = listStr.get(position);
		viewHolder.textView.setText(name);
		if (name.equals(LocalUploadActivity.lastPlayname)){
			viewHolder.textView.setTextColor(PPStvApp.getInstance().getResources().getColor(R.color.orange));
		}else{
			viewHolder.textView.setTextColor(PPStvApp.getInstance().getResources().getColor(R.color.black));
		}	
		// indexOf > 0 requires at least one character before the extension: "a.mp4" gives 1 and
		// gets the mp4 icon, while ".mp4" gives 0 and gets the folder icon.
		if (name != null
				&& (name.indexOf(".mp4") > 0 || name.indexOf(".3gp") > 0)) {
			viewHolder.imageView.setBackgroundResource(R.drawable.ic_scdl_mp4);
		} else {
			viewHolder.imageView
					.setBackgroundResource(R.drawable.ic_settings_floder);
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}
}
