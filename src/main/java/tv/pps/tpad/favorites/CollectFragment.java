/*
 * Shows the user's saved favourites as a list with ad slots, and lets the user open, play or
 * delete them. onCreateView inflates and binds the views, onActivityCreated loads the ad page and
 * adds the header and footer views, and each onResume or "tv.pps.tpad.collect" broadcast reloads
 * the list from UserDataDao through refreshList. A LeftSlideView switches between browse mode,
 * where a tap opens or plays an item, and edit mode, where taps toggle selection for the
 * select-all, invert and delete buttons. The items list is shared by the adapter and every
 * listener, so each change to it is followed by notifyDataSetChanged.
 */
package tv.pps.tpad.favorites;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.advertise.AdBannersPage;
import tv.pps.tpad.channel.DetailsFragment;
import tv.pps.tpad.customview.LeftSlideView;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.model.ChannelItem;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.StringUtils;

public class CollectFragment extends BaseFragment {
	private ListView listView;
	private View footView;
	private TextView emptyText;
	private ImageView zoneImage;
	private ImageView zoneLineView;
	private TextView zoneButtonText;
	private Button selectAllButton;
	private Button selectInvertButton;
	private Button selectDeleteButton;
	private TextView titleView;
	private TextView titleCountView;
	private LinearLayout emptyLayout;
	private LinearLayout loadingView;
	private LinearLayout adBottomLayout;
	private LinearLayout headerAdLayout;
	private LinearLayout footerAdLayout;
	
	/**
	 * Rebuilt on each refreshList, so it stays null until the list has been loaded with at least
	 * one entry.
	 */
	private FavouritesAdapter adapter;
	/**
	 * Loaded by refreshList and possibly grown by AdBannerUtils.getAdListMovieViewMap; listeners
	 * check isAd so ad entries are never selected, opened or put into edit mode.
	 */
	private List<ChannelItem> items;
	private LeftSlideView slideView;
	private Dialog confirmDialog;
	
	private ImageLogic imageLogic; // 图片
	/**
	 * focusColor and normalColor are read once in onCreate and swapped on the title's focus
	 * changes.
	 */
	private int focusColor;
	private int normalColor;
	private CollectReceiver receiver=new CollectReceiver();
	/**
	 * Number of entries that getAdListMovieViewMap added to items; it is subtracted wherever the
	 * visible favourite count or the empty check is computed.
	 */
	private int headerCount = 0;
	
	/**
	 * Stays null when no ad page is found for this screen, and is passed on as null in that case.
	 */
	private HashMap<Integer, AdBannerItem> adItemMap;
	private AdBannersPage adPage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The two ad layouts and the foot view are inflated with no parent because setupViews
		// later hands them to the ListView as header and footer.
		View view = inflater.inflate(R.layout.favourite_fragment, container, false);
		
