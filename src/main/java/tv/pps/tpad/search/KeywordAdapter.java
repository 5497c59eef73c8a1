/*
 * The grid reads whatever list it last received on every getCount and getView call, so refilling
 * that list shows up on the next refresh; before any list is set, the grid has no cells. Each
 * recycled cell keeps its TextView in the view tag, so findViewById runs only when a cell is first
 * inflated.
 */
package tv.pps.tpad.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;

/**
 * 搜索页热词、联想词和搜索历史的网格。The list is held by reference: SearchFragment refills it in
 * place and calls notifyDataSetChanged.
 */
public class KeywordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> keywords = null;

	public KeywordAdapter() {
		// The inflater uses the application instance rather than an activity.
		inflater = LayoutInflater.from(PPStvApp.getInstance());
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		// No list yet means zero cells.
		return keywords == null ? 0 : keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView keywordView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_gridview_item, null);
			keywordView = (TextView) convertView.findViewById(R.id.search_gridview_item_textview);
			convertView.setTag(keywordView);
		} else {
			keywordView = (TextView) convertView.getTag();
		}
		keywordView.setText(keywords.get(position));
		return convertView;
	}
}
