/*
 * Drives a list that mixes channel rows with ad rows, choosing the row type from each MovieData's
 * ad flag. Channel rows show a name and a count; ad rows get a banner from
 * AdBannerUtils.showAdView, where indexingMap turns the list position into an ad index that is
 * looked up in itemMap. setDataList must be called before the list asks for rows, because getCount
 * and getView read dataList directly. Row views are recycled with their holders stored as view
 * tags.
 */
package tv.pps.tpad.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.bean.MovieData;

public class ChannelFirstListAdapter extends BaseAdapter {

	/**
	 * Returned by getViewTypeCount; it must cover both type values 0 and 1 so the list keeps
	 * recycled channel and ad views apart.
	 */
	private final int VIEW_TYPE = 2;

	private final int TYPE_MOVIE = 0;
	private final int TYPE_AD = 1;

	// 数据列表
	private List<MovieData> dataList;
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
	private Context context;

	/**
	 * Ad items keyed by ad index, passed unchanged to AdBannerUtils.showAdView.
	 */
	private HashMap<Integer, AdBannerItem> itemMap;
	/**
	 * Maps a list position to the ad index for that row; each ad row's position must be a key,
	 * since the Integer from get is unboxed.
	 */
	private HashMap<Integer, Integer> indexingMap;

	public ChannelFirstListAdapter(Context context, HashMap<Integer, AdBannerItem> itemMap, HashMap<Integer, Integer> indexingMap) {
		super();
		this.context = context;
		this.itemMap = itemMap;
		this.indexingMap = indexingMap;
	}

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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's ad flag alone decides the row type, and getView builds its holder from that
		// type.
		MovieData moveData = dataList.get(position);
		return moveData.isMovieDataIsAd() ? TYPE_AD : TYPE_MOVIE;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MovieHolder movieHolder = null;
		AdHolder adHolder = null;

		int type = getItemViewType(position);

		MovieData movieData = dataList.get(position);

		// A new view finds its child views once and keeps them in a holder; later calls reuse that
		// holder through the tag.
		if (convertView == null) {
			switch (type) {
			case TYPE_MOVIE:
				movieHolder = new MovieHolder();
				convertView = inflater.inflate(R.layout.homepage_fragment_listview_item, null);
				movieHolder.textview_channel_name = (TextView) convertView.findViewById(R.id.listview_textview_channel_name); // 频道名
				movieHolder.textview_channel_count = (TextView) convertView.findViewById(R.id.listview_textview_channel_count); // 频道数量
				convertView.setTag(movieHolder);
				break;
			case TYPE_AD:
				adHolder = new AdHolder();
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				adHolder.ll_ad = (LinearLayout) convertView.findViewById(R.id.ad_item_empty);
				convertView.setTag(adHolder);
				break;

			default:
				break;
			}
		} else {
			// The list only hands back a convertView of the same view type, so the tag cast
			// matches the type.
			switch (type) {
			case TYPE_MOVIE:
				movieHolder = (MovieHolder) convertView.getTag();
				break;
			case TYPE_AD:
				adHolder = (AdHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		switch (type) {
		case TYPE_MOVIE:
			movieHolder.textview_channel_name.setText(movieData.getMovieDataName());
			movieHolder.textview_channel_count.setText(movieData.getMovieDataOn());
			break;
		case TYPE_AD:
			// An ad row is filled when the item is not yet flagged or when the view does not
			// already show this position's ad, e.g. after it was recycled.
			if ((!movieData.isMovieDataIsNewAd() || adHolder.boundPosition != position) && indexingMap != null) {
				// Example: if indexingMap holds 3 -> 0, the ad row at position 3 shows the banner
				// itemMap holds under 0.
				int adPosition = indexingMap.get(position);
				AdBannerUtils.showAdView(context, adHolder.ll_ad, itemMap, adPosition);
				// Remembering the position lets a later call for the same position and flagged
				// item skip the rebind.
				adHolder.boundPosition = position;
				// 池化广告是否被展现过的状态,若展现过就不会继续展现
				movieData.setMovieDataIsNewAd(true);
			}
			break;
		}
		return convertView;
	}

	public List<MovieData> getDataList() {
		return dataList;
	}

	public void setDataList(List<MovieData> dataList) {
		this.dataList = dataList;
	}

	private final class MovieHolder {
		TextView textview_channel_name;
		TextView textview_channel_count;
	}

	private final class AdHolder {
		private LinearLayout ll_ad;
		/**
		 * -1 never equals a real list position, so a fresh holder is always bound on its first
		 * use.
		 */
		private int boundPosition = -1;
	}

}
