/*
 * Shows recommended apps, each as an icon with a title and an info line. ImageLogic, passed in
 * through the constructor, loads each icon from its URL. setDataList must supply the list before
 * the adapter is used, since getCount and getView read it directly. Recycled rows keep their view
 * holder in the tag. Every bind starts a new image request for that row's ImageView.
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

public class SettingRecommendListViewAdapter extends BaseAdapter {

	private Holder holder;
	private List<AppItem> dataList;
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
	/**
	 * Image loader shared with the caller and used for every icon request.
	 */
	private ImageLogic mImageLogic;
	
	public SettingRecommendListViewAdapter(ImageLogic il){
	    this.mImageLogic=il;
	}
	
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.setting_recommend_listview_item, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.setting_recommend_imageView);
			holder.tv_title = (TextView) convertView.findViewById(R.id.setting_recommend_textView_title);
			holder.tv_info = (TextView) convertView.findViewById(R.id.setting_recommend_textView_info);
			// The tag holds the row's holder, so recycled rows reuse their looked-up views.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		AppItem product = dataList.get(position);
		holder.tv_title.setText(product.getTitle());
		holder.tv_info.setText(product.getInfo());
		String p = product.getIconUrl();
        // Every bind sends the row's current URL to the same ImageView, even for a recycled row,
        // and R.drawable.sfg is passed as the placeholder image.
        mImageLogic.display(holder.iv_image, p, R.drawable.sfg,new ImageLogic.BitmapFinishCallback(){
            @Override
            public Bitmap creatBitmap(Bitmap srcBitmap) {
                // Each loaded bitmap is reshaped here before it is shown, with corners rounded to
                // a 12.0f radius.
                return ImageUtils.getRoundedCornerBitmap(srcBitmap, 12.0f);
            }

            // Neither a failed nor a successful load triggers any extra action in this adapter.
            @Override
            public void showError() {    
            }
            @Override
            public void showSuccess() {     
            }
        });
		return convertView;
	}
	
	final class Holder {
		ImageView iv_image;
		TextView tv_title;
		TextView tv_info;
	}
	
	public List<AppItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<AppItem> dataList) {
		// Stores the reference without copying it, and does not notify the list view.
		this.dataList = dataList;
	}

}
