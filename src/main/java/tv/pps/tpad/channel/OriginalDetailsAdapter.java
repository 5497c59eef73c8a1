/*
 * Binds a list of episodes in which some entries are advertisement slots, using two view types so
 * that rows of each kind are recycled only among themselves. Episode rows show the name, play
 * count, duration, cover image and a selection icon whose visibility follows setShowFavourite. Ad
 * rows fill an empty container through AdBannerUtils, keyed by list position. setItems must be
 * called before the list binds, since count and type read the list directly.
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
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.util.StringUtils;

/**
 * 野生分集列表适配器
 *
 */
public class OriginalDetailsAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<Episode> items;
	private ImageLogic imageLogic;
	
	/**
	 * Set by setShowFavourite; it only controls whether the selection icon is visible, not which
	 * image it shows.
	 */
	private boolean showFavourite = false;
	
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
	 * The inflater comes from the application instance, while the passed context is kept only for
	 * loading ads.
	 */
	public OriginalDetailsAdapter(Context context, ImageLogic imageLogic, HashMap<Integer, AdBannerItem> adBanners) {
		
		inflater = LayoutInflater.from(PPStvApp.getInstance());
		
		this.imageLogic = imageLogic;
		this.adBanners = adBanners;
		this.context = context;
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
		// Episode.isAd decides the row type; the values 0 and 1 stay below getViewTypeCount, as
		// the list requires.
		return items.get(position).isAd()? typeAd : typeItem;
	}
	
	@Override
	public int getViewTypeCount() {
		return typeCount;
	}

	
	public View getView(int position, View convertView,ViewGroup parent){
		ItemHolder holder = null;
		AdHolder adHolder = null;
		// Resolved before inflation so that a new view and a recycled tag are both cast to the
		// holder matching this row's kind.
		int type = getItemViewType(position);
		
		Episode episode = items.get(position);
		// With two view types the list hands back only a view of the same type, so the tag cast in
		// the else branch matches what was set here.
		if(convertView == null){
			switch (type) {
			case typeItem:
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.original_details_listview_item, null);
				
				holder.name = (TextView)convertView.findViewById(R.id.original_details_listview_name);
				holder.time = (TextView)convertView.findViewById(R.id.original_details_listview_time);
				holder.playCount = (TextView)convertView.findViewById(R.id.original_details_listview_playtimes);
				holder.cover = (ImageView)convertView.findViewById(R.id.original_details_listview_imageview);
				holder.favouriteIcon = (ImageView)convertView.findViewById(R.id.favourite_imageview_selector);
				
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
			holder.name.setText(episode.getName());
			holder.playCount.setText(episode.getPlayCount()+"次");
			// A duration of 999999999 is shown as the fixed label "未知时长" instead of being
			// formatted.
			if(episode.getDuration() == 999999999 ){
				holder.time.setText("未知时长");
			}else{
				String episodeTime=StringUtils.formatDuration(episode.getDuration());
				holder.time.setText(episodeTime);
			}
			String imageUrl=episode.getImageUrl();
			imageLogic.display(holder.cover, imageUrl,R.drawable.default_image_bg_small);
			
			// Visibility is set on every bind because a recycled row may carry the state from an
			// earlier call.
			if(showFavourite){
				holder.favouriteIcon.setVisibility(View.VISIBLE);
			}else{
				holder.favouriteIcon.setVisibility(View.GONE);
			}
			
			// Non-selectable episodes show the green icon; selectable ones switch between the
			// select and unselect images according to isSelected.
			if(episode.isSelectable()){
				if(episode.isSelected()){
					holder.favouriteIcon.setImageResource(R.drawable.ic_new_select);
				}else{
					holder.favouriteIcon.setImageResource(R.drawable.ic_new_unselect);
				}
			}else{
				holder.favouriteIcon.setImageResource(R.drawable.ic_new_select_green);
			}
			
			break;
		case typeAd: 
			
			// The ad loads on this episode's first bind and whenever the view last showed another
			// position. The list position itself is the key into adBanners.
			if (!episode.isAdShown() || adHolder.boundPosition != position) {
				AdBannerUtils.showAdView(context, adHolder.adContainer, adBanners, position);
				adHolder.boundPosition = position;
				episode.setAdShown(true);
			}
			break;
		default:
			break;
		}
		return convertView;
	}
	
	
	//change the items
	public void setItems(List<Episode> items){
		this.items = items;
	}
	
	public void setShowFavourite(boolean isShow){
		showFavourite = isShow;
	}
	
	private final class ItemHolder {
		TextView name,time,playCount;
		ImageView cover;
		ImageView favouriteIcon;
	}
	
	/** The advertisement view. */
	private final class AdHolder {
		private LinearLayout adContainer;
		/**
		 * Starts at -1, which is never a list position, so the first bind of a new ad view always
		 * loads its ad.
		 */
		private int boundPosition = -1;
	}
}
