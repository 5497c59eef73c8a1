/*
 * Binds a list of AboutItem entries to list rows, each row showing a title and an info text with
 * surrounding whitespace trimmed. The list starts as null and getCount reads its size directly, so
 * setItems must be called before the list view first asks for a count. Each row keeps its two text
 * views in a holder stored in the row's tag, so recycled rows skip the findViewById lookups.
 */
package tv.pps.tpad.moresets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.AboutItem;

public class SettingAboutAdapter extends BaseAdapter {

	private List<AboutItem> items = null;// 服务器数据
	/**
	 * Refers only to the holder of the row bound most recently; getView reassigns it on every
	 * call.
	 */
	private AboutViewHolder holder; //Listview每列的ViewHolder
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance()); //  View容器，将layout转变为view

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay stable while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new AboutViewHolder();
			convertView = inflater.inflate(R.layout.setting_about_listview_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.setting_about_listview_textview_title);
			holder.infoView = (TextView) convertView.findViewById(R.id.setting_about_listview_textview_info);
			convertView.setTag(holder);
		} else {
			holder = (AboutViewHolder) convertView.getTag();
		}
		
		
		AboutItem item = items.get(position);
		// trim is called on both strings, so a null title or info throws here.
		holder.titleView.setText(item.getTitle().trim());
		holder.infoView.setText(item.getInfo().trim());

		return convertView;
	}

	

	public void setItems(List<AboutItem> staticsList) {
		// Keeps the caller's list by reference, so callers must call notifyDataSetChanged after
		// swapping or changing it while it is shown.
		this.items = staticsList;
	}

	/** * 加载每一项的ViewHolder */
	final class AboutViewHolder {

		TextView titleView;
		TextView infoView;
	}
}
