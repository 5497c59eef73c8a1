/*
 * Feeds a ListView of episodes. Ordinary entries show a title, play count, duration, thumbnail and
 * up to two recent comments; entries flagged as ads get an empty placeholder layout. The caller
 * supplies the list through setDataList, and getView binds each row through a view holder cached
 * in the row's tag. Tapping the thumbnail records a history entry and launches the video player
 * via playLoveChannel, while tapping the body or either comment slot calls initLoveChannel and
 * opens IpdReviewFragment. Both helpers put a Details object holding the same list into the
 * application-wide extras map under "rightDetailsKey".
 */
package tv.pps.tpad.ipd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.database.PPSDataBase;
import tv.pps.tpad.database.PPSDataBaseImpl;
import tv.pps.tpad.download.BackDownloadService;
import tv.pps.tpad.framework.FrameFragmentActivity;
import tv.pps.tpad.imagelogic.ImageResizer;
import tv.pps.modules.Log;
import tv.pps.tpad.player.PPSVideoPlayerActivity;
import tv.pps.tpad.statistics.MessageToService;
import tv.pps.tpad.vip.UserSession;

public class IpdSecondAdapter extends BaseAdapter {
	/**
	 * Number of row layouts reported to the ListView; it must equal the number of distinct values
	 * getItemViewType can return, here 0 and 1.
	 */
	private final int VIEW_TYPE = 2;
	/**
	 * getItemViewType returns the literals 0 and 1 rather than these constants, so these values
	 * must stay 0 for movies and 1 for ads.
	 */
	private final int TYPE_MOVIE = 0;
	private final int TYPE_AD = 1;
	private LayoutInflater inflater;
	private ImageResizer mImageWorker;
	private List<Episode> dataList;
	private Context context;
	//广告类别词
	private String adClassName;
	/**
	 * The context is kept for the click handlers, which cast it to FrameFragmentActivity, so it
	 * must be that activity for the review-opening clicks; adClassName is only forwarded to the
	 * player's Details.
	 */
	public IpdSecondAdapter(Context context, ImageResizer mImageWorker, String adClassName) {
		// Inflates with the application instance rather than the passed context, so inflation does
		// not depend on which context was passed.
		this.inflater = LayoutInflater.from(PPStvApp.getInstance());
		this.mImageWorker = mImageWorker;
		this.context = context;
		this.adClassName = adClassName;
	}

