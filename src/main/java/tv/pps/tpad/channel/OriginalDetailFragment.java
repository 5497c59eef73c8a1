/*
 * Shows one sub-category's episode list between ad header and footer rows, and lets the user play
 * an episode or, in the other slide state, pick episodes to queue as offline downloads within the
 * storage left on the download directory. initData starts a NetworkCache loader on detailUrl, and
 * the loader reports back through messageHandler: message 100 runs a full DetailLoadTask display,
 * 103 a re-bind only and 101 shows the error view. The task reads the DetailsItem from the
 * app-wide extras and marks episodes that already have a download task as unselectable. Selection
 * shares three pieces of state that must move together: each Episode's selected flag,
 * selectedItems and the freeSpaceBytes budget, which checkSdcardSpace has to set before any
 * reservation. The download button turns the selection into DownloadItems and hands them to
 * ConfigWriteTask.
 */
package tv.pps.tpad.channel;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.pps.modules.PpsLog;
import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.BaseFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.advertise.AdBannersPage;
import tv.pps.tpad.customview.LeftSlideView;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.download.ConfigWriteTask;
import tv.pps.tpad.download.DownloadItem;
import tv.pps.tpad.db.UserDataDao;
import tv.pps.tpad.loader.ListLoader;
import tv.pps.tpad.loader.NetworkCache;
import tv.pps.tpad.model.DetailsItem;
import tv.pps.tpad.model.Episode;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.DialogHelper;
import tv.pps.tpad.util.StringUtils;

public class OriginalDetailFragment extends BaseFragment {
	private LeftSlideView leftSlideView;
	private TextView mTitle;
	private ListView listView;

	private LinearLayout adFooterView;
	private LinearLayout adHeaderView;
	private LinearLayout mBottomAdLayout;
	private View footView;
	private FrameLayout promptLayout;
	private LinearLayout mLoadingLayout;
	private LinearLayout mErrorLayout;
	/**
	 * Ad items from the page found for adClassName; stays null when no page exists, and is passed
	 * as-is to the adapter and to every ad view.
	 */
	private HashMap<Integer, AdBannerItem> adItemMap;
	private AdBannersPage mPage;
	private ImageLogic mImageLogic;

	private TextView historyTitleView;
	private Button selectAllButton;
    private Button invertSelectButton;
    private Button downloadButton;

	private String classId;
	private String className;
	private String subClassId;
	private String subClassName;
	private String adClassName;
	private String sourceTag;
	
	private String detailUrl;
	private DetailsItem detailsModel;
	private List<Episode> episodeList;
	/**
	 * Source URLs of existing download tasks for this subClassName, filled on the background
	 * thread by DetailLoadTask; an episode whose vid appears here is made unselectable.
	 */
	private List<String> downloadedNames = new ArrayList<String>();
	/**
	 * Built from selectedItems only when the download button is pressed, and cleared at the same
	 * places as selectedItems.
	 */
	private ArrayList<DownloadItem> selectedTasks = new ArrayList<DownloadItem>();
	/**
	 * Each entry has had its size taken from freeSpaceBytes by reserveSpace, and releaseSpace both
	 * returns the size and removes the entry, so list and budget must always change together.
	 */
	private List<Episode> selectedItems = new ArrayList<Episode>();
	/**
	 * Remaining byte budget for new selections: set by checkSdcardSpace, lowered by reserveSpace,
	 * raised by releaseSpace, and clamped to 0 on each recompute.
	 */
	private long freeSpaceBytes;
	private Dialog alertDialog;

	/**
	 * Saved in onStop and applied once by the next full load, which then resets it to 0.
	 */
	private int mSavedFirstVisiblePosition;
	private OriginalDetailsAdapter listAdapter;
	/**
	 * Index into episodeList of the last played row, i.e. list position minus the header row; sent
	 * to the player.
	 */
	private int currentPosition = 0;
	private ListLoader dataLoader;

