/*
 * Parses a channel-class JSON reply into a list of MovieData holding class id and name, publishes
 * the list in the shared extras map under "classKey", and saves the ids, names and expiry time to
 * shared preferences. Only a retcode of "200" leads to storing anything. Any other code, a null or
 * empty string, or a top-level JSONException makes the method return false with nothing stored.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieData;
import tv.pps.tpad.common.SharedPreferencesHelper;

public class ParseUploadClassJson
{
    private SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
    private HashMap<String, Object> map = PPStvApp.getInstance().getExtras();
    /**
     * Instance field, so a second parseJson call on the same object appends to the list that was
     * already published.
     */
    private List<MovieData> dataList = new ArrayList<MovieData>();

    public boolean parseJson(String result)
    {
        if (result != null && !result.equals(""))
        {
            StringBuilder classId = new StringBuilder();
            StringBuilder className = new StringBuilder();
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                String resultCode = jsonObject.getString("retcode");
                if (resultCode.equals("200"))
                {
                    // Read before the loop, so a missing time object or expires_time aborts the
                    // whole parse before any item is processed.
                    String expires_time = jsonObject.getJSONObject("time").getString("expires_time");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        try
                        {
                            JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                            MovieData movieData = new MovieData();
                            String class_id = jsonItem.getString("class_id");
                            String class_name = jsonItem.getString("class_name");
                            movieData.setMovieDataClassId(class_id);
                            movieData.setMovieDataClassName(class_name);

                            // Both values are read before anything is appended, so an item missing
                            // either key is skipped entirely; for class ids "3" and "7" the saved
                            // string becomes "3;7;", with each id followed by a semicolon.
                            classId.append(class_id);
                            classId.append(";");
                            className.append(class_name);
                            className.append(";");

                            dataList.add(movieData);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    map.put("classKey", dataList);

                    // These three preferences are overwritten on every successful parse, even when
                    // every item failed and both strings are empty.
                    spHelper.putStringValue("LOVE_CLASSID", classId.toString());
                    spHelper.putStringValue("LOVE_CLASSNAME", className.toString());
                    spHelper.putStringValue("LOVE_TIME", expires_time);

                    Log.i("listlogic", "频道分类json解析成功");
                    return true;
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            Log.i("listlogic", "频道分类json解析失败");
        }
        return false;
    }
}
