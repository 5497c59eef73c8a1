/*
 * Drives a movie list with ad rows mixed in, and implements SectionIndexer so the list can jump by
 * first letter. Movie rows show the name, a VIP icon, genres, play count, a formatted score and a
 * thumbnail loaded through ImageLogic. Ad rows place a banner the same way as
 * ChannelFirstListAdapter, using indexingMap and itemMap. initSections builds alphaIndexer and
 * sections from dataList and has to run after setDataList; until then the section methods return
 * -1, 0 or null. getCount and getView read dataList directly, so it must be set first.
 */
package tv.pps.tpad.channel;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.util.StringUtils;

public class ChannelSecondListAdapter extends BaseAdapter implements SectionIndexer {

	private final int VIEW_TYPE = 2;

	private final int TYPE_MOVIE = 0;
	private final int TYPE_AD = 1;
	
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
	private List<MovieData> dataList;
	private ImageLogic mImageLogic;
	private Context context;

	private HashMap<Integer, AdBannerItem> itemMap;
	private HashMap<Integer, Integer> indexingMap;
	/**
	 * Maps each first letter from getMovieDataLt to the position of the first item that has it.
	 */
	private HashMap<String, Integer> alphaIndexer;

	/**
	 * Built from the HashMap key set, so the letters follow hash iteration order, not A-Z order.
	 */
	private String[] sections;
	private List<String> sectionList;
	/**
	 * Fixed A-Z list. Section indexes passed to getPositionForSection point into sections, not
	 * into this list.
	 */
	private String[] letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	public ChannelSecondListAdapter(Context context, ImageLogic mImageLogic, HashMap<Integer, AdBannerItem> itemMap, HashMap<Integer, Integer> indexingMap) {
		super();
		this.mImageLogic = mImageLogic;
		this.context = context;
		this.itemMap = itemMap;
		this.indexingMap = indexingMap;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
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

		final MovieData movieData = dataList.get(position);

		if (convertView == null) {
			switch (type) {
			case TYPE_MOVIE:
				convertView = inflater.inflate(R.layout.channel_listview_item, null);
				movieHolder = new MovieHolder();
				movieHolder.movieImageView = (ImageView) convertView.findViewById(R.id.movie_imageview); // 图片
				movieHolder.movieName = (TextView) convertView.findViewById(R.id.movie_name); // 电影名
				movieHolder.movieStyle = (TextView) convertView.findViewById(R.id.movie_type_textview); // 类型
				movieHolder.movieVote = (TextView) convertView.findViewById(R.id.movie_vote_textview); // 评分
				movieHolder.movieOn = (TextView) convertView.findViewById(R.id.movie_on_number_textview); // 播放数
				movieHolder.movieVip = (ImageView) convertView.findViewById(R.id.channel_ico_vip);//会员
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
			// The VIP icon is set to VISIBLE or GONE on every bind, so a recycled row never keeps
			// the previous movie's icon.
			movieHolder.movieName.setText(movieData.getMovieDataName());
			//判断是否为会员，true为会员，false为不是会员。
			if (movieData.isMovieIsVip()) {
				movieHolder.movieVip.setVisibility(View.VISIBLE);
			} else {
				movieHolder.movieVip.setVisibility(View.GONE);
			}
			//设置类型
			movieHolder.movieStyle.setText(movieData.getMovieDataStyle() == null ?"":movieData.getMovieDataStyle().replace(",", "|"));
			//设置收看
			movieHolder.movieOn.setText(movieData.getMovieDataOn());
			//设置评分的颜色
			String vote = movieData.getMovieDataVm();
			String newVote = "";
			// A score of exactly 10 is shown as "10" rather than "10.0". Any other score gets one
			// decimal, so 7 becomes "7.0" and 8.46 becomes "8.5". A missing or non-numeric score shows nothing.
			if (vote == null || vote.equals("") || !StringUtils.isNumber(vote)) {
				newVote = "";
			} else if (Float.parseFloat(vote) == 10.0f) {
				newVote = "10";
			} else {
				newVote = new DecimalFormat("0.0").format(Float.parseFloat(vote));
			}
			// A non-empty score is wrapped by StringUtils.toScoreHtml and rendered with
			// Html.fromHtml.
			movieHolder.movieVote.setText(newVote.equals("") ? "" : Html.fromHtml(StringUtils.toScoreHtml(newVote)));
			movieHolder.movieImageView.setTag(movieData.getMovieDataSmallImageUrl());
			String imageUrl = movieData.getMovieDataSmallImageUrl();
			// The third argument is the drawable resource handed to ImageLogic with the image URL.
			mImageLogic.display(movieHolder.movieImageView, imageUrl, R.drawable.default_image_bg_small);
			break;
		case TYPE_AD:
			// The holder records which ad its view shows, so a view is rebound only when it holds
			// another ad.
			if (indexingMap != null) {
				// Each ad row's position must be a key in indexingMap, since the Integer is
				// unboxed.
				int adPosition = indexingMap.get(position);
				// Integer compared with int unboxes, so this compares values; null means the
				// holder has not shown an ad yet.
				if (adHolder.adPosition == null || adHolder.adPosition != adPosition) {
					AdBannerUtils.showAdView(context, adHolder.ll_ad, itemMap, adPosition);
					adHolder.adPosition = adPosition;
				}
				// 池化广告是否被展现过的状态,若展现过就不会继续展现
				movieData.setMovieDataIsNewAd(true);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; items are reachable through getDataList.
		return null;
	}
	
	public List<MovieData> getDataList() {
		return dataList;
	}

	public void setDataList(List<MovieData> dataList) {
		this.dataList = dataList;
	}

	public final class MovieHolder {
		ImageView movieImageView;
		TextView movieName;
		TextView movieStyle;
		TextView movieVote;
		TextView movieOn;
		ImageView movieVip;
	}
	
	private final class AdHolder {
		private LinearLayout ll_ad;
		/**
		 * Stays null until the first ad is bound to this view.
		 */
		private Integer adPosition;
	}

	/**
	 * 根据分类的首字母获取其第一条数据的位置，没有则返回-1
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// sectionIndex must be below sections.length. When sections is not built, the letter is
		// null and the lookup falls through to -1.
		String letter = sections != null ? sections[sectionIndex] : null;
		int position = alphaIndexer != null && alphaIndexer.get(letter) != null ? alphaIndexer.get(letter) : -1;
		return position;
	}

	/**
	 * 根据ListView的当前位置获取分类的索引
	 */
	@Override
	public int getSectionForPosition(int position) {

		if (sections != null) {

			int i = 0;
			int j = 0;
			// Stops at the first section index whose start lies after the position and returns the
			// index before it, else returns the last index. With A at 0 and B at 5, position 3 gives 0.
			for (i = 0; i < sections.length; i++) {

				if (getPositionForSection(i) > position && j <= position) {
					break;
				}

				j = i;
			}

			return j;
		} else {
			// With no sections built, every position maps to section 0.
			return 0;
		}
	}

	/**
	 * 数据的首字母
	 */
	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * 收集数据的首字母及其第一次出现的位置
	 * */
	public void initSections() {
		// Rebuilt from scratch on each call, so letters from an earlier list do not carry over.
		alphaIndexer = new HashMap<String, Integer>();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				MovieData mk = dataList.get(i);
				String ch = mk.getMovieDataLt();
				// Items without a letter are left out of the index.
				if (ch == null) {
					continue;
				}
				// 若字母相同，则显示其中一个(进行每个分类的一条数据的查找,得到position)
				if (!alphaIndexer.containsKey(ch)) {
					alphaIndexer.put(ch, i);
				}
			}

			// 分类的首字母
			Set<String> sectionLetters = alphaIndexer.keySet();
			Iterator<String> it = sectionLetters.iterator();
			sectionList = new ArrayList<String>();
			while (it.hasNext()) {
				sectionList.add(it.next());
			}

			// The array length equals the number of distinct letters found.
			sections = new String[sectionLetters.size()];
			sectionList.toArray(sections);
		}

	}
}
