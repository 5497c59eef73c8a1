/*
 * Shows a list of help/about entries, each as a title row with an info row beneath it. setDataList
 * must supply the list before the adapter is used, because getCount, getItem and getView all read
 * dataList directly and it starts as null. getView reuses recycled rows through a view holder
 * stored in each row's tag.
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
import tv.pps.tpad.bean.HelpAboutData;

public class SettingAboutAndHelpAdapter extends BaseAdapter{

	/**
	 * Reassigned on every getView call, so it only points at the row being bound during that call.
	 */
	private Holder holder;
	private List<HelpAboutData> dataList = null;
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift if entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.setting_about_listview_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.setting_about_listview_textview_title);
			holder.tv_info = (TextView) convertView.findViewById(R.id.setting_about_listview_textview_info);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		HelpAboutData data = dataList.get(position);
		// Only leading and trailing whitespace is removed before display.
		holder.tv_title.setText(data.getHelpAboutTitle().trim());
		holder.tv_info.setText(data.getHelpAboutInfo().trim());
		return convertView;
	}
	
	final class Holder {
		TextView tv_title;
		TextView tv_info;
	}

	public List<HelpAboutData> getDataList() {
		return dataList;
	}

	/**
	 * Keeps the caller's list reference, and does not refresh the list view by itself.
	 */
	public void setDataList(List<HelpAboutData> dataList) {
		this.dataList = dataList;
	}
}
