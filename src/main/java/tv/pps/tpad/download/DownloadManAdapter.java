/*
 * Feeds a list view of download entries, drawing each DownloadObject as one of three row kinds: an
 * ad slot, a top-level folder row, or a single movie row. The constructor copies the given entries
 * and, when there are any, asks AdBannerUtils for a map from list position to ad index, which
 * getView later uses with itemMap to fill ad rows. getItemViewType picks the row kind; getView
 * then inflates a view or reuses a recycled one with its holder, and binds name, artwork, badges,
 * sizes and a status line. That status text depends on download state, folder mode and the live
 * rate from BackDownloadService. The isInfold and isEdit flags are set only in the constructor, so
 * they hold for the adapter's whole life.
 */
package tv.pps.tpad.download;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import tv.pps.modules.imagelogic.ImageLogic;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.advertise.AdBannerItem;
import tv.pps.tpad.advertise.AdBannerUtils;
import tv.pps.tpad.util.StringUtils;

public class DownloadManAdapter extends BaseAdapter
{
	/**
	 * The adapter's own list, filled by copying entries in the constructor; getAdapterList hands
	 * out this same instance, so edits made through it change what the rows show once the adapter
	 * is notified.
	 */
	private ArrayList<DownloadObject> list = new ArrayList<DownloadObject>();
	private Context context;
	/**
	 * View type ids must lie in 0..getViewTypeCount()-1, which is why the three kinds use 0, 1 and
	 * 2, with ads on 1.
	 */
	private final int TYPE_MOVIE = 0;
	private final int TYPE_FLODER = 2;

	private final int TYPE_AD = 1;

	/**
	 * Holders are kept in fields but reassigned at the top of every getView call for that row's
	 * kind, so each is valid only for the binding that follows in the same call.
	 */
	private ViewHolder viewHolder;
	private AdHolder adHolder;
	private ViewFolderHolder folderHolder;
	private boolean isInfold;
	private boolean isEdit;
	private ImageLogic mImageLogic;

