/*
 * Shows an array of option strings as grid cells, each with a marker image. A cell's marker is
 * visible when any SiftData in siftList has that string as its left selection and marks that
 * selection as valid. Both setDataArray and setSiftList must be called before the grid asks for
 * cells.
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
import tv.pps.tpad.bean.SiftData;

public class SiftPopupWindowListAdapter extends BaseAdapter{

	private String[] dataArray;
	private List<SiftData> siftList;
	private LayoutInflater inflater = LayoutInflater
			.from(PPStvApp.getInstance());
	/**
	 * Kept in a field but overwritten on every getView call, so it is only meaningful within one
	 * call.
	 */
	private Holder holder;

	@Override
	public int getCount() {
		// The count comes from the option array, so it must be set first.
		return dataArray.length;
	}

	@Override
	public Object getItem(int position) {
		return dataArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.channel_sift_popwindow_gridview_item, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.channel_pop_item_textview);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.channel_pop_item_imageview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String result =dataArray[position];
		holder.tv_name.setText(result);
		// Reset first because a recycled cell may still show the marker from an earlier option.
		holder.iv_image.setVisibility(View.INVISIBLE);
		//标识符
		for (int i=0;i<siftList.size();i++) {
			SiftData siftData=siftList.get(i);
			if (siftData.getLeftSelectedValues().equals(result)&&siftData.isLeftSelectedIsValid()) {
				holder.iv_image.setVisibility(View.VISIBLE);
				break;
			}
		}
		return convertView;
	}

	
	
	
	
	
	
	public String[] getDataArray() {
		return dataArray;
	}

	public void setDataArray(String[] dataArray) {
		this.dataArray = dataArray;
	}

	public List<SiftData> getSiftList() {
		return siftList;
	}

	public void setSiftList(List<SiftData> siftList) {
		this.siftList = siftList;
	}




	final class Holder {
		TextView tv_name;
		ImageView iv_image;
	}
}
