/*
 * Shows the watch history as a list with a header ad, footer ad, bottom ad and an edit mode for
 * deleting entries. Views are found and listeners bound in onCreateView, list headers and footers
 * are added in onActivityCreated, and onResume reloads the history from UserDataDao and builds a
 * new HistoryAdapter each time. historyItems is shared by the adapter and every listener; ad rows
 * inserted into it are never selected or deleted and are counted in adCount. A tap in normal mode
 * either plays an original video, with an optional resume prompt, or opens its details page; in
 * edit mode it toggles selection for the delete button.
 */
package tv.pps.tpad.history;

import android.app.AlertDialog;
import android.content.Intent;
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

/**
 * 历史记录
 */
public class HistoryFragment extends BaseFragment {

	private TextView titleText;
	private TextView emptyText;
	private TextView title;
	private ListView listView;
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	private LeftSlideView leftSlideView;
	private ImageView zoneImage;
	private ImageView zoneLineImage;
	private TextView zoneBtnText;
	private Button bottomLeftButton;
	private Button bottomMiddleButton;
	private Button bottomRightButton;
	/**
	 * After loadHistory this holds the history rows plus any ad rows inserted while the ad
	 * positions are computed; it can be null when the database returns none.
	 */
	private List<ChannelItem> historyItems;// 所有历史记录列表
	/**
	 * Shared by the delete confirmation and the resume prompt; each listener closes whichever
	 * dialog was created last.
	 */
	private AlertDialog dialog;
	private HistoryAdapter adapter;
	private int focusColor;
	private int normalColor;
	private ImageLogic imageLogic;
	private LinearLayout headerAdLayout;
	private LinearLayout footerAdLayout;
	private LinearLayout bottomAdLayout;
	private View footView;
	/**
	 * Ad rows inside historyItems, subtracted whenever the history count is shown or compared.
	 */
	private int adCount = 0;// 列表中插入的广告行个数
	/**广告页*/
	private AdBannersPage adPage;
	/** 全部广告信息 */
	private HashMap<Integer, AdBannerItem> adItemMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title colors for focused and unfocused states, read once here and applied by the title's
		// focus listener.
		focusColor = this.getResources().getColor(R.color.blue_focus);
		normalColor = this.getResources().getColor(R.color.white);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载fragment的布局页面
		View view = inflater.inflate(R.layout.history_fragment, container, false);
		// Header and footer ad containers are created here but added to the list only in initList.
		headerAdLayout = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
		footerAdLayout = (LinearLayout) inflater.inflate(R.layout.ad_item_empty, null);
		footView = inflater.inflate(R.layout.listview_footview, null);
		findViews(view);
		bindListeners(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 获取历史广告对应数据
		adPage = AdBannerUtils.getAdInformationPage("历史", 0);
		if (adPage != null) {
			adItemMap = adPage.getItemMap();
		}
		initList(savedInstanceState);

		// 显示底部固定广告
		AdBannerUtils.showFixedAdView(getActivity(), bottomAdLayout, adItemMap, 0xFFFF);
	}

	// 初始化数据
	public void initList(Bundle savedInstanceState) {
		// Image loader used by the adapter; onResume and onPause check it for null before resuming
		// or pausing.
		imageLogic = ImageLogic.create(getActivity());
		title.setText(R.string.history);
		bottomLeftButton.setText(R.string.select_all);
		bottomMiddleButton.setText(R.string.select_invert);
		bottomRightButton.setText(R.string.select_delete);
		// 广告行
		listView.addHeaderView(headerAdLayout, null, false);
		// Header and footers are added here, before onResume's loadHistory calls setAdapter, which
		// older ListView versions require. The header takes list position 0, which onItemClick
		// compensates for.
		listView.addFooterView(footView, null, false);
		listView.addFooterView(footerAdLayout, null, false);
		// The loading view stays visible until loadHistory replaces it with the list or the empty
		// view.
		loadingLayout.setVisibility(View.VISIBLE);
	}

