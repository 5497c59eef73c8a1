/*
 * Fills a grid of sift labels, each cell showing a label and a check icon. The label array drives
 * the count and the text, while the selected list only decides which check icons show. Both must
 * be set through setLabels and setSelected before the grid first asks for a count or a view.
 */
package tv.pps.tpad.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.ChannelSiftItem;

public class ChannelSiftAdapter extends BaseAdapter {
	/**
	 * Label strings by position; getCount and getItem read this array directly, so it must be
	 * non-null before the grid binds.
	 */
	private String[] labels;
	private List<ChannelSiftItem> selected;
	private ViewHolder holder ;
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());

	
	public int getCount() {
		return labels.length;
	}

	
	public Object getItem(int position) {
		return labels[position];
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			holder =new ViewHolder();			
			convertView= inflater.inflate(
					R.layout.channel_sift_popwindow_gridview_item, 
					null);
			
			holder.label=(TextView) convertView.findViewById(R.id.channel_pop_item_textview);
			holder.checkIcon=(ImageView) convertView.findViewById(R.id.channel_pop_item_imageview);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}

		String label = labels[position];
		holder.label.setText(label);
		// Reset on every bind because a recycled cell may still show the icon from the label it
		// held before.
		holder.checkIcon.setVisibility(View.INVISIBLE);
		// show the check icon if this label is among the selected items
		for(int i=0;i<selected.size();i++){
			ChannelSiftItem item=selected.get(i);
			if(item.getName().equals(label) && item.isSelected()){
				holder.checkIcon.setVisibility(View.VISIBLE);
				break;
			}
		}
		return convertView;
	}
	
	public void setLabels(String[] labels){
		this.labels = labels;
	}
	
	final class ViewHolder{
		TextView label;
		ImageView checkIcon;
	}

	public void setSelected(List<ChannelSiftItem> selected) {
		this.selected = selected;
	}


}
