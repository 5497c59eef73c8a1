/*
 * Adapts the fragment's history list into ListView rows of three kinds: original videos, ordinary
 * history entries, and ad rows. getItemViewType sorts each ChannelItem into a kind. getView
 * inflates or reuses a layout of that kind, keeping its views in a holder stored as the row's tag,
 * then binds the item's data into it. For ad rows, adViewMap (keyed by list position) and
 * adItemMap are passed to AdBannerUtils.showAdView. The list is supplied through setItems and
 * shared by reference with the caller.
 */
package tv.pps.tpad.history;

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
import tv.pps.tpad.util.StringUtils;

/**
 * 浏览历史的Movie的Adapter
 */
public class HistoryAdapter extends BaseAdapter {

	/**
	 * Context handed to AdBannerUtils.showAdView when an ad row is filled; inflation uses the
	 * application instance instead.
	 */
	private Context context;
	private List<ChannelItem> items;
	private LayoutInflater inflater;
	private ImageLogic imageLogic;
	/**
	 * Ad banner data, passed unchanged to every AdBannerUtils.showAdView call.
	 */
	private HashMap<Integer, AdBannerItem> adItemMap;
	/**
	 * Maps an adapter position to the value given to showAdView for the ad row at that position;
	 * when the map itself is null no ad row is ever filled, and an ad position without an entry
	 * stays empty.
	 */
	private HashMap<Integer, Integer> adViewMap;
	/**
	 * ListView requires each id returned by getItemViewType to lie in 0 to getViewTypeCount()-1,
	 * so the ids 0, 1 and 2 below must stay under typeCount 3.
	 */
	private final int typeCount = 3;// 类别总数
	private final int typeOriginal = 0;// 原创对应的标号，每个标号必须小于总数，否则就会抛异常
	private final int typeHistory = 1;// 历史影片对应的标号
	private final int typeAd = 2;// 广告对应的标号

	/** Adapter对象的创建 */
	public HistoryAdapter(Context context, ImageLogic imageLogic, HashMap<Integer, AdBannerItem> adItemMap, HashMap<Integer, Integer> adViewMap) {
		this.context = context;
		this.imageLogic = imageLogic;
		this.adItemMap = adItemMap;
		this.adViewMap = adViewMap;
		inflater = LayoutInflater.from(PPStvApp.getInstance());
	}