	/**
	 * Reads dataList directly, so setDataList must have been called with a non-null list before
	 * the adapter is attached.
	 */
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public int getItemViewType(int position) {
		Episode episode = dataList.get(position);
		// Ad entries map to 1 (TYPE_AD) and all others to 0 (TYPE_MOVIE), so the ListView only
		// hands back a recycled view with the same layout.
		return episode.isEpisodeIsAd() ? 1 : 0;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	public long getItemId(int position) {
		// Ids are just positions, so they do not stay attached to an episode when the list
		// changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		final Episode episode = dataList.get(position);
		MovieHolder movieHolder = null;
		// A fresh row is inflated only when nothing is recycled; passing null as the parent means
		// the root's layout attributes are not applied against the ListView.
		if (convertView == null) {
			switch (type) {
			case TYPE_MOVIE:
				movieHolder = new MovieHolder();
				convertView = inflater.inflate(R.layout.ipd_detail_listview_item, null);
				//标签图标
				movieHolder.iv_icon = (ImageView) convertView.findViewById(R.id.ipd_detail_listview_imageview);
				//近期更新图标1
				movieHolder.iv_soon_image1 = (ImageView) convertView.findViewById(R.id.ipd_detail_soon_image1);
				//近期更新图标2
				movieHolder.iv_soon_image2 = (ImageView) convertView.findViewById(R.id.ipd_detail_soon_image2);
				//近期更新1
				movieHolder.rl_soon1 = (RelativeLayout) convertView.findViewById(R.id.ipd_detail_relativelayout_soon1);
				//近期更新2
				movieHolder.rl_soon2 = (RelativeLayout) convertView.findViewById(R.id.ipd_detail_relativelayout_soon2);
				//电影的接触区域
				movieHolder.rl_movie = (RelativeLayout) convertView.findViewById(R.id.ipd_detail_movie_relativelayoout);
				//近期更新区域
				movieHolder.ll_soon = (LinearLayout) convertView.findViewById(R.id.ipd_detail_soon_update);
				//标题
				movieHolder.tv_name = (TextView) convertView.findViewById(R.id.ipd_detail_listview_name);
				//播放总数
				movieHolder.tv_movie_count = (TextView) convertView.findViewById(R.id.ipd_detail_listview_playtimes);
				//时长
				movieHolder.tv_play_time = (TextView) convertView.findViewById(R.id.ipd_detail_listview_time);
				//近期更新用户名字1
				movieHolder.tv_soon_name1 = (TextView) convertView.findViewById(R.id.ipd_detail_soon_name1);
				//近期更新用户评论1
				movieHolder.tv_soon_time1 = (TextView) convertView.findViewById(R.id.ipd_detail_soon_content1);
				//近期更新用户名字2
				movieHolder.tv_soon_name2 = (TextView) convertView.findViewById(R.id.ipd_detail_soon_name2);
				//近期更新用户评论2
				movieHolder.tv_soon_time2 = (TextView) convertView.findViewById(R.id.ipd_detail_soon_content2);
				//近期更新虚线
				movieHolder.iv_soon_line = (ImageView) convertView.findViewById(R.id.ipd_detail_soon_line);
				// Storing the holder in the tag lets the else branch below fetch the child views
				// without repeating findViewById.
				convertView.setTag(movieHolder);
				break;
			case TYPE_AD:
				AdHolder adHolder = new AdHolder();
				// Ad rows use an empty layout and an empty holder, and the binding switch does
				// nothing for them, so ads show no content from the episode.
				convertView = inflater.inflate(R.layout.ad_item_empty, null);
				convertView.setTag(adHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_MOVIE:
				// The cast relies on the ListView recycling only a view of the same type, which
				// getViewTypeCount and getItemViewType arrange.
				movieHolder = (MovieHolder) convertView.getTag();
				break;
			case TYPE_AD:
				AdHolder adHolder = (AdHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_MOVIE:
			//设置标题
			movieHolder.tv_name.setText(episode.getEpisodeName());
			//设置播放量
			if (TextUtils.isEmpty(episode.getEpisodePlayNum()))
				movieHolder.tv_movie_count.setText("0");
			else
				movieHolder.tv_movie_count.setText(episode.getEpisodePlayNum());
			//时长
			movieHolder.tv_play_time.setText(episode.getEpisodeTm());
			mImageWorker.loadImage(episode.getEpisodeImageUrl(), movieHolder.iv_icon, null);
			// The comment count selects the layout. With 3 comments both slots show entries 0 and
			// 1 and the rest are ignored; with 1, only slot one shows and slot two plus the
			// divider are hidden; with 0, the whole recent-update area is hidden. Every branch
			// sets visibility explicitly because a recycled row may still carry the previous
			// episode's state.
			final int count = episode.getCommentList().size();
			if (count > 0) {
				movieHolder.ll_soon.setVisibility(View.VISIBLE);
				if (count > 1) {
					mImageWorker.loadImage(episode.getCommentList().get(0).getMovieReviewUserImageUrl(), movieHolder.iv_soon_image1, null);
					String tmp_name = episode.getCommentList().get(0).getMovieReviewUserName();
					if (tmp_name == null) {
						tmp_name = "";
					}
					// Names and comments are parsed as HTML, so markup in them is rendered; a null
					// value becomes an empty string first so parsing always gets a string.
					movieHolder.tv_soon_name1.setText(Html.fromHtml(tmp_name));
					String user_comment = episode.getCommentList().get(0).getMovieReviewUserComment();
					if (user_comment == null) {
						user_comment = "";
					}
					//设置用户评论
					movieHolder.tv_soon_time1.setText(Html.fromHtml(user_comment));
					mImageWorker.loadImage(episode.getCommentList().get(1).getMovieReviewUserImageUrl(), movieHolder.iv_soon_image2,
							null);
					String tmp_name1 = episode.getCommentList().get(1).getMovieReviewUserName();
					if (tmp_name1 == null) {
						tmp_name1 = "";
					}
					movieHolder.tv_soon_name2.setText(Html.fromHtml(tmp_name1));
					String user_comment1 = episode.getCommentList().get(1).getMovieReviewUserComment();
					if (user_comment1 == null) {
						user_comment1 = "";
					}
					//设置用户评论
					movieHolder.tv_soon_time2.setText(Html.fromHtml(user_comment1));
					movieHolder.rl_soon2.setVisibility(View.VISIBLE);
					movieHolder.rl_soon1.setVisibility(View.VISIBLE);
					movieHolder.iv_soon_line.setVisibility(View.VISIBLE);
				} else {
					mImageWorker.loadImage(episode.getCommentList().get(0).getMovieReviewUserImageUrl(), movieHolder.iv_soon_image1,
							null);
					String tmp_name = episode.getCommentList().get(0).getMovieReviewUserName();
					if (tmp_name == null) {
						tmp_name = "";
					}
					movieHolder.tv_soon_name1.setText(Html.fromHtml(tmp_name));
					String user_comment = episode.getCommentList().get(0).getMovieReviewUserComment();
					if (user_comment == null) {
						user_comment = "";
					}
					movieHolder.tv_soon_time1.setText(Html.fromHtml(user_comment));
					movieHolder.rl_soon2.setVisibility(View.GONE);
					movieHolder.iv_soon_line.setVisibility(View.GONE);
					movieHolder.rl_soon1.setVisibility(View.VISIBLE);
				}
			} else {
				// Hides the area and both slots so a recycled row shows no comments left over from
				// another episode.
				movieHolder.ll_soon.setVisibility(View.GONE);
				movieHolder.rl_soon2.setVisibility(View.GONE);
				movieHolder.rl_soon1.setVisibility(View.GONE);
			}
			// Listeners are re-created on every bind and capture this position and episode, so a
			// recycled row acts on the item it now shows rather than the earlier one.
			movieHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context == null) {
						return;
					}
					if (episode != null) {
						PPSDataBase mDb = new PPSDataBaseImpl();
						// Writes a history row with state "30" before starting playback; several
						// fields are passed as null.
						mDb.insertHistory2Database(episode.getEpisodeName(), episode.getEpisodeImageUrl(), episode.getEpisodeId(),
								episode.getEpisodeAddress(), episode.getEpisodePlayPosition(), episode.getEpisodeTotalTimes(),
								episode.getEpisodeLanguage(), episode.getEpisodeCoderate(), episode.getEpisodeIndex(), null, "30",
								episode.getEpisodeDp(), episode.getEpisodeClassid(), episode.getEpisodeClassName(), null, null,
								episode.getEpisodeUrlKey(),episode.getEpisodeChannelId(), null);
						// Playback is started only after the history insert returns.
						playLoveChannel(context, episode,position);
					}
				}
			});
			//电影区域
			movieHolder.rl_movie.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context == null) {
						return;
					}
					if (episode != null) {
						// Publishes the current list in the shared extras map before the fragment
						// is created.
						initLoveChannel(context);
						IpdReviewFragment reviewFragment = new IpdReviewFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("followid", episode.getEpisodeChannelId());
						reviewFragment.setArguments(bundle);
						((FrameFragmentActivity)context).openThirdLevel(R.id.content_fg, reviewFragment, null);
					}
				}
			});
			//近期更新区域1
			movieHolder.rl_soon1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context == null) {
						return;
					}
					if (episode != null) {
						initLoveChannel(context);
						IpdReviewFragment reviewFragment = new IpdReviewFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("followid", episode.getEpisodeChannelId());
						reviewFragment.setArguments(bundle);
						((FrameFragmentActivity)context).openSecondLevel(R.id.content_fg, reviewFragment, null);
					}
				}
			});
			//近期更新区域2
			movieHolder.rl_soon2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context == null) {
						return;
					}
					if (episode != null) {
						initLoveChannel(context);
						IpdReviewFragment reviewFragment = new IpdReviewFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("followid", episode.getEpisodeChannelId());
						reviewFragment.setArguments(bundle);
						((FrameFragmentActivity)context).openSecondLevel(R.id.content_fg, reviewFragment, null);
					}
				}
			});
			break;
		case TYPE_AD:
			break;
		}
		return convertView;
	}

	/**
	 * Returns the same list object the adapter renders, so edits made through it change what later
	 * getView calls show.
	 */
	public List<Episode> getDataList() {
		return dataList;
	}

	/**
	 * Stores the reference as given and does not notify the ListView, so callers need
	 * notifyDataSetChanged after replacing it.
	 */
	public void setDataList(List<Episode> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Caches the child views of one movie row and is reused through the row's tag.
	 */
	private final class MovieHolder {
		private TextView tv_name;
		private TextView tv_movie_count;
		private TextView tv_play_time;
		private ImageView iv_icon;
		private RelativeLayout rl_movie;
		private LinearLayout ll_soon;
		private RelativeLayout rl_soon1;
		private RelativeLayout rl_soon2;
		private ImageView iv_soon_line;
		private ImageView iv_soon_image1;
		private ImageView iv_soon_image2;
		private TextView tv_soon_name1;
		private TextView tv_soon_name2;
		private TextView tv_soon_time1;
		private TextView tv_soon_time2;
	}

	/**
	 * Has no fields; ad rows only need a tag of the right type.
	 */
	private final class AdHolder {
	}

	/**
	 * 播放爱频道影片
	 * @param context
	 * @param episode
	 * @param position
	 */
	private void playLoveChannel(Context context, Episode episode, int position) {
		// The extras map is application-wide, so this entry replaces any earlier Details stored
		// under "rightDetailsKey".
		HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
		Details details = new Details();
		// The whole list is passed, and the clicked index travels separately as "currentposition"
		// in the intent.
		details.setDetailsPlayEpisodeList(dataList);
		details.setDetailsState("30");
		details.setDetailsIsVariety("1");
		
		//设置广告类别词
		details.setAdClassName(adClassName);
		
		map.put("rightDetailsKey", details);
		
		final Bundle bundle = new Bundle();
		bundle.putInt("currentposition", position);
		// playstate 2 and isplayhistory "0" are fixed values for this launch path.
		bundle.putInt("playstate", 2);
		
		String followId = episode.getEpisodeChannelId();
		bundle.putString("followid", followId);
		bundle.putString("tvname", episode.getEpisodeName()); 
		bundle.putString("isplayhistory", "0");
		bundle.putString("taskpath", episode.getEpisodeAddress());
		// Starts the player from the adapter's stored context, not the clicked view's.
		final Intent intent = new Intent(context, PPSVideoPlayerActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
		// The player is marked as showing right after startActivity returns.
		PPStvApp.getInstance().setPlayerShowing(true);
		BackDownloadService dwService = BackDownloadService.getInstance();
		//如果当前有下载任务，则停止下载
		if (dwService != null && (dwService.getCurrentTask() != null)) {
			//停止下载
			dwService.pauseDownload();
			//停止下载后，在此设置此前下载的元素，放置修复
			dwService.setPausedTask(dwService.getCurrentTask());
			// The running task is remembered as paused and then cleared as current, so the service
			// reports no current task afterwards.
			dwService.setCurrentTask(null);
		}
		
		// Stays null for logged-out users, so the visit report then carries no token.
		String user_id = null;
		UserSession av = UserSession.getInstance();
		if (av.isLoggedIn()) {
			user_id = av.getToken();
		}
		MessageToService mts = MessageToService.getInstance();
		// Sends a visit record with the token, followId and episode id; the log lines after it
		// print the category fields as the literal null.
		mts.sendVisitDeliverToService(user_id, followId, episode.getEpisodeId());
		Log.d("ppsinfo", "爱频道订阅ID:"+followId);
		Log.d("ppsinfo", "爱频道影片ID:"+episode.getEpisodeId());
		Log.d("ppsinfo", "爱频道影片名字:"+episode.getEpisodeName());
		Log.d("ppsinfo", "爱频道用户点击位置:"+position);
		Log.d("ppsinfo", "爱频道影片播放位置:"+episode.getEpisodePlayPosition());
		Log.d("ppsinfo", "爱频道影片播放地址:"+episode.getEpisodeAddress());
		Log.d("ppsinfo", "爱频道影片一级ID:"+null);
		Log.d("ppsinfo", "爱频道影片一级名字:"+null);
		Log.d("ppsinfo", "爱频道影片二级ID:"+null);
		Log.d("ppsinfo", "爱频道影片二级名字:"+null);
	}

	/**
	 * 初始化爱频道
	 * @param context
	 */
	private void initLoveChannel(Context context) {
		//传入数据
		HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
		Details details = new Details();
		details.setDetailsPlayEpisodeList(dataList);
		details.setDetailsState("30");
		details.setDetailsIsVariety("1");
		map.put("rightDetailsKey", details);
	}
}
