/*
 * Binds a list of favourite ChannelItem objects into three row layouts: original videos (type
 * "30"), movies and ad rows. getItemViewType picks the layout for each item, and getView inflates
 * a new row with its holder or reuses a recycled one, then fills it from the item. Ad rows look up
 * a key in adPositions by list position and pass it with adBanners to AdBannerUtils. Each item's
 * edit-mode flag shows or hides a selector icon, and its selected flag chooses which icon is
 * shown. setItems must be called before the list asks for a count or a row, since items starts out
 * null.
 */
package tv.pps.tpad.favorites;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.util.StringUtils;

public class FavouritesAdapter extends BaseAdapter {
	/**
	 * Must stay equal to the number of distinct ids below (0, 1 and 2), so the list only hands
	 * getView a recycled row inflated for the same type.
	 */
	private final int viewTypeCount = 3;
	private final int originalType = 0;
	// 对应电影
	private final static int movieType = 1;
	// 广告类型
	private final static int adType = 2;

	private LayoutInflater inflater;
	private List<ChannelItem> items;
	private ImageLogic imageLoader;
	/**
	 * Banners looked up by the values stored in adPositions, not by list position.
	 */
	private HashMap<Integer, AdBannerItem> adBanners;
	/**
	 * Maps a list position to a key in adBanners; when null, ad rows are left as they are.
	 */
	private HashMap<Integer, Integer> adPositions;
	private Context context;

