/*
 * Binds a list of MovieData entries to list rows of two kinds: channel rows, and empty placeholder
 * rows for entries flagged as ads. The caller supplies the list through setDataList before the
 * list is shown. getItemViewType reads each entry's ad flag, so a row is only recycled for an
 * entry of the same kind. getView inflates or reuses a row and caches its child views in a holder
 * stored as the row's tag. It then fills a channel row's name, counts, score, icon and up to two
 * recent uploads, and wires click handlers that open a detail fragment on the hosting
 * FrameFragmentActivity.
 */
package tv.pps.tpad.ipd;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.imagelogic.ImageResizer;
import tv.pps.tpad.util.StringUtils;

/**
 * Rows are recycled per type, so every bind resets the visibility of the upload section rather
 * than relying on the state left by an earlier entry.
 */
public class IpdFirstAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	// 定义常量表示列表中各行的类型
	private final int VIEW_TYPE = 2;
	private final int TYPE_MOVIE = 0;
	private final int TYPE_AD = 1;

	/**
	 * Held by reference and not copied; getCount, getItem and getView all read it, so it must be
	 * set before the adapter is attached.
	 */
	private List<MovieData> dataList;

	private Context context;
	/**
	 * Loads images by URL into the row's ImageViews; the caller passes it in and keeps its own
	 * reference.
	 */
	private ImageResizer mImageWorker;

	/**
	 * Passed unchanged into every detail fragment opened from a row, under the "adclassname" key.
	 */
	private String adClassName;

	public IpdFirstAdapter(Context context, ImageResizer mImageWorker, String adClassName)
	{
		// The inflater is built from the application object, while the constructor's context is
		// kept only for opening the detail fragment.
		inflater = LayoutInflater.from(PPStvApp.getInstance());
		this.context = context;
		this.mImageWorker = mImageWorker;
		this.adClassName = adClassName;
	}

	@Override
	public int getCount()
	{
		return dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		// 广告 要单独设置数据类型
		MovieData movieData = dataList.get(position);
		// The returned value must stay below getViewTypeCount, which is 2, or row recycling
		// breaks.
		boolean isAd = movieData.isMovieDataIsAd();
		return isAd ? TYPE_AD : TYPE_MOVIE;
	}

	@Override
	public int getViewTypeCount()
	{
		// 返回所显示类目数量
		return VIEW_TYPE;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the row position, so it changes whenever entries move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		MovieHolder movieHolder = null;
		AdHolder adHolder = null;
		final MovieData movieData = dataList.get(position);
		if (convertView == null)
		{
			switch (type)
			{
			case TYPE_MOVIE:
				movieHolder = new MovieHolder();
				// The holder caches every child lookup, so a reused row skips findViewById on
				// later binds.
				convertView = inflater.inflate(R.layout.ipd_listview_item, null);
				movieHolder.iv_icon = (ImageView) convertView.findViewById(R.id.ipd_imageview);
				movieHolder.iv_soon_image1 = (ImageView) convertView.findViewById(R.id.ipd_soon_image1);
				movieHolder.iv_soon_image2 = (ImageView) convertView.findViewById(R.id.ipd_soon_image2);
				movieHolder.rl_soon1 = (RelativeLayout) convertView.findViewById(R.id.ipd_relativelayout_soon1);
				movieHolder.rl_soon2 = (RelativeLayout) convertView.findViewById(R.id.ipd_relativelayout_soon2);
				movieHolder.rl_movie = (RelativeLayout) convertView.findViewById(R.id.ipd_movie_relativelayoout);
				movieHolder.ll_soon = (LinearLayout) convertView.findViewById(R.id.ipd_soon_update);
				movieHolder.tv_name = (TextView) convertView.findViewById(R.id.ipd_movie_name);
				movieHolder.tv_movie_count = (TextView) convertView.findViewById(R.id.ipd_movie_count);
				movieHolder.tv_play_count = (TextView) convertView.findViewById(R.id.ipd_movie_play_count);
				movieHolder.tv_rss_count = (TextView) convertView.findViewById(R.id.ipd_movie_rss_count);
				movieHolder.tv_vote = (TextView) convertView.findViewById(R.id.ipd_movie_vote);
				movieHolder.tv_soon_name1 = (TextView) convertView.findViewById(R.id.ipd_soon_name1);
				movieHolder.tv_soon_time1 = (TextView) convertView.findViewById(R.id.ipd_soon_time1);
				movieHolder.tv_soon_name2 = (TextView) convertView.findViewById(R.id.ipd_soon_name2);
				movieHolder.tv_soon_time2 = (TextView) convertView.findViewById(R.id.ipd_soon_time2);
				movieHolder.iv_soon_line = (ImageView) convertView.findViewById(R.id.ipd_soon_line);

				convertView.setTag(movieHolder);
				break;
			case TYPE_AD:
				adHolder = new AdHolder();
				// Ad rows get an empty layout and an empty holder; nothing is bound to them
				// further down.
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				convertView.setTag(adHolder);
				break;
			default:
				break;
			}
		}
		else
		{
			switch (type)
			{
			// These literals equal TYPE_MOVIE and TYPE_AD; if those constants change, these cases
			// must change with them.
			case 0:
				movieHolder = (MovieHolder) convertView.getTag();
				break;

			case 1:
				adHolder = (AdHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		// Only TYPE_MOVIE rows are filled in; for ad rows movieHolder stays null and the row is
		// returned exactly as inflated.
		switch (type)
		{
		case TYPE_MOVIE:
			String name = movieData.getMovieDataChannelName();
			if (name == null)
				name = "";
			// A null channel name becomes empty text; the name is parsed as HTML, so any markup in
			// it is rendered.
			movieHolder.tv_name.setText(Html.fromHtml(name));

			movieHolder.tv_movie_count.setText("视频数(" + movieData.getMovieDataVideoNum() + ")");
			// An empty play count is shown as "0", and a subscribed count of "-1" is also shown as
			// "0"; all other values pass through as given.
			movieHolder.tv_play_count.setText(movieData.getMovieDataPlayNum().equals("") ? "0" : movieData.getMovieDataPlayNum());
			movieHolder.tv_rss_count.setText(movieData.getMovieDataSubscribedNum().equals("-1") ? "0" : movieData.getMovieDataSubscribedNum());
			String vm = movieData.getMovieDataVm();
			// A null or non-numeric score falls back to "0" before it is parsed as a float.
			if (vm == null || !StringUtils.isNumber(vm))
				vm = "0";
			// A score of exactly 10 is shown as "10"; every other score gets one decimal place, so
			// "7" shows as "7.0" and "0" as "0.0". toScoreHtml then wraps the text for HTML
			// display.
			movieHolder.tv_vote.setText(Html.fromHtml(StringUtils.toScoreHtml(Float.parseFloat(vm) == 10 ? "10" : (new DecimalFormat("0.0")).format(Float.parseFloat(vm)))));
			mImageWorker.loadImage(movieData.getMovieDataSmallImageUrl(), movieHolder.iv_icon, null);
			// At most the first two uploads are shown. A size of 0 hides the whole section; a size
			// of 1 fills the first slot and hides the second slot and the divider; a size of 2 or
			// more fills both slots.
			int size = movieData.getUploadList().size();

			if (size > 0)
			{
				movieHolder.ll_soon.setVisibility(View.VISIBLE);
				if (size > 1)
				{
					mImageWorker.loadImage(movieData.getUploadList().get(0).getMovieDataSmallImageUrl(), movieHolder.iv_soon_image1, null);
					String name1 = movieData.getUploadList().get(0).getMovieDataName();
					if (name1 == null)
						name1 = "";
					movieHolder.tv_soon_name1.setText(Html.fromHtml(name1));
					movieHolder.tv_soon_time1.setText(movieData.getUploadList().get(0).getMovieDataAddTm());
					mImageWorker.loadImage(movieData.getUploadList().get(1).getMovieDataSmallImageUrl(), movieHolder.iv_soon_image2, null);
					String name2 = movieData.getUploadList().get(1).getMovieDataName();
					if (name2 == null)
						name2 = "";
					movieHolder.tv_soon_name2.setText(Html.fromHtml(name2));
					movieHolder.tv_soon_time2.setText(movieData.getUploadList().get(1).getMovieDataAddTm());

					movieHolder.rl_soon2.setVisibility(View.VISIBLE);
					movieHolder.rl_soon1.setVisibility(View.VISIBLE);
					movieHolder.iv_soon_line.setVisibility(View.VISIBLE);
				}
				else
				{
					mImageWorker.loadImage(movieData.getUploadList().get(0).getMovieDataSmallImageUrl(), movieHolder.iv_soon_image1, null);
					String name1 = movieData.getUploadList().get(0).getMovieDataName();
					if (name1 == null)
						name1 = "";
					movieHolder.tv_soon_name1.setText(Html.fromHtml(name1));
					movieHolder.tv_soon_time1.setText(movieData.getUploadList().get(0).getMovieDataAddTm());
					movieHolder.rl_soon2.setVisibility(View.GONE);
					movieHolder.rl_soon1.setVisibility(View.VISIBLE);
					movieHolder.iv_soon_line.setVisibility(View.GONE);
				}
			}
			else
			{
				movieHolder.ll_soon.setVisibility(View.GONE);
				movieHolder.rl_soon2.setVisibility(View.GONE);
				movieHolder.rl_soon1.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind, replacing those from the row's previous
			// entry, so a recycled row opens the channel it currently shows.
			movieHolder.rl_movie.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (context != null && dataList != null)
					{
						Bundle bundle = new Bundle();
						// The detail fragment receives the channel id and name plus adClassName;
						// the stored context must be a FrameFragmentActivity for the cast below to
						// succeed.
						bundle.putString("channelid", movieData.getMovieDataChannelId());
						bundle.putString("channelname", movieData.getMovieDataChannelName());
						bundle.putString("adclassname", adClassName);
						IpdDetaislFragment ipdDetailFragment = new IpdDetaislFragment();
						ipdDetailFragment.setArguments(bundle);
						((FrameFragmentActivity) context).openThirdLevel(R.id.content_fg, ipdDetailFragment, null);
					}
				}
			});

			// Tapping either upload slot opens the same channel detail as tapping the channel row,
			// not a page for the upload itself.
			movieHolder.rl_soon1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (context != null && dataList != null)
					{
						Bundle bundle = new Bundle();
						bundle.putString("channelid", movieData.getMovieDataChannelId());
						bundle.putString("channelname", movieData.getMovieDataChannelName());
						bundle.putString("adclassname", adClassName);
						IpdDetaislFragment ipdDetailFragment = new IpdDetaislFragment();
						ipdDetailFragment.setArguments(bundle);
						((FrameFragmentActivity) context).openThirdLevel(R.id.content_fg, ipdDetailFragment, null);
					}
				}
			});
			movieHolder.rl_soon2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (context != null && dataList != null)
					{
						Bundle bundle = new Bundle();
						bundle.putString("channelid", movieData.getMovieDataChannelId());
						bundle.putString("channelname", movieData.getMovieDataChannelName());
						bundle.putString("adclassname", adClassName);
						IpdDetaislFragment ipdDetailFragment = new IpdDetaislFragment();
						ipdDetailFragment.setArguments(bundle);
						((FrameFragmentActivity) context).openThirdLevel(R.id.content_fg, ipdDetailFragment, null);
					}
				}
			});
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Returns the same list instance the adapter reads from, so changes made through it affect the
	 * rows shown.
	 */
	public List<MovieData> getDataList()
	{
		return this.dataList;
	}

	/**
	 * Only swaps the reference and does not notify the list; the caller must trigger a redraw
	 * before the new entries appear.
	 */
	public void setDataList(List<MovieData> dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * Caches a channel row's child views; it is stored as the row's tag so that a recycled row
	 * reuses them.
	 */
	private final class MovieHolder
	{
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_movie_count;
		TextView tv_play_count;
		TextView tv_rss_count;
		TextView tv_vote;

		LinearLayout ll_soon;
		RelativeLayout rl_soon1;
		ImageView iv_soon_image1;
		TextView tv_soon_name1;
		TextView tv_soon_time1;
		ImageView iv_soon_line;
		RelativeLayout rl_soon2;
		ImageView iv_soon_image2;
		TextView tv_soon_name2;
		TextView tv_soon_time2;

		RelativeLayout rl_movie;

	}

	/**
	 * Holds nothing; it exists only so that an ad row's tag has the matching holder type when the
	 * row is reused.
	 */
	private final class AdHolder
	{
	}
}
