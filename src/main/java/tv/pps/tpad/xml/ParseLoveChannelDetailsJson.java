/*
 * Parses a channel-detail JSON response into the Details object held in the field. It fills the
 * page count and the channel header fields first, then adds one Episode per entry of data.datas,
 * each with its own list of MovieReview comments. The filled Details is put into the application's
 * shared extras map under "rightDetailsKey", and the boolean result tells the caller whether that
 * happened. A bad episode or comment is logged and skipped. A missing header field, a retcode
 * other than "200" or an unparseable body makes the call return false without publishing anything.
 */
package tv.pps.tpad.xml;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.Details;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.bean.MovieReview;
import tv.pps.modules.Log;

public class ParseLoveChannelDetailsJson {
	private Details details = new Details();
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

	/**
	 * 解析详情
	 * @param detailsDatas
	 * @return
	 */
	public boolean parseJson(String detailsDatas) {
		if (detailsDatas != null && !detailsDatas.equals("")) {
			try {
				// Episodes are added straight into the list that Details exposes, so nothing has
				// to be handed back to it after the loop.
				List<Episode> dataList = details.getDetailsPlayEpisodeList();
				JSONObject json = new JSONObject(detailsDatas);
				String retcode = json.getString("retcode");
				// Any other retcode falls through to the failure log below and returns false, and
				// a missing retcode key throws and ends up there as well.
				if(retcode.equals("200")){
					JSONObject jo_data = json.getJSONObject("data");
					JSONObject jo_page = jo_data.getJSONObject("page");
					JSONObject jo_detail = jo_data.getJSONObject("channel");

					// Header fields are set before datas is read, so a later failure can leave
					// this Details partly filled, but it is only published after the loop
					// completes.
					details.setDetailsTotalPage(jo_page.getString("total_page"));

					details.setDetailsId(jo_detail.getString("channel_id"));		//频道id
					details.setDetailsName(jo_detail.getString("channel_name"));		//频道名称
					details.setDetailsInfo(jo_detail.getString("channel_intro"));		//频道简介
					details.setDetailsPlayNum(jo_detail.getString("play_num"));		//播放数
					details.setDetailsSubsciberNum(jo_detail.getString("subscribed_num"));		//订阅数
					details.setDetailsImageUrl(jo_detail.getString("channel_face"));		//频道头像
					details.setDetailsVideoNum(jo_detail.getString("video_num"));	//视频数
					details.setDetailsVote(jo_detail.getString("channel_point"));	//point

					details.setDetailsIsFollow(jo_detail.getBoolean("is_follow"));
					details.setDetailsIsPoint(jo_detail.getBoolean("is_point"));
					details.setDetailsUserId(jo_detail.getString("user_id"));

					// These two are fixed values, not read from the response.
					details.setDetailsState("30");
					details.setDetailsIsVariety("1");

					JSONArray ja_datas=jo_data.getJSONArray("datas");

					for (int i = 0; i < ja_datas.length(); i++) {
						// Each episode has its own try, so a missing key in one entry drops only
						// that episode and the loop carries on with the next.
						try{
							JSONObject jb=(JSONObject) ja_datas.get(i);
							Episode episode=new Episode();

							episode.setEpisodeId(jb.getString("upload_id"));		//视频id
							episode.setEpisodeUrlKey(jb.getString("url_key"));
							episode.setEpisodeClassid(jb.getString("class_id"));
							episode.setEpisodeClassName(jb.getString("class_name"));
							episode.setEpisodeName(jb.getString("file_title"));
							episode.setEpisodeInfo(jb.getString("file_content"));	//剧集简介
							episode.setEpisodeTag(jb.getString("file_tag"));
							episode.setEpisodePlayNum(jb.getString("play_num"));
							episode.setEpisodeAddTime(jb.getString("addtime"));
							episode.setEpisodeImageUrl(jb.getString("img"));
							episode.setEpisodeTm(jb.getString("video_time"));		//剧集时间
							episode.setEpisodeDp(jb.getString("video_id"));

							// cmt is read as a string only to test for emptiness: an empty string
							// means no comments, otherwise it is read again as an array. A missing
							// cmt key throws and drops the whole episode.
							String comment = jb.getString("cmt");
							if(comment !=null && !comment.equals("")){
								JSONArray ja_comment = jb.getJSONArray("cmt");
								List<MovieReview> commentList = episode.getCommentList();
								for (int j = 0; j < ja_comment.length(); j++) {
									try{
										MovieReview movieReview = new MovieReview();
										JSONObject jb_comment=ja_comment.getJSONObject(j);
										movieReview.setMovieReviewUserId(jb_comment.getString("user_id"));
										movieReview.setMovieReviewUserName(jb_comment.getString("nick_name"));
										movieReview.setMovieReviewUserComment(jb_comment.getString("cmt_text"));
										movieReview.setMovieReviewCmtId(jb_comment.getString("cmt_id"));
										movieReview.setMovieReviewViedoId(jb_comment.getString("upload_id"));
										movieReview.setMovieReviewUserImageUrl(jb_comment.getString("user_face"));
										commentList.add(movieReview);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}

							dataList.add(episode);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					// This is reached only when the page, channel and datas fields all parsed,
					// even if every episode was skipped.
					map.put("rightDetailsKey", details);
					Log.i("listlogic"," 详情json解析成功");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("listlogic", "详情json解析失败");
		}
		return false;
	}
}
