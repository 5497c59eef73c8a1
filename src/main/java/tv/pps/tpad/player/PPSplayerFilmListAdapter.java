/*
 * Shows one row per Episode. The label falls back from the episode index to the episode name or
 * raw title, depending on PPSplayerData. The row whose position equals PPSplayerData's current
 * position is colored orange, and all others are white. The list is held by reference and must not
 * be null. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package tv.pps.tpad.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.Episode;

/**
 * @功能 ppsplayer 列表 适配器
 *
 */
public class PPSplayerFilmListAdapter extends BaseAdapter {
	private Context mycontext = PPStvApp.getInstance();
	private LayoutInflater mInflater = LayoutInflater.from(mycontext);
	private ArrayList<Episode> film_url_listData;
	private ViewHolder holder = null;

	public PPSplayerFilmListAdapter(ArrayList<Episode> urllistData) {
		this.film_url_listData = urllistData;
	}

	@Override
	public int getCount() {
		return film_url_listData.size();
	}

	@Override
	public Object getItem(int position) {
		return film_url_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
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
		// Label priority is the episode index when it is non-empty, then the episode name for
		// video types 1 and 2, otherwise the raw title.
		Episode film_data = film_url_listData.get(position);
		String Fn = film_data.getEpisodeIndex();

		String text;
		if(Fn != null && !Fn.equals("")){
			text = Fn;
		} else if (PPSplayerData.getInstance()
				.getVideo_type() == 1
				|| PPSplayerData.getInstance()
				.getVideo_type() == 2) {
			text = film_data.getEpisodeName();
		} else {
			String raw_tvname = PPSplayerData.getInstance()
					.getRaw_tvname();
			String PosterDetailIndex = film_data.getEpisodeIndex();
			text = raw_tvname;
		} 

		holder.currentcount.setText(text);

		// Both branches set a color, because a recycled row may still carry the highlight from
		// another position.
		if(PPSplayerData.getInstance().getCurrentposition() == position){
			holder.currentcount.setTextColor(mycontext.getResources().getColor(R.color.ppsplayer_list_text_orange));


		}else{
			holder.currentcount.setTextColor(mycontext.getResources().getColor(R.color.white));
		}

		return convertView;
	}

	private class ViewHolder {
		TextView currentcount;
	}
}
