/*
 * Parses a JSON reply of movie reviews into MovieReview objects and publishes the list in the
 * application's shared extras map under "reviewKey". parseJson requires retcode "200", builds one
 * review per entry of data.datas, then copies the totals from data onto the first review only. It
 * returns true only when that whole path completes without an exception.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.modules.Log;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieReview;

/**
 * 功能：解析影片评论
 * 
 */
public class ParseReviewJson {

	/**
	 * Shared, app-wide extras map obtained once at construction; parseJson writes its result here
	 * rather than returning it, so callers read "reviewKey" after a true return.
	 */
	private HashMap<String, Object> map = PPStvApp.getInstance()
			.getExtras();

	/**
	 * Returns false for null or empty input, a missing or non-"200" retcode, or any exception
	 * while reading; in those cases the extras map is left untouched.
	 */
	public boolean parseJson(String result) {
		List<MovieReview> dataList = new ArrayList<MovieReview>();
		String reviewCount = null;
		String pageCount = null;
		boolean flag = false;
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				if (jsonObject.has("retcode")) {
					String retCodeString = jsonObject.getString("retcode");
					if (retCodeString != null && retCodeString.equals("200")) {
						// When data is missing, the empty list is still stored and the method
						// returns true.
						if (jsonObject.has("data")) {
							JSONObject dataObject = jsonObject
									.getJSONObject("data");
							if (dataObject.has("datas")) {
								JSONArray array = dataObject
										.getJSONArray("datas");
								for (int i = 0; i < array.length(); i++) {
									MovieReview review = new MovieReview();
									// The cast assumes each datas element is an object; a
									// non-object element throws and aborts the whole parse,
									// discarding reviews already built.
									JSONObject object = (JSONObject) array.get(i);
									if (object.has("cmt_text")) {
										String commentString = object
												.getString("cmt_text");
										review.setMovieReviewUserComment(commentString);
									}
									if (object.has("user_id")) {
										String userId = object
												.getString("user_id");
										review.setMovieReviewUserId(userId);
									}
									if (object.has("user_face")) {
										String user_face = object
												.getString("user_face");
										review.setMovieReviewUserImageUrl(user_face);
									}
									if (object.has("addtime")) {
										String addtime = object
												.getString("addtime");
										review.setMovieReviewUserTime(addtime);
									}
									if (object.has("user_type")) {
										String user_type = object
												.getString("user_type");
										review.setMovieReviewUserType(user_type);
									}
									if (object.has("nick_name")) {
										String nick_name = object
												.getString("nick_name");
										review.setMovieReviewUserName(nick_name);
									}
									if (object.has("vot_up")) {
										String vot_up = object
												.getString("vot_up");
										// An empty vote string leaves the review's vote unset
										// instead of storing an empty value.
										if(vot_up!=null && !vot_up.equals("")){
											review.setMovieReviewVotUp(vot_up);
										}
									}
									if (object.has("vot_down")) {
										String vot_down = object
												.getString("vot_down");
										if(vot_down!=null && !vot_down.equals("")){
											review.setMovieReviewVotDown(vot_down);
										}
									}
									if (object.has("cmt_id")) {
										String cmt_id = object
												.getString("cmt_id");
										review.setMovieReviewCmtId(cmt_id);
									}
									dataList.add(review);
								}
							}
							if (dataObject.has("total")) {
								reviewCount = dataObject.getString("total");
							}
							if (dataObject.has("total_page")) {
								pageCount = dataObject
										.getString("total_page");
							}
						}
						// Totals live only on element 0: with 20 entries, total "57" and
						// total_page "3", only dataList.get(0) carries 57 and 3, so readers must
						// take them from the first review; an empty list carries no totals.
						if (dataList != null && dataList.size() > 0) {
							MovieReview review = dataList.get(0);
							review.setMovieReviewCount(reviewCount);
							review.setMovieReviewPage(pageCount);
						}
						map.put("reviewKey", dataList);

						Log.d("listlogic", "解析评论页面json成功");
						flag = true;

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (flag == false) {
				Log.e("listlogic", "解析评论json失败");
			}
		}
		return flag;

	}

}
