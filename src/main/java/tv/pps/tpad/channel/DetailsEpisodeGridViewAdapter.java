/*
 * Fills a grid of episode cells. Each cell shows the episode index, a format badge for rmvb, wmv
 * or rm, and the gougou image. In play-page mode, which is the default, the cell whose index and
 * language coderate both match the selection is orange. In the other mode, text colour and the
 * gougou image depend on the episode's download flags. Text alignment comes from detailsisVariety
 * and isShowLeft. setDataList and setDetailsisVariety must be called before the grid renders,
 * because getCount and getView read those fields without null checks.
 */
package tv.pps.tpad.channel;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.Episode;

public class DetailsEpisodeGridViewAdapter extends BaseAdapter{
	private List<Episode> dataList = null;
	private String selectedIndex = null;
	private String selectedLanguageCoderate = null;
	private boolean isPlayPage = true;
	private boolean isShowLeft = false;
	private String detailsisVariety;
	private LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
	/**
	 * Resolved colour values applied with setTextColor; they are not resource ids.
	 */
	private int mColorBlack, mColorOrange,mColorGreen;
	
	

	public DetailsEpisodeGridViewAdapter(int black, int orange,int green) {
		mColorBlack = black;
		mColorOrange = orange;
		mColorGreen = green;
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

		ViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.details_episode_item, null);

			viewHolder = new ViewHolder();
			viewHolder.index = (TextView) convertView.findViewById(R.id.details_episode_textview);
			viewHolder.gougou = (ImageView) convertView.findViewById(R.id.details_gougou_imageview);
			viewHolder.type = (ImageView) convertView.findViewById(R.id.details_type_imageview);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		Episode episode = dataList.get(position);

		String type = episode.getEpisodeType();
		// rmvb and rm share the ic_ss_rm badge. Any other type, including null, hides the badge
		// with INVISIBLE, which keeps its space in the cell.
		if (type != null && type.equals("rmvb")) {

			viewHolder.type.setImageResource(R.drawable.ic_ss_rm);
			viewHolder.type.setVisibility(View.VISIBLE);

		} else if (type != null && type.equals("wmv")) {

			viewHolder.type.setImageResource(R.drawable.ic_ss_wmv);
			viewHolder.type.setVisibility(View.VISIBLE);

		} else if (type != null && type.equals("rm")) {

			viewHolder.type.setImageResource(R.drawable.ic_ss_rm);
			viewHolder.type.setVisibility(View.VISIBLE);

		} else {
			viewHolder.type.setVisibility(View.INVISIBLE);
		}

		// Every branch below sets both colour and gougou visibility, so a recycled cell never
		// keeps another episode's state.
		if (isPlayPage) {

			// Both values must match: the same index with a different language coderate still
			// shows black.
			if (selectedIndex != null && selectedIndex.equals(episode.getEpisodeIndex())) {
				if (selectedLanguageCoderate != null && selectedLanguageCoderate.equals(episode.getEpisodeLanguageCoderate())) {
					viewHolder.index.setTextColor(mColorOrange);
				}else{
					viewHolder.index.setTextColor(mColorBlack);
				}
			} else {
				viewHolder.index.setTextColor(mColorBlack);
			}

			// The gougou image is always hidden in play-page mode.
			viewHolder.gougou.setVisibility(View.INVISIBLE);

		} else {

			// Downloadable episodes are black, with the gougou image shown only when its flag is
			// set; other episodes are green with the image hidden.
			if (episode.isEpisodeIsSupplyDownload()) {

				if (episode.isEpisodeIsShowGouGou()) {

					viewHolder.gougou.setVisibility(View.VISIBLE);
				} else {
					viewHolder.gougou.setVisibility(View.INVISIBLE);
				}

				viewHolder.index.setTextColor(mColorBlack);
			} else {

			    viewHolder.index.setTextColor(mColorGreen);
		      viewHolder.gougou.setVisibility(View.INVISIBLE);
			}

		}
		// detailsisVariety must be non-null here. "0" always aligns left; any other value lets
		// isShowLeft choose LEFT or CENTER, and the text is the index in every case.
		if (detailsisVariety.equals("0")) {

			viewHolder.index.setGravity(Gravity.LEFT);
			viewHolder.index.setText(episode.getEpisodeIndex());
		} else {

			if (isShowLeft) {

				viewHolder.index.setGravity(Gravity.LEFT);
				viewHolder.index.setText(episode.getEpisodeIndex());
			} else {

				viewHolder.index.setGravity(Gravity.CENTER);
				viewHolder.index.setText(episode.getEpisodeIndex());
			}
		}
		return convertView;
	}

	public List<Episode> getDataList() {
		return dataList;
	}

	public void setDataList(List<Episode> dataList) {
		this.dataList = dataList;
	}

	public String getDetailsisVariety() {
		return detailsisVariety;
	}

	public void setDetailsisVariety(String detailsisVariety) {
		this.detailsisVariety = detailsisVariety;
	}

	public String getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(String selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public String getSelectedLanguageCoderate() {
		return selectedLanguageCoderate;
	}

	public void setSelectedLanguageCoderate(String selectedLanguageCoderate) {
		this.selectedLanguageCoderate = selectedLanguageCoderate;
	}

	public boolean isPlayPage() {
		return isPlayPage;
	}

	public void setPlayPage(boolean isPlayPage) {
		this.isPlayPage = isPlayPage;
	}

	public boolean isShowLeft() {
		return isShowLeft;
	}

	public void setShowLeft(boolean isShowLeft) {
		this.isShowLeft = isShowLeft;
	}

	public static final class ViewHolder {

		TextView index;
		ImageView gougou;
		ImageView type;
	}
}
