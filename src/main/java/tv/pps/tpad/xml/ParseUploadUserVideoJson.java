/*
 * Parses a paged JSON reply of uploaded videos into Episode objects and publishes them in the
 * shared extras map under "videoKey". parseJson requires retcode "200" plus data.page.total_page.
 * It then passes each item of "datas" to getEpisodeData, which returns null for incomplete items;
 * "datas" is read as an array, or as a single object as a fallback. Per-item and fallback failures
 * are caught locally, so once the header is read the method returns true even if no episode was
 * added.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.Episode;

public class ParseUploadUserVideoJson
{
    /**
     * Instance field, so a reused parser object keeps appending to the list it already published.
     */
    private List<Episode> dataList = new ArrayList<Episode>();
    private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

    public boolean parseJson(String result)
    {
        if (result != null && !result.equals(""))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                String resultCode = jsonObject.getString("retcode");
                // There is no "208" case here as in the channel parser; every code other than
                // "200" returns false.
                if (resultCode.equals("200"))
                {
                    JSONObject jsonSet = jsonObject.getJSONObject("data");
                    JSONObject pageObject = jsonSet.getJSONObject("page");
                    String totalPage = pageObject.getString("total_page");

                    try
                    {
                        JSONArray jsonArray = jsonSet.getJSONArray("datas");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {

                            // This inner try keeps one malformed item, such as a non-object
                            // element that fails the cast, from stopping the rest of the array.
                            try
                            {
                                JSONObject jsonitem = (JSONObject) jsonArray.get(i);
                                Episode tempEpisode = getEpisodeData(jsonitem, totalPage);
                                if (tempEpisode != null)
                                    dataList.add(tempEpisode);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // The fallback has its own try, so when datas is missing or is neither an
                        // array nor an object, the list is still published unchanged.
                        try
                        {
                            JSONObject jo = jsonSet.getJSONObject("datas");
                            Episode tempEpisode = getEpisodeData(jo, totalPage);
                            if (tempEpisode != null)
                                dataList.add(tempEpisode);
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    map.put("videoKey", dataList);
                    Log.i("listlogic", "上传视频json解析成功");
                    return true;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.i("listlogic", "上传视频json解析失败");
        }
        return false;
    }

    /**
     * Maps one JSON object to an Episode. All sixteen keys read below are required, and any
     * missing one makes the result null, so the caller skips the item.
     */
    private Episode getEpisodeData(JSONObject jo, String totalPage)
    {
        Episode tempEpisode = null;
        try
        {
            tempEpisode = new Episode();
            tempEpisode.setEpisodeTotalPage(totalPage);
            tempEpisode.setEpisodeChannelId(jo.getString("channel_id"));
            tempEpisode.setEpisodeChannelName(jo.getString("channel_name"));
            tempEpisode.setEpisodeClassid(jo.getString("class_id"));
            tempEpisode.setEpisodeClassName(jo.getString("class_name"));
            tempEpisode.setEpisodeId(jo.getString("upload_id"));
            tempEpisode.setEpisodeName(jo.getString("file_title"));
            tempEpisode.setEpisodeInfo(jo.getString("file_content"));
            tempEpisode.setEpisodeImageUrl(jo.getString("img"));
            tempEpisode.setEpisodeAddTime(jo.getString("addtime"));
            tempEpisode.setEpisodePlayNum(jo.getString("play_num"));
            // Dp is filled from video_id here, whereas the channel parser fills the Dp of its
            // videos from play_url.
            tempEpisode.setEpisodeDp(jo.getString("video_id"));
            tempEpisode.setEpisodeTag(jo.getString("file_tag"));
            tempEpisode.setEpisodeTm(jo.getString("video_time"));
            tempEpisode.setEpisodeUrlKey(jo.getString("url_key"));
            tempEpisode.setEpisodeIsVerify(jo.getString("is_verify"));
            tempEpisode.setEpisodeVerifyName(jo.getString("verify_name"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            tempEpisode = null;
        }
        return tempEpisode;
    }
}
