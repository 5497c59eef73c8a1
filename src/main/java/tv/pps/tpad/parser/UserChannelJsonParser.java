/*
 * Parses a "my channel" JSON reply into ChannelItem objects, each with its nested list of uploaded
 * videos, and stores the list in the extras map under channelKey, a key SubscriptionXmlParser also
 * writes. For retcode "200", data.page.total_page is read first, then datas, which may be an array
 * or a single object. Retcode "208" stores the list as it is and also counts as success. Any other
 * code, a missing page node or an unreadable datas returns false.
 */
package tv.pps.tpad.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.model.ChannelItem;

/**
 * 我的频道-频道.json解析类
 * 
 */
public class UserChannelJsonParser {
	// 存放上传频道集合
	private List<ChannelItem> channels = new ArrayList<ChannelItem>();
	private HashMap<String, Object> dataMap = PPStvApp.getInstance().getExtras();

	public boolean parseChannels(String jsonData) {
		if (jsonData != null && !jsonData.equals("")) {
			// 获取json对象
			JSONObject rootJSONObject;
			try {
				rootJSONObject = new JSONObject(jsonData);
				// 获取返回码
				String retcode = rootJSONObject.getString("retcode");

				if (retcode.equals("200")) {
					// 数据
					JSONObject data = rootJSONObject.getJSONObject("data");
					// 获取总页数
					String totalPage = (data.getJSONObject("page")
							.getString("total_page"));

					// datas 可能是数组，也可能是单个对象
					try {
						// 数组
						JSONArray datas = data.getJSONArray("datas");
						// A non-object element makes the cast throw and jumps to the single-object
						// branch. There getJSONObject fails on an array, so the call returns false
						// with nothing stored.
						for (int i = 0; i < datas.length(); i++) {
							JSONObject dataObject = (JSONObject) datas.get(i);
							// 解析频道，并设置总页数
							ChannelItem channelItem = parseChannel(dataObject,
									totalPage);

							// A channel missing a required key comes back null and is dropped
							// without stopping the loop.
							if (channelItem != null) {
								channels.add(channelItem);
							}
						}
					} catch (Exception e) {
						// 单个对象
						e.printStackTrace();
						JSONObject dataObjects = data.getJSONObject("datas");

						// 解析频道，并设置总页数
						ChannelItem channelItem = parseChannel(dataObjects,
								totalPage);
						if (channelItem != null) {
							channels.add(channelItem);
						}
					}

					// 存到dataMap中
					dataMap.put("channelKey", channels);
					PpsLog.info("listlogic", "频道json解析成功");
					return true;
				} else if (retcode.equals("208")) {
					// 没有数据，存入空集合
					dataMap.put("channelKey", channels);
					PpsLog.info("listlogic", "频道json解析成功-没有数据");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		PpsLog.info("listlogic", "频道json解析失败");
		return false;
	}

	/**
	 * 解析“频道”节点
	 * 
	 * @param channel
	 *            频道json对象
	 * @param totalPage
	 *            总页数
	 * @return 频道对象，解析失败时为null
	 */
	private ChannelItem parseChannel(JSONObject channel, String totalPage) {
		// Every top-level key read below is required; a missing one throws, the catch logs it, and
		// null is returned so the caller drops this channel. An empty video_datas skips the video
		// loop. A video_datas that is not a JSON array makes getJSONArray throw, which also nulls
		// the whole channel.
		try {
			// 实例化对象，数据加入对象后添加到List中。
			ChannelItem channelItem = new ChannelItem();
			// 把总页数加入channelItem
			channelItem.setTotalPage(totalPage);
			// 频道ID
			channelItem.setChannelId(channel.getString("channel_id"));
			// 频道名
			channelItem.setChannelName(channel.getString("channel_name"));
			// 头像
			channelItem.setImg(channel.getString("channel_face"));
			// 频道域名
			channelItem.setDomain(channel.getString("channel_domain"));
			// 评分
			channelItem.setPoint(channel.getString("channel_point"));

			// 视频总数
			channelItem.setVideoNum(channel.getString("video_num"));
			// 订阅数
			channelItem.setSubscribedNum(channel.getString("subscribed_num"));
			// 用户ID
			channelItem.setUserId(channel.getString("user_id"));
			// 播放数
			channelItem.setPlayNum(channel.getString("play_num"));

			// 用户视频集合标签
			String video_datas = channel.getString("video_datas");
			// 处理数据
			if (video_datas != null && !video_datas.equals("")) {
				// 用户视频集合标签的一系列数据
				JSONArray video_datas_array = channel
						.getJSONArray("video_datas");

				// 用户视频集合
				List<ChannelItem> videos = channelItem.getVideos();
				for (int i = 0; i < video_datas_array.length(); i++) {
					// Each video has its own catch, so a video missing any key is skipped and the
					// channel is kept. For example, three videos where the second lacks play_url
					// yield two entries.
					try {
						// 用户视频集合对象
						ChannelItem video = new ChannelItem();

						JSONObject video_object = video_datas_array
								.getJSONObject(i);

						// The keys do not match the setter names: upload_id fills id, video_time
						// fills tm and file_title fills name.
						video.setId(video_object.getString("upload_id"));
						video.setTm(video_object
								.getString("video_time"));

						video.setUrlKey(video_object.getString("url_key"));

						video.setName(video_object
								.getString("file_title"));
						video.setFileContent(video_object
								.getString("file_content"));

						video.setImg(video_object.getString("img"));

						video.setAddTime(video_object.getString("addtime"));
						video.setPlayNum(video_object.getString("play_num"));
						video.setPlayUrl(video_object.getString("play_url"));
						video.setFileTag(video_object.getString("file_tag"));

						// 添加到用户视频集合中
						videos.add(video);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return channelItem;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
