/*
 * Feeds a list of DmrItem entries to a ListView and shows each entry's player name in one inflated
 * row. Row views are reused through a holder kept in the view's tag, so findViewById runs once per
 * new row view.
 */
package tv.pps.tpad.player.dlna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.pps.tpad.R;

public class DMRListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DmrItem> dmrlist;
	private LayoutInflater inflater;

	public DMRListAdapter(Context c, ArrayList<DmrItem> dmrlist) {
		this.context = c;
		this.dmrlist = dmrlist;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dmrlist.size();
	}

	@Override
	public Object getItem(int position) {
		return dmrlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is returned as the id; no id is read from the DmrItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A null convertView means there is no recycled row, so a row is inflated and its TextView
		// is cached in a holder stored as the tag. Otherwise the holder is read back from that
		// tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.ppsplayer_dlna_dmr_item, null);
			holder.textView = (TextView)convertView.findViewById(
					R.id.ppsplayer_dlna_dmrlistview_item_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		String player_name = dmrlist.get(position).getPlayer_name();

		holder.textView.setText(player_name);
		return convertView;
	}
	
	private class ViewHolder{
		private TextView textView;
	}
}
