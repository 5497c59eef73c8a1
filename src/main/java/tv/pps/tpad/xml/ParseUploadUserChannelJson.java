/*
 * Parses a paged JSON reply of user upload channels into MovieData objects and publishes the list
 * in the shared extras map under "channelKey". parseJson checks the retcode and reads the total
 * page count. It then hands each channel object to getMovieData, which fills the channel fields
 * and a nested list of that channel's videos. The "datas" value may be an array or a single
 * object, and both shapes are handled. A retcode of "208" counts as success with no new entries,
 * while any other code or a top-level exception returns false.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;

public class ParseUploadUserChannelJson
{
    /**
     * Instance field: entries from earlier calls on the same object stay in the list and are
     * published again.
     */
    private List<MovieData> dataList = new ArrayList<MovieData>();
    private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();

    public boolean parseJson(String result)
    {
        if (result != null && !result.equals(""))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                String resultCode = jsonObject.getString("retcode");
                if (resultCode.equals("200"))
                {
                    JSONObject jsonSet = jsonObject.getJSONObject("data");
                    JSONObject pageObject = jsonSet.getJSONObject("page");
                    // total_page is required, and without data, page or total_page the outer catch
                    // returns false; the value is copied into every channel so each item carries
                    // the page count.
                    String totalPage = pageObject.getString("total_page");

                    try
                    {
                        // getJSONArray throws when datas holds a single object, and the catch
                        // below then reads it with getJSONObject instead.
                        JSONArray jsonArray = jsonSet.getJSONArray("datas");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                            MovieData movieData = getMovieData(jsonItem, totalPage);
                            // getMovieData returns null when a required channel field is missing,
                            // so such channels are left out of the list.
                            if (movieData != null)
                                dataList.add(movieData);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        JSONObject jo = jsonSet.getJSONObject("datas");
                        MovieData movieData = getMovieData(jo, totalPage);
                        if (movieData != null)
                            dataList.add(movieData);
                    }
                    map.put("channelKey", dataList);
                    Log.i("listlogic", "频道json解析成功");
                    return true;
                }
                else if (resultCode.equals("208"))
                {
                    // Code "208" publishes the list without adding entries and reports success, so
                    // callers see an empty result rather than a failure.
                    map.put("channelKey", dataList);
                    Log.i("listlogic", "频道json解析成功-没有数据");
                    return true;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.i("listlogic", "频道json解析失败");
        }
        return false;
    }

    /**
     * Builds a channel MovieData from one JSON object. All nine channel fields plus video_datas
     * are required, and a missing one makes the result null. The videos are appended to the list
     * returned by getUploadList on the new object.
     */
    private MovieData getMovieData(JSONObject jsonObject, String totalPage)
    {
        MovieData movieData = null;
        try
        {
            movieData = new MovieData();
            movieData.setMovieDataTotalPage(totalPage);
            movieData.setMovieDataChannelId(jsonObject.getString("channel_id"));
            movieData.setMovieDataChannelName(jsonObject.getString("channel_name"));
            movieData.setMovieDataSmallImageUrl(jsonObject.getString("channel_face"));
            movieData.setMovieDataStyle(jsonObject.getString("channel_domain"));
            movieData.setMovieDataVm(jsonObject.getString("channel_point"));
            movieData.setMovieDataVideoNum(jsonObject.getString("video_num"));
            movieData.setMovieDataSubscribedNum(jsonObject.getString("subscribed_num"));
            movieData.setMovieDataUserId(jsonObject.getString("user_id"));
            movieData.setMovieDataPlayNum(jsonObject.getString("play_num"));

            // getString serves here as a presence and emptiness check; an empty string skips the
            // nested parse, and the channel is returned with no videos added.
            String updatedatas = jsonObject.getString("video_datas");
            if (updatedatas != null && !updatedatas.equals(""))
            {
                JSONArray jsonItemArray = jsonObject.getJSONArray("video_datas");
                List<MovieData> updateList = movieData.getUploadList();
                for (int j = 0; j < jsonItemArray.length(); j++)
                {
                    // Each video has its own try, so a video missing any of its ten fields is
                    // dropped while the channel and its other videos are kept.
                    try
                    {
                        MovieData movieDatat = new MovieData();
                        JSONObject jsonItemItem = jsonItemArray.getJSONObject(j);
                        movieDatat.setMovieDataId(jsonItemItem.getString("upload_id"));
                        movieDatat.setMovieDataTm(jsonItemItem.getString("video_time"));
                        movieDatat.setMovieDataUrlKey(jsonItemItem.getString("url_key"));
                        movieDatat.setMovieDataName(jsonItemItem.getString("file_title"));
                        movieDatat.setMovieDataLure(jsonItemItem.getString("file_content"));
                        movieDatat.setMovieDataSmallImageUrl(jsonItemItem.getString("img"));
                        movieDatat.setMovieDataAddTm(jsonItemItem.getString("addtime"));
                        movieDatat.setMovieDataPlayNum(jsonItemItem.getString("play_num"));
                        movieDatat.setMovieDataDp(jsonItemItem.getString("play_url"));
                        movieDatat.setMovieDataTag(jsonItemItem.getString("file_tag"));
                        updateList.add(movieDatat);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return movieData;
            }

        }
        catch (Exception e)
        {
            // Also reached when video_datas is a non-empty value that is not an array, because
            // getJSONArray throws, so such a channel is dropped as well.
            e.printStackTrace();
            movieData = null;
        }
        return movieData;
    }
}
