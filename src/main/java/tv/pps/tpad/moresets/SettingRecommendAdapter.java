/*
 * Binds AppItem entries to list rows showing an icon, a title and a description. Each icon is
 * requested through the ImageLogic given to the constructor, passing R.drawable.sfg along with the
 * URL. A callback turns each loaded bitmap into a rounded-corner copy. setItems must supply a list
 * before the list view first asks for a count. Rows reuse their child views through a holder
 * stored in each view's tag.
 */
package tv.pps.tpad.moresets;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.modules.imagelogic.utils.ImageUtils;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.model.AppItem;

public class SettingRecommendAdapter extends BaseAdapter {

	private List<AppItem> items;// 服务器数据
	/**
	 * Refers only to the holder of the last row bound; reassigned on every getView call.
	 */
	private RecommendViewHolder holder; // Listview每列的ViewHolder
	private ImageLogic imageLoader; // 图片自动加载器
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance()); //  View容器，将layout转变为view

	public SettingRecommendAdapter(ImageLogic imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// Throws a NullPointerException until setItems has supplied a list.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new RecommendViewHolder();
			convertView = inflater.inflate(
					R.layout.setting_recommend_listview_item, null);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.setting_recommend_imageView);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.setting_recommend_textView_title);
			holder.infoView = (TextView) convertView
					.findViewById(R.id.setting_recommend_textView_info);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}

		AppItem item = items.get(position);
		holder.titleView.setText(item.getTitle());
		holder.infoView.setText(item.getInfo());
		String iconUrl = item.getIconUrl();
		// Called on every bind, including recycled rows, so a reused row's icon view is requested
		// again with the new item's URL.
		imageLoader.display(holder.iconView, iconUrl, R.drawable.sfg,
				new ImageLogic.BitmapFinishCallback() {

					@Override
					public Bitmap creatBitmap(final Bitmap bitmap) {
						// Each loaded bitmap is replaced by a copy with rounded corners of radius
						// 12.0; the success and error hooks below do nothing.
						return ImageUtils.getRoundedCornerBitmap(bitmap, 12.0F);
					}

					@Override
					public void showSuccess() {
					}

					@Override
					public void showError() {
					}
				});
		return convertView;
	}

	public void setItems(List<AppItem> appList) {
		// Stored by reference; SettingRecommendFragment calls notifyDataSetChanged after a refresh
		// passes in a new list.
		this.items = appList;
	}

	final class RecommendViewHolder {

		ImageView iconView;
		TextView titleView;
		TextView infoView;
	}

}