	private HashMap<Integer, AdBannerItem> itemMap;// 全部广告数据
	// 用来记录广告索引值
	private HashMap<Integer, Integer> indexingMap;
	/**
	 * Entries are copied one by one rather than keeping the caller's list. indexingMap is computed
	 * once, here, from that copy, so ad placement reflects the entries as passed and is not
	 * recomputed if the list is later changed through getAdapterList. initAdListDownloadViewData
	 * receives the itemMap argument before the field is assigned.
	 */
	public DownloadManAdapter(Context context, ArrayList<DownloadObject> list, boolean isInfold, boolean isEdit, ImageLogic mImageLogic, HashMap<Integer, AdBannerItem> itemMap)
	{
		super();
		this.context = context;
		if (list != null && list.size() > 0)
		{
			for (DownloadObject downloadObject : list)
			{
				this.list.add(downloadObject);
			}
		}
		if(this.list.size() >0){
			indexingMap = AdBannerUtils.initAdListDownloadViewData(this.list,itemMap);
		}
		this.isInfold = isInfold;
		this.isEdit = isEdit;
		this.mImageLogic = mImageLogic;
		this.itemMap = itemMap;
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public ArrayList<DownloadObject> getAdapterList()
	{
		return list;
	}

	public boolean getIsInfold()
	{
		return isInfold;
	}

	@Override
	public int getCount()
	{
		// list is initialised at declaration and never reassigned in this class, so the count is
		// the number of copied entries, ad entries included.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Like ArrayList.get, throws IndexOutOfBoundsException for positions outside
		// 0..getCount()-1.
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids do not follow an entry when the list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The ad flag wins: an entry with movieDataIsAd is TYPE_AD even if hasFolder is set. A
		// folder entry becomes TYPE_FLODER only at top level; inside a folder, with isInfold true,
		// the same entry is drawn as TYPE_MOVIE.
		DownloadObject data = list.get(position);
		boolean isAd = data.movieDataIsAd;//是否广告位置
		if(isAd){
			return TYPE_AD;
		}else if (data.hasFolder && !isInfold)
		{
			return TYPE_FLODER;
		} else
		{
			return TYPE_MOVIE;
		}
	}

	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType returns, so the list view keeps
		// one recycle pool per kind and a convertView handed back always carries the holder class
		// expected for that type.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		// Inflates from the application instance rather than the context field, and below passes a
		// null parent, so the row root's layout params are not resolved against the list.
		LayoutInflater inflater = LayoutInflater.from(PPStvApp.getInstance());
		if (convertView == null)
		{
			switch (type)
			{
			case TYPE_MOVIE:
				convertView = inflater.inflate(R.layout.download_item, null);
				viewHolder = new ViewHolder();

				viewHolder.leftImageView = (ImageView) convertView.findViewById(R.id.download_movie_imageview);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.movie_name_text);
				viewHolder.mavlTextView = (TextView) convertView.findViewById(R.id.movie_malv_text);
				viewHolder.img_bg = (ImageView) convertView.findViewById(R.id.img_bp);
				viewHolder.sizeTextView = (TextView) convertView.findViewById(R.id.movie_size_text);
				viewHolder.state_img = (ImageView) convertView.findViewById(R.id.movie_state_img);
				viewHolder.stateTextView = (TextView) convertView.findViewById(R.id.movie_state_text);
				viewHolder.rightEditimageView = (ImageView) convertView.findViewById(R.id.right_img_edit);
				viewHolder.countTextView = (TextView) convertView.findViewById(R.id.movie_count_text);
				// The tag lets a recycled view give back its holder without repeating the
				// findViewById lookups.
				convertView.setTag(viewHolder);
				break;
			case TYPE_FLODER:
				convertView = inflater.inflate(R.layout.download_folder_item, null);
				folderHolder = new ViewFolderHolder();
				folderHolder.leftImageView = (ImageView) convertView.findViewById(R.id.download_movie_imageview);
				folderHolder.nameTextView = (TextView) convertView.findViewById(R.id.movie_name_text);
				folderHolder.mavlTextView = (TextView) convertView.findViewById(R.id.movie_malv_text);
				folderHolder.img_bg = (ImageView) convertView.findViewById(R.id.img_bp);
				folderHolder.sizeTextView = (TextView) convertView.findViewById(R.id.movie_size_text);
				folderHolder.state_img = (ImageView) convertView.findViewById(R.id.movie_state_img);
				folderHolder.stateTextView = (TextView) convertView.findViewById(R.id.movie_state_text);
				folderHolder.rightEditimageView = (ImageView) convertView.findViewById(R.id.right_img_edit);
				folderHolder.countTextView = (TextView) convertView.findViewById(R.id.movie_count_text);
				convertView.setTag(folderHolder);
				break;
			case TYPE_AD:
				adHolder = new AdHolder();
				// This layout holds only the empty ll_ad container; banner views are added to it
				// during binding.
				convertView = inflater.inflate(R.layout.ad_item_empty,null);
				adHolder.ll_ad = (LinearLayout)convertView.findViewById(R.id.ad_item_empty);
				convertView.setTag(adHolder);
				break;
			}
		} else
		{
			// These casts rely on per-type recycling; a view tagged with another holder class
			// would throw ClassCastException.
			switch (type)
			{
			case TYPE_MOVIE:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_FLODER:
				folderHolder = (ViewFolderHolder) convertView.getTag();
				break;
			case TYPE_AD:
				adHolder = (AdHolder) convertView.getTag();
				break;
			}
		}

