/*
 * Parses a JSON response of user videos, each with its embedded comments, into Episode objects
 * that hold MovieReview lists, and stores them in the app-wide extras map under "videoKey". Unlike
 * the upload parser, "datas" must be an array; anything else fails the whole parse. Entries and
 * comments are parsed in their own try blocks, so a bad one is skipped without losing its
 * neighbours. The list is a field, so repeated calls on one instance append to it.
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

public class ParseLoveChannelUserVideoJson {

	private List<Episode> dataList;
	private HashMap<String, Object> map;

	public ParseLoveChannelUserVideoJson() {
		dataList = new ArrayList<Episode>();
		map = PPStvApp.getInstance().getExtras();
	}

	public boolean parseJson(String result) {

		if (result == null || result.equals("")) {
			return false;
		}

		// Set to true only after the list has been stored, so every failure path, including a
		// retcode other than "200", falls through to the failure log.
		boolean returnValue = false;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultCode = jsonObject.getString("retcode");

			if (resultCode.equals("200")) {

				JSONObject jsonSet = jsonObject.getJSONObject("data");
				JSONObject jsonPage = jsonSet.getJSONObject("page");
				String totalPage = jsonPage.getString("total_page");

				JSONArray jsonArray = jsonSet.getJSONArray("datas");
				for (int i = 0; i < jsonArray.length(); i++) {
					Episode episode = null;
					try {
						JSONObject jon_video = (JSONObject) jsonArray.get(i);
						episode = new Episode();
						episode.setEpisodeTotalPage(totalPage);

						episode.setEpisodeChannelId(jon_video.getString("channel_id"));
						episode.setEpisodeChannelName(jon_video
								.getString("channel_name"));
						episode.setEpisodeClassid(jon_video.getString("class_id"));
						episode.setEpisodeClassName(jon_video
								.getString("class_name"));
						episode.setEpisodeId(jon_video.getString("upload_id"));
						episode.setEpisodeName(jon_video.getString("file_title"));
						episode.setEpisodeInfo(jon_video.getString("file_content"));
						episode.setEpisodeImageUrl(jon_video.getString("img"));
						episode.setEpisodeAddTime(jon_video.getString("addtime"));
						episode.setEpisodePlayNum(jon_video.getString("play_num"));
						episode.setEpisodeDp(jon_video.getString("video_id"));
						episode.setEpisodeTag(jon_video.getString("file_tag"));
						episode.setEpisodeTm(jon_video.getString("video_time"));
						episode.setEpisodeUrlKey(jon_video.getString("url_key"));

						// A missing "cmt" key throws here and drops the whole episode. An empty
						// string means no comments, and only a non-empty value is read as an
						// array.
						String temp_cmt = jon_video.getString("cmt");
						if (temp_cmt != null && !temp_cmt.equals("")) {
							JSONArray jsonArray1 = jon_video.getJSONArray("cmt");
							// Reviews are appended to the list the episode itself returns, so they
							// travel with the episode rather than being stored separately.
							List<MovieReview> list = episode.getCommentList();
							for (int j = 0; j < jsonArray1.length(); j++) {
								JSONObject jon_review;
								MovieReview movieReview;
								try {
									movieReview = new MovieReview();
									jon_review = jsonArray1.getJSONObject(j);

									// Each review needs all six keys; one missing key skips only
									// that review, and the episode is kept.
									movieReview.setMovieReviewUserId(jon_review.getString("user_id"));
									movieReview.setMovieReviewUserName(jon_review.getString("nick_name"));
									movieReview.setMovieReviewUserComment(jon_review.getString("cmt_text"));
									movieReview.setMovieReviewCmtId(jon_review.getString("cmt_id"));
									movieReview.setMovieReviewViedoId(jon_review.getString("upload_id"));
									movieReview.setMovieReviewUserImageUrl(jon_review.getString("user_face"));

									list.add(movieReview);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Added only after all fields and comments were read, so a failed field
						// leaves no half-filled episode in the list.
						dataList.add(episode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				map.put("videoKey", dataList);
				Log.i("listlogic", "视频json解析成功");

				returnValue = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!returnValue) {
			Log.i("listlogic", "视频json解析失败");
		}
		return returnValue;
	}
}
