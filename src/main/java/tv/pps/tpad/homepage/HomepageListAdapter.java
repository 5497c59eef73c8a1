/*
 * Feeds a ListView with MovieData rows, inflating one of two row layouts per item: a movie row
 * with name, count and an optional badge, or an ad container filled through AdBannerUtils. Each
 * MovieData's ad flag picks the row kind, and recycled views are matched by view type, so each
 * holder tag fits its layout. For ad rows, indexingMap turns the list position into an index for
 * itemMap. The MovieData new-ad flag and the holder's shownAd reference then decide whether the ad
 * is drawn again. The data list is supplied separately through setDataList.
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
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;

public class HomepageListAdapter extends BaseAdapter {
	private List<MovieData> dataList;
	private LayoutInflater inflater;
	private final int VIEW_TYPE = 2;
	private final int TYPE_MOVIE = 0, TYPE_AD = 1;
	private HashMap<Integer, AdBannerItem> itemMap;
	private HashMap<Integer, Integer> indexingMap;
	private Context context;

	public HomepageListAdapter(Context context,
			HashMap<Integer, AdBannerItem> map,
			HashMap<Integer, Integer> indexingMap) {
		// Inflation uses the application instance rather than the passed context; the passed
		// context is only handed to the ad renderer.
		this.inflater = LayoutInflater.from(PPStvApp.getInstance());
		this.itemMap = map;
		this.context = context;
		this.indexingMap = indexingMap;
	}

	@Override
	public int getCount() {
		// setDataList must be called before the adapter is queried, since dataList starts null and
		// is read here without a check.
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
		// 如果是广告就返回1，如果是电影海报就返回0
		MovieData movieData = dataList.get(position);
		return movieData.isMovieDataIsAd() ? TYPE_AD : TYPE_MOVIE;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of distinct values getItemViewType returns (TYPE_MOVIE 0
		// and TYPE_AD 1), because the list keeps its recycled views per type index.
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieData movieData = dataList.get(position);
		int type = 0;
		MovieHolder movieHolder = null;
		AdHolder adHolder = null;
		type = getItemViewType(position);
		if (convertView == null) {
			// 根据自己的布局来设置参数
			switch (type) {
			case TYPE_MOVIE:
				movieHolder = new MovieHolder();
				convertView = inflater.inflate(
						R.layout.homepage_fragment_listview_item, null);
				movieHolder.tv_channel_name = (TextView) convertView
						.findViewById(R.id.listview_textview_channel_name);
				movieHolder.tv_channel_count = (TextView) convertView
						.findViewById(R.id.listview_textview_channel_count);
				movieHolder.iv_new = (ImageView) convertView
						.findViewById(R.id.listview_imageview_new);
				convertView.setTag(movieHolder);
				break;
			case TYPE_AD:
				adHolder = new AdHolder();
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				adHolder.ll_ad = (LinearLayout) convertView
						.findViewById(R.id.ad_item_empty);
				convertView.setTag(adHolder);
				break;
			default:
				break;
			}
		} else {
			// 根据view的tag获得自己的布局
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
			movieHolder.tv_channel_name.setText(movieData.getMovieDataName());
			movieHolder.tv_channel_count.setText(movieData.getMovieDataSize());
			movieHolder.tv_channel_count.setVisibility(View.VISIBLE);
			// Only the row whose id equals this fixed string can show the badge, and then only
			// while the preference allows it; every other branch sets GONE so a recycled row never
			// keeps a badge from its previous item.
			if ("10000000".equals(movieData.getMovieDataId())) {
				boolean isShowNew = SharedPreferencesHelper.getInstance()
						.isShowNew();
				if (isShowNew) {
					movieHolder.iv_new.setVisibility(View.VISIBLE);
				} else {
					movieHolder.iv_new.setVisibility(View.GONE);
				}
			} else {
				movieHolder.iv_new.setVisibility(View.GONE);
			}
			break;
		case TYPE_AD:
			// The ad is rendered when the item is not yet flagged or when this container does not
			// already show this MovieData, so recycled or new views get the ad content again.
			if ((!movieData.isMovieDataIsNewAd() || adHolder.shownAd != movieData)
					&& indexingMap != null) {
				// indexingMap must map every ad row's list position to its index in itemMap; the
				// value is unboxed directly into an int.
				int adPosition = indexingMap.get(position);
				AdBannerUtils.showAdView(context, adHolder.ll_ad, itemMap,
						adPosition);
				movieData.setMovieDataIsNewAd(true);
				adHolder.shownAd = movieData;
			}
			break;
		default:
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
		TextView tv_channel_name;
		TextView tv_channel_count;
		ImageView iv_new;
	}

	private final class AdHolder {
		private LinearLayout ll_ad;
		private MovieData shownAd;
	}
}
