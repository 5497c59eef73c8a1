/*
 * Left navigation of the player slider with two items. Clicking one puts either the episode list
 * fragment or the download list fragment into the shared content container, then moves the
 * navigation bar's highlight to that item. The root view consumes touches so they do not pass
 * through the panel.
 */
package tv.pps.tpad.player;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.pps.tpad.BaseFragmentForPlayer;
import tv.pps.tpad.R;

public class PPSPlayerSliderBarSelectorFragment extends BaseFragmentForPlayer  implements View.OnTouchListener {
	
	
	private View rootView;
	private LinearLayout filmListItem;
	private LinearLayout downloadListItem;
	private TextView filmListButton;
	private TextView downloadListButton;
	private FragmentManager fragmentManager;
	private PPSPlayerSliderBarContentFilmlistFragment filmListFragment;
	private PPSPlayerSliderBarContentDownloadlistFragment downloadListFragment;
	private PlayerSliderNaviLeftBar naviBar ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.ppsplayer_sliderbar_selector_fragment, container,false);
    	
    	filmListButton = (TextView) rootView.findViewById(R.id.ppsplayer_sliderbar_selector_filmlist_btn);
    	downloadListButton = (TextView) rootView.findViewById(R.id.ppsplayer_sliderbar_selector_downloadlist_btn);
    	filmListItem = (LinearLayout) rootView.findViewById(R.id.player_linearlayout_left_item1);
    	downloadListItem = (LinearLayout) rootView.findViewById(R.id.player_linearlayout_left_item2);
    	naviBar = (PlayerSliderNaviLeftBar) rootView.findViewById(R.id.ppsplayer_sliderbar);
    	
    	rootView.setOnTouchListener(this);
    	rootView.setClickable(true);
    	
    	return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	super.onActivityCreated(savedInstanceState);
    	fragmentManager = getFragmentManager();
    	
       	filmListItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {				
				// Looked up by tag on each click, so an episode list already held by the manager
				// is reused rather than duplicated.
				filmListFragment = (PPSPlayerSliderBarContentFilmlistFragment) fragmentManager.findFragmentByTag("sliderbar_content_filmlist_fragment");
				if(filmListFragment == null){
					filmListFragment = new PPSPlayerSliderBarContentFilmlistFragment();					
				} 
				
				// Skips the replace when this fragment is already showing, so a repeat click only
				// replays the bar animation.
				if(!filmListFragment.isVisible()){
            		FragmentTransaction ft = fragmentManager.beginTransaction();
                   	ft.replace(R.id.ppsplayer_sliderbar_content, filmListFragment, "sliderbar_content_filmlist_fragment");
                   	ft.commit();
                   	// Runs the commit at once, so the fragment is attached before the next click
                   	// checks isVisible.
                   	fragmentManager.executePendingTransactions();
				}						
				naviBar.setAnimation(filmListItem);
				
			}        	
        });
       	
       	
       	downloadListItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Added without a tag, so it can only be found through this field; one instance is
				// created per selector fragment and reused.
				if(downloadListFragment == null){
					downloadListFragment = new PPSPlayerSliderBarContentDownloadlistFragment();
				}
				
				if(!downloadListFragment.isVisible()){
					FragmentTransaction ft = fragmentManager.beginTransaction();
	            	ft.replace(R.id.ppsplayer_sliderbar_content, downloadListFragment);
	            	ft.commit();
	            	fragmentManager.executePendingTransactions();
				}
				naviBar.setAnimation(downloadListItem);
			}        	
        });
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
  
}
