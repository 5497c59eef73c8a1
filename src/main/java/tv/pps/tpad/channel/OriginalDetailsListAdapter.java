/*
 * Adapts a list of Episode objects into two kinds of rows: episode rows and ad slots, chosen by
 * each episode's ad flag. Episode rows show name, play count, duration and a thumbnail, plus a
 * check image that is visible only in edit state. Ad rows are filled by AdBannerUtils from a
 * position-keyed map, and are redrawn only when the slot is new or the recycled row last held
 * another position. setDataList must be called before the list asks for rows, because getCount
 * reads the list directly.
 */
package tv.pps.tpad.channel;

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
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.util.StringUtils;

public class OriginalDetailsListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Episode> dataList;
	private ImageLogic mImageLogic;
	/**
	 * Two view types, matching TYPE_UGC 0 and TYPE_AD 1; the list view needs every reported type
	 * to be below this count.
	 */
	private final int VIEW_TYPE=2;
	private final int TYPE_UGC=0;
	private final int TYPE_AD=1;
	/** 广告数据 */
	private HashMap<Integer,AdBannerItem> itemMap;
	private Context context;
	//当前是否处于编辑状态
	private boolean isEditState = false;
	/**
	 * The inflater comes from the application instance, while the given context is kept for
	 * building ad views.
	 */
	public OriginalDetailsListAdapter(Context context, ImageLogic mImageLogic,HashMap<Integer,AdBannerItem> itemMap) {
		inflater = LayoutInflater.from(PPStvApp.getInstance());
		this.mImageLogic = mImageLogic;
		this.itemMap=itemMap;
		this.context=context;
	}

	@Override
	public int getCount() {
		// dataList is null until setDataList is called, so this fails before then.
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
		Episode episode = dataList.get(position);
		// Ad rows and episode rows get different types so the list view never hands a row of one
		// kind to the other.
		return episode.isEpisodeIsAd()?TYPE_AD:TYPE_UGC;
	}
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UgcHolder ugcHolder=null;
		AdHolder adHolder=null;
		int type = getItemViewType(position);
		final Episode episode = dataList.get(position);
		// Because the types are reported, any recycled view has the same type as this position, so
		// the tag casts below match.
		if (convertView == null) {
			switch (type) {
			case TYPE_UGC:
				ugcHolder = new UgcHolder();
				convertView = inflater.inflate(R.layout.original_details_listview_item, null);
				ugcHolder.ugcName=(TextView) convertView.findViewById(R.id.original_details_listview_name);
				ugcHolder.ugcTime = (TextView) convertView.findViewById(R.id.original_details_listview_time);
				ugcHolder.ugcPlaytimes = (TextView) convertView.findViewById(R.id.original_details_listview_playtimes);
				ugcHolder.ugcImage=(ImageView) convertView.findViewById(R.id.original_details_listview_imageview);
				//勾勾的图片
				ugcHolder.gougouImage=(ImageView)convertView.findViewById(R.id.favourite_imageview_selector);
			
				convertView.setTag(ugcHolder);
				break;
			case TYPE_AD:
				adHolder = new AdHolder();
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				adHolder.ll_ad=(LinearLayout) convertView.findViewById(R.id.ad_item_empty);
				convertView.setTag(adHolder);
				break;
			}
		}else {
			switch (type) {
			case TYPE_UGC:
				ugcHolder=(UgcHolder) convertView.getTag();
				break;
			case TYPE_AD:
				adHolder=(AdHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_UGC:
			ugcHolder.ugcName.setText(episode.getEpisodeName());
			ugcHolder.ugcPlaytimes.setText(episode.getEpisodeView() + "次");
			// A total of exactly 999999999 shows the fixed label instead of a formatted duration.
			if (episode.getEpisodeTotalTimes() == 999999999) {
				ugcHolder.ugcTime.setText("未知时长");
			} else {
				String time = StringUtils.formatDuration(episode.getEpisodeTotalTimes());
				ugcHolder.ugcTime.setText(time);
			}

			String imageUrl = episode.getEpisodeImageUrl();
			mImageLogic.display(ugcHolder.ugcImage, imageUrl,
					R.drawable.default_image_bg_small);
			//控制勾勾的显示            
			if(isEditState){
				ugcHolder.gougouImage.setVisibility(View.VISIBLE);
			}else{
				ugcHolder.gougouImage.setVisibility(View.GONE);
			}
			boolean isSupplyDownload = episode.isEpisodeIsSupplyDownload();
			//支持下载
			if(isSupplyDownload){
				boolean isShow = episode.isEpisodeIsShowGouGou();
				if(isShow){
					ugcHolder.gougouImage.setImageResource(R.drawable.ic_new_select);
				}else{
					ugcHolder.gougouImage.setImageResource(R.drawable.ic_new_unselect);
				}
			}else{
				//不支持下载
				ugcHolder.gougouImage.setImageResource(R.drawable.ic_new_select_green);
			}
			
			break;
		case TYPE_AD:
			//	如果没有显示过就显示，再显示的时候就display不会重新执行
			if(!episode.isEpisodeIsNewAd() || adHolder.adPosition != position)
			{
				AdBannerUtils.showAdView(context, adHolder.ll_ad, itemMap, position);
				// The flag is stored on the Episode itself, so it persists across rows and holds
				// until the data changes it.
				episode.setEpisodeIsNewAd(true);
				adHolder.adPosition = position;
			}
			break;
		}
		
		return convertView;
	}

	
	
	

	public List<Episode> getDataList() {
		return dataList;
	}

	/**
	 * Only the reference is swapped; the list refreshes when notifyDataSetChanged is called.
	 */
	public void setDataList(List<Episode> dataList) {
		this.dataList = dataList;
	}

	public boolean isEditState() {
		return isEditState;
	}

	/**
	 * Takes effect on rows bound after this call, such as after notifyDataSetChanged.
	 */
	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}

	
	
	private final class UgcHolder{
		TextView ugcName;
		TextView ugcTime;
		TextView ugcPlaytimes;
		ImageView ugcImage;
		ImageView gougouImage;
	}
	
	/**
	 * adPosition starts at -1, so a new ad row never matches a real position and always draws on
	 * first use.
	 */
	private final class AdHolder{
		private LinearLayout ll_ad;
		private int adPosition = -1;
	}


}
