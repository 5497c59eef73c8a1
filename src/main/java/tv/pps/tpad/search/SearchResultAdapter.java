/*
 * SearchResultAdapter sorts each row into one of three kinds in getItemViewType, and getView uses
 * the same kind to choose the layout and the holder class. Because getViewTypeCount reports all
 * three kinds, a recycled view passed to getView always comes from a row of the same kind, so each
 * tag cast matches its holder. For ad rows, adPositions turns the row position into the banner
 * index that AdBannerUtils draws into the row's container. Each ad holder records which item its
 * banner was built for, so redrawing the same row leaves its banner in place.
 */
package tv.pps.tpad.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.util.StringUtils;

/**
 * 搜索结果列表: film rows, original (UGC, isUGC "1") rows and banner-ad rows. setItems must be
 * called before the list is drawn. adPositions maps an ad row's position to its banner index.
 */
public class SearchResultAdapter extends BaseAdapter {

	/**
	 * The values 0 to 2 fall within the range 0 to getViewTypeCount() - 1 that ListView expects
	 * for view types.
	 */
	private static final int TYPE_UGC = 0;
	private static final int TYPE_MOVIE = 1;
	private static final int TYPE_AD = 2;
	private static final int TYPE_COUNT = 3;

	private Context context;
	private LayoutInflater inflater;
	private ImageLogic imageLogic;
	private List<ChannelItem> items;
	private HashMap<Integer, AdBannerItem> adItems;
	/**
	 * Keys are row positions in items; the values are banner indexes passed to showAdView together
	 * with adItems.
	 */
	private HashMap<Integer, Integer> adPositions;

	public SearchResultAdapter(Context context, ImageLogic imageLogic,
			HashMap<Integer, AdBannerItem> adItems, HashMap<Integer, Integer> adPositions) {
		this.context = context;
		// The inflater comes from the application instance; context is kept only for building
		// banner views.
		this.inflater = LayoutInflater.from(PPStvApp.getInstance());
		this.imageLogic = imageLogic;
		this.adItems = adItems;
		this.adPositions = adPositions;
	}

	public void setItems(List<ChannelItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Before setItems is called, the list has no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChannelItem item = items.get(position);
		// The ad check comes first, so an ad item counts as an ad row whatever its isUgc value is.
		if (item.isAd()) {
			return TYPE_AD;
		}
		if ("1".equals(item.getIsUgc())) {
			return TYPE_UGC;
		}
		return TYPE_MOVIE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type comes from the same item that is bound below, so convertView's tag is a holder
		// of the matching class.
		int type = getItemViewType(position);
		ChannelItem item = items.get(position);
		switch (type) {
		case TYPE_UGC: {
			UgcHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.original_details_listview_item, null);
				holder = new UgcHolder();
				holder.name = (TextView) convertView.findViewById(R.id.original_details_listview_name);
				holder.time = (TextView) convertView.findViewById(R.id.original_details_listview_time);
				holder.playTimes = (TextView) convertView.findViewById(R.id.original_details_listview_playtimes);
				holder.cover = (ImageView) convertView.findViewById(R.id.original_details_listview_imageview);
				convertView.setTag(holder);
			} else {
				holder = (UgcHolder) convertView.getTag();
			}
			holder.name.setText(item.getName());
			// Shows the play count followed by 次, e.g. 1200 becomes "1200次".
			holder.playTimes.setText(item.getView() + "次");
			holder.time.setText(StringUtils.formatDuration(item.getCt()));
			imageLogic.display(holder.cover, item.getImg(), R.drawable.default_original_bg);
			break;
		}
		case TYPE_MOVIE: {
			MovieHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.channel_listview_item, null);
				holder = new MovieHolder();
				holder.cover = (ImageView) convertView.findViewById(R.id.movie_imageview);
				holder.name = (TextView) convertView.findViewById(R.id.movie_name);
				holder.type = (TextView) convertView.findViewById(R.id.movie_type_textview);
				holder.vote = (TextView) convertView.findViewById(R.id.movie_vote_textview);
				holder.onNumber = (TextView) convertView.findViewById(R.id.movie_on_number_textview);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.channel_ico_vip);
				convertView.setTag(holder);
			} else {
				holder = (MovieHolder) convertView.getTag();
			}
			holder.name.setText(item.getName());
			holder.vipIcon.setVisibility(item.isVip() ? View.VISIBLE : View.GONE);
			String style = item.getType();
			// Commas become bars, e.g. "a,b" becomes "a|b"; a null type shows as empty text.
			holder.type.setText(style == null ? "" : style.replace(",", "|"));
			holder.onNumber.setText(item.getOn());
			String vote = item.getVm();
			if (vote != null && StringUtils.isNumber(vote)) {
				float rank = Float.parseFloat(vote);
				// Example: "7.56" shows as "7.6" and "9" as "9.0", but a score of exactly 10 shows
				// as "10" rather than "10.0".
				vote = (rank == 10) ? "10" : new DecimalFormat("0.0").format(rank);
				holder.vote.setText(Html.fromHtml(StringUtils.toVoteHtml(vote)));
			} else {
				// The text is cleared so a recycled row does not keep the previous row's score.
				holder.vote.setText("");
			}
			imageLogic.display(holder.cover, item.getImg(), R.drawable.default_image_bg_small);
			break;
		}
		default: {
			AdHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				holder = new AdHolder();
				holder.adContainer = (LinearLayout) convertView.findViewById(R.id.ad_item_empty);
				convertView.setTag(holder);
			} else {
				holder = (AdHolder) convertView.getTag();
			}
			// the banner is filled again whenever the view holds another item
			if (holder.shownItem != item) {
				// This drops the banner left by whichever item used this view before.
				holder.adContainer.removeAllViews();
				holder.shownItem = null;
			}
			// The get(position) key is an autoboxed Integer; when a row position has no banner
			// index, the container stays empty.
			if (holder.shownItem == null && adPositions != null && adPositions.get(position) != null) {
				AdBannerUtils.showAdView(context, holder.adContainer, adItems, adPositions.get(position));
				item.setAdShown(true);
				// Records which item owns the banner, so the next getView for the same item skips
				// rebuilding it.
				holder.shownItem = item;
			}
			break;
		}
		}
		return convertView;
	}

	/**
	 * Holders cache each row's child views in the view tag, so findViewById runs only when a row
	 * is inflated.
	 */
	private static final class MovieHolder {
		ImageView cover;
		TextView name, type, vote, onNumber;
		ImageView vipIcon;
	}

	private static final class UgcHolder {
		ImageView cover;
		TextView name, time, playTimes;
	}

	private static final class AdHolder {
		LinearLayout adContainer;
		ChannelItem shownItem;
	}
}
