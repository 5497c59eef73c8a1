/*
 * Parses a channel's video-list JSON response into Episode objects, each with its MovieReview
 * comments, and puts the list into the application's shared extras map under "videoKey". Unlike
 * the detail parser, it reads no page or channel header, only data.datas. Entries that fail are
 * logged and skipped, while a bad retcode or body returns false and publishes nothing.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.Episode;
import tv.pps.tpad.bean.MovieReview;
import tv.pps.modules.Log;

public class ParseLoveChannelDetailsVideoJson {

	/**
	 * The list is kept across calls, so calling parseJson twice on one instance appends the second
	 * response's episodes after the first and publishes the same list object again.
	 */
	private List<Episode> dataList = new ArrayList<Episode>();
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

	/**
	 * 解析详情视频列表
	 * @param jsonDatas
	 * @return
	 */
	public boolean parseJson(String jsonDatas) {
		if (jsonDatas != null && !jsonDatas.equals("")) {
			try {
				JSONObject json = new JSONObject(jsonDatas);
				String retCode = json.getString("retcode");
				// Only "200" counts as success, and anything else falls through to the failure log
				// and false.
				if(retCode.equals("200")){

					JSONObject jo_data = json.getJSONObject("data");

					JSONArray ja_datas=jo_data.getJSONArray("datas");

					for (int i = 0; i < ja_datas.length(); i++) {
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

							// A missing cmt key throws here and drops the episode, and an empty
							// string means the episode has no comments.
							String comment = jb.getString("cmt");
							if(comment!=null && !comment.equals("")){

								JSONArray ja_comment = jb.getJSONArray("cmt");
								List<MovieReview> commentList = episode.getCommentList();
								// A comment that fails to parse is skipped without affecting the
								// episode or its other comments.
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

					// The list is published even when datas is empty, so success can come with an
					// empty list.
					map.put("videoKey", dataList);
					Log.i("listlogic", " 详情视频json解析成功");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("listlogic", "详情视频json解析失败");
		}
		return false;
	}
}
