/*
 * Parses a channel search response into MovieData entries, one per verified channel. Each entry
 * carries the search's page count and total hit count plus a nested list of that channel's recent
 * videos. The list is put into the application's shared extras map under "channelKey", the same
 * key the subscribed-channel parser uses. Unverified or malformed channels are skipped one by one,
 * while a bad retcode, page block or body returns false without publishing.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;
import tv.pps.modules.Log;

public class ParseLoveChannelSearchChannelJson {
	/**
	 * The list is kept across calls, so each parseJson on one instance appends to the same list
	 * and publishes it again.
	 */
	private List<MovieData> dataList = new ArrayList<MovieData>();
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

	/**
	 * 解析搜索
	 * 
	 * @param jsonDatas
	 * @return
	 */
	public boolean parseJson(String jsonDatas) {
		if (jsonDatas != null && !jsonDatas.equals("")) {
			try {
				JSONObject json = new JSONObject(jsonDatas);
				String retCode = json.getString("retcode");
				if (retCode.equals("200")) {

					JSONObject jo_data = json.getJSONObject("data");
					JSONObject jo_page = jo_data.getJSONObject("page");
					// The page totals are read once and copied onto every channel entry, because
					// the list itself carries no header object.
					String pageAllCount = jo_page.getString("total_page");
					String allSize = jo_page.getString("total");
					JSONArray ja_datas = jo_data.getJSONArray("datas");

					for (int i = 0; i < ja_datas.length(); i++) {
						try {
							JSONObject jb = (JSONObject) ja_datas.get(i);
							String is_verify = jb.getString("is_verify");
							// Only channels whose is_verify is exactly the string "1" are kept.
							// Any other value skips the entry, and a missing key throws and skips
							// it too.
							if(!is_verify.equals("1")){
								continue;
							}
							MovieData movieData = new MovieData();
							movieData.setMovieDataTotalPage(pageAllCount);// 总页数
							movieData.setMovieDataTotalSize(allSize); // 总条数
							movieData.setMovieDataChannelId(jb.getString("channel_id"));
							movieData.setMovieDataChannelName(jb.getString("channel_name"));
							movieData.setMovieDataSmallImageUrl(jb.getString("channel_face"));
							movieData.setMovieDataStyle(jb.getString("channel_domain"));
							movieData.setMovieDataVm(jb.getString("channel_point"));
							movieData.setMovieDataVideoNum(jb.getString("video_num"));
							movieData.setMovieDataSubscribedNum(jb.getString("subscribed_num"));
							movieData.setMovieDataUserId(jb.getString("user_id"));
							movieData.setMovieDataPlayNum(jb.getString("play_num"));

							// An empty video_datas string leaves the upload list empty, while a
							// missing key throws and drops the whole channel.
							String updateDatas = jb.getString("video_datas");
							if (updateDatas != null && !updateDatas.equals("")) {
								JSONArray ja_update = jb.getJSONArray("video_datas");
								List<MovieData> updateList = movieData.getUploadList();
								for (int j = 0; j < ja_update.length(); j++) {
									try {
										MovieData movieDataItem = new MovieData();
										JSONObject jo_update = ja_update.getJSONObject(j);
										movieDataItem.setMovieDataId(jo_update.getString("upload_id"));
										movieDataItem.setMovieDataTm(jo_update.getString("video_time"));
										movieDataItem.setMovieDataUrlKey(jo_update.getString("url_key"));
										movieDataItem.setMovieDataName(jo_update.getString("file_title"));
										movieDataItem.setMovieDataLure(jo_update.getString("file_content"));
										movieDataItem.setMovieDataSmallImageUrl(jo_update.getString("img"));
										movieDataItem.setMovieDataAddTm(jo_update.getString("addtime"));
										movieDataItem.setMovieDataPlayNum(jo_update.getString("play_num"));
										// The play address comes from play_url here, not from
										// video_id as in the episode parsers.
										movieDataItem.setMovieDataDp(jo_update.getString("play_url"));
										movieDataItem.setMovieDataTag(jo_update.getString("file_tag"));
										updateList.add(movieDataItem);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							dataList.add(movieData);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					map.put("channelKey", dataList);
					Log.i("listlogic", "搜索json解析成功");
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("listlogic", "搜索json解析失败");
		}
		return false;
	}
}
