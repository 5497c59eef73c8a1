/*
 * Parses a page of comment JSON into MovieReview objects and stores them in the shared extras map
 * under "reviewKey"; each review also carries the total page count and the total comment count.
 */
package tv.pps.tpad.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.bean.MovieReview;
import tv.pps.modules.Log;

public class ParseLoveChannelCommentJson {

	private HashMap<String,Object> map=PPStvApp.getInstance().getExtras();//保存结果集
	/**
	 * This list is an instance field, so repeated calls on one object accumulate reviews.
	 */
	private List<MovieReview> dataList =new ArrayList<MovieReview>();//保存结果数据
	
	/**
	 * 解析评论json数据
	 * @param result  
	 */
	public boolean parseJson(String result) {
		// Null or empty input returns false without the failure log.
		if(result!=null&&!result.equals("")){
			try {
				JSONObject raason = new JSONObject(result);
				String retcode = raason.getString("retcode");
				if(retcode.equals("200")){
				JSONObject objectComment = raason.getJSONObject("data");
				JSONObject objectPage = objectComment.getJSONObject("page");
				// The page count and total are read once and copied into every review.
				String pageSum = objectPage.getString("total_page");
				String count=objectPage.getString("total");
				JSONArray objectNum =objectComment.getJSONArray("datas");
				for(int i=0;i<objectNum.length();i++){
					// A review that is missing any field is skipped, and the others still load.
					try{
						MovieReview movieReview=new MovieReview();
						JSONObject singleDate = objectNum.getJSONObject(i); 
						movieReview.setMovieReviewUserId(singleDate.getString("user_id"));//用户id
						movieReview.setMovieReviewUserName(singleDate.getString("nick_name"));//用户名称
						movieReview.setMovieReviewUserComment(singleDate.getString(("cmt_text")));//评论
						movieReview.setMovieReviewCmtId(singleDate.getString("cmt_id"));//评论id
						movieReview.setMovieReviewViedoId(singleDate.getString("upload_id"));//视频id
						movieReview.setMovieReviewUserImageUrl(singleDate.getString("user_face"));//用户头像
						movieReview.setMovieReviewPage(pageSum);//页数
						movieReview.setMovieReviewCount(count);//评论总数
						dataList.add(movieReview);
					}catch(Exception e ){
						e.printStackTrace();
					}
				}
				// Results are stored only for retcode "200"; any other code, or a parse error,
				// logs the failure and returns false.
				map.put("reviewKey", dataList);
				Log.i("listlogic", "评论json解析成功");
				return true;
			}
		} catch (Exception e) {
				e.printStackTrace();
			}
		Log.i("listlogic", "评论json解析失败");
		}
		return false;
	}
	
	

}
