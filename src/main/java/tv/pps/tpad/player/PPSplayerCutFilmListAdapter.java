/*
 * Displays each cut-range entry as "prenumber~suffixnumber" in white text, one row per map in the
 * list. It keeps a reference to the caller's list rather than copying it, so the list must not be
 * null, and changes show after notifyDataSetChanged. Rows are recycled through a ViewHolder stored
 * as the view's tag.
 */
package tv.pps.tpad.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;

/**
 * @功能 ppsplayer 列表 适配器
 *
 */
public class PPSplayerCutFilmListAdapter extends BaseAdapter {
	private Context mycontext = PPStvApp.getInstance();
	private LayoutInflater mInflater = LayoutInflater.from(mycontext);
	private ArrayList<Map<String, String>> cut_listData;
	private ViewHolder holder = null;

	public PPSplayerCutFilmListAdapter(ArrayList<Map<String, String>> cutlistData) {
		this.cut_listData = cutlistData;
	}

	@Override
	public int getCount() {
		return cut_listData.size();
	}

	@Override
	public Object getItem(int position) {
		return cut_listData.get(position);
	}

	/**
	 * The id is simply the position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.ppsplayer_sliderbar_content_listitem, null);
			holder = new ViewHolder();

			holder.currentcount = (TextView) convertView.findViewById(R.id.ppsplayer_sliderbar_content_listtext);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key yields the text "null" through string concatenation.
		String pretext = cut_listData.get(position).get("prenumber");
		String suffixtext = cut_listData.get(position).get("suffixnumber");
		holder.currentcount.setText(pretext+"~"+suffixtext);
		holder.currentcount.setTextColor(mycontext.getResources().getColor(R.color.white));


		return convertView;
	}

	private class ViewHolder {
		TextView currentcount;
	}
}
