/*
 * Parses the list of channels the current user subscribes to into MovieData entries, built one at
 * a time by getMovieData. The result is put into the application's shared extras map under
 * "channelKey". datas may be either an array or a single object, and both shapes are handled.
 * Retcode "208" is accepted as a successful response with no channels, while any other non-"200"
 * retcode or a missing page block returns false without publishing.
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

public class ParseLoveChannelUserChannelJson {

	/**
	 * The list is kept across calls, so parsing another response on the same instance appends to
	 * this list.
	 */
	private List<MovieData> dataList = new ArrayList<MovieData>();
	private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

	/**
	 * 解析当前用户订阅所有频道列表
	 * @param jsonDatas
	 * @return
	 */
	public boolean parseJson(String jsonDatas) {
		if (jsonDatas != null && !jsonDatas.equals("")) {
			try {
				JSONObject json = new JSONObject(jsonDatas);
				String retCode = json.getString("retcode");
				if(retCode.equals("200")){
					JSONObject jo_data = json.getJSONObject("data");
					JSONObject jo_page = jo_data.getJSONObject("page");
					String pageCount = jo_page.getString("total_page");
					// This inner try exists only to fall back to the single-object form when datas
					// is not an array.
					try{
						JSONArray ja_datas=jo_data.getJSONArray("datas");
						for (int i = 0; i < ja_datas.length(); i++) {
							JSONObject jb=(JSONObject) ja_datas.get(i);
							MovieData movieData = getMovieData(jb, pageCount);
							// getMovieData returns null for an entry with a missing channel field,
							// so that entry is skipped rather than ending the loop.
							if(movieData != null){
								dataList.add(movieData);
							}
						}
					}catch(Exception e){
						// A non-object element inside a real array also lands here. Reading datas
						// as an object then throws, and the outer catch returns false even though
						// earlier channels were already added to the list.
						e.printStackTrace();
						//datas 不是数组时按单个对象解析//
						JSONObject jb=jo_data.getJSONObject("datas");
						MovieData movieData = getMovieData(jb, pageCount);
						if(movieData != null){
							dataList.add(movieData);
						}
					}
					map.put("channelKey", dataList);
					Log.i("listlogic", "频道json解析成功");
					return true;
				}else if(retCode.equals("208")){
					map.put("channelKey", dataList);
					Log.i("listlogic", "频道json解析成功-没有数据");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("listlogic", "频道json解析失败");
		}
		return false;
	}
	
	/**
	 * Builds one channel entry stamped with the given page count. It returns null if any channel
	 * field is missing, while a bad video item only drops that item.
	 */
	private MovieData getMovieData(JSONObject jb,String pageCount){
		
		MovieData movieData = null;
		try{
			movieData = new MovieData();
			movieData.setMovieDataTotalPage(pageCount);
			movieData.setMovieDataChannelId(jb.getString("channel_id"));
			movieData.setMovieDataChannelName(jb.getString("channel_name"));
			movieData.setMovieDataSmallImageUrl(jb.getString("channel_face"));
			movieData.setMovieDataStyle(jb.getString("channel_domain"));
			movieData.setMovieDataVm(jb.getString("channel_point"));
			movieData.setMovieDataVideoNum(jb.getString("video_num"));
			movieData.setMovieDataSubscribedNum(jb.getString("subscribed_num"));
			movieData.setMovieDataUserId(jb.getString("user_id"));
			movieData.setMovieDataPlayNum(jb.getString("play_num"));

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
						movieDataItem.setMovieDataDp(jo_update.getString("play_url"));
						movieDataItem.setMovieDataTag(jo_update.getString("file_tag"));
						updateList.add(movieDataItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// The partly filled object is discarded so that the caller can detect the failure by
			// the null.
			movieData = null;
		}
	
		return movieData;
	}
}
