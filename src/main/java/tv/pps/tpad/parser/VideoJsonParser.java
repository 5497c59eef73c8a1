/*
 * Parses a user's uploaded-video JSON reply into Episode objects and stores them in the extras map
 * under videoKey. Only retcode "200" succeeds. data.page.total_page is copied into every Episode,
 * and datas is read as an array or, failing that, as a single object. Bad entries are dropped one
 * by one, so success can come with a short or empty list.
 */
package tv.pps.tpad.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.Episode;

/**
 * 用户上传视频json解析类（获取用户视频列表）
 * 
 */
public class VideoJsonParser {

	// 存放上传视频集合
	private List<Episode> videos = new ArrayList<Episode>();
	/**
	 * Taken from the app in the constructor, so this parser writes into the same extras map the
	 * other parsers use.
	 */
	private HashMap<String, Object> dataMap ;

	public VideoJsonParser() {
		dataMap = PPStvApp.getInstance().getExtras();
	}

	public boolean parseVideos(String jsonData) {
		if (jsonData != null && !jsonData.equals("")) {
			JSONObject rootJSONObject;
			try {
				rootJSONObject = new JSONObject(jsonData);
				//返回码
				String retcode = rootJSONObject.getString("retcode");
				// A "208" reply is a failure here, unlike in UserChannelJsonParser.
				if (retcode.equals("200")) {
					//data
					JSONObject data = rootJSONObject.getJSONObject("data");
					//总页数
					String totalPage = (data.getJSONObject("page")
							.getString("total_page"));

					// datas 可能是数组，也可能是单个对象
					try {
						//datas
						JSONArray datas = data.getJSONArray("datas");
						for (int i = 0; i < datas.length(); i++) {
							// Per-element catch: a bad element is skipped and, unlike in
							// UserChannelJsonParser, never routes to the single-object branch.
							try {
								// datas中的视频对象
								JSONObject dataObject = (JSONObject) datas.get(i);
								//解析视频
								Episode episode = parseVideo(dataObject, totalPage);

								if (episode != null) {
									videos.add(episode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

						// This branch has its own catch. If datas is neither an array nor an
						// object, the error is logged and the call still stores the list and
						// returns true.
						try {
							// datas 为单个视频对象
							Episode temp = parseVideo(data.getJSONObject("datas"),
									totalPage);
							if (temp != null) {
								videos.add(temp);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					// 存到dataMap中
					dataMap.put("videoKey", videos);
					PpsLog.info("listlogic", "上传视频json解析成功");
					return true;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		PpsLog.info("listlogic", "上传视频json解析失败");
		return false;
	}

	/**
	 * 解析视频节点
	 * 
	 * @param obj
	 *            用户视频标签内容对象
	 * @param totalPage
	 *            总页数
	 * @return 视频对象，解析失败时为null
	 */
	private Episode parseVideo(JSONObject obj, String totalPage) {
		// All sixteen keys are required. If any is missing, the Episode is discarded and null is
		// returned, which the callers skip.
		try {
			Episode episode = new Episode();
			// 总页数
			episode.setTotalPage(totalPage);
			// 频道id
			episode.setChannelId(obj.getString("channel_id"));
			// 频道名称
			episode.setChannelName(obj.getString("channel_name"));
			// 分类id
			episode.setClassId(obj.getString("class_id"));
			// 分类名称
			episode.setClassName(obj.getString("class_name"));
			// 视频标识
			episode.setUploadId(obj.getString("upload_id"));
			// 视频标题
			episode.setFileTitle(obj.getString("file_title"));
			// 视频描述
			episode.setFileContent(obj.getString("file_content"));
			// 视频截图
			episode.setImg(obj.getString("img"));
			// 上传或更新时间
			episode.setAddTime(obj.getString("addtime"));
			// 播放数
			episode.setPlayNum(obj.getString("play_num"));
			// vid
			episode.setVideoId(obj.getString("video_id"));
			// 视频标签
			episode.setFileTag(obj.getString("file_tag"));
			// 视频时长
			episode.setVideoTime(obj.getString("video_time"));
			// 播放页面 url
			episode.setUrlKey(obj.getString("url_key"));
			// 是否审核
			episode.setIsVerify(obj.getString("is_verify"));
			// 显示审核状态
			episode.setVerifyName(obj.getString("verify_name"));
			return episode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