	/**
	 * Loader callbacks arrive here on the main thread, so the list work below may touch views; any
	 * other message code is ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				PpsLog.debug("listlogic", "获取ugc详情成功");
				refreshList();
			} else if (msg.what == 101) {
				PpsLog.debug("listlogic", "获取ugc详情失败");
				showLoadError();
			} else if (msg.what == 103) {
				reloadList();
			}
		}
	};

	/****************** 是否需要再次刷新数据 ******************/
	private boolean isNeedRefresh = false;
	/** 是否从播放界面返回 **/
	private boolean isReturnFromPlayer = false;
	
	@Override
	public boolean isDataReady() {
        return false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The paused flag on the app object is cleared here and in onResume and set in onPause.
        PPStvApp.getInstance().setOriginalDetailPaused(false);

		Bundle bundle = getArguments();
		classId = bundle.getString("classid");
		className = bundle.getString("classname");
		subClassId = bundle.getString("subclassid");
		subClassName = bundle.getString("subclassname");
		adClassName = bundle.getString("adclassname");
		detailUrl = "http://list1.videolist.example/mobile/newipadc/detail/" + subClassId + ".xml.zip";
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Header, footer and ad rows are inflated without a parent; initData attaches them to the
		// list.
		View view = inflater.inflate(R.layout.original_details_main, null);
		adHeaderView = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
		adFooterView = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
		footView = inflater.inflate(R.layout.listview_footview, null);

		initViews(view);
		bindListeners(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched before initData because the adapter created there takes adItemMap.
		mPage = AdBannerUtils.getAdInformationPage(adClassName, 0);
		if (mPage != null) {
			adItemMap = mPage.getItemMap();
		}
		initData(savedInstanceState);
		AdBannerUtils.showFixedAdView(getActivity(), mBottomAdLayout, adItemMap, 65535);
	}

	public void initViews(View view) {
		mTitle = (TextView) view.findViewById(R.id.title);
		promptLayout = (FrameLayout) view.findViewById(R.id.prompt_framelayout);
		mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading);
		mErrorLayout = (LinearLayout) view.findViewById(R.id.error);
		listView = (ListView) view.findViewById(R.id.original_details_listview);
		mBottomAdLayout = (LinearLayout) view.findViewById(R.id.page_bottom_ad);
		leftSlideView = (LeftSlideView) view.findViewById(R.id.ugc_leftslideview);
		// Sliding stays disabled until the first full load succeeds and onLoadFinished enables it.
		leftSlideView.setClickable(false);
		historyTitleView = (TextView) view.findViewById(R.id.history_textview_title);
		
        selectAllButton = (Button) view.findViewById(R.id.button_bottom_left);
        invertSelectButton = (Button) view.findViewById(R.id.button_bottom_middle);
        downloadButton = (Button) view.findViewById(R.id.button_bottom_right);
        selectAllButton.setText(R.string.select_all);
        invertSelectButton.setText(R.string.select_invert);
        downloadButton.setText(R.string.download);
	}

	@Override
	public boolean isActive() {
		// Play mode (left side shown) reports false and changes nothing; otherwise the fragment
		// switches back to play mode and returns true.
		if (leftSlideView.isLeftVisible()) {
			return false;
		} else {
			// Every episode is deselected and the checkboxes hidden; the bytes held by the cleared
			// selection are not returned here because onRightShown recomputes the budget from
			// disk.
			leftSlideView.setSlideState(false);
            if (episodeList != null) {
                int count = episodeList.size();
                for (int i = 0; i < count; i++) {
                    Episode episode = episodeList.get(i);
                    episode.setSelected(false);
                }
            }
			if (listAdapter != null) {
				PpsLog.debug("ppsinfo", "点击为播放模式");
				listAdapter.setShowFavourite(false);
				listAdapter.notifyDataSetChanged();
			}
			selectedTasks.clear();
			selectedItems.clear();
			return true;
		}
	}