	@Override
	public int getCount() {
		// items stays null until setItems runs, so setItems must be called before the adapter is
		// attached to a list.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 计算每条数据对应的视图类别 */
	@Override
	public int getItemViewType(int position) {
		// The ad flag wins over the style: an ad with style "30" is typeAd, a non-ad with "30" is
		// typeOriginal, and everything else, including a null style, is typeHistory.
		int curType = typeHistory;
		ChannelItem item = items.get(position);
		String vedioType = item.getMovieStyle();
		boolean isAd = item.isAd();
		if ("30".equals(vedioType) && vedioType != null && !isAd) {
			curType = typeOriginal;
		} else if (isAd) {
			curType = typeAd;
		}
		return curType;
	}

	/** 计算所有的视图类别的数量 */
	@Override
	public int getViewTypeCount() {
		return typeCount;
	}

	/** 布局元素初始化 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OriginalHolder originalHolder = null;
		HistoryHolder historyHolder = null;
		AdHolder adHolder = null;

		ChannelItem item = items.get(position);
		String name = item.getName();
		String episodeIndex = item.getMovieIndex();
		String deatilType = item.getType();
		String type = item.getMovieStyle();// 视频类型，"30"为原创
		String posterURL = item.getImg(); // 封面地址
		boolean isCheck = item.isChecked();// 是否选中
		boolean isFavour = item.isCheckVisible();// 是否显示选择框
		int currentPosition = item.getPlayPosition();// 播放位置
		int totalLength = item.getCt();// 影片总时长

		// The same type decides both inflation and binding; ListView recycles a view only into a
		// row of the same type, so the tag cast in the reuse branch matches the holder created at
		// inflation.
		int curType = getItemViewType(position);
		// 开始初始化布局
		if (convertView == null) {
			switch (curType) {
			case typeOriginal:
				// Inflated with a null parent, so the row is not attached here; the ListView
				// attaches it when this method returns.
				convertView = inflater.inflate(R.layout.original_details_listview_item, null);
				originalHolder = new OriginalHolder();
				originalHolder.nameText = (TextView) convertView.findViewById(R.id.original_details_listview_name);
				originalHolder.timeText = (TextView) convertView.findViewById(R.id.original_details_listview_time);
				originalHolder.playTimesText = (TextView) convertView.findViewById(R.id.original_details_listview_playtimes);
				originalHolder.posterImage = (ImageView) convertView.findViewById(R.id.original_details_listview_imageview);
				originalHolder.favouriteImage = (ImageView) convertView.findViewById(R.id.favourite_imageview_selector);
				convertView.setTag(originalHolder);
				break;
			case typeHistory:
				convertView = inflater.inflate(R.layout.history_result_listview_item, null);
				historyHolder = new HistoryHolder();
				historyHolder.posterImage = (ImageView) convertView.findViewById(R.id.movie_imageview);
				historyHolder.favouriteImage = (ImageView) convertView.findViewById(R.id.favourite_imageview_selector);
				historyHolder.nameText = (TextView) convertView.findViewById(R.id.movie_name);
				historyHolder.typeText = (TextView) convertView.findViewById(R.id.movie_type_textview);
				historyHolder.readTimeText = (TextView) convertView.findViewById(R.id.movie_read_time_textview);
				convertView.setTag(historyHolder);
				break;
			case typeAd:
				adHolder = new AdHolder();
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				adHolder.adLayout = (LinearLayout) convertView.findViewById(R.id.ad_item_empty);
				convertView.setTag(adHolder);
				break;
			}
		} else {
			switch (curType) {
			case typeOriginal:
				// Reused row: its holder already references its child views, so no lookups are
				// repeated.
				originalHolder = (OriginalHolder) convertView.getTag();
				break;
			case typeHistory:
				historyHolder = (HistoryHolder) convertView.getTag();
				break;
			case typeAd:
				adHolder = (AdHolder) convertView.getTag();
				break;
			}
		}
		switch (curType) {
		case typeOriginal:
			// 原创名字
			originalHolder.nameText.setText(name);
			// 时间
			String originalTime = StringUtils.formatWatchTime(currentPosition, totalLength);
			// Text built by StringUtils.formatWatchTime from the saved play position and the total
			// length.
			originalHolder.timeText.setText(originalTime);
			// 播放数量,原创不需要展示
			originalHolder.playTimesText.setVisibility(View.INVISIBLE);
			// 加载网络图片
			imageLogic.display(originalHolder.posterImage, posterURL, R.drawable.default_original_bg);
			// 选择框是否显示
			if (isFavour) {
				// Visibility and image are set in both branches on every bind, because a recycled
				// row can still show another item's checkbox state.
				originalHolder.favouriteImage.setVisibility(View.VISIBLE);
			} else {
				originalHolder.favouriteImage.setVisibility(View.INVISIBLE);
			}
			// 是否选中
			if (isCheck) {
				originalHolder.favouriteImage.setImageResource(R.drawable.ic_new_select);
			} else {
				originalHolder.favouriteImage.setImageResource(R.drawable.ic_new_unselect);
			}
			break;
		case typeHistory:
			// 设置控件的内容
			// 电影/剧集的名字
			historyHolder.nameText.setText(name);
			// Detail type "0" shows an issue number. Detail type "1" shows "单集" when the video
			// type is "0", and an episode number otherwise. Other detail types clear the label.
			if (deatilType.equals("0")) {
				historyHolder.typeText.setText("第" + episodeIndex + "期");
			} else if (deatilType.equals("1")) {
				if ("0".equals(type)) {// 单集
					historyHolder.typeText.setText("单集");
				} else {
					historyHolder.typeText.setText("第" + episodeIndex + "集");
				}
			} else {
				historyHolder.typeText.setText("");
			}
			String his_time = StringUtils.formatWatchTime(currentPosition, totalLength);
			// Same watch-time text as original rows, from play position and total length.
			historyHolder.readTimeText.setText(his_time);
			// 加载网络图片
			imageLogic.display(historyHolder.posterImage, posterURL, R.drawable.default_image_bg_small );
			if (isFavour) {
				// As with original rows, both branches reset the checkbox state left by a recycled
				// row.
				historyHolder.favouriteImage.setVisibility(View.VISIBLE);
			} else {
				historyHolder.favouriteImage.setVisibility(View.INVISIBLE);
			}
			// 是否选中
			if (isCheck) {
				historyHolder.favouriteImage.setImageResource(R.drawable.ic_new_select);
			} else {
				historyHolder.favouriteImage.setImageResource(R.drawable.ic_new_unselect);
			}
			break;
		case typeAd:
			// 广告只加载一次
			if ((!item.isAdShown() || adHolder.shownPosition != position) && adViewMap != null) {
				// Reloads only when the item is not yet marked shown or this layout last held a
				// different position; e.g. a layout that showed position 5 and is now bound to
				// position 12 reloads even if row 12 is marked shown. Old banners are removed
				// first so they do not stack.
				adHolder.adLayout.removeAllViews();
				// Records which position this layout now shows, so scrolling back to the same row
				// in the same layout skips the reload.
				adHolder.shownPosition = position;
				if (adViewMap.get(position) != null) {
					AdBannerUtils.showAdView(context, adHolder.adLayout, adItemMap, adViewMap.get(position));
				}
				// Marked shown even when the position had no map entry, so that empty row is not
				// rebuilt on each bind.
				item.setAdShown(true);
			}
			break;
		}
		return convertView;
	}

	/** 对外调用，设置数据 */
	public void setItems(List<ChannelItem> newItems) {
		// Keeps the caller's list itself; rows the fragment removes from it show up after
		// notifyDataSetChanged.
		this.items = newItems;
	}

	/** 原创Holder类，防止反复初始化View */
	private final class OriginalHolder {
		/**
		 * Views looked up once when the row is inflated and kept in its tag.
		 */
		TextView nameText;
		TextView timeText;
		TextView playTimesText;
		ImageView posterImage;
		ImageView favouriteImage;
	}

	/** 历史影片Holder类，防止反复初始化View */
	private final class HistoryHolder {
		ImageView posterImage;
		ImageView favouriteImage;
		TextView nameText;
		TextView typeText;
		TextView readTimeText;
	}

	/** 广告项Holder类，防止反复初始化View */
	private final class AdHolder {
		private LinearLayout adLayout;
		/**
		 * Starts at -1, which matches no position, so the first bind of a new ad layout always
		 * loads its banner.
		 */
		private int shownPosition = -1;
	}
}