	public FavouritesAdapter(Context context, ImageLogic imageLoader,
			HashMap<Integer, AdBannerItem> adBanners,
			HashMap<Integer, Integer> adPositions) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.adBanners = adBanners;
		this.adPositions = adPositions;
		// Rows are inflated from the application instance, while context is kept only for building
		// ad views.
		this.inflater = LayoutInflater.from(PPStvApp.getInstance());
	}
	

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		ChannelItem channelItem = items.get(position);
		String type = channelItem.getType();
		boolean isAdFloorItem = channelItem.isAd();
		// The ad flag wins over the type, so an ad item of type "30" is still an ad row; for
		// example, type "30" and not an ad gives 0, and any other non-ad type, including null,
		// gives 1.
		return "30".equals(type) && type != null && !isAdFloorItem ? originalType : isAdFloorItem ? adType : movieType;
	}

	public int getViewTypeCount() {
		return viewTypeCount;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MovieHolder mh = null;
		OriginalHolder oh = null;
		AdHolder adHolder = null;
		ChannelItem channelItem = this.items.get(position);
		String name = channelItem.getName();
		String rate = channelItem.getVm();
		int length = channelItem.getCt();
		String picUrl = channelItem.getImg();
		boolean isSelected = channelItem.isSelected();
		boolean playSelectorVisible= channelItem.isEditMode();
		int type = getItemViewType(position);
		// A recycled view already carries a holder of the same type in its tag, so only new views
		// need findViewById lookups.
		if (convertView == null) {
			switch (type) {
			case movieType:
				mh = new MovieHolder();
				convertView = inflater.inflate(
						R.layout.favourite_result_listview_item, null);
				mh.poster = (ImageView) convertView.findViewById(R.id.movie_imageview);
				mh.selector = (ImageView) convertView.findViewById(R.id.favourite_imageview_selector);
				mh.name = (TextView) convertView.findViewById(R.id.movie_name);
				mh.typeText = (TextView) convertView.findViewById(R.id.movie_type_textview);
				mh.vote = (TextView) convertView.findViewById(R.id.movie_vote_textview);
				mh.ratingBar = (RatingBar) convertView.findViewById(R.id.movie_ratingbar);
				convertView.setTag(mh);
				break;
			case originalType:
				oh = new OriginalHolder();
				convertView = inflater.inflate(
						R.layout.original_details_listview_item, null);
				oh.name = (TextView) convertView.findViewById(R.id.original_details_listview_name);
				oh.playTimes = (TextView) convertView.findViewById(R.id.original_details_listview_playtimes);
				oh.time = (TextView) convertView.findViewById(R.id.original_details_listview_time);
				oh.image = (ImageView) convertView.findViewById(R.id.original_details_listview_imageview);
				oh.selector = (ImageView) convertView.findViewById(R.id.favourite_imageview_selector);
				convertView.setTag(oh);
				break;
			case adType:
				adHolder = new AdHolder();
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				adHolder.container = (LinearLayout) convertView
						.findViewById(R.id.ad_item_empty);
				convertView.setTag(adHolder);
				break;
			}
		} else {
			switch (type) {
			case movieType:
				mh = (MovieHolder) convertView.getTag();
				break;
			case originalType:
				oh = (OriginalHolder) convertView.getTag();
				break;
			case adType:
				adHolder = (AdHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case movieType:
			mh.name.setText(name);
			mh.typeText.setText(channelItem.getMovieStyle() == null ? "" : channelItem.getMovieStyle().replace(
							",", "|"));
			// Null, empty or non-numeric scores become "0", so the parseFloat calls below get a
			// number.
			if(rate==null || rate.equals("")||!StringUtils.isNumber(rate)){
				rate = "0";
			}
			String rateText;
			// A score of 10 is shown without a decimal, while others get one digit, for example
			// "8" becomes "8.0"; the rating bar still gets the unformatted value.
			if(Float.parseFloat(rate)==10){
				rateText = "10";
			}else{
				DecimalFormat df = new DecimalFormat("0.0");
				rateText = df.format(Float.parseFloat(rate));
			}
			mh.vote.setText(Html.fromHtml(StringUtils.toScoreHtml(rateText)));
			mh.ratingBar.setRating(Float.valueOf(rate));
			imageLoader.display(mh.poster, picUrl,
					R.drawable.default_image_bg_small);
			
			// INVISIBLE rather than GONE keeps the selector's space, so the row layout does not
			// shift when edit mode is toggled.
			if(playSelectorVisible){
				mh.selector.setVisibility(View.VISIBLE);
			}else{
				mh.selector.setVisibility(View.INVISIBLE);
			}
			
			if(isSelected){
				mh.selector.setImageResource(R.drawable.ic_new_select);
			}else{
				mh.selector.setImageResource(R.drawable.ic_new_unselect);
			}
			break;
		case originalType:
			oh.name.setText(name);
			// Original rows never show a play count.
			oh.playTimes.setVisibility(View.GONE);
			// This one length gets a fixed text instead of a formatted duration.
			if (length == 999999999) {
				oh.time.setText("未知时长");
			} else {
				oh.time.setText(StringUtils.formatDuration(length));
			}
			imageLoader.display(oh.image, picUrl,
					R.drawable.default_original_bg);
			if (playSelectorVisible) {
				oh.selector.setVisibility(View.VISIBLE);
			} else {
				oh.selector.setVisibility(View.INVISIBLE);
			}

			if (isSelected) {
				oh.selector.setImageResource(R.drawable.ic_new_select);
			} else {
				oh.selector.setImageResource(R.drawable.ic_new_unselect);
			}
			break;
		case adType:
			// An ad row gets its banner on the item's first bind or when the row last showed
			// another position; the flag is set even when no banner is mapped to this position.
			if ((channelItem.isAdShown() == false || adHolder.shownPosition != position)
					&& adPositions != null) {
				// Clears any banner left in a recycled row before a new one is added.
				adHolder.container.removeAllViews();
				adHolder.shownPosition = position;
				if (adPositions.get(position) != null) {
					AdBannerUtils.showAdView(context, adHolder.container, adBanners,
							adPositions.get(position));
				}
				channelItem.setAdShown(true);
			}
			break;

		}
		return convertView;
	}

	private final class MovieHolder {
		ImageView poster;
		ImageView selector;
		TextView name;
		TextView typeText;
		TextView vote;
		RatingBar ratingBar;
	}

	private final class OriginalHolder {
		TextView name;
		TextView time;
		TextView playTimes;
		ImageView image;
		ImageView selector;
	}

	private final class AdHolder {
		private LinearLayout container;
		/**
		 * Starts at -1 so a fresh holder never matches a real position and always triggers the
		 * first bind.
		 */
		private int shownPosition = -1;
	}

	/**
	 * Keeps the list passed in rather than a copy, so changes made to it through other references
	 * are seen on the next count or bind.
	 */
	public void setItems(List<ChannelItem> items) {
		this.items = items;
	}
}