	public void bindListeners(View view) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Left side shown means play mode; position minus 1 skips the ad header added at
				// index 0 in initData.
				if (leftSlideView.isLeftVisible()) {
					currentPosition = position - 1;
					Episode episode = episodeList.get(position - 1);
					// Episodes flagged as downloaded are neither recorded nor played from this
					// list.
					if (!episode.isDownloaded()) {
						// 记录播放历史
						UserDataDao dao = new UserDataDao();
						// The history entry is written before the player starts.
						dao.addHistory(episode.getTitle(), episode.getImageUrl(), episode.getId(), 
								episode.getPlayUrl(), episode.getPlayPosition(), episode.getDuration(), 
								episode.getCategoryId(), episode.getQuality(), episode.getPageUrl(), 
								null, "30", episode.getSourceUrl(), 
								classId, className, subClassId, subClassName, 
								episode.getSourceName(), null, sourceTag);
	                    playEpisode(episode);
					}
				} else {
					Episode episode = episodeList.get(position - 1);
	                // Select mode: rows without a vid, with an existing task, or already queued
	                // are unselectable and ignore taps.
	                if (episode.isSelectable()) {
	                    if (episode.isSelected()) {
	                        episode.setSelected(false);
	                        // releaseSpace also removes the episode from selectedItems.
	                        releaseSpace(episode);
	                    } else {
	                        // When the size does not fit, reserveSpace shows the no-space dialog
	                        // and the row stays unselected.
	                        if (reserveSpace(episode)) {
	                            selectedItems.add(episode);
	                            episode.setSelected(true);
	                        } else {
	                            episode.setSelected(false);
	                        }
	                    }
	                }
	                if (listAdapter != null) {
	                    listAdapter.notifyDataSetChanged();
	                }
				}
			}
		});

		leftSlideView.setOnClickListener(new LeftSlideView.SlideCallback() {

			@Override
			public void onRightShown() {
				// Recomputes freeSpaceBytes from the file system; checkboxes are shown only if the
				// directory could be measured.
				if (checkSdcardSpace()) {
					if (listAdapter != null) {
						listAdapter.setShowFavourite(true);
						listAdapter.notifyDataSetChanged();
					}
				} else {
					// No download directory, or StatFs rejected it, so select mode shows no
					// checkboxes.
					AppHelper.showCenteredToast(R.string.details_download_no_sdcard);
				}
				
				// 右滑时清除选中的状态 
				selectedTasks.clear();
                selectedItems.clear();
			}
			
			@Override
			public void onLeftShown() {
                // Back to play mode: all flags, both lists and the checkboxes are reset.
                if (episodeList != null) {
                    int count = episodeList.size();
                    for (int i = 0; i < count; i++) {
                        Episode task = episodeList.get(i);
                        task.setSelected(false);
                    }
                }
				if (listAdapter != null) {
					listAdapter.setShowFavourite(false);
					listAdapter.notifyDataSetChanged();
				}
				selectedTasks.clear();
				selectedItems.clear();
			}
		});
		
		selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reserves in list order and stops at the first episode that does not fit.
                // Example: budget 500 with unselected sizes 200, 400, 100: the first is selected
                // (300 left), the second is refused and the loop ends, so the third is never
                // tried.
                boolean continueSelect = true;
                for (Episode episode : episodeList) {
                    if (episode.isSelectable() && ! episode.isSelected()) {
                        continueSelect = reserveSpace(episode);
                        if (continueSelect) {
                            selectedItems.add(episode);
                            episode.setSelected(true);
                        } else {
                            break;
                        }
                    }
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
		
        invertSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First pass hands back the bytes of every selected episode, so the second pass
                // can spend them on the others.
                for (Episode episode : episodeList) {
                    if (episode.isSelectable()) {
                        if (episode.isSelected()) {
                            releaseSpace(episode);
                        }
                    }
                }

                boolean continueSelect = true;
                // Second pass deselects the old picks and selects the rest while they fit; after
                // the first refusal reserveSpace is not called again, so the dialog appears once.
                // Example: budget 100, A(300) selected, B(250) and C(200) not: pass one makes it
                // 400, B takes 250 leaving 150, C is refused.
                for (Episode episode : episodeList) {
                    if (episode.isSelectable()) {
                        if (episode.isSelected()) {
                            episode.setSelected(false);
                        } else {
                            if (continueSelect) {
                                continueSelect = reserveSpace(episode);
                                if (continueSelect) {
                                    selectedItems.add(episode);
                                    episode.setSelected(true);
                                }
                            }
                        }
                    }
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        });

		downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载选中的item
                if (selectedItems.size() == 0) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }
                    // Any dialog still showing is cancelled first so alertDialog holds just one.
                    alertDialog = DialogHelper.createOneButtonDialog(
                            getActivity(), 
                            R.string.network_dialog_alert_title,
                            R.string.details_download_no_task_message,
                            R.string.broadcast_network_i_know,
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
                    alertDialog.setCancelable(false);
                } else {
                    // Each selected episode becomes a DownloadItem, and the whole list is handed
                    // to ConfigWriteTask.
                    for (Episode episode : selectedItems) {
                        selectedTasks.add(episode.toDownloadItem());
                    }

                    (new ConfigWriteTask(selectedTasks)).execute(new Void[0]);

                    // 显示提示框
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }
                    alertDialog = DialogHelper.createOneButtonDialog(
                            getActivity(), 
                            R.string.network_dialog_alert_title,
                            R.string.details_download_have_task_message,
                            R.string.broadcast_network_i_know,
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming marks the queued episodes unselectable so they cannot be
                            // queued twice, then clears both lists; their bytes stay subtracted
                            // from freeSpaceBytes.
                            for (Episode episode : selectedItems) {
                                episode.setSelectable(false);
                            }
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
    
                            alertDialog.cancel();
                            selectedItems.clear();
                            selectedTasks.clear();
                        }
                    });
                    alertDialog.setCancelable(false);
                }
            }
        });
	}

	/**
	 * 首次加载数据
	 */
	public void initData(Bundle savedInstanceState) {
		// The loader gets messageHandler, so the load result comes back as a message, not as a
		// return value.
		mImageLogic = ImageLogic.create(getActivity());
		dataLoader = new NetworkCache(getActivity(), 12, messageHandler);
		dataLoader.setStatsEnabled(true);
		dataLoader.setStatsPage(subClassId);
		dataLoader.setStatsAction(subClassName);
		dataLoader.setRightPane(true);
		dataLoader.setDetailRefresh(true);

		// Header and footers go in before any setAdapter call (the adapter is set in
		// onLoadFinished); the false flag keeps these rows from being selectable.
		listView.addHeaderView(adHeaderView, null, false);
		listView.addFooterView(footView, null, false);
		listView.addFooterView(adFooterView, null, false);

		// The prompt with the loading view stays up until a full load succeeds or fails.
		promptLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mTitle.setText(subClassName);

		// The adapter starts without items; setItems is called only after a successful load.
		listAdapter = new OriginalDetailsAdapter(getActivity(), mImageLogic, adItemMap);
		dataLoader.loadList(detailUrl);
	}

	/**
	 * 刷新Listview数据
	 */
	public void refreshList() {
		// Full display path: ads, saved scroll position, title count and enabling the slide.
		new DetailLoadTask(false).execute(new Void[0]);
	}

	public void showLoadError() {
		mLoadingLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 重新抓取新的数据，刷新Listview
	 */
	public void reloadList() {
		// Re-bind path: recomputes the budget and resets the list items but leaves ads and scroll
		// handling alone.
		new DetailLoadTask(true).execute(new Void[0]);
	}

	private List<Episode> loadEpisodeList() {
		// Runs on the background thread; the class ids of this fragment are copied onto the shared
		// DetailsItem, and a null item makes the task report failure.
		detailsModel = (DetailsItem) PPStvApp.getInstance().getExtras().get("leftDetailsKey");
		if (detailsModel != null) {
			detailsModel.setClassId(classId);
			detailsModel.setClassName(className);
			detailsModel.setSubClassId(subClassId);
			detailsModel.setSubClassName(subClassName);
			return detailsModel.getEpisodes();
		} else {
			return null;
		}
	}

	@Override
	public void onResume() {
		PPStvApp.getInstance().setOriginalDetailPaused(false);
		if (mImageLogic != null) {
			mImageLogic.resume();
		}
		if (dataLoader != null) {
			dataLoader.setStopped(false);
		}
		// On return from the player the loader is asked to refresh detailUrl unless isNeedRefresh
		// is set, in which case only a log line is written.
		if (isReturnFromPlayer) {
			isReturnFromPlayer = false;
			if (dataLoader != null && !isNeedRefresh) {
				PpsLog.info("ppsinfo", "从播放页面返回,ugc详情页面没有刷新，重新请求刷新数据");
				dataLoader.refreshList(detailUrl);
			} else {
				PpsLog.info("ppsinfo", "从播放页面返回,ugc详情页面刷新成功");
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		PPStvApp.getInstance().setOriginalDetailPaused(true);
		if (mImageLogic != null) {
			mImageLogic.pause();
		}
		if (dataLoader != null) {
			// Stopping the loader while paused; onResume restarts it.
			dataLoader.setStopped(true);
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		if (listView != null) {
			// Kept so the next full load can scroll back to the same row.
			mSavedFirstVisiblePosition = listView.getFirstVisiblePosition();
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (dataLoader != null) {
			// The loader is stopped when the view goes away so it does not drive views that are
			// gone.
			dataLoader.setStopped(true);
		}
		super.onDestroyView();
	}

	private void playEpisode(Episode ext) {
        Intent intent = new Intent(getActivity(), PPSVideoPlayerActivity.class);
        Bundle data = new Bundle();
        // Player arguments: the row index, fixed state values and the episode title and play URL
        // as the task path.
        data.putInt("currentposition", currentPosition);
        data.putInt("playstate", 1);
        data.putInt("direction", 0);
        data.putString("isplayhistory", "0");
        data.putString("tvname", ext.getTitle());
        data.putString("followid", null);
        data.putString("taskpath", ext.getPlayUrl());
        intent.putExtras(data);
        startActivity(intent);
        PPStvApp.getInstance().setPlayerShowing(true);
        // Read in onResume to decide whether to ask the loader to refresh.
        isReturnFromPlayer = true;
        
        // 播放页单击下载页任务处理
        BackDownloadService service = BackDownloadService.getInstance();
        // A running background download is paused and moved to the paused slot, leaving no current
        // task while the player runs.
        if (service != null && service.getCurrentTask() != null) {
            service.pauseDownload();
            service.setPausedTask(service.getCurrentTask());
            service.setCurrentTask(null);
        }
        
        PpsLog.debug("ppsinfo", "ugc影片ID:" + ext.getVid());
        PpsLog.debug("ppsinfo", "ugc影片名字:" + ext.getTitle());
        PpsLog.debug("ppsinfo", "ugc用户点击位置:" + currentPosition);
        PpsLog.debug("ppsinfo", "ugc影片播放位置:" + ext.getPlayPosition());
        PpsLog.debug("ppsinfo", "ugc影片播放地址:" + ext.getPlayUrl());
        PpsLog.debug("ppsinfo", "ugc影片一级ID:" + classId);
        PpsLog.debug("ppsinfo", "ugc影片一级名字:" + className);
        PpsLog.debug("ppsinfo", "ugc影片二级ID:" + subClassId);
        PpsLog.debug("ppsinfo", "ugc影片二级名字:" + subClassName);
    }

	/**
	 * Takes the episode's size from the budget and returns true. If it doesn't fit, the budget is
	 * left alone, the no-space dialog is shown and false is returned. A missing or non-numeric
	 * getFsize() counts as 0. Example: with a budget of 500 and two
	 * episodes of 300, the first leaves 200 and the second is refused.
	 */
	private boolean reserveSpace(Episode selected) {
        long itemSize = parseSize(selected.getFsize());
        boolean canReserved = false;
        if (freeSpaceBytes < itemSize) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
            }
            alertDialog = DialogHelper.createOneButtonDialog(
                    getActivity(),
                    R.string.network_dialog_alert_title,
                    R.string.details_download_no_space_sdcard,
                    R.string.broadcast_network_i_know,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
            alertDialog.setCancelable(false);
        } else {
            freeSpaceBytes -= itemSize;
            canReserved = true;
        }
        
        return canReserved;
    }

    private void releaseSpace(Episode episode) {
        freeSpaceBytes += parseSize(episode.getFsize());
        selectedItems.remove(episode);
    }

    private long parseSize(String size) {
        // Null, empty or non-numeric sizes count as 0, so such episodes always fit the budget.
        if (size == null || size.equals("") || !StringUtils.isNumeric(size)) {
            return 0;
        }
        return Long.parseLong(size);
    }
    
    private long getDownloadTotal() {
        BackDownloadService service = BackDownloadService.getInstance();
        // Without a running download service both totals read as 0.
        return service != null ? service.getTotalSize() : 0;
    }
    
    private long getDownloadUsed() {
        BackDownloadService service = BackDownloadService.getInstance();
        return service != null ? service.getDownloadedSize() : 0;
    }
    
    /**
     * Returns false without touching freeSpaceBytes when the directory is unset or StatFs throws
     * IllegalArgumentException; otherwise sets the budget and returns true.
     */
    private boolean checkSdcardSpace() {
        String path = BackDownloadService.getDownloadDir();
        if (path == null || path.equals("")) return false;
        long totalBytes, freeBytes;
        try {
            StatFs sFs = new StatFs(path);
            long  blockSize = sFs.getBlockSize();
            long  totalSize = sFs.getBlockCount();
            long  freeSize = sFs.getAvailableBlocks();
            totalBytes = blockSize * totalSize;
            freeBytes = blockSize * freeSize;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        
        // Disk usage already includes downloaded bytes, so they are subtracted and the full size
        // of all tasks added, reserving what is still to come. Example: total 1000, free 400,
        // tasks 300, downloaded 100: used = 600 - 100 + 300 = 800, budget 200.
        long usedSpace = totalBytes - freeBytes;
        long spaceReserved = getDownloadTotal();
        usedSpace -= getDownloadUsed();
        usedSpace += spaceReserved;
        freeSpaceBytes = totalBytes - usedSpace;
        // Tasks can reserve more than the disk has left; a negative result becomes 0 so every
        // sized episode is refused.
        if (freeSpaceBytes <= 0) {
            freeSpaceBytes = 0;
        }
        return true;
    }
    
    /**
     * Called with true for the re-bind path and false for the full display; the list work runs in
     * the background and only onPostExecute touches views.
     */
    class DetailLoadTask extends AsyncTask<Void, Void, Boolean> {     
        private boolean refreshOnly;
        private List<Episode> loadedList;
        public DetailLoadTask(boolean refreshOnly) {
            this.refreshOnly = refreshOnly;
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            // Without the download service the result is false: the error view on the full path,
            // nothing on the re-bind path.
            if (BackDownloadService.getInstance() == null)
                return false;
            loadedList = loadEpisodeList();
            // Tasks are looked up by subClassName, and their source URLs are compared below with
            // each episode's vid.
            for (DownloadItem item : BackDownloadService.getInstance()
                    .getTasksByCid(subClassName)) {
                downloadedNames.add(item.sourceUrl);
            }
            
            if (loadedList != null && loadedList.size() > 0) {
                int count = loadedList.size();
                for (int i = 0; i < count; i++) {
                    Episode episode = loadedList.get(i);
                    fillTask(episode);
                    String sourceUrl = episode.getVid();
                    // A missing vid or one that already has a task makes the episode unselectable;
                    // every other episode is made selectable again.
                    if (sourceUrl == null || downloadedNames.contains(sourceUrl)) {
                        episode.setSelectable(false);
                    } else {
                        episode.setSelectable(true);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // episodeList is replaced only on success, so a failed load keeps the previous list.
            if (result) {
                episodeList = loadedList;
            }
            onLoadFinished(result);
        }

        /**
         * <p> onPostExecute 显示数据，如果当前数据没有显示.
         */
        protected void onLoadFinished(Boolean result) {
            if (refreshOnly) {
                if (result && episodeList != null) {
                    // The budget is recomputed before re-binding; its result is ignored, so a
                    // failed measurement keeps the old budget.
                    checkSdcardSpace();
                    listAdapter.setItems(episodeList);
                    listView.setAdapter(listAdapter);
                    String color = StringUtils.colorize("#EF8100", String.valueOf(episodeList.size()));
                    String text = subClassName + "有" + color + "条视频";
                    historyTitleView.setText(Html.fromHtml(text));
                    PpsLog.info("ppsinfo", "ugc页面已经刷新为新数据了");
                } 
            } else {
                if (result && episodeList != null) {
                    AdBannerUtils.showFixedAdView(getActivity(), adHeaderView, adItemMap, 0);
                    AdBannerUtils.showFixedAdView(getActivity(), adFooterView, adItemMap, -1);
                    listAdapter.setItems(episodeList);
                    listView.setAdapter(listAdapter);
                    // Restores the row saved in onStop once, then clears it so later loads start
                    // at the top.
                    listView.setSelection(mSavedFirstVisiblePosition);
                    mSavedFirstVisiblePosition = 0;

                    String color = StringUtils.colorize("#EF8100", String.valueOf(episodeList.size()));
                    String text = subClassName + "有" + color + "条视频";
                    historyTitleView.setText(Html.fromHtml(text));
                    leftSlideView.setClickable(true);
                    promptLayout.setVisibility(View.GONE);
                } else {
                    // Failure or an empty list leaves the prompt up with the error view instead of
                    // the loading view.
                    promptLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        
        /**
         * Builds a DownloadItem for the episode on the background thread: the episode first fills
         * it, then the fields below overwrite it with this sub-category's ids and names.
         */
        private void fillTask(Episode episode) {
            DownloadItem task = new DownloadItem();
            episode.fillDownloadItem(task);
            task.title = episode.getTitle();
            task.countLabel = "";
            task.imageUrl = episode.getImageUrl();
            task.sourceName = subClassId;
            task.quality = "";
            String size = episode.getFsize();
            // Null, empty or non-numeric sizes become "0", so parseLong gets a numeric string.
            if (size == null || size.equals("")
                    || !StringUtils.isNumeric(size)) {
                size = "0";
            }
            task.totalSize = Long.parseLong(size);
            task.state = 0;
            task.categoryId = "";
            task.playUrl = "";
            task.sourceUrl = episode.getVid();
            size = episode.getFsize();
            if (size == null || size.equals("")
                    || !StringUtils.isNumeric(size)) {
                size = "0";
            }
            task.createTime = Long.parseLong(size);
            task.extraW = classId;
            task.extraX = className;
            task.extraY = subClassId;
            task.extraZ = subClassName;
            task.fileExt = "pfv";
            task.isFolder = true;
            task.isOffline = true;
            task.displayName = subClassName;
        }
    }

}