		footerAdLayout = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
		headerAdLayout =  (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
		footView = inflater.inflate(R.layout.listview_footview, null);
		
		// Views must be bound before listeners are attached, since bindListeners registers on the
		// bound fields.
		bindViews(view);
		bindListeners(view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		focusColor = getResources().getColor(R.color.blue_focus);
		normalColor = getResources().getColor(R.color.white);
		// The receiver is registered here and unregistered in onDestroy, so it lives for the whole
		// fragment lifetime rather than only while resumed.
		registerCollectReceiver();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		adPage = AdBannerUtils.getAdInformationPage("收藏", 0);
		
		if (adPage != null) {
			adItemMap = adPage.getItemMap();
		} 
		
		// Header and footer are added in setupViews before refreshList attaches an adapter from
		// onResume; older ListView versions reject addHeaderView after setAdapter.
		setupViews(savedInstanceState);
		AdBannerUtils.showFixedAdView(getActivity(), adBottomLayout, adItemMap, 0xffff);
	}

	public void  setupViews(Bundle savedInstanceState){
		imageLogic = ImageLogic.create(getActivity());
		
		titleView.setText(R.string.favorites);

		selectAllButton.setText(R.string.select_all);
		selectInvertButton.setText(R.string.select_invert);
		selectDeleteButton.setText(R.string.select_delete);
		// Adding the ad header shifts every adapter position by one, which is why the item click
		// listener reads items.get(position-1).
		listView.addHeaderView(headerAdLayout,null, false);
		listView.addFooterView(footView,null, false);
		listView.addFooterView(footerAdLayout,null, false);

		
		// The loading view stays up until refreshList hides it in either its empty or its filled
		// branch.
		loadingView.setVisibility(View.VISIBLE);
		
	}
	
	public void bindViews(View view){
		titleCountView = (TextView) view.findViewById(R.id.favourite_textview_title);
		emptyText = (TextView) view.findViewById(R.id.empty_text);
		titleView = (TextView) view.findViewById(R.id.title);
		
		listView = (ListView) view.findViewById(R.id.favourite_listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
		
		zoneImage = (ImageView) view.findViewById(R.id.zone_image);
		zoneLineView = (ImageView) view.findViewById(R.id.zone_line_gray);
		zoneButtonText = (TextView) view.findViewById(R.id.zone_btn_text);
		
		selectAllButton = (Button) view.findViewById(R.id.button_bottom_left);
		selectInvertButton = (Button) view.findViewById(R.id.button_bottom_middle);
		selectDeleteButton = (Button) view.findViewById(R.id.button_bottom_right);
		
		loadingView = (LinearLayout)view.findViewById(R.id.loading);
		
		slideView = (LeftSlideView) view.findViewById(R.id.favourite_leftslideview);
		adBottomLayout = (LinearLayout) view.findViewById(R.id.page_bottom_ad);
	}
	
	/**
	 * Returns false while the browse side is showing; otherwise it resets the slide state, clears
	 * selection and edit mode on every item, including ad entries, and returns true. It reads
	 * items and adapter directly, so it assumes refreshList has loaded data.
	 */
	@Override
	public boolean isActive() {
		if (slideView.isLeftVisible()) {
			return false;
		} else {
			slideView.setSlideState(false);
			if (items.size() != 0) {
				for (ChannelItem channelItem : items) {
		            channelItem.setSelected(false);
		            channelItem.setEditMode(false);
		        }
				adapter.notifyDataSetChanged();
			}
			return true;
		}
	}
	public void bindListeners(View view){
		
		slideView.setOnClickListener(new LeftSlideView.SlideCallback() {

			// Returning to browse mode clears selection and edit mode on every non-ad entry so no
			// stale checkmarks remain.
			@Override
			public void onLeftShown() {
				if (items.size() != 0) {
					for (ChannelItem channelItem : items) {
			            if (!channelItem.isAd()) {
			               channelItem.setSelected(false);
			                channelItem.setEditMode(false);
			            }
			        }
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onRightShown() {
				for (ChannelItem channelItem : items) {
	                if (!channelItem.isAd()) {
	                    channelItem.setEditMode(true);
	                }
	            }
				adapter.notifyDataSetChanged();
			}
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// In browse mode an entry whose type is exactly "30" goes to the player; any other
				// type, including null, opens the details page.
				if (slideView.isLeftVisible()) {
					ChannelItem item = items.get(position-1);
		            if (!item.isAd()) {
		                if(item.getType()!=null) {
		                    if(item.getType().equals("30")){
		                        playItem(item);
		                    } else {
		                        openDetails(item);
		                    }
		                } else {
		                    openDetails(item);
		                }
		            }
				} else {
					// In edit mode the tap toggles the entry's selection; ad entries are ignored,
					// but the list is redrawn either way.
					ChannelItem item = items.get(position-1);
		            if (!item.isAd()) {
		                if (item.isSelected()) {
		                    item.setSelected(false);
		                } else {
		                    item.setSelected(true);
		                }
		            }
		            adapter.notifyDataSetChanged();
				}
			}
		});
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (ChannelItem item : items) {
					if (!item.isAd()) {
		                item.setSelected(true);
		            }
		        }
				adapter.notifyDataSetChanged();
			}
		});
		selectInvertButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (ChannelItem item : items) {
		            if (!item.isAd()) {
		                if (item.isSelected()) {
		                    item.setSelected(false);
		                } else {
		                    item.setSelected(true);
		                }
		            }
		        }
				adapter.notifyDataSetChanged();
			
			}
		});
		selectDeleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled while the confirm dialog is pending so repeated taps
				// cannot stack dialogs; every path below turns it back on.
				selectDeleteButton.setClickable(false);
				if (hasSelectedItems()) {
					confirmDialog = DialogHelper.createTwoButtonDialog(getActivity(), R.string.prompt, R.string.confirm_del,
							R.string.confirm, R.string.cancel, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// An explicit Iterator is used so remove can drop entries
									// mid-loop without the ConcurrentModificationException a
									// for-each removal would throw. Each removed entry is also
									// deleted from the database by its id.
									for (Iterator<ChannelItem> iterator = items.iterator(); iterator
											.hasNext();) {
										ChannelItem item = iterator.next();
										item.setEditMode(false);
										if (item.isSelected()) {
											iterator.remove();
											new UserDataDao().deleteCollect(item
													.getId());
										}
										item.setSelected(false);
									}
									adapter.notifyDataSetChanged();
									// Example: 5 favourites plus 2 added entries gives 7 items and
									// headerCount 2. Deleting 3 leaves 4 items, so the title shows
									// 2.
									int count = items.size();
									String headerText = new StringBuilder()
											.append(count-headerCount).toString();
									headerText = StringUtils.formatCountHtml(headerText);
									titleCountView.setText(Html
											.fromHtml(headerText));
									// When only the added entries remain, the list is swapped for
									// the empty message and the slide control is disabled,
									// matching refreshList's empty branch.
									if (count == headerCount) {
										listView.setVisibility(View.GONE);
										emptyText.setText(R.string.collect_no_notes);
										emptyLayout.setVisibility(View.VISIBLE);
										zoneImage.setEnabled(false);
										slideView.setClickable(false);
										slideView.setFocusable(false);
										zoneLineView
												.setImageResource(R.drawable.gray_line);
										zoneButtonText.setTextColor(getResources()
												.getColor(R.color.gray_c));
									} else {
										slideView.setClickable(true);
										slideView.setFocusable(true);
									}

									selectDeleteButton.setClickable(true);
									confirmDialog.cancel();
									// After a confirmed delete the slide view is reset, leaving
									// edit mode.
									slideView.setSlideState(false);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									selectDeleteButton.setClickable(true);
									confirmDialog.cancel();
								}
							});
				} else {
					selectDeleteButton.setClickable(true);
				}
			}

		});
		//标题
		titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)titleView.setTextColor(focusColor);
				else titleView.setTextColor(normalColor);
			}
		});
	}
	/**
	 * Reloads favourites from the database each time it runs and rebuilds the adapter, so any
	 * in-memory selection or edit state is discarded.
	 */
	public void refreshList(){
		items = new UserDataDao().getCollects();
		// A null or empty result shows a zero count and the empty layout, disables the slide
		// control and returns before any adapter is created.
		if (items == null||items.size()==0) {
			String headerText = new StringBuilder()
    		.append("0").toString();
			headerText = StringUtils.formatCountHtml(headerText);
			titleCountView.setText(Html.fromHtml(headerText));
			emptyText.setText(R.string.collect_no_notes);
			zoneImage.setEnabled(false);
			zoneLineView.setImageResource(R.drawable.gray_line);
			zoneButtonText.setTextColor(getResources().getColor(R.color.gray_c));
			slideView.setClickable(false);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			return;
		}
		// count is taken before the ad mapping call so that headerCount captures how many entries
		// that call appended to items.
		int count = items.size();
		HashMap<Integer, Integer> map = AdBannerUtils.getAdListMovieViewMap(items, adItemMap);
		headerCount = items.size() - count;
		adapter = new FavouritesAdapter(getActivity(), imageLogic, adItemMap, map);
		AdBannerUtils.showFixedAdView(getActivity(), headerAdLayout, adItemMap, 0);
		AdBannerUtils.showFixedAdView(getActivity(), footerAdLayout, adItemMap, -1);
		String headerText = new StringBuilder()
		.append(count).toString();
		headerText = StringUtils.formatCountHtml(headerText);
		// The title shows count, the favourites alone, before any added entries.
		titleCountView.setText(Html.fromHtml(headerText));
		adapter.setItems(items);
		listView.setAdapter(adapter);
		
		zoneImage.setEnabled(true);
		zoneLineView.setImageResource(R.drawable.black_line);
		zoneButtonText.setTextColor(getResources().getColor(R.color.gray_6));
		slideView.setClickable(true);
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean isDataReady() {
		return true;
	}
	
	/**
	 * Scans every entry, including ads, and stops at the first selected one.
	 */
	private boolean hasSelectedItems() {
        for (ChannelItem item : items) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }
	@Override
	public void onResume() {
		// imageLogic is created in setupViews, so it is null-checked before use.
		if(imageLogic!=null)imageLogic.resume();
		// Reloading on every resume picks up favourites changed on other screens.
		refreshList();
		super.onResume();
	}
	
	
	@Override
	public void onDestroy() {
		unregisterCollectReceiver();
		super.onDestroy();
	}
	@Override
	public void onPause() {
		if(imageLogic!=null)imageLogic.pause();
		super.onPause();
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * The item's name is sent as detailsname and its id as detailsid; classid is always the fixed
	 * value "200003", while classname carries the item's class name.
	 */
	private void openDetails(ChannelItem item){
		Bundle mbundle = new Bundle();
		String id = item.getName();
		String pid = item.getId();
		String classid = item.getClassName();
		String subclassid = item.getSubClassId();
		String subclassname = item.getSubClassName();
		mbundle.putString("detailsname", id);
		mbundle.putString("detailsid", pid);
		mbundle.putString("classid", "200003");
		mbundle.putString("classname", classid);
		mbundle.putString("subclassid", subclassid);
		mbundle.putString("subclassname", subclassname);
		mbundle.putString("adclassname", "收藏");
		DetailsFragment mdetailsFragment = new DetailsFragment();
		mdetailsFragment.setArguments(mbundle);
		((FrameFragmentActivity)getActivity()).openThirdLevel(R.id.detail_fg, mdetailsFragment, null);
	}
	/**
	 * Builds a one-episode DetailsItem and passes it to the player through the app-wide extras map
	 * under "leftDetailsKey", while the intent itself carries only scalar settings.
	 */
	private void playItem(ChannelItem item){
		HashMap<String, Object> extras = PPStvApp.getInstance().getExtras();
		DetailsItem details = new DetailsItem();// 一级dp
		details.setClassId(item.getClassId());
		details.setClassName(item.getClassName());
		details.setSubclassId(item.getSubClassId());
		details.setSubclassName(item.getSubClassName());
		details.setType(item.getType());
		details.setImageUrl(item.getImg());
		details.setDescription(item.getDescription());
		details.setAdClassName("收藏");

		List<Episode> datas = details.getEpisodes();
		Episode video = new Episode();// 影片
		video.setId(item.getId()); // id
		video.setPv(item.getPv());
		video.setPvReg(item.getPvReg());
		video.setUrl(item.getUrl());
		video.setName(item.getName());
		video.setPlayPosition(item.getPlayPosition());
		video.setDuration(item.getCt());
		datas.add(video);

		extras.put("leftDetailsKey", details);

		Bundle playerBundle = new Bundle();
		
		playerBundle.putInt("currentposition", 0);
		String followid = item.getFollowId();
		// An entry with a non-empty follow id starts with playstate 2; a null or empty one uses 1.
		if (followid != null && !followid.equals("")) {
			// 订阅
			playerBundle.putInt("playstate", 2);
		} else {
			playerBundle.putInt("playstate", 1);
		}
		playerBundle.putInt("direction", 0);
		// 订阅id
		playerBundle.putString("followid", followid);
		playerBundle.putString("tvname", video.getName());
		playerBundle.putString("isplayhistory", "0");
		playerBundle.putString("taskpath", video.getTaskPath());
		Intent playerIntent = new Intent(getActivity(), PPSVideoPlayerActivity.class);
		playerIntent.putExtras(playerBundle);
		startActivity(playerIntent);
		PPStvApp.getInstance().setPlayerShowing(true);
		
		// If a background download is running it is paused, remembered as the paused task, and
		// cleared as the current task before playback begins.
		BackDownloadService service = BackDownloadService.getInstance();
		if (service != null && service.getCurrentTask() != null) {
			service.pauseDownload();
			service.setPausedTask(service.getCurrentTask());
			service.setCurrentTask(null);
		}

		PpsLog.debug("ppsinfo", "收藏订阅ID:" + item.getFollowId());
		PpsLog.debug("ppsinfo", "收藏影片ID:" + video.getId());
		PpsLog.debug("ppsinfo", "收藏影片名字:" + video.getName());
		PpsLog.debug("ppsinfo", "收藏影片播放位置:" + item.getPlayPosition());
		PpsLog.debug("ppsinfo", "收藏影片播放地址:" + video.getTaskPath());
		PpsLog.debug("ppsinfo", "收藏影片一级ID:" + details.getClassId());
		PpsLog.debug("ppsinfo", "收藏影片一级名字:" + details.getClassName());
		PpsLog.debug("ppsinfo", "收藏影片二级ID:" + details.getSubclassId());
		PpsLog.debug("ppsinfo", "收藏影片二级名字:" + details.getSubclassName());
		
	}
	
	private void registerCollectReceiver() {
		// Registration happens only when the fragment is attached to an activity; otherwise no
		// receiver is registered.
		FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
        if (activity != null) {
        	IntentFilter intentFilter = new IntentFilter("tv.pps.tpad.collect");
            activity.registerReceiver(receiver, intentFilter);
        }
        
    }
	
	private void unregisterCollectReceiver() {
        FrameFragmentActivity activity = (FrameFragmentActivity) getActivity();
        if (activity != null && receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
	
	///////////////////////////////////////CollectReceiver//////////////////////////////
	private class CollectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "tv.pps.tpad.collect" broadcast reloads the list, and outside browse mode the
            // slide state is reset as well.
            if (intent.getAction().equals("tv.pps.tpad.collect")) {
               refreshList();
               if (!slideView.isLeftVisible()) {
            	   slideView.setSlideState(false);
               }
               
            }
        }
    }
}