	// 获取id
	public void findViews(View view) {
		titleText = (TextView) view.findViewById(R.id.history_textview_title);
		emptyText = (TextView) view.findViewById(R.id.empty_text);
		title = (TextView) view.findViewById(R.id.title);
		listView = (ListView) view.findViewById(R.id.history_listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
		leftSlideView = (LeftSlideView) view.findViewById(R.id.history_leftslideview);
		zoneImage = (ImageView) view.findViewById(R.id.zone_image);
		zoneLineImage = (ImageView) view.findViewById(R.id.zone_line_gray);
		zoneBtnText = (TextView) view.findViewById(R.id.zone_btn_text);
		bottomLeftButton = (Button) view.findViewById(R.id.button_bottom_left);
		bottomMiddleButton = (Button) view.findViewById(R.id.button_bottom_middle);
		bottomRightButton = (Button) view.findViewById(R.id.button_bottom_right);
		bottomAdLayout = (LinearLayout) view.findViewById(R.id.page_bottom_ad);
	}

	@Override
	public boolean isActive() {
		// Returns false in normal mode; in edit mode it leaves edit mode, clears the checked and
		// checkbox flags of every row, ads included, and returns true.
		if (leftSlideView.isLeftVisible()) {
			return false;
		} else {
			leftSlideView.setSlideState(false);
			// 设置复选框和选中状态为false
			if (historyItems.size() != 0) {
				for (ChannelItem item : historyItems) {
					item.setChecked(false);
					item.setCheckVisible(false);
				}
				adapter.notifyDataSetChanged();// 刷新界面
			}
			return true;
		}
	}

	// 绑定监听器
	public void bindListeners(View view) {
		// 左右滑动监听器
		leftSlideView.setOnClickListener(new LeftSlideView.SlideCallback() {
			@Override
			public void onLeftShown() {
				// Leaving edit mode: hides checkboxes and clears selections on history rows only,
				// skipping an empty list.
				if (historyItems.size() != 0) {
					for (ChannelItem item : historyItems) {
						// 广告行不选中
						if (!item.isAd()) {
							item.setChecked(false);
							item.setCheckVisible(false);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onRightShown() {
				// Entering edit mode: shows checkboxes on every non-ad row.
				for (ChannelItem item : historyItems) {
					// 广告行不选中
					if (!item.isAd()) {
						item.setCheckVisible(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// ListView的Item的监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 非编辑状态：打开影片
				if (leftSlideView.isLeftVisible()) {
					// The header view occupies position 0, so position - 1 indexes historyItems;
					// e.g. tapping the first history row gives position 1 and index 0.
					ChannelItem item = historyItems.get(position - 1);
					// 广告行不跳转
					if (!item.isAd()) {
						// 判断类型
						if (item.getMovieStyle() != null) {
							// Style "30" plays directly; any other style, including null, opens
							// the details page.
							if (item.getMovieStyle().equals("30")) {
								playWithResumePrompt(item);
							} else {
								openDetails(item);
							}
						} else {
							openDetails(item);
						}
					}
					// 编辑状态：切换选中
				} else {
					// Same header offset as above; in edit mode a tap flips the row's checked
					// flag, and ad rows are left unchanged.
					ChannelItem item = historyItems.get(position - 1);
					if (!item.isAd()) {
						if (item.isChecked()) {
							item.setChecked(false);
						} else {
							item.setChecked(true);
						}
					}
					adapter.notifyDataSetChanged();// 刷新界面
				}
			}
		});

		// “全选”按钮监听器
		bottomLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selects every history row; ad rows stay unchecked, which keeps them out of
				// deletion.
				for (ChannelItem item : historyItems) {
					// 广告行不选中
					if (!item.isAd()) {
						item.setChecked(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		// “反选”按钮监听器
		bottomMiddleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the checked flag of each history row; ad rows are skipped.
				for (ChannelItem item : historyItems) {
					// 广告行不变色
					if (!item.isAd()) {
						if (item.isChecked()) {
							item.setChecked(false);
						} else {
							item.setChecked(true);
						}
					}

				}
				adapter.notifyDataSetChanged();
			}
		});

		// “删除”按钮监听器
		bottomRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot open another dialog; confirm, cancel and the
				// nothing-checked path each enable it again.
				bottomRightButton.setClickable(false);
				if (hasChecked()) {
					dialog = DialogHelper.createTwoButtonDialog(getActivity(), R.string.prompt, R.string.confirm_del, R.string.confirm,
							R.string.cancel, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 遍历全部历史数据，删除选中的那部分数据
									Iterator<ChannelItem> iterator = historyItems.iterator();
									// Iterator.remove is used because removing inside a for-each
									// loop would throw ConcurrentModificationException. Each row,
									// kept or removed, gets its checkbox hidden and its check
									// cleared, which ends edit mode; checked rows are also deleted
									// from the database by id.
									while (iterator.hasNext()) {
										ChannelItem item = iterator.next();
										item.setCheckVisible(false);
										// 判断是否选中
										if (item.isChecked()) {
											// 删除内存集合数据
											iterator.remove();
											// 删除数据库数据
											(new UserDataDao()).deleteHistory(item.getId());
										}
										item.setChecked(false);
									}

									adapter.notifyDataSetChanged();// 刷新界面
									// 表示所有数据被清掉，只剩广告
									int hisSize = historyItems.size();
									// 去除广告行个数
									String building = StringUtils.buildHistoryTitle(String.valueOf(hisSize - adCount));
									// The count leaves out ad rows, which stay in the list; e.g.
									// 12 rows with 2 ads, after deleting 4 entries, leave 8 rows
									// and a count of 6.
									titleText.setText(Html.fromHtml(building));
									// Only ad rows left: the list is hidden, the empty message is
									// shown and edit mode is disabled.
									if (hisSize == adCount) {
										listView.setVisibility(View.GONE);
										emptyText.setText(R.string.history_no_notes);
										emptyLayout.setVisibility(View.VISIBLE);
										zoneImage.setEnabled(false);
										zoneLineImage.setImageResource(R.drawable.gray_line);
										zoneBtnText.setTextColor(getResources().getColor(R.color.gray_c));
										leftSlideView.setClickable(false);
									} else {
										leftSlideView.setClickable(true);
									}
									bottomRightButton.setClickable(true);
									dialog.cancel();
									// Slide state is reset after the dialog closes, returning the
									// view from edit mode.
									leftSlideView.setSlideState(false);
								}

							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Cancel keeps every selection and just restores the delete
									// button.
									bottomRightButton.setClickable(true);
									dialog.cancel();
								}
							});
				} else {
					// Nothing selected: no dialog, the button is enabled again at once.
					bottomRightButton.setClickable(true);
				}
			}
		});
		// 标题的监听器
		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					HistoryFragment.this.title.setTextColor(focusColor);
				} else {
					HistoryFragment.this.title.setTextColor(normalColor);
				}
			}
		});

	}

	// 加载历史记录数据
	public void loadHistory() {
		// 获取所有历史记录数据
		historyItems = (new UserDataDao()).getHistories();
		// Runs on every onResume, so entries added elsewhere appear on return; a null or empty
		// result shows the empty view with a count of 0 and disables edit mode.
		if (historyItems == null || historyItems.size() == 0) {
			String building = StringUtils.buildHistoryTitle("0");
			titleText.setText(Html.fromHtml(building));
			emptyText.setText(R.string.history_no_notes);
			zoneImage.setEnabled(false);
			zoneLineImage.setImageResource(R.drawable.gray_line);
			zoneBtnText.setTextColor(this.getResources().getColor(R.color.gray_c));
			leftSlideView.setClickable(false);
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			// Captured before ad rows are inserted, so it counts history entries only.
			int hisSize = historyItems.size();
			// 计算广告行位置，广告行会插入列表
			HashMap<Integer, Integer> adListMovieViewMap = AdBannerUtils.getAdListMovieViewMap(historyItems, adItemMap);
			// The list grows by the ad rows inserted in the call above; e.g. 10 histories becoming
			// 12 rows gives adCount 2.
			adCount = historyItems.size() - hisSize;
			// A new adapter is built on each load with the ad position map computed for this list.
			adapter = new HistoryAdapter(getActivity(), imageLogic, adItemMap, adListMovieViewMap);
			AdBannerUtils.showFixedAdView(getActivity(), headerAdLayout, adItemMap, 0);
			AdBannerUtils.showFixedAdView(getActivity(), footerAdLayout, adItemMap, 0xFFFFFFFF);
			// Uses hisSize, the count without ads.
			String building = StringUtils.buildHistoryTitle(String.valueOf(hisSize));
			titleText.setText(Html.fromHtml(building));
			adapter.setItems(historyItems);
			listView.setAdapter(adapter);
			zoneImage.setEnabled(true);
			zoneLineImage.setImageResource(R.drawable.black_line);
			zoneBtnText.setTextColor(this.getResources().getColor(R.color.gray_6));
			leftSlideView.setClickable(true);
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isDataReady() {
		return true;
	}

	// 判断历史记录是否有选中的
	private boolean hasChecked() {
		// Stops at the first checked row; ad rows are never checked, so only history rows make
		// this true.
		boolean chked = false;
		for (ChannelItem item : historyItems) {
			if (item.isChecked()) {
				chked = true;
				break;
			}
		}
		return chked;
	}

	// 重启时加载历史
	@Override
	public void onResume() {
		// Image loading resumes, edit mode is reset, then the list is rebuilt from the database.
		if (this.imageLogic != null) {
			this.imageLogic.resume();
		}
		if (!leftSlideView.isLeftVisible()) {
			leftSlideView.setSlideState(false);
		}
		loadHistory();
		super.onResume();
	}

	// 暂停时暂停图片加载
	@Override
	public void onPause() {
		if (this.imageLogic != null) {
			this.imageLogic.pause();
		}
		super.onPause();
	}

	/**
	 * 历史记录影片播放开关
	 * 
	 * @param item
	 *            ChannelItem
	 */

	private void playWithResumePrompt(final ChannelItem item) {
		// Plays from the start without asking when the saved position is below 66000 or no more
		// than 500 short of getCt(); e.g. with getCt() 3000000, positions 50000 and 2999600 play
		// directly while 120000 prompts.
		if (item.getPlayPosition() < 66000 || item.getPlayPosition() >= (item.getCt() - 500)) {
			this.playHistory(item, false);
		} else {
			String time = StringUtils.formatResumeTime(item.getPlayPosition(), item.getCt());
			StringBuffer buffer = new StringBuffer();
			buffer.append("您上次观看到").append("（").append(item.getName()).append("）").append(time).append("，您是否需要继续播放？");
			// The first button calls playHistory with false, which starts at 0; the second passes
			// true, which starts at the saved position.
			dialog = DialogHelper.createTwoButtonTextDialog(getActivity(), R.string.prompt, buffer.toString(), R.string.download_dialog_ok, R.string.download_dialog_quit,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							playHistory(item, false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							playHistory(item, true);
						}
					});
		}
	}

	/**
	 * 历史记录二级页面开关
	 * 
	 * @param item
	 *            ChannelItem
	 */

	private void openDetails(ChannelItem item) {
		// Passes the item's name, id and class fields to a new DetailsFragment, which the host
		// activity opens in its detail container.
		Bundle args = new Bundle();

		String name = item.getName();
		String id = item.getId();
		String firstID = item.getClassName();
		String typeID = item.getSubClassId();
		String typeName = item.getSubClassName();
		String firstname = "历史";

		args.putString("detailsname", name);
		args.putString("detailsid", id);
		// A fixed class id, the same for every item opened from history.
		args.putString("classid", "200004");
		args.putString("classname", firstID);
		args.putString("subclassid", typeID);
		args.putString("subclassname", typeName);
		args.putString("adclassname", firstname);

		// 传递"二级详细页"外部参数
		DetailsFragment newFragment = new DetailsFragment();
		newFragment.setArguments(args);
		// 打开详情页
		((FrameFragmentActivity) getActivity()).openThirdLevel(R.id.detail_fg, newFragment, null);

	}

	
	/**
	 * 播放历史记录影片
	 * 
	 * @param item
	 *            ChannelItem
	 */
	private void playHistory(ChannelItem item, boolean isHead) {
		// Resume position when isHead is true, otherwise 0.
		int startPosition = 0;
		if (isHead) {
			startPosition = item.getPlayPosition();
		} else {
			startPosition = 0;
		}
		// The app-wide extras map; the one-episode DetailsItem built below is stored there under
		// "leftDetailsKey".
		HashMap<String, Object> extras = PPStvApp.getInstance().getExtras();

		DetailsItem detail = new DetailsItem(); // 影片详细信息。
		List<Episode> episodes = detail.getEpisodes(); // 影片的每一集信息.
		// 添加影片一级和二级数据
		detail.setClassId(item.getClassId());
		detail.setClassName(item.getClassName());
		detail.setSubClassId(item.getSubClassId());
		detail.setSubClassName(item.getSubClassName());
		detail.setVideoType(item.getMovieStyle());
		detail.setDetailType(item.getType());
		detail.setSource("历史");// 影片来源
		Episode e = new Episode();
		e.setId(item.getId());
		e.setSourceUrl(item.getSourceUrl());
		e.setPlayUrl(item.getPlayUrl());
		e.setPosterUrl(item.getImg());
		e.setName(item.getName());
		e.setPlayPosition(startPosition);
		e.setDuration(item.getCt());
		e.setEpisodeIndex(item.getMovieIndex());
		episodes.add(e);
		extras.put("leftDetailsKey", detail);

		UserDataDao dao = new UserDataDao();
		// Writes the history record again, with the start position chosen above and null for
		// several fields.
		dao.addHistory(e.getTvName(), e.getPosterUrl(), e.getId(), e.getPlayUrl(), e.getPlayPosition(), e.getDuration(),
				null, null, e.getEpisodeIndex(), detail.getDetailType(), detail.getVideoType(), e.getName(), detail.getClassId(),
				detail.getClassName(), detail.getSubClassId(), detail.getSubClassName(), null, e.getFollowId(),
				null);

		Bundle bundle = new Bundle();
		final int fDuration = 0;
		// Always 0 here; the chosen start position travels in the episode placed in extras.
		bundle.putInt("currentposition", fDuration);
		// 传递播放状态
		int playState;
		String followId = item.getFollowId();
		if (followId == null || followId.equals("")) {
			// 1 when the item has no follow id, 2 when it has one.
			playState = 1;
		} else {
			playState = 2;
		}
		bundle.putInt("playstate", playState);
		final int direction = 0;
		bundle.putInt("direction", direction);
		bundle.putString("followid", followId);
		bundle.putString("tvname", e.getTvName());
		if (followId == null || followId.equals("")) {
			bundle.putString("isplayhistory", "0");
		} else {
			bundle.putString("isplayhistory", "0");
		}
		bundle.putString("taskpath", e.getPlayUrl());
		Intent intent = new Intent(this.getActivity(), PPSVideoPlayerActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		
		// Marks the player as showing and, if a background download is running, pauses it, records
		// it as the paused task and clears the current task.
		PPStvApp.getInstance().setPlayerShowing(true);
		BackDownloadService downloadService = BackDownloadService.getInstance();
		if (downloadService != null) {
			if (downloadService.getCurrentTask() != null) {
				downloadService.pauseDownload();
				downloadService.setPausedTask(downloadService.getCurrentTask());
				downloadService.setCurrentTask(null);
			}
		}

		// Debug log of the follow id, ids, names, start position, play address and class fields
		// sent to the player.
		PpsLog.debug("ppsinfo", "历史订阅ID:" + item.getFollowId());
		PpsLog.debug("ppsinfo", "历史影片ID:" + e.getMovieId());
		PpsLog.debug("ppsinfo", "历史影片名字:" + e.getTvName());
		PpsLog.debug("ppsinfo", "历史影片播放位置:" + startPosition);
		PpsLog.debug("ppsinfo", "历史影片播放地址:" + e.getPlayUrl());
		PpsLog.debug("ppsinfo", "历史影片一级ID:" + detail.getClassId());
		PpsLog.debug("ppsinfo", "历史影片一级名字:" + detail.getClassName());
		PpsLog.debug("ppsinfo", "历史影片二级ID:" + detail.getSubClassId());
		PpsLog.debug("ppsinfo", "历史影片二级名字:" + detail.getSubClassName());
	}
}
