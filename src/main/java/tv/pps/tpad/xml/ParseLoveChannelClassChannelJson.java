/*
 * Parses the subscribed-channel list JSON into MovieData objects and stores the list in the
 * application's shared extras map under "classKey". Only channels whose is_verify is "1" are kept,
 * and each carries the page count plus its nested uploaded videos in its upload list.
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

public class ParseLoveChannelClassChannelJson {

	
	/**
	 * This list is an instance field, so calling parseJson twice on the same object appends to the
	 * list that was already stored.
	 */
	private List<MovieData> dataList =new ArrayList<MovieData>();//保存结果数据
	private HashMap<String,Object> map=PPStvApp.getInstance().getExtras();//保存结果集
	
	/**
	 * 解析频道json数据
	 * @param result  
	 */	
	public boolean parseJson(String result) {
		// Null or empty input returns false without the failure log.
		if(result!=null&&!result.equals("")){
		try{
			JSONObject raason = new JSONObject(result);
			String retcode=raason.getString("retcode");
			if(retcode.equals("200")){
				JSONObject objectData = raason.getJSONObject("data");
				JSONObject objectPage = objectData.getJSONObject("page");
				// total_page is copied into every channel, so each list item carries the page
				// count.
				String pageSum = objectPage.getString("total_page");
				JSONArray objectNum =objectData.getJSONArray("datas");
				for(int i=0;i<objectNum.length();i++){
					// Each entry has its own try, so a malformed entry or a missing field skips
					// only that channel.
					try{
						JSONObject singleDate = (JSONObject)objectNum.get(i); 
						String isVerify=singleDate.getString("is_verify");
						// Entries whose is_verify is anything other than "1" are dropped.
						if(isVerify.equals("1")){
						MovieData data=new MovieData();
							data.setMovieDataTotalPage(pageSum);
							data.setMovieDataChannelId(singleDate.getString("channel_id"));
							data.setMovieDataChannelName(singleDate.getString("channel_name"));
							data.setMovieDataSmallImageUrl(singleDate.getString("channel_face"));
							data.setMovieDataStyle(singleDate.getString("channel_domain"));
							data.setMovieDataVm(singleDate.getString("channel_point"));
							data.setMovieDataVideoNum(singleDate.getString("video_num"));
							data.setMovieDataSubscribedNum(singleDate.getString("subscribed_num"));
							data.setMovieDataUserId(singleDate.getString("user_id"));
							data.setMovieDataPlayNum(singleDate.getString("play_num"));
							
							// getString throws when video_datas is absent, which skips the whole
							// channel through the catch below; an empty string means the channel
							// has no nested videos.
							String uploadDatas=singleDate.getString("video_datas");
							if(uploadDatas!=null&&!uploadDatas.equals("")){
								JSONArray uploadDataArray=singleDate.getJSONArray("video_datas");
								// Videos go into the list that the channel object returns, so they
								// become part of that channel.
								List<MovieData> uploadDatasList=data.getUploadList();
								for(int j=0;j<uploadDataArray.length();j++){
									// A bad video entry is skipped on its own, and the channel is
									// still added.
									try{
										MovieData uploadData=new MovieData();
										JSONObject uploadDataSigle=uploadDataArray.getJSONObject(j);
										uploadData.setMovieDataId(uploadDataSigle.getString("upload_id"));
										uploadData.setMovieDataTm(uploadDataSigle.getString("video_time"));
										uploadData.setMovieDataUrlKey(uploadDataSigle.getString("url_key"));
										uploadData.setMovieDataName(uploadDataSigle.getString("file_title"));
										uploadData.setMovieDataLure(uploadDataSigle.getString("file_content"));
										uploadData.setMovieDataSmallImageUrl(uploadDataSigle.getString("img"));
										uploadData.setMovieDataAddTm(uploadDataSigle.getString("addtime"));
										uploadData.setMovieDataPlayNum(uploadDataSigle.getString("play_num"));
										uploadData.setMovieDataDp(uploadDataSigle.getString("play_url"));	
										uploadData.setMovieDataTag(uploadDataSigle.getString("file_tag"));
										uploadDatasList.add(uploadData);
									}catch(Exception e ){
										e.printStackTrace();
									}
								}
							}
						dataList.add(data);
						}
					}catch(Exception e ){
						e.printStackTrace();
					}
				}
				// The list is stored even when every entry was filtered out.
				map.put("classKey", dataList);
				Log.i("listlogic", "频道json解析成功");
				return true;
			}else if(retcode.equals("208")){
				map.put("classKey", dataList);
				Log.i("listlogic", "频道json解析成功-没有数据");
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Log.i("listlogic", "频道json解析失败");
		return false;
		}else{
			return false;
		}
	}
	
	
}
