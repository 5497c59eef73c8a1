/*
 * Shows the episode list from PlayerState in the player's slider panel. Tapping an episode hides
 * the slider and asks the video fragment to play it. The interval button switches the same
 * ListView to a list of episode ranges, and tapping a range returns to the episodes scrolled to
 * that range's start. segmentMode decides what a list tap means, and the range list and its
 * adapter are built once and reused.
 */
package tv.pps.tpad.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseFragmentForPlayer;
import tv.pps.tpad.R;
import tv.pps.tpad.model.Episode;

public class PPSPlayerSliderBarContentFilmlistFragment extends BaseFragmentForPlayer implements View.OnTouchListener {
	
	private View rootView;
	private Button intervalButton;
	private ListView filmListView;
	private PPSVideoViewFragment videoFragment;
	private EpisodeListAdapter filmAdapter;
	private SegmentListAdapter segmentAdapter;
	private ArrayList<Map<String,String>> segmentList;  
	/**
	 * True while the range adapter is on filmListView, so item clicks are read as range picks.
	 */
	private boolean segmentMode = false;
	/**
	 * Shared player state holding the episode list, current index and download position.
	 */
	private PlayerState playerManager = PlayerState.getInstance();
	private ArrayList<Episode> filmList;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.ppsplayer_sliderbar_content_filmlist_fragment, container,false);
    	
    	filmListView = (ListView) rootView.findViewById(R.id.ppsplayer_sliderbar_content_filmlist);
    	intervalButton = (Button) rootView.findViewById(R.id.ppsplayer_sliderbar_content_interval_btn);
    	
    	
    	// onTouch returns true, so touches on empty parts of the panel are consumed instead of
    	// reaching views beneath it.
    	rootView.setOnTouchListener(this);
    	rootView.setClickable(true);
    	
    	return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		
		super.onActivityCreated(savedInstanceState);
		
		// Looked up by tag, so it is null if no fragment with that tag is added; the episode tap
		// path then dereferences it.
		videoFragment =  (PPSVideoViewFragment) getFragmentManager().findFragmentByTag("ppsvideoview_fragment");
	
		filmList = playerManager.getVideoList();
		// With no episode list, no adapter is set, so the list stays empty.
		if(filmList != null){
			filmAdapter = new EpisodeListAdapter(playerManager.getVideoList());
			playerManager.setListAdapter(filmAdapter);
			filmListView.setAdapter(filmAdapter);
			filmListView.setSelection(playerManager.getCurrentIndex());
		}
        
        filmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(segmentMode){
					PpsLog.verbose("urllist__","分段内容点击");
					filmListView.setAdapter(filmAdapter);
					if(segmentList != null){
						// position indexes segmentList, and prenumber is the range's 1-based first
						// episode. A range 21-40 thus selects index 20, and the bounds check drops
						// bad values such as -1.
						int selectedIndex = Integer.parseInt(segmentList.get(position).get("prenumber")) - 1;
						if(selectedIndex >= 0 && selectedIndex < playerManager.getEpisodeCount()){
							filmListView.setSelection(selectedIndex);
						}
					}
					segmentMode = false;	
				} else {
					PPSVideoPlayerActivity ac = (PPSVideoPlayerActivity)getActivity();
					View sliderBar = ac.getSliderSelectorView();
					View sliderContent = ac.getSliderContentView();
					
					if(sliderBar != null && sliderContent != null){
						if(sliderBar.isShown() && sliderContent.isShown()){
							sliderBar.setVisibility(View.GONE);
							sliderContent.setVisibility(View.GONE);
							((PPSVideoPlayerActivity)getActivity()).setSliderButtonBackground(R.drawable.player_open_selector);
							videoFragment.scheduleAutoHide();
						}
					}
					// The download position is reset to 0 before the chosen episode starts.
					playerManager.setDownloadPos(0);
					videoFragment.playEpisode(position);
				}
				
				
			}
		});
        
        
        intervalButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {				
				PpsLog.verbose("urllist__","分段点击");
				if(segmentMode){
					filmListView.setAdapter(filmAdapter);
					filmListView.setSelection(playerManager.getCurrentIndex());
				} else {
					loadSegments(playerManager.getEpisodeCount());
				}
				
				// Toggled after the branch, so the branch above acts on the old mode.
				segmentMode = !segmentMode;
			}        	
        });
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
	
	/**
	 * The range list is built only on the first call; later calls reuse it even if the episode
	 * count has changed.
	 */
	private void loadSegments(int size){
		if(segmentList == null){
			// Range size grows with the episode count. With size 0 it stays 1, pages becomes 0,
			// and the last-page step yields a single "0"–"0" entry.
			int pageSize = 1;  
			if (size > 1000) {
				pageSize = 100;
			} else if (size > 800) {
				pageSize = 50;
			} else if (size > 600) {
				pageSize = 40;
			} else if (size > 400) {
				pageSize = 30;
			} else if (size > 200) {
				pageSize = 20;
			} else if (size > 0) {
				pageSize = 10;
			}
			
			// Ceiling division. With 250 episodes, pageSize is 20 and 250 % 20 = 10, so pages is
			// 13. The loop makes 1-20 through 221-240, and the last page gets temp = 10, giving
			// 241-250.
			int pages = 0;
			if (size % pageSize != 0) {
				pages = size / pageSize + 1;
			} else {
				pages = size / pageSize;
			}

			segmentList = new ArrayList<Map<String, String>>();

			// 首先循环非最后一页
			int temp = 0;
			for (int curpage = 1; curpage < pages; curpage++) {
				String prenumber = String.valueOf((curpage - 1) * pageSize + 1);
				String suffixnumber = String.valueOf(curpage * pageSize);
				Map<String, String> mmp_listinfo = new HashMap<String, String>();
				mmp_listinfo.put("prenumber", prenumber);
				mmp_listinfo.put("suffixnumber", suffixnumber);
				segmentList.add(mmp_listinfo);
			}

			// 处理最后一页
			temp = size - (pages - 1) * pageSize;
			String prenumber = String.valueOf((pages - 1) * pageSize + 1);
			String suffixnumber = String.valueOf((pages - 1) * pageSize + temp);
			Map<String, String> mmp_listinfo = new HashMap<String, String>();
			mmp_listinfo.put("prenumber", prenumber);
			mmp_listinfo.put("suffixnumber", suffixnumber);
			segmentList.add(mmp_listinfo);
		}
		
		// Created once over the same segmentList, so it always shows the first computed ranges.
		if(segmentAdapter == null){
			segmentAdapter = new SegmentListAdapter(segmentList);
		}
		filmListView.setAdapter(segmentAdapter);
	}
  
}
