/*
 * Feeds a search-result list with three kinds of rows, all built from one shared list of
 * MovieData: user-uploaded videos, regular movie entries and ad slots. getItemViewType picks each
 * row's kind from the item's flags. getView then inflates or recycles the matching layout through
 * a per-kind holder kept in the view tag, and fills it from the same list position. Ad rows are
 * drawn by AdBannerUtils from itemMap, with indexingMap turning the list position into a banner
 * key. setDataList must be called before the list asks for its count, because dataList starts
 * null.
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
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.util.StringUtils;

public class SearchListViewAdapter extends BaseAdapter {
	
	/**
	 * The inflater comes from the application instance, and context is used only by
	 * AdBannerUtils.showAdView. Both maps are held by reference and read each time an ad row is
	 * bound.
	 */
	public SearchListViewAdapter(Context mContext,ImageLogic mImageLogic,HashMap<Integer, AdBannerItem> itemMap,HashMap<Integer, Integer> indexingMap){
		this.inflater = LayoutInflater.from(PPStvApp.getInstance());	
		this.mImageLogic = mImageLogic;
		this.context = mContext;
		this.itemMap = itemMap;
		this.indexingMap = indexingMap;
	}

	private Context context;
	private LayoutInflater inflater;
	private ImageLogic mImageLogic;
	private List<MovieData> dataList;
	private HashMap<Integer, Integer> indexingMap;
	private HashMap<Integer, AdBannerItem> itemMap;
	/**
	 * getViewTypeCount returns this value, so every type returned by getItemViewType must fall in
	 * 0..2 for the list's view recycling to work.
	 */
	private final int VIEW_TYPE = 3;
	private final int TYPE_UGC = 0;
	private final int TYPE_MOVIE = 1;
	private final int TYPE_AD = 2;

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The ad flag wins over the UGC flag. An item with ugc "1" and isAd true is type 2, ugc "1"
	 * without the ad flag is type 0, and everything else, including a null ugc value, is type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		MovieData movieData = dataList.get(position);
		String isUugc = movieData.getMovieDataIsUgc();
		boolean isAd =movieData.isMovieDataIsAd();
		int type = 1;
		if(isUugc != null && isUugc.equals("1") && !isAd){
			type = 0;
		}else if(isAd){
			type = 2;
		}else{
			type = 1;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieHolder movieHolder = null;
		UgcHolder ugcHolder = null;
		AdHolder adHolder = null;
		// The type is computed before the recycle check so a recycled view is cast to the holder
		// its layout stored. The list only hands back a convertView of the same type.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch(type){
			case 0:
				convertView = inflater.inflate(R.layout.original_details_listview_item, null);
				ugcHolder = new UgcHolder();
				ugcHolder.ugcName = (TextView) convertView.findViewById(R.id.original_details_listview_name);
				ugcHolder.ugcTime = (TextView) convertView.findViewById(R.id.original_details_listview_time);
				ugcHolder.ugcPlaytimes = (TextView) convertView.findViewById(R.id.original_details_listview_playtimes);
				ugcHolder.ugcImage = (ImageView) convertView.findViewById(R.id.original_details_listview_imageview);
				convertView.setTag(ugcHolder);
				break;				
			case 1:
				convertView = inflater.inflate(R.layout.channel_listview_item, null);
				movieHolder = new MovieHolder();
				movieHolder.movieImage = (ImageView) convertView.findViewById(R.id.movie_imageview);
				movieHolder.movieName = (TextView) convertView.findViewById(R.id.movie_name);
				movieHolder.movieStyle = (TextView) convertView.findViewById(R.id.movie_type_textview);
				movieHolder.movieVote = (TextView) convertView.findViewById(R.id.movie_vote_textview);
				movieHolder.movieOn = (TextView) convertView.findViewById(R.id.movie_on_number_textview);
				movieHolder.movieVip = (ImageView) convertView.findViewById(R.id.channel_ico_vip);
				convertView.setTag(movieHolder);
				break;
				
			case 2:
				adHolder =new AdHolder();
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				adHolder.ll_ad = (LinearLayout) convertView.findViewById(R.id.ad_item_empty);
				convertView.setTag(adHolder);
				break;
		}
		} else {
			switch(type){
			case 0:
				ugcHolder = (UgcHolder) convertView.getTag();
				break;
			case 1:
				movieHolder = (MovieHolder) convertView.getTag();
				break;
			case 2:
				adHolder = (AdHolder) convertView.getTag();
				break;
			}
		}
		MovieData d = dataList.get(position);
		switch(type){
		case 0:
			String ugcUrl = d.getMovieDataSmallImageUrl();
			ugcHolder.ugcName.setText(d.getMovieDataName());
			ugcHolder.ugcPlaytimes.setText(d.getMovieDataView()+"次");
			ugcHolder.ugcTime.setText(StringUtils.formatDuration(d.getMovieDataTotalTimes()));
			mImageLogic.display(ugcHolder.ugcImage, ugcUrl, R.drawable.default_original_bg);
			break;
		case 1:
			movieHolder.movieName.setText(d.getMovieDataName());
			// Comma-separated styles are shown with bars, e.g. "comedy,drama" becomes
			// "comedy|drama". A null style gives an empty label.
			movieHolder.movieStyle.setText(d.getMovieDataStyle() == null ? "" : d.getMovieDataStyle().replace(",", "|"));
			movieHolder.movieOn.setText(d.getMovieDataOn());
			if (d.isMovieIsVip())
				movieHolder.movieVip.setVisibility(View.VISIBLE);
			else
				movieHolder.movieVip.setVisibility(View.GONE);
			// A null or empty vote clears the label, a numeric vote is rendered as a score, and
			// any other text is shown as it is.
			String str = d.getMovieDataVm();
			if(str == null || str.equals("")){
				movieHolder.movieVote.setText("");
			}else if(StringUtils.isNumber(str)){
				// Exactly 10 is shown as "10". Other numbers get one decimal, e.g. "7" becomes
				// "7.0", before StringUtils.toScoreHtml wraps the value as HTML.
				movieHolder.movieVote.setText(Html.fromHtml(StringUtils.toScoreHtml((Float.parseFloat(d.getMovieDataVm()) == 10) ? "10" : new DecimalFormat("0.0").format(Float.parseFloat(d.getMovieDataVm())))));
			}else{
				movieHolder.movieVote.setText(str);
			}

			// The image URL is also stored in the view's tag before the image is displayed.
			movieHolder.movieImage.setTag(d.getMovieDataSmallImageUrl());
			String movieUrl = d.getMovieDataSmallImageUrl();
			mImageLogic.display(movieHolder.movieImage, movieUrl,R.drawable.default_image_bg_small);
			break;
			
		case 2:
			// The ad layout is rebuilt only when the item is not yet marked as a new ad, or when
			// this recycled holder last showed a different item. Otherwise the already-filled
			// layout is kept, so the banner is not rebuilt on every rebind.
			if(!d.isMovieDataIsNewAd() || adHolder.shownData != d){
				if(indexingMap!=null){
					// indexingMap maps list positions to keys of itemMap. With a null indexingMap
					// the ad row stays empty.
					int s = indexingMap.get(position);
					AdBannerUtils.showAdView(context, adHolder.ll_ad, itemMap,s);
					// Marking the item and recording it in the holder together make the next bind
					// of the same item into the same view skip the rebuild.
					d.setMovieDataIsNewAd(true);
					adHolder.shownData = d;
				}
			} 
			
			break;
			
		}

		return convertView;
	}
	
	//电影
	private final class MovieHolder{
		ImageView movieImage;
		TextView movieName, movieStyle, movieVote, movieOn;
		ImageView movieVip;
	}
	
	//ugc
	private final class UgcHolder{
		ImageView ugcImage;
		TextView ugcName, ugcTime, ugcPlaytimes;
	}
	
	/**
	 * shownData holds the MovieData this ad layout was last filled for, and getView compares it by
	 * identity.
	 */
	private final class AdHolder{
		private LinearLayout ll_ad;
		private MovieData shownData;
	}

	public List<MovieData> getDataList() {
		return dataList;
	}

	/**
	 * The adapter keeps the caller's list itself, so changes made to that list show up on the next
	 * bind.
	 */
	public void setDataList(List<MovieData> dataList) {
		this.dataList = dataList;
	}
	
	
}
