/*
 * Fills a list of movie reviews, one row each, with the reviewer's name, time, comment and avatar.
 * The avatar is loaded through ImageLogic with ic_default_review passed as the drawable resource.
 * setDataList must be called before the list renders, because getCount and getView read dataList
 * directly. Row views are recycled with their holders stored as view tags.
 */
package tv.pps.tpad.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.MovieReview;

/** 影迷印象的adapter */
public class DetailsReviewListViewAdapter extends BaseAdapter{
	private List<MovieReview> dataList;
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
	private ImageLogic mImageLogic;
	/**
	 * Overwritten on every getView call and used only within that call.
	 */
	private Holder holder;

	public DetailsReviewListViewAdapter(ImageLogic mImageLogic) {
		this.mImageLogic = mImageLogic;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row finds its child views once; recycled rows get their holder back from the tag.
		if (convertView == null) {

			holder = new Holder();

			convertView = inflater.inflate(R.layout.details_review_listview_item, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.details_review_listview_item_imageview);
			holder.tv_title = (TextView) convertView.findViewById(R.id.details_review_listview_item_textview_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.details_review_listview_item_textview_time);
			holder.tv_info = (TextView) convertView.findViewById(R.id.details_review_listview_item_textview_info);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		MovieReview movieReviem = dataList.get(position);
		holder.tv_title.setText(movieReviem.getMovieReviewUserName());
		holder.tv_time.setText(movieReviem.getMovieReviewUserTime());
		holder.tv_info.setText(movieReviem.getMovieReviewUserComment());
		String imageUrl = movieReviem.getMovieReviewUserImageUrl();
		// Called on every bind, so a recycled row is given the current review's URL, not the
		// previous one.
		mImageLogic.display(holder.iv_image, imageUrl, R.drawable.ic_default_review);
		return convertView;
	}

	private static final class Holder {

		ImageView iv_image;
		TextView tv_title;
		TextView tv_time;
		TextView tv_info;
	}

	public List<MovieReview> getDataList() {
		return dataList;
	}

	public void setDataList(List<MovieReview> dataList) {
		this.dataList = dataList;
	}
}
