/*
 * Binds a list of channel items to list rows of two kinds: channel rows show a name, a count and
 * an optional "new" badge, and ad rows have their container filled by AdBannerUtils.showAdView.
 * The ad index for an ad row is looked up in adPositions by list position and used to pick from
 * adBanners. setItems must be called before the list asks for rows, since every adapter method
 * reads items directly. Row holders are kept as view tags, and ad holders also remember the
 * position they were last filled for, so recycled ad rows are refilled only when needed.
 */
package tv.pps.tpad.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.common.SettingsPrefs;
import tv.pps.tpad.model.ChannelItem;

public class HomepageAdapter extends BaseAdapter {
	/**
	 * Two view types give the list separate recycle pools for channel and ad rows, and the type
	 * values 0 and 1 stay inside 0..count-1 as the adapter contract requires.
	 */
	private final int VIEW_TYPE_COUNT = 2;
	private final int VIEW_TYPE_CHANNEL = 0;
	private final int VIEW_TYPE_AD = 1;

	private Context context;
	private LayoutInflater inflater;
	private List<ChannelItem> items;
	/**
	 * Keyed by list position, holding the index handed to showAdView; when this map is null, ad
	 * rows are never filled.
	 */
	private HashMap<Integer, Integer> adPositions; //广告index与对应index

	/**
	 * Passed whole to showAdView together with the ad index, which picks the banner.
	 */
	private HashMap<Integer, AdBannerItem> adBanners;

	public HomepageAdapter(Context context, HashMap<Integer, AdBannerItem> adBanners, HashMap<Integer, Integer> adPositions) {
		// The inflater comes from the application object, while the constructor's context is kept
		// only for rendering ads.
		inflater = LayoutInflater.from(PPStvApp.getInstance());
		this.adBanners = adBanners;
		this.context = context;
		this.adPositions = adPositions;
	}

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
		// The id is just the position, so ids do not follow an item when setItems replaces or
		// reorders the list.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// isAd decides the row type, and getView casts the recycled view's tag according to this
		// same value.
		return items.get(position).isAd() ? VIEW_TYPE_AD : VIEW_TYPE_CHANNEL;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChannelHolder holder = null;
		AdHolder adHolder = null;

		ChannelItem item = items.get(position);
		int viewType = getItemViewType(position);

		if (convertView == null) {
			switch (viewType) {
				case VIEW_TYPE_CHANNEL:
					holder = new ChannelHolder();
					convertView = inflater.inflate(R.layout.homepage_fragment_listview_item, null);
					holder.nameView = (TextView)convertView.findViewById(R.id.listview_textview_channel_name);
					holder.countView = (TextView)convertView.findViewById(R.id.listview_textview_channel_count);
					holder.newIcon = (ImageView)convertView.findViewById(R.id.listview_imageview_new);
					convertView.setTag(holder);
					break;
				case VIEW_TYPE_AD:
					adHolder = new AdHolder();
					convertView = inflater.inflate(R.layout.ad_item_empty, null);
					adHolder.adContainer = (LinearLayout)convertView.findViewById(R.id.ad_item_empty);
					convertView.setTag(adHolder);
					break;
			}
		} else {
			// The list only hands back a recycled view of the same type, so the tag cast matches
			// the holder created for that type.
			switch (viewType) {
				case VIEW_TYPE_CHANNEL: //频道
					holder = (ChannelHolder)convertView.getTag();
					break;					
				case VIEW_TYPE_AD: //广告
					adHolder = (AdHolder) convertView.getTag();
					break;
			}
		}

		switch (viewType) {
			case VIEW_TYPE_CHANNEL: //频道
				holder.nameView.setText(item.getName());
				holder.countView.setText(item.getSc());
                holder.countView.setVisibility(View.VISIBLE);
				// Only the item whose id is exactly "10000000" can show the badge, and only while
				// shouldShowNew is true; every other path hides it so a recycled row never keeps a
				// badge from an earlier item.
				if("10000000".equals(item.getId())){
					if(SettingsPrefs.getInstance().shouldShowNew()){
						holder.newIcon.setVisibility(View.VISIBLE);
					}else{
						holder.newIcon.setVisibility(View.GONE);
					}
				}else{
					holder.newIcon.setVisibility(View.GONE);
				}
				break;
			case VIEW_TYPE_AD: //广告
				// Refill when the item has not had its ad shown yet or this row was last filled
				// for another position: a row filled at 3 and reused at 7 has boundPosition 3, so
				// it is refilled even though the item at 7 is already marked shown.
				if ((!item.isAdShown() || adHolder.boundPosition != position) && adPositions != null) {//还没有改为广告
					int adIndex = adPositions.get(position);
					AdBannerUtils.showAdView(context, adHolder.adContainer, adBanners, adIndex);
					adHolder.boundPosition = position;
					item.setAdShown(true);
				}
				break;

		}

		
		return convertView;
	}

	public void setItems(List<ChannelItem> items) {
		this.items = items;
	}

	private final class ChannelHolder {
		TextView nameView;
		TextView countView;
		ImageView newIcon;
	}

	private final class AdHolder {
		private LinearLayout adContainer;
		/**
		 * -1 matches no position, so a new ad row never counts as already filled.
		 */
		private int boundPosition = -1;
	}
}
