/*
 * Binds a list of channel items mixed with advertisement slots, recycling rows per view type so
 * that ad containers are never reused for channel rows. Channel rows show the name, the getSc text
 * and a cover image. Ad rows map their list position through adPositions to the key AdBannerUtils
 * uses in adBanners. setItems must be called before binding, since count and type read the list
 * directly.
 */
package tv.pps.tpad.channel;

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

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.model.ChannelItem;

/**
 * 野生列表适配器
 *
 */
public class OriginalListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<ChannelItem> items;
	private ImageLogic imageLogic;
	
	//广告
	private static final int typeCount = 2;
	
	/** The data item (primary) item view type */
	private static final int typeItem = 0;
	
	/** The advertisement view type */
	private static final int typeAd = 1;
	
	/** The content of all advertisements */
	private HashMap<Integer, AdBannerItem> adBanners;
	private Context context;
	
	/**
	 * Maps list positions of advertisement items to the key passed to AdBannerUtils.
	 */
	private HashMap<Integer, Integer> adPositions;
	
	/**
	 * adPositions may be null; in that case ad rows are still inflated but no ad is loaded into
	 * them.
	 */
	public OriginalListAdapter(Context context, ImageLogic imageLogic, HashMap<Integer, AdBannerItem> adBanners, HashMap<Integer, Integer> adPositions) {
		
		inflater = LayoutInflater.from(PPStvApp.getInstance());
		
		this.imageLogic = imageLogic;
		this.adBanners = adBanners;
		this.context = context;
		this.adPositions = adPositions;
	}

	
	public int getCount(){
		return items.size();
	}

		
	public Object getItem(int position){
		return items.get(position);
	}

	
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Two types, 0 and 1, matching getViewTypeCount.
		return items.get(position).isAd()? typeAd : typeItem;
	}

	
	@Override
	public int getViewTypeCount() {
		return typeCount;
	}

	
	public View getView(int position, View convertView,ViewGroup parent){
		ItemHolder holder = null;
		AdHolder adHolder = null;
		ChannelItem item = items.get(position);
		int type = getItemViewType(position);
		
		// Same-type recycling means the tag read in the else branch is the holder created in the
		// matching case here.
		if(convertView == null){
			switch (type) {
			case typeItem:
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.original_listview_item, null);
				
				holder.name = (TextView)convertView.findViewById(R.id.original_listview_name);
				holder.count = (TextView)convertView.findViewById(R.id.original_listview_count);
				holder.cover = (ImageView)convertView.findViewById(R.id.original_listview_imageview);
				
				convertView.setTag(holder);
				break;
			case typeAd: // Advertise
	
				adHolder = new AdHolder();
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				adHolder.adContainer = (LinearLayout) convertView.findViewById(R.id.ad_item_empty);
				convertView.setTag(adHolder);
				break;
			default:
				break;
			}
		
		}else{
			switch (type) {
			case typeItem:
				holder=(ItemHolder)convertView.getTag();
				break;
			case typeAd:
				adHolder = (AdHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		switch (type) {
		case typeItem:
			holder.name.setText(item.getName());
			holder.count.setText(item.getSc());
			String imageUrl=item.getImg();
			imageLogic.display(holder.cover, imageUrl,R.drawable.default_original_bg);
			break;
		case typeAd: // Show advertise
			
			// The ad loads whenever this view does not already show the ad of this position.
			if (adHolder.shownPosition != position && adPositions != null) {
				
				// For example, if adPositions maps position 5 to 2, the row at position 5 shows
				// the banner stored under key 2 in adBanners.
				int adId = adPositions.get(position);
				// A recycled container may still hold the ad of the position it showed before, so
				// it is emptied before the new ad is added.
				adHolder.adContainer.removeAllViews();
				AdBannerUtils.showAdView(context, adHolder.adContainer, adBanners, adId);
				// Remembering the position lets later binds of the same view at the same position
				// skip reloading while scrolling.
				adHolder.shownPosition = position;
				item.setAdShown(true);
			}
			
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	
	//change the items
	public void setItems(List<ChannelItem> items){
		this.items = items;
	}
	
	private final class ItemHolder {
		TextView name,count;
		ImageView cover;
	}
	
	/** The advertisement view. */
	private final class AdHolder {
		/**
		 * The LinearLayout from ad_item_empty into which AdBannerUtils places the ad.
		 */
		private LinearLayout adContainer;
		/** List position whose ad this container currently shows, or -1. */
		private int shownPosition = -1;
	}
}