		switch (type)
		{
		case TYPE_MOVIE:
			// For an out-of-range position the view is returned without being bound.
			if (list == null || list.size() <= position)
				break;
			DownloadObject object = list.get(position);
			// The count label is visible only inside a folder and only for non-UGC entries; its
			// text is set in both cases.
			if (isInfold&&!object.isUgc)
			{
				viewHolder.countTextView.setVisibility(View.VISIBLE);
			} else
			{
				viewHolder.countTextView.setVisibility(View.GONE);
			}
			viewHolder.countTextView.setText(object.count);
			// In edit mode the right icon mirrors shouldDelete as a selected or unselected mark;
			// outside edit mode it is hidden.
			if (isEdit)
			{
				viewHolder.rightEditimageView.setVisibility(View.VISIBLE);
				if (object.shouldDelete)
				{
					viewHolder.rightEditimageView.setImageResource(R.drawable.ic_new_select);
				} else
				{
					viewHolder.rightEditimageView.setImageResource(R.drawable.ic_new_unselect);
				}
			} else
			{
				viewHolder.rightEditimageView.setVisibility(View.GONE);
			}
			String imageUrl = object.imgadd;
			mImageLogic.display(viewHolder.leftImageView, imageUrl, R.drawable.default_image_bg_small);
			viewHolder.nameTextView.setText(object.name);
			// At top level, a UGC folder entry shows channleName in place of name when channleName
			// is not null.
			if (!isInfold)
			{
				if (object.hasFolder && object.isUgc)
				{
					if (object.channleName != null)
						viewHolder.nameTextView.setText(object.channleName);
				}
			}
			viewHolder.mavlTextView.setText(object.malv);
			// The badge starts as the ic_s_bp_f image; baseline non-UGC entries keep it. Otherwise
			// source_type picks an rm/rmvb or wmv badge, and any other value hides it. The
			// literals are on the left of equals, so a null source_type just hides the badge.
			viewHolder.img_bg.setImageResource(R.drawable.ic_s_bp_f);
			if (object.isBaseline && !object.isUgc)
			{
				viewHolder.img_bg.setVisibility(View.VISIBLE);
			} else
			{
				viewHolder.img_bg.setVisibility(View.VISIBLE);
				if ("rmvb".equals(object.source_type) || "rm".equals(object.source_type))
				{
					viewHolder.img_bg.setImageResource(R.drawable.ic_ss_rm);
				} else if ("wmv".equals(object.source_type))
				{
					viewHolder.img_bg.setImageResource(R.drawable.ic_ss_wmv);
				} else
				{
					viewHolder.img_bg.setVisibility(View.GONE);
				}
			}

			// Sizes are shown in whole megabytes; with integral byte counts both divisions
			// truncate, e.g. 5,767,168 bytes prints 5, not 5.5. A null malv adds nothing after the
			// two spaces.
			viewHolder.sizeTextView.setText("大小:" + object.allsize / 1024 / 1024 + "MB  " + ((object.malv == null) ? "" : object.malv));
				// state: 1 downloading, 0 paused, 2 finished, -1 offline
				if (object.state == 1)
				{
					viewHolder.state_img.setImageResource(R.drawable.ic_ss_download);
					// In states 1 and 0 the visible secondary line is the size text for folder
					// entries and malv for single ones, but inside a folder malv always shows,
					// because the isInfold block runs after the hasFolder choice.
					if (object.hasFolder)
					{
						viewHolder.mavlTextView.setVisibility(View.GONE);
						viewHolder.sizeTextView.setVisibility(View.VISIBLE);
					} else
					{
						viewHolder.mavlTextView.setVisibility(View.VISIBLE);
						viewHolder.sizeTextView.setVisibility(View.GONE);
					}
					if (isInfold)
					{
						viewHolder.mavlTextView.setVisibility(View.VISIBLE);
						viewHolder.sizeTextView.setVisibility(View.GONE);
					}
				} else if (object.state == 0)
				{
					viewHolder.state_img.setImageResource(R.drawable.ic_ss_stop);
					if (object.hasFolder)
					{
						viewHolder.mavlTextView.setVisibility(View.GONE);
						viewHolder.sizeTextView.setVisibility(View.VISIBLE);
					} else
					{
						viewHolder.mavlTextView.setVisibility(View.VISIBLE);
						viewHolder.sizeTextView.setVisibility(View.GONE);
					}
					if (isInfold)
					{
						viewHolder.mavlTextView.setVisibility(View.VISIBLE);
						viewHolder.sizeTextView.setVisibility(View.GONE);
					}
				} else if (object.state == 2)
				{
					// Finished entries hide malv; a top-level folder gets the enter prompt and
					// icon, and every other finished entry gets a playback label and the play
					// icon.
					viewHolder.mavlTextView.setVisibility(View.GONE);
					if (!isInfold && object.hasFolder)
					{
						viewHolder.stateTextView.setText("点击进入");
						viewHolder.state_img.setImageResource(R.drawable.ic_ss_enter);
					} else
					{
						// A progress figure needs a non-null fid and non-zero play_time and
						// total_time; each missing piece falls back to the not-played label.
						if (object.fid != null)
						{
							if (object.play_time != 0)
							{
								int playposition = object.play_time;
								int totalTime = object.total_time;
								if (totalTime != 0)
								{
									// Anything within 1000 of total_time counts as fully played:
									// play_time 119,500 of 120,000 gives the 100% label, while
									// 30,000 of 120,000 gives 0.25 × 100, shown as 25% after the
									// int cast truncates.
									if (totalTime - playposition < 1000)
									{
										viewHolder.stateTextView.setText("本片已播放完(100%)");
									} else
									{
										float step = (float) playposition / totalTime;
										step = step * 100;
										viewHolder.stateTextView.setText("已播放" + (int) step + "%");
									}
								} else
								{
									viewHolder.stateTextView.setText("未播放");
								}
							} else
							{
								viewHolder.stateTextView.setText("未播放");
							}
						} else
						{
							viewHolder.stateTextView.setText("未播放");
						}
						viewHolder.state_img.setImageResource(R.drawable.ic_ss_play);
					}
				}
				// This second chain overwrites the status text written above for states 0 and 1,
				// while state 2 text stands. Top-level folder rows get a short label, non-baseline
				// rows get a sized progress line while a service instance exists, and the last
				// branches cover paused or baseline rows.
				if (object.hasFolder && !isInfold)
				{
					if (object.state == 1)
					{
						BackDownloadService service = BackDownloadService.getInstance();
						// The rate is shown only when BackDownloadService has an instance and the
						// network type is 1; a negative rate prints as 0KB/s.
						if (BackDownloadService.getInstance() != null && PPStvApp.getInstance().getNetworkType() == 1)
						{
							long rate = service.getDownloadRate();
							if (rate >= 0)
							{
								viewHolder.stateTextView.setText("速度:" + rate + "KB/s");
							} else
							{
								viewHolder.stateTextView.setText("速度:0KB/s");
							}
						} else if (object.hasFolder && BackDownloadService.getInstance() != null && PPStvApp.getInstance().getNetworkType() == 1)
						{
							viewHolder.stateTextView.setText("正在下载...");
						} else
						{
							viewHolder.stateTextView.setText("下载状态异常");
						}
					} else if (object.state == 0)
					{
						viewHolder.stateTextView.setText("已暂停");
					}
				} else if (!object.isBaseline && BackDownloadService.getInstance() != null)
				{
					if (object.state == 1)
					{
						if (PPStvApp.getInstance().getNetworkType() == 1)
						{
							BackDownloadService service = BackDownloadService.getInstance();
							long rate = service.getDownloadRate();
							if (rate >= 0)
							{
								// Builds HTML text: megabytes done over total, then a span from
								// StringUtils.colorize with rate and percent, rendered by
								// Html.fromHtml. Percent is downsize / allsize × 100 to one
								// decimal, and allsize 0 prints 0.0 instead of dividing. Example:
								// 3,000,000 of 12,000,000 bytes gives 2MB/11MB and 25.0%.
								viewHolder.stateTextView.setText(Html.fromHtml(object.downsize / 1024 / 1024 + "MB/" + object.allsize / 1024 / 1024 + "MB"
										+ StringUtils.colorize("#1aa607", " 速度:" + rate + "KB/s" + "(" + ((object.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object.downsize / object.allsize)) * 100)) + "%" + ")")));
							} else
							{
								viewHolder.stateTextView.setText(Html.fromHtml(object.downsize / 1024 / 1024 + "MB/" + object.allsize / 1024 / 1024 + "MB"
										+ StringUtils.colorize("#1aa607", " 速度:0KB/s" + "(" + ((object.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object.downsize / object.allsize)) * 100)) + "%" + ")")));
							}
						} else if (object.hasFolder && PPStvApp.getInstance().getNetworkType() == 1)
						{
							viewHolder.stateTextView.setText("正在下载(" + object.downsize / 1024 / 1024 + "MB/" + object.allsize / 1024 / 1024 + "MB " + ((object.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object.downsize / object.allsize)) * 100)) + "%" + ")");
						} else
						{
							// Reached when the network type is not 1: the abnormal-state label
							// with sizes and percent but no rate.
							viewHolder.stateTextView.setText("下载状态异常" + "(" + object.downsize / 1024 / 1024 + "MB/" + object.allsize / 1024 / 1024 + "MB " + ((object.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object.downsize / object.allsize)) * 100)) + "%" + ")");
						}
					} else if (object.state == 0)
					{
						viewHolder.stateTextView.setText("已暂停" + "(" + object.downsize / 1024 / 1024 + "MB/" + object.allsize / 1024 / 1024 + "MB " + ((object.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object.downsize / object.allsize)) * 100)) + "%" + ")");
					}
				} else if (object.state == 0)
				{
					// Paused entries that are baseline or have no service instance still get the
					// paused label with sizes and percent.
					viewHolder.stateTextView.setText("已暂停" + "(" + object.downsize / 1024 / 1024 + "MB/" + object.allsize / 1024 / 1024 + "MB " + ((object.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object.downsize / object.allsize)) * 100)) + "%" + ")");
				} else if (object.isBaseline && object.state == 1)
				{
					// Baseline entries in progress: an empty vidioid gets the delete prompt;
					// otherwise the sized progress line, with rate left at 0 when there is no
					// service instance.
					if (object.vidioid.equals(""))
					{
						viewHolder.stateTextView.setText("无此片源请删除");
					} else
					{
						BackDownloadService service = BackDownloadService.getInstance();
						long rate = 0;
						if (service != null)
							rate = service.getDownloadRate();
						viewHolder.stateTextView.setText(Html.fromHtml(object.downsize / 1024 / 1024 + "MB/" + object.allsize / 1024 / 1024 + "MB"
								+ StringUtils.colorize("#1aa607", " 速度:" + rate + "KB/s" + "(" + ((object.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object.downsize / object.allsize)) * 100)) + "%" + ")")));
					}
				}
				// Checked last, so for state -1 the offline label and stop icon replace anything
				// written above.
				if (object.state == -1)
				{
					viewHolder.stateTextView.setText("抱歉，该视频已下线，请删除");
					viewHolder.state_img.setImageResource(R.drawable.ic_ss_stop);
				}
			
			break;
		case TYPE_FLODER:
			if (list == null || list.size() <= position)
				break;
			// Rows of this kind always have hasFolder true and isInfold false, per
			// getItemViewType, so the top-level folder paths below are the ones taken; the binding
			// otherwise repeats the movie case on folderHolder.
			DownloadObject object2 = list.get(position);
			if (isInfold&&!object2.isUgc)
			{
				folderHolder.countTextView.setVisibility(View.VISIBLE);
			} else
			{
				folderHolder.countTextView.setVisibility(View.GONE);
			}
			folderHolder.countTextView.setText(object2.count);
			if (isEdit)
			{
				folderHolder.rightEditimageView.setVisibility(View.VISIBLE);
				if (object2.shouldDelete)
				{
					folderHolder.rightEditimageView.setImageResource(R.drawable.ic_new_select);
				} else
				{
					folderHolder.rightEditimageView.setImageResource(R.drawable.ic_new_unselect);
				}
			} else
			{
				folderHolder.rightEditimageView.setVisibility(View.GONE);
			}
			String imageUrl2 = object2.imgadd;
			mImageLogic.display(folderHolder.leftImageView, imageUrl2, R.drawable.default_image_bg_small);
			folderHolder.nameTextView.setText(object2.name);
			if (!isInfold)
			{
				if (object2.hasFolder && object2.isUgc)
				{
					if (object2.channleName != null)
						folderHolder.nameTextView.setText(object2.channleName);
				}
			}
			folderHolder.mavlTextView.setText(object2.malv);
			folderHolder.img_bg.setImageResource(R.drawable.ic_s_bp_f);
			if (object2.isBaseline && !object2.isUgc)
			{
				folderHolder.img_bg.setVisibility(View.VISIBLE);
			} else
			{
				folderHolder.img_bg.setVisibility(View.VISIBLE);
				if ("rmvb".equals(object2.source_type) || "rm".equals(object2.source_type))
				{
					folderHolder.img_bg.setImageResource(R.drawable.ic_ss_rm);
				} else if ("wmv".equals(object2.source_type))
				{
					folderHolder.img_bg.setImageResource(R.drawable.ic_ss_wmv);
				} else
				{
					folderHolder.img_bg.setVisibility(View.GONE);
				}
			}

			// For folder rows this size line is the visible secondary text in states 0 and 1,
			// since hasFolder is true and isInfold false.
			folderHolder.sizeTextView.setText("大小:" + object2.allsize / 1024 / 1024 + "MB  " + ((object2.malv == null) ? "" : object2.malv));
				if (object2.state == 1)
				{
					folderHolder.state_img.setImageResource(R.drawable.ic_ss_download);
					if (object2.hasFolder)
					{
						folderHolder.mavlTextView.setVisibility(View.GONE);
						folderHolder.sizeTextView.setVisibility(View.VISIBLE);
					} else
					{
						folderHolder.mavlTextView.setVisibility(View.VISIBLE);
						folderHolder.sizeTextView.setVisibility(View.GONE);
					}
					if (isInfold)
					{
						folderHolder.mavlTextView.setVisibility(View.VISIBLE);
						folderHolder.sizeTextView.setVisibility(View.GONE);
					}
				} else if (object2.state == 0)
				{
					folderHolder.state_img.setImageResource(R.drawable.ic_ss_stop);
					if (object2.hasFolder)
					{
						folderHolder.mavlTextView.setVisibility(View.GONE);
						folderHolder.sizeTextView.setVisibility(View.VISIBLE);
					} else
					{
						folderHolder.mavlTextView.setVisibility(View.VISIBLE);
						folderHolder.sizeTextView.setVisibility(View.GONE);
					}
					if (isInfold)
					{
						folderHolder.mavlTextView.setVisibility(View.VISIBLE);
						folderHolder.sizeTextView.setVisibility(View.GONE);
					}
				} else if (object2.state == 2)
				{
					folderHolder.mavlTextView.setVisibility(View.GONE);
					if (!isInfold && object2.hasFolder)
					{
						folderHolder.stateTextView.setText("点击进入");
						folderHolder.state_img.setImageResource(R.drawable.ic_ss_enter);
					} else
					{
						if (object2.fid != null)
						{
							if (object2.play_time != 0)
							{
								int playposition = object2.play_time;
								int totalTime = object2.total_time;
								if (totalTime != 0)
								{
									if (totalTime - playposition < 1000)
									{
										folderHolder.stateTextView.setText("本片已播放完(100%)");
									} else
									{
										float step = (float) playposition / totalTime;
										step = step * 100;
										folderHolder.stateTextView.setText("已播放" + (int) step + "%");
									}
								} else
								{
									folderHolder.stateTextView.setText("未播放");
								}
							} else
							{
								folderHolder.stateTextView.setText("未播放");
							}
						} else
						{
							folderHolder.stateTextView.setText("未播放");
						}
						folderHolder.state_img.setImageResource(R.drawable.ic_ss_play);
					}
				}
				// This branch always applies to folder rows, so state 1 shows either the rate or
				// the abnormal label, and state 0 a bare paused label without sizes.
				if (object2.hasFolder && !isInfold)
				{
					if (object2.state == 1)
					{
						BackDownloadService service = BackDownloadService.getInstance();
						if (BackDownloadService.getInstance() != null && PPStvApp.getInstance().getNetworkType() == 1)
						{
							long rate = service.getDownloadRate();
							if (rate >= 0)
							{
								folderHolder.stateTextView.setText("速度:" + rate + "KB/s");
							} else
							{
								folderHolder.stateTextView.setText("速度:0KB/s");
							}
						} else if (object2.hasFolder && BackDownloadService.getInstance() != null && PPStvApp.getInstance().getNetworkType() == 1)
						{
							folderHolder.stateTextView.setText("正在下载...");
						} else
						{
							folderHolder.stateTextView.setText("下载状态异常");
						}
					} else if (object2.state == 0)
					{
						folderHolder.stateTextView.setText("已暂停");
					}
				} else if (!object2.isBaseline && BackDownloadService.getInstance() != null)
				{
					if (object2.state == 1)
					{
						if (PPStvApp.getInstance().getNetworkType() == 1)
						{
							long rate = BackDownloadService.getInstance().getDownloadRate();
							if (rate >= 0)
							{
								folderHolder.stateTextView.setText(Html.fromHtml(object2.downsize / 1024 / 1024 + "MB/" + object2.allsize / 1024 / 1024 + "MB"
										+ StringUtils.colorize("#1aa607", " 速度:" + rate + "KB/s" + "(" + ((object2.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object2.downsize / object2.allsize)) * 100)) + "%" + ")")));
							} else
							{
								folderHolder.stateTextView.setText(Html.fromHtml(object2.downsize / 1024 / 1024 + "MB/" + object2.allsize / 1024 / 1024 + "MB"
										+ StringUtils.colorize("#1aa607", " 速度:0KB/s" + "(" + ((object2.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object2.downsize / object2.allsize)) * 100)) + "%" + ")")));
							}
						} else if (object2.hasFolder && PPStvApp.getInstance().getNetworkType() == 1)
						{
							folderHolder.stateTextView.setText("正在下载(" + object2.downsize / 1024 / 1024 + "MB/" + object2.allsize / 1024 / 1024 + "MB "
									+ ((object2.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object2.downsize / object2.allsize)) * 100)) + "%" + ")");
						} else
						{
							folderHolder.stateTextView.setText("下载状态异常" + "(" + object2.downsize / 1024 / 1024 + "MB/" + object2.allsize / 1024 / 1024 + "MB "
									+ ((object2.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object2.downsize / object2.allsize)) * 100)) + "%" + ")");
						}
					} else if (object2.state == 0)
					{
						folderHolder.stateTextView.setText("已暂停" + "(" + object2.downsize / 1024 / 1024 + "MB/" + object2.allsize / 1024 / 1024 + "MB "
								+ ((object2.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object2.downsize / object2.allsize)) * 100)) + "%" + ")");
					}
				} else if (object2.state == 0)
				{
					folderHolder.stateTextView.setText("已暂停" + "(" + object2.downsize / 1024 / 1024 + "MB/" + object2.allsize / 1024 / 1024 + "MB "
							+ ((object2.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object2.downsize / object2.allsize)) * 100)) + "%" + ")");
				} else if (object2.isBaseline && object2.state == 1)
				{
					if (object2.vidioid.equals(""))
					{
						folderHolder.stateTextView.setText("无此片源请删除");
					} else
					{
						BackDownloadService service = BackDownloadService.getInstance();
						long rate = 0;
						if (service != null)
							rate = service.getDownloadRate();
						folderHolder.stateTextView.setText(Html.fromHtml(object2.downsize / 1024 / 1024 + "MB/" + object2.allsize / 1024 / 1024 + "MB"
								+ StringUtils.colorize("#1aa607", " 速度:" + rate + "KB/s" + "(" + ((object2.allsize == 0) ? "0.0" : new DecimalFormat("0.0").format((((double) object2.downsize / object2.allsize)) * 100)) + "%" + ")")));
					}
				}
				// As in the movie case, the offline override runs after all other status text.
				if (object2.state == -1)
				{
					folderHolder.stateTextView.setText("抱歉，该视频已下线，请删除");
					folderHolder.state_img.setImageResource(R.drawable.ic_ss_stop);
				}
			
			break;
			
		case TYPE_AD:
			DownloadObject data = list.get(position);
			// Once an ad row has been filled, its data object is flagged and the holder records the
			// position, so later calls for that position on the same view leave the ad container
			// untouched. The ad index comes from indexingMap,
			// keyed by list position, which stays null when the adapter was built with an empty
			// list.
			if(!data.movieDataIsNewAd || adHolder.adPosition != position){//ensure只添加一次
				// A position with no entry in indexingMap leaves ll_ad as inflated or as last
				// filled.
				if(indexingMap != null && indexingMap.containsKey(position)){
					int index = indexingMap.get(position).intValue();
					// Clearing first stops a recycled container from keeping another position's
					// banner next to the new one.
					adHolder.ll_ad.removeAllViews();
					AdBannerUtils.showAdView(context, adHolder.ll_ad, itemMap, index);
					data.movieDataIsNewAd = true;
					adHolder.adPosition = position;
				}
			}
			break;
			}
		return convertView;
	}

	/**
	 * The folder row's child views; it has the same fields as ViewHolder but is a separate class,
	 * so the tag cast in getView tells the two row kinds apart.
	 */
	static class ViewFolderHolder
	{
		ImageView leftImageView;
		TextView nameTextView;
		TextView mavlTextView;
		ImageView img_bg;
		TextView sizeTextView;
		TextView stateTextView;
		ImageView state_img;
		ImageView rightEditimageView;
		TextView countTextView;
	}

	/**
	 * Child views of a single-movie row, looked up once when the row is inflated.
	 */
	static class ViewHolder
	{
		ImageView leftImageView;
		TextView nameTextView;
		TextView mavlTextView;
		ImageView img_bg;
		TextView sizeTextView;
		TextView stateTextView;
		ImageView state_img;
		ImageView rightEditimageView;
		TextView countTextView;
	}

	/**
	 * adPosition starts at -1, which no list position takes, so the first bind of a newly inflated
	 * ad view always fills it.
	 */
	static class AdHolder{
		private LinearLayout ll_ad;
		private int adPosition = -1;
	}
}
