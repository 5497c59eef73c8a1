/*
 * Parses a JSON response of uploaded videos into Episode objects and stores the list in the
 * app-wide extras map under "videoKey". parseJson checks "retcode" and reads "total_page" from
 * "data.page". It then passes each entry of "data.datas" to getEpisodeData, which returns null for
 * an entry missing any field, so that entry is skipped. The list is created once per instance, so
 * calling parseJson again on the same object appends to the same list and stores it again.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.Episode;
import tv.pps.modules.Log;

public class ParseLoveChannelUserUploadVideoJson {

	private List<Episode> dataList;
	private HashMap<String, Object> map;

	public ParseLoveChannelUserUploadVideoJson() {
		dataList = new ArrayList<Episode>();
		map = PPStvApp.getInstance().getExtras();
	}

	/**
	 * Returns true only when the response parses and retcode is "200". Any other code, malformed
	 * JSON, or a missing "data", "page" or "total_page" logs the failure and returns false.
	 */
	public boolean parseJson(String result) {

		if (result == null || result.equals("")) {
			return false;
		}

		try {
			Episode episode;
			JSONObject jsonObject = new JSONObject(result);
			String resultCode = jsonObject.getString("retcode");

			if (resultCode.equals("200")) {

				JSONObject jsonSet = jsonObject.getJSONObject("data");
				JSONObject jsonPage = jsonSet.getJSONObject("page");
				String totalPage = jsonPage.getString("total_page");

				JSONArray jsonArray = null;
				JSONObject jon_video = null;

				try {
					// getJSONArray throws when "datas" is not an array, which sends control to the
					// single-object fallback below. The per-entry try keeps one bad entry from
					// dropping the rest.
					jsonArray = jsonSet.getJSONArray("datas");
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							jon_video = (JSONObject) jsonArray.get(i);
							episode = getEpisodeData(jon_video, totalPage);
							if (episode != null){
								dataList.add(episode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();

					// "datas" may hold a single object instead of an array
					try {
						jon_video = jsonSet.getJSONObject("datas");
						episode = getEpisodeData(jon_video, totalPage);
						if (episode != null){
							dataList.add(episode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				
				// Reached even when "datas" is neither an array nor an object, so a successful
				// parse can store an empty list.
				map.put("videoKey", dataList);
				Log.i("listlogic", "上传视频json解析成功");
				return true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i("listlogic", "上传视频json解析失败");
		return false;
	}

	/**
	 * Every listed key must be present, because org.json's getString throws on a missing key; that
	 * exception yields null, and the caller drops the entry. The page total is copied onto each
	 * episode.
	 */
	private Episode getEpisodeData(JSONObject jsonObject, String totalPage) {
		Episode episode = null;
		try {
			episode = new Episode();
			episode.setEpisodeTotalPage(totalPage);

			episode.setEpisodeChannelId(jsonObject.getString("channel_id"));
			episode.setEpisodeChannelName(jsonObject.getString("channel_name"));
			episode.setEpisodeClassid(jsonObject.getString("class_id"));
			episode.setEpisodeClassName(jsonObject.getString("class_name"));
			episode.setEpisodeId(jsonObject.getString("upload_id"));
			episode.setEpisodeName(jsonObject.getString("file_title"));
			episode.setEpisodeInfo(jsonObject.getString("file_content"));
			episode.setEpisodeImageUrl(jsonObject.getString("img"));
			episode.setEpisodeAddTime(jsonObject.getString("addtime"));
			episode.setEpisodePlayNum(jsonObject.getString("play_num"));
			episode.setEpisodeDp(jsonObject.getString("video_id"));
			episode.setEpisodeTag(jsonObject.getString("file_tag"));
			episode.setEpisodeTm(jsonObject.getString("video_time"));
			episode.setEpisodeUrlKey(jsonObject.getString("url_key"));
			
			episode.setEpisodeIsVerify(jsonObject.getString("is_verify"));
			episode.setEpisodeVerifyName(jsonObject.getString("verify_name"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return episode;

	}
}
