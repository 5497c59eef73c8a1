/*
 * Lists playback sources for an item, one row per PartInfo with a name and an icon. An entry
 * without a source id is shown as the built-in PPS row with a local icon. Other entries show their
 * own name and load their icon URL through the image loader. The list is taken at construction and
 * read directly, so it must be non-null.
 */
package tv.pps.tpad.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.R;
import tv.pps.tpad.model.PartInfo;

public class ThirdPartyListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PartInfo> items;
	private ImageLogic imageLoader;

	public ThirdPartyListAdapter(Context context, List<PartInfo> items,
			ImageLogic imageLoader) {
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.items = items;
		
		this.imageLoader = imageLoader;

	}

	
	public int getCount(){
		return items.size();
	}

		
	public Object getItem(int position){
		return items.get(position);
	}

		
	public long getItemId(int position){
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled row already carries its holder in the tag, so views are looked up only when a
		// row is first inflated.
		if(convertView != null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.details_third_popup_listview_item, null);
			
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.third_listview_text);
			holder.icon = (ImageView)convertView.findViewById(R.id.third_listview_image);
			convertView.setTag(holder);
		}
		
		PartInfo info = items.get(position);
		
		// no third-party source: show the built-in PPS entry
		if(info.getSourceId()==null || info.getSourceId().equals("")){
			holder.icon.setImageResource(R.drawable.ic_third_pps);
			holder.title.setText("PPS");
		}else{
			String name = info.getName();
			
			// Concatenating with "" turns a null name into the text "null" instead of failing.
			holder.title.setText(""+ name);
		
			String url = info.getIconUrl();
			
			imageLoader.display(holder.icon, url,R.drawable.default_image_bg_small);
		}
		
		return convertView;
	}

	
	class ViewHolder{
		TextView title;
		ImageView icon;
	}
}
